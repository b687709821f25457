/*
 * Lists the comparative analyses of one file, whose file_id comes from the intent, and sends each
 * row on to follow-up screens. getDate fetches the list on every onResume, on pull-to-refresh and
 * on reload. Each successful non-empty response replaces analyzeLists and installs a fresh
 * XlvAdapter that reads that field directly. Tapping a row opens AnalysisDetailActivity, a long
 * press opens a popup leading to AssignComparativeAnalysisTaskActivity, and a row's list icon
 * opens ComparativeAnalysisListActivity. isFirst and lastRefreshTime carry state between fetches.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetAnalyzeLists;
import com.bralarel.ejianli.ui.BaseActivity;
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

/**
 * @describe 对比分析
 */
public class ComparativeAnalysisActivity extends BaseActivity {
    private XListView xlv_base;
    private XlvAdapter xlvAdapter;
    private String token;
    /**
     * Backing data for XlvAdapter and the click handlers; getDate replaces it wholesale on
     * success, and it is cleared before a refresh or reload.
     */
    private List<GetAnalyzeLists.AnalyzeList> analyzeLists = new ArrayList<>();
    private String file_id;
    /**
     * Stays true until the first non-empty load succeeds; while true, getDate shows the page-level
     * loading state instead of the progress dialog, so empty or failed results keep the first-load
     * look on the next try.
     */
    private boolean isFirst = true;
    /**
     * Start time of the previous request, shown as the refresh label on the next fetch; null
     * before the first fetch.
     */
    private String lastRefreshTime = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // fetchIntent must supply file_id before any fetch, and bindViews must run before initData
        // and bindListener use xlv_base; the first fetch comes from onResume, which follows
        // onCreate.
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        initData();
        bindListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list after the user returns from the detail or
        // assign screens.
        getDate();
    }

    private void bindListener() {
        xlv_base.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying first removes stale rows from the screen while the new
                // request runs.
                analyzeLists.clear();
                if (xlvAdapter != null) xlvAdapter.notifyDataSetChanged();
                getDate();
            }

            // Left empty because initData disables pull-to-load-more.
            @Override
            public void onLoadMore() {

            }
        });
        xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AnalysisDetailActivity.class);
                // The position is shifted down by one before indexing, so list position 1 maps to
                // analyzeLists index 0.
                intent.putExtra("sm_analyze_id", analyzeLists.get(position - 1).sm_analyze_id);
                intent.putExtra("analyze_name", analyzeLists.get(position - 1).analyze_name);
                startActivity(intent);
            }
        });
        xlv_base.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same one-row offset as the click handler; returning true consumes the
                // long press so the plain item click does not also fire.
                showAssignTask(analyzeLists.get(position - 1));
                return true;
            }
        });
    }

    /**
     * Shows a centred popup whose only active actions are cancel and assign; the delete entry is
     * hidden. Its width is 80% of the screen, for example 864 px on a 1080 px screen, and the
     * activity is dimmed to 0.7 alpha while it is open.
     */
    private void showAssignTask(final GetAnalyzeLists.AnalyzeList analyzeList) {
        final PopupWindow pw_assign_task = new PopupWindow(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        pw_assign_task.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_assign_task.setWidth((int) (screenWidth * 0.8));
        View view = View.inflate(context, R.layout.pw_assign_task, null);
        TextView tv_task_assign = (TextView) view.findViewById(R.id.tv_task_assign);
        TextView tv_delete_plan = (TextView) view.findViewById(R.id.tv_delete_plan);
        TextView tv_pw_dissmiss = (TextView) view.findViewById(R.id.tv_pw_dissmiss);
        // The dismiss listener below restores full alpha however the popup closes.
        Util.setScreenAlpha(this, 0.7f);
        pw_assign_task.setContentView(view);
        pw_assign_task.setBackgroundDrawable(new BitmapDrawable());
        pw_assign_task.setFocusable(true);
        pw_assign_task.setOutsideTouchable(true);
        pw_assign_task.showAtLocation(xlv_base, Gravity.CENTER, 0, 0);
        // INVISIBLE rather than GONE keeps the delete row's space in the layout.
        tv_delete_plan.setVisibility(View.INVISIBLE);
        tv_pw_dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_assign_task.dismiss();
            }
        });
        //布置任务
        tv_task_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_assign_task.dismiss();
                Intent intent = new Intent(context, AssignComparativeAnalysisTaskActivity.class);
                intent.putExtra("analyze_id", analyzeList.sm_analyze_id);
                intent.putExtra("file_id", analyzeList.file_id);
                startActivity(intent);
            }
        });
        pw_assign_task.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(ComparativeAnalysisActivity.this, 1.0f);
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Empties the old data before the new request, so a failed reload does not keep the
        // previous results in analyzeLists.
        analyzeLists.clear();
        getDate();
    }

    /**
     * Sends a GET with the shared request headers and file_id as a query parameter. The errcode
     * must be the string "200" before msg is parsed into GetAnalyzeLists. An empty or missing list
     * calls loadNoData, any other errcode or a transport failure calls loadNonet, and a
     * JSONException is only printed.
     */
    private void getDate() {
        String url = ConstantUtils.getSmAnalyzeLists;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("file_id", file_id);
        // A dialog is created on every call but is shown only after the first successful load;
        // both callbacks dismiss it only if it is showing.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        if (isFirst) loadStart();
        else dialog.show();
        // The label shows when the previous fetch began, and then the current time is stored for
        // the next fetch. substring(0, 17) keeps the first 17 characters and throws if the string
        // is shorter.
        if (lastRefreshTime != null) xlv_base.setRefreshTime(lastRefreshTime);
        lastRefreshTime = TimeTools.getCurTime().substring(0, 17);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFile", responseInfo.result.toString());
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                loadSuccess();
                xlv_base.stopRefresh();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetAnalyzeLists getAnalyzeLists = JsonUtils.ToGson(msg, GetAnalyzeLists.class);
                        if (getAnalyzeLists.analyzeLists != null && getAnalyzeLists.analyzeLists.size() > 0) {
                            // The adapter reads this field directly, so reassigning it and
                            // attaching a new adapter is enough to show the new rows.
                            analyzeLists = getAnalyzeLists.analyzeLists;
                            xlvAdapter = new XlvAdapter();
                            xlv_base.setAdapter(xlvAdapter);
                            isFirst = false;
                        } else loadNoData();
                    } else loadNonet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                xlv_base.stopRefresh();
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });
    }

    private void initData() {
        setBaseTitle(getString(R.string.analysis));
        xlv_base.setPullLoadEnable(false);
        xlv_base.setPullRefreshEnable(true);

    }

    private void bindViews() {
        xlv_base = (XListView) findViewById(R.id.xlv_base);
    }

    private void fetchIntent() {
        file_id = getIntent().getStringExtra("file_id");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private class XlvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return analyzeLists.size();
        }

        @Override
        public Object getItem(int position) {
            return analyzeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_compare_analy, null);
                holder.tv_insert_time = (TextView) convertView.findViewById(R.id.tv_insert_time);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_user_type = (TextView) convertView.findViewById(R.id.tv_user_type);
                holder.iv_my_task_point = (ImageView) convertView.findViewById(R.id.iv_my_task_point);
                holder.iv_task_list = (ImageView) convertView.findViewById(R.id.iv_task_list);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            holder.tv_insert_time.setText(TimeTools.parseTime(context, analyzeLists.get(position).insert_time, TimeTools.BAR_YMD_HM));
            String type = null;
            // Maps the type code to a label; for example, "3" gives the season string and "8" the
            // master plan string. Null or any code outside 1 to 8 leaves type null, so the type
            // text is cleared.
            if (analyzeLists.get(position).type != null && analyzeLists.get(position).type.equals("1"))
                type = getString(R.string.year_hint);
            else if ("2".equals(analyzeLists.get(position).type)) type = getString(R.string.half_a_year);
            else if ("3".equals(analyzeLists.get(position).type)) type = getString(R.string.season);
            else if ("4".equals(analyzeLists.get(position).type)) type = getString(R.string.month_hint);
            else if ("5".equals(analyzeLists.get(position).type)) type = getString(R.string.week_hint);
            else if ("6".equals(analyzeLists.get(position).type)) type = getString(R.string.other_hint);
            else if ("7".equals(analyzeLists.get(position).type)) type = getString(R.string.standard_time_limit);
            else if ("8".equals(analyzeLists.get(position).type)) type = getString(R.string.master_plan);
            holder.tv_task_name.setText(analyzeLists.get(position).analyze_name);
            holder.tv_type.setText(type);
            holder.tv_user_name.setText(analyzeLists.get(position).user_name);
            holder.tv_user_type.setText(analyzeLists.get(position).user_type);
            // Both branches set visibility because a recycled row view would otherwise keep the
            // previous row's marker.
            if (analyzeLists.get(position).my_task > 0) holder.iv_my_task_point.setVisibility(View.VISIBLE);
            else holder.iv_my_task_point.setVisibility(View.GONE);
            // The listener is reset on every bind so that a recycled icon captures this row's
            // position rather than an earlier one.
            holder.iv_task_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ComparativeAnalysisListActivity.class);
                    intent.putExtra("analyze_id", analyzeLists.get(position).sm_analyze_id);
                    intent.putExtra("file_id", analyzeLists.get(position).file_id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row view is first
     * inflated.
     */
    static class ViewHolder {
        public TextView tv_insert_time;
        public TextView tv_type;
        public TextView tv_task_name;
        public TextView tv_user_name;
        public TextView tv_user_type;
        public ImageView iv_my_task_point;
        public ImageView iv_task_list;
    }
}
