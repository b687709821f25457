/*
 * Shows another user's profile, looked up by the id passed in the otherUserId extra, and lets the
 * viewer send a friend request or view a QR code. onCreate reads the extra, binds the views and
 * starts the GET, then attaches the click listeners. The parsed user fills the name and avatar,
 * and the add button appears when is_friend is not 1. The add button sends a contact request
 * through EMContactManager on a worker thread; back on the UI thread it caches the user in UserDao
 * and closes the page. The QR view encodes a link built from the DES-encrypted id as a QR image
 * with the app icon in the centre, shown in a popup that dims the window.
 */
package com.bralarel.ejianli.addresslist;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.util.DesUtils;
import com.easemob.chat.EMContactManager;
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

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  展示人详情
 */
public class PersonDetailByPhone extends BaseActivity {
    /**
     * Kept so that taps while the popup is visible do not open a second one.
     */
    private PopupWindow pw;
    private Button btn_add;
    private TextView tv_name;
    private CircleImageView civ;
    private ImageView iv_qr_code;
    private RelativeLayout rl_layout;
    private String loginID;
    /**
     * Parsed from the profile response; null until getData succeeds.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_person_detail_by_phone);

        // Order matters: fetchIntent supplies the loginID that getData uses, and bindView finds
        // the views that getData's callback fills and bindListener attaches to.
        fetchIntent();
        bindView();
        getData();
        bindListener();
    }

    private void bindListener()
    {
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses user_id from the parsed profile; the button only becomes visible after
                // initData has set user.
                addFriend(user.user_id);
            }
        });

        iv_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    private void showPopupWindow() {
        // A new popup, with a freshly rendered QR bitmap, is built each time none is visible.
        if (pw == null || !pw.isShowing()){
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.qr_popupwindow, null);

            String qrLink = createUserQRLink(loginID);

            Bitmap mBitmap = null;
            // If encoding throws, mBitmap stays null and the popup shows an empty image.
            try {
                mBitmap = createCode(qrLink, R.mipmap.ic_launcher,
                        BarcodeFormat.QR_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView imageview = (ImageView) contentView.findViewById(R.id.imageview);
            imageview.setImageBitmap(mBitmap);
            pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A non-null background drawable lets touches outside the popup dismiss it.
            pw.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
            pw.setTouchable(true);
            pw.setOutsideTouchable(true);
            pw.showAtLocation(rl_layout, Gravity.CENTER, 0,0);
            // Dims the activity window to 20% while the popup shows; the dismiss listener restores
            // full opacity.
            backgroundAlpha(0.2f);
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * 设置屏幕背景透明
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha=bgAlpha;
        getWindow().setAttributes(lp);

    }
    /*
     * 加入二维码logo
     */
    private static final int IMAGE_HALFWIDTH = 30;

    public Bitmap createCode(String content, int logo, BarcodeFormat barcodeFormat) throws WriterException {
        Matrix m = new Matrix();
        if (context==null){
            context=getApplicationContext();
        }
        Drawable drawable=context.getResources().getDrawable(logo);
        BitmapDrawable bd =(BitmapDrawable)drawable;
        Bitmap mBitmap =bd.getBitmap();
        // The scale factors map the logo to 60 by 60 pixels whatever its size, e.g. a 144-pixel
        // icon gives 60/144 ≈ 0.417.
        float sx = (float) 60 / mBitmap.getWidth();
        float sy = (float) 60 / mBitmap.getHeight();
        m.setScale(sx, sy);//设置缩放信息
        //将logo图片按martix设置的信息缩放
        mBitmap = Bitmap.createBitmap(mBitmap, 0,0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");//设置字符编码
        // Asks for 400 by 400; the loops below use the size of the returned matrix.
        BitMatrix matrix = writer.encode(content, barcodeFormat, 400, 400,
                hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        // Row-major buffer: pixel (x, y) is stored at index y * width + x.
        int[] arrayOfPixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The bounds are strict. With width 400, halfW is 200, so x runs 171 to 229 and
                // the logo column x - 200 + 30 runs 1 to 59, inside the 60-pixel logo; y works the
                // same way.
                if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                        && y > halfH - IMAGE_HALFWIDTH
                        && y < halfH + IMAGE_HALFWIDTH) {
                    //该位置用于存放图片信息
                    //记录图片每个像素信息
                    arrayOfPixels[y * width + x] = mBitmap.getPixel(x - halfW
                            + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    // Set modules become opaque black 0xff000000; unset ones become -1, every ARGB
                    // bit set, which is opaque white.
                    if (matrix.get(x, y)) {
                        arrayOfPixels[y * width + x] = 0xff000000;
                    } else {
                        arrayOfPixels[y * width + x] = -1;
                    }
                }

            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // A stride of width matches the row-major layout of arrayOfPixels.
        bitmap.setPixels(arrayOfPixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    private String createUserQRLink(String userid)
    {
        // The link is this prefix followed by the id encrypted with DesUtils.encryptDES.
        String QRaddress = "http://www.qrlink.example/show/";
        String cipherID = DesUtils.encryptDES(userid, "CHANGEME");
        return QRaddress+cipherID;
    }

    private void addFriend(final int userId){
        // addContact runs off the UI thread; the toast, the DAO write and finish are posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UtilLog.e("tag", "正在加好友...");
                    // The second argument is the greeting text sent with the request.
                    EMContactManager.getInstance().addContact(userId + "", "加个好友吧");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ToastUtils.imgmsg(context,"申请已发送",true);

                                UserDao dao = new UserDao(context);
                                // Stores the target's id, picture and name in UserDao before the
                                // page closes.
                                dao.addUser(userId+"",user.user_pic,user.name);
                                finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the toast shows the string resource followed by the
                            // exception message.
                            String s1 = getResources().getString(R.string.Request_add_buddy_failure);
                            Toast.makeText(getApplicationContext(), s1 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }


            }
        }).start();
    }

    private void initData()
    {
        if (user != null){
            setBaseTitle(context.getString(R.string.personnel_details));
            setLeftVisible(View.VISIBLE);
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(R.drawable.people);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
            bitmapUtils.display(civ,user.user_pic);
            tv_name.setText(user.name);

            // Any value other than 1 reveals the add button; otherwise the button keeps its layout
            // visibility.
            if (user.is_friend != 1)
            {
                btn_add.setVisibility(View.VISIBLE);
            }

        }else {
            loadNoData();
        }
    }

    private void getData()
    {
        loadStart();
        // loginID is sent both in the path and as the user_id query parameter.
        final String userByLoginID = ConstantUtils.getUserByLoginID + "/" + loginID;
        final HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        Util.putRequestParamsHeader(context,requestParams);
        requestParams.addQueryStringParameter("user_id", loginID);
        httpUtils.send(HttpRequest.HttpMethod.GET, userByLoginID, requestParams,  new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called before parsing; the branches below may still switch to the no-data or
                // no-network state.
                loadSuccess();
                UtilLog.e("TAG","responseInfo="+responseInfo.result.toString());
                String str = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String errcode = jsonObject.getString("errcode");
                    // getJSONObject throws if msg is missing or not an object, which lands in the
                    // catch and shows the no-network state.
                    JSONObject object = jsonObject.getJSONObject("msg");
                    if (errcode.equals("200") && object != null){
                        String user = object.getString("user");
                        // An empty user string shows the no-data state; otherwise Gson parses it
                        // into User and initData displays it.
                        if (!StringUtil.isNullOrEmpty(user)) {
                            PersonDetailByPhone.this.user = JsonUtils.ToGson(user, User.class);
                            initData();
                        } else {
                            loadNoData();
                        }
                    }else {
                        // Codes other than "200" show the no-network state and toast the errcode.
                        loadNonet();
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }


    private void bindView()
    {
        rl_layout =(RelativeLayout)findViewById(R.id.activity_detail);
        btn_add  = (Button)findViewById(R.id.btn_add);
        civ = (CircleImageView)findViewById(R.id.civ);
        tv_name = (TextView)findViewById(R.id.tv_name);
        iv_qr_code = (ImageView)findViewById(R.id.iv_qr_code)
        ;
    }

    private void fetchIntent()
    {
        // Value of the otherUserId extra, used in the request path, as a query parameter and as
        // the QR content.
        loginID = getIntent().getStringExtra("otherUserId");


    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // BaseActivity's reload action repeats the profile request.
        getData();
    }

    /**
     * 此陌生人信息
     */
    class User implements Serializable
    {
        /**
         * Gson fills these fields from the matching keys of the user object; initData compares
         * is_friend with 1.
         */
        int is_friend;
        String name;
        int status;
        int user_id;
        String user_pic;
    }
}
