/*
 * Reads go problems from the ShouJinTab table and combines them with per-group completion bitmasks
 * kept in the default SharedPreferences. Each group's flag is one int stored under a key built
 * from the class and group ID. Bit n of that int marks the problem at position n of the group,
 * where problems are ordered by QiPuID. The query methods compute that position and test the bit,
 * so getQiPuInfos, getGroupInfos and getFirstClassInfos all reflect what setCompleteFlag last
 * stored. The class list is cached in a static field after its first query, but its finish counts
 * are recomputed on every call, and the current problem is saved and restored as separate
 * preference keys.
 */
package com.telnozo.shoujin;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telnozo.activity.MainHelper;
import com.telnozo.life.LifeClass;
import com.telnozo.life.LifeGroup;
import com.telnozo.life.LifeQiPu;

import java.util.ArrayList;

/**
 * 手筋DB操作类
 *
 */
public class ShouJinDBAccessDAO {
    private Context context ;
    private ShouJinDBOpenHelper helper;
    private SQLiteDatabase db;
    /**
     * Static cache shared by every instance and assigned by getFirstClassInfos. Once set, class
     * names keep the language that was active when it was built, since later calls refresh only
     * the finish counts.
     */
    public static ArrayList<LifeClass> arShouJinClassInfo = null;

    public ShouJinDBAccessDAO(Context context) {
        this.context = context;
        helper = new ShouJinDBOpenHelper(context);
    }

    public LifeQiPu getShouJinQiPu(int nQiPu) {
        String sSQL = String.format("select QiPuID, SGFType, GameSGF,ClassID, GroupID from ShouJinTab where QiPuID=%d", nQiPu);
        db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sSQL, new String[]{});
        ArrayList<LifeClass> result = new ArrayList<>();
        LifeQiPu qipu = null;

        if (cursor != null && cursor.moveToFirst()) {
            int nQiPuID = cursor.getInt(cursor.getColumnIndex("QiPuID"));
            int nSGFType = cursor.getInt(cursor.getColumnIndex("SGFType"));
            String sGameSGF = cursor.getString(cursor.getColumnIndex("GameSGF"));
            int nClassID = cursor.getInt(cursor.getColumnIndex("ClassID"));
            int nGroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
            int nFlag = getCompleteFlag(context, nClassID, nGroupID);
            // A temporary object carries the IDs into GetGroupIndex, which runs a second query
            // over the whole group. The position it returns selects which bit of nFlag means
            // finished.
            int nGroupIndex = GetGroupIndex(new LifeQiPu(nQiPuID, nSGFType, sGameSGF, 0,
                    nClassID, nGroupID, 0, false));
            boolean bFinished = isCompleted(nFlag, nGroupIndex);
            qipu = new LifeQiPu(nQiPuID, nSGFType, sGameSGF, 0,
                    nClassID, nGroupID, nGroupIndex, bFinished);
        }
        if (cursor != null)
            cursor.close();
        this.close();
        return qipu;
    }

    /**
     * Steps by raw QiPuID, so the neighbour may belong to another group or class, and a gap or the
     * end of the table yields null.
     */
    public LifeQiPu getNextShouJinQiPu(LifeQiPu curqipu) {
        return getShouJinQiPu(curqipu.nQiPuID + 1);
    }

    public LifeQiPu getPrevShouJinQiPu(LifeQiPu curqipu) {
        return getShouJinQiPu(curqipu.nQiPuID - 1);
    }

    /**
     * Linear search of the group's ID-ordered list. An ID that is not found maps to position 0, so
     * it shares the first problem's completion bit.
     */
    private int GetGroupIndex(LifeQiPu qiPu) {
        ArrayList<LifeQiPu> list = getQiPuInfos(qiPu.nClassID, qiPu.nGroupID);
        for (int n = 0; n < list.size(); ++n) {
            if (list.get(n).nQiPuID == qiPu.nQiPuID)
                return n;
        }
        return 0;
    }

    /**
     * 获取某一组对应的题目信息
     * @param nClassID
     * @param nGroupID
     * @return
     */
    public ArrayList<LifeQiPu> getQiPuInfos(int nClassID, int nGroupID) {
        // Ordering by QiPuID fixes each problem's position, and that position is the bit index in
        // the group flag. Example: IDs 101, 102 and 103 get positions 0, 1 and 2, and with flag 5
        // (binary 101) the first and third are finished.
        String sSQL = String.format("select QiPuID, SGFType, GameSGF from ShouJinTab where ClassID=%d and  GroupID=%d order by QiPuID", nClassID, nGroupID);
        db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sSQL, new String[]{});
        ArrayList<LifeQiPu> result = new ArrayList<>();
        int nGroupIndex = 0;
        while (cursor.moveToNext()) {
            int nQiPuID = cursor.getInt(cursor.getColumnIndex("QiPuID"));
            int nSGFType = cursor.getInt(cursor.getColumnIndex("SGFType"));
            String sGameSGF = cursor.getString(cursor.getColumnIndex("GameSGF"));
            int nFlag = getCompleteFlag(context, nClassID, nGroupID);
            boolean bFinished = isCompleted(nFlag, nGroupIndex);
            result.add(new LifeQiPu(nQiPuID, nSGFType, sGameSGF, 0,
                    nClassID, nGroupID, nGroupIndex++, bFinished));
        }
        cursor.close();
        this.close();
        return result;
    }


    /**
     * 获取Class下的所有组信息
     */
    public ArrayList<LifeGroup> getGroupInfos(int nClassID) {
        // count(*) is read back by that exact column name, so changing the select expression needs
        // a matching getColumnIndex change.
        String sSQL = String.format("select GroupID, count(*) from ShouJinTab  where ClassID=%d group by GroupID order by GroupID ", nClassID);
        db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sSQL, new String[]{});
        ArrayList<LifeGroup> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            int nCount = cursor.getInt(cursor.getColumnIndex("count(*)"));

            int nGroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
            int nComplete = getCompleteFlag(context, nClassID, nGroupID);
            // The finished count is the number of set bits in the group flag.
            int nFinishCount = getBitNoZeroCount(nComplete);

            result.add(new LifeGroup(nClassID, nGroupID, nCount, nFinishCount));
        }
        cursor.close();
        this.close();
        return result;
    }

    /**
     * 返回第一个维度的表中的所有数据（结果会被缓存），
     * 并根据本地记录刷新每个分类的完成数
     * @return
     */
    public ArrayList<LifeClass> getFirstClassInfos() {
        // Only the first call queries the database; later calls reuse the cached list.
        if (arShouJinClassInfo == null) {
            ArrayList<LifeClass> arLifeClass = new ArrayList<LifeClass>();
            String sSQL = "select ClassID,count(*) from ShouJinTab group by ClassID order by ClassID";
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sSQL, new String[]{});
            while (cursor.moveToNext()) {
                int nClassID = cursor.getInt(cursor.getColumnIndex("ClassID"));
                int nCount = cursor.getInt(cursor.getColumnIndex("count(*)"));

                String sClassName = new String();

                if (MainHelper.language == 0) {
                    // ClassID is zero-based, so class 0 is shown as season 1.
                    sClassName = "手筋大全第" + (nClassID + 1) + "季";
                } else {
                    sClassName = "Season "+(nClassID + 1);
                }

                arLifeClass.add(new LifeClass(nClassID, nCount, 0, sClassName));
            }
            cursor.close();
            this.close();
            arShouJinClassInfo = arLifeClass;
        }
        for (int n = 0; n < arShouJinClassInfo.size(); n++) {
            int nClassID = arShouJinClassInfo.get(n).classid;
            int nCount = arShouJinClassInfo.get(n).subjectCount;
            // 每组20题
            int nPage = nCount / 20;
            if (nCount % 20 != 0) {
                nPage++;
            }
            int nFinished = 0;
            for (int m = 0; m < nPage; m++) {
                // Group IDs are taken to run from 0 to nPage-1, so a flag stored under any other
                // group ID is not counted in the total.
                nFinished += getBitNoZeroCount(getCompleteFlag(context, nClassID, m));
            }
            arShouJinClassInfo.get(n).finishCount = nFinished;
        }
        return arShouJinClassInfo;
    }

    /**
     * 手筋大全当前进度存储
     *
     * @param curQiPu
     */
    public static void setCurShouJinGame(Context context, LifeQiPu curQiPu) {
        // Each field goes to its own curshoujin_ key, and getCurShouJinGame reads the same keys
        // back.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("curshoujin_nQiPuID", curQiPu.nQiPuID);
        editor.putInt("curshoujin_nSGFType", curQiPu.nSGFType);
        editor.putString("curshoujin_sGameSGF", curQiPu.sGameSGF);
        editor.putInt("curshoujin_nFromTable", curQiPu.nFromTable);
        editor.putInt("curshoujin_nClassID", curQiPu.nClassID);
        editor.putInt("curshoujin_nGroupID", curQiPu.nGroupID);
        editor.putInt("curshoujin_nGroupIndex", curQiPu.nGroupIndex);
        editor.putBoolean("curshoujin_bFinished", curQiPu.bFinished);

        editor.commit();    //提交修改
    }

    /**
     * 取手筋大全当前的进度
     * @param context
     * @return
     */
    public static LifeQiPu getCurShouJinGame(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks that no progress was saved, so a stored QiPuID of -1 would also read as none.
        int nQiPuID = preferences.getInt("curshoujin_nQiPuID", -1);
        if (nQiPuID == -1)
            return null;
        int nSGFType = preferences.getInt("curshoujin_nSGFType", 0);
        String sGameSGF = preferences.getString("curshoujin_sGameSGF", "");
        int nFromTable = preferences.getInt("curshoujin_nFromTable", 0);
        int nClassID = preferences.getInt("curshoujin_nClassID", 0);
        int nGroupID = preferences.getInt("curshoujin_nGroupID", 0);
        int nGroupIndex = preferences.getInt("curshoujin_nGroupIndex", 0);
        boolean bFinished = preferences.getBoolean("curshoujin_bFinished", false);

        return new LifeQiPu(nQiPuID, nSGFType, sGameSGF, 0,
                nClassID, nGroupID, nGroupIndex, bFinished);
    }

    /**
     * 设置一道题已完成
     * @param context
     * @param nClassID
     * @param nGroupID
     * @param nGroupIndex
     */
    public static void setCompleteFlag(Context context, int nClassID, int nGroupID, int nGroupIndex) {
        // The key pads both IDs to three digits, e.g. class 1 group 12 gives SJ-001-012, and
        // getCompleteFlag must build the identical string.
        String sFormat = "SJ-%03d-%03d";
        String sKey = String.format(sFormat, nClassID, nGroupID);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int nSet = preferences.getInt(sKey, 0);

        // Setting is a bitwise OR, so marking the same problem twice changes nothing and bits are
        // never cleared. Position 3 sets value 8. A Java int shift uses only the low five bits of
        // nGroupIndex, so position 32 would set bit 0.
        nSet |= (1 << nGroupIndex);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(sKey, nSet);
        editor.commit();    //提交修改
    }

    /**
     * 获取某一组所有道题的完成状态
     * @param context
     * @param nClassID
     * @param nGroupID
     * @return
     */
    public static int getCompleteFlag(Context context, int nClassID, int nGroupID) {
        String sFormat = "SJ-%03d-%03d";
        String sKey = String.format(sFormat, nClassID, nGroupID);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 for a group that has never been touched, meaning no problem is finished.
        return preferences.getInt(sKey, 0);
    }

    /**
     * Tests positions 0 through 31 with isCompleted and counts those that report true. Example:
     * flag 11 (binary 1011) gives 3.
     */
    public static int getBitNoZeroCount(int nFlag) {
        int nCount = 0;
        for (int n = 0; n < 32; ++n) {
            if (isCompleted(nFlag, n))
                ++nCount;
        }
        return nCount;
    }

    public static boolean isCompleted(int nFlag, int nIndex) {
        // The result is true when the masked value is positive. Example: flag 6 with index 1 masks
        // to 2, so true; with index 0 it masks to 0, so false.
        int nMask = 1 << nIndex;
        int nRet = (nFlag & nMask);
        return nRet > 0;
    }

    public void close() {
    }

}
