/*
 * Checks what the app reads from its web servers: at start the system config, the product list and
 * the tip text, and after a login the IM signature. The first test clears MainHelper's static
 * fields so that until can see them being filled again, then opens the product screen and reads
 * its list. The second test logs a new account in through the profile screen and waits for the IM
 * login that follows.
 */
package com.telnozo.main;

import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.util.TelnozoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app reads from the web servers at start and after a login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void readsTheConfigTheProductsAndTheTipAtStart() throws Exception {
		// These static fields outlive the activity, so they are cleared first; otherwise values
		// left from an earlier test would satisfy the wait below at once.
		MainHelper.sysconfig = null;
		MainHelper.purchase_productsinfo = null;
		MainActivity main = AppHost.startMain();
		until(() -> MainHelper.sysconfig != null && MainHelper.purchase_productsinfo != null);
		TextView tip = main.findViewById(R.id.live_tips);
		// The tip shows the loading text until the fetch answers, so the test waits for any other
		// text before checking it.
		until(() -> !tip.getText().toString().equals(main.getString(R.string.data_is_loading_text)));
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertFalse(tip.getText().toString().isEmpty());

		// The product list is taken as the second child of the content view's root layout;
		// changing that layout's child order breaks this cast.
		ViewGroup page = (ViewGroup) ((ViewGroup) AppHost.open(new Intent(main, ProductListActivity.class)).findViewById(android.R.id.content)).getChildAt(0);
		ListView products = (ListView) page.getChildAt(1);
		assertEquals(2, products.getAdapter().getCount());
		// The first product's toString starts with its name and period, "VIP, 1 month".
		assertTrue(products.getAdapter().getItem(0).toString().startsWith("VIP, 1 month"));
	}

	@Test
	public void logsIntoTheChatWithTheSignatureFetchedAfterTheGameLogin() throws Exception {
		AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), newAccount("pass11"), "pass11");
		int id = NetworkEngine.instance().getMyUserId();
		// Both conditions are needed: the IM login user must be our id, and the network engine
		// must report the IM login.
		until(() -> String.valueOf(id).equals(V2TIMManager.getInstance().getLoginUser()) && NetworkEngine.instance().isImLogin());
		// The signature fetched after the game login is stored under this user id and must not be
		// empty.
		assertFalse(TelnozoUtil.getMyIMSig(RuntimeEnvironment.getApplication(), id).isEmpty());
	}
}
