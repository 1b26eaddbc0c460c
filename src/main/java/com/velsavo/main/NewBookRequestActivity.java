/*
 * Shows a paged list of recently added catalogue records fetched from the server saved in
 * preferences, filtered by the day count, class code and location passed in the "tag" bundle.
 * onCreate reads those filters, starts the first search, loads top-level class codes for the class
 * picker, and wires the refresh, home and toolbar buttons. Every search goes through
 * BuindSearchList, which fills listItem, PageCount and SearchInfor on a worker thread and then
 * signals handler. The handler binds the rows to the list view on the UI thread and closes the
 * progress dialog. PageIndex is shared by the paging buttons and the worker.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.control.ToolBar;
import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewBookRequestActivity extends Activity {

	public static final String SHARED_MAIN = "main";

	public static final String KEY_NUMBER = "number";
	/**
	 * One icon per MainMenu entry, in the same order, so toolbar position 0 to 4 matches the
	 * switch cases in the toolbar click listener.
	 */
	public static int[] ItemImg = { android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_alert };
	public static String[] MainMenu = { "第一页", "上一页", "下一页", "最后一页", "返回" };
	// 组装要传输到适配器中的数据
	ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * 日期天数
	 */
	private String strDay;
	/**
	 * 分类类型
	 */
	private String TypeSort;

	/**
	 * Location filter from the caller; empty or null leaves the locationId clause out of the
	 * query.
	 */
	private String LocalCode;
	/**
	 * 1-based page number; the worker turns it into a row offset, so it must be set before
	 * BuindSearchList starts its thread.
	 */
	private int PageIndex = 1;
	/**
	 * Total pages from the last successful search; stays 0 until one returns, which the next and
	 * last buttons treat as a single page.
	 */
	private int PageCount = 0;

	private String SearchInfor;
	/**
	 * Display labels for the class picker, index-aligned with CodeList so the chosen position maps
	 * straight to a code; both stay null if the class request fails or returns nothing.
	 */
	private String[] ListSort = null;
	private String[] CodeList = null;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotborrow);
		// 添加异常捕获类
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 处理默认异常
		crashHandler.init(this);
		Intent i = getIntent();
		Bundle bun = i.getBundleExtra("tag");
		// The caller may leave sorttype and localtype null when its spinners were never built;
		// later code only checks them with isNotEmpty.
		strDay = bun.getString("BookDay");
		TypeSort = bun.getString("sorttype");
		LocalCode = bun.getString("localtype");
		String strTemp = "天数:" + strDay + "  分类:" + TypeSort + "馆藏地址:" + LocalCode;
		Log.i("信息", strTemp);
		// Starts the first page before the class list is fetched below, so results appear even if
		// that fetch fails.
		BuindSearchList(1);
		SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,
				Context.MODE_PRIVATE);
		// With no saved address, the placeholder text itself ends up as the host in the URL.
		String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
		String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
		try {
			IGdlisnetManager client = ApiHelper.createClient(webaddress,
					IGdlisnetManager.class, this.getClassLoader());
			String json = client.getClassNumberByParent("1");
			if (ObjectUtils.isNotEmpty(json)) {
				List<Map<String, Object>> parentList = JsonToListUtils
						.getList(json);
				// 组装分类列表
				List<String> NameList = new ArrayList<String>();
				// This local list shadows the CodeList field, which is why the copy below goes
				// through this.CodeList.
				List<String> CodeList = new ArrayList<String>();
				for (Map<String, Object> listitem : parentList) {
					// Label is the class name with bold tags removed plus its 索书号 in full-width
					// brackets, e.g. "<B>X</B>" with code "A" becomes "X（A）".
					NameList.add(String.valueOf(listitem.get("分类名")).replace(
							"<B>", "").replace("</B>", "")
							+ "（"
							+ String.valueOf(listitem.get("索书号")) + "）");
					CodeList.add(String.valueOf(listitem.get("索书号")));
				}
				if (ObjectUtils.isNotEmpty(NameList)
						&& ObjectUtils.isNotEmpty(CodeList)) {
					ListSort = new String[NameList.size()];
					ListSort = NameList.toArray(ListSort);
					this.CodeList = new String[CodeList.size()];
					this.CodeList = CodeList.toArray(this.CodeList);
				}
			}
		} catch (Exception e) {
			Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), NewBookRequestActivity.this);
		}

		Button sortbutton = (Button) findViewById(R.id.btnhotsortbutton);
		sortbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(NewBookRequestActivity.this)
						.setTitle("选择分类号")
						.setItems(ListSort,
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// 获取选中条目的值，which表示选中的哪一项
										TypeSort = CodeList[which];
										PageIndex = 1;
										BuindSearchList(PageIndex);
										Toast.makeText(
												NewBookRequestActivity.this,
												"索引:" + String.valueOf(which)
														+ "分类号:"
														+ ListSort[which],
												Toast.LENGTH_LONG).show();
									}

								}).show();
			}
		});
		Button refreshbutton = (Button) findViewById(R.id.buttonNewbookRefresh);
		refreshbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Refresh always returns to page 1 rather than reloading the current page.
				BuindSearchList(1);
			}
		});
		Button buttonexpiredhome = (Button) findViewById(R.id.buttonNewbookHome);
		buttonexpiredhome.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(NewBookRequestActivity.this, MyLibraryActivity.class);
				startActivity(i);
			}
		});

		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);
		myTool.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					PageIndex = 1;
					BuindSearchList(PageIndex);
					break;
				case 1:
					if (PageIndex <= 1) {
						Toast.makeText(NewBookRequestActivity.this,
								"已经是第一页了 :-)", Toast.LENGTH_LONG).show();
					} else {

						PageIndex--;
						BuindSearchList(PageIndex);
					}
					break;
				case 2:
					// With PageCount 0 (no data yet) this branch is always taken; the page is
					// clamped to at least 1 without reloading.
					if (PageIndex >= PageCount) {
						PageIndex = Math.max(PageCount, 1);
						Toast.makeText(NewBookRequestActivity.this,
								"已经是最后一页了 :-)", Toast.LENGTH_LONG).show();
					} else {
						PageIndex++;
						BuindSearchList(PageIndex);
					}
					break;
				case 3:
					// Max with 1 keeps the offset non-negative when PageCount is 0: page 1 gives
					// start 0.
					PageIndex = Math.max(PageCount, 1);
					BuindSearchList(PageIndex);
					break;
				case 4:
					finish();
					break;
				}
			}
		});

	}

	// 定义申请Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Created on the thread that builds the activity, so this runs on the UI thread and
			// can touch views filled by the worker.
			TextView info = (TextView) findViewById(R.id.txtsearchinfor);
			info.setText("  " + SearchInfor);
			SimpleAdapter listItemAdapter = new SimpleAdapter(
					NewBookRequestActivity.this, listItem, R.layout.requestlistitem,
					new String[] { "ItemImage", "ItemTitle", "ItemText", "Itemkay" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.Itemkay });

			ListView list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Itemkay holds the document's sourceId, forwarded as "MainKay" so the detail
					// screen can load that record.
					String strKay = String.valueOf(((HashMap) arg0
							.getItemAtPosition(arg2)).get("Itemkay"));

					Intent i = new Intent();
					Bundle bun = new Bundle();
					bun.putString("MainKay", strKay);
					i.putExtra("tag", bun);
					i.setClass(NewBookRequestActivity.this,
							BookViewActivity.class);
					startActivity(i);
				}

			});
			// Closes the dialog from the latest BuindSearchList call, since each call overwrites
			// the progressDialog field.
			progressDialog.dismiss();
		}
	};

	/**
	 * Shows a modal progress dialog that cannot be cancelled, runs the search on a new thread,
	 * then signals the handler. The offset comes from the PageIndex field, set from Page: page 3 gives start 20
	 * with 10 rows.
	 */
	private void BuindSearchList(int Page) {
		// Stored first so the worker, the paging buttons and SearchInfor all see the requested
		// page.
		PageIndex = Page;
		/**
		 * 显示进度条
		 * **/

		progressDialog = ProgressDialog.show(NewBookRequestActivity.this, null,
				"数据加载中,请等待...", true, false);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,
						Context.MODE_PRIVATE);
				// Read again on each search, so a changed server address takes effect on the next
				// page load without restarting the screen.
				String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				// Replaced before the request, so a failed, empty or error response leaves an
				// empty list rather than the previous page.
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager Client = ApiHelper.createClient(
							webaddress, IGdlisnetManager.class,
							getClassLoader());
					// 增加诸如GcAll: entryDate:[NOW/DAY-7DAY TO *]
					String csearchstring = "entryDate:[NOW/DAY-" + strDay
							+ "DAY TO *]";
					if (ObjectUtils.isNotEmpty(TypeSort)) {
						csearchstring += " AND " + "callNumberSearch:" + TypeSort + "*";
					}
					if (ObjectUtils.isNotEmpty(LocalCode)) {
						csearchstring += " AND " + "locationId:" + LocalCode + "";
					}
					String webstring = Client.search("GcAll", csearchstring,
							null, null, null, null, (PageIndex - 1) * 10, 10);
					if (ObjectUtils.isNotEmpty(webstring)) {
						Map<String, Object> SearchItemMap = JsonToListUtils
								.getMap(webstring);
						Boolean Error = (Boolean) SearchItemMap.get("error");
						if (Error) {
							Systeminformation.showDilog("提示", "调用函数出错",
									NewBookRequestActivity.this);
						} else {
							String paginationJosnString = String
									.valueOf(SearchItemMap.get("pagination"));
							Map<String, Object> pagination = JsonToListUtils
									.getMap(paginationJosnString);
							// A missing totalPage yields 0 rather than an exception, which the
							// paging buttons then clamp to page 1.
							PageCount = ObjectUtils.isNotEmpty(pagination
									.get("totalPage")) ? Integer
									.parseInt(String.valueOf(pagination
											.get("totalPage"))) : 0;
							Integer Itemcount = ObjectUtils.isNotEmpty(pagination
									.get("totalRecord")) ? Integer
									.parseInt(String.valueOf(pagination
											.get("totalRecord"))) : 0;
							// Built before the items are parsed, so the header shows counts even
							// when the items field is empty.
							SearchInfor = "记录数:" + Itemcount + "  页数:" + PageCount
									+ "  当前第" + PageIndex + "页";

							String itemsJosnString = String
									.valueOf(SearchItemMap.get("items"));
							if (ObjectUtils.isNotEmpty(itemsJosnString)) {
								List<Map<String, Object>> itemslList = JsonToListUtils
										.getList(itemsJosnString);
								for (Map<String, Object> listitem : itemslList) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									// 添加列表项
									map.put("ItemImage",
											R.drawable.mm_submenu_normal);
									String documentJsonString = String
											.valueOf(listitem.get("document"));
									Map<String, Object> documentMap = JsonToListUtils
											.getMap(documentJsonString);
									map.put("ItemTitle", documentMap.get("title"));
									// Only non-empty fields are added, each after the first
									// prefixed with "\n\r"; with no creator the text therefore
									// starts with that separator.
									String strSubject = "";
									if (ObjectUtils.isNotEmpty(documentMap
											.get("creator"))) {
										strSubject += "责任者:"
												+ documentMap.get("creator");
									}
									if (ObjectUtils.isNotEmpty(documentMap
											.get("publisher"))) {
										strSubject += "\n\r出版者:"
												+ documentMap.get("publisher");
									}
									if (ObjectUtils.isNotEmpty(documentMap
											.get("isbn"))) {
										strSubject += "\n\r标准编码:"
												+ documentMap.get("isbn");
									}
									if (ObjectUtils.isNotEmpty(documentMap
											.get("callNumber"))) {
										strSubject += "\n\r索书号:"
												+ documentMap.get("callNumber");
									}

									map.put("ItemText", strSubject);
									map.put("Itemkay", documentMap.get("sourceId"));
									listItem.add(map);
								}
							}
						}
					}
				} catch (IOException e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(),
							NewBookRequestActivity.this);
					e.printStackTrace();
				}
				// Sent on every path, including errors, so the progress dialog is always dismissed
				// and the list is rebound, possibly empty.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

	}
}
