/*
 * Loads one project application, chosen by the user_project_id intent extra, and shows the
 * applicant, the project and the dates. For a pending application it offers approve and reject
 * buttons. getDatas fetches the record by GET into requstResult, then initPage picks pageType from
 * its status and shows either the pending button row or the approver and result block. approve
 * sends a PUT with a JSON body. On a 200 errcode it sets RESULT_OK and finishes, which
 * MyApprovalActivity uses to refresh its lists.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的审批详情
 */
public class MyApprovalDetailsActivity extends BaseActivity {

	/**
	 * Read once from the intent; it is used both in the GET path and in the PUT body.
	 */
	private String user_project_id;
	private TextView tv_applicant;
	private TextView tv_apply_time;
	private CircleImageView civ_project_icon;
	private TextView tv_project_name;
	private LinearLayout ll_pending;
	private Button bt_adopt;
	private Button bt_rejected;
	private LinearLayout ll_other;
	private TextView tv_approver;
	private TextView tv_approval_time;
	private TextView tv_status_tag;
	private TextView tv_status;
	private RequstResult requstResult;
	/**
	 * Page constants do not equal server status codes: status 1 maps to PAGE_PASSED (2), and other
	 * non-zero values map to PAGE_REJECTED (1).
	 */
	private final int PAGE_PENDING = 0;
	private final int PAGE_REJECTED = 1;// 拒绝
	private final int PAGE_PASSED = 2;
	private int pageType = PAGE_PENDING;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_my_approval_details);

		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		// Unlike the list screens, the record is fetched once in onCreate and again only through
		// the reload button.
		getDatas();
	}

	private void fetchIntent() {
		user_project_id = getIntent().getStringExtra("user_project_id");
	}

	private void bindViews() {
		tv_applicant = (TextView) findViewById(R.id.tv_applicant);
		tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);
		civ_project_icon = (CircleImageView) findViewById(R.id.civ_project_icon);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		ll_pending = (LinearLayout) findViewById(R.id.ll_pending);
		bt_adopt = (Button) findViewById(R.id.bt_adopt);
		bt_rejected = (Button) findViewById(R.id.bt_rejected);
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		tv_approver = (TextView) findViewById(R.id.tv_approver);
		tv_approval_time = (TextView) findViewById(R.id.tv_approval_time);
		tv_status_tag = (TextView) findViewById(R.id.tv_status_tag);
		tv_status = (TextView) findViewById(R.id.tv_status);
	}

	private void initDatas() {
		setBaseTitle(getString(R.string.approval_details));
		bitmapUtils = new BitmapUtils(context);
		// The project_icon drawable is shown while the icon loads and if loading fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_icon);
		bitmapUtils.configDefaultLoadingImage(R.drawable.project_icon);
	}

	private void bindListeners() {
		bt_adopt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				approve(true);
			}
		});
		bt_rejected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				approve(false);
			}
		});
	}

	private void getDatas() {
		loadStart();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		// The record URL is the base path plus "/" plus the id.
		http.send(HttpMethod.GET, ConstantUtils.getProjectApply + "/"
				+ user_project_id, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadNonet();
				ToastUtils.shortgmsg(context, getString(R.string.net_error));
			}

			@Override
			public void onSuccess(ResponseInfo<String> json) {
				try {
					JSONObject jsonObject = new JSONObject(json.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					UtilLog.e("tag", json.result);
					// Here errcode is compared as a number, while the other handlers compare the
					// string "200".
					if (Integer.parseInt(errcode) == 200) {
						loadSuccess();
						// msg is a JSON string whose "apply" field holds the record itself.
						JSONObject msgObject = new JSONObject(msg);
						requstResult = JsonUtils.ToGson(
								msgObject.getString("apply"),
								RequstResult.class);
						initPage();
					} else {
						ToastUtils.shortErrorMsg(context, errcode);
						loadNonet();
					}

				} catch (JSONException e) {
					// On a parse error the exception is only printed; the loading state is left
					// unchanged.
					e.printStackTrace();
				}
			}
		});
	}

	private void initPage() {
		// For example, status 0 gives the pending layout, status 1 the passed layout, and status 2
		// or any other value the rejected layout.
		if (requstResult.status == 0) {
			pageType = PAGE_PENDING;
		} else if (requstResult.status == 1) {
			pageType = PAGE_PASSED;
		} else {
			pageType = PAGE_REJECTED;
		}
		// The label text from the layout is kept as a prefix, so the row reads label, colon,
		// value.
		tv_applicant.setText(tv_applicant.getText() + ":"
				+ requstResult.apply_name);
		tv_apply_time
				.setText(tv_apply_time.getText()
						+ ":"
						+ TimeTools.parseTimeYmd(context,
								requstResult.apply_time));
		bitmapUtils.display(civ_project_icon, requstResult.icon);
		tv_project_name.setText(requstResult.project_group_name);
		if (pageType == PAGE_PENDING) {
			ll_pending.setVisibility(View.VISIBLE);
			ll_other.setVisibility(View.GONE);
		} else {
			ll_pending.setVisibility(View.GONE);
			ll_other.setVisibility(View.VISIBLE);
			tv_approver.setText(tv_approver.getText() + ":"
					+ requstResult.approve_name);
			tv_approval_time.setText(tv_approval_time.getText()
					+ ":"
					+ TimeTools.parseTimeYmd(context,
							requstResult.approve_time));
			// Only a colon is added to this tag; the status text and colour go into tv_status.
			tv_status_tag.setText(tv_status_tag.getText() + ":");
			if (requstResult.status == 1) {
				tv_status.setText(getString(R.string.completed));
				tv_status.setBackgroundColor(getResources().getColor(
						R.color.bg_blue));
			} else {
				tv_status.setText(getString(R.string.be_rejected));
				tv_status.setBackgroundColor(getResources().getColor(
						R.color.bg_red));
			}
		}
	}

	private void approve(final boolean isPass) {
		// The progress dialog stays up until either callback dismisses it.
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, Object> hasMap = new HashMap<String, Object>();
		hasMap.put("user_project_id", user_project_id);
		// The decision is sent as the string "1" to approve or "0" to reject, not as a number or
		// boolean.
		if (isPass) {
			hasMap.put("is_agree", "1");
		} else {
			hasMap.put("is_agree", "0");
		}
		Util.printMap(hasMap);
		Gson gson = new Gson();
		try {
			// The body is UTF-8 JSON of the form {"user_project_id":<id>,"is_agree":"1"}. If
			// encoding fails, the request is sent without this body.
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.PUT, ConstantUtils.approveProjectUser, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.shortgmsg(context, context
								.getString(R.string.net_error));
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> json) {
						dialog.dismiss();
						// loadSuccess runs here even on a non-200 errcode, because the screen's
						// content is still valid either way.
						loadSuccess();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json.result);
							String errcode = jsonObject
									.getString("errcode");
							String msg = jsonObject.getString("msg");
							UtilLog.e("tag", msg);
							if (errcode.equals("200")) {
								if (isPass) {
									ToastUtils.shortgmsg(context,
											getString(R.string.pass_successful));
								} else {
									ToastUtils
											.shortgmsg(
													context,
													getString(R.string.rejected_successful));
								}
								// RESULT_OK is set only after a 200 errcode, so a caller refreshes
								// only on an actual change.
								setResult(Activity.RESULT_OK);
								finish();
							} else {

								// On other codes the screen stays open, so the user can press the
								// buttons again.
								ToastUtils.shortErrorMsg(context, errcode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}

	/**
	 * Gson target for the "apply" object; status uses the same codes as the list screen (0
	 * pending, 1 passed, other rejected).
	 */
	private class RequstResult implements Serializable {
		public String user_project_id;
		public int status;
		public String project_group_name;
		public String apply_time;
		public String approve_time;
		public String approve_name;
		public String approve_user;
		public String apply_name;
		public String apply_user;
		public String icon;
		public String project_group_id;

	}
}
