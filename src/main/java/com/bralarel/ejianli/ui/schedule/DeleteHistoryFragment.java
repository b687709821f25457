/*
 * Shows a pull-to-refresh list of deletion records from the server, one row per file with its
 * name, creation time and uploader, start and end dates, unit, deleting user and deletion time.
 * initView reads the token and project group id from SpUtils and the type and is_private filters
 * from the arguments before any load, because getData sends them with every request. getData does
 * a GET behind a progress dialog and, on a non-empty success, swaps fileHistorys for the server
 * list and sets a fresh SlvAdapter. Empty data, a non-200 errcode or a network failure switch the
 * base fragment to its no-data or no-network state. Loads start from initView, from
 * setUserVisibleHint once the view exists, from pull-to-refresh and from the reload action.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.DeleteSmFileHistory;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteHistoryFragment extends BaseFragment {
	private XListView xlv_delete_schedule_task;
	private View view;
	private LinearLayout ll_fragment_schedule;
	private String token;
	private String project_group_id;
	private String type;
	private String is_private;
	/**
	 * Rows read by SlvAdapter at draw time; starts empty and is replaced by the server's list on
	 * each successful non-empty load.
	 */
	private List<DeleteSmFileHistory.FileHistory> fileHistorys = new ArrayList<DeleteSmFileHistory.FileHistory>();
	private boolean isFirst = true;

	private PopupWindow pw;
	private final int TYPE_PRIVATE = 0;
	private final int TYPE_SHARE = 1;
	private final int TYPE_COPY = 2;
	private final int IS_COPY_NO = 0;
	private final int IS_COPY_YES = 1;

	@Override
	public View initView() {
	
		view = createViewLoad(R.layout.fragment_delete_history, 0,
				R.id.xlv_delete_schedule_task);
		// Must run before getData, which may be called at the end of this method and sends these
		// values as header and query parameters.
		fetchIntent();
		// Binds the list first because initDatas and bindListener both configure it.
		bindViews();
		initDatas();
		bindListener();
		// A pager's first page is made visible before it is attached; it loads once its view exists
		if (getUserVisibleHint()) {
			getData();
		}
		return view;
	}

	private void bindListener() {
		xlv_delete_schedule_task
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						getData();
					}

					@Override
					public void onLoadMore() {

					}
				});
	}

	/**
	 * A pager calls this as the page is shown or hidden; the view null check keeps getData from
	 * running before initView has built the list, and in that case initView's own hint check does
	 * the first load.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (this.isFirst && isVisibleToUser && view != null) {
			getData();
		}
	};

	private void fetchIntent() {
		// Null is the fallback when no token is stored, so the Authorization header may be null.
		token = SpUtils.getInstance(context).get("token", null);
		project_group_id = SpUtils.getInstance(context).get("project_group_id",
				null);
		// The fragment must be created with arguments; a null bundle here throws before any load.
		Bundle bundle = getArguments();
		type = bundle.getString("type");
		is_private = bundle.getString("is_private");
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	private void getData() {
		String url = ConstantUtils.deleteSmFileHistory;
		HttpUtils httpUtils = new HttpUtils();
		// Both cache expiries are kept very short so a refresh reaches the server instead of
		// reusing a cached GET response.
		httpUtils.configDefaultHttpCacheExpiry(5);
		httpUtils.configCurrentHttpCacheExpiry(5);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", this.token);
		params.addQueryStringParameter("project_group_id", this.project_group_id);
		params.addQueryStringParameter("type", this.type);
		params.addQueryStringParameter("is_private", this.is_private);

		final Dialog dialog = Util.createProgressDialog(context, "正在刷新...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Marked loaded before parsing; the branches below can still switch to the
						// no-data or no-network state.
						loadSuccess();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Log.i("getSmFileLists", responseInfo.result.toString());
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// The reply is an envelope whose msg field holds another JSON string;
							// a missing errcode or msg throws JSONException, caught below.
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// Only the string "200" counts as success; any other code, such as
							// "500", is shown as the no-network state.
							if (errcode.equals("200")) {
								DeleteSmFileHistory deleteSmFileHistory = JsonUtils
										.ToGson(msg,
												DeleteSmFileHistory.class);
								if (deleteSmFileHistory.fileHistory != null
										&& deleteSmFileHistory.fileHistory
												.size() > 0) {
									// A new adapter is set on each load instead of notifying the
									// old one, so the list always draws the list just received.
									fileHistorys = deleteSmFileHistory.fileHistory;
									SlvAdapter slvAdapter = new SlvAdapter();
									xlv_delete_schedule_task
											.setAdapter(slvAdapter);
									xlv_delete_schedule_task.stopRefresh();
								} else {
									// The previous rows stay in fileHistorys, but the base
									// fragment shows its no-data view.
									loadNoData();
								}
							} else {
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// Transport failures share the no-network state with non-200 replies; the
						// dialog is closed on this path too.
						loadNonet();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	private void initDatas() {
		// Only pull-to-refresh is enabled; paging stays off, matching the single full-list request
		// in getData.
		xlv_delete_schedule_task.setPullRefreshEnable(true);
		xlv_delete_schedule_task.setPullLoadEnable(false);
	}

	private void bindViews() {
		xlv_delete_schedule_task = (XListView) view
				.findViewById(R.id.xlv_delete_schedule_task);
		ll_fragment_schedule = (LinearLayout) view
				.findViewById(R.id.ll_fragment_schedule);
	}

	/**
	 * Reads fileHistorys on each call, so it reflects whichever list the field holds when the list
	 * redraws.
	 */
	class SlvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileHistorys.size();
		}

		@Override
		public Object getItem(int position) {
			return fileHistorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Inflates and caches view lookups only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_delete_history, null);
				holder.tv_plan_name = (TextView) convertView
						.findViewById(R.id.tv_plan_name);
				holder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				holder.tv_create_user = (TextView) convertView
						.findViewById(R.id.tv_create_user);
				holder.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.tv_end_time = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				holder.tv_delete_user_name = (TextView) convertView
						.findViewById(R.id.tv_delete_user_name);
				holder.tv_delete_time = (TextView) convertView
						.findViewById(R.id.tv_delete_time);
				holder.tv_unit_name = (TextView) convertView
						.findViewById(R.id.tv_unit_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_plan_name
					.setText(fileHistorys.get(position).file_name);
			// Missing times show as empty text; creation and deletion times use the
			// date-and-minute format, start and end dates the date-only format.
			if (fileHistorys.get(position).insert_time != null) {
				holder.tv_create_time.setText(TimeTools.parseTime(
						DeleteHistoryFragment.this.context,
						fileHistorys.get(position).insert_time,
						TimeTools.BAR_YMD_HM));
			} else {
				holder.tv_create_time.setText("");
			}
			holder.tv_create_user
					.setText(fileHistorys.get(position).up_user_name);
			if (fileHistorys.get(position).start_date != null) {
				holder.tv_start_time.setText(TimeTools.parseTime(
						DeleteHistoryFragment.this.context,
						fileHistorys.get(position).start_date,
						TimeTools.BAR_YMD));
			} else {
				holder.tv_start_time.setText("");
			}
			if (fileHistorys.get(position).end_date != null) {
				holder.tv_end_time.setText(TimeTools.parseTime(
						DeleteHistoryFragment.this.context,
						fileHistorys.get(position).end_date, TimeTools.BAR_YMD));
			} else {
				holder.tv_end_time.setText("");
			}
			holder.tv_unit_name.setText(fileHistorys.get(position).unit_name);
			holder.tv_delete_user_name
					.setText(fileHistorys.get(position).delete_user_name);
			holder.tv_delete_time.setText(TimeTools.parseTime(
					DeleteHistoryFragment.this.context,
					fileHistorys.get(position).delete_time,
					TimeTools.BAR_YMD_HM));
			return convertView;
		}

	}

	/**
	 * Static so it holds no reference to the fragment; one instance per inflated row.
	 */
	static class ViewHolder {
		public TextView tv_plan_name;
		public TextView tv_create_time;
		public TextView tv_create_user;
		public TextView tv_start_time;
		public TextView tv_end_time;
		public TextView tv_delete_user_name;
		public TextView tv_delete_time;
		public TextView tv_unit_name;
	}
}
