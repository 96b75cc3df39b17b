/*
 * Turns Android telephony cell data into CellMetrics records, either for one serving station or
 * for every station the radio reports. The public getters check the location permission chosen by
 * cellPermission for the running Android version. They then pass the TelephonyManager to abstract
 * hooks that a subclass implements, and those hooks can use the protected parse helpers. The
 * helpers form a chain by API level: parseCellInfo tries the Android 7 fields, then hands anything
 * it could not match, or that threw, to parseCellInfoMr2 and then to parseCellInfoMr1. When the
 * single-station hook yields nothing, getBaseStation falls back to the older CellLocation path,
 * and failures in the getters become null or an empty list instead of escaping.
 */
package com.melvarex.basestation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.melvarex.x.log.SWLog;
import com.melvarex.cell.model.CellMetrics;
import com.melvarex.permission.PermissionCallback;
import com.melvarex.permission.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply readPrimaryStation and readAllStations, while the public getters are final, so
 * the permission gate and the exception handling wrap every subclass read.
 */
public abstract class BaseStationCollector {

    /**
     * Network type codes written through CellMetrics.setType by the CellInfo parsers;
     * parseCellLocation sets none of them, so records from that path keep whatever type
     * CellMetrics starts with.
     */
    private static final int TYPE_GSM = 1;
    private static final int TYPE_CDMA = 2;
    private static final int TYPE_WCDMA = 3;
    private static final int TYPE_LTE = 4;

    /**
     * Returns the serving station, or null when permission is missing, nothing is found or a call
     * throws. The callback runs only when the check fails and a callback was given, so with a null
     * callback the caller sees the same null as for an empty result.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("MissingPermission")
    public final CellMetrics getBaseStation(Context context,
                                       PermissionCallback missingCallback) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The check asks for coarse location, or fine from Android 10, where cell data needs
            // it. The report below names both fine and coarse.
            if(PermissionUtil.hasAllPermissions(context, new String[]{cellPermission()})) {
                // A null from the subclass is not final: the legacy CellLocation read on the next
                // line gets a chance, so a subclass that finds nothing still lets the older API
                // answer.
                CellMetrics cell = readPrimaryStation(tm);
                // fall back to the legacy cell location API
                return cell != null ? cell : parseCellLocation(tm.getCellLocation());
            } else if(missingCallback != null) {
                missingCallback.reportMissingPermission("PHONECOLLECT_1",
                        "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Reached only when the permission check failed, whether or not the callback ran.
            return null;
        } catch (Exception e) {
            // Any exception from the service lookup, the subclass hook or tm.getCellLocation ends
            // here as a logged null; the parse helpers catch their own exceptions before this
            // point.
            SWLog.d(e, "getBaseStation failed with Exception");
            return null;
        }
    }

    /**
     * Android 10 and up return cell data only with fine location.
     */
    public static String cellPermission() {
        // Both getters wrap this single permission in a one-element array for
        // PermissionUtil.hasAllPermissions, so changing it changes both checks at once.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
    }

    /**
     * Hook for the single-station read; it may return null, which getBaseStation treats as a cue
     * to try parseCellLocation.
     */
    protected abstract CellMetrics readPrimaryStation(TelephonyManager tm);

    /**
     * Uses the same permission gate as getBaseStation but has no legacy fallback, and it returns
     * an empty list instead of null on the missing-permission and exception paths.
     */
    @SuppressLint("MissingPermission")
    public final List<CellMetrics> getBaseStations(Context context,
                                              PermissionCallback missingCallback) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(PermissionUtil.hasAllPermissions(context, new String[]{cellPermission()})) {
                return readAllStations(tm);
            } else if(missingCallback != null) {
                missingCallback.reportMissingPermission("PHONECOLLECT_1",
                        "Get BaseStation needManifest.permission.ACCESS_FINE_LOCATION and Manifest.permission.ACCESS_COARSE_LOCATION",
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Collections.emptyList is immutable, so a caller that adds to this result gets an
            // UnsupportedOperationException.
            return Collections.emptyList();
        } catch (Exception e) {
            SWLog.d(e, "getBaseStations failed with Exception");
            return Collections.emptyList();
        }
    }

    /**
     * Hook for the multi-station read; the getter returns its list to the caller unchanged.
     */
    protected abstract List<CellMetrics> readAllStations(TelephonyManager tm);

    /**
     * Parses only element 0, in whatever order the given list holds; null or empty input yields
     * null. The Mr2 and Mr1 variants below behave the same way but enter the parser chain lower
     * down, so they never read the fields that only the higher levels know.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected final CellMetrics parseFirstCellInfo(List<CellInfo> cells) {
        if(cells != null && cells.size() > 0) {
            return parseCellInfo(cells.get(0));
        }
        return null;
    }

    /**
     * Enters the chain at parseCellInfoMr2, so WCDMA is read without UARFCN and other types go on
     * to parseCellInfoMr1.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final CellMetrics parseFirstCellInfoMr2(List<CellInfo> cells) {
        if(cells != null && cells.size() > 0) {
            return parseCellInfoMr2(cells.get(0));
        }
        return null;
    }

    /**
     * Enters the chain at its last step, so only GSM, LTE and CDMA can match.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final CellMetrics parseFirstCellInfoMr1(List<CellInfo> cells) {
        if(cells != null && cells.size() > 0) {
            return parseCellInfoMr1(cells.get(0));
        }
        return null;
    }

    /**
     * Builds a new ArrayList of each entry the chain can parse and drops those that come back
     * null, so the output can be shorter than the input and can even be empty. For example, three
     * cells where one has a type no parser knows give a list of two. Null or empty input returns
     * the immutable empty list instead of a new ArrayList.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected final List<CellMetrics> parseAllCellInfos(List<CellInfo> cells) {
        if(cells != null && cells.size() > 0) {
            List<CellMetrics> cellMetrics = new ArrayList<>();
            for(int i = 0;i < cells.size();i++) {
                CellMetrics cellMetricsTemp = parseCellInfo(cells.get(i));
                if(cellMetricsTemp != null) {
                    cellMetrics.add(cellMetricsTemp);
                }
            }
            return cellMetrics;
        }
        return Collections.emptyList();
    }

    /**
     * Same filtering as parseAllCellInfos, but each entry starts at parseCellInfoMr2.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final List<CellMetrics> parseAllCellInfosMr2(List<CellInfo> cells) {
        if(cells != null && cells.size() > 0) {
            List<CellMetrics> cellMetrics = new ArrayList<>();
            for(int i = 0;i < cells.size();i++) {
                CellMetrics cellMetricsTemp = parseCellInfoMr2(cells.get(i));
                if(cellMetricsTemp != null) {
                    cellMetrics.add(cellMetricsTemp);
                }
            }
            return cellMetrics;
        }
        return Collections.emptyList();
    }

    /**
     * Same filtering, but each entry is parsed only by parseCellInfoMr1.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final List<CellMetrics> parseAllCellInfosMr1(List<CellInfo> cells) {
        if(cells != null && cells.size() > 0) {
            List<CellMetrics> cellMetrics = new ArrayList<>();
            for(int i = 0;i < cells.size();i++) {
                CellMetrics cellMetricsTemp = parseCellInfoMr1(cells.get(i));
                if(cellMetricsTemp != null) {
                    cellMetrics.add(cellMetricsTemp);
                }
            }
            return cellMetrics;
        }
        return Collections.emptyList();
    }

    /**
     * Handles GSM, LTE and WCDMA, including the channel and BSIC fields. Any other type, and any
     * exception while reading, falls through to parseCellInfoMr2. For example, a CellInfoCdma
     * matches no branch here and none in Mr2, so it is finally parsed by the CDMA branch of
     * parseCellInfoMr1.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected final CellMetrics parseCellInfo(CellInfo cellInfo) {
        try {
            CellMetrics cellMetrics = null;
            if(cellInfo instanceof CellInfoGsm) {
                cellMetrics = new CellMetrics();
                // The registered flag comes from the base CellInfo before the cast, so it is set
                // for every matched type.
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                cellMetrics.setType(TYPE_GSM);
                cellMetrics.setMcc(cellIdentityGsm.getMcc());
                cellMetrics.setMnc(cellIdentityGsm.getMnc());
                cellMetrics.setLac(cellIdentityGsm.getLac());
                cellMetrics.setCid(cellIdentityGsm.getCid());
                cellMetrics.setArfcn(cellIdentityGsm.getArfcn());
                cellMetrics.setBsic(cellIdentityGsm.getBsic());
                // When the strength is null the block is skipped: asu, level and dBm keep their
                // CellMetrics defaults while the ids are still set.
                CellSignalStrength cellSignalStrength = cellInfoGsm.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            } else if(cellInfo instanceof CellInfoLte) {
                cellMetrics = new CellMetrics();
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                cellMetrics.setType(TYPE_LTE);
                cellMetrics.setMcc(cellIdentityLte.getMcc());
                cellMetrics.setMnc(cellIdentityLte.getMnc());
                cellMetrics.setTac(cellIdentityLte.getTac());
                cellMetrics.setCi(cellIdentityLte.getCi());
                cellMetrics.setPci(cellIdentityLte.getPci());
                cellMetrics.setEarfcn(cellIdentityLte.getEarfcn());
                CellSignalStrength cellSignalStrength = cellInfoLte.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            } else if(cellInfo instanceof CellInfoWcdma) {
                cellMetrics = new CellMetrics();
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                cellMetrics.setType(TYPE_WCDMA);
                cellMetrics.setMcc(cellIdentityWcdma.getMcc());
                cellMetrics.setMnc(cellIdentityWcdma.getMnc());
                cellMetrics.setLac(cellIdentityWcdma.getLac());
                cellMetrics.setCid(cellIdentityWcdma.getCid());
                cellMetrics.setPsc(cellIdentityWcdma.getPsc());
                cellMetrics.setUarfcn(cellIdentityWcdma.getUarfcn());
                CellSignalStrength cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            }
            // Identity and timestamp are set last and only for a matched type; the timestamp is
            // the wall-clock parse time, not a time taken from the cell data.
            if(cellMetrics != null) {
                cellMetrics.setCellIdentity(cellInfo);
                cellMetrics.setTimestamp(System.currentTimeMillis());
                return cellMetrics;
            }
        } catch (Exception e) {
            // A throw partway through discards the half-filled record and the next parser rebuilds
            // it from scratch. For example, if a GSM field read here throws, the record comes back
            // from parseCellInfoMr1 with ids and strength but no ARFCN or BSIC.
            SWLog.d(e, "getSignalN failed with Exception");
        }
        // Reached both for unmatched types and after an exception.
        return parseCellInfoMr2(cellInfo);
    }

    /**
     * Only WCDMA is handled here, without UARFCN; every other type, and any exception, goes on to
     * parseCellInfoMr1.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final CellMetrics parseCellInfoMr2(CellInfo cellInfo) {
        try {
            CellMetrics cellMetrics = null;
            if(cellInfo instanceof CellInfoWcdma) {
                cellMetrics = new CellMetrics();
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                cellMetrics.setType(TYPE_WCDMA);
                cellMetrics.setMcc(cellIdentityWcdma.getMcc());
                cellMetrics.setMnc(cellIdentityWcdma.getMnc());
                cellMetrics.setLac(cellIdentityWcdma.getLac());
                cellMetrics.setCid(cellIdentityWcdma.getCid());
                cellMetrics.setPsc(cellIdentityWcdma.getPsc());
                CellSignalStrength cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            }
            if(cellMetrics != null) {
                cellMetrics.setCellIdentity(cellInfo);
                cellMetrics.setTimestamp(System.currentTimeMillis());
                return cellMetrics;
            }
        } catch (Exception e) {
            SWLog.d(e, "getSignalMR2 failed with Exception");
        }
        return parseCellInfoMr1(cellInfo);
    }

    /**
     * Last step of the chain: GSM and LTE without channel numbers, BSIC or EARFCN, plus CDMA,
     * which is the only branch in the chain that reads CDMA ids and the base station latitude and
     * longitude.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected final CellMetrics parseCellInfoMr1(CellInfo cellInfo) {
        try {
            CellMetrics cellMetrics = null;
            if(cellInfo instanceof CellInfoGsm) {
                cellMetrics = new CellMetrics();
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                cellMetrics.setType(TYPE_GSM);
                cellMetrics.setMcc(cellIdentityGsm.getMcc());
                cellMetrics.setMnc(cellIdentityGsm.getMnc());
                cellMetrics.setLac(cellIdentityGsm.getLac());
                cellMetrics.setCid(cellIdentityGsm.getCid());
                CellSignalStrength cellSignalStrength = cellInfoGsm.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            } else if(cellInfo instanceof CellInfoLte) {
                cellMetrics = new CellMetrics();
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                cellMetrics.setType(TYPE_LTE);
                cellMetrics.setMcc(cellIdentityLte.getMcc());
                cellMetrics.setMnc(cellIdentityLte.getMnc());
                cellMetrics.setTac(cellIdentityLte.getTac());
                cellMetrics.setCi(cellIdentityLte.getCi());
                cellMetrics.setPci(cellIdentityLte.getPci());
                CellSignalStrength cellSignalStrength = cellInfoLte.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            } else if(cellInfo instanceof CellInfoCdma) {
                cellMetrics = new CellMetrics();
                cellMetrics.setRegistered(cellInfo.isRegistered());
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                cellMetrics.setType(TYPE_CDMA);
                cellMetrics.setNid(cellIdentityCdma.getNetworkId());
                cellMetrics.setBid(cellIdentityCdma.getBasestationId());
                cellMetrics.setSid(cellIdentityCdma.getSystemId());
                cellMetrics.setLatitude(cellIdentityCdma.getLatitude());
                cellMetrics.setLongitude(cellIdentityCdma.getLongitude());
                CellSignalStrength cellSignalStrength = cellInfoCdma.getCellSignalStrength();
                if(cellSignalStrength != null) {
                    cellMetrics.setAsu(cellSignalStrength.getAsuLevel());
                    cellMetrics.setLevel(cellSignalStrength.getLevel());//ranges from 0 to 4.
                    cellMetrics.setDbm(cellSignalStrength.getDbm());
                }
            }
            if(cellMetrics != null) {
                cellMetrics.setCellIdentity(cellInfo);
                cellMetrics.setTimestamp(System.currentTimeMillis());
                return cellMetrics;
            }
        } catch (Exception e) {
            SWLog.d(e, "getSignalMR1 failed with Exception");
        }
        // Null covers both an unmatched type and a logged exception, so callers cannot tell them
        // apart; the list helpers simply drop it.
        return null;
    }

    /**
     * Legacy path used by the single-station getter. Unlike the CellInfo parsers it can be
     * overridden, and it sets no type code, registered flag or signal strength. A null location
     * matches neither branch and returns null, and so does any location that is neither CDMA nor
     * GSM.
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    protected CellMetrics parseCellLocation(CellLocation cellLocation) {
        try {
            CellMetrics cellMetrics = null;
            if(cellLocation instanceof CdmaCellLocation) {
                cellMetrics = new CellMetrics();
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                int baseStationId = cdmaCellLocation.getBaseStationId();
                int baseStationLatitude = cdmaCellLocation.getBaseStationLatitude();
                int baseStationLongitude = cdmaCellLocation.getBaseStationLongitude();
                int networkId = cdmaCellLocation.getNetworkId();
                int systemId = cdmaCellLocation.getSystemId();
                cellMetrics.setBid(baseStationId);
                cellMetrics.setNid(networkId);
                cellMetrics.setSid(systemId);
                cellMetrics.setLatitude(baseStationLatitude);
                cellMetrics.setLongitude(baseStationLongitude);
            } else if(cellLocation instanceof  GsmCellLocation) {
                cellMetrics = new CellMetrics();
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                int cid = gsmCellLocation.getCid();
                int lac = gsmCellLocation.getLac();
                int psc = gsmCellLocation.getPsc();
                cellMetrics.setCid(cid);
                cellMetrics.setLac(lac);
                cellMetrics.setPsc(psc);
            }
            if(cellMetrics != null) {
                // The CellLocation itself is stored as the identity, where the other parsers store
                // the CellInfo.
                cellMetrics.setCellIdentity(cellLocation);
                cellMetrics.setTimestamp(System.currentTimeMillis());
                return cellMetrics;
            }
        } catch (Exception e) {
            // Exceptions from the getters on the location object are logged and end as null, like
            // an unmatched type.
            SWLog.d(e, "getSignal failed with Exception");
        }
        return null;
    }
}
