/*
 * Keeps label/value rows as maps with "text" and "text2" keys, where "text2" is "Please Input"
 * until setText stores a value. getView shows either that placeholder or the value, masked for
 * positions added through setHideColumn. Because the rows are an instance field, setText changes
 * only this adapter's list. The isSelected map, however, is static and is replaced by every new
 * adapter.
 */
package com.dorratra.EasyN;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Same row layout and rules as MyMultiTextInputAdapter, with its own data list.
 */
public class MyMultiTextInputManagementAdapter extends BaseAdapter {
    protected static final String TAG = "MyMultiTextInputManagementAdapter";
    private LayoutInflater mInflater = null;
    private static HashMap<Integer, Boolean> isSelected;
    private ArrayList<HashMap<String, String>> mData;
    private List<Integer> list = new ArrayList<Integer>();
    
    public MyMultiTextInputManagementAdapter(Context c, List<?> data) {
        // The given list is used directly, so rows changed by setText are also changed in the
        // caller's list; anything other than an ArrayList fails this cast with ClassCastException.
        mData = (ArrayList<HashMap<String, String>>)data;
        mInflater = LayoutInflater.from(c);
        isSelected = new HashMap<Integer, Boolean>();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder =null;
        // Only a freshly inflated row looks up its three text views; a recycled row takes them
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_iteminput, null);

            holder.tv = (TextView) convertView.findViewById(R.id.chkbox_list_item);
            holder.tv2 = (TextView) convertView.findViewById(R.id.chkbox_list_item2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.chkbox_list_item3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // rows registered through setHideColumn show their value masked
        for (int i = 0;i<list.size();i++) {
            if (list.get(i) == position) {
            	holder.tv3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            } else 
            	holder.tv3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Both tv2 and tv3 receive the same "text2" value below; this check decides which one is
        // visible. Example: "Please Input" leaves tv2 visible, "1234" leaves tv3 visible, shown as
        // dots if the position is hidden.
        if (!mData.get(position).get("text2").equals("Please Input")) {
        	holder.tv2.setVisibility(View.GONE);    	
            holder.tv3.setVisibility(View.VISIBLE);
        } else {
        	holder.tv2.setVisibility(View.VISIBLE);    	
            holder.tv3.setVisibility(View.GONE);
        }
        holder.tv.setText(mData.get(position).get("text"));
        holder.tv2.setText(mData.get(position).get("text2"));
        holder.tv3.setText(mData.get(position).get("text2"));
        return convertView;
    }

    public class ViewHolder {
        public TextView tv2;
        public TextView tv;
        public TextView tv3;
    }

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyMultiTextInputManagementAdapter.isSelected = isSelected;
	}
	
	/**
	 * The same position may be added more than once, and no method removes one.
	 */
	public void setHideColumn(int index) {
		list.add(index);
	}
	
	/**
	 * Replaces rather than edits the row's map: only "text" is copied over, "" becomes the
	 * placeholder, and a null text throws NullPointerException; the row shows the change the next
	 * time getView draws it.
	 */
	public void setText(int index, String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", mData.get(index).get("text"));
		if (text.equals(""))
			map.put("text2", "Please Input");
		else 
			map.put("text2", text);

		mData.set(index, map);
	}
	
}
