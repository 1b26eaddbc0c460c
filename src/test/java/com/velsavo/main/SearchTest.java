/*
 * Exercises the book search screen. A keyword search opens a paged hit list, the toolbar moves
 * between pages, a row opens the book view, and the voice button feeds recognised text back into
 * the keyword box. search fills and submits the form and returns the list activity it started; the
 * voice tests answer the recognizer Intent by hand through Robolectric's receiveResult.
 */
package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 3 and 4: book search with paging, and voice input. */
public class SearchTest extends AppTestBase {

	private SearchActivity searchForm() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	private SearchRequestList search(String keyword) {
		SearchActivity form = searchForm();
		((EditText) form.findViewById(R.id.editsearchkay)).setText(keyword);
		click(form, R.id.btnsearch);
		return next(form, SearchRequestList.class);
	}

	@Test
	public void hitsArePagedAndOpenTheBook() {
		SearchRequestList hits = search("程序");
		ListView list = hits.findViewById(R.id.listView1);
		assertEquals(10, rowTitles(list).split("\n").length);
		// At ten a page, 14 hits make (14 + 9) / 10 = 2 pages, the second holding 4.
		assertEquals("  记录数:14  页数:2  当前第1页", text(hits, R.id.txtsearchinfor));
		clickToolbar(hits, 2);
		String page2 = rowTitles(list);
		assertEquals(4, page2.split("\n").length);
		assertTrue(page2.contains("程序"));
		assertEquals("  记录数:14  页数:2  当前第2页", text(hits, R.id.txtsearchinfor));
		clickRow(list, 0);
		Intent detail = shadowOf(hits).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), detail.getComponent().getClassName());
		// The row passes the book's key under MainKay in the "tag" Bundle.
		assertNotNull(detail.getBundleExtra("tag").getString("MainKay"));
	}

	@Test
	public void downServerShowsTheErrorOverAnEmptyList() {
		SearchActivity form = searchForm();
		((EditText) form.findViewById(R.id.editsearchkay)).setText("程序");
		click(form, R.id.btnsearch);
		// The server stops after the click but before the list activity is built from the recorded
		// Intent, so its load must fail.
		server.stop();
		assertDownServerShowsAnEmptyList(SearchRequestList.class, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void pagingStopsAtTheFirstAndLastPage() {
		SearchRequestList hits = search("程序");
		ListView list = hits.findViewById(R.id.listView1);
		rowTitles(list);
		clickToolbar(hits, 1);
		assertEquals("已经是第一页了 :-)", toast());
		// Toolbar item 3 lands on page 2, the last of two, so the next button (item 2) has nowhere
		// left to go.
		clickToolbar(hits, 3);
		rowTitles(list);
		clickToolbar(hits, 2);
		assertEquals("已经是最后一页了 :-)", toast());
		assertEquals("  记录数:14  页数:2  当前第2页", text(hits, R.id.txtsearchinfor));
	}

	@Test
	public void emptyKeywordIsRefused() {
		SearchActivity form = searchForm();
		click(form, R.id.btnsearch);
		assertEquals("检索内容不能为空！请确认你的输入", dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void voiceResultsAreOfferedAndThePickFillsTheBox() {
		SearchActivity form = searchForm();
		click(form, R.id.btnspeak);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("红岩"))));
		// Even a single result comes up in a dialog and is confirmed with the positive button.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("红岩", text(form, R.id.editsearchkay));
		Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("程序设计", "中国历史")));
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, results);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// With several results the dialog lists them; picking the first and confirming puts it in
		// the box.
		shadowOf(dialog).clickOnItem(0);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("程序设计", text(form, R.id.editsearchkay));
	}

	@Test
	public void noRecognizerOffersTheDownload() {
		// checkActivities(true) makes starting an Intent that no installed activity handles throw,
		// as on a device without a speech recognizer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SearchActivity form = searchForm();
		click(form, R.id.btnspeak);
		assertTrue(toast().contains("没有找到设备"));
		assertEquals("您没有安装语音插件,确认要下载吗？", dialogMessage());
	}
}
