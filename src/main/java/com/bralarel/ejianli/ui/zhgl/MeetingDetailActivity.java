/*
 * Shows one meeting loaded from the server by the id passed in the intent, and lets the meeting's
 * creator edit the minutes text and attach photos, audio recordings and videos before saving or
 * reporting it. getData parses the response into meetingBean, and setData fills the header views,
 * picks which controls are visible from the creator id and the confirmed flag, and rebuilds the
 * thumbnail rows. The picture, audio and video lists hold both server URLs and local paths; the
 * photo picker, camera, recording dialog and video picker append local entries, and upload sends
 * only the entries not starting with "http" in a multipart request, then re-renders from the
 * meeting it gets back. Each thumbnail row keeps its child views' tags equal to their index in the
 * matching list, so a long-press delete removes the view and the list entry together. The update
 * flag records a successful upload so that leaving the screen reports RESULT_OK to the caller.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.base.project.ShowBigImage;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.triggeredalerts.SelectPersonalActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.VoiceRecordUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the network callbacks, the picker results and the
 * recording dialog, all of which run on the main thread except the recording conversion in the
 * finish handler.
 */
public class MeetingDetailActivity extends BaseActivity {
    private LinearLayout ll_back;
    private RelativeLayout rl_all, rl_top;
    private ScrollView scroll_view;
    private TextView tv_title, tv_share, tv_convening_time, tv_conference_title, tv_conference_creator, tv_participant,
            tv_upload, tv_preservation, tv_preservation_two;
    private EditText edt_content;
    private ImageView iv_add_picture, iv_add_luyin, iv_add_luxiang;
    private LinearLayout ll_picture_list, ll_luyin_list, ll_luxiang_list, ll_attachment_list;
    private String meeting_id;
    private UserResult currentUser;
    private MeetingBean meetingBean;
    private BitmapUtils bitmapUtils;
    /**
     * Holds the last batch returned by the video picker; shipinList, not this list, is what gets
     * rendered and uploaded.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();
    /**
     * Videos in the same order as the children of ll_luxiang_list; addShipin appends here and tags
     * the new view with its index.
     */
    private List<LocalMedia> shipinList = new ArrayList<>();
    private List<String> pictureFileList = new ArrayList<>();  //图片列表 包括照片、拍照和 附件上传记录
    private List<String> yinpinFileList = new ArrayList<>();   //音频列表 包括录音和附件上传记录
    private List<String> shipinFileList = new ArrayList<>();   //视频列表 包括视频和附件上传记录
    /**
     * Set only after a save or report succeeds; both back paths turn it into RESULT_OK so the
     * caller can refresh.
     */
    private boolean update = false;
    /**
     * Built once in onCreate and shown again on each tap of the audio button; its dismiss listener
     * resets the recorder and the dialog controls.
     */
    private Dialog luyinDialog;
    /*
      录音
     */
    private Handler timeHandler = new Handler();
    /**
     * Elapsed recording seconds. The runnable prints the value and then increments it, so the
     * first tick shows 00:00:00 and the next, one second later, shows 00:00:01.
     */
    private int luyinTime = 0;
    private TextView tv_yuyin_time;
    private VoiceRecordUtils voiceRecordUtils;
    private String luyinFileName;
    /**
     * Reschedules itself every 1000 ms until removeCallbacks is called. Every start or continue
     * removes pending callbacks before posting, so two tick chains never run at once and double
     * the count.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            tv_yuyin_time.setText(Util.secondToHMS(luyinTime));
            timeHandler.postDelayed(this, 1000);
            luyinTime++;
        }
    };
    /**
     * Request codes that onActivityResult switches on to tell an album pick from a camera capture.
     */
    private static final int TO_XIANGCE = 0; //去相册
    private static final int TO_ZHAOXIANGJI = 1; //去照相机

    private String curentZhaoxianjiPicPath; //当前拍摄的照片路径   相机以此作为拍摄完成后的照片存储的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: fetchIntent sets meeting_id before getData builds the URL, bindView must
        // run before setListener and setData touch the views, and voiceRecordUtils must exist
        // before initLuyinDialog, whose dismiss listener calls it.
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_meeting_detail, R.id.rl_top, R.id.scroll_view);
        fetchIntent();
        bindView();
        setListener();

        voiceRecordUtils = new VoiceRecordUtils();
        initLuyinDialog();
        // Share stays hidden until getData succeeds, because the share click reads meetingBean,
        // which is null until then.
        tv_share.setVisibility(View.GONE);
        getData();
    }

    private void fetchIntent() {
        meeting_id = getIntent().getStringExtra("meeting_id");
        currentUser = Util.getCurrentUser(this);
        // xUtils 图片缓存插件
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.suoluetu_pic);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.suoluetu_pic);
    }

    private void bindView() {
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_share = (TextView) findViewById(R.id.tv_share);

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        tv_convening_time = (TextView) findViewById(R.id.tv_convening_time);
        tv_conference_title = (TextView) findViewById(R.id.tv_conference_title);
        tv_conference_creator = (TextView) findViewById(R.id.tv_conference_creator);
        tv_participant = (TextView) findViewById(R.id.tv_participant);
        edt_content = (EditText) findViewById(R.id.edt_content);
        ll_picture_list = (LinearLayout) findViewById(R.id.ll_picture_list);
        iv_add_picture = (ImageView) findViewById(R.id.iv_add_picture);
        ll_luyin_list = (LinearLayout) findViewById(R.id.ll_luyin_list);
        iv_add_luyin = (ImageView) findViewById(R.id.iv_add_luyin);
        ll_luxiang_list = (LinearLayout) findViewById(R.id.ll_luxiang_list);
        iv_add_luxiang = (ImageView) findViewById(R.id.iv_add_luxiang);
        ll_attachment_list = (LinearLayout) findViewById(R.id.ll_attachment_list);

        tv_preservation = (TextView) findViewById(R.id.tv_preservation);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_preservation_two = (TextView) findViewById(R.id.tv_preservation_two);
    }


    private void setListener() {
        // All these clicks go to this activity's onClick, which dispatches on the view id.
        ll_back.setOnClickListener(this);
        iv_add_luxiang.setOnClickListener(this);
        iv_add_luyin.setOnClickListener(this);
        iv_add_picture.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_preservation.setOnClickListener(this);
        tv_preservation_two.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                // RESULT_OK is sent only if an upload succeeded during this visit; otherwise the
                // caller gets the default result.
                if (update) setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.iv_add_picture:  // 增加图片   相册或拍照共用
                showPhotoPicker();
                break;
            case R.id.iv_add_luyin:    // 增加录音
                luyinDialog.show();
                break;
            case R.id.iv_add_luxiang:  // 增加录像
                showVideoPicker();
                break;
            case R.id.tv_share:     // 分享
                // The share screen receives the meeting title and content plus this meeting's id;
                // the "2" in car_type is passed through as is.
                Intent intent = new Intent(context, SelectPersonalActivity.class);
                intent.putExtra("node_name", meetingBean.title);
                intent.putExtra("file_name", meetingBean.content);
                intent.putExtra("sm_id", meeting_id);
                intent.putExtra("car_type", "2");
                startActivity(intent);
                break;
            case R.id.tv_upload:
                // Whitespace-only text is rejected because it is trimmed for the check, but the
                // text is uploaded untrimmed. is_confirm "2" is the value MeetingBean.confirmed
                // treats as reported.
                if (TextUtils.isEmpty(edt_content.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, getString(R.string.can_not_upload));
                } else upload("2");
                break;
            case R.id.tv_preservation:
            case R.id.tv_preservation_two:
                // Both save buttons send is_confirm "1"; setData shows only one of them, depending
                // on whether the meeting is already reported.
                if (TextUtils.isEmpty(edt_content.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, getString(R.string.can_not_upload));
                } else upload("1");
                break;
            default:
                break;
        }
    }

    private void getData() {
        // Puts the screen into its loading state; each outcome below then calls loadSuccess or
        // loadNonet.
        this.loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // A cache expiry of zero makes every open and reload fetch the meeting fresh instead of
        // reusing a cached response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.meeting + "/" + meeting_id, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.e("MeetFiles", responseInfo.result.toString());
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // getString throws if errcode is missing, which lands in the JSONException
                    // branch and shows the no-network state.
                    String err = obj.getString("errcode");
                    // loadSuccess runs before the errcode check, so a non-200 reply reaches
                    // loadNonet straight after it.
                    loadSuccess();
                    if (err.equals("200")) {
                        JSONObject msgs = obj.getJSONObject("msg");
                        String meetings = msgs.getString("meeting");
                        // The whole bean is replaced and setData redraws everything from it; share
                        // becomes available only after this point.
                        meetingBean = JsonUtils.ToGson(meetings, MeetingBean.class);
                        setData();
                        tv_share.setVisibility(View.VISIBLE);
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, err);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private void setData() {
        // The convening time line keeps its layout text when start_time is empty or null.
        if (!TextUtils.isEmpty(meetingBean.start_time))
            tv_convening_time.setText(getString(R.string.convening_time_colon) + TimeTools.parseTimeYMDHM(context, meetingBean.start_time));
        tv_conference_title.setText(meetingBean.title);
        tv_conference_creator.setText(getString(R.string.conference_creator_colon) + meetingBean.create_user_name);
        // Joins participant names with commas and no spaces; users A, B and C give "A,B,C", and a
        // single user gives just "A".
        String participant = "";
        for (int i = 0; i < meetingBean.users.size(); i++) {
            if (i == 0) participant += meetingBean.users.get(i).name;
            else participant += "," + meetingBean.users.get(i).name;
        }
        tv_participant.setText(getString(R.string.participant_colon) + participant);
        edt_content.setText(meetingBean.content);
        // Only the meeting's creator gets editing controls; everyone else sees read-only text and
        // no add or save buttons.
        if (currentUser.user.user_id.equals(meetingBean.create_user)) {   // 创建者  可编辑
            // Once reported, new attachments and the report button are hidden, but the text stays
            // editable and the second save button can still send is_confirm "1".
            if ("2".equals(meetingBean.confirmed)) {   //  已经上报
                iv_add_picture.setVisibility(View.GONE);
                iv_add_luyin.setVisibility(View.GONE);
                iv_add_luxiang.setVisibility(View.GONE);
                tv_preservation.setVisibility(View.GONE);
                tv_preservation_two.setVisibility(View.VISIBLE);

                edt_content.setEnabled(true);
                edt_content.setFocusable(true);
                tv_upload.setVisibility(View.GONE);
            } else {   // 未上报   可编辑
                iv_add_picture.setVisibility(View.VISIBLE);
                iv_add_luyin.setVisibility(View.VISIBLE);
                iv_add_luxiang.setVisibility(View.VISIBLE);
                tv_preservation.setVisibility(View.VISIBLE);
                tv_preservation_two.setVisibility(View.GONE);
                tv_upload.setVisibility(View.VISIBLE);

                edt_content.setEnabled(true);
                edt_content.setFocusable(true);
            }
        } else {  // 非会议创建者
            iv_add_picture.setVisibility(View.GONE);
            iv_add_luyin.setVisibility(View.GONE);
            iv_add_luxiang.setVisibility(View.GONE);
            tv_preservation.setVisibility(View.GONE);
            tv_preservation_two.setVisibility(View.GONE);
            tv_upload.setVisibility(View.GONE);
            edt_content.setEnabled(false);
            edt_content.setFocusable(false);
        }
        // The rows and lists are rebuilt only when the server returns at least one mobile file; an
        // empty or null list leaves the current rows and lists as they are.
        if (meetingBean.mobleFiles != null && meetingBean.mobleFiles.size() > 0) {
            ll_picture_list.removeAllViews();
            ll_luxiang_list.removeAllViews();
            ll_luyin_list.removeAllViews();
            yinpinFileList.clear();
            // shipinList is cleared here because addShipin appends to it itself, whereas pictures
            // and audio are appended below by this loop.
            shipinList.clear();
            pictureFileList.clear();
            for (int i = 0; i < meetingBean.mobleFiles.size(); i++) {
                if ("1".equals(meetingBean.mobleFiles.get(i).type)) {
                    // The path must be appended before the view is added, because
                    // addPictureImageView tags the view with pictureFileList.size() - 1.
                    pictureFileList.add(meetingBean.mobleFiles.get(i).mime);
                    addPictureImageView(meetingBean.mobleFiles.get(i).mime);
                } else if ("2".equals(meetingBean.mobleFiles.get(i).type)) {
                    // Server videos are wrapped in LocalMedia so they share the list and view code
                    // of picked videos; their "http" path keeps them out of upload and deletion.
                    LocalMedia file = new LocalMedia();
                    file.setPath(meetingBean.mobleFiles.get(i).mime);
                    addShipin(file);
                } else if ("3".equals(meetingBean.mobleFiles.get(i).type)) {
                    // As with pictures, the list is appended first so addYinpinImageView can
                    // derive the view's index tag from the list size.
                    yinpinFileList.add(meetingBean.mobleFiles.get(i).mime);
                    addYinpinImageView(meetingBean.mobleFiles.get(i).mime);
                }
            }
        }
        if (meetingBean.pcFiles != null && meetingBean.pcFiles.size() > 0) {    //这里的type字段意义跟对象类MeetingFileBean里面提到的type字段意义不同   这里type字段代表文件格式（4=doc，5=pdf，9=xls）
            // Attachments are display-only: they are not kept in any list, never uploaded, and
            // have no delete action.
            ll_attachment_list.removeAllViews();
            for (int i = 0; i < meetingBean.pcFiles.size(); i++) {
                addPCImageView(meetingBean.pcFiles.get(i).mime, meetingBean.pcFiles.get(i).type);
            }
        }
    }


    /**
     * is_confirm is "1" for a save or "2" for a report. The text content, the meeting id and the
     * new local files are all sent in one request.
     */
    private void upload(final String is_confirm) {
        List<File> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("meeting_id", meeting_id);
        map.put("is_confirm", is_confirm);
        map.put("equipment", "2");
        // The empty-string prefix turns the text into a String; the value is not trimmed.
        map.put("content", "" + edt_content.getText().toString());
        for (int i = 0; i < pictureFileList.size(); i++) {
            if (!pictureFileList.get(i).startsWith("http")) list.add(new File(pictureFileList.get(i)));
        }
        for (int i = 0; i < yinpinFileList.size(); i++) {
            if (!yinpinFileList.get(i).startsWith("http")) list.add(new File(yinpinFileList.get(i)));
        }
        for (int i = 0; i < shipinList.size(); i++) {
            LocalMedia file = shipinList.get(i);
            if (!file.getPath().startsWith("http")) list.add(new File(file.getPath()));
        }
        // The progress dialog stays up until one of the two callbacks dismisses it.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        // A fresh request queue is made for each upload and stopped in both the error and the
        // success callback.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        // The files go under the multipart field name "files" and the map entries as form fields,
        // to the uploadMeetingMime endpoint.
        MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.uploadMeetingMime, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                UtilLog.e("tag", "返回的结果" + error.toString());
            }
        }, new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + response.toString());
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    String err = obj.getString("errcode");
                    // On success the screen is redrawn from the meeting in the reply, and update
                    // is set so leaving the screen returns RESULT_OK.
                    if ("200".equals(err)) {
                        ToastUtils.imgmsg(context, getString(R.string.save_success), true);
                        JSONObject msgs = obj.getJSONObject("msg");
                        String meetings = msgs.getString("meeting");
                        meetingBean = JsonUtils.ToGson(meetings, MeetingBean.class);
                        setData();
                        update = true;
                    } else {
                        // For a non-200 reply, the msg field is shown as the error text.
                        ToastUtils.imgmsg(context, "" + obj.getString("msg"), true);
                    }
                } catch (Exception e) {

                }

            }
        }, "files", list, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> head = new HashMap<>();
                Util.putRequestParamsHeader(context, head);
                return head;
            }
        };
        // 20-second timeout and zero retries, so a slow upload fails once and shows the network
        // error rather than sending the files again.
        multipartRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20000, // 超时时间
                        0, // 重试次数
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT // 退避乘数
                ));
        mQueue.add(multipartRequest);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button in the title bar: RESULT_OK only after a successful upload.
        if (update) setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retrying from the error state simply repeats the full fetch.
        getData();
    }

    // 打开相册或照相的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled. A cancelled pick or capture leaves the picture list
        // unchanged. The camera writes to curentZhaoxianjiPicPath and may return no data.
        if (resultCode == RESULT_OK && (data != null || requestCode == TO_ZHAOXIANGJI)) {
            // Each success path appends to pictureFileList before calling addPictureImageView,
            // keeping each view's tag equal to its list index.
            String picturePath;
            switch (requestCode) {
                case TO_ZHAOXIANGJI:  // 去照相
                    // The toast is shown before the path is resolved, so it still appears if
                    // resolving the path throws and nothing is added.
                    ToastUtils.shortgmsg(context, "拍摄成功");
                    try {
                        // Prefers the file the camera was told to write to, and falls back to
                        // reading the photo from the returned intent when that file does not
                        // exist.
                        picturePath = new File(curentZhaoxianjiPicPath).exists() ? curentZhaoxianjiPicPath : AlbumUtils.getPhoto(data, context);
                        pictureFileList.add(picturePath);
                        addPictureImageView(picturePath);
                    } catch (Exception e) {

                    }
                    break;
                case TO_XIANGCE:
                    // An album pick always returns data here, since the guard above requires data
                    // for any request code other than the camera's.
                    picturePath = AlbumUtils.getAlbumPath(data, context);
                    pictureFileList.add(picturePath);
                    addPictureImageView(picturePath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * type selects the icon: 4 gives doc, 5 pdf, 9 xls, and any other value the jpg icon. The mime
     * string is used as the URI to open.
     */
    private void addPCImageView(final String picPath, String type) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_mark.setVisibility(View.GONE);
        // Every thumbnail row item in this screen uses the same 40 dp square with a 10 dp right
        // margin.
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(Util.dip2px(context, 40), Util.dip2px(context, 40));
        ll_params.rightMargin = Util.dip2px(context, 10);
        if ("4".equals(type)) {
            iv.setBackgroundResource(R.drawable.history_doc);
        } else if ("5".equals(type)) {
            iv.setBackgroundResource(R.drawable.history_pdf);
        } else if ("9".equals(type)) {
            iv.setBackgroundResource(R.drawable.history_xls);
        } else {
            iv.setBackgroundResource(R.drawable.history_jpg);
        }

        ll_attachment_list.addView(view, ll_params);
        // ACTION_VIEW is sent with a URI but no MIME type, so the system picks a handler from the
        // URI alone.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri path = Uri.parse(picPath);
                intent.setData(path);
                startActivity(intent);
            }
        });
    }

    /**
     * Adds one thumbnail to the picture row. The caller must already have appended picPath to
     * pictureFileList so the index tag below is correct.
     */
    private void addPictureImageView(final String picPath) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_mark.setVisibility(View.GONE);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(Util.dip2px(context, 40), Util.dip2px(context, 40));
        ll_params.rightMargin = Util.dip2px(context, 10);
        if (picPath.startsWith("http"))
            bitmapUtils.display(iv, picPath);
        else
            ImageLoader.getInstance().displayImage("file://" + picPath, iv);

        ll_picture_list.addView(view, ll_params);
        // The tag links this view to its entry in pictureFileList. Rows are built in list order,
        // so server and local items share one index space.
        view.setTag(pictureFileList.size() - 1);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picPath);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Only local, not yet uploaded pictures can be deleted; returning false for server
                // images lets the long-press fall through unhandled.
                if (!picPath.startsWith("http")) {
                    Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.no), getString(R.string.yes), null,
                            new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The index is read from the tag when the delete is confirmed,
                                    // not when the view was created, so earlier deletions are
                                    // taken into account.
                                    int index = (int) view.getTag();
                                    ll_picture_list.removeViewAt(index);
                                    pictureFileList.remove(index);

                                    // 修改初始序列
                                    for (int i = 0; i < ll_picture_list.getChildCount(); i++) {
                                        ll_picture_list.getChildAt(i).setTag(i);
                                    }
                                }
                            });
                    return true;
                }
                return false;
            }
        });
    }

    private void showPhotoPicker() {
        // The first button opens the album, the second the camera; both return through
        // onActivityResult with their request code.
        Util.showDialog(context, getString(R.string.selec_image_mode), getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks a single image from the shared images collection; the result is resolved
                // to a path with AlbumUtils.getAlbumPath.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {

            @Override
            public void onClick(View v) {
                // The capture path is on external storage, so without mounted storage only a toast
                // is shown and the camera does not start.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    Util.mkDirs(dirFile.getAbsolutePath());
                    // The path is built from the DCIM folder, a fixed 1_ prefix and the current
                    // milliseconds, and stored in the field so onActivityResult can find the file
                    // later.
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + 1 + "_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(curentZhaoxianjiPicPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, which is
                    // why the result handler checks the file rather than relying on the intent
                    // data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initLuyinDialog() {
        // The dialog is shown before its content is set because AlertDialog installs its own
        // layout when first shown; setting the window content afterwards replaces it. It is
        // dismissed again at the end of this method.
        luyinDialog = new AlertDialog.Builder(context).create();
        luyinDialog.setCanceledOnTouchOutside(false);  //禁止点击外部关闭
        luyinDialog.show();
        Window window = luyinDialog.getWindow();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        WindowManager.LayoutParams params = luyinDialog.getWindow().getAttributes();
        // Dialog width is the screen width minus 60 dp, leaving a margin on both sides.
        params.width = width - Util.dip2px(context, 60);
        luyinDialog.getWindow().setAttributes(params);

        window.setContentView(R.layout.dialog_luyin);
        tv_yuyin_time = (TextView) window.findViewById(R.id.tv_yuyin_time);
        final ImageView iv_yuyin_play = (ImageView) window.findViewById(R.id.iv_yuyin_play);
        final TextView tv_luyin_state = (TextView) window.findViewById(R.id.tv_luyin_state);
        LinearLayout ll_luyin_operate = (LinearLayout) window.findViewById(R.id.ll_luyin_operate);
        final ImageView iv_luyin_point = (ImageView) window.findViewById(R.id.iv_luyin_point);
        final TextView tv_luyin_restart = (TextView) window.findViewById(R.id.tv_luyin_restart);
        final TextView tv_luyin_finish = (TextView) window.findViewById(R.id.tv_luyin_finish);

        // Initial state: only the main start control is visible, with restart, finish and play
        // hidden.
        tv_luyin_finish.setVisibility(View.INVISIBLE);
        tv_luyin_restart.setVisibility(View.INVISIBLE);
        iv_yuyin_play.setVisibility(View.INVISIBLE);
        iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
        tv_luyin_state.setText(getString(R.string.begin_recording));

        ll_luyin_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state machine is driven by the label text: begin → suspend after starting,
                // suspend → continue after pausing, continue → suspend after resuming. Restart and
                // dismiss both set it back to begin.
                String state = tv_luyin_state.getText().toString();
                if (getString(R.string.begin_recording).equals(state)) { // 开始录音
                    //录音文件保存位置
                    long currentTime = System.currentTimeMillis();
                    // Each new recording gets a millisecond timestamp file name, so successive
                    // recordings do not share a name.
                    luyinFileName = currentTime + ".mp3";
                    voiceRecordUtils.initvoiceRecord(luyinFileName);

                    luyinTime = 0;
                    // The counter is reset and any pending tick is removed before posting, so the
                    // timer starts from 00:00:00 with a single tick chain.
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.post(timeRunnable);
                    voiceRecordUtils.startRecord();

                    tv_luyin_state.setText(getString(R.string.suspend_recording));
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_pause_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.INVISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                } else if (getString(R.string.suspend_recording).equals(state)) {  // 暂停录音
                    timeHandler.removeCallbacks(timeRunnable);
                    voiceRecordUtils.pauseRecord();

                    tv_luyin_state.setText(getString(R.string.continue_recording));
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_continue_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.VISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                } else {  // 继续录音
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.post(timeRunnable);
                    voiceRecordUtils.continueRecord();

                    tv_luyin_state.setText(getString(R.string.suspend_recording));
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_pause_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.INVISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                }
            }
        });

        tv_luyin_restart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restart ends the current recording, resets the counter and display, and prepares
                // a new file name, returning the dialog to its begin state.
                voiceRecordUtils.endRecord();

                luyinTime = 0;
                tv_yuyin_time.setText("00:00:00");
                timeHandler.removeCallbacks(timeRunnable);

                long currentTime = System.currentTimeMillis();
                luyinFileName = currentTime + ".mp3";
                voiceRecordUtils.initvoiceRecord(luyinFileName);

                tv_luyin_finish.setVisibility(View.INVISIBLE);
                tv_luyin_restart.setVisibility(View.INVISIBLE);
                iv_yuyin_play.setVisibility(View.INVISIBLE);
                iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
                tv_luyin_state.setText(getString(R.string.begin_recording));
            }
        });

        tv_luyin_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog also fires the dismiss listener below, which resets the
                // recorder state and the dialog controls.
                luyinDialog.dismiss();
                final Dialog dialog = Util.createProgressDialog(context, "Loading..");
                dialog.show();
                new AsyncTask<Void, Boolean, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Stopping and converting the file runs off the main thread; its Boolean
                        // result decides whether the recording is added.
                        return voiceRecordUtils.stopRecordingAndConvertFile();
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        dialog.dismiss();
                        if (aBoolean) {
                            // The path is appended to yinpinFileList before the view is added, so
                            // addYinpinImageView tags it with the right index.
                            yinpinFileList.add(voiceRecordUtils.getSaveAbsolutePath());
                            addYinpinImageView(voiceRecordUtils.getSaveAbsolutePath());
                        } else {
                            ToastUtils.shortgmsg(context, getString(R.string.errocode_failure));
                        }
                    }
                }.execute();
            }
        });
        // Runs on every dismissal, whether from finish or from the back key, so the next time the
        // dialog opens it starts in the begin state with the timer at zero.
        luyinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                voiceRecordUtils.endRecord();
                luyinTime = 0;
                timeHandler.removeCallbacks(timeRunnable);
                tv_yuyin_time.setText("00:00:00");
                tv_luyin_finish.setVisibility(View.INVISIBLE);
                tv_luyin_restart.setVisibility(View.INVISIBLE);
                iv_yuyin_play.setVisibility(View.INVISIBLE);
                iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
                tv_luyin_state.setText(getString(R.string.begin_recording));
            }
        });

        // Hides the dialog that was shown above only so that its content could be set.
        luyinDialog.dismiss();
    }

    /**
     * Adds one audio thumbnail. The caller must already have appended filePath to yinpinFileList
     * so the index tag below is correct.
     */
    private void addYinpinImageView(final String filePath) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(Util.dip2px(context, 40), Util.dip2px(context, 40));
        ll_params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.suoluetu_luyin);
        iv_mark.setVisibility(View.GONE);
        ll_luyin_list.addView(view, ll_params);
        // The tag links this view to its index in yinpinFileList and is renumbered after each
        // delete.
        view.setTag(yinpinFileList.size() - 1);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (filePath.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(filePath), "audio/*");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + filePath), "audio/*");
                    startActivity(intent);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Only local recordings can be deleted; server ones return false so the long-press
                // does nothing.
                if (!filePath.startsWith("http")) {
                    Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.no), getString(R.string.yes), null,
                            new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (int) view.getTag();
                                    ll_luyin_list.removeViewAt(index);
                                    yinpinFileList.remove(index);

                                    // 修改初始序列
                                    for (int i = 0; i < ll_luyin_list.getChildCount(); i++) {
                                        ll_luyin_list.getChildAt(i).setTag(i);
                                    }
                                }
                            });
                    return true;
                }
                return false;
            }
        });
    }

    private void showVideoPicker() {
        // The picker options are passed as given: type 2, select mode 1, and a completion button
        // colour.
        FunctionOptions options = new FunctionOptions.Builder()
                .setType(2)
                .setSelectMode(1)
                .setCompleteColor(Color.parseColor("#24c8b2"))
                .create();
        PictureConfig.getInstance().init(options).openPhoto(this, new PictureConfig.OnSelectResultCallback() {
            @Override
            public void onSelectSuccess(List<LocalMedia> resultList) {
                // Each video in the returned batch is appended through addShipin, which adds it to
                // shipinList and the row.
                selectMedia = resultList;
                Log.e("tag", "" + selectMedia.size());
                for (int i = 0; i < selectMedia.size(); i++) {
                    if (selectMedia != null) {
                        addShipin(resultList.get(i));
                    }
                }
            }

            @Override
            public void onSelectSuccess(LocalMedia media) {

            }
        });
    }

    /**
     * Appends the video to shipinList and the row; it serves both server videos from setData and
     * videos chosen in the picker.
     */
    private void addShipin(final LocalMedia file) {
        // The append comes first so that the tag set at the end, shipinList.size() - 1, is this
        // video's index.
        shipinList.add(file);
        final View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(Util.dip2px(context, 40), Util.dip2px(context, 40));
        ll_params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.suoluetu_luxiang);
        iv_mark.setVisibility(View.GONE);
        ll_luxiang_list.addView(view, ll_params);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A video with an empty or null path shows a toast instead of starting a viewer.
                if (!StringUtil.isNullOrEmpty(file.getPath())) {
                    if (file.getPath().startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(file.getPath()), "video/*");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + file.getPath()), "video/*");
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.path_is_empty));
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View longClickView) {
                // Server videos return false, so only locally chosen ones offer deletion.
                if (!file.getPath().startsWith("http")) {
                    Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.no), getString(R.string.yes), null,
                            new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!file.getPath().startsWith("http")) {
                                        // The tag is read when the delete is confirmed, so it
                                        // reflects any renumbering from earlier deletions.
                                        int index = (int) view.getTag();
                                        LocalMedia media = shipinList.get(index);
                                        ll_luxiang_list.removeViewAt(index);
                                        shipinList.remove(index);

                                        // 修改初始序列
                                        for (int i = 0; i < ll_luxiang_list.getChildCount(); i++) {
                                            ll_luxiang_list.getChildAt(i).setTag(i);
                                        }
                                    }
                                }
                            });
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The tag is set after the listeners are attached but before any tap can happen, so they
        // always read a valid index.
        view.setTag(shipinList.size() - 1);
    }

    /**
     * Gson target for the "meeting" object in the server reply; field names must match the JSON
     * keys exactly.
     */
    class MeetingBean implements Serializable {
        public String meeting_id;
        public String title;
        public String content;
        public String start_time;  //会议开始时间
        public String end_time;
        public String create_user; //创建会议的人的user_id
        public String create_user_name; //创建会议的人的名字
        public String address;
        public String project_group_id;
        public String meeting_room_id;
        public String room_name;
        public String confirmed; //1、报存 2、上报
        public String num;
        /**
         * Participants, whose names setData joins into the participant line.
         */
        public List<TakeUserBean> users;

        /**
         * type "1", "2" and "3" entries go to the picture, video and audio lists in setData; any
         * other type is ignored.
         */
        public List<MeetingFileBean> mobleFiles; // 移动端上传文件
        /**
         * Desktop-uploaded attachments, shown by setData with a file-type icon and opened with
         * ACTION_VIEW.
         */
        public List<PCFileBean> pcFiles;

        public class TakeUserBean implements Serializable {
            public String meeting_user_id;
            public String name;
            public String user_id;
            public String is_organizer; // 是否为组织者
            public String is_sign;      // 是否签到
            public String sign_time;    // 签到时间
            public String user_pic;
            public String clock_location_name;   // 签到地点名
            public String clock_location;     // 签到经纬度
            public String clock_location_address; // 签到地点地址
            public String inviter;   //是否被邀请参会
        }

        public class MeetingFileBean implements Serializable {
            public String meeting_mime_id;
            public String name;
            public String mime;
            public String type;      //（1=图片,2=视频,3=录音）
        }

        public class PCFileBean implements Serializable {
            public String meeting_mime_id;
            public String name;
            public String mime;
            public String type;      //4=doc，5=pdf，9=xls
        }
    }
}
