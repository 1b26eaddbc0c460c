/*
 * Covers recommending books from the library's order list and from web search results, then
 * listing and deleting a reader's own recommendations. recommendTabs opens the recommend tab host
 * from the tenth cell of the main menu grid as reader 100001, and tab picks its order-list, web or
 * own-list child. The down-server test builds each screen straight from an Intent carrying a "tag"
 * Bundle, the shape the screens read their arguments from.
 */
package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 21 to 23: recommending from the order list and from the web, and my recommendations. */
public class RecommendTest extends AppTestBase {

	private RecommendTabActivity recommendTabs() {
		MyLibraryActivity menu = mainMenu("100001");
		GridView grid = menu.findViewById(R.id.main_layout_gridView);
		grid.performItemClick(null, 9, 9);
		return next(menu, RecommendTabActivity.class);
	}

	@Test
	public void recommendFromTheOrderList() {
		RecommandSearchActivity form = tab(recommendTabs(), 0, RecommandSearchActivity.class);
		Spinner databases = form.findViewById(R.id.spinner2);
		assertEquals("中文图书库", databases.getAdapter().getItem(0));
		click(form, R.id.buttonNewbookHome);
		// An empty keyword is refused before any list opens.
		assertEquals("关键词不能为空！请确认你的输入", dialogMessage());
		((EditText) form.findViewById(R.id.editText1)).setText("数据");
		click(form, R.id.buttonNewbookHome);
		MyOrderListActivity orders = next(form, MyOrderListActivity.class);
		ListView list = orders.findViewById(R.id.listView1);
		assertEquals(10, rowTitles(list).split("\\n").length);
		clickToolbar(orders, 2);
		// Ten rows, then only 统计学与数据 on the next page: eleven order-list entries match 数据.
		assertEquals("统计学与数据\n", rowTitles(list));
		clickRow(list, 0);
		BookInfoActivity info = next(orders, BookInfoActivity.class);
		loaded();
		assertTrue(text(info, R.id.readerinfo).contains("题名:统计学与数据"));
		click(info, R.id.button1);
		assertEquals("荐购成功", dialogMessage());
		click(info, R.id.button1);
		// A second recommendation of the same book by the same reader is refused, because
		// commitRecommend finds the earlier one.
		assertEquals("您已荐购过该书", dialogMessage());
		server.stop();
		click(info, R.id.button1);
		assertTrue(dialogMessage().startsWith("错误信息:"));
	}

	/**
	 * Wraps one key and value in a Bundle under "tag", where the screens look for their arguments.
	 */
	private static Intent tagged(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return new Intent().putExtra("tag", bundle);
	}

	@Test
	public void recommendScreensShowTheErrorWhenTheServerIsDown() {
		mainMenu("100001");
		server.stop();
		assertDownServerShowsAnEmptyList(MyOrderListActivity.class, tagged("keywords", "数据"));
		// BookInfoActivity shows no list, so its error dialog is checked directly after loading.
		Robolectric.buildActivity(BookInfoActivity.class, tagged("MainKay", "1")).setup();
		loaded();
		assertTrue(dialogMessage().startsWith("错误信息:"));
		assertDownServerShowsAnEmptyList(RecommandIntertrRequestActivity.class, tagged("keywords", "编程"));
		assertACrashEndsTheProcess();
	}

	@Test
	public void webBookWithoutIsbnShowsItsOtherFields() {
		mainMenu("100001");
		NetBookInfo book = Robolectric.buildActivity(NetBookInfo.class, tagged("MainKay", "30024")).setup().get();
		loaded();
		String detail = text(book, R.id.readerinfo);
		// Book 30024 has no ISBN in the data, and the server leaves the null field out of its
		// JSON, so no ISBN line appears while the other fields still do.
		assertFalse(detail, detail.contains("ISBN:"));
		assertTrue(detail, detail.contains("责任者:西尔伯沙茨") && detail.contains("简介:数据库经典教材。"));
	}

	@Test
	public void recommendFromTheWeb() {
		RecommandIntertSearchActivity form = tab(recommendTabs(), 1, RecommandIntertSearchActivity.class);
		click(form, R.id.btnrecommandintertsearch);
		assertEquals("关键词不能为空！请确认你的输入", dialogMessage());
		((EditText) form.findViewById(R.id.editText1)).setText("编程");
		click(form, R.id.btnrecommandintertsearch);
		RecommandIntertrRequestActivity hits = next(form, RecommandIntertrRequestActivity.class);
		ListView list = hits.findViewById(R.id.listView1);
		// The server pages web results by 20. Twenty rows here and two on the next page make 22
		// hits for 编程.
		assertEquals(20, rowTitles(list).split("\\n").length);
		clickToolbar(hits, 2);
		assertEquals(2, rowTitles(list).split("\\n").length);
		clickRow(list, 0);
		NetBookInfo book = next(hits, NetBookInfo.class);
		loaded();
		assertTrue(text(book, R.id.readerinfo).startsWith("题名:"));
		// The cover must have loaded into a bitmap from the cover URL that the server puts into
		// each hit.
		assertNotNull(((BitmapDrawable) ((ImageView) book.findViewById(R.id.sItemIcon)).getDrawable()).getBitmap());
		click(book, R.id.buttonNewbookHome);
		assertTrue(dialogMessage().contains("荐购成功"));
		MyCommandBookActivity mine = tab(recommendTabs(), 2, MyCommandBookActivity.class);
		loaded();
		// Three is the two recommendations reader 100001 starts with, as the next test sees, plus
		// this one.
		assertEquals(3, mine.getListView().getAdapter().getCount());
	}

	@Test
	public void myRecommendationsAreListedAndDeleted() {
		MyCommandBookActivity mine = tab(recommendTabs(), 2, MyCommandBookActivity.class);
		loaded();
		ListView list = mine.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The delete button asks first; the count drops only after the positive answer and a
		// reload.
		list.getAdapter().getView(0, null, list).findViewById(R.id.buttonCancel).performClick();
		assertEquals("确定要删除吗?", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		loaded();
		assertEquals(1, mine.getListView().getAdapter().getCount());
	}
}
