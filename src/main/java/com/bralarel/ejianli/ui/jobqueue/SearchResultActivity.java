/*
 * Runs a task search from criteria in the launch Intent and lists the matches. onCreate reads the
 * extras, then calls getCadData when design_document_id is non-empty and getData otherwise. The
 * same choice is made again when a detail screen returns RESULT_OK and when the reload view is
 * tapped. Both requests send a GET and read errcode and msg from the response. On errcode "200"
 * they copy the parsed tasks into taskList and attach a new SearchTaskAdapter. The adapter binds
 * rows from taskList and the item-click listener indexes into it, so a row and its click refer to
 * the same entry.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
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
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索任务结果
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * Request code used for both detail screens; onActivityResult searches again only for this
     * code together with RESULT_OK.
     */
    private static final int UPDATE_DATA = 1;
    private SuperRecyclerView super_recycler_view;
    private RelativeLayout rl_back;
    private String start_date;
    private String end_date;
    private String task_name;
    private SearchTaskBean searchTaskBean;
    /**
     * Filled in place (clear, then addAll) only when a search returns at least one task; an empty
     * or failed result leaves the earlier contents untouched.
     */
    private List<SearchTaskBean.TaskBean> taskList = new ArrayList<>();
    private SearchTaskAdapter searchTaskAdapter;
    private String sm_id;   //模型ID
    private String design_document_id; //模型文件ID
    private String file_id; //工程文件ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_search_result,R.id.ll_top, R.id.super_recycler_view);
        fetchIntent();
        bindView();
        setListener();
        // A model-file id selects the document endpoint, and sm_id and file_id are then not sent.
        // This test must stay the same in onActivityResult and onReloadClick.
        if (!TextUtils.isEmpty(design_document_id)) { //模型文件
            getCadData();
        } else {
            getData(); //平台文件
        }
    }

    private void bindView() {
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Status "1", "2" or "5" opens JobQueueUnExcuteDetailActivity. Every other value,
                // including "0", "3", "4" or null, opens JobQueueUnConfirmedDetailActivity. Either
                // way only sm_task_id is passed, and the result comes back under UPDATE_DATA.
                if ("1".equals(taskList.get(position).status) || "2".equals(taskList.get(position).status)
                        || "5".equals(taskList.get(position).status)) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that finishes with any other result code, or through back, leaves the
        // list as it is.
        if (requestCode == UPDATE_DATA && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(design_document_id)) { //模型文件
                getCadData();
            } else {
                getData(); //平台文件
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        if (!TextUtils.isEmpty(design_document_id)) { //模型文件
            getCadData();
        } else {
            getData(); //平台文件
        }
    }

    private void fetchIntent() {
        start_date = getIntent().getStringExtra("start_date");
        end_date = getIntent().getStringExtra("end_date");
        task_name = getIntent().getStringExtra("task_name");
        sm_id = getIntent().getStringExtra("sm_id");
        file_id = getIntent().getStringExtra("file_id");
        design_document_id = getIntent().getStringExtra("design_document_id");
    }

    /**
     * 获取搜索数据
     */

    private void getData() {
        // Searches the platform-file endpoint. task_name is always sent. The two times, file_id
        // and sm_id are added only when non-empty, so an omitted criterion is never sent as an
        // empty parameter.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.getSmFileTaskSearch;
        // A cache expiry of zero keeps HttpUtils from answering a repeated identical GET from its
        // cache, such as the refresh after a detail screen.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("task_name", task_name);
        if (!TextUtils.isEmpty(start_date)) {
            params.addQueryStringParameter("start_time", start_date);
        }
        if (!TextUtils.isEmpty(end_date)) {
            params.addQueryStringParameter("end_time", end_date);
        }
        if (!TextUtils.isEmpty(file_id)) {
            params.addQueryStringParameter("file_id", file_id);
        }
        if (!TextUtils.isEmpty(sm_id)) {
            params.addQueryStringParameter("sm_id", sm_id);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // A transport failure gives the same no-network state as a bad response, plus the
                // generic network-error toast.
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Both keys must be present. A missing errcode or msg makes getString throw,
                    // and the catch below turns that into the no-network state, as it does for
                    // unparsable text.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as text; getString converts a numeric 200 to "200", so
                    // that also matches.
                    if (errcode.equals("200")) {
                        // msg holds the payload that JsonUtils.ToGson turns into SearchTaskBean.
                        // loadSuccess runs before the emptiness check, and loadNoData follows when
                        // tasks is null or empty.
                        searchTaskBean = JsonUtils.ToGson(msg, SearchTaskBean.class);
                        loadSuccess();
                        if (searchTaskBean.tasks != null && searchTaskBean.tasks.size() > 0) {
                            taskList.clear();
                            taskList.addAll(searchTaskBean.tasks);
                            // Each successful search creates a new adapter instead of notifying
                            // the old one, so the RecyclerView rebinds from the refreshed
                            // taskList.
                            searchTaskAdapter = new SearchTaskAdapter();
                            super_recycler_view.setAdapter(searchTaskAdapter);
                            super_recycler_view.setLoadingMore(false);
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than "200" shows the no-network state and passes the
                        // code to ToastUtils.shortErrorMsg.
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * 获取搜索数据  模型文件
     */

    private void getCadData() {
        // Searches the model-document endpoint, following the same steps as getData. It differs
        // only in the URL and in sending design_document_id instead of file_id and sm_id. A change
        // to response handling has to be made in both methods.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        String url = ConstantUtils.getSmDocTaskSearch;
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("task_name", task_name);
        if (!TextUtils.isEmpty(start_date)) {
            params.addQueryStringParameter("start_time", start_date);
        }
        if (!TextUtils.isEmpty(end_date)) {
            params.addQueryStringParameter("end_time", end_date);
        }
        // Callers reach this method only when design_document_id is non-empty, so in practice the
        // parameter is always added.
        if (!TextUtils.isEmpty(design_document_id)) {
            params.addQueryStringParameter("design_document_id", design_document_id);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        searchTaskBean = JsonUtils.ToGson(msg, SearchTaskBean.class);
                        loadSuccess();
                        if (searchTaskBean.tasks != null && searchTaskBean.tasks.size() > 0) {
                            taskList.clear();
                            taskList.addAll(searchTaskBean.tasks);
                            searchTaskAdapter = new SearchTaskAdapter();
                            super_recycler_view.setAdapter(searchTaskAdapter);
                            super_recycler_view.setLoadingMore(false);
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    //施工模型，任务数据
    private class SearchTaskBean implements Serializable {
        public List<TaskBean> tasks;

        public class TaskBean implements Serializable {
            public String expect_end_time;
            public String assign_name;
            public String assign_user_id;
            public String creat_time;
            public String sm_analyze_id;
            public String sm_task_id;
            public String task_name;
            public String node_name;    //节点名称
            public String file_name;
            /**
             * Read by the click listener, which picks a detail screen, and by the adapter, which
             * sets label and background; the two group the same values differently.
             */
            public String status;
            public String analyze_name;
            public String document_name;
            public String document_type;
            public String document_mime;
            public String file_id;
        }
    }

    /**
     * Looks up each row view once per inflated row, so onBindViewHolder only sets text and
     * visibility.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_creater;//分派给谁
        public TextView tv_creater_time;//分派的时间
        public TextView tv_task_name;
        public TextView tv_name;
        public TextView tv_name_tag;
        public TextView tv_expecte_time;//预计完成时间
        public TextView tv_creater_tag;
        public TextView tv_creater_time_tag;
        public LinearLayout ll_cad;
        public LinearLayout ll_node;    //分派节点名称
        public TextView tv_node_name;   //节点名称
        public TextView tv_state;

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

    class SearchTaskAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_jobqueue_about_list, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // The row subject is chosen in order. A non-empty document_name shows the CAD block
            // with that name. Otherwise a non-empty node_name shows the node block, with file_name
            // under the plan label. Otherwise both blocks are hidden and only file_name is shown.
            // Example: document_name null and node_name "A" takes the node branch.
            SearchTaskBean.TaskBean taskBean = taskList.get(position);
            holder.tv_creater.setText(taskBean.assign_name);
            holder.tv_creater_time.setText(TimeTools.parseTimeYmd(context, taskBean.creat_time));
            if (!StringUtil.isNullOrEmpty(taskBean.document_name)) {
                holder.ll_cad.setVisibility(View.VISIBLE);  //CAD
                holder.ll_node.setVisibility(View.GONE);    //节点
                holder.tv_name_tag.setText("" + getString(R.string.cad_name_colon));
                holder.tv_name.setText(taskBean.document_name);
            } else if (!StringUtil.isNullOrEmpty(taskBean.node_name)) {
                holder.ll_node.setVisibility(View.VISIBLE); //节点
                holder.ll_cad.setVisibility(View.GONE);     //CAD
                holder.tv_node_name.setText(taskBean.node_name);
                holder.tv_name_tag.setText(getString(R.string.plan_name_colon));
                holder.tv_name.setText(taskBean.file_name);
            } else {    //CAD文件名称和节点名称都为空，则属于其他类型的工程文件
                holder.ll_cad.setVisibility(View.GONE);      //CAD
                holder.ll_node.setVisibility(View.GONE);       //节点
                holder.tv_name_tag.setText(getString(R.string.plan_name_colon));
                holder.tv_name.setText(taskBean.file_name);
            }

            holder.tv_task_name.setText(taskBean.task_name);
            holder.tv_expecte_time.setText(getString(R.string.expected_time_colon) + TimeTools.parseTimeYmd(context, taskBean.expect_end_time));
            // Status "0", "1" and "2" share the pending label; "3" and "4" each have their own;
            // "5" depends on the viewer. Any other value sets nothing, so a recycled row keeps the
            // label and colour it last showed.
            if ("0".equals(taskBean.status) || "1".equals(taskBean.status) || "2".equals(taskBean.status)) {
                holder.tv_state.setText(getString(R.string.pending));
                holder.tv_state.setBackgroundColor(Color.parseColor("#e2e2e2"));
            } else if ("3".equals(taskBean.status)) {
                holder.tv_state.setText(getString(R.string.to_be_confirmed));
                holder.tv_state.setBackgroundColor(Color.parseColor("#656666"));
            } else if ("4".equals(taskBean.status)) {
                holder.tv_state.setText(getString(R.string.confirmed));
                holder.tv_state.setBackgroundColor(Color.parseColor("#24a3c8"));
            } else if ("5".equals(taskBean.status)) {
                UserResult userResult = Util.getCurrentUser(context);
                // For status "5", a logged-in user who is the task's assignee sees be_rejected;
                // any other user sees be_rejected_two.
                if (userResult.user.user_id.equals(taskBean.assign_user_id)) { //被退回
                    holder.tv_state.setText(getString(R.string.be_rejected));
                } else { //已退回
                    holder.tv_state.setText(getString(R.string.be_rejected_two));
                }
                holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_red));
            }
        }

        @Override
        public int getItemCount() {
            // Counts taskList directly, so the row count matches the list the click listener
            // indexes.
            return taskList.size();
        }
    }

}
