// Stand-in for TUIKit's base of custom input panels: finds the ChatLayout it is shown in.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

public class BaseInputFragment extends Fragment {
    public ChatLayout getChatLayout() {
        for (ViewParent p = getView() == null ? null : getView().getParent(); p != null; p = p.getParent()) {
            if (p instanceof ChatLayout) return (ChatLayout) p;
        }
        return null;
    }
}
