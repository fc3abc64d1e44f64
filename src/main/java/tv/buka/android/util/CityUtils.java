/*
 * Parses the asset's JSON array, where each object has a "name" string and a "city" string array,
 * into two parallel static lists: index i of getProvinces() matches getCities(i). initJsonData
 * must run before the getters. Until then getProvinces returns null and getCities throws.
 */
package tv.buka.android.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.Okio;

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
        // provinces is assigned last, so a non-null value means both lists are complete.
        if (provinces != null) {
            return;
        }
        try (InputStream in = context.getAssets().open("province.json")) {
            JSONArray array = JSON.parseArray(Okio.buffer(Okio.source(in)).readUtf8());
            List<String> names = new ArrayList<>();
            List<List<String>> cityLists = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject province = array.getJSONObject(i);
                names.add(province.getString("name"));
                cityLists.add(province.getJSONArray("city").toJavaList(String.class));
            }
            // cities is set before provinces so that the guard above never sees provinces without
            // its cities.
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
        // province is an index into getProvinces(). An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return cities.get(province);
    }
}
