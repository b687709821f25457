/*
 * Shows one task fetched from the server by the id in the launching intent, and lets its executor
 * attach pictures, voice recordings and videos, type a result and submit it. onCreate binds views
 * and listeners and builds the recording dialog, then getDatas loads the task; on success the
 * reply's msg becomes a RequstResult, and initPage fills the labels, lists the task's existing
 * files and makes the page read-only unless the current user is the executor. Each media kind
 * keeps a path list whose entry i belongs to child i of its LinearLayout, and that child carries
 * tag i; paths starting with "http" count as server files, others as local files. excuteTask sends
 * the result text and only the local files as one multipart request and, on errcode 200, returns
 * RESULT_OK and finishes.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.BasePdfMarkActivity;
import com.bralarel.R;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BasePicMarkActivity;
import com.bralarel.ejianli.ui.BaseVideoRecordActivity;
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
import com.bralarel.ejianli.utils.VoiceRecordUtils;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
 * Task detail screen on BaseActivity, driving its loading states (loadStart, loadSuccess,
 * loadNonet), its title buttons and its reload callback.
 */
public class JobQueueUnExcuteDetailActivity extends BaseActivity
{
    /**
     * Task id from the "sm_task_id" intent extra, appended as the last path segment of the detail
     * request URL.
     */
    private String sm_task_id;
    /**
     * Parsed task details; null until getDatas succeeds, then read by initPage, the drawing row
     * click, the reject-reason dialog and excuteTask.
     */
    private RequstResult requstResult;
    private TextView tv_task_name, tv_expect_time, tv_assigner, tv_content;
    private TextView tv_cad_name;
    private LinearLayout ll_cad;
    private TextView tv_plan_name, tv_node_name, tv_project_name;
    private CircleImageView civ_executor_icon;
    private TextView tv_executor_name;
    private EditText et_content;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic_list;
    private ImageView iv_add_picture;
    private HorizontalScrollView hsv_luyin;
    private LinearLayout ll_luyin_list;
    private ImageView iv_add_luyin;
    private HorizontalScrollView hsv_shipin;
    private LinearLayout ll_luxiang_list;
    private ImageView iv_add_luxiang;
    private Button bt_ok;
    /**
     * Loads the executor avatar; initDatas sets the people drawable for both the loading and the
     * failed state.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Does the recording for the recording dialog; its file is named through initvoiceRecord
     * before each start and after each restart.
     */
    private VoiceRecordUtils voiceRecordUtils;
    /**
     * File name given to voiceRecordUtils: "3_<millis>.mp3" when a recording starts, plain
     * "<millis>.mp3" after a restart.
     */
    private String luyinFileName;
    private LinearLayout ll_play_luyin_operate;
    private TextView tv_play_yuyin_time;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: album pick, camera
     * capture, video recording and picture marking.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SHIPIN = 2;
    private static final int TO_MARK_PIC = 3;
    /**
     * Recording dialog, built once in initLuyinDialog and reused; its controls return to the start
     * state on every dismissal.
     */
    private Dialog luyinDialog;
    /**
     * Elapsed-time label inside the recording dialog, written by timeRunnable and reset on restart
     * and dismissal.
     */
    private TextView tv_yuyin_time;
    private Dialog playLuyinDialog;
    /**
     * Paths of the pictures in ll_pic_list, in child order, so child i and tag i both point at
     * entry i. shipinPathList pairs with ll_luxiang_list and yinpinPathList with ll_luyin_list in
     * the same way.
     */
    private List<String> picturePathList = new ArrayList<>();
    private List<String> shipinPathList = new ArrayList<>();
    private List<String> yinpinPathList = new ArrayList<>();
    /**
     * Defers the scroll-to-end after an item is added to a later main-thread message, after the
     * add call has returned.
     */
    private Handler handler = new Handler();
    /**
     * Runs both one-second tick runnables; the recording handlers call removeCallbacks before each
     * post so a second timeRunnable loop is not queued beside the first.
     */
    private Handler timeHandler = new Handler();
    /**
     * Seconds shown in the recording dialog; reset to 0 on start, restart and dismissal, but kept
     * across pause and continue.
     */
    private int luyinTime = 0;
    /**
     * Shows luyinTime, queues itself again in 1000 ms and then adds one. The first run shows 0,
     * the run a second later shows 1, and so on until removeCallbacks drops the pending run.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            tv_yuyin_time.setText(Util.secondToHMS(luyinTime));
            timeHandler.postDelayed(this, 1000);
            luyinTime += 1;
        }
    };
    /**
     * Camera output file, chosen before the camera is launched. It is saved in onSaveInstanceState
     * and restored in onCreate because the camera result is read from this path, not from the
     * returned intent.
     */
    private String curentZhaoxianjiPicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the pending camera path is
        // taken back from it.
        if (savedInstanceState != null)
        {
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        // Views are bound before listeners are attached to them, and initDatas builds the
        // recording dialog before getDatas starts the request whose callback fills the page.
        setViewTitleAndLoad(R.layout.activity_job_queue_un_excute_detail);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getDatas();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    @Override
    protected void onDestroy()
    {
        // Frees the MediaPlayer in mp before the activity is torn down.
        mp.release();
        super.onDestroy();
    }

    private void fetchIntent()
    {
        sm_task_id = getIntent().getStringExtra("sm_task_id");
    }

    private void bindViews()
    {
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        tv_expect_time = (TextView) findViewById(R.id.tv_expect_time);
        tv_assigner = (TextView) findViewById(R.id.tv_assigner);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_cad = (LinearLayout)findViewById(R.id.ll_cad);
        tv_cad_name = (TextView) findViewById(R.id.tv_cad_name);
        tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
        tv_node_name = (TextView) findViewById(R.id.tv_node_name);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        civ_executor_icon = (CircleImageView) findViewById(R.id.civ_executor_icon);
        tv_executor_name = (TextView) findViewById(R.id.tv_executor_name);
        et_content = (EditText) findViewById(R.id.et_content);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic_list = (LinearLayout) findViewById(R.id.ll_pic_list);
        iv_add_picture = (ImageView) findViewById(R.id.iv_add_picture);
        hsv_luyin = (HorizontalScrollView) findViewById(R.id.hsv_luyin);
        ll_luyin_list = (LinearLayout) findViewById(R.id.ll_luyin_list);
        iv_add_luyin = (ImageView) findViewById(R.id.iv_add_luyin);
        hsv_shipin = (HorizontalScrollView) findViewById(R.id.hsv_shipin);
        ll_luxiang_list = (LinearLayout) findViewById(R.id.ll_luxiang_list);
        iv_add_luxiang = (ImageView) findViewById(R.id.iv_add_luxiang);
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    private void initDatas()
    {
        setBaseTitle(getString(R.string.detail));
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
        voiceRecordUtils = new VoiceRecordUtils();
        // Builds the recording dialog up front, so the add-recording button only has to show it.
        initLuyinDialog();
    }

    private void bindListeners()
    {
        iv_add_luxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The recorder's "filePath" result is added to the video list in onActivityResult
                // under TO_SHIPIN.
                Intent intent = new Intent(context, BaseVideoRecordActivity.class);
                startActivityForResult(intent, TO_SHIPIN);
            }
        });
        iv_add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ShowImagePicker();
            }
        });
        iv_add_luyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                luyinDialog.show();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                excuteTask();
            }
        });
        ll_cad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the task's drawing view-only (isCanMark false), reading requstResult when
                // tapped; initPage hides this row when no document name came back.
                Intent intent = new Intent(context, BasePdfMarkActivity.class);
                intent.putExtra("url_path", requstResult.document_mime);
                intent.putExtra("pdf_name", requstResult.document_name);
                intent.putExtra("mime_id", requstResult.design_document_id);
                //mime_mark_id是批注ID
                intent.putExtra("mime_mark_id", requstResult.mime_mark_id);
                intent.putExtra("isCanMark", false);
                startActivity(intent);
            }
        });
    }

    private void getDatas()
    {
        // Puts the page in its loading state. The handlers below end it with loadSuccess on
        // errcode 200, and with loadNonet on a network failure, another errcode or unreadable
        // JSON.
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Adds the common request headers from Util to the params; excuteTask sends the same
        // headers through getHeaders.
        Util.putRequestParamsHeader(context, params);
        // Cache expiry 0, so a reload after loadNonet asks the server again instead of reusing a
        // cached GET reply.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getSmTaskOfNode+"/"+sm_task_id, params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                try
                {
                    // The reply is a JSON object with an errcode and a msg, where msg holds the
                    // task itself as JSON text.
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    // errcode comes as a string and is compared as the integer 200. Any other code
                    // goes to ToastUtils.shortErrorMsg and leaves the page in its no-network
                    // state, from which onReloadClick retries.
                    if (Integer.parseInt(errcode) == 200)
                    {
                        loadSuccess();
                        // JsonUtils.ToGson maps msg onto RequstResult, then initPage renders it.
                        requstResult = JsonUtils.ToGson(msg, RequstResult.class);
                        initPage();
                    }
                    else
                    {
                        ToastUtils.shortErrorMsg(context, errcode);
                        loadNonet();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onRight1Click()
    {
        super.onRight1Click();
        // The right title button only gets text when reject_reson is non-empty (see initPage);
        // tapping it shows that reason in a text dialog.
        Util.showTextDialog(context, getString(R.string.reject_reasons) + ":", requstResult.reject_reson);
    }

    private void initPage()
    {
        // Only a task with a reject reason gets the reason button in the title bar.
        if (!StringUtil.isNullOrEmpty(requstResult.reject_reson))
        {
            setRight1Text(getString(R.string.yuanyin));
        }
        // Prefills the result field with any result already stored for this task.
        if (!StringUtil.isNullOrEmpty(requstResult.result))
        {
            et_content.setText(requstResult.result);
        }
        tv_task_name.setText(requstResult.task_name);
        // These labels start with a prefix from the layout, so the value is appended to the
        // current text rather than replacing it.
        tv_expect_time.setText(tv_expect_time.getText() + TimeTools.parseTimeYMDHM(context, requstResult.expect_end_time));
        tv_assigner.setText(tv_assigner.getText() + requstResult.assign_user_name);
        tv_content.setText(requstResult.notes);
        // Each optional label, and the drawing row, is hidden when its value is null or empty
        // rather than showing a bare prefix.
        if (StringUtil.isNullOrEmpty(requstResult.file_name))
        {
            tv_plan_name.setVisibility(View.GONE);
        }
        else
        {
            tv_plan_name.setText(tv_plan_name.getText() + requstResult.file_name);
        }
        if (StringUtil.isNullOrEmpty(requstResult.node_name))
        {
            tv_node_name.setVisibility(View.GONE);
        }
        else
        {
            tv_node_name.setText(tv_node_name.getText() + requstResult.node_name);
        }
        if (StringUtil.isNullOrEmpty(requstResult.project_group_name))
        {
            tv_project_name.setVisibility(View.GONE);
        }
        else
        {
            tv_project_name.setText(tv_project_name.getText() + requstResult.project_group_name);
        }
        if (StringUtil.isNullOrEmpty(requstResult.document_name))
        {
            ll_cad.setVisibility(View.GONE);
        }
        else
        {
            tv_cad_name.setText(tv_cad_name.getText() + requstResult.document_name);
        }
        bitmapUtils.display(civ_executor_icon, requstResult.excute_user_pic);
        tv_executor_name.setText(requstResult.excute_user_name);
        // Server files go through the same add methods as new attachments; type 1 is a picture, 2
        // a video and 3 audio, and other types are skipped. Whether an entry counts as uploaded
        // and undeletable depends only on its mime starting with "http".
        if (requstResult.MobileMimes != null && requstResult.MobileMimes.size() > 0)
        {
            // 文件类型：1-图片，2-视频，3-音频
            for (RequstResult.MobileFile file : requstResult.MobileMimes)
            {
                if (1 == file.type)
                {
                    addPictureImageView(file.mime);
                }
                else if (2 == file.type)
                {
                    addShipinImageView(file.mime);
                }
                else if (3 == file.type)
                {
                    addYinpinImageView(file.mime);
                }
            }
        }
        // When the logged-in user is not the executor the page is read-only: the result field is
        // disabled, and the three add buttons and the submit button are hidden.
        String userId = Util.getCurrentUser(context).user.user_id;
        if (!userId.equals(requstResult.excute_user_id)){
            et_content.setEnabled(false);
            iv_add_picture.setVisibility(View.GONE);
            iv_add_luyin.setVisibility(View.GONE);
            iv_add_luxiang.setVisibility(View.GONE);
            bt_ok.setVisibility(View.GONE);
        }
    }

    private void addPictureImageView(String path)
    {
        // The path is appended before the view is added, so list position and child index stay
        // equal.
        picturePathList.add(path);
        View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
        ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        UtilLog.e("tag", "pic的高度" + view.getHeight());
        // A 10 dp gap follows each thumbnail.
        params.rightMargin = Util.dip2px(context, 10);
        iv_select.setVisibility(View.GONE);
        tv_des.setVisibility(View.GONE);
        if (!StringUtil.isNullOrEmpty(path))
        {
            if (path.startsWith("http"))
            {
                iv_isupload.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        iv.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        iv.setImageResource(R.drawable.picture_suoluetu);
                    }
                });
            }
            else
            {
                iv_isupload.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + path, iv);
            }
        }
        else
        {
            // A null or empty path still adds an item, with no marker and no image loaded.
            iv_isupload.setVisibility(View.GONE);
        }
        ll_pic_list.addView(view, params);
        // Tag is this child's index; with two pictures already listed, the new view gets tag 2,
        // matching its place in picturePathList.
        view.setTag(ll_pic_list.getChildCount() - 1);
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                hsv_pic.fullScroll(View.FOCUS_RIGHT);
            }
        });
        //点击查看，到大图
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //跳转到图片全屏显示界面
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                List<String> list = new ArrayList<String>();
                // Passes a copy of every picture path plus this view's tag as startIndex, so the
                // full-screen viewer opens on the tapped picture and can page through the rest.
                for (int i = 0; i < picturePathList.size(); i++)
                {
                    list.add(picturePathList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int index = (Integer) v.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //长按删除这个照片
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view)
            {
                Util.showDialog(context, getString(R.string.whether_delete)+"?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Server files are refused with a toast. For a local file the view and the
                        // list entry at the same index are removed, then every remaining child is
                        // retagged in order. Deleting tag 1 out of tags 0, 1, 2 leaves tags 0, 1,
                        // still matching picturePathList.
                        int index = (Integer) view.getTag();
                        if (picturePathList.get(index).startsWith("http"))
                        {
                            ToastUtils.shortgmsg(context, getString(R.string.network_resource_cannot_delete));
                            return;
                        }
                        ll_pic_list.removeViewAt(index);
                        picturePathList.remove(index);
                        for (int i = 0; i < ll_pic_list.getChildCount(); i++)
                        {
                            ll_pic_list.getChildAt(i).setTag(i);
                        }
                    }
                });
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });
    }

    /**
     * Video counterpart of addPictureImageView with the same list-and-view pairing; every item
     * shows the suoluetu_luxiang placeholder instead of a thumbnail.
     */
    private void addShipinImageView(final String path)
    {
        shipinPathList.add(path);
        View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
        ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.suoluetu_luxiang);
        if (!StringUtil.isNullOrEmpty(path))
        {
            if (path.startsWith("http"))
            {
                iv_isupload.setVisibility(View.VISIBLE);
            }
            else
            {
                iv_isupload.setVisibility(View.GONE);
            }
        }
        else
        {
            iv_isupload.setVisibility(View.GONE);
        }
        ll_luxiang_list.addView(view, params);
        tv_des.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!StringUtil.isNullOrEmpty(path))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (path.startsWith("http"))
                    {
                        intent.setDataAndType(Uri.parse(path), "video/*");
                    }
                    else
                    {
                        intent.setDataAndType(Uri.parse("file://" + path), "video/*");
                    }
                    Util.openSanfangIntent(context, intent);
                }
                else
                {
                    ToastUtils.shortgmsg(context, getString(R.string.current_file_not_exist));
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view)
            {
                Util.showDialog(context, getString(R.string.whether_delete)+"?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Same rule as for pictures: server files are kept, and after a removal
                        // the remaining children of ll_luxiang_list are retagged to match
                        // shipinPathList.
                        int index = (Integer) view.getTag();
                        if (shipinPathList.get(index).startsWith("http"))
                        {
                            ToastUtils.shortgmsg(context, getString(R.string.network_resource_cannot_delete));
                            return;
                        }
                        ll_luxiang_list.removeViewAt(index);
                        shipinPathList.remove(index);
                        for (int i = 0; i < ll_luxiang_list.getChildCount(); i++)
                        {
                            ll_luxiang_list.getChildAt(i).setTag(i);
                        }
                    }
                });
                return true;
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                hsv_shipin.fullScroll(View.FOCUS_RIGHT);
            }
        });
        iv_select.setVisibility(View.GONE);
        // Tag is set after the add; size minus one equals the new child's index while the list and
        // the layout stay in step.
        view.setTag(shipinPathList.size() - 1);
        iv_select.setVisibility(View.GONE);
    }

    /**
     * Audio counterpart of addShipinImageView, used both for server audio files and for recordings
     * finished in the recording dialog.
     */
    private void addYinpinImageView(final String path)
    {
        yinpinPathList.add(path);
        View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
        ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.suoluetu_luyin);
        if (!StringUtil.isNullOrEmpty(path))
        {
            if (path.startsWith("http"))
            {
                iv_isupload.setVisibility(View.VISIBLE);
            }
            else
            {
                iv_isupload.setVisibility(View.GONE);
            }
        }
        else
        {
            iv_isupload.setVisibility(View.GONE);
        }
        tv_des.setVisibility(View.GONE);
        ll_luyin_list.addView(view, params);
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                hsv_luyin.fullScroll(View.FOCUS_RIGHT);
            }
        });
        view.setTag(yinpinPathList.size() - 1);
        iv_select.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                if (path.startsWith("http"))
                {
                    intent.setDataAndType(Uri.parse(path), "audio/MP3");
                }
                else
                {
                    intent.setDataAndType(Uri.parse("file://" + path), "audio/MP3");
                }
                Util.openSanfangIntent(context, intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view)
            {
                Util.showDialog(context, getString(R.string.whether_delete)+"?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Same deletion rule and retagging as the other lists, applied to
                        // ll_luyin_list and yinpinPathList.
                        int index = (Integer) view.getTag();
                        if (yinpinPathList.get(index).startsWith("http"))
                        {
                            ToastUtils.shortgmsg(context, getString(R.string.network_resource_cannot_delete));
                            return;
                        }
                        ll_luyin_list.removeViewAt(index);
                        yinpinPathList.remove(index);
                        for (int i = 0; i < ll_luyin_list.getChildCount(); i++)
                        {
                            ll_luyin_list.getChildAt(i).setTag(i);
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Submits the task with status "3", the typed result and the locally added files, tied to
     * requstResult.sm_task_user_id.
     */
    private void excuteTask()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("sm_task_user_id", requstResult.sm_task_user_id);
        map.put("status", "3");
        // An empty result stops submission with a prompt, and nothing is sent.
        if (StringUtil.isNullOrEmpty(et_content.getText().toString()))
        {
            ToastUtils.shortEmptyPrompt(context, getString(R.string.result));
        }
        else
        {
            map.put("result", et_content.getText().toString());
            ArrayList<File> list = new ArrayList<>();
            Log.i("picList", "" + picturePathList.size());
            // Paths starting with "http" are already on the server and are skipped. Local files
            // are queued pictures first, then audio, then video, all sent under the multipart name
            // "files".
            for (int i = 0; i < picturePathList.size(); i++)
            {
                if (!picturePathList.get(i).startsWith("http"))
                {
                    list.add(new File(picturePathList.get(i)));
                }
            }
            for (int i = 0; i < yinpinPathList.size(); i++)
            {
                if (!yinpinPathList.get(i).startsWith("http"))
                {
                    list.add(new File(yinpinPathList.get(i)));
                }
            }
            for (int i = 0; i < shipinPathList.size(); i++)
            {
                String path = shipinPathList.get(i);
                if (!path.startsWith("http"))
                {
                    list.add(new File(path));
                }
            }
            // The progress dialog stays up until the error or response listener dismisses it.
            final Dialog dialog = Util.createProgressDialog(context, "...");
            dialog.show();
            // A new request queue for each submission; both listeners stop it once the single
            // request has ended.
            final RequestQueue mQueue = Volley.newRequestQueue(context);

            MultipartRequest request = new MultipartRequest(ConstantUtils.SmExcuteTask, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0)
                {
                    dialog.dismiss();
                    mQueue.stop();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object o)
                {
                    UtilLog.e("tag", "返回的结果" + o);
                    dialog.dismiss();
                    mQueue.stop();
                    try
                    {
                        JSONObject json = new JSONObject(o.toString());
                        String errcode = json.getString("errcode");
                        json.getString("msg");
                        // Only errcode "200" counts as success: the activity returns RESULT_OK
                        // with its own launching intent and closes. Another code is shown through
                        // shortErrorMsg and the page stays open; an unparseable reply shows the
                        // upload-failed toast.
                        if ("200".equals(errcode))
                        {
                            ToastUtils.shortgmsg(context, getString(R.string.uploaded_successfully));
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else
                        {
                            ToastUtils.shortErrorMsg(context, errcode);
                        }
                    } catch (Exception e)
                    {
                        ToastUtils.shortgmsg(context, getString(R.string.upload_failed));
                    }
                }
            }, "files", list, map)
            {
                // Adds the same common headers as getDatas, written through
                // Util.putRequestParamsHeader into a plain map.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    Util.putRequestParamsHeader(context, headers);
                    return headers;
                }
            };
            // Timeout 100000 ms, 0 retries, backoff 1.0: a single attempt that may wait up to 100
            // seconds and is never resent by Volley.
            request.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1.0f));
            mQueue.add(request);
        }
    }

    /**
     * Returns a path whose file name starts with "1_". A name that already does is returned
     * unchanged; otherwise the file is copied to UtilVar.FILE_PARENT_PATH under "1_" plus its
     * name, and the copy's path is returned. For example, /a/b.jpg becomes
     * FILE_PARENT_PATH/1_b.jpg, and the original stays in place.
     */
    public String renameFile(String path)
    {
        File file = new File(path);
        String fileName = file.getName();
        if (!fileName.startsWith("1_"))
        {
            file = new File(path);
            String newPath = UtilVar.FILE_PARENT_PATH + "/" + "1_" + fileName;
            Util.copyFile(path, newPath);
            path = newPath;
        }
        return path;
    }

    /**
     * 选择图片来源，
     */
    private void ShowImagePicker()
    {
        // Two choices: the first listener picks from the gallery, the second takes a new photo
        // with the camera.
        Util.showDialog(context, getString(R.string.selec_image_mode), getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v)
            {
                // ACTION_PICK over the external images collection; onActivityResult turns the
                // returned data into a file path through AlbumUtils.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The photo is written to external storage, so the camera is launched only when
                // that storage is mounted; otherwise a long toast is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    File file_dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    Util.mkDirs(file_dir.getAbsolutePath());
                    // 照相机的跳转的文件地址
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + "0_" + System.currentTimeMillis() + ".jpg";
                    File picFile = new File(curentZhaoxianjiPicPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT has the camera save the full photo to this "0_<millis>.jpg"
                    // file under DCIM, and onActivityResult reads it back from
                    // curentZhaoxianjiPicPath.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.uninsert_sd_prompt,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onReloadClick()
    {
        super.onReloadClick();
        // Runs the detail request again after a failure left the page in its no-network state.
        getDatas();
    }

    private void initLuyinDialog()
    {
        // The dialog is shown once before its window content is set, because an AlertDialog
        // installs its own content the first time it is shown, and setting dialog_luyin afterwards
        // keeps it. Its width is the screen width minus 60 dp. It is dismissed again before the
        // dismiss listener is attached, so this first dismissal resets nothing.
        luyinDialog = new AlertDialog.Builder(context).create();
        luyinDialog.setCanceledOnTouchOutside(false);
        luyinDialog.show();
        Window window = luyinDialog.getWindow();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = luyinDialog.getWindow().getAttributes(); //获取dialog布局参数
        params.width = screenWidth - Util.dip2px(context, 60);
        luyinDialog.getWindow().setAttributes(params);
        window.setContentView(R.layout.dialog_luyin);
        tv_yuyin_time = (TextView) window.findViewById(R.id.tv_yuyin_time);
        final ImageView iv_yuyin_play = (ImageView) window.findViewById(R.id.iv_yuyin_play);
        final TextView tv_luyin_state = (TextView) window.findViewById(R.id.tv_luyin_state);
        LinearLayout ll_luyin_operate = (LinearLayout) window.findViewById(R.id.ll_luyin_operate);
        final ImageView iv_luyin_point = (ImageView) window.findViewById(R.id.iv_luyin_point);
        final TextView tv_luyin_restart = (TextView) window.findViewById(R.id.tv_luyin_restart);
        final TextView tv_luyin_finish = (TextView) window.findViewById(R.id.tv_luyin_finish);
        // Start state: only the start control shows; restart, finish and play are hidden.
        tv_luyin_finish.setVisibility(View.INVISIBLE);
        tv_luyin_restart.setVisibility(View.INVISIBLE);
        iv_yuyin_play.setVisibility(View.INVISIBLE);
        iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
        tv_luyin_state.setText(getString(R.string.start_record));
        luyinDialog.dismiss();
        ll_luyin_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The state label's text is the state, cycling start, pause, continue, pause. Each
                // tap acts on the current text and sets the next one.
                String luyinState = tv_luyin_state.getText().toString();
                if (getString(R.string.start_record).equals(luyinState))
                {//开始录音
                    // Start names a new "3_<millis>.mp3" file, zeroes the counter and restarts the
                    // timer, clearing any pending tick first; finish stays hidden while recording.
                    long time = System.currentTimeMillis();
                    luyinFileName = "3_" + time + ".mp3";
                    voiceRecordUtils.initvoiceRecord(luyinFileName);
                    luyinTime = 0;
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.post(timeRunnable);
                    voiceRecordUtils.startRecord();
                    tv_luyin_state.setText(getString(R.string.pause_record));
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_pause_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.INVISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                }
                else if (getString(R.string.pause_record).equals(luyinState))
                {//暂停录音
                    // Pause stops the timer without zeroing luyinTime and shows restart and
                    // finish, so a recording can only be finished while paused.
                    timeHandler.removeCallbacks(timeRunnable);
                    voiceRecordUtils.pauseRecord();
                    tv_luyin_state.setText(getString(R.string.continue_record));
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_continue_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.VISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                    return;
                }
                else
                {//继续录音
                    // Continue resumes the timer from the current count and the recorder from
                    // where it paused.
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.post(timeRunnable);
                    voiceRecordUtils.continueRecord();
                    tv_luyin_state.setText(getString(R.string.pause_record));
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_pause_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.INVISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                    return;
                }
            }
        });
        tv_luyin_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Restart discards the current recording through endRecord, zeroes the timer,
                // prepares a new file and returns the dialog to its start state.
                voiceRecordUtils.endRecord();
                luyinTime = 0;
                tv_yuyin_time.setText("00:00:00");
                timeHandler.removeCallbacks(timeRunnable);
                long time = System.currentTimeMillis();
                luyinFileName = time + ".mp3";
                voiceRecordUtils.initvoiceRecord(luyinFileName);
                tv_luyin_finish.setVisibility(View.INVISIBLE);
                tv_luyin_restart.setVisibility(View.INVISIBLE);
                iv_yuyin_play.setVisibility(View.INVISIBLE);
                iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
                tv_luyin_state.setText(getString(R.string.start_record));
            }
        });
        tv_luyin_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Dismissing also runs the dismiss listener below, which resets the dialog. The
                // stop and convert then runs on an AsyncTask behind a progress dialog, off the
                // main thread.
                luyinDialog.dismiss();
                final Dialog dialog = Util.createProgressDialog(context, "..");
                dialog.show();
                new AsyncTask<Void, Boolean, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return voiceRecordUtils.stopRecordingAndConvertFile();
                    }

                    @Override
                    protected void onPostExecute(Boolean success)
                    {
                        super.onPostExecute(success);
                        dialog.dismiss();
                        // On success the converted file's absolute path is added to the audio list
                        // and is sent on the next submit; on failure only a toast is shown.
                        if (success)
                        {//回调成功
                            String path = voiceRecordUtils.getSaveAbsolutePath();
                            addYinpinImageView(path);
                        }
                        else
                        {
                            ToastUtils.shortgmsg(context, getString(R.string.load_fail));
                        }
                    }
                }.execute();
            }
        });
        // Every dismissal, including the back key, ends the recorder, stops the timer and returns
        // every control to the start state, so the next opening starts clean. Touches outside the
        // dialog do not close it.
        luyinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                voiceRecordUtils.endRecord();
                luyinTime = 0;
                timeHandler.removeCallbacks(timeRunnable);
                tv_yuyin_time.setText("00:00:00");
                tv_luyin_finish.setVisibility(View.INVISIBLE);
                tv_luyin_restart.setVisibility(View.INVISIBLE);
                iv_yuyin_play.setVisibility(View.INVISIBLE);
                iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
                tv_luyin_state.setText(getString(R.string.start_record));
            }
        });
    }

    /**
     * Counter, player and one-second tick for playback time, using the same show-then-increment
     * pattern as timeRunnable on timeHandler; mp is released in onDestroy.
     */
    private int playLuyinTime = 0;
    private MediaPlayer mp = new MediaPlayer();
    private Runnable playTimeRunnable = new Runnable() {
        @Override
        public void run() {
            tv_play_yuyin_time.setText(Util.secondToHMS(playLuyinTime));
            timeHandler.postDelayed(this, 1000);
            playLuyinTime += 1;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Album: the picked item is turned into a file path, and a file that does not exist is
        // refused with a toast. The user then chooses between adding the picture as is (first
        // listener) and opening BasePicMarkActivity, whose result returns as TO_MARK_PIC.
        if (requestCode == TO_XIANGCE && resultCode == RESULT_OK)
        {
            final String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
            File xiangceFile = new File(xiangceFilePath);
            if (!xiangceFile.exists())
            {
                ToastUtils.shortgmsg(context, getString(R.string.xiangce_file_invalid));
                return;
            }
            Util.showDialog(context, getString(R.string.wheater_mark_picture), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    addPictureImageView(xiangceFilePath);
                }
            }, new DialogButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BasePicMarkActivity.class);
                    intent.putExtra("path", xiangceFilePath);
                    startActivityForResult(intent, TO_MARK_PIC);
                }
            });
        }
        else if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK)
        {
            // Camera: the photo is read from the path chosen before launch, and the result is
            // dropped silently if no file was written; otherwise it gets the same add-or-mark
            // choice as an album picture.
            final File file = new File(curentZhaoxianjiPicPath);
            if (!file.exists())
            {
                return;
            }
            Util.showDialog(context, getString(R.string.wheater_mark_picture), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    addPictureImageView(curentZhaoxianjiPicPath);
                }
            }, new DialogButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BasePicMarkActivity.class);
                    intent.putExtra("path", curentZhaoxianjiPicPath);
                    startActivityForResult(intent, TO_MARK_PIC);
                }
            });
        }
        else if (requestCode == TO_SHIPIN && resultCode == RESULT_OK)
        {
            // Video: BaseVideoRecordActivity returns the recorded file in the "filePath" extra.
            String shipinFilePath = data.getStringExtra("filePath");
            addShipinImageView(shipinFilePath);
        }
        else if (requestCode == TO_MARK_PIC && resultCode == RESULT_OK)
        {
            // Marked picture: BasePicMarkActivity returns a list under "picPathList", and only its
            // first path is added.
            List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");
            addPictureImageView(picPathList.get(0));
        }
    }
    /**
     * Task details read from the reply's msg by JsonUtils.ToGson; initPage, the drawing row, the
     * reason dialog and excuteTask read its fields.
     */
    private class RequstResult implements Serializable
    {
        /**
         * 操作Id
         */
        public String sm_task_user_id;
        /**
         * 操作人ID
         */
        public String excute_user_id;
        /**
         * 操作人姓名
         */
        public String excute_user_name;
        /**
         * 操作人头像
         */
        public String excute_user_pic;
        /**
         * 任务名称
         */
        public String task_name;
        /**
         * 计划截止时间
         */
        public String expect_end_time;
        /**
         * 任务指派人
         */
        public String assign_user_id;
        /**
         * 任务指派人姓名
         */
        public String assign_user_name;
        /**
         * 任务状态
         */
        public int status;
        /**
         * 执行类型
         */
        public int excute_type;
        /**
         *  结果
         */
        public String result;
        /**
         *  通知说明
         */
        public String notes;
        /**
         * 文件名称
         */
        public String file_name;
        /**
         * 节点名称
         */
        public String node_name;
        /**
         * 项目名称
         */
        public String project_group_name;
        /**
         * 负责人
         */
        public String leader;
        /**
         * 通知人
         */
        public String users;
        /**
         * 拒绝原因
         */
        public String reject_reson;
        /**
         * 拒绝时间
         */
        public String reject_time;
        /**
         * 上传的手机文件
         */
        public List<MobileFile> MobileMimes;
        /**
         * 上传的PC端文件
         */
        public List<PcFile> PCMimes;

        public int is_end;

        /** 分析名称 */
        public String analyze_name;

        /**
         * Drawing name: appended to the drawing row label and passed as pdf_name; when it is empty
         * the row is hidden.
         */
        public String document_name;

        /**
         * Passed to BasePdfMarkActivity as url_path.
         */
        public String document_mime;

        /** 文件类型 */
        public int document_type;

        /**
         * Passed to BasePdfMarkActivity as mime_id.
         */
        public String design_document_id;

        /** 批注信息ID */
        public String mime_mark_id;

        /**
         * One file uploaded from a phone; initPage picks the add method by type and passes it
         * mime.
         */
        class MobileFile implements Serializable
        {
            /** 文件类型【1-图片2-视频3-音频】*/
            public int type;
            /**SM_Mime 文件序列*/
            public String sm_mime_id;
            /** 上传人ID */
            public String user_id;
            /** 上传人名称 */
            public String upload_user_name;
            /** 文件种属 */
            public int species;
            /** 上传时间*/
            public String update_time;
            /**文件URL  */
            public String mime;
            /** 文件名称*/
            public String mime_name;
            public String sm_task_id;
            public String sm_task_user_id;
        }

        /**
         * Entry of PCMimes, with the same fields as MobileFile.
         */
        class PcFile implements Serializable
        {
            /** 文件类型 */
            public int type;
            /**SM_Mime 文件序列*/
            public String sm_mime_id;
            /** 上传人ID */
            public String user_id;
            /** 上传人名称 */
            public String upload_user_name;
            /** 文件种属 */
            public int species;
            /** 上传时间*/
            public String update_time;
            /**文件URL  */
            public String mime;
            /** 文件名称*/
            public String mime_name;
            public String sm_task_id;
            public String sm_task_user_id;
        }
    }
}
