/*
 * Searches one of three kinds of schedule data, chosen by the "type" intent extra: "2" searches
 * nodes inside one file, "3" searches plan files of the stored project group, and "1" searches
 * forum posts. onCreate reads the extras, binds the views, wires the search button and then
 * installs the one adapter that matches the mode. A search click sends a GET request through
 * xUtils HttpUtils. When errcode is "200", the nested "msg" JSON is parsed into a bean whose list
 * replaces that mode's backing field before the adapter is notified. Tapping a node or plan row
 * returns its ids to the caller through setResult, while tapping a post opens BbsDetailActivity.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmBBSLists;
import com.bralarel.ejianli.bean.SearchSmFile;
import com.bralarel.ejianli.bean.SearchSmNode;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.BitmapUtils;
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

/**
 * The search screen keeps three backing lists, one per mode; only the list whose adapter initData
 * created is ever shown.
 */
public class BbsSearchActivity extends BaseActivity {
    private EditText et_search_bbs_node;
    private TextView tv_bbs_search;
    private ListView lv_bbs_search;
    /**
     * Backs PlanAdapter in mode "3". A successful search replaces the reference, and the adapter
     * reads this field on every call, so it sees the new list.
     */
    private List<SearchSmFile.Result> results = new ArrayList<>();
    /**
     * Backs NodeAdapter in mode "2". It is reassigned or cleared by searchSmNode in the same way
     * as results.
     */
    private List<SearchSmNode.Result> nodeResults = new ArrayList<>();
    /**
     * Backs BbsListAdapter in mode "1". It is reassigned or cleared by searchSmBBS.
     */
    List<GetSmBBSLists.Post> posts = new ArrayList<>();
    /**
     * Mode code taken from the launching intent. It is compared with equals without a null check,
     * so callers must always pass the "type" extra.
     */
    private String type;
    private NodeAdapter nodeAdapter;
    private PlanAdapter planAdapter;
    /**
     * Read from SpUtils with a null default and sent by the plan and post searches.
     */
    private String project_group_id;
    /**
     * Passed in by the caller and sent only by the node search.
     */
    private String file_id;
    private BbsListAdapter bbsListAdapter;

    /**
     * The order matters: fetchIntent must run before initData, which reads type, and bindViews
     * must run before bindListener and initData, which use the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_bbs_search);
        fetchIntent();
        bindViews();
        bindListener();
        initData();

    }

    /**
     * Sets the title and creates only the adapter for the current mode, so the other two adapter
     * fields stay null. Any other type value leaves the list without an adapter and the title
     * unchanged.
     */
    private void initData() {
        if (type.equals("2")) {
            setBaseTitle(getString(R.string.select_search));
            nodeAdapter = new NodeAdapter();
            lv_bbs_search.setAdapter(nodeAdapter);
        } else if (type.equals("3")) {
            setBaseTitle(getString(R.string.select_plan));
            planAdapter = new PlanAdapter();
            lv_bbs_search.setAdapter(planAdapter);
        } else if (type.equals("1")) {
            setBaseTitle(getString(R.string.search_post));
            bbsListAdapter = new BbsListAdapter();
            lv_bbs_search.setAdapter(bbsListAdapter);
        }
    }

    /**
     * The search button runs the request that matches the mode, using the trimmed input, so text
     * of only spaces counts as empty.
     */
    private void bindListener() {
        tv_bbs_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("2")) {//搜索节点
                    if (!StringUtil.isNullOrEmpty(et_search_bbs_node.getText().toString().trim())) {
                        searchSmNode(file_id, et_search_bbs_node.getText().toString().trim());
                    } else {
                        // Empty input in node mode still searches, and searchSmNode then leaves
                        // the name filter out of the query.
                        searchSmNode(file_id, "");
                    }
                } else if (type.equals("3")) {//搜索计划
                    if (!StringUtil.isNullOrEmpty(et_search_bbs_node.getText().toString().trim())) {
                        searchSmFile(et_search_bbs_node.getText().toString().trim());
                    } else {
                        // Plan mode does the same as node mode: an empty input sends the request
                        // without a name parameter.
                        searchSmFile("");
                    }
                } else if (type.equals("1")) {//搜索帖子
                    // Post mode refuses a blank query and shows a toast instead of sending a
                    // request.
                    if (!TextUtils.isEmpty(et_search_bbs_node.getText().toString().trim())) {
                        searchSmBBS(et_search_bbs_node.getText().toString().trim());
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.search_not_null));
                    }
                }
            }
        });
    }

    /**
     * Builds a GET request carrying the shared headers and file_id, plus "name" only when it is
     * non-empty, and sends it asynchronously.
     */
    private void searchSmNode(String file_id, String name) {
        String url = ConstantUtils.searchSmNode;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("file_id", file_id);
        if (name != null && !name.equals("")) {
            params.addQueryStringParameter("name", name);
        }
        UtilLog.i("tag", file_id + "--" + name);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called before the body is checked, so the loading state ends even when the
                // server returns an error code.
                loadSuccess();
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    // errcode is compared as a string. If "errcode" or "msg" is missing, getString
                    // throws, and the catch below only prints the trace and leaves the list as it
                    // was.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // "msg" holds another JSON document, which JsonUtils turns into the
                        // SearchSmNode bean.
                        SearchSmNode searchSmNode = JsonUtils.ToGson(msg, SearchSmNode.class);
                        if (searchSmNode.results != null && searchSmNode.results.size() > 0) {
                            // Swapping the reference is enough because NodeAdapter reads
                            // nodeResults each time it needs data.
                            nodeResults = searchSmNode.results;
                            nodeAdapter.notifyDataSetChanged();
                        } else {
                            // An empty or absent result clears the shown rows, so stale hits from
                            // an earlier search do not stay on screen under the "no data" toast.
                            nodeResults.clear();
                            nodeAdapter.notifyDataSetChanged();
                            ToastUtils.imgmsg(context, getString(R.string.no_data), false);
                        }
                    } else {
                        // Any non-200 code is shown through shortErrorMsg, and the list is left
                        // untouched.
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure only a toast appears; loadSuccess is not called here and
                // the list keeps its previous rows.
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        });
    }

    /**
     * Same flow as searchSmNode, but it is keyed by project_group_id and fills results for
     * PlanAdapter.
     */
    private void searchSmFile(String name) {
        String url = ConstantUtils.searchSmFile;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        if (name != null && !name.equals("")) {
            params.addQueryStringParameter("name", name);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // Parses the nested "msg" JSON into a SearchSmFile bean, whose results
                        // list feeds PlanAdapter.
                        SearchSmFile searchSmFile = JsonUtils.ToGson(msg, SearchSmFile.class);
                        if (searchSmFile.results != null && searchSmFile.results.size() > 0) {
                            results = searchSmFile.results;
                            planAdapter.notifyDataSetChanged();
                        } else {
                            // Clears the shared list so an empty answer empties the view instead
                            // of leaving the last hits.
                            results.clear();
                            planAdapter.notifyDataSetChanged();
                            ToastUtils.imgmsg(context, getString(R.string.no_data), false);
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        });
    }

    /**
     * Same flow again for forum posts. Here the search text goes in a parameter named "post_name",
     * and the parsed GetSmBBSLists.posts list feeds BbsListAdapter.
     */
    private void searchSmBBS(String name) {
        String url = ConstantUtils.searchSmBBS;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        if (name != null && !name.equals("")) {
            params.addQueryStringParameter("post_name", name);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetSmBBSLists getSmBBSLists = JsonUtils.ToGson(msg, GetSmBBSLists.class);
                        if (getSmBBSLists.posts != null && getSmBBSLists.posts.size() > 0) {
                            posts = getSmBBSLists.posts;
                            bbsListAdapter.notifyDataSetChanged();
                        } else {
                            // An empty post result clears the previous posts before the toast is
                            // shown.
                            posts.clear();
                            bbsListAdapter.notifyDataSetChanged();
                            ToastUtils.imgmsg(context, getString(R.string.no_data), false);
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        });
    }

    private void bindViews() {
        et_search_bbs_node = (EditText) findViewById(R.id.et_search_bbs_node);
        tv_bbs_search = (TextView) findViewById(R.id.tv_bbs_search);
        lv_bbs_search = (ListView) findViewById(R.id.lv_bbs_search);
    }

    /**
     * Reads the mode and file id from the launching intent, and the project group id from shared
     * preferences with null as the default.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        file_id = intent.getStringExtra("file_id");
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
    }

    /**
     * Shows node search hits. getItemId returns 0 for every row, so row ids carry no meaning here.
     */
    private class NodeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nodeResults.size();
        }

        @Override
        public Object getItem(int position) {
            return nodeResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the view holder pattern: the layout is inflated and its views looked up only when
         * no recycled view is given. Every field that can differ between rows is then set on each
         * call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NoderViewHolder holder;
            if (convertView == null) {
                holder = new NoderViewHolder();
                convertView = View.inflate(context, R.layout.item_search_node, null);
                holder.tv_expect_start_time = (TextView) convertView.findViewById(R.id.tv_expect_start_time);
                holder.tv_expect_end_time = (TextView) convertView.findViewById(R.id.tv_expect_end_time);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tv_sb_progress = (TextView) convertView.findViewById(R.id.tv_sb_progress);
                holder.iv_pb_task = (ImageView) convertView.findViewById(R.id.iv_pb_task);
                holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
                holder.ll_item_content = (LinearLayout) convertView.findViewById(R.id.ll_item_content);
                holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                holder.ll_node = (LinearLayout) convertView.findViewById(R.id.ll_node);
                convertView.setTag(holder);
            } else {
                holder = (NoderViewHolder) convertView.getTag();
            }
            // The seek bar is looked up on every call rather than kept in the holder. It is
            // disabled so it only displays progress.
            SeekBar sb_plan = (SeekBar) convertView.findViewById(R.id.sb_plan);
            sb_plan.setEnabled(false);
            // percentage_work_complete must be an integer string; for example "45" sets the
            // progress to 45, and null falls back to 0.
            if (nodeResults.get(position).percentage_work_complete != null) {
                sb_plan.setProgress(Integer.parseInt(nodeResults.get(position).percentage_work_complete));
            } else {
                sb_plan.setProgress(0);
            }

            if (nodeResults.get(position).start_date != null) {
                holder.tv_expect_start_time.setText(TimeTools.parseTime(context, nodeResults.get(position).start_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_start_time.setText("");
            }
            if (nodeResults.get(position).end_date != null) {
                holder.tv_expect_end_time.setText(TimeTools.parseTime(context, nodeResults.get(position).end_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_end_time.setText("");
            }
            holder.tv_task_name.setText(nodeResults.get(position).task_name);
            // Shows the same value as text, so a null percentage reads "0%".
            holder.tv_sb_progress.setText((nodeResults.get(position).percentage_work_complete != null ? nodeResults.get(position).percentage_work_complete : "0") + "%");

            // The duration is counted only when both dates are present; otherwise the cycle text
            // is cleared for the recycled row.
            if (nodeResults.get(position).end_date != null && nodeResults.get(position).start_date != null) {
                int end_date = Integer.parseInt(nodeResults.get(position).end_date);
                int start_date = Integer.parseInt(nodeResults.get(position).start_date);
                // The dates are treated as counts of seconds, and the result counts days
                // inclusively with truncating division. For example, start 1000000 and end 1172800
                // give 172800 / 86400 + 1 = 3 days, and equal dates give 1. Both strings must fit
                // in an int for parseInt.
                long num = (end_date - start_date) / 86400 + 1;
                holder.tv_cycle.setText(num + getString(R.string.days));
            } else {
                holder.tv_cycle.setText("");
            }
            String task_status;
            // ahead_or_lag picks the status: "0" is not started, "1" is ahead by befor_day days
            // with the ahead icon, "2" is normal, and "3" is delayed by befor_day days with the
            // behind icon. Every branch sets the icon's visibility, so a recycled row never keeps
            // the icon of an earlier row.
            if (nodeResults.get(position).ahead_or_lag != null) {
                if (nodeResults.get(position).ahead_or_lag.equals("0")) { // 未开始
                    task_status = getString(R.string.no_started);
                    holder.iv_pb_task.setVisibility(View.GONE);
                } else if (nodeResults.get(position).ahead_or_lag.equals("1")) { // 提前
                    task_status = getString(R.string.advance) + nodeResults.get(position).befor_day + getString(R.string.days);
                    holder.iv_pb_task.setVisibility(View.VISIBLE);
                    holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_before));
                } else if (nodeResults.get(position).ahead_or_lag.equals("2")) { // 正常
                    task_status = getString(R.string.normal);
                    holder.iv_pb_task.setVisibility(View.GONE);
                } else if (nodeResults.get(position).ahead_or_lag.equals("3")) { // 延后
                    task_status = getString(R.string.delay) + nodeResults.get(position).befor_day + getString(R.string.days);
                    holder.iv_pb_task.setVisibility(View.VISIBLE);
                    holder.iv_pb_task.setImageDrawable(getResources().getDrawable(R.drawable.acc_plan_behind));
                } else {
                    task_status = "";
                    holder.iv_pb_task.setVisibility(View.GONE);
                }
            } else {
                task_status = "";
                holder.iv_pb_task.setVisibility(View.GONE);
            }
            holder.tv_task_status.setText(task_status);

            // The listener is set again on every call because it captures this row's position.
            holder.ll_node.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the launching intent as the result, so the caller gets back its own
                    // extras plus sm_id, file_id and sm_name.
                    Intent intent = getIntent();
                    intent.putExtra("sm_id", nodeResults.get(position).sm_id);
                    intent.putExtra("file_id", nodeResults.get(position).file_id);
                    intent.putExtra("sm_name",nodeResults.get(position).task_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Holder cached in the tag of each node row. getView fills only some of these fields.
     */
    static class NoderViewHolder {
        public ImageView iv_pb_task;
        public TextView tv_task_name;
        public TextView tv_sb_progress;
        public ImageView iv_menu;
        public TextView tv_expect_start_time;
        public TextView tv_expect_end_time;
        public TextView tv_task_status;
        public ImageView iv_task_list;
        public LinearLayout ll_item_content;
        public TextView tv_cycle;
        public TextView tv_type;
        public TextView tv_day;
        public LinearLayout ll_node;
        public TextView tv_rely_on;
        public View v_point;
        public SeekBar sb_plan;
    }

    /**
     * Lists plan file names from results. Like NodeAdapter, it gives every row the id 0.
     */
    private class PlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates item_plan_name once per recycled view and sets the name and the click listener
         * on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_plan_name, null);
                holder.tv_plan_name = (TextView) convertView.findViewById(R.id.tv_plan_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_plan_name.setText(results.get(position).file_name);
            // Tapping a plan returns its file_id and file_name on the launching intent with
            // RESULT_OK, then closes the screen.
            holder.tv_plan_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.putExtra("file_id", results.get(position).file_id);
                    intent.putExtra("file_name", results.get(position).file_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Holder for a plan row. It caches only the name view.
     */
    static class ViewHolder {
        public TextView tv_plan_name;
    }

    /**
     * Lists post search hits. One BitmapUtils instance, created with the adapter, loads the images
     * of all rows.
     */
    private class BbsListAdapter extends BaseAdapter {
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds a post row's title, avatar, author, time, text and counters. It also shows the
         * plan, node and first attachment only when the post has them.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BbsViewHolder holder;
            if (convertView == null) {
                holder = new BbsViewHolder();
                convertView = View.inflate(context, R.layout.item_bbs_list, null);
                holder.tv_post_name = (TextView) convertView.findViewById(R.id.tv_post_name);
                holder.iv_user_pic = (ImageView) convertView.findViewById(R.id.iv_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_insert_time = (TextView) convertView.findViewById(R.id.tv_insert_time);
                holder.tv_post_content = (TextView) convertView.findViewById(R.id.tv_post_content);
                holder.iv_first_mime = (ImageView) convertView.findViewById(R.id.iv_first_mime);
                holder.tv_viewed_number = (TextView) convertView.findViewById(R.id.tv_viewed_number);//浏览量
                holder.iv_prais_number = (ImageView) convertView.findViewById(R.id.iv_prais_number);//点赞图标
                holder.tv_prais_number = (TextView) convertView.findViewById(R.id.tv_prais_number);//点赞数量
                holder.iv_reply_number = (ImageView) convertView.findViewById(R.id.iv_reply_number);//回复图标
                holder.tv_reply_number = (TextView) convertView.findViewById(R.id.tv_reply_number);//回复数量
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.tv_node_name = (TextView) convertView.findViewById(R.id.tv_node_name);
                holder.tv_plan_name = (TextView) convertView.findViewById(R.id.tv_plan_name);
                holder.ll_plan = (LinearLayout) convertView.findViewById(R.id.ll_plan);
                holder.ll_node = (LinearLayout) convertView.findViewById(R.id.ll_node);
                convertView.setTag(holder);
            } else {
                holder = (BbsViewHolder) convertView.getTag();
            }
            holder.tv_post_name.setText(posts.get(position).post_name);
            // The default images are set again for each avatar because the attachment branch below
            // changes them to isloading on the same shared BitmapUtils. Without this, avatars
            // drawn after a post with attachments would show the attachment placeholder.
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.iv_user_pic, posts.get(position).user_pic);
            holder.tv_user_name.setText(posts.get(position).user_name);
            if (posts.get(position).insert_time != null) {
                // insert_time is formatted with TimeTools' BAR_YMD_HM pattern, and a null time
                // clears the text so a recycled row shows no old date.
                holder.tv_insert_time.setText(TimeTools.parseTime(context, posts.get(position).insert_time, TimeTools.BAR_YMD_HM));
            } else {
                holder.tv_insert_time.setText("");
            }
            holder.tv_post_content.setText(posts.get(position).post_content);
            // The view count is shown with a "No." prefix, for example 12 becomes "No.12".
            holder.tv_viewed_number.setText("No." + posts.get(position).viewed_number);
            // prais_number is numeric. Both branches give the same text, for example 5 gives "5"
            // and 0 gives "0".
            if (posts.get(position).prais_number != 0) {
                holder.tv_prais_number.setText("" + posts.get(position).prais_number);
            } else {
                holder.tv_prais_number.setText("0");
            }

            // reply_number is rendered the same way as the like count.
            if (posts.get(position).reply_number != 0) {
                holder.tv_reply_number.setText("" + posts.get(position).reply_number);
            } else {
                holder.tv_reply_number.setText("0");
            }
            // The plan strip is shown only for a non-empty file_name and hidden otherwise, which
            // also resets recycled rows.
            if (posts.get(position).file_name != null && !posts.get(position).file_name.equals("")) {
                holder.tv_plan_name.setText(posts.get(position).file_name);
                holder.ll_plan.setVisibility(View.VISIBLE);
            } else {
                holder.ll_plan.setVisibility(View.GONE);
            }
            // The node strip follows the same rule, using node_name.
            if (posts.get(position).node_name != null && !posts.get(position).node_name.equals("")) {
                holder.tv_node_name.setText(posts.get(position).node_name);
                holder.ll_node.setVisibility(View.VISIBLE);
            } else {
                holder.ll_node.setVisibility(View.GONE);
            }
            // Only the first attachment is previewed. The isloading defaults are set before
            // display so that they apply to this image.
            if (posts.get(position).mimes != null && posts.get(position).mimes.size() > 0) {
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
                bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
                bitmapUtils.display(holder.iv_first_mime, posts.get(position).mimes.get(0).mime);
                holder.iv_first_mime.setVisibility(View.VISIBLE);
            } else {
                holder.iv_first_mime.setVisibility(View.GONE);
            }
            holder.iv_prais_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Tapping a post opens its detail screen by bbs_id. Unlike node and plan rows, it does
            // not return a result or finish this screen.
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BbsDetailActivity.class);
                    intent.putExtra("bbs_id", posts.get(position).bbs_id);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Holder cached in the tag of each post row. getView fills every field of it.
     */
    static class BbsViewHolder {

        public TextView tv_post_name;
        public ImageView iv_user_pic;
        public TextView tv_user_name;
        public TextView tv_insert_time;
        public TextView tv_post_content;
        public ImageView iv_first_mime;
        public TextView tv_viewed_number;
        public ImageView iv_prais_number;
        public ImageView iv_reply_number;
        public TextView tv_reply_number;
        public TextView tv_prais_number;

        public LinearLayout ll_content;
        public TextView tv_node_name;
        public TextView tv_plan_name;
        public LinearLayout ll_plan;
        public LinearLayout ll_node;


    }
}
