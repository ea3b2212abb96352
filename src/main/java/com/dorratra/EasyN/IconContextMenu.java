/*
 * Keeps each item as one index across three parallel lists: titles, icons and actions. addItem
 * appends to all three and clearItems empties all three, so the lists stay the same length.
 * createMenu builds an AlertDialog whose rows come from MenuAdapter reading those lists. A tapped
 * row's position is mapped back to its action tag before the listener gets it.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A menu dialog of items, each a text with an optional icon. A tap on an item hands its action id
 * to the listener and closes the menu.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}

	private final Activity parentActivity;
	/**
	 * Given to every row as its view id in getView.
	 */
	private final int dialogId;
	private final ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
	private final ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private final ArrayList<Integer> actions = new ArrayList<Integer>();
	/**
	 * May stay null; a tap then only dismisses the dialog.
	 */
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		parentActivity = parent;
		dialogId = id;
	}

	// an icon id of -1 adds the item without an icon
	public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
		titles.add(title);
		// A null entry keeps the index aligned; setCompoundDrawablesWithIntrinsicBounds draws
		// nothing for null.
		icons.add(imageResourceId == -1 ? null : res.getDrawable(imageResourceId));
		actions.add(actionTag);
	}

	public void clearItems() {
		titles.clear();
		icons.clear();
		actions.clear();
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		// A null or empty title leaves the dialog without a title.
		if (menuTitle != null && menuTitle.length() > 0)
			builder.setTitle(menuTitle);
		builder.setAdapter(new MenuAdapter(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (clickHandler != null)
					clickHandler.onClick(actions.get(which));
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the action tag rather than the position.
			return actions.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a row only if it is a TextView. Every property is set again below, because a
			// reused row still carries the previous item's text and icon.
			TextView row = convertView instanceof TextView ? (TextView) convertView
					: new TextView(parentActivity);
			// Converts 12 dp to pixels; at density 2.0 this gives 24 px.
			int pad = (int) (12 * parentActivity.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// setTextSize with one argument takes scaled pixels (sp).
			row.setTextSize(18);
			row.setCompoundDrawablePadding(pad);
			row.setText(titles.get(position));
			row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
			row.setId(dialogId);
			return row;
		}
	}
}
