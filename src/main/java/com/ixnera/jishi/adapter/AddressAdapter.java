/*
 * Builds one flat list of every city in the city data, each entry its index letter followed by its
 * name, and sorts it by letter and then by Chinese collation of the name. It also records where
 * each letter's run starts. The list feeds a sticky-header list: rows show the name without the
 * letter, headers show the letter, and the section indexer lets a fast-scroll index jump between
 * letters.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.widget.city.CityPicker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 全国城市列表(assets/city.json)，按拼音首字母分组排序；
 * 每一项是"首字母+城市名"，例如"B北京市"
 */
public class AddressAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private LayoutInflater inflater;
    private ArrayList<String> list = new ArrayList<>();
    /** 出现过的首字母，以及每个字母第一项的位置 */
    private ArrayList<String> sections = new ArrayList<>();
    private ArrayList<Integer> sectionStarts = new ArrayList<>();

    public AddressAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        JSONArray provinces = CityPicker.readData(context);
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.optJSONObject(i).optJSONArray("cities");
            // A province without a cities array adds nothing instead of failing.
            for (int j = 0; cities != null && j < cities.length(); j++) {
                JSONObject city = cities.optJSONObject(j);
                list.add(city.optString("letter") + city.optString("name"));
            }
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        // Comparing the first character first keeps every entry of one letter together even where
        // the collator would interleave them; the collator only orders names within a letter.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.charAt(0) != b.charAt(0) ? a.charAt(0) - b.charAt(0)
                        : collator.compare(a.substring(1), b.substring(1));
            }
        });
        // Because the list is sorted, each letter forms one contiguous run, and a section opens at
        // the first index whose letter differs from the last one seen. For sorted entries A, B, B
        // this gives sections [A, B] and starts [0, 1].
        for (int i = 0; i < list.size(); i++) {
            String letter = list.get(i).substring(0, 1);
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionStarts.add(i);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_address_item, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).substring(1));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_address_header, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).substring(0, 1));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The letter's char code is the header id, so consecutive items with the same letter share
        // one header.
        return list.get(position).charAt(0);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range section indexes are clamped to the first or last section, e.g. index 5 with
        // two sections returns the start of the second.
        return sectionStarts.get(Math.max(0, Math.min(sectionIndex, sectionStarts.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Falls back to section 0 when the item's letter is not found among the sections.
        return Math.max(0, sections.indexOf(list.get(position).substring(0, 1)));
    }
}
