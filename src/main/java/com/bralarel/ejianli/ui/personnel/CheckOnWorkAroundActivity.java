/*
 * Lists places near a given position and returns the one the user taps. startSearch parses the
 * position extra and hands it to AMap reverse geocoding. onRegeocodeSearched fills the shared
 * places list and the address line, and a tap passes the matching entry to onPlacePicked, which
 * finishes with the result. Reload repeats the same parse and search.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤打卡：列出当前位置（extra nowLocation，"纬度,经度"）附近的地点，选中后以结果码 10003 带回
 * title、address 和该地点的 nowLocation，WorkFragment 读取。
 */
public class CheckOnWorkAroundActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private TextView tv_location;
    private ListView lv;
    /**
     * Reused across searches and cleared before each fill, so rows and click positions stay in
     * step.
     */
    private List<PoiItem> places = new ArrayList<PoiItem>();
    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_check_on_work_around);
        tv_location = (TextView) findViewById(R.id.tv_around_location);
        lv = (ListView) findViewById(R.id.lv_around);
        setBaseTitle(getString(R.string.nearby_places));
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPlacePicked(places.get(position));
            }
        });
        startSearch();
    }

    /** 解析 extra nowLocation 后查找附近地点 */
    protected void startSearch() {
        // Parsed as latitude before the first comma and longitude after it; for example
        // "31.2,121.5" gives 31.2 and 121.5.
        String nowLocation = getIntent().getStringExtra("nowLocation");
        try {
            int comma = nowLocation.indexOf(",");
            searchAround(new LatLonPoint(Double.parseDouble(nowLocation.substring(0, comma)),
                    Double.parseDouble(nowLocation.substring(comma + 1))));
        } catch (RuntimeException e) {
            ToastUtils.shortgmsg(context, getString(R.string.lacation_fail));
            loadNoData();
        }
    }

    protected void searchAround(LatLonPoint point) {
        loadStart();
        // Asynchronous query with radius 1000 in AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 1000, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        loadSuccess();
        RegeocodeAddress address = result == null ? null : result.getRegeocodeAddress();
        // Any code other than 1000, or a missing address, counts as failure, and the raw code is
        // shown.
        if (rCode != 1000 || address == null) {
            ToastUtils.shortgmsg(context, "" + rCode);
            loadNoData();
            return;
        }
        tv_location.setText(address.getFormatAddress());
        places.clear();
        if (address.getPois() != null) {
            places.addAll(address.getPois());
        }
        // 附近没有已知地点时，当前位置本身可选
        if (places.isEmpty()) {
            LatLonPoint point = result.getRegeocodeQuery().getPoint();
            // The fallback entry has an empty id, uses the formatted address as both title and
            // snippet, and keeps the query point so coordinates can still be returned.
            places.add(new PoiItem("", point, address.getFormatAddress(), address.getFormatAddress()));
        }
        lv.setAdapter(new PlaceAdapter(context, places));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    protected void onPlacePicked(PoiItem place) {
        Intent data = new Intent();
        data.putExtra("title", place.getTitle());
        data.putExtra("address", place.getSnippet());
        // Coordinates are returned in the same "latitude,longitude" form that startSearch parses.
        data.putExtra("nowLocation", place.getLatLonPoint().getLatitude() + ","
                + place.getLatLonPoint().getLongitude());
        setResult(10003, data);
        finish();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        startSearch();
    }

    class PlaceAdapter extends BaseListAdapter<PoiItem> {

        public PlaceAdapter(Context context, List<PoiItem> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and recycled; the title and snippet are rebound for each
                // position.
                convertView = inflater.inflate(R.layout.item_two_line_text, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(list.get(position).getTitle());
            ((TextView) convertView.findViewById(R.id.tv_item_desc)).setText(list.get(position).getSnippet());
            return convertView;
        }
    }
}
