/*
 * Reads a GBK-encoded XML file of live game records and turns each liveqipu element into an
 * SvrQipu, returned in document order. A start tag builds the record from its attributes, and the
 * matching end tag appends it, so the pending record lives in one local between those two events.
 * Any parse or read failure is printed and ends the scan, and whatever was already collected
 * becomes the result.
 */
package com.telnozo.live;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class QipuParser {
	//解析xml文件
	private static final String TAG_LIVEQIPU = "liveqipu";
	/**
	 * Returns an empty list when the path does not exist, so callers get a list rather than null.
	 */
	public static ArrayList<SvrQipu> getQipuList(String path){
		File m_fXml = new File(path);
		ArrayList<SvrQipu> bookList = new ArrayList<SvrQipu>();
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
	                            String title = parser.getAttributeValue(null, "title").trim();
	                            String url = parser.getAttributeValue(null, "url").trim();
	                            String blackPlayer = parser.getAttributeValue(null, "blackplayer").trim();
	                            // Numeric attributes must parse as int. A missing attribute makes
	                            // trim throw, and either failure drops to the catch below, so
	                            // later elements are not read.
	                            int blackUserId = Integer.parseInt(parser.getAttributeValue(null, "blackuserid").trim());
	                            String whitePlayer = parser.getAttributeValue(null, "whiteplayer").trim();
	                            int whiteUserId = Integer.parseInt(parser.getAttributeValue(null, "whiteuserid").trim());
	                            String gameDate = parser.getAttributeValue(null, "date").trim();
	                            String gameResult = parser.getAttributeValue(null, "result").trim();
	                            int gameStartTime = Integer.parseInt(parser.getAttributeValue(null, "starttime").trim());
	                            int status = Integer.parseInt(parser.getAttributeValue(null, "status").trim());
	                            int qipuID = Integer.parseInt(parser.getAttributeValue(null, "id").trim());
	                            // The title is passed both as the title and as the local file
	                            // name. History is fixed at 0 and the live flag at true, whereas
	                            // the recent-games parser passes false.
	                            qipu = new SvrQipu(title, url, title, 0, gameStartTime, blackPlayer, blackUserId, whitePlayer, whiteUserId, true, gameDate, gameResult, status, qipuID);
	                        }
	                        break;
	                    case XmlPullParser.END_TAG:
	                        if(TAG_LIVEQIPU.equals(parser.getName())){
	                        	// Appends the record built at the matching start tag. Clearing it
	                        	// afterwards keeps one element's data from being added again at a
	                        	// later end tag.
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
	        	// Closes the stream on both the normal and the failed path; a failure to close is
	        	// only printed.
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
