package com.telnozo.network;

import android.app.Activity;
import android.widget.ImageButton;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.live.SvrQipu;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import com.telnozo.view.ChessBoard;
import com.umeng.analytics.MobclickAgent;

import jagoclient.board.Action;
import jagoclient.board.TreeNode;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine {

	private CWyGo cwygo;	// 对弈引擎类对象，是引擎本身
	private ChessBoard chessBoard; // 棋盘界面
	private Activity activity; // 当前棋谱界面引用

    private int myChessColor = 2; // 自己的棋色
    private int machineChessColor = 1; // 机器人的棋色
    /**
     * Counts aigomap results in the current chain and is checked against 5 and 10.
     */
    private int aigomapcalltimes = 0; // AI 围地次数计数器
    private int requestLevel; // 1 is low, otherwise high

    boolean bcalcgomap = false; //是否要不断的进行围地计算
    BadgeButton aibtn;

    private ImageButton moveNextbtn;
    private ImageButton fastMoveNextbtn;

    private Stack<TreeNode> rootStack;
    private TreeNode pLiveNode = null;
    private boolean isLiveGameInResearch = false;
    private boolean isLiveGameInSubBranch;
    private ArrayList<Short> liveGameResearchCoordList;
    /**
     * Index of the next coordinate to play in liveGameResearchCoordList.
     */
    private int liveGameResearchIndex = 0;

    private String strLiveGameDate = new String();
    private String strBlackPlayer = new String();
    private String strWhitePlayer = new String();
    private SvrQipu theliveQipu = null;

    private int mode; // 游戏模式
    /**
     * Sent as "komi" in every AI request.
     */
    private float fsettedkomi = 7.5F;

    public void moveNextInLiveGame(boolean bplay) {
        if(cwygo == null)
            return;

        if (isLiveGameInResearch) {
            if (liveGameResearchIndex < liveGameResearchCoordList.size()) {
                short wCoord = liveGameResearchCoordList.get(liveGameResearchIndex);
                // A stored coordinate of 0 means a pass, made for whichever colour the engine says
                // moves next.
                if (wCoord == 0) {
                    if(cwygo != null)
                        pass(cwygo.GetNextMoveColor(), bplay);
                } else
                    move(wCoord, bplay);

                // After this increment the index always points at the next unplayed coordinate,
                // and reaching the list size turns off both forward buttons.
                liveGameResearchIndex++;

                // 到底了，不能再在下
                if (liveGameResearchIndex >= liveGameResearchCoordList.size()) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);
                }

            } else {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }

        } else {
            // At step 0, a root node that carries a "B" action holds the first move itself. It is
            // shown in place without advancing pLiveNode, and the method returns.
            if(cwygo != null && cwygo.GetCurrentStep() == 0) {
                Action root = (Action) pLiveNode.node().actions().content();
                if (root.type().equals("B")) {
                    showLiveGameNodeMove(bplay);
                    showLiveGameNodeComment();
                    // 按钮状态更新
                    if (!pLiveNode.haschildren()) {
                        setImageButtonEnabled(moveNextbtn, false);
                        setImageButtonEnabled(fastMoveNextbtn, false);

                    } else {
                        showLiveGameSubBranches();
                    }
                    return;
                }
            }
            if (pLiveNode == null || !pLiveNode.haschildren()) {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            } else {
                // Only the first child is followed. Any other variations are offered through
                // showLiveGameSubBranches.
                pLiveNode = pLiveNode.firstChild();
                showLiveGameNodeMove(bplay);
                showLiveGameNodeComment();
                // 按钮状态更新
                if (!pLiveNode.haschildren()) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);

                } else {
                    showLiveGameSubBranches();
                }
            }
        }
    }

    //快退移动，每次最多退15步
    public void fastMovePrevInLiveGame() {
        if (!isLiveGameInResearch) {
            for (int i = 0; i < 15; i++) {
                // Tree mode stops at the root, where there is no parent, and research mode stops
                // at index 0. Both go back at most 15 steps and play one sound at the end.
                if (pLiveNode == null || pLiveNode.parent() == null)
                    break;
                movePrevInLiveGame(false);
            }

        } else {
            for (int i = 0; (i < 15) && (liveGameResearchIndex > 0); i++) {
                movePrevInLiveGame(false);
            }
        }
        GameEngineHelper.playKillSoundEffect();
    }

    //快进移动，每次最多进15步
    public boolean fastMoveNextInLiveGame() {
        if (liveGameResearchCoordList == null)
            return false;

        // Forward moves are made without sound, and one sound plays after the loop. A call with no
        // research list returns false before moving anything, even when browsing the tree.
        if (!isLiveGameInResearch || liveGameResearchCoordList == null) {
            for (int i = 0; i < 15; i++) {
                if (pLiveNode == null || !pLiveNode.haschildren())
                    break;
                moveNextInLiveGame(false);
            }
        } else {
            for (int i = 0; i < 15; i++) {
                if (liveGameResearchCoordList == null)
                    break;

                if (liveGameResearchIndex >= liveGameResearchCoordList.size())
                    break;
                moveNextInLiveGame(false);
            }
        }

        GameEngineHelper.playMoveSoundEffect();

        if (liveGameResearchCoordList != null) {
            // The result is true only when the research index has reached the end of the list. For
            // example, with 30 entries and an index of 30 it returns true.
            if (liveGameResearchIndex > liveGameResearchCoordList.size() - 1)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public void recoverInLiveGame() {
        if (isLiveGameInResearch) {
            while (liveGameResearchIndex > 0) {
                movePrevInLiveGame(false);
            }
        } else if (isLiveGameInSubBranch) {
            // Steps back until rootStack's size differs from its starting size, which means the
            // current sub-branch has been left.
            int m_iIniSize = rootStack.size(); // 初始长度
            while (m_iIniSize == rootStack.size()) {
                movePrevInLiveGame(false);
            }
        }
        GameEngineHelper.playMoveSoundEffect();
    }

    // 判断是否需要在点击退出时，弹出是否保存对话框
    public boolean needToAskSaveGame() {
        if(cwygo == null)
            return false;

        // The save prompt appears only once the game has 20 or more steps.
        return cwygo.GetCurrentStep() >= 20;
    }

    public void clearAIHelperFlags() {
        chessBoard.clearAIHelperFlags();
    }

    //显示AI助手提供的计算结果
    protected void showAIHelper(JSONArray aimove_json) {
        try {
            chessBoard.clearAIHelperFlags();

            // Old flags are cleared first, and entries with a coordinate of 0 or less are never
            // drawn. If a malformed entry throws, the flags added before it stay on the board.
            if (aimove_json.length() > 0) {
                for(int j=0; j<aimove_json.length(); j++){
                    JSONObject move_item = aimove_json.getJSONObject(j);
                    short sCoord = (short)move_item.getInt("coord");
                    if(sCoord > 0)
                        chessBoard.addAIHelperFlag(activity, sCoord,"");
                }
            } else {
                showAlert(activity.getApplicationContext().getString(R.string.aihelpernoresult));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Small_GetNextMove() {
        // requestLevel 1 picks the low small-board request, and any other value picks the high
        // one.
        if (requestLevel == 1) {
            Kata_GetNextMove("smallboardlow");
        } else {
            Kata_GetNextMove("smallboardhigh");
        }
    }

    public void Kata_GetNextMove(String cmd) {
        if(cmd == "analyse") {
            showCalcProgressDialog();
        }
        chessBoard.clearAIHelperFlags();

        if(cwygo==null)
            return;

        int userid = 10001;
        int nUser_ID = NetworkEngine.instance().getMyUserId();
        if(NetworkEngine.instance()!=null)
            userid = NetworkEngine.instance().getMyUserId();
        try {

            JSONObject root = new JSONObject();
            root.put("userid", userid);
            // Both network-move commands share one op. The small-board commands also send the
            // board size, and every other command uses the default op.
            if(cmd=="aimovenetwork" || cmd=="viewnorate") { // 联网打
                root.put("op", "kjoygoainnnextmove");
            } else {
                if(cmd.equals("smallboardhigh")) {// 联网打
                    root.put("boardsize", MainHelper.WYLINES);
                    root.put("op", "kjoygoai_board");
                } else if(cmd.equals("smallboardlow")) {
                    root.put("boardsize", MainHelper.WYLINES);
                    root.put("op","joygoai9"); // 联网打
                } else {
                    root.put("op", "kjoygoai");
                }
            }

            root.put("vip", TelnozoUtil.userIsStar(activity)); //用户级别

            root.put("komi", fsettedkomi);
            // Tags the request as android_<cmd>_<mode> with a trailing comma. For example, cmd
            // "aimove" in mode 3 gives "android_aimove_3,".
            root.put("from", String.format("android_%s_%d,", cmd, mode));
            root.put("nextmovecolor", cwygo.GetNextMoveColor());

            JSONObject gamedata_json = new JSONObject();

            gamedata_json.put("stepcount", cwygo.GetCurrentStep());

            StepInfo[] aStepInfo = cwygo.GetAllStepInfo();
            JSONArray arr=new JSONArray();
            // Every step coordinate is sent in order, as an int at index i, next to the current
            // step count.
            for(int i=0; i<aStepInfo.length; i++){
                JSONObject object = new JSONObject();
                try {
                    arr.put(i, (int)aStepInfo[i].getM_wCoord());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gamedata_json.put("steps", arr);

            root.put("data", gamedata_json);

            // The command travels with the payload so the result handler can choose the matching
            // branch.
            String param[] = {root.toString(), cmd};
            LoadKataAIAsyncTask loadTask = new LoadKataAIAsyncTask();
            loadTask.execute(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //kata各种新功能的处理总入口
    protected void procsssKataAIResult(int nMovePos, JSONArray aimove_json,
                    String strCommand, int comment_code, int nowScore, float rate) {
        int nextMoveColor;
        String scorestr = "";

        if (strCommand == "analyse") {
            if(aibtn!=null)
                aibtn.setEnabled(true);

            try {
                chessBoard.clearAIHelperFlags();

                // Usage is charged only when the analysis returned at least one suggestion.
                if (aimove_json.length() > 0) {
                    showAIMoveDetail(aimove_json);

                    // 减次数
                    String op;
                    // Mode 12 is charged against the separate "_scan" usage counter.
                    if(mode == 12) {
                        op = "aisuggest_scan";
                    } else {
                        op = "aisuggest";
                    }

                    MainHelper.decreaseFunctionRemainTimes(activity, op);
                    updateBtnBadges();

                    nextMoveColor = 0;
                    String replylue = "";
                    for(int j=0; j<aimove_json.length(); j++){
                        JSONObject move_item = aimove_json.getJSONObject(j);
                        short sCoord = (short)move_item.getInt("coord");
                        if(sCoord > 0) {
                            nextMoveColor =  move_item.getInt("color");

                            String visitcountstr = String.format("%d", move_item.getInt("visitcount"));

                            // The win rate arrives as a fraction and is shown as a percentage. For
                            // example, 0.523 becomes "52.3", and anything at or above 100 is shown
                            // as "100".
                            float dwinrate = (float) move_item.getDouble("winrate") * 100.0f;
                            String winratestr = (dwinrate>=100)?"100":String.format("%.1f", dwinrate);
                            // Only the first entry with a real coordinate supplies the win rate
                            // shown in the status text. The colour comes from the last such entry.
                            if(replylue == "") { // 取第一个好点
                                replylue = String.format(" %.1f%%", dwinrate);
                            }

                            chessBoard.addAISuggestFlag(activity, sCoord,winratestr,visitcountstr, j);
                        }
                    }

                    // In this code, colour 2 selects the black status text and colour 1 the white
                    // one.
                    if (nextMoveColor == 2) {
                        String strAIStatus = activity.getApplicationContext().getString(R.string.aiblack_text);
                        strAIStatus += replylue;
                        if(comment_code>0) {
                            String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                            strAIStatus += " ," + _temp;
                        }
                        updateStatusText(strAIStatus);
                    }
                    else if (nextMoveColor == 1) {
                        String strAIStatus = activity.getApplicationContext().getString(R.string.aiwhite_text);
                        strAIStatus += replylue;
                        if(comment_code>0) {
                            String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                            strAIStatus += "," + _temp;
                        }
                        updateStatusText(strAIStatus);
                    }
                } else {
                    showAlert(activity.getApplicationContext().getString(R.string.aihelpernoresult));
                }
                cancelProgressDialog();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else if (strCommand == "viewnorate") {
            try {
                if (aimove_json.length() > 0) {
                    for (int j = 0; j < aimove_json.length(); j++) {
                        JSONObject v11move_item = aimove_json.getJSONObject(j);
                        short v11sCoord = (short) v11move_item.getInt("coord");
                        if (v11sCoord > 0) {
                            chessBoard.addAIHelperFlag(activity, v11sCoord, "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (strCommand == "aimove" || strCommand == "aimove_super" || strCommand == "smallboardhigh" || strCommand == "smallboardlow") {
            try {

                // The side to move is read before the AI's move is played, so the status line
                // describes the colour the AI just played for, not the colour that moves next.
                int ncurrentcolor=cwygo.GetNextMoveColor();

                // -2 means the AI resigned. The game ends with the user's colour as winner, using
                // the 99999999 value, and 0 means the machine passes.
                if(nMovePos==-2)//认输
                {
                    endMMGame(myChessColor, 99999999);
                    showAlert(activity.getApplicationContext().getString(R.string.airesignmsg));
                }else if (nMovePos == 0) {
                    // 虚手
                    pass(machineChessColor, true);
                } else {
                    move((short) nMovePos, true);
                }

                float dwinpercent =0;
                for(int j=0; j<aimove_json.length(); j++) {
                    JSONObject move_item = aimove_json.getJSONObject(j);
                    short sCoord = (short)move_item.getInt("coord");
                    if (sCoord > 0) {
                        dwinpercent =  (float) move_item.getDouble("winrate");
                        scorestr = String.format(" %.1f%%", dwinpercent*100.0f);
                        break;
                    }
                }

                if(ncurrentcolor==2) {
                    String strAIStatus = activity.getApplicationContext().getString(R.string.aiblack_text);
                    strAIStatus += scorestr;
                    if(comment_code>0) {
                        String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                        strAIStatus += "," +_temp;
                    }
                    updateStatusText(strAIStatus);
                } else if (ncurrentcolor==1) {
                    String strAIStatus = activity.getApplicationContext().getString(R.string.aiwhite_text);
                    strAIStatus += scorestr;
                    if(comment_code>0) {
                        String _temp = String.format(activity.getString(R.string.ai_runstatus_msg), comment_code);
                        strAIStatus += "," +_temp;
                    }
                    updateStatusText(strAIStatus);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(strCommand == "aimovenetwork"){
            try {
                if(nMovePos==-2)//认输
                {
                    endMMGame(myChessColor, 99999999);
                    showAlert(activity.getApplicationContext().getString(R.string.airesignmsg));
                }

                if (aimove_json.length() > 0) {
                    JSONObject move_item = aimove_json.getJSONObject(0);
                    short sCoord = (short) move_item.getInt("coord");
                    // A coordinate of 0 or -1, or an empty list, makes the machine pass.
                    if (sCoord != 0 && sCoord != -1) {
                        move((short) sCoord, true);
                    } else {
                        pass(machineChessColor,true);
                    }
                } else {
                    pass(machineChessColor,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(strCommand == "aigomap"){
            // Each aigomap result plays one move on the local board and asks for the next one. The
            // counter is raised first, so new requests go out after results 1 to 9, and the tenth
            // result ends the chain and closes the progress dialog. The counter is not reset here.
            if(bcalcgomap) {
                aigomapcalltimes++;

                if (nMovePos <= 0) {
                    moveFromLocalChessBoard((short) 0, true); // 虚手
                } else {
                    moveFromLocalChessBoard((short) nMovePos, true);
                }

                if(aigomapcalltimes<10) {

                    // 第5次时减次数
                    if(aigomapcalltimes==5) {
                        String op;
                        if(mode == 12) {
                            op = "aigomap_scan";
                        } else {
                            op = "aigomap";
                        }

                        MainHelper.decreaseFunctionRemainTimes(activity, op);
                        updateBtnBadges();
                    }

                    MobclickAgent.onEvent(activity, "callaigomap");
                    Kata_GetNextMove("aigomap");
                } else {
                    cancelProgressDialog();
                }
            }
        }
    }

    // 用本地加载的KataGo模型计算下一步
    public void Kata_GetNextMove_Local_Network() {
        // Local analysis needs the KataGo model to be loaded already; otherwise the user only gets
        // a notice.
        if(!TelnozoUtil.bKataGoModelLoaded) {
            showAlert(activity.getResources().getString(R.string.show_kata_model_info));
            return;
        }
        String param[] = { "aimovenetwork"};
        LoadKataLocalAINetworkAsyncTask loadTask = new LoadKataLocalAINetworkAsyncTask();
        loadTask.execute(param);
    }

    public void Kata_Get_NN_Result(String cmd) {
        chessBoard.clearAIHelperFlags();

        if(cwygo==null)
            return;

        int userid = 10001;
        int nUser_ID = NetworkEngine.instance().getMyUserId();
        if(NetworkEngine.instance()!=null)
            userid = NetworkEngine.instance().getMyUserId();
        try {

            JSONObject root = new JSONObject();
            root.put("userid", userid);
            if(cmd=="aimovenetwork" || cmd=="viewnorate") { // 联网打
                root.put("op", "kjoygoainnnextmove");
            } else {
                // Same payload as Kata_GetNextMove, but non-network commands ask for the
                // "kjoygoainn" result.
                root.put("op", "kjoygoainn");
            }

            root.put("vip", TelnozoUtil.userIsStar(activity)); //用户级别

            root.put("komi", fsettedkomi);
            root.put("from", String.format("android_%s_%d,", cmd, mode));
            root.put("nextmovecolor", cwygo.GetNextMoveColor());

            JSONObject gamedata_json = new JSONObject();

            gamedata_json.put("stepcount", cwygo.GetCurrentStep());

            StepInfo[] aStepInfo = cwygo.GetAllStepInfo();
            JSONArray arr=new JSONArray();
            for(int i=0; i<aStepInfo.length; i++){
                JSONObject object = new JSONObject();
                try {
                    arr.put(i, (int)aStepInfo[i].getM_wCoord());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gamedata_json.put("steps", arr);

            root.put("data", gamedata_json);

            String param[] = {root.toString(), cmd};
            LoadKataNNResultTask loadTask = new LoadKataNNResultTask();
            loadTask.execute(param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void procsssKataNNResult(String strCommand, JSONObject jrtn) {
        try {
            int nextmovecolor = jrtn.getInt("nextmovecolor");
            int boardsize = jrtn.getInt("boardsize");
            int symmetry = jrtn.getInt("symmetry");
            // Win and loss values are turned into percentages here. whiteLead is used as it
            // arrives.
            float whiteWin = (float)jrtn.getDouble("whiteWin")*100.0f;
            float whiteLoss = (float)jrtn.getDouble("whiteLoss")*100.0f;
            double noResult = jrtn.getDouble("noResult");
            float whiteLead = (float)jrtn.getDouble("whiteLead");

            // This is indexed directly by the packed coordinate from Coord.parseWCoord, so every
            // inner point's packed value must be below 512.
            short[] aInfluence = new short[512];
            int nWhiteCount = 0;
            int nBlackCount = 0;

            // 统计盘上黑白双方的归属点数：归属值大于0.5算白，小于-0.5算黑
            int wx1,wy1;
            for(wx1=1;wx1< MainHelper.COORDDIVISOR-1;wx1++)
                for(wy1=1;wy1< MainHelper.COORDDIVISOR-1;wy1++){
                    short wCoord=Coord.parseWCoord(wx1,wy1);
                    aInfluence[wCoord]=0;
                    if(cwygo!=null && cwygo.GetColor(wCoord)>=0)
                    {
                        JSONArray boardtotal_jsona = jrtn.getJSONArray("whiteOwnership");
                        float winrate = (float)boardtotal_jsona.getDouble(wCoord);
                        if(winrate > 0.5) {
                            // 白棋
                            nWhiteCount++;
                            aInfluence[wCoord] = 1;
                        } else if(winrate < -0.5) {
                            // 黑棋
                            nBlackCount++;
                            aInfluence[wCoord] = 2;
                        }

                    }
                }

            chessBoard.showCountResult(aInfluence);

            String text = new String();

            // The lead is shown relative to komi. For example, a whiteLead of 10.5 with komi 7.5
            // gives 3.0, and a negative value is printed as its absolute value in the other
            // message.
            float fmm = whiteLead - getKomiVal();

            // With black to move the text uses whiteLoss, and with white to move it uses whiteWin.
            if(nextmovecolor==2) {
                if(fmm>=0)
                    text = String.format(activity.getResources().getString(R.string.nn_result_black_1), nBlackCount, nWhiteCount, whiteLoss, fmm);
                else
                    text = String.format(activity.getResources().getString(R.string.nn_result_black_2), nBlackCount, nWhiteCount, whiteLoss, (-fmm));

            } else {
                if(fmm >= 0) {
                    text = String.format(activity.getResources().getString(R.string.nn_result_white_1), nBlackCount, nWhiteCount, whiteWin, fmm);
                } else {
                    text = String.format(activity.getResources().getString(R.string.nn_result_white_2), nBlackCount, nWhiteCount, whiteWin, (-fmm));
                }
            }

            // 只有一项
            updateTitleText(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLiveQiPu(SvrQipu livegame) {
        theliveQipu = livegame;
        strLiveGameDate = livegame.getGameDate();
        strBlackPlayer = livegame.getBlackUserName();
        strWhitePlayer = livegame.getWhiteUserName();
    }

	/**
	 * Clears any SvrQipu held from setLiveQiPu, so only the plain strings describe the game.
	 */
	public void setQiPuInfo(JSONObject obj) {
		try {
            theliveQipu = null;
            // A missing GameDate becomes "0". A missing player name throws, after the earlier
            // fields have already been changed.
            strLiveGameDate = String.format("%d", obj.optInt("GameDate") );
			strBlackPlayer = (String) obj.get("BlackPlayer");
			strWhitePlayer = (String) obj.get("WhitePlayer");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    // AI复盘
    public void start_ai_fupan() {
        try {
            if (cwygo == null)
                return;

            JSONObject root = new JSONObject();
            root.put("userid", NetworkEngine.instance().getMyUserId());
            root.put("op", "aifupan");
            root.put("vip", TelnozoUtil.userIsStar(activity)); //用户级别

            root.put("komi", fsettedkomi);
            root.put("from", String.format("android_%s_%d,", "aifupan", mode));
            root.put("nextmovecolor", cwygo.GetNextMoveColor());

            JSONObject gamedata_json = new JSONObject();

            gamedata_json.put("stepcount", cwygo.GetCurrentStep());

            StepInfo[] aStepInfo = cwygo.GetAllStepInfo();
            JSONArray arr = new JSONArray();
            for (int i = 0; i < aStepInfo.length; i++) {
                JSONObject object = new JSONObject();
                try {
                    arr.put(i, (int) aStepInfo[i].getM_wCoord());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gamedata_json.put("steps", arr);

            root.put("data", gamedata_json);

            // No command string is passed, because this task has only one kind of result. The
            // progress dialog opens before the request is sent.
            String param[] = {root.toString()};
            showCalcProgressDialog();
            AIFuPanAsyncTask loadTask = new AIFuPanAsyncTask();
            loadTask.execute(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
