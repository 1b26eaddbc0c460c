/*
 * Shows a paged ranking of books by score from a library web service, with an optional filter by
 * class code. onCreate sets up the toolbar, loads page 1 through BuindSearchList, then fetches
 * top-level classes to fill ListSort and CodeList for the class dialog. BuindSearchList fetches on
 * a worker thread, fills listItem, PageCount and SearchInfor, then messages handler, which binds
 * the list on the main thread and closes the progress dialog. PageIndex, PageCount, strType and
 * listItem are shared between the UI listeners, the worker thread and handler. Tapping a row opens
 * BookViewActivity with that row's book id.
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotGradeActivity extends Activity {
	private ProgressDialog progressDialog;
	private String SearchInfor;
	/**
	 * Replaced with a new list on every load and used by handler as the adapter data; each map has
	 * the keys ItemImage, ItemTitle, ItemText and Itemkay.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * One-based current page; BuindSearchList overwrites it with its argument before fetching.
	 */
	private int PageIndex = 1;
	/**
	 * Total pages from the latest response; it stays 0 until a response reports totalPage, which
	 * is why the navigation cases use Math.max(PageCount, 1).
	 */
	private int PageCount = 0;
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	/**
	 * Null until a class is picked, which means no filter; once set it stays for refresh and
	 * paging.
	 */
	String strType = null;// 分类系部
	/**
	 * ListSort and CodeList are parallel arrays: the dialog's index selects the label from one and
	 * the code from the other, and both stay null unless the class list loads.
	 */
	private String[] ListSort = null;// 分类
	private String[] CodeList = null;// 分类代码
	// 菜单资源
	public static int[] ItemImg = { android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_alert };

	/**
	 * Positions match ItemImg and the switch cases 0 to 4 in the toolbar listener, so reordering
	 * either array means changing the switch.
	 */
	public static String[] MainMenu = { "第一页", "上一页", "下一页", "最后一页", "返回" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotborrow);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		TextView TiteCaption = (TextView) findViewById(R.id.titlecaption);
		TiteCaption.setText("评分排行");
		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);
		// This first load runs before the class list is fetched, with strType still null, so it is
		// unfiltered.
		BuindSearchList(1);
		SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		String number = mShared.getString(KEY_NUMBER,"请填写服务器地址");
		String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
		
		// 获取分类列表，将 分类名（索书号） 显示到下拉选单
		try {
			IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, this.getClassLoader());
			// Requests the child classes under parent "1".
			String classNumberJson = iGdlisnetManager.getClassNumberByParent("1");
			if (ObjectUtils.isNotEmpty(classNumberJson)) {
				List<Map<String, Object>> classNumberList = JsonToListUtils.getList(classNumberJson);
                List<String> nameList = new ArrayList<String>();
                List<String> codeList = new ArrayList<String>();
			    for(Map<String, Object> classNumberMap : classNumberList){
			        // Strips bold tags and appends the call number; for example
			        // "<B>Literature</B>" with call number "I" becomes "Literature（I）".
			        nameList.add(String.valueOf(classNumberMap.get("分类名")).replace("<B>","").replace("</B>","") + "（" + String.valueOf(classNumberMap.get("索书号")) + "）");
			        codeList.add(String.valueOf(classNumberMap.get("索书号")));
			    }
			    // The arrays are assigned only when both lists are non-empty, so an empty reply
			    // leaves them null.
			    if(ObjectUtils.isNotEmpty(nameList)&&ObjectUtils.isNotEmpty(codeList)){
			        ListSort = new String[nameList.size()];
			        ListSort = nameList.toArray(ListSort);
			        CodeList = new String[codeList.size()];
			        CodeList = codeList.toArray(CodeList);
			      }
			   } 
			} catch (Exception e) {
			// 加载失败时分类列表保持为空
			Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), HotGradeActivity.this);
		   }
        
		Button btnHotSort = (Button) findViewById(R.id.btnhotsortbutton);
		btnHotSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(HotGradeActivity.this)
				.setTitle("选择分类号")
				.setItems(
				ListSort,
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				// The chosen code becomes the filter and the ranking restarts at page 1.
				strType = CodeList[which];
				PageIndex = 1;
				BuindSearchList(1);
                Toast.makeText(HotGradeActivity.this,"索引:" + String.valueOf(which) + "分类名:" + ListSort[which],Toast.LENGTH_LONG).show();
				}
			    }).show();
			}
		});
		// 获取一个按钮对象,作为当前页刷新按钮
		Button refreshButton = (Button) findViewById(R.id.buttonNewbookRefresh);
		// 设置这个按钮的监听器
		refreshButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This reloads from the first page.
			BuindSearchList(1);
			}
		});
		// 获取一个按钮对象,作为回首页
		Button buttonexpiredhome = (Button) findViewById(R.id.buttonNewbookHome);
		// 设置这个按钮的监听器
		buttonexpiredhome.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(HotGradeActivity.this, MyLibraryActivity.class);
		startActivity(intent);
			}
		});
		// 菜单监听
		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:
					PageIndex = 1;
					BuindSearchList(PageIndex);
					break;
				case 1:
					// Page 1 is the floor; going back from it only shows a toast.
					if (PageIndex <= 1) {
						Toast.makeText(HotGradeActivity.this, "已经是第一页了 :-)",Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex - 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 2:
					// At or past the last page, PageIndex is clamped to PageCount (at least 1) and
					// nothing is reloaded.
					if (PageIndex >= PageCount) {
					PageIndex = Math.max(PageCount, 1);
					Toast.makeText(HotGradeActivity.this, "已经是最后一页了 :-)",Toast.LENGTH_LONG).show();
					} else {
					PageIndex = PageIndex + 1;
					BuindSearchList(PageIndex);
				}
					break;
				case 3:
					// Jumps to the reported last page, or to page 1 when no count is known yet.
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

	@SuppressWarnings("unchecked")
	private void BuindSearchList(final int Page) {
		// Set before the thread starts because the worker computes its offset from the field, not
		// from Page.
		PageIndex = Page;
		// Modal and not cancelable; only handler dismisses it.
		progressDialog = ProgressDialog.show(HotGradeActivity.this, null,"数据加载中,请等待...", true, false);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				String number = mShared.getString(KEY_NUMBER,"请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				// A new list, so rows from the previous page are never shown again.
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, HotGradeActivity.this.getClassLoader());
					// The offset comes from the PageIndex field, set from Page above, with 10
					// rows per page. For example, page 3 requests offset 20, which is records 21
					// to 30. strType filters by class code, and null means no class was chosen.
					String hotScoreJson = iGdlisnetManager.getBookScoreRanking((PageIndex-1)*10, 10, "total", strType);
					Map<String, Object> hotScoreMap= JsonToListUtils.getMap(hotScoreJson);
					String pagationString = String.valueOf(hotScoreMap.get("pagination"));
					Map<String, Object> pagationMap= JsonToListUtils.getMap(pagationString);
					// A missing or empty totalPage gives 0, and the same rule applies to
					// totalRecord.
					PageCount =ObjectUtils.isNotEmpty(pagationMap.get("totalPage"))? Integer.parseInt(String.valueOf(pagationMap.get("totalPage"))):0;
					Integer totalCount =ObjectUtils.isNotEmpty(pagationMap.get("totalRecord"))? Integer.parseInt(String.valueOf(pagationMap.get("totalRecord"))):0;
					// For example, 25 records on 3 pages while viewing page 2 gives "记录数:25  页数:3
					// 当前第2页".
					SearchInfor = "记录数:"+ totalCount	+ "  页数:"+ PageCount + "  当前第"+ PageIndex + "页";// 输出搜索报告
					String itemsString = String.valueOf(hotScoreMap.get("items"));
					if (ObjectUtils.isNotEmpty(itemsString)) {
					List<Map<String, Object>> items = JsonToListUtils.getList(itemsString);
					for(Map<String, Object> hotScoreTempMap : items){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemImage", R.drawable.mm_submenu_normal);
						// Each ranked item holds only DOC_ID, so a second call per row fetches the
						// details; a full page of 10 rows means 11 service calls.
						long bookId = Long.parseLong(String.valueOf(hotScoreTempMap.get("DOC_ID")));
						String bookInfoJson = iGdlisnetManager.getBookInforByMainKey(bookId);
						// Rows whose detail reply is empty are not added, so a page can show fewer
						// than 10 rows.
						if (ObjectUtils.isNotEmpty(bookInfoJson)) {
							Map<String, Object> bookMap= JsonToListUtils.getMap(bookInfoJson);
						map.put("ItemImage", R.drawable.mm_submenu_normal);
						map.put("ItemTitle", bookMap.get("题名2"));
						String strSubject = "";
						// Each present field is added on its own line with a "\n\r" prefix, and
						// empty ones are left out, so ItemText may be an empty string.
						if (ObjectUtils.isNotEmpty(bookMap.get("责任者2"))) {strSubject += "\n\r责任者:"+ bookMap.get("责任者2"); }
						if (ObjectUtils.isNotEmpty(bookMap.get("出版者2"))) {strSubject += "\n\r出版者:"+ bookMap.get("出版者2"); }
						if (ObjectUtils.isNotEmpty(bookMap.get("SCORE"))) {strSubject += "\n\r总评分:"+ bookMap.get("SCORE"); }
						map.put("ItemText", strSubject);
						// Stores the book id under Itemkay; the row click listener reads it back
						// from here.
						map.put("Itemkay", bookId);
						listItem.add(map);
					 }
					}
					}
				} catch (IOException e) {
				Systeminformation.showDilog("错误","错误信息:" + e.getMessage(), HotGradeActivity.this);
					e.printStackTrace();
				} catch (SQLException e) {
					Systeminformation.showDilog("错误","错误信息:" + e.getMessage(), HotGradeActivity.this);
					e.printStackTrace();
				}
				// Sent after success and after a caught IOException or SQLException, so in those
				// cases the dialog closes and whatever rows were gathered are shown.
				handler.sendEmptyMessage(0);

			}
		});
		t.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextView txtNewSearchInfor = (TextView) findViewById(R.id.txtsearchinfor);
			txtNewSearchInfor.setText("  " + SearchInfor);
			// A new adapter is built for each load from the listItem filled by the worker.
			SimpleAdapter listItemAdapter = new SimpleAdapter(
					HotGradeActivity.this,
					listItem,// 数据源
					R.layout.requestlistitem,// ListItem的XML实现
					// 动态数组与ListItem对应的子项
					new String[] { "ItemImage", "ItemTitle", "ItemText","Itemkay" },
					// ListItem的XML文件里面的控件ID
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
							R.id.Itemkay });
			final ListView listview = (ListView) findViewById(R.id.listView1);
			listview.setAdapter(listItemAdapter);
			// 添加点击事件
			listview.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Turns the stored long id back into text, which BookViewActivity receives as
				// "MainKay" inside the bundle under "tag".
				String strKay = String.valueOf(map.get("Itemkay"));
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("MainKay", strKay);
				intent.putExtra("tag", bundle);
				intent.setClass(HotGradeActivity.this,BookViewActivity.class);
				startActivity(intent);
				}
			});
			// Closes the dialog opened by the matching BuindSearchList call.
			progressDialog.dismiss();
		}
	};
}
