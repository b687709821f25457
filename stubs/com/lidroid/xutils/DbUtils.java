// A small working replacement of xUtils 2 for this project: DbUtils.create binds the app's default database (the app only creates it).
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {

    private static final String DEFAULT_DB_NAME = "xUtils.db";

    private final Context context;
    private final String dbName;

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.getApplicationContext(), DEFAULT_DB_NAME);
    }
}
