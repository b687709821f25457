/*
 * Shows a paged list of tasks for the current project, fetched from a server page by page into a
 * pull-to-refresh, load-more list. The shared pageIndex drives paging: getData raises it before
 * each request and lowers it again on failure, and every caller that wants a fresh list sets it to
 * 0 first. A reply for page 1 replaces the list and builds a new adapter, later pages append to
 * it, and replies whose page no longer matches pageIndex are dropped. Tapping a row opens one of
 * two detail screens for a result, and an OK result reloads from page 1.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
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
 * 任务
 */

public class JobQueueTaskFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , OnMoreListener{
    private View view;
    private SuperRecyclerView super_recycler_view;
    /**
     * Last page requested or in flight; 0 means nothing is loaded yet, so the next getData asks
     * for page 1.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Rows the adapter shows; cleared and refilled for page 1, appended to for later pages.
     */
    private List<RequestResult.Task> taskList = new ArrayList<>();
    private TaskFragmentAdapter taskFragmentAdapter;
    /**
     * Request code for the detail screens; an OK result under this code reloads the list.
     */
    private static final int UPDATE_DATA = 1;
    /**
     * Holds the most recent parsed page; onMoreAsked reads its totalRecorder, and it stays null
     * until a page has parsed successfully.
     */
    private RequestResult requestResult;
    /**
     * Parse target for the JSON carried in the response's msg field.
     */
    private class RequestResult implements Serializable {

        /**
         * Total task count across all pages; 0 switches the screen to the no-data state, and
         * load-more stops once taskList reaches it.
         */
        private int totalRecorder;
        private int totalPage;
        private int curPage;
        private List<Task> tasks;

        private class Task  implements Serializable{
            private String sm_id;
            private String assign_user_id;
            private String assign_name;
            private String creat_time;
            private String file_id;
            private String file_name;
            private String sm_task_id;
            private String task_name;
            private String expect_end_time;
            private String analyze_name;
            private String node_name;
            /**
             * Decides both the status label in the list and which detail screen a tap opens.
             */
            private int status;
            private String sm_analyze_id;
            private String document_name;
            private String document_mime;//文件格式
            private int document_type; //文件类型
        }
    }






    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_job_queue_task, 0, R.id.super_recycler_view);
        // Views must be found before the listener and list setup touch super_recycler_view.
        bindViews();
        bindListener();
        initDatas();
        return view;
    }

    private void initDatas() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg,         // 刷新进度条颜色
                R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));//设置默认分隔线
        super_recycler_view.setRefreshListener(this);//刷新
        super_recycler_view.setOnMoreListener(this);//加载更多
        // Reset so the increment in getData requests page 1.
        pageIndex=0;
        getData();
    }

    private void getData() {
        // The loading state is shown only for the first load, or after a caller sets isFirst again
        // (reload, OK result).
        if(isFirst){
            loadStart();
            isFirst=false;
        }
        // Incremented before sending so pageIndex already names the page in flight; each failure
        // path undoes it.
        pageIndex++;
        // Captured per request so the callbacks can tell whether a newer request has since moved
        // pageIndex; e.g. a refresh during a page-3 load sets pageIndex to 1, and the late page-3
        // reply is then ignored.
        final int requestPage = pageIndex;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.getSmTaskOfUnfinish;
        //不使用缓存
        httpUtils.configCurrentHttpCacheExpiry(0 * 1000);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("project_group_id", Util.getCurrentProject(context).project_group_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Stale reply: a newer request owns pageIndex, so this one must not touch it or
                // the list.
                if (requestPage != pageIndex) {
                    return;
                }
                // A failed first page has nothing to show, so the whole screen goes to the
                // no-network state; later pages keep the list and only show a toast.
                if(pageIndex==1){
                    loadNonet();
                }else {
                    ToastUtils.shortgmsg(context,getString(R.string.net_error));
                }
                // Roll back so the next load asks for the same page again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestPage != pageIndex) {
                    return;
                }
                Log.i("tag", responseInfo.result.toString());
                try {
                    //根据返回码来判断是否请求成功
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String returnCode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // Success is reported in the JSON errcode field as the string "200", separate
                    // from the HTTP status, and the page data is the JSON in msg.
                    if (returnCode.equals("200")) {
                        //请求成功
                        requestResult = JsonUtils.ToGson(msg, RequestResult.class);
                        // An empty result shows the no-data state and leaves pageIndex unchanged.
                        if (requestResult.totalRecorder > 0) {
                            loadSuccess();
                            if (pageIndex == 1) {
                                taskList.clear();
                                taskList.addAll(requestResult.tasks);
                                // A new adapter for each first page; later pages reuse it through
                                // notifyDataSetChanged.
                                taskFragmentAdapter = new TaskFragmentAdapter();
                                super_recycler_view.setAdapter(taskFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                taskList.addAll(requestResult.tasks);
                                taskFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        //请求失败
                        if(pageIndex==1){
                            loadNonet();
                            ToastUtils.shortErrorMsg(context,returnCode);
                        }else {
                            ToastUtils.shortErrorMsg(context,returnCode);
                        }
                        // A server-side error code is handled like a network failure: undo the
                        // increment.
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply is treated as a network failure.
                    if(pageIndex==1){
                        loadNonet();
                    }else {
                        ToastUtils.shortgmsg(context,getString(R.string.net_error));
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
        // Only the detail screens started from bindListener use UPDATE_DATA; RESULT_OK reloads
        // from page 1 with the loading state.
        if(requestCode==UPDATE_DATA){
            if(resultCode==Activity.RESULT_OK){
                isFirst=true;
                pageIndex=0;
                getData();
            }
        }
    }

    private void bindListener() {

        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Statuses 0, 1, 2 and 5 open JobQueueUnExcuteDetailActivity, every other status
                // opens JobQueueUnConfirmedDetailActivity; both get sm_task_id and report back
                // under UPDATE_DATA.
                if (taskList.get(position).status == 0 || taskList.get(position).status == 1 || taskList.get(position).status == 2
                 || taskList.get(position).status==5) {
                    Intent intent = new Intent(context, JobQueueUnExcuteDetailActivity.class);
                    intent.putExtra("sm_task_id", taskList.get(position).sm_task_id);
                    startActivityForResult(intent, UPDATE_DATA);
                } else {
                    Intent intent = new Intent(context, JobQueueUnConfirmedDetailActivity.class);
                    intent.putExtra("sm_task_id", taskList.get(position).sm_task_id);
                    startActivityForResult(intent, UPDATE_DATA);
                }
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, whose reply replaces the list.
        pageIndex = 0;
        getData();
    }
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the load-more progress view straight away, whether or not another page is fetched.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // Fetch only while rows are missing: with totalRecorder 45 and pageSize 20, pages 1 and 2
        // give 40 rows so page 3 is requested, after which 45 is not below 45 and loading stops.
        if (taskList.size() < requestResult.totalRecorder) {
            getData();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        taskList.clear();
        // pageIndex is not reset here; a failed first page has already rolled it back to 0, so
        // getData asks for page 1 again, showing the loading state because isFirst is set.
        isFirst=true;
        getData();
    }

    /**
     * Looks up each view of an item_jobqueue_task_list row once, so binding does not search the
     * layout again.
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
        public TextView tv_node_name;
        public LinearLayout ll_node;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_creater_tag = (TextView) itemView.findViewById(R.id.tv_creater_tag);
            tv_creater = (TextView) itemView.findViewById(R.id.tv_creater);
            tv_creater_time_tag = (TextView) itemView.findViewById(R.id.tv_creater_time_tag);
            tv_creater_time = (TextView) itemView.findViewById(R.id.tv_creater_time);
            tv_name_tag = (TextView)itemView.findViewById(R.id.tv_name_tag);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_task_name = (TextView) itemView.findViewById(R.id.tv_task_name);
            tv_expecte_time = (TextView) itemView.findViewById(R.id.tv_expecte_time);
            ll_cad = (LinearLayout) itemView.findViewById(R.id.ll_cad);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_node_name = (TextView) itemView.findViewById(R.id.tv_node_name);
            ll_node = (LinearLayout) itemView.findViewById(R.id.ll_node);
        }
    }


    /**
     * 任务列表适配器
     */
    class TaskFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_jobqueue_task_list, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            RequestResult.Task item = taskList.get(position);
            holder.tv_creater.setText(item.assign_name);
            holder.tv_creater_time.setText(TimeTools.parseTimeYmd(context,item.creat_time));
            // Three layouts: a task with a document name shows the CAD row with that name;
            // otherwise one with a node name shows the node row and the file name; otherwise both
            // rows are hidden and only the file name shows.
            if(!StringUtil.isNullOrEmpty(item.document_name)){
                holder.ll_cad.setVisibility(View.VISIBLE);
                holder.tv_name_tag.setText(getString(R.string.cad_name_colon));
                holder.tv_name.setText(item.document_name);
                holder.ll_node.setVisibility(View.GONE);
            }else{
                if(!StringUtil.isNullOrEmpty(item.node_name)){
                    holder.ll_cad.setVisibility(View.GONE);
                    holder.tv_node_name.setText(""+item.node_name);
                    holder.tv_name_tag.setText(getString(R.string.plan_name_colon));
                    holder.tv_name.setText(""+item.file_name);
                    holder.ll_node.setVisibility(View.VISIBLE);
                }else{
                    holder.ll_node.setVisibility(View.GONE);
                    holder.ll_cad.setVisibility(View.GONE);
                    holder.tv_name_tag.setText(getString(R.string.plan_name_colon));
                    holder.tv_name.setText(item.file_name);
                }
            }
            holder.tv_task_name.setText(item.task_name);
            holder.tv_expecte_time.setText(getString(R.string.finish_time_new)+TimeTools.parseTimeYMDHM(context,item.expect_end_time));
            // Status 1 or 2 shows as pending on gray, 5 as rejected on red, and any other value, 0
            // included, as to be confirmed on blue.
            if (item.status != 1 && item.status != 2) {
                if (item.status==5) {
                    holder.tv_state.setText(getString(R.string.be_rejected_two));
                    holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_red));
                } else {
                    holder.tv_state.setText(getString(R.string.to_be_confirmed));
                    holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
                }
            } else {
                holder.tv_state.setText(getString(R.string.pending));
                holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
            }
        }

        @Override
        public int getItemCount() {
            return taskList.size();
        }
    }

    /**
     * Every return to this screen reloads from page 1, replacing the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 0;
        getData();
    }
}
