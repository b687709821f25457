/*
 * Shows one forum reply (author, text, pictures and counters) as a list header, and pages through
 * the replies made to it underneath. onCreate reads the reply id and the stored user id and builds
 * the views. getData then fetches the detail; on success it starts getSmBBSReplyReplyLists and
 * fills the header through parseData, and the shared loading dialog stays open until the list
 * request answers. Header taps do nothing until the detail has loaded. After that, like, delete
 * and the reply popup each call the server and then update the counters or the list in memory
 * instead of reloading. pageIndex and replyReplyLists are the paging state shared by
 * pull-to-refresh, load-more and a newly posted reply.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.AddSmBBSReply;
import com.bralarel.ejianli.bean.AddSmBBSReplyReply;
import com.bralarel.ejianli.bean.GetSmBBSReplyDatail;
import com.bralarel.ejianli.bean.GetSmBBSReplyReplyLists;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.ejianli.view.NoScrollGridView;
import com.bralarel.ejianli.view.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 讨论帖子详情
 *
 */
public class BbsReplyDetailActivity extends BaseActivity {
    /**
     * Loading dialog shared by the xUtils requests. It is created in bindViews, so bindViews must
     * run before any method that calls dialog.show().
     */
    private Dialog dialog=null;
    private XListView xlv_bbs_reply_detail;
    private RelativeLayout rl_content;
    private View headView;
    /**
     * Id of the reply shown on this screen, read from the "bbs_reply_id" intent extra and sent as
     * a query parameter by both the detail request and the list request.
     */
    private String bbs_reply_id;
    /**
     * Detail bean parsed from the server. It stays null until getData succeeds, and onClick
     * ignores taps while it is null. Its prais_number and reply_number are raised in memory after
     * a successful like or reply.
     */
    private GetSmBBSReplyDatail getSmBBSReplyDatail;
    private TextView tv_bbs_name;
    private ImageView iv_user_pic;
    private TextView tv_user_name;
    private TextView tv_insert_time;

    private TextView tv_bbs_content;
    private TextView tv_viewed_number;
    private ImageView iv_prais_number;
    private TextView tv_prais_number;
    private ImageView iv_reply_number;
    private TextView tv_reply_number;
    private TextView tv_reply_bbs;
    private ImageView iv_delete_bbs;
    private NoScrollGridView gv_photo;

    private List<GetSmBBSReplyDatail.Mime> headMimes=new ArrayList<GetSmBBSReplyDatail.Mime>();
    private String token;
    private String localUserId;
    /**
     * One-based index of the next list page to request. Pull-to-refresh resets it to 1, and it
     * advances only when a page with rows arrives, so an empty or failed load asks for the same
     * page again next time.
     */
    private int pageIndex=1;
    /**
     * Rows requested per page, sent as the pageSize query parameter.
     */
    private int pageSize=20;
    private BbsReplyDetailAdapter bbsReplyDetailAdapter;
    /**
     * Most recent page response. Its totalRecorder is the server's total row count, which decides
     * when load-more is switched off and whether a new reply is appended in memory.
     */
    private GetSmBBSReplyReplyLists getSmBBSReplyReplyLists;
    /**
     * Rows shown by the adapter. The adapter reads this field on every call, so when page one
     * replaces the list object, the next notifyDataSetChanged still shows the new rows.
     */
    private List<GetSmBBSReplyReplyLists.ReplyReplyList> replyReplyLists=new ArrayList<GetSmBBSReplyReplyLists.ReplyReplyList>();
    /**
     * Popup from the latest showReplyPW call; it is closed once the server accepts a reply.
     */
    private PopupWindow pw_reply;
    private LinearLayout ll_pic;//选择照片框

    @Override
    protected void onCreate(Bundle arg0) {
        // The call order matters: fetchIntent supplies the id, bindViews finds the list and
        // creates the dialog, addHeadView needs the list to attach the header and adapter,
        // bindListener needs the header's icons, and getData needs both the id and the dialog.
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_bbs_reply_detail);
        setBaseTitle(getString(R.string.all_see));

        fetchIntent();
        bindViews();
        addHeadView();
        bindListener();
        getData();
    }

    private void bindListener() {
        // All three header icons go to onClick. Refresh restarts at page 1 and turns load-more
        // back on, because a fully loaded list disables it. It then reloads the detail, which in
        // turn reloads page 1. Load-more fetches only the next page.
        iv_delete_bbs.setOnClickListener(this);
        iv_reply_number.setOnClickListener(this);
        iv_prais_number.setOnClickListener(this);
        xlv_bbs_reply_detail.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex=1;
                xlv_bbs_reply_detail.setPullLoadEnable(true);
                getData();
            }

            @Override
            public void onLoadMore() {
                getSmBBSReplyReplyLists();
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch below reads ids from the detail, so taps are dropped until it has loaded.
        if(getSmBBSReplyDatail==null){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_delete_bbs://删除评论
                deleteSmBBS(getSmBBSReplyDatail.bbs_id,getSmBBSReplyDatail.bbs_reply_id);
                break;
            case R.id.iv_reply_number://回复

                // Type "2" tells the popup to hide the picture controls, and tells the server that
                // the target is a reply rather than the post. The author of the shown reply
                // becomes the addressed user.
                String type = "2";//1回复帖子，2回复评论
                showReplyPW(type,getSmBBSReplyDatail.user_id,getSmBBSReplyDatail.bbs_reply_id);
                break;
            case R.id.iv_prais_number://点赞
                addSmBBSPraise(getSmBBSReplyDatail.bbs_id,getSmBBSReplyDatail.bbs_reply_id);
                break;
        }
    }

    /**
     * 点赞
     */
    private void addSmBBSPraise(String bbs_id, String bbs_reply_id) {
        // Posts a like for the post, plus the reply id when one is given. On errcode "200" the
        // count rises by one in memory with no reload (for example, 4 becomes 5). Any other code
        // goes to ToastUtils.shortErrorMsg, and an unparsable body is only logged, so the count
        // stays as it was.
        String url = ConstantUtils.addSmBBSPraise;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addBodyParameter("bbs_id",bbs_id);
        if(bbs_reply_id!=null){
            params.addBodyParameter("bbs_reply_id",bbs_reply_id);
        }

        dialog.show();//加载动画显示
        httpUtils.send(HttpRequest.HttpMethod.POST, //请求方式
                url, //服务器路径
                params,
                new RequestCallBack<String>() {//<T>指定返回服务器数据的类型
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UtilLog.i("tag", responseInfo.result.toString());		//responseInfo.result就是String类型的。
                        try {
                            // The body must be a JSON object with string fields "errcode" and
                            // "msg". getString throws JSONException when either is missing, which
                            // skips the whole result branch.
                            JSONObject json = new JSONObject(responseInfo.result.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if(errcode.equals("200")){
                                getSmBBSReplyDatail.prais_number=getSmBBSReplyDatail.prais_number+1;
                                tv_prais_number.setText(getSmBBSReplyDatail.prais_number+"");
                            }else{
                                ToastUtils.shortErrorMsg(context,errcode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.shortgmsg(context,getString(R.string.net_error));
                    }
                });
    }

    /**
     * 删除评论
     */
    private void deleteSmBBS(String bbs_id, String bbs_reply_id) {
        // Sends a DELETE carrying the reply id when one is given and otherwise the post id, never
        // both. From onClick it receives the shown reply's own ids.
        String url = ConstantUtils.deleteSmBBS;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        if(bbs_reply_id==null){
            params.addQueryStringParameter("bbs_id",bbs_id);
        }else{
            params.addQueryStringParameter("bbs_reply_id",bbs_reply_id);
        }
        dialog.show();//加载动画显示
        httpUtils.send(HttpRequest.HttpMethod.DELETE, //请求方式
                url, //服务器路径
                params,
                new RequestCallBack<String>() {//<T>指定返回服务器数据的类型
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UtilLog.i("tag", responseInfo.result.toString());		//responseInfo.result就是String类型的。
                        try {
                            JSONObject json = new JSONObject(responseInfo.result.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // On success the screen returns RESULT_OK, with the intent it was
                            // started by, to its caller and then closes. A rejected delete shows
                            // the no-data state instead.
                            if(errcode.equals("200")){
                                Intent intent = getIntent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                loadNoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.shortgmsg(context,getString(R.string.net_error));
                    }
                });
    }

    /**
     * 回复
     */
    private void showReplyPW(final String type, final String be_user_id, final String bbs_reply_id) {
        // A new popup and content view are built on every call. Its width is the full display
        // width and its height wraps the inflated reply bar.
        pw_reply=new PopupWindow(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        pw_reply.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_reply.setWidth(width);
        View view = View.inflate(context, R.layout.pw_bbs_reply, null);
        final EditText et_bbs_reply=(EditText) view.findViewById(R.id.et_bbs_reply);
        TextView tv_send_reply=(TextView) view.findViewById(R.id.tv_send_reply);
        ImageView iv_take_pic=(ImageView) view.findViewById(R.id.iv_take_pic);
        ImageView iv_take_photo=(ImageView) view.findViewById(R.id.iv_take_photo);
        ll_pic=(LinearLayout) view.findViewById(R.id.ll_pic);
        pw_reply.setContentView(view);
        // Dims the activity to 70% opacity while the popup is open. The dismiss listener below
        // restores full opacity however the popup closes.
        Util.setScreenAlpha(BbsReplyDetailActivity.this,0.7f);
        // On older platform versions a PopupWindow responds to outside touches and the back key
        // only when it has a background drawable, so an empty BitmapDrawable is set here.
        pw_reply.setBackgroundDrawable(new BitmapDrawable());
        pw_reply.setFocusable(true);
        et_bbs_reply.setFocusable(true);
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so the keyboard
        // appears only if it was hidden when the popup opened.
        imm.toggleSoftInput(0, InputMethodManager. HIDE_NOT_ALWAYS);
        pw_reply.setOutsideTouchable(true);
        // With ADJUST_RESIZE the popup, anchored to the bottom of the content root, moves up above
        // the keyboard instead of being covered by it.
        pw_reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pw_reply.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // Replies to a reply carry no pictures, so for type "2" the selected-picture row and both
        // picture buttons are hidden.
        if(type.equals("2")){
            ll_pic.setVisibility(View.GONE);//图片选中框
            iv_take_photo.setVisibility(View.GONE);
            iv_take_pic.setVisibility(View.GONE);
        }
        tv_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递相关的参数，回复评论，回复评论的评论
                if(!StringUtil.isNullOrEmpty(et_bbs_reply.getText().toString().trim())){
                    // Text that is empty after trimming is refused with a toast. Otherwise the
                    // trimmed text is sent with a null file list, so the upload carries only form
                    // fields.
                    addSmBBSReply(type,getSmBBSReplyDatail.bbs_id,et_bbs_reply.getText().toString().trim(),be_user_id,bbs_reply_id,null);
                }else{
                    ToastUtils.shortgmsg(context,getString(R.string.reply_content_not_empty));
                }
            }
        });
        // Runs on every dismissal, whether by outside touch, back key or a successful send, and
        // undoes the dimming set above.
        pw_reply.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(BbsReplyDetailActivity.this, 1.0f);
            }
        });
    }

    /**
     * Uploads a reply as a multipart form. The fields are type, bbs_id and, when there is text,
     * reply_content, be_user_id and an optional bbs_reply_id. Each path in files becomes a "files"
     * part, and a null files list means none. A null reply_content sends nothing and only shows
     * the empty-content toast.
     */
    private void addSmBBSReply(final String type,final String bbs_id,final String reply_content,final String be_user_id,final String bbs_reply_id,List<String> files) {

        Map<String, String> map=new HashMap<String,String>();
        map.put("type",type);//1回复帖子2回复评论
        map.put("bbs_id",bbs_id);
        if(reply_content!=null){
            map.put("reply_content",reply_content);
            map.put("be_user_id",be_user_id);
            if(bbs_reply_id!=null){
                map.put("bbs_reply_id",bbs_reply_id);
            }
            List<File> list = new ArrayList<File>();
            if(files!=null){
                for (int i=0;i<files.size();i++){
                    list.add(new File(files.get(i)));
                }
            }
            // This upload uses its own local progress dialog and a new RequestQueue, not the
            // shared dialog. Both are closed in whichever Volley listener fires.
            final Dialog dialog = Util.createProgressDialog(context,"Loading...");
            dialog.show();
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest multipartRequest  = new MultipartRequest(ConstantUtils.addSmBBSReply, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    dialog.dismiss();
                    mQueue.stop();
                    ToastUtils.shortgmsg(context,getString(R.string.net_error));
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        // On "200" the header's reply count always rises by one, even when the new
                        // row is not added to the list below.
                        if(errcode.equals("200")){
                            ToastUtils.imgmsg(context,getString(R.string.add_a_success),true);
                            getSmBBSReplyDatail.reply_number=getSmBBSReplyDatail.reply_number+1;
                            tv_reply_number.setText(getSmBBSReplyDatail.reply_number+"");
                            // The new row is added in memory only when every page is already held.
                            // For example, with totalRecorder 25 and 25 rows held it is added;
                            // with 20 of 25 held it is skipped, because a later load-more will
                            // bring it.
                            if(getSmBBSReplyReplyLists!=null&&replyReplyLists.size()>=getSmBBSReplyReplyLists.totalRecorder){
                                if(type.equals("1")){
                                    // For type "1" the server reports the replier as
                                    // user_id/user_name; for type "2" it reports
                                    // reply_user_id/reply_user_name. Both are copied into the same
                                    // row shape the list uses.
                                    AddSmBBSReply addSmBBSReply = JsonUtils.ToGson(msg,AddSmBBSReply.class);
                                    if(addSmBBSReply!=null){
                                        // ReplyReplyList is an inner class of the page bean, so it
                                        // is created through the last page object, which is
                                        // non-null here because of the check above.
                                        GetSmBBSReplyReplyLists.ReplyReplyList replyReplyList = getSmBBSReplyReplyLists.new ReplyReplyList();
                                        replyReplyList.is_host=addSmBBSReply.is_host;
                                        replyReplyList.bbs_id=addSmBBSReply.bbs_id;
                                        replyReplyList.user_pic=addSmBBSReply.user_pic;
                                        replyReplyList.reply_user_id=addSmBBSReply.user_id;//这个是回复人的id
                                        replyReplyList.be_repled_user_name=addSmBBSReply.be_repled_user_name;
                                        replyReplyList.reply_time=addSmBBSReply.reply_time;
                                        replyReplyList.be_repled_user_id=addSmBBSReply.be_repled_user_id;
                                        replyReplyList.prais_number=addSmBBSReply.prais_number+"";
                                        replyReplyList.reply_user_name=addSmBBSReply.user_name;
                                        replyReplyList.reply_content=addSmBBSReply.reply_content;
                                        UtilLog.i("tag", "测试回复" + addSmBBSReply.user_id + "--" + addSmBBSReply.be_repled_user_id);
                                        replyReplyLists.add(replyReplyList);
                                        bbsReplyDetailAdapter.notifyDataSetChanged();
                                    }

                                }else if(type.equals("2")){
                                    AddSmBBSReplyReply addSmBBSReplyReply = JsonUtils.ToGson(msg,AddSmBBSReplyReply.class);
                                    if(addSmBBSReplyReply!=null){
                                        GetSmBBSReplyReplyLists.ReplyReplyList replyReplyList = getSmBBSReplyReplyLists.new ReplyReplyList();
                                        replyReplyList.is_host=addSmBBSReplyReply.is_host;
                                        replyReplyList.bbs_id=addSmBBSReplyReply.bbs_id;
                                        replyReplyList.user_pic=addSmBBSReplyReply.user_pic;
                                        replyReplyList.reply_user_id=addSmBBSReplyReply.reply_user_id;
                                        replyReplyList.be_repled_user_name=addSmBBSReplyReply.be_repled_user_name;
                                        replyReplyList.reply_time=addSmBBSReplyReply.reply_time;
                                        replyReplyList.be_repled_user_id=addSmBBSReplyReply.be_repled_user_id;
                                        replyReplyList.prais_number=addSmBBSReplyReply.prais_number+"";
                                        replyReplyList.reply_user_name=addSmBBSReplyReply.reply_user_name;
                                        replyReplyList.reply_content=addSmBBSReplyReply.reply_content;
                                        UtilLog.i("tag", "测试回复" + addSmBBSReplyReply.reply_user_id + "--" + addSmBBSReplyReply.be_repled_user_id);
                                        replyReplyLists.add(replyReplyList);
                                        bbsReplyDetailAdapter.notifyDataSetChanged();
                                    }

                                }

                            }
                            // The popup closes only on success, so rejected or failed text stays
                            // in the box.
                            if (pw_reply != null&&pw_reply.isShowing()) {
                                pw_reply.dismiss();
                            }
                        }else{
                            ToastUtils.shortErrorMsg(context,errcode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },"files", list, map){
                // Supplies the same header values that Util.putRequestParamsHeader adds to the
                // xUtils requests, because Volley takes headers from this override rather than
                // from the body map.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    Util.putRequestParamsHeader(context, headers);
                    return headers;
                };
            };
            // Ten-second timeout with zero retries and a multiplier of 1.0, so a timeout goes
            // straight to the error listener and the reply is posted only once.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
            mQueue.add(multipartRequest);
        }else{
            ToastUtils.shortgmsg(context,getString(R.string.reply_content_not_empty));
        }
    }

    /**
     * 获取详情
     */
    private void getData() {
        // Loads the detail of the reply by GET and opens the shared dialog, which one of the
        // branches below or the list request will close.
        String url = ConstantUtils.getSmBBSReplyDatail;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("bbs_reply_id",bbs_reply_id);

        dialog.show();//加载动画显示
        httpUtils.send(HttpRequest.HttpMethod.GET, //请求方式
                url, //服务器路径
                params,
                new RequestCallBack<String>() {//<T>指定返回服务器数据的类型
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Unlike the other callbacks, this one leaves the loading dialog open when
                        // the detail loads. The dialog is dismissed by the reply-list request
                        // started below, so it covers both loads.
                        loadSuccess();

                        UtilLog.i("tag", responseInfo.result.toString());		//responseInfo.result就是String类型的。
                        try {
                            JSONObject json = new JSONObject(responseInfo.result.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if(errcode.equals("200")){
                                // The "msg" field holds the detail as JSON text, which
                                // JsonUtils.ToGson turns into the bean. A null result is treated
                                // like an error code.
                                getSmBBSReplyDatail = JsonUtils.ToGson(msg,GetSmBBSReplyDatail.class);
                                if(getSmBBSReplyDatail!=null){
                                    //可以请求评论的评论
                                    getSmBBSReplyReplyLists();
                                    parseData();
                                }else{
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    loadNoData();
                                }
                            }else{
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                loadNoData();
                            }
                        } catch (JSONException e) {
                            // An unparsable body closes the dialog but leaves the screen in its
                            // current state, with no no-data view.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.shortgmsg(context,getString(R.string.net_error));
                    }
                });
    }
    /**
     * 获取评论的评论
     */
    private void getSmBBSReplyReplyLists() {
        // Requests page pageIndex of pageSize rows for this reply. It never shows the dialog
        // itself; it only dismisses the one getData opened, so on load-more the dismiss does
        // nothing.
        String url = ConstantUtils.getSmBBSReplyReplyLists;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("bbs_reply_id",bbs_reply_id);
        params.addQueryStringParameter("pageIndex",pageIndex+"");
        params.addQueryStringParameter("pageSize",pageSize+"");
        UtilLog.i("tag",pageIndex+"");
        httpUtils.send(HttpRequest.HttpMethod.GET, //请求方式
                url, //服务器路径
                params,
                new RequestCallBack<String>() {//<T>指定返回服务器数据的类型
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        UtilLog.i("tag", responseInfo.result.toString());		//responseInfo.result就是String类型的。
                        try {
                            JSONObject json = new JSONObject(responseInfo.result.toString());
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if(errcode.equals("200")){
                                getSmBBSReplyReplyLists = JsonUtils.ToGson(msg,GetSmBBSReplyReplyLists.class);
                                if(getSmBBSReplyReplyLists.replyReplyLists!=null&&getSmBBSReplyReplyLists.replyReplyLists.size()>0){
                                    // On page one the held rows are dropped and the field is
                                    // pointed at the page's own list. Later pages are appended to
                                    // that list. Either way pageIndex advances; for example, after
                                    // pages 1 and 2 it is 3.
                                    if(pageIndex==1){
                                        replyReplyLists.clear();
                                        pageIndex++;
                                        replyReplyLists = getSmBBSReplyReplyLists.replyReplyLists;
                                        bbsReplyDetailAdapter.notifyDataSetChanged();
                                    }else{
                                        pageIndex++;
                                        replyReplyLists.addAll(getSmBBSReplyReplyLists.replyReplyLists);
                                        bbsReplyDetailAdapter.notifyDataSetChanged();
                                    }
                                    // Load-more turns off once the held row count equals
                                    // totalRecorder. For example, 20 rows plus 5 rows against a
                                    // total of 25 stops it.
                                    if(replyReplyLists.size()==getSmBBSReplyReplyLists.totalRecorder){
                                        xlv_bbs_reply_detail.setPullLoadFinish();
                                        xlv_bbs_reply_detail.setPullLoadEnable(false);
                                    }
                                }else{
                                    // An empty first page clears the list. An empty later page
                                    // passes errcode to ToastUtils.shortErrorMsg and leaves
                                    // pageIndex unchanged.
                                    if(pageIndex==1){
                                        replyReplyLists.clear();
                                        bbsReplyDetailAdapter.notifyDataSetChanged();
                                    }else{
                                        ToastUtils.shortErrorMsg(context,errcode);
                                    }
                                }
                                // Both stop calls run on every outcome, including errors and
                                // failures, so neither the refresh header nor the load-more footer
                                // is left in its loading state.
                                xlv_bbs_reply_detail.stopLoadMore();
                                xlv_bbs_reply_detail.stopRefresh();
                            }else{
                                loadNoData();
                                xlv_bbs_reply_detail.stopLoadMore();
                                xlv_bbs_reply_detail.stopRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            xlv_bbs_reply_detail.stopLoadMore();
                            xlv_bbs_reply_detail.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.shortgmsg(context,getString(R.string.net_error));
                        xlv_bbs_reply_detail.stopLoadMore();
                        xlv_bbs_reply_detail.stopRefresh();
                    }
                });
    }

    /**
     * 解析数据
     */
    private void parseData() {

        // Fills the header from the loaded detail. The avatar uses employee_avatar1 both while
        // loading and when loading fails.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        tv_bbs_name.setText(getSmBBSReplyDatail.post_name);

        bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
        bitmapUtils.display(iv_user_pic, getSmBBSReplyDatail.user_pic);

        tv_user_name.setText(getSmBBSReplyDatail.user_name);
        // A null insert_time leaves the time text as laid out. Otherwise TimeTools formats it with
        // the BAR_YMD_HM pattern.
        if(getSmBBSReplyDatail.insert_time!=null){
            tv_insert_time.setText(TimeTools.parseTime(context,getSmBBSReplyDatail.insert_time,TimeTools.BAR_YMD_HM));
        }
        tv_bbs_content.setText(getSmBBSReplyDatail.reply_content);
        // The viewed count is written only when nonzero, so zero leaves the layout's text. The
        // like and reply counts show "0" explicitly.
        if(getSmBBSReplyDatail.viewed_number!=0){
            tv_viewed_number.setText("No."+getSmBBSReplyDatail.viewed_number);
        }
        if (getSmBBSReplyDatail.prais_number!=0){
            tv_prais_number.setText(getSmBBSReplyDatail.prais_number+"");
        }else{
            tv_prais_number.setText("0");
        }
        if (getSmBBSReplyDatail.reply_number!=0){
            tv_reply_number.setText(getSmBBSReplyDatail.reply_number+"");
        }else{
            tv_reply_number.setText("0");
        }
        // The grid gets only the mime string of each attachment, in order. A null attachment list
        // gives an empty grid.
        headMimes=getSmBBSReplyDatail.mimes;
        List<String> list =new ArrayList<String>();
        if(getSmBBSReplyDatail.mimes!=null){
            for(int i=0;i<getSmBBSReplyDatail.mimes.size();i++){
                list.add(getSmBBSReplyDatail.mimes.get(i).mime);
            }
        }
        HeadPhotoAdapter headPhotoAdapter = new HeadPhotoAdapter(list);
        gv_photo.setAdapter(headPhotoAdapter);

        // The delete icon (and its word) shows only for the reply's own author.
        if(localUserId.equals(getSmBBSReplyDatail.user_id)){
            iv_delete_bbs.setVisibility(View.VISIBLE);
        }else{
            iv_delete_bbs.setVisibility(View.GONE);
        }
    }

    /**
     * 添加头view
     */
    private void addHeadView() {
        // Inflates the header and keeps references to every view parseData and bindListener use,
        // then attaches the header and the list adapter and turns on both pull directions.
        headView = View.inflate(context, R.layout.bbs_reply_bbs_head_view, null);
        tv_bbs_name = (TextView) headView.findViewById(R.id.tv_bbs_name);
        iv_user_pic=(ImageView) headView.findViewById(R.id.iv_user_pic);
        tv_user_name=(TextView) headView.findViewById(R.id.tv_user_name);
        tv_insert_time=(TextView) headView.findViewById(R.id.tv_insert_time);
        tv_bbs_content=(TextView) headView.findViewById(R.id.tv_bbs_content);
        tv_viewed_number=(TextView) headView.findViewById(R.id.tv_viewed_number);

        iv_prais_number=(ImageView) headView.findViewById(R.id.iv_prais_number);
        tv_prais_number=(TextView) headView.findViewById(R.id.tv_prais_number);
        iv_reply_number=(ImageView) headView.findViewById(R.id.iv_reply_number);
        tv_reply_number=(TextView) headView.findViewById(R.id.tv_reply_number);
        tv_reply_bbs=(TextView) headView.findViewById(R.id.tv_reply_bbs);
        iv_delete_bbs=(ImageView) headView.findViewById(R.id.iv_delete_bbs);
        gv_photo = (NoScrollGridView) headView.findViewById(R.id.gv_photo);

        // The header is attached before the adapter is set.
        xlv_bbs_reply_detail.addHeaderView(headView);

        bbsReplyDetailAdapter=new BbsReplyDetailAdapter();
        xlv_bbs_reply_detail.setAdapter(bbsReplyDetailAdapter);
        xlv_bbs_reply_detail.setPullLoadEnable(true);
        xlv_bbs_reply_detail.setPullRefreshEnable(true);
    }

    /**
     * 绑定控件.
     */
    private void bindViews() {
        // Creates the shared loading dialog here, which getData needs right after onCreate's
        // setup.
        xlv_bbs_reply_detail = (XListView) findViewById(R.id.xlv_bbs_reply_detail);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        dialog = Util.createProgressDialog(context,"Loading...");
    }

    /**
     * 接受意图.
     */
    private void fetchIntent() {
        // The token and user id come from SpUtils with null when absent. localUserId is compared
        // with the author's id in parseData to decide whether the delete icon shows.
        bbs_reply_id=getIntent().getStringExtra("bbs_reply_id");
        token= SpUtils.getInstance(context).get("token", null);
        localUserId= SpUtils.getInstance(context).get("user_id", null);
    }
    /**
     * Holds the image view of a recycled picture cell so getView can skip findViewById.
     */
    static class HeadPhotoHolder{
        public ImageView iv_photo;
    }
    /**
     * Shows the post's picture URLs in the header grid, using the isloading drawable both while
     * loading and on failure. Tapping a picture opens the full-screen viewer at that picture.
     */
    private class HeadPhotoAdapter extends BaseAdapter{
        BitmapUtils bitmapUtils=null;
        List<String> list = null;
        private HeadPhotoAdapter(List<String> list) {
            this.bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HeadPhotoHolder holder =null;
            if (convertView == null) {
                holder = new HeadPhotoHolder();
                convertView = View.inflate(context, R.layout.item_bbs_head_photo, null);
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(holder);
            } else {
                holder = (HeadPhotoHolder) convertView.getTag();
            }
            bitmapUtils.display(holder.iv_photo, list.get(position));
            // The listener is set again on each bind, so a recycled cell opens the position it now
            // shows.
            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    // Copies all URLs into a new ArrayList, which is passed as Serializable under
                    // "imgPath" together with startIndex. For example, tapping the third picture
                    // opens the viewer at index 2.
                    List<String> imgPaths = new ArrayList<String>();
                    for (int i = 0, len = list.size(); i < len; i++) {
                        imgPaths.add(list.get(i));
                    }
                    bundle.putSerializable("imgPath", (Serializable) imgPaths);
                    bundle.putInt("startIndex", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the views of a recycled reply row: avatar, name, time and content.
     */
    static class BbsReplyHolder {
        public CircleImageView iv_user_pic;
        public TextView tv_user_name;
        public TextView tv_insert_time;
        public TextView tv_post_content;
    }

    /**
     * Binds each entry of replyReplyLists to a row with avatar, replier name, formatted time and
     * reply text. Rows are read through the field, so a replaced list is picked up on the next
     * refresh.
     */
    private class BbsReplyDetailAdapter extends BaseAdapter {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        @Override
        public int getCount() {
            return replyReplyLists.size();
        }

        @Override
        public Object getItem(int position) {
            return replyReplyLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BbsReplyHolder holder =null;
            if (convertView == null) {
                holder = new BbsReplyHolder();
                convertView = View.inflate(context, R.layout.item_bbs_reply_list_detail, null);
                holder.iv_user_pic=(CircleImageView) convertView.findViewById(R.id.iv_user_pic);
                holder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_insert_time=(TextView) convertView.findViewById(R.id.tv_insert_time);
                holder.tv_post_content=(TextView) convertView.findViewById(R.id.tv_post_content);
                convertView.setTag(holder);
            } else {
                holder = (BbsReplyHolder) convertView.getTag();
            }

            // The avatar placeholder for loading and failure is set again on every bind, before
            // the picture request.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.iv_user_pic, replyReplyLists.get(position).user_pic);
            holder.tv_user_name.setText(replyReplyLists.get(position).reply_user_name);
            // A missing time writes an empty string, so a recycled row does not keep the previous
            // row's time.
            if(replyReplyLists.get(position).reply_time!=null){
                holder.tv_insert_time.setText(TimeTools.parseTime(context,replyReplyLists.get(position).reply_time,TimeTools.BAR_YMD_HM));
            }else{
                holder.tv_insert_time.setText("");
            }
            // When the replier and the replied-to user are the same, the line is the reply prefix
            // followed by the content. Otherwise the replied-to user's name and ": " come between
            // them.
            if(replyReplyLists.get(position).reply_user_id.equals(replyReplyLists.get(position).be_repled_user_id)){
                holder.tv_post_content.setText(getString(R.string.reply_colon)+replyReplyLists.get(position).reply_content);
            }else{
                holder.tv_post_content.setText(getString(R.string.reply_colon)+replyReplyLists.get(position).be_repled_user_name+": "+replyReplyLists.get(position).reply_content);
            }

            return convertView;
        }
    }
}
