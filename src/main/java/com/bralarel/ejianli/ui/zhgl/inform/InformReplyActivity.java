/*
 * Lets the user reply to a numbered notice by filling a fixed template sentence, attaching photos
 * and adding a signature image, then uploading everything in one multipart request. Photos come
 * from the album or camera, optionally through a marking screen. The signature is either
 * downloaded from the server or drawn in a signature screen. Every one of these results arrives in
 * onActivityResult and is stored in fields: upLoadFilePathList for photos and picPath for the
 * signature. Submit checks both text inputs and the signature before reply() reads those fields,
 * and a success code closes the screen with RESULT_OK.
 */
package com.bralarel.ejianli.ui.zhgl.inform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BasePicMarkActivity;
import com.bralarel.ejianli.ui.BaseSignatureActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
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
 * 通知回复发送
 */

public class InformReplyActivity extends BaseActivity {
    private LinearLayout ll_back;
    private TextView tv_title, tv_project_name, tv_num, tv_send_name, tv_description, tv_top, tv_down, tv_management, tv_submit;
    private EditText edt_input, edt_description;
    private LinearLayout ll_inform_img_list;
    private ImageView iv_inform_add_img, iv_sign_icon, iv_sign;
    /**
     * Read from Util.getCurrentProject; initData dereferences its name, so a null project would
     * crash the screen at start.
     */
    private ProjectGroupResut.Project currentProject;

    /**
     * Taken from the launching intent; num is shown in the header and template text, and notice_id
     * is sent with the reply.
     */
    private String num, notice_id, content, send_name;
    private RelativeLayout rl_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path after recreation; without it the TO_ZHAOXIANGJI result
        // could not find the photo the camera wrote, since the field initializer resets it to an
        // empty string.
        if (savedInstanceState != null) {
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        setContentView(R.layout.activity_inform_reply);
        // Order matters: intent values and views must exist before initData writes them into the
        // views, and views must be bound before setListener attaches clicks.
        fetchIntent();
        bindView();
        setListener();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the camera app runs outside this activity, which may be destroyed before
        // the photo result comes back.
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    private void fetchIntent() {
        num = getIntent().getStringExtra("num");
        notice_id = getIntent().getStringExtra("notice_id");
        content = getIntent().getStringExtra("content");
        send_name = getIntent().getStringExtra("send_name");
        currentProject = Util.getCurrentProject(this);
    }

    private void bindView() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_send_name = (TextView) findViewById(R.id.tv_send_name);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_top = (TextView) findViewById(R.id.tv_top);
        edt_input = (EditText) findViewById(R.id.edt_input);
        tv_down = (TextView) findViewById(R.id.tv_down);
        edt_description = (EditText) findViewById(R.id.edt_description);
        ll_inform_img_list = (LinearLayout) findViewById(R.id.ll_inform_img_list);
        iv_inform_add_img = (ImageView) findViewById(R.id.iv_inform_add_img);
        tv_management = (TextView) findViewById(R.id.tv_management);
        iv_sign_icon = (ImageView) findViewById(R.id.iv_sign_icon);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initData() {
        // String concatenation turns a missing intent extra into the text "null" rather than
        // failing.
        tv_project_name.setText(getString(R.string.project_name_colon) + currentProject.name);
        tv_num.setText(getString(R.string.num_colon) + num);
        tv_send_name.setText(getString(R.string.send_from) + send_name);
        tv_description.setText(content);
        // Picks the template wording by device language; the notice number goes into the first
        // fragment in Chinese and into the second in English.
        if (Util.isCurrentEnvironmentEnglish(this)) {
            tv_top.setText("We have finished the request about");
            tv_down.setText("after we received the notice No." + num + ".Replying to this,please review it");
        } else {
            tv_top.setText("我方接到第" + num + "号通知后，已按要求完成了");
            tv_down.setText("工作，特此回复，请予以复查");
        }
    }


    private void setListener() {
        // All four views route to onClick below; ll_back has no case there, so its handling comes
        // only from the super call.
        ll_back.setOnClickListener(this);
        iv_sign.setOnClickListener(this);
        iv_inform_add_img.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch adds this screen's actions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_inform_add_img:
                showPhotoPicker();
                break;
            case R.id.iv_sign:
                getSignature();
                break;
            case R.id.tv_submit:
                // Checks run in order (work text, then description, then signature) and the first
                // failure shows its message and stops; picPath stays empty until a signature is
                // drawn or downloaded.
                if (TextUtils.isEmpty(edt_input.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, getString(R.string.finish_not_empty));
                } else if (TextUtils.isEmpty(edt_description.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, getString(R.string.description_not_empty));
                } else if (TextUtils.isEmpty(picPath)) {
                    ToastUtils.shortgmsg(this, getString(R.string.current_no_sign_content));
                } else {
                    reply();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发布通知回复
     */
    private void reply() {
        // Part names are matched by position to allFileList: index 0 "files" carries the photos
        // and index 1 "sign" the signature, so both lists must be built in the same order.
        List<String> fileValueList = new ArrayList<String>();

        fileValueList.add("files");
        fileValueList.add("sign");


        List<List<File>> allFileList = new ArrayList<List<File>>();
        List<File> uploadFileList = new ArrayList<File>();
        // Photos are built from upLoadFilePathList, which the result handlers and the delete
        // handler keep in step with the thumbnails; with no photos an empty list is still added so
        // "sign" stays second.
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }
        allFileList.add(uploadFileList);
        UtilLog.e("tag", upLoadFilePathList.toString());

        // Cleared first so a repeated submit sends only the current signature instead of piling up
        // earlier ones.
        signFile.clear();
        signFile.add(new File(picPath));
        allFileList.add(signFile);

        Map<String, Object> params = new HashMap<>();
        params.put("notice_id", notice_id);
        params.put("reply_work", "" + edt_input.getText().toString().trim());
        params.put("reply_content", "" + edt_description.getText().toString().trim());
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        // A fresh queue is made for each submit, and both callbacks stop it once the single
        // request finishes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.replyNotice, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", error.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + response);
                try {
                    // Success requires errcode "200"; other codes go to shortErrorMsg. Because msg
                    // is read with getString, a reply lacking msg or one that is not JSON throws
                    // and shows the network error toast instead.
                    JSONObject json = new JSONObject(response.toString());
                    String errorCode = json.getString("errcode");
                    json.getString("msg");
                    if ("200".equals(errorCode)) {
                        ToastUtils.shortgmsg(context, getString(R.string.reply_success));
                        // Returns the original intent with RESULT_OK so the caller can tell the
                        // reply was sent.
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, errorCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        }, fileValueList, allFileList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built fresh for each request and filled by
                // Util.putRequestParamsHeader.
                HashMap<String, String> headers = new HashMap<String, String>();
                Util.putRequestParamsHeader(context, headers);
                return headers;
            }
        };
        mQueue.add(request);
    }

    private void showPhotoPicker() {
        // The first listener belongs to the album label and the second to the camera label.
        Util.showDialog(context, getString(R.string.selec_image_mode), getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) { // 选择照片
                // Opens a picker over external images; the chosen item returns with request code
                // TO_XIANGCE.
                Intent i = new Intent(
                        Intent.ACTION_PICK, null);
                i.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(i, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {//拍照
            @Override
            public void onClick(View v) {
                // The camera writes to external storage, so without mounted media only a toast is
                // shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File pathFile = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/DCIM");

                    Util.mkDirs(pathFile.getAbsolutePath());
                    // The path is stored before the camera starts so onActivityResult and the
                    // saved state can locate the file; the timestamp gives each shot a distinct
                    // name.
                    curentZhaoxianjiPicPath = Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/DCIM/" + "1_" + System.currentTimeMillis() + ".jpg";
                    File saveFile = new File(curentZhaoxianjiPicPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, which is
                    // why the result is read from the path rather than from the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private String curentZhaoxianjiPicPath = "";

    /**
     * Request codes that route results in onActivityResult; TO_ZHAOXIANGJI is checked outside the
     * switch.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SIGN = 2;

    private static final int TO_MARK_PIC = 7;

    /**
     * Local path of the signature image; empty means no signature yet and blocks submit.
     */
    private String picPath = "";

    /**
     * Paths sent as the "files" part; entries are removed by matching file path when a thumbnail
     * is deleted.
     */
    private List<String> upLoadFilePathList = new ArrayList<String>();
    /**
     * Indexed like the thumbnail views, whose tags hold their position in this list.
     */
    private List<File> pictureFileList = new ArrayList<>();
    private List<File> signFile = new ArrayList<>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, shots and signatures are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Camera results may carry no intent, so the photo case is handled after this block
            // instead of inside the switch.
            if (data != null) {
                switch (requestCode) {
                    case TO_XIANGCE:
                        // The first button ("no") adds the photo as is; the second ("yes") sends
                        // it to BasePicMarkActivity, whose edited copy returns as TO_MARK_PIC.
                        final String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
                        Util.showDialog(context, getString(R.string.marker_photo_hint), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upLoadFilePathList.add(xiangceFilePath);
                                addPictureImageView(xiangceFilePath);
                            }
                        }, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, BasePicMarkActivity.class);
                                intent.putExtra("path", xiangceFilePath);
                                InformReplyActivity.this.startActivityForResult(intent, TO_MARK_PIC);
                            }
                        });
                        UtilLog.e("tag", "相册调用是否成功" + xiangceFilePath);

                        break;
                    case TO_SIGN:
                        picPath = data.getStringExtra("path");
                        Log.e("TAG", picPath + "");
                        ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                        break;
                    case TO_MARK_PIC:
                        // Only the first marked path is used, so an empty list from the marking
                        // screen would throw here.
                        List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");
                        upLoadFilePathList.add(picPathList.get(0));
                        addPictureImageView(picPathList.get(0));
                        break;

                }

            }
        }
        // Existence of the file confirms the camera actually wrote the photo; the path comes from
        // the field, or from saved state after recreation.
        if (requestCode == TO_ZHAOXIANGJI && resultCode == Activity.RESULT_OK) {
            File saveFile = new File(curentZhaoxianjiPicPath);
            if (saveFile.exists()) {
                Toast.makeText(getApplicationContext(), getString(R.string.shoot_success),
                        Toast.LENGTH_SHORT).show();

                try {
                    // Same choice as for album photos; any exception while showing the dialog is
                    // swallowed.
                    Util.showDialog(context, getString(R.string.marker_photo_hint), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addPictureImageView(curentZhaoxianjiPicPath);
                            upLoadFilePathList.add(curentZhaoxianjiPicPath);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BasePicMarkActivity.class);
                            intent.putExtra("path", curentZhaoxianjiPicPath);
                            InformReplyActivity.this.startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Appends the file to pictureFileList and a 60dp square thumbnail with a 10dp right margin to
     * the strip, tagging the view with its list index; for example the third photo added is tagged
     * 2.
     */
    private void addPictureImageView(final String xiangceFilePath) {
        pictureFileList.add(new File(xiangceFilePath));
        final View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_isupload.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        ImageLoader.getInstance().displayImage("file://" + xiangceFilePath, iv);
        ll_inform_img_list.addView(view, params);
        view.setTag(pictureFileList.size() - 1);
        // The first button ("no") does nothing; the second deletes the photo.
        view.setOnLongClickListener(new View.OnLongClickListener() {//长按删除照片
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tag at delete time, not the index captured at creation,
                        // because earlier deletions renumber the tags.
                        int index = (Integer) view.getTag();
                        File file = pictureFileList.get(index);
                        file.getAbsolutePath();

                        // Only the one upload path naming this same file is removed.
                        for (int i = 0; i < upLoadFilePathList.size(); i++) {
                            String fileName = upLoadFilePathList.get(i);
                            // File equality compares path names, so only an entry with the same
                            // path as the thumbnail's file matches.
                            if (new File(fileName).equals(file)) {
                                upLoadFilePathList.remove(i);
                                break;
                            }
                        }
                        // Removes the view and the list entry at the same index, then renumbers
                        // the remaining tags from 0; deleting tag 1 of tags 0, 1, 2 leaves tags 0,
                        // 1.
                        ll_inform_img_list.removeViewAt(index);
                        pictureFileList.remove(index);
                        for (int i = 0; i < ll_inform_img_list.getChildCount(); i++) {
                            ll_inform_img_list.getChildAt(i).setTag(i);
                        }
                    }
                });


                return true;
            }
        });
    }

    /**
     * Looks up the user's stored signature with the saved token (empty if none) as Authorization
     * header; a failed request opens the drawing screen instead.
     */
    private void getSignature() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(this).getString("token", "");
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
                    //请求失败的回调函数
                    @Override
                    public void onFailure(HttpException exception, String string) {
                        Intent intent = new Intent(context, BaseSignatureActivity.class);
                        startActivityForResult(intent, TO_SIGN);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("getUserSignature", responseInfo.result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String errorCode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            // With errcode "200", msg holds the signature JSON; an empty signature
                            // URL means none is stored, so the user must draw one. Other codes
                            // only show a toast, and JSON errors are only printed.
                            if (errorCode.equals("200")) {

                                SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
                                HttpUtils httpUtils = new HttpUtils();
                                if (StringUtil.isNullOrEmpty(signatureInfo.getSignature())) {
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, TO_SIGN);
                                } else {
                                    // A new timestamped name is used for each download so an older
                                    // signature file is never reused. picPath is set only once
                                    // the download succeeds.
                                    final String downloadPath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
                                    File file = new File(downloadPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    httpUtils.download(signatureInfo.getSignature(), downloadPath,
                                            true, false, new RequestCallBack<File>() {
                                                //下载之前开始
                                                @Override
                                                public void onStart() {
                                                }

                                                //下载时
                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {
                                                }

                                                //下载失败时
                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    Log.e("TAG", "BaseSignatureManage下载失败==");
                                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                                    startActivityForResult(intent, TO_SIGN);
                                                    // Clears the path so submit stays blocked until the
                                                    // drawing screen returns a signature.
                                                    picPath = "";
                                                }

                                                //最终下载完成
                                                @Override
                                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                                    // Set only on a finished download, so a partial file
                                                    // is never submitted as the signature.
                                                    picPath = downloadPath;
                                                    ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                                                }
                                            });
                                }
                            } else {
                                ToastUtils.shortgmsg(context, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
