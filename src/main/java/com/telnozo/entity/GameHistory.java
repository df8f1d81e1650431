/*
 * Serializable holder for one game-history entry: player names, a date string, result and mode
 * codes, SGF text, a description and settings such as colour, level, handicap count and rule.
 * Apart from plain getters and setters, getShortStrDate is the only method with logic; it reduces
 * the stored date text to its leading date part.
 */
package com.telnozo.entity;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameHistory implements Serializable
{
	/**
	 * Streams written with a different serialVersionUID fail to deserialize, so keep this in step
	 * with any incompatible field change.
	 */
	private static final long serialVersionUID = 2L;
	private int id;
	private String strDate;
	private String blackPlayer;
	private String whitePlayer;
	private int gameResult;
	private String sgf;
	private String desc;
	private int mode;
	
	private int myChessColor;
	private int requestLevel;
	private int rangziNumber;
	private int rule;

	public GameHistory(int id, String strDate, String blackPlayer,
			String whitePlayer, int gameResult, String sgf, String desc,
			int mode, int myChessColor, int requestLevel, int rangziNumber, int rule)
	{
		this.id = id;
		this.strDate = strDate;
		this.blackPlayer = blackPlayer;
		this.whitePlayer = whitePlayer;
		this.gameResult = gameResult;
		this.sgf = sgf;
		this.desc = desc;
		this.mode = mode;
		this.myChessColor = myChessColor;
		this.requestLevel = requestLevel;
		this.rangziNumber = rangziNumber;
		this.rule = rule;
	}

	/**
	 * Leaves id at its default 0 until setId is called.
	 */
	public GameHistory(String strDate, String blackPlayer, String whitePlayer,
			int gameResult, String sgf, String desc, int mode, int myChessColor,
			int requestLevel, int rangziNumber, int rule)
	{
		this.strDate = strDate;
		this.blackPlayer = blackPlayer;
		this.whitePlayer = whitePlayer;
		this.gameResult = gameResult;
		this.sgf = sgf;
		this.desc = desc;
		this.mode = mode;
		this.myChessColor = myChessColor;
		this.requestLevel = requestLevel;
		this.rangziNumber = rangziNumber;
		this.rule = rule;
	}
	
	 /**
	  * Returns "" for null or empty input. Otherwise it trims the text and cuts off a time part.
	  * It then returns the leading yyyy-M-d match if there is one, else the first
	  * whitespace-separated token.
	  */
	 public String getShortStrDate() {
	        if(this.strDate == null || this.strDate.length() == 0) {
	            return "";
	        }

	        // Removes everything from the first space or 'T' that is followed by H:mm, HH:mm or
	        // HH:mm:ss, through to the end. A value shaped yyyy-MM-dd HH:mm:ss or yyyy-MM-ddTHH:mm
	        // thus becomes yyyy-MM-dd, and any zone or fraction text after the time goes with it.
	        String s = this.strDate.trim().replaceAll("[ T]\\d{1,2}:\\d{2}(:\\d{2})?.*$","");

	        // Month and day may be one or two digits, but only dash separators match. A
	        // slash-separated value such as d/M/yyyy falls through to the token split below.
	        Pattern p = Pattern.compile("^(\\d{4}-\\d{1,2}-\\d{1,2})");
	        Matcher m = p.matcher(s);
	        if(m.find()) {
	            return m.group(1);
	        }

	        // A whitespace-only date trims to "", which splits into one empty token, so "" is
	        // returned.
	        String[] ss = s.split("\\s+");
	        if(ss.length>0 && ss[0].length() >0) {
	            return ss[0];
	        } else if(s.length() > 10){
	            return  s.substring(0, 10);
	        }
	        return s;
	    }

	public String getBlackPlayer()
	{
		return blackPlayer;
	}

	public String getDesc()
	{
		return desc;
	}

	public int getGameResult()
	{
		return gameResult;
	}

	public int getId()
	{
		return id;
	}

	public int getMode()
	{
		return mode;
	}

	public int getMyChessColor()
	{
		return myChessColor;
	}

	public int getRangziNumber()
	{
		return rangziNumber;
	}

	public int getRequestLevel()
	{
		return requestLevel;
	}

	public int getRule()
	{
		return rule;
	}

	public long getSerialVersionUID()
	{
		return serialVersionUID;
	}

	public String getSgf()
	{
		return sgf;
	}

	public String getStrDate()
	{
		return strDate;
	}

	public String getWhitePlayer()
	{
		return whitePlayer;
	}

	public void setBlackPlayer(String blackPlayer)
	{
		this.blackPlayer = blackPlayer;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setGameResult(int gameResult)
	{
		this.gameResult = gameResult;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setMyChessColor(int myChessColor)
	{
		this.myChessColor = myChessColor;
	}

	public void setRangziNumber(int rangziNumber)
	{
		this.rangziNumber = rangziNumber;
	}

	public void setRequestLevel(int requestLevel)
	{
		this.requestLevel = requestLevel;
	}

	public void setRule(int rule)
	{
		this.rule = rule;
	}

	public void setSgf(String sgf)
	{
		this.sgf = sgf;
	}

	public void setStrDate(String strDate)
	{
		this.strDate = strDate;
	}

	public void setWhitePlayer(String whitePlayer)
	{
		this.whitePlayer = whitePlayer;
	}

	
}
