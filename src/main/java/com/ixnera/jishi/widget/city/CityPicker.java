/*
 * Cascades three WheelViews over a province, city and district tree loaded from JSON. Only the
 * province and city wheels report selection. A settled province reloads the cities, resets to the
 * first city and then reloads the districts. A settled city reloads only the districts. Lookups
 * use opt calls with fallbacks, so a missing province, city list or district list yields an empty
 * list or an empty city object.
 */
package com.ixnera.jishi.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnera.jishi.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 省、市、区县三个滚轮，数据来自 assets/city.json：
 * [{"name":省,"cities":[{"name":市,"zip":邮编,"letter":拼音首字母,"districts":[区县...](可选)}]}]
 */
public class CityPicker extends LinearLayout implements WheelView.OnSelectListener {
    private WheelView wvProvince, wvCity, wvDistrict;
    private JSONArray provinces;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        wvProvince = addWheel(context);
        wvCity = addWheel(context);
        wvDistrict = addWheel(context);
        wvProvince.setOnSelectListener(this);
        wvCity.setOnSelectListener(this);
        // The province wheel is filled before updateCities because that method reads its
        // selection.
        provinces = readData(context);
        wvProvince.setData(names(provinces, "name"));
        updateCities();
    }

    /**
     * 读取 assets/city.json，读不到时为空数组
     */
    public static JSONArray readData(Context context) {
        // Reads the whole asset in 8 KB chunks before decoding, since JSONArray needs the complete
        // text. try-with-resources closes the stream.
        try (InputStream in = context.getAssets().open("city.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        // Zero width with weight 1 splits the width equally among the visible wheels.
        addView(wheel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return wheel;
    }

    public void setDistrictVisibility(int visibility) {
        wvDistrict.setVisibility(visibility);
    }

    /**
     * @return [省, 市]，区县滚轮显示时再加上区县
     */
    public ArrayList<String> getSelect() {
        ArrayList<String> list = new ArrayList<>();
        list.add(wvProvince.getSelectedText());
        list.add(wvCity.getSelectedText());
        // The district is left out whenever its wheel is hidden, so callers get two or three
        // entries.
        if (wvDistrict.getVisibility() == VISIBLE) {
            list.add(wvDistrict.getSelectedText());
        }
        return list;
    }

    public String getSelectZip() {
        // An absent city yields an empty object, so this returns an empty string.
        return selectedCity().optString("zip");
    }

    @Override
    public void onSelect(WheelView wheelView, int position) {
        if (wheelView == wvProvince) {
            updateCities();
        } else {
            updateDistricts();
        }
    }

    private void updateCities() {
        JSONObject province = provinces.optJSONObject(wvProvince.getSelected());
        JSONArray cities = province == null ? null : province.optJSONArray("cities");
        // setData keeps the old index by clamping, so setDefault(0) is what resets the city.
        // Districts are then reloaded because setDefault does not notify.
        wvCity.setData(names(cities, "name"));
        wvCity.setDefault(0);
        updateDistricts();
    }

    private void updateDistricts() {
        JSONArray districts = selectedCity().optJSONArray("districts");
        ArrayList<String> list = names(districts, null);
        // A city without a district list gets a single placeholder entry, so the third wheel never
        // shows blank.
        if (list.isEmpty()) {
            list.add("全部");
        }
        wvDistrict.setData(list);
        wvDistrict.setDefault(0);
    }

    private JSONObject selectedCity() {
        JSONObject province = provinces.optJSONObject(wvProvince.getSelected());
        JSONArray cities = province == null ? null : province.optJSONArray("cities");
        JSONObject city = cities == null ? null : cities.optJSONObject(wvCity.getSelected());
        return city == null ? new JSONObject() : city;
    }

    /**
     * @param key 为null时数组元素本身就是字符串
     */
    private static ArrayList<String> names(JSONArray array, String key) {
        ArrayList<String> list = new ArrayList<>();
        // A null array ends the loop at once, giving an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(key == null ? array.optString(i) : array.optJSONObject(i).optString(key));
        }
        return list;
    }
}
