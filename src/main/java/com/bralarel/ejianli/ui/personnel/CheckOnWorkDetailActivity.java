/*
 * Shows one attendance clock record whose data all arrives as Intent extras: the clock type, time,
 * place name and address, a remark, up to four photos, and the clock position on a map. onCreate
 * calls fetchIntent, bindViews, bindListeners and init in that order, because fetchIntent fills
 * the fields the later steps read. When status is "4" the screen shows placeholder texts, hides
 * the photos and the map, and makes no map query. Otherwise init starts an asynchronous
 * reverse-geocode request, and its callback moves the camera and the marker to the recorded point.
 * The change screen opens only when from is "note", and the MapView receives every lifecycle call
 * this activity gets.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bralarel.R;
import com.bralarel.ejianli.bean.AttendanceDetails;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ToastUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

/*
 * 考勤详情
 */
public class CheckOnWorkDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private ImageView iv_back;
    private RelativeLayout rl_change_more;
    private String clock_time;
    private String clock_location_name;
    private String clock_location_address;
    private String comment;
    private TextView tv_clock_time;
    private TextView tv_clock_commit;
    private TextView tv_clock_location_name;
    private TextView tv_clock_location_detail;
    private ImageView iv_photo_1;
    /**
     * Clock kind: "1" selects the clock_in text, "2" punch_out, and any other value the oof text.
     */
    private String tag;
    private TextView tv_clock_type;
    private String clock_location;
    private AMap aMap;
    private String addressName;
    private GeocodeSearch geocoderSearch;
    private MapView mapView;
    /**
     * Built by fetchIntent from clock_location; it stays null when that extra is an empty string.
     */
    private LatLonPoint latLonPoint;
    private Marker regeoMarker;
    /**
     * Record state read by bindViews and init: "1" marks the time red, "2" the place, "3" both,
     * "4" means no record, and "0" uses the default colours.
     */
    private String status;
    private ImageView iv_photo_2;
    private ImageView iv_photo_3;
    private ImageView iv_photo_4;
    /**
     * Photos of the record; bindViews calls size() on this list whenever status is not "4", so the
     * extra must be present then.
     */
    List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;
    /**
     * Index of the photo being loaded; upImage reads this field rather than taking a parameter, so
     * it must be set before each call.
     */
    private int chooseImage;
    private String attendance_detail_id;
    /**
     * Only the value "note" lets rl_change_more open the change screen.
     */
    private String from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_detail, R.id.ll_personnel_title, R.id.tv_title_personnel);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        // Runs first because bindViews and init read status, tag, comment, imgs and latLonPoint.
        fetchIntent();
        bindViews();
        bindListeners();
        init();
    }

    /**
     * 初始化地图
     */
    private void init() {
        // With status "4" the map was already set to GONE in bindViews, so no map, marker or query
        // is set up.
        if (!status.equals("4")){
            if (aMap == null){
                aMap = mapView.getMap();
                // The marker is created only once, while aMap is still null; anchor 0.5, 0.5 puts
                // the centre of the icon on the position.
                regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(),R.drawable.localtion_point))));
            }
            geocoderSearch = new GeocodeSearch(this);
            // Results arrive in onRegeocodeSearched on this activity.
            geocoderSearch.setOnGeocodeSearchListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            getAddress(latLonPoint);
        }
    }

    /**
     * 获取Intent值
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        // An unchecked cast, so the "imgs" extra must hold a serializable List of ImgsBean.
        imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) getIntent().getSerializableExtra("imgs");
        clock_time = intent.getStringExtra("clock_time");
        clock_location_name = intent.getStringExtra("clock_location_name");
        clock_location_address = intent.getStringExtra("clock_location_address");
        comment = intent.getStringExtra("comment");
        tag = intent.getStringExtra("tag");
        status = intent.getStringExtra("status");
        from = intent.getStringExtra("from");
        clock_location = intent.getStringExtra("clock_location");
        attendance_detail_id = intent.getStringExtra("attendance_detail_id");
        // clock_location 格式为 "纬度,经度"
        if (!clock_location.equals("")){
            Double latitude = Double.valueOf(clock_location.substring(0, clock_location.indexOf(",")));
            Double longitude = Double.valueOf(clock_location.substring(clock_location.
                    indexOf(",") + 1, clock_location.length()));
            latLonPoint = new LatLonPoint(latitude, longitude);
        }
    }

    private void bindViews() {
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        // Each photo view sends clicks to onClick, which has no case of its own for them.
        iv_photo_1.setOnClickListener(this);

        iv_photo_2 = (ImageView) findViewById(R.id.iv_photo_2);
        iv_photo_2.setOnClickListener(this);

        iv_photo_3 = (ImageView) findViewById(R.id.iv_photo_3);
        iv_photo_3.setOnClickListener(this);

        iv_photo_4 = (ImageView) findViewById(R.id.iv_photo_4);
        iv_photo_4.setOnClickListener(this);

        rl_change_more = (RelativeLayout) findViewById(R.id.rl_change_more);
        rl_change_more.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_clock_type = (TextView) findViewById(R.id.tv_clock_type);
        tv_clock_time = (TextView) findViewById(R.id.tv_clock_time);
        tv_clock_commit = (TextView) findViewById(R.id.tv_clock_commit);
        tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
        tv_clock_location_detail = (TextView) findViewById(R.id.tv_clock_location_detail);
        // A status "4" record has no clock data, so fixed texts replace every field and the photos
        // stay INVISIBLE, keeping their space in the layout.
        if (status.equals("4")){
            tv_clock_type.setText(getString(R.string.no_results));
            tv_clock_time.setText(getString(R.string.no_results));
            tv_clock_location_name.setText(getString(R.string.no_results));
            tv_clock_commit.setText(getString(R.string.no_remark));
            tv_clock_location_detail.setVisibility(View.INVISIBLE);
            iv_photo_1.setVisibility(View.INVISIBLE);
            iv_photo_2.setVisibility(View.INVISIBLE);
            iv_photo_3.setVisibility(View.INVISIBLE);
            iv_photo_4.setVisibility(View.INVISIBLE);
            mapView.setVisibility(View.GONE);
        }else{
            // Status "0" keeps the normal colours, and any other value not listed changes nothing.
            if (!status.equals("0")){
                if (status.equals("1")){
                    tv_clock_time.setTextColor(getResources().getColor(R.color.bg_red));
                }else if (status.equals("2")){
                    tv_clock_location_name.setTextColor(getResources().getColor(R.color.bg_red));
                }else if (status.equals("3")){
                    tv_clock_time.setTextColor(getResources().getColor(R.color.bg_red));
                    tv_clock_location_name.setTextColor(getResources().getColor(R.color.bg_red));
                }
            }
            if (tag.equals("1")){
                tv_clock_type.setText(getString(R.string.clock_in));
            }else if (tag.equals("2")){
                tv_clock_type.setText(getString(R.string.punch_out));
            }else {
                tv_clock_type.setText(getString(R.string.oof));
            }
            tv_clock_time.setText(clock_time);
            tv_clock_location_name.setText(clock_location_name);
            tv_clock_location_detail.setText(clock_location_address);
            // The remark must be non-null here; an empty remark shows the no_remark text.
            if (comment.equals("")){
                tv_clock_commit.setText(getString(R.string.no_remark));
            }else{
                tv_clock_commit.setText(comment);
            }
            // The number of visible slots follows the size, except that an empty list still shows
            // the first slot with nothing loaded. With more than four photos the layout visibility
            // stays as it is, and upImage ignores every index past 3.
            if (imgs.size() == 0) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.INVISIBLE);
                iv_photo_3.setVisibility(View.INVISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 1) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.INVISIBLE);
                iv_photo_3.setVisibility(View.INVISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 2) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.VISIBLE);
                iv_photo_3.setVisibility(View.INVISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 3) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.VISIBLE);
                iv_photo_3.setVisibility(View.VISIBLE);
                iv_photo_4.setVisibility(View.INVISIBLE);
            } else if (imgs.size() == 4) {
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_2.setVisibility(View.VISIBLE);
                iv_photo_3.setVisibility(View.VISIBLE);
                iv_photo_4.setVisibility(View.VISIBLE);
            }
            // Example: with two photos, chooseImage becomes 0 and loads into iv_photo_1, then 1
            // and loads into iv_photo_2.
            for (int i = 0; i < imgs.size(); i++) {
                chooseImage = i;
                upImage(imgs.get(i).getMime());
            }
        }
    }

    /**
     * Maps chooseImage 0 to 3 onto the four photo views through case values 1 to 4. The getMime
     * value of the image is passed to BitmapUtils as the address of the image to show.
     */
    private void upImage(String picturePath) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        switch ((chooseImage + 1)) {
            case 1:
                bitmapUtils.display(iv_photo_1, picturePath);
                break;
            case 2:
                bitmapUtils.display(iv_photo_2, picturePath);
                break;
            case 3:
                bitmapUtils.display(iv_photo_3, picturePath);
                break;
            case 4:
                bitmapUtils.display(iv_photo_4, picturePath);
                break;
        }
    }

    private void bindListeners() {
        rl_change_more.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Returns result code 10002 with an empty Intent to whichever screen started this
                // one.
                setResult(10002, intent);
                finish();
                break;
            case R.id.rl_change_more:

                // The id, the remark and the photo list are handed to CheckOnWorkChangeActivity,
                // and this screen finishes right after starting it.
                if (from.equals("note")){
                    Intent intent1 = new Intent(this, CheckOnWorkChangeActivity.class);
                    intent1.putExtra("attendance_detail_id", attendance_detail_id);
                    intent1.putExtra("comment", comment);
                    // The cast picks the Serializable overload of putExtra; the list was itself
                    // read back as a Serializable.
                    intent1.putExtra("imgs", (Serializable) imgs);
                    startActivityForResult(intent1, 10001);
                    finish();
                }else{
                    // Records not opened from "note" are view only, so a toast explains this
                    // instead.
                    ToastUtils.shortgmsg(context, getString(R.string.can_only_see));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only reverse queries are made here, so the forward geocode callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // AMap's MapView needs onResume, onPause, onSaveInstanceState and onDestroy from the host
        // activity to manage its map.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * 发起逆地理编码查询
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Asks for the address within a radius of 200 around the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // Returns at once; the answer arrives later in onRegeocodeSearched on this activity.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is AMap's success code. Any other code is shown as a raw number in a toast.
        if (rCode == 1000) {
            // The address text is not displayed; a formatted address only has to exist before the
            // camera and the marker are moved.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Animates the camera to zoom level 15, centred on the point parsed in
                // fetchIntent, and then places the marker there.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                ToastUtils.shortgmsg(context, getString(R.string.no_results));
            }
        } else {
            ToastUtils.shortgmsg(context, rCode + "");
        }
    }

}
