/*
 * Shows a paged, filterable list of notices for the project group id kept in preferences, fetched
 * from ConstantUtils.getNotices with xUtils HttpUtils. getData builds the query from the filter
 * fields and pageIndex. Its callback either replaces noticeList for page 1 or appends to it, and
 * NoticeAdapter draws rows straight from that same list. Swipe refresh, the filter popup's confirm
 * button and OK results from the create and detail screens reset pageIndex to 0 before calling
 * getData, while scrolling to the end asks for the next page until totalRecorder rows are held.
 * The filter popup writes the query fields as options are tapped, and appliedFilter puts them back
 * when it closes.
 */
package com.bralarel.ejianli.ui.zhgl.inform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.jlhl.ZongjianInformNewActivity;
import com.bralarel.ejianli.ui.jlhl.ZonjianInformDetailsActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.DividerItemDecoration;
import com.bralarel.ejianli.view.RecyclerItemClickListener;
import com.bralarel.ejianli.view.TimePickerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the list and acts as the click listener for the title bar buttons and for every filter
 * control in the popup, so the single onClick switch routes all of them; it also receives the
 * list's swipe refresh and load-more callbacks.
 */
public class NewInformListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private SuperRecyclerView super_recycler_view;
    /**
     * Number of the last page requested; 0 means the next getData call asks for page 1, because
     * getData increments before sending.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per page; onMoreAsked compares the held row count with the server total
     * rather than with this size.
     */
    private int pageSize = 20;
    /**
     * Body of the most recent successful response; onMoreAsked reads its totalRecorder, so it must
     * have been set by a prior success before more pages are asked for.
     */
    private NewInformListBean newInformListBean;
    private NoticeAdapter noticeAdapter;
    private LinearLayout ll_all,ll_back;
    private RelativeLayout rl_plan_add, rl_screen;
    private ImageView iv_screen;
    private PopupWindow popupWindow;
    private View view;
    private EditText edt_reason;
    private LinearLayout ll_type_all, ll_sent, ll_received, ll_c_me;
    private TextView tv_all, tv_sent, tv_received, tv_c_me;
    private TextView tv_start_time, tv_end_time;
    private TextView tv_state_none, tv_hold_on_file, tv_pending_reply,
            tv_replied, tv_completed;
    private TextView tv_level_none, tv_high, tv_medium, tv_low;
    private TextView tv_profess_none, tv_safety, tv_plumbing, tv_electrical,
            tv_measurement, tv_construction;
    private TextView tv_reset, tv_ok;
    private LinearLayout ll_profess_none, ll_safety, ll_plumbing,
            ll_electrical, ll_measurement, ll_construction;
    /**
     * Query values sent by getData. "-10" is what the "all" and "none" options write, and
     * startTime and endTime are timestamp strings or "" when no date was picked.
     */
    private String about = "-10", status = "-10", level = "-10", title,
            specialty = "-10", startTime, endTime, project_group_id;
    /**
     * Shared with NoticeAdapter, which reads rows and its count from this list, and with the item
     * click handler, which maps a tapped position back to a notice by index.
     */
    private ArrayList<NewInformListBean.NoticeBean> noticeList = new ArrayList<NewInformListBean.NoticeBean>();
    /**
     * Request code for the create screens; an OK result reloads the list from page 1.
     */
    private static final int NEW_INFORM = 1;
    /**
     * When true, the next getData shows the full-screen loading state once and clears the flag, so
     * refreshes and page loads run without it.
     */
    private boolean firstTrue = true;
    /**
     * Conditions last confirmed with tv_ok: about, status, level, specialty, startTime, endTime and
     * the title text, in that order.
     */
    private String[] appliedFilter = {"-10", "-10", "-10", "-10", "", "", ""};
    /**
     * Request code for the detail screens; an OK result reloads from page 1 like NEW_INFORM.
     */
    private static final int UPDATE_DATA = 2;

    /**
     * Gson target for the response's "msg" field in getData; field names must match the JSON keys
     * for values to be filled.
     */
    class NewInformListBean implements Serializable {
        public int totalRecorder;
        public int curPage;
        public int totalPage;
        public List<NoticeBean> notices;

        /**
         * One list row. status and level are compared as strings in onBindViewHolder, and a
         * non-empty notice_type sends a tap to the supervision detail screen instead of
         * NewInformDetailActivity.
         */
        public class NoticeBean implements Serializable {
            public String notice_id;
            public String status;
            public String title;
            public String level;
            public String num;
            public String send_time;
            public String insert_time;
            public String notice_type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_new_inform_list, R.id.ll_top,
                R.id.super_recycler_view);

        // Order matters: initStatus gives startTime and endTime "" before the first request, and
        // initPopView must run before getData because getData reads the title filter from
        // edt_reason, which initPopView creates.
        fetchIntent();
        bindView();
        setListener();
        initStatus();
        initPopView();
        getData();
    }

    /**
     * Puts every query field back to its "all" value; it changes no views, so callers pair it with
     * the setType/setState/setLevel/setProfess calls to keep the popup in step.
     */
    private void initStatus() {
        about = "-10";
        status = "-10";
        level = "-10";
        title = "";
        specialty = "-10";
        startTime = "";
        endTime = "";
    }

    /**
     * Reads the project group id saved in preferences; it becomes "" when none is stored and is
     * still sent as a query parameter.
     */
    private void fetchIntent() {
        project_group_id = SpUtils.getInstance(this).getString("project_group_id", "");
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_plan_add = (RelativeLayout) findViewById(R.id.rl_plan_add);
        rl_screen = (RelativeLayout) findViewById(R.id.rl_screen);
        iv_screen = (ImageView) findViewById(R.id.iv_screen);
        super_recycler_view = (SuperRecyclerView) findViewById(R.id.super_recycler_view);
    }

    private void setListener() {
        ll_back.setOnClickListener(this);
        rl_plan_add.setOnClickListener(this);
        // 长按新建：选择类型，新建监理通知
        rl_plan_add.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // which is the 0-based index of the tapped entry in supervision_notice_types, so
                // the first entry opens the create screen with informType 1, the second with 2,
                // and so on.
                new AlertDialog.Builder(context).setItems(R.array.supervision_notice_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // supervisionIntent copies the user's unit and role fields into
                        // preferences before the intent is built, and the new screen reads them
                        // from there.
                        Intent intent = supervisionIntent(ZongjianInformNewActivity.class);
                        intent.putExtra("id", project_group_id);
                        intent.putExtra("informType", which + 1);
                        startActivityForResult(intent, NEW_INFORM);
                    }
                }).show();
                return true;
            }
        });
        rl_screen.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(
                R.color.base_title_bg, R.color.base_title_bg,
                R.color.base_title_bg, R.color.base_title_bg);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL_LIST));
        // Swipe-down calls onRefresh and reaching the list end calls onMoreAsked on this activity.
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes noticeList directly; this holds because the adapter's rows come
                // from the same list in the same order.
                Intent intent = new Intent(context, NewInformDetailActivity.class);
                // 监理通知（有 notice_type）打开监理通知详情
                if (!TextUtils.isEmpty(noticeList.get(position).notice_type)) {
                    intent = supervisionIntent(ZonjianInformDetailsActivity.class);
                    // notice_type must be a decimal integer string here, since Integer.parseInt
                    // converts it to the informType extra; "2" gives informType 2.
                    intent.putExtra("informType", Integer.parseInt(noticeList.get(position).notice_type));
                }
                intent.putExtra("notice_id", noticeList.get(position).notice_id);
                // Both detail screens are started with UPDATE_DATA, so returning RESULT_OK from
                // either reloads the list from page 1.
                startActivityForResult(intent, UPDATE_DATA);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
            case R.id.tv_ok:
                // The snapshot must be taken before dismiss: dismissing runs the popup's dismiss
                // listener, which copies appliedFilter back into the fields, so dismissing first
                // would throw away the choices just made.
                firstTrue = true;
                appliedFilter = new String[]{about, status, level, specialty, startTime, endTime,
                        edt_reason.getText().toString()};
                popupWindow.dismiss();
                iv_screen.setBackgroundResource(R.drawable.screen_down);
                // With pageIndex 0, getData requests page 1, and its success path replaces the
                // list and creates a new adapter rather than appending.
                pageIndex = 0;
                getData();
                break;
            // Filter options write their query field as soon as they are tapped. tv_ok keeps them
            // and reloads from page 1; closing the popup any other way puts back the last
            // confirmed values.
            case R.id.tv_safety:
                // Specialty codes sent to the server: construction 1, plumbing 2, electrical 3,
                // safety 4, measurement 5, none -10.
                setProfess(tv_safety);
                specialty = "4";
                break;
            case R.id.tv_plumbing:
                setProfess(tv_plumbing);
                specialty = "2";
                break;
            case R.id.tv_electrical:
                setProfess(tv_electrical);
                specialty = "3";
                break;
            case R.id.tv_measurement:
                setProfess(tv_measurement);
                specialty = "5";
                break;
            case R.id.tv_construction:
                setProfess(tv_construction);
                specialty = "1";
                break;
            case R.id.tv_high:
                // Level codes: low 1, medium 2, high 3, none -10; NoticeAdapter uses the same
                // 1/2/3 mapping to label rows.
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
            case R.id.rl_plan_add:
                // A plain tap opens the general create screen; the long press set up in
                // setListener offers the supervision notice types instead.
                Intent intent = new Intent(this, NewCreateInformActivity.class);
                startActivityForResult(intent, NEW_INFORM);
                break;
            case R.id.rl_screen:
                // Toggles the filter popup; the arrow is set to the down icon both here and in the
                // dismiss listener, so it ends up the same however the popup closes.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    iv_screen.setBackgroundResource(R.drawable.screen_down);
                } else {
                    iv_screen.setBackgroundResource(R.drawable.screen_up);
                    showPopScreen();
                }
                break;
            case R.id.ll_type_all:
                // About codes: all -10, sent 1, received 2, the fourth option 3.
                setType(tv_all);
                about = "-10";
                break;
            case R.id.ll_sent:
                setType(tv_sent);
                about = "1";
                break;
            case R.id.ll_received:
                setType(tv_received);
                about = "2";
                break;
            case R.id.ll_c_me:
                setType(tv_c_me);
                about = "3";
                break;
            case R.id.tv_state_none:
                // Status codes: all -10, held on file -1, pending reply 0, completed 1, replied 2,
                // matching the branches in onBindViewHolder.
                setState(tv_state_none);
                status = "-10";
                break;
            case R.id.tv_hold_on_file:
                setState(tv_hold_on_file);
                status = "-1";
                break;
            case R.id.tv_pending_reply:
                setState(tv_pending_reply);
                status = "0";
                break;
            case R.id.tv_replied:
                setState(tv_replied);
                status = "2";
                break;
            case R.id.tv_completed:
                setState(tv_completed);
                status = "1";
                break;
            case R.id.tv_level_none:
                setLevel(tv_level_none);
                level = "-10";
                break;
            case R.id.tv_profess_none:
                setProfess(tv_profess_none);
                specialty = "-10";
                break;
            case R.id.tv_reset:
                // Reset only clears the popup and the query fields; no request is sent until
                // tv_ok, and closing without tv_ok puts back the values last confirmed.
                initStatus();
                setType(tv_all);
                setState(tv_state_none);
                setLevel(tv_level_none);
                setProfess(tv_profess_none);
                tv_start_time.setText("");
                tv_end_time.setText("");
                edt_reason.setText("");
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the list and page untouched.
        if (requestCode == NEW_INFORM && resultCode == RESULT_OK) {
            firstTrue = true;
            pageIndex = 0;
            getData();
        }
        if (requestCode == UPDATE_DATA && resultCode == RESULT_OK) {
            firstTrue = true;
            pageIndex = 0;
            getData();
        }
    }

    /**
     * 监理通知的界面从偏好读取本人的单位和身份（unit_name、userlevel、user_type_id），取自登录时保存的用户信息
     */
    private Intent supervisionIntent(Class<?> cls) {
        try {
            // Reads the login data stored under "userinfo" and walks msg then user; for a user
            // object holding only unit_name "A", the saved values become "A", "0" and "0".
            JSONObject user = new JSONObject(SpUtils.getInstance(this).getString("userinfo", "")).getJSONObject("msg").getJSONObject("user");
            for (String key : new String[]{"unit_name", "userlevel", "user_type_id"}) {
                SpUtils.getInstance(this).save(key, user.optString(key, "0"));
            }
        } catch (JSONException e) {
            // If the stored text is missing, unparsable, or lacks msg or user, nothing is saved,
            // whatever values an earlier call stored stay in preferences, and the intent is still
            // returned below.
            e.printStackTrace();
        }
        return new Intent(this, cls);
    }

    /**
     * Builds the filter popup's views once and keeps them in fields; the content view is attached
     * and the popup shown later in showPopScreen.
     */
    private void initPopView() {
        this.popupWindow = new PopupWindow(this);
        view = View.inflate(context, R.layout.popupwindow_screen, null);
        ll_type_all = (LinearLayout) view.findViewById(R.id.ll_type_all);
        ll_sent = (LinearLayout) view.findViewById(R.id.ll_sent);
        ll_received = (LinearLayout) view.findViewById(R.id.ll_received);
        ll_c_me = (LinearLayout) view.findViewById(R.id.ll_c_me);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_sent = (TextView) view.findViewById(R.id.tv_sent);
        tv_received = (TextView) view.findViewById(R.id.tv_received);
        tv_c_me = (TextView) view.findViewById(R.id.tv_c_me);
        edt_reason = (EditText) view.findViewById(R.id.edt_reason);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_state_none = (TextView) view.findViewById(R.id.tv_state_none);
        tv_hold_on_file = (TextView) view.findViewById(R.id.tv_hold_on_file);
        tv_pending_reply = (TextView) view.findViewById(R.id.tv_pending_reply);
        tv_replied = (TextView) view.findViewById(R.id.tv_replied);
        tv_completed = (TextView) view.findViewById(R.id.tv_completed);
        tv_level_none = (TextView) view.findViewById(R.id.tv_level_none);
        tv_high = (TextView) view.findViewById(R.id.tv_high);
        tv_medium = (TextView) view.findViewById(R.id.tv_medium);
        tv_low = (TextView) view.findViewById(R.id.tv_low);
        tv_profess_none = (TextView) view.findViewById(R.id.tv_profess_none);
        tv_safety = (TextView) view.findViewById(R.id.tv_safety);
        tv_plumbing = (TextView) view.findViewById(R.id.tv_plumbing);
        tv_electrical = (TextView) view.findViewById(R.id.tv_electrical);
        tv_measurement = (TextView) view.findViewById(R.id.tv_measurement);
        tv_construction = (TextView) view.findViewById(R.id.tv_construction);
        ll_profess_none = (LinearLayout) view
                .findViewById(R.id.ll_profess_none);
        ll_safety = (LinearLayout) view.findViewById(R.id.ll_safety);
        ll_plumbing = (LinearLayout) view.findViewById(R.id.ll_plumbing);
        ll_electrical = (LinearLayout) view.findViewById(R.id.ll_electrical);
        ll_measurement = (LinearLayout) view.findViewById(R.id.ll_measurement);
        ll_construction = (LinearLayout) view
                .findViewById(R.id.ll_construction);
        tv_reset = (TextView) view.findViewById(R.id.tv_reset);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        // Start with the "all" or "none" option highlighted in each group, matching the values
        // initStatus writes.
        setType(tv_all);
        setState(tv_state_none);
        setLevel(tv_level_none);
        setProfess(tv_profess_none);
        edt_reason.setOnClickListener(this);
        ll_type_all.setOnClickListener(this);
        ll_sent.setOnClickListener(this);
        ll_received.setOnClickListener(this);
        ll_c_me.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_state_none.setOnClickListener(this);
        tv_hold_on_file.setOnClickListener(this);
        tv_pending_reply.setOnClickListener(this);
        tv_replied.setOnClickListener(this);
        tv_completed.setOnClickListener(this);
        tv_level_none.setOnClickListener(this);
        tv_high.setOnClickListener(this);
        tv_medium.setOnClickListener(this);
        tv_low.setOnClickListener(this);
        tv_profess_none.setOnClickListener(this);
        tv_safety.setOnClickListener(this);
        tv_plumbing.setOnClickListener(this);
        tv_electrical.setOnClickListener(this);
        tv_measurement.setOnClickListener(this);
        tv_construction.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // Keeps the arrow icon in step when the popup closes by the back key or from code, not
        // only through the rl_screen toggle.
        // It also puts back the conditions last confirmed with tv_ok.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                iv_screen.setBackgroundResource(R.drawable.screen_down);
                about = appliedFilter[0];
                status = appliedFilter[1];
                level = appliedFilter[2];
                specialty = appliedFilter[3];
                startTime = appliedFilter[4];
                endTime = appliedFilter[5];
                // getData reads the title filter from edt_reason, so restoring the text is what
                // restores that condition.
                edt_reason.setText(appliedFilter[6]);
            }
        });
    }

    /**
     * 全部，待发出，待签收，C我的
     *
     * @param textView
     */
    private void setType(TextView textView) {
        tv_all.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_all.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_sent.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_sent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_received
                .setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_received
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tv_c_me.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_c_me.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // The four options are cleared above first, so passing one of them leaves exactly that one
        // marked with the check drawable on its right, 8 px padding and the title color.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(R.drawable.inform_condition_select),
                null);
        textView.setCompoundDrawablePadding(8);
        textView.setTextColor(getResources().getColor(R.color.base_title_bg));
    }

    /**
     * 全部，暂存归档，待回复，已回复，已完成
     *
     * @param textView
     */
    private void setState(TextView textView) {
        tv_state_none.setSelected(false);
        tv_state_none.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_hold_on_file.setSelected(false);
        tv_hold_on_file.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_pending_reply.setSelected(false);
        tv_pending_reply.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_replied.setSelected(false);
        tv_replied
                .setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_completed.setSelected(false);
        tv_completed.setTextColor(getResources()
                .getColor(R.color.bm_text_color));

        // Unlike setType and setProfess, this group shows the choice through the view's selected
        // state and white text instead of a check drawable.
        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 不限，高，中，低
     *
     * @param textView
     */
    private void setLevel(TextView textView) {
        tv_level_none.setSelected(false);
        tv_level_none.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_high.setSelected(false);
        tv_high.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_medium.setSelected(false);
        tv_medium.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_low.setSelected(false);
        tv_low.setTextColor(getResources().getColor(R.color.bm_text_color));

        // Same single-choice pattern as setState: clear all four, then select the one passed in.
        textView.setSelected(true);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 不限，安全，给排水暖，电气，测量，土建
     *
     * @param textView
     */
    private void setProfess(TextView textView) {
        tv_profess_none.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_profess_none
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_safety.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_safety.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);
        tv_plumbing.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_plumbing.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);
        tv_electrical
                .setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_electrical.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);
        tv_measurement.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_measurement.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
        tv_construction.setTextColor(getResources().getColor(
                R.color.bm_text_color));
        tv_construction.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);

        // Same single-choice pattern as setType: six options cleared, then the passed one gets the
        // check drawable and title color.
        textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(R.drawable.inform_condition_select),
                null);
        textView.setCompoundDrawablePadding(8);
        textView.setTextColor(getResources().getColor(R.color.base_title_bg));
    }

    private void showPopScreen() {
        // Every opening starts from defaults: the query fields and controls are reset here rather
        // than loaded from appliedFilter, and closing without tv_ok copies appliedFilter back into
        // the fields.
        initStatus();
        setType(tv_all);
        setState(tv_state_none);
        setLevel(tv_level_none);
        setProfess(tv_profess_none);
        tv_start_time.setText("");
        tv_end_time.setText("");
        edt_reason.setText("");

        // The popup spans the full display width and sizes its height to the content, dropping
        // down beneath the filter button.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        popupWindow.setWidth((int) (width * 1.0));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAsDropDown(rl_screen, 0, 0, Gravity.BOTTOM);
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker(final int type) {
        // A new picker window is built on every call; the local view declared below hides the view
        // field that holds the filter popup's content.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // Fires on every wheel change; the value is held here and written only on Submit, so
        // Cancel keeps the previous one. Type 1 writes startTime and type 2 writes endTime.
        final String[] picked = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                picked[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // picked stays null when the wheel was never moved, and then the field keeps its
                // earlier value.
                if (picked[0] != null) {
                    if (type == 1) {
                        startTime = picked[0];
                    } else if (type == 2) {
                        endTime = picked[0];
                    }
                }
                // If the field is still empty it defaults to today: the first ten characters of
                // the current time are parsed as yyyy-MM-dd into a timestamp string, and the label
                // shows those ten characters. The start label shows the full parseTimeYMDHM text
                // while the end label keeps only its first ten characters.
                if (type == 1) {
                    if (!TextUtils.isEmpty(startTime)) {
                        tv_start_time.setText(TimeTools.parseTimeYMDHM(context,
                                startTime));
                    } else {
                        startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 10), "yyyy-MM-dd") + "";
                        tv_start_time.setText(TimeTools.getCurTime().substring(0, 10));
                    }
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(endTime)) {
                        tv_end_time
                                .setText(TimeTools
                                        .parseTimeYMDHM(context, endTime)
                                        .substring(0, 10));
                    } else {
                        endTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 10), "yyyy-MM-dd") + "";
                        tv_end_time.setText(TimeTools.getCurTime().substring(0, 10));
                    }
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Dims the activity while the picker is open; the dismiss listener restores full opacity,
        // and it runs for Submit, Cancel and outside taps alike.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewInformListActivity.this, 1.0f);
            }
        });
    }


    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Incremented before the query is built, so pageIndex 0 requests page 1; requestPage
        // remembers which page this call asked for.
        pageIndex++;
        final int requestPage = pageIndex;
        Util.putRequestParamsHeader(this, params);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("about", about);
        params.addQueryStringParameter("status", status);
        // The title condition is sent only when the trimmed text is non-empty, so a blank box
        // means no title filter.
        if (!TextUtils.isEmpty(edt_reason.getText().toString().trim())) {
            params.addQueryStringParameter("title", edt_reason.getText().toString().trim());
        }
        params.addQueryStringParameter("level", level);
        params.addQueryStringParameter("specialty", specialty);
        params.addQueryStringParameter("startTime", startTime);
        params.addQueryStringParameter("endTime", endTime);
        // Only the first load after a reset shows the loading state; onRefresh, onMoreAsked and
        // onReloadClick do not set firstTrue, so their requests do not show it again.
        if (firstTrue) {
            loadStart();
            firstTrue = false;
        }

        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getNotices, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Drops answers that are no longer current: if a refresh sets pageIndex
                        // back to 0 and increments it to 1 while page 3 is in flight, the page 3
                        // reply sees requestPage 3 against pageIndex 1 and is ignored.
                        if (requestPage != pageIndex) {
                            return;
                        }
                        // A failed first page swaps the list for the no-network state; a failed
                        // later page keeps the rows already shown.
                        if (pageIndex == 1) {
                            loadNonet();
                        }
                        // Step back so the next getData asks for the same page again instead of
                        // skipping it.
                        pageIndex--;
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (requestPage != pageIndex) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String errcode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            UtilLog.e("tag", responseInfo.result);
                            // errcode arrives as text and only 200 counts as success; any other
                            // code takes the error branch below.
                            if (Integer.parseInt(errcode) == 200) {
                                newInformListBean = JsonUtils.ToGson(msg, NewInformListBean.class);
                                // A total of 0 shows the empty state; pageIndex is not stepped
                                // back in that case.
                                if (newInformListBean.totalRecorder > 0) {
                                    loadSuccess();
                                    // Page 1 replaces the rows and installs a new adapter, which
                                    // is how refresh, filter changes and returning results clear
                                    // the old list.
                                    if (pageIndex == 1) {
                                        noticeList.clear();
                                        noticeList.addAll(newInformListBean.notices);
                                        noticeAdapter = new NoticeAdapter();
                                        super_recycler_view.setAdapter(noticeAdapter);
                                        // Ends any load-more state left from before the list was
                                        // replaced.
                                        super_recycler_view.setLoadingMore(false);
                                    } else {
                                        // Later pages append to the shared list, and
                                        // notifyDataSetChanged redraws from it.
                                        noticeList.addAll(newInformListBean.notices);
                                        noticeAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    loadNoData();
                                }
                            } else {
                                // Server-side errors follow the failure path: no-network state on
                                // page 1, a toast with the code, and pageIndex stepped back for a
                                // retry.
                                if (pageIndex == 1) {
                                    loadNonet();
                                }
                                ToastUtils.shortErrorMsg(context, errcode);
                                pageIndex--;
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and pageIndex keeps the page it
                            // just requested.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh requests page 1 again; the success path replaces the list and adapter.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
                            int maxLastVisiblePosition) {
        // Asks for another page only while fewer rows are held than the server total. With
        // totalRecorder 45 and pageSize 20, pages 1 and 2 give 40 rows, 40 < 45 asks for page 3,
        // and at 45 no further request is made.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (noticeList.size() < newInformListBean.totalRecorder) {
            getData();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Unlike onRefresh, this also empties the list before asking for page 1 again.
        pageIndex = 0;
        noticeList.clear();
        getData();
    }

    /**
     * Holds the five text views of one item_notice row so onBindViewHolder can fill them without
     * looking them up again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_level, tv_num, tv_reason, tv_time, tv_status;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_reason = (TextView) itemView.findViewById(R.id.tv_reason);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Draws rows from the activity's noticeList, so the activity only changes that list and
     * notifies or re-creates the adapter.
     */
    class NoticeAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            // Inflated without a parent, so the row's layout parameters come from the
            // RecyclerView's defaults rather than the parent.
            View view = View.inflate(context, R.layout.item_notice, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            NewInformListBean.NoticeBean noticeBean = noticeList.get(position);
            // Level codes 1, 2 and 3 map to low, medium and high, the same values the level filter
            // sends.
            if ("1".equals(noticeBean.level)) {
                holder.tv_level.setText(getString(R.string.important_level_colon) + getString(R.string.low));
            } else if ("2".equals(noticeBean.level)) {
                holder.tv_level.setText(getString(R.string.important_level_colon) + getString(R.string.medium));
            } else if ("3".equals(noticeBean.level)) {
                holder.tv_level.setText(getString(R.string.important_level_colon) + getString(R.string.high));
            }
            holder.tv_num.setText(getString(R.string.no_colon) + noticeBean.num);
            holder.tv_reason.setText(getString(R.string.reason_colon) + noticeBean.title);
            // Without a send_time the row shows only the label.
            if (!TextUtils.isEmpty(noticeBean.send_time)) {
                holder.tv_time.setText(getString(R.string.sending_time_colon) + TimeTools.parseTimeYMDHM(context,
                        noticeBean.send_time));
            } else {
                holder.tv_time.setText(getString(R.string.sending_time_colon));
            }
            // -1暂存归档，0待回复，1已完成，2已回复
            if ("-1".equals(noticeBean.status)) {//暂存归档
                // INVISIBLE hides the time and number but keeps their space, so rows keep the same
                // height.
                holder.tv_time.setVisibility(View.INVISIBLE);
                holder.tv_num.setVisibility(View.INVISIBLE);
                holder.tv_status.setText(getString(R.string.hold_on_files));
                holder.tv_status.setBackgroundColor(Color.parseColor("#e2e2e2"));
                holder.tv_status
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
            } else if ("0".equals(noticeBean.status)) {//待回复
                // Rows are recycled, so every other status sets time and number back to VISIBLE; a
                // holder last used for a held-on-file row would otherwise keep them hidden.
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_status.setText(getString(R.string.pending_reply));
                holder.tv_status.setBackgroundColor(Color.parseColor("#656666"));
                holder.tv_status
                        .setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(R.drawable.inform_reply), null,
                                null, null);
                // Only the pending-reply status shows an icon, placed left of the text with 6 px
                // padding; the other statuses clear it for the same recycling reason.
                holder.tv_status.setCompoundDrawablePadding(6);
            } else if ("1".equals(noticeBean.status)) {//通知单完毕
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_status.setText(getString(R.string.inform_completed));
                holder.tv_status.setBackgroundColor(Color.parseColor("#24c894"));
                holder.tv_status
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
            } else if ("2".equals(noticeBean.status)) {//已回复
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_status.setText(getString(R.string.inform_replied));
                holder.tv_status.setBackgroundColor(Color.parseColor("#24a3c8"));
                holder.tv_status
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
            }
        }

        @Override
        public int getItemCount() {
            // Read from the shared list, so the count follows whatever getData last added or
            // replaced.
            return noticeList.size();
        }
    }
}
