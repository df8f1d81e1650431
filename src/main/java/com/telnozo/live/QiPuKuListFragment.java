/*
 * Each refresh copies wy.xml from the assets into the files folder, parses it with
 * RecentQipuParser, marks every record static and sets a new LiveGameAdapter. A tap passes the
 * chosen record to LiveGameActivity under STR_LIVE_GAME. The network hooks are empty and no
 * message types are subscribed.
 */
package com.telnozo.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnozo.R;
import com.telnozo.fragment.TelnozoNetFragment;
import com.telnozo.main.MainActivity;
import com.telnozo.util.FileHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 棋谱库: the game records listed in wy.xml (copied from the assets at start), each opened in
 * LiveGameActivity as a finished record. Back returns to the AI page.
 */
public class QiPuKuListFragment extends TelnozoNetFragment {
	private View thisView;
	private ArrayList<SvrQipu> qipuList = new ArrayList<SvrQipu>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.live_game_list, container, false);
		ListView listView = (ListView) thisView.findViewById(R.id.live_game_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(myActivity, LiveGameActivity.class);
				// The position indexes qipuList, which refresh replaces together with the adapter,
				// so the tapped row and the record stay in step.
				intent.putExtra("STR_LIVE_GAME", qipuList.get(position));
				startActivity(intent);
			}
		});
		thisView.findViewById(R.id.btn_live_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		refresh();
		return thisView;
	}

	@Override
	protected void refresh() {
		FileHelper.copyFileFromAssetsToFiles(myActivity, "wy.xml");
		qipuList = RecentQipuParser.getQipuList(FileHelper.getFilePath(myActivity, "wy.xml"));
		for (SvrQipu qipu : qipuList) {
			// A static record never gets the live label from LiveGameAdapter, whatever its status.
			qipu.setStaticSGF();
		}
		((ListView) thisView.findViewById(R.id.live_game_list)).setAdapter(new LiveGameAdapter(myActivity, qipuList));
	}

	/** Implemented by the host, as for the other pages of the main screen. */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && myActivity instanceof MainActivity) {
			((MainActivity) myActivity).backAIFragment();
		}
		// Every key is reported as handled, not only back; back returns to the AI page only when
		// the host is MainActivity.
		return true;
	}

	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		return new HashSet<Integer>();
	}

	@Override
	protected void initHandler() {
	}

	@Override
	protected void networkconnected() {
	}

	@Override
	protected void networkdisconn() {
	}
}
