/*
 * Lets the user reply to a notice by entering text, attaching photos and supplying a signature,
 * then sends all of it to the server in one multipart request. The notice number and id come from
 * the launching intent. Photos come back through onActivityResult from the album, the camera or
 * the marking screen. Each one goes into upLoadFilePathList and into a thumbnail row that can be
 * trimmed by long press. The signature path comes from a server download or from the signature
 * screen. Submitting needs both text and a signature; on server code "200" the screen returns
 * RESULT_OK and closes.
 */
package com.bralarel.ejianli.ui.zhgl.inform;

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

public class InformCompletedActivity extends BaseActivity {
    private RelativeLayout rl_top;
    private LinearLayout ll_back;
    private TextView tv_title, tv_project_name, tv_num, tv_management, tv_submit;
    private LinearLayout ll_inform_img_list;
    private ProjectGroupResut.Project currentProject;
    private ImageView iv_inform_add_img, iv_sign_icon;

    /**
     * Target file handed to the camera; saved in instance state because the activity can be
     * recreated while the camera is open, and the camera branch of onActivityResult reopens this
     * path.
     */
    private String curentZhaoxianjiPicPath = "";
    private EditText edt_description;
    /**
     * Request codes that onActivityResult uses to tell results apart; the four values must stay
     * distinct.
     */
    private final static int TO_XIANGCE = 0;
    private final static int TO_ZHAOXIANGJI = 1;
    private final static int TO_SIGN = 2;//签名
    private final static int TO_MARK_PIC = 7;//附件标记
    private ImageView iv_sign;//签名图片
    private String num = "";//通知单编号
    private String notice_id = ""; //通知单ID

    /**
     * Empty means no signature yet, and submit refuses while it is empty; it is filled by the
     * signature screen result or by a successful download in getSignature.
     */
    private String picPath = "";  //签名图片图片路径

    /**
     * Paths sent under the "files" key, in the order photos were accepted; deleting a thumbnail
     * also removes its matching entry here.
     */
    private List<String> upLoadFilePathList = new ArrayList<>();
    /**
     * Kept parallel to the children of ll_inform_img_list: entry i is the file shown by child i,
     * and each child's tag holds that index.
     */
    private List<File> pictureFileList = new ArrayList<>();//图片文件数据
    /**
     * Reused on every submit and cleared first, so it only ever carries the current signature.
     */
    private List<File> signFile = new ArrayList<>();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result delivered after recreation still finds
        // the file it should check.
        if (savedInstanceState != null) {
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        setContentView(R.layout.activity_inform_completed);

        // initData reads num and currentProject, so fetchIntent and bindView must run before it;
        // setListener also needs the bound views.
        fetchIntent();
        bindView();
        setListener();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    private void fetchIntent() {
        num = getIntent().getStringExtra("num");
        notice_id = getIntent().getStringExtra("notice_id");
        currentProject = Util.getCurrentProject(this);
    }

    private void bindView() {
        rl_top = (RelativeLayout) this.findViewById(R.id.rl_top);
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_project_name = (TextView) this.findViewById(R.id.tv_project_name);
        tv_num = (TextView) this.findViewById(R.id.tv_num);
        edt_description = (EditText) this.findViewById(R.id.edt_description);
        ll_inform_img_list = (LinearLayout) this.findViewById(R.id.ll_inform_img_list);
        iv_inform_add_img = (ImageView) this.findViewById(R.id.iv_inform_add_img);
        tv_management = (TextView) this.findViewById(R.id.tv_management);
        iv_sign_icon = (ImageView) this.findViewById(R.id.iv_sign_icon);
        iv_sign = (ImageView) this.findViewById(R.id.iv_sign);
        tv_submit = (TextView) this.findViewById(R.id.tv_submit);
    }

    private void initData() {
        tv_project_name.setText(getString(R.string.project_name_colon) + currentProject.name);
        tv_num.setText(getString(R.string.num_colon) + num);
    }


    private void setListener() {
        ll_back.setOnClickListener(this);
        iv_sign.setOnClickListener(this);
        iv_inform_add_img.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ll_back is registered as a click target but has no case below, so its click is left to
        // the superclass handler.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_inform_add_img:
                showPhotoPicker();
                break;
            case R.id.iv_sign:
                getSignature();
                break;

            case R.id.tv_submit:
                // Text is checked before the signature, so a form missing both reports only the
                // text; photos are optional and an empty list still submits an empty "files"
                // group.
                if (TextUtils.isEmpty(edt_description.getText().toString().trim())){
                    ToastUtils.shortgmsg(this, getString(R.string.description_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(picPath)){
                    ToastUtils.shortgmsg(this, getString(R.string.current_no_sign_content));
                    return;
                }
                completed();

                break;
        }
    }

    /**
     * 回复通知单
     */
    private void completed() {
        //上传图片、签名
        List<String> fileValueList = new ArrayList<>();
        //添加文件键值对
        fileValueList.add("files");
        // Keys pair by position with the groups in allFileList: index 0 "files" carries the
        // photos, index 1 "sign" carries the signature, so both lists must be built in this order.
        fileValueList.add("sign");

        //上传文件(签名,图片)
        List<List<File>> allFileList = new ArrayList<>();
        // File objects are made from the stored paths only at submit time.
        List<File> uploadFileList = new ArrayList<>();
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }
        allFileList.add(uploadFileList);
        UtilLog.e("tag", upLoadFilePathList.toString());


        // Cleared so a second submit after a failure does not send two signature files.
        signFile.clear();
        signFile.add(new File(picPath));
        allFileList.add(signFile);


        //上传参数
        Map<String, Object> params = new HashMap<>();
        // Plain form fields sent alongside the files; the reply text is trimmed, matching the
        // check in onClick.
        params.put("notice_id", notice_id);   //通知单ID
        params.put("output_content", "" + edt_description.getText().toString().trim());   //回复内容


        // Dismissed in both the error and success listeners, so it never outlives the request.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();

        // A new queue is made for each submit and stopped inside both callbacks once the single
        // request finishes.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.outputNotice, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mQueue.stop();
                dialog.dismiss();
                UtilLog.e("tag", volleyError.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                mQueue.stop();
                dialog.dismiss();
                UtilLog.e("tag", "返回的结果" + response);

                try {
                    // The body is read as JSON with errcode and msg; a missing key or non-JSON
                    // body lands in the catch and shows the network error toast.
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, getString(R.string.reply_success));
                        // Hands back the launching intent with RESULT_OK before closing, so the
                        // caller can react to the reply.
                        setResult(RESULT_OK, getIntent());
                        finish();

                    } else {
                        // Any code other than "200" is passed to shortErrorMsg to show the message
                        // for that code.
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        }, fileValueList, allFileList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                Util.putRequestParamsHeader(context, headers);
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * 打开照相或相册
     */
    private void showPhotoPicker() {
        // The first button opens the album, the second the camera; both return through
        // onActivityResult.
        Util.showDialog(context, getString(R.string.selec_image_mode), getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                // Limits the picker to images in external media storage; the result is handled
                // under TO_XIANGCE.
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is started only when external storage is mounted, because the photo
                // is written under its DCIM folder.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //创建目录
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    // The folder must exist before the camera tries to write the file.
                    Util.mkDirs(file.getAbsolutePath());
                    // The timestamp makes each shot's name unique.
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/1_" + System.currentTimeMillis() + ".jpg";
                    File photoFile = new File(curentZhaoxianjiPicPath);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // With EXTRA_OUTPUT the camera writes the image to this file, and the returned
                    // intent may be null, which is why the camera result is checked outside the
                    // data != null block.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signature, album and marking results all read extras, so they are handled only when a
        // data intent came back.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_SIGN://签名
                    picPath = data.getStringExtra("path");
                    Log.e("TAG", "" + picPath);
                    // The signature preview goes into iv_sign_icon, while the click that starts
                    // the signature flow comes from iv_sign.
                    ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                    break;

                case TO_XIANGCE: //相册
                    // AlbumUtils turns the picked content into a file path usable by both the
                    // thumbnail and the upload.
                    final String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
                    // The hint asks whether to mark the photo: the first button adds the picture
                    // as is, the second opens BasePicMarkActivity, whose result comes back as
                    // TO_MARK_PIC.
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
                            startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });
                    UtilLog.e("tag", "相册调用是否成功" + xiangceFilePath);
                    break;

                case TO_MARK_PIC: //标记
                    // The marking screen returns a list of paths; only the first entry is added as
                    // the marked photo.
                    List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");
                    upLoadFilePathList.add(picPathList.get(0));
                    addPictureImageView(picPathList.get(0));
                    break;
            }
        }
        // Handled on its own because the camera may return no data intent; the saved path decides
        // what was shot.
        if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
            File photoFile = new File(curentZhaoxianjiPicPath);
            // If the camera left no file, nothing is added and no dialog appears.
            if (photoFile.exists()) {
                Toast.makeText(getApplicationContext(), getString(R.string.shoot_success), Toast.LENGTH_SHORT).show();
                try {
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
                            startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });

                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * 添加图片ImageView
     */
    private void addPictureImageView(String picPath) {
        // Appending first makes size() - 1 equal to the index the new child gets in the row, which
        // is what the tag stores.
        pictureFileList.add(new File(picPath));

        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload_sign.setVisibility(View.GONE);
        // Each thumbnail is a 60dp square with a 10dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        ImageLoader.getInstance().displayImage("file://" + picPath, iv);
        ll_inform_img_list.addView(view, params);
        view.setTag(pictureFileList.size() - 1);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the child's current position, for example with tags 0, 1, 2,
                        // deleting tag 1 removes child 1 and file 1, and the loop below retags the
                        // rest to 0 and 1.
                        int index = (int) view.getTag();
                        File file = pictureFileList.get(index);
                        String path = file.getAbsolutePath();

                        // Only the first upload path equal to this file is removed, so an image
                        // added twice keeps its other copy.
                        for (int i = 0; i < upLoadFilePathList.size(); i++) {
                            String s = upLoadFilePathList.get(i);
                            // Only the one upload path naming this same file is dropped.
                            if (new File(s).equals(file)) {
                                upLoadFilePathList.remove(i);
                                break;
                            }
                        }
                        ll_inform_img_list.removeViewAt(index);
                        pictureFileList.remove(index);
                        // Retagging every remaining child keeps tag, child position and
                        // pictureFileList index equal for later deletions.
                        for (int i = 0; i < ll_inform_img_list.getChildCount(); i++) {
                            ll_inform_img_list.getChildAt(i).setTag(i);
                        }
                    }
                });
                // Returning true consumes the long press so no ordinary click follows.
                return true;
            }
        });
    }

    /**
     * Fetches the user's stored signature with the saved token. A failed request, or a blank
     * signature URL on code "200", opens the signature screen instead. Otherwise the image is
     * downloaded to a temp file, and on success picPath is set and shown. A non-200 code only
     * shows a toast, and a JSON error is only logged.
     */
    private void getSignature() {
        HttpUtils httpUtil = new HttpUtils();
        RequestParams ajaxParams = new RequestParams();
        String token = SpUtils.getInstance(this).getString("token", "");
        ajaxParams.addHeader("Authorization", token);
        httpUtil.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, ajaxParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String s) {
                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, TO_SIGN);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    // On success msg holds the JSON that is parsed into SignatureInfo.
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtile = new HttpUtils();
                        if (StringUtil.isNullOrEmpty(signatureInfo.getSignature())) {
                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                            startActivityForResult(intent, TO_SIGN);
                        } else {
                            // picPath is set only once the download succeeds. A fresh timestamp
                            // gives each download its own name.
                            final String downloadPath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
                            File file = new File(downloadPath);
                            // Any file already at the target path is removed before the download
                            // writes there.
                            if (file.exists()) {
                                file.delete();
                            }
                            httpUtile.download(signatureInfo.getSignature(), downloadPath, true, false, new RequestCallBack<File>() {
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
                                    // Cleared so submit stays blocked until the signature screen
                                    // returns a path.
                                    picPath = "";
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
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
