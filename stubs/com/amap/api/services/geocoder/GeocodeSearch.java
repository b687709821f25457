// Stand-in for AMap search's GeocodeSearch: reverse geocoding through android.location.Geocoder, answered on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Runs each reverse look-up on a new thread, turns the addresses found into one RegeocodeAddress
 * that lists every address as a place, and posts it with its code to the listener on the main
 * thread. Unlike AMap's online service, it never reads the query's radius or coordinate type. A
 * device with no geocoder, or one that fails, still reports success, with the point itself as the
 * address and no places.
 */
public class GeocodeSearch {

    /** Coordinate types a query names; both are read as plain WGS-84 here. */
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    /** Result codes handed to the listener. */
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_INVALID_POINT = 1901;

    private static final int MAX_RESULTS = 10;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The one Geocoder all look-ups use, so a run can give it addresses. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            geocoder = new Geocoder(app, Locale.getDefault());
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = CODE_SUCCESS;
                RegeocodeAddress address = null;
                try {
                    address = lookUp(query);
                } catch (IllegalArgumentException e) {
                    code = CODE_INVALID_POINT;
                }
                final int rCode = code;
                final RegeocodeResult result = new RegeocodeResult(query, address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    private RegeocodeAddress lookUp(RegeocodeQuery query) {
        LatLonPoint point = query == null ? null : query.getPoint();
        if (point == null) {
            throw new IllegalArgumentException("no point");
        }
        List<Address> found = find(context, point.getLatitude(), point.getLongitude());
        List<PoiItem> pois = new ArrayList<PoiItem>();
        for (int i = 0; i < found.size(); i++) {
            Address a = found.get(i);
            LatLonPoint at = a.hasLatitude() && a.hasLongitude()
                    ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : point;
            pois.add(new PoiItem(String.valueOf(i), at, titleOf(a), addressOf(a)));
        }
        if (found.isEmpty()) {
            return new RegeocodeAddress(point.toString(), "", pois);
        }
        return new RegeocodeAddress(addressOf(found.get(0)), cityOf(found.get(0)), pois);
    }

    /** Addresses the geocoder knows near the point; empty when it has none or is absent. */
    public static List<Address> find(Context context, double latitude, double longitude) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("point out of range: " + latitude + "," + longitude);
        }
        if (!Geocoder.isPresent()) {
            return Collections.emptyList();
        }
        try {
            List<Address> list = getGeocoder(context).getFromLocation(latitude, longitude, MAX_RESULTS);
            return list == null ? Collections.<Address>emptyList() : list;
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    public static String addressOf(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) {
                sb.append(sb.length() > 0 ? " " : "").append(a.getAddressLine(i));
            }
        }
        if (sb.length() == 0) {
            for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                    a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName()}) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    public static String titleOf(Address a) {
        if (a.getFeatureName() != null) {
            return a.getFeatureName();
        }
        if (a.getThoroughfare() != null) {
            return a.getThoroughfare();
        }
        return addressOf(a);
    }

    public static String cityOf(Address a) {
        if (a.getLocality() != null) {
            return a.getLocality();
        }
        return a.getAdminArea() != null ? a.getAdminArea() : "";
    }
}
