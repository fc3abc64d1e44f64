package tv.buka.roomSdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores, reads and removes the log records of one table. Every stored row is one not yet uploaded:
 * rows are deleted once their upload succeeds.
 */
class LogTable {
    private final LogDbHelper helper;
    private final String table;

    LogTable(Context context, String table) {
        this.helper = LogDbHelper.get(context);
        this.table = table;
    }

    void insert(JSONObject log) {
        ContentValues values = new ContentValues();
        values.put("uuid", log.optString("uuid"));
        values.put("log", log.toString());
        helper.getWritableDatabase().insert(table, null, values);
    }

    List<String> queryAll() {
        List<String> logs = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"log"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                logs.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    /** Deletes the rows of the records given (matched by their uuid). */
    void delete(JSONArray records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record != null) {
                    db.delete(table, "uuid = ?", new String[]{record.optString("uuid")});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
