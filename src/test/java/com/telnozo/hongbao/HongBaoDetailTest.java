package com.telnozo.hongbao;

import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.nextAlert;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;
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

	static MessageLayout messages(ChatActivity chat) {
		return ((ChatLayout) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getMessageLayout();
	}

	/** The screen that a tap on the bubble of the chat's last message opens. */
	static Activity tapLast(ChatActivity chat) throws Exception {
		MessageLayout messages = messages(chat);
		View bubble = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages).findViewById(R.id.custom_message_img_bg);
		while (!bubble.hasOnClickListeners()) bubble = (View) bubble.getParent();
		bubble.performClick();
		return AppHost.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The detail screen that a tap on the packet's bubble (the chat's last message) opens, once it shows the claims so far. */
	static HongBaoDetail opened(ChatActivity chat) throws Exception {
		HongBaoDetail detail = (HongBaoDetail) tapLast(chat);
		until(() -> detail.findViewById(R.id.show_detail_info).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The bubble texts that the open chat shows in its row `fromEnd` from the end (1 = the last). */
	static List<String> shown(ChatActivity chat, int fromEnd) {
		MessageLayout messages = messages(chat);
		List<String> texts = new ArrayList<>();
		texts(messages.getChildAt(messages.getChildCount() - fromEnd), texts);
		return texts;
	}

	private static void texts(View v, List<String> texts) {
		if (v.getId() == R.id.test_custom_message_tv) texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts);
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

	/** Two quick taps on the open button claim the packet once: no refusal follows the amount. */
	@Test
	public void aDoubleTapClaimsThePacketOnce() throws Exception {
		HongBaoDetail detail = opened(packetSent());
		View open = detail.findViewById(R.id.iv_open);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		doubleTap(open);
		until(() -> detail.findViewById(R.id.red_je).getVisibility() == View.VISIBLE);
		AppHost.settle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Two quick taps, as a finger makes them: a disabled view takes the second without a click, unlike performClick. */
	static void doubleTap(View v) {
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Two quick taps on send, on the transfer's and then the red packet's screen, send each once: two new messages in the chat; a refused transfer left with back shows no alert. */
	@Test
	public void aDoubleTapOnSendSendsOnce() throws Exception {
		ChatActivity chat = packetSent();
		int count = messages(chat).getAdapter().getCount();
		withText(chat.getWindow().getDecorView(), chat.getString(R.string.zhuanzhang_custom_action)).performClick();
		ZhuanZhangActivity transfer = (ZhuanZhangActivity) AppHost.open(shadowOf(chat).getNextStartedActivity());
		((EditText) transfer.findViewById(R.id.zhuanzhang_money)).setText("1");
		doubleTap(transfer.findViewById(R.id.zhuanzhang_send));
		withText(chat.getWindow().getDecorView(), chat.getString(R.string.hongbao_custom_action)).performClick();
		HongBaoActivity packet = (HongBaoActivity) AppHost.open(shadowOf(chat).getNextStartedActivity());
		((EditText) packet.findViewById(R.id.hongbao_count)).setText("1");
		((EditText) packet.findViewById(R.id.hongbao_money)).setText("1");
		doubleTap(packet.findViewById(R.id.hongbao_send));
		until(() -> transfer.isFinishing() && packet.isFinishing());
		AppHost.settle();
		assertEquals(count + 2, messages(chat).getAdapter().getCount());

		// a refused transfer whose screen was left with back shows no alert on the finished screen
		withText(chat.getWindow().getDecorView(), chat.getString(R.string.zhuanzhang_custom_action)).performClick();
		ZhuanZhangActivity refused = (ZhuanZhangActivity) AppHost.open(shadowOf(chat).getNextStartedActivity());
		((EditText) refused.findViewById(R.id.zhuanzhang_money)).setText("100000000");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		refused.findViewById(R.id.zhuanzhang_send).performClick();
		refused.onBackPressed();
		until(() -> refused.findViewById(R.id.zhuanzhang_send).isEnabled());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Once a packet and a transfer are taken, the open chat shows each original taken and each result row with its own text alone. */
	@Test
	public void takenPacketAndTransferShowTakenInTheOpenChat() throws Exception {
		ChatActivity chat = packetSent();
		String nick = NetworkEngine.instance().getCurLoginUserInfo().getStrNickName(), sender = String.valueOf(NetworkEngine.instance().getMyUserId());
		opened(chat).findViewById(R.id.iv_open).performClick();
		until(() -> shown(chat, 1).equals(List.of(chat.getString(R.string.hongbao_ret_take_text, nick, nick))));
		assertEquals(List.of(chat.getString(R.string.hongbao_owner_take_text)), shown(chat, 2));

		withText(chat.getWindow().getDecorView(), chat.getString(R.string.zhuanzhang_custom_action)).performClick();
		ZhuanZhangActivity send = (ZhuanZhangActivity) AppHost.open(shadowOf(chat).getNextStartedActivity());
		((EditText) send.findViewById(R.id.zhuanzhang_money)).setText("5");
		send.findViewById(R.id.zhuanzhang_send).performClick();
		until(send::isFinishing);

		// Bob, in a fresh run, takes the transfer in his chat with the sender
		NetworkEngine.instance().stop();
		AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), "bob@go.test", "bob123");
		until(() -> NetworkEngine.instance().isImLogin());
		ChatInfo peer = new ChatInfo();
		peer.setId(sender);
		ChatActivity bob = (ChatActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatInfo", peer));
		ZhuanZhangDetail take = (ZhuanZhangDetail) tapLast(bob);
		take.findViewById(R.id.zhuanzhang_take).performClick();
		until(take::isFinishing);
		until(() -> shown(bob, 1).equals(List.of(bob.getString(R.string.zhuanzhang_owner_take_text))));
		assertEquals(List.of(bob.getString(R.string.zhuanzhang_peer_take_text)), shown(bob, 2));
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
