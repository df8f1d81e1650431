/*
 * Gson serializes these package-private defaults into the text_link payload that the input panel
 * buttons send.
 */
package com.telnozo.helper;

public class CustomHelloMessage {

    String businessID = "text_link";
    String text = "欢迎加入云通信IM大家庭！";//第一行加粗文本
    String link = "https://cloud.tencent.com/document/product/269/3794";//独立一行，可点击
    int version = 0;
}
