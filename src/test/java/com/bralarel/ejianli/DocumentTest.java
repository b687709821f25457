package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.ui.projectpager.DropBoxActivity;
import com.bralarel.ejianli.ui.projectpager.DropBoxCadActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Document jobs J1-J5: design drawings, marks on a drawing, mark photos and tasks, signing, reference materials. */
@org.robolectric.annotation.Config(qualifiers = "h2000dp") // a tall screen: the project home lays out its file rows
public class DocumentTest extends AppTestBase {

    private static final String PW = "pw1234";
    private String me, project;

    @Test
    public void uploadASharedPdfBrowseAndDeleteIt() throws Exception {
        setUp();
        MainActivity main = login("13700000001", PW);
        View root = fileTab(main);
        // "+" -> QQ: the app remembers that a drawing is awaited, then the PDF comes back shared
        root.findViewById(R.id.rl_plan_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "QQ");
        File pdf = pdf("floor1.pdf", 2);
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)).setType("application/pdf");
        DropBoxActivity target = Robolectric.buildActivity(DropBoxActivity.class, share).setup().get();
        DropBoxCadActivity cad = next(target, DropBoxCadActivity.class);
        assertTrue(((TextView) cad.findViewById(R.id.tv_plan_name)).getText().toString().endsWith("floor1.pdf"));
        click(cad, R.id.btn_add);
        waitFor(() -> cad.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("添加成功"));
        Map<String, Object> d = backend.store.table("design_files").get(0);
        assertEquals("floor1.pdf", d.get("name"));
        assertEquals(me, d.get("user_id"));
        waitFor(() -> find(root, "floor1.pdf") != null);
        // long press -> delete
        View row = find(root, "floor1.pdf");
        while (row.findViewById(R.id.ll_all) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_all).performLongClick();
        clickText(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "删除图纸");
        waitFor(() -> backend.store.table("design_files").isEmpty() && find(root, "floor1.pdf") == null);
    }

    @Test
    public void openADrawingShowItsMarksAndSaveThePage() throws Exception {
        setUp();
        String id = upload(me, "c.pdf", java.nio.file.Files.readAllBytes(pdf("c.pdf", 2).toPath()));
        markAdd(id, 1, "[{\"mark_type\":\"1\",\"loc_x\":100,\"loc_y\":200,\"comment\":\"渗水\"}]");
        String mark = (String) backend.store.table("marks").get(0).get("mime_mark_id");
        MainActivity main = login("13700000001", PW);
        View root = fileTab(main);
        waitFor(() -> find(root, "c.pdf") != null);
        View row = find(root, "c.pdf");
        while (row.findViewById(R.id.ll_all) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_all).performClick();
        final com.artifex.mupdf.BasePdfMarkActivity viewer = next(main, com.artifex.mupdf.BasePdfMarkActivity.class);
        final ViewGroup content = (ViewGroup) viewer.findViewById(R.id.rl_content);
        waitFor(() -> page(content) != null && page(content).getAddViews().size() == 1);
        assertEquals("渗水", page(content).getAddViews().get(0).comment);
        clickText(viewer.getWindow().getDecorView(), text(R.string.save));
        waitFor(() -> "上传成功".equals(lastToast()));
        assertEquals(1, backend.store.table("marks").size());
        assertEquals(mark, backend.store.table("marks").get(0).get("mime_mark_id"));
    }

    /** The page view the reader shows. */
    private static com.artifex.mupdf.MeasureImagePageView page(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof com.artifex.mupdf.ReaderView) {
                View v = ((com.artifex.mupdf.ReaderView) content.getChildAt(i)).getDisplayedView();
                return (com.artifex.mupdf.MeasureImagePageView) v;
            }
        }
        return null;
    }

    @Test
    public void onlyTheUploaderOrAdminDeletesAnUnlinkedDrawing() throws Exception {
        setUp();
        String other = register("13700000002", "李四", PW);
        backend.store.find("project_members", "user_id", me).put("admin", 0);
        backend.store.insert("project_members", "id").putAll(Map.of("project_group_id", project, "user_id", other, "admin", 0));
        String id = upload(me, "a.pdf");
        assertEquals("4202", call(other, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
        backend.store.insert("sm_nodes", "sm_id").put("design_document_id", id);
        assertEquals("4207", call(me, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
        assertEquals("1", call(me, "GET", "/getDesignFiles?project_group_id=" + project, null)
                .getJSONObject("msg").getJSONArray("flies").getJSONObject(0).getString("is_with"));
        backend.store.table("sm_nodes").clear();
        backend.store.find("project_members", "user_id", other).put("admin", 1);
        assertEquals("200", call(other, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
        assertEquals("4206", call(other, "DELETE", "/designFileDel/" + id, null).getString("errcode"));
    }

    @Test
    public void markAddReplacesTheMarksOfOnePage() throws Exception {
        setUp();
        String id = upload(me, "b.pdf");
        markAdd(id, 1, "[{\"mark_type\":\"1\",\"loc_x\":10,\"loc_y\":20,\"comment\":\"裂缝\"},{\"mark_type\":\"3\",\"loc_x\":5,\"loc_y\":5}]");
        markAdd(id, 2, "[{\"mark_type\":\"4\",\"loc_x\":1,\"loc_y\":1}]");
        org.json.JSONArray one = marks(id, 1);
        assertEquals(2, one.length());
        String kept = one.getJSONObject(0).getString("mime_mark_id");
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
        folder.putAll(Map.of("project_group_id", project, "name", "施工规范", "is_file", 0, "level", 1, "parent_reference_id", 0));
        Map<String, Object> file = backend.store.insert("references", "reference_id");
        file.putAll(Map.of("project_group_id", project, "name", "混凝土规范", "is_file", 1, "level", 2,
                "parent_reference_id", folder.get("reference_id"),
                "url", backend.saveFile("spec.pdf", java.nio.file.Files.readAllBytes(pdf("spec.pdf", 3).toPath()))));
        final MainActivity main = login("13700000001", PW);
        waitFor(() -> project.equals(com.bralarel.ejianli.utils.SpUtils.getInstance(main).get("project_group_id", null))
                && main.findViewById(R.id.rl_more) != null);
        click(main, R.id.rl_more);
        com.bralarel.ejianli.ui.ManagementActivity management = next(main, com.bralarel.ejianli.ui.ManagementActivity.class);
        click(management, R.id.iv_reference_material);
        final com.bralarel.ejianli.ui.zhgl.ReferenceMaterialActivity refs = next(management, com.bralarel.ejianli.ui.zhgl.ReferenceMaterialActivity.class);
        waitFor(() -> row(refs, "施工规范") >= 0);
        clickItem(refs, R.id.xlv_base, row(refs, "施工规范"));
        waitFor(() -> row(refs, "混凝土规范") >= 0);
        clickItem(refs, R.id.xlv_base, row(refs, "混凝土规范"));
        final com.bralarel.ejianli.ui.BasePDFActivity pdf = next(refs, com.bralarel.ejianli.ui.BasePDFActivity.class);
        waitFor(() -> "共3页".equals(((TextView) pdf.findViewById(R.id.tv_pdf_pages)).getText().toString()));
    }

    /** The list position (headers counted) of the row showing this text, or -1. */
    private static int row(android.app.Activity a, String text) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.xlv_base);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && find(v, text) != null) return i;
        }
        return -1;
    }

    private void markAdd(String mimeId, int page, String markList) throws Exception {
        String b = "----m";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"mime_id\"\r\n\r\n" + mimeId + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"page\"\r\n\r\n" + page + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"markList\"\r\n\r\n" + markList + "\r\n--" + b + "--\r\n";
        assertEquals("200", call(me, "POST", "/markAdd", body, "multipart/form-data; boundary=" + b).getString("errcode"));
    }

    private org.json.JSONArray marks(String mimeId, int page) throws Exception {
        return call(me, "GET", "/getMarks/" + mimeId + "/" + page, null).getJSONObject("msg").getJSONObject("mime").getJSONArray("marks");
    }

    // ---- preconditions

    /** 王五 (me) and his project 二号工地. */
    private void setUp() throws Exception {
        me = register("13700000001", "王五", PW);
        project = createProject("二号工地", me);
    }

    /** A small real PDF of the given pages in the app's cache folder. */
    private static File pdf(String name, int pages) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        for (int i = 1; i <= pages; i++) {
            if (i > 1) doc.newPage();
            doc.add(new Paragraph("page " + i));
        }
        doc.close();
        return f;
    }

    /** A drawing uploaded over HTTP as the app's upload does it; returns its id. */
    private String upload(String user, String name) throws Exception {
        return upload(user, name, "%PDF".getBytes("UTF-8"));
    }

    private String upload(String user, String name, byte[] content) throws Exception {
        String b = "----b";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"project_group_id\"\r\n\r\n" + project + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + name + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"addFiles\"; filename=\"" + name + "\"\r\n\r\n";
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        all.write(body.getBytes("UTF-8"));
        all.write(content);
        all.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        JSONObject a = call(user, "POST", "/uploadDesignFile", all.toByteArray(), "multipart/form-data; boundary=" + b);
        assertEquals(a.toString(), "200", a.getString("errcode"));
        return (String) backend.store.table("design_files").get(backend.store.table("design_files").size() - 1).get("design_document_id");
    }

    private JSONObject call(String user, String method, String path, String body) throws Exception {
        return call(user, method, path, body, "application/json");
    }

    private JSONObject call(String user, String method, String path, String body, String type) throws Exception {
        return call(user, method, path, body == null ? null : body.getBytes("UTF-8"), type);
    }

    private JSONObject call(String user, String method, String path, byte[] body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example:8050/service/api" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", backend.store.login(backend.store.find("users", "user_id", user)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body);
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    // ---- screens

    /** The project home's file tab, its first page loaded. */
    private View fileTab(MainActivity main) throws Exception {
        ProjectPager home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectPager) home = (ProjectPager) f;
        }
        final View root = home.getView();
        waitFor(() -> root.findViewById(R.id.tv_file) != null);
        final View plans = root.findViewById(R.id.tv_file);
        plans.performClick();
        waitFor(() -> root.findViewById(R.id.tv_file) != plans); // the list rebuilt for the file tab
        return root;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
