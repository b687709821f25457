/*
 * Shows a paged list of schedule tasks for one project and opens a task's detail screen when a row
 * is tapped. onCreate reads the project id, group id and stored token, binds the list, then calls
 * getData. getData sends a GET for the page number derived from the current list size and merges
 * the reply into the shared schedules list behind the adapter. Pull-to-refresh empties the list so
 * the next request is page 1 and builds a new adapter, while load-more appends the next page. Page
 * 1 drives the full-screen loading states, and later pages use a progress dialog instead.
 */
package com.bralarel.ejianli.base.project;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.SchedulesAdapter;
import com.bralarel.ejianli.bean.SchedulesInfo;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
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
 * 进度任务
 *
 *
 */
public class Schedules extends BaseActivity implements XListView.IXListViewListener {

    private XListView xlv_schedules;

    private String floorId;
    private String project_group_id;

    /**
     * Backing list shared with the adapter; its size also decides which page getData asks for
     * next.
     */
    private List<SchedulesInfo.MsgEntity.SchedulesEntity> schedules = new ArrayList<SchedulesInfo.MsgEntity.SchedulesEntity>();

    private SchedulesAdapter schedulesadapter;
    /**
     * getData overwrites this from the list size before each request, and both callbacks read it
     * to tell a first load from a later page.
     */
    private int pageIndex=1;
    /**
     * Sent as pageSize, while getData divides the list size by a literal 20 to get the page, so
     * the two must stay equal.
     */
    private int pageSize=20;
    private String  url;
    private String  token;
    private SchedulesInfo schedulesInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_schedules);
        ActivityCollector.addActivity(this);
        setBaseTitle("进度任务");
        // fetchIntent must run before getData because the token and ids go into the request, and
        // bindViews before bindListener because the listeners attach to the list view.
        fetchIntent();
        bindViews();
        bindListener();
        getData();

    }



    //点击监听
    private void bindListener() {
        xlv_schedules.setXListViewListener(this);
        xlv_schedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(Schedules.this,SchedulesDetail.class);
                // The tapped position is shifted by one, so the row at position 1 reads
                // schedules.get(0). SchedulesDetail reads these extras as car_id and car_title.
                intent.putExtra("car_id",""+schedules.get(position-1).getSchedule_id());
                intent.putExtra("car_title",schedules.get(position-1).getName());
                startActivity(intent);

            }
        });
    }

    //请求数据
    private void getData() {
        // Integer division turns list size into a 1-based page: 0 items gives page 1, 20 gives 2,
        // and 25 also gives 2.
        pageIndex=schedules.size()/20+1;
        url= ConstantUtils.getPhoneSchedules;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        params.addQueryStringParameter("project_id",floorId);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("project_or_group","1");
        params.addQueryStringParameter("project_group_id",project_group_id);
        Log.i("params",floorId+"--"+project_group_id);
        // A dialog is built on every call but only shown for pages after the first; page 1 uses
        // loadStart instead.
        final Dialog dialog = Util.createProgressDialog(context, "正在加载");
        if(pageIndex==1){
            loadStart();
        }else{
            dialog.show();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("schedule", s.toString());
                if(pageIndex==1){
                    loadNonet();
                } else {
                    dialog.dismiss();
                }
                // Both stop calls reset the list's refresh and load-more states, whichever gesture
                // started the request.
                xlv_schedules.stopLoadMore();
                xlv_schedules.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("schedule", responseInfo.result.toString());
                if(pageIndex==1){
                    loadSuccess();
                } else {
                    dialog.dismiss();
                }
                try {
                    JSONObject json_e=new JSONObject(responseInfo.result);
                    // errcode is compared as a string; a body without that key throws
                    // JSONException and lands in the catch below.
                    String stateMessage=json_e.getString("errcode");
                    if(stateMessage.equals("200")){
                        schedulesInfo= JsonUtils.ToGson(responseInfo.result,SchedulesInfo.class);
                        if (schedulesInfo.getMsg().getSchedules() != null && schedulesInfo.getMsg().getSchedules().size() > 0) {
                            // Page 1 replaces the list and sets a new adapter; later pages append
                            // and notify the adapter created by an earlier page.
                            if(pageIndex==1){
                                schedules.clear();
                                schedules.addAll(schedulesInfo.getMsg().getSchedules());
                                schedulesadapter = new SchedulesAdapter(Schedules.this, schedules);
                                xlv_schedules.setAdapter(schedulesadapter);
                            }else {
                                schedules.addAll(schedulesInfo.getMsg().getSchedules());
                                schedulesadapter.notifyDataSetChanged();
                            }
                            xlv_schedules.stopLoadMore();
                            xlv_schedules.stopRefresh();
                        }else {
                            if(pageIndex==1){
                                schedules.clear();
                                loadNoData();
                            } else {
                                xlv_schedules.stopLoadMore();
                                xlv_schedules.stopRefresh();
                            }
                        }
                        // Once the list holds the server's total, load-more is switched off; with
                        // a total of 45 and pages of 20, this happens after the third page brings
                        // the list to 45.
                        if(schedules.size()>=schedulesInfo.getMsg().getTotalRecorder()){    //到底不再加载
                            xlv_schedules.stopLoadMore();
                            xlv_schedules.stopRefresh();
                            xlv_schedules.setPullLoadEnable(false);
                        }
                    } else {
                        if(pageIndex==1){
                            schedules.clear();
                            loadNonet();
                        } else {
                            xlv_schedules.stopLoadMore();
                            xlv_schedules.stopRefresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is treated like a network failure on page 1.
                    if(pageIndex==1){
                        schedules.clear();
                        loadNonet();
                    }
                    xlv_schedules.stopLoadMore();
                    xlv_schedules.stopRefresh();
                }
            }
        });
    }

    private void bindViews() {
        xlv_schedules= (XListView) findViewById(R.id.xlv_schedules);
    }


    //获取上个页面传来的数据和令牌
    private void fetchIntent() {
        // The floorId extra is sent to the server as project_id.
        floorId=getIntent().getStringExtra("floorId");
        project_group_id=getIntent().getStringExtra("project_group_id");
        // Token from shared preferences, null if absent, sent as the Authorization header.
        token= SpUtils.getInstance(getApplicationContext()).get("token", null);
    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        // Clearing first makes getData compute page 1, and the notify empties the visible rows
        // before the reply arrives.
        schedules.clear();
        if (schedulesadapter != null) {
            schedulesadapter.notifyDataSetChanged();
        }
        getData();
    }

    @Override
    public void onLoadMore() {
        // No page bookkeeping here; getData works out the next page from how many items are
        // already loaded.
        getData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so ActivityCollector no longer tracks this finished
        // screen.
        ActivityCollector.removeActivity(this);
    }
}
