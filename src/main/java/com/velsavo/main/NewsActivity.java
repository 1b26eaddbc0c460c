/*
 * Shows a paged list of news items fetched from the library server and opens a chosen item in
 * NewsInfoActivity. BuindSearchList shows a blocking progress dialog and starts a thread that
 * reads the server host from the "main" preferences. The thread asks getNews for ten items at
 * offset (PageIndex - 1) * 10, turns each item into a row map in listItem, and then posts to
 * handler. On the UI thread, handler binds those rows to the ListView, wires row clicks and
 * dismisses the dialog. Each load also updates PageCount from the response's pagination data, and
 * the toolbar's next and last actions are bounded by it.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.DateUtils;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.control.ToolBar;
import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends Activity {
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";

	/**
	 * Replaced by a fresh list at the start of every load and read by handler once the thread
	 * posts, so the adapter always shows only the rows of the latest load.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * One-based page number; BuindSearchList overwrites it with its argument before the thread
	 * computes the request offset from it.
	 */
	private int PageIndex = 1;
	/**
	 * Stays 0 until a response carries totalPage, and is reset to 0 when a response lacks it.
	 */
	private int PageCount = 0;

	/**
	 * Parallel to MainMenu: the toolbar position selects a case in the switch below, so both
	 * arrays must keep the order first, previous, next, last, back.
	 */
	public static int[] ItemImg = { android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer, android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_alert };
	public static String[] MainMenu = { "第一页", "上一页", "下一页", "最后一页", "返回" };

	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);

		// 获取UncaughtExceptionHandler实例
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		// 初始化数据
		BuindSearchList(1);

		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);
		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
				case 0:
					// 第一页
					PageIndex = 1;
					BuindSearchList(PageIndex);
					break;
				case 1:
					// At page 1 this only shows a toast, so previous never takes PageIndex below
					// 1.
					if (PageIndex <= 1) {
						Toast.makeText(NewsActivity.this, "已经是第一页了 :-)", Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex - 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 2:
					// 下一页
					if (PageIndex >= PageCount) {
						PageIndex = Math.max(PageCount, 1);
						Toast.makeText(NewsActivity.this, "已经是最后一页了 :-)", Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex + 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 3:
					// 最后一页
					PageIndex = Math.max(PageCount, 1);
					BuindSearchList(PageIndex);
					break;
				case 4:
					// 返回
					finish();
					break;
				default:
					break;
				}

			}
		});

		Button refreshButton = (Button) findViewById(R.id.buttonexpiredrefresh);
		refreshButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// Refresh always goes back to the first page rather than reloading the current
				// one.
				BuindSearchList(1);
			}
		});

		Button buttonexpiredhome = (Button) findViewById(R.id.buttonexpiredhome);
		buttonexpiredhome.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewsActivity.this, MyLibraryActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets PageIndex first because the worker thread reads the field, not Page, when it builds the
	 * offset.
	 */
	private void BuindSearchList(final int Page) {
		PageIndex = Page;
		// The dialog is indeterminate and not cancelable, so it stays up until handler dismisses
		// it.
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true, false);
		Thread t = new Thread(new Runnable() {

			public void run() {
				// 获取服务器地址
				SharedPreferences mShared = getSharedPreferences(NewsActivity.SHARED_MAIN, MODE_PRIVATE);
				String number = mShared.getString(NewsActivity.KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				listItem = new ArrayList<HashMap<String, Object>>();
				try {

					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class,
							getClassLoader());

					// Skip and take are derived from the page: page 3 asks for 10 items starting
					// at offset 20.
					String resultString = iGdlisnetManager.getNews((PageIndex - 1) * 10, 10);
					if (ObjectUtils.isNotEmpty(resultString)) {
						Map<String, Object> searchMap = JsonToListUtils.getMap(resultString);
						// The pagination and items values come back as nested objects; each is
						// turned into a string and parsed again as its own JSON.
						String pagationString = String.valueOf(searchMap.get("pagination"));
						Map<String, Object> pagationMap = JsonToListUtils.getMap(pagationString);
						// A non-numeric totalPage makes parseInt throw before any rows are built,
						// and the catch below then reports it.
						PageCount = ObjectUtils.isNotEmpty(pagationMap.get("totalPage")) ? Integer.parseInt(String
								.valueOf(pagationMap.get("totalPage"))) : 0;

						String itemListJosn = String.valueOf(searchMap.get("items"));

						if (ObjectUtils.isNotEmpty(itemListJosn)) {
							List<Map<String, Object>> itemList = JsonToListUtils.getList(itemListJosn);
							for (Map<String, Object> itemMap : itemList) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemImage", R.drawable.mm_submenu_normal);
								map.put("ItemTitle", String.valueOf(itemMap.get("TITLE")));

								String strSubject = "";
								// The subtitle is "发布时间:" plus the formatted ADD_TIME, parsed as a
								// long; without ADD_TIME the row's text is empty.
								if (ObjectUtils.isNotEmpty(itemMap.get("ADD_TIME"))) {
									Date date = DateUtils.longToDate(Long.parseLong(String.valueOf(itemMap
											.get("ADD_TIME"))));
									strSubject = strSubject + "发布时间:" + DateUtils.DateToString(date);
								}
								map.put("ItemText", strSubject);
								// The ID stored here is what the row click passes to
								// NewsInfoActivity as MainKay.
								map.put("Itemkay", String.valueOf(itemMap.get("ID")));
								listItem.add(map);

							}
						}
					}

				} catch (Exception e) {
					// Rows added before a failure stay in listItem and are still shown.
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), NewsActivity.this);
				}
				// Sent after the try block on every path, so the dialog is always dismissed and
				// the list is rebound even after an error.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The key array and the view-id array match by position: ItemImage to R.id.ItemImage,
			// and so on through Itemkay.
			SimpleAdapter listItemAdapter = new SimpleAdapter(NewsActivity.this, listItem, R.layout.requestlistitem,
					new String[] { "ItemImage", "ItemTitle", "ItemText", "Itemkay" }, new int[] { R.id.ItemImage,
							R.id.ItemTitle, R.id.ItemText, R.id.Itemkay });

			ListView list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 获取当前项的数据
					HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
					String strKay = (String) map.get("Itemkay");

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("MainKay", strKay);
					intent.putExtra("tag", bundle);
					intent.setClass(NewsActivity.this, NewsInfoActivity.class);
					startActivity(intent);
				}
			});

			progressDialog.dismiss();
		}
	};
}
