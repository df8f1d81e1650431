package com.telnozo.network;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.dto.CountResult;
import com.telnozo.network.dto.GameSimpleInfo;
import com.telnozo.network.dto.NetworkPartnerAskAgreeCountResultInfo;
import com.telnozo.network.dto.NetworkPartnerMoveInfo;
import com.telnozo.network.dto.ViewGoMoveInfo;
import com.telnozo.util.GameEngineHelper;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;

public class GameEngine {
    private int mode;


    /**
     * Number of research steps applied, also the index of the next one in stepListOfResearchPlay.
     */
    private int curStepOfResearchPlay;
    private ArrayList<StepInfo> stepListOfResearchPlay;

    /**
     * Number of watched steps applied, also the index of the next one in stepListOfWatchedNetGame.
     */
    private int curStepOfWatchedNetGame;
    private ArrayList<StepInfo> stepListOfWatchedNetGame;

    private boolean isLiveGameInResearch;
    private Activity activity;

    private ImageButton moveNextbtn;
    private ImageButton fastMoveNextbtn;
    ImageButton countbtn;
    ImageButton peacebtn;
    Button sharevarifybutton;

    private String strBlackPlayer = new String();
    private String strWhitePlayer = new String();
    private String strBlackPlayer2 = new String();
    private String strWhitePlayer2 = new String();
    private CWyGo cwygo;

    private int my_network_move_submit_time = 0;

    private int myChessColor = 2;// 1:white, 2:black

    private int machineChessColor = 1;// 1:white, 2:black

    private int m_myKilledCostTime;

    private int m_machineKilledcostTime;

    private int m_lastStepMoveTime;


    private int state;


    /**
     * Negative input is clamped to 0. Hours appear only when non-zero, e.g. 3725 gives "01:02:05"
     * and 125 gives "02:05".
     */
    public String long2Time(int deltaSeconds) {
        if (deltaSeconds < 0)
            deltaSeconds = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        hour = deltaSeconds / 3600;
        minute = deltaSeconds % 3600 / 60;
        second = deltaSeconds % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }


    public void exitInTheMiddleOfBattle() {
        saveGameData(this.mode);
        complete();
    }


    public void handleGameSimpleInfoFromNetworkServer(GameSimpleInfo gsi) {

        // now reload the board
        if (cwygo != null && gsi != null) {

            // step changed, reload the board
            if (cwygo.GetCurrentStep() != gsi.getnCurrentStep()) {
                my_network_move_submit_time = 0;

                // Mode 3 follows the watched game, every other mode the game being played. A full
                // reload is requested only when the start time matches, so notices about another
                // game are ignored.
                if (mode == 3) {
                    if (NetworkEngine.instance() != null
                            && NetworkEngine.instance()
                            .getLocalWatchGameInfo() != null) {
                        if (gsi.getnGameStartTime() == (NetworkEngine
                                .instance().getLocalWatchGameInfo()
                                .getnGameStartTime())) {
                            NetworkEngine
                                    .instance()
                                    .getGameInfo(
                                            NetworkEngine.instance()
                                                    .getLocalWatchGameInfo()
                                                    .getnGameRoomID(),
                                            NetworkEngine.instance()
                                                    .getLocalWatchGameInfo()
                                                    .getnGameDeskID(), 0);
                        }
                    }
                } else {
                    if (NetworkEngine.instance() != null
                            && NetworkEngine.instance()
                            .getLocalFireGameInfo() != null) {
                        if (gsi.getnGameStartTime() == (NetworkEngine
                                .instance().getLocalFireGameInfo()
                                .getnGameStartTime())) {
                            NetworkEngine
                                    .instance()
                                    .getGameInfo(
                                            NetworkEngine.instance()
                                                    .getLocalFireGameInfo()
                                                    .getnGameRoomID(),
                                            NetworkEngine.instance()
                                                    .getLocalFireGameInfo()
                                                    .getnGameDeskID(), 0);
                        }
                    }
                }

            }
        }
    }


    public void handleMoveRetFromNetworkServer(GameInfo game) {
        // A server ack for our move carries authoritative clocks, which replace the local ones.
        syncCostTImeFromNetworkServer(game.getnBlackCostTime(),
                game.getnWhiteCostTime(), game.getnCurStepBeginTime());
        my_network_move_submit_time = 0;
    }


    public void syncCostTImeFromNetworkServer(final int blackCostTime,
                                              final int whiteCostTime, final int curStepBeignTime) {

        // Color 2 maps the black clock to "my" side and the white clock to the opponent; color 1
        // swaps them.
        if (myChessColor == 2) {
            m_myKilledCostTime = blackCostTime;
            m_machineKilledcostTime = whiteCostTime;
        } else {
            m_machineKilledcostTime = blackCostTime;
            m_myKilledCostTime = whiteCostTime;
        }

        // The server's step begin time is converted to local time before being stored.
        m_lastStepMoveTime = NetworkEngine.instance().serverTimeToLocalTime(
                curStepBeignTime);
    }


    public void handleMoveFromNetworkPartner(
            final NetworkPartnerMoveInfo hGoMove) {

        if (cwygo == null || NetworkEngine.instance() == null)
            return;

        // reset
        my_network_move_submit_time = 0;

        setInForceCountState(hGoMove.isbInForceCountProcess());
        final short x = hGoMove.getwNextMoveCoord();
        final int c = hGoMove.getnNextMoveColor();

        // Coordinate 0 is a pass. It is applied only when it is that colour's turn; otherwise it
        // is dropped without a reload.
        if (x == 0) {
            if (c == cwygo.GetNextMoveColor()) {
                pass(c, true);
            }
        } else if (cwygo.CanMove(x, c) == true) {
            if (NetworkEngine.instance() != null) {
                // Clocks are synced from the cached fire game before the move is played.
                syncCostTImeFromNetworkServer(NetworkEngine.instance()
                        .getLocalFireGameInfo().getnBlackCostTime(),
                        NetworkEngine.instance().getLocalFireGameInfo()
                                .getnWhiteCostTime(), NetworkEngine.instance()
                                .getLocalFireGameInfo().getnCurStepBeginTime());
            }
            move(x, true);

        } else {
            // a repeat of one of the last two steps is reloaded without logging
            boolean repeat = false;
            int nCurstep = 0;
            nCurstep = cwygo.GetCurrentStep();
            StepInfo vt[] = cwygo.GetStepInfo();
            if (nCurstep >= 1) {
                if (vt[nCurstep - 1].getM_wCoord() == x
                        && c == vt[nCurstep - 1].getM_nColor()) {
                    repeat = true;
                }
            }
            if (!repeat && nCurstep >= 2) {
                if (vt[nCurstep - 2].getM_wCoord() == x
                        && c == vt[nCurstep - 2].getM_nColor()) {
                    repeat = true;
                }
            }
            // Whether or not it is a repeat, the game is fetched again from the server.
            if (!repeat) {
                Log.d(GameEngine.class.getCanonicalName(), "NetworkFireGameEngine");
            }
            if (NetworkEngine.instance() != null
                    && NetworkEngine.instance().getLocalFireGameInfo() != null) {
                NetworkEngine
                        .instance()
                        .getGameInfo(
                                NetworkEngine.instance().getLocalFireGameInfo()
                                        .getnGameRoomID(),
                                NetworkEngine.instance().getLocalFireGameInfo()
                                        .getnGameDeskID(), 0);
            }
        }

    }


    public void askReopenToNetworkPartner() {
        if (cwygo != null) {
            NetworkEngine.instance().askReopen(cwygo.GetCurrentStep());
            // State 9 is entered right after the reopen request is sent.
            updateState(9);
        }
    }


    public void allowReopenToNetworkPartner(boolean success) {
        if (success) {
            if (cwygo != null)
                NetworkEngine.instance().allowReopen(true,
                        cwygo.GetCurrentStep() - 2);
        } else {
            if (cwygo != null)
                NetworkEngine.instance().allowReopen(false,
                        cwygo.GetCurrentStep());
        }
    }


    public void askPeaceToNetworkPartner() {
        // Disabling the button first keeps a second tap from sending another request.
        setImageButtonEnabled(peacebtn, false);
        NetworkEngine.instance().askPeace();
    }


    public void allowPeaceToNetworkPartner(boolean peace) {
        NetworkEngine.instance().agreePeace(peace);
    }


    public void resignToNetworkPartner() {
        NetworkEngine.instance().resign(0);
    }


    public void askStartCountToNetworkPartner() {
        // Disabling the button first keeps a second tap from sending another request.
        setImageButtonEnabled(countbtn, false);
        NetworkEngine.instance().askStartCount();
    }


    public void agreeStartCountToNetworkPartner(boolean success) {
        NetworkEngine.instance().agreeStartCount(success);
    }


    public void notifyForceCountToNetworkPartner() {
        MobclickAgent.onEvent(activity, "NetGame_LaunchForceCount2");

        NetworkEngine.instance().notifyForceCount();
    }


    public void askAgreeCountResultToNetworkPartner(final CountResult result) {
        NetworkEngine.instance().askAgreeCountResult(result.getnGameResult(),
                result.getnWinColor(), result.getnBlackValueCount(),
                result.getnWhiteValueCount());
    }


    public void agreeCountResultToNetworkPartner(
            final NetworkPartnerAskAgreeCountResultInfo ainfo) {
        NetworkEngine.instance().agreeCountResult(ainfo.getnAgreeResult(),
                ainfo.getnGameResult(), ainfo.getnWinColor(),
                ainfo.getnBlackValueCount(), ainfo.getnWhiteValueCount());
    }


    public void countWithResult(final CountResult result) {
        NetworkEngine.instance().countWithResult(result.getnGameResult(),
                result.getnWinColor(), result.getArAllCoordStatus());
    }


    public void handleGameInfoForNetworkFire(GameInfo game) {

        // With no local game yet the info starts a new one. Otherwise it is taken only if the
        // start time matches and the board size equals MainHelper.WYLINES.
        if (NetworkEngine.instance().getLocalFireGameInfo() == null) {
            startNetworkGame(game);
            recoverChessBoard();
        } else {
            if ((NetworkEngine.instance().getLocalFireGameInfo()
                    .getnGameStartTime() == game.getnGameStartTime())
                    && game.getnBoardSize() == MainHelper.WYLINES) {
                refreshNetworkGame(game);
                recoverChessBoard();
            } else {
                Log.d(GameEngine.class.getCanonicalName(),
                        "ignore the GameInfo, since timestamp is different.");
            }
        }

        // NetworkFireHelper is reset while the game is still under 10 steps.
        if (game.getnCurrentStep() < 10) {
            NetworkFireHelper.reset(activity.getBaseContext());
        }

        my_network_move_submit_time = 0;

        syncCostTImeFromNetworkServer(game.getnBlackCostTime(),
                game.getnWhiteCostTime(), game.getnCurStepBeginTime());

        // set player nick strings
        strBlackPlayer = game.getStrBlackNick();
        strWhitePlayer = game.getStrWhiteNick();
        // Second nicks change only in four-player games; otherwise the previous values are shown.
        if (game.nFourPlayGameFlag > 0) {
            this.strBlackPlayer2 = game.getStrBlackNick2();
            this.strWhitePlayer2 = game.getStrWhiteNick2();
        }

        // The room is shown 1-based and the desk as is, e.g. room 0, desk 5 gives "1-5".
        String strRoomAndDesk = String.format("%d-%d",
                game.getnGameRoomID() + 1, game.getnGameDeskID());

        // Status 1 replaces the room and desk text with a string resource.
        if (game.getnGameStatus() == 1) {
            strRoomAndDesk = activity.getString(R.string.game_infupan_text);
        }

        updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
                strBlackPlayer2, strWhitePlayer2, strRoomAndDesk);

    }


    public void handleGameInfoForNetworkWatch(GameInfo game) {

        if (NetworkEngine.instance().getLocalWatchGameInfo() == null) {
            startWatchNetworkGame(game);
            recoverChessBoard();
        } else {
            if ((NetworkEngine.instance().getLocalWatchGameInfo()
                    .getnGameStartTime() == game.getnGameStartTime())
                    && game.getnBoardSize() == MainHelper.WYLINES) {
                refreshWatchedNetworkGame(game);
                recoverChessBoard();
            } else {
                Log.d(GameEngine.class.getCanonicalName(),
                        "ignore the GameInfo, since timestamp is different.");
            }
        }

        // A watcher has no side, so black is always put in the "my" clock slot.
        myChessColor = 2;
        machineChessColor = 1;

        syncCostTImeFromNetworkServer(game.getnBlackCostTime(),
                game.getnWhiteCostTime(), game.getnCurStepBeginTime());

        // set player nick strings
        strBlackPlayer = game.getStrBlackNick();
        strWhitePlayer = game.getStrWhiteNick();
        if (game.nFourPlayGameFlag > 0) {
            this.strBlackPlayer2 = game.getStrBlackNick2();
            this.strWhitePlayer2 = game.getStrWhiteNick2();
        }

        String strRoomAndDesk = String.format("%d-%d",
                game.getnGameRoomID() + 1, game.getnGameDeskID());

        if (game.getnGameStatus() == 1) {
            strRoomAndDesk = activity.getString(R.string.game_infupan_text);
        }

        updateTitleTextGameInfo(strBlackPlayer, strWhitePlayer,
                strBlackPlayer2, strWhitePlayer2, strRoomAndDesk);

    }


    public void exitMatch(boolean bNotifyServer) {
        if (bNotifyServer) {
            // Code 8 is sent when playing black, 9 when playing white.
            int nRetCode = 8;
            if (myChessColor == 1) {
                nRetCode = 9;
            }

            NetworkEngine.instance().exitMatch(nRetCode);
        }

        // The game is ended locally before the state changes to 7, whether or not the server was
        // told.
        endNetworkGame(false);
        realEndNetworkGame();
        updateState(7);
    }


    public void endVaryStatus() {

        if (mode == 3) {
            while (curStepOfResearchPlay > 0) {
                movePrev(false);
            }
        }

        if (mode == 5) {
            // This loop ends only once movePrevInLiveGame clears isLiveGameInResearch.
            while (isLiveGameInResearch == true) {
                movePrevInLiveGame(false);
            }
        }
    }


    public void movePrev(boolean playsound) {
        if (curStepOfWatchedNetGame > 0 || curStepOfResearchPlay > 0) {

            if (mode != 0) {
                // enable the forward buttons
                setImageButtonEnabled(moveNextbtn, true);
                setImageButtonEnabled(fastMoveNextbtn, true);
            }

            // Stepping back from live following (mode 0) switches to browsing the watched steps
            // (mode 1).
            if (getWatchMode() == 0) {
                setWatchMode(1);
                if (curStepOfWatchedNetGame > 0) {
                    curStepOfWatchedNetGame--;
                    reopen(playsound);
                }
            } else if (getWatchMode() == 1) {
                if (curStepOfWatchedNetGame > 0) {
                    curStepOfWatchedNetGame--;
                    reopen(playsound);
                }
            } else if (getWatchMode() == 2) {
                if (curStepOfResearchPlay > 0) {
                    curStepOfResearchPlay--;

                    reopen(playsound);
                }

                // Once the research branch is back at step 0 it is discarded and browsing returns
                // to the watched game.
                if (curStepOfResearchPlay <= 0) {
                    if (sharevarifybutton != null
                            && (mode == 3 || mode == 5)) {
                        sharevarifybutton.setVisibility(View.INVISIBLE);
                    }
                    setWatchMode(1);
                    stepListOfResearchPlay.clear();
                    curStepOfResearchPlay = 0;
                }
            }
        }
    }


    public void fastMovePrev() {
        int nSteps = 15;
        if (getWatchMode() == 2) {
            // In research mode the cap counts both research and watched steps. With 4 research and
            // 20 watched steps, 15 calls are made; after the 4th, movePrev falls back to watched
            // steps.
            int nAvailableSteps = curStepOfResearchPlay
                    + curStepOfWatchedNetGame;
            nSteps = nAvailableSteps < nSteps ? nAvailableSteps : nSteps;
        } else {
            nSteps = curStepOfWatchedNetGame < nSteps ? curStepOfWatchedNetGame
                    : nSteps;
        }

        // Each step is silent; one sound plays after the batch.
        for (int i = 0; i < nSteps; i++) {
            movePrev(false);
        }
        GameEngineHelper.playKillSoundEffect();

    }


    public void recoverWatchedGame() {
        // We must ask the network for the current board again.
        if (NetworkEngine.instance() != null
                && NetworkEngine.instance().getLocalWatchGameInfo() != null) {
            NetworkEngine
                    .instance()
                    .getGameInfo(
                            NetworkEngine.instance().getLocalWatchGameInfo()
                                    .getnGameRoomID(),
                            NetworkEngine.instance().getLocalWatchGameInfo()
                                    .getnGameDeskID(), 0);
        }

    }


    /**
     * Synchronized because fastMoveNext and the button handlers may advance the same counters.
     */
    public synchronized void moveNext(boolean playsound) {

        if (getWatchMode() == 1) {

            if (curStepOfWatchedNetGame < stepListOfWatchedNetGame.size()) {
                StepInfo osi = stepListOfWatchedNetGame
                        .get(curStepOfWatchedNetGame);
                curStepOfWatchedNetGame++;

                if (osi.getM_wCoord() == 0) {
                    pass(osi.getM_nColor(), playsound);
                } else {
                    move(osi.getM_wCoord(), playsound);
                }
            } else if (curStepOfWatchedNetGame >= stepListOfWatchedNetGame
                    .size()) {
                // At the end of the watched list, mode 3 asks the server for newer moves. Mode 4
                // has no more to get, so the forward buttons are disabled.
                if (mode == 3) {
                    recoverWatchedGame();
                } else if (mode == 4) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);
                }
            } else {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }
        } else if (getWatchMode() == 2) {
            if (curStepOfResearchPlay < stepListOfResearchPlay.size()) {
                StepInfo osi = stepListOfResearchPlay.get(curStepOfResearchPlay);
                curStepOfResearchPlay++;
                if (osi.getM_wCoord() == 0) {
                    pass(osi.getM_nColor(), playsound);
                } else {
                    move(osi.getM_wCoord(), playsound);
                }

                // Reaching the last research step disables forward navigation.
                if (curStepOfResearchPlay >= stepListOfResearchPlay.size()) {
                    setImageButtonEnabled(moveNextbtn, false);
                    setImageButtonEnabled(fastMoveNextbtn, false);
                }
            } else {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }
        } else {
            setImageButtonEnabled(moveNextbtn, false);
            setImageButtonEnabled(fastMoveNextbtn, false);
        }
    }


    public void fastMoveNext() {
        int nSteps = 15;

        if (getWatchMode() == 1) {
            // The batch is capped at the steps left, e.g. 30 stored with 20 applied gives 10.
            int nAvailableSteps = stepListOfWatchedNetGame.size()
                    - curStepOfWatchedNetGame;
            nSteps = nAvailableSteps < nSteps ? nAvailableSteps : nSteps;

            for (int i = 0; i < nSteps; i++) {
                moveNext(false);
            }
        } else if (getWatchMode() == 2) {
            int nAvailableSteps = stepListOfResearchPlay.size()
                    - curStepOfResearchPlay;
            nSteps = nAvailableSteps < nSteps ? nAvailableSteps : nSteps;

            for (int i = 0; i < nSteps; i++) {
                moveNext(false);
            }
        } else {
            setImageButtonEnabled(moveNextbtn, false);
            setImageButtonEnabled(fastMoveNextbtn, false);
        }

        GameEngineHelper.playMoveSoundEffect();
    }


    public void handleViewGoMoveInfo(ViewGoMoveInfo hgi) {

        short x = hgi.getwNextMoveCoord();
        int c = hgi.getnNextMoveColor();
        int curStep = hgi.getnCurrentStep();

        // coordinate 0 is a pass
        int type = (x == 0) ? 9 : 1;

        StepInfo osi = new StepInfo();
        osi.setM_wCoord(x);
        osi.setM_nColor(c);
        // Step numbers are 1-based, e.g. with 12 watched steps stored this one becomes step 13.
        osi.setM_nStep(stepListOfWatchedNetGame.size() + 1);
        osi.setM_nType(type);

        // Live moves are applied only while following the game (watch mode 0), outside states 5,
        // 6, 10 and 11, and only when the board sits exactly on the last watched step.
        if (getWatchMode() == 0) {
            if (this.state != 5
                    && this.state != 6
                    && this.state != 11
                    && this.state != 10) {
                int nSteps = cwygo.GetCurrentStep();
                if (nSteps == curStepOfWatchedNetGame) {

                    // The server's step count is ahead of ours, so at least one move was missed
                    // and the whole game is fetched again.
                    if (curStep > curStepOfWatchedNetGame) {
                        recoverWatchedGame();
                    } else {
                        if (!cwygo.CanMove(x, c)) {
                            StepInfo vt[] = cwygo.GetAllStepInfo();

                            int curstep = this.cwygo.GetCurrentStep();
                            // An illegal move that repeats the last step is a duplicate already on
                            // the board, so only the state is refreshed. A repeat of the step
                            // before it is ignored. Anything else means the board has drifted and
                            // is reloaded from the server.
                            if (curstep > 1 && vt[curstep - 1].getM_wCoord() == x
                                    && vt[curstep - 1].getM_nColor() == c) {
                                updateState(2);
                                return;
                            } else {
                                if (curstep > 2
                                        && vt[curstep - 2].getM_wCoord() == x
                                        && vt[curstep - 2].getM_nColor() == c) {
                                } else {
                                    recoverWatchedGame();
                                }
                            }
                        } else {
                            // Append first, then advance the counter, so it keeps equalling the
                            // number of watched steps applied.
                            stepListOfWatchedNetGame.add(osi);
                            curStepOfWatchedNetGame++;
                            // Times here use the move's server time, not the step begin time from
                            // a full GameInfo.
                            syncCostTImeFromNetworkServer(
                                    hgi.getnBlackCostTime(),
                                    hgi.getnWhiteCostTime(),
                                    hgi.getnGoMoveSvrTime());
                            if (x == 0) {
                                pass(c, true);
                            } else {
                                move(x, true);
                            }
                        }
                    }
                }
            }
        }
        updateState(2);
    }
}
