/*
 * Shows the current project's pending notices as a paged list with pull-to-refresh and load-more.
 * initView binds the SuperRecyclerView, attaches listeners and requests page 1. Each getData call
 * advances pageIndex and sends a GET, and its callback replaces the list for page 1 or appends
 * later pages. On a failure it undoes the increment so the same page is asked for next time.
 * pageIndex, noticeList and requestResult are shared by the callback, the refresh and load-more
 * listeners and the adapter. Tapping a row opens the notice detail for a result, and an OK result
 * reloads from page 1.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformDetailActivity;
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
 * 工作队列-通知单列表
 * @ClassName: JobQueueNoticeFragment
 */
public class JobQueueNoticeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private View view;
    private SuperRecyclerView super_recycler_view;
    private TaskFragmentAdapter taskFragmentAdapter;
    /**
     * Adapter data, grown page by page and cleared when page 1 arrives or on a reload click.
     */
    private List<RequestResult.NoticeBean> noticeList;
    /**
     * pageIndex holds the last page requested, starting at 1; 0 means nothing requested yet, so
     * the next getData asks for page 1. pageSize goes with every request.
     */
    private int pageIndex=0,pageSize=20;
    /**
     * Last page parsed; load-more compares its totalRecorder with the number of rows held.
     */
    private RequestResult requestResult;
    /**
     * Request code used when opening the notice detail and checked in onActivityResult.
     */
    private static final int UPDATE_DATA = 3;

    /**
     * The list exists from construction, so the adapter and onReloadClick never see it missing.
     */
    public JobQueueNoticeFragment(){
        noticeList=new ArrayList<>();
    }
    @Override
    public View initView() {
        // Order matters: the view is built first, bindViews finds the recycler inside it, and
        // initDatas starts the first request only after the click listener is attached.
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
        // Starting from 0 makes getData's increment request page 1.
        pageIndex=0;
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // loadStart runs only when isFirst is set: at creation, after a reload click or after a
        // detail result, not on paging or pull-to-refresh.
        if(isFirst){
            loadStart();
            isFirst=false;
        }
        pageIndex++;
        // Page number this request was sent for, kept so the callbacks can tell whether a newer
        // request has superseded it.
        final int requestPage=pageIndex;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        Util.putRequestParamsHeader(context,params);
        String url= ConstantUtils.getBacklogNotices;
        // With cache expiry 0 every page is read from the server, so a list reloaded after a
        // detail result is current.
        httpUtils.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("pageIndex",pageIndex+"");
        params.addQueryStringParameter("pageSize",pageSize+"");
        // The list is limited to the project returned by Util.getCurrentProject at request time.
        params.addQueryStringParameter("project_group_id", Util.getCurrentProject(context).project_group_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Dropped when pageIndex moved on: if page 3 was requested and a refresh set
                // pageIndex back to 1, this failure for page 3 is ignored and does not decrement.
                if(requestPage!=pageIndex){
                    return;
                }
                // Only a failed page 1 calls loadNonet; later pages keep the visible rows and just
                // toast.
                if(pageIndex==1){
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
                // Undoes the increment so the same page is requested again: a failed page 2 leaves
                // pageIndex at 1.
                pageIndex--;
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A response for a page that is no longer the current request is dropped.
                if(requestPage!=pageIndex){
                    return;
                }
                //解析数据
                Log.i("tag", responseInfo.result.toString());
                try {
                    // Expects an object with string fields errcode and msg, msg holding the page
                    // as JSON text; only "200" counts as success.
                    JSONObject json=new JSONObject(responseInfo.result);
                    String str=json.getString("errcode");
                    String msg=json.getString("msg");
                    if(str.equals("200")){
                        requestResult= JsonUtils.ToGson(msg,RequestResult.class);
                        // A zero total calls loadNoData instead of touching the list.
                        if(requestResult.totalRecorder>0){
                            loadSuccess();
                            // Page 1 replaces all rows with a fresh adapter, and
                            // setLoadingMore(false) clears the load-more flag after a refresh.
                            if(pageIndex==1){
                                noticeList.clear();
                                noticeList.addAll(requestResult.notices);
                                taskFragmentAdapter=new TaskFragmentAdapter();
                                super_recycler_view.setAdapter(taskFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                // Later pages append to noticeList and notify the adapter created
                                // by page 1.
                                noticeList.addAll(requestResult.notices);
                                taskFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Other error codes are shown as their raw string, and the page is rolled
                        // back like a network failure.
                        if(pageIndex==1){
                            loadNonet();
                            ToastUtils.shortErrorMsg(context, str);
                        } else {
                            ToastUtils.shortErrorMsg(context, str);
                        }
                        pageIndex--;
                    }

                } catch (JSONException e) {
                    // Covers a missing errcode or msg or a non-JSON body; treated the same as a
                    // network failure.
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
                    // With isFirst set and pageIndex back to 0, the list reloads from page 1
                    // through loadStart.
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
                Intent intent=new Intent(context, NewInformDetailActivity.class);
                // position must index noticeList in the same order the adapter shows it.
                intent.putExtra("notice_id",noticeList.get(position).notice_id);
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
        // The progress view is hidden at once. A page is fetched only while fewer rows than
        // totalRecorder are held: total 25 with 20 rows requests page 2, and at 25 nothing more is
        // requested.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if(noticeList.size()<requestResult.totalRecorder){
            getData();
        }
    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // A page-1 failure already rolled pageIndex back to 0, so this asks for page 1 again.
        noticeList.clear();
        isFirst=true;
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Binds rows straight from the fragment's noticeList.
     */
    class TaskFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=View.inflate(context,R.layout.item_notice,null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            RequestResult.NoticeBean noticeBean=noticeList.get(position);
            //1 轻微 2一般 3紧急
            if("1".equals(noticeBean.level)){
                // The label is the colon-suffixed prefix plus the level word; a level outside "1"
                // to "3" leaves tv_level as bound before.
                holder.tv_level.setText(getString(R.string.important_level_colon)+getString(R.string.low));
            }else if("2".equals(noticeBean.level)){
                holder.tv_level.setText(getString(R.string.important_level_colon)+getString(R.string.medium));
            }else if("3".equals(noticeBean.level)){
                holder.tv_level.setText(getString(R.string.important_level_colon)+getString(R.string.high));
            }
            // The value is appended to the label as received, so a missing field shows as the text
            // "null".
            holder.tv_num.setText(getString(R.string.no_colon)+noticeBean.num);
            holder.tv_reason.setText(getString(R.string.reason_colon)+noticeBean.title);
            // An empty or missing insert_time shows only the label, so TimeTools is never given an
            // empty value.
            if(!TextUtils.isEmpty(noticeBean.insert_time)){
                holder.tv_time.setText(getString(R.string.sending_time_colon)+ TimeTools.parseTimeYMDHM(context,noticeBean.insert_time));
            }else{
                holder.tv_time.setText(getString(R.string.sending_time_colon));
            }
            //-1 待归档 0 待回复 1 已完成 2 已回复
            if("-1".equals(noticeBean.status)){
                // INVISIBLE keeps the hidden views' space, so row height does not change between
                // statuses.
                holder.tv_time.setVisibility(View.INVISIBLE);
                holder.tv_num.setVisibility(View.INVISIBLE);
                holder.tv_status.setText(getString(R.string.hold_on_files));
                holder.tv_status.setBackgroundColor(Color.parseColor("#e2e2e2"));
                // Removing the drawables here and in the "1" and "2" branches is needed because a
                // recycled holder may still carry the reply icon from a "0" row.
                holder.tv_status.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }else if("0".equals(noticeBean.status)){
                // Visibility is set back explicitly because a recycled holder may come from a "-1"
                // row that hid these views.
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_status.setText(getString(R.string.pending_reply));
                holder.tv_status.setBackgroundColor(Color.parseColor("#656666"));
                // Only the pending-reply status shows an icon, placed left of the text with a
                // padding of 6.
                holder.tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inform_reply),null,null, null);
                holder.tv_status.setCompoundDrawablePadding(6);
            } else if("1".equals(noticeBean.status)){
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_status.setText(getString(R.string.inform_completed));
                holder.tv_status.setBackgroundColor(Color.parseColor("#24c894"));
                holder.tv_status.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            } else if("2".equals(noticeBean.status)){
                // A status outside "-1" to "2" leaves the status text, colors, icon and visibility
                // as they were on the recycled holder.
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_status.setText(getString(R.string.inform_replied));
                holder.tv_status.setBackgroundColor(Color.parseColor("#24a3c8"));
                holder.tv_status.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
        }

        @Override
        public int getItemCount() {
            return noticeList.size();
        }
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_level;
        public TextView tv_num;
        public TextView tv_reason;
        public TextView tv_time;
        public TextView tv_status;

        /**
         * Looks up the five text views once per holder so binding does no view searches.
         */
        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_level= (TextView) itemView.findViewById(R.id.tv_level);
            tv_num= (TextView) itemView.findViewById(R.id.tv_num);
            tv_reason= (TextView) itemView.findViewById(R.id.tv_reason);
            tv_time= (TextView) itemView.findViewById(R.id.tv_time);
            tv_status= (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
    /**
     * 返回数据
     */
    private class RequestResult implements Serializable {
        /**
         * Rows of this page, copied into noticeList by the callback.
         */
        private List<NoticeBean> notices;
        private int curPage;
        private int totalPage;
        /**
         * Total notices across all pages; it is the load-more limit and the no-data check.
         */
        private int totalRecorder;

        /**
         * Every field is a string: level and status are matched against fixed codes in the
         * adapter, and insert_time may be empty.
         */
        private class NoticeBean implements Serializable {
            public String insert_time;
            public String level;
            public String notice_id;
            public String num;
            public String status;
            public String title;
        }

    }
}
