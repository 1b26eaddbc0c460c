/*
 * Shows a paged list of overdue loan notices fetched from a remote library service whose host is
 * read from shared preferences. Each load goes through BuindSearchList, which shows a blocking
 * progress dialog and runs the remote call on a worker thread. The worker rebuilds listItem,
 * PageCount and SearchInfor, then posts to handler, which binds the rows and dismisses the dialog
 * on the UI thread. Toolbar taps change PageIndex and reload, and tapping a row opens
 * BookViewActivity with that row's key.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpiredListActivity  extends Activity {
	
	 /**
	  * Preference file name and key that BuindSearchList reads to get the server host for the API
	  * address.
	  */
	 public static final String SHARED_MAIN = "main";
	 public static final String KEY_NUMBER = "number";//设置项名字
	 /**
	  * Icons paired by index with MainMenu; both hold five entries, and index i matches case i of
	  * the toolbar switch in onCreate.
	  */
	 public static int[] ItemImg = new int[]{
	      android.R.drawable.ic_dialog_map,
	      android.R.drawable.ic_dialog_dialer,
	      android.R.drawable.ic_dialog_dialer,
	      android.R.drawable.ic_dialog_map,
	      android.R.drawable.ic_dialog_alert
	  };
	  public static String[] MainMenu = new String[]{"第一页","上一页","下一页","最后一页","返回"};
	  /**
	   * Replaced with a fresh list on every load by the worker thread, and read by handler
	   * afterwards.
	   */
	  ArrayList<HashMap<String, Object>> listItem=null;
	  /**
	   * PageIndex is 1-based; PageCount stays 0 until a response supplies totalPage.
	   */
	  private int PageIndex=1;
	  private int PageCount=0;
	  private String  SearchInfor;
	  private ProgressDialog progressDialog;
	  
	  /**
	   * Created during construction on the UI thread, so handleMessage runs there and may touch
	   * views.
	   */
	  private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TextView   Searchinfor=(TextView) findViewById(R.id.txtsearchinfor);
				Searchinfor.setText("  "+SearchInfor);
			    // An empty result leaves whatever adapter the ListView already had in place.
			    if(listItem!=null && listItem.size()>0){
					 	  SimpleAdapter    listItemAdapter;
						  // The from keys and to view ids pair up by position, so ItemText fills
						  // R.id.ItemText and so on.
						  listItemAdapter = new SimpleAdapter(ExpiredListActivity.this,listItem,//数据源 
						    R.layout.requestlistitem,//ListItem的XML实现
						    //动态数组与ImageItem对应的子项 
						    new String[] {"ItemImage","ItemTitle", "ItemText","Itemkay"}, 
						    new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.Itemkay}
						  );
						  ListView list = (ListView)findViewById(R.id.listView1);
						  list.setAdapter(listItemAdapter);
						  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				            @Override
				            public void onItemClick(AdapterView<?> arg0, View arg1,
				                    int arg2, long arg3) {  
				            	  //listitem 对应的kay值
				            	  String strKay=String.valueOf(((HashMap<String, Object>)arg0.getItemAtPosition(arg2)).get("Itemkay"));
				        	      // The row key travels as "MainKay" inside a Bundle stored under
				        	      // the extra name "tag".
				        	      Intent  intent=new Intent();
						        	Bundle  bundle=new Bundle();
						        	bundle.putString("MainKay", strKay);
						        	intent.putExtra("tag", bundle);
						        	intent.setClass(ExpiredListActivity.this, BookViewActivity.class);
						        	startActivity(intent);
						        	
				            } 
						  });
			    }
			    // Runs for every message, and the worker sends one on every path, so the dialog
			    // opened by BuindSearchList always closes here.
			    progressDialog.dismiss();
			}
	    };
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.expiredlist);
			
			// Installed before the first load so that failures during it reach the crash handler.
			CrashHandler crashHandler = CrashHandler.getInstance();  
			crashHandler.init(this); 
			BuindSearchList(1);
			ToolBar myTool=(ToolBar)findViewById(R.id.gridview_toolbar);
			myTool.setTollBarAdapter(MainMenu, ItemImg);
			myTool.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  @Override
			  public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// arg2 is the tapped toolbar position, matching the MainMenu order: first,
						// previous, next, last, back.
						switch(arg2){
							case 0:
								PageIndex=1;
								BuindSearchList(PageIndex);
							    break;
							case 1:
								// From page 3 this loads page 2; on page 1 it only shows a toast.
								if(PageIndex>1){
									PageIndex=PageIndex-1;
									BuindSearchList(PageIndex);									
								}else{
									PageIndex=1;
									Toast.makeText(ExpiredListActivity.this,"已经是第一页了 :-)", Toast.LENGTH_LONG).show();								
								}
								break;
							case 2:
								if (PageIndex < PageCount) {
									PageIndex = PageIndex + 1;
									BuindSearchList(PageIndex);
								} else {
									// Math.max keeps PageIndex at least 1 when PageCount is 0, for
									// example after an empty response.
									PageIndex = Math.max(PageCount, 1);
									Toast.makeText(ExpiredListActivity.this,"已经是最后一页了 :-)", Toast.LENGTH_LONG).show();
								}
								break;
							case 3:
								// With PageCount 7 this loads page 7; with PageCount 0 it reloads
								// page 1.
								PageIndex=Math.max(PageCount, 1);
								BuindSearchList(PageIndex);	
								break;
							case 4:
								finish();
								break;
						}
				}
			});
	
			Button refreshButton = (Button) findViewById(R.id.buttonexpiredrefresh);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reloads from the first page.
					BuindSearchList(1);
				}
			});
			// Opens MyLibraryActivity without finishing this one, so Back returns here.
			Button  buttonexpiredhome=(Button) findViewById(R.id.buttonexpiredhome);
			buttonexpiredhome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent  intent=new Intent();
					intent.setClass(ExpiredListActivity.this, MyLibraryActivity.class);
					startActivity(intent);
				}
			});
		}
		
	   /**
	    * Stores Page in PageIndex first, because the worker thread reads the field, not the
	    * argument, for both the offset and the status text.
	    */
	   private  void BuindSearchList(final int Page){
		      PageIndex=Page;
		   
		      // Indeterminate and not cancelable, so the screen stays blocked until handler
		      // dismisses it.
		      progressDialog=ProgressDialog.show(this,  null,"数据加载中,请等待...", true,false);	  
			   Thread  t=new Thread(new Runnable(){
				public void run(){
					  SharedPreferences  mShared=getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
					  // When no host has been saved, the placeholder text becomes the host part of
					  // the address.
					  String  number=mShared.getString(KEY_NUMBER, "请填写服务器地址");
				      String  webaddress="http://"+number+"/api/opac/IGdlisnet.sapi";
				      // Emptied before the call, so after a failure handler sees no rows.
				      listItem  =new ArrayList<HashMap<String,Object>>() ;
					 try{
						 IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress,IGdlisnetManager.class, ExpiredListActivity.this.getClassLoader());
						 if (iGdlisnetManager == null) {
							throw new Exception("connect faild");
						 }
						 // The offset comes from the PageIndex field, set from the Page argument
						 // above. Pages hold 10 rows: PageIndex 3 asks
						 // for offset 20, rows 21 to 30.
						 String expredJsonString=iGdlisnetManager.getOverdueNotices(null, (PageIndex-1)*10, 10);
						 // The response is read as a map with a "pagination" object and an "items"
						 // list.
						 Map<String, Object>  overdueNoticeMap=JsonToListUtils.getMap(expredJsonString);
					     String pagationString=String.valueOf(overdueNoticeMap.get("pagination"));
					     Map<String, Object>  pagationMap=JsonToListUtils.getMap(pagationString);
					     // A missing or empty totalPage gives PageCount 0. Next then stays put,
					     // and Last goes to page 1.
					     PageCount=ObjectUtils.isNotEmpty(pagationMap.get("totalPage"))==false ? 0 : Integer.parseInt(String.valueOf(pagationMap.get("totalPage")));
					     // totalRecord follows the same rule as totalPage: missing or empty gives
					     // 0.
					     Integer  totalCount=ObjectUtils.isNotEmpty(pagationMap.get("totalRecord"))==false ? 0 : Integer.parseInt(String.valueOf(pagationMap.get("totalRecord")));
					     // Built on the worker thread and shown by handler in txtsearchinfor.
					     SearchInfor="记录数:"+totalCount +"  页数:"+PageCount+"  当前第"+PageIndex+"页";					       
					     String itemsString=String.valueOf(overdueNoticeMap.get("items"));
					     if(ObjectUtils.isNotEmpty(itemsString)){
							     List<Map<String, Object>>  items=JsonToListUtils.getList(itemsString);
							     for(Map<String, Object> overdueMap : items){
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("ItemImage", R.drawable.mm_submenu_normal);// 图像资源的ID
								    map.put("ItemTitle", overdueMap.get("题名")); 
								    // Each field is appended only when present, each with a "\n\r"
								    // prefix; a row with only a publisher gives text starting with
								    // "\n\r出版者:".
								    String  strSubject="";
								    if(ObjectUtils.isNotEmpty(overdueMap.get("责任者"))){
								    	strSubject="责任者:"+overdueMap.get("责任者");
								    }
								    if(ObjectUtils.isNotEmpty(overdueMap.get("出版者"))){
								    	strSubject=strSubject+"\n\r出版者:"+String.valueOf(overdueMap.get("出版者"));
								    }
								    if(ObjectUtils.isNotEmpty(overdueMap.get("索书号"))){
								    	strSubject=strSubject+"\n\r索书号:"+String.valueOf(overdueMap.get("索书号"));
								    }
								    if(ObjectUtils.isNotEmpty(overdueMap.get("读者条码"))){
								    	strSubject=strSubject+"\n\r读者条码:"+String.valueOf(overdueMap.get("读者条码"));
								    }
								    if(ObjectUtils.isNotEmpty(overdueMap.get("单位"))){
								    	strSubject=strSubject+"\n\r单位:"+String.valueOf(overdueMap.get("单位"));
								    }								    
								    if(ObjectUtils.isNotEmpty(overdueMap.get("应归还时间"))){
								    	// The due time arrives as a millisecond-style long, turned
								    	// into a Date and formatted by DateUtils.
								    	Date date=DateUtils.longToDate(Long.parseLong(String.valueOf(overdueMap.get("应归还时间"))));
								    	strSubject=strSubject +"\n\r应归还时间:"+DateUtils.DateToString(date);
								    }
								    map.put("ItemText", strSubject);
								    // This key is what the row click in handler forwards to
								    // BookViewActivity.
								    map.put("Itemkay", overdueMap.get("主键码"));
								    listItem.add(map);
					    	   }
					     }
					}
					catch (IOException e) {
				 			// Only IOException shows its message; other failures get a fixed text.
				 			Systeminformation.showDilog("错误", "错误信息:"+e.getMessage() , ExpiredListActivity.this);
							e.printStackTrace();		
					}
					catch(RuntimeException e){
							Systeminformation.showDilog("错误", "sss" , ExpiredListActivity.this);
							e.printStackTrace();	
					}catch(Exception e){
							Systeminformation.showDilog("错误", "sss" , ExpiredListActivity.this);
							e.printStackTrace();
					}	 
					// Sent after the try on every path, including failures, so the dialog is
					// always dismissed.
					handler.sendEmptyMessage(0);
				}
			});
			t.start();
	    	
	   }   
}
