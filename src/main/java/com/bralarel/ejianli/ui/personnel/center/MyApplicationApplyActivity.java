/*
 * Shows a paged list of the user's own project applications, fetched by HTTP GET and shown in an
 * XListView. onCreate only sets up the views; the first fetch comes from onResume, which resets to
 * page 1 each time the screen is shown. onLoadMore moves pageIndex forward before calling
 * getDatas. The getDatas callback either rebuilds the adapter (page 1) or appends to the shared
 * list (later pages), and rolls pageIndex back when a request fails. The right title-bar button
 * opens ProjectApplyActivity to start a new application.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.ui.BaseActivity;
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

//我的申请(自己申申请关联项目的列表)
public class MyApplicationApplyActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xlv;

    /**
     * One-based page number sent to the server; it is incremented before a load-more request and
     * decremented again if that request fails, so it always names the last page that loaded.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Page count from the last successful response; once pageIndex reaches it, load-more is
     * switched off.
     */
    private int totalPage = 0;
    private MyAdapter adapter;
    /**
     * Rows backing the adapter: replaced on page 1, appended to on later pages, and set to null
     * when page 1 comes back empty.
     */
    private List<RequstResult.ProjectApply> projectApplyList = new ArrayList<RequstResult.ProjectApply>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        bindListeners();
        // No fetch here because onResume always runs right after onCreate and does the first load.
        initDatas();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, ProjectApplyActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 and turning load-more back on is needed because reaching the last
        // page disables it; after returning from ProjectApplyActivity the list is therefore
        // reloaded from the start.
        pageIndex=1;
        xlv.setPullLoadEnable(true);
        getDatas();
    }

    private void fetchIntent() {

    }

    private void bindViews() {
        xlv = (XListView) findViewById(R.id.xlv_base);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.my_application));
        // Pull-to-refresh stays off, which is why onRefresh is empty; only load-more is used.
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
        setRight1ResouceId(R.drawable.add_change_task);
    }

    private void bindListeners() {

    }

    private void getDatas() {
        // The full-screen loading state is shown only for the first page, because later pages load
        // through the list footer.
        if (pageIndex == 1) {
            loadStart();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.getProjectApplys;
        // A cache expiry of 0 keeps xUtils from serving a cached response, so each call reflects
        // the current server data.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("key", "");

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                xlv.stopLoadMore();
                xlv.stopRefresh();
                // If page 1 fails, the screen switches to the no-network state. For a later page,
                // pageIndex is stepped back so the next pull asks for the same page again: a
                // failed page 3 leaves pageIndex at 2, and the next load-more requests 3.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    pageIndex--;
                    ToastUtils.shortgmsg(context, "加载更多失败");
                    xlv.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", responseInfo.result.toString());
                xlv.stopLoadMore();
                xlv.stopRefresh();
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    // The response is an envelope with errcode and msg. msg is itself a JSON
                    // string holding the page payload. A missing key throws JSONException and ends
                    // up in the catch below.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        // Gson maps msg onto RequstResult, so its field names must match the
                        // payload keys.
                        RequstResult requstResult = gson.fromJson(msg, RequstResult.class);
                        totalPage = requstResult.totalPage;
                        if (pageIndex == 1) {
                            loadSuccess();
                            // An empty or missing applys list on page 1 shows the no-data state
                            // instead of rows.
                            if (requstResult.applys != null && requstResult.applys.size() > 0) {//列表初始化
                                projectApplyList = requstResult.applys;
                            } else {
                                projectApplyList = null;
                                loadNoData();
                            }
                            adapter = new MyAdapter(context, projectApplyList);
                            xlv.setAdapter(adapter);
                        } else {//加载更多
                            projectApplyList.addAll(requstResult.applys);
                            adapter.notifyDataSetChanged();
                        }
                        xlv.stopLoadMore();
                        // With totalPage 3, the footer is marked finished once page 3 arrives. A
                        // totalPage of 0 or 1 ends paging right after the first page.
                        if (pageIndex >= totalPage) {//判断加载更多到什么时候
                            xlv.setPullLoadFinish();
                            xlv.setPullLoadEnable(false);
                        }
                    } else {//200以外状态码，错误提示
                        // A non-200 errcode follows the same page-1 and later-page split as
                        // onFailure, and shows the code through ToastUtils.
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
                    // A malformed body is handled like a failure but shows no toast.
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
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The increment comes before the fetch; getDatas undoes it if the page fails.
        pageIndex++;
        getDatas();
    }

    /**
     * Gson target for the msg payload; curPage and totalRecorder are parsed but not read here.
     */
    private class RequstResult implements Serializable {
        public int totalPage;
        public int totalRecorder;
        public int curPage;
        public List<ProjectApply> applys;

        private class ProjectApply implements Serializable {
            public String project_group_id;
            public String name;
            public String user_project_id;
            public String apply_time;
            /**
             * Read by the adapter: 0 is shown as pending, 1 as completed, and any other value as
             * rejected.
             */
            public int status;
        }
    }

    class MyAdapter extends BaseListAdapter<RequstResult.ProjectApply> {

        public MyAdapter(Context context, List<RequstResult.ProjectApply> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.item_my_application_apply, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_project_name = (TextView) contentView.findViewById(R.id.tv_project_name);
                viewHolder.tv_time = (TextView) contentView.findViewById(R.id.tv_time);
                viewHolder.tv_state = (TextView) contentView.findViewById(R.id.tv_state);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            RequstResult.ProjectApply project = list.get(position);
            viewHolder.tv_project_name.setText(project.name);
            viewHolder.tv_time.setText(getString(R.string.application_date) + ":" + TimeTools.parseTimeYmd(context, project.apply_time));
            // Each branch sets both the text and the background colour, so a recycled row never
            // keeps the previous item's state colour.
            if (project.status == 0) {
                viewHolder.tv_state.setText(R.string.pending_approval);
                viewHolder.tv_state.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            } else if (project.status == 1) {
                viewHolder.tv_state.setText(R.string.completed);
                viewHolder.tv_state.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            } else {
                viewHolder.tv_state.setText(R.string.be_rejected);
                viewHolder.tv_state.setBackgroundColor(getResources().getColor(R.color.bg_red));
            }
            return contentView;
        }

        class ViewHolder {
            private TextView tv_project_name;
            private TextView tv_time;
            private TextView tv_state;
        }
    }

}
