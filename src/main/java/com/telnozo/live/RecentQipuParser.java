/*
 * Reads a GBK-encoded XML list of reviewed games and converts each liveqipu element into an
 * SvrQipu, keeping document order. It uses the same start-tag and end-tag pairing as QipuParser,
 * but it reads capitalized attribute names and builds a display title instead of reading one.
 * Errors are printed and stop the scan, which returns the entries gathered so far. A missing file
 * yields an empty list.
 */
package com.telnozo.live;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RecentQipuParser {
	//精彩棋谱库xml文件
	private static final String TAG_LIVEQIPU = "liveqipu";
	public static ArrayList<SvrQipu> getQipuList(String path){
		File m_fXml = new File(path);
		ArrayList<SvrQipu> bookList = new ArrayList<SvrQipu>();//存放最近复盘XML数据
		if(m_fXml.exists()){
			XmlPullParser parser = Xml.newPullParser();	
			InputStream in = null;
	        try {
				in = new FileInputStream(m_fXml);
	            parser.setInput(in, "GBK");
	            int eventType = parser.getEventType();
	            SvrQipu qipu = null;
	           
	            
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	                switch(eventType)
	                {
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	                    case XmlPullParser.START_TAG:
	                        if(TAG_LIVEQIPU.equals(parser.getName())){
	                        	//正常的xml
	                        	String gameDate = parser.getAttributeValue(null, "GameDate").trim();
	                        	String blackName = parser.getAttributeValue(null, "BlackPlayer").trim();
	                            String whiteName = parser.getAttributeValue(null, "WhitePlayer").trim();
	                            String gameName = parser.getAttributeValue(null, "GameName").trim();
	                            String gameResult = parser.getAttributeValue(null, "GameResult").trim();
	                            String gameUrl = parser.getAttributeValue(null, "GameURL").trim();
	                          
	                            // The display title joins the date, game name, both players and
	                            // the result with spaces. For example, GameDate "D", GameName "N",
	                            // BlackPlayer "B", WhitePlayer "W" and GameResult "R" give "D N
	                            // 黑方:B 白方:W R".
	                            String title_ = gameDate + " " + gameName + " 黑方:" + blackName + " 白方:" + whiteName + " " + gameResult;
	                            // Uses the ten-argument constructor, so the date, result, status
	                            // and id fields stay unset. Start time and both user ids are 0,
	                            // and the live flag is false.
	                            qipu = new SvrQipu(title_, gameUrl, title_, 0, 0, blackName, 0, whiteName, 0, false);
	                            
	
	                        }
	                        
	                        break;
	                    case XmlPullParser.END_TAG:
	                        if(TAG_LIVEQIPU.equals(parser.getName())){
	                        	bookList.add(qipu);
	                        	qipu = null;  
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                eventType = parser.next();
	            }
	        }catch (Exception e) {
	            e.printStackTrace();
	            
	        }finally{
	        	if(in!=null){
	        		try {
	        			in.close();        			
	        		} 
	        		catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        }
		}
		return bookList;
	}
}
