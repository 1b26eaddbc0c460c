/*
 * Shows paged book search results for keywords passed in by the calling activity. Each load shows
 * a blocking progress dialog. A worker thread then requests one page over HTTP from a host stored
 * in shared preferences and turns the JSON "bookList" rows into maps. It then messages a Handler,
 * which binds those maps to a ListView on the main thread and dismisses the dialog. A five-item
 * toolbar changes PageIndex and reloads. Tapping a row opens NetBookInfo with that row's link and
 * image path.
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

import com.velsavo.config.geturl;
import com.velsavo.control.ToolBar;
import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class RecommandIntertrRequestActivity extends Activity {
	// 记住网址
	public static final String SHARED_MAIN = "main";
	/**
	 * Shared-preferences file and key under which the server address is read.
	 */
	public static final String KEY_NUMBER = "number";
	private ProgressDialog progressDialog;
	//菜单
	public static int[] ItemImg = {
			android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_dialer,
			android.R.drawable.ic_dialog_map,
			android.R.drawable.ic_dialog_alert,};
	/**
	 * Parallel to ItemImg: position i pairs label i with icon i, and positions 0 to 4 match the
	 * cases of the toolbar switch.
	 */
	public static String[] MainMenu = {//主菜单
		"第一页",
		"上一页",
		"下一页",
		"最后一页",
		"返回"};
	/**
	 * Search text taken from the "tag" bundle of the starting intent.
	 */
	private String keywords;
	/**
	 * Replaced with a new list by the worker thread at the start of each load, then read by the
	 * handler to build the adapter.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	
	/**
	 * PageIndex is 1-based; PageCount stays 0 until a response row has been parsed.
	 */
	private int PageIndex=1;
	private int PageCount=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommandintertrequest);
		
		// This replaces the default handler for every thread, including the loader thread. Any
		// uncaught exception prints a message, finishes this activity and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			  @Override
			  public void uncaughtException(Thread thread, Throwable ex) {
				  System.out.println("异常信息:"+ex.getLocalizedMessage()+"服务器地址填写错误,或网络异常");
				  //当前参数不停留在此界面，直接退出
				  finish();
				  CrashHandler.getInstance().uncaughtException(thread, ex);
			  }
			});
		//取得主界面传递过来的关键字
		keywords=getIntent().getBundleExtra("tag").getString("keywords");
		Log.i("参数", "接收到关键字:"+keywords);
		// The first load always requests page 1.
		BuindSearchList(PageIndex);
		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);
		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switch (position) {
				case 0:
					PageIndex=1;
					BuindSearchList(PageIndex);
					break;
				case 1:
					// Example: on page 1 this gives 0, which resets to 1 with a toast and no
					// reload.
					PageIndex--;
					if (PageIndex<1) {
						PageIndex=1;
						Toast.makeText(RecommandIntertrRequestActivity.this, "已经是第一页了 :-)", Toast.LENGTH_LONG).show();
					}else{
						BuindSearchList(PageIndex);
					}

					break;
				case 2:
					PageIndex++;
					// Example: with PageCount 3, going from page 3 gives 4, which resets to 3;
					// with PageCount still 0, max gives page 1.
					if (PageIndex>PageCount) {
						PageIndex=Math.max(PageCount, 1);
						Toast.makeText(RecommandIntertrRequestActivity.this, "已经是最后一页了 :-)", Toast.LENGTH_LONG).show();
					}else{
						BuindSearchList(PageIndex);
					}
					break;
				case 3:
					// Jumps to the last known page, or to page 1 if no count has been read yet.
					PageIndex=Math.max(PageCount, 1);
					BuindSearchList(PageIndex);
					break;
				case 4:
					RecommandIntertrRequestActivity.this.finish();
					break;
				default:
					break;
				}

			}

		});
		
		
	}
	

	

	
	

	
	 /**
	  * 建立检索结果列表数字
	  * @param Page
	  */
	 private void BuindSearchList(int Page){

			
		 	
		 	// Indeterminate and not cancelable, so the user cannot act until the handler dismisses
		 	// it.
		 	progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true, false);

		 	Thread t = new Thread(new Runnable() { //启动子线程抓取URL对应的网页.
			public void run() {
				 //-----------清空当前内容
				 listItem = new ArrayList<HashMap<String, Object>>();
				 try {
					 //  1--读取服务器地址
					 String number = RecommandIntertrRequestActivity.this.getSharedPreferences(SHARED_MAIN, MODE_PRIVATE).getString(KEY_NUMBER, "请填写服务器地址");
					 System.out.println("地址是====="+number);
					 //2--通过webserver接口取得书片内容
					 String webaddress="http://"+number+"/GoldService/m/getnet/SearchBooks/";
					// The query is a path segment, so the '+' that URLEncoder writes for spaces is
					// turned into %20; e.g. "java web" becomes "java%20web". The request reads the
					// PageIndex field.
					String url = webaddress+URLEncoder.encode(keywords, "UTF-8").replace("+", "%20")+"/"+PageIndex;

					 String content = geturl.getContent(url);
					// The response must be a JSON object with an array named "bookList"; anything
					// else goes to the catch blocks.
					JSONArray arrayJson = new JSONObject(content.toString()).getJSONArray("bookList");
					for (int i = 0; i < arrayJson.length(); i++) {  
					     JSONObject jsonObject2 = (JSONObject) arrayJson.opt(i);  
					     // Recomputed from each row's "count" with 20, so the last row parsed sets
					     // the page count.
					     PageCount=Systeminformation.GetPageCount2(jsonObject2.getString("count").toString(), 20);
					     
					     HashMap<String, Object> map = new HashMap<String, Object>();
							// These map keys match the adapter's from-array, so each value fills
							// the view with the matching id.
							map.put("ItemImage", jsonObject2.getString("imgpath"));
							map.put("ItemTitle", jsonObject2.getString("title").toString());
							String strSubject="";
							if (jsonObject2.getString("infor").toString()!= null) {
								strSubject=strSubject+"\n\r简介:"+jsonObject2.getString("infor").toString();
							}
							System.out.println("标题是：====="+jsonObject2.getString("title").toString());
							map.put("ItemText",strSubject);
							map.put("Itemkay",jsonObject2.getString("urlpath").toString());
							listItem.add(map);
					}
				
				} catch (IOException e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), RecommandIntertrRequestActivity.this);
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), RecommandIntertrRequestActivity.this);
					e.printStackTrace();
				} catch(Exception e){
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), RecommandIntertrRequestActivity.this);
					e.printStackTrace();
				}
				
				
		 		// Sent even when loading failed, so the dialog is always dismissed. The list then
		 		// shows the rows read before the failure.
		 		RecommandIntertrRequestActivity.this.handler.sendEmptyMessage(0);
		 	}
		 });
		 	t.start();//启动子线程

	}
	
	 /**
	  * Created while the activity is being constructed on the main thread, so handleMessage runs
	  * there and may touch views.
	  */
	 private Handler handler = new Handler() {
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//创建列表项适配器
				SimpleAdapter listItemAdapter = new SimpleAdapter(RecommandIntertrRequestActivity.this,listItem,
				                                      R.layout.requestlistitem,                   
				                      new String[] {"ItemImage","ItemTitle","ItemText","Itemkay"},
				                      new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.Itemkay,}
				                  );
				//添加并且显示
				ListView list = (ListView) findViewById(R.id.listView1);
				
				// Each load sets a new adapter, which replaces the previous page's rows.
				list.setAdapter(listItemAdapter);
			    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						@SuppressWarnings("unchecked")
						HashMap<String,Object> map = (HashMap<String,Object>)arg0.getItemAtPosition(arg2);
						 String strKay=(String)map.get("Itemkay");
						  String imgpath=(String)map.get("ItemImage");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("MainKay", strKay);
						bundle.putString("imgpath", imgpath);
					// ^ 把bundle传到下一个activity里
						intent.putExtra("tag", bundle);
						// NetBookInfo receives the "tag" bundle holding MainKay and imgpath.
						intent.setClass(RecommandIntertrRequestActivity.this, NetBookInfo.class);
						 startActivity(intent);
						
					}
			    	
				});
			    progressDialog.dismiss(); 
			}
		};
		
		
}
