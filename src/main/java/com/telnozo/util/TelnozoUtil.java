/*
 * Utility routines shared across the app, grouped into four areas: SGF game records, board
 * geometry for zooming, counters and login state persisted in default SharedPreferences, and
 * one-time loading of the native board-scan and AI networks. The SGF helpers parse a record into
 * an SGFTree and then read its root and move nodes. They convert two-letter coordinates through
 * Coord, and can collect every stone into the shared sgfAllMoves set. getSGFStoneArea turns that
 * set into a bounding rectangle of board lines. getWYGoStonesRect and getSuitAmpRatio then turn
 * the rectangle into a square pixel region and a zoom factor. The preference helpers pair get and
 * add/set methods on the same keys, and several daily counters reset when the stored yyyymmdd
 * value differs from today's.
 */
package com.telnozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.GameHistory;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.entity.PointModel;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.BoardDetect;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.KTelnoZoAI;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;

import jagoclient.board.Action;
import jagoclient.board.SGFTree;
import jagoclient.board.TreeNode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import rene.util.list.ListElement;

public class TelnozoUtil {
    public static PointModel[][] crossPoints = new PointModel[21][21];
    /**
     * Set to true by InitScanWeight after the board-scan network loads, so later calls return at
     * once instead of loading it again.
     */
    static public boolean bScanBoardModelLoaded = false;
    /**
     * Set to true by InitKataWeight after the AI network loads; it guards against a second load in
     * the same way.
     */
    static public boolean bKataGoModelLoaded = false;
    static public boolean isInNetworkFire = false;
    static public boolean quitFromNetWorkFire = false;
    /**
     * Both bounds are exclusive, so valid ids run from 10001 to 999999999.
     */
    static public boolean IsValidUserID(int id){
        return  id >10000 && id < 1000000000;
    }

    /**
     * Each digit gets its own one-character red span and all other characters keep the default
     * colour; for "10:05" spans cover indexes 0, 1, 3 and 4.
     */
    public static SpannableStringBuilder setNumColor(String time){
        SpannableStringBuilder builder = new SpannableStringBuilder(time);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色   
        for (int i = 0;i < time.length(); i ++ ){
            char character = time.charAt(i);
            if( '0'<= character && character <= '9' ){
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);  
                builder.setSpan(redSpan, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } 
        return builder;
    }

    /**
     * Whole seconds since the epoch, narrowed to int; the login and signature timestamps below use
     * the same unit.
     */
    public static int GetTimeNow(){
        return (int) (System.currentTimeMillis()/1000); 
    }
    
    /**
     * Squared Euclidean distance, so no square root is taken; the zoom code compares it with 25,
     * which means "closer than 5 lines".
     */
    public static int GetSquareDistance(int x1, int y1, int x2, int y2){
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }

    /**
     * Reads an SGF file and returns the first game of the collection it contains. It returns null
     * if the file cannot be opened or read, or if it holds no game.
     */
    public static SGFTree getSGFTree_File(String thePath)
    {
        SGFTree tree = null;
        
        Vector v;
        try {
            // SGFTree.load parses every game in the stream, and only element 0 is kept.
            v = SGFTree.load(new BufferedReader(new InputStreamReader(new FileInputStream(thePath))));
            if(v.size() > 0)
            {
                tree = (SGFTree) v.elementAt(0);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tree;
    }
    
    /**
     * Same as getSGFTree_File but parses SGF text held in memory; it returns null on a read error
     * or an empty collection.
     */
    public static SGFTree getSGFTree_Str(String theSGF)
    {
        SGFTree tree = null;
        
        Vector v;
        try {
            v = SGFTree.load(new BufferedReader(new StringReader(theSGF)));
            if(v.size() > 0)
            {
                tree = (SGFTree) v.elementAt(0);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tree;
    }

    /**
     * Turns a two-letter SGF point into a packed coordinate with 1-based lines; strings shorter
     * than two characters give 0.
     */
    public static short getCoordFromStr(String sgfCoord){
        String tempStr = sgfCoord.toLowerCase();
        if (tempStr.length() >= 2){
            // Lowercasing first makes "DD" and "dd" equal; "dd" gives x = 4 and y = 4.
            int x = tempStr.charAt(0) - 'a' + 1;
            int y = tempStr.charAt(1) - 'a' + 1;
            return Coord.parseWCoord(x, y);
        }else{
            return 0;
        }
    }
    
    /**
     * Returns the coordinate of the first B or W property on this node, or 0 when the node has no
     * move, as with setup-only or comment nodes.
     */
    public static short getCoordFromNode(TreeNode node){
        ListElement p = node.node().actions();
        while(p != null){
            Action a = (Action)p.content();
            // Only the first argument of the move property is read; a pass written as an empty
            // value goes through getCoordFromStr and yields 0.
            if (a.type().equals("B") || a.type().equals("W")){
                ListElement arg1 = a.arguments();
                String arg1StrOne = (String) arg1.content();
                return getCoordFromStr(arg1StrOne);
            }
            p = p.next();
        }
        return 0;
    }
    
    /**
     * Shared scratch set filled by collectCoords; callers must clear it first, as getSGFStoneArea
     * does, or stones from an earlier record stay in it.
     */
    public static HashSet<Integer> sgfAllMoves = new HashSet<Integer>();

    /**
     * Depth-first walk that adds this node's move and then the moves of every child variation;
     * recursion depth equals the longest line of play in the tree.
     */
    public static void collectCoords_move(TreeNode node){
        short c = TelnozoUtil.getCoordFromNode(node);
        if (Coord.IsValidCoord(c)){
            sgfAllMoves.add((int)c);
        }

        if (node.haschildren()){
            ListElement p = node.children().first();
            while(p != null){
                TreeNode temp = (TreeNode) p.content();
                collectCoords_move(temp);
                p = p.next();
            }
        }
    }

    /**
     * Adds the AB and AW setup stones of the given node only, then all moves of the whole subtree;
     * a null node adds nothing.
     */
    public static void collectCoords(TreeNode node){
        if (node == null) return;
        ListElement p = node.node().actions();
        while(p != null){
            Action a = (Action)p.content();
            // Setup points go in unchecked, unlike moves, which must pass Coord.IsValidCoord.
            if (a.type().equals("AB")){
                ListElement arg1 = a.arguments();
                while(arg1 != null){
                    String arg1StrOne = (String) arg1.content();
                    short c = getCoordFromStr(arg1StrOne);
                    sgfAllMoves.add((int)c);
                    arg1 = arg1.next();
                }
            }else if (a.type().equals("AW")){
                ListElement arg1 = a.arguments();
                while(arg1 != null){
                    String arg1StrOne = (String) arg1.content();
                    short c = getCoordFromStr(arg1StrOne);
                    sgfAllMoves.add((int)c);
                    arg1 = arg1.next();
                }
            }
            p = p.next();
        }

        // The move walk starts at this same node, so a move stored on the root is counted too.
        collectCoords_move(node);
    }

    /**
     * Lists the root node's setup stones in property order; color 2 marks AB and color 1 marks AW,
     * which matches the codes getSGFStr uses for B and W.
     */
    public static ArrayList<ChangedStone> getSGFPlaceStones(SGFTree sgftree){
        ArrayList<ChangedStone> blackstones = new ArrayList<ChangedStone>();
        ListElement p = sgftree.top().node().actions();
        while(p != null){
            Action a = (Action)p.content();
            if (a.type().equals("AB")){
                ListElement arg1 = a.arguments();
                while(arg1 != null){
                    String arg1StrOne = (String) arg1.content();
                    short c = getCoordFromStr(arg1StrOne);
                    blackstones.add(new ChangedStone(c, 2));
                    arg1 = arg1.next();
                }
            }else if (a.type().equals("AW")){
                ListElement arg1 = a.arguments();
                while(arg1 != null){
                    String arg1StrOne = (String) arg1.content();
                    short c = getCoordFromStr(arg1StrOne);
                    blackstones.add(new ChangedStone(c, 1));
                    arg1 = arg1.next();
                }
            }
            p = p.next();
        }
        return blackstones;
    }
    
    /**
     * Fills infos[0..3] with the black name, white name, date and result from the root node. infos
     * must have at least four slots.
     */
    public static void getSGFInfo(String sgfFilePath, String[] infos)
    {
        SGFTree tree = getSGFTree_File(sgfFilePath);
        // On a load failure infos is left as it was, which is the only way CreateGameHistoryBySGF
        // sees null entries.
        if (tree == null) return;
        ListElement p = tree.top().node().actions();
        // A property missing from the root leaves its string empty rather than null.
        String strBlack = new String(), strWhite = new String(), strDate = new String(), strResult = new String();
        while(p != null)
        {
            Action a = (Action)p.content();
            if (a.type().equals("PB")){
                strBlack = a.argument().trim();
            }else if (a.type().equals("PW"))
            {
                strWhite = a.argument().trim();
            }else if (a.type().equals("DT")){
                strDate = a.argument().trim();
            }else if (a.type().equals("RE")){
                strResult = a.argument().trim();
            }
            p = p.next();
        }
        
        // Only the black name goes through the UTF-8 encode and decode round trip.
        strBlack = TelnozoUtil.toUtf8(strBlack);
        
        infos[0]=strBlack;
        infos[1]=strWhite;
        infos[2]=strDate;
        infos[3]=strResult;
    }
    
    /** A copy of players without the entry at position, for lists that shrink row by row. */
    public static GamePlayerInfo[] withoutPlayer(GamePlayerInfo[] players, int position) {
        // With four players and position 1, the first copy takes index 0 and the second copies
        // indexes 2 and 3 into slots 1 and 2.
        GamePlayerInfo[] remaining = new GamePlayerInfo[players.length - 1];
        System.arraycopy(players, 0, remaining, 0, position);
        System.arraycopy(players, position + 1, remaining, position, players.length - position - 1);
        return remaining;
    }

    /**
     * Builds a GameHistory row for an imported SGF file; missing names and result fall back to
     * localized strings, and an empty date falls back to the current system time.
     */
    public static GameHistory CreateGameHistoryBySGF(Context context, String sgfLocalFilePath){
        // Starts as eight nulls, and getSGFInfo writes slots 0 to 3 only when the file parses;
        // otherwise every fallback below applies.
        String[] sgfInfos = new String[8];
        getSGFInfo(sgfLocalFilePath, sgfInfos);
        
        String curTime = DateUtil.getCurSysTime();
        String strBlack = sgfInfos[0];
        if (strBlack == null){
            strBlack = context.getString(R.string.import_sgf_black);
        }
        String strWhite = sgfInfos[1];
        if (strWhite == null){
            strWhite = context.getString(R.string.import_sgf_white);
        }
        String strDate = sgfInfos[2];
        if (strDate == null || strDate.length() == 0) strDate = curTime;
        String strResult = sgfInfos[3];
        if (strResult == null) 
            strResult = context.getString(R.string.import_sgf_result_unknown);
        // Uppercasing first lets "b+r" and "w+resign" match the checks below.
        strResult = strResult.toUpperCase();
        int score = 0;
        // Score is the margin times 50, signed for the winner. For example, "B+3.5" gives 175 and
        // "W+0.5" gives -25. A resignation, time or forfeit win gives ±99999999. Other text that is
        // not a number reaches Float.parseFloat and throws NumberFormatException. Results without "B+"
        // or "W+" score 0.
        if (strResult.indexOf("B+") >= 0){
            String strTmp = strResult.substring(2);
            if (strTmp.equals("R") || strTmp.equals("RESIGN") || strTmp.equals("T") || strTmp.equals("TIME") || strTmp.equals("F") || strTmp.equals("FORFEIT")) score = 99999999;
            else{
                score = (int) (Float.parseFloat(strTmp) * 50);
            }
        }else if (strResult.indexOf("W+") >= 0){
            String strTmp = strResult.substring(2);
            if (strTmp.equals("R") || strTmp.equals("RESIGN") || strTmp.equals("T") || strTmp.equals("TIME") || strTmp.equals("F") || strTmp.equals("FORFEIT")) score = -99999999;
            else{
                score = -(int) (Float.parseFloat(strTmp) * 50);
            }
        }
        
        GameHistory gh = new GameHistory(strDate, strBlack, strWhite, score, sgfLocalFilePath, strResult, 0, 0, 0, 0, 0);
        return gh;
    }
    
    /**
     * Parses the file and measures its stone area; the result is null when the file does not
     * parse.
     */
    public static Rect getSGFStoneArea_File(String filepath)
    {
        SGFTree sgftree = getSGFTree_File(filepath);
        return getSGFStoneArea(sgftree);
    }
    
    /**
     * String counterpart of getSGFStoneArea_File, also null when the text does not parse.
     */
    public static Rect getSGFStoneArea_Str(String sgfStr)
    {
        SGFTree sgftree = getSGFTree_Str(sgfStr);
        return getSGFStoneArea(sgftree);
    }
    
    /**
     * Returns the board-line rectangle that holds every setup stone and move in any variation,
     * widened by two lines on each side and clamped to the board.
     */
    public static Rect getSGFStoneArea(SGFTree sgftree)
    {
        if (sgftree != null){
            TreeNode node = sgftree.top();
            // The shared set is cleared here, so results from an earlier record do not leak into
            // this one.
            sgfAllMoves.clear();
            collectCoords(node);
            // Minimums start at the largest line and maximums at 1, so the first stone sets both.
            // With no stones the bounds stay inverted and become WYLINES-2 and 3 after widening.
            int nMinX = MainHelper.WYLINES, nMinY = MainHelper.WYLINES, nMaxX = 1, nMaxY = 1;
            for (int nPt : sgfAllMoves){
                int x = Coord.parseCroosX((short)nPt);
                int y = Coord.parseCroosY((short)nPt);
                if (nMinX > x) nMinX = x;
                if (nMaxX < x) nMaxX = x;
                
                if (nMinY > y) nMinY = y;
                if (nMaxY < y) nMaxY = y;
            }
            
            // Two lines of margin are kept around the stones. Stones spanning x 4 to 10 give left
            // 2 and right 12, provided WYLINES is at least 12; x 1 is clamped to left 1.
            nMinX -= 2; if (nMinX < 1) nMinX = 1;
            nMinY -= 2; if (nMinY < 1) nMinY = 1;
            
            nMaxX += 2; if (nMaxX > MainHelper.WYLINES) nMaxX = MainHelper.WYLINES;
            nMaxY += 2; if (nMaxY > MainHelper.WYLINES) nMaxY = MainHelper.WYLINES;
            
            return new Rect(nMinX, nMinY, nMaxX, nMaxY);
        }
        return null;
    }
    
    /**
     * Maps a 1-based board intersection to image pixels: (line-1) times the grid step plus the
     * margin, all scaled by ampRatio.
     */
    public static PointF CoordToImagePoint(short nCoord, float ampRatio){
        int x = Coord.parseCroosX(nCoord);
        int y = Coord.parseCroosY(nCoord);
        
        // For example x = 3, gridX = 30 and leftMargin = 15 give 75 before scaling.
        float nX = (x-1) * MainHelper.gridX + MainHelper.leftMargin;
        float nY = (y-1) * MainHelper.gridY + MainHelper.topMargin;
        
        return new PointF(nX * ampRatio, nY * ampRatio);
    }
    
    ///返回最小正方形矩形区域，将这个区域放大到屏幕上
    public static RectF  getWYGoStonesRect(float ampRatio, Rect stoneRect, boolean needBig){
        int left = stoneRect.left, top = stoneRect.top, right = stoneRect.right, bottom = stoneRect.bottom;
        // Used when no corner is near: the whole board as a square of side screenWidth times
        // ampRatio.
        RectF screenRect = new RectF(0, 0, ampRatio * MainHelper.screenWidth, ampRatio * MainHelper.screenWidth);
        
        // True when the rectangle's top-left line is within 5 lines of point (1,1) in
        // straight-line distance.
        if (GetSquareDistance(1, 1, left, top) < 25){
            ///第二象限
            int nLeft = right + 1;  if (nLeft > MainHelper.WYLINES) nLeft = MainHelper.WYLINES;
            int nTop = bottom + 1;  if (nTop > MainHelper.WYLINES) nTop = MainHelper.WYLINES;
            PointF orginPoint = CoordToImagePoint(Coord.parseWCoord(nLeft, nTop), ampRatio);
            // The side is the larger of the pixel width and height to that point, so the region
            // stays square and keeps every stone.
            float newWidth = orginPoint.x - 0, spaceHigh = orginPoint.y - 0;
            if (!(newWidth > spaceHigh)){
                newWidth = spaceHigh;
            }
            
            // With needBig the side is raised to at least one screen width, so the region is never
            // zoomed in more than this.
            if (needBig && newWidth < MainHelper.screenWidth){
                newWidth = MainHelper.screenWidth;
            }
            
            screenRect = new RectF(0, 0, newWidth + 0, newWidth + 0);
        }else if (GetSquareDistance(MainHelper.WYLINES, 1, right, top) < 25){
            ///第一象限
            int nLeft = left - 1; if (nLeft <= 1) nLeft = 1;
            int nTop = bottom + 1; if (nTop > MainHelper.WYLINES) nTop = MainHelper.WYLINES;
            PointF origin = CoordToImagePoint(Coord.parseWCoord(nLeft, 1), ampRatio);
            float newLeft = origin.x, newTop = 0;
            float spaceRight = (MainHelper.screenWidth * ampRatio - newLeft), spaceHigh=(CoordToImagePoint(Coord.parseWCoord(MainHelper.WYLINES, nTop), ampRatio).y-newTop); 
            float newWidth = spaceRight;
            if (!(newWidth > spaceHigh)){
                // When the needed height beats the width, the left edge moves further left by the
                // difference, so the square grows toward the stones and not off the board.
                newLeft = newLeft - (spaceHigh - newWidth);
                newWidth = spaceHigh;
            }
            if (needBig && newWidth < MainHelper.screenWidth) {
                newLeft = newLeft - (MainHelper.screenWidth - newWidth);
                newWidth = MainHelper.screenWidth;
            }
            screenRect = new RectF(newLeft, newTop, newLeft + newWidth, newWidth + newTop);
        }else if (GetSquareDistance(MainHelper.WYLINES, MainHelper.WYLINES, right, bottom) < 25){
            ///第四象限
            int nLeft = left - 1; if (nLeft <= 1) nLeft = 1;
            int nTop = top - 1; if (nTop <= 1) nTop = 1;
            PointF origin = CoordToImagePoint(Coord.parseWCoord(nLeft, nTop), ampRatio);
            float newLeft = origin.x, newTop = origin.y;
            float spaceRight = (MainHelper.screenWidth * ampRatio - newLeft), spaceHigh=(MainHelper.screenWidth * ampRatio - newTop);
            float newWidth = spaceRight;
            // Whichever side has less room is extended back toward the board centre by the
            // difference, so both far edges stay on the image edges.
            if (newWidth > spaceHigh){
                newTop = newTop - (newWidth - spaceHigh);
            }else{
                newLeft = newLeft - (spaceHigh - newWidth);
                newWidth = spaceHigh;
            }
            
            if (needBig && newWidth < MainHelper.screenWidth) {
                newTop = newTop - (MainHelper.screenWidth - newWidth);
                newLeft = newLeft - (MainHelper.screenWidth - newWidth);
                newWidth = MainHelper.screenWidth;
            }
            screenRect = new RectF(newLeft, newTop, newLeft + newWidth, newWidth + newTop);
        }else if (GetSquareDistance(1, MainHelper.WYLINES, left, bottom) < 25){
            ///第三象限
            int nLeft = right + 1; if (nLeft > MainHelper.WYLINES) nLeft = MainHelper.WYLINES;
            int nTop = top - 1; if (nTop <= 1) nTop = 1;
            PointF orginPoint = CoordToImagePoint(Coord.parseWCoord(nLeft, nTop), ampRatio);
            float newTop = orginPoint.y;
            float newWidth = orginPoint.x - 0;
            float spaceHigh=(MainHelper.screenWidth*ampRatio - newTop);
            // A wider than tall need moves the top up by the difference; otherwise the side grows
            // to the height available below the top.
            if (newWidth > spaceHigh){
                newTop = newTop - (newWidth - spaceHigh);
            }else{
                newWidth = spaceHigh;
            }
            
            if (needBig && newWidth < MainHelper.screenWidth){
                newTop = newTop - (MainHelper.screenWidth - newWidth); 
                newWidth = MainHelper.screenWidth;
            }
            
            screenRect = new RectF(0, newTop, 0+newWidth, newWidth+newTop);
        }
        
        return screenRect;
    }
    
    /**
     * Zoom factor that makes the stone region fill the screen width; it is computed at ratio 1
     * with needBig off.
     */
    public static float getSuitAmpRatio(Rect stonesRect){
        int left = stonesRect.left, top = stonesRect.top, right = stonesRect.right, bottom = stonesRect.bottom;
        RectF screenRect = getWYGoStonesRect(1.0f, stonesRect, false);
        // A region half the screen wide gives 2.0.
        float multiple = MainHelper.screenWidth / screenRect.width();
        if (left == 1 && top == 1 && right == MainHelper.WYLINES && bottom == MainHelper.WYLINES) multiple = 1.0f;
        // Factors under 1.1 become 1.0, and the full-board rectangle is forced to 1.0 as well, so
        // near-full views are not zoomed.
        if (multiple < 1.1)  multiple = 1.0f;
        return multiple;
    }

    /**
     * Stores the login moment in epoch seconds; lifeNeedToLogin and lifeIsUsedByStar measure the
     * 6-hour window from this value.
     */
    public static void setMyLoginTime(Context context){
        int iTime = (int) (System.currentTimeMillis()/1000);
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("mylogintime", iTime);
        mE.commit();
    }
    
    /**
     * Returns 0 if no login time was ever stored.
     */
    public static int getMyLoginTime(Context context){
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int t = keyValues.getInt("mylogintime", 0);
        return t;
    }
    
    public static void setUserLoginSessionKey(Context context, int uid, String sessionkey){
        // The key holds the numeric uid, so each account keeps its own session key;
        // getUserLoginSessionKey returns an empty string for an unknown uid.
        String skey = String.format("wx_%d_sessionkey", uid);
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putString(skey, sessionkey);
        mE.commit();
    }
    
    public static String getUserLoginSessionKey(Context context, int uid){
        String skey = String.format("wx_%d_sessionkey", uid);
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        return keyValues.getString(skey, "");
    }
    
    public static void setMyLoginStar(Context context, int star){
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("myloginstar", star);
        mE.commit();
    }
    
    /**
     * -1 means no star was ever stored, which lifeNeedToLogin treats as "must log in".
     */
    public static int getMyLoginStar(Context context){
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int t = keyValues.getInt("myloginstar", -1);
        return t;
    }
    
    /**
     * Stores the signature and the time it was saved under two keys built from the same uid, so
     * getMyIMSig can check its age.
     */
    public static void setMyIMSig(Context context, int uid, String imsig){
        String keyPrefix = String.format("telnozo_im_sig_%d", uid);
        String keyPrefix2 = String.format("telnozo_im_sig_savedtime_%d", uid);
        
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putString(keyPrefix, imsig);
        int iTimeNow = (int) (System.currentTimeMillis()/1000);
        mE.putInt(keyPrefix2, iTimeNow);
        mE.commit();
    }
    
    public static String getMyIMSig(Context context, int uid){
        String keyPrefix = String.format("telnozo_im_sig_%d", uid);
        String keyPrefix2 = String.format("telnozo_im_sig_savedtime_%d", uid);
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        String sig = keyValues.getString(keyPrefix, "");
        int savedtime = keyValues.getInt(keyPrefix2, 0);
        // A saved time of 0 means the time key is absent, and then the signature is returned
        // without an age check.
        if (savedtime > 0 ){
            int iTimeNow = (int) (System.currentTimeMillis()/1000);
            // Three days is 259200 seconds; an older signature is reported as empty.
            if (iTimeNow - savedtime > 3*24*3600){
                //签名已过期
                return "";
            }
        }
        return sig;
    }
    
    /**
     * A star below 0 always needs login. A positive star needs it again once 6 hours (21600
     * seconds) have passed since the stored login time. A star of exactly 0 never needs it.
     */
    public static boolean lifeNeedToLogin(Context context){
        int star = getMyLoginStar(context);
        if (star < 0) return true; ///必须先登录
        
        if (star > 0){
            if (((int) (System.currentTimeMillis()/1000)) - getMyLoginTime(context) > 6 *3600) return true;
        }
        return false;
    }
    
    
    
    public static boolean userIsStar(Context context){
        return lifeIsUsedByStar(context);
    }
    
    /**
     * True when the stored star is positive and the login is under 6 hours old. Otherwise it asks
     * the server for the current star and tests again.
     */
    public static boolean lifeIsUsedByStar(Context context){
        int star = getMyLoginStar(context);
        if (star <= 0) return false;
        
        int currentTime = (int) (System.currentTimeMillis()/1000);
        if (currentTime - getMyLoginTime(context) < 6 *3600) return true;
        
        ///到网站上请求最新的用户信息
        Thread t8 = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    int myuid = NetworkEngine.instance().getMyUserId();
                    String sessionkey = NetworkEngine.instance().getSessionKey();
                    
                    String  sRequestUrl = String.format("https://www.goserver.example/cgi-bin/getuserinfo?userid=%d&getuserid=%d",myuid,myuid);
                    String sessionkey_urlencode = "";
                    try {
                        sessionkey_urlencode = URLEncoder.encode(sessionkey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sRequestUrl += "&sessionkey=" + sessionkey_urlencode;
                    URL url = new URL(sRequestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(1000);
                    connection.setReadTimeout(1000);
                    int rc = connection.getResponseCode();
                    
                    if (rc == HttpURLConnection.HTTP_OK){
                        String sRet = NetUtils.readString(connection.getInputStream());
                        JSONObject obj = new JSONObject(sRet);
                        JSONObject retobj = obj.getJSONObject("retobj");
                        int retcode = retobj.getInt("retcode");
                        // A non-negative retcode means success, and the star is only overwritten
                        // when the server reports a positive value.
                        if (retcode >= 0){
                            JSONObject userInfo = obj.getJSONObject("userinfo");
                            userInfo.getLong("User_Money");
                            int userstar = userInfo.getInt("User_Star");
                            if (userstar > 0){
                                userInfo.getString("NickName");
                                userInfo.getInt("VIPRemainDay");
                                ///设置最新等级
                                setMyLoginStar(context, userstar);
                            }
                        }
                    }
                } catch (IOException |JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        });
        t8.start();
        try {
            t8.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // The star is read again from preferences, so a value written by the thread above is seen
        // here.
        if (getMyLoginStar(context) > 0){
            if (currentTime - getMyLoginTime(context) < 6 *3600) return true;
        }

        return false;
    }
    
    /**
     * Creates a random UUID on first use and stores it, so later calls return the same identifier.
     */
    public static String getClientGuid(Context context){
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        String guidStr =  keyValues.getString("telnozo_guid", "");
        if (guidStr == "") {
            UUID uuid = UUID.randomUUID();
            guidStr = uuid.toString();
            SharedPreferences.Editor mE = keyValues.edit();
            mE.putString("telnozo_guid", guidStr);
            mE.commit();
        }
        return guidStr;
    }
    
    /**
     * Judge uses left today out of 10. A count saved on another day is treated as 0 without being
     * rewritten.
     */
    public static int getJudgeStatusRemainedCount(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        // Today's date as an int such as yyyymmdd, so a simple inequality detects a new day.
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  10; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("judgestatus_date", 0);
        int count = keyValues.getInt("judgestatus_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        return MAX - count;
    }
    
    /**
     * Records one use and returns what is left. The date is saved with the count, so the first
     * call of a new day restarts from 1, and the return can go below 0 once the limit is passed.
     */
    public static int addJudgeStatusUsedCount(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  10; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("judgestatus_date", 0);
        int count = keyValues.getInt("judgestatus_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        count += 1;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("judgestatus_date", yyyymmdd);
        mE.putInt("judgestatus_count", count);
        mE.commit();
        return MAX - count;
    }
    
    /**
     * Returns true while the stored count is at most MAX and increments it each time, so it allows
     * 7 shows in total; the count never resets.
     */
    public static boolean canShowChatToast(Context context){
        final int MAX =  6; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int t = keyValues.getInt("getshowchattoasttimes", 0);
        if (t > MAX) return false;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("getshowchattoasttimes", t + 1);
        mE.commit();
        return true;
    }

    /**
     * Same once-limited pattern as canShowChatToast with MAX 5, giving 6 true results in total.
     */
    public static boolean canShowMoveModeSelectInfo(Context context){
        final int MAX = 5;
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int t = keyValues.getInt("ShowMoveModeSelectInfTimes2021", 0);
        if (t > MAX) return false;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("ShowMoveModeSelectInfTimes2021", t + 1);
        mE.commit();
        return true;
    }

    /**
     * Same pattern with MAX 3, giving 4 true results before it returns false for good.
     */
    public static boolean canShowSuggestAINextMovesInfo(Context context){
        final int MAX=3;
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int t = keyValues.getInt("canShowSuggestAINextMovesInfo", 0);
        if (t>MAX) return false;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("canShowSuggestAINextMovesInfo", t + 1);
        mE.commit();
        return true;
    }
    
    /**
     * Same pattern with MAX 10, giving 11 true results in total.
     */
    public static boolean NeedDirectToRegisterAccount(Context context){
        final int MAX=10;
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int t = keyValues.getInt("NeedDirectToRegisterAccountTimes", 0);
        if (t>MAX) return false;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("NeedDirectToRegisterAccountTimes", t + 1);
        mE.commit();
        return true;
    }
    
    /**
     * At least six characters with at least one digit and one letter; "abc123" passes and "abcdef"
     * fails. Character.isLetter also counts non-ASCII letters.
     */
    public static boolean isPassFormatCorrect(String password){
        if (password.length() < 6) return false;
        boolean containsDigit = false, containsLetter = false;
        for (int i = 0; i < password.length(); i ++){
            if (Character.isDigit(password.charAt(i))) containsDigit = true;
            if (Character.isLetter(password.charAt(i))) containsLetter = true;
        }
        if (containsDigit && containsLetter) return true;
        return false;
    }
    
    /**
     * Daily remaining count with a limit of 5, kept under its own date and count keys;
     * addVedioADCall records a use.
     */
    public static int getVedioADRemainedCount(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  5; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("vedio_ad_date", 0);
        int count = keyValues.getInt("vedio_ad_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        return MAX - count;
    }
    
    public static int addVedioADCall(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  5; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("vedio_ad_date", 0);
        int count = keyValues.getInt("vedio_ad_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        count += 1;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("vedio_ad_date", yyyymmdd);
        mE.putInt("vedio_ad_count", count);
        mE.commit();
        return MAX - count;
    }
    
    /**
     * Daily remaining count with a limit of 4; addNativeADCall uses the same keys.
     */
    public static int getNativeADRemainedCount(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  4; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("native_ad_date", 0);
        int count = keyValues.getInt("native_ad_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        return MAX - count;
    }
    
    public static int addNativeADCall(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  4;
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("native_ad_date", 0);
        int count = keyValues.getInt("native_ad_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        count += 1;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("native_ad_date", yyyymmdd);
        mE.putInt("native_ad_count", count);
        mE.commit();
        return MAX - count;
    }
    
    /**
     * Daily remaining count with a limit of 10; addAIFuPanCall uses the same keys.
     */
    public static int getAIFuPanRemainedCount(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  10; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("aifupan_date", 0);
        int count = keyValues.getInt("aifupan_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        return MAX - count;
    }
    
    public static int addAIFuPanCall(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  10; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("aifupan_date", 0);
        int count = keyValues.getInt("aifupan_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        count += 1;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("aifupan_date", yyyymmdd);
        mE.putInt("aifupan_count", count);
        mE.commit();
        return MAX - count;
    }
    
    /**
     * Daily remaining count with a limit of 5; addAIGoMapCall uses the same keys.
     */
    public static int getAIGoMapRemainedCount(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  5; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("aigomap_date", 0);
        int count = keyValues.getInt("aigomap_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        return MAX - count;
    }
    
    public static int addAIGoMapCall(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        int yyyymmdd = Integer.parseInt(nowTime.format("%Y%m%d"));
        final int MAX =  5; 
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int date = keyValues.getInt("aigomap_date", 0);
        int count = keyValues.getInt("aigomap_count", 0);
        if (yyyymmdd != date){
            count = 0;
        }
        count += 1;
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("aigomap_date", yyyymmdd);
        mE.putInt("aigomap_count", count);
        mE.commit();
        return MAX - count;
    }
    
    public static void setLoginUserWX(Context context, int uid, int usewx){
        String skey = String.format("telnozo_loginusewx_%d", uid);
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt(skey, usewx);
        mE.commit();
    }
    
    /**
     * Returns -1 when nothing was stored for this uid.
     */
    public static int getLoginUserWX(Context context, int uid){
        String skey = String.format("telnozo_loginusewx_%d", uid);
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        return keyValues.getInt(skey, -1);
    }
    
    /**
     * Encodes the bitmap as PNG, where the quality argument has no effect. When needRecycle is set
     * the bitmap is recycled after encoding and must not be used again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
 
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Encodes to UTF-8 bytes and decodes them with the same charset, returning null if that
     * charset throws.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Counts down from 20 over the app's lifetime with no daily reset; each
     * addNotifyVerifyEmailTime call lowers it by one and may take it below 0.
     */
    public static int getNotifyVerifyEmailRemainedCount(Context context){
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int timeCount = keyValues.getInt("Telnozo_NotifyVerifyEmail_Times", 0);
        return  20 - timeCount;
    }
    
    public static int addNotifyVerifyEmailTime(Context context){
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int timeCount = keyValues.getInt("Telnozo_NotifyVerifyEmail_Times", 0);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt("Telnozo_NotifyVerifyEmail_Times", timeCount+1);
        mE.commit();
        return  20 - (timeCount + 1);
    }
    
    /**
     * Signing state is kept under a key that holds today's date, so each new day starts unsigned
     * without clearing old keys.
     */
    public static boolean isDailySigned(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        
        String skey = "telnozo_dailysign_" + nowTime.format("%Y%m%d");
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        int v = keyValues.getInt(skey, 0);
        if (v > 0) return true;
        return false;
    }
    
    public static void setDailySign(Context context){
        Time nowTime = new Time();
        nowTime.setToNow();
        
        String skey = "telnozo_dailysign_" + nowTime.format("%Y%m%d");
        SharedPreferences keyValues = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mE = keyValues.edit();
        mE.putInt(skey, 1);
        mE.commit();
    }
    
    /**
     * Scans every installed package for one exact package name, returning false when the list is
     * null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Inverse of getCoordFromStr: x 4 and y 16 give "dp". Invalid coordinates give an empty
     * string.
     */
    public static String getSGFCoord(short coord){
        String ret = "";
        if (Coord.IsValidCoord(coord)){
            int x = Coord.parseCroosX(coord);
            int y = Coord.parseCroosY(coord);
            ret = "abcdefghijklmnopqrstuvwxyz".substring(x - 1, x);
            ret += "abcdefghijklmnopqrstuvwxyz".substring(y - 1, y);
        }
        return ret;
    }

    /**
     * Builds a minimal SGF with only the move sequence and no header properties; two moves give
     * "(;B[dd];W[pp];)", and a null game gives "(;)".
     */
    public static String getSGFStr(CWyGo wygo){
        String sgfRet = "(;";
        if (wygo != null){
            StepInfo[] allSteps = wygo.GetAllStepInfo();
            if (allSteps != null){
                for (int i = 0; i < allSteps.length ; i ++){
                    short coord = allSteps[i].getM_wCoord();
                    // Color 2 is written as black and any other value as white.
                    if (allSteps[i].getM_nColor() == 2){
                        sgfRet += ("B["+ getSGFCoord(coord)+"];");
                    }else{
                        sgfRet += ("W["+ getSGFCoord(coord)+"];");
                    }
                }
            }
        }
        return sgfRet+")";
    }
    
    /**
     * Loads the board-scan network once and caches success in bScanBoardModelLoaded. A missing
     * weight file returns false before any native call, and so does a negative LoadNet result.
     */
    public static boolean InitScanWeight(Context ctx){
        if (bScanBoardModelLoaded) return true;
        
        String namesPath = FileHelper.getFilePath(ctx, "all.names");
        String cfgPath = FileHelper.getFilePath(ctx, "all_v4.cfg");
        
        String weightPath = FileHelper.getFilePath(ctx,"tiny_best_640.ort");
        boolean fileExist = FileHelper.isFileExist(weightPath);
        if (!fileExist) return false;
        
        int ret = BoardDetect.LoadNet(namesPath, cfgPath, weightPath, 5);
        if (ret >= 0) {
            bScanBoardModelLoaded = true;
            return true;
        }
        return false;
    }
    
    /**
     * Loads the AI network once and caches success in bKataGoModelLoaded. Only the weight file's
     * presence is checked here, and a negative LoadNet result leaves the flag false so a later
     * call retries.
     */
    public static boolean InitKataWeight(Context ctx){
        if (bKataGoModelLoaded) return true;
        String fileCfgPath = FileHelper.getFilePath(ctx, "kjoygo2022.cfg");
        String fileWeightPath = FileHelper.getFilePath(ctx,"kata1-b18c384nbt-s6582191360-d3422816034.bin");
        boolean fileExist = FileHelper.isFileExist(fileWeightPath);
        if (!fileExist) return false;
        
        int ret = KTelnoZoAI.LoadNet(fileWeightPath, fileCfgPath);
        if (ret >= 0) {
            bKataGoModelLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * Turns a board array indexed [x][y] from 0 into setup-only SGF, with 2 for black and 1 for
     * white. On a 9-line board, a black stone at board[2][2] becomes AB[cc].
     */
    public static String getSgfFromBoard(int size, int[][] board)
    {
        String t="";
        String sgfStr = "(;GM[1]AP[WangYouWeiQi]SZ[" + size + "]";
        String heifang="";
        String baifang="";
        String quanbu="";
        String AB="AB", AW="AW";
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                short c = Coord.parseWCoord(x + 1, y + 1);
                if (board[x][y] == 2) AB += ("[" + getSGFCoord(c)+"]");
                else if (board[x][y] == 1) AW += ("[" + getSGFCoord(c)+"]");
            }
        }
        sgfStr += heifang + baifang + quanbu + AB + AW;
        sgfStr += (")");
        return sgfStr;
    }

    public static String getBoardCoord(short wCoord){
        String ret= "";
        if (wCoord > 0){
            final String letters = "abcdefghjklmnopqrstuvwxyz";
            int x = Coord.parseCroosX(wCoord);
            int y = Coord.parseCroosY(wCoord);
            int y2 = 20 - y;
            ret = String.format("%s%d", letters.substring(x-1,x), y2);
        }
        return ret;
    }
    
    /**
     * Inverse of getBoardCoord: "a19" gives x 1 and y 1. The letter is looked up in the same list
     * without 'i', and the rest of the string is read as the row number.
     */
    public static short getCoordFromBoardCoord(String sgfCoord){
        final String letters = "abcdefghjklmnopqrstuvwxyz";
        String tempStr = sgfCoord.toLowerCase();
        int x = letters.indexOf(tempStr.charAt(0));
        x += 1;
        int y = 20 - Integer.parseInt(tempStr.substring(1));
        return Coord.parseWCoord(x, y);        
    }
 
    /**
     * Width in pixels from the application context's display metrics; getScreenHeightInPx reads
     * the height the same way.
     */
    public static int getScreenWidthInPx(Context context){
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
    
    public static int getScreenHeightInPx(Context context){
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
