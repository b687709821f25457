/*
 * Shows a paged list of the current project's meetings, fetched over HTTP and extended page by
 * page as the user pulls up to load more. The "pageType" argument chooses which meetings the
 * server returns. getDatas sends one request for pageIndex, and its callback either replaces
 * meetingList and the adapter (first page) or appends to them. The paging state pageIndex and
 * totalPage is shared by the load-more, reload and refresh entry points, and a failed later page
 * is rolled back so the same page is requested again. Tapping a meeting opens its detail screen,
 * and an OK result from that screen is passed on to the host activity.
 */
package com.bralarel.ejianli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.listener.OnFragmentRefreshListener;
import com.bralarel.ejianli.ui.zhgl.MeetingDetailActivity;
import com.bralarel.ejianli.utils.CallBackValue;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MettingFragment extends BaseFragment implements OnFragmentRefreshListener, 
XListView.IXListViewListener {

	private View view;
	private XListView xlv;
	public MyAdapter adapter;

	private int pageIndex = 1;
	private int pageSize = 20;
	private int totalPage = 0;

    /**
     * 所有会议
     */
    private final int PAGE_ALL = 0;
    
    /**
     * 我主持的会议
     */
    private final int PAGE_MY_ORGANASE = 1;
    
    /**
     * 我参与的会议
     */
    private final int PAGE_MY_PART = 2;
    
	/**
	 * 页面类型 0.所有会议 1.我主持的会议 2.我参与的会议
	 */
	private int pageType = PAGE_ALL; 

	private List<RequstResult.Metting> meetingList;
	
	private final int TO_DETAIL = 1;

	@Override
	public View initView() {
		// These calls must run in this order: the layout is built before views are looked up, and
		// listeners and list settings are attached before the first request can deliver data.
		view = createViewLoad(R.layout.base_xlistview, 0, R.id.rl_content);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		getDatas();
		return view;
	}

	private void fetchIntent() {
		Bundle bundle = getArguments();
		// Keeps PAGE_ALL when the argument is absent; the fragment expects its arguments bundle to
		// be set.
		pageType = bundle.getInt("pageType", pageType);
	}

	private void bindViews() {
		xlv = (XListView) view.findViewById(R.id.xlv_base);
	}
	
	private void initDatas() {
		// Only pull-up loading is used; pull-down refresh is switched off here, and onRefresh is
		// left empty.
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
	}

	private void bindListeners() {
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports positions one above the index into meetingList, so position 1
				// opens the first meeting.
				RequstResult.Metting beans = meetingList.get(position -1);
				Intent intent = new Intent(context, MeetingDetailActivity.class);
				intent.putExtra("meeting_id", beans.meeting_id);
				// The result comes back to this fragment's onActivityResult with request code
				// TO_DETAIL.
				startActivityForResult(intent, TO_DETAIL);
			}
		});
	}

	// 获取数据
	private void getDatas() {
		// Shows the loading state on every request, including load-more pages.
		loadStart();
		HttpUtils httpUtils = new HttpUtils();// 1.获取httpUtils对象
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		String url = "";
		// 2.确定HTTP请求方式,参数,回调:
		url = ConstantUtils.phoneMeetings;

		// A cache expiry of 0 makes each call go to the server instead of reusing an earlier
		// response.
		httpUtils.configCurrentHttpCacheExpiry(0);// 不进行缓存
		params.addQueryStringParameter("pageIndex", "" + pageIndex);
		params.addQueryStringParameter("pageSize", "" + pageSize);
		// Limits the meetings to the project the user currently has selected.
		params.addQueryStringParameter("project_group_id",Util.getCurrentProject(context).project_group_id);
 
		// Maps pageType to the server's query code: 0 sends "1", 1 sends "3" and 2 sends "4"; any
		// other value sends no query parameter.
		if (pageType == PAGE_ALL) {// 所有会议
			params.addQueryStringParameter("query", "1");
		} else if (pageType == PAGE_MY_ORGANASE) {// 我主持的会议
			params.addQueryStringParameter("query", "3");
		} else if (pageType == PAGE_MY_PART) {// 我参与的会议
			params.addQueryStringParameter("query", "4");
		}

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 请求失败执行的回调方法
						xlv.stopLoadMore();
						xlv.stopRefresh();
						// A failed first page shows the no-network view. A failed later page
						// undoes the increment from onLoadMore: if page 3 fails, pageIndex goes
						// back to 2 and the next pull asks for page 3 again.
						if (pageIndex == 1) {// 第一页加载
							loadNonet();
						} else {
							// 加载更多
							pageIndex--;
							ToastUtils.shortgmsg(context, "加载更多失败");
							xlv.stopLoadMore();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 请求成功执行的回调方法
						Log.i("tag", responseInfo.result.toString());
						xlv.stopLoadMore();
						xlv.stopRefresh();
						// 解析json数据
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// The reply is a JSON object. "errcode" says whether the call worked,
							// and "msg" holds the payload as a JSON string, which Gson then
							// decodes into RequstResult.
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								String result = responseInfo.result;
								Gson gson = new Gson();
								RequstResult data = gson.fromJson(msg, RequstResult.class);
								totalPage = data.totalPage;
								// Page 1 replaces the data and builds a fresh adapter. When it has
								// no meetings, the list becomes null and the no-data view is
								// shown.
								if (pageIndex == 1) {
									loadSuccess();
									if (data.meetings != null && data.meetings.size() > 0) {
										meetingList = data.meetings;
									} else {
										meetingList = null;
										loadNoData();
									}
									adapter = new MyAdapter(context,meetingList);
									xlv.setAdapter(adapter);
								} else {
									if (data.meetings != null) {
										// Later pages are appended to the same list the adapter
										// holds, so notifyDataSetChanged is enough to show them.
										meetingList.addAll(data.meetings);
									}
									adapter.notifyDataSetChanged();
								}
								xlv.stopLoadMore();
								// Load-more is switched off once the last page is in, for example
								// at totalPage 3 and pageIndex 3. An empty result with totalPage 0
								// also stops it at page 1.
								if (pageIndex >= totalPage) {
									// 没有更多数据啦
									xlv.setPullLoadFinish();
									xlv.setPullLoadEnable(false);
								}
							} else {
								// A non-200 errcode is handled like a network failure, and the
								// code is shown to the user.
								if (pageIndex == 1) {
									loadNonet();
									ToastUtils.shortErrorMsg(context, errcode);
								} else {
									pageIndex--;
									ToastUtils.shortErrorMsg(context, errcode);
									xlv.stopLoadMore();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unparseable replies get the same handling as a failed request.
							if (pageIndex == 1) {
								loadNonet();
							} else {
								pageIndex--;
								ToastUtils.shortgmsg(context, "加载更多失败");
								xlv.stopLoadMore();
							}
						}
					}

				});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before requesting it; the failure paths step it back.
		pageIndex++;
		getDatas();
	}

	// 重新请求数据
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Restarts at page 1 and re-enables load-more, which the last-page check may have turned
		// off.
		pageIndex = 1;
		xlv.setPullLoadEnable(true);
		getDatas();
	}

	@Override
	public void onRefreshFragment(List<Object> list) {
		// Same reset as a reload: first page again, with load-more enabled.
		pageIndex = 1;
		xlv.setPullLoadEnable(true);
		getDatas();
	}

	/**
	 * The fields mirror the keys of the decoded "msg" payload, so Gson fills them by name;
	 * totalPage drives the end-of-list check.
	 */
	private class RequstResult implements Serializable {
		public int totalPage;
		private List<Metting> meetings;
		public int totalRecorder;
		public int curPage;

		private class Metting implements Serializable {
			public String address;
			public int confirmed;
			public String meeting_id;
			public String start_time;
			public int status;
			public String summary;
			public String title;
		}

	}

	private class MyAdapter extends BaseListAdapter<RequstResult.Metting> {

		public MyAdapter(Context context, List<RequstResult.Metting> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated only when no recycled view is passed in, and their TextViews are
			// cached in a ViewHolder tag, so recycling a row only rebinds its text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_meeting_list,
						null);

				viewHolder = new ViewHolder();
				viewHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				viewHolder.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			RequstResult.Metting beans = list.get(position);
			viewHolder.tv_address.setText(getString(R.string.address_colon) + " " +beans.address);
			viewHolder.tv_name.setText(beans.title);
			viewHolder.tv_start_time.setText(TimeTools.parseTimeYMDHM(context, beans.start_time));
			// A confirmed value of 1 is shown as not completed on gray, and every other value as
			// completed on blue. English or Chinese text is chosen by
			// Util.isCurrentEnvironmentEnglish.
			if (beans.confirmed == 1) {
				if(Util.isCurrentEnvironmentEnglish(context)){
					viewHolder.tv_state.setText("Not completed");
				}else{
					viewHolder.tv_state.setText("未完成");
				}
				viewHolder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
			} else {
				if(Util.isCurrentEnvironmentEnglish(context)){
					viewHolder.tv_state.setText("Has been completed");
				}else{
					viewHolder.tv_state.setText("已完成");
				}
				viewHolder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
			}
			return convertView;
		}
		
		class ViewHolder {
			private TextView tv_name, tv_address, tv_state,tv_start_time;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the detail screen is forwarded, and only when the host activity
		// implements CallBackValue, which then receives null.
		if (requestCode == TO_DETAIL && resultCode == Activity.RESULT_OK) {
			if (activity instanceof CallBackValue) {
				CallBackValue backvalue = (CallBackValue) activity;
				backvalue.SendMessageValue(null);
			}
		}
	}
	
}
