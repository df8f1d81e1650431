package com.telnozo.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.common.ChessColor;
import com.telnozo.common.MyAxisValueFormatter;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.common.BoardDetect;
import com.telnozo.jni.common.BoardDetectResult;
import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.Coord;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.network.dto.CountResult;
import com.telnozo.util.FileHelper;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.SoundEffectPlayer;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class GameEngine {
    private Activity activity;
    private CWyGo cwygo;
    private LineChart lineChart;

    private int mode;
    private int rangziNum;
    private int rule;

    private CountResult localCountResult;

    public static int nSameNotifyTimes = 0;
    public static int nNotSameNotifyLevel2Times = 0;
    public static int nNotSameNotifyLevel1Times = 0;

    private int m_myKilledCostTime;
    private int m_machineKilledcostTime;
    private int shuziTimes;

    ShuZiSetHealth[] pShuZiSetHealth;

    private int requestLevel;

    /**
     * Defaults match initResumeParams: player 2, machine 1.
     */
    private int myChessColor = 2;

    private int machineChessColor = 1;

    private String strBlackPlayer = new String();
    private String strWhitePlayer = new String();

    private int curStepOfResearchPlay;

    private ArrayList<StepInfo> stepListOfResearchPlay;

    private int curStepOfWatchedNetGame;

    private ArrayList<StepInfo> stepListOfWatchedNetGame;

    private ArrayList<Float> aifupan_winrate = null;


    private String importSgfFilePath = "";
    private int livegameallSteps = 0;

    private ImageButton moveNextbtn;
    private ImageButton fastMoveNextbtn;


    /**
     * Moves the board to the given step one move at a time. Steps forward run through the live
     * game or the watched or research list, and steps back through the matching undo.
     */
    public void directMoveToStep(int step) {
        int curStep = cwygo.GetCurrentStep();
        int cnt = 0;
        if (step > curStep) {
            int total = step - curStep;
            if (mode == 5) {
                while(cnt<total){
                    cnt++;
                    moveNextInLiveGame(false);
                }
            }
            else if(getWatchMode() == 1){
                int checkcnt = stepListOfWatchedNetGame.size() - curStepOfWatchedNetGame;
                if(checkcnt<15){
                    total = checkcnt;
                }
                while(cnt<total){
                    cnt++;
                    moveNext(false);
                }
            }
            else if (getWatchMode() == 2)
            {
                int checkcnt = stepListOfResearchPlay.size() - curStepOfResearchPlay;
                if(checkcnt<15){
                    total = checkcnt;
                }
                while(cnt<total){
                    cnt++;
                    moveNext(false);
                }
            }else
            {
                setImageButtonEnabled(moveNextbtn, false);
                setImageButtonEnabled(fastMoveNextbtn, false);
            }
            GameEngineHelper.playMoveSoundEffect();
        } else if (step < curStep) {
            int total = curStep - step;
            for (int i = 0; i < total; ++i) {
                if(mode == 5){
                    movePrevInLiveGame(false);
                }
                else if(mode == 0){
                    reopen(false);
                }else {
                    movePrev(false);
                }
            }
            GameEngineHelper.playMoveSoundEffect();
        }
    }

    /**
     * Chart x values are step indices. Values of 1 or less are ignored, and a tap at x=10 moves to
     * step 9.
     */
    public void onValueSelected(Entry e, Highlight h) {
        int step = (int) e.getX();
        if(step <=1){
            return;
        }
        directMoveToStep(step-1);
    }


    private float fsettedkomi = 7.5f;

    private void setLineChart(int num) {
        lineChart.setVisibility(View.VISIBLE);

        ImageButton lineChart_cancel_btn = (ImageButton) activity.findViewById(R.id.fupanlineChart_cancel_btn);

        if (lineChart_cancel_btn != null) {
            lineChart_cancel_btn.setVisibility(View.VISIBLE);
            lineChart_cancel_btn.bringToFront();
        }

        lineChart.getDescription().setEnabled(false);

        lineChart.setBackgroundColor(Color.WHITE);

        lineChart.setScaleEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setGranularity(1f);


        MyAxisValueFormatter custom = new MyAxisValueFormatter();
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTypeface(Typeface.DEFAULT);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaximum(100);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        setLineChartData();


    }

    /**
     * Entries alternate by index, with even indices for black and odd for white. Five values give
     * black x=0,2,4 and white x=1,3.
     */
    private void setLineChartData() {
        Integer count = aifupan_winrate.size();
        if (count == 0) {
            return;
        }

        List<Entry> balck_entries = new ArrayList<Entry>();
        List<Entry> white_entries = new ArrayList<Entry>();

        for (int i = 0; i < count; ++i) {
            if (i % 2 == 0) {
                balck_entries.add(new Entry(i, aifupan_winrate.get(i)));
            } else {
                white_entries.add(new Entry(i, aifupan_winrate.get(i)));
            }
        }

        // The list is read once and then released, so aifupan_winrate must be set again before
        // each call.
        aifupan_winrate = null;
        LineDataSet balckDataSet = new LineDataSet(balck_entries, activity.getResources().getString(R.string.black_chess)); // add entries to dataset

        balckDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        balckDataSet.setColor(activity.getResources().getColor(R.color.blue));
        balckDataSet.setDrawCircles(true);
        balckDataSet.setCircleRadius(1.5f);
        balckDataSet.setDrawCircleHole(false);
        balckDataSet.setCircleColor(activity.getResources().getColor(R.color.blue));


        balckDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        LineDataSet whiteDataSet = new LineDataSet(white_entries, activity.getResources().getString(R.string.white_chess)); // add entries to dataset

        whiteDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        whiteDataSet.setDrawCircles(true);
        whiteDataSet.setCircleRadius(1.5f);
        whiteDataSet.setDrawCircleHole(false);
        whiteDataSet.setCircleColor(activity.getResources().getColor(R.color.red));
        whiteDataSet.setColor(activity.getResources().getColor(R.color.red));
        whiteDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        List<ILineDataSet> dataSet = new ArrayList<ILineDataSet>();
        dataSet.add(balckDataSet);
        dataSet.add(whiteDataSet);

        LineData data = new LineData(dataSet);

        lineChart.setData(data);
        lineChart.invalidate();
    }

    public int getLiveGameAllSteps() {
        return livegameallSteps;
    }

    public CountResult getLocalCountResult() {
        return localCountResult;
    }

    public float getKomi() {
        return fsettedkomi;
    }

    /**
     * Offset from the standard 7.5. A set komi of 6.5 gives 1.0, and the default gives 0.
     */
    public float getKomiVal() {
        return 7.5f - fsettedkomi;
    }

    void showUserProfile(int playerid) {
        Intent intent = new Intent(activity, PlayerProfileActivity.class);
        intent.putExtra("userid", String.format("%d", playerid));
        activity.startActivity(intent);
    }

    public void shareToMail(String sgfpath) {
        try {
            File qpfile = new File(sgfpath);

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = TUIKitFileProvider.getUriForFile(TUIKit.getAppContext(), TUIKit.getAppContext().getApplicationInfo().packageName + ".uikit.fileprovider", qpfile);
            } else {
                uri = Uri.fromFile(qpfile);
            }

            Intent i = new Intent(Intent.ACTION_SEND);

            String fileinfo = String.format("%s vs %s", strBlackPlayer, strWhitePlayer);
            String shareTitle = String.format(activity.getString(R.string.share_from_telnozo_title_text), fileinfo);

            String emailcontent = activity.getString(R.string.share_from_telnozo_text);

            i.putExtra("subject", fileinfo); // subject
            i.putExtra(Intent.EXTRA_SUBJECT, shareTitle); // real subject

            i.putExtra("body", emailcontent); // body
            i.putExtra(Intent.EXTRA_STREAM, uri); // attachment
            i.setType("text/plain"); // plain text
            Intent chooser = Intent.createChooser(i, "Chooser");
            activity.startActivity(chooser);
        } catch (Exception ex) {

        }
    }

    /**
     * A previously imported SGF file is shared unchanged. Otherwise the current game is written to
     * a new SGF file first.
     */
    public void start_sgf_export() {
        if (importSgfFilePath != null && importSgfFilePath.length() > 0) {
            shareToMail(importSgfFilePath);
        } else {

            if (cwygo != null) {
                String sgfstr = TelnozoUtil.getSGFStr(cwygo);
                shareToMail(FileHelper.SGFSaveToFile(activity, sgfstr));
            }


        }
    }

    public void start_GifCreate_Process() {
        create_game_gif();
    }

    public void create_game_gif() {

        String sgfstring = TelnozoUtil.getSGFStr(cwygo);
        GifCreator gifCreator = new GifCreator();
        String strInfo = String.format("%s VS %s", strBlackPlayer, strWhitePlayer);
        String desc = String.format(activity.getApplicationContext().getString(R.string.gif_qipu_desc_title), strInfo);
        gifCreator.execute(sgfstring, "500", strInfo, desc);
    }


    public void RegisterScanBoardReceiever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cameraservice");
        activity.registerReceiver(scanboardreciever, intentFilter);
    }


    /**
     * Board coordinate to scanned color, with 0 for empty, for each point where the scan differs
     * from the game.
     */
    public ConcurrentHashMap<Integer, Integer> scanboardmindiff = new ConcurrentHashMap<Integer, Integer>();

    public int scanboardRotationAngle = 0;


    public boolean isInWaitingScanBoard = true;

    public void ScanBoardImage(String path) {

        isInWaitingScanBoard = false;
        BoardDetect detect = new BoardDetect();
        long start = System.currentTimeMillis();
        BoardDetectResult result = detect.Process(path);
        long end = System.currentTimeMillis();

        // A detection is used only when nResult is non-negative and nAllBoxSize exceeds 350;
        // bTopic results are skipped. isInWaitingScanBoard stays false while this runs.
        if (result.nResult >= 0 && result.nAllBoxSize > 350) {
            if (!result.bTopic) {
                int pBoardColor[][] = new int[result.nBoardSize][result.nBoardSize];
                BoardDetectResult.scanBoardStrToArray(result.boardcolor, result.nBoardSize, pBoardColor);
                scanboardRotationAngle = judgeGameDiff(pBoardColor, result.nBoardSize);
                processScanDiff();
            }

        }

        isInWaitingScanBoard = true;
    }

    /**
     * Tries all four board rotations and returns the one whose scanned colors differ least from
     * the game position. Strict "greater than" means a tie keeps the earlier angle, so 0 wins over
     * 90 when both give the same count. As a side effect, scanboardmindiff is replaced with the
     * difference map of the winning rotation.
     */
    public int judgeGameDiff(int pBoardColor[][], int nBoardSize) {
        scanboardmindiff.clear();
        // 1000 is above the 361 points of a 19x19 board, so the first rotation always sets the
        // initial minimum.
        int nmindiff = 1000;
        int rotationAngle = 0;
        int[] rotations = {0, 90, 180, 270};
        for (int index = 0; index < rotations.length; index++) {
            int rotation = rotations[index];
            ConcurrentHashMap<Integer, Integer> vtempdiff = new ConcurrentHashMap<Integer, Integer>();
            for (int i = 0; i < nBoardSize; ++i) {
                for (int j = 0; j < nBoardSize; ++j) {
                    int color = pBoardColor[i][j];
                    // Negative scanned values are counted as empty, so they only differ where the
                    // game has a stone.
                    if (color < 0) {
                        color = 0;
                    }
                    short coord = Coord.parseWCoord(i + 1, j + 1);
                    coord = Coord.coordRotate(coord, rotation);
                    int tempcolor = cwygo.GetColor(coord);
                    if (tempcolor != color) {
                        // Keys are the unrotated board coordinates and values the scanned color,
                        // so later lookups must convert back with BoardCoordToGameCoord.
                        vtempdiff.put((int) Coord.parseWCoord(i+1, j+1), color);
                    }
                }
            }

            if (nmindiff > vtempdiff.size()) {
                nmindiff = vtempdiff.size();
                scanboardmindiff = vtempdiff;
                rotationAngle = rotation;
            }
        }

        return rotationAngle;
    }

    /**
     * Inverse of BoardCoordToGameCoord. For example, with a detected angle of 90, game to board
     * rotates by 270.
     */
    public short GameCoordToBoardCoord(short gameCoord) {
        return Coord.base_CirClockwise(gameCoord, 360 - scanboardRotationAngle, MainHelper.COORDDIVISOR);
    }

    public short BoardCoordToGameCoord(short boardCoord) {
        return Coord.base_CirClockwise(boardCoord, scanboardRotationAngle, MainHelper.COORDDIVISOR);
    }


    public TextToSpeech tts_read = null;

    public void initSpeak() {
        if (tts_read == null) {
            tts_read = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // Language 0 selects Chinese speech, anything else US English.
                        if (MainHelper.language == 0) {
                            tts_read.setLanguage(Locale.CHINESE);
                        } else {
                            tts_read.setLanguage(Locale.US);
                        }

                    }

                }
            });
        }

    }

    /**
     * initSpeak must have been called first, since tts_read is created there. QUEUE_FLUSH drops
     * any speech still pending.
     */
    public void speakTheText(String content) {
        tts_read.speak(content, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void playAou() {
        SoundEffectPlayer.playSound(R.raw.aou);
    }

    public void playSoundNotify(int times) {
        for (int i = 0; i < times; ++i) {
            SoundEffectPlayer.playSound(R.raw.notify);
        }
    }

    /**
     * Reduces the scan differences to a single move when possible, then reacts by how many
     * differences remain. More than two speaks the count, exactly two plays a warning sound, one
     * plays the move, and none plays a notify sound.
     */
    public void processScanDiff() {
        if (scanboardmindiff.size() < 2) {

        } else {
            // When the machine moves next, points whose stones the engine removed in the current
            // step are dropped from the differences. They then count neither way, whether or not
            // those stones are still on the physical board.
            if (cwygo.GetNextMoveColor() == machineChessColor) {
                cwygo.GetCurStepAddStones();
                ChangedStone[] vtempdeletestones = cwygo.GetCurStepDeleteStones();
                for (int i = 0; i < vtempdeletestones.length; ++i) {
                    short boardcoord = GameCoordToBoardCoord(vtempdeletestones[i].m_wCoord);
                    scanboardmindiff.remove((int) boardcoord);
                }
            }
            if (scanboardmindiff.size() >= 2) {
                int nMyStoneCnt = 0;
                int nMachineStoneCnt = 0;
                int nblankcnt = 0;
                short scanmove = 0;
                for (Integer key : scanboardmindiff.keySet()) {
                    // Keys are stored as ints, so they are narrowed back to short coordinates
                    // here.
                    Short boardcoord = (short) Integer.parseInt(String.valueOf(key));
                    int color = scanboardmindiff.get(key);
                    if (color > 0) {
                        // Mode 0 has no machine side, so any scanned stone counts as the new move.
                        if ((mode == 0)) {
                            nMyStoneCnt++;
                            scanmove = boardcoord;
                        } else {
                            if (color == machineChessColor) {
                                nMachineStoneCnt++;
                            } else if (color == myChessColor) {
                                nMyStoneCnt++;
                                scanmove = boardcoord;
                            }
                        }


                    } else {
                        nblankcnt++;
                    }
                }

                int nStoneCnt = nMyStoneCnt + nMachineStoneCnt;
                // Only tried when exactly one new stone appeared and every other difference is an
                // emptied point.
                if (nStoneCnt == 1 && nblankcnt == (scanboardmindiff.size() - 1)) {
                    // guess the move only if every emptied point held a stone that could have been captured
                    boolean bFind = true;
                    for (Integer key : scanboardmindiff.keySet()) {
                        short coord = (short) Integer.parseInt(String.valueOf(key));
                        int color = scanboardmindiff.get(key);
                        if (color == 0) {//这个点是空的
                            short gamecoord = BoardCoordToGameCoord(coord);

                            if (mode == 0) {
                                if (cwygo.GetColor(gamecoord) > 0 && cwygo.GetLiberty(gamecoord) > 1) {
                                    bFind = false;
                                    break;
                                }
                            } else {
                                if (cwygo.GetColor(gamecoord) != machineChessColor || cwygo.GetLiberty(gamecoord) > 1) {
                                    bFind = false;
                                    break;
                                }
                            }

                        }
                    }
                    if (bFind) {
                        //进行猜点处理
                        scanboardmindiff.clear();
                        // The diff collapses to the one new stone, recorded in the color opposite
                        // the machine.
                        scanboardmindiff.put((int) scanmove, ChessColor.GetRivalColor(machineChessColor));
                    }

                }
            }

        }


        // Each branch clears the other counters, so the "fewer than 5" limits cap the alert at
        // four repeats of the same outcome in a row. The counters are static and shared by all
        // instances.
        if (scanboardmindiff.size() > 2) {
            nSameNotifyTimes = 0;
            nNotSameNotifyLevel2Times = 0;
            ++nNotSameNotifyLevel1Times;
            String strmsg = null;
            if (nNotSameNotifyLevel1Times < 5) {
                strmsg = String.format(activity.getApplicationContext().getString(R.string.scan_board_diff_text), scanboardmindiff.size());
                speakTheText(strmsg);
            }

        } else if (scanboardmindiff.size() == 2) {
            nSameNotifyTimes = 0;
            nNotSameNotifyLevel1Times = 0;
            ++nNotSameNotifyLevel2Times;
            if (nNotSameNotifyLevel2Times < 5) {
                playAou();
            }
        } else if (scanboardmindiff.size() == 1) {
            nNotSameNotifyLevel1Times = 0;
            nNotSameNotifyLevel2Times = 0;
            nSameNotifyTimes = 0;
            processScanMove();
        } else {
            nNotSameNotifyLevel1Times = 0;
            nNotSameNotifyLevel2Times = 0;
            ++nSameNotifyTimes;
            String strmsg = null;
            if (nSameNotifyTimes < 5) {
                strmsg = activity.getApplicationContext().getString(R.string.scan_board_same_text);
                playSoundNotify(1);
            }

        }

    }

    /**
     * Acts only in mode 0, mode 2 or AI play, and expects scanboardmindiff to hold one entry. With
     * more entries, only the last one iterated would be used.
     */
    public void processScanMove() {

        if ((mode == 2) || isPlayWithAI() || (mode == 0)) {
            short gamecoord = 0;
            int color = 0;
            short boardcoord = 0;
            for (Integer key : scanboardmindiff.keySet()) {
                boardcoord = (short) Integer.parseInt(String.valueOf(key));
                color = scanboardmindiff.get(key);

            }
            gamecoord = BoardCoordToGameCoord(boardcoord);
            if ((mode == 0)) {
                moveFromLocalChessBoard(gamecoord, true);
            } else if (cwygo.GetColor(gamecoord) == machineChessColor) {
                playSacnComputerMove(gamecoord, color);
            } else if (cwygo.GetColor(gamecoord) == 0 && color == ChessColor.GetRivalColor(machineChessColor)) {
                playSacnMyMove(gamecoord, color);
                moveFromLocalChessBoard(gamecoord, true);
            }
        }

    }

    /**
     * For Chinese, the point is described by board region plus its distance from the nearer edges.
     * Values up to 10 count from left or top, larger ones as 20 minus the value. For example, x=16
     * reads as 4 from the right.
     */
    public String getCoordDesc(short coord) {
        if (MainHelper.language == 0) {
            int i = Coord.parseCroosX(coord);
            int j = Coord.parseCroosY(coord);
            String renstr = "";
            if (i <= 5 && j <= 5) {
                renstr = "左上角";
            } else if (i <= 5 && j >= 15) {
                renstr = "左下角";
            } else if (i >= 15 && j >= 15) {
                renstr = "右下角";
            } else if (i >= 15 && j <= 5) {
                renstr = "右上角";
            } else if (i <= 5) {
                renstr = "左边路";
            } else if (i >= 15) {
                renstr = "右边路";
            } else if (j <= 5) {
                renstr = "上边路";
            } else if (j >= 15) {
                renstr = "下边路";
            } else {
                renstr = "中央";
            }

            if (i <= 10) {
                renstr = String.format("%s 左%d 路", renstr, i);
            } else {
                renstr = String.format("%s右%d 路", renstr, (20 - i));
            }

            if (j <= 10) {
                renstr = String.format("%s 上%d 路", renstr, j);
            } else {
                renstr = String.format("%s 下%d 路", renstr, (20 - j));
            }

            return renstr;
        } else {
            // Other languages get the plain board coordinate.
            String strcoord = TelnozoUtil.getBoardCoord(coord);
            return strcoord;
        }
    }

    public void playSacnComputerMove(short gamecoord, int color) {
        // Color 2 selects the black-move messages, and any other color the white ones. AI play and
        // network play use different strings.
        if (color == 2) {
            String strmsg = String
                    .format(activity.getApplicationContext().getString(isPlayWithAI() ? R.string.scan_board_move_text_ai_black : R.string.scan_board_move_text_net_black), getCoordDesc(gamecoord));
            speakTheText(strmsg);
        } else {
            String strmsg = String
                    .format(activity.getApplicationContext().getString(isPlayWithAI() ? R.string.scan_board_move_text_ai_white : R.string.scan_board_move_text_net_white), getCoordDesc(gamecoord));
            speakTheText(strmsg);
        }
    }


    public void showTwoPlayerArchieve() {
        GetPlayersAchiveProcess getPlayersAchiveProcess = new GetPlayersAchiveProcess();
        getPlayersAchiveProcess.execute();
    }


    /**
     * Shop types come in pairs from 20 to 31, and each pair adds 30 uses to one feature key. Any
     * other type only refreshes the badges.
     */
    void reCharageFunctionRemainTimes(int shoptype) {
        if (shoptype == 20 || shoptype == 21) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aigomap", 30);
        } else if (shoptype == 22 || shoptype == 23) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aigomap_scan", 30);
        } else if (shoptype == 24 || shoptype == 25) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aisuggest_scan", 30);
        } else if (shoptype == 26 || shoptype == 27) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aisuggest", 30);
        } else if (shoptype == 28 || shoptype == 29) {
            MainHelper.reCharageFunctionRemainTimes(activity, "aiwinrateseries", 30);
        } else if (shoptype == 30 || shoptype == 31) {
            MainHelper.reCharageFunctionRemainTimes(activity, "ailifesolution", 30);
        }


        updateBtnBadges();
    }


    public static void initGameEngine(Context _activity) {

    }

    private void initResumeParams(int _mode, int _rangziNum, int _rule, int _myChessColor, int _aiSetLevel, int _myKilledCostTime, int _machineKilledcostTime) {
        shuziTimes = 0;
        pShuZiSetHealth = new ShuZiSetHealth[16];
        m_myKilledCostTime = _myKilledCostTime;
        m_machineKilledcostTime = _machineKilledcostTime;

        mode = _mode;
        rangziNum = _rangziNum;
        rule = _rule;
        myChessColor = _myChessColor;
        requestLevel = _aiSetLevel;
        // The machine always takes the other color. Any value other than 2 for the player makes
        // the machine 2.
        if (_myChessColor == 2) {
            machineChessColor = 1;
        } else {
            machineChessColor = 2;
        }
    }

    private void loadNativeAD() {

    }

    public void click_katannbtn() {

    }


    public void confirmCount() {

    }

    public void click_sendmsg() {

    }

    public void close_ai_fupan() {

    }


    public void deleteJudgeStatusResult(View currentview) {

    }
}
