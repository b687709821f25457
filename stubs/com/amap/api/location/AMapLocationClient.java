// Stand-in for AMap location's AMapLocationClient: fixes come from Android's LocationManager, addresses from Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private volatile boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Unlike AMap's client, which uses its own positioning service and returns GCJ-02
        // coordinates in mainland China, this stub takes raw WGS-84 fixes from Android's GPS and
        // network providers.
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Hands on the newest last-known fix, then every update the providers send, until stopLocation. */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        Location best = null;
        try {
            for (String provider : providers()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing: " + e.getMessage());
            return;
        }
        if (best != null) {
            deliver(best);
        } else {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location fix from " + providers());
        }
    }

    public void stopLocation() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(updates);
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<String>();
        if (manager == null) {
            return wanted;
        }
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        wanted.retainAll(manager.getAllProviders());
        return wanted;
    }

    private void fail(int code, String info) {
        AMapLocation error = new AMapLocation("");
        error.setErrorCode(code);
        error.setErrorInfo(info);
        post(error);
    }

    /** Looks the address up off the main thread, then hands the fix on on the main looper. */
    private void deliver(Location location) {
        final AMapLocation fix = new AMapLocation(location);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found;
                try {
                    found = GeocodeSearch.find(context, fix.getLatitude(), fix.getLongitude());
                } catch (IllegalArgumentException e) {
                    found = new ArrayList<Address>();
                }
                if (found.isEmpty()) {
                    // When the platform Geocoder finds nothing, the address and POI name hold the
                    // coordinates as text, where AMap's client would leave them empty.
                    String text = fix.getLatitude() + "," + fix.getLongitude();
                    fix.setAddress(text);
                    fix.setPoiName(text);
                } else {
                    fix.setAddress(GeocodeSearch.addressOf(found.get(0)));
                    fix.setPoiName(GeocodeSearch.titleOf(found.get(0)));
                    fix.setCity(GeocodeSearch.cityOf(found.get(0)));
                }
                post(fix);
            }
        }, "AMapLocationClient").start();
    }

    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
