/*
 * Tests the book-detail tabs against the stub server: record fields and copy counts, the copy list
 * with loan states, rating with its login and once-only rules, reserving a copy including a second
 * attempt and a down server, and the MARC view. Each test opens BookViewActivity with a record key
 * and then starts the wanted tab's content with the helpers from AppTestBase.
 */
package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 to 8: book detail with its holdings, rating, reservation and MARC record. */
public class BookDetailTest extends AppTestBase {

	/**
	 * The record key is passed the way list screens pass it: inside a Bundle under the extra
	 * "tag", with the key "MainKay".
	 */
	private BookViewActivity book(String key) {
		Bundle bundle = new Bundle();
		bundle.putString("MainKay", key);
		return Robolectric.buildActivity(BookViewActivity.class, new Intent().putExtra("tag", bundle)).setup().get();
	}

	@Test
	public void detailShowsTheRecordCountsAndCopies() {
		mainMenu(null);
		BookViewActivity book = book("1006");
		BaseViewActivity base = tab(book, 0, BaseViewActivity.class);
		loaded();
		String detail = text(base, R.id.txtTitleLable);
		// Each expected fragment is the field label, a colon and the stub's value for record 1006;
		// counts are shown inside 【】 brackets.
		for (String part : new String[] { "题名:C++程序设计", "责任者:钱能", "出版者:清华大学出版社", "出版日期:2015-02",
				"标准编码:978-7-302-38214-2", "索书号:TP312C/Q36", "书目数据库:【中文图书库】", "馆藏数:【2】", "可外借数:【1】",
				"已外借数:【1】", "内容简介:C++语言系统讲解。" }) {
			assertTrue(part, detail.contains(part));
		}
		SubscribelistActivity copies = tab(book, 1, SubscribelistActivity.class);
		loaded();
		ListView list = copies.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Two copies are stored for record 1006: one on the shelf, and one on loan, whose row
		// shows a due time.
		String states = rowText(list, 0) + rowText(list, 1);
		assertTrue(states.contains("外借状态:在架"));
		assertTrue(states.contains("应还时间"));
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ItemText)).getText().toString();
	}

	@Test
	public void ratingNeedsLoginAndIsSavedOnce() {
		mainMenu(null);
		BaseViewActivity base = tab(book("1001"), 0, BaseViewActivity.class);
		loaded();
		RatingBar bar = base.findViewById(R.id.ratingBar1);
		bar.setRating(4);
		// Setting the rating fires the bar's listener at once; with no reader stored, the login
		// prompt appears instead of the confirmation.
		assertEquals("请登录后进行评分！", dialogMessage());

		// Storing the reader after the screen was built still takes effect, so the login is read
		// when the rating is changed rather than when the screen was created.
		mainMenu("100001");
		bar.setRating(3);
		assertEquals("您给本书评分为：3.0", dialogMessage());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("评分成功", dialogMessage());
		bar.setRating(5);
		// The stub remembers the first score, so a second rating by the same reader is refused.
		assertEquals("已对该书评分，不能再次评分", dialogMessage());
	}

	@Test
	public void reservingACopyShowsTheAnswerAndHoldsIt() {
		mainMenu("100003");
		SubscribelistActivity copies = tab(book("1006"), 1, SubscribelistActivity.class);
		loaded();
		ListView list = copies.getListView();
		// Reserves the same copy twice: the first attempt succeeds and the second receives the
		// stub's already-reserved answer; the loaded call waits for the reload started after each
		// answer.
		for (int attempt = 0; attempt < 2; attempt++) {
			View row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.buttonBesk).performClick();
			assertEquals("确定要预约吗?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			assertEquals(attempt == 0 ? "预约成功" : "该书已被预约", dialogMessage());
			loaded();
		}
		server.stop();
		// A new row view is built after the server stops, so the click fails with an error message
		// instead of an answer from the stub.
		list.getAdapter().getView(0, null, list).findViewById(R.id.buttonBesk).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(dialogMessage().startsWith("错误信息:"));
	}

	@Test
	public void marcTabShowsOneRowPerField() {
		mainMenu(null);
		MarcViewActivity marc = tab(book("1006"), 2, MarcViewActivity.class);
		loaded();
		LinearLayout rows = marc.findViewById(R.id.lineMarc);
		assertTrue(rows.getChildCount() >= 5);
		LinearLayout first = (LinearLayout) rows.getChildAt(0);
		// Child 0 holds the field tag padded with a space and child 2 holds the field content;
		// child 1 sits between them.
		assertEquals("001 ", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("1006", ((TextView) first.getChildAt(2)).getText().toString());
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			all.append(((TextView) row.getChildAt(0)).getText()).append(((TextView) row.getChildAt(2)).getText()).append('\n');
		}
		// Subfields are joined with a | before each subfield code, so field 200 reads
		// "|aC++程序设计|f钱能".
		assertTrue(all.toString(), all.toString().contains("200 |aC++程序设计|f钱能"));
	}
}
