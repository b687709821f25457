/*
 * Loads one notice from the server by id, shows it read-only, and lets the current user approve,
 * reject, sign, reply to or review it. onCreate reads the id, notice type, user level and unit
 * name, then calls getDatas; its success callback stores the parsed notice in informDetails and
 * calls initPages. initPages decides which status text, operate bar, title-bar action, attachment
 * rows and signature blocks to show, based on the notice status and on whether the user's unit
 * sent or received the notice. User actions either post multipart requests that reload through
 * getDatas on success, or start other screens whose results return to onActivityResult by request
 * code. informDetails stays null until the first successful load, and several click handlers read
 * it directly.
 */
package com.bralarel.ejianli.ui.jlhl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.MuPDFActivity;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.base.project.historydata.SharePeople;
import com.bralarel.ejianli.bean.NoticeDetailInfo;
import com.bralarel.ejianli.bean.ShareMessage;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BaseEditActivity;
import com.bralarel.ejianli.ui.BaseSignatureActivity;
import com.bralarel.ejianli.ui.NoticeReplyActivity;
import com.bralarel.ejianli.ui.OutPutActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.AnimationUtil;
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
import com.bralarel.ejianli.view.FloatingDraftButton;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen instance serves every notice type; informType from the launching intent selects the
 * title, the pause-time row and the reply-work layout, while the server status held in pageType
 * selects the available actions.
 */
public class ZonjianInformDetailsActivity extends BaseActivity {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. getSignature
     * also passes TO_SIGN1 to TO_SIGN4 as request codes to the drawing screen, so drawn and
     * downloaded signatures reach the same kind of branch. Only distinctness matters for the
     * switch, so any new code must not reuse one of these values.
     */
    private final static int TO_XIANGCE = 0;// 去相册
    private final static int TO_ZHAOXIANGJI = 1;// 去照相机
    private final static int TO_PDF_SIGN = 2;// 去签名笔记本
    private final static int TO_REPLY = 3;// 去回复通知图片
    private final static int REPLY_FILE = 4;// 去回复通知pdf文件
    private static final int TO_SIGN1 = 5;// 总监理工
    private static final int TO_SIGN2 = 6;// 监理工程师
    private static final int TO_SIGN3 = 7;// 整改
    private static final int TO_SIGN4 = 8;// 签发
    private static final int TO_OUTPUT = 10;// 移到OutputActivity


    /**
     * The snake_case views below are looked up by hand in bindViews. Several share an id with a
     * ButterKnife field, for example iv_sign1 and ivSign1 both resolve R.id.iv_sign1, so both
     * names reach the same widget and a change made through one shows through the other.
     */
    private ImageView iv_sign1;// 上传签名
    private ImageView iv_sign_icon1;// 签名图标
    private LinearLayout ll_fujian;// 附件item的父布局
    private ImageView iv_sign_icon;// 上传签名
    private ImageView iv_sign;// 上传签名
    private TextView tv_management;
    private TextView tv_management1;
    /**
     * Read from the "informType" extra with default 0. Any value outside 1 to 4 gets the generic
     * title. It is also forwarded to OutPutActivity and NoticeReplyActivity.
     */
    private int informType;// 通知类型 1:工作联络单,2：监理通知单，3：工程暂停令,4:其他
    private String notice_id;// 通知id
    /**
     * User level from preferences. initPages runs Integer.parseInt on it, so it must hold an
     * integer string before a notice loads; level 2 unlocks the operate bar and the review action.
     */
    private String type;// 用户身份
    /**
     * Overwritten with informDetails.getStatus() on each load. initPages branches on values 0
     * through 6, onRight1Click on 1, 3, 4 and 6, and the PDF tile click on 2.
     */
    private int pageType = 0;// 0:未提交1：已提交 2:已销项
    private EditText et_inform_title;// 标题
    private LinearLayout ll_inform_zhuanye;// 专业
    private TextView tv_inform_content_tag;// 内容标签
    private EditText et_inform_content;// 通知内容
    private LinearLayout ll_important_level;// 重要程度
    private TextView tv_sender;// 发送人
    private TextView tv_coper;// 抄送人
    private TextView tv_state;// 状态标签

    private LinearLayout ll_opetate;// 操作
    private TextView tv_reject;// 拒绝
    private TextView tv_pass;// 通过
    private ImageView iv_add_img;// 图片添加页面
    private LinearLayout ll_template;// 整改通知单模板
    private HorizontalScrollView hsv_template;// 整改通知单模板
    private LinearLayout ll_inform_img_list;// 存放通知图片的父布局
    private HorizontalScrollView hsv_img_list;// 存放第图片的父布局
    private LinearLayout ll_img_parent;// 照片item的父容器
    /**
     * Only set when the screen is opened without a "notice_id" extra; its car id then becomes
     * notice_id.
     */
    private ShareMessage sharemessage;
    private TextView tv_start_time;// 开始时间
    private TextView tv_unit_name;
    private TextView tv_unit_name1;
    /**
     * Held in a field so the item-click handler built inside addPdfImageView can dismiss the
     * dialog it belongs to.
     */
    private Dialog selectDialog;
    private ImageView iv_notice_reply;// 回复文件
    private TextView tv_reply_company;//回复单位
    private TextView tv_reply_time;//回复时间
    private String unitName;//所分担的单位名字
    /**
     * Each successful load refills these copies of replyMimes and outputMimes. showReplyFujian and
     * showOutPutFujian read informDetails directly rather than these lists.
     */
    private List<NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity> reply = new ArrayList<>();
    private List<NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes> output = new ArrayList<>();

    /**
     * Signature image files collected by the TO_SIGN1 and TO_SIGN2 paths, both drawn and
     * downloaded. sendInform uploads the whole list as the "sign" part. TO_SIGN3 and TO_SIGN4 only
     * display their image and add nothing here.
     */
    private List<File> signFile = new ArrayList<File>();

    /**
     * Set from the PDF tile last tapped, then sent with the signed PDF in the TO_PDF_SIGN upload,
     * so it always names the most recently tapped file.
     */
    private int notice_mime_id;// 选取的pdf文件

    // 通知附件的地址列表
    private ArrayList<String> xlsUrlList = new ArrayList<String>();
    private ArrayList<String> docUrlList = new ArrayList<String>();
    /**
     * All of these are cleared and refilled in initPages from informDetails.mimes. Type 1 feeds
     * the thumbnail strip, type 11 feeds imgUrlList1, and type 12 goes into both pdfUrlList, which
     * holds URLs for the list viewer, and pdfFileList, which keeps whole entries so tiles can
     * reach notice_mime_id and name.
     */
    private List<String> imgUrlList = new ArrayList<String>();
    private ArrayList<String> imgUrlList1 = new ArrayList<String>();
    private ArrayList<String> pdfUrlList = new ArrayList<String>();
    List<NoticeDetailInfo.MsgEntity.NoticeEntity.MimesEntity> pdfFileList = new ArrayList<>();

    /**
     * 附件的item
     */
    @BindView(R.id.ll_fucha_parent)
    LinearLayout llFuchaParent;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.et_output_content)
    EditText etOutputContent;
    @BindView(R.id.tv_output_time)
    TextView tvOutputTime;
    @BindView(R.id.ll_output)
    LinearLayout llOutput;
    @BindView(R.id.ll_reply)
    LinearLayout llReply;
    @BindView(R.id.ll_output_item_zongjian_inform_details)
    LinearLayout llOutputItemZongjianInformDetails;
    @BindView(R.id.ll_output_parent_zongjian_inform_details)
    LinearLayout llOutputParentZongjianInformDetails;
    @BindView(R.id.ll_fujian_item_zongjian_inform_details)
    LinearLayout llFujianItemZongjianInformDetails;

    /**
     * 工作联络单的回复
     */
    @BindView(R.id.ll_reply_parent)
    LinearLayout llReplyParent;
    @BindView(R.id.tv_reply_time)
    TextView tvReplyTime;
    @BindView(R.id.et_reply_content)
    EditText etReplyContent;
    /**
     * Hand-bound twins of the hsvPdf, llParentPdf and llPdf ButterKnife fields; addPdfImageView
     * and initPages use these names.
     */
    private HorizontalScrollView hsv_pdf;
    private LinearLayout ll_parent_pdf;
    private LinearLayout ll_pdf;

    /**
     * Starts empty and is set only by the reject dialog. sendInform sends it as reject_reason on
     * every call, including a pass.
     */
    String reason = new String();// 拒绝原因

    @BindView(R.id.tv_state_zongjian_inform_details)
    TextView tvStateZongjianInformDetails;// 状态标签
    @BindView(R.id.ll_opetate_zongjian_inform_details)
    LinearLayout llOpetateZongjianInformDetails;// 操作
    @BindView(R.id.tv_reject_zongjian_inform_details)
    TextView tvRejectZongjianInformDetails;// 拒绝
    @BindView(R.id.tv_pass_zongjian_inform_details)
    TextView tvPassZongjianInformDetails;// 通过
    @BindView(R.id.iv_add_img_zongjian_inform_details)
    ImageView ivAddImgZongjianInformDetails;// 图片添加页面
    @BindView(R.id.ll_inform_img_list_zongjian_inform_details)
    LinearLayout llInformImgListZongjianInformDetails;// 存放通知图片的父布局
    @BindView(R.id.hsv_img_list_zongjian_inform_details)
    HorizontalScrollView hsvImgListZongjianInformDetails;// 存放第图片的父布局
    @BindView(R.id.ll_img_parent_zongjian_inform_details)
    LinearLayout llImgParentZongjianInformDetails;// 照片item的父容器
    @BindView(R.id.hsv_pdf_zongjian_inform_details)
    HorizontalScrollView hsvPdfZongjianInformDetails;
    @BindView(R.id.ll_pdf_zongjian_inform_details)
    LinearLayout llPdfZongjianInformDetails;
    @BindView(R.id.ll_parent_pdf_zongjian_inform_details)
    LinearLayout llParentPdfZongjianInformDetails;
    /**
     * These three buttons are registered with the draft button inside initPages, so the menu only
     * fills after a notice has loaded.
     */
    @BindView(R.id.fab_menu_2)
    FloatingActionButton floatingActionButton2;
    @BindView(R.id.fab_menu_1)
    FloatingActionButton liveness;
    @BindView(R.id.floatingActionButton_3)
    FloatingActionButton floatingActionButton3;
    @BindView(R.id.fab_menu)
    FloatingDraftButton floatingDraftButton;
    @BindView(R.id.tv_sender_zongjian_inform_details)
    TextView tvSenderZongjianInformDetails;
    @BindView(R.id.tv_coper_zongjian_inform_details)
    TextView tvCoperZongjianInformDetails;
    @BindView(R.id.iv_notice_reply)
    ImageView ivNoticeReply;
    @BindView(R.id.rl_zongjian)
    RelativeLayout rlZongjian;
    @BindView(R.id.ll_reply_work_1)
    LinearLayout llReplyWork1;
    @BindView(R.id.tv_unit_name4)
    TextView tvUnitName4;
    @BindView(R.id.rl_zongjian_des)
    RelativeLayout rlZongjianDes;
    @BindView(R.id.tv_unit_name1)
    TextView tvUnitName1;
    @BindView(R.id.iv_sign1)
    ImageView ivSign1;
    @BindView(R.id.tv_management1)
    TextView tvManagement1;
    @BindView(R.id.rl_manager_qianzi)
    RelativeLayout rlManagerQianzi;
    @BindView(R.id.tv_unit_name2)
    TextView tvUnitName2;
    @BindView(R.id.tv_management2)
    TextView tvManagement2;
    @BindView(R.id.rl_fucha_qianzi)
    RelativeLayout rlFuchaQianzi;
    @BindView(R.id.rl_zhenggai)
    RelativeLayout rlZhenggai;
    @BindView(R.id.ll_fujian_parent_zongjian_inform_details)
    LinearLayout llFujianParentZongjianInformDetails;
    @BindView(R.id.ll_fujian_zongjian_inform_details)
    LinearLayout llFujianZongjianInformDetails;
    @BindView(R.id.rl_manager)
    RelativeLayout rlManager;
    @BindView(R.id.rl_output)
    RelativeLayout rlOutput;
    @BindView(R.id.tv_management4)
    TextView tvManagement4;
    @BindView(R.id.tv_management5)
    TextView tvManagement5;
    @BindView(R.id.tv_management)
    TextView tvManagement;
    @BindView(R.id.iv_sign)
    ImageView ivSign;
    @BindView(R.id.iv_sign4)
    ImageView ivSign4;
    @BindView(R.id.iv_sign5)
    ImageView ivSign5;
    @BindView(R.id.iv_sign2)
    ImageView ivSign2;
    @BindView(R.id.rl_output_qianzi)
    RelativeLayout rlOutputQianzi;
    @BindView(R.id.rl_zhenggai_qianzi)
    RelativeLayout rlZhenggaiQianzi;
    @BindView(R.id.ll_reply_work)
    LinearLayout ll_reply_work;
    @BindView(R.id.ll_reply_work_des)
    LinearLayout llReplyWorkDes;
    @BindView(R.id.tv_unit_name)
    TextView tvUnitName;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.tv_unit1)
    TextView tvUnit1;
    @BindView(R.id.tv_unit2)
    TextView tvUnit2;
    @BindView(R.id.tv_unit4)
    TextView tvUnit4;

    @BindView(R.id.ll_inform_zhuanye_zongjian_inform_details)
    LinearLayout llInformZhuanyeZongjianInformDetails;
    @BindView(R.id.ll_important_level_zongjian_inform_details)
    LinearLayout llImportantLevelZongjianInformDetails;
    @BindView(R.id.et_inform_title)
    EditText etInformTitle;
    @BindView(R.id.et_inform_content)
    EditText etInformContent;
    @BindView(R.id.tv_inform_content_tag)
    TextView tvInformContentTag;
    @BindView(R.id.iv_sign_icon)
    ImageView ivSignIcon;
    @BindView(R.id.iv_sign_icon1)
    ImageView ivSignIcon1;
    @BindView(R.id.iv_sign_icon5)
    ImageView ivSignIcon5;
    @BindView(R.id.iv_sign_icon4)
    ImageView ivSignIcon4;
    @BindView(R.id.iv_sign_icon2)
    ImageView ivSignIcon2;


    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;
    private EditText et_inform_position;
    @BindView(R.id.edt_notice_num)
    EditText edtNoticeNum;
    @BindView(R.id.edt_work_project)
    EditText edtWorkProject;
    @BindView(R.id.edt_work_content)
    EditText edtWorkContent;
    @BindView(R.id.edt_notice_num_1)
    EditText edtNoticeNum1;

    /**
     * The notice being shown. It stays null until getDatas succeeds, and the share, preview and
     * title-bar handlers dereference it without a check.
     */
    private NoticeDetailInfo.MsgEntity.NoticeEntity informDetails;

    /**
     * The call order matters. fetchIntent must run before initDatas, which needs informType, and
     * before getDatas, which needs notice_id. bindViews must run before initDatas, because type 3
     * uses ll_pause_time, and before bindListeners, which attaches to the hand-bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.zongjian_inform_details_new);
        ButterKnife.bind(this);
        fetchIntent();
        bindViews();
        initDatas();
        getDatas();
        bindListeners();
    }

    /***
     * 设置头部
     */
    private void initDatas() {
        // Type 3 is the only type that also reveals the pause-time row. Everything else, including
        // the default 0, only changes the title text.
        if (informType == 1) {
            setBaseTitle("工作联系函详情");
        } else if (informType == 2) {
            setBaseTitle("监理通知详情");
        } else if (informType == 3) {
            ll_pause_time.setVisibility(View.VISIBLE);
            setBaseTitle("工作暂停令详情");
        } else if (informType == 4) {
            setBaseTitle("其他通知详情");
        } else {
            setBaseTitle("通知详情");
        }
    }

    /***
     * 获取后台传输数据
     */
    private void fetchIntent() {
        // The stored unit name is compared with the sender and receiver unit names in initPages
        // and onRight1Click to decide the user's role on this notice.
        type = SpUtils.getInstance(context).get("userlevel", "");
        unitName = SpUtils.getInstance(context).get("unit_name", "");
        Intent intent = getIntent();
        informType = intent.getIntExtra("informType", 0);
        notice_id = intent.getStringExtra("notice_id");
        // With no "notice_id" extra, the id comes from the serialized "car_rtf" extra instead, so
        // the screen can be opened from a shared item.
        if (notice_id == null) {
            sharemessage = (ShareMessage) intent.getSerializableExtra("car_rtf");
            notice_id = sharemessage.getCar_id();
        }
    }

    /***
     * 布局的对应id
     */
    private LinearLayout ll_pause_time;// 开始工程时间布局
    /**
     * Plain findViewById lookups run after ButterKnife.bind. ll_pause_time is declared just above
     * this method but is otherwise an ordinary view field.
     */
    private void bindViews() {
        ll_pause_time = (LinearLayout) findViewById(R.id.ll_pause);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        et_inform_position = (EditText) findViewById(R.id.et_inform_position);
        et_inform_title = (EditText) findViewById(R.id.et_inform_title);
        ll_inform_zhuanye = (LinearLayout) findViewById(R.id.ll_inform_zhuanye_zongjian_inform_details);
        tv_inform_content_tag = (TextView) findViewById(R.id.tv_inform_content_tag);
        et_inform_content = (EditText) findViewById(R.id.et_inform_content);
        ll_important_level = (LinearLayout) findViewById(R.id.ll_important_level_zongjian_inform_details);
        ll_fujian = (LinearLayout) findViewById(R.id.ll_fujian_zongjian_inform_details);
        tv_state = (TextView) findViewById(R.id.tv_state_zongjian_inform_details);
        ll_opetate = (LinearLayout) findViewById(R.id.ll_opetate_zongjian_inform_details);
        tv_reject = (TextView) findViewById(R.id.tv_reject_zongjian_inform_details);
        tv_pass = (TextView) findViewById(R.id.tv_pass_zongjian_inform_details);
        iv_add_img = (ImageView) findViewById(R.id.iv_add_img_zongjian_inform_details);
        ll_template = (LinearLayout) findViewById(R.id.ll_template_zongjian_inform_details);
        hsv_template = (HorizontalScrollView) findViewById(R.id.hsv_template_zongjian_inform_details);
        ll_inform_img_list = (LinearLayout) findViewById(R.id.ll_inform_img_list_zongjian_inform_details);
        hsv_img_list = (HorizontalScrollView) findViewById(R.id.hsv_img_list_zongjian_inform_details);
        ll_img_parent = (LinearLayout) findViewById(R.id.ll_img_parent_zongjian_inform_details);
        tv_sender = (TextView) findViewById(R.id.tv_sender_zongjian_inform_details);
        tv_coper = (TextView) findViewById(R.id.tv_coper_zongjian_inform_details);
        ll_parent_pdf = (LinearLayout) findViewById(R.id.ll_parent_pdf_zongjian_inform_details);
        hsv_pdf = (HorizontalScrollView) findViewById(R.id.hsv_pdf_zongjian_inform_details);
        ll_pdf = (LinearLayout) findViewById(R.id.ll_pdf_zongjian_inform_details);
        tv_management1 = (TextView) findViewById(R.id.tv_management1);
        tv_management = (TextView) findViewById(R.id.tv_management);
        iv_sign1 = (ImageView) findViewById(R.id.iv_sign1);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        iv_sign_icon = (ImageView) findViewById(R.id.iv_sign_icon);
        iv_sign_icon1 = (ImageView) findViewById(R.id.iv_sign_icon1);
        iv_notice_reply = (ImageView) findViewById(R.id.iv_notice_reply);
    }

    /***
     * 设置控件的监听
     */
    private void bindListeners() {

        // Each of the four signature buttons passes its own request code. getSignature first tries
        // the account's stored signature and opens the drawing screen only when none can be
        // fetched.
        iv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignature(TO_SIGN1);
            }
        });

        iv_sign1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignature(TO_SIGN2);
            }
        });
        // ivSign2 and ivSign4 are ButterKnife fields, unlike iv_sign and iv_sign1 above. Their
        // results only update the preview images and add nothing to signFile.
        ivSign2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignature(TO_SIGN3);
            }
        });
        ivSign4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignature(TO_SIGN4);
            }
        });


        // isDraftable is checked before slideButtons runs, so the icon shown reflects the state
        // being left rather than the one entered.
        floatingDraftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatingDraftButton.isDraftable()) {
                    floatingDraftButton.setImageResource(R.drawable.button_close);
                } else {
                    floatingDraftButton.setImageResource(R.drawable.button_open);
                }
                AnimationUtil.slideButtons(ZonjianInformDetailsActivity.this, floatingDraftButton);
            }
        });

        // Previews the notice's type-2 attachment. The loop keeps overwriting url, so the last
        // matching entry wins, and if there is none an empty url is passed.
        liveness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
                Intent intent = new Intent(ZonjianInformDetailsActivity.this, FilePrePrintfViewActivity.class);
                for (int i = 0; i < informDetails.mimes.size(); i++) {
                    if (informDetails.mimes.get(i).type == 2) {
                        url = informDetails.mimes.get(i).getMime();
                    }
                }
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // Hands the notice title, id and content plus the project group id from preferences to the
        // share picker. The share type sent is the fixed string "0".
        floatingActionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String car_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
                Intent intent = new Intent(ZonjianInformDetailsActivity.this, SharePeople.class);
                intent.putExtra("car_title", informDetails.getTitle());//分享的标题
                intent.putExtra("car_type", "0");//分享的类型
                intent.putExtra("car_id", informDetails.getNotice_id()+"");//分享的文件ID
                intent.putExtra("car_group_id", car_group_id);//项目组ID
                intent.putExtra("car_content", informDetails.getContent());//分享的内容
                startActivity(intent);
            }
        });

        // 通过
        tv_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendInform(1);
            }
        });

        // 拒绝
        tv_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // getDatas runs right away, while the reject dialog is still open, not after the
                // reject request finishes.
                showRejectDialog();
                getDatas();
            }
        });

        // 添加照片
        iv_add_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSelectPhotoDialog();
            }
        });

        //回复文件预览
        iv_notice_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same last-match rule as the preview button, applied to replyMimes entries of
                // type 3.
                String url = "";
                Intent intent = new Intent(ZonjianInformDetailsActivity.this, ReplyNoticeViewActivity.class);
                for (int i = 0; i < informDetails.replyMimes.size(); i++) {
                    if (informDetails.replyMimes.get(i).type == 3) {
                        url = informDetails.replyMimes.get(i).getMime();
                    }
                }
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    /****
     * 获取数据
     */
    private void getDatas() {
        // 发送请求
        String token = SpUtils.getInstance(getApplication()).get("token", null);
        // The notice id goes both into the URL path and into the query string, with the stored
        // token sent as the Authorization header.
        String url = ConstantUtils.getNoticeDetail + notice_id;
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("notice_id", notice_id);
        // xUtils runs the callbacks on the main thread, which is why they touch views directly.
        // loadNonet shows the reload state, and tapping it calls onReloadClick, which calls this
        // method again.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tagF", msg);
                ToastUtils.shortgmsg(context, "网络请求失败，请检查网络是否连接");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    // errcode arrives as a string and is parsed to an int here, while sendInform
                    // and getSignature compare the string with "200".
                    if (Integer.parseInt(errcode) == 200) {
                        loadSuccess();
                        Gson gson = new Gson();
                        NoticeDetailInfo noticeDetailInfo = new NoticeDetailInfo();
                        noticeDetailInfo = gson.fromJson(responseInfo.result, NoticeDetailInfo.class);
                        // The thumbnail strip and picList are cleared together before initPages
                        // re-adds server images. Without this each reload would duplicate
                        // thumbnails, and the index tags that long-press delete relies on would
                        // stop matching picList.
                        ll_inform_img_list.removeAllViews();
                        picList.clear();
                        informDetails = noticeDetailInfo.getMsg().getNotice();
                        initPages();
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private BitmapUtils bitmapUtils;

    private void initPages() {
        // 初始状态,预加载图片
        bitmapUtils = new BitmapUtils(context);
        // The same placeholder image is used while loading and on failure, for the signature
        // images and for http thumbnails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
        // Preview and share buttons are always registered; the task button is registered only when
        // project_task_id is non-empty.
        floatingDraftButton.registerButton(liveness);
        if (!TextUtils.isEmpty(informDetails.project_task_id)) {
            floatingDraftButton.registerButton(floatingActionButton2);
        }
        floatingDraftButton.registerButton(floatingActionButton3);
        // 根据0:未提交1：已提交 2:已销项来判断显示
        pageType = informDetails.getStatus();
        // Status 0 is unprocessed. The operate bar with pass and reject appears only for user
        // level 2, who also lose the add-image button.
        if ( pageType == 0) {
            tv_state.setText("未处理");
            // Integer.parseInt throws on a non-numeric stored level, so the preference must hold a
            // number.
            if (Integer.parseInt(type) != 2){//总包单位的总监理工程师的身份
                ll_opetate.setVisibility(View.GONE);
            } else {
                ll_opetate.setVisibility(View.VISIBLE);
                iv_add_img.setVisibility(View.GONE);
            }
        } else if (pageType == 1) {// pageType == 1已发送
            // Status 1 splits by role. If the user's unit sent the notice, the label reads sent;
            // if the user's unit is the receiving unit, it reads signed-for and offers the reply
            // action. For any other unit the label text is left unchanged.
            if (unitName.equals(informDetails.unit_name)){
                tv_state.setText("已发送");
                ll_opetate.setVisibility(View.GONE);
                // For types 2 and 3 the right-side action is cleared while there is no reply
                // content. reply_content must be non-null here, since equals is called on it.
                if ( informType == 2
                        || informType == 3) {//说明类型是监理通知单和工程暂停通知单
                    if (informDetails.reply_content.equals("")) {
                        setRight1Text("");
                    }
                } else {//说明类型是工作联系单
                    // For the other types the review action is offered to the original sender,
                    // matched by stored localuserid, or to any user of level 2.
                    if (SpUtils.getInstance(context).get("localuserid", "").equals(informDetails.user_id)||
                            Integer.parseInt(type)==2){
                        // 如果是当前用户自己发送的复查功能
                        setRight1Text("复查");
                    }
                }
            }else if (unitName.equals(informDetails.reciveUnit.name)){//说明是回复该工作联系单的人
                // reciveUnit is dereferenced here without the null check used later for the
                // receiver label, so this branch assumes the notice carries a receiving unit.
                tv_state.setText("已签收");
                ll_opetate.setVisibility(View.GONE);
                setRight1Text("回复");
            }

        } else if (pageType == 2) {// 已销项
            // Status 2 is closed out. Besides hiding the operate bar, it makes PDF tiles open
            // view-only in addPdfImageView.
            tv_state.setText("已销项");
            ll_opetate.setVisibility(View.GONE);
        } else if (pageType == 3) {// 已拒绝
            // Status 3 is rejected. The chief-supervisor signature blocks are hidden and the
            // title-bar action becomes the rejection-reason viewer handled in onRight1Click.
            tv_state.setText("已拒绝");
            rlZongjianDes.setVisibility(View.GONE);
            rlZongjian.setVisibility(View.GONE);
            ll_opetate.setVisibility(View.GONE);
            setRight1Text("拒绝原因");
        } else if (pageType == 4) {// 已回复
            // Status 4 is replied. Only the sending unit's author or a level-2 user gets the
            // review action; for the receiving unit the action is cleared.
            ll_opetate.setVisibility(View.GONE);
            tv_state.setText("已回复");
            if (unitName.equals(informDetails.unit_name)){
                if (SpUtils.getInstance(context).get("localuserid", "").equals(informDetails.user_id)||
                        Integer.parseInt(type)==2){
                    setRight1Text("复查");
                }
            }else if (unitName.equals(informDetails.reciveUnit.name)){//说明是回复该工作联系单的人
                setRight1Text("");
            }
                Log.i("user_id", SpUtils.getInstance(context).get("localuserid", "") + "_____" + informDetails.user_id);
        } else if (pageType == 5) {// 待上传
            // Status 5 is waiting for upload. The label is set only for the sending unit; the
            // receiving unit just has its action cleared.
            ll_opetate.setVisibility(View.GONE);
            if (unitName.equals(informDetails.unit_name)){
                tv_state.setText("待上传");
            }else if (unitName.equals(informDetails.reciveUnit.name)){//说明是回复该工作联系单的人
                setRight1Text("");
            }
        } else if (pageType == 6) {// 已复查
            // Status 6 is reviewed. Unlike status 4, the repeat review is gated on the stored
            // user_type_id being "1", not on the author or level.
            ll_opetate.setVisibility(View.GONE);
            tv_state.setText("已复查");
            if (unitName.equals(informDetails.unit_name)){
                if ("1".equals(SpUtils.getInstance(context).getString("user_type_id",""))) {
                    setRight1Text("复查");
                }
            }else if (unitName.equals(informDetails.reciveUnit.name)){//说明是回复该工作联系单的人
                setRight1Text("");
            }
        }

        // 开始时间
        if (!StringUtil.isNullOrEmpty(informDetails.rectify_time)) {
            // rectify_time fills the start-time row, which initDatas reveals only for type 3.
            tv_start_time.setText(TimeTools.parseTime(context, informDetails.rectify_time));
        }

        // Every notice field is filled and then disabled, so the details cannot be edited on this
        // screen.
        et_inform_position.setText(informDetails.location);
        et_inform_position.setEnabled(false);
        // 设置标题
        et_inform_title.setText(informDetails.getTitle());
        et_inform_title.setEnabled(false);
        // 设置内容
        if (!informDetails.content.equals("")) {
            // Non-empty content replaces the hint or layout default; equals requires content to be
            // non-null.
            et_inform_content.setText(informDetails.content);
        }
        et_inform_content.setEnabled(false);
        // 设置接收方
        if(informDetails.reciveUnit!=null){
            // The receiver label is the one place in initPages that checks reciveUnit for null
            // before using it.
            tv_sender.setVisibility(View.VISIBLE);
            tv_sender.setText("接收方:  " + informDetails.reciveUnit.name);
        } else {
            tv_sender.setVisibility(View.GONE);
        }

        // The cc label is built with a trailing comma and then trimmed. For units A and B the loop
        // produces "抄送方:  A,B," and substring drops the last character to give "抄送方:  A,B".
        if (informDetails.ccUnits.size() > 0 ) {
            tv_coper.setVisibility(View.VISIBLE);
            String ccText = "抄送方:  ";
            for (NoticeDetailInfo.MsgEntity.NoticeEntity.CcUnits unit : informDetails.ccUnits) {
                ccText += unit.name + ",";
            }
            ccText = ccText.substring(0, ccText.length() - 1);
            tv_coper.setText(ccText + "");
        }else {
            tv_coper.setVisibility(View.GONE);
        }

        pageType = informDetails.getStatus();
        // 根据返回来的专业类型,显示相应的颜色标签,从1开始
        for (int i = 1; i < ll_inform_zhuanye.getChildCount(); i++) {
            // Child 0 is skipped. Child i turns green when i equals the specialty value and gray
            // otherwise, so specialty 3 colours the fourth child and a value of 0 or one beyond
            // the children colours none.
            TextView tv = (TextView) ll_inform_zhuanye.getChildAt(i);
            if (i == informDetails.getSpecialty()) {
                tv.setTextColor(getResources().getColor(R.color.bg_green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.font_gray));
            }
        }

        // 根据返回来的重要程度,显示相应的内容,从1开始
        for (int i = 1; i < ll_important_level.getChildCount(); i++) {
            TextView tv = (TextView) ll_important_level.getChildAt(i);
            // The level is inverted against the child order. Level 1 selects child 3, level 3
            // selects child 1, and level 4 or higher gives 0 or less, so no child is selected
            // because the loop starts at 1.
            int level = 4 - informDetails.getLevel();
            if (i == level) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }
        // 先判断图片或附件是否为空
        List<NoticeDetailInfo.MsgEntity.NoticeEntity.MimesEntity> fileList = informDetails.getMimes();
        // All lists are emptied before sorting, so a reload rebuilds them instead of appending to
        // the previous notice's entries.
        imgUrlList.clear();
        xlsUrlList.clear();
        docUrlList.clear();
        pdfUrlList.clear();
        pdfFileList.clear();
        imgUrlList1.clear();
        // Types 1, 9, 11, 12 and 13 are sorted into their lists; any other type is ignored by this
        // step.
        if (fileList.size() > 0) {
            for (NoticeDetailInfo.MsgEntity.NoticeEntity.MimesEntity file : fileList) {
                if (file.getType() == 1) {
                    imgUrlList.add(file.getMime());
                } else if (file.getType() == 9) {
                    xlsUrlList.add(file.getMime());
                } else if (file.getType() == 12) {
                    pdfFileList.add(file);
                    pdfUrlList.add(file.getMime());
                } else if (file.getType() == 13) {
                    docUrlList.add(file.getMime());
                } else if (file.getType() == 11){
                    imgUrlList1.add(file.getMime());
                }
            }
        }

        // Server images are added through addPictureImageView, so they also enter picList, but
        // their http paths block long-press deletion.
        if (imgUrlList.size() > 0) {
            ll_img_parent.setVisibility(View.VISIBLE);
            for (String url : imgUrlList) {
                addPictureImageView(url);
            }
        } else {
            ll_img_parent.setVisibility(View.GONE);
        }

        // The attachment section stays hidden unless at least one type 9, 13, 12 or 11 file
        // exists; images of type 1 do not count here.
        if (xlsUrlList.size() == 0 && docUrlList.size() == 0
                && pdfFileList.size() == 0&&imgUrlList1.size()==0) {
            llFujianParentZongjianInformDetails.setVisibility(View.GONE);
        } else {
            llFujianParentZongjianInformDetails.setVisibility(View.VISIBLE);
            // 遍历最后boolean数组
            boolean[] isExsitArr = new boolean[ll_fujian.getChildCount()];
            // The flag layout for this row is 0 for type 9, 1 for type 13, 2 for type 11 and 3 for
            // type 12, which differs from the order used by showReplyFujian. Flags up to index 3
            // are written, so the layout row needs at least four children in exactly this order.
            for (int i = 0; i < isExsitArr.length; i++) {
                isExsitArr[i] = false;
            }
            // The flags are recomputed from informDetails.mimes rather than from the lists just
            // filled, but both are read from the same data.
            for (NoticeDetailInfo.MsgEntity.NoticeEntity.MimesEntity file : informDetails.mimes) {
                if (file.type == 9) {
                    // 表格文件
                    isExsitArr[0] = true;
                } else if (file.type == 13) {
                    // doc文件
                    isExsitArr[1] = true;
                } else if(file.type==11){
                    //音频文件
                    isExsitArr[2]=true;
                }else if (file.type == 12) {
                    // pdf文件
                    isExsitArr[3] = true;
                }
            }

            // A row is shown only when its flag is set. Its click listener is attached either way,
            // but hidden rows cannot be tapped.
            for (int i = 0; i < ll_fujian.getChildCount(); i++) {
                View view = ll_fujian.getChildAt(i);
                if (isExsitArr[i] == true) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

                // Each listener captures the field lists, not copies, so a tap always shows what
                // the latest load put there.
                if (i == 0) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context,
                                    5, ZonjianInformDetailsActivity.this.xlsUrlList, null);
                        }
                    });
                } else if (i == 1) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context,
                                    3,
                                    docUrlList, null);
                        }
                    });
                } else if (i==2){
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context,
                                    0,
                                    imgUrlList1, null);
                        }
                    });
                }else if (i==3){
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.openFileListActivity(context,
                                    4,
                                    pdfUrlList, null);
                        }
                    });
                    // PDF tiles are rebuilt only inside the index-3 branch, that is, only when the
                    // attachment section is visible. ll_pdf is emptied first so a reload does not
                    // stack duplicate tiles.
                    ll_pdf.removeAllViews();
                    if (pdfFileList.size() > 0) {
                        ll_parent_pdf.setVisibility(View.VISIBLE);
                        for (int j = 0; j < pdfFileList.size(); j++) {
                            addPdfImageView(pdfFileList.get(j));
                        }
                    } else {
                        ll_parent_pdf.setVisibility(View.GONE);
                    }

                }
            }
        }
        // 设置回复的内容
        if (TextUtils.isEmpty(informDetails.reply_content)) {
            // 没有回复
            llReplyParent.setVisibility(View.GONE);
        } else {
            // The reply block appears only with non-empty reply text. Its time uses
            // TimeTools.parseTimeYmd, unlike the start time above.
            llReplyParent.setVisibility(View.VISIBLE);
            tvReplyTime.setVisibility(View.VISIBLE);
            tvReplyTime.setText("回复时间:"+TimeTools.parseTimeYmd(context, informDetails.reply_time));
            etReplyContent.setText(informDetails.reply_content);
            etReplyContent.setEnabled(false);
        }

        // A non-empty reply_time shows the reply-work block. Type 3 uses the alternate layout with
        // the notice number and project group. Types 2 and 1 use the descriptive layout, and type
        // 1 also rewrites the sentence in tv2. Type 4 leaves both inner layouts as the XML left
        // them.
        if (!TextUtils.isEmpty(informDetails.reply_time)){
            ll_reply_work.setVisibility(View.VISIBLE);
            if (informType == 3){
                ivNoticeReply.setImageResource(R.drawable.notice_rework);
                llReplyWorkDes.setVisibility(View.GONE);
                llReplyWork1.setVisibility(View.VISIBLE);
                edtNoticeNum1.setText(informDetails.num);
                edtWorkProject.setText(informDetails.project_group_name);
                edtWorkProject.setEnabled(false);
                edtNoticeNum1.setEnabled(false);
            } else if (informType==2){
                llReplyWorkDes.setVisibility(View.VISIBLE);
                llReplyWork1.setVisibility(View.GONE);
                edtWorkContent.setText(informDetails.reply_work);
                edtNoticeNum.setText(informDetails.num);
                edtWorkContent.setEnabled(false);
                edtNoticeNum.setEnabled(false);
            } else if (informType == 1){
                llReplyWorkDes.setVisibility(View.VISIBLE);
                llReplyWork1.setVisibility(View.GONE);
                tv2.setText("）号工作联系单后，已按要求完成了");
                edtWorkContent.setText(informDetails.reply_work);
                edtNoticeNum.setText(informDetails.num);
                edtWorkContent.setEnabled(false);
                edtNoticeNum.setEnabled(false);
            }

        } else{
            ll_reply_work.setVisibility(View.GONE);
        }

        // 设置复查的内容
        if (informDetails.output_content.equals("")) {
            llFuchaParent.setVisibility(View.GONE);
        } else {
            llFuchaParent.setVisibility(View.VISIBLE);
            etOutputContent.setText(informDetails.output_content);
            etOutputContent.setEnabled(false);
            // When both values are present the closing time replaces the review time, because
            // finish_dt is checked second and any non-zero value wins. finish_dt is numeric and is
            // turned into a string before formatting.
            if (informDetails.recheck_time != null) {
                tvOutputTime.setText("复查时间:"+TimeTools.parseTimeYmd(context, informDetails.recheck_time));
            }
            if (informDetails.finish_dt!=0) {
                tvOutputTime.setText("销项时间:"+TimeTools.parseTimeYmd(context, informDetails.finish_dt + ""));
            }

        }

        // The review attachments, copied into output, are shown only when outputMimes is
        // non-empty; showOutPutFujian then sets row visibility and click targets.
        if (informDetails.outputMimes.size() > 0) {//设置复查状态下的附件
            output.clear();
            output.addAll(informDetails.outputMimes);
            llOutput.setVisibility(View.VISIBLE);
            showOutPutFujian();
        } else {
            llOutput.setVisibility(View.GONE);
        }

        // The reply attachments are handled the same way through replyMimes and showReplyFujian.
        if (informDetails.replyMimes.size() > 0) {
            reply.clear();
            reply.addAll(informDetails.replyMimes);
            llFujianItemZongjianInformDetails.setVisibility(View.VISIBLE);
            showReplyFujian();
        } else {
            llFujianItemZongjianInformDetails.setVisibility(View.GONE);
        }

        // The first signature block shows the stored sign1 image. Without it, users whose stored
        // user_type_id is "1" get the sign button, and everyone else has the whole chief block
        // hidden.
        if (!informDetails.sign1.equals("")) {
            bitmapUtils.display(iv_sign_icon1, informDetails.sign1);
            tvUnitName1.setText(informDetails.unit_name);
        }else{
            if ("1".equals(SpUtils.getInstance(context).getString("user_type_id",""))) {
                ivSign1.setVisibility(View.VISIBLE);
                tvUnitName1.setText(informDetails.unit_name);
            } else {
                rlZongjianDes.setVisibility(View.GONE);
                rlZongjian.setVisibility(View.GONE);
            }
        }

        // A missing sign2 only reveals the sign button; a present one is loaded into iv_sign_icon
        // with the shared placeholder.
        if (!informDetails.sign2.equals("")){
            bitmapUtils.display(iv_sign_icon, informDetails.sign2);
        } else {
            ivSign.setVisibility(View.VISIBLE);
        }

        tvUnitName.setText(informDetails.unit_name);
        // When sign1 exists but sign2 does not, both manager rows are hidden, which overrides the
        // ivSign visibility just set.
        if (!informDetails.sign1.equals("")&&informDetails.sign2.equals("")){
            rlManager.setVisibility(View.GONE);
            rlManagerQianzi.setVisibility(View.GONE);
        }
        if (!informDetails.sign_reply.equals("")) {
            // INVISIBLE rather than GONE keeps the hidden sign button's space, so the signature
            // image does not shift position.
            ivSign2.setVisibility(View.INVISIBLE);
            rlZhenggai.setVisibility(View.VISIBLE);
            rlZhenggaiQianzi.setVisibility(View.VISIBLE);
            bitmapUtils.display(ivSignIcon2, informDetails.sign_reply);
            tvUnitName2.setText(informDetails.reciveUnit.name);
        } else {
            rlZhenggaiQianzi.setVisibility(View.GONE);
            rlZhenggai.setVisibility(View.GONE);
        }
        // A stored sign_output reveals the output signature block under the sending unit's name;
        // otherwise both output rows are hidden.
        if (!informDetails.sign_output.equals("")) {
            ivSign4.setVisibility(View.INVISIBLE);
            rlOutput.setVisibility(View.VISIBLE);
            rlOutputQianzi.setVisibility(View.VISIBLE);

            bitmapUtils.display(ivSignIcon4, informDetails.sign_output);
            tvUnitName4.setText(informDetails.unit_name);
        } else{
            rlOutput.setVisibility(View.GONE);
            rlOutputQianzi.setVisibility(View.GONE);
        }

        // A stored sign_recheck reveals its block; ivSign5 has no click listener in this screen.
        if (!informDetails.sign_recheck.equals("")) {
            ivSign5.setVisibility(View.INVISIBLE);
            rlFuchaQianzi.setVisibility(View.VISIBLE);
            bitmapUtils.display(ivSignIcon5, informDetails.sign_recheck);
        } else {
            rlFuchaQianzi.setVisibility(View.GONE);
        }
    }

    /**
     * 点击头部右边按钮; 如果状态是已回复或已复查,进入复查
     */
    @Override
    public void onRight1Click() {
        // The action text is set in initPages, but the routing here depends only on pageType and
        // unit name. Statuses 0, 2 and 5 do nothing beyond the base class.
        super.onRight1Click();
        // Statuses 4 and 6 open the review screen with the reply time, number, receiver, ids and
        // prior review text; the TO_OUTPUT result triggers a reload.
        if (pageType == 4 || pageType == 6) {
            //点击复查，传递的数据：复查时间及填写的通知编号
            Intent intent = new Intent(ZonjianInformDetailsActivity.this, OutPutActivity.class);
            intent.putExtra("reply_time",informDetails.reply_time);
            intent.putExtra("ziliao_num",informDetails.num);
            intent.putExtra("name",informDetails.reciveUnit.name);
            intent.putExtra("notice_id","" + informDetails.notice_id);
            intent.putExtra("project_group_name",informDetails.project_group_name);
            intent.putExtra("user_id",informDetails.user_id);
            intent.putExtra("output_content",informDetails.output_content);
            intent.putExtra("informType",informType);
            // Only type-1 output attachments are passed on, as a string list under the
            // "sign_recheck" key.
            ArrayList<String> listUrl = new ArrayList<>();
            for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes file : informDetails.outputMimes) {
                if (file.type == 1)
                    listUrl.add(file.mime);
            }
            // The status 1 path below sends the same key as a single string, so OutPutActivity
            // receives "sign_recheck" in two different shapes.
            intent.putStringArrayListExtra("sign_recheck",listUrl);
            Log.i("output",listUrl+"   1");
            startActivityForResult(intent,TO_OUTPUT);

        } else if (pageType == 3) {// 已拒绝
            // A rejected notice opens BaseEditActivity only to show the rejection reason, without
            // asking for a result.
            Intent intent = new Intent(context, BaseEditActivity.class);
            intent.putExtra("title", "驳回原因");
            intent.putExtra("content", informDetails.getReject_reason());
            startActivity(intent);
        } else if (pageType == 1) {// 已签收
            // With status 1, the sending unit goes to review, while the receiving unit goes to
            // NoticeReplyActivity. A user matching neither unit gets nothing.
            if (unitName.equals(informDetails.unit_name)){//自己的人就是复查功能
                Intent intent = new Intent(this, OutPutActivity.class);
                intent.putExtra("reply_time", informDetails.reply_time);
                intent.putExtra("ziliao_num", informDetails.num);
                intent.putExtra("name", informDetails.reciveUnit.name);
                intent.putExtra("notice_id", "" + informDetails.notice_id);
                intent.putExtra("project_group_name", informDetails.project_group_name);
                intent.putExtra("user_id", informDetails.user_id);
                intent.putExtra("output_content", informDetails.output_content);
                intent.putExtra("sign_recheck", informDetails.sign_recheck);
                startActivityForResult(intent, TO_OUTPUT);
            }else if (unitName.equals(informDetails.reciveUnit.name)){//说明是回复该工作联系单的人
                // The reply screen receives the notice content and number so it can fill its form.
                // Its TO_REPLY result clears the action and reloads.
                Intent intent = new Intent(this, NoticeReplyActivity.class);
                intent.putExtra("reply_time",informDetails.reply_time);
                intent.putExtra("ziliao_num",informDetails.num+"");
                intent.putExtra("content",informDetails.content);
                intent.putExtra("name",informDetails.reciveUnit.name);
                intent.putExtra("notice_id","" + informDetails.notice_id);
                intent.putExtra("project_group_name",informDetails.project_group_name);
                intent.putExtra("informType",informType);
                startActivityForResult(intent,TO_REPLY);
            }
        }
    }

    /***
     * 刷新页面
     */
    @Override
    public void onReloadClick() {
        // Reached from the no-network state set by the failure paths of getDatas; it simply
        // repeats the same request.
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 弹出输入拒绝原因的dialog
     */
    public void showRejectDialog() {
        // AlertDialog blocks the soft keyboard unless its view holds an editable field. The
        // EditText set before show makes the dialog keep input enabled, and the custom layout
        // installed afterwards reuses that window.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        EditText editText = new EditText(context);
        alertDialog.setView(editText);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width is set after show, once the window exists: screen width minus 60dp. On a
        // 1080px screen where 60dp converts to 180px, the dialog is 900px wide.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = screenWidth - Util.dip2px(context, 60);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        // setContentView replaces the placeholder EditText; the reason is read only from
        // et_base_dialog_edit.
        window.setContentView(R.layout.base_dialog_edit);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title_base_dialog_edit);
        final EditText et = (EditText) window.findViewById(R.id.et_base_dialog_edit);
        TextView tv_left_bt = (TextView) window.findViewById(R.id.tv_left_bt_base_dialog_edit);
        TextView tv_right_bt = (TextView) window.findViewById(R.id.tv_right_bt_base_dialog_edit);
        tv_left_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
        tv_right_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The trimmed text goes into the reason field before the empty check, so a blank
                // entry stores an empty reason and keeps the dialog open with a toast.
                reason = et.getText().toString().trim();
                if (StringUtil.isNullOrEmpty(reason)) {
                    ToastUtils.shortgmsg(context, "拒绝原因不能为空");
                } else {
                    alertDialog.dismiss();
                    // This progress dialog is shown and dismissed around an asynchronous call, so
                    // it closes at once; sendInform shows its own dialog for the actual request.
                    Dialog dialog = Util.createProgressDialog(context, "拒绝中...");
                    dialog.show();
                    sendInform(3);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 发送通知确认单
     */
    private void sendInform(int new_status) {
        // Builds one multipart request: the "sign" part carries every file in signFile, which may
        // be none, and the fields carry the notice id, the new status as text and the current
        // reason.
        final Dialog dialog = Util.createProgressDialog(context, "正在添加...");
        dialog.show();
        final String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.confirmNoticeAndSign;
        List<String> fileValueList = new ArrayList<String>();
        fileValueList.add("sign");

        List<List<File>> allFileList = new ArrayList<List<File>>();
        allFileList.add(signFile);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notice_id", notice_id);
        params.put("new_status", new_status + "");
        params.put("reject_reason", reason);

        // Each call creates its own Volley queue and both callbacks stop it, so queues do not pile
        // up between requests.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(
                url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", error.toString());
                Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + response);
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only the string "200" counts as success; any other errcode shows the
                    // server's msg. JSON errors are only printed, after the dialog is already
                    // dismissed.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, "发送成功");
                        // finish only schedules closing, so the statements after it still run: the
                        // operate bar is hidden and a reload starts on the closing screen.
                        finish();
                        ll_opetate.setVisibility(View.GONE);
                        getDatas();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileValueList, allFileList, params) {
            // The token is added by overriding getHeaders, because the multipart request object
            // has no separate header map here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);

    }

    /**
     * 弹出选择照片填写方式的对话框
     */
    private void showSelectPhotoDialog() {
        // The first button opens the gallery picker for any image type under TO_XIANGCE; the
        // second launches the camera under TO_ZHAOXIANGJI.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开本地图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE /* 相册 */);
            }
        }, new DialogButtonOnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断sdcard是否存在
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    // The camera intent carries no output URI, so the app gets back a small bitmap
                    // in the "data" extra, which is why the TO_ZHAOXIANGJI branch saves it itself.
                    // The string compared above is the value of Environment.MEDIA_MOUNTED.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, TO_ZHAOXIANGJI /* 照相机 */);
                }
            }
        });
    }

    /**
     * 接收各种返回信息
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判断是否成功
        if (resultCode == RESULT_OK) {
            // Results other than RESULT_OK are ignored entirely, so a cancelled reply or review
            // does not reload the notice.
            switch (requestCode) {
                case TO_XIANGCE:// 相册返回
                    // The album path is resolved by AlbumUtils and appended to the thumbnail strip
                    // as a local, deletable image.
                    String picturePath = AlbumUtils.getAlbumPath(data, context);
                    addPictureImageView(picturePath);
                    UtilLog.e("tag", "相册调用是否成功" + picturePath);
                    break;

                case TO_ZHAOXIANGJI:
                    ToastUtils.shortgmsg(context, "拍摄成功");

                    // Decoding the returned Uri's path is tried first. If that gives nothing, the
                    // thumbnail bitmap in the "data" extra is used, and with no extras the capture
                    // is reported as failed.
                    Bitmap photo = null;
                    Uri uri = data.getData();
                    if (uri != null) {
                        photo = BitmapFactory.decodeFile(uri.getPath());
                    }
                    if (photo == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            photo = (Bitmap) bundle.get("data");
                        } else {
                            Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    try {
                        // 创建文件夹操作
                        String saveDir = Environment.getExternalStorageDirectory() + "/meitian_photos";
                        // mkdir creates only the last folder, so the external storage root must
                        // already exist.
                        File dir = new File(saveDir);
                        if (!dir.exists())
                            dir.mkdir();
                        // The pattern yields 17 digits, so files are named MT, then 17 digits,
                        // then .jpg. Two saves in the same millisecond would produce the same
                        // name.
                        SimpleDateFormat t = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        String filename = "MT" + (t.format(new Date())) + ".jpg";
                        File newfile = new File(saveDir, filename);
                        FileOutputStream fileOutputStream = new FileOutputStream(newfile);
                        // JPEG at quality 100 keeps the bitmap as sharp as the format allows. The
                        // saved path then goes to the strip like an album pick.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        picturePath = newfile.getPath();
                        addPictureImageView(picturePath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastUtils.shortgmsg(context, "拍照失败");
                    }

                    break;

                // pdf签名
                case TO_PDF_SIGN:
                    // MuPDFActivity returns the signed file's local path in "path"; it is uploaded
                    // as the "file" part together with notice_id and the notice_mime_id remembered
                    // when the tile was tapped.
                    final String pdfPath = data.getStringExtra("path");
                    UtilLog.e("tag", pdfPath);
                    // 上传签名后的附件
                    final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
                    dialog.show();
                    final String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
                    String url = ConstantUtils.noticeSign;
                    List<File> flieList = new ArrayList<File>();
                    flieList.add(new File(pdfPath));

                    List<String> fileValueList = new ArrayList<String>();
                    fileValueList.add("file");

                    List<List<File>> allFileList = new ArrayList<List<File>>();
                    allFileList.add(flieList);

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("notice_id", notice_id);
                    params.put("notice_mime_id", notice_mime_id + "");

                    // Like sendInform, this uses a fresh queue that both callbacks stop.
                    final RequestQueue mQueue = Volley.newRequestQueue(context);
                    MultipartRequest request = new MultipartRequest(
                            url, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            mQueue.stop();
                            UtilLog.e("tag", error.toString());
                            ToastUtils.shortgmsg(context, "网络访问异常请检查网络后重试");
                        }
                    }, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            dialog.dismiss();
                            mQueue.stop();
                            UtilLog.e("tag", "返回的结果" + response);
                            try {
                                JSONObject json = new JSONObject(response.toString());
                                String errcode = json.getString("errcode");
                                String msg = json.getString("msg");
                                // Success only reloads the notice; the signed copy stays in the
                                // cache folder.
                                if ("200".equals(errcode)) {
                                    ToastUtils.shortgmsg(context, "上传成功");
                                    // 上传成功后,需要重新获取详情,上传附件列表才能刷新
                                    getDatas();
                                } else {
                                    ToastUtils.shortgmsg(context, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, fileValueList, allFileList, params) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();
                            headers.put("Authorization", token);
                            return headers;
                        }
                    };
                    mQueue.add(request);
                    break;

                case TO_SIGN1:
                    // A drawn signature for the first two slots is both previewed and queued in
                    // signFile for sendInform. This mirrors the download branch in getSignature,
                    // so the two must be changed together.
                    String picPath1 = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath1, iv_sign_icon);
                    signFile.add(new File(picPath1));
                    break;

                case TO_SIGN2:
                    String picPath2 = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath2, iv_sign_icon1);
                    signFile.add(new File(picPath2));
                    break;
                case TO_SIGN3:
                    // Slots 3 and 4 only preview the drawn image; it is not queued for upload.
                    String picPath3 = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath3, ivSignIcon2);
                    break;
                case TO_SIGN4:
                    String picPath4 = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath4, ivSignIcon4);
                    break;

                // Both return codes clear the title-bar action and reload, so the new status from
                // the other screen decides which action initPages restores.
                case TO_REPLY:
                case TO_OUTPUT:
                    setRight1Text("");
                    getDatas();
                    break;
            }
        }
    }

    /**
     * Paths in the same order as the children of ll_inform_img_list; each child's tag is its index
     * here. getDatas clears both together, and the delete handler keeps them aligned.
     */
    private ArrayList<String> picList = new ArrayList<String>();// 图片组

    /**
     * 为添加的图片条目设置数据
     */
    private void addPictureImageView(final String picPath) {
        // The path is recorded before the view is built, so picList.size() - 1 is this image's
        // index when the tag is set below.
        picList.add(picPath);

        View view = LayoutInflater.from(this).inflate(
                R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView is_upload = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        is_upload.setVisibility(View.GONE);
        // Each thumbnail is 60dp square with a 10dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);

        // 加载截取的图片
        ImageLoader.getInstance().displayImage("file://" + picPath, iv);
        if (picPath.startsWith("http")) {
            bitmapUtils.display(iv, picPath);
        } else{
            ImageLoader.getInstance().displayImage("file://" + picPath, iv);
        }

        ll_inform_img_list.addView(view, params);
        // The scroll is posted so it runs after the new child has been laid out; scrolling
        // immediately would stop one thumbnail short.
        handler.post(new Runnable() {
            public void run() {
                hsv_img_list.fullScroll(View.FOCUS_RIGHT);
            }
        });
        view.setTag(picList.size() - 1);
        // 长按删除图片
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除？", "否", "是", null,
                        new DialogButtonOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The index is read from the tag at delete time, not captured at
                                // creation, because earlier deletions renumber the tags.
                                int index = (Integer) view.getTag();
                                if (picPath.startsWith("http")) {
                                    // 网络图片不能删除
                                    ToastUtils.shortgmsg(context, "服务器图片不能删除");
                                } else {
                                    // Removing the child and the picList entry at the same index,
                                    // then renumbering, keeps the two aligned. With tags 0, 1 and
                                    // 2, deleting 1 leaves two views retagged 0 and 1.
                                    ll_inform_img_list.removeViewAt(index);
                                    picList.remove(index);
                                    for (int i = 0; i < ll_inform_img_list.getChildCount(); i++) {
                                        ll_inform_img_list.getChildAt(i).setTag(i);
                                    }
                                }
                            }
                        });
                return true;
            }
        });

        // 点击查看图片
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Every tap opens the full picList, both server and local images, not just the
                // tapped one.
                Util.openFileListActivity(context,
                        0, picList, null);
            }
        });
    }

    /**
     * Created when the activity is constructed on the main thread, so posted scroll tasks run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    /***
     * 添加pdf文件
     *
     * @param pdfFile
     */
    private void addPdfImageView(final NoticeDetailInfo.MsgEntity.NoticeEntity.MimesEntity pdfFile) {
        // PDF tiles reuse the upload item layout with a fixed PDF icon and the same 60dp size and
        // margin as the thumbnails.
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView is_upload = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        is_upload.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);

        // 显示pdf图标
        iv.setImageResource(R.drawable.history_pdf);

        ll_pdf.addView(view, params);
        handler.post(new Runnable() {
            public void run() {
                hsv_pdf.fullScroll(View.FOCUS_RIGHT);
            }
        });
        // The tag is the tile's position in ll_pdf; nothing in this screen reads it back.
        view.setTag(ll_pdf.getChildCount() - 1);

        // 点击查看pdf
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // notice_mime_id is set on every tap, before any choice, so the signed upload
                // refers to whichever tile was tapped last.
                notice_mime_id = pdfFile.getNotice_mime_id();
                final ArrayList<String> urlList = new ArrayList<String>();
                urlList.add(pdfFile.getMime());

                // The download target is the cache file folder plus the server-supplied name. Any
                // existing copy is deleted only when the path resolves inside that folder, so each
                // download starts from an empty file.
                String downPath = UtilVar.CACHE_ROOT_PATH + "/file/";
                File file = new File(downPath);
                Util.mkDirs(file.getAbsolutePath());
                String pdfPath = downPath + pdfFile.name;
                File myPdfFile = new File(pdfPath);
                final boolean pdfPathInDir = isInsideDir(file, myPdfFile);
                if (pdfPathInDir && myPdfFile.exists()) {
                    myPdfFile.delete();
                }

                // For a closed notice (status 2), the tile opens the read-only file list directly
                // and offers no signing.
                if(pageType==2){
                    Util.openFileListActivity(context,
                            4, urlList, null);
                    return;
                }

                List<String> list = new ArrayList<String>();
                list.add("在线浏览");
                list.add("下载并打开");
                selectDialog = Util.createSelectDialog(context, "选择通知的类型", new TypeAdapter(context, list), new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                        selectDialog.dismiss();
                        // Choice 0 hands the remote URL to any app that can view it. Choice 1
                        // downloads the file and opens it for signing.
                        if (postion == 0) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(pdfFile.getMime());
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            // A name that resolves outside the cache folder is reported as a
                            // failed download and never fetched.
                            if (!pdfPathInDir) {
                                ToastUtils.shortgmsg(context, "下载失败");
                                return;
                            }
                            final Dialog downDialog = Util.createProgressDialog(context, "正在下载...");
                            downDialog.show();
                            HttpUtils httpUtils = new HttpUtils();
                            // The download goes to the same path checked above. On success
                            // MuPDFActivity opens it under TO_PDF_SIGN, whose result uploads the
                            // signed file.
                            httpUtils.download(pdfFile.getMime(), downPath + pdfFile.name, true, false, new RequestCallBack<File>() {
                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                    downDialog.dismiss();
                                    ToastUtils.shortgmsg(context, "下载失败");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> arg0) {
                                    downDialog.dismiss();
                                    Intent intent = new Intent(context, MuPDFActivity.class);
                                    intent.putExtra("path", downPath + pdfFile.name);
                                    startActivityForResult(intent, TO_PDF_SIGN);
                                }
                            });
                        }
                    }
                });
                selectDialog.show();

            }
        });
    }

    /**
     * Containment is tested on canonical paths with a trailing separator, so a sibling folder such
     * as file2 does not count as inside file. With base /c/file/, /c/file/a.pdf is inside, while
     * /c/file/../a.pdf resolves to /c/a.pdf and is not. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /***
     * 显示回复附件
     */
    public void showReplyFujian() {
        // 遍历最后boolean数组
        boolean[] fujianArrExsit = new boolean[llFujianItemZongjianInformDetails.getChildCount()];
        // The flag order here is 0 for type 1, 1 for type 9, 2 for type 11, 3 for type 12 and 4
        // for type 13. It differs from the main attachment row, and up to index 4 is written, so
        // the reply row needs five children in this order.
        for (int i = 0; i < fujianArrExsit.length; i++) {
            fujianArrExsit[i] = false;
        }

        for (NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity file : informDetails.replyMimes) {
            if (file.type == 1) {
                // 图片文件
                fujianArrExsit[0] = true;
            } else if (file.type == 9) {
                // 表格文件
                fujianArrExsit[1] = true;
            } else if (file.type == 11) {
                // 音频文件
                fujianArrExsit[2] = true;
            } else if (file.type == 12) {
                // pdf文件
                fujianArrExsit[3] = true;
            } else if (file.type == 13) {
                // doc文件
                fujianArrExsit[4] = true;
            }
        }

        // Visibility is set in one pass and listeners in a second; both walk the same children, so
        // row i always pairs with flag i.
        for (int i = 0; i < llFujianItemZongjianInformDetails.getChildCount(); i++) {
            View view = llFujianItemZongjianInformDetails.getChildAt(i);
            if (fujianArrExsit[i] == true) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < llFujianItemZongjianInformDetails.getChildCount(); i++) {
            View view = llFujianItemZongjianInformDetails.getChildAt(i);
            final int index = i;
            // index is copied into a final local so each anonymous listener keeps its own row
            // number.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Each branch rebuilds its list from informDetails.replyMimes at tap time, so
                    // a tap after a reload shows the new attachments.
                    if (index == 0) {
                        ArrayList<String> imageList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity replyMime : informDetails.replyMimes) {
                            if (replyMime.type == 1)
                                imageList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context, 0, imageList, null);
                    } else if (index == 1) {
                        ArrayList<String> excelList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity replyMime : informDetails.replyMimes) {
                            if (replyMime.type == 9)
                                excelList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context,
                                5,
                                excelList, null);
                    } else if (index == 2) {
                        ArrayList<String> list = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity replyMime : informDetails.replyMimes) {
                            if (replyMime.type == 11)
                                list.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context, 0, list, null);
                    } else if (index == 3) {
                        ArrayList<String> pdfList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity replyMime : informDetails.replyMimes) {
                            if (replyMime.type == 12)
                                pdfList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context,
                                4,
                                pdfList, null);
                    } else if (index == 4) {
                        ArrayList<String> docList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.ReplyMimesEntity replyMime : informDetails.replyMimes) {
                            if (replyMime.type == 13)
                                docList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context,
                                3,
                                docList, null);
                    }
                }
            });
        }

    }


    /***
     * 显示复查附件
     */
    public void showOutPutFujian() {
        // 遍历最后boolean数组
        boolean[] fujianArrExsit = new boolean[llOutputItemZongjianInformDetails.getChildCount()];
        // Same layout and order as showReplyFujian, applied to the review row and to outputMimes;
        // the two methods must change together if the row order changes.
        for (int i = 0; i < fujianArrExsit.length; i++) {
            fujianArrExsit[i] = false;
        }

        for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes file : informDetails.outputMimes) {
            if (file.type == 1) {
                // 图片文件
                fujianArrExsit[0] = true;
            } else if (file.type == 9) {
                // 表格文件
                fujianArrExsit[1] = true;
            } else if (file.type == 11) {
                // 音频文件
                fujianArrExsit[2] = true;
            } else if (file.type == 12) {
                // pdf文件
                fujianArrExsit[3] = true;
            } else if (file.type == 13) {
                // doc文件
                fujianArrExsit[4] = true;
            }
        }

        for (int i = 0; i < llOutputItemZongjianInformDetails.getChildCount(); i++) {
            View view = llOutputItemZongjianInformDetails.getChildAt(i);
            if (fujianArrExsit[i] == true) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < llOutputItemZongjianInformDetails.getChildCount(); i++) {
            View view = llOutputItemZongjianInformDetails.getChildAt(i);
            final int index = i;
            // The loop variable is named replyMime but iterates outputMimes; only the type filter
            // decides which URLs are passed on.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (index == 0) {
                        ArrayList<String> imageList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes replyMime : informDetails.outputMimes) {
                            if (replyMime.type == 1)
                                imageList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context, 0, imageList, null);
                    } else if (index == 1) {
                        ArrayList<String> excelList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes replyMime : informDetails.outputMimes) {
                            if (replyMime.type == 9)
                                excelList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context,
                                5,
                                excelList, null);
                    } else if (index == 2) {
                        ArrayList<String> list = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes replyMime : informDetails.outputMimes) {
                            if (replyMime.type == 11)
                                list.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context, 0, list, null);
                    } else if (index == 3) {
                        ArrayList<String> pdfList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes replyMime : informDetails.outputMimes) {
                            if (replyMime.type == 12)
                                pdfList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context,
                                4,
                                pdfList, null);
                    } else if (index == 4) {
                        ArrayList<String> docList = new ArrayList<>();
                        for (NoticeDetailInfo.MsgEntity.NoticeEntity.OutputMimes replyMime : informDetails.outputMimes) {
                            if (replyMime.type == 13)
                                docList.add(replyMime.mime);
                        }
                        Util.openFileListActivity(context,
                                3,
                                docList, null);
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /***
     * 下载签名
     */
    private void getSignature(final int type) {
        // Asks the server for the account's stored signature. Every failure path falls back to
        // BaseSignatureActivity with the slot's request code, so the user can always draw one.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(ZonjianInformDetailsActivity.this).getString("token", "");
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, type);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature", responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // The msg field holds the signature record as JSON text, which JsonUtils turns
                    // into a SignatureInfo. A non-200 code only shows a toast and opens no drawing
                    // screen.
                    if (errcode.equals("200")) {
                        final SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtils = new HttpUtils();
                        // An empty signature URL means none is stored, so the user must draw one.
                        if (StringUtil.isNullOrEmpty(signature.getSignature())) {
                            //签名为空，则重新签名
                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                            startActivityForResult(intent, type);
                        } else { // 已有签名，下载
                            // The millisecond timestamp makes a new file name per download. The
                            // delete only applies if the same name already exists.
                            final String picPath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
                            File file = new File(picPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            httpUtils.download(signature.getSignature(), picPath, true, false, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A failed download is treated like a missing signature and
                                    // opens the drawing screen.
                                    Log.e("TAG", "BaseSignatureManage下载失败==");
                                    Intent intent = new Intent(context, BaseSignatureActivity.class);
                                    startActivityForResult(intent, type);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    //下载签名成功
                                    switch (type) {
                                        // This switch repeats the TO_SIGN cases of
                                        // onActivityResult. Slots 1 and 2 queue the downloaded
                                        // file for sendInform, while slots 3 and 4 only preview
                                        // it.
                                        case TO_SIGN1:
                                            ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                                            signFile.add(new File(picPath));
                                            break;

                                        case TO_SIGN2:
                                            ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon1);
                                            signFile.add(new File(picPath));
                                            break;
                                        case TO_SIGN3:
                                            ImageLoader.getInstance().displayImage("file://" + picPath, ivSignIcon2);
                                            break;
                                        case TO_SIGN4:
                                            ImageLoader.getInstance().displayImage("file://" + picPath, ivSignIcon4);
                                            break;
                                    }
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

    /**
     * 接口必须定义,用于显示dialog的,正常为selecttype的dialog
     */
    class TypeAdapter extends BaseListAdapter<String> {
        /**
         * Adapter for the two choices in the PDF tile dialog; it uses the list and inflater
         * provided by BaseListAdapter.
         */
        public TypeAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a recycled row keeps its TextView in the tag, so only new
            // rows inflate base_item_tv.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows its string as is, so the two choices appear in the order they were
            // added.
            viewHolder.tv.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }
}
