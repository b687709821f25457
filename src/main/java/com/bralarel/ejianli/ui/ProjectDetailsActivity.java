/*
 * Shows one project group's details. On creation and on reload it fetches the group whose id is
 * stored in SpUtils under project_group_id, then fills in the title, icon, brief, address and
 * member count. The server reply carries errcode and msg, where msg is itself JSON text holding a
 * project object that is mapped onto ProjectDetails. initPage reads that holder, so it runs only
 * after a successful parse. Failures switch the base screen to its no-network state, and its
 * reload calls getDatas again.
 */
package com.bralarel.ejianli.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsActivity extends BaseActivity{
	
	private TextView tv_title;
	private CircleImageView civ_project_icon;
	private TextView tv_project_brief;
	private TextView tv_project_address;
	private TextView tv_person_number;
	
	private ProjectDetails projectDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_project_details);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		getDatas();
	}
	
	// 获取Intent值并在这里进行数据读取后初始化
	private void fetchIntent() {
	}

	// 绑定界面上的控件
	private void bindViews() {
		tv_title  = (TextView) findViewById(R.id.tv_title);
		civ_project_icon  = (CircleImageView) findViewById(R.id.civ_project_icon);
		tv_project_brief  = (TextView) findViewById(R.id.tv_project_brief);
		tv_project_address  = (TextView) findViewById(R.id.tv_project_address);
		tv_person_number  = (TextView) findViewById(R.id.tv_person_number);
	}

	// 逻辑初始化
	private void initDatas() {
		setBaseTitle(getString(R.string.project_details));
	}

	// 给控件添加监听
	private void bindListeners() {
		
	}
	
	private void getDatas(){
		loadStart();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		// With no stored id the default is empty, so the request URL ends in a bare slash.
		String projectGroupId = SpUtils.getInstance(context).getString("project_group_id", "");
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectGroup+"/"+projectGroupId, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadNonet();
						ToastUtils.shortgmsg(context, context.getResources().getString(R.string.net_error));
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String errcode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							UtilLog.e("tag", msg);
							// errcode arrives as text and is compared as a number, with 200
							// meaning success.
							if(Integer.parseInt(errcode) == 200){
								loadSuccess();
								// msg is parsed a second time as JSON, and its project value is
								// mapped onto ProjectDetails.
								String projectStr = new JSONObject(msg).getString("project");
								projectDetails = JsonUtils.ToGson(projectStr, ProjectDetails.class);
								initPage();
							}else{
								loadNonet();
								ToastUtils.shortErrorMsg(context, errcode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}
	
	private void initPage() {
		tv_title.setText(projectDetails.name);
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.people);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
		bitmapUtils.display(civ_project_icon, projectDetails.icon);
		tv_project_brief.setText(projectDetails.brief);
		// Each address line is country, province, city and the street part, joined by single
		// spaces. For example, "A", "B", "C" and "1 Main" give "A B C 1 Main". A non-empty
		// address2 adds a second line with the same prefix.
		String address1 = projectDetails.country_name + " " + projectDetails.province_name + " " + projectDetails.city_name + " " + projectDetails.address1;
		String address2 = "";
		if(!StringUtil.isNullOrEmpty(projectDetails.address2)){
			address2 = "\n"+projectDetails.country_name + " " + projectDetails.province_name + " " + projectDetails.city_name+ " " + projectDetails.address2;
		}
		tv_project_address.setText(address1+address2);
		// Prefixing with "" turns the count into text. Passing an int to setText would be read as
		// a string resource id instead.
		tv_person_number.setText(""+projectDetails.user_num);
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}
	
	/**
	 * Field names match the keys of the project object, so the JSON mapper fills them by name.
	 * user_num is an int, while all other fields are strings.
	 */
	class ProjectDetails implements Serializable{//json中的project
		public String project_group_id;
		public String name;// 项目名称
		public String icon;// 头像url
		public String city_id;
		public String country_name;// 国家名
		public String province_name;// 省份名
		public String city_name;// 城市名
		public String address1;// 地址1
		public String address2;// 地址2
		public String zip_code;
		public String brief;// 概述
		public int user_num;// 人数
	}
}
