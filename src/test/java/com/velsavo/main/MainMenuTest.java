/*
 * Tests the main menu and its direct screens: the screen started by each grid cell, the login
 * rules for the reader and recommendation cells, a missing address, a down server, no network,
 * saving and clearing the address, exit confirmation, the recommendation form's menu and
 * page-count rounding. Cells are clicked by position on the menu grid, and started screens are
 * read from the activity's queue of started intents.
 */
package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;
import android.widget.GridView;

import com.velsavo.function.Systeminformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 1, 2, 26, 27: the main menu, settings, exit and the recommendation form. */
public class MainMenuTest extends AppTestBase {

	private static void clickCell(MyLibraryActivity menu, int position) {
		GridView grid = menu.findViewById(R.id.main_layout_gridView);
		// No view is passed, so the menu's click handling must depend only on the position.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void eachCellOpensItsScreen() {
		MyLibraryActivity menu = mainMenu("R0001");
		// Array index equals grid position: cell 0 opens search and cell 10 opens news; positions
		// 11 and above are outside this list.
		Class<?>[] screens = { SearchActivity.class, ReservedListActivity.class, ExpiredListActivity.class,
				HotborrowActivily.class, HotBrowseActivity.class, HotGradeActivity.class, NewBookSearchActivity.class,
				ReaderTableActivity.class, AddressActivity.class, RecommendTabActivity.class, NewsActivity.class };
		for (int position = 0; position < screens.length; position++) {
			clickCell(menu, position);
			assertEquals(screens[position].getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loggedOutReaderCellOpensLogin() {
		MyLibraryActivity menu = mainMenu(null);
		// Position 7, the reader table, sends a logged-out reader to login; position 9,
		// recommendation, only shows a prompt and starts nothing.
		clickCell(menu, 7);
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		clickCell(menu, 9);
		assertEquals("请登录后操作！", dialogMessage());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void noSavedAddressAsksForOne() {
		// Removing the key sets up a first run in which no server address has been saved yet.
		prefs().edit().remove(MyLibraryActivity.KEY_NUMBER).commit();
		MyLibraryActivity menu = mainMenu(null);
		clickCell(menu, 0);
		assertEquals("请在设置中填写服务器地址！", dialogMessage());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void serverDownShowsLinkError() {
		MyLibraryActivity menu = mainMenu(null);
		// The server is stopped after the menu has been built, so the failure comes from the cell
		// click rather than from the menu's startup.
		server.stop();
		clickCell(menu, 0);
		assertTrue(dialogMessage().startsWith("服务链接异常"));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsDialog() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the case that service.hasInternet reports as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		mainMenu(null);
		assertEquals("无网络连接可用！", dialogMessage());
	}

	@Test
	public void settingsSaveAndClearTheAddress() {
		MyLibraryActivity menu = mainMenu(null);
		clickCell(menu, 8);
		AddressActivity settings = next(menu, AddressActivity.class);
		((android.widget.EditText) settings.findViewById(R.id.sp_et1)).setText("127.0.0.1:9");
		click(settings, R.id.sp_button0);
		assertEquals("127.0.0.1:9", prefs().getString(MyLibraryActivity.KEY_NUMBER, null));
		click(settings, R.id.sp_button1);
		assertNull(prefs().getString(MyLibraryActivity.KEY_NUMBER, null));
	}

	@Test
	public void exitAsksThenEndsTheProcess() {
		MyLibraryActivity menu = mainMenu(null);
		clickCell(menu, 11);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要退出吗？", String.valueOf(shadowOf(dialog).getMessage()));
		// The negative button only closes the dialog: the process stays alive and the menu is not
		// finishing.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(menu.isFinishing());
		clickCell(menu, 11);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void recommendationFormOpensWithItsMenu() {
		RecommadFormActivity form = Robolectric.buildActivity(RecommadFormActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(form);
		assertTrue(form.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle());
		// The form's heading is read as the first child of the first child of the content frame,
		// so this check depends on that layout nesting.
		assertEquals("荐购表单", ((android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void pageCountRoundsUp() {
		// Pages are rounded up: 0 records give 0 pages, 20 records at 10 per page give 2, 21 give
		// 3, and the text "21" at 20 per page gives 2.
		assertEquals(Integer.valueOf(0), Systeminformation.GetPageCount(0, 10));
		assertEquals(Integer.valueOf(2), Systeminformation.GetPageCount(20, 10));
		assertEquals(Integer.valueOf(3), Systeminformation.GetPageCount(21, 10));
		assertEquals(Integer.valueOf(2), Systeminformation.GetPageCount2("21", 20));
	}
}
