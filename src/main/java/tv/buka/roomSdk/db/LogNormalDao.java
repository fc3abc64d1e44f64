/*
 * Wraps a LogTable on the normal table. Records come back oldest first, each as a LogNormalBean
 * holding the stored JSON text. deleteMoreLog removes the rows whose uuid matches an object in the
 * array given.
 */
package tv.buka.roomSdk.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Normal-level log records waiting for upload.
 */
public class LogNormalDao {
    private final LogTable table;

    public LogNormalDao(Context context) {
        table = new LogTable(context, LogDbHelper.TABLE_NORMAL);
    }

    public void insertLog(JSONObject log) {
        table.insert(log);
    }

    public List<LogNormalBean> queryAllNoUpload() {
        List<LogNormalBean> beans = new ArrayList<>();
        for (String log : table.queryAll()) {
            beans.add(new LogNormalBean(log));
        }
        return beans;
    }

    public void deleteMoreLog(JSONArray jsonArray) {
        table.delete(jsonArray);
    }
}
