/*
 * Builds the popup list once in the constructor and keeps it. The string resource ids of the items
 * also name the actions: a tap dismisses the popup and open dispatches on the chosen id. show
 * anchors the popup below the title bar's right group, and an outside touch closes it.
 */
package com.telnozo.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telnozo.R;
import com.telnozo.activity.HelpActivity;
import com.telnozo.activity.TelnozoSettings;
import com.telnozo.contact.BlackListActivity;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.network.GameHistoryListActivity;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

/**
 * The drop-down menu under a title bar's right button. Type 1 (contacts): add a friend by user id,
 * the blacklist. Type 3 (AI and online play): settings, my game records, help.
 */
public class Menu {
	private final Activity activity;
	private final TitleBarLayout titleBar;
	private final PopupWindow popup;

	public Menu(Activity activity, TitleBarLayout titleBar, final int type) {
		this.activity = activity;
		this.titleBar = titleBar;
		// Type 1 gets the contacts items; any other type, not only 3, gets the settings, records
		// and help items.
		final int[] items = type == 1 ? new int[] { R.string.menu_add_friend, R.string.blacklist }
				: new int[] { R.string.menu_settings, R.string.my_database_mgr_title, R.string.menu_help_title };
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			texts[i] = activity.getString(items[i]);
		}
		ListView list = new ListView(activity);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, texts));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hide();
				// The position indexes items, which holds the same entries in the same order as
				// the texts shown.
				open(items[position]);
			}
		});
		// A fixed width of 180 dp, e.g. 540 px at density 3, with the height wrapping the list;
		// the last argument makes the popup focusable.
		popup = new PopupWindow(list, (int) (180 * activity.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that a touch outside the popup can dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
	}

	private void open(int item) {
		if (item == R.string.menu_add_friend) {
			final EditText input = new EditText(activity);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			new AlertDialog.Builder(activity).setTitle(R.string.menu_add_friend_hint).setView(input)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String id = input.getText().toString().trim();
							// Only a non-empty id opens the profile; the number input type limits
							// the text to digits, passed on as a string under userid.
							if (id.length() > 0) {
								activity.startActivity(new Intent(activity, PlayerProfileActivity.class).putExtra("userid", id));
							}
						}
					}).setNegativeButton(R.string.cancel, null).show();
		} else if (item == R.string.blacklist) {
			activity.startActivity(new Intent(activity, BlackListActivity.class));
		} else if (item == R.string.menu_settings) {
			activity.startActivity(new Intent(activity, TelnozoSettings.class));
		} else if (item == R.string.my_database_mgr_title) {
			activity.startActivity(new Intent(activity, GameHistoryListActivity.class));
		} else {
			activity.startActivity(new Intent(activity, HelpActivity.class));
		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void show() {
		popup.showAsDropDown(titleBar.getRightGroup());
	}

	public void hide() {
		popup.dismiss();
	}
}
