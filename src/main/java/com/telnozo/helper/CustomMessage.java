package com.telnozo.helper;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Gson target for custom-message JSON; after parsing, onDraw sets msginfo to the row's MessageInfo
 * so controllers and updaters can reach it.
 */
public class CustomMessage {
    public String businessID = "text_link";
    public String text = "";//第一行加粗文本
    public String link = "this is a json";//独立一行，可点击
    public String bgimgurl = "";//背景图
    public MessageInfo msginfo = null;
    /**
     * The updaters match on it: 1002 and 1006 for envelopes, 1004 and 1005 for transfers.
     */
    public int celltype = 0;
    public int version = 0;
}
