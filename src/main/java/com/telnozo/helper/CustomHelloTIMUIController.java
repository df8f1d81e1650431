package com.telnozo.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

/**
 * Draws a "text_link" custom message: its text in bold, then the link on its own line. A tap on
 * the bubble opens the link.
 */
public class CustomHelloTIMUIController {

    public static void onDraw(Context context, ICustomMessageViewGroup parent, final CustomMessage data) {
        SpannableStringBuilder text = new SpannableStringBuilder(data.text);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("\n");
        int start = text.length();
        text.append(data.link);
        // Only styles the link; the click is handled by the whole bubble below.
        text.setSpan(new URLSpan(data.link), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView view = new TextView(context);
        view.setText(text);
        parent.addMessageContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.link));
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TelnoZoApplication.instance().startActivity(intent);
            }
        });
    }
}
