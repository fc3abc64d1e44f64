package tv.buka.roomSdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push-log database: one table of normal and one of error log records, each row the record's
 * JSON text keyed by the record's uuid. One instance serves every thread.
 */
class LogDbHelper extends SQLiteOpenHelper {
    static final String TABLE_NORMAL = "log_normal";
    static final String TABLE_ERROR = "log_error";

    private static LogDbHelper instance;
    private final Context appContext;

    private LogDbHelper(Context appContext) {
        super(appContext, "buka_log.db", null, 1);
        this.appContext = appContext;
    }

    static synchronized LogDbHelper get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LogDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NORMAL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, log TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ERROR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
