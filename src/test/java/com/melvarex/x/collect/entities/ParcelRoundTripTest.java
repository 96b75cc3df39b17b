/*
 * Checks that parcelable entities and an intercepter interface survive crossing a Parcel. Two
 * tests fill an object graph, write it through roundTrip and compare each field that comes back,
 * including nested lists of services, POIs and collect points. The third sends a list through a
 * binder proxy to a local stub and checks that the stub's change to the list reaches the caller.
 */
package com.melvarex.x.collect.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * Writes the value, then rewinds to position 0 so the creator reads from the start and not
     * from the end of the written data. The parcel is recycled in finally even if reading throws.
     * The creator alone sets the return type, so a value paired with the wrong creator fails only
     * at run time.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void locationDataKeepsServicesAndNearPois() {
        ServiceItem service = new ServiceItem();
        service.setName("parking");
        service.setType(2);
        service.setUrl("https://s.test");
        service.setIconUrl("https://i.test");
        // A nested POI with only a name, to check that a list of LocationData inside LocationData
        // is written and read back.
        LocationData near = new LocationData();
        near.setName("Gate A");
        LocationData data = new LocationData();
        data.setCity("Hangzhou");
        data.setResultSource(3);
        data.setServices(Collections.singletonList(service));
        data.setNearPois(Collections.singletonList(near));
        data.setLocationTrace("trace");
        data.setJsonString("{\"c\":\"Hangzhou\"}");

        LocationData copy = roundTrip(data, LocationData.CREATOR);

        assertEquals("Hangzhou", copy.getCity());
        assertEquals(3, copy.getResultSource());
        ServiceItem serviceCopy = copy.getServices().get(0);
        assertEquals("parking", serviceCopy.getName());
        assertEquals(2, serviceCopy.getType());
        assertEquals("https://s.test", serviceCopy.getUrl());
        assertEquals("https://i.test", serviceCopy.getIconUrl());
        assertEquals("Gate A", copy.getNearPois().get(0).getName());
        // The nested POI had no services set, and it comes back with null rather than an empty
        // list.
        assertNull(copy.getNearPois().get(0).getServices());
        assertEquals("trace", copy.getLocationTrace());
        assertEquals("{\"c\":\"Hangzhou\"}", copy.getJsonString());
    }

    @Test
    public void queryResponseKeepsCollectListWithPoints() {
        CollectPoint point = new CollectPoint();
        point.setCpCode("cp1");
        point.setLatitude(30.5);
        CollectQueryData item = new CollectQueryData();
        item.setPoiId("poi7");
        item.setPoiName("Cafe");
        item.setStreet("Main St");
        item.setTimestamp(9);
        item.setCollectPoints(Collections.singletonList(point));
        QueryResponseData data = new QueryResponseData();
        data.setRecordsCount(1);
        data.setPassThrough("q");
        data.setCollectList(Collections.singletonList(item));

        QueryResponseData copy = roundTrip(data, QueryResponseData.CREATOR);

        assertEquals(1, copy.getRecordsCount());
        assertEquals("q", copy.getPassThrough());
        CollectQueryData itemCopy = copy.getCollectList().get(0);
        assertEquals("poi7", itemCopy.getPoiId());
        assertEquals("Cafe", itemCopy.getPoiName());
        assertEquals("Main St", itemCopy.getStreet());
        assertEquals(9, itemCopy.getTimestamp());
        assertEquals("cp1", itemCopy.getCollectPoints().get(0).getCpCode());
        // A delta of 0 demands the exact double back. 30.5 is exactly representable, so no
        // rounding can interfere.
        assertEquals(30.5, itemCopy.getCollectPoints().get(0).getLatitude(), 0);
    }

    @Test
    public void intercepterEditsReachTheCallerAcrossTheBinder() throws RemoteException {
        // Stub that drops the element at index 1. With the two-entry scan below, that is the "far"
        // network at -95.
        final WifiIntercepter.Stub local = new WifiIntercepter.Stub() {
            @Override
            public String getName() {
                return "drop-weak";
            }

            @Override
            public void intercept(List<WifiItem2> list) {
                list.remove(1);
            }
        };
        // Hides the local object, so asInterface hands back the proxy that marshals every call.
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands each transaction to the local stub, so arguments are marshalled in and the
                // reply is read back as in a real cross-process call.
                return local.transact(code, data, reply, flags);
            }
        };
        WifiIntercepter proxy = WifiIntercepter.Stub.asInterface(remote);
        List<WifiItem2> scan = new ArrayList<>();
        scan.add(new WifiItem2("00:11:22:33:44:55", "home", -40));
        scan.add(new WifiItem2("66:77:88:99:aa:bb", "far", -95));

        proxy.intercept(scan);

        assertEquals("drop-weak", proxy.getName());
        // The stub edited its own unmarshalled copy. A size of 1 here therefore shows the proxy
        // copied the edited list from the reply back into the caller's list.
        assertEquals(1, scan.size());
        assertEquals("00:11:22:33:44:55", scan.get(0).getBssid());
    }
}
