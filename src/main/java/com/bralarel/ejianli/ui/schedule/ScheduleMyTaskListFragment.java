/*
 * Shows one filtered list of schedule tasks in a pull-to-refresh list and opens the execute screen
 * when a row is tapped. Filter values (rang, type, status, optional file_id and sm_id) come from
 * the fragment arguments, and the auth token and project group come from SpUtils; fetchIntent must
 * run before getData, because every request is built from those fields. getData runs on first
 * visibility, whenever the page becomes visible again, on pull-to-refresh, on the base reload
 * action and after an OK result from the execute screen. Each successful, non-empty response
 * replaces the tasks list and installs a fresh MyTaskAdapter that reads that field.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFileTask;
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

public class ScheduleMyTaskListFragment extends BaseFragment {

	private XListView xlv_schedle_my_tasks;
	private boolean isFirst = true;
	private String token;

	private int rang;
	private int type;
	private int status;
	/**
	 * Request filters used by getData. When a key is missing, the ints read 0 and the strings stay
	 * null; getData leaves out file_id and sm_id when they are null.
	 */
	private String file_id, sm_id, project_group_id;

	/**
	 * Shared by getData, the click listener and MyTaskAdapter. getData swaps in a new list object,
	 * and the adapter re-reads this field on every call, so it always sees the current list.
	 */
	private List<GetSmFileTask.Task> tasks = new ArrayList<GetSmFileTask.Task>();
	private MyTaskAdapter myTaskAdapter;
	
	private View view;
	/**
	 * Request code that onActivityResult checks before deciding to reload.
	 */
	private final int EXECUTE_TASK = 1;

	@Override
	public View initView() {
		view = createViewLoad(R.layout.base_xlistview, 0, R.id.xlv_base);
		// Order matters: fetchIntent fills the filters and bindViews finds the list before the
		// listeners and getData use them.
		fetchIntent();
		bindViews();
		bindListener();
		initDatas();
		// A pager's first page is made visible before it is attached; it loads once its view exists
		if (getUserVisibleHint()) {
			getData();
		}
		return view;
	}

	private void bindListener() {
		xlv_schedle_my_tasks.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Emptying the list and notifying the adapter removes the old rows at once while
				// the new request runs.
				tasks.clear();
				if (myTaskAdapter != null) {
					myTaskAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		xlv_schedle_my_tasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						ExecuteScheduleActivity.class);
				// Click positions are one ahead of tasks indices, so position 1 opens
				// tasks.get(0). The filters are forwarded along with the task ids so the execute
				// screen gets the same context.
				intent.putExtra("sm_task_id", tasks.get(position - 1).sm_task_id);
				intent.putExtra("rang", rang);
				intent.putExtra("type", type);
				intent.putExtra("status", status);
				intent.putExtra("sm_task_user_id", tasks.get(position-1).sm_task_user_id);
				startActivityForResult(intent, EXECUTE_TASK);
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for EXECUTE_TASK triggers a reload; any other result leaves the list
        // as it is.
        if(resultCode== Activity.RESULT_OK&&requestCode==EXECUTE_TASK) {
        	getData();
        }
	}

	private void initDatas() {
		// Only pull-to-refresh is enabled, matching getData, which sends no paging parameter.
		xlv_schedle_my_tasks.setPullLoadEnable(false);
		xlv_schedle_my_tasks.setPullRefreshEnable(true);
	}

	private boolean isVisibleToUser = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// view is null until initView runs, so a hint that arrives earlier is left to initView's
		// own visibility check. After that, each time the page becomes visible it reloads.
		if (isVisibleToUser && view != null) {
			this.isVisibleToUser = isVisibleToUser;
			getData();
		}
	}
	
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		tasks.clear();
		getData();
	}
	
	/**
	 * Sends one GET with the token as the Authorization header and the filters as query
	 * parameters. file_id and sm_id are added only when non-null, while project_group_id is always
	 * added. A progress dialog stays up until one of the callbacks dismisses it.
	 */
	private void getData() {
		String url = ConstantUtils.getSmFileTask;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("rang", rang + "");
		params.addQueryStringParameter("type", type + "");
		params.addQueryStringParameter("status", status + "");
		if(file_id!=null) {
			params.addQueryStringParameter("file_id", file_id);
		}
		if(sm_id!=null) {
			params.addQueryStringParameter("sm_id", sm_id);
		}
		params.addQueryStringParameter("project_group_id",
				project_group_id);
		final Dialog dialog = Util.createProgressDialog(getActivity(), "正在请求");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						dialog.dismiss();
						Log.i("getSmFileTask", responseInfo.result.toString());
						// loadSuccess and dismiss have already run at this point. A JSONException
						// therefore leaves the dialog closed and shows the no-network state.
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// The response holds errcode and msg as strings. Only errcode "200"
							// counts as success, and msg is itself JSON text that JsonUtils maps
							// onto GetSmFileTask; any other code shows the no-network state.
							if (errcode.equals("200")) {
								GetSmFileTask getSmFileTask = JsonUtils
										.ToGson(msg, GetSmFileTask.class);
								// A null or empty tasks array shows the no-data state and leaves
								// the tasks field untouched.
								if (getSmFileTask.tasks != null
										&& getSmFileTask.tasks.size() > 0) {
									// Clearing first empties the old list object, then the field
									// points at the response's list. Setting a new adapter makes
									// the view rebind to that list.
									tasks.clear();
									tasks = getSmFileTask.tasks;
									myTaskAdapter = new MyTaskAdapter();
									xlv_schedle_my_tasks.setAdapter(myTaskAdapter);
									xlv_schedle_my_tasks.stopRefresh();
								} else {
									loadNoData();
								}
							} else {
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
							xlv_schedle_my_tasks.stopRefresh();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Log.i("getSmFileTask", msg.toString());
						// On a transport failure the dialog closes and the no-network state is
						// shown.
						dialog.dismiss();
						loadNonet();
					}
				});
	}

	private void fetchIntent() {
		// Both SpUtils reads fall back to null when nothing was stored.
		token = SpUtils.getInstance(context).get("token", null);
		// Each read dereferences getArguments(), so the creator must set arguments before the view
		// is built.
		rang = getArguments().getInt("rang");
		type = getArguments().getInt("type");
		status = getArguments().getInt("status");
		file_id = getArguments().getString("file_id");
		sm_id = getArguments().getString("sm_id");
		project_group_id = SpUtils.getInstance(context).get("project_group_id",
				null);
		Log.i("rang", rang + "--" + type + "-" + status);
	}

	private void bindViews() {
		xlv_schedle_my_tasks = (XListView) view.findViewById(R.id.xlv_base);
	}

	/**
	 * Binds each task to an item_schedule_my_task row. It reads the outer tasks field on every
	 * call, so a replaced list shows up once notifyDataSetChanged runs or a new adapter is set.
	 */
	private class MyTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each recycled row is inflated once and keeps its ViewHolder as its tag, so later
			// binds skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_schedule_my_task, null);
				holder.tv_note_name = (TextView) convertView
						.findViewById(R.id.tv_note_name);
				holder.tv_task_name = (TextView) convertView
						.findViewById(R.id.tv_task_name);
				holder.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.tv_end_time = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				holder.tv_assigner_name = (TextView) convertView
						.findViewById(R.id.tv_assigner_name);
				holder.tv_task_status = (TextView) convertView
						.findViewById(R.id.tv_task_status);
				// Captured before any tint is applied, so status "4" can restore the layout's own
				// color on a row recycled from an orange, blue or red one.
				holder.default_status_colors = holder.tv_task_status.getTextColors();
				holder.tv_plan_status = (TextView) convertView
						.findViewById(R.id.tv_plan_status);
				holder.tv_plan_name = (TextView) convertView
						.findViewById(R.id.tv_plan_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_note_name.setText(tasks.get(position).node_name);
			holder.tv_task_name.setText(tasks.get(position).task_name);
			holder.tv_plan_name.setText(tasks.get(position).file_name);
			// is_private "1" marks the plan as shared in green and "0" as internal in red. Null or
			// any other value hides the label with INVISIBLE, which keeps its space in the row.
			if (tasks.get(position).is_private != null&&tasks.get(position).is_private.equals("1")) {
				holder.tv_plan_status.setText("[共享]");
				holder.tv_plan_status.setTextColor(getResources().getColor(
						R.color.font_green));
				holder.tv_plan_status.setVisibility(View.VISIBLE);
			} else if(tasks.get(position).is_private != null&&tasks.get(position).is_private.equals("0")){
				holder.tv_plan_status.setText("[内控]");
				holder.tv_plan_status.setTextColor(getResources().getColor(
						R.color.font_red));
				holder.tv_plan_status.setVisibility(View.VISIBLE);
			}else{
				holder.tv_plan_status.setVisibility(View.INVISIBLE);
			}

			// A null time sets empty text, so a recycled row does not keep the previous task's
			// dates. Other times are formatted by TimeTools as year-month-day.
			if (tasks.get(position).expect_start_time != null){
				holder.tv_start_time.setText(TimeTools.parseTime(context,
						tasks.get(position).expect_start_time, TimeTools.BAR_YMD));
			} else {
				holder.tv_start_time.setText("");
			}
			if (tasks.get(position).expect_end_time != null){
				holder.tv_end_time.setText(TimeTools.parseTime(context,
						tasks.get(position).expect_end_time, TimeTools.BAR_YMD));
			} else {
				holder.tv_end_time.setText("");
			}
			holder.tv_assigner_name
					.setText(tasks.get(position).assign_user_name);
			// Per-row status labels appear only when this fragment's status filter is 7; for any
			// other filter the label is GONE. Task status "1" or "2" maps to pending execution in
			// orange, "3" to pending confirmation, "4" to confirmed in the default color, "5" to
			// rejected in red, and anything else to empty text.
			if (status == 7) {
				holder.tv_task_status.setVisibility(View.VISIBLE);
				if (tasks.get(position).status.equals("1")
						|| tasks.get(position).status.equals("2")) {
					holder.tv_task_status.setText("待执行");
					holder.tv_task_status.setTextColor(getResources().getColor(
							R.color.orange));
				} else if (tasks.get(position).status.equals("3")) {
					holder.tv_task_status.setText("待确认");
					holder.tv_task_status.setTextColor(getResources().getColor(
							R.color.bg_blue_light));
				} else if (tasks.get(position).status.equals("4")) {
					holder.tv_task_status.setText("已确认");
					holder.tv_task_status.setTextColor(holder.default_status_colors);
				} else if (tasks.get(position).status.equals("5")) {
					holder.tv_task_status.setText("已驳回");
					holder.tv_task_status.setTextColor(getResources().getColor(
							R.color.font_red));
				} else {
					holder.tv_task_status.setText("");
				}
			} else {
				holder.tv_task_status.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Static, so holders keep no reference to the fragment; there is one per inflated row.
	 */
	static class ViewHolder {
		public TextView tv_note_name;
		public TextView tv_plan_name;
		public TextView tv_task_name;
		public TextView tv_assigner_name;
		public TextView tv_task_status;
		public TextView tv_end_time;
		public TextView tv_start_time;
		public TextView tv_plan_status;
		public ColorStateList default_status_colors;
	}
}
