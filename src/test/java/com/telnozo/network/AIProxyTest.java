package com.telnozo.network;

import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.content.Intent;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.entity.PointModel;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.web.WebStandIn;

/** The computer's moves that GameEngine asks of the AI proxy (MainHelper.getaiproxydomain()). */
@RunWith(RobolectricTestRunner.class)
public class AIProxyTest {

	/** Starts a game of the AI menu's type as black, plays (4, 4) and returns where the machine's white stone went. */
	private static int machineReply(int type) throws Exception {
		Activity screen = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ManMachineFireActivity.class).putExtra("type", type));
		ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.startbtn) != null).reduce((a, b) -> b).get()
				.findViewById(R.id.startbtn).performClick();
		PointModel p = TelnozoUtil.crossPoints[4][4];
		((ChessBoard) screen.findViewById(R.id.qipan)).doHit(p.getX(), p.getY());
		int[] white = {0};
		until(() -> (white[0] = stone(1)) != 0);
		return white[0];
	}

	private static int stone(int color) {
		for (int x = 1; x <= MainHelper.WYLINES; x++)
			for (int y = 1; y <= MainHelper.WYLINES; y++) {
				PointModel p = TelnozoUtil.crossPoints[x][y];
				if (p.isInUse() && p.getChess().color == color) return p.getWcoord();
			}
		return 0;
	}

	/** The machine plays the first move of the answer it was given at this path of the proxy. */
	private static void playsTheAnswer(int type, String path) throws Exception {
		String before = WebStandIn.lastAnswer(path);
		int reply = machineReply(type);
		String answer = WebStandIn.lastAnswer(path);
		assertNotSame(before, answer);
		assertEquals(new JSONObject(answer).getJSONArray("moves").getJSONObject(0).getInt("coord"), reply);
	}

	@Test
	public void theMachinePlaysTheMoveTheProxyAnswers() throws Exception {
		AppHost.startMain();
		playsTheAnswer(100, "/flask/v1/app/aiapp2");
		playsTheAnswer(102, "/flask/v1/app/kainn");
	}
}
