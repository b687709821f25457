/*
 * Reads search filters from the launching Intent and the user's token and project group from
 * SpUtils, then sends one GET to the schedule task search endpoint and lists the matching tasks.
 * onCreate fixes the order: fetchIntent fills the filter fields before getData builds its query
 * from them, and bindViews sets lv_base_listview before bindListener attaches to it. The network
 * callback replaces the shared tasks list, which both the adapter and the row click listener read
 * by position. Tapping a row opens ExecuteScheduleActivity for that task.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFileTaskSearch;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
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

public class SearchScheduleTaskListActivity extends BaseActivity {
    private ListView lv_base_listview;
    /**
     * Starts empty and is replaced as a whole when the search returns tasks. Adapter rows and
     * click positions both index into it, so row N always maps to tasks.get(N).
     */
    private List<GetSmFileTaskSearch.Task> tasks = new ArrayList<>();
    private MyTaskAdapter myTaskAdapter;


    private String sm_name;
    private String file_name;
    private String start_time;
    private String end_time;
    /**
     * Defaults to 0 when the extra is absent. It is only forwarded to ExecuteScheduleActivity and
     * never read here.
     */
    private int rang;
    private String token;
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        setBaseTitle("任务列表");
        fetchIntent();
        bindViews();
        bindListener();
        getData();
    }

    private void bindListener() {
        lv_base_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type is always 2 from this screen. The task's string status is parsed to an int,
                // e.g. "1" becomes 1.
                Intent intent = new Intent(context,ExecuteScheduleActivity.class);
                intent.putExtra("sm_task_id",tasks.get(position).sm_task_id);
                intent.putExtra("rang",rang);
                intent.putExtra("type",2);
                intent.putExtra("status", Integer.parseInt(tasks.get(position).status));
                startActivity(intent);
            }
        });
    }

    /**
     * The Authorization header and project_group_id are always sent, and each other filter only
     * when it is non-null. The time range goes out only as a pair: a start_time without an
     * end_time sends neither.
     */
    private void getData() {
        String url = ConstantUtils.getSmFileTaskSearch;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id",project_group_id);
        if (sm_name != null) {
            params.addQueryStringParameter("sm_name",sm_name);
        }
        if (file_name != null){
            params.addQueryStringParameter("file_name",file_name);
        }
        if (start_time!=null && end_time !=null){
            params.addQueryStringParameter("start_time",start_time);
            params.addQueryStringParameter("end_time",end_time);
        }
        // The loading state is entered before the request. The success path calls loadSuccess
        // first and may then switch to loadNoData or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.i("getSmFileTaskSearch", responseInfo.result.toString());
                try {
                    // The body is JSON whose errcode is compared as the string "200". Its msg
                    // field holds a nested JSON string that JsonUtils maps onto
                    // GetSmFileTaskSearch.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetSmFileTaskSearch getSmFileTaskSearch = JsonUtils.ToGson(msg, GetSmFileTaskSearch.class);
                        if (getSmFileTaskSearch.tasks != null && getSmFileTaskSearch.tasks.size() > 0) {
                            // A fresh adapter is set each time the list is replaced. A null or
                            // empty task list shows the no-data state instead.
                            tasks = getSmFileTaskSearch.tasks;
                            myTaskAdapter = new MyTaskAdapter();
                            lv_base_listview.setAdapter(myTaskAdapter);
                        }else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is shown through the same state as a network failure.
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.i("getSmFileTaskSearch", msg.toString());
                loadNonet();
            }
        });
    }

    private void bindViews() {
        lv_base_listview = (ListView) findViewById(R.id.lv_base_listview);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        sm_name = intent.getStringExtra("sm_name");
        file_name = intent.getStringExtra("file_name");
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        rang = intent.getIntExtra("rang",0);
        token = SpUtils.getInstance(context).get("token",(String) null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id",(String) null);
    }

    /**
     * Reads the outer tasks field directly, so getCount and getItem follow whatever list the last
     * search stored.
     */
    private class MyTaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses ScheduleMyTaskListFragment's ViewHolder and row layout, so these rows look
            // the same as that list's. The holder is stored in the view's tag, so recycled rows
            // skip the findViewById lookups.
            ScheduleMyTaskListFragment.ViewHolder holder;
            if (convertView == null) {
                holder = new ScheduleMyTaskListFragment.ViewHolder();
                convertView = View.inflate(context, R.layout.item_schedule_my_task, null);
                holder.tv_note_name = (TextView) convertView.findViewById(R.id.tv_note_name);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                holder.tv_assigner_name = (TextView) convertView.findViewById(R.id.tv_assigner_name);
                convertView.setTag(holder);
            } else {
                holder = (ScheduleMyTaskListFragment.ViewHolder) convertView.getTag();
            }
            holder.tv_note_name.setText(tasks.get(position).node_name);
            holder.tv_task_name.setText(tasks.get(position).task_name);
            // A missing date is cleared explicitly because a recycled row may still show the
            // previous task's date. Present dates are formatted with the BAR_YMD pattern.
            if (tasks.get(position).expect_start_time != null) {
                holder.tv_start_time.setText(TimeTools.parseTime(context, tasks.get(position).expect_start_time,TimeTools.BAR_YMD));
            } else {
                holder.tv_start_time.setText("");
            }
            if (tasks.get(position).expect_end_time != null) {
                holder.tv_end_time.setText(TimeTools.parseTime(context, tasks.get(position).expect_end_time,TimeTools.BAR_YMD));
            } else {
                holder.tv_end_time.setText("");
            }
            holder.tv_assigner_name.setText(tasks.get(position).assgin_user);
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView tv_task_name;
        public TextView tv_start_time;
        public TextView tv_end_time;
        public TextView tv_assigner_name;
        public TextView tv_note_name;

    }
}
