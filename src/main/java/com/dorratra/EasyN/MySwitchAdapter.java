/*
 * Lists rows that each have a title and an on/off switch. Each row is a map whose "text" is the
 * title and whose "content" is "false" for off and anything else for on. The constructor seeds the
 * static isSelected map from those values, keyed by position, and getView reads that map to set
 * each switch. Because isSelected is static, every new adapter discards the states of the previous
 * one.
 */
package com.dorratra.EasyN;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySwitchAdapter extends BaseAdapter {
    protected static final String TAG = "MySwitchAdapter";
    private LayoutInflater mInflater = null;
    private Context context;
    public ArrayList<HashMap<String, String>> mData;
    private static HashMap<Integer, Boolean> isSelected;
    
    public MySwitchAdapter(Context c, List<?> data) {
        context = c;
        mData = (ArrayList<HashMap<String, String>>)data;
        mInflater = LayoutInflater.from(c);
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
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
        return position;
    }

    // seeds the switch states from each row's "content" value
    private void initDate(){  
        for(int i=0; i<mData.size(); i++) {
            // Only the exact string "false" turns a switch off, so "False" or "0" count as on; a
            // row without "content" throws NullPointerException.
            if (mData.get(i).get("content").equals("false"))
                getIsSelected().put(i, false);  
            else
                getIsSelected().put(i, true);  
        }
    }  
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new holder is made on every call; for a recycled row it is replaced by the one stored
    	// in the tag.
    	ViewSwitchHolder holder = new ViewSwitchHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_itemswitch, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_list_item_switch);
            holder.mSwitch = (Switch) convertView.findViewById(R.id.itemswitch);
            convertView.setTag(holder);
        } else {
            holder = (ViewSwitchHolder) convertView.getTag();
        }
        holder.title.setText(mData.get(position).get("text"));
        // A row added after construction has no entry yet; it is seeded from its "content" value.
        if (!getIsSelected().containsKey(position))
            getIsSelected().put(position, !"false".equals(mData.get(position).get("content")));
        // Setting the state on every call keeps a recycled switch from showing the state of the
        // row it displayed before.
        holder.mSwitch.setChecked(getIsSelected().get(position));
        return convertView;
    }

    public class ViewSwitchHolder {
        public Switch mSwitch;
        public TextView title;
    }

	/**
	 * States are keyed by position, so an entry describes a row only as long as the list keeps its
	 * order.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MySwitchAdapter.isSelected = isSelected;
	}
	
}
