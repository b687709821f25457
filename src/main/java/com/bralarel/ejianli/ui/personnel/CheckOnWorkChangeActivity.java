/*
 * Edits an existing attendance record: it shows up to four of the record's images and its comment,
 * and sends the changes in one multipart request. The user can replace an image from the gallery
 * or camera, or clear it with a long press. The intent must carry "imgs", "attendance_detail_id"
 * and "comment", and fetchIntent runs before bindViews because bindViews draws the images and text
 * from them. New files are tracked per slot in slotFiles and mirrored into imgList, which is the
 * uploaded list, while removed server images are tracked by id in delImgs. chooseImage carries the
 * target slot from the tap through to onActivityResult.
 */
package com.bralarel.ejianli.ui.personnel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.AttendanceDetails;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc:
 * 1修改考勤打卡备注
 * 2修改打卡图片
 */

public class CheckOnWorkChangeActivity extends BaseActivity implements View.OnLongClickListener {
    private ImageView iv_back, iv_photo_1, iv_photo_2, iv_photo_3, iv_photo_4;
    private Button bt_commit;
    private EditText et_out_mark;
    private String picturePath;
    private Uri selectedImage;
    String comment;
    String attendance_detail_id;
    List<File> imgList = new ArrayList<File>();
    List<String> delImgs = new ArrayList<String>();//删除图
    /**
     * Maps a slot number from 1 to 4 to the local file now chosen for it. This lets a slot's
     * earlier pick be found and dropped from imgList when the slot changes.
     */
    private Map<Integer, File> slotFiles = new HashMap<Integer, File>();

    /**
     * Keeps imgList holding at most one file per slot. Example: slot 2 holds file A and B is
     * picked for it, so put returns A, A is removed from imgList and B is added. With a null file,
     * the slot's entry is removed and its old file, if any, leaves imgList, and nothing is added.
     */
    private void setSlotFile(int slot, File file) {
        File old = file != null ? slotFiles.put(slot, file) : slotFiles.remove(slot);
        if (old != null) {
            imgList.remove(old);
        }
        if (file != null) {
            imgList.add(file);
        }
    }
    /**
     * Slot 1 to 4 that the next displayed or chosen image goes to. It is set on a tap and read by
     * upImage and by onActivityResult when the picker returns.
     */
    private int chooseImage;
    List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_change,
                R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    //获取参数
    private void fetchIntent() {
        Intent intent = getIntent();
        // imgs must be present, since bindViews and every long-press handler read its size. Each
        // bean supplies an address through getMime and a server id through
        // getAttendance_detail_img_id.
        imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) getIntent().getSerializableExtra("imgs");
        attendance_detail_id = intent.getStringExtra("attendance_detail_id");
        comment = intent.getStringExtra("comment");
    }

    private void bindViews() {
        bt_commit = (Button) findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);
        et_out_mark = (EditText) findViewById(R.id.et_out_mark);
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        iv_photo_1.setOnClickListener(this);
        iv_photo_1.setOnLongClickListener(this);
        iv_photo_2 = (ImageView) findViewById(R.id.iv_photo_2);
        iv_photo_2.setOnClickListener(this);
        iv_photo_2.setOnLongClickListener(this);
        iv_photo_3 = (ImageView) findViewById(R.id.iv_photo_3);
        iv_photo_3.setOnClickListener(this);
        iv_photo_3.setOnLongClickListener(this);
        iv_photo_4 = (ImageView) findViewById(R.id.iv_photo_4);
        iv_photo_4.setOnClickListener(this);
        iv_photo_4.setOnLongClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The server image at index i is drawn in slot i + 1. upImage has no case above 4, so
        // images past the fourth are not shown. The loop leaves chooseImage equal to the image
        // count, or 0 when the list is empty.
        for (int i = 0; i < imgs.size(); i++) {
            chooseImage = (i + 1);
            upImage(imgs.get(i).getMime());
        }
        et_out_mark.setText(comment);
    }

    /**
     * Loads the given path or address into the view for the slot in chooseImage, so chooseImage
     * must be set before the call. Values outside 1 to 4 draw nothing.
     */
    private void upImage(String picturePath) {
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        switch (chooseImage) {
            case 1:
                bitmapUtils.display(iv_photo_1, picturePath);
                break;
            case 2:
                bitmapUtils.display(iv_photo_2, picturePath);
                break;
            case 3:
                bitmapUtils.display(iv_photo_3, picturePath);
                break;
            case 4:
                bitmapUtils.display(iv_photo_4, picturePath);
                break;
        }
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        // After the user confirms, each slot follows the same steps: show the upload placeholder,
        // and drop any new file picked for that slot. It also queues the id of the server image at
        // the same index, if the record has one, for deletion.
        switch (view.getId()) {
            case R.id.iv_photo_1:
                Util.showDialog(context, getString(R.string.wheather_delete_photo), getString(R.string.yes),
                        getString(R.string.no), new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                setSlotFile(1, null);
                                // The size check covers records with fewer images than slots. The
                                // contains check stops a second long press from adding the same id
                                // twice.
                                if (imgs.size() > 0 && !delImgs.contains(imgs.get(0).getAttendance_detail_img_id())) {
                                    delImgs.add(imgs.get(0).getAttendance_detail_img_id());//删除
                                }
                            }
                        }, null);
                break;
            case R.id.iv_photo_2:
                Util.showDialog(context, getString(R.string.wheather_delete_photo), getString(R.string.yes),
                        getString(R.string.no), new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iv_photo_2.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                setSlotFile(2, null);
                                if (imgs.size() > 1 && !delImgs.contains(imgs.get(1).getAttendance_detail_img_id())) {
                                    delImgs.add(imgs.get(1).getAttendance_detail_img_id());//删除
                                }
                            }
                        }, null);
                break;
            case R.id.iv_photo_3:
                Util.showDialog(context, getString(R.string.wheather_delete_photo), getString(R.string.yes),
                        getString(R.string.no), new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iv_photo_3.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                setSlotFile(3, null);
                                if (imgs.size() > 2 && !delImgs.contains(imgs.get(2).getAttendance_detail_img_id())) {
                                    delImgs.add(imgs.get(2).getAttendance_detail_img_id());//删除
                                }
                            }
                        }, null);
                break;
            case R.id.iv_photo_4:
                Util.showDialog(context, getString(R.string.wheather_delete_photo), getString(R.string.yes),
                        getString(R.string.no), new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
                                setSlotFile(4, null);
                                if (imgs.size() > 3 && !delImgs.contains(imgs.get(3).getAttendance_detail_img_id())) {
                                    delImgs.add(imgs.get(3).getAttendance_detail_img_id());//删除
                                }
                            }
                        }, null);
                break;
        }
        // Returning true consumes the long press, so the ordinary click that opens the picker does
        // not also fire.
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Result code 10002 tells the caller the user left with the back button, and no
                // request is sent.
                Intent intent = new Intent();
                setResult(10002, intent);
                finish();
                break;
            case R.id.iv_photo_1:
                // chooseImage is set before the picker opens because the result only carries
                // request code 1 or 2, not the slot.
                chooseImage = 1;
                ShowImagePicker(1);
                break;
            case R.id.iv_photo_2:
                chooseImage = 2;
                ShowImagePicker(2);
                break;
            case R.id.iv_photo_3:
                chooseImage = 3;
                ShowImagePicker(3);
                break;
            case R.id.iv_photo_4:
                chooseImage = 4;
                ShowImagePicker(4);
                break;
            case R.id.bt_commit:
                change();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the record id, the edited comment and the delete list, with the new files as the
     * multipart part named imgs.
     */
    private void change() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        Map<String, String> params = new HashMap<String, String>();

        params.put("attendance_detail_id", attendance_detail_id);
        // The edit box text is sent only when the intent carried a comment. Otherwise no comment
        // field is included.
        if(comment!=null){
            params.put("comment", et_out_mark.getText().toString());
        }
        // The list is sent in its toString form, so ids 5 and 9 become the text "[5, 9]" and an
        // empty list becomes "[]".
        params.put("delImgs", delImgs.toString());

        // A new queue is made for this single request and is stopped in both the error and the
        // success callback.
        final RequestQueue mQueue = Volley.newRequestQueue(context);

        MultipartRequest multipartRequest = new MultipartRequest(
                ConstantUtils.updateAttendanceDetailComment, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mQueue.stop();
                UtilLog.e("tag", arg0.toString());
                Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object arg0) {
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + arg0);
                try {
                    JSONObject json = new JSONObject(arg0.toString());
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The server reports success as errcode "200" in the JSON body, and the screen
                    // then closes. Any other code is turned into a message by ToastUtils, and the
                    // screen stays open.
                    if ("200".equals(errcode)) {
                        Toast.makeText(context, getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "imgs", imgList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built fresh for each send and filled by Util.putRequestParamsHeader.
                HashMap<String, String> headers = new HashMap<String, String>();
                Util.putRequestParamsHeader(context, headers);
                return headers;
            }
        };
        mQueue.add(multipartRequest);
    }

    /**
     * 选择图片展示器
     */
    private void ShowImagePicker(int type) {
        // Gallery starts request 1 and camera starts request 2, and onActivityResult uses those
        // codes to choose its branch.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.selec_image_mode))
                .setNegativeButton(getString(R.string.photo_album),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, 1);
                            }
                        })
                .setPositiveButton(getString(R.string.take_a_picture),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The camera is only started when external storage is mounted,
                                // since the captured photo is later saved there.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Intent camera = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(camera, 2);
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.uninsert_sd_prompt), Toast.LENGTH_LONG).show();
                                }
                            }

                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing, so the slot keeps its current image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 相册

                    selectedImage = data.getData();
                    // Resolves the gallery content address to a file path through the MediaStore
                    // DATA column. The path is then drawn in the slot and registered as that
                    // slot's upload file.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = context.getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    this.picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    upImage(picturePath);
                    setSlotFile(chooseImage, new File(picturePath));
                    break;
                case 2:// 拍照

                    Toast.makeText(context, getString(R.string.take_photos_success),
                            Toast.LENGTH_SHORT).show();
                    Bitmap photo = null;
                    // Decodes the photo from the returned address's path when one comes back, and
                    // otherwise falls back to the bitmap under the "data" extra. With neither, a
                    // failure message shows and nothing is stored.
                    Uri uri = data.getData();
                    if (uri != null) {
                        photo = BitmapFactory.decodeFile(uri.getPath());
                    }
                    if (photo == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            photo = (Bitmap) bundle.get("data");
                        } else {
                            Toast.makeText(context, getString(R.string.take_photo_fail),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    FileOutputStream fileOutputStream = null;
                    try {
                        // Saves the bitmap as a full-quality JPEG in the meitian_photos folder of
                        // external storage, creating the folder if needed. The saved file then
                        // becomes the slot's upload file and is drawn in the slot.
                        String saveDir = Environment
                                .getExternalStorageDirectory() + "/meitian_photos";
                        File dir = new File(saveDir);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // The name is MT, then year, month, day, hour, minute, second and
                        // millisecond, then .jpg.
                        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                                "yyyyMMddHHmmssSSS");
                        String filename = "MT" + timeStampFormat.format(new Date())
                                + ".jpg";
                        File file = new File(saveDir, filename);
                        fileOutputStream = new FileOutputStream(file);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        this.picturePath = file.getPath();
                        setSlotFile(chooseImage, new File(this.picturePath));

                        upImage(this.picturePath);
                    } catch (Exception e) {

                    } finally {
                        // The stream is closed even when writing fails. Errors from saving or
                        // closing are dropped, so a failure before the file is registered leaves
                        // the slot unchanged.
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
            }
        }
    }
}
