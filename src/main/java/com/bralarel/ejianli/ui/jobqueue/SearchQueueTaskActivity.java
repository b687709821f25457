/*
 * Collects task-search criteria and passes them to SearchResultActivity. The model id, model-file
 * id and project-file id arrive as Intent extras and are only forwarded. Start and end times come
 * from a bottom popup holding a TimePickerView, which writes into start_date or end_date as its
 * wheels move. The search button needs a non-blank task name and copies each non-empty criterion
 * into the launch Intent, so the receiver never sees a time that was never picked. bindView and
 * setListener must run after setContentView, because they look up and wire views in that layout.
 */
package com.bralarel.ejianli.ui.jobqueue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;

/**
 * 搜索任务
 *
 */
public class SearchQueueTaskActivity extends BaseActivity{

    private LinearLayout ll_all;
    private LinearLayout ll_top;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private EditText edt_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private Button btn_search;
    /**
     * Set by TimeTools.createTime from the picker, or by the current time's first ten digits when
     * submit is pressed with nothing picked; null until one of those runs.
     */
    private String start_date;
    private String end_date;
    private String sm_id;   //模型ID
    private String design_document_id; //模型文件ID
    private String file_id; //工程文件ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_queue_task);
        fetchIntent();
        bindView();
        setListener();
    }

    /**
     * Any of the three ids may be absent; nothing checks them here, and onClick forwards only the
     * non-empty ones.
     */
    private void fetchIntent() {
        file_id = getIntent().getStringExtra("file_id");
        sm_id = getIntent().getStringExtra("sm_id");
        design_document_id = getIntent().getStringExtra("design_document_id");
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_name = (EditText) findViewById(R.id.edt_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        btn_search = (Button) findViewById(R.id.btn_search);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // 1 and 2 are the target codes that showTimePicker compares against exactly: 1 edits
            // the start time, 2 the end time.
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
            case R.id.btn_search:
                // A blank or whitespace-only name stops the search with a toast; the trimmed text
                // is what is sent, so "  abc " is forwarded as "abc".
                if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, getString(R.string.task_name_not_null));
                    return;
                }
                Intent intent = new Intent(this,SearchResultActivity.class);
                // Optional extras are added only when non-empty, so the result screen reads null
                // for anything not given; it picks its endpoint by whether design_document_id is
                // present.
                if (!TextUtils.isEmpty(design_document_id)) {
                    intent.putExtra("design_document_id",design_document_id);
                }
                if (!TextUtils.isEmpty(sm_id)) {
                    intent.putExtra("sm_id",sm_id);
                }
                if (!TextUtils.isEmpty(file_id)) {
                    intent.putExtra("file_id",file_id);
                }
                if (!TextUtils.isEmpty(start_date)) {
                    intent.putExtra("start_date",start_date);
                }
                if (!TextUtils.isEmpty(end_date)) {
                    intent.putExtra("end_date",end_date);
                }
                intent.putExtra("task_name",edt_name.getText().toString().trim());
                startActivity(intent);
                break;
        }
    }

    private void showTimePicker(final int timeType) {
        // A new popup is built on every tap. Both current values are captured first because the
        // picker listener overwrites the fields before any button is pressed, and cancel needs the
        // earlier values.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        final String old_start_date = start_date;
        final String old_end_date = end_date;
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // The picker writes into start_date or end_date on every wheel change, before
                // submit. Cancel puts back the value that was held when the picker opened.
                if (timeType == 1) {
                    start_date = TimeTools.createTime(time);
                } else if (timeType == 2) {
                    end_date = TimeTools.createTime(time);
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a value is already chosen, submit shows it through
                // TimeTools.parseTimeYMDHM.
                if (timeType == 1) {
                    if (!TextUtils.isEmpty(start_date)) {
                        tv_start_time.setText(TimeTools.parseTimeYMDHM(context, start_date));
                    } else {
                        // Nothing picked yet: the first ten digits of the current millisecond
                        // count are stored, which for a thirteen-digit count drops the last three
                        // digits and leaves whole seconds. The label shows the first ten
                        // characters of TimeTools.getCurTime().
                        start_date = (System.currentTimeMillis() + "").substring(0, 10);
                        tv_start_time.setText(TimeTools.getCurTime().substring(0, 10));
                    }
                } else if (timeType == 2) {
                    if (!TextUtils.isEmpty(end_date)) {
                        tv_end_time.setText(TimeTools.parseTimeYMDHM(context, end_date));
                    } else {
                        end_date = (System.currentTimeMillis() + "").substring(0, 10);
                        tv_end_time.setText(TimeTools.getCurTime().substring(0, 10));
                    }
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are restored. The field not being edited cannot change while this
                // popup is open, so restoring it has no effect.
                start_date = old_start_date;
                end_date = old_end_date;
                pw_timepicker.dismiss();
            }
        });

        // The screen alpha drops to 0.7 while the popup shows. The dismiss listener sets it back
        // to 1.0 however the popup closes.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // The background drawable, focusable and outside-touchable settings together let an
        // outside touch or the back key close the popup. That path runs only onDismiss, so the
        // field keeps whatever the wheel last wrote and the label is not updated.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0); // 底部居中显示
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SearchQueueTaskActivity.this, 1.0f);
            }
        });
    }
}
