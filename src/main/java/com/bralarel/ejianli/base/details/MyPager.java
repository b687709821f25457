/*
 * Runs the personal centre screen as a fragment: it shows the signed-in user's name and avatar,
 * opens four related screens, and pops up a QR code built from an encrypted user id. When the view
 * is created it fetches the user's project groups over HTTP. It then picks the current project,
 * using the id saved in SpUtils and falling back to the first project in the list. That project's
 * admin flag decides whether the approval entry is shown. The same check runs again when
 * onRefreshFragment passes in a newly selected project, and a reload click repeats the fetch.
 */
package com.bralarel.ejianli.base.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.bean.ProjectGroupResut.Project;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.listener.OnFragmentRefreshListener;
import com.bralarel.ejianli.ui.personnel.center.MyApplicationApplyActivity;
import com.bralarel.ejianli.ui.personnel.center.MyApprovalActivity;
import com.bralarel.ejianli.ui.personnel.center.PersonalInformationActivity;
import com.bralarel.ejianli.ui.personnel.center.SettingActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.util.DesUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fragment's own reload target through onReloadClick, and as an
 * OnFragmentRefreshListener that receives the project chosen elsewhere.
 */
public class MyPager extends BaseFragment implements View.OnClickListener, OnFragmentRefreshListener {

    private View view;

    private CircleImageView civ_person;
    private ImageView iv_erweima;
    private TextView tv_name;
    private LinearLayout ll_project_apply;
    private LinearLayout ll_project_approval;
    private LinearLayout ll_personal_information;
    private LinearLayout ll_setting;

    private BitmapUtils bitmapUtils;

    /**
     * Created lazily by showPopupWindow. It is rebuilt on each open that happens while no popup is
     * showing.
     */
    private PopupWindow pw;

    private String project_group_id;
    /**
     * Starts empty and is replaced by the server's list after each successful fetch. The
     * replacement list can be null if the response has no projects.
     */
    private List<Project> projectList = new ArrayList<>();
    /**
     * Stays null until a fetch returns at least one project, or until onRefreshFragment supplies
     * one. While it is null, initPage hides the approval row.
     */
    private Project currentProject;
    private View v_project_approval;

    /**
     * Request code that onActivityResult uses to recognise a return from
     * PersonalInformationActivity.
     */
    private int TO_PERSONAL_INFOR = 0;

    @Override
    public View initView() {
        // The order matters: views must be looked up before listeners and data are attached, and
        // getDatas runs last because its callback touches views already bound.
        view = createViewTitleAndLoad(R.layout.my_pager);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getDatas();
        return view;
    }

    private void fetchIntent() {

    }

    private void bindViews() {
        civ_person = (CircleImageView) view.findViewById(R.id.civ_person);
        iv_erweima = (ImageView) view.findViewById(R.id.iv_erweima);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_project_apply = (LinearLayout) view.findViewById(R.id.ll_project_apply);
        ll_project_approval = (LinearLayout) view.findViewById(R.id.ll_project_approval);
        v_project_approval = view.findViewById(R.id.v_project_approval);
        ll_personal_information = (LinearLayout) view.findViewById(R.id.ll_personal_information);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.person_center));
        // Reads the locally stored user and assumes both userResult and its user are non-null.
        UserResult userResult = Util.getCurrentUser(context);
        UserResult.User user = userResult.user;
        tv_name.setText(user.name);
        // Both the loading and the failure placeholder are the default people drawable, so a
        // missing or broken user_pic URL still shows an avatar.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.display(civ_person, user.user_pic);
    }

    private void bindListeners() {
        iv_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        ll_project_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyApplicationApplyActivity.class);
                startActivity(intent);
            }
        });

        ll_project_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyApprovalActivity.class);
                startActivity(intent);
            }
        });

        ll_personal_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalInformationActivity.class);
                // Started for a result so that onActivityResult can redisplay the avatar once the
                // user edits their details.
                startActivityForResult(intent, TO_PERSONAL_INFOR);
            }
        });

        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar is reloaded here, from the stored current user; the name label is left
        // as it was.
        if (requestCode == TO_PERSONAL_INFOR && Activity.RESULT_OK == resultCode) {
            UserResult userResult = Util.getCurrentUser(context);
            UserResult.User user = userResult.user;
            bitmapUtils.display(civ_person, user.user_pic);
        }
    }

    private void getDatas() {
        // Switches the base fragment to its loading state. Every path below ends in loadSuccess or
        // loadNonet.
        loadStart();
        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("key", "");
        params.addQueryStringParameter("pageIndex", "1");
        params.addQueryStringParameter("pageSize", "20");
        // A cache expiry of zero forces each fetch to reach the server instead of reusing an
        // earlier GET response.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyProjectGroups, params, new RequestCallBack<String>() {
            //请求数据开始
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);

                    // Both fields are required. A missing key throws JSONException, which takes
                    // the catch path and shows the no-network state.
                    String errCode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);

                    // Integer.parseInt throws NumberFormatException on a non-numeric errcode. That
                    // exception is not caught by the JSONException handler.
                    if (Integer.parseInt(errCode) == 200) {
                        loadSuccess();
                        String myApplyprojectResult = responseInfo.result;
                        Gson gson = new Gson();
                        // The project list travels as a JSON string inside the "msg" field, so it
                        // is parsed a second time, here with Gson.
                        ProjectGroupResut projectGroupResut = gson.fromJson(msg, ProjectGroupResut.class);
                        projectList = projectGroupResut.projects;
                        // getCurrentProject indexes element 0, so it is only called when the list
                        // has at least one entry. initPage still runs either way to set the
                        // approval row's visibility.
                        if (projectList != null && projectList.size() > 0) {
                            getCurrentProject();
                        }
                        initPage();
                    } else {
                        ToastUtils.shortErrorMsg(context, errCode);
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * Chooses currentProject by the id saved under "project_group_id". For example, if the saved
     * id is "7" and the list holds ids "3" and "7", the second project is chosen. If nothing is
     * saved, or the id matches none while currentProject is still null, the first project is used
     * and its id replaces project_group_id.
     */
    private void getCurrentProject() {
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        if (!StringUtil.isNullOrEmpty(project_group_id)) {
            if (projectList != null) {
                for (int i = 0; i < projectList.size(); i++) {
                    Project project = projectList.get(i);
                    if (project_group_id.equals(project.project_group_id)) {
                        currentProject = project;
                        // Stops at the first match, so with duplicate ids the earlier project
                        // wins.
                        break;
                    }
                }
                if (currentProject == null) {
                    currentProject = projectList.get(0);
                    project_group_id = currentProject.project_group_id;
                }
            }
        } else {
            if (currentProject == null) {
                currentProject = projectList.get(0);
                project_group_id = currentProject.project_group_id;
            }
        }
    }

    //这里必须要在getDatas()获取到数据后才能执行
    private void initPage() {
        // The approval row and its divider are shown together only when the current project's
        // admin value is exactly 1. Any other value, or no project, hides both.
        if (currentProject != null && currentProject.admin == 1) {
            ll_project_approval.setVisibility(View.VISIBLE);
            v_project_approval.setVisibility(View.VISIBLE);
        } else {
            ll_project_approval.setVisibility(View.GONE);
            v_project_approval.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Repeats the whole fetch, including loadStart, after the base fragment's reload handling.
        getDatas();
    }

    private String middleHide(String text) {
        String result = "";
        if (StringUtil.isNullOrEmpty(text)) {
            return "";
        } else {
            if (text.length() > 4) {
                String hideStr = "";
                for (int i = 0; i < text.length() - 4; i++) {
                    hideStr = hideStr + "*";
                }
                result = text.substring(0, 2) + hideStr + text.substring(text.length() - 2, text.length());
            } else {
                result = text;
            }
        }
        return result;
    }

    private void showPopupWindow() {
        // Skips the work while the popup is already on screen. A dismissed popup is rebuilt, with
        // a fresh QR bitmap, on the next click.
        if (pw == null || !pw.isShowing()) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.qr_popupwindow, null);

            String qrContent = "";
            UserResult userResult = Util.getCurrentUser(context);
            qrContent = createUserQRLink(userResult.user.user_id);//加密qrcontent

            Bitmap bitmap = null;
            try {
                // If encoding fails, the bitmap stays null and the popup opens with an empty
                // image.
                bitmap = createCode(qrContent, R.mipmap.ic_launcher, BarcodeFormat.QR_CODE);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            ImageView imageview = (ImageView) contentView.findViewById(R.id.imageview);
            imageview.setImageBitmap(bitmap);

            pw = new PopupWindow(activity);
            pw.setWidth(400);
            pw.setHeight(400);
            pw.setContentView(contentView);

            pw.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            // A non-null background drawable is what lets a PopupWindow close on outside touches
            // and the back key on older Android versions. Without it, setOutsideTouchable has no
            // effect there.
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setFocusable(true);// 设置PopupWindow可获得焦点
            pw.setOutsideTouchable(true);// 设置PopupWindow外部可触摸
            pw.showAtLocation(getView(),
                    Gravity.CENTER, 0, 0);

            // Dims the whole activity window to 20% opacity while the popup is open; the dismiss
            // listener below restores it to full opacity.
            backgroundAlpha(0.2f);// 设置背景透明度

            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = activity.getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    activity.getWindow().setAttributes(lp);

                }
            });
        }
    }

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host activity's window, not of this fragment's view, so every
        // view in the activity fades together.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0(完全透明)~1.0(完全不透明)
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Builds the QR payload by appending the DES ciphertext of the user id, produced by DesUtils,
     * to a fixed base address.
     */
    private String createUserQRLink(String userid) {
        String QRaddress = "http://www.company.example/show/";
        String cipherID = DesUtils.encryptDES(userid, "CHANGEME");
        return QRaddress + cipherID;
    }

    /**
     * The logo occupies a square of 2 × 30 = 60 pixels at the centre of the code.
     */
    private static final int IMAGE_HALFWIDTH = 30;//宽度值，影响中间图片大小

    /**
     * 生成二维码
     *
     * @param content
     * @param logo
     * @param format
     * @return
     * @throws WriterException
     */
    public Bitmap createCode(String content, int logo, BarcodeFormat format) throws WriterException {
        Matrix m = new Matrix();
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        Drawable drawable = context.getResources().getDrawable(logo);
        BitmapDrawable bmpDr = (BitmapDrawable) drawable;
        Bitmap mBitmap = bmpDr.getBitmap();
        // The scale factors bring the logo to 60×60 pixels whatever its size. For example, a
        // 144×144 launcher icon gives 60 / 144 ≈ 0.417 on each axis.
        float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
        float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();
        m.setScale(sx, sy);//设置缩放信息
        //将logo图片按martix设置的信息缩放
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight(), m, false);

        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable hst = new Hashtable();
        // The UTF-8 hint lets non-ASCII content be encoded. The result is a 400×400 module matrix
        // that matches the popup's 400×400 size.
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = writer.encode(content, format, 400, 400, hst);


        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;

        //二维码像素数组，中间区域填充logo，其余用黑白填充
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With a 400-wide matrix, halfW is 200, so the strict bounds select x values from
                // 171 to 229. These map to logo columns 1 to 59, which keeps them inside the
                // 60-pixel bitmap; rows are handled the same way.
                if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                        && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                    pixels[y * width + x] = mBitmap.getPixel(x - halfW
                            + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    // Pixels outside the logo square copy the matrix bit: set bits become black
                    // and clear bits become white.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The pixels array is row-major with a stride of width, matching the y * width + x
        // indexing used when filling it.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    //跳项目组后，回调函数
    @Override
    public void onRefreshFragment(List<Object> list) {
        // Takes the first element of the list as the newly selected project without checking it.
        // An empty list or a non-Project element would throw here.
        currentProject = (Project) list.get(0);
        initPage();
    }
}
