package com.telnozo.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.entity.GameHistory;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.live.SvrQipu;
import com.telnozo.network.dto.NetworkServerGameEndInfo;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.telnozo.view.LetterMark;

import jagoclient.board.Action;
import jagoclient.board.SGFTree;
import jagoclient.board.TreeNode;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;

import rene.util.list.ListElement;

public class GameEngine
{
    private int m_nTheGameEndResult;
    private int m_nTheSaveGameEndResult;
    
    private int myChessColor = 2;
    private int machineChessColor = 1;
    
    private ArrayList<StepInfo> stepListOfWatchedNetGame;
    
    private int curStepOfWatchedNetGame;
    
    private ArrayList<StepInfo> stepListOfResearchPlay;
    
    private int curStepOfResearchPlay;
    
    private boolean bStaticLiveGame; 
    
    private boolean isLiveGameInResearch;
    
    private boolean isLiveGameInSubBranch;
    
    private ArrayList<Short> liveGameResearchCoordList;
    
    private int liveGameResearchIndex;
    
    private StringBuffer liveGameDescription;
    
    private ImageButton moveNextbtn;
    
    private ImageButton fastMoveNextbtn;
    
    TextView textview_deskinfo;
    TextView textview_blackname;
    TextView textview_whitename;
    TextView textview_blacktime;
    TextView textview_whitetime;
    TextView textview_blackdumiao;
    TextView textview_whitedumiao;

    LinearLayout liveBrnButtonBar;
    Button sharevarifybutton;
    private Stack<TreeNode> rootStack;
    private ArrayList<TreeNode> subBranchNodeList;
    private TreeNode pLiveNode;
	private SvrQipu theliveQipu=null;
	private String strLiveGameDate=new String();
	private String strBlackPlayer=new String();
	private String strWhitePlayer=new String();
	private int livegameallSteps = 0;
	
	private GameHistory gameHistoryInfo = null;

    private boolean isAutoShowOn;
    
    private Activity activity; 

    private ChessBoard chessBoard;
 
	private int mode;
	
    private ExecutorService LIMITED_TASK_EXECUTOR;
    
    private CWyGo cwygo;
    
    /**
     * Maps a server game-end notice to an end code and returns its text. Codes: 0 for reason 0,
     * the raw server result for reason 1, ±99999999 for reason 2, ±100000000 for reasons 3/4,
     * ±100000001 for reasons 5/6 and ±100000002 for reasons 8/9. An unknown reason is logged and
     * the code stays 0.
     */
    public String handleNetGameEndMessage(NetworkServerGameEndInfo info) {
    	int nGotScoreForMe = 0;
    	m_nTheGameEndResult = 0;
    	
		// This adjusted copy lives only in m_nTheSaveGameEndResult. The returned message is built
		// from m_nTheGameEndResult.
		m_nTheSaveGameEndResult = info.getnGameEndResult();
		
		// Only when the magnitude exceeds 360000 is the saved sign forced, positive for winner 2
		// and negative for winner 1. For example, winner 2 with -400000 becomes 400000. Smaller
		// values keep their sign.
		if (info.getnWinColor() == 2) {
			if (m_nTheSaveGameEndResult < 0
					&& Math.abs(m_nTheSaveGameEndResult) > 360000) {
				m_nTheSaveGameEndResult = -m_nTheSaveGameEndResult;
			}
		} else if (info.getnWinColor() == 1) {
			if (m_nTheSaveGameEndResult > 0
					&& Math.abs(m_nTheSaveGameEndResult) > 360000) {
				m_nTheSaveGameEndResult = -m_nTheSaveGameEndResult;
			}
		}
		
		int nGameEndReason = info.getnGameEndReason();
		if ( nGameEndReason == 0) {
			m_nTheGameEndResult = 0;
		} else {
			if ( nGameEndReason == 8) {
				// Reasons 8 and 9 take their sign from machineChessColor, while reasons 2 to 6 use
				// myChessColor.
				if ( machineChessColor == 2) {
					m_nTheGameEndResult = 100000002;
				}else{
					m_nTheGameEndResult = -100000002;
				}
			} else if ( nGameEndReason == 9) {
				if ( machineChessColor == 2) {
					m_nTheGameEndResult = -100000002;
				}else{
					m_nTheGameEndResult = 100000002;
				}
			} else if ( nGameEndReason == 1) {
				// Reason 1 uses the server result as received, not the sign-adjusted copy above.
				m_nTheGameEndResult = info.getnGameEndResult();
			} else if ( nGameEndReason == 2) {
				if (info.getnWinColor() == myChessColor) {
					m_nTheGameEndResult = 99999999;
				} else {
					m_nTheGameEndResult = -99999999;
				}
			} else if ( nGameEndReason == 3) {
				// Reasons 3 to 6 overwrite the winner color on info itself, so the score pick
				// below and any later reader of info see that color.
				if (info.getnWinColor() != 1) {
					info.setnWinColor(1);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = -100000000;
				} else {
					m_nTheGameEndResult = 100000000;
				}
			} else if ( nGameEndReason == 4) {
				if (info.getnWinColor() != 2) {
					info.setnWinColor(2);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = 100000000;
				} else {
					m_nTheGameEndResult = -100000000;
				}
			} else if ( nGameEndReason == 5) {
				if (info.getnWinColor() != 1) {
					info.setnWinColor(1);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = -100000001;
				} else {
					m_nTheGameEndResult = 100000001;
				}
			} else if ( nGameEndReason == 6) {
				if (info.getnWinColor() != 2) {
					info.setnWinColor(2);
				}
				
				if (myChessColor == 2) {
					m_nTheGameEndResult = 100000001;
				} else {
					m_nTheGameEndResult = -100000001;
				}
			} else {
				Log.d(GameEngine.class.getCanonicalName(), "OnSvrNotifyGameEnd Error PARAMETER error");
			}
			
			if ( info.getnWinColor() == myChessColor) {
				if ( info.getnWinColor() == 2) {
					nGotScoreForMe = info.getnBlackGotScore();
				}else{
					nGotScoreForMe = info.getnWhiteGotScore();
				}
			}else{
				if ( info.getnWinColor() == 2) {
					nGotScoreForMe = info.getnWhiteGotScore();
				}else{
					nGotScoreForMe = info.getnBlackGotScore();
				}
			}
		}
		
		return generateNetGameEndMessage( m_nTheGameEndResult, nGotScoreForMe );
    }
    
    /**
     * Codes strictly between the ±99999999 sentinels are a margin in hundredths: 750 formats as
     * 7.5, and -750 formats as 7.5 with the losing text. A code beyond ±100000002 falls through
     * and returns null, so callers must handle null.
     */
    private String generateNetGameEndMessage(int nGameEndresult, int nGotScoreForMe) {
        if ( nGameEndresult == 0) 
        {
        	return String.format(activity.getString(R.string.game_result001), nGotScoreForMe);
        } 
        else if ( nGameEndresult == 100000000) 
        {
        	return String.format(activity.getString(R.string.game_result002), nGotScoreForMe);
        }  
        else if ( nGameEndresult == -100000002 || nGameEndresult == -100000001) 
        {
        	return String.format(activity.getString(R.string.game_result003), nGotScoreForMe);
        }
        else if ( nGameEndresult == -100000000 ) 
        {
        	return String.format(activity.getString(R.string.game_result004), nGotScoreForMe);
        }    
        else if ( nGameEndresult == 100000001 )
        {
        	return String.format(activity.getString(R.string.game_result005), nGotScoreForMe);
        }
        else if ( nGameEndresult == 100000002 )
        {
        	return String.format(activity.getString(R.string.game_result006), nGotScoreForMe);
        }
        else if ( nGameEndresult == 99999999)
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result007), nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result008), nGotScoreForMe);
        }
        else if ( nGameEndresult == -99999999)
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result009), nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result010), nGotScoreForMe);
        }
        else if ( nGameEndresult > 0 && nGameEndresult < 99999999)
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result011), nGameEndresult/100.0, nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result012), nGameEndresult/100.0, nGotScoreForMe);
        } 
        else if ( nGameEndresult < 0 && nGameEndresult > -99999999 )
        {
        	if (machineChessColor == 2)
        		return String.format(activity.getString(R.string.game_result013), -nGameEndresult/100.0, nGotScoreForMe);
        	else
        		return String.format(activity.getString(R.string.game_result014), -nGameEndresult/100.0, nGotScoreForMe);
        } else {
        	return null;
        }
    }

   
    /**
     * Returns 0 while no engine is loaded.
     */
    public int GetCurrentStep() {
    	if (cwygo != null)
    		return cwygo.GetCurrentStep();
    	else
    		return 0;
    }
   
    private float fsettedkomi = 7.5f; 

	/**
	 * The SGF is loaded with resume only to read every step. The steps must be read before
	 * destory() and start(), which begin an empty board. Moves are then replayed from
	 * stepListOfWatchedNetGame starting at step 0. A null history is ignored.
	 */
	public void startGameHistoryReview(GameHistory ghGameHistory, int showMode) {
		if (ghGameHistory == null) {
			return;
		}

		gameHistoryInfo = ghGameHistory;
		long time0 = System.currentTimeMillis();
		strBlackPlayer = ghGameHistory.getBlackPlayer();
		strWhitePlayer = ghGameHistory.getWhitePlayer();

		// History review always puts the viewer on color 2.
		myChessColor = 2;
		resume(4,
				ghGameHistory.getRangziNumber(),
				1, myChessColor,
				3, ghGameHistory.getSgf(),
				null, 0, 0, 19,
				fsettedkomi);

		long time1 = System.currentTimeMillis();
		StepInfo[] pStepInfos = cwygo.GetAllStepInfo();

		cwygo.GetCurrAllStones();

		cwygo.GetCurrentStep();

		destory();

		long time2 = System.currentTimeMillis();

		start(4,
				ghGameHistory.getRangziNumber(),
				1, myChessColor,
				3,
				19, fsettedkomi);

		long time3 = System.currentTimeMillis();
		
		stepListOfWatchedNetGame = new ArrayList<StepInfo>();
		if (pStepInfos != null) {
			for (StepInfo pStepInfo : pStepInfos) {
				stepListOfWatchedNetGame.add(pStepInfo);
			}
		}

		long time4 = System.currentTimeMillis();
		curStepOfWatchedNetGame = 0;
		
		stepListOfResearchPlay = new ArrayList<StepInfo>();
		curStepOfResearchPlay = 0;

		setWatchMode(1);
		setAutoShowOn(false);
		

		strBlackPlayer = ghGameHistory.getBlackPlayer();
		strWhitePlayer = ghGameHistory.getWhitePlayer();
		String strDate = ghGameHistory.getStrDate();
		if (strDate == null) {
			strDate = "";
		}
		strDate = strDate.trim();
		showPlayerTitleBar(strDate);

		clearHistoryTitleTimeViews();

		long time5 = System.currentTimeMillis();
		
		if (showMode == 1) {
			// showMode 1 jumps straight to the last step, so it relies on GetAllStepInfo having
			// returned a non-null array.
			directMoveToStep(pStepInfos.length);
			setButtonsEnabled(true);
			
			ghGameHistory.getGameResult();
		} else {
			// Any other mode shows the first move and leaves the rest to the auto-show task.
			moveNext(true);
			setButtonsEnabled(true);
			startAutoShowThread();
		}
		
		
		long time6 = System.currentTimeMillis();
		String.format(
				"startGameHistoryReview is %d,%d,%d,%d,%d,%d",
				time1 - time0, 
				time2-time1,
				time3 - time2,
				time4 - time3,
				time5 - time4,
				time6 - time5);
		
		updateKillStoneCountViews() ;
 
	}

	/**
	 * Without an executor nothing is scheduled and auto-show does not run.
	 */
	public void startAutoShowThread() {
		if ( LIMITED_TASK_EXECUTOR != null) {
			LIMITED_TASK_EXECUTOR.execute(gameHistoryAutoshowThread);
		}
	}
	
	public void endGameHistoryReview() {
		complete();
	}

	/**
	 * Watch mode 2 undoes research moves, and research inside a live game is recovered. Otherwise
	 * only isAutoShowOn() is called.
	 */
	public void switchAutoshowOrRecover() {
		if (getWatchMode() == 2) {
			recoverGameHistory();
		} else if ( isLiveGameInResearch) {
			recoverInLiveGame();
		} else {
            isAutoShowOn();
		}
	}

	private void recoverGameHistory() {
        // One movePrev per recorded research move.
        for(int i = 0; i < stepListOfResearchPlay.size(); i++) {
        	movePrev(false);
        }
		
        GameEngineHelper.playKillSoundEffect();
	}

    public void startCountdown() {
    	setCountdownCanceled(false);
 
    	// stopCountdown only sets the canceled flag; it does not cancel this task.
    	new CountdownTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, 0);
    }
    
    public void stopCountdown() {
    	setCountdownCanceled(true);
    	
    }
    
	public void judgeWatchedGame( int nWinColor) {
		// Relies on NetworkEngine holding watched-game info; a null result throws on the next
		// line.
		GameInfo netGameInfo = NetworkEngine.instance().getLocalWatchGameInfo();
		NetworkEngine.instance().judgeTerminateGame(netGameInfo.getnGameRoomID(), netGameInfo.getnGameDeskID(), netGameInfo.getnGameStartTime(), nWinColor);
	}

	public void recoverChessBoard() {
		clearAIHelperFlags();

				if (chessBoard.isZooming()) {
					chessBoard.recover();
				}
	}


	
	/**
	 * Branch and research state is reset before start(). Non-static games replay the main line to
	 * its end. Static games show the first node and hand the rest to auto-show.
	 */
	public void startLiveGame( SGFTree tree, boolean bStaticLiveGame ) {
		this.bStaticLiveGame = bStaticLiveGame;
		
		subBranchNodeList = new ArrayList<TreeNode>();
		rootStack = new Stack<TreeNode>();
		
		liveGameResearchCoordList = new ArrayList<Short>();
		liveGameResearchIndex = 0;
		
		liveGameDescription = new StringBuffer();
		
		pLiveNode = tree.top();
		
		showLiveGameDescription();
		
		start(5, 0, 1, 
				2, 3,
				19, fsettedkomi);
		
		// Only the first action of the top node is checked. If White moves first, color 2 passes
		// so White plays on its own turn.
		if (((Action) pLiveNode.node().actions().content()).type().equals("W")) {
			pass(2, false);
		}
		
		if( !bStaticLiveGame) {
			goThroughLiveGameTree();
		} else {
			moveNextInLiveGame(true);
			
			startAutoShowThread();
		}

		// Read after the replay, so it counts the moves shown at this point.
		livegameallSteps=cwygo.GetRealStepCount();
		updateKillStoneCountViews() ;
	}
		
	/**
	 * Follows first children only, playing each node. Sound, comment and branch buttons are
	 * produced once, at the leaf.
	 */
	protected void goThroughLiveGameTree() {
		while ( true ) {
			showLiveGameNodeMove(false);

			if (!pLiveNode.haschildren()) {
				GameEngineHelper.playMoveSoundEffect();
				
				showLiveGameNodeComment();

				showLiveGameSubBranches();
				
				return;
			} else {
				pLiveNode = pLiveNode.firstChild();
				continue;
			}
			
		} 
	}

	protected void showLiveGameDescription() {
		// Static live games show no description.
		if (bStaticLiveGame) {
			return;
		}
		
		// Cleared so repeated calls do not pile up text.
		liveGameDescription.delete(0, liveGameDescription.length());
		
		liveGameDescription.append(activity.getString(R.string.date) + ":").append(theliveQipu.getGameDate()).append(" ");
		
		liveGameDescription.append(activity.getString(R.string.activity_016)).append(strBlackPlayer).append(" ");
		
		liveGameDescription.append(activity.getString(R.string.activity_017)).append(strWhitePlayer).append(" ");
		
		String strDate = "";
		if(theliveQipu != null && theliveQipu.getGameDate() != null) {
			strDate = theliveQipu.getGameDate();
		} else {
			strDate = strLiveGameDate;
		}
        if ( strDate == null ) {
        	strDate = "";
        }
		showPlayerTitleBar(strDate);
	}

	public void showPlayerTitleBar(String strDate) {
		hideTitleCommentView();

		if ( strDate == null ) {
			strDate = "";
		}

		if ( textview_blackname != null) {
			textview_blackname.setSingleLine(true);
			textview_blackname.setMaxLines(1);
			textview_blackname
					.setEllipsize(TextUtils.TruncateAt.END);
			textview_blackname.setText(strBlackPlayer == null ? "" : strBlackPlayer);
		}

		if ( textview_whitename != null) {
			textview_whitename.setSingleLine(true);
			textview_whitename.setMaxLines(1);
			textview_whitename
					.setEllipsize(TextUtils.TruncateAt.END);
			textview_whitename.setText(strWhitePlayer == null ? "" : strWhitePlayer);
		}

		if ( textview_deskinfo != null) {
			textview_deskinfo.setSingleLine(true);
			textview_deskinfo.setMaxLines(1);
			textview_deskinfo
					.setEllipsize(TextUtils.TruncateAt.END);
			textview_deskinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.f);
			textview_deskinfo.setText(strDate);
		}
		
		if ( mode == 4) {
			clearHistoryTitleTimeViews();
		}
	
		updateKillStoneCountViews();
	}

	private void clearHistoryTitleTimeViews() {
		if ( textview_blacktime != null) {
			textview_blacktime.setText("");
		}
		if ( textview_whitetime != null) {
			textview_whitetime.setText("");
		}
		if ( textview_blackdumiao != null) {
			textview_blackdumiao.setText("");
		}

		if ( textview_whitedumiao != null) {
			textview_whitedumiao.setText("");
		}
	}
	
	/**
	 * Plays every B or W action of the current node and ignores other properties.
	 */
	protected void showLiveGameNodeMove(boolean quiet) {
		ListElement actionList = pLiveNode.node().actions();

		while ( actionList != null) {
			Action action = (Action)actionList.content();
			
			if (action.type().equals("B") || action.type().equals("W")) {
				@SuppressWarnings("unchecked")
				String strPos = (String)action.arguments().content();
				short nPos = TelnozoUtil.getCoordFromStr(strPos);
				
				// coordinate 0 means a pass
				if ( nPos == 0) {
					if ( cwygo != null ) {
						// The pass uses the engine's next color, not the color named by the
						// property.
						pass( cwygo.GetNextMoveColor(), quiet);
					}
				} else {
					move( nPos, quiet);
				}
			}
			
			actionList = actionList.next();
		}
	}
	
	protected void showLiveGameNodeComment() {
		if (bStaticLiveGame) {
			return;
		}
		
		// Cleared first so marks from the previous node do not linger.
		chessBoard.clearLetterMarks();
		
		String strCommentText = null;
		ListElement actionList = pLiveNode.node().actions();
		
		while ( actionList != null) {
			Action action = (Action)actionList.content();
			
			if (action.type().equals("C")) {
				// If a node has several C actions, the last one wins.
				strCommentText = action.argument().trim();
			} else if (action.type().equals("LB")) {
                String strPosition = null;
                int nColumn = 0; 
                int nRow = 0;
                char cTitle = 'A';
				
				@SuppressWarnings("unchecked")
				ListElement positionList = action.arguments();
				
				while ( positionList != null) {
					strPosition = (String)positionList.content();
					strPosition = strPosition.toLowerCase();
					
					// label format is "<col><row>:<letter>"
					if (strPosition.length() >= 4) {
						// The string is lowercased first, so 'a' maps to 1. For example, "CD:A"
						// gives column 3, row 4 and the letter 'a'. Labels shorter than four
						// characters are skipped.
						nColumn = strPosition.charAt(0) - 96;
						nRow = strPosition.charAt(1) - 96;
						cTitle = strPosition.charAt(3);
						
	                    LetterMark supuLetterMark = new LetterMark(activity,  nColumn,  nRow,  cTitle);
	                    chessBoard.addLetterMark( supuLetterMark);
					}
					
					positionList = positionList.next();
				}
			}
			
			actionList = actionList.next();
		}
		
		if (strCommentText != null) {
			updateTitleText(strCommentText);
		} else {
			String strDate = "";
			if(theliveQipu != null && theliveQipu.getGameDate() != null) {
				strDate = theliveQipu.getGameDate();
			} else {
				strDate = strLiveGameDate;
			}
	        if ( strDate == null ) {
	        	strDate = "";
	        }
			showPlayerTitleBar(strDate);
		}
	}
	
	public void endLiveGame() {	
		complete();
	}

	/**
	 * During research this steps back through research moves first. Reaching index 0 leaves
	 * research and, in modes 3 and 5, hides the share button. Outside research it moves to the
	 * parent position. If that node is where a branch was entered, it is popped, and an empty
	 * stack ends sub-branch state. At the root nothing happens.
	 */
	public void movePrevInLiveGame( boolean quiet) {
		if (isLiveGameInResearch)
		{
			liveGameResearchIndex--;
			reopen(quiet);
			
			if ( liveGameResearchIndex <= 0)
			{
				isLiveGameInResearch = false;
				
				liveGameResearchCoordList.clear();
				
				if ( mode == 3 || mode == 5) {
					if ( sharevarifybutton != null ) {
						sharevarifybutton.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			setImageButtonEnabled( moveNextbtn, true );
			setImageButtonEnabled( fastMoveNextbtn, true );
		
			return;
		}
		else if (pLiveNode != null && pLiveNode.parent() != null )
		{	
		    pLiveNode = pLiveNode.parentPos();
		    reopen(quiet);
		    
		    if (rootStack.size() > 0 && rootStack.peek() == pLiveNode) {
		    	rootStack.pop();
		    	
		    	if (rootStack.size() <= 0) {
		    		isLiveGameInSubBranch = false;
		    	}
		    }
		
		    // The root node shows the game description instead of a node comment.
		    if (pLiveNode!= null && pLiveNode.parent() != null)
		    {
		        showLiveGameNodeComment();
		    }
		    else
		    {
		    	showLiveGameDescription();
		    }
		
		    showLiveGameSubBranches();
		
		    setImageButtonEnabled( moveNextbtn, true );
		    setImageButtonEnabled( fastMoveNextbtn, true );
		}
	}
	
	protected void showLiveGameSubBranches() {
		// Buttons are made only for children after the first, because the first child is the main
		// line followed by goThroughLiveGameTree. They are numbered from 1.
		if ( pLiveNode.haschildren() && pLiveNode.firstChild() != pLiveNode.lastChild()) {
			ListElement nextChildrenList = pLiveNode.children().first().next();
			
			subBranchNodeList.clear();
			liveBrnButtonBar.removeAllViews();			
			
			while ( nextChildrenList != null) {
				
				TreeNode node = (TreeNode)nextChildrenList.content();
				subBranchNodeList.add(node);
				
				nextChildrenList = nextChildrenList.next();
			}
			
			for (int n = 0; n < subBranchNodeList.size(); n++) {
				final TreeNode branchRootNode = subBranchNodeList.get(n);
				Button branButton = new Button(activity);
				// Raw pixels, not scaled for screen density.
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(120, 55);
				branButton.setLayoutParams(param);
				branButton.setText(activity.getString(R.string.activity_087)+ (n + 1));

				branButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The branch point is pushed so movePrevInLiveGame can pop it when the
						// user steps back onto it.
						rootStack.push(pLiveNode);
						
						pLiveNode = branchRootNode;
						
						goThroughLiveGameTree();

						isLiveGameInSubBranch = true;	
					}});
				liveBrnButtonBar.addView(branButton);	
			}
		} else if ( subBranchNodeList.size() > 0) {
		    subBranchNodeList.clear();
		    liveBrnButtonBar.removeAllViews();
		    liveBrnButtonBar.setLayoutParams(new LinearLayout.LayoutParams(MainHelper.screenWidth, 0));
		}
	}
	
}
