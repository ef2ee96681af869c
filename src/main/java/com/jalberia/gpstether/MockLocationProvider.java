/*
 * Turns location lines received by the client service into mock fixes for the gps and "fused" test
 * providers of the service's LocationManager. enable registers both providers and sets
 * mockEnabled; pushLocation parses one line and pushes the same fix to both; disable removes them
 * and clears mockEnabled. The client tasks call enable after connecting and disable when a
 * connection ends. A SecurityException in enable, or any failure in pushLocation, clears both
 * client preferences and stops the service, but only when hasMockLocationPermission reports false.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

class MockLocationProvider {
    final GPSTetherClientService service;

    private final String fusedProviderName;
    public boolean mockEnabled;

    MockLocationProvider(GPSTetherClientService callingService) {
        service = callingService;
        fusedProviderName = "fused";
        mockEnabled = false;
    }

    @SuppressLint("CommitPrefEdits")
    private void disableAndStop() {
        service.prefs.edit()
                .putBoolean("ApClientEnabled", false)
                .putBoolean("BtClientEnabled", false)
                .commit();

        service.stopSelf();
    }

    public void enable() {
        try {
            service.locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false,
                    false, false, true, true,
                    true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

            service.locationManager.addTestProvider(fusedProviderName, false, false,
                    false, false, true, true,
                    true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

            service.locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            service.locationManager.setTestProviderEnabled(fusedProviderName, true);
            // Set only when all four calls succeed, so a thrown exception leaves it false.
            mockEnabled = true;
        }
        catch (SecurityException e) {
            if (!service.hasMockLocationPermission()) {
                disableAndStop();
            }
        }
    }

    public void pushLocation(String locationLine) {
        // Fields are colon-separated as latitude, longitude, accuracy, bearing, altitude, speed
        // and time. For example, "10.5:20.25:5:90:100:1.5:123456" sets latitude 10.5 and time
        // 123456. Fewer than seven fields, or any non-number, throws and is caught below; extra
        // fields are ignored.
        String[] fields = locationLine.split(":");

        try {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.valueOf(fields[0]));
            location.setLongitude(Double.valueOf(fields[1]));
            location.setAccuracy(Float.valueOf(fields[2]));
            location.setBearing(Float.valueOf(fields[3]));
            location.setAltitude(Double.valueOf(fields[4]));
            location.setSpeed(Float.valueOf(fields[5]));
            location.setTime(Long.valueOf(fields[6]));
            // Elapsed realtime comes from this device's clock, not from the line.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

            service.locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);

            // The same Location object is reused and renamed to the fused provider after the gps
            // push.
            location.setProvider(fusedProviderName);
            service.locationManager.setTestProviderLocation(fusedProviderName, location);
        }
        catch (Exception e) {
            if (!service.hasMockLocationPermission()) {
                disableAndStop();
            }
        }
    }

    public void disable() {
        try {
            service.locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            service.locationManager.setTestProviderEnabled(fusedProviderName, true);
            service.locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            service.locationManager.removeTestProvider(fusedProviderName);
            // Cleared only when every call above succeeds; an exception leaves mockEnabled true
            // and is ignored.
            mockEnabled = false;
        }
        catch (Exception e) {}
    }
}
