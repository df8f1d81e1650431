/*
 * Reads a SQLite table of problems, each a game record, grouped by class and group, and builds
 * LifeQiPu, LifeGroup and LifeClass objects for the screens. Progress is kept outside the
 * database, in default SharedPreferences, as one int bitmask per class and group, where bit n
 * marks the n-th problem of that group, counted in QiPuID order, as done. Every query method opens
 * the database through the helper, walks a cursor, closes the cursor, then calls close(). The
 * current problem is also saved to preferences under fixed "curguanzi_" keys so it can be restored
 * later.
 */
package com.telnozo.guanzi;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telnozo.life.LifeClass;
import com.telnozo.life.LifeGroup;
import com.telnozo.life.LifeQiPu;

import java.util.ArrayList;

/**
 *管子数据库对象访问
 */
public class GuanZiDBAccessDAO
{
	/**
	 * Creates the database handles. The db field is reassigned by every query method rather than
	 * opened once.
	 */
	private GuanZiDBOpenHelper helper;

	//课程信息
	public static ArrayList<LifeClass> arGuanZiClassInfo = null;

	private Context context;
	private SQLiteDatabase db;

	public GuanZiDBAccessDAO(Context ctx )
	{
		context = ctx;
		helper = new GuanZiDBOpenHelper(ctx);
	}

	//找到后直接关闭啊
	public LifeQiPu getGuanZiQiPu(int id)
	{
		LifeQiPu qipu = null;
		String selectsql = "select QiPuID, SGFType, GameSGF,ClassID, GroupID from "
			+ "GuanZiTab_Subject" + " where QiPuID=%d";

		String sql = String.format(selectsql, id);
		db = helper.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql,new String[]{});
		ArrayList<LifeQiPu> GuanZitempary = new ArrayList<LifeQiPu>();

		if(cursor!=null && cursor.moveToFirst()){
			int id1 = cursor.getInt(cursor
				.getColumnIndex("QiPuID"));
			int type=cursor.getInt(cursor.getColumnIndex("SGFType"));
			String sGameSgf=cursor.getString(cursor.getColumnIndex("GameSGF"));
			int class_id=cursor.getInt(cursor.getColumnIndex("ClassID"));
			int group_id=cursor.getInt(cursor.getColumnIndex("GroupID"));
			int completeflag=GuanZiDBAccessDAO.getCompleteFlag(context, class_id,group_id);
			int index=GetGroupIndex (new LifeQiPu(id1,type,sGameSgf,0,class_id,
						group_id,0,false));
			boolean finished=GuanZiDBAccessDAO.isCompleted(completeflag,index);

			qipu=new LifeQiPu(id1,type,sGameSgf,0,class_id,
						group_id,index,finished);
		}
		

		if(cursor!=null)
			cursor.close();
		close();

		return qipu;
	}
	public LifeQiPu getNextGuanZiQiPu(LifeQiPu qipu)
	{
		// Steps by raw ID, so the result can belong to another group, or be null when the ID has
		// no row.
		return getGuanZiQiPu(qipu.nQiPuID+1);
	}
	public LifeQiPu getPrevGuanZiQiPu(LifeQiPu qipu)
	{
		return getGuanZiQiPu(qipu.nQiPuID-1);
	}
	/**
	 * Returns the problem's position among its group's rows in QiPuID order. If the ID is not
	 * found, it falls back to 0.
	 */
	private int GetGroupIndex (LifeQiPu qipu)
	{
			 
		ArrayList<LifeQiPu> arIndex = getQiPuInfos(qipu.nClassID,qipu.nGroupID);
		for(int i=0;i<arIndex.size();i++)
		{
			if(arIndex.get(i).nQiPuID==qipu.nQiPuID)
				return i;
		}
		return 0;
	}

	
	//获取某课程某小组的题目
	public ArrayList<LifeQiPu> getQiPuInfos(int  nClassId, int nGroupId)
	{
		String selectsql = "select QiPuID, SGFType, GameSGF from "
			+ "GuanZiTab_Subject" + " where ClassID=%d and  GroupID=%d order by QiPuID";
		String sql = String.format(selectsql, nClassId,nGroupId);
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[]{});
		ArrayList<LifeQiPu> qipu = new ArrayList<LifeQiPu>();
		// Row position, starting at 0. It is also the bit tested in the group's completion mask,
		// so for example the third row checks bit 2.
		int index=0;
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor
				.getColumnIndex("QiPuID"));
			int type=cursor.getInt(cursor.getColumnIndex("SGFType"));
			String sGameSgf=cursor.getString(cursor.getColumnIndex("GameSGF"));
			int completeflag=GuanZiDBAccessDAO.getCompleteFlag(context, nClassId,nGroupId);
			boolean finished=GuanZiDBAccessDAO.isCompleted(completeflag,index);
			qipu.add(new LifeQiPu(id,type,sGameSgf,0,nClassId,
							nGroupId,index,finished));
			index++;
		}

		cursor.close();
		close();


		return qipu;
	}

	//获取.某某 课程中所属的 小组信息
	public ArrayList<LifeGroup> getGroupInfos(int nClassId)
	{

		// One row per GroupID in the class, with its problem count. The finished count is the
		// number of set bits in that group's mask.
		String selectsql = "select GroupID, count(*) from "
			+"GuanZiTab_Subject"+ "  where ClassID=%d group by GroupID order by GroupID ";
		String sql = String.format(selectsql, nClassId);
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[]{});
		ArrayList<LifeGroup> guanzigroup = new ArrayList<LifeGroup>();

		while (cursor.moveToNext()) {
			int catCount = cursor.getInt(cursor
				.getColumnIndex("count(*)"));
			int classid = cursor.getInt(cursor
				.getColumnIndex("GroupID"));
			int completeflag=GuanZiDBAccessDAO.getCompleteFlag(context, nClassId,classid);
			int finishcount=GuanZiDBAccessDAO.getBitNoZeroCount(completeflag);
			guanzigroup.add(new LifeGroup( nClassId,classid, catCount,finishcount));
		}

		cursor.close();
		close();

		return guanzigroup;
	}

	public ArrayList<LifeClass> getFirstClassInfos()
	{
		// The database is read only once. The finish counts below are worked out again on every
		// call, so progress made since the first call is still shown.
		if (arGuanZiClassInfo == null)
		{
			ArrayList<LifeClass> guanziclass = new ArrayList<LifeClass>();

			String selectsql = "select ClassID,count(*),ClassName from " + "GuanZiTab_Subject" + " group by ClassID order by ClassID";
			String sql = selectsql;

			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[]
			{
			});
			while (cursor.moveToNext())
			{
				int classid = cursor.getInt(cursor
					.getColumnIndex("ClassID"));
				int catCount = cursor.getInt(cursor
					.getColumnIndex("count(*)"));
				String name = cursor.getString(cursor
					.getColumnIndex("ClassName"));
				guanziclass.add(new LifeClass(classid, catCount, 0, name));
			}

			cursor.close();
			close();
			arGuanZiClassInfo = guanziclass;
		}
		for (int i = 0; i < arGuanZiClassInfo.size(); i++)
		{
			int classid = arGuanZiClassInfo.get(i).classid;
			int  total= arGuanZiClassInfo.get(i).subjectCount;	
			// 每组 20 道题
			int pagecount=total/20;
			if(total%20!=0)
				pagecount=pagecount+1;
			int finishcount=0;
			for(int k=0;k<pagecount;k++)
			{
				int completeflag=GuanZiDBAccessDAO.getCompleteFlag(context, classid,k);
				finishcount+=GuanZiDBAccessDAO.getBitNoZeroCount(completeflag);
			}
			arGuanZiClassInfo.get(i).finishCount = finishcount;
		}

		return arGuanZiClassInfo;
	}
	
	public void close()
	{
	}

//当前游戏
	public static void setCurGuanZiGame(Context ctx, LifeQiPu qipu)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("curguanzi_nQiPuID", qipu.nQiPuID);
		editor.putInt("curguanzi_nSGFType", qipu.nSGFType);
		editor.putString("curguanzi_sGameSGF", qipu.sGameSGF);
		editor.putInt("curguanzi_nFromTable", qipu.nFromTable);
		editor.putInt("curguanzi_nClassID", qipu.nClassID);
		editor.putInt("curguanzi_nGroupID", qipu.nGroupID);
		editor.putInt("curguanzi_nGroupIndex", qipu.nGroupIndex);
		editor.putBoolean("curguanzi_bFinished",qipu.bFinished);
		editor.commit();
	}

	/**
	 * A saved ID of -1, the default, means no game has been stored and null is returned. The
	 * stored table value is read but not used, and 0 is passed instead.
	 */
	public static LifeQiPu getCurGuanZiGame(Context ctx)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int id = prefs.getInt("curguanzi_nQiPuID", -1);
		if (id == -1)
			return null;
		int type= prefs.getInt("curguanzi_nSGFType", 0);
		String sGameSgf=prefs.getString("curguanzi_sGameSGF", "");
			
		prefs.getInt("curguanzi_nFromTable", 0);
		int class_id=prefs.getInt("curguanzi_nClassID", 0);
		int group_id=prefs.getInt("curguanzi_nGroupID", 0);
		int index=prefs.getInt("curguanzi_nGroupIndex", 0);
		boolean finished=prefs.getBoolean("curguanzi_bFinished", false);
		LifeQiPu qipu=new LifeQiPu(id,type,sGameSgf,0,class_id,group_id,index,finished);
		return qipu;
	}

	//设置第N道题 已经完成。
	public static void setCompleteFlag(Context ctx, int classid, int groupindex, int subjectnumber)
	{

		// The key pads both numbers to three digits, so class 3, group 12 gives "GZ-003-012".
		// getCompleteFlag builds the same key.
		String fname=String.format("GZ-%03d-%03d", classid,groupindex);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int value = prefs.getInt(fname, 0);
		// ORs in the problem's bit, so marking it again changes nothing. For example, a mask of 1
		// with subjectnumber 2 becomes 5.
		value=value|(1 << subjectnumber);
	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(fname, value);
		
		editor.commit();
	}
	public static int getCompleteFlag(Context ctx, int classid, int groupindex)
	{
		String fname=String.format("GZ-%03d-%03d", classid,groupindex);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getInt(fname, 0);
	}

	/**
	 * Counts the set bits by testing positions 0 to 31 with isCompleted. A mask of 5 (binary 101)
	 * gives 2.
	 */
	public static int getBitNoZeroCount(int value)
	{
		int i, bitCount = 0; 

		for (i = 0; i < 32; i++)
	       {
			if(isCompleted(value,i))
				bitCount++;
	        }
		return bitCount;
	}
	//某一道题是否完成 了
	public static boolean isCompleted(int value,int subjectnumber)
	{

		// For subjectnumber 0 to 30 the shift equals subjectnumber. With value 5 and subjectnumber
		// 2, the mask is 4, the shift is 2 and data is 1, so the result is true.
		int shift=Integer.bitCount((1 << subjectnumber)-1);
		int data=((value & (1 << subjectnumber)) >> shift);
		return  (0 < data);
	}
}
