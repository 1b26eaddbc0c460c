/*
 * Drives the reader screens under Robolectric against the test server and checks what they show
 * and what they store in the preferences. Each test reaches its screen through a helper: loginForm
 * fills and submits the login form, readerTabs and otherTabs open the reader tab host for one
 * reader barcode, and tab picks a child activity by index. Tests that stop the server do every
 * step that needs a real answer before server.stop(), then check the error path.
 */
package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Jobs 15 to 20 and 25: login, reader info and logout, loans and renewal, password, lost card, circulation log. */
public class ReaderTest extends AppTestBase {

	/**
	 * mainMenu(null) comes first, so the form opens with no reader chosen; what the click leads to
	 * is left for the caller to check.
	 */
	private LoginActivity loginForm(String account, String password) {
		mainMenu(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loaded();
		((EditText) login.findViewById(R.id.editText1)).setText(account);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		click(login, R.id.btnReaderLogin);
		return login;
	}

	@Test
	public void goodPasswordOpensTheReaderTabsAndKeepsTheCredentials() {
		LoginActivity login = loginForm("ZJ2024001", "123456");
		// The first radio, checked by default, is the card number.
		assertEquals("callNo", next(login, ReaderTableActivity.class).getIntent().getBundleExtra("tag").getString("usertype"));
		// The account typed is the card number ZJ2024001, yet the barcode 100001 is what gets
		// stored and handed to MyLibraryActivity.
		assertEquals("100001", prefs().getString("username", null));
		assertEquals("123456", prefs().getString("password", null));
		assertEquals("100001", MyLibraryActivity.getInstance().getValue("userid"));
	}

	@Test
	public void badPasswordAndEmptyAccountAreRefused() {
		LoginActivity login = loginForm("ZJ2024001", "000000");
		assertEquals("密码错误", dialogMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		loginForm("", "123456");
		assertEquals("账号不能为空！", dialogMessage());
		assertNull(prefs().getString("username", null));
		// Credentials kept for one reader do not log in another.
		prefs().edit().putString("username", "100001").putString("password", "123456").commit();
		login = loginForm("ZJ2024002", "000000");
		assertEquals("密码错误", dialogMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The failed attempt leaves the earlier reader's stored barcode in place.
		assertEquals("100001", prefs().getString("username", null));
	}

	private ReaderTableActivity readerTabs(String readerBarCode) {
		mainMenu(readerBarCode);
		return Robolectric.buildActivity(ReaderTableActivity.class).setup().get();
	}

	@Test
	public void readerInfoAndLogout() {
		ReaderTableActivity tabs = readerTabs("100001");
		ReaderBaseInforActivity info = tab(tabs, 0, ReaderBaseInforActivity.class);
		loaded();
		String fields = text(info, R.id.readerinfo);
		// 已外借:4 must agree with the four loans that myLoansAreListedAndRenewed counts for the same
		// reader.
		for (String part : new String[] { "姓名:张伟", "读者条码:100001", "性别:男", "级别:本科生", "单位:计算机学院", "可外借:10", "已外借:4", "电话:13800000001" }) {
			assertTrue(part, fields.contains(part));
		}
		click(info, R.id.buttonLogout);
		// Logout asks for confirmation; only the positive answer clears the stored barcode and
		// opens the main menu.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNull(prefs().getString("username", null));
		assertEquals(MyLibraryActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	/** Clicks 续借 on the loan row of the given copy and gives the answer shown. */
	private static String renew(test2Activity loans, String barcode) {
		ListView list = loans.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds each row afresh, so the click reaches whatever
			// handler the adapter sets on that row.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.ItemText)).getText().toString().contains(barcode)) {
				row.findViewById(R.id.buttonRenew).performClick();
				String answer = dialogMessage();
				loaded();
				return answer;
			}
		}
		throw new AssertionError("no loan of " + barcode);
	}

	@Test
	public void myLoansAreListedAndRenewed() {
		ReaderTableActivity tabs = readerTabs("100001");
		test2Activity loans = tab(tabs, 1, test2Activity.class);
		loaded();
		assertEquals(4, loans.getListView().getAdapter().getCount());
		String answer = renew(loans, "A100601");
		assertTrue(answer, answer.contains("续借成功"));
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 50);
		// Renewal moves the old due date on by a fixed period. With LibraryServer's 30 days, a new
		// date 50 days from today means this loan was due in 20. The date is compared in
		// yyyy-MM-dd form.
		assertTrue(answer, answer.contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(due.getTime())));
	}

	@Test
	public void overdueOrReservedCopiesAreNotRenewed() {
		ReaderTableActivity tabs = readerTabs("100001");
		test2Activity loans = tab(tabs, 1, test2Activity.class);
		loaded();
		// These are the two refusals: A101501 is past its due date, and A200401 is reserved by
		// another reader.
		assertTrue(renew(loans, "A101501").contains("超期"));
		assertTrue(renew(loans, "A200401").contains("预约"));
	}

	@Test
	public void scannedCopyIsRenewed() {
		MyLibraryActivity menu = mainMenu("100001");
		RoboMenu options = new RoboMenu(menu);
		// Filling a RoboMenu by hand gives the test options items to click; the first must be
		// 扫描续借.
		menu.onCreateOptionsMenu(options);
		assertEquals("扫描续借", options.getItem(0).getTitle());
		shadowOf(menu).clickMenuItem(options.getItem(0).getItemId());
		// The scan is started for a result with request code 0. Its answer is then fed back by
		// hand, once as a success carrying the copy's barcode and once as a cancel with no data.
		ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(0, scan.requestCode);
		shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A100601"));
		assertTrue(dialogMessage().startsWith("图书信息: \n续借成功"));
		shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("您取消了扫描！", dialogMessage());
	}

	private ReaderAntherTabActivily otherTabs(String readerBarCode) {
		return tab(readerTabs(readerBarCode), 2, ReaderAntherTabActivily.class);
	}

	/** Fills the form's password boxes once its worker has wired the button, then clicks it. */
	private static void submit(Activity form, String... passwords) {
		// performClick on a view with no listener does nothing, so the wait comes first.
		waitFor(() -> form.findViewById(R.id.buttonNewbookHome).hasOnClickListeners());
		int[] boxes = { R.id.editText1, R.id.editText2, R.id.editText3 };
		// Only as many boxes as passwords given are filled: one on the lost-card form, three on
		// the password form.
		for (int i = 0; i < passwords.length; i++) {
			((EditText) form.findViewById(boxes[i])).setText(passwords[i]);
		}
		click(form, R.id.buttonNewbookHome);
	}

	@Test
	public void passwordChangeChecksTheOldAndTheRepeat() {
		ReaderAntherTabActivily other = otherTabs("100002");
		ChangePassWordActivity form = tab(other, 0, ChangePassWordActivity.class);
		// 654321 is the right old password, as the later success shows, so only the differing
		// repeat can cause this refusal.
		submit(form, "654321", "111111", "222222");
		assertEquals("新密码与旧密码一致", dialogMessage());
		submit(form, "000000", "111111", "111111");
		assertEquals("原密码错误", dialogMessage());
		submit(form, "654321", "111111", "111111");
		assertEquals("密码修改成功", dialogMessage());
		loginForm("ZJ2024002", "111111");
		assertEquals("100002", prefs().getString("username", null));
		server.stop();
		submit(form, "111111", "222222", "222222");
		assertTrue(dialogMessage().startsWith("错误信息:"));
	}

	@Test
	public void lostCardNeedsThePasswordThenBlocksLogin() {
		ReaderAntherTabActivily other = otherTabs("100003");
		LostCardActivity form = tab(other, 1, LostCardActivity.class);
		// 123456 is not this reader's password, so nothing is reported lost; 888888 is.
		submit(form, "123456");
		assertEquals("挂失失败", dialogMessage());
		submit(form, "888888");
		assertEquals("挂失成功", dialogMessage());
		assertEquals("提示", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		loginForm("ZJ2024003", "888888");
		// A lost card is refused even with the right password.
		assertEquals("该证已挂失", dialogMessage());
		server.stop();
		submit(form, "888888");
		assertTrue(dialogMessage().startsWith("错误信息:"));
	}

	@Test
	public void circulationLogBetweenTwoDates() {
		ReaderAntherTabActivily other = otherTabs("100001");
		CirLogSearchActivity form = tab(other, 2, CirLogSearchActivity.class);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -365);
		((DatePicker) form.findViewById(R.id.datePicker1)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		Calendar to = Calendar.getInstance();
		((DatePicker) form.findViewById(R.id.datePicker2)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		click(form, R.id.button1);
		MyhistoryList log = next(form, MyhistoryList.class);
		ListView list = log.findViewById(R.id.listView1);
		// Ten rows with 页数:2 mean 11 to 20 log entries in that year: at ten a page, pages = (total
		// + 9) / 10.
		assertEquals(10, rowTitles(list).split("\\n").length);
		assertTrue(text(log, R.id.txtsearchinfor).endsWith("页数:2  当前第1页"));
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ItemText)).getText().toString();
		assertTrue(first, first.matches("(?s).*处理时间:\\d{4}-.*操作类型:(借书|还书|续借|预约).*"));

		server.stop();
		click(form, R.id.button1);
		assertDownServerShowsAnEmptyList(MyhistoryList.class, shadowOf(form).getNextStartedActivity());
		assertACrashEndsTheProcess();
	}
}
