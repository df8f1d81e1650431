package com.telnozo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telnozo.AppHost;
import com.telnozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startsOnTheRoomListAndTheTabsSwitchPages() throws Exception {
		MainActivity main = AppHost.startMain();
		assertEquals(MainActivity.FRAGMENT_ROOM_LIST, main.lastIndex);
		assertTrue(main.mFragments.get(MainActivity.FRAGMENT_ROOM_LIST).isVisible());
		assertNotNull(main.findViewById(R.id.roomlist));

		main.findViewById(R.id.camera_btn_group).performClick();
		AppHost.settle();
		assertEquals(MainActivity.FRAGMENT_CAMERA_VIEW, main.lastIndex);
		assertTrue(main.mFragments.get(MainActivity.FRAGMENT_CAMERA_VIEW).isVisible());
		assertTrue(!main.mFragments.get(MainActivity.FRAGMENT_ROOM_LIST).isVisible());

		main.findViewById(R.id.gameroom_group).performClick();
		AppHost.settle();
		assertTrue(main.mFragments.get(MainActivity.FRAGMENT_ROOM_LIST).isVisible());
	}
}
