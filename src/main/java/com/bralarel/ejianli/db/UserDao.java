/*
 * Caches chat contacts in a local SQLite table, named by TABLE_NAME and reached through a
 * DHYTDBHelper built from the caller's context. add rewrites the whole table from a list, addUser
 * inserts or replaces a single row, and getUser reads one row back into an EaseUser. Each row
 * holds a username, an avatar URL in headurl and an optional nickname.
 */
package com.bralarel.ejianli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.easeui.domain.EaseUser;

import java.util.List;

/**
 * 联系人表的dao类
 */
public class UserDao {
    public static final String TABLE_NAME = "user";

    private DHYTDBHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new DHYTDBHelper(context);
    }

    /**
     * 保存好友list
     * 
     * @param contactList
     */
    public void add(List<EaseUser> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clearing every row first means the table holds exactly the given list afterwards; an
            // empty list leaves the table empty.
            db.delete(TABLE_NAME, null, null);

            for (EaseUser user : contactList) {
                ContentValues values = new ContentValues();
                values.put("username", user.getUsername());
                values.put("headurl", user.getAvatar());
                // When the nick is null the column is left out, so the row keeps that column's
                // default.
                if (user.getNick() != null)
                    values.put("nickname", user.getNick());
                db.replace(TABLE_NAME, null, values);
            }
        }

    }
    
    /**
     * Returns null when no row has this username. Otherwise it copies the matching row into a new
     * EaseUser, and if several rows match, the last one read wins.
     */
    public EaseUser getUser(String username){
        EaseUser easeuser = new EaseUser(username);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
                null, "_id desc");
        cursor.close();
        cursor = db.rawQuery(
                "select * from " + UserDao.TABLE_NAME + " where username = ?",
                new String[] { String.valueOf(username) });
        if(cursor.getCount()==0){
            cursor.close();
            db.close();
            return null;
        }
        while (cursor.moveToNext()) {
            // Columns are read by position (1 username, 2 headurl, 3 nickname), so this depends on
            // the column order the table was created with.
            String userid = cursor.getString(1);
            String headurl = cursor.getString(2);
            String nickname = cursor.getString(3);
            easeuser.setAvatar(headurl);
            easeuser.setUsername(userid);
            easeuser.setNick(nickname);
        }
        cursor.close();
        db.close();
        return easeuser;
    }
    
    // 添加一个好友
    public void addUser(String username, String headurl,
            String nickname) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues content = new ContentValues();
        content.put("username", username);
        content.put("headurl", headurl);
        content.put("nickname", nickname);
        // replace inserts the row, or replaces an existing row that clashes with it on a unique
        // key.
        db.replace(TABLE_NAME, null, content);
        db.close();
    }

}
