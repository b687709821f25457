/*
 * Exercises general notices and supervision notices in two ways: by driving the real screens under
 * Robolectric, from login through list, form and detail activities, and by posting straight to
 * server paths through multipartRequest, then checking the codes returned and the records kept in
 * backend.store. Each test first calls members() or units(). These register the users, build one
 * project and set the shared fields that later helpers read. Screens are chained with next and
 * returnResult, and list rows are read and tapped through a RecyclerView that rows() lays out by
 * hand. send and supervise create notices directly, so a test can start from a given state.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.ShowBigImage;
import com.bralarel.ejianli.ui.BasePDFActivity;
import com.bralarel.ejianli.ui.BasePicMarkActivity;
import com.bralarel.ejianli.ui.BaseSignatureActivity;
import com.bralarel.ejianli.ui.BaseSignatureManageActivity;
import com.bralarel.ejianli.ui.BaseTemplateShowActivity;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.NoticeReplyActivity;
import com.bralarel.ejianli.ui.OutPutActivity;
import com.bralarel.ejianli.ui.jlhl.FilePrePrintfViewActivity;
import com.bralarel.ejianli.ui.jlhl.NoticeSelectUnitActivity;
import com.bralarel.ejianli.ui.jlhl.ReplyNoticeViewActivity;
import com.bralarel.ejianli.ui.jlhl.ZongjianInformNewActivity;
import com.bralarel.ejianli.ui.jlhl.ZonjianInformDetailsActivity;
import com.bralarel.ejianli.ui.projectpager.DropBoxActivity;
import com.bralarel.ejianli.ui.zhgl.inform.InformCompletedActivity;
import com.bralarel.ejianli.ui.zhgl.inform.InformPersonActivity;
import com.bralarel.ejianli.ui.zhgl.inform.InformReplyActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewCreateInformActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformDetailActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformListActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Notice jobs (general notices and supervision notices), and the rules they rest on. */
public class NoticeTest extends AppTestBase {

    /**
     * The ids that register returned for 王工, 李工 and 赵工, plus the project id; all are set by
     * members() and stay null until a test calls it.
     */
    private String a, b, c, project;
    private File png, sign;

    /** 王工 (sender), 李工 and 赵工, and whoever else is named, in one project. */
    private void members(String... more) throws Exception {
        // Phones 13700000001 to 13700000003 are the ones openNotices logs in with, so the order of
        // these registrations fixes which phone belongs to a, b and c.
        a = register("13700000001", "王工", "pw1234");
        b = register("13700000002", "李工", "pw1234");
        c = register("13700000003", "赵工", "pw1234");
        List<String> ids = new ArrayList<String>(Arrays.asList(a, b, c));
        // Extra users get "1370000001" plus their index, so the first extra user (张总 in units())
        // gets 13700000010, the phone that openSupervision later uses for the chief.
        for (int i = 0; i < more.length; i++) ids.add(register("1370000001" + i, more[i], "pw1234"));
        // Every registered user joins this one project, so each later request in a test names this
        // id.
        project = createProject("一号工地", ids.toArray(new String[0]));
        png = file("photo.png", png());
        sign = file("sign.png", png());
    }

    // ---------------------------------------------------------------- browse and filter

    @Test
    public void browseAndFilterNotices() throws Exception {
        members();
        // Three notices come from 王工: one to 李工, one to 赵工 with 李工 on copy, and one with status
        // -1, which the sender's list later shows under the on-file filter.
        send(a, b, "基坑支护", "3", "4", "0");
        send(a, c, "脚手架检查", "1", "1", "0", "CCIds", "[" + b + "]");
        send(a, b, "模板草稿", "2", "2", "-1");
        // 李工 sees the two sent notices newest first, because 脚手架检查 was sent after 基坑支护.
        final NewInformListActivity list = openNotices("13700000002");
        assertEquals(Arrays.asList("脚手架检查", "基坑支护"), titles(list));     // the draft on file stays the sender's

        // Each filter call reopens the panel from no filter, so every result below comes from one
        // option alone, not a combination.
        filter(list, R.id.ll_received);
        waitFor(() -> titles(list).equals(Arrays.asList("基坑支护")));
        filter(list, R.id.ll_c_me);
        waitFor(() -> titles(list).equals(Arrays.asList("脚手架检查")));
        // Of the two notices, only 基坑支护 was sent with level 3, and it alone survives this option.
        filter(list, R.id.tv_high);
        waitFor(() -> titles(list).equals(Arrays.asList("基坑支护")));
        // The keyword search goes through the same popup; the text 脚手 matches only the title
        // 脚手架检查.
        click(list, R.id.rl_screen);
        ((TextView) popupView(R.id.edt_reason)).setText("脚手");
        popupView(R.id.tv_ok).performClick();
        waitFor(() -> titles(list).equals(Arrays.asList("脚手架检查")));

        // The sender's own list holds all three notices, the draft included.
        final NewInformListActivity mine = openNotices("13700000001");
        assertEquals(3, titles(mine).size());
        filter(mine, R.id.tv_hold_on_file);
        waitFor(() -> titles(mine).equals(Arrays.asList("模板草稿")));
        // Nothing has been replied to yet, so this filter ends on the no-data view rather than on
        // an empty title list.
        filter(mine, R.id.tv_replied);
        waitFor(() -> mine.findViewById(R.id.tv_base_nodata).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- create and send

    @Test
    public void createAndSendNoticeWithPhotoAttachmentAndSignature() throws Exception {
        members();
        final NewInformListActivity list = openNotices("13700000001");
        click(list, R.id.rl_plan_add);
        final NewCreateInformActivity form = next(list, NewCreateInformActivity.class);
        type(form, R.id.edt_reason, "消防通道堵塞");
        type(form, R.id.edt_description, "请于今日清理二号楼消防通道");
        // Submitting before a receiver is picked is refused with a toast, and the form stays open
        // for the steps below.
        click(form, R.id.tv_submit);
        assertEquals("接收人不能为空", lastToast());
        // The level and specialty picked here are stored as level 2 and specialty 2, which the
        // record check at the end confirms.
        click(form, R.id.tv_medium);
        click(form, R.id.ll_plumbing);

        click(form, R.id.rl_send);                                   // receiver
        final InformPersonActivity to = next(form, InformPersonActivity.class);
        waitFor(() -> rows(to).getAdapter() != null);
        // Row 0 of the receiver picker is 李工, as the text check two lines down confirms.
        tapRow(to, 0);
        returnResult(form, to);
        assertEquals("李工", text(form, R.id.tv_send));
        click(form, R.id.rl_receive);                                // CC: the receiver is not offered
        final InformPersonActivity cc = next(form, InformPersonActivity.class);
        waitFor(() -> rows(cc).getAdapter() != null);
        // Sender 王工 and receiver 李工 are both left out, so only 赵工 remains in the copy picker.
        assertEquals(1, rows(cc).getAdapter().getItemCount());
        tapRow(cc, 0);
        click(cc, R.id.tv_ok);
        returnResult(form, cc);
        assertEquals("赵工", text(form, R.id.tv_receive));
        // Tapping the single row again deselects 赵工 and leaves the copy field empty; the second
        // pass selects him again, so the form ends with 赵工 on copy.
        for (String shown : new String[]{"", "赵工"}) {              // the CC taken back, then given again
            click(form, R.id.rl_receive);
            final InformPersonActivity again = next(form, InformPersonActivity.class);
            waitFor(() -> rows(again).getAdapter() != null);
            tapRow(again, 0);
            click(again, R.id.tv_ok);
            returnResult(form, again);
            assertEquals(shown, text(form, R.id.tv_receive));
        }

        // The album choice starts a picker whose result is fed back by hand with the png file;
        // answering 是 sends the photo to the mark-up screen before it is listed.
        click(form, R.id.iv_inform_add_img);                         // album photo, marked up
        clickInDialog("相册");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        clickInDialog("是");
        final BasePicMarkActivity mark = next(form, BasePicMarkActivity.class);
        // A stroke on the panel gives the mark-up screen something to save before its right-hand
        // button finishes it.
        draw(mark.findViewById(R.id.draw_panel_view));
        click(mark, R.id.tv_base_right1);
        waitFor(mark::isFinishing);
        returnResult(form, mark);
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_inform_img_list)).getChildCount());

        // The package must be known to the package manager, so that the drop-box popup offers it
        // and the form can start it.
        installDropbox();                                            // an attachment shared back from Dropbox
        click(form, R.id.rl_drop_box);
        // Clicking the view labelled Dropbox in the popup starts the com.dropbox.android package,
        // which the next line checks.
        clickEach(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Dropbox");
        assertEquals("com.dropbox.android", shadowOf(form).getNextStartedActivity().getComponent().getPackageName());
        // The shared PDF reaches DropBoxActivity as an ACTION_SEND intent with the file in
        // EXTRA_STREAM, the way another app hands a file over.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("plan.pdf", pdf(2))));
        DropBoxActivity box = Robolectric.buildActivity(DropBoxActivity.class, share).setup().get();
        Intent back = shadowOf(box).getNextStartedActivity();        // singleTask: the open form gets it
        // The intent that DropBoxActivity started is passed to the open form's onNewIntent through
        // reflection, as a singleTask launch would deliver it, and the form then lists plan.pdf.
        ReflectionHelpers.callInstanceMethod(form, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        assertEquals("plan.pdf", ((TextView) ((ViewGroup) form.findViewById(R.id.ll_drop_box)).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        click(form, R.id.iv_sign);                                   // no stored signature: draw one
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        final BaseSignatureActivity pad = next(form, BaseSignatureActivity.class);
        // 王工 has no stored signature, so the stored-signature list ends on its no-data view; the
        // test then draws on the pad and saves with tv_base_right2.
        click(pad, R.id.tv_use_allread_exsit_base_signature);
        final BaseSignatureManageActivity stored = next(pad, BaseSignatureManageActivity.class);
        waitFor(() -> stored.findViewById(R.id.tv_base_nodata).getVisibility() == View.VISIBLE);
        draw(pad.findViewById(R.id.tuyaview_base_signature));
        click(pad, R.id.tv_base_right2);
        returnResult(form, pad);

        click(form, R.id.tv_submit);
        waitFor(form::isFinishing);
        assertEquals("添加成功", lastToast());
        // (the share's start of the same screen took the place of the request code the test records)
        shadowOf(list).callOnActivityResult(1, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> titles(list).equals(Arrays.asList("消防通道堵塞")));
        // The stored record ties the form's choices to values: status 0, level 2 from tv_medium,
        // specialty 2 from ll_plumbing, 李工 as receiver and 赵工 as the only copy.
        Map<String, Object> n = backend.store.find("notices", "title", "消防通道堵塞");
        assertEquals("0", n.get("status"));
        assertEquals("2", n.get("level"));
        assertEquals("2", n.get("specialty"));
        assertEquals(b, n.get("reciveId"));
        assertEquals(Arrays.asList(c), n.get("ccIds"));
        // This is the project's only notice, and the server numbers it 001.
        assertEquals("001", n.get("num"));
        // The drawn signature is uploaded and kept as a URL in sign_send.
        assertTrue(String.valueOf(n.get("sign_send")).startsWith("http"));
        // Three attachment entries are recorded, and their type codes must come in exactly this
        // order.
        assertEquals("[1, 5, 21]", types(n.get("mimes")).toString());
    }

    // ---------------------------------------------------------------- view

    @Test
    public void viewNoticeWithPhotoPdfAndPreview() throws Exception {
        members();
        // 赵工 is on copy, and the notice carries two files, the photo and a three-page PDF, passed
        // as repeated @files entries.
        send(a, b, "钢筋隐蔽验收", "3", "1", "0", "CCIds", "[" + c + "]", "@files", png.getPath(), "@files", file("spec.pdf", pdf(3)).getPath());
        // The detail is opened as 赵工, the copied user, not as the receiver.
        NewInformListActivity list = openNotices("13700000003");
        tapRow(list, 0);
        final NewInformDetailActivity detail = next(list, NewInformDetailActivity.class);
        waitFor(() -> "钢筋隐蔽验收".equals(text(detail, R.id.tv_reason)));
        assertEquals("待回复", text(detail, R.id.tv_status));
        assertEquals("李工", text(detail, R.id.tv_send));
        assertEquals("赵工", text(detail, R.id.tv_receive));
        // Specialty 1 is shown as 土建 on the detail screen.
        assertEquals("专业：土建", text(detail, R.id.tv_professional));
        assertEquals("", text(detail, R.id.tv_right));               // only the receiver may reply

        ((ViewGroup) detail.findViewById(R.id.ll_inform_img_list)).getChildAt(0).findViewById(R.id.iv_task_content).performClick();
        // Tapping the photo starts ShowBigImage, with the file's URL in the url extra.
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringExtra("url").endsWith("photo.png"));

        ((ViewGroup) detail.findViewById(R.id.ll_pc_upload)).getChildAt(0).performClick();
        final BasePDFActivity pdf = next(detail, BasePDFActivity.class);
        // pdf(3) built three pages, so the viewer reports 共3页.
        waitFor(() -> "共3页".equals(text(pdf, R.id.tv_pdf_pages)));

        // The preview button is used after iv_open; the page it loads is then fetched by its URL
        // and must contain the notice title.
        click(detail, R.id.iv_open);
        click(detail, R.id.iv_preview);
        FilePrePrintfViewActivity preview = next(detail, FilePrePrintfViewActivity.class);
        String url = shadowOf((WebView) preview.findViewById(R.id.wv_base_webview)).getLastLoadedUrl();
        assertTrue(url, fetch(url).contains("钢筋隐蔽验收"));
    }

    // ---------------------------------------------------------------- reply and close out

    @Test
    public void receiverRepliesWithSignature() throws Exception {
        members();
        // send returns the new notice_id, which is used to read the record at the end.
        String id = send(a, b, "外墙渗水", "2", "1", "0");
        // 李工 gets a stored signature, so tapping iv_sign on the reply screen ends in a written
        // file at picPath, which waitForFile waits for.
        storedSignature(b);
        NewInformListActivity list = openNotices("13700000002");
        tapRow(list, 0);
        final NewInformDetailActivity detail = next(list, NewInformDetailActivity.class);
        // The right-hand action reads 回复 only once the detail has loaded for the receiver.
        waitFor(() -> "回复".equals(text(detail, R.id.tv_right)));
        click(detail, R.id.tv_right);
        final InformReplyActivity reply = next(detail, InformReplyActivity.class);
        type(reply, R.id.edt_input, "外墙防水修补");
        type(reply, R.id.edt_description, "已完成修补并做淋水试验");
        click(reply, R.id.iv_sign);
        waitForFile(reply, "picPath");
        click(reply, R.id.tv_submit);
        waitFor(reply::isFinishing);
        returnResult(detail, reply);
        waitFor(() -> "已回复".equals(text(detail, R.id.tv_status)));
        assertEquals("已完成修补并做淋水试验", text(detail, R.id.tv_reply_content));
        assertFalse(detail.findViewById(R.id.tv_right).hasOnClickListeners());   // no second reply
        Map<String, Object> n = backend.store.find("notices", "notice_id", id);
        // After the reply the record holds status 2 and the reply work text, and replyMimes holds
        // one entry, of type 22.
        assertEquals("2", n.get("status"));
        assertEquals("外墙防水修补", n.get("reply_work"));
        assertEquals("[22]", types(n.get("replyMimes")).toString());
    }

    @Test
    public void senderClosesOutRepliedNotice() throws Exception {
        members();
        String id = send(a, b, "临边防护", "3", "4", "0");
        // The reply is made straight through the server, so the test starts from a replied notice.
        ok("/replyNotice", b, "notice_id", id, "reply_work", "加装护栏", "reply_content", "已加装", "@sign", sign.getPath());
        storedSignature(a);
        NewInformListActivity list = openNotices("13700000001");
        tapRow(list, 0);
        final NewInformDetailActivity detail = next(list, NewInformDetailActivity.class);
        // For the sender of a replied notice, the right-hand action reads 完成.
        waitFor(() -> "完成".equals(text(detail, R.id.tv_right)));
        click(detail, R.id.tv_right);
        final InformCompletedActivity done = next(detail, InformCompletedActivity.class);
        type(done, R.id.edt_description, "复查合格");
        click(done, R.id.iv_sign);
        waitForFile(done, "picPath");
        click(done, R.id.tv_submit);
        waitFor(done::isFinishing);
        returnResult(detail, done);
        waitFor(() -> "已完成".equals(text(detail, R.id.tv_status)));
        assertEquals("复查合格", text(detail, R.id.tv_complete_content));
        // Closing out stores status 1, the same value that statusRulesOfReplyAndCloseOut ends on.
        assertEquals("1", status(id));
    }

    // ---------------------------------------------------------------- rules of general notices

    @Test
    public void statusRulesOfReplyAndCloseOut() throws Exception {
        members();
        String draft = send(a, b, "草稿", "1", "1", "-1");
        // A reply to a notice stored with status -1 is refused with 4207.
        assertEquals("4207", code("/replyNotice", b, "notice_id", draft, "reply_work", "x", "reply_content", "y", "@sign", sign.getPath()));
        String id = send(a, b, "沉降观测", "1", "5", "0");
        // Closing out before any reply gets the same 4207.
        assertEquals("4207", code("/outputNotice", a, "notice_id", id, "output_content", "z", "@sign", sign.getPath()));
        // 赵工 is neither sender nor receiver of this notice and gets 4202.
        assertEquals("4202", code("/replyNotice", c, "notice_id", id, "reply_work", "x", "reply_content", "y", "@sign", sign.getPath()));
        // Leaving out @sign gives 4002, even for the receiver.
        assertEquals("4002", code("/replyNotice", b, "notice_id", id, "reply_work", "x", "reply_content", "y"));
        ok("/replyNotice", b, "notice_id", id, "reply_work", "x", "reply_content", "y", "@sign", sign.getPath());
        // A second reply by the receiver gets 4207, and a close-out by the receiver instead of the
        // sender gets 4202.
        assertEquals("4207", code("/replyNotice", b, "notice_id", id, "reply_work", "x", "reply_content", "y", "@sign", sign.getPath()));
        assertEquals("4202", code("/outputNotice", b, "notice_id", id, "output_content", "z", "@sign", sign.getPath()));
        ok("/outputNotice", a, "notice_id", id, "output_content", "z", "@sign", sign.getPath());
        assertEquals("1", status(id));

        // A registered user outside the project: naming them as receiver gives 4001 and reading
        // the notice gives them 4202; the receiver gets 4202 for the draft too.
        String outsider = register("13700000009", "外人", "pw1234");
        assertEquals("4001", code("/notice", a, "project_group_id", project, "title", "t", "content", "c", "level", "1",
                "specialty", "1", "status", "0", "reciveId", outsider, "@sign", sign.getPath()));
        assertEquals("4202", code("/noticeDetail/" + id, outsider));
        assertEquals("4202", code("/noticeDetail/" + draft, b));
    }

    @Test
    public void listFiltersAndPagingByTheBackend() throws Exception {
        members();
        // Twenty-two notices go to 李工, even indexes at level 1 and odd ones at level 3, so eleven
        // (巡检1, 巡检3 … 巡检21) have level 3; all share specialty 5.
        for (int i = 0; i < 22; i++) send(a, b, "巡检" + i, i % 2 == 0 ? "1" : "3", "5", "0");
        // With 20 per page, the 22 notices fill page 1 and leave 2 for page 2; the -10 values
        // leave status, level and specialty unfiltered, as the total of 22 shows.
        JSONObject page2 = ok("/notices?pageIndex=2&pageSize=20&about=2&status=-10&level=-10&specialty=-10&project_group_id=" + project, b);
        assertEquals(22, page2.getInt("totalRecorder"));
        assertEquals(2, page2.getInt("totalPage"));
        assertEquals(2, page2.getJSONArray("notices").length());
        // Newest first: page 1 holds 巡检21 down to 巡检2, so page 2 holds 巡检1 then 巡检0.
        assertEquals("巡检0", page2.getJSONArray("notices").getJSONObject(1).getString("title"));
        assertEquals(11, ok("/notices?level=3&specialty=5&project_group_id=" + project, b).getInt("totalRecorder"));
        // about=1 yields none for 李工, while about=2 above yielded all 22.
        assertEquals(0, ok("/notices?about=1&project_group_id=" + project, b).getInt("totalRecorder"));
        // No notice here has specialty 4.
        assertEquals(0, ok("/notices?specialty=4&project_group_id=" + project, a).getInt("totalRecorder"));
        // Times are in seconds; a window of a minute either side of now covers every notice just
        // created, while a start a minute ahead covers none.
        long now = System.currentTimeMillis() / 1000;
        assertEquals(22, ok("/notices?startTime=" + (now - 60) + "&endTime=" + (now + 60) + "&project_group_id=" + project, a).getInt("totalRecorder"));
        assertEquals(0, ok("/notices?startTime=" + (now + 60) + "&project_group_id=" + project, a).getInt("totalRecorder"));
        // A project id other than the test's own gives 4201.
        assertEquals("4201", code("/notices?project_group_id=999999", a));
    }

    // ---------------------------------------------------------------- supervision notices

    private String engineer, chief, builder;

    /** 王工 engineer and 张总 chief of the supervising unit, 李工 of the builder, 赵工 of no unit. */
    private void units() throws Exception {
        // 张总 joins as the first extra member, so his phone is 13700000010.
        members("张总");
        engineer = a;
        builder = b;
        // The id that register returned for 张总 was not kept, so it is read back from the users
        // table by his name.
        chief = String.valueOf(backend.store.find("users", "name", "张总").get("user_id"));
        // Unit names, levels and type ids are written straight into the user records; 赵工 is left
        // with an empty unit name and zeros.
        rank(engineer, "监理单位", "3", "1");
        rank(chief, "监理单位", "2", "1");
        rank(builder, "施工单位", "3", "2");
        rank(c, "", "0", "0");
        // Each unit member gets a stored signature, so the sign taps below end in a written
        // picPath file.
        for (String u : new String[]{engineer, chief, builder}) storedSignature(u);
    }

    @Test
    public void issueSupervisionNoticeFromTemplate() throws Exception {
        units();
        final NewInformListActivity list = openNotices("13700000001");
        // A long press on the add button brings up a choice dialog, and item 1 opens the
        // supervision form.
        list.findViewById(R.id.rl_plan_add).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);     // 监理通知单
        final ZongjianInformNewActivity form = next(list, ZongjianInformNewActivity.class);
        waitFor(() -> form.findViewById(R.id.ll_parent_template_zongjian_new_inform).getVisibility() == View.VISIBLE);
        // Signed in as the engineer, the form labels its signature line for a supervising
        // engineer.
        assertEquals("监理工程师（签名）:", text(form, R.id.tv_management));

        click(form, R.id.iv_add_template_zongjian_new_inform);
        BaseTemplateShowActivity tpl = next(form, BaseTemplateShowActivity.class);
        // htmlPath is read by reflection, so the test can wait until the template file is written
        // with the sender's name in it.
        final File html = new File((String) ReflectionHelpers.getField(tpl, "htmlPath"));
        waitFor(() -> html.isFile() && new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("王工"));
        WebView wv = (WebView) tpl.findViewById(R.id.wv_base_webview);   // what the page's script does on save
        // The alert and then the HTMLOUT interface's showHTML call are invoked by hand, in that
        // order, with the HTML of the filled page.
        shadowOf(wv).getWebChromeClient().onJsAlert(wv, "", "已保存", null);
        Object js = shadowOf(wv).getJavascriptInterface("HTMLOUT");
        Method save = js.getClass().getMethod("showHTML", String.class);
        // setAccessible lets the reflective call through even when the interface class is not
        // public.
        save.setAccessible(true);
        save.invoke(js, "<head></head><body>filled</body>");
        returnResult(form, tpl);
        // One saved template is now listed on the form.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.ll_template_zongjian_new_inform)).getChildCount());

        click(form, R.id.iv_add_send_to_person_zongjian_new_inform);
        final NoticeSelectUnitActivity units = next(form, NoticeSelectUnitActivity.class);
        waitFor(() -> ((ListView) units.findViewById(R.id.lv_notice_select_unit)).getAdapter() != null);
        assertEquals(1, ((ListView) units.findViewById(R.id.lv_notice_select_unit)).getCount());   // not my own unit
        // Picking the single offered unit, 施工单位, makes it the receiving unit.
        clickItem(units, R.id.lv_notice_select_unit, 0);
        click(units, R.id.tv_base_right1);
        returnResult(form, units);
        type(form, R.id.et_inform_title, "塔吊基础整改");
        type(form, R.id.et_inform_content, "塔吊基础积水，限期整改");
        click(form, R.id.iv_sign);
        waitForFile(form, "picPath");
        click(form, R.id.bt_submit);
        waitFor(form::isFinishing);
        returnResult(list, form);
        waitFor(() -> titles(list).equals(Arrays.asList("塔吊基础整改")));
        // notice_type 2 and status 0 mark a supervision notice that has not been passed yet; it is
        // addressed to the builder's unit and signed by the engineer in sign1.
        Map<String, Object> n = backend.store.find("notices", "title", "塔吊基础整改");
        assertEquals("2", n.get("notice_type"));
        assertEquals("0", n.get("status"));
        assertEquals("施工单位", backend.store.find("units", "unit_id", n.get("reciveUnitId")).get("name"));
        assertTrue(String.valueOf(n.get("sign1")).startsWith("http"));
    }

    @Test
    public void supervisionNoticeIsPassedRepliedRecheckedAndClosedOut() throws Exception {
        units();
        // supervise creates the notice through the server, signed by the engineer, and the rest of
        // the test moves it through the chief, the builder, the engineer and the chief again.
        String id = supervise();
        final ZonjianInformDetailsActivity d = openSupervision("13700000010");          // the chief passes it, signed
        assertEquals("未处理", text(d, R.id.tv_state_zongjian_inform_details));
        // fab_menu_1 opens a preview whose page holds the notice content.
        click(d, R.id.fab_menu_1);
        FilePrePrintfViewActivity preview = next(d, FilePrePrintfViewActivity.class);
        assertTrue(fetch(shadowOf((WebView) preview.findViewById(R.id.wv_base_webview)).getLastLoadedUrl()).contains("限期整改"));
        click(d, R.id.iv_sign);
        // signFile is a list on this screen, and the wait ends once its first file has content.
        waitFor(() -> {
            List<?> signs = ReflectionHelpers.getField(d, "signFile");
            return !signs.isEmpty() && ((File) signs.get(0)).length() > 0;
        });
        click(d, R.id.tv_pass_zongjian_inform_details);
        waitFor(d::isFinishing);
        // Passing moves the notice to status 1, after which the builder can see it.
        assertEquals("1", status(id));

        final ZonjianInformDetailsActivity r = openSupervision("13700000002");          // the builder replies
        // The builder sees the passed notice as 已签收.
        assertEquals("已签收", text(r, R.id.tv_state_zongjian_inform_details));
        click(r, R.id.tv_base_right1);
        final NoticeReplyActivity reply = next(r, NoticeReplyActivity.class);
        type(reply, R.id.edt_work_content, "基础排水");
        type(reply, R.id.edt_zhenggai_content, "已增设排水沟");
        click(reply, R.id.iv_sign);
        waitForFile(reply, "picPath");
        click(reply, R.id.tv_base_right1);
        waitFor(reply::isFinishing);
        returnResult(r, reply);
        waitFor(() -> "已回复".equals(text(r, R.id.tv_state_zongjian_inform_details)));
        // The reply sheet opened from iv_notice_reply is fetched and must contain the remedy text.
        click(r, R.id.iv_notice_reply);
        ReplyNoticeViewActivity sheet = next(r, ReplyNoticeViewActivity.class);
        assertTrue(fetch(shadowOf((WebView) sheet.findViewById(R.id.wv_base_webview)).getLastLoadedUrl()).contains("已增设排水沟"));

        final ZonjianInformDetailsActivity e = openSupervision("13700000001");          // the engineer re-checks
        // The engineer's right-hand action turns to 复查 once the reply is in.
        waitFor(() -> "复查".equals(text(e, R.id.tv_base_right1)));
        click(e, R.id.tv_base_right1);
        final OutPutActivity check = next(e, OutPutActivity.class);
        assertEquals("复查", text(check, R.id.tv_reject_zongjian));
        click(check, R.id.iv_inform_add_img);                        // a photo added, then deleted again
        clickInDialog("相册");
        shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // 否 skips the mark-up, so the photo goes straight into the list; a long press then asks to
        // delete it, and 是 removes it.
        clickInDialog("否");
        LinearLayout photos = (LinearLayout) check.findViewById(R.id.ll_inform_img_list);
        photos.getChildAt(0).performLongClick();
        clickInDialog("是");
        assertEquals(0, photos.getChildCount());
        type(check, R.id.edt_detail_content, "排水沟已设，同意");
        click(check, R.id.iv_sign);
        waitForFile(check, "picPath");
        click(check, R.id.tv_reject_zongjian);
        waitFor(check::isFinishing);
        // The re-check moves the status to 6, which the chief sees as 已复查.
        assertEquals("6", status(id));

        final ZonjianInformDetailsActivity k = openSupervision("13700000010");          // the chief closes it out
        assertEquals("已复查", text(k, R.id.tv_state_zongjian_inform_details));
        // The chief's right-hand action opens the same OutPutActivity, this time for the
        // close-out.
        click(k, R.id.tv_base_right1);
        final OutPutActivity out = next(k, OutPutActivity.class);
        type(out, R.id.edt_detail_content, "同意销项");
        click(out, R.id.iv_sign);
        waitForFile(out, "picPath");
        click(out, R.id.tv_reject_zongjian);
        waitFor(out::isFinishing);
        returnResult(k, out);
        waitFor(() -> "已销项".equals(text(k, R.id.tv_state_zongjian_inform_details)));
        assertEquals("同意销项", text(k, R.id.et_output_content));
    }

    @Test
    public void supervisionRulesAndReject() throws Exception {
        units();
        String id = supervise();
        assertEquals(0, ok("/notices?project_group_id=" + project, builder).getInt("totalRecorder"));   // not passed yet
        // The engineer gets 4202 for passing the notice, the builder gets 4207 for replying before
        // it is passed, and a pass without @sign gets 4002.
        assertEquals("4202", code("/confirmNoticeAndSign", engineer, "notice_id", id, "new_status", "1", "@sign", sign.getPath()));
        assertEquals("4207", code("/replyNoticeAndSign", builder, "notice_id", id, "reply_content", "x", "@sign", sign.getPath()));
        assertEquals("4002", code("/confirmNoticeAndSign", chief, "notice_id", id, "new_status", "3"));

        final ZonjianInformDetailsActivity d = openSupervision("13700000010");          // the chief rejects, with a reason
        // Rejecting goes through a text dialog, and the reason typed there is stored as
        // reject_reason together with status 3.
        click(d, R.id.tv_reject_zongjian_inform_details);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_base_dialog_edit)).setText("依据不足");
        dialog.findViewById(R.id.tv_right_bt_base_dialog_edit).performClick();
        waitFor(d::isFinishing);
        Map<String, Object> n = backend.store.find("notices", "notice_id", id);
        assertEquals("3", n.get("status"));
        assertEquals("依据不足", n.get("reject_reason"));
        // Closing out a rejected notice gets 4207.
        assertEquals("4207", code("/outputNoticeAndSign", chief, "notice_id", id, "output_content", "x", "@sign", sign.getPath()));

        // A second notice, passed by the chief through the server, tests who may reply and who may
        // close out.
        String other = supervise();
        ok("/confirmNoticeAndSign", chief, "notice_id", other, "new_status", "1", "@sign", sign.getPath());
        // 赵工 may not reply, and neither the builder nor the engineer may close out; all three get
        // 4202.
        assertEquals("4202", code("/replyNoticeAndSign", c, "notice_id", other, "reply_content", "x", "@sign", sign.getPath()));
        assertEquals("4202", code("/outputNoticeAndSign", builder, "notice_id", other, "output_content", "x", "@sign", sign.getPath()));
        assertEquals("4202", code("/outputNoticeAndSign", engineer, "notice_id", other, "output_content", "x", "@sign", sign.getPath()));
        assertEquals("4002", code("/noticeAndSign", engineer, "project_group_id", project, "title", "停工", "content", "c",
                "notice_type", "3", "reciveUnitId", unitId("施工单位"), "@sign", sign.getPath()));   // a work-stop order needs its time
        assertEquals("4207", code("/noticeAndSign", c, "project_group_id", project, "title", "t", "content", "c",
                "notice_type", "1", "reciveUnitId", unitId("施工单位"), "@sign", sign.getPath()));   // no unit of one's own
    }

    // ---------------------------------------------------------------- helpers

    private NewInformListActivity openNotices(String phone) throws Exception {
        // Every screen path starts from a fresh login with the given phone and the shared
        // password.
        final MainActivity main = login(phone, "pw1234");
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, R.id.iv_notice);
        final NewInformListActivity list = next(more, NewInformListActivity.class);
        // The list is ready when its adapter is set or, for an empty result, when the no-data view
        // shows.
        waitFor(() -> rows(list).getAdapter() != null || list.findViewById(R.id.tv_base_nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Logs in, taps the first list row and waits until the details screen has filled its
     * informDetails field.
     */
    private ZonjianInformDetailsActivity openSupervision(String phone) throws Exception {
        NewInformListActivity list = openNotices(phone);
        tapRow(list, 0);
        final ZonjianInformDetailsActivity d = next(list, ZonjianInformDetailsActivity.class);
        waitFor(() -> ReflectionHelpers.getField(d, "informDetails") != null);
        return d;
    }

    /** A supervision notice from 王工's unit to the builder, as the form sends it. */
    private String supervise() throws Exception {
        // project_or_group 2, an empty unitCCIds and the png as image copy what the supervision
        // form posts; each call creates a new notice and returns its notice_id.
        return ok("/noticeAndSign", engineer, "project_group_id", project, "project_or_group", "2", "title", "塔吊基础整改",
                "content", "限期整改", "notice_type", "2", "level", "3", "specialty", "1", "reciveUnitId", unitId("施工单位"),
                "unitCCIds", "", "@imgs", png.getPath(), "@sign", sign.getPath()).getString("notice_id");
    }

    private String unitId(String name) throws Exception {
        // Units are listed as the chief sees them; a name not in the list fails the test with an
        // AssertionError that carries the name.
        JSONArray units = ok("/relatedUnitsExceptMe?project_group_id=" + project, chief).getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            if (name.equals(units.getJSONObject(i).getString("name"))) return units.getJSONObject(i).getString("unit_id");
        }
        throw new AssertionError(name);
    }

    private void rank(String user, String unit, String level, String type) {
        // Changes, in place, the user map that the store's find returns; nothing goes through the
        // server.
        Map<String, Object> u = backend.store.find("users", "user_id", user);
        u.put("unit_name", unit);
        u.put("userlevel", level);
        u.put("user_type_id", type);
    }

    private String status(String id) {
        // String.valueOf turns a missing status into the text null instead of throwing.
        return String.valueOf(backend.store.find("notices", "notice_id", id).get("status"));
    }

    /** A general notice as NewCreateInformActivity sends it (with a signature). */
    private String send(String from, String to, String title, String level, String specialty, String status, String... more) throws Exception {
        // content is the title plus 的内容, and every notice carries the sign file; the pairs in more
        // are appended after these, so they can add keys such as CCIds or repeated @files.
        List<String> kv = new ArrayList<String>(Arrays.asList("project_group_id", project, "title", title, "content", title + "的内容",
                "level", level, "specialty", specialty, "status", status, "reciveId", to, "@sign", sign.getPath()));
        kv.addAll(Arrays.asList(more));
        // ok asserts code 200, so a refused send fails the test right here.
        return ok("/notice", from, kv.toArray(new String[0])).getString("notice_id");
    }

    private JSONObject ok(String path, String user, String... kv) throws Exception {
        JSONObject r = multipartRequest(user, path, kv);
        // The whole response is the assertion message, so a failure shows the server's reply.
        assertEquals(r.toString(), "200", r.getString("errcode"));
        return r.getJSONObject("msg");
    }

    private String code(String path, String user, String... kv) throws Exception {
        // Unlike ok, nothing is asserted here; callers compare the code themselves.
        return multipartRequest(user, path, kv).getString("errcode");
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8, so the Chinese text of a preview page can
        // be matched.
        return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
    }

    private void storedSignature(String user) throws Exception {
        // The file is saved through the backend, and the result is stored under signature in the
        // user's record.
        backend.store.find("users", "user_id", user).put("signature", backend.saveFile("sign.png", png()));
    }

    /** Waits until the file that the screen's field names (a download target) is written. */
    private void waitForFile(final Activity a, final String field) throws Exception {
        waitFor(() -> {
            // The field is read afresh on each check; a null path, an empty path or a zero-length
            // file all keep the wait going.
            String path = ReflectionHelpers.getField(a, field);
            return path != null && !path.isEmpty() && new File(path).length() > 0;
        });
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView rv = ((SuperRecyclerView) a.findViewById(R.id.super_recycler_view)).getRecyclerView();
        // Measuring and laying out at a fixed 480 by 3000 pixels gives the layout manager child
        // views; without this, findViewByPosition in tapRow finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        return rv;
    }

    private static void tapRow(Activity a, int position) {
        RecyclerView rv = rows(a);
        // The row must be among the laid-out children; a position beyond the 3000-pixel height
        // would give null here.
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The tap aims at x 10 and the row's vertical centre; a row from 0 to 100, for example,
        // gets y 50.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later at the same point make one tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling the main looper runs whatever the tap posted, such as starting the next activity,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(NewInformListActivity list) {
        RecyclerView rv = rows(list);
        List<String> out = new ArrayList<String>();
        // The adapter is checked on every pass, so an unset adapter gives an empty list.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            // A fresh view holder of view type 0 is made and bound for each position, so titles
            // are read for every item, not only the laid-out ones.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            // The 事由： prefix on the row is dropped, so titles compare with plain notice titles.
            out.add(((TextView) h.itemView.findViewById(R.id.tv_reason)).getText().toString().replace("事由：", ""));
        }
        return out;
    }

    /** Opens the filter panel (which starts from no filter), picks one option and applies it. */
    private static void filter(NewInformListActivity list, int option) {
        click(list, R.id.rl_screen);
        // The option and tv_ok are looked up in the latest popup window, the one that the click on
        // rl_screen just opened.
        popupView(option).performClick();
        popupView(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popupView(int id) {
        // Only the most recent popup window is searched.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void clickEach(View v, String label) {
        // Every matching TextView in the tree is clicked, depth first, not just the first match.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) clickEach(((ViewGroup) v).getChildAt(i), label);
        // The looper is idled once for every node visited, after that node's children.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> types(Object mimes) {
        List<String> out = new ArrayList<String>();
        // Each entry is a map whose type is read as text, so an entry without a type shows up as
        // null.
        for (Object m : (List<?>) mimes) out.add(String.valueOf(((Map<?, ?>) m).get("type")));
        return out;
    }

    /** A finger stroke across the view. */
    private static void draw(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at (5,5), a move to (30,20) and up at (40,30) over 40 ms make one stroke for a view
        // that records touches.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 30, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    /** The Dropbox app as installed on the device: a launcher activity of com.dropbox.android. */
    private static void installDropbox() throws Exception {
        ComponentName app = new ComponentName("com.dropbox.android", "com.dropbox.android.Home");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        // The MAIN and LAUNCHER filter lets queries for launcher activities return this component.
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 40 RGB image, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] pdf(int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        // The writer is attached before open, so every page goes into the byte stream.
        PdfWriter.getInstance(doc, out);
        doc.open();
        for (int i = 0; i < pages; i++) {
            // A new page is started only before the second and later paragraphs, so pdf(3) has
            // exactly three pages with one line each.
            if (i > 0) doc.newPage();
            doc.add(new Paragraph("page " + (i + 1)));
        }
        // close finishes the PDF, and the bytes are complete only after it.
        doc.close();
        return out.toByteArray();
    }
}
