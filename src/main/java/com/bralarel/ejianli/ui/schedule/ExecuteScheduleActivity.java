/*
 * Shows one task record fetched from the server by the id passed in the launching intent.
 * Depending on the intent's type and status extras, it lets the user attach photos, voice
 * recordings and videos and submit a written result, or pass or reject the task. onCreate reads
 * the extras, binds views and sets which controls are visible, then calls getData, whose response
 * feeds parseData and the add*View methods. Each attachment row keeps a list whose entries line up
 * with its tiles, and entries starting with "http" came from the server. excuteTask posts the
 * result and local files as one multipart request, affirmNodeTask posts the review decision, and
 * both return RESULT_OK and close on errcode "200".
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.base.project.ShowBigImage;
import com.bralarel.ejianli.bean.GetSmTaskOfNode;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.VoiceRecordUtils;
import com.bralarel.ejianli.view.BasePopWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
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
 * 执行任务
 */
public class ExecuteScheduleActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult chooses how to read the returned
     * Intent by these values. ShowImagePicker launches with TO_XIANGCE and TO_ZHAOXIANGJI.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SHIPIN = 2;
    private static final int TO_YINPIN = 3;
    /**
     * Sent by affirmNodeTask as the "type" body field: 0 for the pass button, 1 for the not-pass
     * button.
     */
    private static final int AFFIRMNODETASK_PASS = 0;
    private static final int AFFIRMNODETASK_NOT_PASS = 1;
    private static final int SAVE_TASK = 2;
    private static final int COMPLETE_TASK = 3;
    private TextView tv_note_name;
    private TextView tv_plan_name;
    private TextView tv_task_name;
    private TextView tv_expect_time;
    private TextView tv_assigner_name;
    private TextView tv_executer_name;
    private TextView tv_task_notes;
    private EditText et_result;
    private ImageView iv_take_photo;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;
    private ImageView iv_take_audio;
    private HorizontalScrollView hsv_audio;
    private LinearLayout ll_audio;
    private ImageView iv_take_video;
    private HorizontalScrollView hsv_video;
    private LinearLayout ll_video;
    private HorizontalScrollView hsv_data;
    private LinearLayout ll_data;
    private TextView tv_execute;
    private TextView tv_pass;
    private TextView tv_not_pass;
    private LinearLayout ll_execute;
    private LinearLayout ll_content;
    /**
     * Task id from the intent; getData appends it to the fetch URL.
     */
    private String sm_task_id;
    private String sm_task_user_id;
    /**
     * Intent extras that default to 0 when absent. initData enables editing only when type is 1
     * and status is 1 or 6, so a missing extra gives the read-only layout.
     */
    private int rang;
    private int type;
    private int status;
    private DbUtils dbUtils;
    /**
     * Task record from the last successful getData, and null until then. affirmNodeTask and
     * excuteTask read sm_task_user_id and excute_type from it, so they need the fetch to have
     * succeeded.
     */
    private GetSmTaskOfNode getSmTaskOfNode;
    /**
     * Authorization header value, read once in fetchIntent from SpUtils; it is null if no token is
     * stored.
     */
    private String token;
    private Dialog luyinDialog;
    private TextView tv_yuyin_time;
    private VoiceRecordUtils voiceRecordUtils;
    /**
     * Seconds shown in the recording dialog; only timeRunnable advances it, and the start, restart
     * and dismiss paths reset it to 0.
     */
    private int luyinTime = 0;
    private Handler timeHandler = new Handler();
    private String luyinFileName;
    /**
     * Self-rescheduling one-second tick: it shows the current count, queues itself one second
     * later, then increments. After a reset to 0 the first run shows 0 seconds and the run a
     * second later shows 1. Every start removes any queued copy first, so two chains never run at
     * once and the count never advances twice per second.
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
     * Used only to defer scrolling of the video row until after a new tile has been added.
     */
    private Handler handler = new Handler();
    /**
     * Paths or URLs in the same order as the tiles in ll_pic, ll_audio and ll_video; a tile's tag
     * is its index here. excuteTask uploads the picList and audioList entries that do not start
     * with "http".
     */
    private List<String> picList = new ArrayList<>();
    private List<String> audioList = new ArrayList<>();
    private List<String> videoList = new ArrayList<>();
    /**
     * Last list returned by the video picker; addShipin also appends each of its entries to
     * shipinList.
     */
    private List<LocalMedia> selectMedia = new ArrayList<>();
    /**
     * Picked videos; excuteTask sends every entry whose path does not start with "http".
     */
    private List<LocalMedia> shipinList = new ArrayList<>();
    private TextView tv_title_name;

    /**
     * The call order matters. fetchIntent supplies the token, id, type and status. bindViews must
     * fill the view fields before bindListener and initData use them. getData runs last because
     * parseData may override the visibility that initData chose.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_execute_schedule);
        setBaseTitle("任务详情");
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    /**
     * Clears the tiles of all four rows before fetching again, so server attachments are not shown
     * twice. Only the views are cleared here; the attachment lists keep their entries.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        ll_pic.removeAllViews();
        ll_audio.removeAllViews();
        ll_video.removeAllViews();
        ll_data.removeAllViews();
        getData();
    }

    /**
     * Fetches the task with a GET to the task URL plus "/" plus sm_task_id, with the token as
     * Authorization. When errcode is "200", "msg" carries the task as JSON text, which is parsed
     * into getSmTaskOfNode and shown by parseData. Any other errcode, or a task that parses to
     * null, shows the no-data state, and a transport failure shows the no-network state.
     */
    private void getData() {
        String url = ConstantUtils.getSmTaskOfNode + "/" + sm_task_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing. A JSONException therefore only prints the stack
                // trace and leaves the page in the loaded state with its fields empty.
                loadSuccess();
                Log.i("getSmTaskOfNode", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        getSmTaskOfNode = JsonUtils.ToGson(msg, GetSmTaskOfNode.class);
                        if (getSmTaskOfNode != null) {
                            parseData();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("getSmTaskOfNode", s.toString());
                loadNonet();
            }
        });
    }

    /**
     * Fills the detail fields and attachment rows from getSmTaskOfNode. The header label follows
     * node_name when it is set, otherwise analyze_name. With both null, the label keeps its layout
     * text and tv_note_name stays empty.
     */
    private void parseData() {
        if (getSmTaskOfNode.node_name != null) {
            tv_title_name.setText("节点名称");
            tv_note_name.setText(getSmTaskOfNode.node_name);
        } else if (getSmTaskOfNode.analyze_name != null) {
            tv_title_name.setText("对比分析名称");
            tv_note_name.setText(getSmTaskOfNode.analyze_name);
        }

        tv_plan_name.setText(getSmTaskOfNode.file_name);
        tv_task_name.setText(getSmTaskOfNode.task_name);
        if (getSmTaskOfNode.expect_end_time != null) {
            // Without an expected end time the field keeps its layout text; otherwise TimeTools
            // formats it in the BAR_YMD pattern.
            tv_expect_time.setText(TimeTools.parseTime(context, getSmTaskOfNode.expect_end_time, TimeTools.BAR_YMD));
        }
        tv_assigner_name.setText(getSmTaskOfNode.assign_user_name);
        tv_executer_name.setText(getSmTaskOfNode.excute_user_name);
        tv_task_notes.setText(getSmTaskOfNode.notes);
        et_result.setText(getSmTaskOfNode.result);
        // Mobile attachments are sorted by their type string: "1" goes to the photo row, "2" to
        // the video row and "3" to the audio row; any other type is skipped. Each add call also
        // appends the URL to the matching list, so these entries start with "http" and show the
        // uploaded mark.
        if (getSmTaskOfNode.MobileMimes != null && getSmTaskOfNode.MobileMimes.size() > 0) {
            for (int i = 0; i < getSmTaskOfNode.MobileMimes.size(); i++) {
                if (getSmTaskOfNode.MobileMimes.get(i).type.equals("1")) {
                    addPicView(getSmTaskOfNode.MobileMimes.get(i).mime);
                } else if (getSmTaskOfNode.MobileMimes.get(i).type.equals("2")) {
                    addVideoView(getSmTaskOfNode.MobileMimes.get(i).mime);
                } else if (getSmTaskOfNode.MobileMimes.get(i).type.equals("3")) {
                    addAudioView(getSmTaskOfNode.MobileMimes.get(i).mime);
                }
            }
        }
        // All PC attachments go to the data row, which picks an icon and a viewer from the numeric
        // type.
        if (getSmTaskOfNode.PCMimes != null && getSmTaskOfNode.PCMimes.size() > 0) {
            for (int i = 0; i < getSmTaskOfNode.PCMimes.size(); i++) {
                addDataView(getSmTaskOfNode.PCMimes.get(i).mime, getSmTaskOfNode.PCMimes.get(i).type, getSmTaskOfNode.PCMimes.get(i).mime_name);
            }
        }
        // A finished task ("1") locks the result field and hides all three action buttons,
        // whatever initData decided. The capture icons keep the visibility set there.
        if (getSmTaskOfNode.is_end != null && getSmTaskOfNode.is_end.equals("1")) {
            ll_execute.setVisibility(View.VISIBLE);
            et_result.setEnabled(false);
            tv_execute.setVisibility(View.GONE);
            tv_pass.setVisibility(View.GONE);
            tv_not_pass.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one 60dp square tile with a 10dp right margin for a server file. Type 0 shows only
     * the loading image. Type 1 loads the image and opens ShowBigImage on tap. Types 2 and 3 open
     * the URL with a video or audio MIME type. Types 4 through 9 show a file icon and send
     * ACTION_VIEW with the URI alone. Any other number adds a blank tile with no tap action.
     */
    private void addDataView(String mime, String type, String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Tiles in this row are never uploaded, so the upload mark is always hidden.
        iv_mark.setVisibility(View.GONE);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric type, which
        // would stop parseData partway through.
        int file2type = Integer.parseInt(type);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        switch (file2type) {
            case 0:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.isloading));
                break;
            case 1:
                // The loading image also serves as the failure image, so a URL that cannot load
                // looks like a tile that is still loading.
                bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
                bitmapUtils.display(iv, mime);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowBigImage.class);
                        intent.putExtra("url", mime);
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_wav));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent video = new Intent();
                        video.setAction(android.content.Intent.ACTION_VIEW);
                        video.setDataAndType(Uri.parse(mime), "video/*");
                        startActivity(video);
                    }
                });
                break;
            case 3:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_mp3));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent audio = new Intent();
                        audio.setAction(android.content.Intent.ACTION_VIEW);
                        audio.setDataAndType(Uri.parse(mime), "audio/*");
                        startActivity(audio);
                    }
                });
                break;
            case 4:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_doc));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent word = new Intent();
                        word.setAction(android.content.Intent.ACTION_VIEW);
                        // No MIME type is set for these kinds, so the system picks a viewer from
                        // the URI alone; if no app accepts it, startActivity throws
                        // ActivityNotFoundException.
                        Uri path = Uri.parse(mime);
                        word.setData(path);
                        startActivity(word);
                    }
                });
                break;
            case 5:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_pdf));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent pdf = new Intent();
                        pdf.setAction(android.content.Intent.ACTION_VIEW);
                        Uri path = Uri.parse(mime);
                        pdf.setData(path);
                        startActivity(pdf);
                    }
                });
                break;
            case 6:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_cad));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cad = new Intent();
                        cad.setAction(android.content.Intent.ACTION_VIEW);
                        Uri path_cad = Uri.parse(mime);
                        cad.setData(path_cad);
                        startActivity(cad);
                    }
                });
                break;
            case 7:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent html = new Intent();
                        html.setAction(android.content.Intent.ACTION_VIEW);
                        Uri path_html = Uri.parse(mime);
                        html.setData(path_html);
                        startActivity(html);
                    }
                });
                break;
            // Type 8 uses the same icon and the same intent as type 7.
            case 8:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_html));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent html = new Intent();
                        html.setAction(android.content.Intent.ACTION_VIEW);
                        Uri path_html = Uri.parse(mime);
                        html.setData(path_html);
                        startActivity(html);
                    }
                });
                break;
            case 9:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.history_xls));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent xls = new Intent();
                        xls.setAction(android.content.Intent.ACTION_VIEW);
                        Uri path_xls = Uri.parse(mime);
                        xls.setData(path_xls);
                        startActivity(xls);
                    }
                });
                break;
        }
        ll_data.addView(view, params);
    }

    /**
     * Sets which controls show before the task loads. With type 1, status 1 or 6 allows editing
     * the result, adding attachments and executing; status 2 shows only pass and not-pass, with
     * the result locked. Any other status, and any type other than 1, is read-only. It also
     * creates the database helper, the recorder and the recording dialog, which must exist before
     * the audio icon can show that dialog.
     */
    private void initData() {
        setBaseTitle("任务详情");
        dbUtils = DbUtils.create(this);
        voiceRecordUtils = new VoiceRecordUtils();
        initLuyinDialog();
        if (type == 1) {
            if (status == 1 || status == 6) {
                ll_execute.setVisibility(View.VISIBLE);
                et_result.setEnabled(true);
                iv_take_photo.setVisibility(View.VISIBLE);
                iv_take_audio.setVisibility(View.VISIBLE);
                iv_take_video.setVisibility(View.VISIBLE);
                tv_execute.setVisibility(View.VISIBLE);
                tv_pass.setVisibility(View.GONE);
                tv_not_pass.setVisibility(View.GONE);
            } else if (status == 2) {
                //审核：显示通过/不通过
                ll_execute.setVisibility(View.VISIBLE);
                et_result.setEnabled(false);
                iv_take_photo.setVisibility(View.GONE);
                iv_take_audio.setVisibility(View.GONE);
                iv_take_video.setVisibility(View.GONE);
                tv_execute.setVisibility(View.GONE);
                tv_pass.setVisibility(View.VISIBLE);
                tv_not_pass.setVisibility(View.VISIBLE);
            } else {
                ll_execute.setVisibility(View.VISIBLE);
                et_result.setEnabled(false);
                iv_take_photo.setVisibility(View.GONE);
                iv_take_audio.setVisibility(View.GONE);
                iv_take_video.setVisibility(View.GONE);
                tv_execute.setVisibility(View.GONE);
                tv_pass.setVisibility(View.GONE);
                tv_not_pass.setVisibility(View.GONE);
            }
        } else {
            //只读
            ll_execute.setVisibility(View.VISIBLE);
            et_result.setEnabled(false);
            tv_execute.setVisibility(View.GONE);
            tv_pass.setVisibility(View.GONE);
            tv_not_pass.setVisibility(View.GONE);
            iv_take_photo.setVisibility(View.GONE);
            iv_take_audio.setVisibility(View.GONE);
            iv_take_video.setVisibility(View.GONE);
        }

    }

    /**
     * The activity itself receives these clicks in onClick. bindViews must have run first, or
     * these calls fail on null fields.
     */
    private void bindListener() {
        iv_take_photo.setOnClickListener(this);
        iv_take_audio.setOnClickListener(this);
        iv_take_video.setOnClickListener(this);
        tv_execute.setOnClickListener(this);
        tv_pass.setOnClickListener(this);
        tv_not_pass.setOnClickListener(this);
    }

    /**
     * Routes clicks by view id after BaseActivity's own handling. Pass and not-pass post at once
     * with no confirmation, while execute first opens a choice window.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_take_photo:
                ShowImagePicker();
                break;
            case R.id.iv_take_audio:
                luyinDialog.show();
                break;
            case R.id.iv_take_video:
                ShowVideoPicker();
                break;
            case R.id.tv_execute:
                showExcuteTaskPw();
                break;
            case R.id.tv_pass:
                affirmNodeTask(AFFIRMNODETASK_PASS);
                break;
            case R.id.tv_not_pass:
                affirmNodeTask(AFFIRMNODETASK_NOT_PASS);
                break;
        }
    }

    /**
     * Adds a tile for one picked video, records it in shipinList and scrolls the row to its end.
     * Its tag starts as its shipinList index, but any delete in ll_video rewrites it to the child
     * position. For that reason this tile's handlers use the LocalMedia object rather than the
     * tag.
     */
    private void addShipin(final LocalMedia file) {
        shipinList.add(file);
        View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
        ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.suoluetu_luxiang);
        iv_isupload.setVisibility(View.GONE);
        ll_video.addView(view, params);
        iv_select.setVisibility(View.GONE);
        tv_des.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(file.getPath())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + file.getPath()), "video/*");
                    startActivity(intent);
                } else {
                    ToastUtils.shortgmsg(context, "当前路径为空");
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除？", "否", "是", null, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletion looks up this tile's own entry in shipinList and removes
                                // this tile itself. After removal, every child of ll_video is
                                // renumbered 0..n-1.
                                int index = shipinList.indexOf(file);
                                LocalMedia media = shipinList.get(index);
                                ll_video.removeView(view);
                                shipinList.remove(index);
                                for (int i = 0; i < ll_video.getChildCount(); i++) {
                                    ll_video.getChildAt(i).setTag(i);
                                }
                            }
                        }
                );
                return true;
            }
        });
        // Posted rather than called at once, so the scroll runs after this call returns and the
        // new tile can be laid out. Scrolling right away would stop at the old right edge.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hsv_video.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
        view.setTag(shipinList.size() - 1);
    }

    /**
     * Opens the picture library's picker with these options and a completion colour. Only the list
     * callback acts, turning each returned item into a video tile; the single-item callback does
     * nothing.
     */
    private void ShowVideoPicker() {
        FunctionOptions options = new FunctionOptions.Builder()
                .setType(2)
                .setSelectMode(1)
                .setCompleteColor(Color.parseColor("#c00c0d"))
                .create();

        PictureConfig.getInstance().init(options).openPhoto(this, new PictureConfig.OnSelectResultCallback() {
            @Override
            public void onSelectSuccess(List<LocalMedia> resultList) {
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
     * Posts the reviewer's decision. The task-user id and the confirm type come from the loaded
     * record, and type is 0 for pass and 1 for not pass. A progress dialog stays up until either
     * callback dismisses it. On errcode "200" the activity returns RESULT_OK with its launch
     * intent and closes; otherwise the server's msg is shown.
     */
    private void affirmNodeTask(final int type) {
        String url = ConstantUtils.SmAffirmNodeTask;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("sm_task_user_id", getSmTaskOfNode.sm_task_user_id);
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("confirm_type", getSmTaskOfNode.excute_type);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("affirmNodeTask", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "请求成功", true);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("affirmNodeTask", s.toString());
                dialog.dismiss();
                // A transport failure leaves the activity open, so the user can press the button
                // again.
                ToastUtils.imgmsg(context, "请求失败,请检查网络", false);
            }
        });
    }

    /**
     * Opens a centred popup whose three rows match the three listeners by position. Execute
     * without completing sends status "2", execute and complete sends "3", and the cancel row has
     * an empty listener. The width is 80% of the screen, e.g. 864 px on a 1080 px wide screen, and
     * the height wraps the content.
     */
    private void showExcuteTaskPw() {
        List<String> list = new ArrayList<>();
        List<String> iconsList = new ArrayList<>();
        List<View.OnClickListener> listenerList = new ArrayList<>();
        list.add("执行任务但不完成");
        list.add("执行并完成任务");
        list.add("取消");
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuteTask("2");
            }
        });
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuteTask("3");
            }
        });
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, list, null, listenerList, BasePopWindow.TYPE_CENTER, width, height);
        pw.setTextColor(getResources().getColor(R.color.font_black));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_add_construction_people));
        pw.showPWinParentCenter(ll_content);
    }

    /**
     * 执行任务
     */
    private void excuteTask(String status) {
        // The status parameter hides the field of the same name. The token is read again from
        // SpUtils into a local, and getHeaders below uses that local. An empty result stops with a
        // toast, and no request is built.
        final HashMap<String, String> map = new HashMap<>();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        map.put("sm_task_user_id", getSmTaskOfNode.sm_task_user_id);
        map.put("status", status);
        if (StringUtil.isNullOrEmpty(et_result.getText().toString())) {
            ToastUtils.shortgmsg(context, "结果不能为空");
        } else {
            map.put("result", et_result.getText().toString());

            // Gathers only local files, since entries starting with "http" are already on the
            // server. For example, picList holding one server URL and one local path, plus one
            // recording in audioList, gives two files.
            ArrayList<File> list = new ArrayList<>();
            Log.i("picList", "" + picList.size());
            for (int i = 0; i < picList.size(); i++) {
                if (!picList.get(i).startsWith("http")) {
                    list.add(new File(picList.get(i)));
                }
            }
            for (int i = 0; i < audioList.size(); i++) {
                if (!audioList.get(i).startsWith("http")) {
                    list.add(new File(audioList.get(i)));
                }
            }
            for (int i = 0; i < shipinList.size(); i++) {
                LocalMedia file = shipinList.get(i);
                if (!file.getPath().startsWith("http")) {
                    list.add(new File(file.getPath()));
                }
            }
            final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
            dialog.show();
            // A new queue is made for this one request and stopped in both callbacks, so no queue
            // outlives the upload.
            RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.SmExcuteTask, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    mQueue.stop();
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    // Parse errors are swallowed. The progress dialog is already dismissed, so the
                    // screen just stays open.
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if ("200".equals(errcode)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {

                    }
                }
            }, "files", list, map) {
                // Volley reads request headers through this override; the Authorization value is
                // the local token read at the top of the method.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // A 10 second timeout with no retries and a backoff multiplier of 1.0, so a slow
            // upload fails once after 10 s and is not sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
            mQueue.add(request);
        }
    }

    /**
     * Acts only on RESULT_OK with a returned Intent, so a cancelled pick or capture adds nothing.
     * Each request code reads its path in its own way and passes it to the matching add*View
     * method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    addPicView(path);
                    break;
                case TO_ZHAOXIANGJI:
                    String photoPath = AlbumUtils.getPhoto(data, context);
                    addPicView(photoPath);
                    break;
                case TO_SHIPIN:
                    // This branch ignores the returned Intent. It takes the last row of a query
                    // over all external videos with no sort order, so it relies on the provider's
                    // default order to put the newest video last. managedQuery ties the cursor to
                    // the activity's lifecycle.
                    String[] mediaColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE};
                    Cursor cursor = managedQuery(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            mediaColumns, null, null, null);
                    // If the query returns no rows, moveToLast returns false and the getString
                    // call that follows throws.
                    cursor.moveToLast();
                    String filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (filepath != null) {
                        addVideoView(filepath);
                    }
                    break;
                case TO_YINPIN:
                    Uri yinpinUri = data.getData();
                    String yinpinFilePath = getAudioFilePathFromUri(yinpinUri);
                    addAudioView(yinpinFilePath);
                    break;
            }
        }
    }

    /**
     * Reads the DATA column from the first row the URI resolves to. The column must be present:
     * getColumnIndex returns -1 otherwise, and getString then throws.
     */
    private String getAudioFilePathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        return cursor.getString(index);
    }

    /**
     * Adds an audio tile and appends its path to audioList. The tag is that entry's index, which
     * equals the tile's position in ll_audio because the list and the row grow and shrink
     * together. Server URLs show the uploaded mark and local recordings do not. Unlike photos,
     * audio tiles from the server also offer deletion.
     */
    private void addAudioView(final String yinpinFilePath) {
        audioList.add(yinpinFilePath);
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.suoluetu_luyin));
        view.setTag(audioList.size() - 1);
        if (yinpinFilePath.startsWith("http")) {
            iv_mark.setVisibility(View.VISIBLE);
        } else {
            iv_mark.setVisibility(View.GONE);
        }
        ll_audio.addView(view, params);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag serves as both the list index and the position. With
                                // tags 0, 1 and 2, deleting tag 1 removes audioList[1] and that
                                // tile, and the loop renumbers the remaining two to 0 and 1, so
                                // later deletes stay aligned.
                                int index = (int) view.getTag();
                                audioList.remove(index);
                                ll_audio.removeView(view);
                                for (int i = 0; i < ll_audio.getChildCount(); i++) {
                                    ll_audio.getChildAt(i).setTag(i);
                                }
                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                // Returning true consumes the long press, so the click listener below does not
                // also fire when the finger lifts, while the dialog is showing.
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent audio = new Intent();
                audio.setAction(android.content.Intent.ACTION_VIEW);
                // Plays through ACTION_VIEW with the audio/mp3 type, on whatever URI the path
                // parses to.
                audio.setDataAndType(Uri.parse(yinpinFilePath), "audio/mp3");
                startActivity(audio);
            }
        });
    }

    private void addPicView(final String picPath) {
        picList.add(picPath);
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isNullOrEmpty(picPath)) {
            if (picPath.startsWith("http")) {
                iv_mark.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(picPath, new SimpleImageLoadingListener() {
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
            } else {
                iv_mark.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + picPath, iv);
            }
        } else {
            iv_mark.setVisibility(View.GONE);
        }
        view.setTag(picList.size() - 1);
        ll_pic.addView(view, params);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Server photos cannot be removed here; only local ones open the delete dialog.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, "不能删除云端资料");
                } else {
                    Util.showDialog(context, "是否删除?", "是", "否",
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int index = (int) view.getTag();
                                    picList.remove(index);
                                    ll_pic.removeView(view);
                                    for (int i = 0; i < ll_pic.getChildCount(); i++) {
                                        ll_pic.getChildAt(i).setTag(i);
                                    }
                                }
                            },
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                }
                return true;
            }
        });
        // Copies picList into a new ArrayList so it can go into the Bundle as Serializable, and
        // the viewer opens at this tile's tag. For example, tapping the third of three tiles opens
        // the full list at index 2.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                List<String> list = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    list.add(picList.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int index = (int) v.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Adds a video tile for a server path or a TO_SHIPIN result. The delete handlers renumber
     * every child of ll_video, including tiles added by addShipin, so deletion looks the path up
     * in videoList instead of reading the tag.
     */
    private void addVideoView(final String videoPath) {
        videoList.add(videoPath);
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // videoList.size()-1 can differ from the child position when addShipin tiles share the
        // row. After one picked video, for example, the first tile added here gets tag 0 at child
        // position 1.
        view.setTag(videoList.size() - 1);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.suoluetu_luxiang));
        if (videoPath.startsWith("http")) {
            iv_mark.setVisibility(View.VISIBLE);
        } else {
            iv_mark.setVisibility(View.GONE);
        }
        ll_video.addView(view, params);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // indexOf finds the first equal path, so when two tiles hold the
                                // same path the earlier list entry is removed.
                                int index = videoList.indexOf(videoPath);
                                videoList.remove(index);
                                ll_video.removeView(view);
                                for (int i = 0; i < ll_video.getChildCount(); i++) {
                                    ll_video.getChildAt(i).setTag(i);
                                }
                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                // Consumed long press, as in addAudioView: the play intent does not also fire.
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the path or URL with a video MIME type through ACTION_VIEW.
                Intent video = new Intent();
                video.setAction(android.content.Intent.ACTION_VIEW);
                video.setDataAndType(Uri.parse(videoPath), "video/*");
                startActivity(video);
            }
        });
    }

    /**
     * Offers two sources. The first button opens the image picker with TO_XIANGCE. The second
     * opens the camera with TO_ZHAOXIANGJI when external storage is mounted, and shows a toast
     * otherwise. The capture intent carries no output URI, so onActivityResult has only the
     * returned Intent to read the photo from.
     */
    private void ShowImagePicker() {
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行拍照前，应该先判断SD卡是否存在
                String SDState = Environment.getExternalStorageState();
                if (SDState.equals(Environment.MEDIA_MOUNTED)) {
                    Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(in, TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                }
            }
        });
    }

    /**
     * Must run before bindListener and initData, which use these fields.
     */
    private void bindViews() {
        tv_note_name = (TextView) findViewById(R.id.tv_note_name);
        tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        tv_expect_time = (TextView) findViewById(R.id.tv_expect_time);
        tv_assigner_name = (TextView) findViewById(R.id.tv_assigner_name);
        tv_executer_name = (TextView) findViewById(R.id.tv_executer_name);
        tv_task_notes = (TextView) findViewById(R.id.tv_task_notes);
        et_result = (EditText) findViewById(R.id.et_result);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        iv_take_audio = (ImageView) findViewById(R.id.iv_take_audio);
        hsv_audio = (HorizontalScrollView) findViewById(R.id.hsv_audio);
        ll_audio = (LinearLayout) findViewById(R.id.ll_audio);
        iv_take_video = (ImageView) findViewById(R.id.iv_take_video);
        hsv_video = (HorizontalScrollView) findViewById(R.id.hsv_video);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        hsv_data = (HorizontalScrollView) findViewById(R.id.hsv_data);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        tv_execute = (TextView) findViewById(R.id.tv_execute);
        tv_pass = (TextView) findViewById(R.id.tv_pass);
        tv_not_pass = (TextView) findViewById(R.id.tv_not_pass);
        ll_execute = (LinearLayout) findViewById(R.id.ll_execute);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
    }

    /**
     * Missing int extras default to 0, which initData treats as read-only. The token comes from
     * SpUtils with a null default and is used by getData and affirmNodeTask.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        sm_task_id = intent.getStringExtra("sm_task_id");
        sm_task_user_id = intent.getStringExtra("sm_task_user_id");
        rang = intent.getIntExtra("rang", 0);
        type = intent.getIntExtra("type", 0);
        status = intent.getIntExtra("status", 0);
        token = SpUtils.getInstance(context).get("token", null);
        Log.i("status", status + "--" + sm_task_id + "--" + type);
    }

    /**
     * Builds the recording dialog once. Its state lives in the label text: "开始录音" starts a new
     * file, "暂停录音" pauses, and any other text continues. Restart discards the take and returns to
     * the start text. Finish converts the recording in the background and adds it as an audio
     * tile. The dismiss listener resets everything, so each show starts fresh.
     */
    private void initLuyinDialog() {
        luyinDialog = new Dialog(context, R.style.dialog_full);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_luyin, null);
        luyinDialog.setContentView(view);
        //时间
        tv_yuyin_time = (TextView) view.findViewById(R.id.tv_yuyin_time);
        //播放
        ImageView iv_yuyin_play = (ImageView) view.findViewById(R.id.iv_yuyin_play);
        //录音状态
        final TextView tv_luyin_state = (TextView) view.findViewById(R.id.tv_luyin_state);
        final LinearLayout ll_luyin_operate = (LinearLayout) view.findViewById(R.id.ll_luyin_operate);
        final ImageView iv_luyin_point = (ImageView) view.findViewById(R.id.iv_luyin_point);
        final TextView tv_luyin_restart = (TextView) view.findViewById(R.id.tv_luyin_restart);
        final TextView tv_luyin_finish = (TextView) view.findViewById(R.id.tv_luyin_finish);
        tv_luyin_finish.setVisibility(View.INVISIBLE);
        tv_luyin_restart.setVisibility(View.INVISIBLE);
        iv_yuyin_play.setVisibility(View.INVISIBLE);
        iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
        tv_luyin_state.setText("开始录音");

        ll_luyin_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String luyinState = tv_luyin_state.getText().toString();
                if ("开始录音".equals(luyinState)) {
                    // Each start names the file after the current time in milliseconds with ".mp3"
                    // appended, so recordings started in different milliseconds get different
                    // names.
                    long time = System.currentTimeMillis();
                    luyinFileName = time + ".mp3";
                    voiceRecordUtils.initvoiceRecord(luyinFileName);
                    luyinTime = 0;
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.post(timeRunnable);
                    voiceRecordUtils.startRecord();
                    tv_luyin_state.setText("暂停录音");
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_pause_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.INVISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                } else if ("暂停录音".equals(luyinState)) {
                    // Pausing stops the tick but keeps luyinTime, so continuing resumes the count.
                    // If the display showed 11 s when paused, the counter already holds 12, and
                    // continuing shows 12 s at once.
                    timeHandler.removeCallbacks(timeRunnable);
                    voiceRecordUtils.pauseRecord();
                    tv_luyin_state.setText("继续录音");
                    iv_luyin_point.setBackgroundResource(R.drawable.luyin_continue_point);
                    tv_luyin_restart.setVisibility(View.VISIBLE);
                    tv_luyin_finish.setVisibility(View.VISIBLE);
                    iv_yuyin_play.setVisibility(View.INVISIBLE);
                } else {
                    // Removing before posting keeps a single tick chain, even if a continue
                    // arrives while one is still queued.
                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.post(timeRunnable);
                    voiceRecordUtils.continueRecord();
                    tv_luyin_state.setText("暂停录音");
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
                //结束录音并清空录音时间
                voiceRecordUtils.endRecord();
                luyinTime = 0;
                tv_yuyin_time.setText("00:00:00");
                //清除时间handler
                timeHandler.removeCallbacks(timeRunnable);
                //初始化录音
                long time = System.currentTimeMillis();
                luyinFileName = time + ".mp3";
                voiceRecordUtils.initvoiceRecord(luyinFileName);

                tv_luyin_finish.setVisibility(View.INVISIBLE);
                tv_luyin_restart.setVisibility(View.INVISIBLE);
                iv_yuyin_play.setVisibility(View.INVISIBLE);
                iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
                tv_luyin_state.setText("开始录音");
            }
        });

        tv_luyin_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the dismiss listener below, which calls endRecord and
                // resets the dialog. The conversion then runs off the main thread. onPostExecute,
                // back on the main thread, adds the saved file as a local audio tile or shows a
                // failure toast.
                luyinDialog.dismiss();
                //完成
                final Dialog dialog = Util.createProgressDialog(context, "添加中..");
                dialog.show();
                new AsyncTask<Void, Boolean, Boolean>() {


                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Returns whether the recorder stopped and produced its file; only true
                        // leads to a new audio tile at getSaveAbsolutePath.
                        return voiceRecordUtils.stopRecordingAndConvertFile();
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        dialog.dismiss();
                        if (aBoolean) {
                            addAudioView(voiceRecordUtils.getSaveAbsolutePath());
                        } else {
                            ToastUtils.shortgmsg(context, "加载失败");
                        }
                    }
                }.execute();
            }
        });

        // Runs whenever the dialog closes, whether through back, finish or another dismiss. It
        // resets the timer text, hides restart, finish and play, and restores the start label, so
        // the next show begins in the start state.
        luyinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //对话框取消后需要停止录音
                voiceRecordUtils.endRecord();
                luyinTime = 0;
                timeHandler.removeCallbacks(timeRunnable);
                tv_yuyin_time.setText("00:00:00");

                tv_luyin_finish.setVisibility(View.INVISIBLE);
                tv_luyin_restart.setVisibility(View.INVISIBLE);
                iv_yuyin_play.setVisibility(View.INVISIBLE);
                iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
                tv_luyin_state.setText("开始录音");
            }
        });

    }


}
