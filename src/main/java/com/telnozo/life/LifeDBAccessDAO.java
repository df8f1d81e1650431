/*
 * Reads problems from one of two SQLite tables and joins them with completion state kept in the
 * default SharedPreferences. Each table, class and group has one int there whose bit i marks the
 * problem at position i of that group in QiPuID order; getQiPuInfos, getGroupInfos and
 * getFirstClassInfos turn those bits into finished flags and counts, and setCompleteFlag sets
 * them. Selector 0 picks LifeTab_Class and any other value picks LifeTab_ZhuanYe, except in
 * getFirstClassInfos, which handles only 0 and 1. Separate curlife_ keys remember one current
 * problem.
 */
package com.telnozo.life;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class LifeDBAccessDAO {
	/**
	 * Every query asks it for a readable database again, and the result is stored in db.
	 */
	private LifeDBOpenHelper helper;
	private SQLiteDatabase db;

	private Context context;

	/**
	 * Opens nothing; the context is kept for the helper and for the preference lookups.
	 */
	public LifeDBAccessDAO(Context context) {
		this.context = context;
		helper = new LifeDBOpenHelper(this.context);
	}

	public void close() {
	}

	/**
	 * Returns the problem with that QiPuID, or null when no row has it. Its group position needs
	 * the whole group, so GetGroupIndex runs a second query before the completion bit can be read.
	 */
	public LifeQiPu getLifeQiPu(int nFromTable, int nQiPuID) {
		String sSqlScript = "";
		if (nFromTable == 0) {
			sSqlScript = String
					.format("select QiPuID, SGFType, GameSGF,ClassID, GroupID from LifeTab_Class where QiPuID=%d",
							nQiPuID);
		} else {
			sSqlScript = String
					.format("select QiPuID, SGFType, GameSGF ,ClassID, GroupID from LifeTab_ZhuanYe where QiPuID=%d",
							nQiPuID);
		}

		this.db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sSqlScript, new String[] {});
		ArrayList<LifeQiPu> result = new ArrayList<LifeQiPu>();
		LifeQiPu lifeQiPu = null;

		if (c != null && c.moveToFirst()) {
			int nQiPuID2 = c.getInt(c.getColumnIndex("QiPuID"));
			int nSGFType = c.getInt(c.getColumnIndex("SGFType"));
			String sGameSGF = c.getString(c.getColumnIndex("GameSGF"));
			int nClassID = c.getInt(c.getColumnIndex("ClassID"));
			int nGroupID = c.getInt(c.getColumnIndex("GroupID"));

			int nCompleteFlag = LifeDBAccessDAO.getCompleteFlag(context,
					nFromTable, nClassID, nGroupID);
			// The temporary object only carries ids; its 0 and false are replaced below. Example:
			// in a group holding QiPuIDs 40, 41 and 42, id 42 gets index 2, so bit 2 decides
			// bFinished.
			int nGroupIndex = this.GetGroupIndex(new LifeQiPu(nQiPuID2, nSGFType,
					sGameSGF, nFromTable, nClassID, nGroupID, 0, false));
			boolean bFinished = isCompleted(nCompleteFlag, nGroupIndex);

			lifeQiPu = new LifeQiPu(nQiPuID2, nSGFType, sGameSGF, nFromTable,
					nClassID, nGroupID, nGroupIndex, bFinished);
		}
		if (c != null) {
			c.close();
		}
		this.close();
		return lifeQiPu;
	}

	/**
	 * Same table, id plus one; the result may sit in another group or class, and is null when no
	 * row has that id.
	 */
	public LifeQiPu getNextLifeQiPu(LifeQiPu oldLifeQiPu) {
		return this.getLifeQiPu(oldLifeQiPu.nFromTable, (oldLifeQiPu.nQiPuID + 1));
	}

	public LifeQiPu getPrevLifeQiPu(LifeQiPu oldLifeQiPu) {
		return this.getLifeQiPu(oldLifeQiPu.nFromTable, (oldLifeQiPu.nQiPuID - 1));
	}

	// 获取当前局，在本组的第几局
	private int GetGroupIndex(LifeQiPu curLifeQiPu) {
		// The index is the place in QiPuID order, which is the same numbering as the completion
		// bits; an id not in the group yields 0.
		ArrayList<LifeQiPu> theGroupQiPuList = this.getQiPuInfos(
				curLifeQiPu.nFromTable, curLifeQiPu.nClassID,
				curLifeQiPu.nGroupID);
		for (int ii = 0; ii < theGroupQiPuList.size(); ii++) {
			LifeQiPu lifeQiPu = theGroupQiPuList.get(ii);
			if (lifeQiPu.nQiPuID == curLifeQiPu.nQiPuID) {
				return ii;
			}
		}

		return 0;
	}

	/*
	 * 获得 指定小组的期谱组信息
	 */
	public ArrayList<LifeQiPu> getQiPuInfos(int TableIndex, int classID,
			int groupID) {
		// Returns the group's problems in QiPuID order, each with its position and matching bit;
		// an unknown class or group gives an empty list.
		String sSqlScript;
		if (TableIndex == 0) {
			sSqlScript = String
					.format("select QiPuID, SGFType, GameSGF from LifeTab_Class where ClassID=%d and  GroupID=%d order by QiPuID",
							classID, groupID);
		} else {
			sSqlScript = String
					.format("select QiPuID, SGFType, GameSGF from LifeTab_ZhuanYe where ClassID=%d and  GroupID=%d order by QiPuID",
							classID, groupID);
		}

		this.db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sSqlScript, new String[] {});
		ArrayList<LifeQiPu> result = new ArrayList<LifeQiPu>();
		// Advances once per row, so it always equals the bit that isCompleted tests for the
		// current row.
		int nGroupIndex = 0;
		while (c.moveToNext()) {
			int nQiPuID = c.getInt(c.getColumnIndex("QiPuID"));
			int nSGFType = c.getInt(c.getColumnIndex("SGFType"));
			String sGameSGF = c.getString(c.getColumnIndex("GameSGF"));

			int nCompleteFlag = LifeDBAccessDAO.getCompleteFlag(context,
					TableIndex, classID, groupID);
			boolean bFinished = isCompleted(nCompleteFlag, nGroupIndex);

			LifeQiPu lifeQiPu = new LifeQiPu(nQiPuID, nSGFType, sGameSGF,
					TableIndex, classID, groupID, nGroupIndex, bFinished);
			result.add(lifeQiPu);

			nGroupIndex++;
		}
		c.close();
		this.close();
		return result;
	}

	/*
	 * 查询指定类别的小组信息(通过ClassID 获得当前ClassID中的各组信息)
	 */
	public ArrayList<LifeGroup> getGroupInfos(int TableIndex, int classID) {
		// Builds one LifeGroup per GroupID present in the class, in GroupID order, with its row
		// count and the number of set bits in its flag.
		String sSqlScript;
		if (TableIndex == 0) {
			sSqlScript = String
					.format("select GroupID, count(*) from LifeTab_Class  where ClassID=%d group by GroupID order by GroupID ",
							classID);
		} else {
			sSqlScript = String
					.format("select GroupID,count(*) from LifeTab_ZhuanYe  where ClassID=%d group by GroupID order by GroupID",
							classID);
		}
		this.db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sSqlScript, new String[] {});
		ArrayList<LifeGroup> result = new ArrayList<LifeGroup>();
		while (c.moveToNext()) {
			// The count column is read by its expression text, which must match the select list.
			int subjectCount = c.getInt(c.getColumnIndex("count(*)"));
			int groupID = c.getInt(c.getColumnIndex("GroupID"));

			int nCompleteFlag = LifeDBAccessDAO.getCompleteFlag(context,
					TableIndex, classID, groupID);
			int finishCount = LifeDBAccessDAO
					.getBitNoZeroCount(nCompleteFlag);

			LifeGroup lifeGroup = new LifeGroup(classID, groupID,
					subjectCount, finishCount);
			result.add(lifeGroup);
		}
		c.close();
		this.close();
		return result;
	}

	// 表缓冲数据
	public static ArrayList<LifeClass> arLifeClassInfo_Phase; // 按照列别的阶段棋谱
	public static ArrayList<LifeClass> arLifeClassInfo_Zhuanye; // 按照列别的专业棋谱

	/**
	 * Loads the class list for selector 0 or 1 on the first call, then recomputes each finishCount
	 * from preferences on every call; any other selector returns null.
	 */
	public ArrayList<LifeClass> getFirstClassInfos(int TableIndex) {
		if ((TableIndex == 0 && arLifeClassInfo_Phase == null)
				|| (TableIndex == 1 && arLifeClassInfo_Zhuanye == null)) {
			String sSqlScript;
			ArrayList<LifeClass> result = new ArrayList<LifeClass>();

			this.db = helper.getReadableDatabase();

			if (TableIndex == 0) {
				sSqlScript = "select ClassID,count(*),ClassName from LifeTab_Class group by ClassID order by ClassID";
			} else {
				sSqlScript = "select ClassID, count(*),ClassName from LifeTab_ZhuanYe group by ClassID order by ClassID";
			}

			Cursor c = db.rawQuery(sSqlScript, new String[] {});
			while (c.moveToNext()) {
				int classid = c.getInt(c.getColumnIndex("ClassID"));
				int subjectCount = c.getInt(c.getColumnIndex("count(*)"));
				String className = c.getString(c.getColumnIndex("ClassName"));

				LifeClass lifeClass = new LifeClass(classid,
						subjectCount, 0, className);
				result.add(lifeClass);
			}
			c.close();

			this.close();

			// 数据加入到缓冲中
			if (TableIndex == 0) {
				LifeDBAccessDAO.arLifeClassInfo_Phase = result; // 缓冲数据
			} else if (TableIndex == 1) {
				LifeDBAccessDAO.arLifeClassInfo_Zhuanye = result; // 缓冲数据
			}
		}

		if (TableIndex == 0) {
			for (int ii = 0; ii < LifeDBAccessDAO.arLifeClassInfo_Phase.size(); ii++) {
				int nClassid = LifeDBAccessDAO.arLifeClassInfo_Phase.get(ii).classid;
				int nSubjectCount = LifeDBAccessDAO.arLifeClassInfo_Phase.get(ii).subjectCount;
				// Groups hold 20 problems each, are numbered from 0, and the count is rounded up:
				// 45 problems give 2 plus 1, so groups 0 to 2 are summed.
				int nTotalGruopCount = nSubjectCount / 20; // 一共的小组数量
				if (nSubjectCount % 20 != 0) {
					nTotalGruopCount = nTotalGruopCount + 1;
				}
				int nTotalFinishCount = 0;
				for (int nGroupID = 0; nGroupID < nTotalGruopCount; nGroupID++) {
					int nGroupCompleteFlag = LifeDBAccessDAO.getCompleteFlag(context,
							TableIndex, nClassid, nGroupID);
					int nGroupFinishCount = LifeDBAccessDAO
							.getBitNoZeroCount(nGroupCompleteFlag);
					nTotalFinishCount += nGroupFinishCount;
				}

				// Writes into the cached object, so lists returned earlier show the new count too.
				LifeDBAccessDAO.arLifeClassInfo_Phase.get(ii).finishCount = nTotalFinishCount;
			}

			return LifeDBAccessDAO.arLifeClassInfo_Phase;
		} else if (TableIndex == 1) {
			for (int ii = 0; ii < LifeDBAccessDAO.arLifeClassInfo_Zhuanye.size(); ii++) {
				int nClassid = LifeDBAccessDAO.arLifeClassInfo_Zhuanye.get(ii).classid;
				int nSubjectCount = LifeDBAccessDAO.arLifeClassInfo_Zhuanye.get(ii).subjectCount;
				int nTotalGruopCount = nSubjectCount / 20; // 一共的小组数量
				if (nSubjectCount % 20 != 0) {
					nTotalGruopCount = nTotalGruopCount + 1;
				}
				int nTotalFinishCount = 0;
				for (int nGroupID = 0; nGroupID < nTotalGruopCount; nGroupID++) {
					int nGroupCompleteFlag = LifeDBAccessDAO.getCompleteFlag(context,
							TableIndex, nClassid, nGroupID);
					int nGroupFinishCount = LifeDBAccessDAO
							.getBitNoZeroCount(nGroupCompleteFlag);

					nTotalFinishCount += nGroupFinishCount;
				}

				LifeDBAccessDAO.arLifeClassInfo_Zhuanye.get(ii).finishCount = nTotalFinishCount;
			}

			return LifeDBAccessDAO.arLifeClassInfo_Zhuanye;
		}

		return null;
	}

	/**
	 * 根据指定期谱的信息, 把当前期谱保存
	 */
	public static void setCurLifeGame(Context context, LifeQiPu curLifeQiPu) {
		// commit writes synchronously, so getCurLifeGame sees these values once this returns.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("curlife_nQiPuID", curLifeQiPu.nQiPuID);
		editor.putInt("curlife_nSGFType", curLifeQiPu.nSGFType);
		editor.putString("curlife_sGameSGF", curLifeQiPu.sGameSGF);
		editor.putInt("curlife_nFromTable", curLifeQiPu.nFromTable);
		editor.putInt("curlife_nClassID", curLifeQiPu.nClassID);
		editor.putInt("curlife_nGroupID", curLifeQiPu.nGroupID);
		editor.putInt("curlife_nGroupIndex", curLifeQiPu.nGroupIndex);
		editor.putBoolean("curlife_bFinished", curLifeQiPu.bFinished);

		editor.commit();
	}

	public static LifeQiPu getCurLifeGame(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// -1 means nothing is saved; the other fields fall back to 0, empty text and false.
		int nQiPuID = preferences.getInt("curlife_nQiPuID", -1);
		if (nQiPuID == -1) {
			return null;
		} else {
			int nSGFType = preferences.getInt("curlife_nSGFType", 0);
			String sGameSGF = preferences.getString("curlife_sGameSGF", "");
			int nFromTable = preferences.getInt("curlife_nFromTable", 0);
			int nClassID = preferences.getInt("curlife_nClassID", 0);
			int nGroupID = preferences.getInt("curlife_nGroupID", 0);
			int nGroupIndex = preferences.getInt("curlife_nGroupIndex", 0);
			boolean bFinished = preferences.getBoolean("curlife_bFinished", false);

			LifeQiPu curLifeQiPu = new LifeQiPu(nQiPuID, nSGFType, sGameSGF,
					nFromTable, nClassID, nGroupID, nGroupIndex, bFinished);
			return curLifeQiPu;
		}
	}

	// 设置指定位置已完成标识
	public static void setCompleteFlag(Context context, int nFromTable,
			int nClassID, int nGroupID, int nLifeBit) {
		// Ids are zero-padded to three digits, e.g. table 0, class 2, group 5 gives 000-002-005;
		// getCompleteFlag builds the same key.
		String sTheConfigID = String.format("%03d-%03d-%03d", nFromTable,
				nClassID, nGroupID);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The new bit is ORed onto the stored value, which keeps earlier completions: stored 1
		// with nLifeBit 3 gives 1 | 8 = 9.
		int nCompleteFlag = preferences.getInt(sTheConfigID, 0); // 获得原配置
		// 设置当前标识
		nCompleteFlag = (1 << nLifeBit) | nCompleteFlag;
		// 保存配置
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(sTheConfigID, nCompleteFlag);
		editor.commit();
	}

	//  取得某一组期谱的完成标识
	public static int getCompleteFlag(Context context, int nFromTable,
			int nClassID, int nGroupID) {
		String sTheConfigID = String.format("%03d-%03d-%03d", nFromTable,
				nClassID, nGroupID);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key reads as 0, meaning nothing in that group is finished.
		int nCompleteFlag = preferences.getInt(sTheConfigID, 0); // 获得原配置

		return nCompleteFlag;
	}

	/*
	 * 统计完成标识中为 1 的位数(即已完成的局数)
	 */
	public static int getBitNoZeroCount(int lifeListBit) {
		// Tests bits 0 to 31 through isCompleted and counts the matches; flag 9 (binary 1001)
		// gives 2.
		int count = 0;
		for (int ii = 0; ii < 32; ii++) {
			if (LifeDBAccessDAO.isCompleted(lifeListBit, ii) == true)
				count++; // 对于完成数量加1
		}

		return count;
	}

	/*
	 * 判断指定的某一位是 1 还是 0
	 */
	public static boolean isCompleted(int nCompleteFlag, int nGroupIndex) {
		// Flag 9 with index 3 masks to 8, which is true; with index 1 it masks to 0, which is
		// false.
		boolean bGroupFinished = ((nCompleteFlag & (1 << nGroupIndex)) > 0);

		return (bGroupFinished);
	}

}
