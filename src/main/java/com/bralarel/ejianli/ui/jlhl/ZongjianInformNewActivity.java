/*
 * Builds a new notice from a form and submits it as one multipart upload with its images and a
 * signature image. onCreate reads the intent extras and stored preferences, loads and binds the
 * layout, sets the title and labels from informType and the user level, wires the listeners, then
 * fetches a template for every informType except 4. Recipients, pictures, the edited template and
 * a drawn signature come back through onActivityResult, keyed by the TO_* request codes, and are
 * kept in fields until submit. Submit checks the form, then calls addInform or addTaskInform,
 * chosen by isFromInform, which post to different endpoints through a Volley queue created on
 * first use and stopped in onDestroy.
 */
package com.bralarel.ejianli.ui.jlhl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BasePicMarkActivity;
import com.bralarel.ejianli.ui.BaseSignatureActivity;
import com.bralarel.ejianli.ui.BaseTemplateShowActivity;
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
import com.bralarel.ejianli.view.TimePickerView;
import com.google.gson.Gson;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建工作联系函界面
 */
public class ZongjianInformNewActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, dispatched by the switch in onActivityResult, so
     * each value must stay distinct; TO_ZHAOXIANGJI is also checked after that switch.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private final int TO_SHOW_TEMPLATE = 2;
    private static final int TO_SEND_PERSON = 3;
    private static final int TO_COPY_PERSON = 4;
    private static final int TO_MARK_PIC = 5;
    private static final int TO_SIGN = 6;

    private TextView tv_unit_name;//单位名称
    private TextView tv_management;//总监指挥长
    private ImageView iv_sign;//签名 签名的icon
    private TextView tv_start_time;
    private EditText et_inform_position;
    private ImageView iv_sign_icon;
    /**
     * Comma-separated id and name strings filled in from the recipient picker's result. They start
     * empty, so the submit check on sendToPersonIds refuses until a picker has returned at least
     * one receiver. The ids are sent unchanged as reciveUnitId and unitCCIds, and the names are
     * split on commas for the two lists.
     */
    private String sendToPersonIds = "";
    private String copyToPersonIds = "";
    private String sendToPersonNames = "";
    private String copyToPersonNames = "";
    private final int NEW_SUCCESS = 1;
    /**
     * Files behind the thumbnails now shown, in the same order as the children of
     * ll_inform_img_list. Each thumbnail's tag is its index in this list, so the list and the row
     * must be changed together.
     */
    private List<File> pictureFileList = new ArrayList<>();
    /**
     * Cleared and refilled on each submission so it holds just the current signature file, which
     * is sent as the second file group.
     */
    private List<File> signFile = new ArrayList<>();
    private LinearLayout ll_new_notice;
    /**
     * Intent extra sent as project_id or project_group_id in addInform, depending on isFloor, and
     * as project_id in addTaskInform.
     */
    private String id;
    /**
     * User level read from preferences. initDatas parses it as an integer, so it must hold a
     * number string by then; level 3 picks the shorter signature label.
     */
    private String type;
    private EditText et_inform_title;//标题
    private TextView tv_inform_content_tag;
    private EditText et_inform_content;//内容
    private LinearLayout ll_pause_time;
    private LinearLayout ll_important_level;
    private LinearLayout ll_inform_zhuanye; // 专业
    private ImageView iv_inform_add_img;
    private HorizontalScrollView hsv_img_list;
    private LinearLayout ll_inform_img_list;

    private Button bt_submit;
    private ImageView iv_is_up_fujian;

    /**
     * Path the camera is told to write to. onSaveInstanceState saves it and onCreate restores it,
     * so the capture can still be found if the activity is rebuilt while the camera app is in
     * front.
     */
    private String curentZhaoxianjiPicPath;

    /**
     * Chooses how addInform sends id: true gives project_or_group "1" with project_id, false gives
     * "2" with project_group_id.
     */
    private boolean isFloor = false;//是否是楼栋  1楼栋  2群组
    /**
     * Sent as level. setImportant sets it to 3, 2 or 1 when the high, medium or low button is
     * tapped; until then it stays 3.
     */
    private int importantType = 3;//重要等级 1：低 2：中 3：高

    /**
     * Index of the chosen child of ll_inform_zhuanye. Numbering starts at 1 because the listener
     * loop skips child 0, and initDatas colours child 1 so the screen matches this default.
     */
    private int zhuanyeType = 1;//专业，对应专业列表中的序号
    /**
     * Chooses between addInform and addTaskInform on submit, and whether the attachment toggle row
     * is shown.
     */
    private boolean isFromInform = true;//是工作联系函还是任务工作联系函
    /**
     * Picks the screen title. 4 skips the template fetch, and 3 shows the pause-time row and makes
     * both submit methods require startTime; 0 is the default when the extra is missing.
     */
    private int informType;//1工作联系函 2监理通知  3工作暂停令 4其它通知
    private String project_task_id;//任务id
    /**
     * Set only by the picker's Submit button; it stays null until a time is chosen, and Clear sets
     * it back to null.
     */
    private String startTime;//通知整改时间
    /**
     * Paths sent as the "imgs" file group. Each thumbnail added adds one path, and deleting a
     * thumbnail removes the first equal path.
     */
    private List<String> upLoadFilePathList = new ArrayList<>(); //选择图片的路径
    private HorizontalScrollView hsv_template;
    private String unit_name;
    private LinearLayout ll_up_fujian;  //是否上传附件

    /**
     * Flipped by iv_is_up_fujian and sent as upload "1" or "0"; it starts off, matching no image
     * change at startup.
     */
    private boolean isUpFujian = false;
    /**
     * Path of the signature image to upload. The submit check refuses while it is empty; it is
     * filled by the TO_SIGN result or by a finished signature download.
     */
    private String picPath = "";
    private String newTime;
    private ImageView iv_add_send_to;
    private ImageView iv_add_copy_to;
    private LinearLayout ll_template;
    private ImageView iv_add_template;
    private LinearLayout ll_parent_template;
    private ListView lv_send_to;
    private ListView lv_copy_to;
    /**
     * Main-thread handler used to post fullScroll calls, so the scroll runs after the current
     * handler returns and the newly added child can be counted in the scroll range.
     */
    private Handler handler = new Handler();
    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use and then reuses it, so both submit paths share one
     * queue; onDestroy stops it only if it was ever created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being rebuilt, possibly while the camera was
        // open, so the pending capture path is restored before any result arrives.
        if (savedInstanceState != null) {
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        // fetchIntent must run first because initDatas reads the extras it stores. The layout must
        // be loaded before ButterKnife.bind and bindViews look up views, and bindViews before
        // initDatas and bindListeners use those fields.
        fetchIntent();
        setViewTitleAndLoad(R.layout.zongjian_new_inform_new);
        ButterKnife.bind(this);
        bindViews();
        initDatas();
        bindListeners();
        getDatas();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; only the camera target path is kept, and the other
        // form fields are not saved here.
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    /**
     * The three importance buttons, filled in by ButterKnife.bind in onCreate; setImportant
     * attaches their listeners.
     */
    @BindView(R.id.tv_important_h)
    TextView tvImportantH;
    @BindView(R.id.tv_important_m)
    TextView tvImportantM;
    @BindView(R.id.tv_important_l)
    TextView tvImportantL;

    /**
     * Applies the starting screen state from the values fetchIntent stored: the attachment row,
     * the default discipline colour, the hidden template row, the title for informType and the
     * signature label for the user level.
     */
    private void initDatas() {
        if (isFromInform) {
            ll_up_fujian.setVisibility(View.VISIBLE);
        } else {
            ll_up_fujian.setVisibility(View.GONE);
        }

        // Child 1 is coloured green because zhuanyeType starts at 1; the listener loop uses the
        // same green for the chosen child.
        TextView tv_default_zhuanye = (TextView) ll_inform_zhuanye.getChildAt(1);
        tv_default_zhuanye.setTextColor(getResources().getColor(R.color.bg_green));


        // Hidden until getDatas receives a non-null template; informType 4 never fetches one, so
        // the row stays hidden for it.
        ll_parent_template.setVisibility(View.GONE);
        if (informType == 1) {
            setBaseTitle("新建工作联系函 ");
        } else if (informType == 2) {
            setBaseTitle("新建监理通知");
        } else if (informType == 3) {
            setBaseTitle("新建工作暂停令");
            ll_pause_time.setVisibility(View.VISIBLE);
        } else if (informType == 4) {
            setBaseTitle("新建其他通知");
        } else {
            setBaseTitle("新建通知");
        }
        tv_unit_name.setText(unit_name);
        // User level 3 gets the engineer signature label; any other number gets the chief engineer
        // label.
        if (Integer.parseInt(type) == 3) {
            tv_management.setText("监理工程师（签名）:");
        } else {
            tv_management.setText("总监理工程师（签名）:");
        }
    }

    /**
     * Resets all three importance buttons to gray, so that after a tap exactly one button carries
     * a colour.
     */
    public void setBackGroudColor() {
        tvImportantH.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        tvImportantM.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        tvImportantL.setBackgroundColor(getResources().getColor(R.color.bg_gray));
    }

    /**
     * Each button stores its level and then recolours itself after the reset: high 3 in red,
     * medium 2 in orange, low 1 in green.
     */
    private void setImportant() {
        tvImportantH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                importantType = 3;
                setBackGroudColor();
                tvImportantH.setBackgroundColor(getResources().getColor(R.color.bg_red));
            }
        });
        tvImportantM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                importantType = 2;
                setBackGroudColor();
                tvImportantM.setBackgroundColor(getResources().getColor(R.color.bg_orange));
            }
        });
        tvImportantL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                importantType = 1;
                setBackGroudColor();
                tvImportantL.setBackgroundColor(getResources().getColor(R.color.bg_green));
            }
        });
    }

    /**
     * Missing extras fall back to: id and project_task_id null, isFloor false, informType 0
     * (generic title), and isFromInform true (plain notice path).
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        isFloor = intent.getBooleanExtra("isFloor", false);
        informType = intent.getIntExtra("informType", 0);
        isFromInform = intent.getBooleanExtra("isFromInform", true);
        project_task_id = intent.getStringExtra("project_task_id");
        // Both come from stored preferences with "" as the default; unit_name is only shown, while
        // type is parsed in initDatas.
        unit_name = SpUtils.getInstance(context).get("unit_name", "");
        type = SpUtils.getInstance(context).get("userlevel", "");
    }

    /**
     * Only looks up views, so it has to run after the layout is loaded in onCreate.
     */
    private void bindViews() {
        ll_new_notice = (LinearLayout) findViewById(R.id.ll_new_notice);
        ll_pause_time = (LinearLayout) findViewById(R.id.ll_pause);
        iv_is_up_fujian = (ImageView) findViewById(R.id.iv_is_up_fujian);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        et_inform_title = (EditText) findViewById(R.id.et_inform_title);
        tv_inform_content_tag = (TextView) findViewById(R.id.tv_inform_content_tag);
        et_inform_content = (EditText) findViewById(R.id.et_inform_content);
        ll_important_level = (LinearLayout) findViewById(R.id.ll_important_level_zongjian_new_inform);
        iv_inform_add_img = (ImageView) findViewById(R.id.iv_inform_add_img);
        hsv_img_list = (HorizontalScrollView) findViewById(R.id.hsv_img_list);
        ll_inform_img_list = (LinearLayout) findViewById(R.id.ll_inform_img_list);
        ll_inform_zhuanye = (LinearLayout) findViewById(R.id.ll_inform_zhuanye_zongjian_new_inform); // 专业
        ll_parent_template = (LinearLayout) findViewById(R.id.ll_parent_template_zongjian_new_inform); // 模板
        hsv_template = (HorizontalScrollView) findViewById(R.id.hsv_template_zongjian_new_inform); // 模板
        ll_template = (LinearLayout) findViewById(R.id.ll_template_zongjian_new_inform); // 模板
        iv_add_template = (ImageView) findViewById(R.id.iv_add_template_zongjian_new_inform); // 模板
        iv_add_copy_to = (ImageView) findViewById(R.id.iv_add_copy_to_person_zongjian_new_inform); // 抄送人
        iv_add_send_to = (ImageView) findViewById(R.id.iv_add_send_to_person_zongjian_new_inform); // 发送人

        lv_copy_to = (ListView) findViewById(R.id.lv_copy_to_zongjian_new_inform); // 抄送人
        lv_send_to = (ListView) findViewById(R.id.lv_send_zongjian_new_inform); // 发送人


        ll_up_fujian = (LinearLayout) findViewById(R.id.ll_up_fujian);
        tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        iv_sign_icon = (ImageView) findViewById(R.id.iv_sign_icon);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        et_inform_position = (EditText) findViewById(R.id.et_inform_position);
        tv_management = (TextView) findViewById(R.id.tv_management);
    }


    /**
     * The wheel's choice lives in newTime, cleared each time the picker opens, until Submit copies
     * it into startTime. Submit without touching the wheel leaves startTime unchanged. Clear sets
     * startTime to null, which blocks a work-stop order until a new time is chosen.
     */
    private void showTimePicker() {
        // Full-width popup at the bottom of the screen holding the time wheel and the Cancel,
        // Submit and Clear buttons.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        final View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        final TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        newTime = null;
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                newTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newTime != null) {
                    tv_start_time.setText(TimeTools.parseTime(context, newTime));
                    startTime = newTime;
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        tv_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_start_time.setText("");
                startTime = null;
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed while the popup is open; the dismiss listener below restores full
        // alpha on any kind of dismissal.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup together with setOutsideTouchable and setFocusable.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Registered after showAtLocation, but it still runs on each later dismissal: Submit,
        // Cancel, Clear or an outside touch.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(ZongjianInformNewActivity.this, 1.0f);
            }
        });
    }

    /**
     * Wires every control on the form. The submit listener checks the form, and the template,
     * recipient, image and signature listeners start the activities whose results onActivityResult
     * collects.
     */
    private void bindListeners() {
        tv_start_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTimePicker();
            }
        });
        iv_sign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getSignature();
            }


        });
        iv_inform_add_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowImagePicker();
            }
        });
        // Child 0 gets no listener. Each later child is tagged with its own index, which becomes
        // zhuanyeType when it is tapped.
        for (int i = 1; i < ll_inform_zhuanye.getChildCount(); i++) {
            TextView tv = (TextView) ll_inform_zhuanye.getChildAt(i);
            tv.setTag(i);
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();

                    zhuanyeType = index;

                    // Recolours every selectable child. For example, tapping child 3 sets
                    // zhuanyeType to 3 and turns child 3 green and the others gray.
                    for (int j = 1; j < ll_inform_zhuanye.getChildCount(); j++) {
                        TextView tv = (TextView) ll_inform_zhuanye.getChildAt(j);
                        if (j == index) {
                            tv.setTextColor(getResources().getColor(R.color.bg_green));
                        } else {
                            tv.setTextColor(getResources().getColor(R.color.font_gray));
                        }
                    }
                }
            });
        }

        setImportant();

        bt_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first failed check shows its toast and stops the submit. The type-3 time
                // check happens later, inside addInform and addTaskInform.
                if (StringUtil.isNullOrEmpty(et_inform_title.getText().toString().trim())) {
                    Toast.makeText(context, "通知标题不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isNullOrEmpty(et_inform_content.getText().toString().trim())) {
                    Toast.makeText(context, "通知内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isNullOrEmpty(sendToPersonIds)) {
                    Toast.makeText(context, "发送人不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isNullOrEmpty(picPath)) {
                    Toast.makeText(context, "您还没有签名", Toast.LENGTH_SHORT).show();
                } else {
                    if (isFromInform) {
                        addInform();
                    } else {
                        addTaskInform();
                    }
                }
            }
        });
        // Opens the editor on the template fetched by getDatas. The button sits in
        // ll_parent_template, which is shown only when that fetch gave a non-null template.
        iv_add_template.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseTemplateShowActivity.class);
                intent.putExtra("prefix", "inform");
                intent.putExtra("url", template.file);
                intent.putExtra("title", template.name);
                intent.putExtra("isEditable", true);
                startActivityForResult(intent, TO_SHOW_TEMPLATE);
            }
        });
        // Both recipient buttons pass all four current strings to the same picker. They differ
        // only in isFromSend and the request code, and onActivityResult handles the two codes
        // alike.
        iv_add_send_to.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoticeSelectUnitActivity.class);
                intent.putExtra("projectid", SpUtils.getInstance(context).getString("project_group_id", ""));
                intent.putExtra("sendToPersonIds", sendToPersonIds);
                intent.putExtra("copyToPersonIds", copyToPersonIds);
                intent.putExtra("sendToPersonNames", sendToPersonNames);
                intent.putExtra("copyToPersonNames", copyToPersonNames);
                intent.putExtra("informType", informType);
                intent.putExtra("isFromSend", true);
                startActivityForResult(intent, TO_SEND_PERSON);
                UtilLog.e("tag", "发送的--" + sendToPersonIds + "  name" + sendToPersonNames + "--copyid---" + copyToPersonIds + "name " + copyToPersonNames);
            }
        });
        iv_add_copy_to.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoticeSelectUnitActivity.class);
                intent.putExtra("projectid", SpUtils.getInstance(context).getString("project_group_id", ""));
                intent.putExtra("sendToPersonIds", sendToPersonIds);
                intent.putExtra("copyToPersonIds", copyToPersonIds);
                intent.putExtra("sendToPersonNames", sendToPersonNames);
                intent.putExtra("copyToPersonNames", copyToPersonNames);
                intent.putExtra("informType", informType);
                intent.putExtra("isFromSend", false);
                startActivityForResult(intent, TO_COPY_PERSON);
                UtilLog.e("tag", "抄送的" + sendToPersonIds + "  name" + sendToPersonNames + "--copyid---" + copyToPersonIds + "name " + copyToPersonNames);

            }
        });
        // The image swap shows the current state of the flag that addInform and addTaskInform send
        // as upload.
        iv_is_up_fujian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isUpFujian = !isUpFujian;
                if (isUpFujian) {
                    iv_is_up_fujian.setImageResource(R.drawable.open1);
                } else {
                    iv_is_up_fujian.setImageResource(R.drawable.close1);
                }
            }
        });
    }


    /**
     * Fetches the template for informType through a GET to the template URL with "/" and the type
     * appended, e.g. ".../2" for type 2, with the stored token as Authorization. Type 4 skips the
     * request entirely.
     */
    private void getDatas() {
        if (informType != 4) {
            loadStart();

            String token = SpUtils.getInstance(context).get("token", null);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addHeader("Authorization", token);
            httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getNoticeTemplate + "/" + informType, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(context, "网络请求失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    loadNonet();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        Gson gson = new Gson();
                        // msg holds a JSON object whose "template" field Gson maps onto Template.
                        // Any other errcode shows msg as a toast and switches to the no-network
                        // state.
                        if (errcode.equals("200")) {
                            loadSuccess();
                            JSONObject msgObject = new JSONObject(msg);
                            template = gson.fromJson(msgObject.getString("template"), Template.class);
                            if (template != null) {
                                ll_parent_template.setVisibility(View.VISIBLE);
                            } else {
                                ll_parent_template.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            loadNonet();
                        }

                    } catch (JSONException e) {
                        // A parse failure is only logged: no load-state call follows, and template
                        // keeps its previous value.
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * 模板
     */

    Template template;

    /**
     * Gson target for the "template" object; file and name are passed to BaseTemplateShowActivity
     * as url and title.
     */
    class Template implements Serializable {
        public String code;
        public String file;
        public String name;
        public String type;

    }

    /**
     * Runs when the template editor returns OK. It clears the row first, so the template row holds
     * at most one tile, for the edited template.
     */
    private void addLocalTemplate() {
        ll_template.removeAllViews();

        View view = LayoutInflater.from(this).inflate(R.layout.base_item_file_des, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_base_item_file_des);
        ImageView iv_isupload = (ImageView) view.findViewById(R.id.iv_isupload_base_item_file_des);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des_base_item_file_des);
        tv_des.setVisibility(View.GONE);
        ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select_base_item_file_des);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Util.dip2px(context, 10);
        ll_template.addView(view, params);

        iv.setBackgroundResource(R.drawable.html_icon);

        handler.post(new Runnable() {
            @Override
            public void run() {
                hsv_template.fullScroll(View.FOCUS_RIGHT);
            }
        });


        iv_isupload.setVisibility(View.GONE);
        // Because the row was cleared first, this tag is always 0.
        view.setTag(ll_template.getChildCount() - 1);
        iv_select.setVisibility(View.GONE);

        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除？", "否", "是", null, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index 0 is the template tile, since the row holds only this tile.
                        ll_template.removeViewAt(0);
                    }
                });
                return true;
            }
        });
        // Tapping the tile reopens the editor on the same template file, just like the add button
        // does.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseTemplateShowActivity.class);
                intent.putExtra("prefix", "inform");
                intent.putExtra("url", template.file);
                intent.putExtra("title", template.name);
                intent.putExtra("isEditable", true);
                startActivityForResult(intent, TO_SHOW_TEMPLATE);
            }
        });
    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
    }

    /**
     * Refetches the template first (skipped for informType 4), then shows the progress dialog
     * before building the request, which is why the type-3 time check below has to dismiss it on
     * its early return.
     */
    private void addTaskInform() {
        getDatas();
        final Dialog dialog = Util.createProgressDialog(context, "正在添加...");
        dialog.show();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The two lists are matched by position: the name at index i is used for the file list at
        // index i, so "imgs" goes with the chosen images and "sign" with the signature.
        List<String> fileValueList = new ArrayList<>();
        fileValueList.add("imgs");
        fileValueList.add("sign");
        List<List<File>> allFileList = new ArrayList<>();

        List<File> uploadFileList = new ArrayList<>();
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }
        allFileList.add(uploadFileList);
        UtilLog.e("tag", upLoadFilePathList.toString());
        signFile.clear();
        // picPath passed the submit check as non-empty, so this list holds exactly one signature
        // file.
        signFile.add(new File(picPath));
        allFileList.add(signFile);


        Map<String, Object> params = new HashMap<>();
        params.put("project_id", id);
        params.put("project_task_id", project_task_id);
        params.put("title", "" + et_inform_title.getText().toString().trim());
        params.put("specialty", "" + zhuanyeType);
        params.put("notice_type", "" + informType);
        params.put("level", "" + importantType);
        params.put("reciveUnitId", "" + sendToPersonIds);
        params.put("unitCCIds", "" + copyToPersonIds);
        params.put("content", "" + et_inform_content.getText().toString().trim());
        // A work-stop notice needs a rectify time; without one the request is dropped and nothing
        // is sent. With one, the location text is sent untrimmed.
        if (informType == 3) {
            if (startTime == null) {
                ToastUtils.shortgmsg(context, "必须选择时间段");
                dialog.dismiss();
                return;
            } else {
                params.put("rectify_time", startTime);
                params.put("location", et_inform_position.getText().toString());
            }
        }
        Log.i("content", et_inform_title.getText().toString());

        if (isUpFujian) {
            params.put("upload", "1");
        } else {
            params.put("upload", "0");
        }
        RequestQueue mQueue = getRequestQueue();
        MultipartRequest request = new MultipartRequest(ConstantUtils.addTaskNoticeAndSign, new Response.ErrorListener() {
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
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" closes the screen with RESULT_OK. Any other code shows
                    // the server's msg and keeps the form filled in so it can be sent again, and a
                    // parse error is only logged.
                    if ("200".equals(errcode)) {
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileValueList, allFileList, params) {
            // The token captured above is sent as the Authorization header on this request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * 添加工作联系函
     */

    private void addInform() {
        // Like addTaskInform, but it does not refetch the template, picks its id field from
        // isFloor, adds notice_type_other "0" and posts to the other endpoint.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        List<String> fileValueList = new ArrayList<>();
        fileValueList.add("imgs");
        fileValueList.add("sign");
        List<List<File>> allFileList = new ArrayList<>();

        List<File> uploadFileList = new ArrayList<>();
        for (String path : upLoadFilePathList) {
            uploadFileList.add(new File(path));
        }
        allFileList.add(uploadFileList);
        UtilLog.e("tag", upLoadFilePathList.toString());
        signFile.clear();
        signFile.add(new File(picPath));
        allFileList.add(signFile);

        Map<String, Object> params = new HashMap<>();
        if (isFloor) {
            params.put("project_or_group", "1");
            params.put("project_id", id);
        } else {
            params.put("project_group_id", id);
            params.put("project_or_group", "2");
        }
        params.put("title", "" + et_inform_title.getText().toString().trim());
        params.put("specialty", "" + zhuanyeType);
        params.put("notice_type", "" + informType);
        params.put("notice_type_other", "0");
        params.put("level", "" + importantType);
        params.put("reciveUnitId", "" + sendToPersonIds);
        params.put("unitCCIds", "" + copyToPersonIds);
        params.put("content", "" + et_inform_content.getText().toString().trim());
        // The check comes before the progress dialog is created, so this early return has no
        // dialog to dismiss.
        if (informType == 3) {

            if (startTime == null) {
                ToastUtils.shortgmsg(context, "必须选择时间段");
                return;
            } else {
                params.put("rectify_time", startTime);
                params.put("location", et_inform_position.getText().toString());
            }
        }
        Log.i("content", et_inform_title.getText().toString());
        if (isUpFujian) {
            params.put("upload", "1");
        } else {
            params.put("upload", "0");
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在添加...");
        dialog.show();
        RequestQueue mQueue = getRequestQueue();

        MultipartRequest request = new MultipartRequest(ConstantUtils.addNoticeAndSign, new Response.ErrorListener() {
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
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileValueList, allFileList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * The dialog's first button picks from the gallery and its second uses the camera. Each result
     * comes back to onActivityResult, where the user can choose to mark the picture first.
     */
    private void ShowImagePicker() {

        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // Pick from the external image collection; the chosen item comes back as data and
                // AlbumUtils turns it into a file path.
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(i,TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture is written under DCIM on external storage, so the camera option only
                // runs when that storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dcimDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    Util.mkDirs(dcimDir.getAbsolutePath());
                    // The file name is "0_<millis>_<count+1>.jpg", e.g. "0_1700000000000_3.jpg"
                    // when two pictures are already shown.
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + "0" + "_" + System.currentTimeMillis() + "_" + (pictureFileList.size() + 1) + ".jpg";
                    File file = new File(curentZhaoxianjiPicPath);
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full image to that file, and the
                    // result intent may carry no data, so the camera result is checked outside the
                    // data != null block.
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(i, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Collects what the started activities return: gallery picks, recipients, the edited template,
     * marked pictures and the signature inside the switch, then camera captures after it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data intent are skipped here, including a camera capture that returns
        // none; that case is handled after the switch.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {

                case TO_XIANGCE:
                    final String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
                    // "No" adds the picture as it is. "Yes" opens the marking screen, and its
                    // saved copy arrives later as a TO_MARK_PIC result.
                    Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //不标记图片
                            upLoadFilePathList.add(xiangceFilePath);
                            addPictureImageView(xiangceFilePath);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //标记图片
                            Intent intent = new Intent(context, BasePicMarkActivity.class);
                            intent.putExtra("path", xiangceFilePath);
                            startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });
                    UtilLog.e("tag", "相册调用是否成功" + xiangceFilePath);

                    break;
                // Both pickers return the full send and copy sets, so this one branch overwrites
                // all four fields whichever picker was opened.
                case TO_SEND_PERSON:
                case TO_COPY_PERSON:
                    sendToPersonIds = data.getStringExtra("sendToPersonIds");
                    copyToPersonIds = data.getStringExtra("copyToPersonIds");
                    sendToPersonNames = data.getStringExtra("sendToPersonNames");
                    copyToPersonNames = data.getStringExtra("copyToPersonNames");
                    UtilLog.e("tag", "activity返回的" + sendToPersonIds + "  name" + sendToPersonNames + "--copyid---" + copyToPersonIds + "name " + copyToPersonNames);

                    // Names are split on commas into list rows, e.g. "A,B" gives two rows. An
                    // empty or null string gives an adapter with a null list, which replaces the
                    // rows shown before.
                    if (!StringUtil.isNullOrEmpty(copyToPersonNames)) {
                        String[] arr = copyToPersonNames.split(",");

                        if (arr != null && arr.length > 0) {
                            List<String> list = Arrays.asList(arr);
                            MyAdapter myAdapter = new MyAdapter(context, list);
                            lv_copy_to.setAdapter(myAdapter);
                        } else {
                            MyAdapter myAdapter = new MyAdapter(context, null);
                            lv_copy_to.setAdapter(myAdapter);

                        }
                    } else {
                        MyAdapter myAdapter = new MyAdapter(context, null);
                        lv_copy_to.setAdapter(myAdapter);

                    }
                    if (!StringUtil.isNullOrEmpty(sendToPersonNames)) {

                        String[] arr = sendToPersonNames.split(",");
                        if (arr != null && arr.length > 0) {
                            List<String> list = Arrays.asList(arr);
                            MyAdapter myAdapter = new MyAdapter(context, list);
                            lv_send_to.setAdapter(myAdapter);
                        } else {
                            MyAdapter myAdapter = new MyAdapter(context, null);
                            lv_send_to.setAdapter(myAdapter);
                        }
                    } else {
                        MyAdapter myAdapter = new MyAdapter(context, null);
                        lv_send_to.setAdapter(myAdapter);
                    }

                    break;
                // The editor's data is not read here; the result only makes the template tile
                // appear.
                case TO_SHOW_TEMPLATE:
                    addLocalTemplate();
                    break;
                case TO_MARK_PIC:
                    //标记图片完毕
                    List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList"); //标记图片完毕保存图片的路径
                    // Only the first saved path is used, both as an upload path and as a new
                    // thumbnail.
                    upLoadFilePathList.add(picPathList.get(0));
                    addPictureImageView(picPathList.get(0));
                    break;
                // Stores the drawn signature's path for the submit check and shows it beside the
                // label; the case falls into default, which only breaks.
                case TO_SIGN:
                    picPath = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath, iv_sign_icon);
                default:
                    break;
            }
        }
        // Camera captures are checked here without requiring data. file.exists confirms that the
        // camera really wrote the image before the user is asked whether to mark it.
        if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
            File file = new File(curentZhaoxianjiPicPath);
            if (file.exists()) {

                Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();

                try {
                    Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //不标记
                            addPictureImageView(curentZhaoxianjiPicPath);
                            upLoadFilePathList.add(curentZhaoxianjiPicPath);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //标记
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
     * Adds one 60dp thumbnail to the end of the image row and scrolls the row to it; a long press
     * asks whether to delete it.
     */
    private void addPictureImageView(String picPath) {
            // The file is added before the tag is set, so the tag below equals this thumbnail's
            // index, e.g. 2 for the third picture.
            pictureFileList.add(new File(picPath)); //用于图片标号查看删除
            View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
            ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
            iv_is_upload_sign.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
            params.rightMargin = Util.dip2px(context, 10);

            ImageLoader.getInstance().displayImage("file://" + picPath, iv);
            ll_inform_img_list.addView(view, params);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hsv_img_list.fullScroll(View.FOCUS_RIGHT);
                }
            });
            view.setTag(pictureFileList.size() - 1);
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(context).setTitle("是否删除？")
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //取消按钮的点击事件
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The tag is read when the delete is confirmed, not when the
                                    // view was made, so it reflects the retagging done by earlier
                                    // deletions.
                                    int index = (int) view.getTag();
                                    File file = pictureFileList.get(index);
                                    file.getAbsolutePath();


                                    // The first upload path equal to this thumbnail's file path is
                                    // removed, and only that one.
                                    for (int i = 0; i < upLoadFilePathList.size(); i++) {
                                        String name = upLoadFilePathList.get(i);
                                        if (new File(name).getPath().equals(file.getPath())) {
                                            // Stop after removing, so each thumbnail removes one entry.
                                            upLoadFilePathList.remove(i);
                                            break;
                                        }
                                    }
                                    // The view and its file share one index, so removing both
                                    // keeps the row and pictureFileList aligned.
                                    ll_inform_img_list.removeViewAt(index);
                                    pictureFileList.remove(index);

                                    // Tags are renumbered after a removal. For example, with
                                    // thumbnails tagged 0, 1 and 2, deleting 1 leaves two views
                                    // tagged 0 and 1.
                                    for (int i = 0; i < ll_inform_img_list.getChildCount(); i++) {
                                        ll_inform_img_list.getChildAt(i).setTag(i);
                                    }
                                }
                            }).show();


                    return true;
                }
            });
    }

    /**
     * 获取签名
     */

    private void getSignature() {
        // Asks the server for the user's stored signature. A request failure or an empty signature
        // opens the drawing screen with TO_SIGN; a stored one is downloaded to a new timestamped
        // .png and shown next to the label.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(this).getString("token", "");
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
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
                        SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
                        HttpUtils httpUtils = new HttpUtils();
                        // No stored signature on the server, so the user draws one and the result
                        // arrives as TO_SIGN.
                        if (StringUtil.isNullOrEmpty(signatureInfo.getSignature())) {
                            Intent intent = new Intent(context, BaseSignatureActivity.class);
                            startActivityForResult(intent, TO_SIGN);
                        } else {
                            // picPath points at the download target once the download succeeds.
                            // The failure callback resets it to "" so that submission is refused
                            // until a signature is drawn.
                            final String downloadPath = UtilVar.TEMPLATE_SIGNATURE + "/" + System.currentTimeMillis() + ".png";
                            // Any file already at the timestamped target is deleted before
                            // downloading to it.
                            File file = new File(downloadPath);
                            if(file.exists()){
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
                        // Any errcode other than "200" only shows a toast; picPath is left as it
                        // was.
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * List adapter that shows each recipient name as one text row; it is rebuilt from the split
     * name string after each picker result.
     */
    class MyAdapter extends BaseListAdapter<String> {

        public MyAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its saved holder when one is passed in, so inflation and view
            // lookup happen only for new rows.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String text = list.get(position);
            viewHolder.tv.setText(text);

            return convertView;
        }

        class ViewHolder {
            TextView tv;

        }
    }
}
