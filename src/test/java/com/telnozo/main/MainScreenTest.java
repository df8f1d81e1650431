/*
 * Drives the main activity's tab shell and its pages under Robolectric. The shows helper is called
 * after each tab or in-page move. It checks that the page is the one recorded in main.lastIndex
 * and is visible among main.mFragments. Through noDeadControl it also checks that every shown
 * clickable view has a click listener or is an AdapterView. Tab clicks are followed by
 * AppHost.settle before shows runs. The other tests cover auto-login from a saved profile,
 * choosing the help page by locale, and the unread badge fed by IM messages sent as another user.
 */
package com.telnozo.main;

import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.chat.ChatActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.SoundEffectPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startsOnTheRoomListAndTheTabsSwitchPages() throws Exception {
		// startMain returns the main activity, which starts on the room-list page with the
		// background music playing.
		MainActivity main = AppHost.startMain();
		shows(main, MainActivity.FRAGMENT_ROOM_LIST);
		assertNotNull(main.findViewById(R.id.roomlist));
		assertTrue(SoundEffectPlayer.isMusicPlaying());

		main.findViewById(R.id.camera_btn_group).performClick();
		// A tab click takes effect only once AppHost.settle has run; without it, shows would still
		// see the previous page.
		AppHost.settle();
		shows(main, MainActivity.FRAGMENT_CAMERA_VIEW);
		// Switching tabs hides the room-list fragment rather than leaving it visible behind the
		// camera page.
		assertTrue(!main.mFragments.get(MainActivity.FRAGMENT_ROOM_LIST).isVisible());

		main.findViewById(R.id.gameroom_group).performClick();
		AppHost.settle();
		assertTrue(main.mFragments.get(MainActivity.FRAGMENT_ROOM_LIST).isVisible());
	}

	/** Auto-login from the saved profile: every page and in-shell move, the profile filled from IM and the web. */
	@Test
	public void aSavedUserIsLoggedInAndEveryPageWorks() throws Exception {
		NetworkEngine.instance().stop(); // a fresh run of the app
		// startMain logs in with this saved profile, and the next assertion confirms that the IM
		// login happened as well.
		UserProfileHelper.save(RuntimeEnvironment.getApplication(), new UserProfile(10001, "alice@go.test", "Alice", "alice123", true));
		MainActivity main = AppHost.startMain();
		assertTrue(NetworkEngine.instance().isImLogin());

		((ListView) main.findViewById(R.id.roomlist)).performItemClick(null, 0, 0);
		AppHost.settle();
		// The desk list's player-list button switches pages inside the shell rather than starting
		// a new activity.
		shows(main, MainActivity.FRAGMENT_DESK_LIST).findViewById(R.id.desk_list_player_list_btn).performClick();
		AppHost.settle();
		shows(main, MainActivity.FRAGMENT_PLAYER_LIST);

		main.findViewById(R.id.ai_btn_group).performClick();
		AppHost.settle();
		((ListView) shows(main, MainActivity.FRAGMENT_RENJI_VIEW).findViewById(R.id.menulist)).performItemClick(null, 9, 9);
		AppHost.settle();
		// Item 9 of the AI menu opens the record page inside the AI tab.
		shows(main, MainActivity.FRAGMENT_QIPU_VIEW);
		int lit = main.getResources().getColor(R.color.tab_text_selected_color);
		// The AI tab's text keeps the selected colour and the game-room tab's does not, which
		// shows that the tab highlight follows the AI tab and not the page shown.
		assertEquals(lit, ((TextView) main.findViewById(R.id.ai_tab_text)).getCurrentTextColor());
		assertNotEquals(lit, ((TextView) main.findViewById(R.id.gameroom)).getCurrentTextColor());

		main.findViewById(R.id.conversation_btn_group).performClick();
		AppHost.settle();
		((ConversationLayout) shows(main, MainActivity.FRAGMENT_CONVERSATION_LIST))
				.getTitleBar().getRightGroup().performClick();
		// The conversation page's title-bar right group opens the contact list.
		AppHost.settle();
		shows(main, MainActivity.FRAGMENT_CONTACT_LIST);

		main.findViewById(R.id.myself_btn_group).performClick();
		AppHost.settle();
		View me = shows(main, MainActivity.FRAGMENT_PROFILE_SETTING);
		// The nickname and self_wyb fields must be filled from the fetched profile, not left
		// empty.
		assertFalse(((TextView) me.findViewById(R.id.self_nickname)).getText().toString().isEmpty());
		assertFalse(((TextView) me.findViewById(R.id.self_wyb)).getText().toString().isEmpty());
	}

	/** The room list's menu opens help, whose page is in the app's assets: English, or Chinese for a Chinese phone. */
	@Test
	public void helpShowsItsPage() throws Exception {
		MainActivity main = AppHost.startMain();
		((TitleBarLayout) main.findViewById(R.id.roomlist_title)).getRightGroup().performClick();
		((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		Intent help = shadowOf(main).getNextStartedActivity();
		// The same Intent is opened twice, and the page is chosen from the default locale at open
		// time: English first, then Chinese after Locale.setDefault(Locale.CHINA).
		assertEquals("file:///android_asset/help_eng.html", page(help));
		Locale.setDefault(Locale.CHINA);
		assertEquals("file:///android_asset/help.html", page(help));
	}

	/** Opens help and returns the page it loads, which must be there. */
	private static String page(Intent help) throws Exception {
		// Each call to page opens a new help activity from the Intent and reads the address its
		// WebView last loaded.
		String url = shadowOf((WebView) AppHost.open(help).findViewById(R.id.webview_help)).getLastLoadedUrl();
		// Strips the asset prefix and opens the file from the app's assets, which throws if the
		// page is missing, so the test proves that the page exists.
		RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	/** Messages from another player (who never logged in here): the messages tab counts them until their chat is opened, and lists them under his nick. */
	@Test
	public void theMessagesTabCountsUnreadMessagesUntilTheirChatIsOpened() throws Exception {
		MainActivity main = AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), newAccount("pass11"), "pass11");
		String me = String.valueOf(NetworkEngine.instance().getMyUserId());
		// The IM login finishes after the game login, so this waits until the IM user equals our
		// numeric id as a string.
		until(() -> me.equals(V2TIMManager.getInstance().getLoginUser()));
		TextView unread = main.findViewById(R.id.msg_total_unread);
		// With nothing unread, the badge is hidden rather than showing 0.
		assertEquals(View.GONE, unread.getVisibility());
		// sendAs delivers two text messages from user "10002" to us; the badge must show their
		// count, 2.
		for (String text : new String[] {"Hello", "A game?"}) V2TIMMessageManager.sendAs("10002", me, null, V2TIMManager.getMessageManager().createTextMessage(text));
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("2", unread.getText().toString());
		main.findViewById(R.id.conversation_btn_group).performClick();
		AppHost.settle();
		ListView conversations = ((ConversationLayout) shows(main, MainActivity.FRAGMENT_CONVERSATION_LIST)).getConversationList();
		ArrayList<View> bobs = new ArrayList<>();
		// Builds the first conversation row and searches it for the sender's name text, so the row
		// must show his nick and not only his id.
		conversations.getAdapter().getView(0, null, conversations).findViewsWithText(bobs, "Bob", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(bobs.isEmpty());
		ChatInfo bob = new ChatInfo();
		bob.setId("10002");
		// Opening the chat with the sender's id marks his messages as read, which hides the badge.
		AppHost.open(new Intent(main, ChatActivity.class).putExtra("chatInfo", bob));
		assertEquals(View.GONE, unread.getVisibility());
	}

	/** The page is shown and every control on it that takes a tap does something with it. */
	static View shows(MainActivity main, int page) {
		// lastIndex is the page index the activity records as current; it must match the page
		// asked for.
		assertEquals(page, main.lastIndex);
		assertTrue(main.mFragments.get(page).isVisible());
		View view = main.mFragments.get(page).getView();
		noDeadControl(view);
		return view;
	}

	/**
	 * Walks the view tree from the page root. A view that is not shown is skipped along with all
	 * its children, and AdapterViews are exempt from the listener check.
	 */
	static void noDeadControl(View v) {
		if (!v.isShown()) {
			return;
		}
		assertTrue("no action behind " + v, !v.isClickable() || v.hasOnClickListeners() || v instanceof AdapterView);
		// The ViewGroup check is part of the loop condition, so a plain view runs no iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			noDeadControl(((ViewGroup) v).getChildAt(i));
		}
	}
}
