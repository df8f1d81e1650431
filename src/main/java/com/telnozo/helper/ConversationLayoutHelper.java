/*
 * Applies fixed text sizes, avatar corner radius and the unread-dot setting to a conversation
 * list; it is static and holds no state, so each new ConversationLayout can be passed in.
 */
package com.telnozo.helper;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

public class ConversationLayoutHelper {
    public static void customizeConversation(ConversationLayout layout) {
        ConversationListLayout listLayout = layout.getConversationList();
        listLayout.setItemTopTextSize(16);
        listLayout.setItemBottomTextSize(12);
        listLayout.setItemDateTextSize(10);
        listLayout.setItemAvatarRadius(50);
        listLayout.disableItemUnreadDot(false);
    }
}
