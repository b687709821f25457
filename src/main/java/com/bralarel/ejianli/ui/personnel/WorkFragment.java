/*
 * Drives the attendance clock-in screen: one layout for clocking in and out at a fixed site when
 * `type` is "1", and another for field clock-ins with a remark and up to four photos. `onResume`
 * calls `getData`, which loads today's settings and attendance, sets the button text and prompt,
 * and lazily sets up the map. `setUpMap` registers this fragment as the map's location source, so
 * the map calls `activate`, which starts a location client whose fixes reach `onLocationChanged`.
 * Each fix refreshes the shared location fields (`nowLocation`, `outLocation`, `location_status`,
 * `clock_location_address`) that the clock button later reads. A confirmed click then sends either
 * `clock` (query-string POST) or `clockWithImg` (multipart upload of `imgList`), and on success
 * either reloads the data or closes the host activity.
 */
package com.bralarel.ejianli.ui.personnel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.MyTodayAttendanceInfo;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the map's location source, the location client's listener and the
 * reverse-geocode listener. The annotation is there because the only constructor takes an argument
 * instead of reading it from arguments.
 */
@SuppressLint("ValidFragment")
public class WorkFragment extends BaseFragment implements LocationSource,AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener
{
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * Point picked on the surrounding-places screen, parsed from its "lat,lon" extra; the
     * reverse-geocode callback centres the map on it.
     */
    private LatLonPoint latLonPoint;
    private Marker regeoMarker;
    /**
     * Uri returned by the album picker; only used to look up the file path.
     */
    private Uri selectedImage;
    private String picturePath;
    private String picturePath1;
    private String picturePath2;
    private String picturePath3;
    private String picturePath4;
    /**
     * "1" selects the fixed-site layout and flow; any other value selects the field layout. It is
     * set once, in the constructor.
     */
    private String type;
    private TextView clock_in_time;
    private TextView tv_now_time;
    private TextView tv_location_name;
    /**不在打卡范围时的提示*/
    private TextView tv_location_name_2;
    /**
     * Today's clock settings from `getData`: start and off-work times, clock point, range and
     * address. Null until the first successful response.
     */
    MyTodayAttendanceInfo.MsgBean.SettingBean settingBean;
    /**
     * Today's attendance record; a null value from the server makes `getData` close the host
     * activity.
     */
    MyTodayAttendanceInfo.MsgBean.AttendanceBean attendance;
    private Button bt_clock_in;
	private String project_group_id;
	/**
	 * Latest fix as "lat,lon". In fixed-site mode, while inside the range, it is replaced by the
	 * configured clock point, so that point is what `clock` sends.
	 */
	String nowLocation="";
	/**初始化定位*/
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private OnLocationChangedListener mListener;
	/**
	 * Configured clock point from the settings, in the same "lat,lon" form. It stays empty until
	 * `getData` succeeds, and the range check treats empty as out of range.
	 */
	String setLocation="";
	/**1为上班，2为下班，3外勤*/
	String clocktype;
	private ImageView iv_refresh;
	SimpleDateFormat formatter;     
	/**
	 * Time of the last refresh. The fixed-site clock button compares this value, not the moment of
	 * the tap, with the work times.
	 */
	Date curDate;
	/**外勤地点  备注   添加图片*/
	EditText et_out_mark;
	private ImageView iv_photo_1;
	private ImageView iv_photo_2;
	private ImageView iv_photo_3;
	private ImageView iv_photo_4;
	/**
	 * Photo slot (1 to 4) that the next picked or captured image fills; set in `onClick` before
	 * the picker dialog opens.
	 */
	private int chooseImage;
	/**
	 * Location sent with field clock-ins. Every fix overwrites it, and so does a place chosen on
	 * the surrounding-places screen.
	 */
	String outLocation="";
	String city="";
	private View view;
	AMapLocation aLocation;
	/**地图点击列表*/
	private RelativeLayout rl_more_location;
	private ImageView iv_refresh1;
	/**
	 * Address sent with the clock request: the fix's address, the configured site address when in
	 * range, or the chosen place's address.
	 */
	String clock_location_address;
	/**
	 * "1" when a fixed-site fix is outside the clock range, otherwise "0"; sent as
	 * location_status.
	 */
	String location_status="";
	
	public WorkFragment(String type)
	{
		this.type = type;
	}
    @Override
    public View initView()
    {
    	// The two layouts have different root ids and views, so the layout, the map handling and
    	// `bindViews` all branch on `type`.
    	if(this.type.equals("1"))
    	{
    		view = createViewLoad(R.layout.fragment_work_in, 0, R.id.work_in_main);
    		mapView = (MapView)view.findViewById(R.id.map);//在activity的布局文件中获取地图组件  
    		// In fixed-site mode the map stays hidden but is still created, because its location
    		// layer is what starts positioning through `activate`.
    		mapView.setVisibility(View.GONE);
            // The fragment arguments are passed to the map as its saved-state bundle.
            mapView.onCreate(getArguments());
    	}else
    	{
    		view = createViewLoad(R.layout.fragment_work_out, 0, R.id.work_out_main);
    		mapView = (MapView)view.findViewById(R.id.map);//在activity的布局文件中获取地图组件  
            mapView.onCreate(getArguments());
    	}
        bindViews();
        return view;
    }

    /**
     * Asks for the address within 200 metres of the point, in AMap coordinates. The answer arrives
     * later in `onRegeocodeSearched`, so `aMap`, `regeoMarker` and `latLonPoint` must already be
     * set.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
    	RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");    
    	geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }
    @Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			if (rCode == 1000) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							AMapUtil.convertToLatLng(latLonPoint), 15));
					regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
				} else {
					ToastUtils.shortgmsg(context,getString(R.string.no_results));
				}
			} else {
				ToastUtils.shortgmsg(context,rCode+"");
			}
		}
    
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	/**
	 * Created during fragment construction on the main thread, so `handleMessage` runs there. The
	 * refresh timer's background thread posts what=1 here because it cannot touch views itself.
	 */
	private Handler mHandler = new Handler() {// 此方法用在主线程里面，用来接收消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 子线程发来的消息，在这里处理UI变化，即此处绘制地图界面
				// Stops the refresh icon's spin and re-runs `setUpMap` so positioning is requested
				// again.
				iv_refresh.clearAnimation();
				setUpMap();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Branches on resultCode before requestCode, so the custom codes 10003 and 10002 from other
	 * screens are handled before the picker codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result from any launched screen, the photo pickers included, reloads the
		// data and map setup.
		if(resultCode == Activity.RESULT_CANCELED)
		{
			getData();
			setUpMap();
		}else if(resultCode==10003&&type.equals("2"))
		{
			tv_location_name.setText(data.getStringExtra("title"));
			outLocation=data.getStringExtra("nowLocation");
			clock_location_address = data.getStringExtra("address");
			/**在地图上显示位置*/
			if(aMap!=null)
			{
				// Clears all overlays, the previous place marker included, before a single new
				// marker is added.
				aMap.clear();//清理地图的定位点
			}
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),R.drawable.localtion_point))));
			// A new geocoder is created here because this is the only path that reverse-geocodes.
			geocoderSearch = new GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(this);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			// The text is split at the first comma: "31.2,121.5" gives lat 31.2 and lon 121.5. A
			// value without a comma makes `indexOf` return -1, and `substring(0, -1)` throws.
			Double lat = Double.valueOf(outLocation.substring(0,outLocation.indexOf(",")));//取出字符串的前面
			Double lon = Double.valueOf(outLocation.substring(outLocation.indexOf(",") + 1,outLocation.length()));//取出字符串的后面
			latLonPoint = new LatLonPoint(lat,lon);
			getAddress(latLonPoint);
		}else if(resultCode==10002)
		{
			getData();
			setUpMap();
		}
		else if(resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) 
			{
				case 1:
					selectedImage = data.getData(); // 获取系统返回的照片的Uri
		    		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    		// Turns the content Uri into a file path through the MediaStore DATA column.
		    		// The code reads the cursor's first row without checking that it exists.
		    		Cursor cursor = getActivity().getContentResolver().query(selectedImage,  
		    		filePathColumn, null, null, null); 
		    		cursor.moveToFirst();
		    		int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
		    		picturePath = cursor.getString(columnIndex); // 获取照片路径
		    		cursor.close();
		    		upImage(picturePath);
		    		// Every successful pick appends one file, so the upload list follows the
		    		// number of picks, not the number of slots.
		    		imgList.add(new File(picturePath));
					break;
				case 2:
						Toast.makeText(context, getString(R.string.take_photos_success),Toast.LENGTH_SHORT).show();
						Bitmap photo = null;
						// First tries the returned Uri as a file path, then falls back to the
						// "data" extra, which holds the Bitmap the capture intent returns when no
						// output file was given.
						Uri uri = data.getData();
						if (uri != null) {
							photo = BitmapFactory.decodeFile(uri.getPath());
						}
						if (photo == null) {
							Bundle bundle = data.getExtras();
							if (bundle != null) {
								photo = (Bitmap) bundle.get("data");
							} else {
								Toast.makeText(context, getString(R.string.take_photo_fail), Toast.LENGTH_LONG)
										.show();
								return;
							}
						} 
					try {
							// The photo is written to a "meitian_photos" folder on external
							// storage; `mkdir` creates only that one level.
							String saveDir = Environment.getExternalStorageDirectory()
									+ "/meitian_photos";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir(); // 创建文件夹
							}
							
							// 用日期作为文件名
							SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							String filename = "MT" + (timeStampFormat.format(new Date())) + ".jpg";
							
							File file = new File(saveDir, filename);
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							// Quality 100 keeps the JPEG at maximum quality; this file, not the
							// Bitmap, is what gets uploaded.
							photo.compress(Bitmap.CompressFormat.JPEG, 100,fileOutputStream);
							fileOutputStream.flush();
							fileOutputStream.close();
							picturePath=file.getPath();
							imgList.add(new File(picturePath));
							upImage(picturePath);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, getString(R.string.take_photo_fail), Toast.LENGTH_LONG).show();
						}
			}
		}
	}

	/**
	 * Files uploaded as "imgs" parts by `clockWithImg`; its size decides whether a field clock
	 * uses the multipart path. Cleared after a successful field upload.
	 */
	List<File> imgList = new ArrayList<>();

	/**
	 * Shows the image in the slot chosen by `chooseImage`; any value other than 1 to 4 displays
	 * nothing.
	 */
	private void upImage(String picturePath) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		switch (chooseImage) {
			case 1:
				bitmapUtils.display(iv_photo_1,picturePath);
				break;
			case 2:
				bitmapUtils.display(iv_photo_2,picturePath);
				break;
			case 3:
				bitmapUtils.display(iv_photo_3,picturePath);
				break;
			case 4:
				bitmapUtils.display(iv_photo_4,picturePath);
				break;
		}
	}
	/**
	 * Request codes 1 (album) and 2 (camera) must match the cases in `onActivityResult`. The
	 * camera option is refused without mounted external storage, because the captured photo is
	 * saved there.
	 */
	private void ShowImagePicker(int i) 
	{
		// image/*是指选择所有的图片  
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.selec_image_mode))
				.setNegativeButton(getString(R.string.photo_album),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);
							}
						}).setPositiveButton(getString(R.string.take_a_picture),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
						
						if (!Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
							Toast.makeText(context,getString(R.string.uninsert_sd_prompt),Toast.LENGTH_SHORT).show();
							return;
						}
						Intent cemara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(cemara, 2);
					}
				}).show();

	}
	
    /**
     * Each layout lacks some views of the other, so fields not bound here stay null: the photo
     * slots and remark in fixed-site mode, and `tv_location_name_2` in field mode.
     */
    private void bindViews()
    {
    	if(type.equals("1"))
    	{
    		iv_refresh = (ImageView)view.findViewById(R.id.iv_refresh);
            clock_in_time = (TextView)view.findViewById(R.id.clock_in_time);
            tv_now_time = (TextView)view.findViewById(R.id.tv_now_time);
            tv_location_name = (TextView)view.findViewById(R.id.tv_location_name);
            tv_location_name_2 = (TextView)view.findViewById(R.id.tv_location_name_2);
            bt_clock_in = (Button)view.findViewById(R.id.bt_clock_in);
            bt_clock_in.setOnClickListener(this);
            iv_refresh.setOnClickListener(this);
    	}else
    	{
    		rl_more_location = (RelativeLayout)view.findViewById(R.id.rl_more_location);
    		rl_more_location.setOnClickListener(this);
    		iv_refresh = (ImageView)view.findViewById(R.id.iv_refresh);
    		iv_refresh.setOnClickListener(this);
    		clock_in_time = (TextView)view.findViewById(R.id.clock_in_time);
            tv_now_time = (TextView)view.findViewById(R.id.tv_now_time);
            tv_location_name = (TextView)view.findViewById(R.id.tv_location_name);
            bt_clock_in = (Button)view.findViewById(R.id.bt_clock_in);
            bt_clock_in.setOnClickListener(this);
            et_out_mark = (EditText)view.findViewById(R.id.et_out_mark);
            iv_photo_1 = (ImageView)view.findViewById(R.id.iv_photo_1);
            iv_photo_1.setOnClickListener(this);
            iv_photo_2 = (ImageView)view.findViewById(R.id.iv_photo_2);
            iv_photo_2.setOnClickListener(this);
            iv_photo_3 = (ImageView)view.findViewById(R.id.iv_photo_3);
            iv_photo_3.setOnClickListener(this);
            iv_photo_4 = (ImageView)view.findViewById(R.id.iv_photo_4);
            iv_photo_4.setOnClickListener(this);
    	}
    }

    /**
     * Clicks on every view registered in `bindViews` arrive here.
     */
    @Override
    public void onClick(View v)
    {
    	super.onClick(v);
        switch (v.getId())
        {
        	case R.id.iv_photo_1:
        		chooseImage=1;
        		ShowImagePicker(1);
        		// Tapping slot n reveals slot n+1, so the four slots open one after another.
        		iv_photo_2.setVisibility(View.VISIBLE);
        		break;
        	case R.id.iv_photo_2:
        		chooseImage=2;
        		ShowImagePicker(2);
        		iv_photo_3.setVisibility(View.VISIBLE);
        		break;
        	case R.id.iv_photo_3:
        		chooseImage=3;
        		ShowImagePicker(3);
        		iv_photo_4.setVisibility(View.VISIBLE);
        		break;
        	case R.id.iv_photo_4:
        		chooseImage=4;
        		ShowImagePicker(4);
        		break;
        	case R.id.iv_refresh:
        		// Refresh acts only in fixed-site mode; in field mode the icon has a listener but
        		// this case does nothing.
        		if(type.equals("1"))
        		{
        			Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
			        LinearInterpolator lin = new LinearInterpolator();
			        operatingAnim.setInterpolator(lin);
			        if (operatingAnim != null) 
			        {
			        	iv_refresh.startAnimation(operatingAnim);
			        	tv_location_name.setText(getString(R.string.relocating));
			        	tv_location_name_2.setText("");
			        }
			        // Each tap starts a new Timer whose task fires once after 2000 ms and hands
			        // off to `mHandler`.
			        Timer timer = new Timer();
			        timer.schedule(new TimerTask()
			        {
						
						@Override
						public void run() 
						{
				            Message message = new Message();
				            message.what = 1;
				            mHandler.sendMessage(message);
						}
					}, 2000);
        		}
        		break;
        	case R.id.bt_clock_in:
        		if(type.equals("1"))
        		{
        			// All three times are parsed with the same "HH:mm" format, so they share one
        			// base date and `compareTo` compares times of day. For example, start 09:00
        			// and a refresh at 09:05 give c1 < c2, which shows the late dialog.
        			DateFormat df = new SimpleDateFormat("HH:mm");
        			String cur_time = df.format(curDate);
        			Calendar c1=Calendar.getInstance();
        			Calendar c2=Calendar.getInstance();
        			Calendar c3=Calendar.getInstance();
        			try {
        			  c1.setTime(df.parse( TimeTools.parseTimeS(context,settingBean.getStart_work_time())));//设置上班时间
        			  c2.setTime(df.parse(cur_time));//设置当前时间
        			  c3.setTime(df.parse(TimeTools.parseTimeS(context,settingBean.getOff_work_time())));//设置下班时间
        			} catch (ParseException e) 
        			{
        				System.err.println(getString(R.string.incorrect_format));
        			}
        			// The button text set by `getData` decides the case: the clock-in label means
        			// a clock in, anything else a clock out.
        			if(getString(R.string.clock_in).equals(bt_clock_in.getText().toString().trim()))
        			{
        				// Late or not, the confirmed request is the same type "1" clock; only the
        				// dialog title changes.
        				int result = c1.compareTo(c2);
         			   if(result < 0)
         			   {
         			      System.out.println("c1小于c2");
         			      Util.showDialog(context, getString(R.string.you_are_late), getString(R.string.daka),
								  getString(R.string.back), new DialogButtonOnClickListener() {
									  @Override
									  public void onClick(View v) {
										  clock(nowLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"1",null,null);
									  }
								  },null);
         			   }
         			  else
         			  {
						  Util.showDialog(context, getString(R.string.prompt), getString(R.string.daka),
								getString(R.string.back), new DialogButtonOnClickListener() {
									  @Override
									  public void onClick(View v) {
										  clock(nowLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"1",null,null);
									  }
								  },null);
         			  }
        			}else
        			{
        				 // Before the off-work time the dialog asks for confirmation of an early
        				 // punch; both outcomes send type "2".
        				 int result = c2.compareTo(c3);
            			   if(result < 0)
            			   {
            				   
            			      System.out.println("c2小于c3");
            			   Util.showDialog(context, getString(R.string.are_you_sure_to_punch), getString(R.string.daka),
									getString(R.string.back), new DialogButtonOnClickListener() {
										@Override
										public void onClick(View v) {
											clock(nowLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"2",null,null);
										}
									},null);
            			  }
            			  else
            			  {
            				  System.out.println("c2大于c3");
								  Util.showDialog(context, getString(R.string.prompt), getString(R.string.daka),
								getString(R.string.back), new DialogButtonOnClickListener() {
									@Override
									public void onClick(View v) {
										clock(nowLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"2",null,null);
									}
								},null);
            			  }
        			}
        		}else
        		{
        			// A non-empty remark is sent as the comment; any picked photos switch the
        			// request to the multipart `clockWithImg`. Field clocks always send
        			// `outLocation` and type "3".
        			if(!et_out_mark.getText().toString().equals(""))
            		{
            			if(imgList.size()==0)
            			{
        					Util.showDialog(context, getString(R.string.prompt), getString(R.string.daka),
								  getString(R.string.back), new DialogButtonOnClickListener() {
									  @Override
									  public void onClick(View v) {
										  clock(outLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"3",et_out_mark.getText().toString(),null);
									  }
								  },null);
            			}
            			else
            			{
							Util.showDialog(context, getString(R.string.prompt), getString(R.string.daka),
									getString(R.string.back), new DialogButtonOnClickListener() {
										@Override
										public void onClick(View v) {
											clockWithImg(outLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"3",et_out_mark.getText().toString());
										}
									},null);
            			}
            		}else
            		{
            			if(imgList.size()==0)
            			{
							Util.showDialog(context, getString(R.string.prompt), getString(R.string.daka),
								getString(R.string.back), new DialogButtonOnClickListener() {
									@Override
									public void onClick(View v) {
										clock(outLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"3",null,null);
									}
								},null);
            			}
            			else
            			{
							Util.showDialog(context, getString(R.string.prompt), getString(R.string.daka),
									getString(R.string.back), new DialogButtonOnClickListener() {
										@Override
										public void onClick(View v) {
											clockWithImg(outLocation,tv_location_name.getText().toString(),clock_location_address,location_status,"3",null);
										}
									},null);
            			}
            		}
        		}
        		
        		break;
        	case R.id.rl_more_location:
        		// The surrounding-places screen needs a current fix; its pick comes back as
        		// resultCode 10003 in `onActivityResult`.
        		if(!StringUtil.isNullOrEmpty(nowLocation))
        		{
        			Intent intent = new Intent(getActivity(),CheckOnWorkAroundActivity.class);
        			intent.putExtra("nowLocation", nowLocation);
        			intent.putExtra("city", city);
	    			startActivityForResult(intent,10003);
        		}
        		else
        		{
        			ToastUtils.shortgmsg(context,getString(R.string.lacation_fail));
        		}
        		break;
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap()
    {
    	MyLocationStyle myLocationStyle;
    	myLocationStyle = new MyLocationStyle();
    	myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.localtion_point));//设置小蓝点的图标
    	myLocationStyle.strokeColor(Color.BLACK);
    	// Accuracy circle fill: alpha 100 of 255, blue 180.
    	myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
    	myLocationStyle.strokeWidth(1.0f);
    	aMap.setMyLocationStyle(myLocationStyle);
    	aMap.setLocationSource(this);// 设置定位监听
    	aMap.getUiSettings().setZoomControlsEnabled(false);
    	aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false	
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));//设置默认放大等级
    }
    

    /**
     * Data is reloaded on every resume, so the button state reflects the server after returning
     * from any other screen.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
        getData();
        formatter = new SimpleDateFormat("HH:mm");
        curDate = new Date(System.currentTimeMillis()); 
        tv_now_time.setText(formatter.format(curDate));
    }

    /**
     * `deactivate` stops and destroys the location client, so no fixes are processed while the
     * fragment is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }

	/**
	 * Fixes count only while the map's listener is held, between `activate` and `deactivate`, and
	 * only with error code 0; failures are only logged.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) 
	{
		if (mListener != null && amapLocation != null) 
		{
			if (amapLocation != null&& amapLocation.getErrorCode() == 0) 
			{
				aLocation = amapLocation; 
				formatter = new SimpleDateFormat("HH:mm");
				curDate = new Date(System.currentTimeMillis()); 
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				tv_now_time.setText(formatter.format(curDate));
				// Recorded as "lat,lon", the format `getDistance2` and the surrounding-places
				// screen expect.
				nowLocation=amapLocation.getLatitude()+","+amapLocation.getLongitude();
				city = amapLocation.getCity();
				outLocation=nowLocation;
				if(type.equals("1"))
				{
					// Distance from the configured clock point; the unit is meters, the same as
					// the value compared against getClock_range(). Before a point is set, every
					// position is out of range.
					double distance  = StringUtil.isNullOrEmpty(setLocation) ? Double.MAX_VALUE : getDistance2(setLocation,nowLocation);
					// Example: with a range of 300 and a distance of 120.5, the fix counts as in
					// range.
					if(distance>settingBean.getClock_range())
					{
						tv_location_name_2.setVisibility(View.VISIBLE);
						tv_location_name_2.setText(getString(R.string.not_within_work));
						tv_location_name_2.setTextColor(getResources().getColor(R.color.bg_red));
						// Out of range: the real place name, coordinates and address are kept and
						// status "1" is recorded.
						tv_location_name.setText(amapLocation.getPoiName());
						location_status="1";
						nowLocation=amapLocation.getLatitude()+","+amapLocation.getLongitude();
						clock_location_address=amapLocation.getAddress();
					}else
					{
						tv_location_name_2.setVisibility(View.INVISIBLE);
						// In range: the configured site's name, point and address replace the fix,
						// so the clock request carries the site's location with status "0".
						tv_location_name.setText(settingBean.getClock_location_name());
						location_status="0";
						nowLocation=settingBean.getClock_location();
						clock_location_address=settingBean.getClock_location_address();
					}
				}else
				{
					// Field mode has no range check; the fix's POI name and address are used as
					// they are, with status "0".
					tv_location_name.setText(amapLocation.getPoiName());
					outLocation=nowLocation;
					location_status="0";
					clock_location_address=amapLocation.getAddress();
				}
			} 
			else 
			{
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
		        Log.e("AmapErr", errText);
			}
		}
	}

    /**
     * Equatorial radius of the Earth in metres, so distances come out in metres.
     */
    private static final double EARTH_RADIUS = 6378137;

    /**
     * Haversine distance between two "lat,lon" strings, in degrees, with each part printed to
     * standard output. For two points 0.001 degrees apart in latitude on the same meridian, a is
     * about 1.745e-5 rad, and times 6378137 gives about 111.32 m. Input without a comma throws an
     * array index error; a part that is not a number throws `NumberFormatException`.
     */
    public static double getDistance2(String a1, String a2) {
    	String []  sourceStrArray = a1.split(",");
    	for (int i = 0; i < sourceStrArray.length; i++) {
    	    System.out.println(sourceStrArray[i]);
    	}
    	String []  sourceStrArray2 = a2.split(",");
    	for (int i = 0; i < sourceStrArray2.length; i++) {
    	    System.out.println(sourceStrArray2[i]);
    	}
        double Lat1 = rad(Double.parseDouble(sourceStrArray[0])); // 纬度
        double Lat2 = rad(Double.parseDouble(sourceStrArray2[0])); // 纬度
        double a = Lat1 - Lat2;//两点纬度之差
        double b = rad(Double.parseDouble(sourceStrArray[1]))- rad(Double.parseDouble(sourceStrArray2[1]));//经度之差
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places: 111.319491 becomes 111.3195.
        s = Math.round(s * 10000) / 10000.0;
        return s;//返回值的单位为米
    }

    /**
     * Converts degrees to radians: 180 becomes π.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
    
	/**
	 * The map calls this when its location layer is enabled. The listener is kept to feed the
	 * location dot, and the client is built only once until `deactivate` clears it.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) 
	{
		mListener = listener;
		if (mlocationClient == null) 
		{
			mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度的定位模式
			// A new fix, and so a fresh range check, about every 5000 ms.
			mLocationOption.setInterval(5000);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * Clearing the listener makes `onLocationChanged` ignore late fixes. The client is destroyed
	 * and nulled so the next `activate` builds a new one.
	 */
	@Override
	public void deactivate()
	{
		mListener = null;
		if (mlocationClient != null) 
		{
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

    /**
     * GET to the today-attendance URL with the current project group id as the last path segment.
     * `loadStart`, `loadSuccess` and `loadNonet` switch the base fragment's loading, content and
     * no-network states. Only errcode "200" is used; other codes show the no-network state.
     */
    private void getData()
    {
    	project_group_id = Util.getCurrentProject(context).project_group_id;
    	loadStart();
        String url = ConstantUtils.getMyTodayAttendance+"/"+project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
        {
			@Override
            public void onStart()
            {
            	super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
            	loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
            	loadSuccess();
            	try
                {
    				JSONObject json = new JSONObject(responseInfo.result);
    				String errcode = json.getString("errcode");
    				String msg = json.getString("msg");
    				UtilLog.e("tag",msg);
    				if(errcode.equals("200"))
    				{
    					MyTodayAttendanceInfo myTodayAttendanceInfo = JsonUtils.ToGson(responseInfo.result,MyTodayAttendanceInfo.class);
    					
    					settingBean=myTodayAttendanceInfo.getMsg().getSetting();
    					attendance=myTodayAttendanceInfo.getMsg().getAttendance();
    					// A null attendance record means the user cannot clock here, so the host
    					// activity is closed.
    					if(attendance!=null)
    					{
    						if(type.equals("1"))
            		    	{
            		    		// The map is obtained and set up on the first successful response
            		    		// only; later reloads keep it.
            		    		if(aMap==null)
            		    		{
            		    			aMap = mapView.getMap();//获取amap对象  
            		    			setUpMap();//设置地图的一些属性
            		    		}
            		    		
            		    		DateFormat df = new SimpleDateFormat("HH:mm");
            		    		String dateString = df.format(new Date(System.currentTimeMillis()));
            		    		Calendar c1=Calendar.getInstance();
            		    		Calendar c2=Calendar.getInstance();
            		    		Calendar c3=Calendar.getInstance();
        		    			try 
        		    			{
        	        			  c1.setTime(df.parse( TimeTools.parseTimeS(context, settingBean.getStart_work_time())));//设置上班时间
        	        			  c2.setTime(df.parse(dateString));//设置当前时间
        	        			  c3.setTime(df.parse( TimeTools.parseTimeS(context, settingBean.getOff_work_time())));//设置下班时间
        	        			} catch (ParseException e) 
        	        			{
        	        				System.err.println(getString(R.string.incorrect_format));
        	        			}
        		    			// After the off-work time only clocking out is possible. With a
        		    			// clock-out already recorded, the button is greyed and made
        		    			// unclickable.
        		    			int result = c2.compareTo(c3);
            				   if(result > 0)
            				   {
            					   if(attendance.getClock_out()!=null)
            					   {
            						   clock_in_time.setText(getString(R.string.today_daka_is_end));
            						   bt_clock_in.setText(getString(R.string.punch_out));
            						   bt_clock_in.setBackgroundResource(R.color.gray_normal);
            						   bt_clock_in.setClickable(false);
            					   }else
            					   {
            						   String str_clock = "";
            						   if(Util.isCurrentEnvironmentEnglish(getContext())){
										   str_clock = "Please punch in after "+TimeTools.parseTimeS(context, settingBean.getOff_work_time());
            						   }else{

										   str_clock ="请在"+TimeTools.parseTimeS(context, settingBean.getOff_work_time())+"之后打卡";

									   }
        	    	     					// After the off-work time with no clock-out yet, the
        	    	     					// prompt names the off-work time and the button
        	    	     					// switches to clock-out mode.
        	    	     					clock_in_time.setText(str_clock);
        	    	     					bt_clock_in.setText(getString(R.string.punch_out));
        	    	     					clocktype="2";
            					   }
            		    	      }
            				   else
            				   {
            					   // Before the off-work time, only a day with no clock-in and no
            					   // field clock-in offers clocking in; otherwise the screen is
            					   // already in clock-out mode.
            					   if(attendance.getClock_in()==null&&attendance.getOut_attendance()==0)
            					   {
									   String str_clock = "";
									   if(Util.isCurrentEnvironmentEnglish(getContext())){
										   str_clock = "Clock in by "+TimeTools.parseTimeS(context, settingBean.getStart_work_time());
									   }else{

										   str_clock ="请在"+TimeTools.parseTimeS(context, settingBean.getStart_work_time())+"之前打卡";

									   }
           	    	     					clock_in_time.setText(str_clock);
           	    	     					bt_clock_in.setText(getString(R.string.clock_in));
           	    	     				clocktype="1";
           	    	     					
            					   }
            					   else
            					   {
									   String str_clock = "";
									   if(Util.isCurrentEnvironmentEnglish(getContext())){
										   str_clock = "Please punch in after "+TimeTools.parseTimeS(context, settingBean.getOff_work_time());
									   }else{

										   str_clock ="请在"+TimeTools.parseTimeS(context, settingBean.getOff_work_time())+"之后打卡";

									   }
           	    	     					clock_in_time.setText(str_clock);
           	    	     					bt_clock_in.setText(getString(R.string.punch_out));
           	    	     					clocktype="2";
            					   }
            				   }
            		    	}else
            		    	{
            		    		if(aMap==null)
            		    		{
            		    			aMap = mapView.getMap();//获取amap对象  
            		    			setUpMap();//设置地图的一些属性
            		    		}
            		    		// Both branches show the same count: with 2 earlier field clocks
            		    		// the screen reads the 3rd.
            		    		if(attendance.getClock_in()==null)
            		    		{
								if(Util.isCurrentEnvironmentEnglish(getContext())){
									clock_in_time.setText("The number of punch CARDS is "+(attendance.getOut_attendance()+1));
								}else{

									clock_in_time.setText("今日第"+(attendance.getOut_attendance()+1)+"次打卡");

								}
            		    			clocktype="3";
            		    		}else
            		    		{
								if(Util.isCurrentEnvironmentEnglish(getContext())){
									clock_in_time.setText("The number of punch CARDS is "+(attendance.getOut_attendance()+1));
								}else{

									clock_in_time.setText("今日第"+(attendance.getOut_attendance()+1)+"次打卡");

								}
            		    			clocktype="3";
            		    		}
            		    		
            		    	}
    					}
    					else
            		    {
            		    	ToastUtils.shortgmsg(context,getString(R.string.you_can_not_punch));
            		    	getActivity().finish();
            		    }
    					// Runs after the branches, so the range check in `onLocationChanged` uses
    					// today's configured point from now on.
    					setLocation=settingBean.getClock_location();
    				}else
    				{
    					loadNonet();
    				}
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Retry from the no-network state simply repeats the load.
     */
    public void onReloadClick()
    {
    	super.onReloadClick();
    	getData();
    }
    /**
     * POST to the clock URL with the common headers plus the stored "token" as Authorization; the
     * fields go in the query string. A comment is added only when non-null, and the `picturePath`
     * file is attached as "imgs" only when `imgs` is non-null.
     */
    private void clock(String clock_location,String clock_location_name,String clock_location_address,String location_status,final String type,String comment,String imgs)
    {
    	String token = SpUtils.getInstance(context).get("token", null);
    	String url = ConstantUtils.clock;
		//1、创建HttpUtils实例
		HttpUtils httpUtils = new HttpUtils();                                     
		//2、设置请求参数
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context,params);
		params.addHeader("Authorization",token);
		params.addQueryStringParameter("project_group_id", project_group_id);
    	params.addQueryStringParameter("clock_location", clock_location);
    	params.addQueryStringParameter("clock_location_name", clock_location_name);
    	params.addQueryStringParameter("clock_location_address", clock_location_address);
    	params.addQueryStringParameter("location_status", location_status);
    	params.addQueryStringParameter("type", type);
    	if(comment!=null)
    	{
    		params.addQueryStringParameter("comment", comment);
    	}
    	if(imgs!=null)
    	{
    		params.addBodyParameter("imgs", new File(picturePath));
    	}
    	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
			@Override
            public void onStart()
            {
            	super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
            	// On a network failure only a toast is shown; the loading state is not changed
            	// here.
            	Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
            	loadSuccess();
            	try 
            	{
    				JSONObject json = new JSONObject(responseInfo.result);
    				String errcode = json.getString("errcode");
    				String msg = json.getString("msg");
    				if(errcode.equals("200"))
    				{
    					ToastUtils.shortgmsg(context,getString(R.string.punch_success));
    					// A field clock closes the host activity. Fixed-site clocks reload the
    					// data so the button moves on, for example from clock in to clock out.
    					if (type.equals("3"))
						{
							activity.finish();
						}else
						{
							getData();
						}
    				}else
    				{
	    				// On any non-200 errcode the server's msg is shown.
	    				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    				}
    			} catch (JSONException e) 
    			{
    				e.printStackTrace();
    			}
            }
        });
    }

	/**
	 * Sends the same fields as `clock`, but as a multipart Volley request with every file in
	 * `imgList` as an "imgs" part; the headers come from the `getHeaders` override. A new request
	 * queue is made for each call and stopped in both listeners once the single response or error
	 * arrives.
	 */
	private void clockWithImg(String clock_location, String clock_location_name, String clock_location_address, String location_status, final String type, String comment)
	{
		String token = SpUtils.getInstance(context).get("token", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("project_group_id", project_group_id);
		params.put("clock_location", clock_location);
		params.put("clock_location_name", clock_location_name);
		params.put("clock_location_address", clock_location_address);
		params.put("location_status", location_status);
		params.put("type", type);
		if(comment!=null)
		{
			params.put("comment", comment);
		}
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(
				ConstantUtils.clock, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilLog.e("tag",error.toString());
						mQueue.stop();
						Toast.makeText(context,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
					}
				}, new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag","返回的结果"+response);
						mQueue.stop();
						try {
							JSONObject jsonobject = new JSONObject(response.toString());
							String errcode = jsonobject.getString("errcode");
							String msg = jsonobject.getString("msg");
							if ("200".equals(errcode)) {
								Toast.makeText(context, getString(R.string.punch_success), Toast.LENGTH_SHORT).show();
								// After a successful field upload, the slots, the photo list and
								// the remark are reset so the next field clock starts empty, and
								// the data is reloaded for the new count.
								if (type.equals("3"))
								{
									imgList.clear();
									iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
									iv_photo_2.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
									iv_photo_3.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
									iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
									iv_photo_2.setVisibility(View.INVISIBLE);
									iv_photo_3.setVisibility(View.INVISIBLE);
									iv_photo_4.setVisibility(View.INVISIBLE);
									et_out_mark.setText("");
									et_out_mark.setHint(getString(R.string.add_notes)+"…");

								}
								getData();
							}  else{
								// A rejected request shows the errcode through the shared error
								// toast, not the server's msg.
								ToastUtils.shortErrorMsg(context,errcode);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},"imgs",imgList,params) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				Util.putRequestParamsHeader(context, headers);
				return headers;
			}
		};
		mQueue.add(request);

	}
}
