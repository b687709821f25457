/*
 * Shows one day's attendance punches for a single record. The attendance id and the day string
 * arrive in the launching Intent, and the header shows that day with its weekday name. getDetail
 * fetches the record's details over HTTP GET. A non-empty detail list is wrapped in MyDayAdapter,
 * whose rows label the punch type, time and status and open CheckOnWorkDetailActivity with the
 * row's fields as extras. Loading, empty and error states go through the BaseActivity load
 * methods, onReloadClick repeats the same request, and the back button returns result code 10002
 * before finishing.
 */
package com.bralarel.ejianli.ui.personnel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.AttendanceDetails;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOnWorkStatusActivity extends BaseActivity {
	private ListView listview;
	private String attendance_id;
	private MyDayAdapter myDayAdapter;
	private TextView tv_day_detail;
	private ImageView iv_back;
	String clickDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_check_on_status,R.id.ll_personnel_title,R.id.tv_title_personnel);
		// fetchIntent must run before bindViews and getDetail, since both read the attendance_id
		// and clickDays fields it fills.
		fetchIntent();
		bindViews();
		bindListeners();
		getDetail(attendance_id);
	}

	SimpleDateFormat formatter;

	/**
	 * Maps a yyyy-MM-dd day string to a weekday name. Calendar.DAY_OF_WEEK runs from 1 for Sunday
	 * to 7 for Saturday, so subtracting one indexes the Sunday-first array: a Monday gives 2 - 1 =
	 * 1, the monday string. Text not matching the pattern throws ParseException to the caller.
	 */
	public  String getWeekOfDate(String pTime) throws ParseException {
		String[] weekDays = {getString(R.string.sunday), getString(R.string.monday), getString(R.string.tuesday),
				getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday)};
		Calendar cal = Calendar.getInstance();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		cal.setTime(formatter.parse(pTime));

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		attendance_id = intent.getStringExtra("attendance_id");
		clickDays = intent.getStringExtra("clickDays");
	}

	private void bindViews() {
		listview = (ListView) findViewById(R.id.listview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
		// If clickDays cannot be parsed, the exception is only printed and the header keeps its
		// layout text.
		try {
			tv_day_detail.setText(clickDays + "  " + getWeekOfDate(clickDays));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);
	}

	/**
	 * Requests the base URL plus a slash and the id. The callback ends the loading state with
	 * loadSuccess, loadNoData or loadNonet depending on the outcome.
	 */
	private void getDetail(String attendance_id) {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getAttendanceDetails+"/"+attendance_id;
		HttpUtils httpUtils = new HttpUtils();
		//设置参数
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context,params);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException e, String s) {
				loadNonet();
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// loadSuccess runs before parsing, so a JSONException below only prints its trace
				// and the success state stays shown.
				loadSuccess();
				try {
					JSONObject json = new JSONObject(info.result);
					String errcode = json.getString("errcode");
					String msgStr = json.getString("msg");
					// errcode is compared as text, and only "200" counts as success. Any other
					// code is shown in a toast and switches to the network-error state.
					if(errcode.equals("200")){
						// The whole response body, not just msg, is mapped to AttendanceDetails,
						// whose msg.details list holds one entry per punch.
						AttendanceDetails attendanceDetails = JsonUtils.ToGson(info.result,AttendanceDetails.class);
						List<AttendanceDetails.MsgBean.DetailsBean> details = attendanceDetails.getMsg().getDetails();
						if(details!=null && details.size()>0) {
							myDayAdapter = new MyDayAdapter(CheckOnWorkStatusActivity.this,details);
							listview.setAdapter(myDayAdapter);


						}else{
							loadNoData();
						}
					}else{
						ToastUtils.shortErrorMsg(context,errcode);
						loadNonet();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Retries with the attendance_id read from the Intent at creation.
		getDetail(attendance_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_back:
				Intent intent = new Intent();
				// Hands result code 10002 with an empty Intent back to the caller before
				// finishing.
				setResult(10002,intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);    }

	/**
	 * Binds the detail list to item_check_on_note rows; the list's size and order give the rows.
	 */
	private class MyDayAdapter extends BaseAdapter {
		private Activity activity;
		private List<AttendanceDetails.MsgBean.DetailsBean> items;
		public MyDayAdapter(Activity activity, List<AttendanceDetails.MsgBean.DetailsBean> items) {
			this.activity = activity;
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();//返回数组的长度
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);//根据位置返回相应的Item
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0, so item ids do not tell rows apart.
			return 0;//返回Item的id
		}

		//设置ListView的样样式
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolders holder = null;
			//当View为null时去布置Item视图，并对Holder及其内部视图初始化，然后设置Holder为View的Tag值
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = View.inflate(activity, R.layout.item_check_on_note, null);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);//考勤类型
				holder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);//考勤时间
				holder.tv_work_location= (TextView) convertView.findViewById(R.id.tv_work_location);//打卡状态
				// The label's original colors are captured once at inflation. A recycled row that
				// was turned red for an abnormal status can then be reset to them when it later
				// shows status 0.
				holder.defaultLocationColors = holder.tv_work_location.getTextColors();
				holder.rl_start_work = (RelativeLayout) convertView.findViewById(R.id.rl_start_work);
				convertView.setTag(holder);
			} else {
				//当View不为空时，获取Holder，在通过Holder对其内部视图数据进行更新
				holder = (ViewHolders) convertView.getTag();
			}
			// Type is read through String.valueOf and matched as text: 1 is clock in, 2 punch out
			// and 3 the oof label. Any other value sets no text.
			String type = String.valueOf(items.get(position).getType());
			if(type.equals("1")){
				holder.tv_status.setText(getString(R.string.clock_in));
			}else if(type.equals("2")){
				holder.tv_status.setText(getString(R.string.punch_out));
			}else if(type.equals("3")){
				holder.tv_status.setText(getString(R.string.oof));
			}

			if(items.get(position).getClock_time()!=null){
				holder.tv_work_time.setText(TimeTools.parseTimeS(context,items.get(position).getClock_time()));
			}
			String status = String.valueOf(items.get(position).getStatus());
			//0:正常,1:时间异常,2:位置异常,3:时间和位置异常,4:未打卡
			if(status.equals("0")){
				holder.tv_work_location.setText(items.get(position).getClock_location_name());
				holder.tv_work_location.setTextColor(holder.defaultLocationColors);
			}else if(status.equals("1")){
				holder.tv_work_location.setText(getString(R.string.clock_time_is_abnormal));
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}else if(status.equals("2")){
				holder.tv_work_location.setText(getString(R.string.clock_address_abnormal));
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}else if(status.equals("3")){
				holder.tv_work_location.setText(getString(R.string.clock_place_and_time_abnormal));
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}else if(status.equals("4")){
				holder.tv_work_location.setText(getString(R.string.not_clock_in));
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}
			// The listener is reattached on every bind, so the captured position matches the row
			// now shown even after the view is recycled.
			holder.rl_start_work.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CheckOnWorkStatusActivity.this, CheckOnWorkDetailActivity.class);
					// String.valueOf turns a null clock time into "null", so the clock_time extra
					// is added only when a time exists.
					if(!String.valueOf(items.get(position).getClock_time()).equals("null")) {
						intent.putExtra("clock_time", TimeTools.parseTimeS(context, items.get(position).getClock_time()));
					}
					intent.putExtra("from", "note");
					intent.putExtra("clock_location_name", items.get(position).getClock_location_name());
					intent.putExtra("clock_location_address", items.get(position).getClock_location_address());
					intent.putExtra("clock_location", items.get(position).getClock_location());
					intent.putExtra("comment", items.get(position).getComment());
					// The cast requires the list returned by getImgs to implement Serializable for
					// the Intent to carry it.
					intent.putExtra("imgs", (Serializable) items.get(position).getImgs());
					// Type and status are sent as their string forms under the keys tag and
					// status, and from is fixed to note.
					intent.putExtra("tag", String.valueOf(items.get(position).getType()));
					intent.putExtra("status", String.valueOf(items.get(position).getStatus()));
					intent.putExtra("attendance_detail_id", String.valueOf(items.get(position).getAttendance_detail_id()));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Held as each row's tag, so the child lookups and the color capture run only when a row is
	 * first inflated.
	 */
	public static class ViewHolders {
		public TextView tv_status;
		public TextView tv_work_time;
		public TextView tv_work_location;
		public RelativeLayout rl_start_work;
		public ColorStateList defaultLocationColors;
	}
}
