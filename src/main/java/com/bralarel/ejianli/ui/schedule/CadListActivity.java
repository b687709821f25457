/*
 * Shows the current project group's design files as a paged, pull-to-refresh list, and attaches a
 * tapped file to the node given by the launching intent's sm_id. getData asks for one page at a
 * time, with a pageIndex that starts at 1 and rises by one per call. It fills cadFileBeanList,
 * which both the adapter and the item click handler read by position. Swipe refresh and reload
 * reset pageIndex to 0, so the next request is page 1; that page replaces the list and installs a
 * fresh adapter, and load-more appends later pages until totalRecorder rows are held. A tap posts
 * the file id to the server and, on success, returns RESULT_OK to the caller and closes.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.CadFileListBean;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.DividerItemDecoration;
import com.bralarel.ejianli.view.RecyclerItemClickListener;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CadListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,OnMoreListener {

    private SuperRecyclerView super_recycler_view;
    /**
     * True until the first page request starts, so loadStart runs only then; onReloadClick sets it
     * again, but pull-to-refresh does not.
     */
    private boolean isFirst = true;
    private RelativeLayout rl_back;
    /**
     * Number of the last page requested; 0 means none yet, so each getData call first increments
     * it and the first request is page 1.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Rows shown by the adapter, in server order; the item click listener indexes it with the
     * tapped position, so it must match what the adapter was last told about.
     */
    private List<CadFileListBean.CadFileBean> cadFileBeanList = new ArrayList<>();
    private CadListAdapter cadListAdapter;
    /**
     * Last successfully parsed page; onMoreAsked reads its totalRecorder, and null means no page
     * has arrived yet.
     */
    private CadFileListBean cadFileListBean;
    /**
     * Node id from the launching intent, sent with every attach request.
     */
    private String sm_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_cad_list,R.id.ll_top,R.id.super_recycler_view);
        // The intent is read and the views bound before setListener, which uses rl_back and the
        // recycler view; the first page is requested only once the refresh and more listeners are
        // in place.
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    private void bindView() {
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
    }

    private void fetchIntent() {
        sm_id = getIntent().getStringExtra("sm_id");
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.base_title_bg, R.color.base_title_bg, R.color.base_title_bg,
                R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL_LIST));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position maps straight into cadFileBeanList because the adapter binds its
                // rows from the same list.
                setCadToNode(cadFileBeanList.get(position).design_document_id);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Posts a JSON body holding sm_id and design_document_id to addSmDocToNode behind a progress
     * dialog, which is dismissed in both callbacks. An errcode of 200 closes the activity with
     * RESULT_OK and the original intent; any other code is shown through ToastUtils.shortErrorMsg
     * and the list stays open for another pick.
     */
    private void setCadToNode(String design_document_id){
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("sm_id", sm_id);
        hasMap.put("design_document_id", design_document_id);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final Dialog dialog = Util.createProgressDialog(context, getString(R.string.dialog_create));
        dialog.show();
        // A cache expiry of 0 keeps the reply from being served from the HTTP cache; getData does
        // the same.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST, ConstantUtils.addSmDocToNode, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(
                    HttpException exception,
                    String msg) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                UtilLog.e("tag", "" + msg.toString());
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    final String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(errcode) == 200) {
                        ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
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

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        TextView tv_cad_name;
        TextView tv_create_name;
        TextView tv_upload_time;
        TextView tv_cad;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_cad_name = (TextView) itemView.findViewById(R.id.tv_cad_name);
            tv_create_name = (TextView) itemView.findViewById(R.id.tv_create_name);
            tv_cad = (TextView) itemView.findViewById(R.id.tv_cad);
            tv_upload_time = (TextView) itemView.findViewById(R.id.tv_upload_time);
        }
    }

    class CadListAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cad, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            CadFileListBean.CadFileBean cadFileBean = cadFileBeanList.get(position);
            holder.tv_cad_name.setText(cadFileBean.name);
            holder.tv_create_name.setText(cadFileBean.user_name);
            // A blank time clears the field, so a recycled holder does not keep the previous row's
            // time.
            if (!TextUtils.isEmpty(cadFileBean.upload_time)){
                holder.tv_upload_time.setText(TimeTools.parseTimeYMDHM(context,cadFileBean.upload_time));
            } else {
                holder.tv_upload_time.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return cadFileBeanList.size();
        }
    }

    /**
     * Loads the page after pageIndex. Example: after a refresh pageIndex is 0, so it becomes 1 and
     * the server is asked for page 1 with pageSize 20; the next load-more asks for page 2.
     */
    private void getData(){
        if(isFirst){
            loadStart();
            isFirst = false;
        }
        pageIndex ++;
        // Captured so the callbacks can tell whether a newer request has moved pageIndex on in the
        // meantime. Example: a refresh while page 3 is loading sets pageIndex to 1, so the late
        // page 3 reply, with requestPage 3, is ignored.
        final int requestPage = pageIndex;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        params.addQueryStringParameter("project_group_id", Util.getCurrentProject(this).project_group_id);
        params.addQueryStringParameter("pageIndex",""+pageIndex);
        params.addQueryStringParameter("pageSize",""+pageSize);
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getDesignFiles, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (requestPage != pageIndex) {
                    return;
                }
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
                // A failed first page calls loadNonet. A failed later page rolls pageIndex back so
                // the next load-more asks for the same page again: page 3 fails, pageIndex returns
                // to 2, and the next call requests 3.
                if(pageIndex == 1){
                    loadNonet();
                }
                else{
                    pageIndex --;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A response for a page that is no longer the current request is dropped.
                if (requestPage != pageIndex) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    final String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("cadFileListBean",responseInfo.result);
                    // loadSuccess runs for any reply that parses, before errcode is checked, so a
                    // server error on page 1 still passes through it before loadNonet.
                    loadSuccess();
                    if (Integer.parseInt(errcode) == 200) {
                        cadFileListBean = JsonUtils.ToGson(msg,CadFileListBean.class);
                        // Page 1 replaces the whole list and creates the adapter. Later pages
                        // depend on that adapter, since they only append and call
                        // notifyDataSetChanged on cadListAdapter. setLoadingMore(false) lets
                        // load-more fire again.
                        if(pageIndex == 1){
                            cadFileBeanList.clear();
                            cadFileBeanList.addAll(cadFileListBean.flies);
                            cadListAdapter = new CadListAdapter();
                            super_recycler_view.setAdapter(cadListAdapter);
                            super_recycler_view.setLoadingMore(false);
                        }else{
                            cadFileBeanList.addAll(cadFileListBean.flies);
                            cadListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                        // Same rollback as a network failure: a server error on page 1 calls
                        // loadNonet, and on a later page it lets that page be retried.
                        if(pageIndex == 1){
                            loadNonet();
                        }
                        else{
                            pageIndex --;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Starting again from page 1 with isFirst set makes getData call loadStart once more.
        pageIndex = 0 ;
        isFirst = true;
        getData();
    }

    @Override
    public void onRefresh() {
        // Resets to page 1; isFirst stays false, so loadStart is not called again.
        pageIndex = 0 ;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the more-progress view, then fetches another page only while fewer rows are held
        // than totalRecorder, or when no page has loaded yet. Example: with totalRecorder 45 and
        // 40 rows held, page 3 is requested; at 45 rows nothing happens.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if(cadFileListBean==null || cadFileBeanList.size()<cadFileListBean.totalRecorder){
            getData();
        }
    }
}
