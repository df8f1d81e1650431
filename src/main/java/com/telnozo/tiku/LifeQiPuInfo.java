package com.telnozo.tiku;

import org.json.JSONObject;

/**
 * 题库题目信息, sent by the problem-bank web page as JSON whose keys are these field names.
 */
public class LifeQiPuInfo {
	public String strSGF = "";			// 题目SGF
	public int nTiKuID = 0;				// 题库ID
	public int nQipuID = 0;				// 本题ID
	public int nStartQipuID = 0;		// 题库第一题ID
	public int nEndQipuID = 0;			// 题库最后一题ID
	public int nMovedQipuID = 0;		// 已解到的题ID
	public int nFreeToQipuID = 0;		// 免费题截止ID
	public int nSGFType = 0;			// 0/1 普通, 2 手筋, 101/103 死活
	public boolean bIsComplexSgf = false;

	/** Fills the fields from the page's JSON; a bad or missing text leaves strSGF "". */
	public void decode(String json) {
		try {
			JSONObject o = new JSONObject(json);
			strSGF = o.optString("strSGF", "");
			nTiKuID = o.optInt("nTiKuID");
			nQipuID = o.optInt("nQipuID");
			nStartQipuID = o.optInt("nStartQipuID");
			nEndQipuID = o.optInt("nEndQipuID");
			nMovedQipuID = o.optInt("nMovedQipuID");
			nFreeToQipuID = o.optInt("nFreeToQipuID");
			nSGFType = o.optInt("nSGFType");
			bIsComplexSgf = o.optBoolean("bIsComplexSgf");
		} catch (Exception e) {
			strSGF = "";
		}
	}
}
