// Stand-in for TUIKit's chat input: an EditText, send (text into the conversation), and a "+" panel
// with the added actions. Typing "@" in a group chat asks for the member picker.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telnozo.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class InputLayout extends LinearLayout {
    public interface onStartActivityListener {
        void onStartGroupMemberSelectActivity();

        boolean handleStartGroupLiveActivity();
    }

    private final EditText edit;
    private final Button more;
    private final LinearLayout actions;
    private onStartActivityListener startListener;

    /** The stand-in's panel has no call or group-live actions to turn on or off. */
    public static void enableAudioCall(boolean enable) {
    }

    public static void enableVideoCall(boolean enable) {
    }

    public static void enableGroupLive(boolean enable) {
    }

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        edit = new EditText(context);
        bar.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        more = new Button(context);
        more.setText("+");
        more.setVisibility(GONE);
        bar.addView(more);
        Button send = new Button(context);
        send.setText(R.string.chat_send_btn);
        bar.addView(send);
        addView(bar);
        actions = new LinearLayout(context);
        actions.setVisibility(GONE);
        addView(actions);
        more.setOnClickListener(v -> actions.setVisibility(actions.getVisibility() == VISIBLE ? GONE : VISIBLE));
        send.setOnClickListener(v -> {
            String text = edit.getText().toString();
            if (text.trim().isEmpty() || chat() == null) return;
            chat().sendMessage(new MessageInfo(V2TIMManager.getMessageManager().createTextMessage(text)), false);
            edit.setText("");
        });
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && startListener != null && chat() != null
                        && chat().getChatInfo() != null && chat().getChatInfo().getType() == 2) {
                    startListener.onStartGroupMemberSelectActivity();
                }
            }
        });
    }

    private ChatLayout chat() {
        return getParent() instanceof ChatLayout ? (ChatLayout) getParent() : null;
    }

    public void addAction(InputMoreActionUnit unit) {
        Button b = new Button(getContext());
        b.setCompoundDrawablesWithIntrinsicBounds(0, unit.getIconResId(), 0, 0);
        if (unit.getTitleId() != 0) b.setText(unit.getTitleId());
        b.setOnClickListener(v -> {
            actions.setVisibility(GONE);
            if (unit.getOnClickListener() != null) unit.getOnClickListener().onClick(v);
        });
        actions.addView(b);
        more.setVisibility(VISIBLE);
    }

    public void hideSoftInput() {
        getContext().getSystemService(InputMethodManager.class).hideSoftInputFromWindow(edit.getWindowToken(), 0);
        edit.clearFocus();
    }

    /** Puts the picked member's name after the typed "@". */
    public void updateInputText(String name, String id) {
        // The id argument is unused, so the sent text carries only the typed name, whereas
        // TUIKit's InputLayout also keeps the picked ids to send an @-mention message.
        int at = edit.getSelectionStart();
        edit.getText().insert(at < 0 ? edit.length() : at, name + " ");
    }

    public void setStartActivityListener(onStartActivityListener listener) {
        startListener = listener;
    }
}
