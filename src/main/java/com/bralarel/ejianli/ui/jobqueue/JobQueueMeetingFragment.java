/*
 * Shows the current project's meeting notices as a paged list with pull-to-refresh and load-more.
 * initView binds the SuperRecyclerView, attaches the listeners and asks for page 1. Each getData
 * call advances pageIndex and sends a GET. Its callback either replaces the list (page 1) or
 * appends to it, and rolls pageIndex back on any failure. pageIndex, meetingList and requestResult
 * are shared by the callback, the refresh and load-more listeners and the adapter, and a response
 * is applied only while pageIndex still equals the page it asked for. Tapping a row opens the
 * meeting detail for a result, and an OK result reloads from page 1.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.zhgl.MeetingDetailActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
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
 * 工作队列-会议通知列表
 * @ClassName: JobQueueMeetingFragment
 */
public class JobQueueMeetingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private View view;
    private SuperRecyclerView super_recycler_view;
    private TaskFragmentAdapter taskFragmentAdapter;
    /**
     * Backing list for the adapter; page 1 replaces its contents and later pages are appended in
     * order.
     */
    private List<RequestResult.MeetingBean> meetingList;
    /**
     * pageIndex is the last page requested, counting from 1; 0 means the next getData asks for
     * page 1. pageSize is sent with every request.
     */
    private int pageIndex=0,pageSize=20;
    /**
     * Most recently parsed page; its totalRecorder decides whether load-more fetches another page.
     */
    private RequestResult requestResult;
    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    private static final int UPDATE_DATA = 2;

    /**
     * Created here so getItemCount and onReloadClick always have a list, even before any response.
     */
    public JobQueueMeetingFragment(){
        meetingList=new ArrayList<>();
    }
    @Override
    public View initView() {
        // The view must exist before bindViews looks up the recycler in it. initDatas runs last
        // because it starts the first request.
        view = createViewLoad(R.layout.fragment_job_queue_task, 0,
                R.id.super_recycler_view);
        bindViews();
        bindListener();
        initDatas();
        return view;
    }

    private void initDatas() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg,
                R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL_LIST));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        // Reset so the increment in getData requests page 1.
        pageIndex=0;
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Only the first request after creation, a reload click or a detail result calls
        // loadStart; paging and pull-to-refresh skip it.
        if(isFirst){
            loadStart();
            isFirst=false;
        }
        pageIndex++;
        // Snapshot of the page this request is for, compared in both callbacks against the live
        // pageIndex.
        final int requestedPage=pageIndex;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        Util.putRequestParamsHeader(context,params);
        String url= ConstantUtils.toDoMeetings;
        // Cache expiry 0 makes each page come from the server rather than from an earlier cached
        // response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex",pageIndex+"");
        params.addQueryStringParameter("pageSize",pageSize+"");
        params.addQueryStringParameter("project_group_id", Util.getCurrentProject(context).project_group_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A stale reply is ignored. Example: page 2 is in flight when the user pulls to
                // refresh; pageIndex goes to 0 then 1, so the page-2 reply sees 2 != 1 and
                // returns.
                if(requestedPage!=pageIndex){
                    return;
                }
                // A failed first page calls loadNonet; a failed later page keeps the rows already
                // shown and only toasts.
                if(pageIndex==1){
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
                // Rolls the counter back so the next getData retries the same page: a failed page
                // 3 leaves pageIndex at 2, and the next load-more asks for 3 again.
                pageIndex--;
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(requestedPage!=pageIndex){
                    return;
                }
                //解析数据
                Log.i("tag", responseInfo.result.toString());
                try {
                    // The body must be a JSON object with string fields errcode and msg; msg
                    // itself holds the page as JSON text. Only errcode "200" is treated as
                    // success.
                    JSONObject json=new JSONObject(responseInfo.result);
                    String str=json.getString("errcode");
                    String msg=json.getString("msg");
                    if(str.equals("200")){
                        requestResult= JsonUtils.ToGson(msg,RequestResult.class);
                        // A total of zero calls loadNoData, and the list and adapter are left as
                        // they were.
                        if(requestResult.totalRecorder>0){
                            loadSuccess();
                            // Page 1 clears the old rows and installs a fresh adapter, and
                            // setLoadingMore(false) clears the load-more flag after a refresh.
                            if(pageIndex==1){
                                meetingList.clear();
                                meetingList.addAll(requestResult.meetings);
                                taskFragmentAdapter=new TaskFragmentAdapter();
                                super_recycler_view.setAdapter(taskFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                // Later pages reuse the adapter set up by page 1 and only notify
                                // it.
                                meetingList.addAll(requestResult.meetings);
                                taskFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Any other errcode is shown in a toast as the raw code string, and the
                        // page is rolled back as on a network failure.
                        if(pageIndex==1){
                            loadNonet();
                            ToastUtils.shortErrorMsg(context, str);
                        } else {
                            ToastUtils.shortErrorMsg(context, str);
                        }
                        pageIndex--;
                    }

                } catch (JSONException e) {
                    // Raised when errcode or msg is missing or the body is not JSON; handled like
                    // a network failure.
                    e.printStackTrace();
                    if(pageIndex==1){
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }
                    pageIndex--;
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDATE_DATA:
                if(resultCode==Activity.RESULT_OK){
                    // Setting isFirst makes the reload call loadStart again, and resetting
                    // pageIndex makes it request page 1.
                    isFirst=true;
                    pageIndex=0;
                    getData();
                }
                break;
        }
    }

    private void bindViews() {
        super_recycler_view= (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void bindListener() {
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(context, MeetingDetailActivity.class);
                // position indexes meetingList directly, so it must match the adapter's row order.
                intent.putExtra("meeting_id",meetingList.get(position).meeting_id);
                startActivityForResult(intent,UPDATE_DATA);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onRefresh() {
        pageIndex=0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The library's progress view is hidden. Another page is fetched only while fewer rows
        // than totalRecorder are held: with a total of 45, after two pages 40 < 45 requests page
        // 3, and at 45 it stops.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if(meetingList.size()<requestResult.totalRecorder){
            getData();
        }
    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // After a page-1 failure pageIndex has already been rolled back to 0, so this request asks
        // for page 1 again.
        meetingList.clear();
        isFirst=true;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reads meetingList from the enclosing fragment rather than holding its own copy.
     */
    class TaskFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=View.inflate(context,R.layout.item_jobqueue_meeting_list,null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            RequestResult.MeetingBean meetingBean=meetingList.get(position);
            holder.tv_address.setText(getString(R.string.address_colon)+" "+meetingBean.address);
            holder.tv_name.setText(meetingBean.title);
            holder.tv_start_time.setText(TimeTools.parseTimeYMDHM(context,meetingBean.start_time));
            // Rows with confirmed "1" get a fixed label chosen by the device language and a gray
            // background. Every other row gets the layout's original text and background back,
            // which matters because holders are recycled from confirmed rows.
            if("1".equals(meetingBean.confirmed)){
                if(Util.isCurrentEnvironmentEnglish(context)){
                    holder.tv_state.setText("Confirmed");
                }else{
                    holder.tv_state.setText("未完成");
                }
                holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
            } else {
                holder.tv_state.setText(holder.defaultStateText);
                holder.tv_state.setBackgroundDrawable(holder.defaultStateBackground);
            }
        }

        @Override
        public int getItemCount() {
            return meetingList.size();
        }
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_address;
        public TextView tv_name;
        public TextView tv_state;
        public TextView tv_start_time;
        /**
         * Text and background of tv_state as inflated from the layout, captured once per holder so
         * unconfirmed rows can restore them.
         */
        public CharSequence defaultStateText;
        public Drawable defaultStateBackground;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_address= (TextView) itemView.findViewById(R.id.tv_address);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
            tv_state= (TextView) itemView.findViewById(R.id.tv_state);
            tv_start_time= (TextView) itemView.findViewById(R.id.tv_start_time);
            defaultStateText=tv_state.getText();
            defaultStateBackground=tv_state.getBackground();
        }
    }
    /**
     * 返回数据
     */
    private class RequestResult implements Serializable {
        /**
         * Rows of this page only; they are copied into meetingList by the callback.
         */
        private List<MeetingBean> meetings;
        private int curPage;
        private int totalPage;
        /**
         * Total matching meetings across all pages, used as the load-more stop point and for the
         * no-data check.
         */
        private int totalRecorder;

        /**
         * Each value is kept as a string: confirmed is compared with "1", and start_time is passed
         * to TimeTools.parseTimeYMDHM for display.
         */
        private class MeetingBean implements Serializable {
            public String address;
            public String confirmed;
            public String is_organizer;
            public String meeting_id;
            public String meeting_user_id;
            public String project_group_id;
            public String start_time;
            public String summary;
            public String title;
        }

    }
}
