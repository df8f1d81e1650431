package com.telnozo.helper;

import com.telnozo.TelnoZoApplication;
import com.telnozo.network.util.UserProfileHelper;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

/** The chat kit's configuration, with the saved player's nickname as the chat name. */
public class ConfigHelper {

	public TUIKitConfigs getConfigs() {
		TUIKitConfigs configs = TUIKit.getConfigs();
		GeneralConfig config = configs.getGeneralConfig();
		config.setUserNickname(UserProfileHelper.getNickName(TelnoZoApplication.instance()));
		return configs;
	}
}
