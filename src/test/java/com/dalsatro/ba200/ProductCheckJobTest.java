/*
 * Checks what follows a connection to a device the service refuses: the app geocodes a known GPS
 * position, posts it with setGps, asks checkMac about the device's MAC, marks the device invalid,
 * shows the refusal toast and closes after a delay. The location is set before start,
 * ServiceStandIn records each request the app makes, and the finally block stops it even when an
 * assertion fails.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Job 4: after connect the app uploads its position, checks the MAC and closes when refused. */
public class ProductCheckJobTest extends AppHarness {

    @Test
    public void refusedDeviceIsMarkedInvalidAndAppCloses() throws Exception {
        // These coordinates become "48.85,2.35" in the geocode request and the latitude and
        // longitude values of setGps.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ServiceStandIn service = new ServiceStandIn();
        service.start();
        try {
            startConnected();
            // Waits until the device is marked invalid; every check below relies on that having
            // happened.
            waitFor(() -> !device.valid);

            // Geocode first, then setGps with the address the geocode answered.
            assertTrue(service.getGeocodes().stream().anyMatch(g -> "48.85,2.35".equals(g.get("latlng"))));
            // setGps must carry the device's address as deviceId and the street address that the
            // geocode answered for these coordinates.
            assertTrue(service.getGps().stream().anyMatch(g -> device.address.equals(g.get("deviceId"))
                    && "Lat 48.85, Lng 2.35 Street".equals(g.get("address"))
                    && "48.85".equals(g.get("latitude")) && "2.35".equals(g.get("longitude"))));
            assertTrue(service.getCheckMacCalls().stream().anyMatch(c -> device.address.equals(c.get("mac"))));
            assertEquals(string(R.string.original_tip), ShadowToast.getTextOfLatestToast());
            // The device must have been sent this exact command.
            assertTrue(device.received.contains("f1880901000000000000000000000000"));

            // The app closes with a delay: it is still open after 2.5 s and finishing after 3.1 s,
            // so the delay lies between the two.
            idle(2500);
            assertFalse(activity.isFinishing());
            idle(600);
            assertTrue(activity.isFinishing());
        } finally {
            service.stop();
        }
    }
}
