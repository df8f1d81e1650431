/*
 * Shows the picture from the Intent data above a row of two buttons. Either button disables both
 * and runs ScanTask on that same Uri. In the background, ScanTask resolves the Uri to a file path,
 * loads the scan weights, runs BoardDetect and turns the detected stones into an SGF setup record.
 * It saves that record to a file and returns both as JSON. On the main thread, onPostExecute
 * re-enables the buttons, then shows a failure toast or opens the chosen screen with the JSON. The
 * two button fields are shared by the click listeners and the task.
 */
package com.telnozo.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.jni.common.BoardDetect;
import com.telnozo.jni.common.BoardDetectResult;
import com.telnozo.util.FileHelper;
import com.telnozo.util.TelnozoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Shows a photo or picked picture (the Intent data) with two buttons: recognise the position on
 * the device and open it as a problem in ScanLifeActivity, or as a game to play on in
 * ManMachineFireActivity (type 105, the scan game).
 */
public class ShowImageActivity extends Activity {

	/**
	 * The click listeners read both fields, so both must be assigned, as onCreate does, before any
	 * click arrives.
	 */
	private Button scanBtn, gameBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageURI(getIntent().getData());
		// A height of 0 with weight 1 gives the image all the height left over by the button row.
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		scanBtn = addButton(buttons, R.string.show_image_scan, false);
		gameBtn = addButton(buttons, R.string.show_image_scan_game, true);
		layout.addView(buttons);
		setContentView(layout);
	}

	/** A button of the row that recognises the picture and opens the scan game (game) or scan life. */
	private Button addButton(LinearLayout row, int text, final boolean game) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanBtn.setEnabled(false);
				gameBtn.setEnabled(false);
				// The game flag fixed for this button decides which screen the finished task
				// opens.
				new ScanTask(game).execute(getIntent().getData());
			}
		});
		// Width 0 with weight 1 on each button splits the row equally between the two buttons.
		row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/** Returns the json of both screens ({"sgf","sgfpath"}), or null when no stone was found. */
	class ScanTask extends AsyncTask<Uri, Void, String> {
		private final boolean game;

		ScanTask(boolean game) {
			this.game = game;
		}

		@Override
		protected String doInBackground(Uri... uris) {
			String path = FileHelper.uriToFile(ShowImageActivity.this, uris[0]);
			// A null path or failed weight loading returns null, which onPostExecute reports with
			// the failure toast.
			if (path == null || !TelnozoUtil.InitScanWeight(ShowImageActivity.this)) {
				return null;
			}
			BoardDetectResult result = new BoardDetect().Process(path);
			// A null result, a negative nResult or a missing colour string all count as no board
			// found.
			if (result == null || result.nResult < 0 || result.boardcolor == null) {
				return null;
			}
			int size = result.nBoardSize;
			int[][] board = new int[size][size];
			BoardDetectResult.scanBoardStrToArray(result.boardcolor, size, board);
			// 2 black, 1 white; board[i][j] is the point x=i+1, y=j+1
			StringBuilder ab = new StringBuilder(), aw = new StringBuilder();
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < size; j++) {
					// SGF point letters, e.g. i=2, j=3 gives "[cd]".
					String point = "[" + (char) ('a' + i) + (char) ('a' + j) + "]";
					if (board[i][j] == 2) {
						ab.append(point);
					} else if (board[i][j] == 1) {
						aw.append(point);
					}
				}
			}
			// A board with no stones is treated the same as a failed detection.
			if (ab.length() + aw.length() == 0) {
				return null;
			}
			// An empty property is left out, e.g. size 19 with one black stone at "[dd]" gives
			// "(;SZ[19]AB[dd])".
			String sgf = "(;SZ[" + size + "]" + (ab.length() > 0 ? "AB" + ab : "") + (aw.length() > 0 ? "AW" + aw : "") + ")";
			try {
				JSONObject json = new JSONObject();
				json.put("sgf", sgf);
				String sgfFile = FileHelper.SGFSaveToFile(ShowImageActivity.this, sgf);
				// "sgfpath" is added only when the save returned a non-empty path; "sgf" is always
				// present.
				if (sgfFile.length() > 0) {
					json.put("sgfpath", Uri.fromFile(new File(sgfFile)).toString());
				}
				return json.toString();
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String json) {
			// The buttons are re-enabled on both outcomes, so the user can try again after a
			// failure.
			scanBtn.setEnabled(true);
			gameBtn.setEnabled(true);
			if (json == null) {
				Toast.makeText(ShowImageActivity.this, R.string.show_image_scan_failed, Toast.LENGTH_LONG).show();
				return;
			}
			MainHelper.initBoardSize(getApplicationContext(), 19);
			Intent intent = new Intent(ShowImageActivity.this, game ? ManMachineFireActivity.class : ScanLifeActivity.class);
			intent.putExtra("json", json);
			if (game) {
				// Only the game screen gets type 105 and the scan-game flag; the life screen gets
				// just the JSON.
				intent.putExtra("type", 105);
				intent.putExtra("isscangame", true);
			}
			startActivity(intent);
		}
	}
}
