/*
 * Builds and posts a notice with a title, content, specialty code, level code, status flag, one
 * receiver, optional copied users, photos, file attachments and a signature image. Every click
 * goes through onClick. It either changes a selection field, opens a picker activity whose reply
 * comes back to onActivityResult by request code, or checks the required fields and calls submit.
 * Photos from the album or camera go into upLoadFilePathList and the thumbnail strip, attachments
 * handed back through onNewIntent go into dropBoxPathList and their own strip, and the signature
 * path lands in picPath from getSignature's download or from the drawing screen. submit sends
 * photos and attachments as the "files" part and the signature as the "sign" part in one Volley
 * multipart request, and closes the screen with RESULT_OK when the reply reports success.
 */
package com.bralarel.ejianli.ui.zhgl.inform;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.MainActivity;
import com.bralarel.ejianli.base.project.ShowBigImage;
import com.bralarel.ejianli.bean.InformRequestResult;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建一般通知
 */
public class NewCreateInformActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; each code below
     * must stay distinct so every reply reaches its own case.
     */
    private final static int TO_XIANGCE = 0;
    private final static int TO_ZHAOXIANGJI = 1;

    /**
     * SEND_PERSON returns the single receiver into reciveId, and CC_PERSON returns the copied
     * users into userSelect.
     */
    private final static int SEND_PERSON = 2;
    private final static int CC_PERSON = 3;
    /**
     * TO_SIGN returns a drawn signature path, and TO_MARK_PIC returns a marked-up copy of a chosen
     * photo.
     */
    private final static int TO_SIGN = 6;
    private final static int TO_MARK_PIC = 7;
    /**
     * ll_inform_img_list holds photo thumbnails and ll_drop_box holds attachment rows; each
     * child's tag is its own index.
     */
    private LinearLayout ll_back, ll_all, ll_inform_img_list, ll_drop_box;
    private EditText edt_reason, edt_description;
    private LinearLayout ll_safety, ll_plumbing, ll_electrical, ll_measurement, ll_construction;
    private TextView tv_safety, tv_plumbing, tv_electrical, tv_measurement, tv_construction;
    private TextView tv_high, tv_medium, tv_low;
    private ImageView iv_inform_add_img, iv_sign, iv_sign_icon, iv_pc_select;
    private RelativeLayout rl_send, rl_receive, rl_drop_box;
    private TextView tv_send, tv_receive, tv_submit;
    private String receive_name;
    /**
     * These defaults must match what initData highlights: "4" goes with tv_safety and "3" with
     * tv_high, so a user who changes nothing sends what the screen shows.
     */
    private String specialty = "4";
    private String level = "3";
    /**
     * Empty until a signature path arrives from TO_SIGN or from a finished download; submit
     * refuses to run while it is empty.
     */
    private String picPath = "";

    private Uri imageUri;
    private String curentZhaoxianjiPicPath;//获取拍摄图片的地址
    /**
     * Photo paths sent under "files". A deleted thumbnail is removed from here by File equality,
     * not by position, because the order can differ from pictureFileList.
     */
    private List<String> upLoadFilePathList = new ArrayList<>();

    /**
     * Attachment paths from onNewIntent, kept in the same order as the rows in ll_drop_box, so a
     * row's tag is also its index here.
     */
    private List<String> dropBoxPathList = new ArrayList<>();

    /**
     * One File per thumbnail, indexed like the children of ll_inform_img_list; the long-press
     * delete relies on that match.
     */
    private List<File> pictureFileList = new ArrayList<File>();
    /**
     * Holds exactly one file, the signature, and is rebuilt on every submit.
     */
    private List<File> signFile = new ArrayList<File>();
    /**
     * "0" means the iv_pc_select option is off and "-1" means on; onClick toggles between only
     * these two values.
     */
    private String status = "0";

    /**
     * Replaced by whatever list the CC picker returns; its user_id values become the CCIds
     * parameter.
     */
    private List<InformRequestResult.User> userSelect = new ArrayList<>();
    /**
     * Scratch array used only to take the file name out of an attachment path.
     */
    private String[] pathSegments;
    private String url;
    /**
     * Set only by the SEND_PERSON reply; an empty value blocks submit.
     */
    private String reciveId;
    /**
     * Kept in a field so the inner click listeners can dismiss the popup.
     */
    private PopupWindow pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may run long enough for this activity to be recreated, so the planned
        // photo path is restored here; otherwise the TO_ZHAOXIANGJI reply would have no path to
        // check.
        if (savedInstanceState != null) {
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        setContentView(R.layout.activity_new_create_inform);
        // bindView must run first, because setListener and initData both touch the bound views.
        this.bindView();
        this.setListener();
        this.initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera path that onCreate reads back.
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    /**
     * Highlights the same level and specialty the field defaults hold, and shows the status option
     * as off, matching status "0".
     */
    private void initData() {
        this.setLevel(tv_high);
        setProfess(tv_safety);
        iv_pc_select.setSelected(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = intent.getStringExtra("path");
        String type = intent.getStringExtra("type");
        dropBoxPathList.add(path);
        addAttachment(path, type);
    }

    private void bindView() {
        ll_all = (LinearLayout) this.findViewById(R.id.ll_all);
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);

        edt_reason = (EditText) this.findViewById(R.id.edt_reason);
        edt_description = (EditText) this.findViewById(R.id.edt_description);

        ll_safety = (LinearLayout) this.findViewById(R.id.ll_safety);
        tv_safety = (TextView) this.findViewById(R.id.tv_safety);

        ll_plumbing = (LinearLayout) this.findViewById(R.id.ll_plumbing);
        tv_plumbing = (TextView) this.findViewById(R.id.tv_plumbing);

        ll_electrical = (LinearLayout) this.findViewById(R.id.ll_electrical);
        tv_electrical = (TextView) this.findViewById(R.id.tv_electrical);

        ll_measurement = (LinearLayout) this.findViewById(R.id.ll_measurement);
        tv_measurement = (TextView) this.findViewById(R.id.tv_measurement);

        ll_construction = (LinearLayout) this.findViewById(R.id.ll_construction);
        tv_construction = (TextView) this.findViewById(R.id.tv_construction);

        tv_high = (TextView) this.findViewById(R.id.tv_high);
        tv_medium = (TextView) this.findViewById(R.id.tv_medium);
        tv_low = (TextView) this.findViewById(R.id.tv_low);

        ll_inform_img_list = (LinearLayout) this.findViewById(R.id.ll_inform_img_list);
        iv_inform_add_img = (ImageView) this.findViewById(R.id.iv_inform_add_img);

        iv_sign = (ImageView) this.findViewById(R.id.iv_sign);
        iv_sign_icon = (ImageView) this.findViewById(R.id.iv_sign_icon);
        iv_pc_select = (ImageView) this.findViewById(R.id.iv_pc_select);

        rl_send = (RelativeLayout) this.findViewById(R.id.rl_send);
        tv_send = (TextView) this.findViewById(R.id.tv_send);
        rl_receive = (RelativeLayout) this.findViewById(R.id.rl_receive);
        tv_receive = (TextView) this.findViewById(R.id.tv_receive);
        tv_submit = (TextView) this.findViewById(R.id.tv_submit);
        rl_drop_box = (RelativeLayout) this.findViewById(R.id.rl_drop_box);
        ll_drop_box = (LinearLayout) this.findViewById(R.id.ll_drop_box);
    }

    private void setListener() {
        ll_back.setOnClickListener(this);

        ll_safety.setOnClickListener(this);
        ll_plumbing.setOnClickListener(this);
        ll_electrical.setOnClickListener(this);
        ll_measurement.setOnClickListener(this);
        ll_construction.setOnClickListener(this);

        tv_high.setOnClickListener(this);
        tv_medium.setOnClickListener(this);
        tv_low.setOnClickListener(this);

        iv_inform_add_img.setOnClickListener(this);
        iv_sign.setOnClickListener(this);
        iv_pc_select.setOnClickListener(this);

        rl_send.setOnClickListener(this);
        rl_receive.setOnClickListener(this);

        tv_submit.setOnClickListener(this);

        rl_drop_box.setOnClickListener(this);

        // Picks the signature button artwork by the current language.
        if (Util.isCurrentEnvironmentEnglish(this)) {
            iv_sign.setBackgroundResource(R.drawable.sign_icon_en);
        } else {
            iv_sign.setBackgroundResource(R.drawable.sign_icon_cn);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the base class first, then handles the ids this screen owns.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_inform_add_img:
                showPhotoPicker();
                break;
            case R.id.iv_sign:
                getSignature();
                break;
            case R.id.tv_submit:
                // Checks run in this order: reason, description, receiver, signature. The first
                // empty one shows its message and returns, so submit runs only when all four are
                // filled.
                if (TextUtils.isEmpty(edt_reason.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, getString(R.string.reason_not_empty));
                    return;
                }

                if (TextUtils.isEmpty(edt_description.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, getString(R.string.description_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(reciveId)) {
                    ToastUtils.shortgmsg(this, getString(R.string.received_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(picPath)) {
                    ToastUtils.shortgmsg(this, getString(R.string.current_no_sign_content));
                    return;
                }
                submit();
                break;
            // Each specialty row highlights itself and sets its code: safety "4", plumbing "2",
            // electrical "3", measurement "5", construction "1".
            case R.id.ll_safety:
                setProfess(tv_safety);
                specialty = "4";
                break;
            case R.id.ll_plumbing:
                setProfess(tv_plumbing);
                specialty = "2";
                break;
            case R.id.ll_electrical:
                setProfess(tv_electrical);
                specialty = "3";
                break;
            case R.id.ll_measurement:
                setProfess(tv_measurement);
                specialty = "5";
                break;
            case R.id.ll_construction:
                setProfess(tv_construction);
                specialty = "1";
                break;
            // Level codes run high "3", medium "2", low "1"; setLevel updates only the look, so
            // the code must be set next to it.
            case R.id.tv_high:
                setLevel(tv_high);
                level = "3";
                break;
            case R.id.tv_medium:
                setLevel(tv_medium);
                level = "2";
                break;
            case R.id.tv_low:
                setLevel(tv_low);
                level = "1";
                break;
            case R.id.rl_send:
                // Opens the person picker with type "1" for the receiver and passes the current CC
                // list when it has entries. The reply arrives as SEND_PERSON.
                Intent intent = new Intent(this, InformPersonActivity.class);
                intent.putExtra("type", "1");
                if (userSelect != null && userSelect.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userSelect", (Serializable) userSelect);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, SEND_PERSON);
                break;
            case R.id.rl_receive:
                Intent mIntent = new Intent(this, InformPersonActivity.class);
                // Same picker with type "2" for copied users, also passing the current receiver id
                // when set. The reply arrives as CC_PERSON.
                mIntent.putExtra("type", "2");
                if (!TextUtils.isEmpty(reciveId)) {
                    mIntent.putExtra("receive_id", reciveId);
                }
                if (userSelect != null && userSelect.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userSelect", (Serializable) userSelect);
                    mIntent.putExtras(bundle);
                }
                startActivityForResult(mIntent, CC_PERSON);
                break;
            case R.id.iv_pc_select:
                // Flips status between "0" and "-1" and keeps the checkbox image's selected state
                // in step.
                if ("0".equals(status)) {
                    status = "-1";
                    iv_pc_select.setSelected(true);
                } else {
                    status = "0";
                    iv_pc_select.setSelected(false);
                }
                break;
            case R.id.rl_drop_box:
                showCadPop();
                break;
        }
    }

    private void showCadPop() {
        // Bottom popup that lists four apps to launch by package name for fetching a file, plus a
        // cancel row.
        pw = new PopupWindow(context);
        View view = View
                .inflate(context, R.layout.pw_cad_inform, null);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Restores full screen brightness when the popup closes, undoing the dimming applied
        // before showing it.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainActivity.instance, 1.0f);
            }
        });
        TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
        TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
        TextView tv_three = (TextView) view.findViewById(R.id.tv_three);
        TextView tv_four = (TextView) view.findViewById(R.id.tv_four);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // The label order differs by language, so each row's handler checks the same language flag
        // to launch the package that matches its own label in either language.
        if (Util.isCurrentEnvironmentEnglish(context)) {
            tv_one.setText("Dropbox");
            tv_two.setText("OneDrive");
            tv_three.setText("WeChat");
            tv_four.setText("QQ");
        } else {
            tv_one.setText("微信");
            tv_two.setText("QQ");
            tv_three.setText("Dropbox");
            tv_four.setText("OneDrive");
        }
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.dropbox.android");
                } else {
                    openThird("com.tencent.mm");
                }
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.microsoft.skydrive");
                } else {
                    openThird("com.tencent.mobileqq");
                }
            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.tencent.mm");
                } else {
                    openThird("com.dropbox.android");
                }
            }
        });
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    openThird("com.tencent.mobileqq");
                } else {
                    openThird("com.microsoft.skydrive");
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        // Dims the screen to 0.7 while the popup is up; the dismiss listener sets it back to 1.0.
        Util.setScreenAlpha(MainActivity.instance, 0.7f);
        pw.setContentView(view);
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // or the back key close the popup.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to the root layout at the bottom, centered, shifted 20 px left.
        pw.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        // Installed again after showing; a PopupWindow keeps only the last listener, and this one
        // also restores full brightness.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainActivity.instance, 1.0f);
            }
        });
    }

    /**
     * 启动其他应用
     */
    public void openThird(String appName) {
        // Stores "dropbox" = "inform" in preferences before leaving for the other app; onResume
        // clears it once this screen is back in front.
        SpUtils.getInstance(context).save("dropbox", "inform");
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package is missing or has no launch activity, which produces the
        // toast instead of a crash.
        Intent intent = packageManager.getLaunchIntentForPackage(appName);
        if (intent == null) {
            ToastUtils.shortgmsg(context, "APP not found!");
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first show, so the marker set by
        // openThird lasts only while this screen is in the background.
        SpUtils.getInstance(this).remove("dropbox");
    }

    private void submit() {
        // Reads the current project id from preferences; if none is stored, an empty string is
        // sent.
        String project_group_id = SpUtils.getInstance(this).getString("project_group_id", "");

        // Part names pair with allFileList by position: index 0, "files", gets the photos and
        // attachments, and index 1, "sign", gets the signature. The two lists must keep the same
        // order.
        List<String> fileValueList = new ArrayList<>();
        fileValueList.add("files");
        fileValueList.add("sign");

        List<List<File>> allFileList = new ArrayList<>();
        List<File> uploadFileList = new ArrayList<>();
        // Photos come first, then attachments; with 2 photos and 1 attachment the "files" part
        // carries 3 files in that order.
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }

        for (String path : dropBoxPathList) {
            uploadFileList.add(new File(path));
        }
        allFileList.add(uploadFileList);
        UtilLog.e("tag", upLoadFilePathList.toString());
        // Cleared first so a second submit, for example after a network error, still sends one
        // signature file and not two.
        signFile.clear();
        signFile.add(new File(picPath));
        allFileList.add(signFile);

        Map<String, Object> params = new HashMap<>();
        params.put("project_group_id", project_group_id);
        // Text fields are trimmed; the "" + prefix turns each value into a String for the params
        // map.
        params.put("title", "" + edt_reason.getText().toString().trim());
        params.put("content", "" + edt_description.getText().toString().trim());
        params.put("specialty", "" + specialty);
        params.put("level", "" + level);
        params.put("status", "" + status);
        params.put("reciveId", "" + reciveId);
        // CCIds is sent only when there are copied users. It uses ArrayList.toString, so ids "7"
        // and "9" go out as "[7, 9]".
        List<String> list = new ArrayList<>();
        if (userSelect.size() > 0) {
            for (int i = 0; i < userSelect.size(); i++) {
                list.add(userSelect.get(i).user_id);
            }
            params.put("CCIds", "" + list.toString());

        }
        // Blocks the screen during the upload; both the error and the response callbacks dismiss
        // it.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        // Each submit creates its own request queue, stopped once its reply or error arrives.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        // Posts to ConstantUtils.addNotice; the first listener handles transport errors, the
        // second the body, and the part names, files and params follow.
        MultipartRequest request = new MultipartRequest(ConstantUtils.addNotice, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                dialog.dismiss();
                UtilLog.e("tag", error.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                mQueue.stop();
                dialog.dismiss();
                UtilLog.e("tag", "返回的结果" + response);
                try {
                    // Both "errcode" and "msg" must be present; a missing key throws
                    // JSONException, which the catch turns into the net_error toast.
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" counts as success. It returns RESULT_OK with the starting
                    // intent and closes the screen. Any other code goes to shortErrorMsg, and a
                    // parse error to net_error.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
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
     * 添加drop box附件
     */
    private void addAttachment(final String mime, final String type) {
        // mime holds the file path passed from onNewIntent, and type selects the icon: "4", "5"
        // and "9" get document, PDF and spreadsheet icons, and "1" shows the image itself. Other
        // codes get no icon.
        ll_drop_box.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.item_attachment_inform, null);
        ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
        RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_drop_box.addView(view);
        if ("4".equals(type)) {
            image_view.setBackgroundResource(R.drawable.history_doc);
        } else if ("5".equals(type)) {
            image_view.setBackgroundResource(R.drawable.history_pdf);
        } else if ("9".equals(type)) {
            image_view.setBackgroundResource(R.drawable.history_xls);
        } else if ("1".equals(type)) {
            ImageLoader.getInstance().displayImage("file://" + mime, image_view);
        }
        // The shown name is the text after the last "/", so "/sdcard/docs/report.pdf" displays
        // "report.pdf"; a path with no "/" shows whole.
        pathSegments = mime.split("/");
        tv_name.setText("" + pathSegments[pathSegments.length - 1]);
        // Matches this row to the path onNewIntent has just appended to dropBoxPathList.
        view.setTag(dropBoxPathList.size() - 1);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Images open in ShowBigImage with the path as "url". Other types open through
                // ACTION_VIEW with a MIME type chosen by code, and only when the file still
                // exists.
                if ("1".equals(type)) {
                    Intent intent = new Intent(context, ShowBigImage.class);
                    intent.putExtra("url", mime);
                    startActivity(intent);
                } else {
                    File file = new File(mime);
                    if (file.exists()) {
                        Uri path = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if ("4".equals(type))
                            intent.setDataAndType(path, "application/msword");
                        else if ("5".equals(type)) {
                            intent.setDataAndType(path, "application/pdf");
                        } else if ("9".equals(type)) {
                            intent.setDataAndType(path, "application/vnd.ms-excel");
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.shortgmsg(NewCreateInformActivity.this, "No Application Available to View PDF");
                        }
                    }
                }
            }
        });

        rl_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the row and its path at the same index, then renumbers all tags. With
                // rows 0, 1, 2 and row 1 deleted, the old row 2 becomes tag 1, so a later delete
                // still hits the right path.
                int index = (int) view.getTag();
                ll_drop_box.removeViewAt(index);
                dropBoxPathList.remove(index);
                for (int i = 0; i < ll_drop_box.getChildCount(); i++) {
                    ll_drop_box.getChildAt(i).setTag(i);
                }
            }
        });

    }

    /**
     * 打开拍摄或从相册的请选界面
     */
    private void showPhotoPicker() {
        // The first listener opens the album with reply TO_XIANGCE, and the second starts the
        // camera with reply TO_ZHAOXIANGJI.
        Util.showDialog(context, getString(R.string.selec_image_mode), getString(R.string.photo_album), getString(R.string.take_a_picture), new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is used only when external storage is mounted. DCIM is created first
                // so the camera app can write the file there.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    Util.mkDirs(file.getAbsolutePath());
                    // Camera files are named "1_" plus the current milliseconds plus ".jpg" under
                    // DCIM.
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + 1 + "_" + System.currentTimeMillis() + ".jpg";
                    File path = new File(curentZhaoxianjiPicPath);
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Because the output file is given here, the camera reply is handled by
                    // checking this path, not by reading the returned intent.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
                    startActivityForResult(openCameraIntent, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Resets all five specialty labels to plain text with no drawable, then gives the chosen one
     * the check drawable on its right and the title color, so exactly one looks selected.
     */
    private void setProfess(TextView textView) {
        tv_safety.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_safety.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_plumbing.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_plumbing.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_electrical.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_electrical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_measurement.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_measurement.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_construction.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_construction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.inform_condition_select), null);
        textView.setCompoundDrawablePadding(8);
        textView.setTextColor(getResources().getColor(R.color.base_title_bg));

    }

    /**
     * Clears the selected state and white text from all three level labels, then marks only the
     * given one.
     */
    private void setLevel(TextView textView) {
        tv_high.setSelected(false);
        tv_high.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_medium.setSelected(false);
        tv_medium.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_low.setSelected(false);
        tv_low.setTextColor(getResources().getColor(R.color.bm_text_color));

        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(R.color.white));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album, picker, signature and mark-up replies need both RESULT_OK and a non-null intent.
        // The camera reply is checked separately below because its data can be null when
        // EXTRA_OUTPUT is set.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // Resolves the picked image to a file path, then asks whether to mark it. The
                    // first listener adds the photo as it is, and the second sends it to
                    // BasePicMarkActivity, whose reply comes back as TO_MARK_PIC.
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
                            startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });
                    UtilLog.e("tag", "相册调用是否成功" + xiangceFilePath);
                    break;
                case SEND_PERSON:
                    // Replaces any earlier receiver with the picker's id and name.
                    reciveId = data.getStringExtra("receive_id");
                    receive_name = data.getStringExtra("receive_name");
                    tv_send.setText(receive_name);
                    break;
                case CC_PERSON:
                    // Shows the copied names joined by commas, so users "A" and "B" display "A,B".
                    // An empty or missing list clears the label.
                    userSelect = (List<InformRequestResult.User>) data.getSerializableExtra("userSelect");
                    if (userSelect != null && userSelect.size() > 0) {
                        String ccName = "";
                        for (int i = 0; i < userSelect.size(); i++) {
                            if (i == 0) {
                                ccName = ccName + userSelect.get(i).name;
                            } else {
                                ccName = ccName + "," + userSelect.get(i).name;
                            }
                        }
                        tv_receive.setText(ccName);
                    } else {
                        tv_receive.setText("");
                    }
                    break;
                case TO_SIGN:
                    // A drawn signature path replaces picPath and is shown as a preview.
                    picPath = data.getStringExtra("path");
                    Log.e("TAG", "" + picPath);
                    ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);

                    break;
                case TO_MARK_PIC:
                    // Only the first entry of the returned list is taken as the marked photo.
                    List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");
                    upLoadFilePathList.add(picPathList.get(0));
                    addPictureImageView(picPathList.get(0));
                    break;
                default:
                    break;
            }
        }
        // Checks that the file exists at the planned path, then offers the same mark-up choice as
        // the album branch.
        if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
            File file = new File(curentZhaoxianjiPicPath);
            if (file.exists()) {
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
     * 添加图片布局
     */
    private void addPictureImageView(final String picPath) {
        // Appends the file and a 60 dp thumbnail with a 10 dp right margin, and tags the view with
        // its index in pictureFileList.
        pictureFileList.add(new File(picPath));
        View view = LayoutInflater.from(NewCreateInformActivity.this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload_sign.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        ImageLoader.getInstance().displayImage("file://" + picPath, iv);
        ll_inform_img_list.addView(view, params);
        view.setTag(pictureFileList.size() - 1);
        // A long press asks for confirmation. The first listener does nothing, and the second
        // deletes the thumbnail.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, getString(R.string.whether_delete), getString(R.string.no), getString(R.string.yes), new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) view.getTag();
                        File file = pictureFileList.get(index);
                        String path = file.getAbsolutePath();
                        // Deletion removes the one path in upLoadFilePathList naming this same
                        // file.
                        for (int i = 0; i < upLoadFilePathList.size(); i++) {
                            String name = upLoadFilePathList.get(i);
                            if (new File(name).equals(file)) {
                                upLoadFilePathList.remove(i);
                                break;
                            }
                        }
                        // Removes the view and its File at the same index, then renumbers the
                        // remaining tags so they again equal their positions.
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

    private void getSignature() {
        // Asks the server for the user's stored signature, sending the saved token as the
        // Authorization header. A request failure or an empty signature opens
        // BaseSignatureActivity for drawing. A stored signature is downloaded to a local file, and
        // a non-200 errcode only shows a toast.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(this).getString("token", "");
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Intent intent = new Intent(context, BaseSignatureActivity.class);
                        startActivityForResult(intent, TO_SIGN);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("getUserSignature", responseInfo.result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String errcode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");

                            if (errcode.equals("200")) {
                                // The "msg" value is parsed as JSON into SignatureInfo, whose
                                // signature field is the address to download from.
                                final SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
                                HttpUtils httpUtils = new HttpUtils();
                                if (StringUtil.isNullOrEmpty(signature.getSignature())) {
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, TO_SIGN);
                                } else {
                                    // The target file is named by the current milliseconds under
                                    // TEMPLATE_SIGNATURE. picPath is assigned once the download
                                    // finishes.
                                    final String downloadPath = UtilVar.TEMPLATE_SIGNATURE + "/"
                                            + System.currentTimeMillis() + ".png";
                                    File file = new File(downloadPath);
                                    // Deletes any file already at the target path so the download
                                    // starts from nothing.
                                    if (file.exists()) {
                                        file.delete();
                                    }

                                    // Downloads with the two flags set to true and false. picPath
                                    // changes only in the callbacks below, so submit stays blocked
                                    // until the download succeeds or a signature is drawn.
                                    httpUtils.download(signature.getSignature(), downloadPath, true, false, new RequestCallBack<File>() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onLoading(long total, long current, boolean isUploading) {

                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            // A failed download falls back to the drawing screen
                                            // and clears picPath so submit cannot use a partial
                                            // file.
                                            Log.e("TAG", "BaseSignatureManage下载失败==");
                                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                                            startActivityForResult(intent, TO_SIGN);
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
