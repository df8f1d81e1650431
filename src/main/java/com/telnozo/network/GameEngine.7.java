package com.telnozo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.camera.ScanLifeActivity;
import com.telnozo.jni.CWyGo;
import com.telnozo.live.SvrQipu;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.BadgeButton;
import com.telnozo.view.ChessBoard;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine {

	private IWXAPI wxapi;

	private int aigomapcalltimes = 0;
	boolean bcalcgomap = false;
	////////////////////// 游戏流程相关
	private Activity activity;
	private int mode;
	/////////////////////////////// 通用 //////////////////////////////////////////

	private CWyGo cwygo;
	private ChessBoard chessBoard;

	/////////////////// AI相关 /////////////////////////
	private int nAIFlag = 0; // AI 调用标志

	private int aigomap_savedStep = 0; // 启动AI围地图前保存的步数
	private int nSaved_Vary_Step = -1; // 显示AI变化图前保存的步数->curStep

	/////////////////// 连线模式 /////////////////////////
	private ProgressDialog progressDialog = null;

	/////////////// 直播living相关/////////////
	private SvrQipu theliveQipu = null;

	///////// 消费购买流程 //////////////
	BadgeButton aibtn;
	BadgeButton aigomap;
	private boolean in_purchase_process = false;

	private TableLayout ai_tableLayout = null;
	//////// AI 胜率计算复盘////////////////////////////////////////////
	private int curStepOfResearchPlay;
	private int playResearchStartPos;
	////////////////////////////////////////////////////////////////////


	public void check_ailifesolution() {

		final String KEY_NO_NOTINCE = String.format("%s_no_notice", "ailifesolution");
		int remaintimes = MainHelper.getFunctionRemainTimes(activity, "ailifesolution");

		// While free or prepaid uses remain, the analysis starts with no purchase step.
		if (remaintimes > 0) {
			startAILifeSolutionAction();
		} else {

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			boolean bexist = settings.getBoolean(KEY_NO_NOTINCE, false);
			// Once the user has picked "no notice", later calls go straight to purchase without
			// this dialog.
			if (bexist)
				start_purchase_ai_lifesolution();
			else {
				// The format arguments are the star price, the non-star price, and then the price
				// that applies to the current user.
				String info = String.format(activity.getString(R.string.ailifesolution_purchase_info),
						MainHelper.getAILifeSolutionPrice(true),
						MainHelper.getAILifeSolutionPrice(false),
						TelnozoUtil.userIsStar(activity) ?
								MainHelper.getAILifeSolutionPrice(true) :
								MainHelper.getAILifeSolutionPrice(false));

				AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
				View view = activity.getLayoutInflater().inflate(R.layout.purchase_dialog, null);
				dlg.setView(view);
				TextView textview_title = (TextView) view.findViewById(R.id.title);
				TextView textview_msg = (TextView) view.findViewById(R.id.message);
				textview_title.setText(activity.getString(R.string.consume_purchase_title));
				textview_msg.setText(info);
				Button btn_cancel = (Button) view.findViewById(R.id.purchase_cancel);
				Button btn_buyvip = (Button) view.findViewById(R.id.purchase_buy_vip);
				Button btn_pricelist = (Button) view.findViewById(R.id.purchase_view_price);
				Button btn_no_notice = (Button) view.findViewById(R.id.purchase_view_no_notice);
				Button btn_continue = (Button) view.findViewById(R.id.purchase_continue);

				final AlertDialog dialog = dlg.create();
				dialog.show();


				if (!TelnozoUtil.userIsStar(activity)) {
					dlg.setNegativeButton(activity.getString(R.string.life_to_buy_vip), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							toBuyVIP();
						}
					});
				} else {
					// Star users do not get the buy VIP button.
					btn_buyvip.setVisibility(View.GONE);
				}

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btn_buyvip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toBuyVIP();
						dialog.dismiss();
					}
				});

				btn_pricelist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAICallPrice();
						dialog.dismiss();
					}
				});

				btn_no_notice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(KEY_NO_NOTINCE, true);
						editor.commit();
						start_purchase_ai_lifesolution();
						dialog.dismiss();
					}
				});

				btn_continue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start_purchase_ai_lifesolution();
						dialog.dismiss();
					}
				});
			}
		}
	}

	public void click_share() {
		
		if ( !wxapi.isWXAppInstalled()) 
		{
			showAlert(activity.getString(R.string.need_install_wx_text_2));
        	return;
        }
		
		String path = "";
		String title = "";
		String desc = "";
		
		// Mode 2 shares your own net game, mode 3 a game being watched, and mode 5 a live record.
		// Any other mode sends an empty path and titles.
		if (mode == 2) {
			path = String.format("/pages/netgame/netmain?type=3&roomid=%d&gamedeskid=%d&blackuserid=%d&whiteuserid=%d", 
								NetworkEngine.instance().getLocalFireGameInfo().getnGameRoomID(),
								NetworkEngine.instance().getLocalFireGameInfo().getnGameDeskID(),
								NetworkEngine.instance().getLocalFireGameInfo().getnBlackUserID(),
								NetworkEngine.instance().getLocalFireGameInfo().getnWhiteUserID()
								);
			title = activity.getString(R.string.mygame_share_title);
			desc = String.format(activity.getString(R.string.mygame_share_desc), NetworkEngine.instance().getLocalFireGameInfo().getStrBlackNick(), 
												NetworkEngine.instance().getLocalFireGameInfo().getStrWhiteNick());
		}
		else if ( mode == 3) {
			path = String.format("/pages/netgame/netmain?type=3&roomid=%d&gamedeskid=%d&blackuserid=%d&whiteuserid=%d", 
					NetworkEngine.instance().getLocalWatchGameInfo().getnGameRoomID(),
					NetworkEngine.instance().getLocalWatchGameInfo().getnGameDeskID(),
					NetworkEngine.instance().getLocalWatchGameInfo().getnBlackUserID(),
					NetworkEngine.instance().getLocalWatchGameInfo().getnWhiteUserID()
					);
			title = activity.getString(R.string.viewgame_share_title);
			desc = String.format(activity.getString(R.string.viewgame_share_desc), NetworkEngine.instance().getLocalWatchGameInfo().getStrBlackNick(), 
												NetworkEngine.instance().getLocalWatchGameInfo().getStrWhiteNick());
		}
		else if ( mode == 5) {
			// A static SGF is shared by start time and history id (type=1). Otherwise the record's
			// URL and names go into the path (type=2).
			if ( theliveQipu.getStaticSGF() ) {
				path = String.format("/pages/netgame/netmain?type=1&gamestarttime=%d&blackuserid=%d&whiteuserid=%d&history=%d", 
						theliveQipu.getGameStartTime(),
						theliveQipu.getBlackUserID(),
						theliveQipu.getWhiteUserID(),
						theliveQipu.getHistory()
						);
				title = activity.getString(R.string.view_history_share_title);
				desc = String.format(activity.getString(R.string.view_history_share_desc), theliveQipu.getBlackUserName(), theliveQipu.getWhiteUserName());
			}
			else {
				path = String.format("/pages/netgame/netmain?type=2&url=%s&date=%s&title=%s&blackplayer=%s&whiteplayer=%s&blackuserid=%d&whiteuserid=%d", 
						theliveQipu.getSgfUrl(),
						theliveQipu.getGameDate(),
						theliveQipu.getTitle(),
						theliveQipu.getBlackUserName(),
						theliveQipu.getWhiteUserName(),
						theliveQipu.getBlackUserID(),
						theliveQipu.getWhiteUserID()
						);
				title = activity.getString(R.string.live_share_title);
				desc = String.format(activity.getString(R.string.live_share_desc), theliveQipu.getBlackUserName(), theliveQipu.getWhiteUserName());
			}
		}
	
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = "https://www.app.example";
		miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始id
		miniProgramObj.path =  path; //小程序页面路径；            
			
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = desc;                     // 小程序消息title
		msg.description = "";
		// The drawing cache is turned on only long enough to copy the board. The cropped bitmap is
		// a separate copy, so it can be recycled once the 200x200 thumbnail has been made.
		chessBoard.setDrawingCacheEnabled(true);
		// Only the top-left quarter of the board, half the width and half the height, is used as
		// the share thumbnail.
		Bitmap sourceBmap = Bitmap.createBitmap(chessBoard.getDrawingCache(),
								0,
								0,
								chessBoard.getMeasuredWidth()/2,
								chessBoard.getMeasuredHeight()/2);
		chessBoard.setDrawingCacheEnabled(false);
		Bitmap bmp = Bitmap.createScaledBitmap(sourceBmap, 200, 200, true);
		sourceBmap.recycle();
		msg.thumbData = TelnozoUtil.bmpToByteArray(bmp, true);                      // 小程序消息封面图片
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "";
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		req.message = msg;
		wxapi.sendReq(req);
	}
	
	public void syncGame() {

		// Returns to the step saved when the go map started, and restarts the research playback
		// counter.
		directMoveToStep(aigomap_savedStep);
		curStepOfResearchPlay = 0;
	}

	protected void showAIGoMapProgressDialog() {

		// Any dialog already open is closed first, so only one progress dialog is shown at a time.
		cancelProgressDialog();
		String message = String.format(activity.getString(R.string.ai_gomap_progress_msg_format),
				30.0f);
		progressDialog = TelnozoProgressDialog.show(activity, activity.getString(R.string.ai_gomap_progress_title),
				message, true, false, activity.getString(R.string.cancel));

	}

	public void scanGameAutoCount() {
		scanViewSelectNextMoveColor();
	}

	// 扫描进来，主动数子
	public void scanViewSelectNextMoveColor() {
		if (cwygo == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.select_next_color_dialog_msg));
		builder.setNeutralButton(activity.getString(R.string.select_next_color_black),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

				
						// Black is colour 1 and white is colour 2 here. When the engine's next
						// mover matches the chosen colour, a pass is played for it.
						if (cwygo.GetNextMoveColor() == 1) {
							pass(cwygo.GetNextMoveColor(), true);

							// The pass can change cwygo, so it is checked again. Scoring runs only
							// after the step count is past the judge step.
							if ( cwygo != null ) {
								if (cwygo.GetCurrentStep() > MainHelper.getCallJudgeStep())
									count(null);
							}
						}
					}
				});

		builder.setPositiveButton(activity.getString(R.string.select_next_color_white),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cwygo.GetNextMoveColor() == 2) {
							pass(cwygo.GetNextMoveColor(), true);

							if ( cwygo != null ) {
								if (cwygo.GetCurrentStep() > MainHelper.getCallJudgeStep())
									count(null);
							}
						}
					}
				});

		builder.show();
	}

	public void start_purchase_ai_aigomap() {

		// While one diamond purchase is running, further requests are ignored.
		if (in_purchase_process)
			return;
	
		// The purchase item depends on mode 12 versus every other mode, and on star status. For
		// example mode 12 with a star user buys item 22.
		int sn = 0;
		if (mode == 12) {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 22;
			} else {
				sn = 23;
			}
		} else {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 20;
			} else {
				sn = 21;
			}
		}

		if (sn > 0) {
			// The flag is set before the task starts so that a repeated tap returns early.
			in_purchase_process = true;
			ConsumeDiamondProcess process = new ConsumeDiamondProcess();
			process.execute(sn);
		}
	}

	
	public void start_purchase_ai_aisuggest() {

		if (in_purchase_process)
			return;
	
		int sn = 0;
		if (mode == 12) {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 24;
			} else {
				sn = 25;
			}
		} else {
			if (TelnozoUtil.userIsStar(activity)) {
				sn = 26;
			} else {
				sn = 27;
			}
		}

		if (sn > 0) {
			in_purchase_process = true;
			ConsumeDiamondProcess process = new ConsumeDiamondProcess();
			process.execute(sn);
		}
	}
	
	public void toAddDiamond() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.need_add_diamond_msg));
		builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				toBuyVIP();

			}
		});
		builder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();
	}
	
	public void startScanAISuggestAction() {

		startAISuggestAction();
	}		

	public void startAISuggestAction() {

		nAIFlag = 1;

		MobclickAgent.onEvent(activity, "callaiview");

		// In mode 2 the flag is set and the event is logged, but no analysis is requested.
		if (mode == 2) // 对战
			return;

		Kata_GetNextMove("analyse");
	
		if (aibtn != null) {
			aibtn.setText(R.string.btn_aiwinrateend_title);	
			aibtn.setEnabled(false);
		}
	}

	public void startWinrateSeriesAction() {
		start_ai_fupan();
	}

	
	public void startGoMapAction() {
		
		if ( cwygo == null ) {
			return;
		}
		
		// Saved so that syncGame can bring the board back to this position afterwards.
		aigomap_savedStep = cwygo.GetCurrentStep();

		bcalcgomap = true;

		aigomap.setText(R.string.btn_aigomapend_title);
		
		chessBoard.clearAIHelperFlags();
		aigomapcalltimes = 0;
		MobclickAgent.onEvent(activity, "callaigomap");
		
		// In mode 0 the board switches to watch mode 2, and the current step becomes the start of
		// research playback.
		if (mode == 0) {
			setWatchMode(2);
			playResearchStartPos = cwygo.GetCurrentStep();
		}

		Kata_GetNextMove("aigomap");
	
	}

	// ///////////////////////////////////////// AI /////////////////////////////////////////////////////////
	public void showAILifeSolution(JSONObject movepv) {

		try {
			JSONArray movearray = movepv.getJSONArray("movearray");
			if (movearray != null) {
				for (int i = 0; i < movearray.length(); i++) {
					// This only works while activity is a ScanLifeActivity. Any other activity
					// makes the cast throw, and the generic catch below swallows it.
					short coord = (short)movearray.getInt(i);
					((ScanLifeActivity) activity).playerClickToMove(coord);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showAIMoveVary(final int position, final JSONObject movepv) {

		try {

			// A negative saved step means the detail table is closed, so there is nothing to
			// replay a variation from.
			if (nSaved_Vary_Step < 0)
				return;
			// Return to the position where the table was opened before playing the line. Otherwise
			// a second click would stack its variation on top of the first.
			directMoveToStep(nSaved_Vary_Step);
			int coord = movepv.getInt("coord");
			String s_coord = movepv.getString("pv");
			showPV(coord, s_coord);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPV(int coord, String setcoords) {
		String[] array = setcoords.split("\\s+");
		// The candidate move is played first, then each whitespace-separated coordinate of its
		// principal variation in order.
		moveFromLocalChessBoard((short) coord, false);
		for (int i = 0; i < array.length; i++) {
			moveFromLocalChessBoard(TelnozoUtil.getCoordFromBoardCoord(array[i]), false);
		}
	}

	public void closeAIMoveDetail() {

		ai_tableLayout = (TableLayout) activity.findViewById(R.id.ai_tableLayout);
		if (ai_tableLayout == null)
			return;
		// -1 stops later row clicks from replaying variations after the table is hidden.
		nSaved_Vary_Step = -1;
		ai_tableLayout.setVisibility(View.INVISIBLE);
	}

	public void showAIMoveDetail(final JSONArray candidates) {

		ai_tableLayout = (TableLayout) activity.findViewById(R.id.ai_tableLayout);
		if (ai_tableLayout == null)
			return;
		// The current step is kept so that every variation clicked in this table starts from the
		// same position.
		nSaved_Vary_Step = cwygo.GetCurrentStep();
		if (ai_tableLayout == null)
			return;
		ai_tableLayout.setVisibility(View.VISIBLE);

		
		String table[][] = {{
			activity.getString(R.string.ai_recommend_title),
			activity.getString(R.string.ai_comment_title),
			activity.getString(R.string.ai_winrate_title),
			activity.getString(R.string.ai_recommenddegree_title),
			activity.getString(R.string.ai_lead_title),			
			activity.getString(R.string.ai_vary_title)			
		}};
					
		try {

			// The first pass sums all visit counts for the share column and takes the first
			// candidate's win rate as the reference for every row.
			float max_winrate = 0;
			int total_cnt = 0;
			for(int i = 0; i < candidates.length(); i++) {
				JSONObject cand = candidates.getJSONObject(i);
				total_cnt += cand.getInt("visitcount");			
				if ( i == 0 ) {
					max_winrate = (float) cand.getDouble("winrate");
				}		
			}

			for(int i = 0; i < candidates.length(); i++) {
				
				JSONObject cand = candidates.getJSONObject(i);
				float winrate = (float) cand.getDouble("winrate");
				int coord = cand.getInt("coord");
				int visitcnt = cand.getInt("visitcount");
				float lead = (float) cand.getDouble("scoreLead");
				String boardcoord = TelnozoUtil.getBoardCoord((short) coord).toUpperCase();
			
				// Rating is relative to the first candidate's win rate, not the highest. For
				// example 0.62 against 0.55 gives a gap of 0.07, so "可选点". A gap under 0.05 on the
				// second row gives "次选点"; on later rows it keeps the default "可选点".
				float sub_pacent = max_winrate - winrate;
				String suggestion = "可选点";
				if (i == 0) 
					suggestion = "最佳选点";
				else  if ( sub_pacent < 0.05 ) {
					if (i == 1)
						suggestion = "次选点";
				}
				else if ( sub_pacent < 0.1 )
					suggestion = "可选点";
				else if ( sub_pacent < 0.25 )
					suggestion = "问题手";
				else if ( sub_pacent < 0.35 )
					suggestion = "恶手";
				else {
					suggestion = "大恶手";
				}

				if (MainHelper.language != 0) {
					suggestion = "Optional";
					if (i == 0) 
						suggestion = "Best";
					else  if ( sub_pacent < 0.05 ) {
						if (i == 1)
							suggestion = "Secondary";
					}
					else if ( sub_pacent < 0.1 )
						suggestion = "Optional";
					else if ( sub_pacent < 0.25 )
						suggestion = "issue";
					else if ( sub_pacent < 0.35 )
						suggestion = "problem";
					else {
						suggestion = "fatal";
					}
				}	
			
				// The share column is this move's fraction of all visits. For example 60 of 200
				// visits prints "0.3/60". If every visit count is 0, the float division gives NaN.
				final String[] entry = {
						boardcoord,
						suggestion,
						String.format("%.1f%%", winrate*100.0),
						String.format("%.1f/%d", visitcnt / (float)total_cnt, visitcnt),
						String.format("%.1f", lead),					
						activity.getString(R.string.ai_vary_title)
				};
	
				// Row 0 stays the header, so candidate i ends up at row i + 1. Each candidate
				// grows the table by one row and copies the earlier rows across.
				String newtable[][] = new String[table.length+1][table[0].length];
			
				for(int j = 0; j < table.length; j++) {
					System.arraycopy(table[j], 0, newtable[j], 0, table[j].length);
				}
			
				System.arraycopy(entry, 0, newtable[table.length], 0, 6);
			
				table = newtable;
			}
		
			if ( ai_tableLayout == null ) 
				return;	
			ai_tableLayout.removeAllViews();
		
	
			float dpi = activity.getResources().getDisplayMetrics().density;
		
			int curItem = 0;
			for (String[] eachRow : table) {
				TableRow row = new TableRow(activity);
				row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	
				int curColumunItem = 0;
				for (String eachColumn : eachRow) {
					TextView tv = new TextView(activity);
					tv.setText(eachColumn);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tv.setTextColor(Color.BLACK);
					tv.setGravity(Gravity.CENTER);
					// 2dp converted to pixels with rounding. At density 3.0 this is 6.5, truncated
					// to 6 px.
					int horizontalPadding = (int) (2 * dpi + 0.5f);
					tv.setPadding(horizontalPadding, 0, horizontalPadding, 0);
					tv.setIncludeFontPadding(false);
					// The last column of every data row is blue so it reads as the clickable
					// variation link. The header row stays black.
					if (curColumunItem == eachRow.length - 1 && curItem > 0)
						tv.setTextColor(Color.BLUE);
					// Zero width with weight 1 gives all six columns equal width. The 28dp height
					// is 84 px at density 3.0.
					TableRow.LayoutParams lp = new TableRow.LayoutParams(0, (int) (28 * dpi + 0.5f), 1.0f);
					tv.setLayoutParams(lp);
					row.addView(tv);
					++curColumunItem;
				}
	
				final int currentRowIndex = curItem;
				row.setClickable(true);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	
						try {
							// 第一行是表头
							if (currentRowIndex > 0) {
								JSONObject movepv = candidates.getJSONObject(currentRowIndex - 1);
								showAIMoveVary(currentRowIndex - 1, movepv);
	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
				});
	
				if (ai_tableLayout == null) 
					return;
				ai_tableLayout.addView(row);
	
				++curItem;
			}

		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		

	}


}
