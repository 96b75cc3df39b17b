/*
 * Turns a Bluetooth LE scan record into an IBeaconData by finding the bytes 2 and 21 near the
 * start and reading fixed offsets after them. parseIBeacon tries start offsets 2 to 5 and returns
 * null on a short record or on either of two other four-byte sequences. It then reads a 16-byte
 * identifier, two big-endian 16-bit values and a signed byte. bytesToHex turns the identifier into
 * 32 zero-padded hex characters, which are split 8-4-4-4-12 with dashes.
 */
package com.melvarex.location.collect.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.melvarex.x.collect.entities.IBeaconData;

public class IBeaconParser {

    /**
     * Suppresses lint for the device.getAddress and getName calls; no permission is checked here.
     */
    @SuppressLint({"MissingPermission"})
    public static IBeaconData parseIBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (null != scanRecord && scanRecord.length > 5) {
            int startByte = 2;
            boolean patternFound = false;

            while(startByte <= 5) {
                // A six-byte record passes this check at offset 2, but returns null at offset 3 if
                // the marker was not found at offset 2.
                if (scanRecord.length <= startByte + 3) {
                    return null;
                }

                if ((scanRecord[startByte + 2] & 255) == 2 && (scanRecord[startByte + 3] & 255) == 21) {
                    patternFound = true;
                    break;
                }

                if ((scanRecord[startByte] & 255) == 45 && (scanRecord[startByte + 1] & 255) == 36 && (scanRecord[startByte + 2] & 255) == 191 && (scanRecord[startByte + 3] & 255) == 22) {
                    return null;
                }

                if ((scanRecord[startByte] & 255) == 173 && (scanRecord[startByte + 1] & 255) == 119 && (scanRecord[startByte + 2] & 255) == 0 && (scanRecord[startByte + 3] & 255) == 198) {
                    return null;
                }

                ++startByte;
            }

            // The payload reaches startByte + 24, so a marker at offset 2 needs a record of at
            // least 27 bytes.
            if (!patternFound || scanRecord.length <= startByte + 24) {
                return null;
            } else {
                IBeaconData iBeaconData = new IBeaconData();
                // Bytes 0x01 0x02 give 1 * 256 + 2 = 258; masking keeps both bytes unsigned, so
                // the range is 0 to 65535.
                iBeaconData.major = (scanRecord[startByte + 20] & 255) * 256 + (scanRecord[startByte + 21] & 255);
                iBeaconData.minor = (scanRecord[startByte + 22] & 255) * 256 + (scanRecord[startByte + 23] & 255);
                // Stored as a signed byte, so 0xC5 becomes -59.
                iBeaconData.txPower = scanRecord[startByte + 24];
                iBeaconData.rssi = rssi;
                byte[] proximityUuidBytes = new byte[16];
                System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
                String hexString = bytesToHex(proximityUuidBytes);
                StringBuilder sb = new StringBuilder();
                sb.append(hexString.substring(0, 8));
                sb.append("-");
                sb.append(hexString.substring(8, 12));
                sb.append("-");
                sb.append(hexString.substring(12, 16));
                sb.append("-");
                sb.append(hexString.substring(16, 20));
                sb.append("-");
                sb.append(hexString.substring(20, 32));
                iBeaconData.proximityUuid = sb.toString();
                if (device != null) {
                    iBeaconData.bluetoothAddress = device.getAddress();
                    iBeaconData.name = device.getName();
                }

                return iBeaconData;
            }
        } else {
            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for(int i = 0; i < bytes.length; ++i) {
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() < 2) {
                    sb.append(0);
                }

                sb.append(hex);
            }

            return sb.toString();
        } else {
            return null;
        }
    }
}
