/*
 * Lets the user pick a year, a month and one project member, then opens
 * DepartKaoqinQueryDetailsActivity for that member and period. On creation the year and month
 * pickers are filled around the current date, and getDatas loads the members of the stored
 * project_group_id. A successful, non-empty result makes initPage build a popup of names whose
 * clicks set currentUser. The query button only proceeds once currentUser is set, and the name
 * field only opens the popup after that load succeeds, since pw stays null until then.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.JournalPickerView;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.BasePopWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartKaoqinQueryActivity extends BaseActivity{

	private JournalPickerView jp_year;
	private JournalPickerView jp_month;
	private TextView tv_name;
	private Button bt_query;


	private String year = "";
	private String month = "01";
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private List<String>months = new ArrayList<String>();
	private List<String> years = new ArrayList<String>();

	private String oldName = "";
	private BasePopWindow pw;
	private String project_group_id;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.rygl_depart_kaoqin_query);
		fetchIntent();
		bindViews();
		bindListeners();
		// initDatas needs bindViews to have run first, because it fills the pickers found there.
		initDatas();
		getDatas();
	}

	private void fetchIntent() {
	}

	private void initDatas() {
		setBaseTitle(getString(R.string.attendance_check));
		project_group_id = SpUtils.getInstance(context).getString("project_group_id","");
		Calendar c= Calendar.getInstance();
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentDay = c.get(Calendar.DAY_OF_MONTH);
		year = "" + currentYear;
		// Years run from ten before the current year up to the current year, eleven entries, so
		// the index 10 selected below is the current year.
		for(int i = currentYear - 10;i<currentYear + 1;i++){
			years.add("" + i);
		}
		// Months are zero-padded strings 01 to 12. Calendar.MONTH is zero-based, so it directly
		// gives the current month's index: MONTH 2 selects "03".
		for (int j = 1;j<13;j++){
			if(j<10){
				months.add("0" + j);
			}else{
				months.add("" + j);
			}
		}
		jp_year.setData(years);
		jp_year.setSelected(10);

		jp_month.setData(months);
		// The initial month is unpadded ("3") while picker values are padded ("03"). The query
		// click runs Integer.parseInt on it, so both forms send "3".
		month = String.valueOf(currentMonth);
		jp_month.setSelected(c.get(Calendar.MONTH));
	}

	private void bindListeners() {
		bt_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentUser is only set by a click in the popup that initPage builds, so the
				// query is refused with a toast until a member is picked.
				if(currentUser != null){
					Intent intent = new Intent(context,DepartKaoqinQueryDetailsActivity.class);
					intent.putExtra("user_id",currentUser.user_id);
					intent.putExtra("user_name",currentUser.name);
					intent.putExtra("year",year);
					intent.putExtra("month",Integer.parseInt(month)+ "");
					startActivity(intent);
				}else{
					ToastUtils.shortgmsg(context,getString(R.string.please_select_people));
				}

			}
		});
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pw != null){
					pw.showPopupWindow(tv_name);
				}
			}
		});

		jp_year.setOnSelectListener(new JournalPickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				year = text;
			}
		});
		jp_month.setOnSelectListener(new JournalPickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				month = text;
			}
		});
	}

	private RequestResult requestResult;
	private void getDatas() {
		loadStart();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context,params);
		String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
		// The member list is scoped by the project_group_id saved in SpUtils, sent as a query
		// parameter.
		params.addQueryStringParameter("project_group_id", project_group_id);
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectUsers, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadNonet();
				ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {

				try {
					JSONObject jsonObject= new JSONObject(info.result);
					String str=jsonObject.getString("errcode");//错误码
			 		// msg holds a nested JSON object. getString returns its JSON text, which
			 		// JsonUtils then maps to RequestResult.
			 		String msg = jsonObject.getString("msg");//返回数据
					UtilLog.e("tag",msg);
					loadSuccess();
					switch (Integer.parseInt(str)) {
						case 200:
							requestResult = JsonUtils.ToGson(msg, RequestResult.class);
							// The page is built if an admin is present or the users list is
							// non-empty; otherwise the empty state is shown.
							if(requestResult.admin != null || (requestResult.users != null && requestResult.users.size() > 0)){
								initPage();
							}else{
								loadNoData();
							}
							break;
						default:
							loadNonet();
							ToastUtils.shortErrorMsg(context, str);
							break;
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is handled like a network failure, with the
					// error state and a toast.
					e.printStackTrace();
					loadNonet();
					ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
				}

			}

		});
	}

	/**
	 * Flattens the response into one list, admin first and then users in response order. The
	 * popup's name list and listener list are filled in the same loop, so entry i of each refers
	 * to the same member.
	 */
	private void initPage() {
		List<String> list = new ArrayList<>();
		final List<User> userList = new ArrayList<User>();
		List<View.OnClickListener> listenerList = new ArrayList<>();
		if(requestResult.admin != null){
			User adminUser = new User();
			adminUser.name = requestResult.admin.name;
			adminUser.user_id = requestResult.admin.user_id;
			userList.add(adminUser);
		}
		if(requestResult.users != null){
			for(RequestResult.User user : requestResult.users){
				User myUser = new User();
				myUser.name = user.name;
				myUser.user_id = user.user_id;
				userList.add(myUser);
			}
		}

		for(final User user : userList){
			list.add(user.name);
			listenerList.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentUser = user;
					tv_name.setText(user.name);
				}
			});
		}


		/**
		 * 初始化View的代码
		 */
		pw = new BasePopWindow(context, list, null, listenerList,3,  tv_name.getWidth(), 0);
		pw.setPWBackground(Color.parseColor("#5a5959"));
		pw.setTextColor(Color.WHITE);
		pw.setOutsideTouchable(false);//外部点击
	}

	/**
	 * The member chosen in the popup. It stays null until a choice is made and is what the query
	 * button passes on.
	 */
	private User currentUser;
	//获取选中的人员信息
	private class User implements Serializable {
		public String name;
		public String user_id;
	}
	/**
	 * Mirrors the msg object of the member response: an optional admin and a list of users. Only
	 * name and user_id are copied into the outer User type.
	 */
	private class RequestResult implements Serializable {
		public Admin admin;
		public List<User> users;
		class User implements Serializable {
			public String user_id;
			public String name;
			public String sortLetters;
			public String user_pic;
		}
		class Admin implements Serializable{
			public String name;
			public String sortLetters;
			public String user_id;
			public String user_pic;
		}
	}

	private void bindViews() {
		jp_year  = (JournalPickerView) findViewById(R.id.journal_year);
		jp_month = (JournalPickerView) findViewById(R.id.journal_month);
		tv_name  = (TextView) findViewById(R.id.tv_name);
		bt_query = (Button) findViewById(R.id.bt_query);
	}
}
