/*
 * Adapts a list of SvrQipu to two-line rows built in code, reusing a recycled row and refilling
 * its two text views on each bind. The detail line joins the black and white player names, adds
 * the date when present, and adds the live label only to records not marked static whose status is
 * 1.
 */
package com.telnozo.live;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.R;

import java.util.ArrayList;

/** Rows of game records: the title, then the players and date; a game still being played is marked live. */
public class LiveGameAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<SvrQipu> items;

	public LiveGameAdapter(Context context, ArrayList<SvrQipu> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is one this method built: a LinearLayout with the title at child 0 and
		// the detail at child 1, the shape the lookups below rely on.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			TextView title = new TextView(context);
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			row.addView(title);
			TextView detail = new TextView(context);
			detail.setTextColor(Color.DKGRAY);
			row.addView(detail);
		}
		SvrQipu qipu = items.get(position);
		((TextView) row.getChildAt(0)).setText(qipu.getTitle());
		String detail = qipu.getBlackUserName() + " - " + qipu.getWhiteUserName();
		if (qipu.getGameDate() != null) {
			detail += "  " + qipu.getGameDate();
		}
		// status 1: 正在直播
		if (!qipu.getStaticSGF() && qipu.getStatus() == 1) {
			detail += "  " + context.getString(R.string.live_game_living);
		}
		((TextView) row.getChildAt(1)).setText(detail);
		return row;
	}
}
