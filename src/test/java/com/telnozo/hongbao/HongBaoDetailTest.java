package com.telnozo.hongbao;

import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.nextAlert;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.chat.ChatActivity;
import com.telnozo.main.MainActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Red packets in a chat: sent through the chat's action, opened from its bubble, claimed on the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class HongBaoDetailTest {

	/** A new user with 20 coins sends two red packets of 10 coins in all into a chat with Bob; returns the chat screen. */
	static ChatActivity packetSent() throws Exception {
		MainActivity main = AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), newAccount("pass11"), "pass11");
		until(() -> NetworkEngine.instance().isImLogin());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		profile(UserProfileActivity.USER_PROFILE_LAYOUT).rewardMoney("dailysign", 20);
		nextAlert(before);
		ChatInfo bob = new ChatInfo();
		bob.setId("10002");
		ChatActivity chat = (ChatActivity) AppHost.open(new Intent(main, ChatActivity.class).putExtra("chatInfo", bob));
		withText(chat.getWindow().getDecorView(), chat.getString(R.string.hongbao_custom_action)).performClick();
		HongBaoActivity send = (HongBaoActivity) AppHost.open(shadowOf(chat).getNextStartedActivity());
		((EditText) send.findViewById(R.id.hongbao_count)).setText("2");
		((EditText) send.findViewById(R.id.hongbao_money)).setText("10");
		((EditText) send.findViewById(R.id.hongbao_title)).setText("Good game");
		send.findViewById(R.id.hongbao_send).performClick();
		until(send::isFinishing);
		return chat;
	}

	static View withText(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The detail screen that a tap on the packet's bubble (the chat's last message) opens, once it shows the claims so far. */
	static HongBaoDetail opened(ChatActivity chat) throws Exception {
		MessageLayout messages = ((ChatLayout) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getMessageLayout();
		View bubble = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages).findViewById(R.id.custom_message_img_bg);
		while (!bubble.hasOnClickListeners()) bubble = (View) bubble.getParent();
		bubble.performClick();
		HongBaoDetail detail = (HongBaoDetail) AppHost.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		until(() -> detail.findViewById(R.id.show_detail_info).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void aClaimedPacketShowsItsAmountAndTheNewCountAtOnce() throws Exception {
		HongBaoDetail detail = opened(packetSent());
		TextView amount = detail.findViewById(R.id.red_je), count = detail.findViewById(R.id.show_detail_info);
		ListView claims = detail.findViewById(R.id.redListView);
		assertEquals(detail.getString(R.string.hongbao_show_detail_format_text, 0, 2), count.getText().toString());
		assertEquals(View.GONE, amount.getVisibility());
		detail.findViewById(R.id.iv_open).performClick();
		until(() -> amount.getVisibility() == View.VISIBLE && claims.getAdapter().getCount() == 1);
		int got = Integer.parseInt((String) ((Map<?, ?>) claims.getAdapter().getItem(0)).get("getmoney"));
		assertEquals(detail.getString(R.string.hongbao_get_text, got), amount.getText().toString());
		assertEquals(detail.getString(R.string.hongbao_show_detail_format_text, 1, 2), count.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_open).getVisibility());
	}

	/** Two detail screens of one packet: the second claim of the same user is refused, and its screen shows no amount. */
	@Test
	public void aSecondClaimOfTheSamePacketIsRefused() throws Exception {
		ChatActivity chat = packetSent();
		HongBaoDetail first = opened(chat), second = opened(chat);
		first.findViewById(R.id.iv_open).performClick();
		until(() -> first.findViewById(R.id.red_je).getVisibility() == View.VISIBLE);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		second.findViewById(R.id.iv_open).performClick();
		assertEquals(second.getString(R.string.chai_hongbao_failed), nextAlert(before));
		assertEquals(View.GONE, second.findViewById(R.id.red_je).getVisibility());
	}
}
