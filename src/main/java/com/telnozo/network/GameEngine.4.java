package com.telnozo.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.dao.GameHistoryDAO;
import com.telnozo.entity.GameHistory;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.dto.CountResult;
import com.telnozo.util.DateUtil;
import com.telnozo.util.FileHelper;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class GameEngine{
	
	
	private Activity activity;
	private ChessBoard chessBoard;
	
	private int state;
	private int mode;	
	
	
	private int myChessColor = 2;
	private int machineChessColor = 1;
	
	private CWyGo cwygo;

	private HashMap<String, AsyncTask> asyncTaskList=new HashMap<String, AsyncTask>();
	private boolean infupanstatus=false;

	private int requestLevel;/*级别*/
	private int rangziNum;/*让子*/
	private int rule;

	private ExecutorService LIMITED_TASK_EXECUTOR;
	private int curStepOfResearchPlay;
	private int curStepOfWatchedNetGame;
	private ImageButton fastMoveNextbtn;
	private ImageButton moveNextbtn;
	private boolean isLiveGameInResearch;
	private ArrayList<Short> liveGameResearchCoordList;
	private int liveGameResearchIndex;
	private int playResearchStartPos;
	private int stepCount;
	private ArrayList<StepInfo> stepListOfResearchPlay;
	private ArrayList<StepInfo> stepListOfWatchedNetGame;
	private int my_network_move_submit_time = 0;
	private float fsettedkomi = 7.5F;
	
	private int m_lastStepMoveTime;
	private int m_machineKilledcostTime;
	private int m_myKilledCostTime;
	private int shuziTimes;
	ShuZiSetHealth[] pShuZiSetHealth;
	private int m_nTheSaveGameEndResult;
	Button sharevarifybutton;
	
	public String composeCountResultMessage(int nBlackKilledStoneCount,int nWhiteKilledStoneCount,int nUnused,int nGameResult ){
		float fgameResult=0;
		String ret="";
		// Scores are in hundredths of a stone, so komi is scaled by 100 before adding. For
		// example, nGameResult 50 with komi 3.75 gives 425, which shows as black winning by 4.25.
		fgameResult=nGameResult+getKomiVal_Stone()*100;
		// Both counts are also in hundredths, so 750 is shown as 7.5.
		ret+=activity.getApplicationContext().getString(R.string.black)+":"+(nBlackKilledStoneCount/100.0F);ret=ret+activity.getApplicationContext().getString(R.string.white)+":"+(nWhiteKilledStoneCount/100.0F);
		if(fgameResult>0){ret=ret+" "+activity.getApplicationContext().getString(R.string.black);}else{ret=ret+" "+activity.getApplicationContext().getString(R.string.white);}
		ret=ret+activity.getApplicationContext().getString(R.string.activity_020)+Math.abs(fgameResult/100);
		return ret;
	}
	
	public void count(ShuZiSetHealth shuziie){
		updateState(5);
		if(shuziie!=null&&shuziTimes>0){
			// Keeps the last 16 entries as a ring. shuziTimes 17 writes slot 0 again. A null
			// argument or shuziTimes of 0 leaves the array unchanged.
			pShuZiSetHealth[(shuziTimes-1)%16]=shuziie;
		}
		this.showCalcProgressDialog();
		
	if(MainHelper.countusenetwork())
		{
			CountTaskNetwork ct = new CountTaskNetwork();
			ct.execute(pShuZiSetHealth);
		}else{
			CountTask ct = new CountTask();
			ct.execute(pShuZiSetHealth);
		}
		
	}
	
	public void handleCountResultFromNetworkPartner(CountResult result){
		setLocalCountResult(result);
		updateCountResultToChessBoard(result);
		updateState(6);
	}
	
	public void updateCountResultToChessBoard(CountResult result){
		calculateCountResult(result);
		chessBoard.showCountResult(result.getArAllCoordStatus());
	}
	
	private void calculateCountResult(CountResult result){
		short[] arAllCoordStatus = result.getArAllCoordStatus();
		float fGameResult = result.getnGameResult()+getKomiVal_Stone()*100;
		int nG,nH;
		String sTitle;
		//重算总目
		float blackGoodCount=0,whiteGoodCount=0;
		// Skips the outer row and column on each side, so only points 1 to COORDDIVISOR-2 are
		// counted. Status 2 counts for black and 1 for white. Any other status adds 0.5 to each
		// side.
		for (nG=1;nG<MainHelper.COORDDIVISOR-1;nG++)
		{
			for (nH=1;nH<MainHelper.COORDDIVISOR-1;nH++)
			{
				short ss = arAllCoordStatus[Coord.parseWCoord(nG, nH)];
				if (ss == 2)
					blackGoodCount += 1;									///黑方目数
				else if (ss == 1)
					whiteGoodCount += 1;									///白方目数
				else										///争地,平分
				{
					blackGoodCount =(float)(blackGoodCount+0.5);
					whiteGoodCount =(float)(whiteGoodCount+0.5);
				}
			
			}
		}
		
		
		// A positive result after komi means black wins, a negative one means white wins, and zero
		// is a draw.
		if(fGameResult > 0)		///黑胜
			sTitle = activity.getString(R.string.black_area_text)+":"+blackGoodCount+ " "+activity.getString(R.string.white_area_text)+":"+whiteGoodCount+ " "+activity.getString(R.string.black)+activity.getString(R.string.activity_020) + ":" + Math.abs(fGameResult/100) +activity.getString(R.string.stone_name_text);
		else if(fGameResult < 0)
			sTitle = activity.getString(R.string.black_area_text)+":"+blackGoodCount+ " "+activity.getString(R.string.white_area_text)+":"+whiteGoodCount+ " "+activity.getString(R.string.white)+activity.getString(R.string.activity_020) + ":" + Math.abs(fGameResult/100) +activity.getString(R.string.stone_name_text);
		else
			sTitle = activity.getString(R.string.black_area_text)+":"+blackGoodCount+ " "+activity.getString(R.string.white_area_text)+":"+whiteGoodCount+ " " + activity.getString(R.string.activity_074);
		
		updateTitleText(sTitle);
	}
	
	
	
	
	public void resgin(){
		// Records the machine's colour as the winner.
		endMMGame(machineChessColor,-99999999);/*人机入库*/

		updateStatusText(activity.getString(R.string.activity_075));
	}

	public void startNetworkGame(GameInfo gameInfo){
		NetworkEngine.instance().setLocalFireGameInfo(gameInfo);
		

		setInForceCountState(gameInfo.isbInForceCountProcess());
		int nMyID = NetworkEngine.instance().getMyUserId();
        int nMyCostTime,nRivalCostTime;
        // Either of the two black user IDs makes this client black (2). Any other ID plays white
        // (1).
        if(nMyID==gameInfo.getnBlackUserID()||nMyID==gameInfo.nBlackUserID2){
        	myChessColor=2;
        	nMyCostTime=gameInfo.getnBlackCostTime();
        	
        	nRivalCostTime=gameInfo.getnWhiteCostTime();
        }else{
        	myChessColor=1;
        	nMyCostTime=gameInfo.getnWhiteCostTime();
        	
        	nRivalCostTime=gameInfo.getnBlackCostTime();
        }
		
		StepInfo[] arAllStepInfo=getAllStepFromGameInfo(gameInfo);
			resume(2, gameInfo.getnRangZiNumber(), 1,myChessColor,1,null,arAllStepInfo,nMyCostTime,nRivalCostTime, 19, fsettedkomi);
		
	}
	
	public void startWatchNetworkGame(GameInfo watchGameInfo){
		NetworkEngine.instance().setLocalWatchGameInfo(watchGameInfo);
        
        int nMyCostTime,nRivalCostTime;
        // A watcher always sees the game from black's side.
        myChessColor=2;
    	nMyCostTime=watchGameInfo.getnBlackCostTime();
    	nRivalCostTime=watchGameInfo.getnWhiteCostTime();
		
		StepInfo[] arAllStepInfo=getAllStepFromGameInfo(watchGameInfo);
		stepListOfWatchedNetGame=new ArrayList<StepInfo>();
		for(StepInfo stepInfo:arAllStepInfo){
			stepListOfWatchedNetGame.add(stepInfo);
		}
		// The cursor starts past the last watched step, so the next buttons are disabled below.
		curStepOfWatchedNetGame=stepListOfWatchedNetGame.size();
		
		stepListOfResearchPlay=new ArrayList<StepInfo>();
		curStepOfResearchPlay=0;
		setWatchMode(0);
		setImageButtonEnabled(this.moveNextbtn, false);
		setImageButtonEnabled(this.fastMoveNextbtn, false);

		
			resume(3,watchGameInfo.getnRangZiNumber(),1, myChessColor, 1, null, arAllStepInfo, nMyCostTime,nRivalCostTime, 19,fsettedkomi);
			initWatchingHearteatTimer(watchGameInfo.getnGameRoomID(), watchGameInfo.getnGameDeskID());
		setInWatching(true);
	}
	
	public void refreshWatchedNetworkGame(GameInfo watchGameInfo){
		this.destory();
		startWatchNetworkGame(watchGameInfo);
	}

	public void endWatchNetworkGame(){
		setInWatching(false);
		setWatchMode(0);
		complete();
		NetworkEngine.instance().setLocalWatchGameInfo(null);
	}
	
	
	private void initWatchingHearteatTimer(int roomId, int deskId){
		WatchingHearteatTimer watchingHearteatTimer=new WatchingHearteatTimer();
		watchingHearteatTimer.executeOnExecutor(LIMITED_TASK_EXECUTOR,roomId,deskId);
	}
	
	private StepInfo[] getAllStepFromGameInfo(GameInfo gameInfo){
		short[] arAllStep = gameInfo.getArAllStepInfo();
		StepInfo[] arAllStepInfo=new StepInfo[arAllStep.length];
		for(int i=0;i<arAllStep.length;i++){
			// even steps are black (2), odd steps white (1); coordinate 0 is a pass
			int nColor=(i%2==0)?2:1;
			// Coordinate 0 is stored as move type 9 (pass). Every other coordinate is type 1.
			int nType=(arAllStep[i]==0)?9:1;
			
			StepInfo stepInfo=new StepInfo();
			stepInfo.setM_wCoord(arAllStep[i]);
			stepInfo.setM_nColor(nColor);
			stepInfo.setM_nStep(i);
			stepInfo.setM_nType(nType);
			arAllStepInfo[i]=stepInfo;
		}
		return arAllStepInfo;
	}

	public void refreshNetworkGame(GameInfo gameInfo){
		this.destory();
		startNetworkGame(gameInfo);
	}
	
	public void endNetworkGame(boolean bIsValid){

		if(NetworkEngine.instance()==null){
			return ;
		}

		if(NetworkEngine.instance().getLocalFireGameInfo()==null){
			return ;
		}

		if(bIsValid&&cwygo!=null){
			// Only games of at least 20 real steps are saved and get a result sound. State 7 is
			// set either way.
			if(cwygo.GetRealStepCount()>=20){

				MobclickAgent.onEvent(activity, "NetGameEndValid");

				saveNetGameHistoryRecord();

				// A positive result with the machine on white, or a negative one with it on black,
				// plays the win sound.
				if(m_nTheSaveGameEndResult==0)
					GameEngineHelper.playDrawGame();
				else if((m_nTheSaveGameEndResult>0&&machineChessColor==1)||(m_nTheSaveGameEndResult<0&&machineChessColor==2))
					GameEngineHelper.playWinGame();
				else
					GameEngineHelper.playLoseGame();

			}
		}
		updateState(7);
	
	}
	
	public void startFuPan(){
		infupanstatus=true;
		updateState(7);
	}
	
	public  void  endFuPan(){
		infupanstatus=false;
		realEndNetworkGame();
	}
	
	
	
	public void realEndNetworkGame(){
		setInForceCountState(false);
		setLastStepIsPass(false);
		complete();
		NetworkEngine.instance().setLocalFireGameInfo(null);

	}
	
	

	public void saveGameHistoryRecordNew(GameHistory gameHistory) {
		GameHistoryDAO gameHistoryDAO = new GameHistoryDAO(activity);
		gameHistoryDAO.insert(gameHistory);
	}

	public void endMMGame(int winColor, int nisinverse){ /*人机对弈结束，入库*/
		
		if(cwygo==null){
			return ;
		}
		updateState(7);
	
		// Shorter games are not saved, and the last local game is kept in that case.
		if(cwygo.GetRealStepCount()>=30 )
		{
			saveMMGameHistoryRecord(winColor, nisinverse); 
			deleteLastLocalGame();
		}
		complete();
	}
	

	/**
	 * Returns the number of the latest move played at a coordinate. It returns 0 if the coordinate
	 * was never played, if the number would be negative, or if there is no engine.
	 */
	public int GetCoordStep(short nWcooord)
	{
		int k = 0;
		int nTemp =0;
		int nStep = 0 ;
		if(cwygo!=null){
			nStep = cwygo.GetCurrentStep();
			
			nTemp = nStep - cwygo.GetRealStepCount();
			StepInfo [] pStepInfo = cwygo.GetAllStepInfo();
			// Searching backwards makes the most recent move at a reused point win.
			for ( k = pStepInfo.length-1; k >= 0; k-- )
			{
				if ( pStepInfo[k].getM_wCoord() == nWcooord )
				{
					break;
				}
			}
			
			if (k == -1)
			{
				return 0;
			}
			
			k = pStepInfo[k].getM_nStep();
			// Shifts by the gap between current and real step counts and makes the result 1-based.
			// For example, current 50 and real 48 give an offset of 2, so stored step 10 becomes
			// 9.
			k = k - nTemp+1;
			if (k < 0)
			{
				return 0;
			}
		}
		
		
		return k;
	}
	
	protected void updateLocalGameToSvr(int winColor, int nisinverse,GameHistory gameHistory2save){
		new UpdateLocalGameToSvrTask(gameHistory2save).execute(winColor,nisinverse);
	}


	protected void saveMMGameHistoryRecord(int winColor, int nisinverse){

		String myName = activity.getString(R.string.me);
		String rivalName = activity.getString(R.string.machine);
		if(myChessColor==1){
			myName = activity.getString(R.string.machine);
			rivalName = activity.getString(R.string.me);
		}
		
		CountResult countResult = getLocalCountResult();
		// -99999999 stands in when no count result exists.
		int nGameResult= countResult!=null?countResult.getnGameResult():-99999999;
		
		String gameDate=DateUtil.getCurSysTime();		
				
		String gameFileName=FileHelper.generateGameFileName(activity.getBaseContext(), "sgf");
		cwygo.Save(gameFileName);

		updateLocalGameToSvr(winColor, nisinverse,new GameHistory(gameDate, myName, rivalName, nGameResult, gameFileName, "", mode, myChessColor,requestLevel,rangziNum,rule));
	
		try {
			// Blocks the calling thread for 200 ms. An interrupt is swallowed.
			Thread.sleep(200);
		} catch (Exception e) {
		}
		
		if(nGameResult==0)
			GameEngineHelper.playDrawGame();
		else if((nGameResult>0&&machineChessColor==1)||(nGameResult<0&&machineChessColor==2))
			GameEngineHelper.playWinGame();
		else 
			GameEngineHelper.playLoseGame();

		
	}
	
	public void complete() {
		updateState(7);
		this.destory();
	}
	
	/**
	 * Shutting the executor down stops its running tasks before the native engine is freed. cwygo
	 * is nulled so later calls return early.
	 */
	private void destory(){
		if(LIMITED_TASK_EXECUTOR!=null){
			LIMITED_TASK_EXECUTOR.shutdownNow();
		}
		asyncTaskList.clear();
		if(cwygo!=null){
			cwygo.destory(cwygo.getId());
			cwygo = null;
		}
		chessBoard.clear();
	}
	
	public void reopen(boolean isAnimation){
		// There is nothing to take back when no engine exists or no move has been made.
		if(this.cwygo==null||cwygo.GetCurrentStep()==0){
			return ;
		}
		int nMyStatus=state;
		switch(mode)
		{
		case 1:
			ReopenTask reopenTask=new ReopenTask();
			reopenTask.executeOnExecutor(LIMITED_TASK_EXECUTOR,new Integer[]{nMyStatus});
			break;
		// Takes back one move, then a second if needed, so the position always ends on this side's
		// turn.
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			if(cwygo.GetNextMoveColor()!=myChessColor){
				cwygo.RependMove();
				updateChessBoard(isAnimation);
			}
			
			updateState(2);
			break;
		// Network undo removes both sides' last moves.
		case 2:
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			if(nMyStatus==2){
				askMeToMove();
			}else{
				askPartnerToMove();
			}
			break;
		default:
			cwygo.RependMove();
			updateChessBoard(isAnimation);
			if(nMyStatus==2){
				askPartnerToMove();
			}else{
				askMeToMove();
			}
		}
	}
	
	public void showMoveNo(){
		chessBoard.showStepMarks();
	}
	
	public void closeShowMoveNo() {
		chessBoard.clearStepMarks();
	}

	public void pass(int nColor,boolean bPlaySound) {
		if(cwygo == null) return;
		if(cwygo.GetNextMoveColor()!= nColor){
			return ;
		}
		if(bPlaySound)GameEngineHelper.playPassSoundEffect(nColor);
		updateRemaingTime();
		int nMoveType = 9;
		// In mode 1, a machine pass is type 10 and every other pass is type 9.
		if(mode==1&&nColor==machineChessColor){ 
			nMoveType = 10;
		}
		// Sent before the local Move, so the server receives the step number from before the pass.
		if(mode==2&&state==2&&NetworkEngine.instance()!=null){
			NetworkEngine.instance().move(0, cwygo.GetNextMoveColor(),cwygo.GetCurrentStep());
			my_network_move_submit_time=TelnozoUtil.GetTimeNow();
		}		
		cwygo.Move((short)0, nMoveType);

		chessBoard.addPassView(activity, cwygo.GetCurrentMoveColor());
		
		
		
		updateStepCount();
		// In force-count state, two passes in a row start the count, but only on the black
		// player's client. Otherwise the pass is remembered for the next check.
		if(mode==2&&this.isInForceCountState()&&isLastStepIsPass()&&myChessColor==2)
		{
			count(null);
		}else{
			if(mode==2&&this.isInForceCountState()){
				setLastStepIsPass(true);
			}
			nextStep();
		}
		
	}

	private void nextStep(){
		// With no engine, control falls to the local player.
		if(cwygo==null||cwygo.GetNextMoveColor()==myChessColor){
			askMeToMove();
		}else{
			askPartnerToMove();
		}
	}
	
	public void singlePass(int nColor){
		int nMoveType = nColor==machineChessColor?10:9;
		cwygo.Move((short)0, nMoveType);
	}
	
	public void move(int x,int y) {
		move(Coord.parseWCoord(x, y),true);
	}

	public void singleMove(short wcoord) {
		if(cwygo==null){
			return ;
		}
		// Legality is checked only for the local colour. Other moves go straight to Move, and a -1
		// result leaves the board untouched.
		if(cwygo.GetNextMoveColor()==myChessColor&&!cwygo.CanMove(wcoord,cwygo.GetNextMoveColor())){
			updateStatusText(activity.getString(R.string.activity_078));
			return;
		}

		
		if(cwygo.Move(wcoord, 1)!=-1){
			updateChessBoard(true);
		}
	}
	
	public void moveFromLocalChessBoard(short wcoord,boolean bPlaySound){
		clearAIHelperFlags();	
		if(mode==2&&!NetworkEngine.instance().isConnected()){
			showAlert(activity.getString(R.string.network_failed_connot_move_text));
			return;
		}

		// Non-star users cannot move past step 20 in mode 10 or step 40 in mode 9.
		if(mode==10&&!TelnozoUtil.userIsStar(activity)){
			if(cwygo!=null&&cwygo.GetCurrentStep()>20){
				showNeedToBuyVIP(5);
				return ;
			}
		}
		if(mode==9&&!TelnozoUtil.userIsStar(activity)){
			if(cwygo!=null&&cwygo.GetCurrentStep()>40){
				showNeedToBuyVIP(6);
				return ;
			}
		}
		

		// watch mode 2: research moves are played on top of the watched game
		if(mode==3
		||mode==4
		||(mode==0&&getWatchMode()==2)
		||mode==12)
		{
			int type = wcoord==0?9:1;
			
			if(cwygo==null){
				return ;
			}
			
			StepInfo stepInfo=new StepInfo();
			stepInfo.setM_wCoord(wcoord);
			stepInfo.setM_nColor(cwygo.GetNextMoveColor());
			stepInfo.setM_nStep(stepCount+1);
			stepInfo.setM_nType(type);
			
			// The first research move switches to watch mode 2. It records the watched step where
			// the branch begins.
			if(getWatchMode()!=2){
				
				if(sharevarifybutton!=null&&(mode==3||mode==5)){
				sharevarifybutton.setVisibility(View.VISIBLE);
				}
				setWatchMode(2);
				playResearchStartPos=curStepOfWatchedNetGame;
			}

			if(stepListOfResearchPlay!=null){
				stepListOfResearchPlay.add(stepInfo);
				curStepOfResearchPlay++;
			}
			
			if(mode==4){
				setAutoShowOn(false);
			}
		}
		else if(mode==5)
		{
			
			setAutoShowOn(false);
			
			
			if(liveGameResearchCoordList!=null){
				// Inserts at the cursor, shifting any later entries right.
				liveGameResearchCoordList.add(liveGameResearchIndex,wcoord);
				liveGameResearchIndex++;

			}
			isLiveGameInResearch=true;
			
			if(sharevarifybutton!=null&&(mode==3||mode==5))
			{	
				sharevarifybutton.setVisibility(View.VISIBLE);
			}
			
		}

		move(wcoord,bPlaySound);
		// These modes autosave once the game passes step 10.
		if(mode==1||(mode==0&&getWatchMode()!=2)||mode==6
				||mode==9||mode==10||mode==11||mode==7||mode==8){
					if(cwygo!=null&&cwygo.GetCurrentStep()>10){
						saveGameData(mode);
					}
		}
	
	}
	
	public void move(short wcoord,boolean bPlaySound) {
		
		if(cwygo==null||!cwygo.CanMove(wcoord, cwygo.GetNextMoveColor())){
			return ;
		}
		int nMyStatus=state;
		int moveType=1;
		
		if(mode==2){
			if(isInForceCountState()){
				setLastStepIsPass(false);
			}
			// The move is sent before it is applied locally, and only on this client's turn (state
			// 2). That way the server receives the step number from before the move.
			if(nMyStatus==2){
				NetworkEngine.instance().move(wcoord, cwygo.GetNextMoveColor(),cwygo.GetCurrentStep());
				my_network_move_submit_time=TelnozoUtil.GetTimeNow();
			}
		}
		cwygo.Move(wcoord, moveType);
		chessBoard.deleteDuMiaoMark();
		updateChessBoard(bPlaySound);
		if(bPlaySound)GameEngineHelper.playMoveSoundEffect();
		updateRemaingTime();
		
		nextStep();
	}
	
	public boolean canMove(short wcoord) {
		if(cwygo!=null){
			return cwygo.CanMove(wcoord,cwygo.GetNextMoveColor());

		}
		return false;
	}
	
	protected void updateRemaingTime(){
		// Network modes take both clocks from the server totals. Other modes add the time since
		// the last move to the side whose turn it was: state 2 is the player, and states 3 and 8
		// are the machine.
		if(mode==2||mode==3){
			if(NetworkEngine.instance()!=null){
				if(myChessColor==2){
					m_myKilledCostTime=NetworkEngine.instance().getM_nBlackCostTime();
					m_machineKilledcostTime=NetworkEngine.instance().getM_nWhiteCostTime();
				}else{
					m_machineKilledcostTime=NetworkEngine.instance().getM_nBlackCostTime();
					m_myKilledCostTime=NetworkEngine.instance().getM_nWhiteCostTime();
				}
				m_lastStepMoveTime= TelnozoUtil.GetTimeNow();
			}
		}else{
			int  diff=TelnozoUtil.GetTimeNow()-m_lastStepMoveTime;
			if(state==2){
				m_myKilledCostTime=m_myKilledCostTime+diff;
				
			}else if(state==3){
				m_machineKilledcostTime=m_machineKilledcostTime+diff;
				
			}else if(state==8){
				m_machineKilledcostTime=m_machineKilledcostTime+diff;
			}
			m_lastStepMoveTime= TelnozoUtil.GetTimeNow();
		}
	}
	
	public void updateChessBoard(boolean isAnimatin){
		// cwygo must be non-null here.
		updateChessBoard(cwygo.GetCurStepAddStones(),cwygo.GetCurStepDeleteStones(),isAnimatin);
		if(mode==4||mode==5){
			updateKillStoneCountViews();
		}
	}

}
