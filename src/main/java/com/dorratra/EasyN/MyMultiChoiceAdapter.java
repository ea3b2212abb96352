/*
 * Binds each row map's "text" value to the row label and its check box to a map of booleans keyed
 * by position. Each constructor replaces that static map, so it holds only the states of the
 * adapter built last. getIsSelected hands callers that same map to read or change, and getView
 * draws whatever it holds.
 */
package com.dorratra.EasyN;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a text and a check box. The check states are static like MySwitchAdapter's: each new
 * instance seeds them from its rows' "content" values, and the list's item click toggles them.
 */
public class MyMultiChoiceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    public List<Map<String, String>> mData;
    private static HashMap<Integer, Boolean> isSelected;

    @SuppressWarnings("unchecked")
    public MyMultiChoiceAdapter(Context c, List<?> data) {
        // Unchecked cast: every element must be a Map<String, String>, or reading it below throws
        // ClassCastException.
        mData = (List<Map<String, String>>) data;
        mInflater = LayoutInflater.from(c);
        // Replaces the shared map, discarding any states set through an earlier adapter.
        isSelected = new HashMap<Integer, Boolean>();
        // A row is checked unless its "content" is exactly "false"; for example, "true", "yes" or
        // a missing value (null) all give true.
        for (int i = 0; i < mData.size(); i++)
            isSelected.put(i, !"false".equals(mData.get(i).get("content")));
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching the keys of the selection map.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each inflated row looks its views up once and keeps them in its tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_itemchkbox, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.chkbox_list_item_content);
            holder.cb = (CheckBox) convertView.findViewById(R.id.chkbox_list_item_photo2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(mData.get(position).get("text"));
        // Unboxes the stored Boolean, so every position must have an entry; a row added to mData
        // after construction has none, and this line then throws NullPointerException.
        holder.cb.setChecked(getIsSelected().get(position));
        return convertView;
    }

    public class ViewHolder {
        public CheckBox cb;
        public TextView tv;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
}
