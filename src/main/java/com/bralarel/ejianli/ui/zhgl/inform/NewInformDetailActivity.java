/*
 * Shows the detail screen for one notice. onCreate reads the notice id, binds the views and wires
 * the clicks, then getData fetches the notice with a GET request and setData fills the screen from
 * the parsed bean. The notice's status string decides which sections are visible and which
 * right-hand action appears: a reply action for the receiver while the notice is pending, and a
 * completion action for the sender once it has been replied to. Both actions start a child screen
 * for a result; a RESULT_OK from either sets isUpdate and reloads the notice, and leaving the
 * screen then reports RESULT_OK to the caller. Attachment entries become thumbnails or file rows
 * according to their type string, and tapping a file row opens the web view, a video player, the
 * PDF viewer or the downloader.
 */
package com.bralarel.ejianli.ui.zhgl.inform;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.DownDocument;
import com.bralarel.ejianli.base.project.ShowBigImage;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.BasePDFActivity;
import com.bralarel.ejianli.ui.BaseShowWebViewActivity;
import com.bralarel.ejianli.ui.jlhl.FilePrePrintfViewActivity;
import com.bralarel.ejianli.ui.triggeredalerts.SelectPersonalActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合管理-通知通告-详情
 */
public class NewInformDetailActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_right;
    private RelativeLayout rl_top;
    private ScrollView scroll_view;
    /**
     * Set only when a child screen returns RESULT_OK; onBackPressed reads it to tell the caller
     * whether the notice changed.
     */
    private boolean isUpdate = false;
    /**
     * Comes from the "notice_id" intent extra; it is appended to the detail request path and
     * passed as "sm_id" when sharing.
     */
    private String notice_id;
    private TextView tv_reason, tv_sending_time, tv_send_name, tv_status, tv_description, tv_professional, tv_level;
    private LinearLayout ll_photo, ll_inform_img_list;
    private LinearLayout ll_pc_upload;
    private TextView tv_attachment, tv_send, tv_receive, tv_management;
    private ImageView iv_sign_icon;
    private LinearLayout ll_reply_detail;
    private TextView tv_reply_time, tv_from_name, tv_single, tv_reply_content, tv_reply_management;
    private LinearLayout ll_reply_photo, ll_reply_img;
    private ImageView iv_reply_sign;
    private LinearLayout ll_complete_detail;
    private TextView tv_complete_time, tv_complete_name, tv_complete_content, tv_complete_management;
    private LinearLayout ll_complete_photo, ll_complete_img;
    private ImageView iv_complete_sign;
    private TextView tv_expand_gather, tv_reply_url;

    /**
     * Configured in fetchIntent so the same placeholder drawable shows while loading and after a
     * failed load; it draws the signatures and all thumbnails.
     */
    private BitmapUtils bitmapUtils;
    /**
     * One request code serves both the reply and the completion screens, so onActivityResult
     * reloads after either one without telling them apart.
     */
    private static final int REPLY_SUCCESS = 1;
    private NewInformDetailBean newInformDetailBean;
    /**
     * Assigned only in setData, so the click handlers that read it (share and the right-hand
     * actions) depend on a load having succeeded.
     */
    private NewInformDetailBean.NoticeBean noticeBean;
    /**
     * Tracks whether ll_information is expanded in the replied and completed states; setData
     * resets it to false on each load for those states.
     */
    private boolean isExpand;
    private ImageView iv_close;
    private ImageView iv_share;
    private ImageView iv_preview;
    private ImageView iv_open;
    private LinearLayout ll_information;
    private RelativeLayout rl_all;
    /**
     * Holds the mime of the last notice entry whose type is "21"; the preview button opens it when
     * it is non-empty.
     */
    private String notice_url;
    /**
     * Holds the mime of the last reply entry whose type is "22"; tapping tv_reply_url opens it
     * when it is non-empty.
     */
    private String reply_url;
    /**
     * Its user_id is compared with the receiver and with send_user to decide which action, if any,
     * tv_right offers.
     */
    private UserResult currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_new_inform_detail, R.id.rl_top, R.id.scroll_view);
        // fetchIntent must run before getData, because the request path needs notice_id and
        // setData needs bitmapUtils and currentUser. bindView must run before setListener and
        // setData, which dereference the views.
        fetchIntent();
        bindView();
        setListener();
        getData();
    }

    /**
     * Reads the id and the signed-in user. It also gives the image helper one placeholder for both
     * the loading and the failed state.
     */
    private void fetchIntent() {
        notice_id = getIntent().getStringExtra("notice_id");
        currentUser = Util.getCurrentUser(this);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.picture_suoluetu);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.picture_suoluetu);
    }

    /**
     * Looks each view up once. Every later method works on these fields and never calls
     * findViewById again.
     */
    private void bindView() {
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_sending_time = (TextView) findViewById(R.id.tv_sending_time);
        tv_send_name = (TextView) findViewById(R.id.tv_send_name);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_expand_gather = (TextView) findViewById(R.id.tv_expand_gather);
        ll_information = (LinearLayout) findViewById(R.id.ll_information);

        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_inform_img_list = (LinearLayout) findViewById(R.id.ll_inform_img_list);
        tv_attachment = (TextView) findViewById(R.id.tv_attachment);
        ll_pc_upload = (LinearLayout) findViewById(R.id.ll_pc_upload);

        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        tv_management = (TextView) findViewById(R.id.tv_management);
        iv_sign_icon = (ImageView) findViewById(R.id.iv_sign_icon);

        ll_reply_detail = (LinearLayout) findViewById(R.id.ll_reply_detail);

        tv_reply_time = (TextView) findViewById(R.id.tv_reply_time);
        tv_from_name = (TextView) findViewById(R.id.tv_from_name);
        tv_reply_url = (TextView) findViewById(R.id.tv_reply_url);
        tv_single = (TextView) findViewById(R.id.tv_single);
        tv_reply_content = (TextView) findViewById(R.id.tv_reply_content);
        ll_reply_photo = (LinearLayout) findViewById(R.id.ll_reply_photo);
        ll_reply_img = (LinearLayout) findViewById(R.id.ll_reply_img);
        tv_reply_management = (TextView) findViewById(R.id.tv_reply_management);
        iv_reply_sign = (ImageView) findViewById(R.id.iv_reply_sign);

        ll_complete_detail = (LinearLayout) findViewById(R.id.ll_complete_detail);
        tv_complete_time = (TextView) findViewById(R.id.tv_complete_time);
        tv_complete_name = (TextView) findViewById(R.id.tv_complete_name);
        tv_complete_content = (TextView) findViewById(R.id.tv_complete_content);
        ll_complete_photo = (LinearLayout) findViewById(R.id.ll_complete_photo);
        ll_complete_img = (LinearLayout) findViewById(R.id.ll_complete_img);
        tv_complete_management = (TextView) findViewById(R.id.tv_complete_management);
        iv_complete_sign = (ImageView) findViewById(R.id.iv_complete_sign);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_open = (ImageView) findViewById(R.id.iv_open);
    }


    /**
     * Routes the back, floating-button and reply-link clicks to this activity's onClick. It then
     * picks the floating-button images for the current language.
     */
    private void setListener() {
        ll_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_preview.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_open.setOnClickListener(this);
        tv_reply_url.setOnClickListener(this);
        // The English check chooses between the _en and _cn drawables for the same three buttons.
        if (Util.isCurrentEnvironmentEnglish(context)) {
            iv_preview.setImageResource(R.drawable.file_printf_en);
            iv_share.setImageResource(R.drawable.share_notice_en);
            iv_close.setImageResource(R.drawable.button_close_en);
        } else {
            iv_preview.setImageResource(R.drawable.file_printf_cn);
            iv_share.setImageResource(R.drawable.share_notice_cn);
            iv_close.setImageResource(R.drawable.button_close_cn);
        }
        // The three floating buttons start hidden. iv_open shows them, and share, preview and
        // close each hide all three again.
        iv_share.setVisibility(View.GONE);
        iv_preview.setVisibility(View.GONE);
        iv_close.setVisibility(View.GONE);

    }

    /**
     * Requests getNoticeDetail + "/" + notice_id with the header params Util adds. The callback
     * either fills the screen or switches to the no-network state.
     */
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // An expiry of 0 keeps the GET response from being served from the xUtils cache, so the
        // reload after a reply shows fresh data.
        http.configCurrentHttpCacheExpiry(0);
        loadStart();
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getNoticeDetail + "/" + notice_id, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Any transport failure shows the network-error toast and the no-network state.
            ToastUtils.shortgmsg(context, getString(R.string.net_error));
            loadNonet();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            try {
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                // The body carries errcode and msg as separate keys. A missing key throws
                // JSONException, which falls into the catch below.
                String errcode = jsonObject.getString("errcode");
                String msg = jsonObject.getString("msg");
                UtilLog.e("tag", responseInfo.result);
                // Only errcode 200 counts as success; on success msg holds the notice JSON, which
                // is converted to NewInformDetailBean before setData runs.
                if (Integer.parseInt(errcode) == 200) {
                    loadSuccess();
                    newInformDetailBean = JsonUtils.ToGson(msg, NewInformDetailBean.class);
                    setData();
                } else {
                    // Any other code is handed to shortErrorMsg and the screen shows the
                    // no-network state, so nothing from the body is displayed.
                    ToastUtils.shortErrorMsg(context, errcode);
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
     * Fills the fields common to every status first, then branches on status "-1", "0", "1" or
     * "2". Any other status leaves tv_status, tv_right's text and the section visibility as they
     * were before.
     */
    private void setData() {
        noticeBean = newInformDetailBean.notice;
        tv_reason.setText(noticeBean.title);
        // An empty send_time leaves tv_sending_time with whatever text it had before.
        if (!TextUtils.isEmpty(noticeBean.send_time)) {
            tv_sending_time.setText(getString(R.string.sending_time_colon) + TimeTools.parseTimeYMDHM(context, noticeBean.send_time));
        }
        tv_send_name.setText(getString(R.string.send_from) + noticeBean.send_name);
        tv_description.setText(noticeBean.content);
        tv_professional.setText(getString(R.string.professional_colon) + noticeBean.speciaty_desc);
        // Level "1", "2" and "3" map to low, medium and high; any other value leaves tv_level
        // unchanged.
        if ("1".equals(noticeBean.level)) {
            tv_level.setText(getString(R.string.important_level_colon) + getString(R.string.low));
        } else if ("2".equals(noticeBean.level)) {
            tv_level.setText(getString(R.string.important_level_colon) + getString(R.string.medium));
        } else if ("3".equals(noticeBean.level)) {
            tv_level.setText(getString(R.string.important_level_colon) + getString(R.string.high));
        }
        // All three notice-attachment views are hidden and both containers emptied first, so a
        // reload does not duplicate entries. Each add* call then re-shows only the section it
        // fills. For example, types ["1","5"] give one thumbnail and one PDF row, with both the
        // photo and the attachment sections visible.
        if (noticeBean.mimes != null && noticeBean.mimes.size() > 0) {
            ll_photo.setVisibility(View.GONE);
            tv_attachment.setVisibility(View.GONE);
            ll_pc_upload.setVisibility(View.GONE);
            ll_inform_img_list.removeAllViews();
            ll_pc_upload.removeAllViews();
            for (int i = 0; i < noticeBean.mimes.size(); i++) {
                if ("1".equals(noticeBean.mimes.get(i).type)) {
                    addPictureImageView(noticeBean.mimes.get(i).mime);
                } else if ("21".equals(noticeBean.mimes.get(i).type)) {
                    // A "21" entry is not displayed; it only records the URL the preview button
                    // opens.
                    notice_url = noticeBean.mimes.get(i).mime;
                } else if ("2".equals(noticeBean.mimes.get(i).type) || "4".equals(noticeBean.mimes.get(i).type) || "5".equals(noticeBean.mimes.get(i).type) || "9".equals(noticeBean.mimes.get(i).type) || "7".equals(noticeBean.mimes.get(i).type) || "10".equals(noticeBean.mimes.get(i).type)) {
                    addAttachment(noticeBean.mimes.get(i));
                }
            }
        } else {
            ll_photo.setVisibility(View.GONE);
            tv_attachment.setVisibility(View.GONE);
            ll_pc_upload.setVisibility(View.GONE);
        }
        if (noticeBean.reciveUser != null) {
            tv_send.setText(noticeBean.reciveUser.name + "");
        }
        // Joins the cc names with bare commas. For example, names A, B and C become "A,B,C",
        // because only the first name is added without a leading comma.
        if (noticeBean.ccUsers != null && noticeBean.ccUsers.size() > 0) {
            String ccName = "";
            for (int i = 0; i < noticeBean.ccUsers.size(); i++) {
                if (i == 0) {
                    ccName = ccName + noticeBean.ccUsers.get(i).name;
                } else {
                    ccName = ccName + "," + noticeBean.ccUsers.get(i).name;
                }
            }
            tv_receive.setText(ccName);
        }
        // The sender's signature image is loaded through bitmapUtils, so the placeholder shows
        // until it arrives.
        bitmapUtils.display(iv_sign_icon, noticeBean.sign_send);
        tv_right.setOnClickListener(null);
        // Status "-1" shows only the notice information, with no status icon and no right-hand
        // action.
        if ("-1".equals(noticeBean.status)) {
            // The right-hand action's listener (above) and text (in every branch) are cleared so
            // the action from an earlier load does not remain.
            tv_right.setText("");
            tv_expand_gather.setVisibility(View.GONE);
            ll_information.setVisibility(View.VISIBLE);
            ll_reply_detail.setVisibility(View.GONE);
            ll_complete_detail.setVisibility(View.GONE);
            tv_status.setText(getString(R.string.hold_on_files));
            tv_status.setBackgroundColor(Color.parseColor("#e2e2e2"));
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if ("0".equals(noticeBean.status)) {
            tv_right.setText("");
            tv_expand_gather.setVisibility(View.GONE);
            ll_information.setVisibility(View.VISIBLE);
            ll_reply_detail.setVisibility(View.GONE);
            ll_complete_detail.setVisibility(View.GONE);
            tv_status.setText(getString(R.string.pending_reply));
            tv_status.setBackgroundColor(Color.parseColor("#656666"));
            tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inform_reply), null, null, null);
            tv_status.setCompoundDrawablePadding(6);
            // The reply action is offered only when a receiver exists and the signed-in user is
            // that receiver; anyone else sees an empty tv_right with no listener.
            if (noticeBean.reciveUser != null && currentUser.user.user_id.equals(noticeBean.reciveUser.user_id)) {
                tv_right.setText(getString(R.string.reply));
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformReplyActivity.class);
                        intent.putExtra("num", noticeBean.num);
                        intent.putExtra("notice_id", noticeBean.notice_id);
                        intent.putExtra("content", noticeBean.content);
                        intent.putExtra("send_name", noticeBean.send_name);
                        // A RESULT_OK from the reply screen makes onActivityResult set isUpdate
                        // and reload this notice.
                        startActivityForResult(intent, REPLY_SUCCESS);
                    }
                });
            }
        } else if ("1".equals(noticeBean.status)) {
            tv_right.setText("");
            tv_expand_gather.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            ll_reply_detail.setVisibility(View.VISIBLE);
            ll_complete_detail.setVisibility(View.VISIBLE);
            tv_status.setText(getString(R.string.inform_completed));
            tv_status.setBackgroundColor(Color.parseColor("#24c894"));
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (!TextUtils.isEmpty(noticeBean.reply_time)) {
                tv_reply_time.setText(getString(R.string.time_hint) + TimeTools.parseTimeYMDHM(context, noticeBean.reply_time));
            }
            if (noticeBean.reciveUser != null) {
                tv_from_name.setText(getString(R.string.from_colon) + noticeBean.reciveUser.name);
            }
            // The reply sentence is built as HTML so that num and reply_work appear in the
            // highlight colour; Html.fromHtml turns the font tags into spans.
            if (Util.isCurrentEnvironmentEnglish(this)) {
                String htmlText = "We have finished the request <font color='#24c8b2'>" + noticeBean.reply_work + "</font> after we received the notice No.<font color='#24c8b2'>" + noticeBean.num + "</font>.Replying to this,please review it";
                tv_single.setText(Html.fromHtml(htmlText));
            } else {
                String htmlText = "我方接到第<font color='#24c8b2'>" + noticeBean.num + "</font>号通知后，已按要求完成了<font color='#24c8b2'>" + noticeBean.reply_work + "</font>工作，特此回复，请予以复查";
                tv_single.setText(Html.fromHtml(htmlText));
            }
            tv_reply_content.setText(noticeBean.reply_content);
            // A type "22" reply entry only sets reply_url, and every other type becomes a
            // thumbnail. ll_reply_photo is shown again only by addReplyPictureImageView, so a list
            // holding just ["22"] leaves the reply photo row hidden.
            if (noticeBean.replyMimes != null && noticeBean.replyMimes.size() > 0) {
                ll_reply_photo.setVisibility(View.GONE);
                ll_reply_img.removeAllViews();
                for (int i = 0; i < noticeBean.replyMimes.size(); i++) {
                    if ("22".equals(noticeBean.replyMimes.get(i).type)) {
                        reply_url = noticeBean.replyMimes.get(i).mime;
                    } else {
                        addReplyPictureImageView(noticeBean.replyMimes.get(i).mime);
                    }
                }
            } else {
                ll_reply_photo.setVisibility(View.GONE);
            }
            bitmapUtils.display(iv_reply_sign, noticeBean.sign_reply);
            if (!TextUtils.isEmpty(noticeBean.output_time)) {
                tv_complete_time.setText(getString(R.string.time_hint) + TimeTools.parseTimeYMDHM(context, noticeBean.output_time));
            }
            // The completion is attributed to send_name, the notice's sender, not to the receiver.
            tv_complete_name.setText(getString(R.string.complete_from_colon) + noticeBean.send_name);
            tv_complete_content.setText(noticeBean.output_content);
            // Output entries are all shown as thumbnails whatever their type.
            if (noticeBean.outputMimes != null && noticeBean.outputMimes.size() > 0) {
                ll_complete_photo.setVisibility(View.VISIBLE);
                ll_complete_img.removeAllViews();
                for (int i = 0; i < noticeBean.outputMimes.size(); i++) {
                    addCompletePictureImageView(noticeBean.outputMimes.get(i).mime);
                }
            } else {
                ll_complete_photo.setVisibility(View.GONE);
            }
            bitmapUtils.display(iv_complete_sign, noticeBean.sign_output);
            // The toggle is registered and reset to collapsed, which matches ll_information having
            // been hidden at the top of this branch.
            tv_expand_gather.setOnClickListener(this);
            isExpand = false;
            tv_expand_gather.setText(getString(R.string.expand_all_information));

        } else if ("2".equals(noticeBean.status)) {
            tv_right.setText("");
            tv_expand_gather.setVisibility(View.VISIBLE);
            ll_information.setVisibility(View.GONE);
            ll_reply_detail.setVisibility(View.VISIBLE);
            ll_complete_detail.setVisibility(View.GONE);
            tv_status.setText(getString(R.string.inform_replied));
            tv_status.setBackgroundColor(Color.parseColor("#24a3c8"));
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (!TextUtils.isEmpty(noticeBean.reply_time)) {
                tv_reply_time.setText(getString(R.string.time_hint) + TimeTools.parseTimeYMDHM(context, noticeBean.reply_time));
            }
            if (noticeBean.reciveUser != null) {
                tv_from_name.setText(getString(R.string.from_colon) + noticeBean.reciveUser.name);
            }
            if (Util.isCurrentEnvironmentEnglish(this)) {
                String htmlText = "We have finished the request <font color='#24c8b2'>" + noticeBean.reply_work + "</font> after we received the notice No.<font color='#24c8b2'>" + noticeBean.num + "</font>.Replying to this,please review it";
                tv_single.setText(Html.fromHtml(htmlText));
            } else {
                String htmlText = "我方接到第<font color='#24c8b2'>" + noticeBean.num + "</font>号通知后，已按要求完成了<font color='#24c8b2'>" + noticeBean.reply_work + "</font>工作，特此回复，请予以复查";
                tv_single.setText(Html.fromHtml(htmlText));
            }
            tv_reply_content.setText(noticeBean.reply_content);
            if (noticeBean.replyMimes != null && noticeBean.replyMimes.size() > 0) {
                ll_reply_photo.setVisibility(View.GONE);
                ll_reply_img.removeAllViews();
                for (int i = 0; i < noticeBean.replyMimes.size(); i++) {
                    if ("22".equals(noticeBean.replyMimes.get(i).type)) {
                        reply_url = noticeBean.replyMimes.get(i).mime;
                    } else {
                        addReplyPictureImageView(noticeBean.replyMimes.get(i).mime);
                    }
                }
            } else {
                ll_reply_photo.setVisibility(View.GONE);
            }
            bitmapUtils.display(iv_reply_sign, noticeBean.sign_reply);
            // Only the original sender (send_user) is offered the completion action; other users
            // get an empty tv_right with no listener.
            if (currentUser.user.user_id.equals(noticeBean.send_user)) {
                tv_right.setText(getString(R.string.completed_two));
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InformCompletedActivity.class);
                        intent.putExtra("num", noticeBean.num);
                        intent.putExtra("notice_id", noticeBean.notice_id);
                        intent.putExtra("send_name", noticeBean.send_name);
                        // The same request code is used as for the reply screen, so a completed
                        // result also triggers a reload.
                        startActivityForResult(intent, REPLY_SUCCESS);
                    }
                });
            }
            tv_expand_gather.setOnClickListener(this);
            isExpand = false;
            tv_expand_gather.setText(getString(R.string.expand_all_information));

        }

    }

    /**
     * After either child screen returns RESULT_OK, the detail is fetched again and isUpdate
     * records that the caller should refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REPLY_SUCCESS && resultCode == RESULT_OK) {
            isUpdate = true;
            getData();
        }
    }

    /**
     * Finishes directly without calling super. It sets RESULT_OK only after a successful reply or
     * completion.
     */
    @Override
    public void onBackPressed() {
        if (isUpdate) {
            setResult(RESULT_OK, getIntent());
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handling runs first, then this screen dispatches on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                // The on-screen back button always returns RESULT_OK, whereas the system back
                // button does so only when isUpdate is set.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.tv_expand_gather:
                // Flips ll_information and the toggle label together, so isExpand always matches
                // what is visible.
                if (isExpand) {
                    ll_information.setVisibility(View.GONE);
                    tv_expand_gather.setText(getString(R.string.expand_all_information));
                    isExpand = false;
                } else {
                    ll_information.setVisibility(View.VISIBLE);
                    tv_expand_gather.setText(getString(R.string.gather_information));
                    isExpand = true;
                }
                break;
            case R.id.tv_reply_url:
                // Does nothing until a type "22" reply entry has set reply_url.
                if (!TextUtils.isEmpty(reply_url)) {
                    Intent intent = new Intent(context, FilePrePrintfViewActivity.class);
                    intent.putExtra("url", reply_url);
                    startActivity(intent);
                }
                break;
            case R.id.iv_share:
                // Passes the notice title, its content and notice_id to the person picker with
                // car_type "1", then hides the floating buttons.
                Intent intent = new Intent(context, SelectPersonalActivity.class);
                intent.putExtra("node_name", noticeBean.title);
                intent.putExtra("file_name", noticeBean.content);
                intent.putExtra("sm_id", notice_id);
                intent.putExtra("car_type", "1");
                startActivity(intent);
                iv_share.setVisibility(View.GONE);
                iv_preview.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                break;
            case R.id.iv_preview:
                // Opens the type "21" file in the preview screen only when one was found. The
                // floating buttons are hidden either way.
                if (!TextUtils.isEmpty(notice_url)) {
                    Intent previewIntent = new Intent(context, FilePrePrintfViewActivity.class);
                    previewIntent.putExtra("url", notice_url);
                    startActivity(previewIntent);
                }
                iv_share.setVisibility(View.GONE);
                iv_preview.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                iv_share.setVisibility(View.GONE);
                iv_preview.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                break;
            case R.id.iv_open:
                iv_share.setVisibility(View.VISIBLE);
                iv_preview.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Adds one 60dp-square thumbnail with a 5dp right margin to the notice image row, hiding the
     * item's upload mark. Tapping it opens ShowBigImage with the same URL.
     */
    private void addPictureImageView(final String picPath) {
        // Making the row visible here is what undoes the GONE that setData set before the loop.
        ll_photo.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.item_inform_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload_sign.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 5);
        ImageLoader.getInstance().displayImage(picPath, iv);// 调用第三方的universalimageloader库来加载图片
        ll_inform_img_list.addView(view, params);
        bitmapUtils.display(iv, picPath);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picPath);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the same thumbnail item as the notice row, but places it in the reply image row and
     * shows the reply photo section.
     */
    private void addReplyPictureImageView(final String picPath) {
        ll_reply_photo.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.item_inform_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload_sign.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 5);
        bitmapUtils.display(iv, picPath);
        ll_reply_img.addView(view, params);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picPath);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the same thumbnail item for the completion row and shows the completion photo
     * section.
     */
    private void addCompletePictureImageView(final String picPath) {
        ll_complete_photo.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.item_inform_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload_sign = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload_sign.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 5);
        bitmapUtils.display(iv, picPath);
        ll_complete_img.addView(view, params);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picPath);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the attachment heading and list, then appends one row with a type-specific icon. The
     * row's label is the full mime string, not a shortened file name.
     */
    private void addAttachment(final NewInformDetailBean.NoticeBean.MimeBean mime) {
        tv_attachment.setVisibility(View.VISIBLE);
        ll_pc_upload.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.item_attachment, null);
        ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_pc_upload.addView(view);
        // 根据类型显示图标
        if ("4".equals(mime.type)) {
            image_view.setBackgroundResource(R.drawable.history_doc);
        } else if ("5".equals(mime.type)) {
            image_view.setBackgroundResource(R.drawable.history_pdf);
        } else if ("9".equals(mime.type)) {
            image_view.setBackgroundResource(R.drawable.history_xls);
        } else if ("2".equals(mime.type)) {
            image_view.setBackgroundResource(R.drawable.history_wav);
        } else if ("7".equals(mime.type)) {
            image_view.setBackgroundResource(R.drawable.history_html);
        } else if ("10".equals(mime.type)) {
            image_view.setBackgroundResource(R.drawable.history_ppt);
        }
        tv_name.setText(mime.mime);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type "7" opens in the in-app web view, "2" goes to an external player as video,
                // and "5" goes to the in-app PDF viewer using the same string for path and name.
                // Every other type (Word, Excel, PowerPoint...) opens DownDocument, which downloads
                // the file and hands it to another app.
                if ("7".equals(mime.type)) {
                    Intent intent = new Intent(context, BaseShowWebViewActivity.class);
                    intent.putExtra("url", mime.mime);
                    intent.putExtra("title", getString(R.string.browse_web));
                    startActivity(intent);
                } else if ("2".equals(mime.type)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri url_uri = Uri.parse(mime.mime);
                    intent.setDataAndType(url_uri, "video/*");
                    startActivity(intent);
                } else if ("5".equals(mime.type)) {
                    Intent intent = new Intent(context, BasePDFActivity.class);
                    intent.putExtra("url_path", mime.mime);
                    intent.putExtra("pdf_name", mime.mime);
                    startActivity(intent);
                } else {
                    // The file name is the text after the last '/'. For "…/x/report.v2.docx", file
                    // is "report.v2.docx", the regex strips only the last extension to give name
                    // "report.v2", and type is "docx". With no '.', type is the whole file name
                    // and name is left unchanged.
                    String file = mime.mime.substring(mime.mime.lastIndexOf('/') + 1);
                    startActivity(new Intent(context, DownDocument.class).putExtra("url", mime.mime)
                            .putExtra("name", file.replaceAll("\\.[^.]*$", "")).putExtra("type", file.substring(file.lastIndexOf('.') + 1)));
                }
            }
        });
    }

    /**
     * Filled from the msg JSON by JsonUtils.ToGson. Every scalar is a String, so status, level and
     * the attachment types are all compared as strings.
     */
    class NewInformDetailBean implements Serializable {

        public NoticeBean notice;


        /**
         * Holds the notice itself, its reply (the reply_ fields and sign_reply), its completion
         * (the output_ fields and sign_output) and the people and file lists.
         */
        class NoticeBean implements Serializable {

            public String notice_id;
            public String send_user;
            public String speciaty_desc;
            public String insert_time;
            public String level;
            public String sign_reply;
            /**
             * Read by setData as "-1", "0" (pending reply), "1" (completed) or "2" (replied).
             */
            public String status;
            public String send_time;
            public String content;
            public String project_group_id;
            public String sign_send;
            public String title;
            public String project_group_name;
            public String specialty;
            public String send_name;
            public String num;
            public String reply_time;
            public String reply_work;
            public String reply_content;
            public String output_time;
            public String output_content;
            public String sign_output;


            public ReceiveUserBean reciveUser;
            public List<CCUserBean> ccUsers;
            public List<ReplyMimeBean> replyMimes;
            public List<OutputMimeBean> outputMimes;
            /**
             * The entry's type selects its handling: "1" is a thumbnail, "21" sets notice_url, and
             * "2", "4", "5", "7", "9" and "10" become attachment rows.
             */
            public List<MimeBean> mimes;

            /**
             * Has the same shape as the other mime beans; setData reads only mime from it and
             * ignores type.
             */
            class OutputMimeBean implements Serializable {

                public String type;
                public String notice_mime_id;
                public String mime;
            }

            /**
             * Its type is checked only against "22"; that entry supplies reply_url and every other
             * entry becomes a reply thumbnail.
             */
            class ReplyMimeBean implements Serializable {

                public String type;
                public String notice_mime_id;
                public String mime;
            }

            class CCUserBean implements Serializable {

                public String name;
                public String user_id;
            }

            class ReceiveUserBean implements Serializable {

                public String name;
                public String user_id;
            }

            /**
             * For attachment rows the mime string serves as the URL, the label text and the source
             * of the downloaded file's name and extension.
             */
            class MimeBean implements Serializable {

                public String type;
                public String notice_mime_id;
                public String mime;

            }
        }
    }
}
