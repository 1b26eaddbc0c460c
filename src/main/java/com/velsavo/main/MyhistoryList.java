/*
 * Shows one page of the signed-in reader's circulation log between two dates passed in by the
 * caller, with a bottom toolbar for first, previous, next and last page and a back item. onCreate
 * reads the dates and starts the first load. Each load shows a blocking progress dialog, fetches
 * the page on a worker thread from a server whose host is kept in shared preferences, looks up
 * each record's book details, and fills the listItem and SearchInfor fields. The worker then posts
 * to handler, which binds the list on the main thread, wires taps to the book detail screen and
 * closes the dialog.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

/**
 * 我的借阅历史查询列表
 */


public class MyhistoryList extends Activity {

	/**
	 * Preference file name and key under which the server host is stored; the worker builds the
	 * service URL from the stored value.
	 */
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";

	// 图片封装为一个数组
	public static int[] ItemImg = {
			android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_alert };
	// 主菜单数组
	public static String[] MainMenu = { "第一页", "上一页", "下一页", "最后一页", "返回" };

	private ProgressDialog progressDialog;
	/**
	 * One-based page currently shown; the toolbar handlers change it before a reload, and the
	 * worker derives the request offset from it.
	 */
	private int PageIndex = 1;
	/**
	 * Total pages reported by the last response; it stays 0 until a response carries a totalPage
	 * value, and the next and last handlers clamp against it.
	 */
	private int PageCount = 0;
	private String SearchInfor;
	/**
	 * Rows for the adapter; the worker replaces this list at the start of each load, and handler
	 * binds whatever it holds when the message arrives.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	private String begintime;
	private String endtime;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broowhistory);
		// Any uncaught exception on any thread closes this screen before the exception is passed
		// on to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						MyhistoryList.this.finish();
						CrashHandler.getInstance().uncaughtException(thread, ex);
					}
				});

		// The starting intent must carry a bundle under "tag" with begintime and endtime strings;
		// without that bundle, getString is called on null and onCreate throws.
		Bundle bundle = getIntent().getBundleExtra("tag");
		begintime = bundle.getString("begintime");
		endtime = bundle.getString("endtime");
		
		Log.i("参数", "接收到开始时间:" + begintime);
		Log.i("参数", "接收到结束时间:" + endtime);
		
		TextView title=(TextView) findViewById(R.id.titlecaption);
		title.setText("流通日志");
		// The first load runs before the toolbar is set up, and it always shows page one.
		BuindSearchList(1);
		final ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);// 设置底部工具栏
		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position follows MainMenu: 0 is first, 1 previous, 2 next, 3 last and 4
				// back.
				switch (arg2) {
				case 0:
					PageIndex = 1;
					BuindSearchList(PageIndex);
					break;
				case 1:
					if (PageIndex <= 1) {
						Toast.makeText(MyhistoryList.this, "已经是第一页了 :-)",
								Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex - 1;
						BuindSearchList(PageIndex);
					}
					break;
				case 2:

					// At or past the last page no request is made, and PageIndex is pulled back to
					// PageCount, or to 1 when PageCount is 0; for example, with PageCount 0 and
					// PageIndex 1 it stays 1 and only the toast shows.
					if (PageIndex >= PageCount) {
						PageIndex = Math.max(PageCount, 1);
						Toast.makeText(MyhistoryList.this, "已经是最后一页了 :-)",
								Toast.LENGTH_LONG).show();
					} else {
						PageIndex = PageIndex + 1;
						BuindSearchList(PageIndex);
					}

					break;
				case 3:
					// Jumps to PageCount but never below 1, so an empty result still requests page
					// one.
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

	private void BuindSearchList(int Page){
		
		// The dialog is indeterminate and not cancelable, so the user cannot act until handler
		// dismisses it after the load.
		progressDialog = ProgressDialog.show(MyhistoryList.this, null,
				"数据加载中,请等待...", true, false); // ProgressDialog对象
		// 利用子线程加载数据
		Thread t = new Thread(new Runnable() {
			public void run() {
				// 连接远程服务器
				SharedPreferences mShared = MyhistoryList.this.getSharedPreferences(
						SHARED_MAIN, MODE_PRIVATE);
				// The stored value is the host that is placed between the scheme and the fixed
				// service path.
				String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number
						+ "/api/opac/IGdlisnet.sapi";
				// A fresh list is made for each load, so a request that fails early leaves it
				// empty and the screen shows no rows.
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(
							webaddress, IGdlisnetManager.class,
							getClassLoader());
					// The reader identity comes from the userid value stored by MyLibraryActivity;
					// if that value is missing this throws, and the catch below reports it.
					String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();

					Date bDate=DateUtils.parseStringToDate(begintime);
					Date eDate=DateUtils.parseStringToDate(endtime);
	            	  System.out.println("1111"+DateUtils.DateToString(bDate));

					// Requests 10 records starting at (PageIndex - 1) * 10, so page 3 gives offset
					// 20. The two dates are cut to the first ten characters of their formatted
					// form, the results are sorted descending by the processing-time field, and
					// only the four operation codes J, H, X and Y are included.
					String resultJson = iGdlisnetManager.getCirculationLog(
							readerBarCode, (PageIndex - 1) * 10, 10,DateUtils.DateToString(bDate).substring(0, 10),DateUtils.DateToString(eDate).substring(0, 10), "处理时间",
							"desc",new String[]{"J","H","X","Y"});
	                if (ObjectUtils.isNotEmpty(resultJson)) {
	                	
	                    Map<String, Object> circulationLogMap = JsonToListUtils
	                            .getMap(resultJson);
	                    
	                    String pagationString = String.valueOf(circulationLogMap
	                            .get("pagination"));
	                    
	                    Map<String, Object> pagationMap = JsonToListUtils
	                            .getMap(pagationString);
	                    // Both counts fall back to 0 when the pagination map lacks them; a
	                    // non-numeric value throws NumberFormatException into the catch.
	                    PageCount = ObjectUtils.isNotEmpty(pagationMap
	                            .get("totalPage")) ? Integer
	                            .parseInt(String.valueOf(pagationMap
	                                    .get("totalPage"))) : 0;
	                    Integer totalCount = ObjectUtils.isNotEmpty(pagationMap
	                            .get("totalRecord")) ? Integer
	                            .parseInt(String.valueOf(pagationMap
	                                    .get("totalRecord"))) : 0;
	                                    
	                    // Built here but read only by handler when it fills the summary line.
	                    SearchInfor="记录数:"+totalCount+"  页数:"+PageCount+"  当前第"+PageIndex+"页";
	                    
	                    String itemsString = String.valueOf(circulationLogMap
	                            .get("items"));
	                    
	                    if (ObjectUtils.isNotEmpty(itemsString)) {
	                        List<Map<String, Object>> items = JsonToListUtils
	                                .getList(itemsString);
	                        for (Map<String, Object> itemMap : items) {
	                        	
	                            HashMap<String, Object> map = new HashMap<String, Object>();
	                            map.put("ItemImage", R.drawable.mm_submenu_normal);
	                            
	                            // Each log record's primary key is parsed as a long and used
	                            // twice: to fetch the book's details with one extra server call
	                            // per row, and as the row key passed on to the detail screen.
	                            Long bookId=Long.parseLong(String
	                                            .valueOf(itemMap.get("主键码")));
	                            
	                            String bookJsonString=iGdlisnetManager.getBookInforByMainKey(bookId);
	                            
	                            Map<String, Object> bookMap = JsonToListUtils
	    	                            .getMap(bookJsonString);
	                            
	                            // The detail text gets one line for each field present, and each
	                            // later line is preceded by a "\n\r" separator; when the author is
	                            // absent, the text begins with that separator.
	                            String strSubject="";
	                            map.put("ItemTitle",bookMap.get("题名2"));
	                            
	                            if(ObjectUtils.isNotEmpty(bookMap.get("责任者2"))){
	                            	strSubject="责任者:"+bookMap.get("责任者2");
	                            }
	                            
	                            if(ObjectUtils.isNotEmpty(bookMap.get("出版者2"))){
	                            	strSubject=strSubject+"\n\r出版者:"+String.valueOf(bookMap.get("出版者2"));
	                            }
	                            
	                            if(ObjectUtils.isNotEmpty(itemMap.get("条形码"))){
	                            	strSubject=strSubject+"\n\r条形码:"+String.valueOf(itemMap.get("条形码"));
	                            }
	                            
	                            if(ObjectUtils.isNotEmpty(itemMap.get("处理时间"))){
	                            	// The processing time is parsed as a long and turned into a
	                            	// Date before formatting, so a non-numeric value aborts the
	                            	// whole page through the catch.
	                            	Date date=DateUtils.longToDate(Long
	                            			.parseLong(String
	                            					.valueOf(itemMap.get("处理时间")))
	                                                );
	                            	strSubject=strSubject+"\n\r处理时间:"+DateUtils.DateToString(date);
	                            }
	                            
	                            // The operation code is mapped to a label. A code outside J, H, X
	                            // and Y leaves the label empty, but the label line is still
	                            // appended.
	                            String ctype=String.valueOf(itemMap.get("操作类型")); //处理类型
	                            String types="";
                            	if(ctype.equals("J"))
                            	{
                            		types="借书";
                            	}
                            	if(ctype.equals("H"))
                            	{
                            		types="还书";
                            	}
                            	if(ctype.equals("X"))
                            	{
                            		types="续借";
                            	}
                            	if(ctype.equals("Y"))
                            	{
                            		types="预约";
                            	}
	                           
	                            if(ctype !=null){
	                            	strSubject=strSubject+"\n\r操作类型:"+types;
	                            }
	                            
	                            map.put("ItemText",strSubject);
	                            // Itemkay carries the book key; it is bound to a view and read
	                            // back when the row is tapped.
	                            map.put("Itemkay", bookId);
	                          
	                            listItem.add(map);
	                        }
	                    }
	                }

				} catch (Exception e) {
					// Any failure, such as a bad host, malformed JSON or a missing reader id, is
					// shown in a dialog, and rows gathered before the failure stay in listItem.
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), MyhistoryList.this);
					e.printStackTrace();
				}
				// Sent on both the success and the failure path, so the progress dialog is always
				// dismissed.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();
	}
	// 数据加载完成后在主线程刷新列表
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TextView searchInfor = (TextView) findViewById(R.id.txtsearchinfor);
			// Before the first successful response SearchInfor is null, and the summary then reads
			// "null".
			searchInfor.setText("  "+SearchInfor);
			
			// The keys map in order to the row layout's views, and the image key holds a drawable
			// resource id.
			SimpleAdapter listItemAdapter = new SimpleAdapter(MyhistoryList.this,
					listItem,
					R.layout.requestlistitem,
					new String[] { "ItemImage", "ItemTitle", "ItemText", "Itemkay" },
					new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,R.id.Itemkay });
			ListView list = (ListView) findViewById(R.id.listView1);
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Rows are the HashMaps built by the worker, so the cast holds. The key is
					// passed as a string under MainKay inside a "tag" bundle, the same bundle
					// shape this screen reads its own extras from.
					@SuppressWarnings("unchecked")
					String strKay = String.valueOf(((HashMap<String, Object>) arg0
							.getItemAtPosition(arg2)).get("Itemkay"));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("MainKay", strKay);
					intent.putExtra("tag", bundle);
					intent.setClass(MyhistoryList.this, BookViewActivity.class);
					// 打开图书详情
					startActivity(intent);
				}
			});
			progressDialog.dismiss();
		}
	};
}
