/*
 * Shows a notice screen where the current user enters review or output text, attaches photos from
 * the gallery or camera (optionally marked up in another screen), supplies a handwritten
 * signature, and submits it all as one multipart request. onCreate runs fetchIntent, bindViews,
 * bindListeners and initDatas in that order, because each later step reads fields that an earlier
 * one sets from intent extras and stored preferences. Picture paths come back through
 * onActivityResult into addPictureImageView, which keeps pictureFileList and the child views of
 * ll_inform_img_list in step, while upLoadFilePathList holds only the paths that sendNotice will
 * upload. The signature path picPath is filled either by getSignature's download or by the
 * signature screen's result, and sendNotice refuses to send while it is empty.
 */
package com.bralarel.ejianli.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.InformDetailsResult;
import com.bralarel.ejianli.bean.ReplyFile;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.ActivityCollector;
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
import com.bralarel.ejianli.utils.UtilVar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OutPutActivity
 * @Description: 销项通知单
 */

public class OutPutActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * value must differ from the others so that a returning result reaches the right branch.
     */
    private static final int TO_XIANGCE = 0;//相册
    private static final int TO_ZHAOXIANGJI = 1;//手机拍照
    private static final int TO_MARK_PIC = 5;//标记图片
    private static final int TO_SIGN = 6;//手写签名

    /**
     * Created in initDatas and used in addPictureImageView only for picture paths that start with
     * http, so it shows the configured failure image when such a remote picture cannot be loaded.
     */
    private BitmapUtils bitmapUtils;
    private String notice_id;
    private String company_name;
    private String unit_name;
    private String project_group_name;
    private String reply_time;
    private String ziliao_num;
    /**
     * Set in onClick in the same branch that picks the sendNotice mode, so the endpoint and the
     * text field name sent always belong together.
     */
    private String url;//通知单接口
    private String output_content;//问题描述

    private HorizontalScrollView hsv_img_list;
    private ImageView iv_inform_add_img;//图片添加
    private LinearLayout ll_reply_time;//回复有无时间的标记
    private LinearLayout ll_zongjian;//总监按钮
    private LinearLayout ll_gongchengshi;//工程师按钮
    private TextView tv_reject_zongjian;//总监不通过
    private TextView tv_pass_gongchengshi;//工程师通过
    private TextView tv_reject_gongchengshi;//工程师不通过
    private TextView tv_management;//监理工程师
    private ImageView iv_sign;//签名
    private ImageView iv_sign_icon;//签名图片
    private LinearLayout ll_inform_img_list;//图片列表
    /**
     * Read in fetchIntent with a default of 0 when the extra is absent; bindViews uses it together
     * with user_id and type to choose which button row is visible.
     */
    private int informType;//状态 0，正常；1，工程师打回；2，总监打回

    private EditText edt_detail_content;//内容
    private TextView tv_reply_time;//回复时间
    private TextView tv_reply_company;//回复人
    private TextView tv_num_ziliao;//资料报审编号
    private TextView tv_group_name;//项目名称
    private TextView tv_unit_name;//监理单位

    /**
     * Null or empty means no signature yet, and sendNotice rejects the send in that case. It is
     * set by the TO_SIGN result or by a finished download in getSignature, and reset to empty when
     * that download fails.
     */
    private String picPath;//签名路径
    /**
     * Path the camera was told to write to; it is saved in onSaveInstanceState and restored in
     * onCreate, so the camera result can still find the file if the activity was recreated while
     * the camera was open.
     */
    private String curentZhaoxianjiPicPath;//照相机
    private String user_id;

    /**
     * Reused on every send: sendNotice clears it and adds the one signature file, so repeated
     * attempts never pile up several signature entries.
     */
    private List<File> signFile = new ArrayList<>();
    /**
     * Only pictures the user added in this screen (directly or after marking) are put here;
     * pictures shown from sign_recheck are displayed but never uploaded.
     */
    private List<String> upLoadFilePathList = new ArrayList<>();//上传的文件路径
    /**
     * Entry i always matches child i of ll_inform_img_list; the long-click delete depends on this
     * pairing through each view's tag.
     */
    private List<File> pictureFileList = new ArrayList<>();//显示到照片列表的图片文件
    /**
     * Replaced in fetchIntent by the intent's list, which is null when the extra is missing;
     * initDatas checks for null before using it.
     */
    List<String> sign_recheck = new ArrayList<>();//图片列表
    /**
     * User level read from preferences, empty when none is stored; "3" selects the engineer label
     * and the recheck path, other levels the chief engineer label and the output path.
     */
    private String type;//总监或者工程师类型
    /**
     * Used to defer the scroll in addPictureImageView to a later turn of the main thread's message
     * loop, after the current addView call has returned.
     */
    private Handler handler = new Handler();
    private RequestQueue requestQueue;//发送请求队列，首次发送时创建

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before the layout and data setup so that a camera result delivered to a
            // recreated activity still has its target path.
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        setViewTitleAndLoad(R.layout.notice_reply);
        ActivityCollector.addActivity(this);
        // fetchIntent must come first: bindViews reads informType, user_id and type to choose the
        // visible buttons, and initDatas fills the views from the other extras.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate, or the camera path is lost when the
        // activity is recreated.
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    @Override
    protected void onDestroy() {
        // The queue is only created by the first sendNotice call, so it is still null if the user
        // never submitted.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void fetchIntent() {
        String project_name = SpUtils.getInstance(context).get("project_name", "");
        Intent intent = getIntent();
        reply_time = intent.getStringExtra("reply_time");
        ziliao_num = intent.getStringExtra("ziliao_num");
        notice_id = intent.getStringExtra("notice_id");
        company_name = intent.getStringExtra("name");
        project_group_name = intent.getStringExtra("project_group_name");
        user_id = intent.getStringExtra("user_id");
        output_content = intent.getStringExtra("output_content");
        // getStringArrayListExtra gives null when the extra is missing, which replaces the field's
        // initial empty list.
        sign_recheck = intent.getStringArrayListExtra("sign_recheck");
        informType = intent.getIntExtra("informType", 0);
        type = SpUtils.getInstance(context).get("userlevel", "");
        Log.e("tag", "type" + type);
    }

    private void bindViews() {
        edt_detail_content = (EditText) findViewById(R.id.edt_detail_content);
        tv_reply_time = (TextView) findViewById(R.id.tv_reply_time);
        tv_num_ziliao = (TextView) findViewById(R.id.tv_num_ziliao);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_reply_company = (TextView) findViewById(R.id.tv_reply_company);
        tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        iv_sign_icon = (ImageView) findViewById(R.id.iv_sign_icon);
        ll_inform_img_list = (LinearLayout) findViewById(R.id.ll_inform_img_list);
        hsv_img_list = (HorizontalScrollView) findViewById(R.id.hsv_img_list);
        iv_inform_add_img = (ImageView) findViewById(R.id.iv_inform_add_img);
        ll_reply_time = (LinearLayout) findViewById(R.id.ll_reply_time);
        ll_zongjian = (LinearLayout) findViewById(R.id.ll_opetate_zongjian);
        ll_gongchengshi = (LinearLayout) findViewById(R.id.ll_opetate_gongchengshi);
        tv_reject_zongjian = (TextView) findViewById(R.id.tv_reject_zongjian);
        tv_pass_gongchengshi = (TextView) findViewById(R.id.tv_pass_gongchengshi);
        tv_reject_gongchengshi = (TextView) findViewById(R.id.tv_reject_gongchengshi);
        tv_management = (TextView) findViewById(R.id.tv_management);
        //informType 0，正常；2，总监打回；1，工程师打回
        if (informType == 2) {//总监打回
            ll_zongjian.setVisibility(View.VISIBLE);
            ll_gongchengshi.setVisibility(View.GONE);
            if (SpUtils.getInstance(context).get("localuserid", "").equals(user_id) && type.equals("3")) {
                tv_reject_zongjian.setText("复查");
            }
        } else if (informType == 1) {//工程师打回
            // Only the user whose stored localuserid matches the notice's user_id gets the
            // engineer pass and reject row; every other user sees the director row.
            if (SpUtils.getInstance(context).get("localuserid", "").equals(user_id)) {
                ll_zongjian.setVisibility(View.GONE);
                ll_gongchengshi.setVisibility(View.VISIBLE);
            } else {
                ll_zongjian.setVisibility(View.VISIBLE);
                ll_gongchengshi.setVisibility(View.GONE);
            }
        } else {
            // informType 0, or any value other than 1 and 2, shows the director row.
            ll_zongjian.setVisibility(View.VISIBLE);
            ll_gongchengshi.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // These three clicks go to the activity's own onClick, which dispatches on the view id.
        tv_reject_zongjian.setOnClickListener(this);
        tv_pass_gongchengshi.setOnClickListener(this);
        tv_reject_gongchengshi.setOnClickListener(this);
        //电子签名
        iv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignature();
            }
        });
        //图片上传
        iv_inform_add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImagePicker();
            }
        });
    }

    /**
     * 图片上传选择相册或者照相机
     */
    private void ShowImagePicker() {
        // Left button opens the gallery picker and right button the camera; both return through
        // onActivityResult with their own request code.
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
                // The camera writes into external storage, so when it is not mounted no target
                // path is created and the user is only shown a message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    Util.mkDirs(f.getAbsolutePath());
                    // The millis part of this name keeps each shot's file distinct, so the
                    // "0_<millis>_<n>" layout must stay.
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + "0_" + System.currentTimeMillis() + "_" + (pictureFileList.size() + 1) + ".jpg";
                    File pic = new File(curentZhaoxianjiPicPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the image to this file instead of
                    // returning it in the intent, so the result handler reads it back through
                    // curentZhaoxianjiPicPath.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic));
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera case in this switch does nothing; camera results are handled by the block
        // further down, which does not need data, because a camera given EXTRA_OUTPUT may return
        // no intent.
        if (resultCode == RESULT_OK && data != null) {//只处理成功且带数据的返回
            switch (requestCode) {
                case TO_XIANGCE:
                    // The gallery result is resolved to a file path, and the picture is only
                    // listed after the user chooses whether to mark it.
                    final String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
                    Util.showDialog(context, "是否标记图片?",
                            "否",
                            "是",
                            new DialogButtonOnClickListener() {//左按钮，不标记图片
                                @Override
                                public void onClick(View v) {
                                    // Choosing not to mark adds the original path to both the
                                    // upload list and the thumbnail row.
                                    upLoadFilePathList.add(xiangceFilePath);
                                    addPictureImageView(xiangceFilePath);
                                }
                            },
                            new DialogButtonOnClickListener() {//右按钮 标记图片
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, BasePicMarkActivity.class);
                                    intent.putExtra("path", xiangceFilePath);
                                    // The marked copy returns as TO_MARK_PIC and is added there,
                                    // so the unmarked original is never listed in this branch.
                                    startActivityForResult(intent, TO_MARK_PIC);
                                }
                            });
                    UtilLog.e("tag", "相册调用是否成功" + xiangceFilePath);

                    break;
                case TO_ZHAOXIANGJI:
                    break;
                case TO_MARK_PIC:
                    // Only the first returned path is used; it is added to both the upload list
                    // and the thumbnail row.
                    List<String> picPathList = (List) data.getSerializableExtra("picPathList");//这里是返回的所有列表图片
                    upLoadFilePathList.add(picPathList.get(0));
                    addPictureImageView(picPathList.get(0));
                    break;
                case TO_SIGN:
                    // The signature screen returns the saved image path, which replaces any
                    // signature path taken from an earlier download.
                    picPath = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                    break;
            }
        }

        if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
            File picfile = new File(curentZhaoxianjiPicPath);
            // If the camera reported success but no file was written, nothing is added and no
            // dialog is shown.
            if (picfile.exists()) {
                Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                try {
                    Util.showDialog(context, "是否标记图片?",
                            "否",
                            "是",
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {//左
                                    addPictureImageView(curentZhaoxianjiPicPath);
                                    upLoadFilePathList.add(curentZhaoxianjiPicPath);
                                }
                            },
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {//右
                                    // As with gallery pictures, marking hands the capture to the
                                    // mark screen, and only its TO_MARK_PIC result adds the marked
                                    // copy.
                                    Intent intent = new Intent(context, BasePicMarkActivity.class);
                                    intent.putExtra("path", curentZhaoxianjiPicPath);
                                    startActivityForResult(intent, TO_MARK_PIC);
                                }
                            });
                } catch (Exception e) {
                }
            }
        }
    }

    private void initDatas() {
        setBaseTitle("销项通知单");
        bitmapUtils = new BitmapUtils(context);//申明图片加载工具类
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);//配置加载失败时默认显示的图片
        // Pictures passed in through sign_recheck are shown but not put in upLoadFilePathList;
        // when there are any, the add button is hidden, so no new pictures can be attached on this
        // screen.
        if (sign_recheck != null && sign_recheck.size() > 0) {
            iv_inform_add_img.setVisibility(View.GONE);//已有图片时隐藏加号
            for (int i = 0; i < sign_recheck.size(); i++) {//默认加载把数据显示画面上
                addPictureImageView(sign_recheck.get(i));
            }
        } else {
            iv_inform_add_img.setVisibility(View.VISIBLE);//没有图片时显示加号
        }
        edt_detail_content.setText(output_content);
        // A null reply_time hides the whole reply-time row instead of showing an empty value.
        if (reply_time != null) {
            tv_reply_time.setText(TimeTools.parseTimeYmd(this, reply_time));
        } else {
            ll_reply_time.setVisibility(View.GONE);
        }
        tv_reply_company.setText(company_name);//回复人
        tv_num_ziliao.setText(ziliao_num);
        // The supervising unit comes from stored preferences rather than the intent, so it
        // reflects the logged-in user's unit.
        unit_name = SpUtils.getInstance(context).get("unit_name", "");
        tv_unit_name.setText(unit_name);
        tv_group_name.setText(project_group_name);

        // Level 3 labels the signature line for the supervising engineer; other levels label it
        // for the chief supervising engineer.
        if (Integer.parseInt(type) == 3){
            tv_management.setText("监理工程师（签名）:");
        }else {
            tv_management.setText("总监理工程师（签名）:");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The second argument of sendNotice picks the text field: 1 sends recheck_content and
            // 2 sends output_content, matching the endpoint set in the same branch.
            case R.id.tv_reject_gongchengshi://工程师不通过
               url = ConstantUtils.recheckNoticeAndSign;
                sendNotice(url,1);
                break;
            case R.id.tv_pass_gongchengshi://工程师通过
                url = ConstantUtils.outputNoticeAndSign;
                sendNotice(url,2);
                break;
            case R.id.tv_reject_zongjian://总监不通过
                // For the notice's own user at level 3 (the 复查 case from bindViews) this sends a
                // recheck; for any level other than 3 it sends the output. A level-3 user who is
                // not the notice's user_id sends nothing.
                if (SpUtils.getInstance(context).get("localuserid", "").equals(user_id)&&type.equals("3")) {
                    url = ConstantUtils.recheckNoticeAndSign;
                    sendNotice(url,1);
                } else if (!type.equals("3")) {
                    url = ConstantUtils.outputNoticeAndSign;
                    sendNotice(url,2);
                }
                break;
        }
    }

    /**
     * 图片列表加载显示画面
     */
    private void addPictureImageView(String picPath) {
        // The file is appended before the view so that size() - 1 below is this picture's index,
        // matching its position as the last child of ll_inform_img_list.
        pictureFileList.add(new File(picPath));
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload_sign.setVisibility(View.GONE);//加个叉号隐藏
        // Each thumbnail is a 60 dp square with a 10 dp gap to its right; the dp values pass
        // through Util.dip2px before use as layout sizes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60.0F),
                Util.dip2px(context, 60.0F));
        params.rightMargin = Util.dip2px(context, 10.0F);//设置右边的外边距

        ImageLoader.getInstance().displayImage("file://" + picPath, iv);
        if (picPath.startsWith("http")) {
            bitmapUtils.display(iv, picPath);
        } else {
            ImageLoader.getInstance().displayImage("file://" + picPath, iv);
        }

        ll_inform_img_list.addView(view, params);
        // The scroll is posted rather than run here so that it happens after the current addView
        // call has returned, bringing the new thumbnail into view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hsv_img_list.fullScroll(View.FOCUS_RIGHT);//移动到显示区域
            }
        });

        // The tag holds this view's position; after any delete every remaining child is retagged,
        // so the number stays correct for later long-clicks.
        view.setTag(pictureFileList.size() - 1);
        view.setOnLongClickListener(new View.OnLongClickListener() {//长按删除
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("是否删除？")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is read from the tag when the user confirms, not
                                // captured when the listener was made, because earlier deletes may
                                // have renumbered this view.
                                int index = (int) view.getTag();
                                File delFile = pictureFileList.get(index);
                                String delFilePath = delFile.getAbsolutePath();//删除的文件path
                                // Only the one upload path naming the same file as the deleted
                                // picture is dropped; the same picture added twice keeps its other
                                // entry.
                                for (int i = 0; i < upLoadFilePathList.size(); i++) {
                                    String filePath = upLoadFilePathList.get(i);
                                    // Both sides are compared as absolute paths, so two spellings
                                    // of the same file still match.
                                    if (new File(filePath).getAbsolutePath().equals(delFilePath)) {//路径与删除的文件相同
                                        upLoadFilePathList.remove(i);
                                        break;
                                    }
                                }
                                // The view and the file entry are removed at the same index to
                                // keep the two in step, then every remaining child is retagged;
                                // for example, deleting index 1 of three moves the old index 2
                                // down to 1.
                                ll_inform_img_list.removeViewAt(index);
                                pictureFileList.remove(index);
                                for (int i = 0; i < ll_inform_img_list.getChildCount(); i++) {
                                    ll_inform_img_list.getChildAt(i).setTag(i);
                                }
                            }
                        }).show();
                return true;
            }
        });
    }

    private void sendNotice(String url, final int type) {
        final String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // Built as parallel lists: entry 0 pairs the form name imgs with the picture files and
        // entry 1 pairs sign with the signature file, and both lists are handed to
        // MultipartRequest together.
        List<String> fileValueList = new ArrayList<String>();//发送的value值
        fileValueList.add("imgs");//待整改图片
        fileValueList.add("sign");//签名

        List<List<File>> allFileList = new ArrayList<>();//存储所有图片
        List<File> uploadFileList = new ArrayList<>();//上传图片列表

        // Files are built from upLoadFilePathList at send time, so pictures deleted with a long
        // press are already left out.
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }
        allFileList.add(uploadFileList);//待整改照片集合添加到总集合列表中
        UtilLog.e("tag", upLoadFilePathList.toString());


        // Checks run in order, signature first and then non-empty text; either failure shows a
        // message and returns before the progress dialog or any request is created.
        if (StringUtil.isNullOrEmpty(picPath)) {
            Toast.makeText(context, "您还没有签名", Toast.LENGTH_SHORT).show();
            return;
        } else {//签名文件存在
            if (picPath != null) {
                signFile.clear();
                signFile.add(new File(picPath));
                allFileList.add(signFile);
            }

            Map<String, Object> params = new HashMap<String, Object>();
            if (notice_id != null) {
                params.put("notice_id", notice_id);
            }
            // The text is trimmed both for the empty check and for sending, so input made only of
            // whitespace is rejected.
            if (StringUtil.isNullOrEmpty("" + edt_detail_content.getText().toString().trim())) {
                Toast.makeText(context, "复查意见不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // This type is the method's parameter, the 1 or 2 mode from onClick, which hides
                // the activity's user-level field of the same name.
                if (type == 1) {
                    //复查意见
                    params.put("recheck_content", "" + edt_detail_content.getText().toString().trim());
                } else {
                    params.put("output_content", "" + edt_detail_content.getText().toString().trim());
                }

            }
            // The dialog is dismissed in both the error and the response listener, so it closes
            // however the request ends.
            final Dialog dialog = Util.createProgressDialog(context, "正在操作...");
            dialog.show();
            // One queue is created on the first send and reused; it is stopped in onDestroy.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            RequestQueue mQueue = requestQueue;
            MultipartRequest multipartRequest = new MultipartRequest(url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    UtilLog.e("tag", error.toString());
                    Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    dialog.dismiss();
                    UtilLog.e("tag", "返回的结果" + response);
                    try {
                        // 转换成json数据处理
                        JSONObject json = new JSONObject(response.toString());
                        String code = json.getString("errcode");
                        String msg = json.getString("msg");
                        if ("200".equals(code)) {
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                            // finishAll also closes this activity, which
                            // registered itself in onCreate.
                            setResult(RESULT_OK);
                            ActivityCollector.finishAll();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }, fileValueList, allFileList, params) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // 重写getHeaders()方法，返回headers数据
                    final Map<String, String> headers = new HashMap<String, String>();
                    // The stored token is sent as the Authorization header on this request only.
                    headers.put("Authorization", token);// token
                    return headers;
                }
            };
            mQueue.add(multipartRequest);//把该请求加入到请求列表
        }
    }

    /* 获取签名 */
    private void getSignature() {
        // Asks the server for the user's saved signature; when the request fails, no signature URL
        // is stored, or the download fails, the signature screen is opened with TO_SIGN so the
        // user can draw one.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        String token = SpUtils.getInstance(this).getString("token", "");
        requestParams.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the user is sent straight to draw a new signature.
                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, TO_SIGN);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("200")) {
                        // On success msg holds the signature record as JSON, which is turned into
                        // a SignatureInfo.
                        SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtils = new HttpUtils();
                        if (StringUtil.isNullOrEmpty(signatureInfo.getSignature())) {
                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                            startActivityForResult(intent, TO_SIGN);
                        } else {
                            // Each download gets a fresh millis-based name, and picPath is set
                            // once the download succeeds.
                            final String downloadPath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
                            File file = new File(downloadPath);
                            // Any existing file with the same name is removed first so that the
                            // download writes a fresh copy.
                            if (file.exists()) {
                                file.delete();
                            }
                            httpUtils.download(signatureInfo.getSignature(), downloadPath, true, false, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Log.e("TAG", "BaseSignatureManage下载失败==");
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, TO_SIGN);
                                    // picPath is reset to empty so sendNotice keeps treating the
                                    // signature as missing until the signature screen returns a
                                    // path.
                                    picPath = "";
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {//下载成功后使用
                                    // picPath is only pointed at the file once the download has
                                    // finished, so sendNotice cannot attach this file before it is
                                    // complete.
                                    picPath = downloadPath;
                                    ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                                }
                            });
                        }

                    } else {
                        // A non-200 code only shows a message; unlike the failure paths it does
                        // not open the signature screen.
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Renders one reply per row: a label with the replier's name if any, the reply text, and one
     * link for each kind of attachment that has at least one file.
     */
    class MyAdapter extends BaseListAdapter<InformDetailsResult.Reply> {

        public MyAdapter(Context context, List<InformDetailsResult.Reply> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates its views once and keeps them in a ViewHolder on the tag; a
            // recycled row reuses them.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_inform_detail, null);

                viewHolder = new ViewHolder();
                viewHolder.tv_tag = (TextView) convertView.findViewById(R.id.tv_rely_tag);//标签
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_rely_content);//内容

                viewHolder.tv_img_list = (TextView) convertView.findViewById(R.id.tv_reply_img_list);//图片列表
                viewHolder.tv_shipin_list = (TextView) convertView.findViewById(R.id.tv_reply_shipin_list);//视频
                viewHolder.tv_yinpin_list = (TextView) convertView.findViewById(R.id.tv_reply_yinpin_list);//音频
                viewHolder.tv_word_list = (TextView) convertView.findViewById(R.id.tv_reply_word_list);//word
                viewHolder.tv_pdf_list = (TextView) convertView.findViewById(R.id.tv_reply_pdf_list);//pdf
                viewHolder.tv_xls_list = (TextView) convertView.findViewById(R.id.tv_reply_xls_list);//xls
                viewHolder.ll_file_list = (LinearLayout) convertView.findViewById(R.id.ll_reply_file_list);//文件列表ll

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final InformDetailsResult.Reply bean = list.get(position);

            // Without a name the label is just 回复内容:, so an empty name never produces a label that
            // starts with empty text.
            if (!StringUtil.isNullOrEmpty(bean.name)) {//有名字时在标签前加上名字
                viewHolder.tv_tag.setText(bean.name + "回复内容:");
            } else {
                viewHolder.tv_tag.setText("回复内容:");
            }
            viewHolder.tv_content.setText(bean.reply_content);//回复内容

            ArrayList<ReplyFile> imgList = new ArrayList<ReplyFile>();//图片集合
            List<ReplyFile> shipinList = new ArrayList<ReplyFile>();//视频集合
            List<ReplyFile> yinpinList = new ArrayList<ReplyFile>();//音频集合
            List<ReplyFile> wordList = new ArrayList<ReplyFile>();//word集合
            List<ReplyFile> pdfList = new ArrayList<ReplyFile>();//pdf集合
            List<ReplyFile> xlsList = new ArrayList<ReplyFile>();//xls集合
            if (bean.replyMimes != null && bean.replyMimes.size() > 0) {
                for (ReplyFile myFile : bean.replyMimes) {
                    // Attachments are split by their type number: 1 images, 2 video, 3 audio, 4
                    // word, 5 pdf and 9 xls; other type values go into no list.
                    switch (myFile.type) {
                        case 1:
                            imgList.add(myFile);
                            break;
                        case 2:
                            shipinList.add(myFile);
                            break;
                        case 3:
                            yinpinList.add(myFile);
                            break;
                        case 4:
                            wordList.add(myFile);
                            break;
                        case 5:
                            pdfList.add(myFile);
                            break;
                        case 9:
                            xlsList.add(myFile);
                            break;
                    }
                }
                // The file area is shown whenever the reply has any attachments, even if none
                // match one of the known types.
                viewHolder.ll_file_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ll_file_list.setVisibility(View.GONE);
            }

            // Each link is visible only when its own list is non-empty.
            if (imgList.size() > 0) {
                viewHolder.tv_img_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_img_list.setVisibility(View.GONE);
            }
            if (shipinList.size() > 0) {
                viewHolder.tv_shipin_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_shipin_list.setVisibility(View.GONE);
            }
            if (yinpinList.size() > 0) {
                viewHolder.tv_yinpin_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_yinpin_list.setVisibility(View.GONE);
            }
            if (pdfList.size() > 0) {
                viewHolder.tv_pdf_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_pdf_list.setVisibility(View.GONE);
            }
            if (wordList.size() > 0) {
                viewHolder.tv_word_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_word_list.setVisibility(View.GONE);
            }
            if (xlsList.size() > 0) {
                viewHolder.tv_xls_list.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_xls_list.setVisibility(View.GONE);
            }

            // A fresh listener is set on every bind, so a recycled row opens the current reply's
            // files and not those of the row it was before.
            viewHolder.tv_img_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> urlList = new ArrayList<>();
                    for (ReplyFile myFile : imgList) {
                        nameList.add(myFile.name);
                        urlList.add(myFile.mime);
                    }
                    // The kind codes passed here are 0 images, 1 video, 2 audio, 3 word, 4 pdf and
                    // 5 xls, which are not the same numbers as the attachment types above.
                    Util.openFileListActivity(context, 0, urlList, nameList);
                }
            });

            viewHolder.tv_shipin_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> urlList = new ArrayList<>();
                    for (ReplyFile myFile : shipinList) {
                        nameList.add(myFile.name);
                        urlList.add(myFile.mime);
                    }
                    Util.openFileListActivity(context, 1, urlList, nameList);
                }
            });

            viewHolder.tv_yinpin_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> urlList = new ArrayList<>();
                    for (ReplyFile myFile : yinpinList) {
                        nameList.add(myFile.name);
                        urlList.add(myFile.mime);
                    }
                    Util.openFileListActivity(context, 2, urlList, nameList);
                }
            });

            viewHolder.tv_pdf_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> urlList = new ArrayList<>();
                    for (ReplyFile myFile : pdfList) {
                        nameList.add(myFile.name);
                        urlList.add(myFile.mime);
                    }
                    Util.openFileListActivity(context, 4, urlList, nameList);
                }
            });

            viewHolder.tv_word_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> urlList = new ArrayList<>();
                    for (ReplyFile myFile : wordList) {
                        nameList.add(myFile.name);
                        urlList.add(myFile.mime);
                    }
                    Util.openFileListActivity(context, 3, urlList, nameList);
                }
            });

            viewHolder.tv_xls_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> urlList = new ArrayList<>();
                    for (ReplyFile myFile : xlsList) {
                        nameList.add(myFile.name);
                        urlList.add(myFile.mime);
                    }
                    Util.openFileListActivity(context, 5, urlList, nameList);
                }
            });
            return convertView;
        }

        /**
         * Holds the looked-up views of one row so that rebinding a recycled row needs no
         * findViewById calls.
         */
        class ViewHolder {
            TextView tv_tag;
            TextView tv_content;

            TextView tv_img_list;
            TextView tv_shipin_list;
            TextView tv_yinpin_list;
            TextView tv_word_list;
            TextView tv_pdf_list;
            TextView tv_xls_list;

            LinearLayout ll_file_list;
        }
    }

}
