/*
 * Drives the app's forum screens end to end under Robolectric and checks both what they show and
 * the rows left in backend.store. Each test first seeds users, a project, plans and posts over
 * HTTP with users(), plan() and post(). It then logs in and reaches the board, detail, search,
 * thread and "my BBS" screens by clicking views. The screen helpers read a list by creating and
 * binding a view holder or adapter view for each position, not by reading laid-out children. The
 * rules tests skip the screens and compare API results and codes directly.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.ui.schedule.AddBbsActivity;
import com.bralarel.ejianli.ui.schedule.BbsDetailActivity;
import com.bralarel.ejianli.ui.schedule.BbsMainActivity;
import com.bralarel.ejianli.ui.schedule.BbsReplyDetailActivity;
import com.bralarel.ejianli.ui.schedule.BbsSearchActivity;
import com.bralarel.ejianli.ui.schedule.MyBBSMainActivity;
import com.bralarel.ejianli.ui.schedule.MyBbsMSgFragment;
import com.bralarel.ejianli.ui.schedule.MyReplyFragment;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Forum jobs: browse and sort, publish, search, read, comment and reply, like and collect, delete, my BBS. */
public class BbsTest extends AppTestBase {

    /**
     * One password for every registered user, so each login can reuse it.
     */
    private static final String PW = "pw1234";
    /**
     * Ids filled by users(); post() and plan() read project, so users() has to run before them in
     * every test.
     */
    private String zhang, li, project;

    @Test
    public void browseTheBoardAndSortByTimeOrHeat() throws Exception {
        users();
        String old = post(zhang, "旧帖", null);
        post(zhang, "新帖", null);
        // li's like on the old post is the only praise in this test, so the old post has more heat
        // than the new one.
        api(li, "POST", "/addSmBBSPraise", new JSONObject().put("bbs_id", old));
        BbsMainActivity board = board(login("13600000001", PW));
        // The board fills after its own request, so the test polls until both posts are bound
        // before checking the default order, newest first.
        waitFor(() -> titles(board).size() == 2);
        assertEquals("[新帖, 旧帖]", titles(board).toString());
        // The first tap on time sort is expected to flip the order, so the older post leads.
        click(board, R.id.tv_time_sort);
        waitFor(() -> titles(board).get(0).equals("旧帖"));
        // The first heat-sort tap is expected to put 新帖 first, and the second tap to reverse it so
        // the liked 旧帖 leads.
        click(board, R.id.tv_heat_sort);
        waitFor(() -> titles(board).get(0).equals("新帖"));
        click(board, R.id.tv_heat_sort);
        waitFor(() -> titles(board).get(0).equals("旧帖"));
        // After the last toggle row 0 is 旧帖, and its single like from li shows as "1".
        assertEquals("1", text(row(board, 0), R.id.tv_prais_number));
    }

    @Test
    public void aPlansBoardShowsItsPostsAndTogglesToTheWholeProject() throws Exception {
        users();
        String plan = plan();
        post(zhang, "计划帖", plan);
        post(zhang, "项目帖", null);
        MainActivity main = login("13600000001", PW);
        // planRow returns null until the home page's plan list has a row whose texts include the
        // name.
        waitFor(() -> planRow(main, "主体结构") != null);
        // A long press on the plan row opens a dialog; its relevant-BBS entry opens a board
        // limited to that plan.
        planRow(main, "主体结构").findViewById(R.id.ll_all).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_relevant_bbs).performClick();
        BbsMainActivity board = next(main, BbsMainActivity.class);
        // Only the post created with the plan's file_id is expected here; the project-wide post is
        // filtered out.
        waitFor(() -> titles(board).size() == 1);
        assertEquals("[计划帖]", titles(board).toString());
        assertEquals("主体结构", text(row(board, 0), R.id.tv_plan_name));
        // The pager toggle switches to the whole project, so both posts show.
        click(board, R.id.tv_cur_pager);
        waitFor(() -> titles(board).size() == 2);
    }

    @Test
    public void publishAPostWithAPictureLinkedToAPlanNode() throws Exception {
        users();
        String plan = plan();
        BbsMainActivity board = board(login("13600000001", PW));
        click(board, R.id.rl_add_bbs);
        AddBbsActivity add = next(board, AddBbsActivity.class);
        // The plan is chosen first through the search screen, and returnResult hands the picked
        // plan back to the add screen.
        click(add, R.id.ll_plan);
        BbsSearchActivity plans = next(add, BbsSearchActivity.class);
        click(plans, R.id.tv_bbs_search);
        ListView found = (ListView) plans.findViewById(R.id.lv_bbs_search);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_plan_name).performClick();
        returnResult(add, plans);
        // The node search also returns a single row, the plan's first node.
        click(add, R.id.ll_node);
        BbsSearchActivity nodes = next(add, BbsSearchActivity.class);
        click(nodes, R.id.tv_bbs_search);
        ListView nodeList = (ListView) nodes.findViewById(R.id.lv_bbs_search);
        waitFor(() -> nodeList.getAdapter().getCount() == 1);
        nodeList.getAdapter().getView(0, null, nodeList).findViewById(R.id.ll_node).performClick();
        returnResult(add, nodes);
        // plan() creates the plan with a first node of the same name, so the node label reads
        // 主体结构.
        assertEquals("主体结构", ((TextView) add.findViewById(R.id.tv_node_name)).getText().toString());
        // A small file in the app cache dir gives the picker result a real, non-empty file to
        // point at.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rebar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        click(add, R.id.iv_take_photo);
        // Choosing the album starts an activity for a result; its intent is taken and answered
        // with the file's Uri, as a picker would.
        clickInDialog(add.getString(R.string.photo_album));
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A second dialog follows the picture; the test answers it with the string resource for
        // "no".
        clickInDialog(add.getString(R.string.no));
        type(add, R.id.et_post_name, "钢筋进场");
        type(add, R.id.et_post_content, "今天钢筋到场，请监理验收");
        click(add, R.id.tv_done);
        waitFor(add::isFinishing);
        // The stored post must carry the plan's file_id, the sm_id of that plan's node, and a
        // mimes value that names the uploaded file.
        Map<String, Object> p = backend.store.find("bbs_posts", "post_name", "钢筋进场");
        assertEquals("今天钢筋到场，请监理验收", p.get("post_content"));
        assertEquals(plan, p.get("file_id"));
        assertEquals(backend.store.find("sm_nodes", "file_id", plan).get("sm_id"), p.get("sm_id"));
        assertTrue(String.valueOf(p.get("mimes")).contains("rebar.jpg"));
        // Passing the add screen's result back to the board makes the board show the new post.
        returnResult(board, add);
        waitFor(() -> titles(board).contains("钢筋进场"));
        // The new post is row 0, labelled with its plan and its author.
        assertEquals("主体结构", text(row(board, 0), R.id.tv_plan_name));
        assertEquals("张三", text(row(board, 0), R.id.tv_user_name));
    }

    @Test
    public void searchPostsAndReadAThread() throws Exception {
        users();
        String bbs = post(zhang, "钢筋验收", null);
        post(zhang, "混凝土浇筑", null);
        // li's type "1" reply is a comment on the post; its bbs_reply_id is kept so zhang's type
        // "2" reply can hang under that comment.
        String floor = api(li, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", bbs)
                .put("reply_content", "已验收").put("be_user_id", zhang)).getString("bbs_reply_id");
        api(zhang, "POST", "/addSmBBSReply", new JSONObject().put("type", "2").put("bbs_id", bbs)
                .put("reply_content", "收到").put("be_user_id", li).put("bbs_reply_id", floor));
        BbsMainActivity board = board(login("13600000001", PW));
        click(board, R.id.iv_bbs_search);
        BbsSearchActivity search = next(board, BbsSearchActivity.class);
        type(search, R.id.et_search_bbs_node, "钢筋");
        click(search, R.id.tv_bbs_search);
        ListView found = (ListView) search.findViewById(R.id.lv_bbs_search);
        waitFor(() -> found.getAdapter().getCount() == 1);
        View hit = found.getAdapter().getView(0, null, found);
        assertEquals("钢筋验收", text(hit, R.id.tv_post_name));
        hit.findViewById(R.id.ll_content).performClick();
        BbsDetailActivity detail = next(search, BbsDetailActivity.class);
        // Two rows: the post header and li's single comment; zhang's nested reply adds no row of
        // its own.
        waitFor(() -> items(detail) == 2);
        assertEquals("钢筋验收", text(row(detail, 0), R.id.tv_bbs_name));
        assertEquals("No.1", text(row(detail, 0), R.id.tv_viewed_number));
        View first = row(detail, 1);
        assertEquals("李四", text(first, R.id.tv_user_name));
        // The nested reply is shown inside the comment row, so its first reply line is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_reply_1).getVisibility());
        first.findViewById(R.id.tv_look_more).performClick();
        BbsReplyDetailActivity thread = next(detail, BbsReplyDetailActivity.class);
        ListView replies = (ListView) thread.findViewById(R.id.xlv_bbs_reply_detail);
        // The thread screen lists replies under the comment; the expected line is "李四: 收到".
        waitFor(() -> texts(replies).toString().contains("李四: 收到"));
    }

    @Test
    public void commentOnAPostAndReplyToAComment() throws Exception {
        users();
        String bbs = post(zhang, "钢筋验收", null);
        // Logs in as li, so the comment below is li's on zhang's post.
        BbsDetailActivity detail = detail(login("13600000002", PW), "钢筋验收");
        click(detail, R.id.ll_comment);
        // send() fills and submits the popup that the comment button opened.
        send("请提供合格证");
        waitFor(() -> items(detail) == 2);
        Map<String, Object> floor = backend.store.find("bbs_replies", "bbs_id", bbs);
        assertEquals("请提供合格证", floor.get("reply_content"));
        // A comment on the post is addressed to the post's author, so be_user_id is zhang's id.
        assertEquals(zhang, floor.get("be_user_id"));
        // Non-digits are stripped so only the floor number is compared, whatever label surrounds
        // it.
        assertEquals("1", text(row(detail, 1), R.id.tv_floor_number).replaceAll("\\D", ""));
        row(detail, 1).findViewById(R.id.iv_reply_number).performClick();
        send("明天补上");
        // A reply to the comment is stored with parent_id set to that comment's id.
        waitFor(() -> backend.store.where("bbs_replies", "parent_id", floor.get("bbs_reply_id")).size() == 1);
        assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.tv_reply_1).getVisibility());
    }

    @Test
    public void likeAndCollectAPost() throws Exception {
        users();
        String bbs = post(zhang, "钢筋验收", null);
        // A comment by zhang with no be_user_id; its id is used later for the comment-level like.
        String floor = api(zhang, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", bbs)
                .put("reply_content", "请提供合格证")).getString("bbs_reply_id");
        BbsDetailActivity detail = detail(login("13600000002", PW), "钢筋验收");
        click(detail, R.id.ll_praise);
        // The praise icon's selected state shows the like was accepted.
        waitFor(() -> detail.findViewById(R.id.iv_praise).isSelected());
        assertEquals("1", text(row(detail, 0), R.id.tv_prais_number));
        assertEquals(li, backend.store.find("bbs_praises", "bbs_id", bbs).get("user_id"));
        click(detail, R.id.ll_collect);
        waitFor(() -> detail.findViewById(R.id.iv_collect).isSelected());
        assertEquals(li, backend.store.find("bbs_collections", "bbs_id", bbs).get("user_id"));
        // A second tap on collect undoes the collection, so its selected state clears and the
        // stored row is gone.
        click(detail, R.id.ll_collect);
        waitFor(() -> !detail.findViewById(R.id.iv_collect).isSelected());
        assertNull(backend.store.find("bbs_collections", "bbs_id", bbs));
        row(detail, 1).findViewById(R.id.tv_look_more).performClick();
        BbsReplyDetailActivity thread = next(detail, BbsReplyDetailActivity.class);
        ListView list = (ListView) thread.findViewById(R.id.xlv_bbs_reply_detail);
        waitFor(() -> texts(list).contains("请提供合格证"));
        // Liking the comment on the thread screen counts one in the list header.
        click(thread, R.id.iv_prais_number);
        waitFor(() -> "1".equals(text(header(list), R.id.tv_prais_number)));
        assertEquals(li, backend.store.find("bbs_praises", "bbs_reply_id", floor).get("user_id"));
        // A second like of the same comment is expected to show the toast from
        // R.string.errocode_210, with the stored likes and the shown count both still at one.
        click(thread, R.id.iv_prais_number);
        waitFor(() -> thread.getString(R.string.errocode_210).equals(lastToast()));
        assertEquals(1, backend.store.where("bbs_praises", "bbs_reply_id", floor).size());
        assertEquals("1", text(header(list), R.id.tv_prais_number));
    }

    @Test
    public void deleteMyOwnPostAndComment() throws Exception {
        users();
        String bbs = post(zhang, "钢筋验收", null);
        post(zhang, "混凝土浇筑", null);
        api(li, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", bbs).put("reply_content", "李四的评论"));
        api(zhang, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", bbs).put("reply_content", "张三的评论"));
        BbsMainActivity board = board(login("13600000001", PW));
        waitFor(() -> titles(board).size() == 2);
        // The row is found by its title, since this test does not check the order.
        row(board, titles(board).indexOf("钢筋验收")).findViewById(R.id.ll_content).performClick();
        BbsDetailActivity detail = next(board, BbsDetailActivity.class);
        // Three rows: the post header and the two comments.
        waitFor(() -> items(detail) == 3);
        // Row 1 is li's comment and row 2 is zhang's; the logged-in zhang sees a delete button
        // only on his own comment.
        assertEquals(View.GONE, row(detail, 1).findViewById(R.id.iv_delete_bbs).getVisibility());
        row(detail, 2).findViewById(R.id.iv_delete_bbs).performClick();
        waitFor(() -> items(detail) == 2);
        assertEquals("李四的评论", backend.store.find("bbs_replies", "bbs_id", bbs).get("reply_content"));
        // The post's own delete button sits in header row 0 and is visible to its author.
        View delete = row(detail, 0).findViewById(R.id.iv_delete_bbs);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(detail::isFinishing);
        // Deleting the post also leaves none of its remaining replies in the store.
        assertNull(backend.store.find("bbs_posts", "bbs_id", bbs));
        assertNull(backend.store.find("bbs_replies", "bbs_id", bbs));
        returnResult(board, detail);
        // Once the detail result is returned to the board, only the other post remains.
        waitFor(() -> titles(board).equals(java.util.Collections.singletonList("混凝土浇筑")));
    }

    @Test
    public void myBbsListsPostsCollectionsAndCommentsToMe() throws Exception {
        users();
        String bbs = post(zhang, "钢筋验收", null);
        post(li, "李四的帖", null);
        api(li, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", bbs)
                .put("reply_content", "已验收").put("be_user_id", zhang));
        // zhang collects his own post, so it appears in his collection tab.
        api(zhang, "POST", "/addSmBBSCollection", new JSONObject().put("bbs_id", bbs).put("type", "0"));
        BbsMainActivity board = board(login("13600000001", PW));
        click(board, R.id.iv_my_bbs);
        MyBBSMainActivity mine = next(board, MyBBSMainActivity.class);
        // The MyReplyFragment with type "1" lists li's comment to zhang together with the title of
        // the post it belongs to.
        waitFor(() -> listTexts(mine, MyReplyFragment.class, "1").contains("已验收"));
        assertTrue(listTexts(mine, MyReplyFragment.class, "1").contains("钢筋验收"));
        click(mine, R.id.ll_bbs_my_publish);
        // The publish tab, a MyBbsMSgFragment with type "1", lists zhang's posts and not li's.
        waitFor(() -> listTexts(mine, MyBbsMSgFragment.class, "1").contains("钢筋验收"));
        assertTrue(!listTexts(mine, MyBbsMSgFragment.class, "1").contains("李四的帖"));
        click(mine, R.id.ll_bbs_my_collection);
        // The collection tab is the MyBbsMSgFragment whose type argument is "3".
        waitFor(() -> listTexts(mine, MyBbsMSgFragment.class, "3").contains("钢筋验收"));
    }

    // ---- rules

    @Test
    public void sortingByHeatCountsViewsLikesAndComments() throws Exception {
        users();
        post(zhang, "冷帖", null);
        String read = post(zhang, "多看", null), talked = post(zhang, "多评", null);
        // Two detail reads by li count as views on 多看, and three comments on 多评 follow.
        for (int i = 0; i < 2; i++) api(li, "GET", "/getSmBBSDetails?bbs_id=" + read, null);
        for (int i = 0; i < 3; i++) {
            api(li, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", talked).put("reply_content", "评" + i));
        }
        // With order_by=4 the expected order is 多评, 多看, 冷帖: three comments outrank two views, and
        // 冷帖 has neither.
        assertEquals("[多评, 多看, 冷帖]", names(api(li, "GET", "/getSmBBSLists?type=1&order_by=4&pageIndex=1&pageSize=10&project_group_id=" + project, null)));
        // order_by=3 and order_by=1 are both expected to keep creation order, 冷帖 first.
        assertEquals("[冷帖, 多看, 多评]", names(api(li, "GET", "/getSmBBSLists?type=1&order_by=3&pageIndex=1&pageSize=10&project_group_id=" + project, null)));
        assertEquals("[冷帖, 多看, 多评]", names(api(li, "GET", "/getSmBBSLists?type=1&order_by=1&pageIndex=1&pageSize=10&project_group_id=" + project, null)));
        // order_by=2 with pageSize=1 is expected to return only 多评 on the first page.
        assertEquals("[多评]", names(api(li, "GET", "/getSmBBSLists?type=1&order_by=2&pageIndex=1&pageSize=1&project_group_id=" + project, null)));
    }

    @Test
    public void onlyTheAuthorDeletesAPostOrAComment() throws Exception {
        users();
        String bbs = post(zhang, "钢筋验收", null);
        String floor = api(li, "POST", "/addSmBBSReply", new JSONObject().put("type", "1").put("bbs_id", bbs)
                .put("reply_content", "已验收")).getString("bbs_reply_id");
        // A non-author deleting a comment, a non-author deleting a post, and a user outside the
        // project reading a post are each expected to get code 4202.
        assertEquals("4202", code(zhang, "DELETE", "/deleteSmBBS?bbs_reply_id=" + floor, null));
        assertEquals("4202", code(li, "DELETE", "/deleteSmBBS?bbs_id=" + bbs, null));
        String outsider = register("13600000003", "王五", PW);
        assertEquals("4202", code(outsider, "GET", "/getSmBBSDetails?bbs_id=" + bbs, null));
        // The same deletes made by each item's own author succeed.
        api(li, "DELETE", "/deleteSmBBS?bbs_reply_id=" + floor, null);
        assertNull(backend.store.find("bbs_replies", "bbs_reply_id", floor));
        api(zhang, "DELETE", "/deleteSmBBS?bbs_id=" + bbs, null);
        // Reading a deleted post is expected to answer with code 201.
        assertEquals("201", code(zhang, "GET", "/getSmBBSDetails?bbs_id=" + bbs, null));
    }

    // ---- preconditions over HTTP, as another session of the app would make them

    /** 张三 (admin) and 李四 in project 一号工地. */
    private void users() throws Exception {
        // register returns the user's id; createProject puts both users in the project.
        zhang = register("13600000001", "张三", PW);
        li = register("13600000002", "李四", PW);
        project = createProject("一号工地", zhang, li);
    }

    /** 张三's plan 主体结构 (with its first node of the same name). */
    private String plan() throws Exception {
        // Start of today in the system zone, in epoch seconds; the end date is nine days later
        // minus one second, the last second of the ninth day.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        return api(zhang, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "主体结构")
                .put("notes", "主体施工").put("start_date", today).put("end_date", today + 9 * 86400 - 1)).getString("file_id");
    }

    /**
     * Every seeded post has type "1" and content equal to its name plus 内容; file_id is set only
     * when given, which links the post to a plan; the new bbs_id is returned.
     */
    private String post(String user, String name, String fileId) throws Exception {
        JSONObject body = new JSONObject().put("project_group_id", project).put("type", "1").put("post_name", name)
                .put("post_content", name + "内容");
        if (fileId != null) body.put("file_id", fileId);
        return api(user, "POST", "/addSmBBS", body).getString("bbs_id");
    }

    // ---- screens

    private static View home(MainActivity main) {
        // The view of the first ProjectPager fragment, or null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectPager) return f.getView();
        }
        return null;
    }

    /** The home page's row of the plan with this name (bound from its list's adapter), or null. */
    private static View planRow(MainActivity main, String name) {
        // Each position is bound into a fresh view holder rather than read from laid-out children,
        // so rows that are off screen or not yet drawn are still found.
        RecyclerView rv = recycler(home(main));
        // With no adapter yet the loop does not run and null is returned, which the callers' waits
        // rely on.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            List<String> t = new ArrayList<String>();
            collect(h.itemView, t);
            if (t.contains(name)) return h.itemView;
        }
        return null;
    }

    /**
     * A depth-first search that returns the first RecyclerView found, the view itself included, or
     * null.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView hit = recycler(((ViewGroup) v).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }

    /** The home page's BBS tile. */
    private BbsMainActivity board(MainActivity main) throws Exception {
        // The tile may not exist yet, so the test waits for it before clicking; next() yields the
        // board that the click started.
        final View root = home(main);
        waitFor(() -> root.findViewById(R.id.rl_bbs) != null);
        root.findViewById(R.id.rl_bbs).performClick();
        return next(main, BbsMainActivity.class);
    }

    /**
     * A new holder is bound for position i, so i must be below the adapter's item count.
     */
    private static View row(Activity a, int i) {
        RecyclerView rv = ((SuperRecyclerView) a.findViewById(R.id.super_recycler_view)).getRecyclerView();
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    /**
     * Post names of every row in adapter order; the list is empty while there is no adapter.
     */
    private static List<String> titles(Activity a) {
        RecyclerView rv = ((SuperRecyclerView) a.findViewById(R.id.super_recycler_view)).getRecyclerView();
        List<String> out = new ArrayList<String>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(a, i), R.id.tv_post_name));
        }
        return out;
    }

    /**
     * The post_name of each entry in the page's "posts" array, in order, rendered like "[a, b]".
     */
    private static String names(JSONObject page) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < page.getJSONArray("posts").length(); i++) out.add(page.getJSONArray("posts").getJSONObject(i).getString("post_name"));
        return out.toString();
    }

    /** The post with this title, opened from the board. */
    private BbsDetailActivity detail(MainActivity main, String title) throws Exception {
        // Opens the board, waits for the title, and opens its row; it returns once the detail has
        // at least one item, its header.
        BbsMainActivity board = board(main);
        waitFor(() -> titles(board).contains(title));
        row(board, titles(board).indexOf(title)).findViewById(R.id.ll_content).performClick();
        BbsDetailActivity d = next(board, BbsDetailActivity.class);
        waitFor(() -> items(d) > 0);
        return d;
    }

    /** Types the text into the reply popup and sends it. */
    private static void send(String text) {
        // The reply popup is read from the application's latest popup window, so it must be the
        // one just opened.
        View pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pw.findViewById(R.id.et_bbs_reply)).setText(text);
        pw.findViewById(R.id.tv_send_reply).performClick();
    }

    private static int items(Activity a) {
        RecyclerView rv = ((SuperRecyclerView) a.findViewById(R.id.super_recycler_view)).getRecyclerView();
        // Zero while no adapter is set, so callers can poll before the first load.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Every text the rows of the list of the page (a fragment of this class and "type") show. */
    private static List<String> listTexts(MyBBSMainActivity a, Class<?> page, String type) {
        // Child fragments are appended to the list being walked by index, so fragments nested at
        // any depth under an added fragment are also scanned.
        List<Fragment> all = new ArrayList<Fragment>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isAdded()) all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        List<String> out = new ArrayList<String>();
        for (Fragment f : all) {
            // Only fragments of the given class whose "type" argument matches and whose view
            // exists are read; a matching fragment must have arguments.
            if (!page.isInstance(f) || !type.equals(f.getArguments().getString("type")) || f.getView() == null) continue;
            // The reply page and the other pages keep their lists under different ids.
            ListView list = (ListView) f.getView().findViewById(page == MyReplyFragment.class ? R.id.xlv_bbs_reply : R.id.xlv_base);
            out.addAll(texts(list));
        }
        return out;
    }

    /** The list's header that holds the comment and its counters. */
    private static View header(ListView list) {
        // Header positions are rendered through the adapter; the first one holding a praise count
        // is returned, and an AssertionError is thrown if none does.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(R.id.tv_prais_number) != null) return v;
        }
        throw new AssertionError("no header");
    }

    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<String>();
        // Each position is rendered without a recycled view, and its texts are added in row order.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A TextView's own text is added, EditText included; children of a ViewGroup follow depth
        // first, in child order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
