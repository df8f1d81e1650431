package com.telnozo.network;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.common.ChessColor;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.view.ChessBoard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameEngine keeps the colours of both sides and copies CWyGo's stones onto ChessBoard. It also
 * saves and restores one game per mode as JSON and turns judge-status results into text.
 */
public class GameEngine {    
    private int mode, state;    
    private int old_state;

    private int myChessColor = 2;
    private int machineChessColor = 1;
    private int stepCount; // <= cwygo.GetRealStepCount()
    private int requestLevel;
    private int rangziNum;
    private int rule;
    private int m_myKilledCostTime;
    private int m_machineKilledcostTime;

    private CWyGo cwygo;
    private Activity activity;
   
    private View judgestatusresult_text = null;
    
    private ChessBoard chessBoard;

    TextView textview_blackname;
    TextView textview_whitename;
    
    private String strBlackPlayer = new String();
    private String strWhitePlayer = new String();

    private boolean isLiveGameInResearch;

    private int liveGameResearchIndex;
    private int curStepOfResearchPlay;
  
    private float fsettedkomi = 7.5f;
    
    private void updateChessBoard(ChangedStone[] addedCells, ChangedStone[] deletedCells, boolean playSound) {
        if (addedCells != null && addedCells.length > 0) {
            chessBoard.addChess(addedCells);
        }

        if (deletedCells != null && deletedCells.length > 0) {
            chessBoard.deleteChess(deletedCells);
            // The kill sound plays only when stones were actually removed.
            if (playSound) {
                GameEngineHelper.playKillSoundEffect();
            }
        }

        // Modes 4 and 5 mark step numbers on the last stone, other modes mark a cross
        if (mode != 4 && mode != 5) {
            if (getWatchMode() == 2) {
                markStepOnLastResearchPlayedChesses();
            } else {
                markCrossOnLastChess();
            }
        } else if (mode == 5) {
            if (isLiveGameInResearch) {
                markStepOnLastResearchPlayedChesses();
            } else {
                markStepOnLastChess();
            }
        } else {
            if (getWatchMode() == 2) {
                markStepOnLastResearchPlayedChesses();
            } else {
                markStepOnLastChess();
            }
        }

       
        // This runs after the marks are placed and before the redraw, so one invalidate shows
        // every change.
        recoverChessBoard();

        chessBoard.invalidate();
        
        updateStepCount();
    }

    private void updateChessBoard(ChangedStone[] addedCells, StepInfo stepInfo) {
        if (addedCells != null && addedCells.length > 0) {
            chessBoard.addChess(addedCells);

            if (mode != 4 && mode != 5) {
                markCrossOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor());
            } else {
                // The number comes from the engine's current step. The StepInfo[] overload uses
                // the step stored in the StepInfo instead.
                markStepOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor(), cwygo.GetCurrentStep());
            }           
        }
        updateStepCount();
    }

    private void updateChessBoard(StepInfo[] stepInfos, StepInfo stepInfo) {
        // With null stepInfos nothing is drawn and stepCount is not refreshed.
        if (stepInfos != null) {
            chessBoard.addChess(stepInfos);

            if (stepInfo != null) {
                if (mode != 4 && mode != 5) {
                    markCrossOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor());
                } else {
                    markStepOnLastChess(stepInfo.getM_wCoord(), stepInfo.getM_nColor(), stepInfo.getM_nStep());
                }
            }
            updateStepCount();
        }
    }
    
    private void updateStepCount() {
        stepCount = cwygo.GetRealStepCount();
       
    }

    public void markStepOnLastChess() {
        markStepOnLastChess(cwygo.GetCurMoveCoord(), cwygo.GetCurrentMoveColor(), cwygo.GetCurrentStep());
    }
    
    public void markStepOnLastResearchPlayedChesses(){
        short lastMoveCoord = cwygo.GetCurMoveCoord();
        int lastMoveColor = cwygo.GetCurrentMoveColor();

        // In state 4 the research numbers are cleared instead of drawn.
        if (state == 4) {
            chessBoard.unmarkStepOnLastResearchPlayedChesses();
        } else {
            // Mode 5 numbers from liveGameResearchIndex, and the other modes from
            // curStepOfResearchPlay.
            if (mode == 5) {
                chessBoard.markStepOnLastResearchPlayedChesses(lastMoveCoord, lastMoveColor, liveGameResearchIndex);
            } else {
                chessBoard.markStepOnLastResearchPlayedChesses(lastMoveCoord, lastMoveColor, curStepOfResearchPlay);
            }
        }
    }
    private void markStepOnLastChess(short lastMoveCoord, int lastMoveColor, int curStep) {
        chessBoard.markStepOnLastChess(lastMoveCoord, lastMoveColor, curStep);
    }
    
    public void markCrossOnLastChess(){
        short lastMoveCoord = cwygo.GetCurMoveCoord();
        int lastMoveColor = cwygo.GetCurrentMoveColor();

        // No cross is drawn when the engine's current move coordinate is not a valid board point.
        if (Coord.IsValidCoord(lastMoveCoord)) {
            markCrossOnLastChess(lastMoveCoord, lastMoveColor);
        }    
       
    }

    private void markCrossOnLastChess(short lastMoveCoord, int lastMoveColor) {
        chessBoard.markCrossOnLastChess(lastMoveCoord, lastMoveColor);
    }

    /**
     * 对换颜色
     */
    public void switchColor() {
        // Swapping is allowed only while it is this side's turn. Otherwise the user gets an alert
        // and nothing changes.
        if (cwygo == null || cwygo.GetNextMoveColor() != myChessColor) {
            showAlert(activity.getString(R.string.switch_color_err_msg));
            return;
        }
        myChessColor = ChessColor.GetRivalColor(myChessColor);
        machineChessColor = ChessColor.GetRivalColor(machineChessColor);

        // The two names are swapped so the labels follow the swapped colours.
        String tmp = strBlackPlayer;
        strBlackPlayer = strWhitePlayer;
        strWhitePlayer = tmp;

        textview_blackname.setText(strBlackPlayer);
        textview_whitename.setText(strWhitePlayer);

        nextStep();
    }
    
    /**
     * Kata自战
     * @param weaker
     */
    public void startPlayWithKata(boolean weaker){       
        // The save slot (10 or 9) and the type passed to the new activity (106 or 104) are chosen
        // together from the same flag.
        int mytype =  weaker ? 10 : 9;
        int type =  weaker ? 106 : 104;
        saveGameData(mytype);
        Intent intent = new Intent(activity, ManMachineFireActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);   
    }
   
    /**
     * 保存当前battle信息到文件里，下回开局时恢复
     * @param mode1
     */    
    public void saveGameData(int mode1){
        if (cwygo != null) {
            StepInfo[] allStepInfo = cwygo.GetAllStepInfo();
            // Nothing is written when the engine holds no steps, so an earlier save for this mode
            // stays in place.
            if( allStepInfo != null && allStepInfo.length > 0 ){
	            JSONObject jsonObj = new JSONObject();

                if( m_myKilledCostTime < 0) 
                {
                    m_myKilledCostTime = 0;
                }
                if( m_machineKilledcostTime < 0)
                {
                    m_machineKilledcostTime = 0;
                }
                try {
                    jsonObj.put("mode", mode1);
                    jsonObj.put("myChessColor", myChessColor);// 自己颜色
                    jsonObj.put("requestLevel", requestLevel);// 机器水平
                    jsonObj.put("rangziNum", rangziNum);// 让子数
                    jsonObj.put("rule", rule);// 规则
                    jsonObj.put("komi", fsettedkomi);// 贴目
                    jsonObj.put("boardsize",MainHelper.WYLINES); //棋盘大小
                    // Both times are stored as 0, whatever the fields hold.
                    jsonObj.put("myKilledTime",0);
                    jsonObj.put("machineKilledTime",0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < allStepInfo.length; i++) {
                    JSONObject jsonStep = new JSONObject();
                    try {
                        jsonStep.put("coord", allStepInfo[i].getM_wCoord());
                        jsonStep.put("color", allStepInfo[i].getM_nColor());
                        jsonStep.put("type", allStepInfo[i].getM_nType());
                        jsonStep.put("kopos", allStepInfo[i].getM_wKoPos());
                        jsonStep.put("step", allStepInfo[i].getM_nStep());
                        jsonArray.put(i, jsonStep);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonObj.put("allStepInfo", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
           	    
                // Each mode has its own save file.
                String fileName = getSaveFileName(mode1);
            	saveLocalGame(fileName , jsonObj);
            }
        }
   
    }
    
    /**
     * load本地存储的battle
     * @return
     */
    public JSONObject  loadGameData(){    	  
    	// This reads the file for the current mode field, while saveGameData writes the file named
    	// by its argument. The two agree only when they are given the same mode.
    	String fileName = getSaveFileName(mode);
    	return readLocalGame(fileName);
    }
    /**
     * 是否存在存储的信息
     * @param mode1
     * @return
     */
    public boolean isGameDataExist(int mode1){
        // This sets the mode field as a side effect, so a later loadGameData or resumeLastBattle
        // reads this mode's file.
        mode = mode1;
    	return loadGameData()!= null;    
    }
    
    public void resumeLastBattle() {
    	JSONObject jsonobj =  loadGameData();
    	if( jsonobj == null )
    		return;

        int mode1 = 0;
        int fmyChessColor = 0;// 自己颜色
        int frequestLevel = 0;// 机器水平
        int frangziNum = 0;// 让子数
        int frule = 0; // 规则
        int fmyKilledTime = 0; 
        int fmachineKilledTime = 0; 
        StepInfo[] fallStepsInfo = null;
        int  str_boardsize= 19 ; //棋盘大小
        float komi = 7.5f;
        try{
        	mode1 = jsonobj.getInt("mode");
        	fmyChessColor = jsonobj.getInt("myChessColor");// 自己颜色
        	frequestLevel = jsonobj.getInt("requestLevel");// 机器水平
        	frangziNum = jsonobj.getInt("rangziNum");// 让子数
        	frule = jsonobj.getInt("rule");
            // A save without "boardsize" or "komi" keeps 19 and 7.5.
            if(jsonobj.has("boardsize")){
        	   str_boardsize = jsonobj.getInt("boardsize"); //棋盘大小
               // The saved board size reaches the board only for mode 11. In the other modes it is
               // only passed on to resume.
               if( mode1 == 11){
                   MainHelper.ResetBoardsize(activity , str_boardsize);
                   chessBoard.initChessBoardParameters(MainHelper.scaleFactor);              
               }
            }
            if(jsonobj.has("komi")){
                komi = (float)jsonobj.getDouble("komi"); //贴目
            }              
            fmyKilledTime = (int)jsonobj.getLong("myKilledTime"); 
            fmachineKilledTime = (int)jsonobj.getLong("machineKilledTime");
            
            JSONArray array = jsonobj.getJSONArray("allStepInfo");
            fallStepsInfo = new StepInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                fallStepsInfo[i] = new StepInfo();
                JSONObject jo = array.getJSONObject(i);
                fallStepsInfo[i].setM_wCoord((short) jo.getInt("coord"));
                fallStepsInfo[i].setM_nColor(jo.getInt("color"));
                fallStepsInfo[i].setM_nType(jo.getInt("type"));
                fallStepsInfo[i].setM_wKoPos((short) jo.getInt("kopos"));
                fallStepsInfo[i].setM_nStep(jo.getInt("step"));
            }
        	
        }catch (JSONException e1 ) {
        	e1.printStackTrace();   
        }   	
       	// The komi handed to resume is the current field value, not the saved one. The value read
       	// from the file is applied only afterwards by setKomi below.
       	resume(mode1, frangziNum, frule,fmyChessColor,frequestLevel,null,fallStepsInfo,
       			fmyKilledTime,fmachineKilledTime,str_boardsize,fsettedkomi); 

        // 恢复上次保存的贴目
        setKomi(komi);
    }
    
    /**
     * 取得下一步棋的颜色
     * @return
     */
    public int getNextStepColor(){
    	// Without an engine this falls back to 2, the same value as the default myChessColor.
    	if(cwygo!=null){
    		return  cwygo.GetNextMoveColor();
    	}else {
    		return 2;
    	}
    }
   
    /**
     * 将KataGoJNI返回的目数结果，在棋盘上标识出来
     * @param judgestatus
     */
    public void updateJudgeStatusResultToChessBoard(JudgeCurStatus judgestatus ){
    	chessBoard.showJudgeStatusResult(judgestatus);
    }
    
       
    /**
     * 重置判断死活状态
     */
    public void StopJudgeStatus(){
        // old_state is restored before play resumes, so continuePlayGame runs in the state from
        // before judging.
        updateState(old_state);
        // continue play game
        continuePlayGame();
        // stop show judge status result
        if(judgestatusresult_text != null)
            deleteJudgeStatusResult(judgestatusresult_text);
        // hide judge status notify
        hideTitleCommentView();
    }
   
    /**
     * on network battle room,show judgestatus result
     * @param judgestatus
     */
   
    public void showJudgeStatusReuslt_Network(JudgeCurStatus judgestatus){
       
        // In network modes 2 and 3 each judgement uses up one of the game's allowed judge-status
        // requests, so the badges are refreshed.
        if ( (mode == 2 || mode == 3) && NetworkEngine.instance().getCurGameInfo()!=null) {
            MainHelper.decreaseJudgeStatusTimesInNetGame(activity,NetworkEngine.instance().getCurGameInfo().nGameID);
            updateBtnBadges();
        }
        updateStatusText(activity.getString(R.string.judge_status_notify));     
            
        int blackarea_Normal = judgestatus.BlackMu.length;
        int blackarea_kill = judgestatus.nWhiteKilledStoneCount;
        int blackarea_dead = judgestatus.WhiteDeadStones.length;
        // A dead stone counts twice, as the point it stands on and as a prisoner. For example, 40
        // points, 3 kills and 2 dead White stones give 40 + 3 + 2*2 = 47.
        int blackarea_total = blackarea_Normal + blackarea_kill + blackarea_dead*2; // 死子2个目
       
        int whitearea_Normal =  judgestatus.WhiteMu.length;
        int whitearea_kill = judgestatus.nBlackKilledStoneCount;
        int whitearea_dead =judgestatus.BlackDeadStones.length;
        int whitearea_total = whitearea_Normal + whitearea_kill + whitearea_dead*2;// 死子2个目
       
        String szresult = new String(""); 
     
        // The (int) cast drops komi's fraction and the extra 1 makes up for it, so a komi of 7.5
        // takes 8 off Black. For example, areas of 185 and 176 give 185 - 176 - 7 - 1 = 1 in
        // Black's favour.
        int blackjustarea = blackarea_total - whitearea_total - (int)getKomi() - 1;
        int bjustarea = (judgestatus.nBlackTotalValue - judgestatus.nWhiteTotalValue)/100;
        int nextcolor2 = ChessColor.GetRivalColor(judgestatus.curmovecolor);
       
        if( MainHelper.language == 0 )
        {    
        	szresult += "黑方实地"+ blackarea_total+"目,白方实地"+ whitearea_total +"目,";
        	if( blackjustarea >= 0 )
        		szresult +="黑方实地优势 "+ blackjustarea +" 目,";
        	else
        		szresult +="白方实地领先 "+ -blackjustarea +" 目,";
        
        	// "But" is added when the area leader and the winrate disagree. This happens when the
        	// side to move has a winrate under 0.4 while ahead on area, or over 0.6 while behind.
        	if( blackjustarea > 0  && nextcolor2 ==  2 && judgestatus.curwinrate < 0.4  
        		||	blackjustarea > 0  && nextcolor2 ==  1 && judgestatus.curwinrate > 0.6
        		||	blackjustarea < 0  && nextcolor2 ==  1 && judgestatus.curwinrate < 0.4 
        		||	blackjustarea < 0  && nextcolor2 ==  2 && judgestatus.curwinrate > 0.6
        		)    		
        		szresult +="但是,";
        	
        	// The winrate belongs to the side to move. Where nextcolor2 == 2 it is labelled
        	// Black's, and otherwise White's.
        	if( nextcolor2 ==  2 ){       		
        		szresult += String.format("黑棋胜率 %.2f %%", judgestatus.curwinrate * 100.0);
        		
        		
        		// A positive curwhiteLead means White is ahead, so for Black it reads as behind.
        		if( judgestatus.curwhiteLead > 0 )        			
        			szresult += String.format(",综评黑方落后 %.2f 目",judgestatus.curwhiteLead);
        		else
        			szresult += String.format(",综评黑方领先 %.2f 目",-judgestatus.curwhiteLead);
        		
            
        		// The bands are >0.9, >0.8, >0.6, <0.1, <0.2 and <0.4. A winrate from 0.4 to 0.6
        		// inclusive counts as even.
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			// Past move 80 the extreme bands say the game is nearly won rather than a
        			// clear lead.
        			if(cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="黑棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="黑棋明显优势";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="黑棋有较大优势";        			
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="黑棋有优势";
        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="白棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="白棋明显优势";
        			}
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="白棋有较大优势";        			
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="白棋有优势";        		
        		else        		
        			szresult +="双方形势接近";
        	}
        	else
        	{//白走
        		szresult += String.format("白棋胜率 %.2f %%", judgestatus.curwinrate * 100.0);

        		
        		if( judgestatus.curwhiteLead > 0 )        			
        			szresult += String.format(",综评白方领先 %.2f 目",judgestatus.curwhiteLead);
        		else
        			szresult += String.format(",综评白方落后 %.2f 目",-judgestatus.curwhiteLead);
        		
            
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			if(cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="白棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="白棋明显优势";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="白棋有较大优势";
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="白棋有优势";        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo!=null&& cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="黑棋胜势";
        			}
        			else
        			{// 前半场
        				szresult +="黑棋明显优势";
        			}
            	
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="黑棋有较大优势";
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="黑棋有优势";        		
        		else        		
        			szresult +="双方形势接近";
        		
        	}
        	// At exactly move 80 the labels above use the early wording, but this hint is not
        	// added.
        	if(cwygo!=null &&  cwygo.GetCurrentStep() < 80 ) 
        		szresult += ",棋盘还大,还有机会";
        }
        else
        {// English
        	szresult += "Black Area having"+ blackarea_total+"Points,White Area having"+ whitearea_total +"Points,";
        	if( blackjustarea >= 0 )
        		szresult +="Black advantage"+ blackjustarea +" Points,";
        	else
        		szresult +="White advantage  "+ -blackjustarea +" Points,";
        
        	// This is the same disagreement test as the Chinese branch, and both must be changed
        	// together.
        	if( blackjustarea > 0  && nextcolor2 ==  2 && judgestatus.curwinrate < 0.4  
        		||	blackjustarea > 0  && nextcolor2 ==  1 && judgestatus.curwinrate > 0.6
        		||	blackjustarea < 0  && nextcolor2 ==  1 && judgestatus.curwinrate < 0.4 
        		||	blackjustarea < 0  && nextcolor2 ==  2 && judgestatus.curwinrate > 0.6
        		)    		
        		szresult +="However,";
        	
        	if( nextcolor2 ==  2 )
        	{        		
        		szresult += String.format("Black Winrate %.2f %%", judgestatus.curwinrate * 100.0);
            
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			if(cwygo!=null  && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="Black close to win";
        			}
        			else
        			{// 前半场
        				szresult +="Black has huge advantage";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="Black has much advantage";
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="Black has advantage";
        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="White close to win";
        			}
        			else
        			{// 前半场
        				szresult +="White has huge advantage";
        			}
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="White has much advantage";
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="White has advantage";        		
        		else        		
        			szresult +="Both sides are same";
        	}
        	else
        	{//白走
        		szresult += String.format("White winrate %.2f %%", judgestatus.curwinrate * 100.0);
            
        		if( judgestatus.curwinrate > 0.9 )
        		{
        			if(cwygo!=null  && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="White close to win";
        			}
        			else
        			{// 前半场
        				szresult +="White has huge advantage";
        			}
        		
        		}
        		else if( judgestatus.curwinrate > 0.8 )        		
        			szresult +="White has much advantage";
        		else if( judgestatus.curwinrate > 0.6 )        		
        			szresult +="White has advantage";        		
        		else if( judgestatus.curwinrate < 0.1 )
        		{
        			
        			if(cwygo!=null && cwygo!=null && cwygo.GetCurrentStep() >80 )
        			{// 后半场
        				szresult +="Black close to win";
        			}
        			else
        			{// 前半场
        				szresult +="Black has huge advantage";
        			}
            	
            }
        		else if( judgestatus.curwinrate < 0.2 )        		
        			szresult +="Black has much advantage";
        		else if( judgestatus.curwinrate < 0.4 )        		
        			szresult +="Black has advantage";        		
        		else        		
        			szresult +="Both sides are same";
        		
        	}
        	if(cwygo!=null &&  cwygo.GetCurrentStep() < 80 ) 
        		szresult += " ,game just beginning, both sides have chance";
        }
        updateTitleText(szresult);    
    }
}
