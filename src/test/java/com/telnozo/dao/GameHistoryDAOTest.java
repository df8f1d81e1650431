/*
 * Checks the game history store against files written by FileHelper: two records are inserted,
 * then listing order, the pending uploads, marking uploads done and deletion run in that order,
 * each step relying on the rows left by the one before.
 */
package com.telnozo.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.telnozo.entity.GameHistory;
import com.telnozo.util.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryDAOTest {

	@Test
	public void recordsListNewestFirstPendingUploadsAndDeleteWithTheirFile() {
		Context ctx = RuntimeEnvironment.getApplication();
		GameHistoryDAO dao = new GameHistoryDAO(ctx);
		String older = FileHelper.SGFSaveToFile(ctx, "(;SZ[19];B[pd])");
		String newer = FileHelper.SGFSaveToFile(ctx, "(;SZ[19];B[dd])");
		// The dates differ, so the order that getAll gives can be checked.
		dao.insert(new GameHistory("2026-01-02", "me", "machine", 350, older, "", 0, 2, 1, 0, 0));
		dao.insert(new GameHistory("2026-03-04", "machine", "me", -150, newer, "", 8, 1, 1, 0, 0));

		ArrayList<GameHistory> all = dao.getAll();
		assertEquals(2, all.size());
		assertEquals(newer, all.get(0).getSgf());
		// Only the older record counts as pending here.
		ArrayList<GameHistory> pending = dao.getAllUpload();
		assertEquals(1, pending.size());
		assertEquals(older, pending.get(0).getSgf());

		// After this, getAll lists a single record, the newer one.
		dao.updateSucAllUploads(pending);
		assertEquals(0, dao.getAllUpload().size());
		assertEquals(1, dao.getAll().size());

		// The record is found by the path that SGFSaveToFile returned, and its file goes with it.
		dao.delete(newer);
		assertEquals(0, dao.getAll().size());
		assertFalse(FileHelper.isFileExist(newer));
	}
}
