/*
 * Shows a paged list of project applications filtered by status, fetched over HTTP and extended as
 * the user pulls up to load more. The "pageType" argument picks pending, rejected or passed
 * applications. getDatas requests page pageIndex, and its callback replaces projectList and the
 * adapter for the first page or appends to them for later pages. pageIndex and totalPage are
 * shared by load-more, reload and refresh, and a failed later page is rolled back so it is
 * requested again. Tapping an application opens its details through the host activity.
 */
package com.bralarel.ejianli.fragment;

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
import com.bralarel.ejianli.ui.personnel.center.MyApprovalDetailsActivity;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProjectApprovalListFragment extends BaseFragment implements XListView.IXListViewListener,
        OnFragmentRefreshListener {

    private View view;
    private XListView xlv;

    private int pageIndex = 1;
    private int pageSize = 20;
    private int totalPage = 0;

    /**
     * Starts as an empty list. It is then replaced by each first-page result, or set to null when
     * that page is empty.
     */
    private List<RequstResult.Project> projectList = new ArrayList<RequstResult.Project>();

    /**
     * 待处理的申请
     */
    private final int PAGE_PENDING = 0;

    /**
     * 被拒绝的申请
     */
    private final int PAGE_REJECTED = 1;

    /**
     * 已通过的申请
     */
    private final int PAGE_PASSED = 2;
    
    private MyAdapter adapter;
    
    private final int TO_DETAILS = 0;
    
    /**
     * 0.待处理的申请 1.被拒绝的申请 2.已通过的申请
     */
    private int pageType = PAGE_PENDING; 

    @Override
    public View initView() {
        // Order matters here: the layout exists before views are found, and the list is configured
        // before the first request runs.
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
        // Keeps PAGE_PENDING when the argument is absent; the arguments bundle itself must be set.
        pageType = bundle.getInt("pageType", pageType); // 0.待处理的申请 1.被拒绝的申请2.已通过的申请
    }
    
    private void bindViews() {
        xlv = (XListView) view.findViewById(R.id.xlv_base);
    }

    private void initDatas() {
        // Only pull-up paging is enabled; pull-down refresh is switched off here, and onRefresh is
        // left empty.
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
    }

    private void bindListeners() {
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// List positions run one above the indices into projectList, so position 1 maps to
            	// the first application.
            	RequstResult.Project beans = projectList.get(position -1);
            	Intent intent = new Intent(context,MyApprovalDetailsActivity.class);
            	intent.putExtra("user_project_id", beans.user_project_id);
            	// Because the host activity starts the details screen, the result with TO_DETAILS
            	// arrives at that activity's onActivityResult, not at this fragment.
            	getActivity().startActivityForResult(intent,TO_DETAILS);
            }
        });
    }

    class MyAdapter extends BaseListAdapter<RequstResult.Project> {

        public MyAdapter(Context context, List<RequstResult.Project> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated only when no recycled view is given; the ViewHolder tag then saves
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_fragment_my_approval_list, null);

                viewHolder = new ViewHolder();
                viewHolder.tv_project_name = (TextView) convertView
                        .findViewById(R.id.tv_project_name);
                viewHolder.tv_applicant = (TextView) convertView
                        .findViewById(R.id.tv_applicant);
                viewHolder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RequstResult.Project beans = list.get(position);
            viewHolder.tv_project_name.setText(beans.pg_name);
            // The labels come from string resources, and TimeTools formats the apply time as
            // year-month-day.
            viewHolder.tv_time.setText(getString(R.string.application_date)+":"+ TimeTools.parseTimeYmd(context, beans.apply_time));
            viewHolder.tv_applicant.setText(getString(R.string.applicant)+":" + beans.name);
            return convertView;
        }
        
        class ViewHolder {
            private TextView tv_project_name, tv_applicant, tv_time;
        }

    }


    // 获取数据
    private void getDatas() {
    	// The loading view is shown only for the first page, so loading more leaves the current
    	// rows visible.
    	if(pageIndex == 1){
    		loadStart();
    	}
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = "";
        url = ConstantUtils.getProjectApproves;

        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        // Sends "-1" as project_group_id rather than a selected project's id.
        params.addQueryStringParameter("project_group_id","-1");

        // Maps pageType to the server's status code: pending sends "0", rejected sends "3" and
        // passed sends "1"; other values send no status filter.
        if (pageType == PAGE_PENDING) {// 待处理的申请
            params.addQueryStringParameter("status", "0");
        } else if (pageType == PAGE_REJECTED) {// 被拒绝的申请
            params.addQueryStringParameter("status", "3");
        } else if (pageType == PAGE_PASSED) {// 已通过的申请
            params.addQueryStringParameter("status", "1");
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
                        // undoes the increment: if page 4 fails, pageIndex is left at 3 and the
                        // next pull requests page 4 again.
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
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            String errcode = json.getString("errcode");
                            // An errcode of "200" marks success. "msg" is itself a JSON string,
                            // which Gson decodes into RequstResult.
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                String result = responseInfo.result;
                                Gson gson = new Gson();
                                RequstResult data = gson.fromJson(msg,
                                        RequstResult.class);
                                totalPage = data.totalPage;
                                // The first page replaces the list and the adapter; an empty first
                                // page sets the list to null and shows the no-data view.
                                if (pageIndex == 1) {
                                    loadSuccess();
                                    if (data.approves != null && data.approves.size() > 0) {
                                        projectList = data.approves;
                                    } else {
                                        projectList = null;
                                        loadNoData();
                                    }
                                    adapter = new MyAdapter(context,projectList);
                                    xlv.setAdapter(adapter);
                                } else {
                                    if (data.approves != null) {
                                        // Later pages are appended to the list the adapter already
                                        // holds, so notifying the adapter redraws them.
                                        projectList.addAll(data.approves);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                xlv.stopLoadMore();
                                // Load-more is disabled once pageIndex reaches totalPage, for
                                // example on page 2 of 2, or straight away when totalPage is 0.
                                if (pageIndex >= totalPage) {
                                    // 没有更多数据啦
                                    xlv.setPullLoadFinish();
                                    xlv.setPullLoadEnable(false);
                                }
                            } else {
                                // A non-200 errcode is handled like a failed request, and the code
                                // is shown in a toast.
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
                            // On unparseable JSON, a later page is rolled back with no toast,
                            // unlike the network-failure path.
                            if (pageIndex == 1) {
                                loadNonet();
                            } else {
                                pageIndex--;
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
        // Advances the page before requesting it; the failure paths step it back.
        pageIndex++;
        getDatas();
    }

    // 重新请求数据
    @Override
    public void onReloadClick() {
        // Retries the current pageIndex without resetting it. After a first-page failure, that is
        // page 1.
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onRefreshFragment(List<Object> list) {
        // Restarts from page 1 and re-enables load-more, which the last-page check may have
        // disabled.
        pageIndex = 1;
		xlv.setPullLoadEnable(true);
		getDatas();
    }

    /**
     * The fields match the keys of the decoded "msg" payload by name; approves holds the rows and
     * totalPage ends paging.
     */
    private class RequstResult implements Serializable {
        public int totalPage;
        public List<Project> approves;
        public int totalRecorder;
        public int curPage;

        /**
         * One application: pg_name, name and apply_time are shown in the list, and user_project_id
         * is passed to the details screen.
         */
        private class Project implements Serializable {
            public String apply_time;
            public String name;
            public String pg_name;
            public int status;
            public String user_id;
            public String user_pic;
            public String user_project_id;
        }
    }
}
