/*
 * Shows the details of one schedule analysis. onCreate reads sm_analyze_id and analyze_name from
 * the Intent, binds views, sets the title and then requests the analysis with a GET to
 * getSmAnalyzeParticular/<id>. If errcode is "200" and msg parses to a GetSmAnalyzeParticular with
 * at least one node, the activity fills the shared nodes list and notes, puts a describe icon on
 * the title bar and attaches LvAdapter. Any other outcome switches the page to its no-data or
 * no-network state. The describe icon opens a popup with the notes and dims the screen, and
 * LvAdapter renders one row per node with dates, cycle length, ahead/lag status and a read-only
 * progress bar.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmAnalyzeParticular;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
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

public class AnalysisDetailActivity extends BaseActivity {

    private String sm_analyze_id;
    private String token;
    /**
     * This list is replaced wholesale by the parsed node list on a successful load. LvAdapter
     * reads it on every getCount and getView call.
     */
    private List<GetSmAnalyzeParticular.Node> nodes = new ArrayList<GetSmAnalyzeParticular.Node>();

    private LinearLayout ll_content;
    private TextView tv_task_name;
    private View v_point;
    private TextView tv_expect_end_time;
    private TextView tv_actual_start;
    private TextView tv_actual_end;
    private TextView tv_reply_on;
    private ListView lv_schedule_task_detail;
    private LvAdapter lvAdapter;
    private String analyze_name;
    /**
     * Stays null until a load with nodes succeeds. onRight1Click uses that null check to choose
     * between the popup and a toast.
     */
    private String notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_analysis_detail);
        fetchIntent();
        bindViews();
        initData();
        getData();
    }

    /**
     * 获取分析详情数据
     *
     */
    private void getData() {
        // The analysis id is appended as the last path segment of the endpoint.
        String url = ConstantUtils.getSmAnalyzeParticular+"/"+sm_analyze_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Request headers are added by Util.putRequestParamsHeader before the call is sent.
        Util.putRequestParamsHeader(context, params);

        // The page stays in its loading state until a callback runs. onSuccess first calls
        // loadSuccess and may then switch to loadNoData or loadNonet; onFailure goes straight to
        // loadNonet.
        loadStart();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFile",responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is compared as a string, and msg carries the payload as JSON text
                    // that JsonUtils.ToGson parses a second time.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if(errcode.equals("200")){
                        GetSmAnalyzeParticular getSmAnalyzeParticular = JsonUtils.ToGson(msg, GetSmAnalyzeParticular.class);
                        // A missing or empty node list counts as no data even if notes are
                        // present. notes and the describe icon are set only in this branch.
                        if(getSmAnalyzeParticular.nodes!=null&&getSmAnalyzeParticular.nodes.size()>0){
                            notes = getSmAnalyzeParticular.notes;
                            setRight1ResouceId(R.drawable.describe);
                            nodes = getSmAnalyzeParticular.nodes;
                            lvAdapter = new LvAdapter();
                            lv_schedule_task_detail.setAdapter(lvAdapter);
                        }else {
                            loadNoData();
                        }
                    }else {
                        // Any errcode other than "200" is shown with the same no-network state as
                        // a failed request.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });

    }

    private void initData() {
        // Falls back to the generic analysis-details title when the caller passed no analyze_name.
        if(analyze_name!=null){
            setBaseTitle(analyze_name);
        }else {
            setBaseTitle(getString(R.string.analysis_details));
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Before a successful load, or when the loaded data had no nodes, notes is null, so the
        // user gets a toast instead of the popup.
        if(notes!=null){
            showDescribePW();
        }else {
            ToastUtils.shortgmsg(context,getString(R.string.no_description));
        }
    }

    /**
     * 显示描述
     *
     */
    private void showDescribePW() {
        final PopupWindow pw_show_describe = new PopupWindow(context);
        pw_show_describe.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw_show_describe.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_describe, null);
        TextView tv_nodes = (TextView) view.findViewById(R.id.tv_nodes);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

        tv_nodes.setText(notes);

        // The screen is dimmed to 0.7 alpha while the popup is open. The dismiss listener restores
        // it to 1.
        Util.setScreenAlpha(this,0.7f);

        pw_show_describe.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup or the back key dismiss it.
        pw_show_describe.setBackgroundDrawable(new BitmapDrawable());
        pw_show_describe.setFocusable(true);
        pw_show_describe.setOutsideTouchable(true);

        pw_show_describe.showAtLocation(ll_content, Gravity.CENTER_VERTICAL, 0, 0);

        // The dismiss listener restores full alpha on every way the popup can close. The close
        // button also restores it itself before returning.
        pw_show_describe.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AnalysisDetailActivity.this,1f);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_show_describe.dismiss();
                Util.setScreenAlpha(AnalysisDetailActivity.this,1f);
            }
        });
    }

    private void bindViews() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        v_point = findViewById(R.id.v_point);
        tv_expect_end_time = (TextView) findViewById(R.id.tv_expect_end_time);
        tv_actual_start = (TextView) findViewById(R.id.tv_actual_start);
        tv_actual_end = (TextView) findViewById(R.id.tv_actual_end);
        tv_reply_on = (TextView) findViewById(R.id.tv_reply_on);
        lv_schedule_task_detail = (ListView) findViewById(R.id.lv_schedule_task_detail);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        sm_analyze_id = intent.getStringExtra("sm_analyze_id");

        // The token is read from SpUtils under "token", with null when none is stored.
        token = SpUtils.getInstance(context).get("token", null);
        analyze_name = intent.getStringExtra("analyze_name");
    }

    static class ViewHolder{
        public TextView tv_number;
        public TextView tv_expect_start_time;
        public TextView tv_expect_end_time;
        public TextView tv_actual_start_time;
        public TextView tv_actual_end_time;
        public TextView tv_rely_on;
        public TextView tv_sb_progress;
        public TextView tv_task_name;
        public TextView tv_task_status;
        public TextView tv_cycle;
        public SeekBar sb_plan;
        public ImageView iv_pb_task;
        public LinearLayout ll_item_content;
        public ImageView iv_task_list;
        public ImageView iv_menu;
    }

    /**
     * Renders the nodes list. getCount and getItem index it directly, so it must be the list the
     * adapter was attached for.
     */
    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated and their views looked up only once per recycled row; later calls
            // reuse the holder stored in the view's tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(context,R.layout.item_compare_list,null);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.tv_expect_start_time = (TextView) convertView.findViewById(R.id.tv_expect_start_time);
                holder.tv_expect_end_time = (TextView) convertView.findViewById(R.id.tv_expect_end_time);
                holder.tv_actual_end_time = (TextView) convertView.findViewById(R.id.tv_actual_end_time);
                holder.iv_task_list = (ImageView) convertView.findViewById(R.id.iv_task_list);
                holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tv_actual_start_time = (TextView) convertView.findViewById(R.id.tv_actual_start_time);
                holder.tv_actual_end_time = (TextView) convertView.findViewById(R.id.tv_actual_end_time);
                holder.tv_rely_on = (TextView) convertView.findViewById(R.id.tv_rely_on);
                holder.tv_sb_progress = (TextView) convertView.findViewById(R.id.tv_sb_progress);
                holder.iv_pb_task = (ImageView) convertView.findViewById(R.id.iv_pb_task);
                holder.tv_task_status = (TextView) convertView.findViewById(R.id.tv_task_status);
                holder.ll_item_content = (LinearLayout) convertView.findViewById(R.id.ll_item_content);
                holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // The number text is always set, then hidden with GONE when it is null or empty so it
            // takes no space.
            holder.tv_number.setText(nodes.get(position).number);

            if(!StringUtil.isNullOrEmpty(nodes.get(position).number)){
                holder.tv_number.setVisibility(View.VISIBLE);
            }else {
                holder.tv_number.setVisibility(View.GONE);
            }

            // Maps the ahead_or_lag codes "1", "2", "3" and "0" to the advance, normal, delay and
            // not-started labels. Any other value leaves str_desc empty.
            String str_desc = "";
            if(nodes.get(position).ahead_or_lag.equals("1")){
                str_desc = getString(R.string.advance);
            }else if(nodes.get(position).ahead_or_lag.equals("2")){
                str_desc = getString(R.string.normal);
            }else if(nodes.get(position).ahead_or_lag.equals("3")){
                str_desc = getString(R.string.delay);
            }else if(nodes.get(position).ahead_or_lag.equals("0")){
                str_desc = getString(R.string.no_started);
            }

            // The cycle length is the difference of the two dates divided by 86400 with integer
            // division. For example, a start of 1000 and an end of 130600 give 129600 / 86400 = 1,
            // shown as "1" plus the days label. Both values must be numeric strings for parseInt.
            if(nodes.get(position).end_date!=null&&nodes.get(position).start_date!=null){
                int start_data = Integer.parseInt(nodes.get(position).start_date);
                int end_data = Integer.parseInt(nodes.get(position).end_date);
                holder.tv_cycle.setText((end_data - start_data)/(60*60*24)+getString(R.string.days));
            }else {
                holder.tv_cycle.setText("");
            }

            // With befor_day present, an empty str_desc shows the not-started label alone.
            // Otherwise the label is joined with befor_day and the days label, e.g. the delay
            // label + "3" + the days label.
            if(nodes.get(position).befor_day!=null){
                if(StringUtil.isNullOrEmpty(str_desc)){
                    holder.tv_task_status.setText(getString(R.string.no_started));
                }else {
                    holder.tv_task_status.setText(str_desc+nodes.get(position).befor_day+getString(R.string.days));
                }
            }else {
                holder.tv_task_status.setText("");
            }

            //进度条只用于显示
            SeekBar sb_plan = (SeekBar) convertView.findViewById(R.id.sb_plan);
            // sb_plan is looked up on every call rather than kept in the holder.
            sb_plan.setEnabled(false);
            // percentage_work_complete must parse as an int. For example, "75" sets the bar to 75,
            // and the same text is shown as "75%" below.
            sb_plan.setProgress(Integer.parseInt(nodes.get(position).percentage_work_complete));

            if(nodes.get(position).start_date!=null){
                // start_date and end_date are formatted by TimeTools.parseTime with the BAR_YMD
                // pattern, while actual_end below is shown as received.
                holder.tv_expect_start_time.setText(TimeTools.parseTime(context,nodes.get(position).start_date,TimeTools.BAR_YMD));
            }else {
                holder.tv_expect_start_time.setText("");
            }

            if(nodes.get(position).end_date!=null){
                holder.tv_expect_end_time.setText(TimeTools.parseTime(context,nodes.get(position).end_date,TimeTools.BAR_YMD));
            }else {
                holder.tv_expect_end_time.setText("");
            }

            holder.tv_task_name.setText(nodes.get(position).task_name);

            if(nodes.get(position).actual_end!=null){
                holder.tv_actual_end_time.setText(nodes.get(position).actual_end);
            }else {
                holder.tv_actual_end_time.setText("");
            }

            holder.tv_sb_progress.setText(nodes.get(position).percentage_work_complete + "%");

            holder.tv_rely_on.setText(nodes.get(position).before_task);

            // INVISIBLE hides both icons while keeping their space in the row.
            holder.iv_task_list.setVisibility(View.INVISIBLE);
            holder.iv_menu.setVisibility(View.INVISIBLE);

            return convertView;
        }
    }


}
