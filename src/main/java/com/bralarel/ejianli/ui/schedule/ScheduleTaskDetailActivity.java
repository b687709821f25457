package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.BasePdfMarkActivity;
import com.bralarel.R;
import com.bralarel.ejianli.bean.GetSmFile;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueAboutActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.BasePopWindow;
import com.bralarel.ejianli.view.CircleProgressView;
import com.bralarel.ejianli.view.TimePickerView;
import com.bralarel.ejianli.view.drapListview.DragSortListView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTaskDetailActivity extends BaseActivity {
    private DragSortListView lv_schedule_task_detail;
    private LinearLayout ll_content, ll_back;
    private ImageView iv_more;
    private List<GetSmFile.File> file = new ArrayList<GetSmFile.File>();
    private LvAdapter lvAdapter;
    private String file_id;
    private String file_name;
    private TextView tv_title;
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the tree on RESULT_OK for
     * ADD_NOTE, ADD_COMPARE and UPDATE_DATA alike.
     */
    private int ADD_NOTE = 1;
    private int ADD_COMPARE = 2;
    private static final int UPDATE_DATA = 11;
    /**
     * True while the node menu from showItemPW is marked open; its dismiss listener clears it, and
     * a long press while it is true only clears it instead of opening another menu.
     */
    private boolean is_choose_lv = false;
    /**
     * Top-level nodes, those whose parent_seq is null or "0", in the order the server returned
     * them; addNote walks the tree starting from these.
     */
    private List<GetSmFile.File> rootList = new ArrayList<GetSmFile.File>();
    /**
     * Visible rows that LvAdapter reads. filterVisibleNode returns a new list that replaces this
     * reference, so the adapter always reads the field itself rather than keeping its own copy.
     */
    private List<GetSmFile.File> displayList = new ArrayList<GetSmFile.File>();
    /**
     * Every node reachable from a root, flattened depth-first whatever the expansion state;
     * filterVisibleNode rebuilds displayList from it after each collapse or expand.
     */
    private List<GetSmFile.File> saveList = new ArrayList<GetSmFile.File>();
    /**
     * Nodes edited in the progress popup and waiting to be saved; one entry is appended per
     * progress submit, and a non-empty reload from getData clears it.
     */
    private List<GetSmFile.File> chanegList = new ArrayList<GetSmFile.File>();
    /**
     * Taken from the intent, 0 by default. initData maps it to the header buttons, and 2 makes a
     * row tap return the node to the caller instead of opening its details.
     */
    private int pager_type;
    private TextView tv_save;
    /**
     * Edit mode flag. The "setting progress" menu entry sets it, and the save button or the
     * compare popup's submit clears it; while set, a row tap opens the progress popup and a long
     * press does nothing.
     */
    private boolean isEnable;
    /**
     * Description text from the intent; when it is null the describe button shows a toast instead
     * of a popup.
     */
    private String notes;
    private ImageView iv_describe;
    /**
     * Shared popup reference used by both the compare popup and the node menu; onActivityResult
     * dismisses whichever it holds when an ADD_COMPARE result returns.
     */
    private PopupWindow pw;
    /**
     * Which field the time picker fills when its submit is pressed: START_TIME or END_TIME.
     */
    private int type = 1;
    /**
     * Actual start and end picked in the progress popup, kept as strings that the submit handler
     * parses as longs; both are reset to null whenever that popup opens or is cancelled.
     */
    private String start_time = null;
    private String end_time = null;
    private String new_time = null;
    /**
     * Passed through unchanged to NodeDetailActivity.
     */
    private String is_standard;
    private final int START_TIME = 1;
    private final int END_TIME = 2;
    private String token;
    /**
     * Node to highlight: a row is tinted when both its sm_id and its task_name match these two
     * intent extras.
     */
    private String sm_id;
    private String node_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_schedule_task_detail, R.id.ll_title, R.id.lv_schedule_task_detail);
        // fetchIntent must run before bindViews, which writes file_name into the title, and
        // initData must follow bindViews because it toggles the views that bindViews looks up.
        fetchIntent();
        bindViews();
        bindListener();
        initData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first fetch happens here rather than in onCreate, and it repeats on every return to
        // the screen, so changes made in screens started without a result still appear.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. For each accepted code the lists are cleared
        // before the refetch, so a failed fetch leaves an empty tree rather than stale rows mixed
        // with new ones.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_NOTE) {
                rootList.clear();
                displayList.clear();
                saveList.clear();
                getData();
            } else if (requestCode == ADD_COMPARE) {
                // The compare popup may still be on screen when the comparison screen finishes, so
                // it is closed before the reload.
                if ((pw != null) && pw.isShowing()) {
                    pw.dismiss();
                }
                rootList.clear();
                displayList.clear();
                saveList.clear();
                getData();
            } else if (requestCode == UPDATE_DATA) {
                rootList.clear();
                displayList.clear();
                saveList.clear();
                getData();
            }
        }

    }

    /**
     * Header layout per pager_type: 0 and 2 hide all three buttons, 1 shows the edit menu, 3 shows
     * the save button and 4 shows the description button. Any other value leaves the layout's own
     * visibility.
     */
    private void initData() {
        switch (pager_type) {
            case 0://隐藏编辑按钮
                iv_more.setVisibility(View.GONE);
                tv_save.setVisibility(View.GONE);
                iv_describe.setVisibility(View.GONE);
                break;
            case 1://头部显示编辑按钮
                iv_more.setVisibility(View.VISIBLE);
                tv_save.setVisibility(View.GONE);
                iv_describe.setVisibility(View.GONE);
                break;
            case 2:
                iv_more.setVisibility(View.GONE);
                tv_save.setVisibility(View.GONE);
                iv_describe.setVisibility(View.GONE);
                break;
            case 3:
                iv_more.setVisibility(View.GONE);
                tv_save.setVisibility(View.VISIBLE);
                iv_describe.setVisibility(View.GONE);
                break;
            case 4:
                iv_more.setVisibility(View.GONE);
                tv_save.setVisibility(View.GONE);
                iv_describe.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Fetches the file's nodes with a GET carrying file_id as a query parameter plus the common
     * headers from Util.putRequestParamsHeader, switching the inherited load states around the
     * request.
     */
    private void getData() {
        String url = ConstantUtils.getSmFile;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("file_id", file_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            // The body is a JSON object whose errcode is compared as a string and whose msg holds
            // the GetSmFile payload that JsonUtils.ToGson parses. Only errcode "200" with a
            // non-empty file list rebuilds the tree; an empty list or any other code shows the
            // no-data state.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFile", responseInfo.result.toString());
                loadSuccess();
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetSmFile getSmFile = JsonUtils.ToGson(msg, GetSmFile.class);
                        if (getSmFile.file != null && getSmFile.file.size() > 0) {
                            // parseData only appends to these lists, so all four are emptied
                            // first; chanegList is cleared too, which discards any unsaved edits
                            // once fresh data arrives.
                            saveList.clear();
                            displayList.clear();
                            chanegList.clear();
                            rootList.clear();
                            parseData(getSmFile.file);
                            // parseData has already replaced lvAdapter with a new adapter bound to
                            // the list, so this notify reaches that new instance.
                            lvAdapter.notifyDataSetChanged();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the screen keeps the state that loadSuccess
                    // set.
                    e.printStackTrace();
                }
            }

            // Network failure switches to the no-network state, from which onReloadClick can
            // retry.
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                Log.i("getSmFile", "error" + s);
            }
        });
    }

    /**
     * Turns the flat server list into a tree held through each node's file (children) and
     * parentFile links, then fills rootList, saveList and displayList and binds a new adapter.
     */
    private void parseData(List<GetSmFile.File> files) {
        // Children lists start empty so the pairwise pass below is their only source.
        for (GetSmFile.File f : files) {
            f.file = new ArrayList<GetSmFile.File>();
        }
        for (int i = 0; i < files.size(); i++) {
            // Every node starts expanded, so right after a load displayList holds the whole of
            // saveList.
            files.get(i).isExpand = true;
            GetSmFile.File file1 = files.get(i);
            // Provisional 1-based position in server order; filterVisibleNode renumbers it over
            // the visible rows.
            file1.position=(i+1);
            // Each pair is checked once with i before j, and the link is made in whichever
            // direction matches, so a parent may appear before or after its child in the list.
            // Children end up in the order they appear in files.
            for (int j = i + 1; j < files.size(); j++) {
                GetSmFile.File file2 = files.get(j);
                // j is a child of i. top_sm_id comes from the parent's own top_sm_id when that is
                // already set, else from the parent's sm_id. Example in server order A(sm_id 1),
                // B(parent_seq 1), C(parent_seq 2, B's sm_id 2): pair A,B gives B top 1, and pair
                // B,C then copies B's top, so C also gets 1.
                if ((file2 != null) && (file2.parent_seq != null) && (file1.sm_id.equals(file2.parent_seq))) {
                    file1.file.add(file2);
                    file2.parentFile = file1;
                    if(file1.top_sm_id!=null) {
                        file2.top_sm_id = file1.top_sm_id;
                    }else{
                        file2.top_sm_id = file1.sm_id;
                    }
                } else if ((file1 != null) && (file1.parent_seq != null) && (file2.sm_id.equals(file1.parent_seq))) {
                    // Mirror case: i is the child of the later node j, with the same top_sm_id
                    // rule.
                    file2.file.add(file1);
                    file1.parentFile = file2;
                    if(file2.top_sm_id!=null) {
                        file1.top_sm_id = file2.top_sm_id;
                    }else{
                        file1.top_sm_id = file2.sm_id;
                    }
                }
            }
        }
        for (int i = 0; i < files.size(); i++) {
            // Roots are nodes with no parent_seq or a parent_seq of "0"; a node whose parent_seq
            // names an sm_id missing from the list is neither a root nor anyone's child, so it
            // never reaches saveList and is not shown.
            if ((files.get(i).parent_seq == null) || (files.get(i).parent_seq != null && files.get(i).parent_seq.equals("0"))) {
                rootList.add(files.get(i));
            }
        }
        //进行遍历添加
        //展示用，依据root集合遍历,这个集合是只展示可见item
        for (GetSmFile.File file : rootList) {
            // Preorder flattening. Example: root A with children B (which has child D) and C gives
            // saveList A, B, D, C.
            addNote(file,1);
        }
        // Since every node was just marked expanded, this keeps all of saveList and numbers the
        // rows 1..n.
        displayList = filterVisibleNode(saveList);

        lvAdapter = new LvAdapter();
        lv_schedule_task_detail.setAdapter(lvAdapter);
    }

    /**
     * 在树中过滤出来可见的节点
     *
     * @param fileList
     */
    private List<GetSmFile.File> filterVisibleNode(List<GetSmFile.File> fileList) {
        //遍历，根节点或父节点是展开的节点放入返回集合
        List<GetSmFile.File> returnList = new ArrayList<>();
        // Keeps, in list order, nodes whose parent_seq is null or "0" and nodes whose ancestors are
        // all expanded, then renumbers position 1-based over the result. Example: expanded root A with
        // children B and C, plus collapsed root D with child E, gives A=1, B=2, C=3, D=4.
        for (int i = 0; i < fileList.size(); i++) {
            if ((fileList.get(i).parent_seq == null || fileList.get(i).parent_seq.equals("0"))
                    || (fileList.get(i).parentFile!=null && isAncestorsExpanded(fileList.get(i)))) {
                returnList.add(fileList.get(i));
                returnList.get(returnList.size()-1).position=(returnList.size());
            }
        }
        // Callers assign the result to displayList and then notify the adapter.
        return returnList;
    }

    /**
     * Walks parentFile links up to the root and fails on the first collapsed ancestor. The node's
     * own isExpand is not consulted, so a collapsed node stays visible while its descendants hide.
     * Example: A expanded, B collapsed, C under B: B is visible, C is not.
     */
    private boolean isAncestorsExpanded(GetSmFile.File node) {
        for (GetSmFile.File p = node.parentFile; p != null; p = p.parentFile) {
            if (!p.isExpand) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the node, then recurses into its children in list order; recursion depth equals the
     * tree depth. curLevel grows by one per level.
     */
    private void addNote(GetSmFile.File file,int curLevel) {
        //展示的集合、不论折叠展开 整个树的集合 分开放。
        saveList.add(file);
        // Leaves have an empty children list after parseData, so recursion stops there.
        if (file.file != null && file.file.size() > 0) {
            //有子节点，递归添加子节点
            for (int i = 0; i < file.file.size(); i++) {
                addNote(file.file.get(i), curLevel+1);
            }
        }
    }

    /**
     * The header views route their clicks to this activity's onClick, which dispatches on the view
     * id.
     */
    private void bindListener() {
        ll_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        iv_describe.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        // The drag callback reports from and to as row indexes into displayList. A move is
        // accepted only between siblings and is only recorded here; the layout-change listener
        // below sends it once the list stops dragging.
        lv_schedule_task_detail.setDragListener(new DragSortListView.DragListener() {

            @Override
            public void drag(int from, int to) {
                // Row 0 is always the first root, because saveList starts with it and roots are
                // always visible, so any move onto or away from it is refused and the pending
                // target cleared.
                if (from == 0 || to == 0) {
                    to_id = null;
                    to_position = 0;
                    from_position = 0;
                    ToastUtils.shortgmsg(context, getString(R.string.parent_node_no_change));
                } else {
                     Log.i("position", displayList.get(from).parent_seq + "--" + displayList.get(to).parent_seq);
                     // Siblings share the same parent_seq string; a move across parents is refused
                     // in the else branch.
                     if (displayList.get(from).parent_seq.equals(displayList.get(to).parent_seq)) {
                        // Later callbacks of the same drag only move the target, so from_id keeps
                        // the row where the drag began.
                        if (!isFirstTouch) {
                            if (from != to) {
                                to_id = displayList.get(to).sm_id;
                                to_position = to;
                                Log.i("position", "NOTisdraging" + to_position + "--" + from_position);
                            }
                        } else if (isFirstTouch) {
                            // First callback of a drag records both ends and clears isFirstTouch;
                            // the layout listener sets it back to true after handling the move.
                            from_id = displayList.get(from).sm_id;
                            to_id = displayList.get(to).sm_id;
                            from_position = from;
                            to_position = to;
                            isFirstTouch = false;
                            Log.i("position", "isFirstTouch" + to_position + "--" + from_position);
                        }
                    } else {
                        // Cross-parent move: the target is cleared, so the layout listener sends
                        // nothing until a valid target is recorded.
                        to_id = null;
                        to_position = 0;
                        from_position = 0;
                        ToastUtils.shortgmsg(context, getString(R.string.node_string_one));
                    }
                }
            }
        });
        // Fires on every relayout of the list, including those the drag causes; it acts only once
        // both ids have been recorded by the drag listener.
        lv_schedule_task_detail.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (to_id != null && from_id != null) {
                    // For an upward move the request names the row just above the target instead
                    // of the target itself. Example: moving row 5 onto row 2 sends the sm_id of
                    // row 1.
                    if (from_position > to_position) {
                        // Index 0 is refused in the drag listener, so the matched row is not the
                        // first one and i - 1 stays in range.
                        for (int i = 0; i < displayList.size(); i++) {
                            if (displayList.get(i).sm_id.equals(to_id)) {
                                to_id = displayList.get(i - 1).sm_id;
                            }
                        }
                        // The request is sent only once the list reports that dragging has
                        // stopped.
                        if (!lv_schedule_task_detail.isdraging) {
                            updateSmNodeOrder(to_id, from_id);
                        }
                    } else {
                        if (!lv_schedule_task_detail.isdraging) {
                            updateSmNodeOrder(to_id, from_id);
                        }
                    }
                    // Reads displayList at both recorded positions before they are reset.
                    Log.i("position", displayList.get(to_position).task_name + "--" + displayList.get(from_position).task_name);
                    // The drag state is reset after each layout pass that finds both ids, whether
                    // or not a request went out in that pass.
                    isFirstTouch = true;
                    to_id = null;
                    from_id = null;
                    to_position = 0;
                    from_position = 0;
                }
            }
        });
    }

    /**
     * Posts one reorder as form fields: before_sm_id is the node the moved one is placed relative
     * to, and sm_id is the moved node. A progress dialog covers the request and is dismissed on
     * both the success and failure paths.
     */
    private void updateSmNodeOrder(String to_id, String from_id) {
        String url = ConstantUtils.updateSmNodeOrder;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // Receives the id chosen by the layout listener, which for an upward move is already
        // shifted to the row above the drop target.
        params.addBodyParameter("before_sm_id", to_id);//要排在之后的级
        params.addBodyParameter("sm_id", from_id);//被排得那个级

        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFile", responseInfo.result.toString());
                dialog.dismiss();
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On success the whole tree is refetched, so the server's order replaces the
                    // order the list showed after the drag.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.modify_successfully), true);
                        getData();
                    } else {
                        // Any other code is shown as an error toast built from the code itself.
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure only a toast appears; the list keeps the dragged order until the next
            // reload.
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                Log.i("getSmFile", "error" + s);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch reacts to this screen's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            // Leaves edit mode in the header. When edits are queued the compare popup decides how
            // to save them, and isEnable stays true until its submit is pressed; with no edits,
            // edit mode ends here.
            case R.id.tv_save:
                tv_save.setVisibility(View.GONE);
                iv_more.setVisibility(View.VISIBLE);
                if (chanegList.size() > 0) {
                    showComparePW();
                } else {
                    isEnable = false;
                    ToastUtils.shortgmsg(context, getString(R.string.no_update));
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_more://编辑
                showSchedulePW();
                break;
            case R.id.tv_title:
                // The title opens the plan's detail screen for the same file_id.
                startActivity(new Intent(context, SchedulePlanTaskDetailActivity.class).putExtra("file_id", file_id));
                break;
            case R.id.iv_describe:
                // An empty notes string still opens the popup; only null gives the toast.
                if (notes != null) {
                    showDescribePW();
                } else {
                    ToastUtils.shortgmsg(context, getString(R.string.no_description));
                }
                break;
        }
    }

    /**
     * Full-width popup with the description text, centred vertically over ll_content; the screen
     * is dimmed to 0.7 while it shows and restored to 1 on dismiss.
     */
    private void showDescribePW() {
        final PopupWindow pw_show_describe = new PopupWindow(context);
        pw_show_describe.setHeight(LayoutParams.WRAP_CONTENT);
        pw_show_describe.setWidth(LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_describe, null);
        TextView tv_nodes = (TextView) view.findViewById(R.id.tv_nodes);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

        tv_nodes.setText(notes);

        Util.setScreenAlpha(this, 0.7f);
        pw_show_describe.setContentView(view);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        pw_show_describe.setBackgroundDrawable(new BitmapDrawable());
        pw_show_describe.setFocusable(true);
        pw_show_describe.setOutsideTouchable(true);

        pw_show_describe.showAtLocation(ll_content, Gravity.CENTER_VERTICAL, 0, 0);
        pw_show_describe.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 1f);
            }
        });

        iv_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button restores the alpha itself and the dismiss listener sets the
                // same value again.
                pw_show_describe.dismiss();
                Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 1f);
            }
        });
    }

    /**
     * Asks how to save the queued edits. The popup is 80% of the screen width, for example 864 px
     * on a 1080 px wide display.
     */
    private void showComparePW() {
        pw = new PopupWindow(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        pw.setHeight(LayoutParams.WRAP_CONTENT);
        pw.setWidth((int) (screenWidth * 0.8));
        View view = View.inflate(context, R.layout.pw_compare_schedule, null);

        LinearLayout ll_is_compare = (LinearLayout) view.findViewById(R.id.ll_is_compare);
        final ImageView iv_is_compare = (ImageView) view.findViewById(R.id.iv_is_compare);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        Util.setScreenAlpha(this, 0.7f);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 1f);
            }
        });
        // Toggles the selected state of the checkbox image; that state alone chooses the submit
        // path below.
        ll_is_compare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iv_is_compare.isSelected()) {
                    iv_is_compare.setSelected(false);
                } else {
                    iv_is_compare.setSelected(true);
                }
            }
        });

        tv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((pw != null) && pw.isShowing()) {
                    pw.dismiss();
                }

            }
        });

        // Submit closes the popup and ends edit mode before choosing the save path.
        tv_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((pw != null) && pw.isShowing()) {
                    pw.dismiss();
                }
                isEnable = false;
                // Selected: the queued nodes go to UpdateSmFileNodePerActivity with is_comparison
                // "1", and its RESULT_OK return reloads the tree through ADD_COMPARE. Not
                // selected: they are posted straight away.
                if (iv_is_compare.isSelected()) {
                    Intent intent = new Intent(context, UpdateSmFileNodePerActivity.class);
                    intent.putExtra("file_id", file_id);
                    intent.putExtra("is_comparison", "1");
                    intent.putExtra("displayList", (Serializable) chanegList);
                    startActivityForResult(intent, ADD_COMPARE);
                } else {
                    updateSmFileNodePer();
                }
            }
        });

    }

    /**
     * Posts the queued edits as a JSON body built with Jackson, for example
     * {"file_id":"7","is_comparison":0,"nodes":[{"sm_id":12,"percentage_work_complete":60,"actual_start":"…","actual_end":"…"}]}.
     */
    private void updateSmFileNodePer() {
        String url = ConstantUtils.updateSmFileNodePer;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        List<Node> nodes = new ArrayList<Node>();
        // sm_id and the percentage are parsed with Integer.parseInt, so both must be plain
        // integers; the percentage comes from the progress label text.
        for (GetSmFile.File file : chanegList) {
            Node node = new Node();
            node.sm_id = Integer.parseInt(file.sm_id);
            node.percentage_work_complete = Integer.parseInt(file.percentage_work_complete);
            node.actual_start = file.actual_start;
            node.actual_end = file.actual_end;
            nodes.add(node);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("file_id", file_id);
        map.put("is_comparison", 0);
        // With nothing queued a toast appears but the request is still sent, without a nodes key.
        if (nodes.size() != 0) {
            map.put("nodes", nodes);
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.no_code_change));
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            String jsonText = mapper.writeValueAsString(map);
            // The JSON string is sent as a UTF-8 entity, and the explicit content headers mark it
            // as JSON for the server.
            params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getSmFile", responseInfo.result.toString());
                dialog.dismiss();
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On success the caller receives RESULT_OK with this screen's own intent, and
                    // the reload replaces the local edits with server data.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.save_success), true);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        getData();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure closes the dialog and shows a toast; chanegList is kept, so the same edits
            // can be saved again.
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        });
    }

    /**
     * Payload item for updateSmFileNodePer; Jackson writes its public fields under these names.
     */
    class Node implements Serializable {
        public int sm_id;
        public int percentage_work_complete;
        public String actual_start;
        public String actual_end;
    }

    /**
     * Builds the edit menu from three parallel lists, where index i of each describes the same
     * entry, and anchors it to iv_more.
     */
    private void showSchedulePW() {
        final List<String> list = new ArrayList<String>();
        final List<Integer> iconList = new ArrayList<Integer>();
        final List<OnClickListener> listenerList = new ArrayList<OnClickListener>();

        list.add(getString(R.string.setting_progress));
        list.add(getString(R.string.gantt_chart));
        iconList.add(R.drawable.set_progress);
        iconList.add(R.drawable.rectification_notice);

        // "Setting progress": swaps the header to the save button and turns on edit mode; the
        // refresh rebinds the rows so later taps open the progress popup.
        listenerList.add(new OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_more.setVisibility(View.GONE);
                tv_save.setVisibility(View.VISIBLE);
                isEnable = true;
                lvAdapter.notifyDataSetChanged();
            }
        });

        listenerList.add(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gantt chart page: the host string minus its last four characters plus a fixed
                // path, with the English or Chinese page chosen from the current locale and the
                // plan id taken from file_id.
                Intent intent = new Intent(context, GanTeShowWebViewActivity.class);
                if(Util.isCurrentEnvironmentEnglish(context)){
                    intent.putExtra("url", ConstantUtils.base_url_host.substring(0, ConstantUtils.base_url_host.length() - 4) + "/web/client/view/plan_management/gantt.html?type=1&planId=" + file_id);
                }else{
                    intent.putExtra("url", ConstantUtils.base_url_host.substring(0, ConstantUtils.base_url_host.length() - 4) + "/web/client/view/plan_management/gantt_zh_cn.html?type=1&planId=" + file_id);
                }
                intent.putExtra("title", getString(R.string.gantt_chart));
                startActivity(intent);
            }
        });

        // The popup receives the three lists together, so they must stay the same length and in
        // the same order.
        final BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 1, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw));
        pw.showPopupWindow(iv_more);

    }

    /**
     * Looks up the views, writes the title and binds an empty adapter so the list is usable before
     * the first fetch completes.
     */
    private void bindViews() {
        lv_schedule_task_detail = (DragSortListView) findViewById(R.id.lv_schedule_task_detail);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_describe = (ImageView) findViewById(R.id.iv_describe);
        // String concatenation turns a missing file_name into the text "null" rather than failing.
        tv_title.setText("" + file_name);
        // parseData later replaces this adapter with a new one after each successful load.
        lvAdapter = new LvAdapter();
        lv_schedule_task_detail.setAdapter(lvAdapter);
        lv_schedule_task_detail.setDragEnabled(true);
    }

    /**
     * Copies the launch extras into fields; it must run before anything that reads file_id or
     * file_name.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        file_id = intent.getStringExtra("file_id");
        file_name = intent.getStringExtra("file_name");
        // Missing pager_type falls back to 0, the read-only header.
        pager_type = intent.getIntExtra("pager_type", 0);
        notes = intent.getStringExtra("notes");
        is_standard = intent.getStringExtra("is_standard");
        token = SpUtils.getInstance(context).get("token", null);
        sm_id = intent.getStringExtra("sm_id");
        node_name = intent.getStringExtra("node_name");
    }

    static class ViewHolder {
        public TextView tv_task_name;
        public TextView tv_expect_start_time;
        public TextView tv_expect_end_time;
        public TextView tv_actual_start_time;
        public TextView tv_actual_end_time;
        public TextView tv_task_status;
        public SeekBar sb_plan;
        public ImageView iv_menu;
        public TextView tv_rely_on;
        public ImageView iv_task_list;
        public TextView tv_level;
        public ImageView iv_pb_task;
        public ImageView iv_point;
        public LinearLayout ll_item_content;
        public TextView tv_sb_progress;
    }

    /**
     * Row views cached per recycled convertView, plus two values captured once at inflate time so
     * getView can reapply indentation and highlight without compounding earlier changes.
     */
    static class NewViewHolder {
        public TextView tv_number;
        public View v_padding;
        public TextView tv_task_name;
        public ImageView iv_indictor;
        public TextView tv_cycle;
        public TextView tv_start_date;
        public TextView tv_end_date;
        public TextView tv_expect_time;
        public TextView tv_actual_end;
        public TextView tv_actual_start;
        public TextView tv_reply_on;
        public LinearLayout ll_content;
        public ImageView iv_cad;
        public LinearLayout ll_task_name;
        public TextView tv_number_job;
        public RelativeLayout rl_job_count;
        public RelativeLayout rl_task_list;
        /**
         * Task name width from the layout, before any indentation is subtracted.
         */
        public int task_name_width;
        public Drawable defaultBackground;
    }

    /**
     * Adapter over the displayList field; since the field is reassigned on collapse, expand and
     * reload, each call reads the current list.
     */
    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * remove and insert change only displayList, not saveList, so the next filterVisibleNode
         * over saveList brings back tree order.
         */
        public void remove(int index) {
            displayList.remove(index);
            notifyDataSetChanged();
        }

        public void insert(GetSmFile.File item, int to, int from) {
            displayList.add(to, item);
            notifyDataSetChanged();
        }

        /**
         * Binds one visible node: highlight, expansion indicator, number, name, dependencies, CAD
         * link, dates, duration, open-job badge, progress ring and indentation, then attaches the
         * row's click handlers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewViewHolder holder;
            // A new row inflates the layout and stores its views in the holder; recycled rows
            // reuse the holder from the tag.
            if (convertView == null) {
                holder = new NewViewHolder();
                convertView = View.inflate(context, R.layout.item_new_shedule_detail, null);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.iv_indictor = (ImageView) convertView.findViewById(R.id.iv_indictor);
                holder.iv_indictor = (ImageView) convertView.findViewById(R.id.iv_indictor);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                holder.rl_task_list = (RelativeLayout) convertView.findViewById(R.id.rl_task_list);
                holder.tv_start_date = (TextView) convertView.findViewById(R.id.tv_start_date);
                holder.tv_end_date = (TextView) convertView.findViewById(R.id.tv_end_date);
                holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
                holder.tv_expect_time = (TextView) convertView.findViewById(R.id.tv_expect_time);
                holder.tv_reply_on = (TextView) convertView.findViewById(R.id.tv_reply_on);
                holder.v_padding =  convertView.findViewById(R.id.v_padding);
                holder.ll_task_name = (LinearLayout) convertView.findViewById(R.id.ll_task_name);
                holder.rl_job_count = (RelativeLayout) convertView.findViewById(R.id.rl_job_count);
                holder.tv_number_job = (TextView) convertView.findViewById(R.id.tv_number_job);
                holder.iv_cad = (ImageView) convertView.findViewById(R.id.iv_cad);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.task_name_width = holder.tv_task_name.getLayoutParams().width;
                // Kept so a recycled row that was highlighted can get its own background back.
                holder.defaultBackground = convertView.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (NewViewHolder) convertView.getTag();
            }
			// Highlight the node named by the intent; every other row gets its saved background,
			// which clears a highlight left from recycling.
			if (displayList.get(position).sm_id.equals(sm_id) && displayList.get(position).task_name.equals(node_name)) {
				convertView.setBackgroundResource(R.color.bm_line_color);
			} else {
				convertView.setBackgroundDrawable(holder.defaultBackground);
			}
            // These views are looked up on each bind; the progress ring and actual-end text are
            // final because the progress popup updates them after submit.
            final CircleProgressView cpv_percentage_work_complete = (CircleProgressView) convertView.findViewById(R.id.cpv_percentage_work_complete);
            TextView tv_actual_start = (TextView) convertView.findViewById(R.id.tv_actual_start);
            final TextView tv_actual_end = (TextView) convertView.findViewById(R.id.tv_actual_end);

            // The indicator's selected state mirrors the node's expansion, and its drawable
            // follows that state.
            if (displayList.get(position).isExpand) {
                holder.iv_indictor.setSelected(true);
            } else {
                holder.iv_indictor.setSelected(false);

            }
            holder.tv_number.setText(displayList.get(position).number);

            holder.tv_task_name.setText(displayList.get(position).task_name);
            //前置节点
            String beforeNumber = "";
            // Dependency text: one entry per task_type item, separated by commas, empty when the
            // node has none.
            if (displayList.get(position).task_type != null && displayList.get(position).task_type.size() > 0) {
                for (int i = 0; i < displayList.get(position).task_type.size(); i++) {
                    GetSmFile.File.Tasktype tasktype = displayList.get(position).task_type.get(i);
                    if (i == 0) {
                        //new布料节点(S-36,FS,2天)
                        beforeNumber = beforeNumber + tasktype.depend_number + "(" + tasktype.task_type + "," + tasktype.day + getString(R.string.days) + ")";
                    } else {
                        //塔楼结构钢骨节点(S-39,FS,2天),(S-38,FS,5天)
                        beforeNumber = beforeNumber + "," + tasktype.depend_number + "(" + tasktype.task_type + "," + tasktype.day + getString(R.string.days) + ")";
                    }
                }
            }
            holder.tv_reply_on.setTextColor(getResources().getColor(R.color.base_title_bg));
            holder.tv_reply_on.setText(beforeNumber);
            //关联cad
            final GetSmFile.File file = displayList.get(position);
            // A node with both a document id and a document path opens that document in
            // BasePdfMarkActivity; otherwise the icon opens CadListActivity for a result, and
            // RESULT_OK reloads the tree through UPDATE_DATA. The listener is reattached on each
            // bind because rows are recycled.
            if (!TextUtils.isEmpty(displayList.get(position).design_document_id) && !TextUtils.isEmpty(displayList.get(position).document_mime)) {
                holder.iv_cad.setBackgroundResource(R.drawable.plan_cad_icon);
                holder.iv_cad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关联过显示---》跳转到界面
                        Intent intent = new Intent(context, BasePdfMarkActivity.class);
                        intent.putExtra("url_path", file.document_mime);
                        intent.putExtra("pdf_name", file.document_name);
                        intent.putExtra("mime_id", file.design_document_id);
                        startActivity(intent);
                    }
                });
            } else {
                holder.iv_cad.setBackgroundResource(R.drawable.plan_add_cad);
                holder.iv_cad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CadListActivity.class);
                        intent.putExtra("sm_id",file.sm_id);
                        startActivityForResult(intent, UPDATE_DATA);
                    }
                });
            }
            String start_date;
            String end_date;
            int start_data;
            int end_data;
            // Duration in days from the two dates read as seconds, rounded. Example: start
            // 1000000, end 1172800 gives 172800 / 86400.0 = 2.0, shown as "2" plus the days
            // string.
            if (displayList.get(position).end_date != null && displayList.get(position).start_date != null) {
                start_date = displayList.get(position).start_date;
                end_date = displayList.get(position).end_date;
                start_data = Integer.parseInt(start_date);
                end_data = Integer.parseInt(end_date);
                holder.tv_cycle.setText(Math.round((end_data - start_data) / 86400.0) + getString(R.string.days)); //工期
            }

            // Open-job badge: shown with the count when no_completed is present and not "0";
            // INVISIBLE keeps its space so the row layout does not shift.
            if (displayList.get(position).no_completed != null && !displayList.get(position).no_completed.equals("0")) {
                holder.rl_job_count.setVisibility(View.VISIBLE);
                holder.tv_number_job.setText(displayList.get(position).no_completed + "");
            } else {
                holder.rl_job_count.setVisibility(View.INVISIBLE);
            }

            // A null or "0" timestamp counts as unset and shows an empty field; the same rule
            // holds for the three dates below.
            if (displayList.get(position).start_date != null && !displayList.get(position).start_date.equals("0")) {
                //预计开始时间
                holder.tv_start_date.setText(TimeTools.parseTime(context, displayList.get(position).start_date, TimeTools.BAR_YMD));

            } else {
                holder.tv_start_date.setText("");
            }
            if (displayList.get(position).end_date != null && !displayList.get(position).end_date.equals("0")) {
                //预计结束时间
                holder.tv_end_date.setText(TimeTools.parseTime(context, displayList.get(position).end_date, TimeTools.BAR_YMD));
            } else {
                holder.tv_end_date.setText("");
            }
            if (displayList.get(position).except_end_time != null && !displayList.get(position).except_end_time.equals("0")) {
                //预期完成时间
                holder.tv_expect_time.setText(TimeTools.parseTime(context,displayList.get(position).except_end_time,TimeTools.BAR_YMD));
            } else {
                holder.tv_expect_time.setText("");
            }
            if (displayList.get(position).actual_end != null && !displayList.get(position).actual_end.equals("0")) {
                //实际完成时间
                tv_actual_end.setText(TimeTools.parseTime(context, displayList.get(position).actual_end, TimeTools.BAR_YMD));
            } else {
                tv_actual_end.setText("");
            }

            // The ring keeps its value when the percentage is empty; its colour string comes from
            // ahead_or_lag, which becomes "null" when that field is missing.
            if (!TextUtils.isEmpty(displayList.get(position).percentage_work_complete)) {
                cpv_percentage_work_complete.setProgress(Integer.parseInt(displayList.get(position).percentage_work_complete));
            }
            cpv_percentage_work_complete.setColorNotInUiThread(displayList.get(position).ahead_or_lag + "");

            // Indentation of 50 px per outline level, with the task name narrowed by the same
            // amount so the row width stays fixed. Example: level 2 gives 100 px padding and a
            // name width 100 px below the original.
            int pad = Integer.parseInt(displayList.get(position).outline_level);
            holder.ll_task_name.setPadding(pad * 50, 0, 0, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_task_name.getLayoutParams();
            params.width = holder.task_name_width - pad * 50;
            holder.tv_task_name.setLayoutParams(params);
            // Toggles the node, copies the flag to every saveList entry with the same sm_id, then
            // rebuilds the visible rows. Example: collapsing A in A, B, C, D where B and C are A's
            // children leaves A, D renumbered 1 and 2.
            holder.iv_indictor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayList.get(position).isExpand = !displayList.get(position).isExpand;
                    for (int i = 0; i < saveList.size(); i++) {
                        if(displayList.get(position).sm_id.equals(saveList.get(i).sm_id)){
                            saveList.get(i).setExpand(displayList.get(position).isExpand);
                        }
                    }
                    displayList.clear();
                    displayList = filterVisibleNode(saveList);
                    lvAdapter.notifyDataSetChanged();
                }
            });
            // The node menu opens only outside edit mode. Outside edit mode the long press is
            // consumed, so the row's click handler does not run when the finger lifts.
            holder.ll_content.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isEnable) {
                        // When a menu is already marked open, the press only clears the flag.
                        if (!is_choose_lv) {
                            showItemPW(displayList.get(position));
                        } else {
                            is_choose_lv = false;
                        }
                    }
                    return !isEnable;
                }
            });
            // Opens the node's job list with range "3" and the node's sm_id.
            holder.rl_task_list.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(context, JobQueueAboutActivity.class);
                    intent1.putExtra("rang", "3");
                    intent1.putExtra("sm_id", displayList.get(position).sm_id);
                    startActivity(intent1);
                }
            });
            // Row tap: the progress popup in edit mode; otherwise in picker mode (pager_type 2)
            // the node is returned in the "note" extra and the screen closes, and in every other
            // mode the node's detail screen opens.
            holder.ll_content.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isEnable) {
                        showSetProgressPw();
                    } else {
                        if (pager_type == 2) {
                            Intent intent = getIntent();
                            intent.putExtra("note", (Serializable) displayList.get(position));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context, NodeDetailActivity.class);
                            intent.putExtra("sm_id", displayList.get(position).sm_id);
                            intent.putExtra("is_standard", is_standard);
                            startActivity(intent);
                        }
                    }
                }

                // Progress popup for one node: a seek bar with a moving label, the ahead/lag
                // status and pickers for the actual start and end. Submitting writes into the node
                // objects and queues the node; nothing is sent until save.
                private void showSetProgressPw() {
                    // Clears the picks so dates from a previous row or an earlier popup do not
                    // carry over.
                    start_time = null;
                    end_time = null;
                    final PopupWindow pw_set_progress = new PopupWindow(context);
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    pw_set_progress.setHeight(LayoutParams.WRAP_CONTENT);
                    // The popup is 90% of the screen width; that width also sets how far the
                    // progress label can travel.
                    pw_set_progress.setWidth((int) (screenWidth * 0.9));
                    View view = View.inflate(context, R.layout.pw_set_progress, null);

                    final LinearLayout ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
                    final TextView tv_progress = (TextView) view.findViewById(R.id.tv_progress);
                    final SeekBar sb_plan = (SeekBar) view.findViewById(R.id.sb_plan);

                    final TextView tv_ahead_or_lag = (TextView) view.findViewById(R.id.tv_ahead_or_lag);
                    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                    TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);

                    final TextView tv_start_date = (TextView) view.findViewById(R.id.tv_start_date);
                    final TextView tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
                    final TimePickerView tpv_schedule = (TimePickerView) view.findViewById(R.id.tpv_schedule);
                    LinearLayout ll_tpv = (LinearLayout) view.findViewById(R.id.ll_tpv);
                    TextView tv_cancle_time = (TextView) view.findViewById(R.id.tv_cancle_time);
                    TextView tv_submit_time = (TextView) view.findViewById(R.id.tv_submit_time);

                    Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 0.7f);
                    pw_set_progress.setContentView(view);
                    pw_set_progress.setBackgroundDrawable(new BitmapDrawable());
                    pw_set_progress.setFocusable(true);
                    pw_set_progress.setOutsideTouchable(true);
                    pw_set_progress.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
                    tpv_schedule.setTime(TimeTools.getCurTime());
                    // Status label from ahead_or_lag: "1" and "3" show the advance or delay string
                    // with befor_day and a fixed day suffix, "2" shows normal, and any other value
                    // shows not started, each with its own colour.
                    if (displayList.get(position).ahead_or_lag.equals("1")) {
                        //提前
                        tv_ahead_or_lag.setText(getString(R.string.advance) + displayList.get(position).befor_day + "天");
                        tv_ahead_or_lag.setTextColor(getResources().getColor(R.color.bg_blue_light));
                    } else if (displayList.get(position).ahead_or_lag.equals("2")) {
                        tv_ahead_or_lag.setText(getString(R.string.normal));
                        tv_ahead_or_lag.setTextColor(getResources().getColor(R.color.green_normal));
                    } else if (displayList.get(position).ahead_or_lag.equals("3")) {
                        tv_ahead_or_lag.setText(getString(R.string.delay) + displayList.get(position).befor_day + "天");
                        tv_ahead_or_lag.setTextColor(getResources().getColor(R.color.bg_reject));
                    } else {
                        tv_ahead_or_lag.setText(getString(R.string.no_started));
                        tv_ahead_or_lag.setTextColor(getResources().getColor(R.color.bg_gray_change));
                    }
                    // Travel range of the label is the popup width minus 40 dp of margin.
                    final int width = pw_set_progress.getWidth() - Util.dip2px(context, 40);
                    int schedule_progress = TextUtils.isEmpty(displayList.get(position).percentage_work_complete) ? 0 : Integer.parseInt(displayList.get(position).percentage_work_complete);
                    tv_progress.setText("" + schedule_progress);
                    // Label offset in proportion to progress. Example: progress 40, range 800,
                    // label width 60 gives 40 * 740 / 100 = 296 px.
                    ll_progress.setPadding((int) (schedule_progress * (width - tv_progress.getWidth()) / 100f), 0, 0, 0);
                    sb_plan.setProgress(schedule_progress);
                    // Only user moves update the label, both while dragging and on release.
                    // Example: progress 50 of max 100 gives f 0.5 and label "50", and with range
                    // 800 and label width 60 the offset is 0.5 * (800 - 30) = 385 px.
                    sb_plan.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            float f = seekBar.getProgress() / (float) seekBar.getMax();
                            tv_progress.setText("" + ((int) (f * 100)));
                            ll_progress.setPadding((int) (f * (width - tv_progress.getWidth() / 2)), 0, 0, 0);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser) {
                                float f = seekBar.getProgress() / (float) seekBar.getMax();
                                tv_progress.setText("" + ((int) (f * 100)));
                                ll_progress.setPadding((int) (f * (width - tv_progress.getWidth() / 2)), 0, 0, 0);
                            }
                        }
                    });

                    // Marks the start field selected and opens the bottom picker. type is read
                    // only when the picker's submit is pressed, so setting it after the picker
                    // opens still works.
                    tv_start_date.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            tv_start_date.setSelected(true);
                            tv_end_date.setSelected(false);
                            showTimePicker(START_TIME);
                            type = START_TIME;
                            new_time = null;
                        }

                        // Last time reported by the picker, kept on this listener, so it stays set
                        // across reopenings of the start picker inside the same progress popup;
                        // null until the picker reports a change.
                        private String newTime;

                        // Bottom-sliding picker popup. Submit stores the reported time, or the
                        // current time when none was reported, into the field that type selects.
                        private void showTimePicker(final int i) {
                            final PopupWindow pw_timepicker = new PopupWindow(context);
                            pw_timepicker.setHeight(LayoutParams.WRAP_CONTENT);
                            pw_timepicker.setWidth(LayoutParams.MATCH_PARENT);
                            View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                            TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                            TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                            TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                            // Each change from the wheel is converted with TimeTools.createTime
                            // into the form that start_time and end_time hold.
                            tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                                @Override
                                public void getTime(String time) {
                                    newTime = TimeTools.createTime(time);
                                }
                            });
                            tv_submit.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (type == START_TIME) {
                                        if (newTime != null) {
                                            tv_start_date.setText(TimeTools.parseTimeYmd(context, newTime));
                                            start_time = newTime;
                                        } else {
                                            // No pick made: current time is stored, and the label
                                            // shows the first 11 characters of the current time
                                            // string.
                                            start_time = TimeTools.createTime(TimeTools.getCurTime());
                                            tv_start_date.setText(TimeTools.getCurTime().substring(0, 11));
                                        }
                                    } else if (type == END_TIME) {
                                        if (newTime != null) {
                                            tv_end_date.setText(TimeTools.parseTimeYmd(context, newTime));
                                            end_time = newTime;
                                        } else {
                                            end_time = TimeTools.createTime(TimeTools.getCurTime());
                                            tv_end_date.setText(TimeTools.getCurTime().substring(0, 11));
                                        }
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

                            Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 0.7f);
                            pw_timepicker.setContentView(view);
                            pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                            pw_timepicker.setFocusable(true);
                            pw_timepicker.setOutsideTouchable(true);
                            pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                            pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    });

                    // Same picker for the end date, with one difference in submit: choosing an end
                    // also moves the progress to 100.
                    tv_end_date.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showTimePicker(END_TIME);
                            tv_start_date.setSelected(false);
                            tv_end_date.setSelected(true);
                            type = END_TIME;
                            new_time = null;
                        }

                        private String newTime;

                        private void showTimePicker(final int i) {
                            final PopupWindow pw_timepicker = new PopupWindow(context);
                            pw_timepicker.setHeight(LayoutParams.WRAP_CONTENT);
                            pw_timepicker.setWidth(LayoutParams.MATCH_PARENT);
                            View view = View.inflate(context, R.layout.pw_show_time_picker, null);
                            TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
                            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
                            TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
                            TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
                            tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
                                @Override
                                public void getTime(String time) {
                                    newTime = TimeTools.createTime(time);
                                }
                            });
                            tv_submit.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (type == START_TIME) {
                                        if (newTime != null) {
                                            tv_start_date.setText(TimeTools.parseTimeYmd(context, newTime));
                                            start_time = newTime;
                                        } else {
                                            start_time = TimeTools.createTime(TimeTools.getCurTime());
                                            tv_start_date.setText(TimeTools.getCurTime().substring(0, 11));
                                        }
                                    } else if (type == END_TIME) {
                                        if (newTime != null) {
                                            tv_end_date.setText(TimeTools.parseTimeYmd(context, newTime));
                                            end_time = newTime;
                                        } else {
                                            end_time = TimeTools.createTime(TimeTools.getCurTime());
                                            tv_end_date.setText(TimeTools.getCurTime().substring(0, 11));
                                        }
                                        // A chosen end date completes the task, which matches the
                                        // submit check that 100% needs an end date. The offset
                                        // works out to the full range minus the label width.
                                        tv_progress.setText("100");
                                        ll_progress.setPadding((int) (100 * (width - tv_progress.getWidth()) / 100f), 0, 0, 0);
                                        sb_plan.setProgress(100);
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

                            Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 0.7f);
                            pw_timepicker.setContentView(view);
                            pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
                            pw_timepicker.setFocusable(true);
                            pw_timepicker.setOutsideTouchable(true);
                            pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
                            pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    });

                    // Cancel drops both picks; nothing had been written to the node yet.
                    tv_cancle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start_time = null;
                            end_time = null;
                            pw_set_progress.dismiss();
                        }
                    });

                    // Validates, then writes the progress label and any picked dates into the
                    // node, mirrors them to saveList, refreshes this row's ring and end date and
                    // queues the node for save.
                    tv_submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 100% needs an actual end date picked in this popup.
                            if (tv_progress.getText().toString().equals("100") && end_time == null) {
                                ToastUtils.shortgmsg(context, getString(R.string.progress_hundred));
                                return;
                            }
                            long start;
                            long end;
                            // Both dates are compared as numbers only when both were picked.
                            // Example: start 2000 and end 1500 is refused.
                            if (start_time != null && end_time != null) {
                                start = Long.parseLong(start_time);
                                end = Long.parseLong(end_time);
                                if (end < start) {
                                    ToastUtils.shortgmsg(context, getString(R.string.end_big_start));
                                    return;
                                }
                            }
                            // The stored percentage is the label text, which the save request
                            // later parses as an integer.
                            displayList.get(position).percentage_work_complete = tv_progress
                                    .getText().toString();

                            // Dates not picked in this popup keep their earlier values.
                            if (start_time != null) {
                                displayList.get(position).actual_start = start_time;
                            }
                            if (end_time != null) {
                                displayList.get(position).actual_end = end_time;
                            }
                            // Copies the values to each saveList entry with the same sm_id so they
                            // survive the next collapse or expand rebuild.
                            for (int i = 0; i < saveList.size(); i++) {
                                if(displayList.get(position).sm_id.equals(saveList.get(i).sm_id)){
                                    saveList.get(i).percentage_work_complete=(displayList.get(position).percentage_work_complete);
                                    saveList.get(i).actual_start=(displayList.get(position).actual_start);
                                    saveList.get(i).actual_end=(displayList.get(position).actual_end);
                                }
                            }

                            //圆形转进度条
                            cpv_percentage_work_complete.setProgressNotInUiThread(sb_plan.getProgress());

                            if (displayList.get(position).actual_end != null && !displayList.get(position).actual_end.equals("0")) {
                                tv_actual_end.setText(TimeTools.parseTime(context, displayList.get(position).actual_end, TimeTools.BAR_YMD));
                            }
                            // Queued for the save button; the server is not contacted here.
                            chanegList.add(displayList.get(position));
                            pw_set_progress.dismiss();

                        }
                    });
                    // Dismissing by any path restores full screen brightness.
                    pw_set_progress.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 1f);
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Drag state shared by the drag listener, which records a move, and the layout-change
     * listener, which sends it and resets these fields.
     */
    private boolean isFirstTouch = true;
    private String to_id = null;
    private String from_id = null;
    private boolean isdraging = false;
    private int to_position = 0;
    private int from_position = 0;

    /**
     * Bottom menu for one node: add a child, delete, assign, discussion or cancel. While it is
     * marked open, long presses on rows do not open another one.
     */
    private void showItemPW(final GetSmFile.File newfile) {
        is_choose_lv = true;
        pw = new PopupWindow(context);
        View view = View.inflate(context, R.layout.pw_schedule_note, null);
        pw.setHeight(LayoutParams.WRAP_CONTENT);
        int screenWidth = Util.getScreenWidth(context);
        pw.setWidth(LayoutParams.MATCH_PARENT);
        Util.setScreenAlpha(this, 0.7f);
        // PopupWindow keeps a single dismiss listener, so the identical registration after
        // showAtLocation replaces this one.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                is_choose_lv = false;
                Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 1f);
            }
        });
        TextView tv_add_note = (TextView) view.findViewById(R.id.tv_add_note);
        TextView tv_delete_note = (TextView) view.findViewById(R.id.tv_delete_note);
        TextView tv_task_assign = (TextView) view.findViewById(R.id.tv_task_assign);
        TextView tv_discussion_area = (TextView) view.findViewById(R.id.tv_discussion_area);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

        tv_add_note.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(context, AddNoteActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("file_id", file_id);
                intent.putExtra("sm_id",newfile.sm_id);
                intent.putExtra("task_name",newfile.task_name);
                intent.putExtra("outline_level",newfile.outline_level);
                startActivityForResult(intent, ADD_NOTE);
            }
        });

        // A file must keep at least one node. A node with no open jobs ("0") and no children is
        // deleted at once; any other node, including one with no_completed missing, needs
        // confirmation first, and "no" does nothing.
        tv_delete_note.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                if (saveList.size() == 1) {
                    ToastUtils.shortgmsg(context, getString(R.string.cannot_delete_node));
                } else {
                    if ("0".equals(newfile.no_completed) && (newfile.file == null || newfile.file.size() <= 0)) {
                        deleteNote(newfile.sm_id);
                    } else {
                        Util.showDialog(context, getString(R.string.error_can_do), getString(R.string.yes), getString(R.string.no),
                                new DialogButtonOnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        deleteNote(newfile.sm_id);
                                    }
                                }, new DialogButtonOnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                    }

                }

            }
        });

        // Opens task assignment for this node, passing both the plan's name and id and the node's
        // name and id.
        tv_task_assign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(context, AssignScheduleTaskActivity.class);
                intent.putExtra("task_name", newfile.task_name);
                intent.putExtra("file_name", file_name);
                intent.putExtra("sm_id",newfile.sm_id);
                intent.putExtra("file_id",file_id);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        // Opens the node's discussion area, then closes the menu.
        tv_discussion_area.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BbsMainActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("sm_id",newfile.sm_id);
                intent.putExtra("sm_name",newfile.task_name);
                intent.putExtra("file_id",file_id);
                intent.putExtra("file_name",newfile.file_name);
                startActivity(intent);
                pw.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        // The screen was already dimmed when the menu was built; this sets the same value again
        // before showing.
        Util.setScreenAlpha(this, 0.7f);
        pw.setContentView(view);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Full-width menu sliding in from the bottom, shifted 20 px to the left.
        pw.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                is_choose_lv = false;
                Util.setScreenAlpha(ScheduleTaskDetailActivity.this, 1f);
            }
        });
    }

    /**
     * Deletes one node with an HTTP DELETE whose path ends in the file id and the node id; the
     * parameter hides the field of the same name. On success the lists are cleared and the tree
     * refetched.
     */
    private void deleteNote(String sm_id) {
        String url = ConstantUtils.deleteSmFileNode + "/" + file_id + "/" + sm_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("deleteNote", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Code "200" means deleted; any other code is shown as an error toast and the
                    // tree is left as it is.
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.successfully_delete), true);
                        rootList.clear();
                        displayList.clear();
                        saveList.clear();
                        getData();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("deleteNote", s.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                dialog.dismiss();
            }
        });
    }
}
