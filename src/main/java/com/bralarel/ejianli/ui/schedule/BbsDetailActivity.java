/*
 * Shows one forum post with its paged replies, and lets the viewer collect, praise, reply to and
 * delete the post or their own replies. onCreate reads the stored user id and the post id, then
 * getDatas fetches the post details and chains into getSmBBSReplyLists. On page 1, setReplyData
 * rebuilds selectEntities as one title row for the post followed by one row per reply and installs
 * a new AllReplyAdapter; later pages are appended. The callbacks, the adapter and the reply popup
 * all read and write the shared selectEntities, pageIndex, piclist and replyType/replyPosition
 * fields, so replyType must be set before a reply popup opens. Replies, which may carry images, go
 * through a Volley multipart request; every other call uses xUtils HttpUtils with the shared
 * progress dialog.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.AddSmBBSReply;
import com.bralarel.ejianli.bean.GetSmBBSDetails;
import com.bralarel.ejianli.bean.GetSmBBSReplyLists;
import com.bralarel.ejianli.bean.SelectEntity;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.PersonDetailActivity;
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.SpanStringUtil;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.ejianli.view.NoScrollGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the pull-to-refresh listener (onRefresh restarts from the post details) and the
 * load-more listener (onMoreAsked fetches the next reply page), as wired in bindListener.
 */
public class BbsDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private SuperRecyclerView super_recycler_view;
    private LinearLayout ll_collect, ll_praise, ll_comment, ll_content;
    private ImageView iv_collect, iv_praise;
    private TextView tv_praise;
    /**
     * localUserId is read from SpUtils in fetchIntent and compared with author ids to decide
     * whether delete icons are shown.
     */
    private String token, localUserId;
    private String bbs_id;
    /**
     * pageIndex is the number of the last reply page requested: getSmBBSReplyLists increments it
     * before sending, so 0 means no page yet and the first request asks for page 1.
     */
    private int pageSize = 20;
    private int pageIndex = 0;
    /**
     * Shared progress dialog created in bindViews; the xUtils calls call show() without a null
     * check, so bindViews must run before any request.
     */
    private Dialog dialog = null;
    /**
     * Set from the details response in getDatas; the bottom-bar handlers in onClick and the reply
     * popup read it, and the same instance is stored as the title row's object.
     */
    private GetSmBBSDetails getSmBBSDetails;
    /**
     * Holds only the most recent reply page response; its totalRecorder is compared with
     * selectEntities.size()-1, because the title row is not a reply.
     */
    private GetSmBBSReplyLists getSmBBSReplyLists;
    /**
     * The latest reply popup; addSmBBSReply dismisses it after a successful submission.
     */
    private PopupWindow pw_reply;
    private List<GetSmBBSDetails.Mime> headMimes = new ArrayList<>();
    /**
     * Image strip inside the current reply popup; showReplyPW replaces it on each open and
     * addPicView appends thumbnails to it, so images can only be added while a popup is built.
     */
    private LinearLayout ll_pic;
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int DELETE_BBS = 2;
    /**
     * Paths of the images attached to the pending reply; each thumbnail view's tag equals its
     * index here, and the list is sent as the reply's files.
     */
    private  List<String> piclist = new ArrayList<>();
    /**
     * Backing list of AllReplyAdapter: index 0 is the post title row, then one row per loaded
     * reply, so adapter positions index straight into it.
     */
    private List<SelectEntity>selectEntities = new ArrayList<>();
    private AllReplyAdapter allReplyAdapter;
    /**
     * Read in addSmBBSReply's success callback to choose how the new reply is merged locally; it
     * is reset to -1 once a merge has been done.
     */
    private int replyType;//1.表示回复楼主 2.表示回复的回复
    /**
     * Adapter position of the reply row being answered when replyType is 2; addSmBBSReply uses it
     * to find that row in selectEntities.
     */
    private int replyPosition;
    private int replyReplyPosition;


    /**
     * View types stored in each SelectEntity and returned unchanged by getItemViewType.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_REPLY = 2;
    /**
     * The progress dialog is shown only on the first getDatas call; later pull-to-refresh calls
     * rely on the swipe indicator.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle arg0) {
        // The steps run in order: fetchIntent sets bbs_id, bindViews creates the dialog and views,
        // and only then does getDatas send the first request that needs both. Each successful
        // callback later calls loadSuccess after loadNoData here.
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_bbs_detail);
        setBaseTitle(getString(R.string.details));
        fetchIntent();
        bindViews();
        loadNoData();
        bindListener();
        getDatas();
    }

    /**
     * Sends taps on the collect, praise and comment bars to this activity's onClick, and hooks the
     * list's refresh and load-more gestures to onRefresh and onMoreAsked.
     */
    private void bindListener() {
        ll_collect.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        ll_comment.setOnClickListener(this);

        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(
                R.color.base_title_bg, R.color.base_title_bg,
                R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the three bottom-bar ids are handled
        // below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_collect:
                // is_collect "0" sends type "0" to collect, anything else sends "1" to remove; for
                // example "0" leads on success to a selected icon and is_collect "1".
                if (getSmBBSDetails.is_collect.equals("0")) {
                    addSmBBSCollection(bbs_id, "0");
                } else {
                    addSmBBSCollection(bbs_id, "1");
                }
                break;

            case R.id.ll_praise:
                // Praise here only goes one way: an already praised post just shows a notice, and
                // only is_praise other than "1" reaches the server.
                if("1".equals(getSmBBSDetails.is_praise)){
                    ToastUtils.shortgmsg(context,getString(R.string.have_good));
                }else {
                    addSmBBSPraise(getSmBBSDetails.bbs_id,null);
                }
                break;

            case R.id.ll_comment:
                // Marks the pending reply as a reply to the post so addSmBBSReply's success path
                // appends a new floor.
                replyType = 1;
                // Type "1" keeps the image pickers visible; the post author is the addressee and
                // no reply id is sent.
                showReplyPW("1",getSmBBSDetails.user_id,null);
                break;
        }
    }

    /**
     * 收藏
     *
     * @param bbs_id
     * @param type   type等于0表示收藏，等于1表示不收藏
     */
    private void addSmBBSCollection(final String bbs_id, final String type) {
        String url = ConstantUtils.addSmBBSCollection;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addBodyParameter("bbs_id", bbs_id);
        params.addBodyParameter("type", type);
        // Dismissed in both callbacks below, before the body is parsed.
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called before errcode is checked, so it runs for any answer the server returns.
                loadSuccess();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    // The response body is a JSON object with string errcode and msg; "200" is the
                    // only code treated as success.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, msg, true);
                        // Uses the type that was sent, not the response, to pick the new state:
                        // "0" was a collect, so the post is now collected.
                        if (type.equals("0")) {
                            iv_collect.setSelected(true);
                            getSmBBSDetails.is_collect = "1";
                        } else {
                            iv_collect.setSelected(false);
                            getSmBBSDetails.is_collect = "0";
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.shortgmsg(context, getString(R.string.net_error));

            }
        });
    }

    /**
     * 点赞
     * bbs_reply_id  留言回复主键(如果是回复评论传这个参数，说明点赞评论)
     * @param bbs_id
     */
    private void addSmBBSPraise(String bbs_id,final String bbs_reply_id) {
        String url = ConstantUtils.addSmBBSPraise;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        params.addBodyParameter("bbs_id",bbs_id);
        if(bbs_reply_id!=null){
            params.addBodyParameter("bbs_reply_id",bbs_reply_id);
        }
        // Dismissed by both callbacks below.
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtilLog.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if(errcode.equals("200")){
                        // A praised reply is refreshed by reloading from the first page: pageIndex
                        // 0 becomes 1 in getSmBBSReplyLists, and page 1 rebuilds the whole list
                        // and adapter.
                        if(bbs_reply_id!=null){
                            pageIndex = 0;
                            getSmBBSReplyLists();
                        }else {
                            // The post's count and flag are updated locally: for example
                            // prais_number 4 with is_praise "0" becomes 5 and "1", and the bar
                            // turns to the highlight colour.
                            if(getSmBBSDetails.is_praise.equals("0")){
                                getSmBBSDetails.prais_number = getSmBBSDetails.prais_number+1;
                                getSmBBSDetails.is_praise = "1";
                                iv_praise.setSelected(true);
                                tv_praise.setTextColor(getResources().getColor(R.color.base_title_bg));
                                // Redraws the title row, which reads prais_number from the same
                                // object; this needs the adapter that page 1 created.
                                allReplyAdapter.notifyDataSetChanged();
                            }else if(getSmBBSDetails.is_praise.equals("1")){
                                getSmBBSDetails.prais_number = getSmBBSDetails.prais_number-1;
                                getSmBBSDetails.is_praise = "0";
                                iv_praise.setSelected(false);
                                tv_praise.setTextColor(getResources().getColor(R.color.bm_text_color));
                                allReplyAdapter.notifyDataSetChanged();
                            }
                        }
                    }else {
                        // Non-200 codes are shown through ToastUtils.shortErrorMsg by code rather
                        // than by the server's msg.
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtilLog.e("tag",""+s.toString());
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
            }
        });
    }

    /**
     * bbs_id   留言主键(子  主留言用)
     * bbs_reply_id   留言回复主键(评论用)
     * @param bbs_id
     * @param bbs_reply_id
     */
    private void deleteSmBBS(String bbs_id,final String bbs_reply_id){
        String url = ConstantUtils.deleteSmBBS;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        if(bbs_reply_id==null){
            params.addQueryStringParameter("bbs_id",bbs_id);
        }else {
            params.addQueryStringParameter("bbs_reply_id",bbs_reply_id);
        }
        // Dismissed by both callbacks below.
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, msg, true);
                        // A deleted reply is removed from view by reloading page 1, which rebuilds
                        // selectEntities and renumbers the rows.
                        if(bbs_reply_id!=null){
                            pageIndex = 0;
                            getSmBBSReplyLists();
                        }else {
                            // Returns the launching intent with a "delete" flag of true and
                            // RESULT_OK, then closes the page, so the caller learns the post no
                            // longer exists.
                            Intent intent = getIntent();
                            intent.putExtra("delete",true);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    } else {
                        // Any non-200 code falls back to the empty state from BaseActivity without
                        // showing the server's msg.
                        loadNoData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.shortgmsg(context, getString(R.string.net_error));

            }
        });

    }

    /**
     * 显示回复留言PopupWindow
     */
    private void showReplyPW(final String type, final String be_user_id, final String bbs_reply_id) {
        pw_reply = new PopupWindow(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The popup width is the display width in pixels, so it spans the screen regardless of the
        // layout below it.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        pw_reply.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_reply.setWidth(screenWidth);
        View view = View.inflate(context, R.layout.pw_bbs_reply, null);
        final EditText et_bbs_reply = (EditText) view.findViewById(R.id.et_bbs_reply);
        TextView tv_send_reply = (TextView) view.findViewById(R.id.tv_send_reply);
        ImageView iv_take_pic = (ImageView) view.findViewById(R.id.iv_take_pic);
        ImageView iv_take_photo = (ImageView) view.findViewById(R.id.iv_take_photo);
        // Repoints the shared image strip to this popup, so addPicView draws into the popup now
        // shown.
        ll_pic = (LinearLayout) view.findViewById(R.id.ll_pic);
        // Each popup starts with no attachments; images from an earlier, dismissed popup are not
        // sent.
        piclist.clear();
        pw_reply.setContentView(view);
        // Dims the activity while the popup is up; the dismiss listener below restores full
        // opacity.
        Util.setScreenAlpha(this, 0.7f);
        // A background drawable is set so the popup can be closed by outside touches and the back
        // key on platform versions that need one for that.
        pw_reply.setBackgroundDrawable(new BitmapDrawable());
        pw_reply.setFocusable(true);
        et_bbs_reply.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the soft keyboard right away so the user can type at once.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        pw_reply.setOutsideTouchable(true);
        // Resizes around the keyboard so the input row stays visible above it.
        pw_reply.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pw_reply.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // Replies to replies carry no images: the strip and both picker icons are hidden, and
        // piclist stays empty after the clear above.
        if(type.equals("2")){
            ll_pic.setVisibility(View.GONE);
            iv_take_photo.setVisibility(View.GONE);
            iv_take_pic.setVisibility(View.GONE);
        }
        /**
         * 提交回复消息
         */
        tv_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so input that is only spaces is rejected with a notice
                // instead of being sent.
                if(!StringUtil.isNullOrEmpty(et_bbs_reply.getText().toString().trim())){
                    // The post id comes from the loaded details; piclist is passed as it is at tap
                    // time, including images added after the popup opened.
                    addSmBBSReply(type,getSmBBSDetails.bbs_id,et_bbs_reply.getText().toString().trim(),be_user_id,bbs_reply_id, piclist);
                }else {
                    ToastUtils.shortgmsg(context,getString(R.string.reply_content_not_empty));
                }
            }
        });
        pw_reply.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(BbsDetailActivity.this, 1f);
            }
        });
        iv_take_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery; the chosen image returns in onActivityResult under
                // TO_XIANGCE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        });

        iv_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is started only when external storage is mounted; otherwise a notice
                // is shown and nothing is launched.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, getString(R.string.sd_card_does_not_exist));
                    return;
                } else {
                    // No output URI is passed, so the photo comes back in the returned Intent,
                    // which onActivityResult hands to AlbumUtils.getPhoto.
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data add nothing; both accepted paths resolve a file
        // path and pass it to addPicView.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case TO_XIANGCE:
                String path = AlbumUtils.getAlbumPath(data, context);
                addPicView(path);
                break;

            case TO_ZHAOXIANGJI:
                String photoPath = AlbumUtils.getPhoto(data, context);
                addPicView(photoPath);
                break;

            default:
                break;

        }

    }

    /**
     * 添加图片
     *
     * @param picPath
     */
    private void addPicView(final String picPath) {
        // Added before the tag below is set, so the tag equals this path's index in piclist.
        piclist.add(picPath);
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload,
                null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60)
        );
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // An empty or null path still gets a thumbnail slot and a piclist entry, just with no
        // image and the mark hidden.
        if (!StringUtil.isNullOrEmpty(picPath)) {
            if (picPath.startsWith("http")) {
                iv_mark.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(picPath,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                iv.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                iv.setImageResource(R.drawable.picture_suoluetu);
                            }
                        });
            } else {
                iv_mark.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + picPath, iv);
            }
        } else {
            iv_mark.setVisibility(View.GONE);
        }
        // For example, with two images already attached, this third one gets tag 2, which matches
        // piclist index 2.
        view.setTag(piclist.size() - 1);
        ll_pic.addView(view, params);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Images already on the server cannot be removed here; the long press is consumed
                // with a notice.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, getString(R.string.cannot_delete_cloud));
                    return true;
                }

                Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.yes), getString(R.string.no), new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read from the tag when the user confirms, not captured
                        // earlier, because previous deletions may have retagged the view.
                        int index = (int) view.getTag();
                        piclist.remove(index);
                        ll_pic.removeView(view);
                        // After a removal the remaining thumbnails are retagged 0..n-1 so tags
                        // keep matching piclist: with tags 0,1,2 and tag 1 deleted, the old tag 2
                        // becomes 1.
                        for (int i = 0; i < ll_pic.getChildCount(); i++) {
                            ll_pic.getChildAt(i).setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // Copies piclist into a new ArrayList so the viewer gets a Serializable snapshot
                // that later edits to piclist do not affect.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < piclist.size(); i++) {
                    list.add(piclist.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                // The tag gives the start index, so the viewer opens on the tapped image.
                int index = (int) v.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 提交回复
     *
     * @param type          type 1表示回复楼主,2表示回复的回复
     * @param bbs_id        留言主键
     * @param reply_content 留言内容
     * @param be_user_id    被回复人用户主键
     * @param bbs_reply_id  留言回复主键(该主键只在type为2的时候需要)
     * @param files         文件列表
     */
    private void addSmBBSReply(final String type, String bbs_id, String reply_content, String be_user_id, String bbs_reply_id, final List<String> files) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("bbs_id", bbs_id);
        // The caller already rejects empty text, so this branch only guards a null value;
        // be_user_id and the optional bbs_reply_id are added only with content.
        if (reply_content != null) {
            map.put("reply_content", reply_content);
            map.put("be_user_id", be_user_id);
            if (bbs_reply_id != null) {
                map.put("bbs_reply_id", bbs_reply_id);
            }
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.reply_content_not_empty));
            return;
        }

        // Each path becomes a File; an empty piclist sends a request with no file parts.
        ArrayList<File> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            list.add(new File(files.get(i)));
        }
        // A dialog local to this request, separate from the shared one, dismissed in both Volley
        // callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        // A new request queue per submission, stopped in both callbacks once the single request
        // finishes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.addSmBBSReply,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        mQueue.stop();
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));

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
                    // For a success, msg holds the created reply as a JSON string, parsed below
                    // into the reply bean for the current replyType.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.add_a_success), true);
                        if(replyType==1){
                            // A new floor is appended locally only when every reply is already
                            // loaded, that is when totalRecorder equals the rows minus the title;
                            // for example totalRecorder 5 with 6 rows appends row 7 and raises
                            // totalRecorder to 6. Otherwise it appears once its page loads.
                            if(getSmBBSReplyLists.totalRecorder == selectEntities.size()-1){
                                AddSmBBSReply addSmBBSReply = JsonUtils.ToGson(msg, AddSmBBSReply.class);
                                GetSmBBSReplyLists.ReplyList replyList = getSmBBSReplyLists.new ReplyList();
                                replyList.floor_number = addSmBBSReply.floor_number;
                                replyList.user_pic = addSmBBSReply.user_pic;
                                replyList.user_id = addSmBBSReply.user_id;
                                replyList.user_name = addSmBBSReply.user_name;
                                replyList.reply_number = addSmBBSReply.reply_number;
                                replyList.tread_number = addSmBBSReply.tread_number;
                                replyList.reply_content = addSmBBSReply.reply_content;
                                replyList.bbs_reply_id = addSmBBSReply.bbs_reply_id;
                                replyList.viewed_number = addSmBBSReply.viewed_number;
                                replyList.reply_time = addSmBBSReply.reply_time;
                                replyList.mime_number = addSmBBSReply.mime_number;
                                replyList.prais_number = addSmBBSReply.prais_number;
                                // Empty nested lists are set so binding can loop over them and
                                // fill the image grid without special cases.
                                List<GetSmBBSReplyLists.ReplyList.ReplyReply>replyReplys = new ArrayList<>();
                                List<GetSmBBSReplyLists.ReplyList.Mime>mimes = new ArrayList<>();
                                replyList.reply_replys = replyReplys;
                                replyList.reply_mimes = mimes;
                                SelectEntity replyEntity = new SelectEntity();
                                replyEntity.setType(TYPE_REPLY);
                                replyEntity.setObject(replyList);
                                getSmBBSReplyLists.totalRecorder++;
                                selectEntities.add(replyEntity);
                                allReplyAdapter.notifyDataSetChanged();
                                replyType = -1;
                                replyPosition = -1;
                                replyReplyPosition = -1;
                            }

                        }else if(replyType ==2){
                            // Finds the floor that was answered through the position saved when
                            // its reply popup opened.
                            SelectEntity selectEntity = selectEntities.get(replyPosition);
                            GetSmBBSReplyLists.ReplyList replyBean = (GetSmBBSReplyLists.ReplyList) selectEntity.getObject();
                            // The floor's count is raised in every case, which also controls how
                            // many nested lines the row shows.
                            replyBean.reply_number = replyBean.reply_number+1;
                            // The row shows at most three nested replies, so one is appended only
                            // when the floor holds two or fewer: 2 grows to 3, while at 3 only the
                            // count rises.
                            if(replyBean.reply_replys.size()<=2){
                                AddSmBBSReplyReply addSmBBSReplyReply = JsonUtils.ToGson(msg, AddSmBBSReplyReply.class);
                                GetSmBBSReplyLists.ReplyList.ReplyReply replyReplyList = replyBean.new ReplyReply();
                                replyReplyList.reply_user_id = addSmBBSReplyReply.reply_user_id;
                                replyReplyList.reply_user_name = addSmBBSReplyReply.reply_user_name;
                                replyReplyList.be_repled_user_id = addSmBBSReplyReply.be_repled_user_id;
                                replyReplyList.be_repled_user_name = addSmBBSReplyReply.be_repled_user_name;
                                replyReplyList.reply_content = addSmBBSReplyReply.reply_content;
                                replyBean.reply_replys.add(replyReplyList);
                                allReplyAdapter.notifyDataSetChanged();
                                replyType = -1;
                                replyPosition = -1;
                                replyReplyPosition = -1;
                            }
                        }

                        // The popup is closed and attachments cleared only here, after a success.
                        if (pw_reply != null && pw_reply.isShowing()) {
                            pw_reply.dismiss();
                            piclist.clear();
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "files", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                Util.putRequestParamsHeader(context, headers);
                return headers;
            }
        };
        // Ten-second timeout and zero retries, so a slow response is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);

    }

    /**
     * Fetches the post details by bbs_id; on errcode "200" it stores them and chains straight into
     * getSmBBSReplyLists, leaving the dialog open for that callback to dismiss.
     */
    private void getDatas() {
        String url = ConstantUtils.getSmBBSDetails;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("bbs_id", bbs_id);
        // On a pull-to-refresh firstLoad is already false, so no dialog is shown.
        if (firstLoad) {
            dialog.show();
            firstLoad = false;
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
                        getSmBBSDetails = JsonUtils.ToGson(msg, GetSmBBSDetails.class);
                        // pageIndex is 0 here on first load and after onRefresh, so this requests
                        // page 1 and rebuilds the list.
                        getSmBBSReplyLists();

                    } else {
                        // On any other code the dialog is closed here, since no reply request
                        // follows, and the no-network state is shown.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.shortgmsg(context, getString(R.string.net_error));

            }
        });

    }

    /**
     * Requests the page after the last one, with pageSize replies per page. Page 1 replaces the
     * whole list through setReplyData; later pages are appended through addReplyData. A failed
     * request rolls pageIndex back so the same page is asked for again.
     */
    private void getSmBBSReplyLists() {
        String url = ConstantUtils.getSmBBSReplyLists;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Incremented before the request: 0 becomes 1 for the first page, and each load-more asks
        // for the next page.
        pageIndex++;
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("bbs_id", bbs_id);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // Replaces the held response on every page, so totalRecorder always comes
                        // from the latest page.
                        getSmBBSReplyLists = JsonUtils.ToGson(msg, GetSmBBSReplyLists.class);
                        if(pageIndex ==1){
                            setReplyData();
                            // Clears the list's loading-more flag after a fresh first page so
                            // onMoreAsked can fire again.
                            super_recycler_view.setLoadingMore(false);
                        }else {
                            addReplyData();
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                        // A first page that fails shows the no-network state; a later page just
                        // rolls pageIndex back by one.
                        if(pageIndex ==1){
                            loadNonet();
                        }else {
                            pageIndex--;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                // Rolls back for any page; for example with pages 1 and 2 loaded, a failed page 3
                // leaves pageIndex at 2, so the next load-more asks for 3 again.
                pageIndex--;
            }
        });
    }

    /**
     * Rebuilds selectEntities from scratch with the post first and the page's replies after it,
     * then creates a new adapter, so rows from earlier pages are dropped.
     */
    private void setReplyData() {
        selectEntities = new ArrayList<>();
        SelectEntity pageTitle = new SelectEntity();
        pageTitle.setType(TYPE_TITLE);
        pageTitle.setObject(getSmBBSDetails);
        selectEntities.add(pageTitle);
        if(getSmBBSReplyLists!=null && getSmBBSReplyLists.replyLists!=null && getSmBBSReplyLists.replyLists.size()>0){
            for (int i = 0; i <getSmBBSReplyLists.replyLists.size() ; i++) {
                SelectEntity replyEntity = new SelectEntity();
                replyEntity.setType(TYPE_REPLY);
                replyEntity.setObject(getSmBBSReplyLists.replyLists.get(i));
                selectEntities.add(replyEntity);
            }
        }
        // A new adapter is set instead of notifying, and later pages and local edits call
        // notifyDataSetChanged on this instance.
        allReplyAdapter = new AllReplyAdapter();
        super_recycler_view.setAdapter(allReplyAdapter);
    }

    /**
     * Appends the latest page's replies after the rows already shown; it relies on the adapter
     * created by the first page.
     */
    private void addReplyData(){
        if(getSmBBSReplyLists!= null && getSmBBSReplyLists.replyLists!=null && getSmBBSReplyLists.replyLists.size()>0){
            for (int i = 0; i <getSmBBSReplyLists.replyLists.size() ; i++) {
                SelectEntity replyEntity = new SelectEntity();
                replyEntity.setType(TYPE_REPLY);
                replyEntity.setObject(getSmBBSReplyLists.replyLists.get(i));
                selectEntities.add(replyEntity);
            }
        }
        allReplyAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter for image URLs, used both for the post's images and for each reply's images;
     * tapping an image opens the full-screen viewer at that image.
     */
    private class HeadPhotoAdapter extends BaseAdapter {
        BitmapUtils bitmapUtils = null;
        List<String> list = null;

        private HeadPhotoAdapter(List<String> list) {
            // Loading and failure both show the same placeholder.
            bitmapUtils = new BitmapUtils(context);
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HeadPhotoHolder holder;
            // Recycled cells keep their holder in the view tag, so findViewById runs once per
            // cell.
            if (convertView == null) {
                holder = new HeadPhotoHolder();
                convertView = View.inflate(context, R.layout.item_bbs_head_photo, null);
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(holder);
            } else {
                holder = (HeadPhotoHolder) convertView.getTag();
            }
            // The image is loaded again from its URL on every bind.
            bitmapUtils.display(holder.iv_photo, list.get(position));
            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    Bundle bundle = new Bundle();
                    List<String> list1 = new ArrayList<>();
                    // Copies the whole list into a new ArrayList so the viewer gets a Serializable
                    // snapshot and can page through all images.
                    for(int i=0;i<list.size();i++){
                        list1.add(list.get(i));
                    }
                    bundle.putSerializable("imgPath", (Serializable) list1);
                    bundle.putInt("startIndex", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    static class HeadPhotoHolder {
        public ImageView iv_photo;
    }

    /**
     * Renders selectEntities: position 0 is the post title row and every later position is a reply
     * floor, chosen by each entity's type.
     */
    class AllReplyAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            return selectEntities.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_TITLE:
                    View view = LayoutInflater.from(context).inflate(R.layout.xlv_head_view, null);
                    holder = new PageTitleViewHolder(view);
                    break;

                case TYPE_REPLY:
                    view = LayoutInflater.from(context).inflate(R.layout.item_bbs_reply_detail, null);
                    holder = new ReplyViewHolder(view, context);
                    break;

                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Entity objects are a GetSmBBSDetails for the title row and a ReplyList for each
            // reply row, as set in setReplyData and addReplyData.
            Object object = selectEntities.get(position).getObject();
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    if (holder instanceof PageTitleViewHolder) {
                        PageTitleViewHolder pageTitleViewHolder = (PageTitleViewHolder) holder;
                        // Same instance as the activity's field, so the counts and flags changed
                        // in addSmBBSPraise show up here after a notify.
                        final GetSmBBSDetails getSmBBSDetails = (GetSmBBSDetails) object;
                        BitmapUtils bitmapUtils = new BitmapUtils(context);
                        pageTitleViewHolder.tv_bbs_name.setText(getSmBBSDetails.post_name);
                        bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
                        bitmapUtils.display(pageTitleViewHolder.iv_user_pic, getSmBBSDetails.user_pic);
                        pageTitleViewHolder.tv_user_name.setText(getSmBBSDetails.user_name);
                        if (getSmBBSDetails.insert_time != null) {
                            pageTitleViewHolder.tv_insert_time.setText(getString(R.string.time_created) + TimeTools.parseTime(context, getSmBBSDetails.insert_time, TimeTools.BAR_YMD_HM));
                        } else {
                            pageTitleViewHolder.tv_insert_time.setText(getString(R.string.time_created));
                        }
                        // Binding the title row also updates the collect and praise controls in
                        // the bottom bar outside the list.
                        if (getSmBBSDetails.is_collect.equals("1")) {
                            iv_collect.setSelected(true);
                        } else {
                            iv_collect.setSelected(false);
                        }
                        pageTitleViewHolder.tv_bbs_content.setText(getSmBBSDetails.post_content);
                        if (getSmBBSDetails.file_name == null || getSmBBSDetails.file_name.equals("")) {
                            pageTitleViewHolder.ll_file_name.setVisibility(View.GONE);
                        } else {
                            pageTitleViewHolder.tv_file_name.setText(getSmBBSDetails.file_name);
                        }
                        if (getSmBBSDetails.sm_name == null || getSmBBSDetails.sm_name.equals("")) {
                            pageTitleViewHolder.ll_sm_name.setVisibility(View.GONE);
                        } else {
                            pageTitleViewHolder.tv_sm_name.setText(getSmBBSDetails.sm_name);
                        }
                        // The view count is shown with a "No." prefix.
                        pageTitleViewHolder.tv_viewed_number.setText("No." + getSmBBSDetails.viewed_number);
                        if (getSmBBSDetails.prais_number != 0) {
                            pageTitleViewHolder.tv_prais_number.setText("" + getSmBBSDetails.prais_number);
                        } else {
                            pageTitleViewHolder.tv_prais_number.setText("0");
                        }
                        if (getSmBBSDetails.reply_number != null) {
                            pageTitleViewHolder.tv_reply_number.setText(getSmBBSDetails.reply_number);
                        } else {
                            pageTitleViewHolder.tv_reply_number.setText("0");
                        }

                        // Keeps the post's image list in the field; the grid below gets its URLs
                        // as plain strings.
                        headMimes = getSmBBSDetails.mimes;
                        List<String> list1 = new ArrayList<>();
                        if (getSmBBSDetails.mimes != null) {
                            for (int i = 0; i < getSmBBSDetails.mimes.size(); i++) {
                                list1.add(getSmBBSDetails.mimes.get(i).mime);
                            }
                        }
                        // Only "0" counts as not praised; any other value, including null, shows
                        // the bar as praised.
                        if("0".equals(getSmBBSDetails.is_praise)){
                            iv_praise.setSelected(false);
                            tv_praise.setTextColor(getResources().getColor(R.color.bm_text_color));
                        }else {
                            iv_praise.setSelected(true);
                            tv_praise.setTextColor(getResources().getColor(R.color.base_title_bg));
                        }

                        // The delete icon appears only when the post's author is the signed-in
                        // user; a tap deletes the whole post.
                        if (getSmBBSDetails.user_id.equals(localUserId)) {
                            pageTitleViewHolder.iv_delete_bbs.setVisibility(View.VISIBLE);
                            pageTitleViewHolder.iv_delete_bbs.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteSmBBS(bbs_id,null);
                                }
                            });
                        } else {
                            pageTitleViewHolder.iv_delete_bbs.setVisibility(View.GONE);
                        }
                        HeadPhotoAdapter headPhotoAdapter = new HeadPhotoAdapter(list1);
                        pageTitleViewHolder.gv_photo.setAdapter(headPhotoAdapter);

                    }
                    break;

                case TYPE_REPLY:
                    if (holder instanceof ReplyViewHolder) {
                        ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
                        // 每楼标题
                        final GetSmBBSReplyLists.ReplyList replyList = (GetSmBBSReplyLists.ReplyList) object;
                        // Both the loading and the failure image are the default avatar.
                        BitmapUtils bitmapUtils = new BitmapUtils(context);
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
                        bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
                        bitmapUtils.display(replyViewHolder.civ_user_pic, replyList.user_pic);
                        replyViewHolder.tv_user_name.setText(replyList.user_name);
                        if (replyList.reply_time != null) {
                            replyViewHolder.tv_insert_time.setText(TimeTools.parseTime(context, replyList.reply_time, TimeTools.BAR_YMD_HM));
                        } else {
                            replyViewHolder.tv_insert_time.setText("");
                        }
                        replyViewHolder.tv_post_content.setText(replyList.reply_content);
                        replyViewHolder.tv_prais_number.setText(replyList.prais_number + "");
                        // Without a floor number the adapter position is used, which counts the
                        // title row as 0, so the first reply shows floor 1.
                        if (replyList.floor_number != null) {
                            replyViewHolder.tv_floor_number.setText(replyList.floor_number + getString(R.string.floor));
                        } else {
                            replyViewHolder.tv_floor_number.setText(position + getString(R.string.floor));
                        }

                        replyViewHolder.tv_reply_number.setText(replyList.reply_number + "");
                        // reply_number chooses how many of the three nested lines are visible: 0
                        // hides the block, 1 to 3 show that many, and anything above 3 shows all
                        // three.
                        if (replyList.reply_number == 0) {
                            replyViewHolder.ll_floor_comment.setVisibility(View.GONE);
                        } else if (replyList.reply_number == 1) {
                            replyViewHolder.ll_floor_comment.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_1.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_2.setVisibility(View.GONE);
                            replyViewHolder.tv_reply_3.setVisibility(View.GONE);
                        } else if (replyList.reply_number == 2) {
                            replyViewHolder.ll_floor_comment.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_1.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_2.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_3.setVisibility(View.GONE);
                        } else if (replyList.reply_number == 3) {
                            replyViewHolder.ll_floor_comment.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_1.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_2.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_3.setVisibility(View.VISIBLE);
                        } else if (replyList.reply_number > 3) {
                            replyViewHolder.tv_reply_1.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_2.setVisibility(View.VISIBLE);
                            replyViewHolder.tv_reply_3.setVisibility(View.VISIBLE);
                            replyViewHolder.ll_floor_comment.setVisibility(View.VISIBLE);
                        }



                        // Only nested replies 0, 1 and 2 are drawn, into tv_reply_1 to tv_reply_3;
                        // the default case ignores any further ones.
                        for (int i = 0; i < replyList.reply_replys.size(); i++) {
                            // Copied to a final local so the profile click handler can read this
                            // loop index.
                            final int index = i;
                            switch (i) {
                                case 0:
                                    // When replier and addressee are the same user the reply-to
                                    // name is left out, so the line reads "name: content".
                                    if (replyList.reply_replys.get(i).reply_user_id.equals(replyList.reply_replys.get(i).be_repled_user_id)) {
                                        // The name span opens that user's profile; the rest of the
                                        // line opens a reply popup addressed to this nested
                                        // reply's author, under the same floor's bbs_reply_id.
                                        replyViewHolder.tv_reply_1.setText(SpanStringUtil.setClick(context, replyList.reply_replys.get(i).reply_user_name, ": ", replyList.reply_replys.get(i).reply_content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, PersonDetailActivity.class);
                                                intent.putExtra("otherUserId", replyList.reply_replys.get(index).reply_user_id);
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // replyType and replyPosition are set before the
                                                // popup opens, so the success handler knows which
                                                // floor to update.
                                                replyType = 2;
                                                replyPosition = position;
                                                showReplyPW("2",replyList.reply_replys.get(0).reply_user_id,replyList.bbs_reply_id);
                                            }
                                        }));
                                    } else {
                                        // Here the line names both replier and addressee; tapping
                                        // it still addresses the nested reply's author.
                                        replyViewHolder.tv_reply_1.setText(SpanStringUtil.setClick(context, replyList.reply_replys.get(i).reply_user_name, ": 回复 " + replyList.reply_replys.get(i).be_repled_user_name + ": ", replyList.reply_replys.get(i).reply_content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, PersonDetailActivity.class);
                                                intent.putExtra("otherUserId", replyList.reply_replys.get(index).reply_user_id);
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replyType = 2;
                                                replyPosition = position;
                                                showReplyPW("2",replyList.reply_replys.get(0).reply_user_id,replyList.bbs_reply_id);
                                            }
                                        }));

                                    }

                                    // Without a link movement method the clickable spans would not
                                    // react to taps.
                                    replyViewHolder.tv_reply_1.setMovementMethod(LinkMovementMethod.getInstance());
                                    break;

                                case 1:
                                    if (replyList.reply_replys.get(i).reply_user_id.equals(replyList.reply_replys.get(i).be_repled_user_id)) {
                                        replyViewHolder.tv_reply_2.setText(SpanStringUtil.setClick(context, replyList.reply_replys.get(i).reply_user_name, ": ", replyList.reply_replys.get(i).reply_content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, PersonDetailActivity.class);
                                                intent.putExtra("otherUserId", replyList.reply_replys.get(index).reply_user_id);
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replyType = 2;
                                                replyPosition = position;
                                                showReplyPW("2",replyList.reply_replys.get(1).reply_user_id,replyList.bbs_reply_id);
                                            }
                                        }));
                                    } else {
                                        // Same two click targets as the first line, applied to the
                                        // second nested reply.
                                        replyViewHolder.tv_reply_2.setText(SpanStringUtil.setClick(context, replyList.reply_replys.get(i).reply_user_name, " :回复 " + replyList.reply_replys.get(i).be_repled_user_name + ": ", replyList.reply_replys.get(i).reply_content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, PersonDetailActivity.class);
                                                intent.putExtra("otherUserId", replyList.reply_replys.get(index).reply_user_id);
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replyType = 2;
                                                replyPosition = position;
                                                showReplyPW("2",replyList.reply_replys.get(1).reply_user_id,replyList.bbs_reply_id);
                                            }
                                        }));
                                    }

                                    replyViewHolder.tv_reply_2.setMovementMethod(LinkMovementMethod.getInstance());
                                    break;

                                case 2:
                                    if (replyList.reply_replys.get(i).reply_user_id.equals(replyList.reply_replys.get(i).be_repled_user_id)) {
                                        // Third nested line, built like the first two from
                                        // reply_replys index 2.
                                        replyViewHolder.tv_reply_3.setText(SpanStringUtil.setClick(context, replyList.reply_replys.get(i).reply_user_name, ": ", replyList.reply_replys.get(i).reply_content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, PersonDetailActivity.class);
                                                intent.putExtra("otherUserId", replyList.reply_replys.get(index).reply_user_id);
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replyType = 2;
                                                replyPosition = position;
                                                showReplyPW("2",replyList.reply_replys.get(2).reply_user_id,replyList.bbs_reply_id);
                                            }
                                        }));
                                    } else {
                                        replyViewHolder.tv_reply_3.setText(SpanStringUtil.setClick(context, replyList.reply_replys.get(i).reply_user_name, ": 回复 " + replyList.reply_replys.get(i).be_repled_user_name + ": ", replyList.reply_replys.get(i).reply_content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, PersonDetailActivity.class);
                                                intent.putExtra("otherUserId", replyList.reply_replys.get(index).reply_user_id);
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                replyType = 2;
                                                replyPosition = position;
                                                showReplyPW("2",replyList.reply_replys.get(2).reply_user_id,replyList.bbs_reply_id);
                                            }
                                        }));

                                    }
                                    // Link movement is needed here too for the third line's spans.
                                    replyViewHolder.tv_reply_3.setMovementMethod(LinkMovementMethod.getInstance());
                                    break;

                                default:
                                    break;

                            }
                        }
                        // Delete (icon and its word) is offered only on the viewer's own replies.
                        if(localUserId.equals(replyList.user_id)){
                            // A tap deletes only this reply: deleteSmBBS sends bbs_reply_id
                            // because it is non-null here.
                            replyViewHolder.iv_delete_bbs.setVisibility(View.VISIBLE);
                            replyViewHolder.iv_delete_bbs.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteSmBBS(bbs_id, replyList.bbs_reply_id);
                                }
                            });
                        }else{
                            replyViewHolder.iv_delete_bbs.setVisibility(View.GONE);
                        }
                        // reply_mimes must be a list; replies added locally get an empty one,
                        // which gives an empty grid.
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < replyList.reply_mimes.size(); i++) {
                            list.add(replyList.reply_mimes.get(i).mime);
                        }
                        HeadPhotoAdapter photoAdapter = new HeadPhotoAdapter(list);
                        replyViewHolder.gv_photo.setAdapter(photoAdapter);
                        // The reply icon answers the floor's own author under this floor's id,
                        // through the same type-2 path as the nested lines.
                        replyViewHolder.iv_reply_number.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replyType = 2;
                                replyPosition = position;
                                showReplyPW("2", replyList.user_id, replyList.bbs_reply_id);
                            }
                        });

                        // Opens the full thread of this floor; it is started without a result, so
                        // nothing here reloads on return.
                        replyViewHolder.tv_look_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context,BbsReplyDetailActivity.class);
                                intent.putExtra("bbs_reply_id",replyList.bbs_reply_id);
                                startActivity(intent);
                            }
                        });

                        // A reply already praised shows a notice; otherwise addSmBBSPraise is
                        // called with this reply's id and reloads page 1 on success.
                        replyViewHolder.iv_prais_number.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if("1".equals(replyList.is_praise)){
                                    ToastUtils.shortgmsg(context,getString(R.string.have_good));
                                }else {
                                    addSmBBSPraise(bbs_id,replyList.bbs_reply_id);
                                }
                            }
                        });

                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return selectEntities.size();
        }
    }

    /**
     * Holds the title row's views, looked up once per inflated header layout.
     */
    static class PageTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_bbs_name, tv_user_name, tv_insert_time, tv_bbs_content,
                tv_file_name, tv_sm_name, tv_viewed_number, tv_prais_number,
                tv_reply_number, tv_reply_bbs;
        public ImageView iv_user_pic,iv_delete_bbs;
        public NoScrollGridView gv_photo;
        public LinearLayout ll_file_name, ll_sm_name;

        public PageTitleViewHolder( View itemView) {
            super(itemView);
            tv_bbs_name = (TextView) itemView.findViewById(R.id.tv_bbs_name);
            iv_user_pic = (ImageView) itemView.findViewById(R.id.iv_user_pic);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_insert_time = (TextView) itemView.findViewById(R.id.tv_insert_time);
            tv_bbs_content = (TextView) itemView.findViewById(R.id.tv_bbs_content);
            tv_file_name = (TextView) itemView.findViewById(R.id.tv_file_name);
            tv_sm_name = (TextView) itemView.findViewById(R.id.tv_sm_name);
            tv_viewed_number = (TextView) itemView.findViewById(R.id.tv_viewed_number);
            tv_prais_number = (TextView) itemView.findViewById(R.id.tv_prais_number);
            tv_reply_number = (TextView) itemView.findViewById(R.id.tv_reply_number);
            tv_reply_bbs = (TextView) itemView.findViewById(R.id.tv_reply_bbs);
            iv_delete_bbs = (ImageView) itemView.findViewById(R.id.iv_delete_bbs);
            gv_photo = (NoScrollGridView) itemView.findViewById(R.id.gv_photo);
            ll_file_name = (LinearLayout) itemView.findViewById(R.id.ll_file_name);
            ll_sm_name = (LinearLayout) itemView.findViewById(R.id.ll_sm_name);
        }
    }

    /**
     * Holds a reply floor's views, including the three nested reply lines and the image grid.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        public CircleImageView civ_user_pic;
        public TextView tv_floor_number, tv_insert_time,  tv_post_content,
                tv_prais_number, tv_user_name, tv_reply_1, tv_reply_2, tv_reply_3,
                tv_reply_number,tv_look_more;
        public ImageView iv_reply_number,iv_delete_bbs,iv_prais_number;
        public LinearLayout ll_floor_comment;
        public NoScrollGridView gv_photo;


        public ReplyViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;
            civ_user_pic = (CircleImageView) itemView.findViewById(R.id.civ_user_pic);
            tv_floor_number = (TextView) itemView.findViewById(R.id.tv_floor_number);
            tv_insert_time = (TextView) itemView.findViewById(R.id.tv_insert_time);
            iv_delete_bbs = (ImageView) itemView.findViewById(R.id.iv_delete_bbs);
            tv_post_content = (TextView) itemView.findViewById(R.id.tv_post_content);
            iv_prais_number = (ImageView) itemView.findViewById(R.id.iv_prais_number);
            tv_prais_number = (TextView) itemView.findViewById(R.id.tv_prais_number);
            ll_floor_comment = (LinearLayout) itemView.findViewById(R.id.ll_floor_comment);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);

            gv_photo = (NoScrollGridView) itemView.findViewById(R.id.gv_photo);
            iv_reply_number = (ImageView) itemView.findViewById(R.id.iv_reply_number);
            tv_reply_1 = (TextView) itemView.findViewById(R.id.tv_reply_1);
            tv_reply_2 = (TextView) itemView.findViewById(R.id.tv_reply_2);
            tv_reply_3 = (TextView) itemView.findViewById(R.id.tv_reply_3);
            tv_reply_number = (TextView) itemView.findViewById(R.id.tv_reply_number);
            tv_look_more = (TextView) itemView.findViewById(R.id.tv_look_more);
        }
    }




    /**
     * Reads the stored user id and token, defaulting to null, and the post id passed in by the
     * launching intent.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        localUserId = SpUtils.getInstance(context).get("user_id", null);
        bbs_id = getIntent().getStringExtra("bbs_id");
    }

    /**
     * Also creates the shared progress dialog, which every xUtils request below needs.
     */
    private void bindViews() {
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        tv_praise = (TextView) findViewById(R.id.tv_praise);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        dialog = Util.createProgressDialog(context, "Loading...");
    }

    @Override
    public void onRefresh() {
        // Starts again from page 1: pageIndex 0 makes the chained reply request ask for page 1,
        // and the details are fetched again first.
        pageIndex=0;
        getDatas();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
      // The library's load-more spinner is hidden right away; the request runs without it.
      super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // Loads another page when no page has arrived yet, or while loaded replies (rows minus the
        // title) are fewer than totalRecorder. For example, with totalRecorder 45 and 20 per page,
        // after two pages 40 < 45 loads page 3; after it, 45 is not less, so loading stops.
        if(getSmBBSReplyLists == null || selectEntities.size()-1<getSmBBSReplyLists.totalRecorder){
            getSmBBSReplyLists();
        }
    }
}
