/*
 * Wires the IM chat screen for red-envelope and transfer messages. customizeChatLayout styles the
 * message list, installs CustomMessageDraw as the renderer for custom messages, adds input actions
 * that start the envelope and transfer activities for a result, and keeps the static thelayout
 * pointing at the attached chat screen. CustomMessageDraw parses each custom message's JSON bytes
 * into a CustomMessage and hands it to a controller chosen by businessID. For result messages it
 * first finds the original envelope or transfer in thelayout's adapter and marks it 101, so that
 * row redraws as taken. CustomInputFragment is a separate input panel whose buttons send hello
 * messages.
 */
package com.telnozo.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.hongbao.HongBaoActivity;
import com.telnozo.hongbao.ZhuanZhangActivity;
import com.telnozo.utils.DemoLog;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLayoutHelper {

    private static final String TAG = ChatLayoutHelper.class.getSimpleName();
    /**
     * The Context given at construction; CustomMessageDraw passes it to every controller, and the
     * input actions cast it to FragmentActivity, so it must be a FragmentActivity.
     */
    private Context mContext;
    /**
     * Holds the layout passed to customizeChatLayout while it is attached to a window. The result
     * updaters below search its message list, so it must be set before any custom message is drawn.
     */
    public static ChatLayout thelayout = null;

    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    /**
     * Sets thelayout at once rather than waiting for attach, because the transfer check at the end
     * reads it and rows may be drawn before the layout is attached.
     */
    public void customizeChatLayout(ChatLayout layout) {
        // Each call captures its own previous, so stacked chat screens fall back one step: closing
        // the top screen hands thelayout to the one beneath it.
        final ChatLayout previous = thelayout;
        thelayout = layout;
        layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reattaching this screen makes it the current target of the result updaters
                // again.
                thelayout = layout;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The chat screen below, if it is still shown, gets the sends back.
                if (thelayout == layout) {
                    // Example: with A under B, detaching B sets thelayout to A if A is still
                    // attached, else to null; detaching A while B is current changes nothing.
                    thelayout = previous != null && previous.isAttachedToWindow() ? previous : null;
                }
            }
        });
        MessageLayout messageLayout = layout.getMessageLayout();
        // Colors below are ARGB ints with a fully opaque 0xFF alpha.
        messageLayout.setAvatarRadius(50);
        messageLayout.setNameFontSize(12);
        messageLayout.setNameFontColor(0xFF8B5A2B);
        messageLayout.setChatTimeFontSize(12);
        messageLayout.setChatTimeFontColor(0xFF7E848C);
        // One renderer instance serves every custom row in this list; being an inner class, it
        // reads mContext from this helper.
        messageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());

        // Captured by both click listeners and cast to FragmentActivity on each click.
        Context mcontext = mContext;
        InputLayout inputLayout = layout.getInputLayout();
        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setIconResId(R.drawable.redenvelope);
        action.setTitleId(R.string.hongbao_custom_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1002 identifies the envelope flow in the hosting activity's
                // onActivityResult.
                Intent intent = new Intent(TelnoZoApplication.instance(), HongBaoActivity.class);
                ((FragmentActivity) mcontext).startActivityForResult(intent, 1002);
            }
        });
        inputLayout.addAction(action);

        // The transfer action is added only when the chat type is not 2; the red-envelope action
        // above is added for every type.
        if (thelayout.getChatInfo().getType() != 2) {
            InputMoreActionUnit actiontrans = new InputMoreActionUnit();
            actiontrans.setIconResId(R.drawable.transfer);
            actiontrans.setTitleId(R.string.zhuanzhang_custom_action);
            actiontrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1004 identifies the transfer flow in onActivityResult.
                    Intent intent = new Intent(TelnoZoApplication.instance(), ZhuanZhangActivity.class);
                    ((FragmentActivity) mcontext).startActivityForResult(intent, 1004);
                }
            });
            inputLayout.addAction(actiontrans);
        }
    }

    /**
     * Non-static so onDraw and the updaters can reach mContext and the helper's TAG.
     */
    public class CustomMessageDraw implements IOnCustomMessageDrawListener {

        /**
         * Runs for each custom row the list binds; it adds nothing for non-custom elements,
         * unparsable JSON or a businessID it does not know.
         */
        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) throws JSONException {
            if (messageInfo.getTimMessage().getElemType() != V2TIMElem.V2TIM_ELEM_TYPE_CUSTOM) {
                return;
            }
            V2TIMCustomElem v2TIMCustomElem = messageInfo.getTimMessage().getCustomElem();
            CustomMessage data = null;
            Gson gson = new Gson();
            try {
                // Gson returns null for empty input, and a parse error is caught below; both reach
                // the null check and end the draw.
                data = gson.fromJson(new String(v2TIMCustomElem.getData()), CustomMessage.class);
            } catch (Exception e) {
                DemoLog.w(TAG, "invalid json: " + new String(v2TIMCustomElem.getData()) + " " + e.getMessage());
                data = null;
            }

            if(data == null) {
                DemoLog.e(TAG, "No Custom Data: " + new String(v2TIMCustomElem.getData()));
                return;
            }

            // Ties the payload to its row so controllers can read isSelf and the custom int, and
            // so the updaters can mark it.
            data.msginfo = messageInfo;
            if(data.businessID.equals("text_link")){
                CustomHelloTIMUIController.onDraw(mContext, parent, data);
            } else if (data.businessID.equals("telnozo_game_hongbao")) {
                CustomHongBaoUIController.onDraw(mContext, parent, data);
            } else if (data.businessID.equals("telnozo_game_hongbao_ret")) {
                // On the first draw of a result, the matching original is marked and this result
                // is set to 101, so later redraws of this row skip the adapter scan.
                if (data.msginfo.getCustomInt() != 101) {//缓存个状态，
                    updateHongBaoMsgRet(parent, data);
                    data.msginfo.setCustomInt(101);
                }
                CustomHongBaoRetUIController.onDraw(mContext, parent, data);
            } else if (data.businessID.equals("telnozo_game_zhuanzhang")) {
                CustomZhuanZhangUIController.onDraw(mContext, parent, data);
            } else if (data.businessID.equals("telnozo_game_zhuanzhang_ret")) {
                if (data.msginfo.getCustomInt() != 101) {//缓存个状态，
                    updateZhuanZhangMsgRet(parent, data);
                    data.msginfo.setCustomInt(101);
                }
                // Transfer results are drawn by the same controller as transfers, after the
                // original has been marked.
                CustomZhuanZhangUIController.onDraw(mContext, parent, data);
            } else if (data.businessID.equals("telnozo_game_vary")) {
                CustomVaryUIController.onDraw(mContext, parent, data);
            }
        }

        /**
         * Finds the transfer message (celltype 1004, cmd 1004) whose zhuanzhangid matches this
         * result (celltype 1005, cmd 1005), marks it 101 and redraws its row. Only the first match
         * is updated. A JSON error or missing key ends the search with a stack trace.
         */
        public void updateZhuanZhangMsgRet(ICustomMessageViewGroup parent, CustomMessage data) {
            if (data.msginfo.getCustomInt() == 101) {//已刷新过
                return;
            }
            String json = data.link;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Example: link {"cmd":1005,"data":{"zhuanzhangid":9}} searches for a transfer row
                // whose link has cmd 1004 and zhuanzhangid 9.
                int cmd = jsonObject.getInt("cmd");
                if (cmd != 1005) {
                    return;
                }

                JSONObject jsonData = jsonObject.getJSONObject("data");
                int zhuanzhangID = jsonData.getInt("zhuanzhangid");

                // With any other adapter type nothing is searched and the method returns quietly.
                if (thelayout.getMessageLayout().getAdapter() instanceof MessageListAdapter) {
                    MessageListAdapter adapter = (MessageListAdapter) thelayout.getMessageLayout().getAdapter();
                    int nCount = adapter.getItemCount();
                    for (int i = 0; i < nCount; ++i) {
                        // Each candidate's payload is parsed again from its raw bytes; rows that
                        // fail to parse are skipped.
                        MessageInfo msg = adapter.getItem(i + 1);
                        if (msg.getMsgType() != MessageInfo.MSG_TYPE_CUSTOM) {
                            continue;
                        }

                        V2TIMCustomElem v2TIMCustomElem = msg.getTimMessage().getCustomElem();
                        CustomMessage msgbody = null;
                        Gson gson = new Gson();
                        try {
                            msgbody = gson.fromJson(new String(v2TIMCustomElem.getData()), CustomMessage.class);
                        } catch (Exception e) {
                            //do nothing
                        }

                        if (msgbody == null) {
                            continue;
                        }
                        msgbody.msginfo = msg;

                        boolean bFound = false;
                        // The test on data does not change between passes, so a result lacking
                        // businessID telnozo_game_zhuanzhang_ret or celltype 1005 matches no row
                        // at all.
                        if (data.businessID.equals("telnozo_game_zhuanzhang_ret") && data.celltype == 1005 &&
                                msgbody.businessID.equals("telnozo_game_zhuanzhang") && msgbody.celltype == 1004) {
                            bFound = true;
                        }
                        if (!bFound) {
                            continue;
                        }

                        String thejson = msgbody.link;
                        JSONObject jsonObjectTheZhuanZhang = new JSONObject(thejson);
                        int zhuanzhangidThe = jsonObjectTheZhuanZhang.getInt("cmd");
                        // Both the cmd and the id must agree; otherwise the scan moves to the next
                        // row.
                        if (zhuanzhangidThe != 1004 || jsonObjectTheZhuanZhang.getJSONObject("data").getInt("zhuanzhangid") != zhuanzhangID) {
                            continue;
                        }

                        // Set before its row is redrawn, so the redraw shows the original as taken.
                        msg.setCustomInt(101);
                        // Only this one row is rebound, with the update change type, instead of
                        // refreshing the whole list.
                        adapter.notifyDataSourceChanged(MessageLayout.DATA_CHANGE_TYPE_UPDATE, i);
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Red-envelope counterpart of updateZhuanZhangMsgRet: a result with cmd 1006 and celltype
         * 1006 marks the first envelope row whose link has cmd 1002 and the same hongbaoid, then
         * rebinds only that row.
         */
        public void updateHongBaoMsgRet(ICustomMessageViewGroup parent, CustomMessage data) {
            // A result already marked 101 has found its envelope before, so the list is not
            // scanned again.
            if (data.msginfo.getCustomInt() == 101) {//已刷新过
                return;
            }
            String json = data.link;
            try {
                // Example: result link {"cmd":1006,"data":{"hongbaoid":7}} matches an envelope row
                // with celltype 1002 and link {"cmd":1002,"data":{"hongbaoid":7}}.
                JSONObject jsonObject = new JSONObject(json);
                int cmd = jsonObject.getInt("cmd");
                if (cmd != 1006) {
                    return;
                }

                JSONObject jsonData = jsonObject.getJSONObject("data");
                int hongbaoid = jsonData.getInt("hongbaoid");

                if (thelayout.getMessageLayout().getAdapter() instanceof MessageListAdapter) {
                    MessageListAdapter adapter = (MessageListAdapter) thelayout.getMessageLayout().getAdapter();
                    int nCount = adapter.getItemCount();
                    // Scans from the top and returns at the first match, so a later envelope with
                    // the same hongbaoid stays unmarked.
                    for (int i = 0; i < nCount; ++i) {
                        MessageInfo msg = adapter.getItem(i + 1);
                        if (msg.getMsgType() != MessageInfo.MSG_TYPE_CUSTOM) {
                            continue;
                        }

                        V2TIMCustomElem v2TIMCustomElem = msg.getTimMessage().getCustomElem();
                        CustomMessage msgbody = null;
                        Gson gson = new Gson();
                        try {
                            msgbody = gson.fromJson(new String(v2TIMCustomElem.getData()), CustomMessage.class);
                        } catch (Exception e) {
                            //do nothing;
                        }

                        if (msgbody == null) {
                            continue;
                        }
                        msgbody.msginfo = msg;

                        boolean bFound = false;
                        if (data.businessID.equals("telnozo_game_hongbao_ret") && data.celltype == 1006 &&
                                msgbody.businessID.equals("telnozo_game_hongbao") && msgbody.celltype == 1002) {
                            bFound = true;
                        }
                        if (!bFound) {
                            continue;
                        }

                        String thejson = msgbody.link;
                        // A malformed link on a row of the matching type throws to the outer
                        // catch, which ends the whole search instead of skipping that row.
                        JSONObject jsonObjectThehongbao = new JSONObject(thejson);
                        int hongbaoidThe = jsonObjectThehongbao.getInt("cmd");
                        if (hongbaoidThe != 1002 || jsonObjectThehongbao.getJSONObject("data").getInt("hongbaoid") != hongbaoid) {
                            continue;
                        }

                        // Set before its row is redrawn, so CustomHongBaoUIController shows the
                        // taken text and the opened image.
                        msg.setCustomInt(101);
                        adapter.notifyDataSourceChanged(MessageLayout.DATA_CHANGE_TYPE_UPDATE, i);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Input panel with two buttons; each shows a toast and, when a chat layout is set, sends a
     * CustomHelloMessage serialized by Gson as a custom message.
     */
    public static class CustomInputFragment extends BaseInputFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.test_chat_input_custom_fragment, container, false);
            Button btnMsg1  = view.findViewById(R.id.test_send_message_btn1);
            btnMsg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.toastShortMessage("自定义的按钮1");
                    // The toast shows even without a chat layout; only the send is skipped.
                    if (getChatLayout() == null) {
                        return;
                    }
                    CustomHelloMessage data = new CustomHelloMessage();
                    Gson gson = new Gson();
                    String info = gson.toJson(data);
                    MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(info);
                    getChatLayout().sendMessage(messageInfo, false);
                }
            });
            // Behaves like the first button apart from its toast text.
            Button btnMsg2  = view.findViewById(R.id.test_send_message_btn2);
            btnMsg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.toastShortMessage("自定义的按钮2");
                    if (getChatLayout() == null) {
                        return;
                    }
                    CustomHelloMessage data = new CustomHelloMessage();
                    Gson gson = new Gson();
                    String info = gson.toJson(data);
                    MessageInfo messageInfo = MessageInfoUtil.buildCustomMessage(info);
                    getChatLayout().sendMessage(messageInfo, false);
                }
            });
            return view;
        }
    }
}
