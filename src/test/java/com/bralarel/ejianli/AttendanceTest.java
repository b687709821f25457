package com.bralarel.ejianli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AttendanceTest extends AppTestBase {

    @Test
    public void mapProbe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mv = new MapView(a);
        a.setContentView(mv);
        mv.onCreate(null);
        mv.onResume();
        AMap map = mv.getMap();
        System.out.println("MAP " + map);
        final boolean[] act = {false};
        map.setLocationSource(new LocationSource() {
            public void activate(OnLocationChangedListener l) { act[0] = true; System.out.println("ACTIVATE " + l); }
            public void deactivate() {}
        });
        map.setMyLocationEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ACTIVATED " + act[0]);
    }
}
