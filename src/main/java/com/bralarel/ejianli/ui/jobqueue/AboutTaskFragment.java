/*
 * Shows a paged, pull-to-refresh list of tasks linked to one item, filtered by type and picked by
 * rang: a file ("2"), an sm record ("3"), the current project group ("1") or a design document
 * ("4"). initView builds the list, wires the row click and loads page 1. Refresh, reload and an OK
 * result from a detail screen start again from page 1, and scrolling to the end fetches the next
 * page until taskList holds totalRecorder items. getData and getCadData differ only in endpoint
 * and query parameters; both share pageIndex, taskList and aboutTaskBean and parse the same JSON
 * envelope. Each request remembers its page number, so a response that arrives after a reset is
 * dropped.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.DividerItemDecoration;
import com.bralarel.ejianli.view.RecyclerItemClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：任务队列
 */
@SuppressLint("ValidFragment")
public class AboutTaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    /**
     * Found in bindViews; bindListener and initDatas both use it, so bindViews must run first.
     */
    private SuperRecyclerView super_recycler_view;
    private View view;

    private TaskFragmentAdapter taskFragmentAdapter;

    /**
     * Last parsed page; onMoreAsked reads its totalRecorder to decide whether more pages remain.
     */
    private AboutTaskBean aboutTaskBean;
    /**
     * rang picks the endpoint and which filter parameter carries id. id is sent as file_id for
     * "2", sm_id for "3" and design_document_id for "4", and is not sent for "1". type is passed
     * to the server unchanged.
     */
    private final String type;
    private final String rang;
    private final String id;

    /**
     * Number of the last page requested, where 0 means none yet. It is raised before each request
     * and lowered on any failure, so the same page is asked for again. Example: with page 2 loaded
     * it is 2; the next load asks for 3, and if that fails it drops back to 2.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Grows across pages; the adapter and the click handler both index into it by adapter
     * position.
     */
    private List<AboutTaskBean.TaskBean> taskList = new ArrayList<>();

    /**
     * Request code for the detail screens; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int UPDATE_DATA = 1;

    public AboutTaskFragment(String rang, String type, String id) {
        this.type = type;
        this.rang = rang;
        this.id = id;
    }

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_job_queue_task, 0, R.id.super_recycler_view);

        // bindViews, bindListener, initDatas must run in this order, because the last two use the
        // recycler view that bindViews finds.
        bindViews();
        bindListener();
        initDatas();

        return view;
    }

    private void initDatas() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh()
                .setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);

        // Reset so the first request below, after its pre-increment, asks for page 1.
        pageIndex = 0;
        if ("4".equals(rang)) {
            getCadData();
        } else {
            getData();
        }
    }

    private void getData() {
        // isFirst is base-fragment state: when set, the full-screen loading state is shown once
        // and then cleared, so later pages and pull-to-refresh do not show it.
        if (isFirst) {//第一次自动加载
            loadStart();
            isFirst = false;
        }
        // Pre-increment, so page numbers sent to the server start at 1.
        pageIndex++;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.getSmFileTask;
        // Copied into a final local for the callbacks; they compare it with the live pageIndex to
        // spot responses from a request made before a reset.
        final int requestPage = pageIndex;

        // An expiry of 0 keeps the xUtils HTTP cache from serving an earlier GET result, so every
        // refresh or page load hits the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("rang", rang);
        params.addQueryStringParameter("type", type);

        // Only used for rang "1", where the list is filtered by the current project group; any
        // rang outside "1"-"3" sends no filter id.
        ProjectGroupResut.Project currentProject = Util.getCurrentProject(context);
        if ("2".equals(rang)) {
            params.addQueryStringParameter("file_id", id);
        } else if ("3".equals(rang)) {
            params.addQueryStringParameter("sm_id", id);
        } else if ("1".equals(rang)) {
            params.addQueryStringParameter("project_group_id", currentProject.project_group_id);
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A response for a page other than the current one belongs to a request made
                // before a reset and is ignored.
                if (requestPage != pageIndex) {
                    return;
                }
                // Failing on page 1 switches the whole screen to the no-network state; on a later
                // page the loaded rows stay and only a toast appears.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
                // Rolls the counter back so the next load-more or reload asks for the same page
                // again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestPage != pageIndex) {
                    return;
                }
                Log.i("tag", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The envelope holds an errcode string and a msg string, which carries the
                    // page as nested JSON for Gson. A missing key throws JSONException, which is
                    // handled by the catch below.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    if (errcode.equals("200")) {
                        aboutTaskBean = JsonUtils.ToGson(msg, AboutTaskBean.class);
                        // totalRecorder 0 shows the no-data state. Otherwise page 1 replaces the
                        // list and attaches a fresh adapter, and later pages are appended.
                        if (aboutTaskBean.totalRecorder > 0) {
                            loadSuccess();
                            // Clearing here lets refresh and reload reuse this branch;
                            // setLoadingMore(false) resets the list's load-more flag for the new
                            // data.
                            if (pageIndex == 1) {
                                taskList.clear();
                                taskList.addAll(aboutTaskBean.tasks);
                                taskFragmentAdapter = new TaskFragmentAdapter();
                                super_recycler_view.setAdapter(taskFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                // Appending relies on the adapter created when page 1 loaded.
                                taskList.addAll(aboutTaskBean.tasks);
                                taskFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is treated like a network failure: the no-network
                        // state on page 1, a toast otherwise, plus the page rollback. Here the
                        // toast carries the errcode.
                        if (pageIndex == 1) {
                            loadNonet();
                            ToastUtils.shortErrorMsg(context, errcode);
                        } else {
                            ToastUtils.shortErrorMsg(context, errcode);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }
                    pageIndex--;
                }
            }
        });
    }

    /**
     * Same flow and paging rules as getData, but against the document-task endpoint, used when
     * rang is "4". It always filters by design_document_id and sends no rang parameter.
     */
    private void getCadData() {
        if (isFirst) {//第一次自动加载
            loadStart();
            isFirst = false;
        }
        pageIndex++;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.getSmDocTask;
        final int requestPage = pageIndex;

        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("design_document_id", id);
        params.addQueryStringParameter("type", type);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Same stale-response guard as in getData.
                if (requestPage != pageIndex) {
                    return;
                }
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestPage != pageIndex) {
                    return;
                }
                Log.i("tag", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    if (errcode.equals("200")) {
                        aboutTaskBean = JsonUtils.ToGson(msg, AboutTaskBean.class);
                        if (aboutTaskBean.totalRecorder > 0) {
                            loadSuccess();
                            if (pageIndex == 1) {
                                taskList.clear();
                                taskList.addAll(aboutTaskBean.tasks);
                                taskFragmentAdapter = new TaskFragmentAdapter();
                                super_recycler_view.setAdapter(taskFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                taskList.addAll(aboutTaskBean.tasks);
                                taskFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        if (pageIndex == 1) {
                            loadNonet();
                            ToastUtils.shortErrorMsg(context, errcode);
                        } else {
                            ToastUtils.shortErrorMsg(context, errcode);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }
                    pageIndex--;
                }
            }
        });
    }

    private void bindViews() {
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen may change a task's status, so on OK the list reloads from page 1 and
        // isFirst re-arms the full-screen loading state.
        if (requestCode == UPDATE_DATA && resultCode == Activity.RESULT_OK) {
            isFirst = true;
            pageIndex = 0;
            if ("4".equals(rang)) {
                getCadData();
            } else {
                getData();
            }
        }
    }

    private void bindListener() {

        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener
                .OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Status "0", "1", "2" or "5" opens the unexecuted-detail screen; any other value,
                // including "3", "4" or null, opens the unconfirmed-detail screen. Both get
                // sm_task_id and report back through UPDATE_DATA.
                if ("0".equals(taskList.get(position).status) || "1".equals(taskList.get(position).status) || "2".equals(taskList.get(position).status) || "5".equals(taskList.get(position).status)) {
                    Intent intent = new Intent(context, JobQueueUnExcuteDetailActivity.class);
                    intent.putExtra("sm_task_id", taskList.get(position).sm_task_id);
                    startActivityForResult(intent, UPDATE_DATA);
                } else {
                    Intent intent = new Intent(context, JobQueueUnConfirmedDetailActivity.class);
                    intent.putExtra("sm_task_id", taskList.get(position).sm_task_id);
                    startActivityForResult(intent, UPDATE_DATA);
                }
            }

            // Long press is deliberately a no-op.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 without the loading overlay, since isFirst is not
        // set; the page-1 success branch then replaces taskList.
        pageIndex = 0;
        if ("4".equals(rang)) {
            getCadData();
        } else {
            getData();
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the list's own load-more spinner, then requests the next page only while fewer
        // tasks are loaded than the server reports. Example: totalRecorder 45 with pageSize 20
        // gives 40 < 45 after two pages, so page 3 is fetched; at 45, further scrolls fetch
        // nothing.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (taskList.size() < aboutTaskBean.totalRecorder) {
            if ("4".equals(rang)) {
                getCadData();
            } else {
                getData();
            }
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Runs from the base fragment's error view. pageIndex is left as is: after a page-1
        // failure it has already dropped back to 0, so the fetch asks for page 1.
        taskList.clear();
        isFirst = true;
        if ("4".equals(rang)) {
            getCadData();
        } else {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds rows straight from taskList, so the item count always follows the list's current size.
     */
    class TaskFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's own root layout parameters are not applied
            // against the RecyclerView.
            View view = View.inflate(context, R.layout.item_jobqueue_about_list, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            AboutTaskBean.TaskBean taskBean = taskList.get(position);
            holder.tv_creater.setText(taskBean.assign_name);
            holder.tv_creater_time.setText(TimeTools.parseTimeYmd(context, taskBean.creat_time));
            // Picks the row variant: a non-empty document_name shows the CAD block and the
            // document name; otherwise a non-empty node_name shows the node block with the file
            // name; otherwise both blocks are hidden and the file name is shown.
            if (!StringUtil.isNullOrEmpty(taskBean.document_name)) {
                holder.ll_cad.setVisibility(View.VISIBLE);
                holder.ll_node.setVisibility(View.GONE);
                holder.tv_name_tag.setText("" + getString(R.string.cad_name_colon));
                holder.tv_name.setText(taskBean.document_name);
            } else if (!StringUtil.isNullOrEmpty(taskBean.node_name)) {
                holder.ll_node.setVisibility(View.VISIBLE);
                holder.ll_cad.setVisibility(View.GONE);
                holder.tv_node_name.setText(taskBean.node_name);
                holder.tv_name_tag.setText(getString(R.string.plan_name_colon));
                holder.tv_name.setText(taskBean.file_name);
            } else {
                holder.ll_cad.setVisibility(View.GONE);
                holder.ll_node.setVisibility(View.GONE);
                holder.tv_name_tag.setText(getString(R.string.plan_name_colon));
                holder.tv_name.setText(taskBean.file_name);
            }
            holder.tv_task_name.setText(taskBean.task_name);
            holder.tv_expecte_time.setText(getString(R.string.expected_time_colon) + TimeTools.parseTimeYmd(context, taskBean.expect_end_time));
            // The status text and background are set only for statuses "0" to "5". Any other value
            // leaves whatever the recycled holder last showed, because nothing resets tv_state
            // first.
            if ("0".equals(taskBean.status) || "1".equals(taskBean.status) || "2".equals(taskBean.status)) {
                holder.tv_state.setText(getString(R.string.pending));
                holder.tv_state.setBackgroundColor(Color.parseColor("#e2e2e2"));
            } else if ("3".equals(taskBean.status)) {//未确认
                holder.tv_state.setText(getString(R.string.to_be_confirmed));
                holder.tv_state.setBackgroundColor(Color.parseColor("#656666"));
            } else if ("4".equals(taskBean.status)) {//已确认
                holder.tv_state.setText(getString(R.string.confirmed));
                holder.tv_state.setBackgroundColor(Color.parseColor("#24a3c8"));
            } else if ("5".equals(taskBean.status)) {
                UserResult currentUser = Util.getCurrentUser(context);
                // Status "5" wording depends on whether the logged-in user is the one who assigned
                // the task.
                if (currentUser.user.user_id.equals(taskBean.assign_user_id)) {
                    holder.tv_state.setText(getString(R.string.be_rejected));
                } else {
                    holder.tv_state.setText(getString(R.string.be_rejected_two));
                }

                holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_red));
            }
        }

        @Override
        public int getItemCount() {
            return taskList.size();
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so binding does no repeated
     * findViewById calls.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_creater_tag;
        public TextView tv_creater;
        public TextView tv_creater_time_tag;
        public TextView tv_creater_time;
        public TextView tv_name_tag;
        public TextView tv_name;
        public TextView tv_task_name;
        public TextView tv_expecte_time;
        public LinearLayout ll_cad;
        public TextView tv_state;
        public LinearLayout ll_node;
        public TextView tv_node_name;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_creater_tag = (TextView) itemView.findViewById(R.id.tv_creater_tag);
            tv_creater = (TextView) itemView.findViewById(R.id.tv_creater);
            tv_creater_time_tag = (TextView) itemView.findViewById(R.id.tv_creater_time_tag);
            tv_creater_time = (TextView) itemView.findViewById(R.id.tv_creater_time);
            tv_name_tag = (TextView) itemView.findViewById(R.id.tv_name_tag);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_task_name = (TextView) itemView.findViewById(R.id.tv_task_name);
            tv_expecte_time = (TextView) itemView.findViewById(R.id.tv_expecte_time);
            ll_cad = (LinearLayout) itemView.findViewById(R.id.ll_cad);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            ll_node = (LinearLayout) itemView.findViewById(R.id.ll_node);
            tv_node_name = (TextView) itemView.findViewById(R.id.tv_node_name);
        }
    }

    /**
     * Gson target for the msg payload: paging counters plus this page's tasks. Only totalRecorder
     * and tasks are read here.
     */
    private class AboutTaskBean implements Serializable {

        public int curPage;
        public int totalPage;
        public int totalRecorder;
        public List<TaskBean> tasks;


        /**
         * One task as sent by the server, all fields kept as strings. status decides both the
         * row's state label and which detail screen a tap opens.
         */
        public class TaskBean implements Serializable {

            public String analyze_name;//计划名称
            public String assign_name;//发起人
            public String assign_user_id;
            public String creat_time;//发起时间
            public String document_mime;
            public String document_name;
            public String document_type;
            public String expect_end_time;//期望完成时间
            public String file_id;
            public String file_name;
            public String sm_analyze_id;
            public String sm_task_id;
            public String status;//当前状态
            public String task_name;//任务名称
            public String node_name;//进度名称
        }
    }
}
