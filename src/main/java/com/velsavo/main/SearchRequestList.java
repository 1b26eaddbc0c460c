/*
 * Shows one page of catalogue search results for a keyword passed in the "searchtag" bundle, and
 * lets the user move between pages with a five-button toolbar. Each page load first shows a
 * blocking progress dialog. A worker thread then queries the search service at the host saved in
 * the "main" preferences and fills listItem, PageCount and SearchInfor. Next it posts an empty
 * message to handler, which runs on the UI thread, binds listItem to the list, wires row clicks to
 * BookViewActivity and dismisses the dialog. Toolbar buttons only change PageIndex and start a new
 * load, and PageCount from the last response limits forward paging.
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

public class SearchRequestList extends Activity {
	private String SearchKay;
	/**
	 * Rows built by the worker thread; a new list replaces it at the start of each load, and
	 * handler reads it after the thread posts its message.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	private ProgressDialog progressDialog;
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	/**
	 * Current 1-based page number; the worker thread reads this field to compute the record offset
	 * of each request.
	 */
	private int PageIndex;
	private String SearchInfor;
	/**
	 * Total page count from the most recent response; it stays 0 until a response carries
	 * totalPage, and the toolbar clamps with Math.max(PageCount, 1) so that a zero count still
	 * lands on page 1.
	 */
	private int PageCount=0;
	/**
	 * Icons are matched by position to the MainMenu entries, so both arrays must keep the same
	 * length and order, because the click switch also works by position.
	 */
	public static int[] ItemImg = {
        android.R.drawable.ic_dialog_map, android.R.drawable.ic_dialog_dialer,
            android.R.drawable.ic_dialog_dialer, android.R.drawable.ic_dialog_map
            ,android.R.drawable.ic_dialog_alert
    };
	    
    //工具条项数据
    public static String[] MainMenu = { "第一页", "上一页", "下一页","最后一页","返回"};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searchrequest);
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(this);
		//接收传值
		Bundle bundle = this.getIntent().getBundleExtra("searchtag");
		// The activity must be started with a "searchtag" bundle extra holding SearchKay, because
		// the bundle is read without a null check.
		String strSearchKay=bundle.getString("SearchKay");		
		TextView infortext = (TextView)findViewById(R.id.txtsearchinfor);
		infortext.setText("检索结果");
		SearchKay=strSearchKay;
		PageIndex=1;
		// Initial load; PageIndex was just set to 1, so the first request fetches records 0 to 9.
		BuindSearchList(strSearchKay,0);
		ToolBar myTool=(ToolBar)this.findViewById(R.id.gridview_toolbar);
        myTool.setTollBarAdapter(MainMenu,ItemImg);
        myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the toolbar position, matching MainMenu: first, previous, next, last,
				// back.
				switch (arg2) {
				case 0:
					PageIndex=1;
					BuindSearchList(SearchKay,PageIndex);
					break;
				case 1:
					if(PageIndex<=1)
					{
						Toast.makeText(SearchRequestList.this, "已经是第一页了 :-)", Toast.LENGTH_LONG).show();
					}
					else
					{
						PageIndex=PageIndex-1;
						BuindSearchList(SearchKay,PageIndex);
					}
					break;
				case 2:	
					// Example: with PageCount 3 and PageIndex 3 no reload happens, and with
					// PageCount 0 (no results) PageIndex is reset to 1.
					if(PageIndex>=PageCount)
					{
						PageIndex=Math.max(PageCount, 1);
						Toast.makeText(SearchRequestList.this, "已经是最后一页了 :-)", Toast.LENGTH_LONG).show();
					}
					else
					{
						PageIndex=PageIndex+1;
						BuindSearchList(SearchKay,PageIndex);
					}
					break;
				case 3:
					PageIndex=Math.max(PageCount, 1);
					BuindSearchList(SearchKay,PageIndex);
					break;
				case 4:
					SearchRequestList.this.finish();
					break;
				default:
					break;
				}
			}
        });
	}
	
	/**
	 * The handler is created while the activity is constructed on the UI thread, so handleMessage
	 * runs there and can update views that the worker thread must not touch.
	 */
	private Handler handler = new Handler(){
	    public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            TextView infortext = (TextView)findViewById(R.id.txtsearchinfor);
	            infortext.setText("  "+SearchInfor);
				// Keys map row fields by position to view ids in requestlistitem, so the row maps
				// built by the worker must use exactly these keys.
				SimpleAdapter listItemAdapter = new SimpleAdapter(SearchRequestList.this,
						listItem,
						R.layout.requestlistitem,
		            	new String[] {"ItemImage","ItemTitle", "ItemText","Itemkay"}, 
		            	new int[] {R.id.ItemImage,R.id.ItemTitle,R.id.ItemText,R.id.Itemkay}
		            	);
		        ListView list = (ListView)findViewById(R.id.listView1);
		        list.setAdapter(listItemAdapter);
		        
		        list.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each adapter item is a row map built by the worker, and Itemkay holds
						// the document's sourceId, which BookViewActivity receives as MainKay.
						HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
						String strKay=(String)item.get("Itemkay");

						//项目详细信息
						Intent intent = new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("MainKay",strKay);
						intent.putExtra("tag",bundle); 
						intent.setClass(SearchRequestList.this, BookViewActivity.class);
						startActivity(intent);
	
					}
		        });
	           // The dialog is dismissed last, after the list is bound, so it covers the whole
	           // load including the UI update.
	           progressDialog.dismiss();
	    }
	};
	private void BuindSearchList(String strKay,int Page)
	{
		// The dialog is indeterminate and cannot be cancelled, so the user cannot start another
		// load until handler dismisses it.
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true,
				false);
		Thread t=new Thread(new Runnable(){
            public void run(){                   
            	//取服务器地址
        		SharedPreferences mShared=getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
        		// The saved value becomes the host part of the service URL; if nothing was saved,
        		// the default text is used as it is.
        		String number=mShared.getString(KEY_NUMBER, "请填写服务器地址");
            	
				String webaddress="http://"+number+"/api/opac/IGdlisnet.sapi";
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress,IGdlisnetManager.class,getClassLoader());
					// Requests 10 records starting at offset (PageIndex-1)*10 across all fields;
					// for PageIndex 3 the offset is 20, which gives records 20 to 29.
					String resultString=iGdlisnetManager.search("GcAll", "all:"+SearchKay, null,null,null,null,(PageIndex-1)*10,10);	
					if(ObjectUtils.isNotEmpty(resultString))//结果为正常返回
					{
						Map resultmap=JsonToListUtils.getMap(resultString);						
						boolean isError=(Boolean)resultmap.get("error");
						if(isError)
						{
							Systeminformation.showDilog("提示", "调用函数出错", SearchRequestList.this);
						}
						else
						{
							String paginationJosn=String.valueOf(resultmap.get("pagination"));
							Map paginationMap=JsonToListUtils.getMap(paginationJosn);
							// If totalPage or totalRecord is missing, the value falls back to 0;
							// otherwise the value is parsed from its string form.
							PageCount=(ObjectUtils.isNotEmpty(paginationMap.get("totalPage"))) ? Integer.parseInt(String.valueOf(paginationMap.get("totalPage"))) : 0;
							Integer RecordCount=(ObjectUtils.isNotEmpty(paginationMap.get("totalRecord"))) ? Integer.parseInt(String.valueOf(paginationMap.get("totalRecord"))) : 0;
							// Example: with 25 records and 3 pages, on page 2 the header reads
							// 记录数:25  页数:3  当前第2页.
							SearchInfor="记录数:"+RecordCount+"  "+"页数:"+PageCount+"  "+ "当前第"+PageIndex+"页";
							//items部分
							String itemListJosn=String.valueOf(resultmap.get("items"));									
							if(ObjectUtils.isNotEmpty(itemListJosn))
							{
								List<Map<String, Object>> itemList =JsonToListUtils.getList(itemListJosn); 	
								for(Map itemMap : itemList)
								{
									HashMap<String, Object> map = new HashMap<String, Object>();
									//图片
									map.put("ItemImage",R.drawable.mm_submenu_normal);
									//第一个大标题
									//添加主标题
									String titleJsonString=String.valueOf(itemMap.get("document"));		
									// Each item nests its bibliographic fields in a document
									// object, which is parsed again from its string form.
									Map documentMap=JsonToListUtils.getMap(titleJsonString);
									map.put("ItemTitle", documentMap.get("title"));
									//加入明细项目
									String strSubject="";
									if(ObjectUtils.isNotEmpty(documentMap.get("creator")))
									{
										strSubject=strSubject+"责任者:"+documentMap.get("creator");
									}	
									if(ObjectUtils.isNotEmpty(documentMap.get("publisher")))
									{
										strSubject=strSubject+"\n\r出版者:"+documentMap.get("publisher");
									}	
									if(ObjectUtils.isNotEmpty(documentMap.get("isbn")))
									{
										strSubject=strSubject+"\n\r标准编码:"+documentMap.get("isbn");
									}
									if(ObjectUtils.isNotEmpty(documentMap.get("callNumber")))
									{
										strSubject=strSubject+"\n\r索书号:"+ documentMap.get("callNumber");
									}
									map.put("ItemText",strSubject);
									//主键
									map.put("Itemkay",documentMap.get("sourceId"));
									listItem.add(map);
								}
							}
						}
					}
				} catch (IOException e1) {
					Systeminformation.showDilog("错误", "错误信息:"+e1.getMessage(), SearchRequestList.this);
					e1.printStackTrace();
				}
                // The message is sent even after an error, so the dialog is always dismissed and
                // the list shows whatever rows were built, possibly none.
                handler.sendEmptyMessage(0);
            }});
		 t.start();
	}	
}
