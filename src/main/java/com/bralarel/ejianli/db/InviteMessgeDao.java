/*
 * Stores friend and group invitations in the new_friends_msgs table that DHYTDBHelper creates,
 * turning InviteMessage objects into rows and back. Each method opens the database through its own
 * helper, runs one statement and closes it, so no connection is held between calls and the calls
 * need no order. Status goes in as the enum ordinal and comes back out by indexing values().
 */
package com.bralarel.ejianli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralarel.ejianli.bean.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请信息表的dao类
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    /**
     * The sender is kept in a column called username. deleteMessage matches on it, so it removes
     * every invitation from that sender, friend and group alike.
     */
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_GROUP_ID = "groupid";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_TIME = "time";

    private DHYTDBHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = new DHYTDBHelper(context);
    }

    /**
     * 保存邀请信息，并把数据库分配的id写回msg
     */
    public void saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_FROM, message.getFrom());
        values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
        values.put(COLUMN_NAME_REASON, message.getReason());
        values.put(COLUMN_NAME_TIME, message.getTime());
        // A null status is stored as 0, which getMessagesList reads back as BEINVITEED.
        values.put(COLUMN_NAME_STATUS, message.getStatus() == null ? 0 : message.getStatus().ordinal());
        // SQLiteDatabase.insert returns -1 on failure, and the message then gets id -1.
        long id = db.insert(TABLE_NAME, null, values);
        message.setId((int) id);
        db.close();
    }

    /**
     * 更新一条邀请信息
     */
    public void updateMessage(int msgId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
        db.close();
    }

    /**
     * 获取全部邀请信息，新的在前
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest first by the autoincrement id, not by the time column.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID + " desc");
        InviteMessage.InviteMesageStatus[] statuses = InviteMessage.InviteMesageStatus.values();
        while (cursor.moveToNext()) {
            InviteMessage msg = new InviteMessage();
            msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
            msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
            msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
            msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
            msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
            // The stored ordinal indexes the values array: for example, 2 becomes REFUSED.
            msg.setStatus(statuses[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
            msgs.add(msg);
        }
        cursor.close();
        db.close();
        return msgs;
    }

    /**
     * 删除某人发来的邀请信息
     */
    public void deleteMessage(String from) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
        db.close();
    }
}
