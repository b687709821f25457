/*
 * Shows the user's project groups as a paged list loaded over HTTP and hands the tapped project
 * back to the calling activity. onCreate binds the views and listeners, then calls getDatas, which
 * requests page pageIndex. Its callback replaces the list on page 1 or appends on later pages, and
 * switches the progress, error and empty panels. Pulling up to load more increments pageIndex
 * before the request, and the failure paths decrement it again. The restart button and a
 * successful project creation both start again from page 1.
 */
package com.bralarel.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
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

public class ProjectListActivity extends BaseActivity implements Serializable, XListView.IXListViewListener {

    private ProgressBar pb_menu_left;
    private LinearLayout ll_menu_left_no_data;
    private TextView tv_menu_left_no_data;
    private LinearLayout ll_menu_left_err;
    private Button bt_menu_left_restart;
    private Button bt_menu_left_create_project;
    private XListView xlv_menu_left;

    /**
     * Request code that onActivityResult checks to recognise the return from
     * ProjectCreateActivity.
     */
    private final int TO_CREATE_PROJECT = 0;

    // 当前页码,默认第一页
    private int pageIndex = 1;
    // 每页显示的条数
    private int pageSize = 20;
    // 总页数
    private int totalPage = 0;

    /**
     * Rebuilt on each successful first-page response; later pages only call notifyDataSetChanged
     * on it.
     */
    private ProjectAdapter projectAdapter;
    // 工程组列表
    private List<ProjectGroupResut.Project> projectList = new ArrayList<ProjectGroupResut.Project>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_main_menu_left);
        fetchIntent();// 获取数据
        bindViews();
        bindListeners();
        initDatas();
        getDatas();// 获取网络数据
    }

    private void fetchIntent() {
    }

    private void bindViews() {
        pb_menu_left = (ProgressBar) findViewById(R.id.pb_menu_left);
        ll_menu_left_no_data = (LinearLayout) findViewById(R.id.ll_menu_left_no_data);
        tv_menu_left_no_data = (TextView) findViewById(R.id.tv_menu_left_no_data);
        ll_menu_left_err = (LinearLayout) findViewById(R.id.ll_menu_left_err);
        bt_menu_left_restart = (Button) findViewById(R.id.bt_menu_left_restart);
        bt_menu_left_create_project = (Button) findViewById(R.id.bt_menu_left_create_project);
        xlv_menu_left = (XListView) findViewById(R.id.xlv_menu_left);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.all_project));// 设置标题
        // Only pull-up loading is enabled, so paging is driven through onLoadMore.
        xlv_menu_left.setPullRefreshEnable(false);// 禁用下拉刷新
        xlv_menu_left.setPullLoadEnable(true);// 启用上拉加载
        xlv_menu_left.setXListViewListener(this);// 设置列表事件监听
    }

    private void bindListeners() {
        // 创建工程
        bt_menu_left_create_project.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProjectCreateActivity.class);
                startActivityForResult(intent, TO_CREATE_PROJECT);
            }
        });
        // 列表选中事件
        xlv_menu_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of projectList indexes, so tapping position 1
                // selects projectList index 0.
                ProjectGroupResut.Project currentProject = projectList.get(position - 1);

                Intent intent = new Intent();
                // Returns the chosen project under the key "currentProject" with RESULT_OK, then
                // closes this screen.
                intent.putExtra("currentProject", currentProject);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 重新加载
        bt_menu_left_restart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts from the first page and re-enables load-more, which is switched off
                // once the last page has been reached.
                pageIndex = 1;
                xlv_menu_left.setPullLoadEnable(true);
                getDatas();// 获取网络数据
            }
        });
    }

    private void getDatas() {
        // Only a first-page request shows the full-screen progress bar and hides the error and
        // empty panels; later pages rely on the list's load-more footer.
        if (pageIndex == 1) {// 只有第一次请求的时候 显示
            pb_menu_left.setVisibility(View.VISIBLE);
            ll_menu_left_err.setVisibility(View.GONE);
            ll_menu_left_no_data.setVisibility(View.GONE);
        }
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Util adds the request headers before the paging query parameters are added.
        Util.putRequestParamsHeader(context, params);
        // 设置当前的缓存时间为0秒，即实时更新。
        http.configCurrentHttpCacheExpiry(0);
        // 1.搜索关键字 2.当前页码 3.每页显示的条数
        params.addQueryStringParameter("key", "");
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyProjectGroups, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                // A first-page failure shows the error panel with its restart button. On a later
                // page, onLoadMore has already advanced pageIndex, so it is stepped back. For
                // example, if page 3 fails, pageIndex returns to 2 and the next pull-up asks for
                // page 3 again.
                if (pageIndex == 1) {
                    pb_menu_left.setVisibility(View.GONE);
                    ll_menu_left_err.setVisibility(View.VISIBLE);
                    ll_menu_left_no_data.setVisibility(View.GONE);
                } else {
                    pageIndex--;
                    ToastUtils.shortgmsg(context, context.getString(R.string.load_more_failures));// 加载更多失败
                    xlv_menu_left.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The body carries errcode and msg, and msg is itself a JSON string that Gson
                    // parses into ProjectGroupResut. If either key is missing, getString throws
                    // JSONException, which the catch sends to onFailure.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errCode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(errCode) == 200) {
                        // 成功
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        ProjectGroupResut projectGroupResut = gson.fromJson(msg, ProjectGroupResut.class);
                        // totalPage from the server decides below when load-more stops.
                        totalPage = projectGroupResut.totalPage;
                        // 更新UI
                        if (pageIndex == 1) {
                            // 第一次的时候
                            if (projectGroupResut.projects != null && projectGroupResut.projects.size() > 0) {
                                // 列表有内容时
                                projectList = projectGroupResut.projects;
                                // The new adapter wraps the same list object that projectList now
                                // refers to, so the addAll on later pages shows up through this
                                // adapter.
                                projectAdapter = new ProjectAdapter(context, projectList);
                                xlv_menu_left.setAdapter(projectAdapter);
                                pb_menu_left.setVisibility(View.GONE);
                                ll_menu_left_err.setVisibility(View.GONE);
                                ll_menu_left_no_data.setVisibility(View.GONE);
                            } else {
                                // 列表无内容时
                                pb_menu_left.setVisibility(View.GONE);
                                ll_menu_left_err.setVisibility(View.GONE);
                                ll_menu_left_no_data.setVisibility(View.VISIBLE);
                                // With no projects, the empty panel is shown and an adapter is
                                // still attached, built on the current projectList.
                                projectAdapter = new ProjectAdapter(context, projectList);
                                xlv_menu_left.setAdapter(projectAdapter);
                            }
                        } else {
                            // 更多加载
                            projectList.addAll(projectGroupResut.projects);
                            // 刷新Adapter
                            projectAdapter.notifyDataSetChanged();
                        }
                        xlv_menu_left.stopLoadMore();// 停止加载更多
                        // With totalPage 3, loading page 3 gives 3 >= 3, so the footer shows that
                        // loading is complete and pulling up is disabled. A totalPage of 0 also
                        // ends paging after page 1.
                        if (pageIndex >= totalPage) {
                            xlv_menu_left.setPullLoadFinish();// 显示已经加载完成
                            xlv_menu_left.setPullLoadEnable(false);// 不显示加载更多
                        }
                    } else {
                        // 失败
                        ToastUtils.shortErrorMsg(context, errCode);
                        // For a non-200 errcode on the first page, all three panels are hidden and
                        // the toast is the only feedback. Later pages undo the increment, as
                        // onFailure does.
                        if (pageIndex == 1) {
                            pb_menu_left.setVisibility(View.GONE);
                            ll_menu_left_err.setVisibility(View.GONE);
                            ll_menu_left_no_data.setVisibility(View.GONE);
                        } else {
                            pageIndex--;
                            xlv_menu_left.stopLoadMore();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON parse errors reuse the failure handling. The null arguments are
                    // harmless because onFailure does not read its parameters.
                    onFailure(null, null);
                }
            }
        });
    }

    class ProjectAdapter extends BaseListAdapter<ProjectGroupResut.Project> {

        public ProjectAdapter(Context context, List<ProjectGroupResut.Project> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Each row's two TextViews are cached in the row's tag, so recycled rows skip
            // findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_main_menu_left, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProjectGroupResut.Project project = list.get(position);
            viewHolder.tv_title.setText(project.name);
            // Builds the address as city name, a space and address1, then appends a space and
            // address2 only when address2 is non-empty. For example, city "X", address1 "Y" and an
            // empty address2 give "X Y".
            String address1 = project.city_name + " " + project.address1;
            String address2 = "";
            if (!StringUtil.isNullOrEmpty(project.address2)) {
                address2 = " " + project.address2;
            }
            viewHolder.tv_address.setText(address1 + address2);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_title;
            private TextView tv_address;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful creation reloads from page 1 so that the new project can appear; a
        // cancelled creation leaves the list as it is.
        if (requestCode == TO_CREATE_PROJECT && resultCode == RESULT_OK) {
            pageIndex = 1;
            xlv_menu_left.setPullLoadEnable(true);
            getDatas();// 获取网络数据
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting it; onFailure and the error branch of onSuccess step
        // it back if the load does not succeed.
        pageIndex++;
        getDatas();// 获取网络数据
    }

    @Override
    public void onReloadClick() {
        // Fetches again with the current pageIndex, which is not reset to 1 here.
        super.onReloadClick();
        getDatas();// 获取网络数据
    }
}
