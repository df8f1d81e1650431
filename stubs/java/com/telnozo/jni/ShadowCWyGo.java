// Stand-in for the native library "telnozo" behind com.telnozo.jni.CWyGo: the rules of Go (moves,
// captures, suicide and simple ko, undo, setup steps, SGF load/save, area count with dead-stone
// marks, a status judgement) and a plain legal-move generator, as a Robolectric shadow.
package com.telnozo.jni;

import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.SearchNode;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.jni.common.WYUCTNode;
import com.telnozo.jni.common.WYUCTNodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The board is a flat array of (n+2)² points with a ring of -1 around it; inside, 0 is empty, 1
 * white and 2 black. A point is x*d+y with d = n+2, and 0 means pass; on 19x19 (d = 21), x = 4, y
 * = 4 gives 88, which sgf writes as "dd". Each played step is stored with its captured points and
 * the previous ko point, so RependMove can restore the board exactly. The added and deleted lists
 * hold only the change made by the last Move, RependMove or Start, for the GetCurStep getters.
 * Type bit 64 marks a setup stone, which is saved as AB/AW and left out of GetRealStepCount, and
 * bit 8 marks a pass. init must run before any other call, since reset is what allocates the
 * board; scoring then floods each empty region after marked dead groups are turned to the other
 * colour.
 */
@Implements(CWyGo.class)
public class ShadowCWyGo {

	private static class Step { StepInfo info; List<Integer> cap; int prevKo; }

	private int n, d, next, ko;
	private int[] b;
	private final List<Step> steps = new ArrayList<>();
	private final List<ChangedStone> added = new ArrayList<>(), deleted = new ArrayList<>();
	private final Random random = new Random();

	@Implementation protected static void InitAIWeight(String strPath) {}

	@Implementation protected static void InitEngine(int threadNum) {}

	@Implementation protected synchronized void init(int wyid, int ibsize) { reset(ibsize); }

	@Implementation protected synchronized void destory(int wyid) { reset(n); }

	private void reset(int size) {
		n = size; d = size + 2; next = 2; ko = -1;
		b = new int[d * d];
		for (int c = 0; c < b.length; c++) b[c] = c / d == 0 || c / d == d - 1 || c % d == 0 || c % d == d - 1 ? -1 : 0;
		steps.clear(); added.clear(); deleted.clear();
	}

	@Implementation
	protected synchronized boolean Start(int iDeskSize, int iHandicap, int iNextColor, int iGameCode, String strBaseBoardMoves, boolean bSwitchChiness) {
		reset(n);
		boolean ok = strBaseBoardMoves == null || strBaseBoardMoves.isEmpty() || load(strBaseBoardMoves);
		// Callers pass the mode as iNextColor (1 = handicap start) and the handicap as iGameCode.
		if (iNextColor == 1 && iGameCode >= 2) {
			int e = n >= 13 ? 4 : 3, f = n + 1 - e, m = (n + 1) / 2, k = Math.min(iGameCode, 9), sides = k >= 5 && k % 2 == 1 ? k - 1 : k;
			int[][] star = {{f, e}, {e, f}, {f, f}, {e, e}, {e, m}, {f, m}, {m, e}, {m, f}};
			for (int i = 0; i < sides; i++) play(star[i][0] * d + star[i][1], 2, 65);
			if (sides < k) play(m * d + m, 2, 65);
		}
		added.clear(); deleted.clear();
		added.addAll(stones());
		return ok;
	}

	@Implementation
	protected synchronized boolean Start(int iDeskSize, int iHandicap, int iNextColor, int iGameCode, StepInfo[] oUFuPanInfo, int iMovesCount) {
		reset(n);
		for (int i = 0; i < iMovesCount; i++) play(oUFuPanInfo[i].m_wCoord, oUFuPanInfo[i].m_nColor, oUFuPanInfo[i].m_nType);
		added.clear(); deleted.clear();
		added.addAll(stones());
		return true;
	}

	@Implementation
	protected boolean StartEx(int iDeskSize, int iHandicap, int iNextColor, int iSinceStep, short[] pMoves, int iMoveCount) { return false; }

	@Implementation
	protected synchronized int Move(short wCoord, int iMoveColor) {
		int before = steps.size();
		if (!play(wCoord, next, iMoveColor)) return -1;
		added.clear(); deleted.clear();
		Step s = steps.get(before);
		if (s.info.m_wCoord != 0) added.add(new ChangedStone(s.info.m_wCoord, s.info.m_nColor));
		for (int k : s.cap) deleted.add(new ChangedStone((short) k, 3 - s.info.m_nColor));
		return s.cap.size();
	}

	/** Plays one step of the given colour; a pass when the coordinate is 0 or the type has the pass flag. */
	private boolean play(int c, int color, int type) {
		boolean pass = c == 0 || (type & 8) != 0;
		if (!pass && !legal(c, color)) return false;
		Step s = new Step();
		s.prevKo = ko;
		s.cap = pass ? new ArrayList<>() : place(c, color);
		ko = s.cap.size() == 1 && liberties(c) == 1 && group(c, null).size() == 1 ? s.cap.get(0) : -1;
		s.info = new StepInfo((short) (pass ? 0 : c), color, type, (short) ko, steps.size());
		steps.add(s);
		next = 3 - color;
		return true;
	}

	private boolean legal(int c, int color) {
		if (c <= 0 || c >= b.length || b[c] != 0 || (c == ko && color == next)) return false;
		List<Integer> cap = place(c, color);
		boolean ok = !cap.isEmpty() || liberties(c) > 0;
		unplace(c, color, cap);
		return ok;
	}

	private List<Integer> place(int c, int color) {
		b[c] = color;
		List<Integer> cap = new ArrayList<>();
		for (int nb : nbrs(c))
			if (b[nb] == 3 - color && liberties(nb) == 0)
				for (int k : group(nb, null)) { b[k] = 0; cap.add(k); }
		return cap;
	}

	private void unplace(int c, int color, List<Integer> cap) {
		b[c] = 0;
		for (int k : cap) b[k] = 3 - color;
	}

	private int[] nbrs(int c) { return new int[]{c - 1, c + 1, c - d, c + d}; }

	private List<Integer> group(int c, Set<Integer> libs) {
		List<Integer> g = new ArrayList<>();
		Set<Integer> seen = new HashSet<>();
		g.add(c); seen.add(c);
		for (int i = 0; i < g.size(); i++)
			for (int nb : nbrs(g.get(i)))
				if (b[nb] == b[c] && seen.add(nb)) g.add(nb);
				else if (b[nb] == 0 && libs != null) libs.add(nb);
		return g;
	}

	private int liberties(int c) {
		Set<Integer> libs = new HashSet<>();
		group(c, libs);
		return libs.size();
	}

	private List<ChangedStone> stones() {
		List<ChangedStone> l = new ArrayList<>();
		for (int c = 0; c < b.length; c++) if (b[c] > 0) l.add(new ChangedStone((short) c, b[c]));
		return l;
	}

	@Implementation
	protected synchronized void RependMove() {
		if (steps.isEmpty()) return;
		Step s = steps.remove(steps.size() - 1);
		int c = s.info.m_wCoord, color = s.info.m_nColor;
		added.clear(); deleted.clear();
		if (c != 0) { b[c] = 0; deleted.add(new ChangedStone((short) c, color)); }
		for (int k : s.cap) { b[k] = 3 - color; added.add(new ChangedStone((short) k, 3 - color)); }
		ko = s.prevKo;
		next = color;
	}

	@Implementation protected synchronized int GetCurrentStep() { return steps.size(); }

	@Implementation protected synchronized int GetNextMoveColor() { return next; }

	@Implementation
	protected synchronized int GetCurrentMoveColor() { return steps.isEmpty() ? 0 : steps.get(steps.size() - 1).info.m_nColor; }

	@Implementation
	protected synchronized short GetCurMoveCoord() { return steps.isEmpty() ? 0 : steps.get(steps.size() - 1).info.m_wCoord; }

	@Implementation
	protected synchronized StepInfo[] GetStepInfo() {
		StepInfo[] r = new StepInfo[steps.size()];
		for (int i = 0; i < r.length; i++) {
			StepInfo t = steps.get(i).info;
			r[i] = new StepInfo(t.m_wCoord, t.m_nColor, t.m_nType, t.m_wKoPos, t.m_nStep);
		}
		return r;
	}

	@Implementation protected StepInfo[] GetAllStepInfo() { return GetStepInfo(); }

	@Implementation
	protected synchronized int GetRealStepCount() {
		int r = 0;
		for (Step s : steps) if ((s.info.m_nType & 64) == 0) r++;
		return r;
	}

	@Implementation
	protected synchronized int GetColor(short wCoord) { return wCoord < 0 || wCoord >= b.length ? -1 : b[wCoord]; }

	@Implementation
	protected synchronized int GetLiberty(short wCoord) { return GetColor(wCoord) > 0 ? liberties(wCoord) : 0; }

	@Implementation
	protected synchronized int GetBeKilledStoneCount(int iColor) {
		int r = 0;
		for (Step s : steps) if (s.info.m_nColor == 3 - iColor) r += s.cap.size();
		return r;
	}

	@Implementation
	protected synchronized boolean CanMove(short wCoord, int iMoveColor) { return wCoord == 0 || legal(wCoord, iMoveColor); }

	@Implementation protected synchronized ChangedStone[] GetCurrAllStones() { return stones().toArray(new ChangedStone[0]); }

	@Implementation protected synchronized ChangedStone[] GetCurStepAddStones() { return added.toArray(new ChangedStone[0]); }

	@Implementation protected synchronized ChangedStone[] GetCurStepDeleteStones() { return deleted.toArray(new ChangedStone[0]); }

	private String sgf(int c) { return c == 0 ? "" : "" + (char) ('a' + c / d - 1) + (char) ('a' + c % d - 1); }

	private int coord(String v) {
		if (v.length() < 2) return 0;
		int x = v.charAt(0) - 'a' + 1, y = v.charAt(1) - 'a' + 1;
		return x < 1 || x > n || y < 1 || y > n ? 0 : x * d + y;
	}

	/** Reads the main line of an SGF file: SZ, AB/AW as setup steps, B/W as moves. */
	private boolean load(String path) {
		try {
			String s = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			StringBuilder id = new StringBuilder();
			boolean afterValue = false;
			for (int i = Math.max(0, s.indexOf('(')); i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch == ')') break;
				if (ch == ';') { id.setLength(0); afterValue = false; }
				else if (Character.isUpperCase(ch)) { if (afterValue) id.setLength(0); afterValue = false; id.append(ch); }
				else if (ch == '[') {
					StringBuilder v = new StringBuilder();
					for (i++; i < s.length() && s.charAt(i) != ']'; i++) v.append(s.charAt(s.charAt(i) == '\\' ? ++i : i));
					afterValue = true;
					String p = id.toString(), val = v.toString().trim();
					if (p.equals("SZ")) reset(Integer.parseInt(val.split(":")[0]));
					else if (p.equals("AB") || p.equals("AW")) { if (coord(val) != 0) play(coord(val), p.equals("AB") ? 2 : 1, 65); }
					else if (p.equals("B") || p.equals("W")) play(coord(val), p.equals("B") ? 2 : 1, coord(val) == 0 ? 9 : 1);
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	@Implementation
	protected synchronized boolean Save(String strFullFilePath) {
		StringBuilder sb = new StringBuilder("(;GM[1]FF[4]CA[UTF-8]SZ[" + n + "]"), ab = new StringBuilder(), aw = new StringBuilder();
		boolean inSetup = true;
		for (Step s : steps) {
			StepInfo t = s.info;
			if ((t.m_nType & 64) != 0) {
				if (!inSetup) { sb.append(';'); inSetup = true; }
				if (t.m_wCoord != 0) (t.m_nColor == 2 ? ab : aw).append('[').append(sgf(t.m_wCoord)).append(']');
				continue;
			}
			flush(sb, ab, aw);
			inSetup = false;
			sb.append(';').append(t.m_nColor == 2 ? "B[" : "W[").append(sgf(t.m_wCoord)).append(']');
		}
		flush(sb, ab, aw);
		try {
			Files.write(Paths.get(strFullFilePath), sb.append(")\n").toString().getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void flush(StringBuilder sb, StringBuilder ab, StringBuilder aw) {
		if (ab.length() > 0) sb.append("AB").append(ab);
		if (aw.length() > 0) sb.append("AW").append(aw);
		ab.setLength(0); aw.setLength(0);
	}

	/** Owner of each point (2, 1, 0 shared) after the marks: dead stones count for the other side. */
	private int[] area(ShuZiSetHealth[] marks, int count, Set<Integer> dead) {
		for (int i = 0; marks != null && i < Math.min(count, marks.length); i++) {
			if (marks[i] == null || GetColor(marks[i].wSetCoord) <= 0) continue;
			for (int k : group(marks[i].wSetCoord, null)) if (marks[i].nSetHealth == 0) dead.add(k); else dead.remove(k);
		}
		int[] e = b.clone();
		for (int k : dead) e[k] = 3 - b[k];
		int[] own = e.clone();
		boolean[] seen = new boolean[e.length];
		for (int c = 0; c < e.length; c++) {
			if (e[c] != 0 || seen[c]) continue;
			List<Integer> region = new ArrayList<>();
			int borders = 0;
			region.add(c); seen[c] = true;
			for (int i = 0; i < region.size(); i++)
				for (int nb : nbrs(region.get(i)))
					if (e[nb] > 0) borders |= 1 << e[nb];
					else if (e[nb] == 0 && !seen[nb]) { seen[nb] = true; region.add(nb); }
			for (int k : region) own[k] = borders == 2 ? 1 : borders == 4 ? 2 : 0;
		}
		return own;
	}

	@Implementation
	protected synchronized int ShuZi_Chinese(boolean bNotRecognitionEyeByHealth, short[] eyes, ShuZiSetHealth[] hsoblackHealths, int iBlackSize) {
		int[] own = area(hsoblackHealths, iBlackSize, new HashSet<>());
		int black = 0, white = 0;
		for (int c = 0; c < own.length; c++) {
			if (b[c] < 0) continue;
			if (c < eyes.length) eyes[c] = (short) own[c];
			if (own[c] == 2) black++; else if (own[c] == 1) white++;
		}
		return 50 * (black - white) - 375;
	}

	@Implementation
	protected synchronized JudgeCurStatus JudgeCurStatus(ShuZiSetHealth[] hsoblackHealths, int iBlackSize) {
		Set<Integer> dead = new HashSet<>();
		int[] own = area(hsoblackHealths, iBlackSize, dead);
		List<Short> bMu = new ArrayList<>(), wMu = new ArrayList<>(), bDead = new ArrayList<>(), wDead = new ArrayList<>();
		for (int c = 0; c < own.length; c++) {
			if (b[c] == 0 && own[c] > 0) (own[c] == 2 ? bMu : wMu).add((short) c);
			if (dead.contains(c)) (b[c] == 2 ? bDead : wDead).add((short) c);
		}
		int bKilled = GetBeKilledStoneCount(2), wKilled = GetBeKilledStoneCount(1);
		JudgeCurStatus j = new JudgeCurStatus(100 * (bMu.size() + wKilled + 2 * wDead.size()), bKilled, shorts(bMu), new short[0],
				new short[0], new short[0], shorts(wDead), new short[0], 100 * (wMu.size() + bKilled + 2 * bDead.size()), wKilled,
				shorts(wMu), new short[0], new short[0], new short[0], shorts(bDead), new short[0]);
		j.curmovecolor = next;
		j.curwhiteLead = (j.nWhiteTotalValue - j.nBlackTotalValue) / 100f + 7.5f;
		j.curwinrate = (float) (1 / (1 + Math.exp((next == 2 ? j.curwhiteLead : -j.curwhiteLead) / 10)));
		return j;
	}

	private static short[] shorts(List<Short> l) {
		short[] r = new short[l.size()];
		for (int i = 0; i < r.length; i++) r[i] = l.get(i);
		return r;
	}

	/** A legal move that fills no own one-point eye: a capture or an atari escape first, else random; 0 = pass. */
	private int generate(int color) {
		List<Integer> best = new ArrayList<>();
		int bestScore = Integer.MIN_VALUE;
		for (int c = d; c < b.length - d; c++) {
			if (!legal(c, color)) continue;
			boolean eye = true;
			int saved = 0;
			for (int nb : nbrs(c)) {
				eye &= b[nb] == color || b[nb] < 0;
				if (b[nb] == color && liberties(nb) == 1) saved += group(nb, null).size();
			}
			if (eye) continue;
			List<Integer> cap = place(c, color);
			int libs = liberties(c);
			unplace(c, color, cap);
			int score = libs == 1 && cap.isEmpty() ? -1 : 2 * cap.size() + (libs > 1 ? saved : 0);
			if (score > bestScore) { best.clear(); bestScore = score; }
			if (score == bestScore) best.add(c);
		}
		return best.isEmpty() ? 0 : best.get(random.nextInt(best.size()));
	}

	@Implementation
	protected synchronized SearchNode[] GenNextMove(int iNextColor, float timeout) {
		return new SearchNode[]{new SearchNode(generate(iNextColor), 1, 0.5f, 0, "", 1, 1, 0, 0.5f, 0)};
	}

	@Implementation protected synchronized SearchNode[] GenNextMove_Weak() { return GenNextMove(next, 0); }

	@Implementation
	protected synchronized WYUCTNode[] UCTSearch(int iNextColor, int simTotalNumber, int simMaxDepth) {
		return WYUCTNodes.of(generate(iNextColor), iNextColor);
	}
}
