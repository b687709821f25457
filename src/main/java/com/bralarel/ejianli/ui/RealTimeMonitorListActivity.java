/*
 * Shows the cameras for the stored project group in a pull-to-refresh list. It fetches them again
 * on every resume, pull, reload click and successful delete. getData sends a GET with the saved
 * project_group_id, parses the reply's "msg" text into a MonitorCamerasResult, replaces the list
 * field and sets a fresh adapter. Tapping a row opens the player for that camera. Long-pressing a
 * row the current user created asks for confirmation, sends a delete request, then reloads.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.MonitorCamerasResult;
import com.bralarel.ejianli.bean.MonitorCamerasResult.Cameras;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.XListView;
import com.bralarel.ejianli.view.XListView.IXListViewListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IXListViewListener so a pull on the list calls onRefresh; the load-more callback
 * stays idle because pull-load is turned off in initDatas.
 */
public class RealTimeMonitorListActivity extends BaseActivity implements IXListViewListener {
	private XListView xlv;
	private ProgressBar pb;
	private LinearLayout ll_no_data;

	/**
	 * Holds the cameras from the last non-empty reply and is replaced by getData. The click
	 * handlers index it with position - 1 because the list's position 0 is the refresh header.
	 */
	private List<Cameras> list = new ArrayList<Cameras>();
	/**
	 * The user id saved in SharedPreferences. Long-press compares it with each camera's
	 * create_user to decide whether deletion is offered.
	 */
	private String createId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.real_time_monitor_list);
		// bindViews must run after the layout is set, because it looks up views, and before
		// initDatas, which configures xlv.
		bindViews();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means the list is fetched again each time the user
		// comes back, for example from the add-camera or player screens.
		getData();
	}

	@SuppressWarnings("deprecation")
	private void initDatas() {
		setBaseTitle(getString(R.string.real_time_monitoring));
		setRight1ResouceId(R.drawable.addtitlebar);
		createId = SpUtils.getInstance(context).getString("user_id", "");
		xlv.setPullRefreshEnable(true);// 启动 下拉刷新 模式
		// Load-more stays off because getData fetches the whole list in one request with no
		// paging.
		xlv.setPullLoadEnable(false);

	}

	private void bindViews() {
		xlv = (XListView) findViewById(R.id.xlv_real_time_monitor_list);
		pb = (ProgressBar) findViewById(R.id.pb_real_time_monitor_list);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data_real_time_monitor_list);

		xlv.setXListViewListener(this);

		xlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Data rows start at position 1 because of the header. For example, position 3
				// maps to list index 2.
				if (position > 0) {
					Cameras dev = list.get(position - 1);

					Intent intent = new Intent(context, MonitorPalyActivity.class);
					intent.putExtra("cameraId", dev.camera_id);
					intent.putExtra("createId", dev.create_user);
					startActivityForResult(intent, TO_CAMERO_PLAY);
				}

			}
		});

		xlv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// 位置 0 是下拉刷新的头部
				if (position <= 0) {
					// Returning true consumes the long press even on the header.
					return true;
				}

				final Cameras dev = list.get(position - 1);

				// 判断当前的createId与camera中的createId是否一致，如果一致则执行删除操作
				if (createId.equals(dev.create_user)) {
					// Only the camera's creator gets the delete dialog. For other users the press
					// is consumed with nothing shown.
					Util.showDialog(context,
							getString(R.string.whether_delete_equipment),
							getString(R.string.yes), getString(R.string.no),
							new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
									// The progress dialog covers the delete request and is
									// dismissed in both the failure and success callbacks.
									final Dialog dialog = Util.createProgressDialog(
											context, "...");
									dialog.show();
									RequestParams params = new RequestParams();
									Util.putRequestParamsHeader(context, params);
									HttpUtils http_utils = new HttpUtils();

									// The camera id is appended as a path segment to the delete
									// endpoint, with the same header params as the list request.
									http_utils
											.send(HttpMethod.GET,
													ConstantUtils.deleteCameraByCameraId
															+ "/" + dev.camera_id,
													params, new RequestCallBack<String>() {
														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {

															dialog.dismiss();
															ToastUtils.shortgmsg(
																	context,
																	getString(R.string.delete_fail));

														}

														@Override
														public void onSuccess(
																ResponseInfo<String> responseInfo) {
															dialog.dismiss();
															Log.e("tag", "删除得到的结果"
																	+ responseInfo.result.toString());

															JSONObject json;
															try {
																// The reply must be JSON with "errcode" and "msg".
																// getString throws if either is missing, which lands
																// in the catch and shows the delete-failed toast.
																json = new JSONObject(
																		responseInfo.result);
																String errcode = json
																		.getString("errcode");

																json.getString("msg");

																// errcode is compared as text, so only "200" counts
																// as success and triggers a refetch. Any other code
																// is passed to shortErrorMsg.
																if (errcode.equals("200")) {
																	ToastUtils
																			.shortgmsg(
																					context,
																					getString(R.string.delete_success));
																	// 刷新当前的页面
																	getData();
																} else {
																	ToastUtils
																			.shortErrorMsg(
																					context,
																					errcode);
																}
															} catch (Exception e) {
																e.printStackTrace();
																ToastUtils.shortgmsg(context,
																		getString(R.string.delete_fail));
															}
														}
													});
								}
							}, null);
				}

				// Always consumes the long press, whether or not a dialog was shown.
				return true;
			}
		});
	}

	/**
	 * Request code passed when starting the player screen.
	 */
	private int TO_CAMERO_PLAY = 2;

	private void getData() {
		// loadStart shows the loading state. Each outcome below then switches it: loadSuccess with
		// data, loadNoData for a missing or empty camera list, and loadNonet for network failure,
		// a non-"200" code or a parse error.
		loadStart();
		RequestParams params = new RequestParams();

		Util.putRequestParamsHeader(context, params);
		HttpUtils http_utils = new HttpUtils();

		String project_group_id = SpUtils.getInstance(getApplicationContext()).get(
				"project_group_id", "");
		params.addQueryStringParameter("project_group_id", project_group_id);

		http_utils.send(HttpMethod.GET, ConstantUtils.getCamerasByUserId, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Both callbacks stop the refresh header, so the pull indicator ends
						// whether or not the request succeeded.
						xlv.stopRefresh();
						loadNonet();// 加载失败 显示无网络界面
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						xlv.stopRefresh();
						Log.i("tag", "--" + responseInfo.result.toString());
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");

							final String msg = json.getString("msg");

							if (errcode.equals("200")) {
								// The "msg" value's text is parsed a second time, by Gson, into
								// the result bean.
								MonitorCamerasResult result = JsonUtils
										.ToGson(msg, MonitorCamerasResult.class);

								if (result.cameras != null && result.cameras.size() > 0) {
									loadSuccess();
									list = result.cameras;
									// A new adapter is set on each load instead of updating the
									// old one, so the rows match the latest reply.
									xlv.setAdapter(new MyAdapter(context, list));
								} else {
									//没有监控 、显示无数据
									loadNoData();
								}
							} else {
								ToastUtils.shortErrorMsg(context, errcode);
								loadNonet();
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadNonet();
						}

					}
				});

	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Retries the fetch from the no-network state.
		getData();
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		Intent intent = new Intent(context, AddMonitorMachineActivity.class);
		// No result is read back here. A newly added camera shows up through the fetch in onResume
		// when this screen returns.
		startActivityForResult(intent, 1);
	}

	/**
	 * Each row shows a camera's comment and a share count.
	 */
	class MyAdapter extends BaseListAdapter<Cameras> {

		public MyAdapter(Context context, List<Cameras> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {

			Cameras bean = list.get(position);

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_real_time_monitor, null);
				viewHolder = new ViewHolder();
				viewHolder.im = (ImageView) convertView
						.findViewById(R.id.im_item_real_time_monitor);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name_item_real_time_monitor);
				viewHolder.tv_share_number = (TextView) convertView
						.findViewById(R.id.tv_share_number_item_real_time_monitor);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_name.setText(bean.comment);
			// The count shown is number minus one. For example, number 3 displays "2" and number 1
			// displays "0".
			viewHolder.tv_share_number.setText((bean.number - 1) + "");

			return convertView;
		}

		class ViewHolder {
			private ImageView im;
			private TextView tv_name;
			private TextView tv_share_number;

		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh repeats the same full fetch.
		getData();
	}

	@Override
	public void onLoadMore() {

	}
}
