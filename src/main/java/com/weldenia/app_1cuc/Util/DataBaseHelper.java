/*
 * Opens the app's local database, Data.sqlite at AppData.DATABASE_PATH, which a full sync writes.
 */
package com.weldenia.app_1cuc.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseHelper {
    private SQLiteDatabase db;

    public DataBaseHelper(Context context, String name) {
    }

    public SQLiteDatabase openDataBase() {
        db = SQLiteDatabase.openDatabase(AppData.DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    public void close() {
        if (db != null) db.close();
    }
}
