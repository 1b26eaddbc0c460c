/*
 * Tests the list screens against the stub server: arrived reservations, overdue loans, the loan,
 * browse and score rankings with class filters and paging, new books by days, class and location,
 * news with paging and detail, and the error shown when the server is down. Titles are compared as
 * sets where the stub's order is not fixed, and as prefixes where a ranking fixes it.
 */
package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 14 and 24: reservations arrived, overdue notices, rankings, new books, news. */
public class ListsTest extends AppTestBase {

	private static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ItemText)).getText().toString();
	}

	/** The row opens the book's detail, refresh reloads and home goes back to the menu. */
	private static void assertRowRefreshAndHome(Activity screen, int refreshId, int homeId) {
		ListView list = screen.findViewById(R.id.listView1);
		clickRow(list, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), detail.getComponent().getClassName());
		// parseInt throws if the key is not numeric, which fails the test; this checks that a row
		// passes a record number to the detail screen.
		Integer.parseInt(detail.getBundleExtra("tag").getString("MainKay"));
		int rows = list.getAdapter().getCount();
		click(screen, refreshId);
		// Refresh must reload the same number of rows; rowTitles waits for the new load before
		// counting.
		assertEquals(rows, rowTitles(list).split("\\n").length);
		click(screen, homeId);
		assertEquals(MyLibraryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void arrivedReservationsAreListed() {
		ReservedListActivity screen = Robolectric.buildActivity(ReservedListActivity.class).setup().get();
		String titles = rowTitles(screen.findViewById(R.id.listView1));
		assertEquals(lines("计算机网络\n围城\n明朝那些事儿"), lines(titles));
		assertTrue(rowText(screen.findViewById(R.id.listView1), 0).contains("通知时间:"));
		assertRowRefreshAndHome(screen, R.id.buttonexpiredrefresh, R.id.buttonexpiredhome);
	}

	private static java.util.Set<String> lines(String titles) {
		// A TreeSet compares titles regardless of row order, and duplicate titles collapse into
		// one entry.
		return new java.util.TreeSet<String>(java.util.Arrays.asList(titles.split("\\n")));
	}

	@Test
	public void overdueLoansAreListedWithDueDates() {
		ExpiredListActivity screen = Robolectric.buildActivity(ExpiredListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		String titles = rowTitles(list);
		assertEquals(lines("计算机网络\n程序调试技术\n围城"), lines(titles));
		// (?s) lets .* cross the line breaks inside the row text, so the date can appear on any
		// line.
		assertTrue(rowText(list, 0).matches("(?s).*应归还时间:\\d{4}-\\d{2}-\\d{2}.*"));
		// Three records on one page; the leading spaces are part of the label text.
		assertEquals("  记录数:3  页数:1  当前第1页", text(screen, R.id.txtsearchinfor));
	}

	/** Picks the class at index which in the class dialog, then gives the reloaded titles. */
	private static String filterByClass(Activity screen, int which) {
		click(screen, R.id.btnhotsortbutton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks item which in the dialog's list and runs its listener, which starts
		// the filtered reload.
		shadowOf(dialog).clickOnItem(which);
		return rowTitles(screen.findViewById(R.id.listView1));
	}

	@Test
	public void loanRankingCountsLoansAndFiltersByClass() {
		HotborrowActivily screen = Robolectric.buildActivity(HotborrowActivily.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		rowTitles(list);
		assertEquals("借阅排行", text(screen, R.id.titlecaption));
		assertTrue(rowText(list, 0).contains("外借次数:4"));
		assertRowRefreshAndHome(screen, R.id.buttonNewbookRefresh, R.id.buttonNewbookHome);
		// Toolbar position 2 moves to the next page, as the "当前第2页" check shows; refresh then
		// returns to page 1.
		clickToolbar(screen, 2);
		rowTitles(list);
		assertTrue(text(screen, R.id.txtsearchinfor).endsWith("当前第2页"));
		click(screen, R.id.buttonNewbookRefresh);
		rowTitles(list);
		assertTrue(text(screen, R.id.txtsearchinfor).endsWith("当前第1页"));
		// Choosing a class also resets paging to page 1, as the final check confirms.
		String literature = filterByClass(screen, 0);
		assertTrue(literature.contains("红楼梦") && !literature.contains("计算机网络"));
		assertTrue(text(screen, R.id.txtsearchinfor).endsWith("当前第1页"));
	}

	@Test
	public void browseRankingIsOrderedByViews() {
		HotBrowseActivity screen = Robolectric.buildActivity(HotBrowseActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		assertTrue(rowTitles(list).startsWith("红楼梦\n活着\n平凡的世界\n"));
		assertTrue(rowText(list, 0).contains("浏览次数:700"));
		// 28 records across 3 pages, first page shown.
		assertEquals("  记录数:28  页数:3  当前第1页", text(screen, R.id.txtsearchinfor));
		String history = filterByClass(screen, 1);
		assertTrue(history.startsWith("明朝那些事儿\n人类简史\n"));
	}

	@Test
	public void scoreRankingIsOrderedByTotalScore() {
		HotGradeActivity screen = Robolectric.buildActivity(HotGradeActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView1);
		assertTrue(rowTitles(list).startsWith("红楼梦\nC++程序设计\n"));
		assertTrue(rowText(list, 0).contains("总评分:10"));
		String computing = filterByClass(screen, 2);
		assertTrue(computing.startsWith("C++程序设计\n"));
		assertFalse(computing.contains("红楼梦"));
	}

	@Test
	public void newBooksOfTheLastDaysByClass() {
		NewBookSearchActivity form = Robolectric.buildActivity(NewBookSearchActivity.class).setup().get();
		((EditText) form.findViewById(R.id.editnewbookday)).setText("7");
		Spinner classes = form.findViewById(R.id.spisorttype);
		assertEquals("所有分类", classes.getAdapter().getItem(0));
		click(form, R.id.btnnewbooksearch_index);
		NewBookRequestActivity all = next(form, NewBookRequestActivity.class);
		rowTitles(all.findViewById(R.id.listView1));
		assertEquals("  记录数:6  页数:1  当前第1页", text(all, R.id.txtsearchinfor));
		// Idling runs the spinner's selection handling before the search button is clicked.
		classes.setSelection(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(form, R.id.btnnewbooksearch_index);
		NewBookRequestActivity computing = next(form, NewBookRequestActivity.class);
		String titles = rowTitles(computing.findViewById(R.id.listView1));
		assertEquals(3, titles.split("\\n").length);
		assertTrue(titles.contains("C程序设计"));
		Spinner locations = form.findViewById(R.id.spilocallist);
		assertEquals("中文图书借阅室--主校区图书馆", locations.getAdapter().getItem(1));
		classes.setSelection(0);
		locations.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(form, R.id.btnnewbooksearch_index);
		NewBookRequestActivity atLocation = next(form, NewBookRequestActivity.class);
		// The chosen location excludes the one title held elsewhere, leaving 5 of the 6 records
		// from the same 7 days.
		assertFalse(rowTitles(atLocation.findViewById(R.id.listView1)).contains("中国通史"));
		assertEquals("  记录数:5  页数:1  当前第1页", text(atLocation, R.id.txtsearchinfor));
	}

	@Test
	public void emptyDayCountIsRefused() {
		NewBookSearchActivity form = Robolectric.buildActivity(NewBookSearchActivity.class).setup().get();
		((EditText) form.findViewById(R.id.editnewbookday)).setText("");
		click(form, R.id.btnnewbooksearch_index);
		assertEquals("请输入天数", dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void listsShowTheErrorWhenTheServerIsDown() {
		server.stop();
		Class<?>[] screens = { ReservedListActivity.class, ExpiredListActivity.class, HotborrowActivily.class,
				HotBrowseActivity.class, HotGradeActivity.class, NewsActivity.class };
		// Each screen is built with an empty Intent after the server has stopped, and each must
		// show the error over an empty list.
		for (Class<?> screen : screens) {
			assertDownServerShowsAnEmptyList(screen.asSubclass(Activity.class), new Intent());
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void toolbarTextSizeIsInPixels() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		android.widget.GridView toolbar = news.findViewById(R.id.gridview_toolbar);
		TextView label = toolbar.getAdapter().getView(0, null, toolbar).findViewById(R.id.textview_toolbar_name);
		// Under xhdpi the density is 2, so a size given in sp or dp would read 24; 12 proves the
		// size was set in raw pixels.
		assertEquals(12f, label.getTextSize(), 0f);
	}

	@Test
	public void newsTitlesPageAndOpen() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = news.findViewById(R.id.listView1);
		String titles = rowTitles(list);
		assertTrue(titles.startsWith("清明节假期开放安排\n"));
		// The first page holds 10 titles, one per '\n'; the next page holds the remaining 3.
		assertEquals(10, titles.split("\\n").length);
		assertTrue(rowText(list, 0).startsWith("发布时间:"));
		clickToolbar(news, 2);
		assertEquals(3, rowTitles(list).split("\\n").length);
		clickRow(list, 0);
		NewsInfoActivity info = next(news, NewsInfoActivity.class);
		loaded();
		// The title text ends with the "\n\r" pair that the screen appends.
		assertEquals("中文数据库试用通知\n\r", text(info, R.id.textView1));
		assertTrue(text(info, R.id.textView4).contains("新增两个中文数据库"));
	}
}
