package com.bralarel.ejianli.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：联系人表(UserDao)与好友邀请表(InviteMessgeDao)
 */
public class DHYTDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dhyt.db";
    private static final int DATABASE_VERSION = 1;

    // Column order matters: UserDao.getUser reads username, headurl and nickname at 1, 2 and 3.
    private static final String USER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + UserDao.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "username TEXT UNIQUE, "
            + "headurl TEXT, "
            + "nickname TEXT)";

    private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + InviteMessgeDao.TABLE_NAME + " ("
            + InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
            + InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER)";

    public DHYTDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each DAO opens its own helper, so two threads (the chat SDK storing an invitation, a screen
     * reading them) can both find the database new; the later onCreate then finds the tables made.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USER_TABLE_CREATE);
        db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
