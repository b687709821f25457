/*
 * Exercises contacts, friend requests, one-to-one and group chat, group management and card
 * sharing through the app's screens, then checks the rules behind them with direct requests.
 * Friendships, chat groups and their members are written straight into the test backend's store.
 * Friend requests and messages travel over the chat SDK, so a test often acts as one user, logs
 * out through settings and logs in as another to see the effect. Assertions read views, toasts and
 * store tables. PhoneBook serves a fixed address book under the contacts authority for the
 * phone-book match.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.addresslist.AddFriend;
import com.bralarel.ejianli.addresslist.AddGroupFriend;
import com.bralarel.ejianli.addresslist.ChatActivity2;
import com.bralarel.ejianli.addresslist.DeleteFriendActivity;
import com.bralarel.ejianli.addresslist.GroupDetail;
import com.bralarel.ejianli.addresslist.GroupList;
import com.bralarel.ejianli.addresslist.InitiateGroupChat;
import com.bralarel.ejianli.addresslist.NewMessage;
import com.bralarel.ejianli.addresslist.PersonDetailByPhone;
import com.bralarel.ejianli.addresslist.SearchFriends;
import com.bralarel.ejianli.base.project.historydata.ShareDetail;
import com.bralarel.ejianli.db.InviteMessgeDao;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.PersonDetailActivity;
import com.bralarel.ejianli.ui.personnel.center.SettingActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingDetailActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingListActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformDetailActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformListActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseConversationList;
import com.easemob.easeui.widget.EaseTitleBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.welvetro.maillist.MailListActivity;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Contacts and chat jobs, then the rules they rest on. */
public class ContactTest extends AppTestBase {

    /**
     * User ids set by threeUsers, which every test calls first; friends, group and meeting read
     * them.
     */
    private String a, b, c;

    /** 甲一, 乙二 and 丙三; 甲一 is friends with 乙二. */
    private void threeUsers() throws Exception {
        a = register("13700000001", "甲一", "pw");
        b = register("13700000002", "乙二", "pw");
        c = register("13700000003", "丙三", "pw");
        // Writes the friendship rows straight into the store instead of sending a request.
        friends(a, b);
    }

    @Test
    public void browseSearchAndOpenAContact() throws Exception {
        threeUsers();
        // 甲一 now has both other users as friends.
        friends(a, c);
        MainActivity main = login("13700000001", "pw");
        // Three rows: the header and the two friends.
        contacts(main, 3);
        click(main, R.id.ll_search);
        SearchFriends search = next(main, SearchFriends.class);
        type(search, R.id.et_search, "乙");
        // The search results appear in a popup list, and 乙 matches only 乙二.
        ListView found = (ListView) popup().getContentView();
        assertEquals(1, found.getAdapter().getCount());
        // Tapping the only result opens 乙二's profile.
        found.performItemClick(null, 0, 0);
        PersonDetailActivity person = next(search, PersonDetailActivity.class);
        waitFor(() -> "乙二".equals(text(person, R.id.tv_name)));
        // For an existing friend, the profile offers sending a message and hides adding.
        assertEquals(View.VISIBLE, person.findViewById(R.id.bt_send_message).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void addAFriendByPhoneAndTheOtherUserSeesTheRequest() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        contacts(main, 2);
        click(main, R.id.iv_add_friends_project);
        AddFriend add = next(main, AddFriend.class);
        type(add, R.id.et_input_phone_number, "13700000002"); // a friend's card offers no 添加
        click(add, R.id.btn_addfriend);
        PersonDetailByPhone friend = next(add, PersonDetailByPhone.class);
        waitFor(() -> "乙二".equals(text(friend, R.id.tv_name)));
        assertFalse(friend.findViewById(R.id.btn_add).isShown());
        // Reuses the same add screen for a second lookup, this time of someone who is not yet a
        // friend.
        type(add, R.id.et_input_phone_number, "13700000003");
        click(add, R.id.btn_addfriend);
        PersonDetailByPhone card = next(add, PersonDetailByPhone.class);
        waitFor(() -> "丙三".equals(text(card, R.id.tv_name)));
        click(card, R.id.btn_add);
        // The request is confirmed by toast before the first user logs out.
        waitFor(() -> "申请已发送".equals(toast()));
        logout(main);

        MainActivity other = login("13700000003", "pw");
        // 丙三's friend badge shows after login, once the pending request has arrived.
        waitFor(() -> other.findViewById(R.id.tv_unreadmsg_friend).getVisibility() == View.VISIBLE);
        // Only the header row, since 丙三 has no friends yet.
        contacts(other, 1);
        assertEquals(View.VISIBLE, other.findViewById(R.id.civ_new_message_point).getVisibility());
        click(other, R.id.rl_new_message);
        NewMessage requests = next(other, NewMessage.class);
        // The first request row names its sender.
        waitFor(() -> "甲一".equals(rowText(requests, R.id.lv_new_message, 0, R.id.tv_invite_name)));
    }

    @Test
    public void matchThePhoneBookAndAddAStranger() throws Exception {
        threeUsers();
        register("13700000004", "丁四", "pw");
        // Registers PhoneBook under the contacts authority, so the mail list's contact and phone
        // queries reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = login("13700000001", "pw");
        contacts(main, 2);
        click(main, R.id.iv_add_friends_project);
        AddFriend add = next(main, AddFriend.class);
        click(add, R.id.rl_mail);
        MailListActivity mail = next(add, MailListActivity.class);
        ListView list = (ListView) mail.findViewById(R.id.mail_list_listView1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount()); // 丙三 and 丁四: 乙二 is a friend already, the fourth number is nobody's
        View row = list.getAdapter().getView(0, null, list);
        // The number written +86 137-0000-0003 still matches 丙三's registered 13700000003.
        assertEquals("丙三", ((TextView) row.findViewById(R.id.tv_mail_list_name)).getText().toString());
        row.findViewById(R.id.bt_mail_list_add).performClick();
        waitFor(() -> mail.getString(R.string.friend_request_sent).equals(toast()));
        // After the request, that row's add button is disabled while the other row's stays
        // enabled.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.bt_mail_list_add).isEnabled());
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.bt_mail_list_add).isEnabled());
    }

    @Test
    public void scanSomeonesQrCodeAndAddThem() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        click(main, R.id.rl_my);
        click(main, R.id.iv_erweima);
        // Takes the bitmap from the "my QR code" popup and saves it as a PNG, so another user can
        // scan it after this one logs out.
        Bitmap qr = ((BitmapDrawable) ((ImageView) popup().getContentView().findViewById(R.id.imageview)).getDrawable()).getBitmap();
        File image = File.createTempFile("myqr", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        popup().dismiss();
        logout(main);

        MainActivity other = login("13700000003", "pw");
        contacts(other, 1);
        click(other, R.id.iv_add_friends_project);
        AddFriend add = next(other, AddFriend.class);
        click(add, R.id.rl_qrcode);
        // The scan entry starts CaptureActivity. The test builds that activity itself from the
        // same intent, adding the saved image's path in the qr_image_path extra.
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra("qr_image_path", image.getPath())).setup().get();
        // Scanning 甲一's code must lead to 甲一's card, which still offers adding.
        PersonDetailByPhone card = next(capture, PersonDetailByPhone.class);
        waitFor(() -> "甲一".equals(text(card, R.id.tv_name)));
        click(card, R.id.btn_add);
        waitFor(() -> "申请已发送".equals(toast()));
    }

    @Test
    public void acceptOneRequestAndRefuseAnother() throws Exception {
        threeUsers();
        String d = register("13700000004", "丁四", "pw");
        // Both requests go to 乙二 over the chat SDK, 丁四's sent last.
        invite(c, b);
        invite(d, b);
        MainActivity main = login("13700000002", "pw");
        // Two rows: the header and 甲一.
        ListView list = contacts(main, 2);
        // Waits until both requests are stored locally before opening the request screen.
        waitFor(() -> new InviteMessgeDao(main).getMessagesList().size() == 2);
        click(main, R.id.rl_new_message);
        NewMessage requests = next(main, NewMessage.class);
        ListView rows = (ListView) requests.findViewById(R.id.lv_new_message);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_invite_refuse).performClick(); // the newest first
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_invite_agree).performClick();
        // Accepting 丙三 adds a third row to the contacts list, while refusing 丁四 leaves no
        // friendship in either direction.
        waitFor(() -> list.getCount() == 3);
        assertTrue(areFriends(b, c) && areFriends(c, b));
        assertFalse(areFriends(b, d) || areFriends(d, b));
        assertEquals(requests.getString(R.string.base_refused), rowText(requests, R.id.lv_new_message, 0, R.id.tv_invite_status));
        assertEquals(requests.getString(R.string.base_agreed), rowText(requests, R.id.lv_new_message, 1, R.id.tv_invite_status));
        // Once both requests are answered, the friend badge hides.
        waitFor(() -> main.findViewById(R.id.tv_unreadmsg_friend).getVisibility() == View.GONE);
    }

    @Test
    public void deleteAFriendFromTheProfile() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        ListView list = contacts(main, 2);
        // Position 1 is 乙二, the only friend after the header row.
        list.performItemClick(null, 1, 0);
        PersonDetailActivity person = next(main, PersonDetailActivity.class);
        waitFor(() -> "乙二".equals(text(person, R.id.tv_name)));
        click(person, R.id.bt_delete_friend);
        waitFor(person::isFinishing);
        assertEquals(person.getString(R.string.delete_success), toast());
        // Both direction rows are gone, and the list is left with just the header.
        assertTrue(backend.store.table("friendships").isEmpty());
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void chatOneToOneAndTheReceiverSeesTheUnreadMessage() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        // Opens 乙二's profile from the first friend row and starts a chat from it.
        contacts(main, 2).performItemClick(null, 1, 0);
        PersonDetailActivity person = next(main, PersonDetailActivity.class);
        waitFor(() -> "乙二".equals(text(person, R.id.tv_name)));
        click(person, R.id.bt_send_message);
        ChatActivity2 chat = next(person, ChatActivity2.class);
        send(chat, "你好，乙二");
        // Back on the main screen, the message tab lists one conversation holding the sent text.
        click(main, R.id.rl_message);
        EaseConversationList conversations = find(main.getWindow().getDecorView(), EaseConversationList.class);
        waitFor(() -> conversations.getCount() == 1);
        assertTrue(rowTexts(conversations, 0).contains("你好，乙二"));
        logout(main);

        MainActivity other = login("13700000002", "pw");
        // Logged in as 乙二, the unread badge shows 1 for the one message.
        waitFor(() -> "1".equals(text(other, R.id.tv_unreadmsg_number)) && other.findViewById(R.id.tv_unreadmsg_number).getVisibility() == View.VISIBLE);
        click(other, R.id.rl_message);
        EaseConversationList inbox = find(other.getWindow().getDecorView(), EaseConversationList.class);
        // The conversation row shows the sender followed by its unread count.
        waitFor(() -> inbox.getCount() == 1 && rowTexts(inbox, 0).contains("甲一 (1)"));
        inbox.performItemClick(null, 0, 0);
        ChatActivity2 reply = next(other, ChatActivity2.class);
        assertTrue(rowTexts(find(reply.getWindow().getDecorView(), ListView.class), 0).contains("你好，乙二"));
        // Opening the conversation marks it read, so the SDK's unread total drops to 0.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
    }

    @Test
    public void groupChatReachesTheOtherMembers() throws Exception {
        threeUsers();
        // 甲一 owns the group as its first member.
        group("工地群", a, b);
        MainActivity main = login("13700000001", "pw");
        contacts(main, 2);
        ChatActivity2 chat = openGroupChat(main);
        // The chat's title is the group name taken from the store.
        waitFor(() -> "工地群".equals(find(chat.getWindow().getDecorView(), EaseTitleBar.class).getTitle()));
        send(chat, "明天开工");
        logout(main);

        MainActivity other = login("13700000002", "pw");
        // 乙二's contacts also hold two rows: the header and 甲一.
        contacts(other, 2);
        ListView messages = find(openGroupChat(other).getWindow().getDecorView(), ListView.class);
        assertTrue(rowTexts(messages, 0).contains("明天开工"));
        // The receiver's first row carries both the message and its sender's name.
        assertTrue(rowTexts(messages, 0).contains("甲一"));
    }

    @Test
    public void createAGroupChatWithTickedFriends() throws Exception {
        threeUsers();
        friends(a, c);
        MainActivity main = login("13700000001", "pw");
        click(main, R.id.rl_message);
        plusMenu(main, R.id.tv_add_group);
        InitiateGroupChat create = next(main, InitiateGroupChat.class);
        ListView friends = (ListView) create.findViewById(R.id.lv_addpeople_group_chat);
        // Two rows, 乙二 and 丙三, once both friendships exist.
        waitFor(() -> friends.getAdapter() != null && friends.getCount() == 2);
        type(create, R.id.et_group_name, "监理群");
        ((CheckBox) friends.getAdapter().getView(1, null, friends).findViewById(R.id.cb_isadd)).setChecked(true);
        // With a name typed and row 1 ticked, creating the group closes the screen with a toast.
        click(create, R.id.tv_add_group_chat);
        waitFor(create::isFinishing);
        assertEquals("创建成功", toast());
        Map<String, Object> g = backend.store.find("chat_groups", "group_name", "监理群");
        // The creator owns the group, and the store holds two member rows, one of them 丙三's.
        assertEquals(a, g.get("user_id"));
        assertEquals(c, member((String) g.get("group_id"), c).get("user_id"));
        assertEquals(2, backend.store.where("chat_group_members", "group_id", g.get("group_id")).size());
    }

    @Test
    public void manageAGroupRenameInviteRemoveAndHide() throws Exception {
        threeUsers();
        friends(a, c);
        String id = group("工地群", a, b);
        MainActivity main = login("13700000001", "pw");
        contacts(main, 3);
        GroupDetail detail = openGroupDetail(main);
        click(detail, R.id.tv_change_name);
        // The rename entry opens a popup with a text field and a submit button.
        View rename = popup().getContentView();
        ((EditText) rename.findViewById(R.id.edt_add_custom_task)).setText("新工地群");
        rename.findViewById(R.id.tv_submit_add_custom).performClick();
        // The new name shows on the detail screen and is saved in the store.
        waitFor(() -> "新工地群".equals(text(detail, R.id.tv_change_name)));
        assertEquals("新工地群", backend.store.find("chat_groups", "group_id", id).get("group_name"));

        clickItem(detail, R.id.gv_groupdetail, 2); // the "add" cell after the two members
        AddGroupFriend invite = next(detail, AddGroupFriend.class);
        ListView friends = (ListView) invite.findViewById(R.id.lv_addpeople_group);
        waitFor(() -> friends.getAdapter() != null);
        ((CheckBox) friends.getAdapter().getView(1, null, friends).findViewById(R.id.cb_isadd)).setChecked(true);
        click(invite, R.id.tv_add_group_friend);
        waitFor(invite::isFinishing);
        // Ticking row 1 in the invite list adds one member, three in all.
        assertEquals(3, backend.store.where("chat_group_members", "group_id", id).size());

        // Opens the detail screen afresh, so its grid reflects the three members.
        GroupDetail again = openGroupDetail(main);
        clickItem(again, R.id.gv_groupdetail, 4); // the "remove" cell after the three members
        DeleteFriendActivity remove = next(again, DeleteFriendActivity.class);
        ListView members = (ListView) remove.findViewById(R.id.lv_delete);
        // Taps row 1 of the removal list and confirms with the title's right button. 乙二 leaves,
        // and two members remain.
        members.getAdapter().getView(1, null, members).findViewById(R.id.ll_content).performClick();
        click(remove, R.id.tv_base_right1);
        waitFor(remove::isFinishing);
        assertNull(member(id, b));
        assertEquals(2, backend.store.where("chat_group_members", "group_id", id).size());

        click(again, R.id.btn_savegroup); // no longer listed among the contacts' groups
        // Hiding writes is_show 0 on 甲一's own member row. String.valueOf lets a stored number or
        // text 0 match alike.
        waitFor(() -> "0".equals(String.valueOf(member(id, a).get("is_show"))));
        click(main, R.id.tv_group_fraendslist_head);
        GroupList groups = next(main, GroupList.class);
        waitFor(() -> ((ListView) groups.findViewById(R.id.lv_grouplist)).getAdapter() != null);
        // A hidden group is left out of 甲一's group list, which is now empty.
        assertEquals(0, ((ListView) groups.findViewById(R.id.lv_grouplist)).getCount());
    }

    @Test
    public void shareAMeetingAsACardAndOpenItFromTheChat() throws Exception {
        threeUsers();
        // The project holds 甲一 and 乙二, and the meeting is 甲一's, with 乙二 invited.
        String meeting = meeting(createProject("一号工地", a, b), "周例会");
        MainActivity main = login("13700000001", "pw");
        // Waits for the more tab to exist before tapping it.
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, R.id.iv_meeting);
        MeetingListActivity meetings = next(more, MeetingListActivity.class);
        ListView lv = find(meetings.getWindow().getDecorView(), ListView.class);
        // More than one row is needed, because row 1 is the one tapped as the meeting.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() > 1);
        lv.performItemClick(null, 1, 0);
        MeetingDetailActivity detail = next(meetings, MeetingDetailActivity.class);
        waitFor(() -> "周例会".equals(text(detail, R.id.tv_conference_title)));
        click(detail, R.id.tv_share);
        // Shares the meeting with 乙二 along with the note 请参加.
        ShareDetail share = shareWith(detail, "乙二", "请参加");
        assertEquals(share.getString(R.string.share_success), toast());
        logout(main);

        MainActivity other = login("13700000002", "pw");
        ChatActivity2 chat = openOnlyChat(other);
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        // Two messages arrive: the meeting card in row 0 and the note in row 1.
        waitFor(() -> messages.getCount() == 2);
        assertTrue(rowTexts(messages, 1).contains("请参加"));
        bubble(messages, 0).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), open.getComponent().getClassName());
        // The extra carries the id returned when the meeting was posted.
        assertEquals(meeting, open.getStringExtra("meeting_id"));
    }

    @Test
    public void shareANoticeAndAColleagueReadsItFromTheChat() throws Exception {
        threeUsers();
        String project = createProject("一号工地", a, b, c);
        // Posts a notice from 甲一 to 乙二 as a multipart form with a one-byte sign file. 丙三 is in the
        // project but is not addressed.
        assertEquals("200", multipartRequest(a, "/notice", "project_group_id", project, "title", "基坑支护", "content", "内容", "level", "1",
                "specialty", "1", "status", "0", "reciveId", b, "@sign", file("sign.png", new byte[]{1}).getPath()).getString("errcode"));
        MainActivity main = login("13700000001", "pw");
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, R.id.iv_notice);
        NewInformListActivity notices = next(more, NewInformListActivity.class);
        RecyclerView rv = ((SuperRecyclerView) notices.findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // A RecyclerView creates its item views only during layout, so the test measures and lays
        // it out at 480 by 800 before touching it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), 50 ms apart, land on the first item and count as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        NewInformDetailActivity detail = next(notices, NewInformDetailActivity.class);
        waitFor(() -> "基坑支护".equals(text(detail, R.id.tv_reason)));
        click(detail, R.id.iv_open);
        click(detail, R.id.iv_share);
        // Shares with 丙三 without a note.
        shareWith(detail, "丙三", null);
        logout(main);

        MainActivity other = login("13700000003", "pw"); // in the project, neither receiver nor CC
        ChatActivity2 chat = openOnlyChat(other);
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        waitFor(() -> messages.getCount() > 0);
        // Row 0 holds the notice card, and tapping it opens the notice even for a member outside
        // its addressees.
        bubble(messages, 0).performClick();
        NewInformDetailActivity card = next(chat, NewInformDetailActivity.class);
        waitFor(() -> "基坑支护".equals(text(card, R.id.tv_reason)));
    }

    // --- the rules the jobs rest on ---

    @Test
    public void onlyTheOwnerManagesAGroup() throws Exception {
        threeUsers();
        String id = group("工地群", a, b);
        // 乙二 is a member of the group but not its owner.
        MainActivity main = login("13700000002", "pw");
        contacts(main, 2);
        GroupDetail detail = openGroupDetail(main);
        // For a non-owner, the rename field shows the not-allowed text in place of the name.
        assertEquals(detail.getString(R.string.no_group_can_not_be_modified), text(detail, R.id.tv_change_name));
        assertFalse(detail.findViewById(R.id.btn_delete_group).isShown()); // 删除并退出群组 is the owner's
        // With two members, the grid puts the add cell at 2 and the remove cell at 3. A non-owner
        // tapping remove gets a toast instead.
        clickItem(detail, R.id.gv_groupdetail, 3); // the "remove" cell
        assertEquals(detail.getString(R.string.no_group_manage_no_operate), toast());
        // Three requests are refused with the same code: renaming by a member, the owner removing
        // himself, and making a group with 丙三, who is not 甲一's friend. The name, the two members
        // and the single group stay unchanged.
        assertEquals("4207", call("PUT", "/groupName", "{\"group_id\":" + id + ",\"group_name\":\"改名\"}", b).getString("errcode"));
        assertEquals("4207", call("PUT", "/kickOutGroup", "{\"group_id\":" + id + ",\"users\":[" + a + "]}", a).getString("errcode"));
        assertEquals("4207", call("POST", "/group", "{\"group_name\":\"新群\",\"users\":[" + c + "]}", a).getString("errcode"));
        assertEquals("工地群", backend.store.find("chat_groups", "group_id", id).get("group_name"));
        assertEquals(2, backend.store.where("chat_group_members", "group_id", id).size());
        assertEquals(1, backend.store.table("chat_groups").size());
    }

    @Test
    public void aNewGroupNeedsANameAndMembers() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        click(main, R.id.rl_message);
        plusMenu(main, R.id.tv_add_group);
        InitiateGroupChat create = next(main, InitiateGroupChat.class);
        waitFor(() -> ((ListView) create.findViewById(R.id.lv_addpeople_group_chat)).getAdapter() != null);
        // The name is checked before the members: with neither, the toast asks for a name, and
        // with a name it asks for members.
        click(create, R.id.tv_add_group_chat);
        waitFor(() -> "请输入群聊名称".equals(toast()));
        type(create, R.id.et_group_name, "监理群");
        click(create, R.id.tv_add_group_chat);
        waitFor(() -> "请选择群成员".equals(toast()));
        assertFalse(create.isFinishing());
        // Neither attempt closes the screen or stores a group.
        assertTrue(backend.store.table("chat_groups").isEmpty());
    }

    @Test
    public void aNumberNobodyHasShowsNoData() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        contacts(main, 2);
        click(main, R.id.iv_add_friends_project);
        AddFriend add = next(main, AddFriend.class);
        type(add, R.id.et_input_phone_number, "13799999999");
        click(add, R.id.btn_addfriend);
        PersonDetailByPhone card = next(add, PersonDetailByPhone.class);
        // An unregistered number leads to the card's no-data view, with no add button.
        waitFor(() -> card.findViewById(R.id.tv_base_nodata).getVisibility() == View.VISIBLE);
        assertFalse(card.findViewById(R.id.btn_add).isShown());
    }

    @Test
    public void deletingSomeoneWhoEndedTheFriendshipShowsTheError() throws Exception {
        threeUsers();
        MainActivity main = login("13700000001", "pw");
        contacts(main, 2).performItemClick(null, 1, 0);
        PersonDetailActivity person = next(main, PersonDetailActivity.class);
        waitFor(() -> "乙二".equals(text(person, R.id.tv_name)));
        assertEquals("200", call("DELETE", "/friend/" + a, null, b).getString("errcode")); // on the other phone
        click(person, R.id.bt_delete_friend);
        // 甲一's delete then fails with the localized text for code 4207, and the profile stays
        // open.
        waitFor(() -> person.getString(R.string.errocode_4207).equals(toast()));
        assertFalse(person.isFinishing());
    }

    // --- helpers ---

    private void friends(String x, String y) {
        // One row per direction, since each user's friends are read by user_id.
        for (String[] pair : new String[][]{{x, y}, {y, x}}) {
            // The row that insert returns is filled in place with its user and friend.
            Map<String, Object> f = backend.store.insert("friendships", "id");
            f.put("user_id", pair[0]);
            f.put("friend_id", pair[1]);
        }
    }

    private boolean areFriends(String x, String y) {
        // Checks one direction only, so tests call it both ways for a two-sided friendship.
        for (Map<String, Object> f : backend.store.where("friendships", "user_id", x)) {
            if (y.equals(f.get("friend_id"))) return true;
        }
        return false;
    }

    /** A group chat on the app's server, as InitiateGroupChat makes one; its id. */
    private String group(String name, String... members) {
        Map<String, Object> g = backend.store.insert("chat_groups", "group_id");
        // The chat-server group id is a fresh store number, separate from group_id.
        g.put("em_group_id", String.valueOf(backend.store.nextId()));
        g.put("group_name", name);
        // The first member named becomes the owner.
        g.put("user_id", members[0]);
        g.put("create_time", 0L);
        for (String u : members) {
            Map<String, Object> m = backend.store.insert("chat_group_members", "id");
            m.put("group_id", g.get("group_id"));
            m.put("user_id", u);
            // Every member starts with the group shown (is_show 1).
            m.put("is_show", 1);
        }
        return (String) g.get("group_id");
    }

    private Map<String, Object> member(String groupId, String userId) {
        for (Map<String, Object> m : backend.store.where("chat_group_members", "group_id", groupId)) {
            if (userId.equals(m.get("user_id"))) return m;
        }
        // Returns null when the user is not in the group, which lets tests assert removal.
        return null;
    }

    /** A meeting 甲一 schedules with 乙二 (what MeetingNewActivity posts); its id. */
    private String meeting(String project, String title) throws Exception {
        // Times are Unix seconds. The meeting starts one day (86400 s) from now, ends an hour
        // (3600 s) later and reminds at its start.
        long start = System.currentTimeMillis() / 1000 + 86400;
        return call("POST", "/meetingWithRoom", "{\"project_group_id\":\"" + project + "\",\"title\":\"" + title
                + "\",\"content\":\"议程\",\"address\":\"会议室\",\"userids\":[" + b + "],\"date\":\"" + start + "\",\"start_time\":\""
                + start + "\",\"end_time\":\"" + (start + 3600) + "\",\"remind_time\":\"" + start + "\"}", a)
                .getJSONObject("msg").getJSONObject("meeting").getString("meeting_id");
    }

    /** A request to the backend as the given user, the way another phone would send it. */
    private JSONObject call(String method, String path, String body, String userId) throws Exception {
        // Takes the user last, unlike backendRequest, which takes it first.
        return backendRequest(userId, method, path, body);
    }

    /** A friend request sent from another device: that user logs in to chat, invites and logs out. */
    private static void invite(String from, String to) throws Exception {
        final CountDownLatch in = new CountDownLatch(1);
        // Logs the sender into the chat SDK and waits up to five seconds. onError does nothing, so
        // a failed login shows as the await returning false.
        EMChatManager.getInstance().login(from, "pw", new EMCallBack() {
            public void onSuccess() {
                in.countDown();
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(in.await(5, TimeUnit.SECONDS));
        EMContactManager.getInstance().addContact(to, "加个好友吧");
        // Logs the sender out again before the test logs in as someone else.
        EMChatManager.getInstance().logout();
    }

    /** Opens the contacts tab and waits for its list: the header row and the friends. */
    private ListView contacts(MainActivity main, int rows) throws Exception {
        click(main, R.id.rl_addresslist);
        ListView list = (ListView) main.findViewById(R.id.lv_addresslist);
        // rows counts the header too, so one friend means 2.
        waitFor(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    private ChatActivity2 openGroupChat(MainActivity main) throws Exception {
        click(main, R.id.tv_group_fraendslist_head);
        GroupList groups = next(main, GroupList.class);
        waitFor(() -> ((ListView) groups.findViewById(R.id.lv_grouplist)).getAdapter() != null);
        // Opens the first group in the list.
        clickItem(groups, R.id.lv_grouplist, 0);
        return next(groups, ChatActivity2.class);
    }

    private GroupDetail openGroupDetail(MainActivity main) throws Exception {
        click(main, R.id.tv_group_fraendslist_head);
        GroupList groups = next(main, GroupList.class);
        ListView list = (ListView) groups.findViewById(R.id.lv_grouplist);
        waitFor(() -> list.getAdapter() != null);
        // Taps the row's edit icon rather than the row itself, so the detail screen opens instead
        // of the chat.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_change_group_list).performClick();
        GroupDetail detail = next(groups, GroupDetail.class);
        // Either grid children or an adapter ends the wait.
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.gv_groupdetail)).getChildCount() > 0
                || ((android.widget.GridView) detail.findViewById(R.id.gv_groupdetail)).getAdapter() != null);
        return detail;
    }

    /** Taps an entry of the message tab's "+" menu. */
    private static void plusMenu(MainActivity main, int entry) {
        EaseTitleBar bar = find(main.getWindow().getDecorView(), EaseTitleBar.class);
        // Takes the title bar's last child as its "+" button, then taps the entry in the popup it
        // opens.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        popup().getContentView().findViewById(entry).performClick();
    }

    /** Types into the chat screen's input and taps send; the message shows in the list. */
    private void send(ChatActivity2 chat, String text) throws Exception {
        View root = chat.getWindow().getDecorView();
        find(root, EditText.class).setText(text);
        // The send button is found by its text 发送.
        find(root, "发送").performClick();
        ListView messages = find(root, ListView.class);
        // Waits until the list's last row contains the sent text.
        waitFor(() -> messages.getCount() > 0 && rowTexts(messages, messages.getCount() - 1).contains(text));
    }

    /** Logs out through the settings screen, as the user does. */
    private void logout(MainActivity main) throws Exception {
        click(main, R.id.rl_my);
        click(main, R.id.ll_setting);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.bt_sign_out);
        // Confirms in the dialog and waits for the screen started after sign-out. It then removes
        // that intent from the started-activity queue, because getNextStartedActivity consumes
        // what peekNextStartedActivity only reads.
        clickInDialog(settings.getString(R.string.yes));
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        shadowOf(settings).getNextStartedActivity();
    }

    /** The text of the last toast, plain or the app's image toast. */
    private static String toast() {
        // An image toast has its own view holding tv_toast. Without a toast or a custom view, the
        // plain text is returned instead.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static String rowText(Activity a, int listId, int row, int id) {
        ListView l = (ListView) a.findViewById(listId);
        // Builds the row afresh through getView and reads one TextView from it.
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
    }

    /** All texts of one row of a list built in code. */
    private static String rowTexts(ListView l, int row) {
        StringBuilder sb = new StringBuilder();
        texts(l.getAdapter().getView(row, null, l), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Appends each TextView's text depth-first, followed by |, so contains() finds a text
        // anywhere in the row.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /**
     * The phone's address book: 乙二 (a friend), 丙三 and 丁四 as people write numbers, and a number nobody has. As with
     * merged contacts, a raw contact's id ("9" and the contact's) is not its contact's id.
     */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each entry is contact id, name and number, with numbers written in different styles:
         * plain, with +86 and dashes, or with spaces.
         */
        static final String[][] PEOPLE = {{"1", "乙二", "13700000002"}, {"2", "丙三", "+86 137-0000-0003"},
                {"3", "丁四", "137 0000 0004"}, {"4", "路人", "13799999999"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Paths under /contacts list every person's id and name; any other path gets the
            // single phone column.
            boolean contacts = uri.getPath().startsWith("/contacts");
            MatrixCursor cursor = new MatrixCursor(contacts ? new String[]{"_id", "display_name"} : new String[]{"data1"});
            for (String[] p : PEOPLE) {
                if (contacts) cursor.addRow(new Object[]{p[0], p[1]});
                else if (uri.getPath().endsWith("phones") && args[0].equals(selection.startsWith("contact_id") ? p[0] : "9" + p[0])) cursor.addRow(new Object[]{p[2]});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // This and the write methods below do nothing, returning null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
