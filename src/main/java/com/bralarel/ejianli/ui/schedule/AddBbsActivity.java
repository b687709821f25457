/*
 * Composes and submits one post: a title, content, an optional plan and a node under it, and any
 * number of photos, sent together as one multipart upload. onCreate restores the pending camera
 * path, fetchIntent loads the stored project group and any plan or node passed in, bindViews finds
 * the widgets, initData sets each slot's icon, and bindListener wires the clicks. Plan, node,
 * album, camera and marking screens all report back through onActivityResult, which updates the
 * plan/node fields or calls addPicView. addPicView keeps piclist and the thumbnails in ll_pic in
 * step, and addSmBBS uploads piclist with the form fields.
 */
package com.bralarel.ejianli.ui.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BasePicMarkActivity;
import com.bralarel.ejianli.ui.PicFullScreenShowActivity;
import com.bralarel.ejianli.ui.dailymanager.StatusBarUtil;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 发布班长信箱
public class AddBbsActivity extends BaseActivity {
    /**
     * Made visible only on API 21 and above, where onCreate also makes the status bar transparent;
     * hidden otherwise.
     */
    private View viewTop;

    private RelativeLayout rl_back;
    private TextView tv_done;
    private EditText et_post_name;
    private EditText et_post_content;
    private ImageView iv_take_photo;
    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;
    private LinearLayout ll_plan;
    private TextView tv_plan_name;
    private ImageView iv_delete_plan;
    private RelativeLayout rl_delete_plan;
    private LinearLayout ll_node;
    private TextView tv_node_name;
    private ImageView iv_delete_node;
    private RelativeLayout rl_delete_node;
    // 选取本地相册
    private static final int TO_XIANGCE = 0;
    // 照相机
    private static final int TO_ZHAOXIANJI = 1;
    // 节点
    private static final int CHOOSE_NODE = 2;
    // 计划
    private static final int CHOOSE_PLAN = 3;
    /**
     * Read from shared preferences in fetchIntent.
     */
    private String token;
    // 项目group_id
    private String project_group_id;
    /**
     * Id of the chosen plan; null means no plan, and the node slot refuses to open its search
     * until this is set.
     */
    private String file_id;
    private String file_name ;
    /**
     * Id of the chosen node under the current plan; it is cleared every time the plan is changed
     * or cleared, so it never outlives its plan.
     */
    private String sm_id ;
    private String sm_name ;
    /**
     * Output file handed to the camera; it is kept across recreation by onSaveInstanceState so the
     * TO_ZHAOXIANJI result can still find the photo.
     */
    private String curentZhaoxianjiPicPath;
    // 班长信箱图片
    private List<String> piclist = new ArrayList<String>();
    /**
     * Sent unchanged as the "type" form field of every submit from this screen.
     */
    private String type = "1";
    /**
     * Request code for the marking screen, whose result feeds addPicView the same way an unmarked
     * photo does.
     */
    private static final int TO_MARK_PIC = 7;
    /**
     * Created lazily on the first submit, reused for later ones, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path if the activity was destroyed while the camera app was
        // in front.
        if (savedInstanceState != null) {
            curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
        }
        setViewLoad(R.layout.activity_add_bbs, R.id.ll_top, R.id.ll_content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Order matters: fetchIntent fills file_name and sm_name before initData reads them, and
        // bindViews must run before initData and bindListener touch the widgets.
        fetchIntent();
        bindViews();
        // 初始化数据
        initData();
        // 监听器
        bindListener();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a photo taken while this activity was recreated can still be located on return.
        outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if addSmBBS has run at least once.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void bindListener() {
        iv_take_photo.setOnClickListener(this);
        ll_plan.setOnClickListener(this);
        ll_node.setOnClickListener(this);
        rl_delete_plan.setOnClickListener(this);
        rl_delete_node.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_done:
                // 添加一个班长信箱
                addSmBBS();
                break;
            // 相机相册
            case R.id.iv_take_photo:
                showImagePicker();
                break;
            // 计划
            case R.id.ll_plan:
                Intent intent = new Intent(context, BbsSearchActivity.class);
                intent.putExtra("type", "3");
                startActivityForResult(intent, CHOOSE_PLAN);
                break;
            // 删除计划
            case R.id.rl_delete_plan:
                // The delete slot doubles as a chooser: with a plan set it clears plan and node
                // together, since a node belongs to its plan, and resets both icons to the bm_next
                // arrow; with no plan it opens the plan search instead.
                if(file_id != null){
                    // 说明要清空所有数据(包括计划和节点)
                    file_id = null;
                    file_name = null;
                    tv_plan_name.setText("");
                    sm_id = null;
                    sm_name = null;
                    tv_node_name.setText("");
                    iv_delete_plan.setBackgroundResource(R.drawable.bm_next);
                    iv_delete_node.setBackgroundResource(R.drawable.bm_next);

                }else{
                    // 说明file_id = null;需要重新搜索
                    Intent intent2 = new Intent(context, BbsSearchActivity.class);
                    intent2.putExtra("type", "3");
                    startActivityForResult(intent2, CHOOSE_PLAN);
                }
                break;
            // 节点
            case R.id.ll_node:
                // 如果计划为空就提示
                if(file_id != null){
                    // 调到search_活动  file_id不为空说明点过计划
                    Intent intent1 = new Intent(context, BbsSearchActivity.class);
                    intent1.putExtra("type", "2");
                    intent1.putExtra("file_id", file_id);
                    startActivityForResult(intent1, CHOOSE_NODE);
                }else{
                    //说明file_id = null;提示“请先点选工程计划”
                    ToastUtils.shortgmsg(context, getString(R.string.select_plan_first));
                }
                break;
            // 删除节点
            case R.id.rl_delete_node:
                // Same dual role as the plan slot: with a node set it clears just the node and
                // keeps the plan; with none it behaves like tapping the node row.
                if(sm_id != null){
                    // 只清空节点数据
                    sm_id = null;
                    sm_name = null;
                    tv_node_name.setText("");
                    iv_delete_node.setBackgroundResource(R.drawable.bm_next);
                }else{
                    if(file_id != null){
                        // 调到search_活动  file_id不为空说明点过计划
                        Intent intent2 = new Intent(context, BbsSearchActivity.class);
                        intent2.putExtra("type", "2");
                        intent2.putExtra("file_id", file_id);
                        startActivityForResult(intent2, CHOOSE_NODE);
                    }else{
                        //说明file_id = null;提示“请先点选工程计划”
                        ToastUtils.shortgmsg(context, getString(R.string.select_plan_first));
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album, node, plan and marking results need the returned Intent; the camera case sits in
        // the block below because an image capture with EXTRA_OUTPUT may return a null Intent.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // 从相册得到图片
                    final String path = AlbumUtils.getAlbumPath(data, context);
                    Log.i("mypath", path + "--path");
                    // Asks whether to mark the picture: the first listener adds the path as it is,
                    // the second opens BasePicMarkActivity, whose result returns under
                    // TO_MARK_PIC.
                    Util.showDialog(context,
                            getString(R.string.marker_photo_hint),
                            getString(R.string.no), getString(R.string.yes),
                            new DialogButtonOnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    addPicView(path);

                                }
                            }, new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, BasePicMarkActivity.class);
                                    intent.putExtra("path", path);
                                    startActivityForResult(intent, TO_MARK_PIC);

                                }
                            });
                    break;
                case CHOOSE_NODE:
                    // A node result sets the node and swaps its icon to bbs_delete, so the next
                    // tap on the delete slot clears it.
                    sm_id = data.getStringExtra("sm_id");
                    sm_name = data.getStringExtra("sm_name");
                    tv_node_name.setText(sm_name);
                    iv_delete_node.setBackgroundResource(R.drawable.bbs_delete);
                    break;
                // A new plan replaces the old one and always wipes the node, because the old node
                // may not belong to the new plan.
                case CHOOSE_PLAN:
                    file_id = data.getStringExtra("file_id");
                    file_name = data.getStringExtra("file_name");
                    tv_plan_name.setText(file_name);
                    iv_delete_plan.setBackgroundResource(R.drawable.bbs_delete);
                    // 只要重新选择计划节点就要清空
                    sm_id = null;
                    sm_name = null;
                    tv_node_name.setText("");
                    iv_delete_node.setBackgroundResource(R.drawable.bm_next);
                    break;
                // 获得标注图片添加图片
                case TO_MARK_PIC:
                    // Only the first path in the returned list is used, so one marked picture adds
                    // one thumbnail.
                    List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");
                    String picPath = picPathList.get(0);
                    addPicView(picPath);
                    break;
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == TO_ZHAOXIANJI) {
                // 拍照
                File file = new File(curentZhaoxianjiPicPath);
                if (file.exists()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.shoot_success), Toast.LENGTH_SHORT).show();
                    try {
                        Util.showDialog(context,
                                getString(R.string.marker_photo_hint),
                                getString(R.string.no), getString(R.string.yes),
                                new DialogButtonOnClickListener() {


                                    @Override
                                    public void onClick(View v) {
                                        addPicView(curentZhaoxianjiPicPath);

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
    }

    /**
     * 添加一个班长信箱
     */
    private void addSmBBS(){

        // Plan and node are sent only when chosen; title and content are required.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("project_group_id", project_group_id);
        // 类型
        paramsMap.put("type", type);
        // 工程计划
        if(file_id != null){
            paramsMap.put("file_id", file_id);
        }
        // 节点
        if(sm_id != null){
            paramsMap.put("sm_id", sm_id);
        }
        // Validation returns before the progress dialog or the request is created, so an empty
        // title or content sends nothing and only shows a toast.
        if(!StringUtil.isNullOrEmpty(et_post_name.getText().toString())){
            paramsMap.put("post_name", et_post_name.getText().toString());
        }else{
            ToastUtils.shortgmsg(this, getString(R.string.no_name));
            return;
        }
        if(!StringUtil.isNullOrEmpty(et_post_content.getText().toString())){
            paramsMap.put("post_content", et_post_content.getText().toString());
        }else{
            ToastUtils.shortgmsg(this, getString(R.string.no_description));
            return;
        }

        // Each path in piclist becomes one file part under the "files" field, in thumbnail order.
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < piclist.size(); i++) {
            files.add(new File(piclist.get(i)));
        }

        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        // Reuses one queue for repeat submits instead of creating one per tap.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        RequestQueue mQueue = requestQueue;
        MultipartRequest multipartRequest = new MultipartRequest(
                ConstantUtils.addSmBBS,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));

                    }
                }, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();

                try {
                    JSONObject json = new JSONObject(response.toString());
                    String errcode = json.getString("errcode");
                    // The value is discarded, but getString throws JSONException when "msg" is
                    // missing, so such a reply ends in the catch below.
                    json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, getString(R.string.add_a_success), true);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }

            }
        }, "files", files, paramsMap) {

            // Headers come from Util.putRequestParamsHeader, built fresh for this request.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                Util.putRequestParamsHeader(context, header);
                return header;
            }
        };
        // A 10000 ms timeout with 0 retries and a 1.0 multiplier gives exactly one attempt, so a
        // slow upload is reported as a network error rather than being sent again.
        multipartRequest
                .setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        mQueue.add(multipartRequest);
    }

    /**
     * Each slot shows bbs_delete when a value is present and bm_next when empty; onClick and
     * onActivityResult keep the same convention when values change.
     */
    private void initData(){
        if(file_name != null){
            tv_plan_name.setText(file_name);
            iv_delete_plan.setBackgroundResource(R.drawable.bbs_delete);
        }else{
            iv_delete_plan.setBackgroundResource(R.drawable.bm_next);
        }
        if(sm_name != null){
            tv_node_name.setText(sm_name);
            iv_delete_node.setBackgroundResource(R.drawable.bbs_delete);
        }else{
            iv_delete_node.setBackgroundResource(R.drawable.bm_next);
        }

    }

    private void bindViews() {
        rl_back = (RelativeLayout)this.findViewById(R.id.rl_back);
        tv_done = (TextView)this.findViewById(R.id.tv_done);
        et_post_name = (EditText)this.findViewById(R.id.et_post_name);
        et_post_content = (EditText)this.findViewById(R.id.et_post_content);
        iv_take_photo = (ImageView)this.findViewById(R.id.iv_take_photo);
        hsv_pic = (HorizontalScrollView)this.findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout)this.findViewById(R.id.ll_pic);
        ll_plan = (LinearLayout)this.findViewById(R.id.ll_plan);
        tv_plan_name = (TextView)this.findViewById(R.id.tv_plan_name);
        iv_delete_plan = (ImageView)this.findViewById(R.id.iv_delete_plan);
        ll_node = (LinearLayout)this.findViewById(R.id.ll_node);
        tv_node_name = (TextView)this.findViewById(R.id.tv_node_name);
        iv_delete_node = (ImageView)this.findViewById(R.id.iv_delete_node);
        rl_delete_plan = (RelativeLayout)this.findViewById(R.id.rl_delete_plan);
        rl_delete_node = (RelativeLayout)this.findViewById(R.id.rl_delete_node);

    }
    private void fetchIntent() {

        // Token and project group come from shared preferences, not from the launching Intent.
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        Intent intent = getIntent();
        // A caller may preselect a plan and node; a missing extra leaves the field null, which the
        // screen treats as not chosen.
        file_id = intent.getStringExtra("file_id");
        file_name = intent.getStringExtra("file_name");
        sm_id = intent.getStringExtra("sm_id");
        sm_name = intent.getStringExtra("sm_name");
    }

    // to shoot a photo or select photo from album
    private void showImagePicker() {
        Util.showDialog(context, getString(R.string.selec_image_mode),
                getString(R.string.photo_album),
                getString(R.string.take_a_picture),
                new DialogButtonOnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // Opens the system picker over external images; the result returns as
                        // TO_XIANGCE and is resolved to a file path by AlbumUtils.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(
                                intent, TO_XIANGCE);
                    }
                }, new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The camera is offered only when external storage is mounted, since the
                        // photo is written there; otherwise a long toast is shown.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                            Util.mkDirs(file.getAbsolutePath());
                            // A unique name under DCIM such as "/DCIM/1_<current millis>.jpg",
                            // stored in the field so onActivityResult and onSaveInstanceState can
                            // reach it.
                            curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/1_" + System.currentTimeMillis() + ".jpg";
                            File f = new File(curentZhaoxianjiPicPath);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                            startActivityForResult(intent, TO_ZHAOXIANJI);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    private void addPicView(final String picPath) {
        // ll_pic 每添加一个pic就view都调整一下
        piclist.add(picPath);
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);

        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView)view.findViewById(R.id.iv_is_upload_sign);

        // Each thumbnail is 60dp square with a 10dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        if(!StringUtil.isNullOrEmpty(picPath)){
            if (picPath.startsWith("http")) {
                iv_mark.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(picPath, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        iv.setImageBitmap(loadedImage);
                    }
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        iv.setImageResource(R.drawable.picture_suoluetu);
                    }
                });
            } else {
                iv_mark.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + picPath, iv);
            }
        }else{
            iv_mark.setVisibility(View.GONE);
        }

        // Tag is set after the add, so the third picture added gets tag 2, matching its piclist
        // position.
        view.setTag(piclist.size() - 1);
        ll_pic.addView(view, params);

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Remote pictures cannot be removed from here; only a toast is shown.
                if (picPath.startsWith("http")) {
                    ToastUtils.shortgmsg(context, getString(R.string.cannot_delete_cloud));
                } else {
                    Util.showDialog(context,
                            getString(R.string.whether_delete),
                            getString(R.string.yes), getString(R.string.no),
                            new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The Integer tag is unboxed to int, so remove(int) drops by
                                    // position rather than by value; tags are then renumbered, so
                                    // after deleting tag 0 of three, the old tags 1 and 2 become 0
                                    // and 1.
                                    int index = (Integer) view.getTag();
                                    piclist.remove(index);
                                    ll_pic.removeView(view);

                                    // 修改view的tag
                                    for (int i = 0; i < ll_pic.getChildCount(); i++) {
                                        ll_pic.getChildAt(i).setTag(i);
                                    }
                                }
                            }, new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                }
                // Returning true consumes the long press, so the click handler that opens the
                // full-screen viewer does not also fire.
                return true;

            }
        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                Bundle bundle = new Bundle();
                // The viewer gets a copy of all paths plus this thumbnail's tag as startIndex, so
                // it opens on the tapped picture.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < piclist.size(); i++) {
                    list.add(piclist.get(i));
                }
                bundle.putSerializable("imgPath", (Serializable) list);
                int index = (Integer) v.getTag();
                bundle.putInt("startIndex", index);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
