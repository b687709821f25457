/*
 * Robolectric tests that drive the app's drawing, notice and reference-material screens end to
 * end, then check both what the UI shows and the rows the in-process backend has stored. Each test
 * first calls setUp, which fills the me and project fields that the request helpers and assertions
 * read, so setUp must run before any helper. The helpers build on one another: openDrawing logs
 * in, switches to the file tab through fileTab, taps the row found by drawingRow and waits until
 * page reports the expected number of marks; placeSignature builds on openDrawing, and openNotice
 * walks from the main screen through "more" to the notice list. Drawings are real PDFs written by
 * pdf with the lowagie writer and posted through upload.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.BasePdfMarkActivity;
import com.artifex.mupdf.MoveLayout;
import com.artifex.mupdf.PdfMarkMimeUploadActivity;
import com.bralarel.R;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.base.project.DownDocument;
import com.bralarel.ejianli.ui.projectpager.DropBoxActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformDetailActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformListActivity;
import com.bralarel.ejianli.ui.BaseShowFileListActivity;
import com.bralarel.ejianli.ui.BaseSignatureActivity;
import com.bralarel.ejianli.ui.jlhl.ZonjianInformDetailsActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueUnExcuteDetailActivity;
import com.bralarel.ejianli.ui.projectpager.DropBoxCadActivity;
import com.bralarel.ejianli.ui.schedule.AssignScheduleTaskActivity;
import com.bralarel.ejianli.ui.schedule.NewAssignSchedulePersonActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Document jobs: design drawings, marks on a drawing, mark photos and tasks, signing, reference materials, file viewers. */
@org.robolectric.annotation.Config(qualifiers = "h2000dp") // a tall screen: the project home lays out its file rows
public class DocumentTest extends AppTestBase {

    /**
     * Every account registered or logged into here uses this one password, so register and login
     * calls always agree.
     */
    private static final String PW = "pw1234";
    /**
     * Both are null until setUp runs; every test calls setUp first, and member, upload and markAdd
     * read them.
     */
    private String me, project;

    @Test
    public void uploadASharedPdfBrowseAndDeleteIt() throws Exception {
        // Registers 王五 and creates his project, so the design_files table starts empty and get(0)
        // below is the shared drawing.
        setUp();
        MainActivity main = login("13700000001", PW);
        View root = fileTab(main);
        // "+" -> QQ: the app remembers that a drawing is awaited, then the PDF comes back shared
        root.findViewById(R.id.rl_plan_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(popupContent(), "QQ");
        File pdf = pdf("floor1.pdf", 2);
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)).setType("application/pdf");
        // The share intent launches DropBoxActivity directly, as a share from another app would,
        // and next then expects it to have started DropBoxCadActivity.
        DropBoxActivity target = Robolectric.buildActivity(DropBoxActivity.class, share).setup().get();
        DropBoxCadActivity cad = next(target, DropBoxCadActivity.class);
        assertTrue(((TextView) cad.findViewById(R.id.tv_plan_name)).getText().toString().endsWith("floor1.pdf"));
        click(cad, R.id.btn_add);
        // Waits until the add screen closes; the toast and the stored row are only checked after
        // that.
        waitFor(() -> cad.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("添加成功"));
        Map<String, Object> d = backend.store.table("design_files").get(0);
        assertEquals("floor1.pdf", d.get("name"));
        assertEquals(me, d.get("user_id"));
        // The same root from fileTab is searched again, so the list must refresh itself after the
        // add, with no new navigation.
        waitFor(() -> find(root, "floor1.pdf") != null);
        // long press -> delete
        drawingRow(root, "floor1.pdf").performLongClick();
        // The long press shows an alert dialog, and the item is chosen by its visible text.
        clickText(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "删除图纸");
        // Both conditions must hold: the backend row is gone and the file list no longer shows the
        // name.
        waitFor(() -> backend.store.table("design_files").isEmpty() && find(root, "floor1.pdf") == null);
    }

    @Test
    public void markADrawingWithEachShapeOfThePaletteAndSaveThePage() throws Exception {
        setUp();
        upload(me, "c.pdf", bytes(pdf("c.pdf", 2)));
        final BasePdfMarkActivity viewer = openDrawing("c.pdf", 0);
        com.artifex.mupdf.MeasureImagePageView page = page(viewer);
        // The loop index picks the palette entry (the child of ll_image_overlays) and is also the
        // mark type expected back, for example index 4 is the star.
        for (int shape = 0; shape < 7; shape++) {                    // location, circle, triangle, square, star, tick, cross
            click(viewer, R.id.fab_menu_1);
            ((ViewGroup) popupContent().findViewById(R.id.ll_image_overlays)).getChildAt(shape).performClick();
            long t = android.os.SystemClock.uptimeMillis();
            // Only ACTION_DOWN is sent, at x = 20 + 30 * shape (20 for the first shape, 200 for
            // the seventh), so no two marks share a spot.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20 + 30 * shape, 40, 0));
            // The check icon in the placing popup confirms the mark.
            popupContent().findViewById(R.id.iv_pdf_duigou).performClick();
            // getAddViews grows by one on each pass, so index shape is the mark just placed.
            assertEquals(shape, page.getAddViews().get(shape).type);
        }
        clickText(viewer.getWindow().getDecorView(), text(R.string.save));
        waitFor(() -> "上传成功".equals(lastToast()));
        // The store's row order is not asserted, so the types are sorted before the comparison.
        java.util.List<String> types = new java.util.ArrayList<>();
        for (Map<String, Object> m : backend.store.table("marks")) types.add(String.valueOf(m.get("mark_type")));
        java.util.Collections.sort(types);
        // mark_type is compared as text, so the seven palette shapes must be stored as "0" to "6".
        assertEquals(java.util.Arrays.asList("0", "1", "2", "3", "4", "5", "6"), types);
    }

    @Test
    public void attachAPhotoToAMarkAndAssignATaskOnAnother() throws Exception {
        setUp();
        String id = upload(me, "d.pdf", bytes(pdf("d.pdf", 1)));
        // Seeds page 1 with two marks, a type 13 (photo) mark and a type 1 mark; openDrawing then
        // waits until exactly 2 are shown.
        markAdd(id, 1, "[{\"mark_type\":\"13\",\"loc_x\":50,\"loc_y\":50},{\"mark_type\":\"1\",\"loc_x\":90,\"loc_y\":90}]");
        final BasePdfMarkActivity viewer = openDrawing("d.pdf", 2);
        java.util.List<MoveLayout> marks = page(viewer).getAddViews();
        // The order of getAddViews is not fixed, so the photo mark is found by its type and the
        // other index is 1 - photoAt.
        int photoAt = marks.get(0).type == 13 ? 0 : 1;
        MoveLayout photoMark = marks.get(photoAt), taskMark = marks.get(1 - photoAt);
        // the photo mark's panel -> photo management: a photo from the album with a remark
        photoMark.performClick();
        popupContent().findViewById(R.id.iv_photo_manage).performClick();
        final PdfMarkMimeUploadActivity photos = next(viewer, PdfMarkMimeUploadActivity.class);
        click(photos, R.id.iv_upload_mark_file);
        clickInDialog(text(R.string.photo_album));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        // The file only holds the bytes of "png"; the checks below only look at the stored name,
        // which must end with wall.png.
        java.nio.file.Files.write(photo.toPath(), "png".getBytes("UTF-8"));
        // Answers the album request the upload screen started, with the photo's file Uri as the
        // data.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ListView rows = (ListView) photos.findViewById(R.id.lv_mark_file);
        ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.et_content)).setText("墙角渗水");
        clickText(photos.getWindow().getDecorView(), text(R.string.save));
        waitFor(photos::isFinishing);
        Map<String, Object> m = backend.store.table("mark_mimes").get(0);
        assertEquals("墙角渗水", m.get("remark"));
        // The photo row is linked to the tapped mark through mime_mark_id.
        assertEquals(photoMark.id, m.get("mime_mark_id"));
        assertTrue(String.valueOf(m.get("mime")).endsWith("wall.png"));
        // Hands the upload screen's result back to the viewer, so that reopening the mark's panel
        // shows the saved photo.
        returnResult(viewer, photos);
        photoMark.performClick();
        final ViewPager gallery = (ViewPager) popupContent().findViewById(R.id.vp_photo);
        waitFor(() -> gallery.getAdapter().getCount() == 1);
        // Closes the photo panel before the other mark's panel opens, so popupContent then returns
        // the new one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();   // a tap beside the panel
        // the other mark's panel: "assign" a task on it, then its task list opens the task
        taskMark.performClick();
        View panel = popupContent();
        final ListView tasks = (ListView) panel.findViewById(R.id.lv_task);
        panel.findViewById(R.id.bt_guajie).performClick();
        AssignScheduleTaskActivity assign = next(viewer, AssignScheduleTaskActivity.class);
        // The assign screen gets type "3" in its intent when it is opened from a mark.
        assertEquals("3", assign.getIntent().getStringExtra("type"));
        type(assign, R.id.et_task_name, "修补渗水");
        click(assign, R.id.rl_choose_leader);
        final NewAssignSchedulePersonActivity pick = next(assign, NewAssignSchedulePersonActivity.class);
        final ListView people = (ListView) pick.findViewById(R.id.lv_base_listview);
        // Only me has joined this project, so the person list has exactly one row.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        people.getAdapter().getView(0, null, people).findViewById(R.id.ll_child).performClick();
        returnResult(assign, pick);
        click(assign, R.id.tv_complete);
        waitFor(assign::isFinishing);
        // The viewer receives the assign screen's result and reloads the mark's task list, which
        // the wait below checks.
        returnResult(viewer, assign);
        waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
        View task = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("修补渗水", ((TextView) task.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("已分配", ((TextView) task.findViewById(R.id.tv_state)).getText().toString());
        task.performClick();
        Map<String, Object> t = backend.store.find("sm_tasks", "task_name", "修补渗水");
        // String.valueOf lets the stored link compare as text with the mark's id, whatever type
        // the store keeps.
        assertEquals(taskMark.id, String.valueOf(t.get("mime_mark_id")));
        // Tapping the task row must open the unexecuted-task detail screen for this same
        // sm_task_id.
        assertEquals(t.get("sm_task_id"), next(viewer, JobQueueUnExcuteDetailActivity.class).getIntent().getStringExtra("sm_task_id"));
    }

    @Test
    public void signADrawingWithMySignatureAndTheDate() throws Exception {
        setUp();
        upload(me, "e.pdf", bytes(pdf("e.pdf", 1)));
        final BasePdfMarkActivity viewer = placeSignature("e.pdf");
        clickText(viewer.getWindow().getDecorView(), text(R.string.save));
        waitFor(viewer::isFinishing);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(text(R.string.storage_completed)));
        // Saving stores two marks of type 11: the signature and the date.
        assertEquals(2, backend.store.where("marks", "mark_type", "11").size());
        // The viewer's result intent carries the written PDF's path in the "path" extra.
        com.lowagie.text.pdf.PdfReader signed = new com.lowagie.text.pdf.PdfReader(shadowOf(viewer).getResultIntent().getStringExtra("path"));
        com.lowagie.text.pdf.PdfDictionary images = signed.getPageN(1).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES)
                .getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT);
        assertEquals(4, images.size());                             // the two images, each with its transparency mask
    }

    @Test
    public void aSignedDrawingThatCannotBeWrittenSaysSo() throws Exception {
        setUp();
        upload(me, "f.pdf", bytes(pdf("f.pdf", 1)));
        final BasePdfMarkActivity viewer = placeSignature("f.pdf");
        // The viewer's private path field is read by reflection, and the file it names is deleted
        // so the save cannot write the drawing.
        new File((String) ReflectionHelpers.getField(viewer, "path")).delete();   // the downloaded drawing is gone meanwhile
        clickText(viewer.getWindow().getDecorView(), text(R.string.save));
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(text(R.string.save_failed)));
    }

    /** Opens the drawing, draws a signature (none is stored) and returns once it and today's date lie on the page. */
    private BasePdfMarkActivity placeSignature(String name) throws Exception {
        // No marks are expected on the fresh drawing.
        final BasePdfMarkActivity viewer = openDrawing(name, 0);
        click(viewer, R.id.fab_menu_4);                              // no stored signature: draw one
        // The pad is started asynchronously after the button, so the test waits for the start
        // before taking it with next.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        BaseSignatureActivity pad = next(viewer, BaseSignatureActivity.class);
        View board = pad.findViewById(R.id.tuyaview_base_signature);
        long t = android.os.SystemClock.uptimeMillis();
        // One stroke, down at (5,5), a move to (40,30), then up, draws a line on the board.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 30, 0));
        // The pad's right-hand title button confirms the drawing.
        click(pad, R.id.tv_base_right2);
        // Delivering the pad's result makes the viewer add the signature and date views to
        // rl_sign.
        returnResult(viewer, pad);
        final ViewGroup signs = (ViewGroup) viewer.findViewById(R.id.rl_sign);
        assertEquals(2, signs.getChildCount());                      // the signature and today's date
        // Waits until the date view has been laid out with a width, so a later save sees real
        // sizes.
        waitFor(() -> signs.getChildAt(1).getWidth() > 0);
        return viewer;
    }

    @Test
    public void aNoticesWordFileOpensTheDownloader() throws Exception {
        setUp();
        String other = member("13700000002", "李四");                 // a notice to 李四 with a Word file, as the form sends it
        // Keys starting with @ are paired with local file paths here and go as file parts; the
        // other pairs are plain form fields, and reciveId addresses the notice to 李四.
        assertEquals("200", multipartRequest(me, "/notice", "project_group_id", project, "title", "图纸会审", "content", "见附件",
                "level", "1", "specialty", "1", "status", "0", "reciveId", other, "@sign", file("s.png", "png".getBytes("UTF-8")).getPath(),
                "@files", file("minutes.doc", "doc".getBytes("UTF-8")).getPath()).getString("errcode"));
        final NewInformDetailActivity detail = openNotice(NewInformDetailActivity.class);
        // The stored notice's first attachment name, read from the backend, is the text looked for
        // in the detail screen.
        final String doc = String.valueOf(((Map<?, ?>) ((java.util.List<?>) backend.store.table("notices").get(0).get("mimes")).get(0)).get("mime"));
        waitFor(() -> find(detail.findViewById(R.id.ll_pc_upload), doc) != null);
        ((View) find(detail.findViewById(R.id.ll_pc_upload), doc).getParent()).performClick();
        DownDocument down = next(detail, DownDocument.class);
        assertEquals("doc", down.getIntent().getStringExtra("type"));
        // The downloader is given the type "doc" and a name ending in "minutes", so the extension
        // is split off the file name.
        assertTrue(down.getIntent().getStringExtra("name").endsWith("minutes"));
        assertEquals(View.VISIBLE, down.findViewById(R.id.btn_down).getVisibility());
    }

    @Test
    public void aSupervisionNoticesSheetOpensInTheFileList() throws Exception {
        setUp();
        member("13700000002", "李四");
        // Makes me a supervision-unit user with userlevel 3, and the other member a builder, so
        // the supervision notice form applies.
        backend.store.find("users", "user_id", me).putAll(Map.of("unit_name", "监理单位", "userlevel", "3"));
        backend.store.find("users", "phone", "13700000002").put("unit_name", "施工单位");
        // A units row whose name matches 李四's unit_name; its generated id addresses the notice
        // below.
        Map<String, Object> unit = backend.store.insert("units", "unit_id");
        unit.put("name", "施工单位");                                   // a supervision notice to the builder with a sheet
        assertEquals("200", multipartRequest(me, "/noticeAndSign", "project_group_id", project, "title", "材料复检", "content", "见附表",
                "notice_type", "2", "reciveUnitId", (String) unit.get("unit_id"), "@sign", file("s.png", "png".getBytes("UTF-8")).getPath(),
                "@imgs", file("tests.xls", "xls".getBytes("UTF-8")).getPath()).getString("errcode"));
        final ZonjianInformDetailsActivity detail = openNotice(ZonjianInformDetailsActivity.class);
        final ViewGroup slots = (ViewGroup) detail.findViewById(R.id.ll_fujian_zongjian_inform_details);
        waitFor(() -> slots.getChildAt(0).getVisibility() == View.VISIBLE);   // 表格
        // With only a sheet attached, the fourth attachment slot stays hidden.
        assertEquals(View.GONE, slots.getChildAt(3).getVisibility());
        slots.getChildAt(0).performClick();
        final BaseShowFileListActivity files = next(detail, BaseShowFileListActivity.class);
        GridView grid = (GridView) files.findViewById(R.id.gv_base_img_show);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(files.getIntent().getStringArrayListExtra("urlList").get(0).endsWith("tests.xls"));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_base).performClick();   // downloaded, then handed on
        waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent view = shadowOf(files).getNextStartedActivity();
        // The downloaded sheet is handed on as a view intent with the Excel MIME type.
        assertEquals("application/vnd.ms-excel", view.getType());
        // The handed-on file holds the uploaded bytes, so the download really came from the
        // backend.
        assertEquals("xls", new String(bytes(new File(view.getData().getPath())), "UTF-8"));
    }

    /** Logs me in and opens the first notice of the notice list (under "more"). */
    private <T extends Activity> T openNotice(Class<T> screen) throws Exception {
        final MainActivity main = login("13700000001", PW);
        // The "more" button only exists once the main screen has built its layout, hence the wait.
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        click(main, R.id.rl_more);
        com.bralarel.ejianli.ui.ManagementActivity more = next(main, com.bralarel.ejianli.ui.ManagementActivity.class);
        click(more, R.id.iv_notice);
        NewInformListActivity list = next(more, NewInformListActivity.class);
        // The list is a SuperRecyclerView, and touches go to the RecyclerView inside it.
        final RecyclerView rows = ((SuperRecyclerView) list.findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the rows have no size, and the tap at (10,20) would
        // hit nothing.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 3000);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the first row.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 20, 0));
        // Runs the posted click handling before next looks for the started screen.
        shadowOf(Looper.getMainLooper()).idle();
        return next(list, screen);
    }

    /** Another member of my project. */
    private String member(String phone, String name) throws Exception {
        String id = register(phone, name, PW);
        // The new member is added to the project as a non-admin; tests can raise admin afterwards.
        backend.store.insert("project_members", "id").putAll(Map.of("project_group_id", project, "user_id", id, "admin", 0));
        return id;
    }

    /** Logs me in and opens the drawing from the file tab; returns once its page shows this many marks. */
    private BasePdfMarkActivity openDrawing(String name, final int marks) throws Exception {
        MainActivity main = login("13700000001", PW);
        View root = fileTab(main);
        // The drawing row appears only after the file list has loaded.
        waitFor(() -> find(root, name) != null);
        drawingRow(root, name).performClick();
        final BasePdfMarkActivity viewer = next(main, BasePdfMarkActivity.class);
        // Besides the page view, the viewer's getMarks field, read by reflection, must be set
        // before the mark count is trusted.
        waitFor(() -> page(viewer) != null && ReflectionHelpers.getField(viewer, "getMarks") != null
                && page(viewer).getAddViews().size() == marks);
        return viewer;
    }

    private static View drawingRow(View root, String name) {
        View row = find(root, name);
        while (row.findViewById(R.id.ll_all) == null) row = (View) row.getParent();
        return row.findViewById(R.id.ll_all);
    }

    /** The page view the reader shows. */
    private static com.artifex.mupdf.MeasureImagePageView page(android.app.Activity viewer) {
        // Returns the page shown by the first ReaderView child of rl_content, or null while there
        // is none, which openDrawing's wait allows for.
        ViewGroup content = (ViewGroup) viewer.findViewById(R.id.rl_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof com.artifex.mupdf.ReaderView) {
                return (com.artifex.mupdf.MeasureImagePageView) ((com.artifex.mupdf.ReaderView) content.getChildAt(i)).getDisplayedView();
            }
        }
        return null;
    }

    /** The content of the popup shown last. */
    private static View popupContent() {
        // Pending posts run first, so the latest popup is the one the preceding click opened.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static byte[] bytes(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    @Test
    public void onlyTheUploaderOrAdminDeletesAnUnlinkedDrawing() throws Exception {
        setUp();
        String other = member("13700000002", "李四");
        // me loses admin rights, so deleting depends only on who uploaded the drawing.
        backend.store.find("project_members", "user_id", me).put("admin", 0);
        String id = upload(me, "a.pdf");
        // 4202: the other member is neither the uploader nor an admin.
        assertEquals("4202", backendRequest(other, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
        // Linking the drawing to an sm_nodes row makes it undeletable (4207) even for the
        // uploader, and the list reports it with is_with "1".
        backend.store.insert("sm_nodes", "sm_id").put("design_document_id", id);
        assertEquals("4207", backendRequest(me, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
        assertEquals("1", backendRequest(me, "GET", "/getDesignFiles?project_group_id=" + project, null)
                .getJSONObject("msg").getJSONArray("flies").getJSONObject(0).getString("is_with"));
        // Once the link is gone and the other member is an admin, that member's delete succeeds.
        backend.store.table("sm_nodes").clear();
        backend.store.find("project_members", "user_id", other).put("admin", 1);
        assertEquals("200", backendRequest(other, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
        // A second delete of the same id gives 4206, since the drawing no longer exists.
        assertEquals("4206", backendRequest(other, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
    }

    @Test
    public void markAddReplacesTheMarksOfOnePage() throws Exception {
        setUp();
        String id = upload(me, "b.pdf");
        // Page 1 gets two marks and page 2 gets one, so the replacement can be checked against its
        // neighbour page.
        markAdd(id, 1, "[{\"mark_type\":\"1\",\"loc_x\":10,\"loc_y\":20,\"comment\":\"裂缝\"},{\"mark_type\":\"3\",\"loc_x\":5,\"loc_y\":5}]");
        markAdd(id, 2, "[{\"mark_type\":\"4\",\"loc_x\":1,\"loc_y\":1}]");
        org.json.JSONArray one = marks(id, 1);
        assertEquals(2, one.length());
        String kept = one.getJSONObject(0).getString("mime_mark_id");
        // Sending page 1 again with only the kept id and loc_x 11 leaves that page with one mark,
        // its id kept and moved from 10 to 11, while page 2 still has its one mark.
        markAdd(id, 1, "[{\"mime_mark_id\":\"" + kept + "\",\"mark_type\":\"1\",\"loc_x\":11,\"loc_y\":20,\"comment\":\"裂缝\"}]");
        one = marks(id, 1);
        assertEquals(1, one.length());
        assertEquals(kept, one.getJSONObject(0).getString("mime_mark_id"));
        assertEquals(11.0, one.getJSONObject(0).getDouble("loc_x"), 0);
        assertEquals(1, marks(id, 2).length());
    }

    @Test
    public void browseReferenceFoldersAndOpenAPdf() throws Exception {
        setUp();
        Map<String, Object> folder = backend.store.insert("references", "reference_id");
        // A level-1 folder (is_file 0, parent 0) holds a level-2 file whose url points at a saved
        // three-page PDF.
        folder.putAll(Map.of("project_group_id", project, "name", "施工规范", "is_file", 0, "level", 1, "parent_reference_id", 0));
        Map<String, Object> file = backend.store.insert("references", "reference_id");
        file.putAll(Map.of("project_group_id", project, "name", "混凝土规范", "is_file", 1, "level", 2,
                "parent_reference_id", folder.get("reference_id"),
                "url", backend.saveFile("spec.pdf", bytes(pdf("spec.pdf", 3)))));
        final MainActivity main = login("13700000001", PW);
        // Waits until the app has stored this project as the current one, so the reference list
        // loads the right project.
        waitFor(() -> project.equals(com.bralarel.ejianli.utils.SpUtils.getInstance(main).get("project_group_id", null))
                && main.findViewById(R.id.rl_more) != null);
        click(main, R.id.rl_more);
        com.bralarel.ejianli.ui.ManagementActivity management = next(main, com.bralarel.ejianli.ui.ManagementActivity.class);
        click(management, R.id.iv_reference_material);
        final com.bralarel.ejianli.ui.zhgl.ReferenceMaterialActivity refs = next(management, com.bralarel.ejianli.ui.zhgl.ReferenceMaterialActivity.class);
        // Opening the folder reloads the same list with its children, so the file row is looked up
        // afresh.
        waitFor(() -> row(refs, "施工规范") >= 0);
        clickItem(refs, R.id.xlv_base, row(refs, "施工规范"));
        waitFor(() -> row(refs, "混凝土规范") >= 0);
        clickItem(refs, R.id.xlv_base, row(refs, "混凝土规范"));
        final com.bralarel.ejianli.ui.BasePDFActivity pdf = next(refs, com.bralarel.ejianli.ui.BasePDFActivity.class);
        // The PDF screen's page counter reads 共3页 once the three pages have loaded.
        waitFor(() -> "共3页".equals(((TextView) pdf.findViewById(R.id.tv_pdf_pages)).getText().toString()));
    }

    /** The list position (headers counted) of the row showing this text, or -1. */
    private static int row(android.app.Activity a, String text) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.xlv_base);
        // An adapter that is still null ends the loop at once, so the result is -1 until the list
        // has loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && find(v, text) != null) return i;
        }
        return -1;
    }

    private void markAdd(String mimeId, int page, String markList) throws Exception {
        // Posts one page's marks as a JSON array string and requires errcode 200.
        assertEquals("200", multipartRequest(me, "/markAdd", "mime_id", mimeId, "page", "" + page, "markList", markList).getString("errcode"));
    }

    private org.json.JSONArray marks(String mimeId, int page) throws Exception {
        // The marks sit under msg.mime.marks in the answer.
        return backendRequest(me, "GET", "/getMarks/" + mimeId + "/" + page, null).getJSONObject("msg").getJSONObject("mime").getJSONArray("marks");
    }

    // ---- preconditions

    /** 王五 (me) and his project 二号工地. */
    private void setUp() throws Exception {
        // register returns the new user's id, which createProject needs as the owner.
        me = register("13700000001", "王五", PW);
        project = createProject("二号工地", me);
    }

    /** A small real PDF of the given pages in the app's cache folder. */
    private static File pdf(String name, int pages) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Document doc = new Document();
        // The writer must be bound to the document before open, so the content goes to the file.
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        for (int i = 1; i <= pages; i++) {
            // A new page is started only between paragraphs, so exactly the requested count
            // results; 2 gives "page 1", a break, then "page 2".
            if (i > 1) doc.newPage();
            doc.add(new Paragraph("page " + i));
        }
        // Closing finishes the PDF and writes it to the file.
        doc.close();
        return f;
    }

    /** A drawing uploaded over HTTP as the app's upload does it; returns its id. */
    private String upload(String user, String name) throws Exception {
        // The default content is only the four header bytes, enough for the backend-only tests
        // that never open the drawing.
        return upload(user, name, "%PDF".getBytes("UTF-8"));
    }

    private String upload(String user, String name, byte[] content) throws Exception {
        JSONObject answer = multipartRequest(user, "/uploadDesignFile", "project_group_id", project, "name", name, "@addFiles", file(name, content).getPath());
        // The whole answer is the failure message, so a rejected upload shows the backend's
        // reason.
        assertEquals(answer.toString(), "200", answer.getString("errcode"));
        // The new drawing is taken as the last design_files row, which holds as long as each
        // upload appends one row.
        return (String) backend.store.table("design_files").get(backend.store.table("design_files").size() - 1).get("design_document_id");
    }

    // ---- screens

    /** The project home's file tab, its first page loaded. */
    private View fileTab(MainActivity main) throws Exception {
        ProjectPager home = null;
        // Keeps the last ProjectPager among the fragments; with none, home stays null and getView
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectPager) home = (ProjectPager) f;
        }
        final View root = home.getView();
        waitFor(() -> root.findViewById(R.id.tv_file) != null);
        final View plans = root.findViewById(R.id.tv_file);
        plans.performClick();
        // Tapping the file tab rebuilds the list, so tv_file then resolves to a different view
        // than the one tapped.
        waitFor(() -> root.findViewById(R.id.tv_file) != plans); // the list rebuilt for the file tab
        return root;
    }

    private static String text(int id) {
        // Resolves a string resource in the test application's configuration, so texts match what
        // the screens show.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
