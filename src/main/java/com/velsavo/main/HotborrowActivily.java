/*
 * Shows a paged ranking of the most-borrowed books from a remote library service, ten per page,
 * optionally filtered by a category code picked from a dialog. BuindSearchList loads a page on a
 * worker thread. That thread fills the shared fields listItem, PageCount and SearchInfor, then
 * posts an empty message to handler. Handler binds those fields to the ListView on the thread that
 * built the activity and dismisses the progress dialog. onCreate loads the category list, then
 * wires the category, refresh and home buttons and the toolbar pager. Tapping a row opens
 * BookViewActivity with that row's key.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class HotborrowActivily extends Activity {

	public final static String KEY_NUMBER = "number";
	public final static String SHARED_MAIN = "main";

	/**
	 * Parallel to MainMenu: index i of both arrays describes toolbar button i, and the toolbar
	 * click switch depends on positions 0 to 4 staying in this order.
	 */
	public static int[] ItemImg = { android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_alert };
	public static String[] MainMenu = { "第一页", "上一页", "下一页", "最后一页", "返回" };
	/**
	 * Replaced by each BuindSearchList worker and read by handler; each row map uses the same four
	 * keys that the SimpleAdapter maps to view IDs.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;

	/**
	 * One-based; the worker turns it into a record offset of (PageIndex - 1) * 10, so page 3
	 * requests records 20 to 29.
	 */
	private int PageIndex = 1; // 当前页
	/**
	 * Stays 0 until a response arrives, and is also 0 when the response has no totalPage value.
	 */
	private int PageCount = 0; // 总页数
	/**
	 * Null until a category is chosen in the dialog; it is passed unchanged to
	 * getBookLoansRanking.
	 */
	String strType = null; // 分类号
	private ProgressDialog progressDialog; // 进度条对象
	private String SearchInfor; // 检索信息
	/**
	 * ListSort (dialog labels) and CodeList (codes) are index-aligned: label i belongs to code i.
	 * onCreate assigns both together or neither.
	 */
	private String[] ListSort = null; // 分类名列表
	private String[] CodeList = null; // 索书号列表

	/**
	 * Runs once per BuindSearchList call. Each time it builds a new adapter over the current
	 * listItem and sets the row click listener again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 检索信息
			TextView searchInfor = (TextView) findViewById(R.id.txtsearchinfor);
			searchInfor.setText("  " + SearchInfor);
			SimpleAdapter listItemAdapter = new SimpleAdapter(
					HotborrowActivily.this, listItem,// 数据源
					R.layout.requestlistitem,// ListItem的XML实现
					// 动态数组与ImageItem对应的子项
					new String[] { "ItemImage", "ItemTitle", "ItemText", "Itemkay" },
					// requestlistitem中对应的控件ID
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.Itemkay });
			ListView list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(listItemAdapter);

			// 设置列表监听
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the Itemkay value from the tapped row's map; String.valueOf turns a
					// missing value into the text "null".
					String strKay = String.valueOf(((HashMap<String, Object>) parent
							.getItemAtPosition(position)).get("Itemkay"));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("MainKay", strKay);
					intent.putExtra("tag", bundle);
					intent.setClass(HotborrowActivily.this,
							BookViewActivity.class);
					startActivity(intent);
				}
			});

			// Reached after a successful load and after a caught IOException or RuntimeException,
			// because the worker sends the message after its try block.
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotborrow);

		// Registered before any loading so that later failures reach the crash handler.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		// 检索结果列表
		BuindSearchList(1);
		TextView TiteCaption = (TextView) findViewById(R.id.titlecaption);
		TiteCaption.setText("借阅排行");

		ToolBar myTool = (ToolBar) super.findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);

		// 获取系统配置参数信息
		SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		// If no server host has been saved, this placeholder text becomes the host part of the
		// endpoint URL.
		String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
		String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
		try {
			IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(
					webaddress, IGdlisnetManager.class, getClassLoader());
			// Asks for the categories whose parent code is "1"; the JSON is parsed into one map
			// per category.
			String classNumberJson = iGdlisnetManager
					.getClassNumberByParent("1");
			if (ObjectUtils.isNotEmpty(classNumberJson)) {
				List<Map<String, Object>> classNumberList = JsonToListUtils
						.getList(classNumberJson);
				List<String> nameList = new ArrayList<String>();
				List<String> codeList = new ArrayList<String>();
				for (Map<String, Object> classNumberMap : classNumberList) {
					// Strips bold tags from the name and appends the call number in full-width
					// parentheses, so the name "<B>X</B>" with code "A" becomes "X（A）".
					nameList.add(String.valueOf(classNumberMap.get("分类名"))
							.replace("<B>", "").replace("</B>", "")
							+ "（"
							+ String.valueOf(classNumberMap.get("索书号"))
							+ "）");
					codeList.add(String.valueOf(classNumberMap.get("索书号")));
				}
				// If the lists come back empty, ListSort and CodeList keep their previous values.
				if (ObjectUtils.isNotEmpty(nameList)
						&& ObjectUtils.isNotEmpty(codeList)) {
					ListSort = new String[nameList.size()];
					// toArray fills the presized array and returns it, so ListSort ends up with
					// exactly nameList.size() entries.
					ListSort = nameList.toArray(ListSort);
					CodeList = new String[codeList.size()];
					CodeList = codeList.toArray(CodeList);
				}
			}
		} catch (Exception e) {
			// Any failure while loading categories is shown in a dialog, and the rest of onCreate
			// still wires the buttons.
			Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), HotborrowActivily.this);
		}
		// 选择分类号
		Button btnHotSort = (Button) findViewById(R.id.btnhotsortbutton);
		btnHotSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(HotborrowActivily.this)
						.setTitle("选择分类号")
						.setItems(ListSort,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Choosing a category filters later loads by its code and
										// restarts from page 1.
										strType = CodeList[which];
										PageIndex = 1;
										BuindSearchList(1);
										Toast.makeText(
												HotborrowActivily.this,
												"索引:" + String.valueOf(which)
														+ "分类名:"
														+ ListSort[which],
												Toast.LENGTH_LONG).show();
									}
								}).show();
			}
		});
		// 刷新
		Button refreshButton = (Button) findViewById(R.id.buttonNewbookRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh always reloads page 1 and keeps the chosen category.
				BuindSearchList(1);
			}
		});
		// 回首页
		Button buttonexpiredhome = (Button) findViewById(R.id.buttonNewbookHome);
		buttonexpiredhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HotborrowActivily.this, MyLibraryActivity.class);
				startActivity(intent);
			}
		});

		// 添加点击
		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the order of MainMenu and ItemImg.
				switch (position) {
				case 0: // 第一页
					PageIndex = 1;
					BuindSearchList(PageIndex);
					break;
				case 1: // 上一页
					if (PageIndex <= 1) {
						Toast.makeText(HotborrowActivily.this, "已经是第一页了 :-)",
								Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex - 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 2: // 下一页
					// When PageCount is 0, for example after a failed load, Math.max keeps
					// PageIndex at 1 and only the toast is shown.
					if (PageIndex >= PageCount) {
						PageIndex = Math.max(PageCount, 1);
						Toast.makeText(HotborrowActivily.this, "已经是最后一页了 :-)",
								Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex + 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 3: // 最后一页
					// Jumps to PageCount, or to page 1 when no page count is known yet.
					PageIndex = Math.max(PageCount, 1);
					BuindSearchList(PageIndex);
					break;
				case 4: // 返回
					finish();
					break;
				default:
					break;
				}

			}
		});

	}

	// 绑定检索结果列表
	private void BuindSearchList(final int Page) {
		// Set before the thread starts because the worker reads the PageIndex field, not the Page
		// parameter.
		PageIndex = Page;
		// Indeterminate and not cancelable, so the screen stays blocked until handler dismisses
		// it.
		progressDialog = ProgressDialog.show(HotborrowActivily.this, null,
				"数据加载中,请等待...", true, false);

		Thread t = new Thread((new Runnable() {
			public void run() {
				// 获取系统配置参数信息
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number
						+ "/api/opac/IGdlisnet.sapi";
				//创建ListItem
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(
							webaddress, IGdlisnetManager.class, getClassLoader());
					//获取借阅排行JSON串
					String borrowRankJson = iGdlisnetManager.getBookLoansRanking(
							(PageIndex - 1) * 10, 10, strType);
					Map<String, Object> borrowRankMap = JsonToListUtils
							.getMap(borrowRankJson);
					// The pagination value is turned back into a string and parsed again as its
					// own map.
					String pagationString = String.valueOf(borrowRankMap
							.get("pagination"));
					//获取分页信息Map
					Map<String, Object> pagationMap = JsonToListUtils
							.getMap(pagationString);
					//总页数
					PageCount = (ObjectUtils.isNotEmpty(pagationMap
							.get("totalPage")) ? Integer.parseInt(String.valueOf(pagationMap.get("totalPage"))) : 0);
					//总记录数
					Integer totalCount = (ObjectUtils.isNotEmpty(pagationMap
							.get("totalRecord")) ? Integer.parseInt(String.valueOf(pagationMap.get("totalRecord"))) : 0);
					//显示页面信息
					SearchInfor = "记录数:" + totalCount + "  页数:"
							+ PageCount + "  当前第" + PageIndex + "页";
					//获取具体的图书信息
					String itemsString = String.valueOf(borrowRankMap
							.get("items"));
					if (ObjectUtils.isNotEmpty(itemsString)) {
						List<Map<String, Object>> items = JsonToListUtils
								.getList(itemsString);
						
						for (Map<String, Object> bookTrendMap : items) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Every row gets the same icon.
							map.put("ItemImage", R.drawable.mm_submenu_normal);// 图像资源的ID
							map.put("ItemTitle", bookTrendMap.get("题名"));
							// Builds a multi-line subtitle from whichever fields are present; an
							// author "A" with 5 loans gives "责任者:A\n\r外借次数:5".
							String strSubject = "";
							if (ObjectUtils.isNotEmpty(bookTrendMap.get("责任者"))) {
								strSubject = "责任者:"
										+ bookTrendMap.get("责任者");
							}
							if (ObjectUtils.isNotEmpty(bookTrendMap.get("出版者"))) {
								strSubject += "\n\r出版者:"
										+ String.valueOf(bookTrendMap
												.get("出版者"));
							}
							if (ObjectUtils.isNotEmpty(bookTrendMap.get("外借次数"))) {
								strSubject += "\n\r外借次数:"
										+ String.valueOf(bookTrendMap
												.get("外借次数"));
							}
							map.put("ItemText", strSubject);
							// Stores 主键码 under Itemkay; the row click passes it to
							// BookViewActivity as MainKay.
							map.put("Itemkay", bookTrendMap.get("主键码"));
							listItem.add(map);
						}
					}
				} catch (IOException e) {
					Systeminformation.showDilog("错误",
							"错误信息:" + e.getMessage(),
							HotborrowActivily.this);
					e.printStackTrace();
				} catch (RuntimeException e) {
					Systeminformation.showDilog("错误",
							"错误信息:" + e.getMessage(),
							HotborrowActivily.this);
					e.printStackTrace();
				}
				// Sent even after a caught failure, so the progress dialog is always dismissed.
				handler.sendEmptyMessage(0);
			}
		}));
		t.start();
	}
}
