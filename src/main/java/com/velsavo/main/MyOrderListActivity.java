/*
 * Shows one user's reservation list ten rows per page, fetched through the same IGdlisnet client
 * used by the main screen. onCreate reads its inputs from a Bundle under "tag" and loads page 1.
 * The toolbar changes PageIndex and reloads. Each load runs on a new thread that replaces listItem
 * and sets PageCount from the response, then messages the handler. On the UI thread the handler
 * binds listItem to the ListView, dismisses the progress dialog and opens BookInfoActivity with a
 * row's key.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
 * 我的预约列表
 *
 */
public class MyOrderListActivity extends Activity {
	/** 定义页面公用参数 */
	private String selectkeyword;
	/**
	 * The only input passed to the order-list API call.
	 */
	private String keywords;
	private String orderNo = null;
	private String selectDBCode;

	/** 定义文件保存名称 */
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";// 服务器地址
	/**
	 * Replaced by a new list on each load, on the worker thread; the handler binds whichever list
	 * is current.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * One-based page number, read by the worker to compute the record offset.
	 */
	private int PageIndex = 1;
	/**
	 * Zero until a response carries totalPage.
	 */
	private int PageCount = 0;// 页数
	String strType = "ALL";
	/** 自定义九宫格内容 */
	public static int[] ItemImg = { android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_dialer, android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_alert };
	/**
	 * Toolbar position is the index here and selects the switch case below.
	 */
	public static String[] MainMenu = { "第一页", "上一页", "下一页", "最后一页", "返回" };
	private ProgressDialog progressDialog;

	/**
	 * 创建应用程序
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示主页面
		setContentView(R.layout.recommendsearchlist);
		 CrashHandler crashHandler = CrashHandler.getInstance();
		 // 注册crashHandler
		 crashHandler.init(this); 
		// 接收传递参数
		Bundle bundle = this.getIntent().getBundleExtra("tag");

		// Expects the launching intent to carry a Bundle extra under "tag".
		if (ObjectUtils.isNotEmpty(bundle.getString("selectDBCode"))) {
			selectDBCode = bundle.getString("selectDBCode");
		}
		if (ObjectUtils.isNotEmpty(bundle.getString("selectkeyword"))) {
			selectkeyword = bundle.getString("selectkeyword");
		}

		if (ObjectUtils.isNotEmpty(bundle.getString("orderNo"))) {
			orderNo = bundle.getString("orderNo");
		}
		keywords = bundle.getString("keywords");
		Log.i("参数", "接收到用户名:" + selectDBCode);
		Log.i("参数", "接收到密码:" + selectkeyword);
		Log.i("参数", "接收到账号类型:" + keywords);
		BuindSearchList(PageIndex);
		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);

		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				switch (position) {
				case 0:
					// 第一页
					PageIndex = 1;
					BuindSearchList(PageIndex);

					break;
				case 1:
					// 上一页
					if (PageIndex <= 1) {
						Toast.makeText(MyOrderListActivity.this, "已经是第一页了 :-)", Toast.LENGTH_LONG).show();
					} else {
						PageIndex--;
						BuindSearchList(PageIndex);
					}
					break;
				case 2:
					// 下一页
					if (PageIndex >= PageCount) {
						PageIndex = Math.max(PageCount, 1);
						Toast.makeText(MyOrderListActivity.this, "已经是最后一页了 :-)", Toast.LENGTH_LONG).show();
					} else {
						PageIndex++;
						BuindSearchList(PageIndex);
					}
					break;
				case 3:// 最后一页
					// With PageCount 0 this reloads page 1.
					PageIndex = Math.max(PageCount, 1);
					BuindSearchList(PageIndex);
					break;
				case 4:
					// 返回
					finish();
					break;
				}
			}
		});
	}

	/**
	 * 绑定预约列表
	 */
	private void BuindSearchList(int Page) {
		// Dismissed only in the handler, which runs after every load, including a failed one.
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true, false);
		// 启动线程（因为网络，匿名类）
		Thread t = new Thread(new Runnable() {
			// The address is re-read on every load, so a change in settings takes effect on the
			// next page turn.
			public void run() {
				// 获取服务器地址
				String number = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE).getString(KEY_NUMBER, "请填写服务器地址");

				// 调用底层api
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";// 远程服务地址

				Log.i("参数2", "接收到密码:" + selectkeyword);
				Log.i("参数2", "接收到账号类型:" + keywords);
				Log.i("参数2", "接收到用户名:" + selectDBCode);
				Log.i("页号", String.valueOf(PageIndex));
				// 生成动态数组，加入数据
				listItem = new ArrayList<HashMap<String, Object>>();
				try {

					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, getClassLoader());
					// Offset is (PageIndex - 1) * 10 with page size 10; page 3 asks for records
					// from offset 20.
					String resultString = iGdlisnetManager.getOrderListByOrderId(1, (PageIndex - 1) * 10, 10, null, keywords);
					if (ObjectUtils.isNotEmpty(resultString)) {

						Map<String, Object> orderListMap = JsonToListUtils.getMap(resultString);
						// The pagination object comes back as a value that is turned into a string
						// and parsed again as its own JSON map.
						String pagationString = String.valueOf(orderListMap.get("pagination"));
						Map<String, Object> pagationMap = JsonToListUtils.getMap(pagationString);
						// A missing totalPage yields 0, which makes "next" and "last" land on page
						// 1.
						PageCount = ObjectUtils.isNotEmpty(pagationMap.get("totalPage")) ? Integer.parseInt(String.valueOf(pagationMap.get("totalPage")))
								: 0;
						Integer totalNum = ObjectUtils.isNotEmpty(pagationMap.get("totalRecord")) ? Integer.parseInt(String.valueOf(pagationMap
								.get("totalRecord"))) : 0;

						String itemsString = String.valueOf(orderListMap.get("items"));
						if (ObjectUtils.isNotEmpty(itemsString)) {

							List<Map<String, Object>> items = JsonToListUtils.getList(itemsString);
							// Each row combines a fixed icon, the title, a multi-line summary and
							// the record key.
							for (Map<String, Object> orderMap : items) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemImage", R.drawable.mm_submenu_normal);
								map.put("ItemTitle", orderMap.get("题名"));
								// Only non-empty fields are added, each after "\n\r" except the
								// title. With only title X and publisher Y the text is
								// "题名:X\n\r出版者:Y"; without a title it starts with "\n\r".
								String strSubject = "";
								if (ObjectUtils.isNotEmpty(orderMap.get("题名"))) {
									strSubject = strSubject + "题名:" + String.valueOf(orderMap.get("题名"));
								}
								if (ObjectUtils.isNotEmpty(orderMap.get("责任者"))) {
									strSubject = strSubject + "\n\r" + "责任者:" + String.valueOf(orderMap.get("责任者"));
								}
								if (ObjectUtils.isNotEmpty(orderMap.get("出版者"))) {
									strSubject = strSubject + "\n\r" + "出版者:" + String.valueOf(orderMap.get("出版者"));
								}
								if (ObjectUtils.isNotEmpty(orderMap.get("出版日期"))) {
									strSubject = strSubject + "\n\r" + "出版日期:" + String.valueOf(orderMap.get("出版日期"));
								}
								map.put("ItemText", strSubject);
								// The key carried to BookInfoActivity when the row is tapped.
								map.put("Itemkay", orderMap.get("键码"));
								listItem.add(map);
							}
						}

					}
				} catch (Exception e) {
					// After the error is reported, the code still falls through to notify the
					// handler, so any rows added before the failure are still bound.
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), MyOrderListActivity.this);
					e.printStackTrace();
				}
				// 通知主线程刷新列表
				handler.sendEmptyMessage(0);
			}
		});
		// 开启线程
		t.start();
	}

	/**
	 * 消息处理函数
	 */
	private Handler handler = new Handler() {
		// Builds a new adapter and click listener on every load, so the list always shows the
		// latest listItem.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 生成适配器的Item和动态数组对应的元素
			SimpleAdapter listItemAdapter = new SimpleAdapter(MyOrderListActivity.this, listItem, R.layout.requestlistitem, // ListItem的XML实现
					new String[] { "ItemImage", "ItemTitle", "ItemText", "Itemkay" }, new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.Itemkay });
			ListView list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					HashMap<String, Object> hashmap = (HashMap<String, Object>) arg0.getItemAtPosition(position); // 获取选中项
					// A row without a key yields the text "null".
					String strKay = String.valueOf(hashmap.get("Itemkay"));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Passed in a Bundle under "tag", the same convention this activity reads in
					// onCreate.
					bundle.putString("MainKay", strKay);

					Log.i("zhujian", strKay);
					intent.putExtra("tag", bundle);

					// 跳转到BookInfoActivity
					intent.setClass(MyOrderListActivity.this, BookInfoActivity.class);
					startActivity(intent);

				}

			});

			// Closes the dialog opened by the BuindSearchList call that led to this message.
			progressDialog.dismiss();
		}
	};
}
