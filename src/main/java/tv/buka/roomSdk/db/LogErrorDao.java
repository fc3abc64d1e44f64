/*
 * Wraps a LogTable on the error table. Records come back oldest first, each as a LogErroeBean
 * holding the stored JSON text. deleteMoreLog removes the rows whose uuid matches a JSON object in
 * the given array.
 */
package tv.buka.roomSdk.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Error-level log records waiting for upload.
 */
public class LogErrorDao {
    private final LogTable table;

    public LogErrorDao(Context context) {
        table = new LogTable(context, LogDbHelper.TABLE_ERROR);
    }

    public void insertLog(JSONObject log) {
        table.insert(log);
    }

    public List<LogErroeBean> queryAllNoUpload() {
        List<LogErroeBean> beans = new ArrayList<>();
        for (String log : table.queryAll()) {
            beans.add(new LogErroeBean(log));
        }
        return beans;
    }

    public void deleteMoreLog(JSONArray jsonArray) {
        table.delete(jsonArray);
    }
}
