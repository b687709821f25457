/*
 * Shows one filtered list of analysis tasks with pull-to-refresh and opens a task for execution
 * when a row is tapped. initView reads the stored token and the analyze_id, type and status
 * arguments, binds the list, and getData sends them as a GET request, then puts the parsed tasks
 * into a fresh MyTaskAdapter. A fetch is started when the page becomes visible, on
 * pull-to-refresh, on the reload button and when the execute screen returns RESULT_OK. The tasks
 * field is shared state: the response callback replaces it and the adapter reads it on every call.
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
import com.bralarel.ejianli.bean.GetSmAnalyzeTasks;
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

public class ComparativeAnalysisListFragment extends BaseFragment{

	private boolean isFirst = true;
	private View view;
	private XListView xlv_schedle_my_tasks;
	private String analyze_id;
	private String type;
	private String token;
	private int status;
	private List<GetSmAnalyzeTasks.Task> tasks = new ArrayList<GetSmAnalyzeTasks.Task>();
	private MyTaskAdapter myTaskAdapter;
	/**
	 * Request code that links onActivityResult back to the execute screen started from a row tap.
	 */
	private final int EXECUTE_TASK = 1;
	
	@Override
	public View initView() {
		view = createViewLoad(R.layout.base_xlistview, 0, R.id.xlv_base);
		
		//获取数据
		fetchIntent();
		
		//孩子视图绑定
		bindViews();
		
		//事件绑定
		bindListener();
		
		//数据初始化
		initDatas();
		// A pager's first page is made visible before it is attached; it loads once its view exists
		if (getUserVisibleHint()) {
			getData();
		}
		
		return view;
	}
	
	/**
	 * 事件绑定
	 */
	private void bindListener() {
	    //xlistview的监听事件
		xlv_schedle_my_tasks.setXListViewListener(new XListView.IXListViewListener() {
			
			// Empties the list and redraws before fetching, so the old rows disappear at once;
			// getData later sets a new adapter if rows arrive.
			@Override
			public void onRefresh() {
				tasks.clear();
				if(myTaskAdapter != null){
					myTaskAdapter.notifyDataSetChanged();
				}
				getData();
			}
			
			// Left empty because initDatas turns pull-to-load off, and the request carries no
			// paging parameters.
			@Override
			public void onLoadMore() {
				
			}
		});
		//xlistview条目的点击事件
		xlv_schedle_my_tasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context,ExecuteScheduleActivity.class);
				
				// Subtracts one from the clicked position to index tasks, so row positions are
				// taken to start one before the first task; a tap reported at position 1 opens
				// tasks.get(0).
				intent.putExtra("sm_task_id", tasks.get(position-1).sm_task_id);
				// type arrives as a string argument and is parsed here; a value that is not a
				// plain integer throws NumberFormatException.
				intent.putExtra("type", Integer.parseInt(type));
				intent.putExtra("status", status);
				
				startActivityForResult(intent, EXECUTE_TASK);
			}
		});
	}

	/**
	 * 对界面操作后回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the execute screen ends with RESULT_OK for this request code; any
		// other result leaves the list as it is.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == EXECUTE_TASK){
				getData();
			}
		}
	}
	
	private void initDatas() {
		// Only pull-to-refresh is offered, which matches the empty onLoadMore.
		xlv_schedle_my_tasks.setPullLoadEnable(false);
		xlv_schedle_my_tasks.setPullRefreshEnable(true);
	}
	
	/**
	 * 当fragment获取焦点时
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fetches only after initView has built the view, because getData needs the bound list and
		// the arguments read there.
		if(isVisibleToUser && view != null){
			getData();
		}
	}
	
	/**
	 * 重新加载
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Drops the old rows before asking the server again.
		tasks.clear();
		getData();
	}

	/**
	 * 从后台获取我的任务的数据
	 */
	private void getData() {
		String url = ConstantUtils.getSmAnalyzeTasks;
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The stored token goes out as the Authorization header and the three arguments as query
		// parameters, with status sent as its decimal text, e.g. 8 becomes "8".
		params.addHeader("Authorization",token);
		params.addQueryStringParameter("analyze_id", analyze_id);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("status", status+"");
		
		Log.i("getSmAnalyzeTasks", analyze_id+"--"+type+"--"+status);
		
		// The dialog is dismissed in both callbacks, so every request that finishes closes it.
		final Dialog dialog = Util.createProgressDialog(getActivity(), "正在请求");
		dialog.show();
		utils.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				loadSuccess();
				Log.i("getSmAnalyzeTasks", responseInfo.result.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// errcode is compared as text. "200" means success, and msg then holds the
					// payload JSON for Gson. A missing key throws JSONException, which is logged
					// and shown the same way as a network failure.
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if(errcode.equals("200")){
						GetSmAnalyzeTasks getSmAnalyzeTasks = JsonUtils.ToGson(msg, GetSmAnalyzeTasks.class);
						// A null or empty task list shows the no-data state instead of the list.
						if(getSmAnalyzeTasks.tasks != null && getSmAnalyzeTasks.tasks.size() > 0){
							tasks.clear();
							// The field is pointed at the parsed list and a new adapter is set,
							// since MyTaskAdapter reads the tasks field on each call rather than
							// keeping its own copy.
							tasks = getSmAnalyzeTasks.tasks;
							myTaskAdapter = new MyTaskAdapter();
							xlv_schedle_my_tasks.setAdapter(myTaskAdapter);
							// Every branch ends with stopRefresh, so the pull-to-refresh header
							// closes whatever the outcome.
							xlv_schedle_my_tasks.stopRefresh();
						}else{
							loadNoData();
							xlv_schedle_my_tasks.stopRefresh();
						}
					}else{
						// A non-200 errcode is shown with the same no-network state as a failed
						// request.
						loadNonet();
						xlv_schedle_my_tasks.stopRefresh();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
					loadNonet();
					xlv_schedle_my_tasks.stopRefresh();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("getSmFileTask", msg.toString());
				dialog.dismiss();
				loadNonet();
				xlv_schedle_my_tasks.stopRefresh();
			}
		});
	}
	
	
	private void fetchIntent() {
		SpUtils sp = SpUtils.getInstance(context);
		// token is null when nothing is stored, and getData sends it as the header as it is.
		token = sp.get("token", null);
		
		// The fragment needs its arguments bundle; these reads have no fallback, and a missing
		// status reads as 0.
		analyze_id = getArguments().getString("analyze_id");
		type = getArguments().getString("type");
		status = getArguments().getInt("status");
		
		Log.i("status", status+"--"+type);
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		xlv_schedle_my_tasks = (XListView) view.findViewById(R.id.xlv_base);
		
	}
	
	/**
	 * Binds each task to one row; getItemId returns 0 for every row, so rows are told apart only
	 * by position.
	 */
	private class MyTaskAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_comparative_analysists, null);
				
				holder.tv_compare_name = (TextView) convertView.findViewById(R.id.tv_compare_name);
				holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				holder.tv_expect_end_time = (TextView) convertView.findViewById(R.id.tv_expect_end_time);
				holder.tv_assigner_name = (TextView) convertView.findViewById(R.id.tv_assigner_name);
				holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
				// Captures the layout's own status colors once per inflated row, so status 4 can
				// restore them on a recycled row that last showed orange, blue or red.
				holder.defaultStatusColors = holder.tv_task_status.getTextColors();
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_compare_name.setText(tasks.get(position).analyze_name);
			holder.tv_task_name.setText(tasks.get(position).task_name);
			// A missing end time gets empty text, so a recycled row does not keep the previous
			// task's date.
			if(tasks.get(position).expect_end_time != null){
				holder.tv_expect_end_time.setText(TimeTools.parseTime(context, tasks.get(position).expect_end_time, TimeTools.BAR_YMD));
			}else{
				holder.tv_expect_end_time.setText("");
			}
			holder.tv_assigner_name.setText(tasks.get(position).assign_user_name);
			
			// The status label is shown only when this fragment was opened with status 7; every
			// other list hides it.
			if(status == 7){
				holder.tv_task_status.setVisibility(View.VISIBLE);
				// Task status is a string code: 1 or 2 shows 待执行 in orange, 3 shows 待确认 in light
				// blue, 4 shows 已确认 in the default colors, 5 shows 已驳回 in red, and any other value
				// shows blank text.
				if(tasks.get(position).status.equals("1")||tasks.get(position).status.equals("2")){
					holder.tv_task_status.setText("待执行");
					holder.tv_task_status.setTextColor(getResources().getColor(R.color.orange));
				}else if(tasks.get(position).status.equals("3")){
					holder.tv_task_status.setText("待确认");
					holder.tv_task_status.setTextColor(getResources().getColor(R.color.bg_blue_light));
				}else if(tasks.get(position).status.equals("4")){
					holder.tv_task_status.setText("已确认");
					holder.tv_task_status.setTextColor(holder.defaultStatusColors);
				}else if(tasks.get(position).status.equals("5")){
					holder.tv_task_status.setText("已驳回");
					holder.tv_task_status.setTextColor(getResources().getColor(R.color.font_red));
				}else {
					holder.tv_task_status.setText("");
				}
			}else{
				holder.tv_task_status.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	/**
	 * Holds a row's text views and the status view's original colors, stored as the row's tag so
	 * that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		public TextView tv_compare_name;
		public TextView tv_task_name;
		public TextView tv_expect_end_time;
		public TextView tv_assigner_name;
		public TextView tv_task_status;
		public ColorStateList defaultStatusColors;
	}
}
