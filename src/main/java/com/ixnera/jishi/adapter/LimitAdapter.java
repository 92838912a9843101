/*
 * ListView adapter for a list of options, each stored as a "key,label" string. Rows show the text
 * after the first comma, and getSelector returns the text before it for every checked row. In
 * single mode, rows are radio buttons with exactly one checked, the first by default; in multi
 * mode, rows are checkboxes that start unchecked. The checked array runs parallel to the list and
 * is sized once in the constructor, so the list must not change length afterwards.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ixnera.jishi.R;

import java.util.ArrayList;

public class LimitAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> list;
    private boolean isSingle;
    /**
     * checked[i] holds the state of list item i. The row views only mirror it, so recycled rows
     * can be redrawn correctly.
     */
    private boolean[] checked;
    private LayoutInflater mInflater;

    public LimitAdapter(Context mContext, ArrayList<String> list, boolean isSingle) {
        this.mContext = mContext;
        this.list = list;
        this.isSingle = isSingle;
        int num = list.size();
        checked = new boolean[num];
        for (int i = 0; i < num; i++) {
            // Example: three items in single mode give {true, false, false}; in multi mode they
            // give all false.
            checked[i] = isSingle && (i == 0);
        }
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            if (isSingle) {
                view = mInflater.inflate(R.layout.simple_single_list, viewGroup, false);
                holder = new ViewHolder();
                holder.radio = (RadioButton) view.findViewById(R.id.rbSimple);
                view.setTag(holder);
            } else {
                view = mInflater.inflate(R.layout.simple_checked, viewGroup, false);
                holder = new ViewHolder();
                holder.check = (CheckBox) view.findViewById(R.id.cbSimple);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String text = list.get(i);
        // With no comma, indexOf returns -1 and substring(0) shows the whole string.
        int index = text.indexOf(",");
        String txt = text.substring(index + 1);
        if (isSingle) {
            // The state is taken from checked[i], not from the recycled view, so scrolling never
            // carries a tick over to another row.
            holder.radio.setChecked(checked[i]);
            holder.radio.setText(txt);
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setSingle rewrites every flag and redraws the list, which clears the radio
                    // button that was checked in another row.
                    setSingle(i);
                }
            });
        } else {
            // drop the recycled row's listener so it does not overwrite another position's state
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(checked[i]);
            holder.check.setText(txt);
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The flag is updated without notifying, because the checkbox already shows
                    // its new state.
                    setCheck(i, b);
                }
            });
        }
        return view;
    }

    public ArrayList<String> getSelector() {
        ArrayList<String> strings = new ArrayList<>();
        int size = checked.length;
        for (int i = 0; i < size; i++) {
            if (checked[i]) {
                String text = list.get(i);
                int index = text.indexOf(",");
                // Example: "a,b" yields "a". An entry without a comma has index -1, and
                // substring(0, -1) throws StringIndexOutOfBoundsException.
                String txt = text.substring(0, index);
                strings.add(txt);
            }
        }
        return strings;
    }

    public int getSelectorIndex() {
        // Returns the last checked index, or 0 when nothing is checked, which cannot be told apart
        // from item 0 being checked. Example: {false, true, false} gives 1.
        int selector = 0;
        int size = checked.length;
        for (int i = 0; i < size; i++) {
            if (checked[i]) {
                selector = i;
            }
        }
        return selector;
    }

    public void setCheck(int position, boolean b) {
        checked[position] = b;
    }

    /**
     * Sets only the given position and clears all the others. Example: position 2 of 3 gives
     * {false, false, true}.
     */
    public void setSingle(int position) {
        int num = getCount();
        for (int i = 0; i < num; i++) {
            checked[i] = (i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the field that matches the adapter's mode is filled; the other stays null.
     */
    private class ViewHolder {
        CheckBox check;
        RadioButton radio;
    }
}
