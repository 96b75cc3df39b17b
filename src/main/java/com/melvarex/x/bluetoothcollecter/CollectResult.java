package com.melvarex.x.bluetoothcollecter;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

/**
 * rssi是信号强度
 */
public class CollectResult implements Parcelable{

    public BluetoothDevice device;

    /**
     * Set from the device at construction only. setDevice does not refresh it, so the two can
     * differ.
     */
    public String address;

    public int rssi;

    public byte[] scanRecord;

    public long timestamp;

    public static final Parcelable.Creator<CollectResult> CREATOR = new Parcelable.Creator<CollectResult>(){

        @Override
        public CollectResult[] newArray(int size) {
            return new CollectResult[size];
        }

        @Override
        public CollectResult createFromParcel(Parcel parcel) {
            return new CollectResult(parcel);
        }
    };

    /**
     * Create a new CollectResult instance.
     * @param device Remote bluetooth device found.
     * @param rssi The RSSI value of the remote device as reported by the Bluetooth hardware.
     * @param scanRecord Scan record including both advertising data and scan response data.
     * @param timestamp Timestamp at which the scan result was observed.
     */
    public static CollectResult create(BluetoothDevice device, int rssi, byte[] scanRecord,
    		long timestamp){
    	// The class lock makes creation from several scan callback threads run one at a time. The
    	// instance fields themselves are not guarded.
    	synchronized(CollectResult.class) {

			return new CollectResult(device, rssi, scanRecord, timestamp);
		}
    }

    public CollectResult(BluetoothDevice device) {
		// Placeholder values with no scan data: rssi 0, no scan record, timestamp -1.
		this(device, 0, null, -1);
	}

	/**
     * Create a new CollectResult instance.
     *
     * @param device Remote bluetooth device found.
     * @param rssi The RSSI value of the remote device as reported by the Bluetooth hardware.
     * @param scanRecord Scan record including both advertising data and scan response data.
     * @param timestamp Timestamp at which the scan result was observed.
     */
    private CollectResult(BluetoothDevice device, int rssi, byte[] scanRecord,
            long timestamp) {
        this.device = device;
        if(this.device != null)
        	address = device.getAddress();
        else
        	address = null;
        this.rssi = rssi;
        
        // The array is kept by reference, not copied.
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }
    
    public CollectResult copy() {
    	synchronized(CollectResult.class) {
			// Shallow copy: the device and scanRecord references are shared with the source.
			return new CollectResult(device, rssi, scanRecord, timestamp);
		}
    }
    
    /**
     * @return 当前获得蓝牙广播包的蓝牙设备的名字
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public String getDeviceName(){
    	return device.getName();
    }

    public String getAddressOrEmpty() {
        if(device != null) {
            return device.getAddress();
        }
        // Used as the results map key, so every result without a device ends up under one shared
        // key.
        return "";
    }

    /**
     * @return 返回： 格式化后的日志字符串格式
     */
    public String toLogString(){
    	StringBuilder sb = new StringBuilder();
        final String separator = ", ";
    	sb.append("rssi = " + rssi).append(separator);
    	sb.append("mac = " + device.getAddress()).append(separator);
    	sb.append("timestamp = " + timestamp);
    	return sb.toString();
    }
    
    @Override  
    public int hashCode() {  
        return device == null ? 0 : device.hashCode();
    }
    

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Reads must follow the same order as writeToParcel: device, address, rssi, scanRecord,
	 * timestamp.
	 */
	protected CollectResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        address = in.readString();
        rssi = in.readInt();
        // A null scan record written by writeByteArray comes back as null here, so a result
        // without a record survives the round trip.
        scanRecord = in.createByteArray();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeLong(timestamp);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == null){
            return false;
        }
        if(this == obj){
            return true;
        }
        if(obj instanceof  CollectResult){
            CollectResult other = (CollectResult) obj;
            // Equal only when both have the same non-null address and the same rssi. Device and
            // timestamp are ignored, and a result with a null address equals only itself.
            return this.address != null &&
                    this.address.equals(other.address) &&
                    this.rssi == other.getRssi();
        }
        return false;
    }
}
