/*
 * Shows a paged ranking of books by browse count, ten per page, fetched from a library server and
 * optionally filtered by a class code the user picks from a dialog. onCreate reads the server host
 * from shared preferences, loads the class list into the parallel ListSort and CodeList arrays,
 * and wires up the toolbar and buttons. Every page change goes through BuindSearchList. It fetches
 * and parses one page on a worker thread into listItem, PageCount and SearchInfor, then posts to
 * handler. The handler binds listItem to the ListView and dismisses the progress dialog; tapping a
 * row opens BookViewActivity with that row's key.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览排行页
 * 
 */
public class HotBrowseActivity extends Activity {

	/**
	 * Preference file and key holding the server host, read both in onCreate and on every page
	 * load.
	 */
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";

	/**
	 * Parallel to MainMenu: index 0 to 4 are first, previous, next, last and back, matching the
	 * switch cases in the toolbar click listener.
	 */
	public static int[] ItemImg = new int[] { android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_alert, };

	public static String[] MainMenu = new String[] { "第一页", "上一页", "下一页",
			"最后一页", "返回" };
	ArrayList<HashMap<String, Object>> listItem = null;

	private String SearchInfor;// 所获搜索信息
	private ProgressDialog progressDialog; // 进度条对话框
	/**
	 * PageIndex is 1-based; PageCount stays 0 until a response carries totalPage.
	 */
	private int PageIndex = 1;
	private int PageCount = 0;
	/**
	 * Class code sent with each ranking request; it is null until the user picks a class, so the
	 * first loads go out with null.
	 */
	String strType = null;

	/**
	 * ListSort holds display names and CodeList holds codes at the same indexes, so a dialog
	 * choice at index which maps to CodeList[which].
	 */
	private String[] ListSort = null;
	private String[] CodeList = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotborrow);

		// 注册全局错误捕获
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		TextView TiteCaption = (TextView) findViewById(R.id.titlecaption);
		TiteCaption.setText("浏览排行");

		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);
		// The first page is requested before the class list below is fetched, so it uses the
		// initial null strType.
		BuindSearchList(1);

		// 读取当前的服务器地址
		SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
		String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";

		// 运行分类列表
		try {
			// This class-list request runs directly on the thread executing onCreate, not on a
			// worker thread.
			IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(
					webaddress, IGdlisnetManager.class, this.getClassLoader());
			String classNumberJson = iGdlisnetManager
					.getClassNumberByParent("1");
			// 判断有无记录
			if (ObjectUtils.isNotEmpty(classNumberJson)) {
				List<Map<String, Object>> classNumberList = JsonToListUtils
						.getList(classNumberJson);

				List<String> nameList = new ArrayList<String>();
				List<String> codeList = new ArrayList<String>();

				for (Map<String, Object> classNumberMap : classNumberList) {
					// Bold tags are stripped from the class name and the code is appended in
					// full-width brackets, so "<B>Literature</B>" with code "I" becomes
					// "Literature（I）".
					nameList.add(String
							.valueOf(classNumberMap.get("分类名")).replace("<B>", "")
							.replace("</B>", "")
							+ "（"
							+ String.valueOf(classNumberMap.get("索书号"))
							+ "）");
					codeList.add(String.valueOf(classNumberMap.get("索书号")));
				}

				// The arrays are assigned only when both lists are non-empty; otherwise ListSort
				// and CodeList stay null.
				if (ObjectUtils.isNotEmpty(nameList)
						&& ObjectUtils.isNotEmpty(codeList)) {
					ListSort = new String[nameList.size()];
					ListSort = nameList.toArray(ListSort);
					CodeList = new String[codeList.size()];
					CodeList = codeList.toArray(CodeList);
				}
			}
		} catch (Exception e) {
			// A failure here only shows a dialog; onCreate goes on and still wires the buttons
			// below.
			Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), HotBrowseActivity.this);
		}

		Button btnHotSort = (Button) findViewById(R.id.btnhotsortbutton);
		btnHotSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HotBrowseActivity.this)
				// 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
						.setTitle("选择分类号")
						// 设置Title的内容
						// 设置一个ListItem，第一个参数为Item的内容，第二个参数是当Item被点击后触发的事件
						.setItems(ListSort,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										strType = CodeList[which];
										// Picking a class restarts paging at page 1, because the
										// old page count no longer applies.
										PageIndex = 1;
										BuindSearchList(PageIndex);
										Toast.makeText(
												HotBrowseActivity.this,
												"索引:" + String.valueOf(which)
														+ "分类名:"
														+ ListSort[which],
												Toast.LENGTH_LONG).show();
									}
								})
						// 调用show()方法将这个对话框显示出来
						.show();
			}
		});

		// 刷新
		Button refreshButton = (Button) findViewById(R.id.buttonNewbookRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh always reloads page 1 with the current strType.
				BuindSearchList(1);
			}
		});

		// 首页
		Button buttonexpiredhome = (Button) findViewById(R.id.buttonNewbookHome);
		buttonexpiredhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HotBrowseActivity.this, MyLibraryActivity.class);
				startActivity(intent);
			}
		});

		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					PageIndex = 1;
					BuindSearchList(PageIndex);
					break;
				case 1:
					if (PageIndex > 1) {
						PageIndex = PageIndex - 1;
						BuindSearchList(PageIndex);
					} else {
						Toast.makeText(HotBrowseActivity.this, "已经是第一页了 :-)",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:

					// With PageCount 5 and PageIndex 5 nothing loads. With PageCount 0 (no
					// totalPage yet), PageIndex is set to 1 and no request is made.
					if (PageIndex >= PageCount) {
						PageIndex = Math.max(PageCount, 1);
						Toast.makeText(HotBrowseActivity.this, "已经是最后一页了 :-)",
								Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex + 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 3:
					// Math.max keeps the last-page jump at page 1 or later; with PageCount 0 it
					// loads page 1.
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

	/**
	 * 展示搜索结果
	 */
	private void BuindSearchList(int Page) {
		// PageIndex is set here before the thread starts, so the worker and the toolbar's next and
		// previous checks all see the requested page.
		PageIndex = Page;
		// The dialog is indeterminate and not cancelable; it is only closed by handleMessage.
		progressDialog = ProgressDialog.show(HotBrowseActivity.this, null,
				"数据加载中,请等待...", true, false);
		// The request page comes from the PageIndex field, set from Page above.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				// 读取当前的服务器地址
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				// A fresh list replaces the previous page's rows. If parsing fails partway, the
				// rows added so far are still shown.
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(
							webaddress, IGdlisnetManager.class, HotBrowseActivity.this.getClassLoader());
					String hotScanJson = iGdlisnetManager
							.getBookBrowseRanking((PageIndex - 1) * 10, 10,
									strType);

					Map<String, Object> hotScanMap = JsonToListUtils
							.getMap(hotScanJson);

					String pagationString = String.valueOf(hotScanMap
							.get("pagination"));
					Map<String, Object> pagationMap = JsonToListUtils
							.getMap(pagationString);

					// A missing totalPage or totalRecord is read as 0 rather than parsed.
					PageCount = ObjectUtils
							.isNotEmpty(pagationMap.get("totalPage")) ? Integer
							.parseInt(String.valueOf(pagationMap
									.get("totalPage"))) : 0;
					Integer totalCount = ObjectUtils
							.isNotEmpty(pagationMap.get("totalRecord")) ? Integer
							.parseInt(String.valueOf(pagationMap
									.get("totalRecord"))) : 0;

					SearchInfor = "记录数:" + totalCount + "  页数:"
							+ PageCount+ "  当前第" + PageIndex+ "页";

					String itemsString = String.valueOf(hotScanMap.get("items"));

					if (ObjectUtils.isNotEmpty(itemsString)) {
						List<Map<String, Object>> items = JsonToListUtils
								.getList(itemsString);

						for (Map<String, Object> hotScanTempMap : items) {
							// Each row map uses the keys that the SimpleAdapter in handleMessage
							// binds to the list item views.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("ItemImage", R.drawable.mm_submenu_normal);
							map.put("ItemTitle", hotScanTempMap.get("题名"));

							// Author, publisher and browse count are each added only when present,
							// separated by "\n\r", so a row with only a publisher shows just that
							// line.
							String strSubject = "";
							if (ObjectUtils.isNotEmpty(hotScanTempMap.get("责任者")))
								strSubject += "责任者:"
										+ hotScanTempMap.get("责任者");

							if (ObjectUtils.isNotEmpty(hotScanTempMap.get("出版者")))
								strSubject += "\n\r出版者:"
										+ String.valueOf(hotScanTempMap
												.get("出版者"));

							if (ObjectUtils.isNotEmpty(hotScanTempMap.get("浏览次数")))
								strSubject += "\n\r浏览次数:"
										+ String.valueOf(hotScanTempMap
												.get("浏览次数"));

							map.put("ItemText", strSubject);
							// The primary key is stored under "Itemkay" so the row click can pass
							// it on to BookViewActivity.
							map.put("Itemkay", hotScanTempMap.get("主键码"));
							listItem.add(map);
						}
					}

				} catch (Exception e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), HotBrowseActivity.this);
					e.printStackTrace();
				}

				// Sent whether or not an exception was caught, so handleMessage always runs and
				// the progress dialog is dismissed.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();
	}

	/**
	 * handleMessage runs on the main thread, where this Handler was created with the activity, so
	 * it can touch views that the worker thread must not touch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextView searchInfor = (TextView) findViewById(R.id.txtsearchinfor);
			searchInfor.setText("  " + SearchInfor);

			// The four keys map in order to the four view ids in the row layout.
			SimpleAdapter listItemAdapter = new SimpleAdapter(HotBrowseActivity.this,
					listItem, R.layout.requestlistitem,
					new String[] { "ItemImage", "ItemTitle", "ItemText", "Itemkay" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.Itemkay });

			// 添加并且显示
			ListView list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(listItemAdapter);
			// The click listener is set again on every load; it reads the key from the adapter's
			// row map at the clicked position.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String strKay = String.valueOf(((HashMap<String, String>) arg0
							.getItemAtPosition(arg2)).get("Itemkay"));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("MainKay", strKay);
					// The key travels inside a Bundle stored under the extra "tag", with the
					// bundle key "MainKay".
					intent.putExtra("tag", bundle);
					intent.setClass(HotBrowseActivity.this, BookViewActivity.class);
					startActivity(intent);
				}
			});

			// Closes the dialog most recently shown by BuindSearchList, whose reference is held in
			// the progressDialog field.
			progressDialog.dismiss();
		}
	};

}
