/*
 * Checks the first screen after launch: a tab host with two tabs and the home activity under tab
 * id "1", the app name as the title, and the logged-out prompt in the side menu. It then opens the
 * more menu's popup and reads its three entries.
 */
package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaviza.home.HomeActivity;

import java.util.Arrays;

import org.junit.Test;

public class MainScreenTest extends AppTest {

	@Test
	public void startsOnTheMainScreenWithBothTabsAndTheLoginPrompt() {
		MainActivity main = launch();

		assertEquals(2, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getActivity("1") instanceof HomeActivity);
		assertEquals(main.getString(R.string.app_name), text(main, R.id.txt_actionbar_title));
		assertEquals("点击登陆", text(main, R.id.id_user_nickname));

		main.findViewById(R.id.btn_menu_more).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.title_list);
		// populateItems builds the list's item views so that texts() has views to read.
		shadowOf(items).populateItems();
		assertEquals(Arrays.asList("活动", "岗位", "组织"), texts(items));
	}
}
