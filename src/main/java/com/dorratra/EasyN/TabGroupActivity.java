package com.dorratra.EasyN;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Holds a stack of child activities inside one tab and shows the top one. Starting an id that is
 * already on the stack closes it and everything above it first, so it opens anew with its new
 * intent. Back closes the top child; at the first child it is left to MainFrameworkActivity.
 */
@SuppressWarnings("deprecation")
public class TabGroupActivity extends ActivityGroup {
	private ArrayList<String> mIdList = new ArrayList<String>();

	public void startChildActivity(String id, Intent intent) {
		int index = mIdList.indexOf(id);
		// Pops until the stack is as long as index, removing the id and all above it. With [a, b,
		// c] and b started again, c and b go, leaving [a].
		while (index >= 0 && mIdList.size() > index)
			destroyTop();
		Window window = getLocalActivityManager().startActivity(id, intent);
		// A child that gives no window is not put on the stack.
		if (window != null) {
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	// closes the top child and shows the one below; does nothing at the first child
	public void goBack() {
		if (mIdList.size() <= 1)
			return;
		destroyTop();
		LocalActivityManager manager = getLocalActivityManager();
		String lastId = mIdList.get(mIdList.size() - 1);
		// Asks for the lower child's window again with its own intent and shows it.
		Window window = manager.startActivity(lastId, manager.getActivity(lastId).getIntent());
		setContentView(window.getDecorView());
	}

	private void destroyTop() {
		String id = mIdList.remove(mIdList.size() - 1);
		getLocalActivityManager().destroyActivity(id, true);
	}

	@Override
	public void finishFromChild(Activity child) {
		// A child's finish() goes back one child instead of ending the group.
		goBack();
	}

	// At the first child, Back is left to MainFrameworkActivity, which asks whether to quit.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIdList.size() <= 1)
			return false;
		return super.dispatchKeyEvent(event);
	}

	// Back that a child does not take closes the top child.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key down is taken so that onKeyUp alone does the going back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
