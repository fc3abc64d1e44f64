package tv.buka.android.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities, read once from assets/province.json, for the region choice of the
 * authentication form.
 */
public class CityUtils {

    private static List<String> provinces;
    private static List<List<String>> cities;

    /**
     * Loads the lists on the first call; later calls return at once.
     */
    public static synchronized void initJsonData(Context context) {
        if (provinces != null) {
            return;
        }
        try (InputStream in = context.getAssets().open("province.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray array = JSON.parseArray(out.toString("UTF-8"));
            List<String> names = new ArrayList<>();
            List<List<String>> cityLists = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject province = array.getJSONObject(i);
                names.add(province.getString("name"));
                cityLists.add(province.getJSONArray("city").toJavaList(String.class));
            }
            cities = cityLists;
            provinces = names;
        } catch (IOException e) {
            throw new IllegalStateException("province.json", e);
        }
    }

    public static List<String> getProvinces() {
        return provinces;
    }

    public static List<String> getCities(int province) {
        return cities.get(province);
    }
}
