/*
 * Backs a list of label/value rows, each a map with keys "text" and "text2", where "text2" holds
 * the literal "Please Input" until a value is set. getView shows that placeholder in one text view
 * or the value in another, and masks the value for positions registered with setHideColumn. The
 * row list and isSelected are static, so each new adapter replaces them, and the static setText
 * edits the rows of whichever adapter was built last.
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

public class MyMultiTextInputAdapter extends BaseAdapter {
    protected static final String TAG = "MyMultiTextInputAdapter";
    private LayoutInflater mInflater = null;
    private static HashMap<Integer, Boolean> isSelected;
    private static ArrayList<HashMap<String, String>> mData;
    private List<Integer> list = new ArrayList<Integer>();
    
    public MyMultiTextInputAdapter(Context c, List<?> data) {
        // The caller's list is kept, not copied, so caller and adapter see the same rows; a list
        // that is not an ArrayList throws ClassCastException here.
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
        // A recycled row reuses the holder stored in its tag, so findViewById runs only when a row
        // is first inflated.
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
        // A row without a "text2" entry throws NullPointerException here. Example: "Please Input"
        // shows tv2 with the placeholder, while "abc" shows tv3, masked if that position was
        // registered.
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
		MyMultiTextInputAdapter.isSelected = isSelected;
	}
	
	/**
	 * Duplicates are kept and positions are never removed, so one call masks that position for the
	 * adapter's lifetime.
	 */
	public void setHideColumn(int index) {
		list.add(index);
	}
	
	/**
	 * Builds a fresh map holding only "text" and "text2", so any other keys of the old row are
	 * lost; an empty text restores the placeholder and a null text throws NullPointerException.
	 */
	public static void setText(int index, String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", mData.get(index).get("text"));
		if (text.equals(""))
			map.put("text2", "Please Input");
		else 
			map.put("text2", text);

		mData.set(index, map);
	}
	
}
