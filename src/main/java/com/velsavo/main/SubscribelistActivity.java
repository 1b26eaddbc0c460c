/*
 * Lists the holdings of one book, identified by the numeric MainKay passed in the "tag" bundle,
 * showing each copy's location, call number, barcode and loan state with a reservation button per
 * row. onCreate starts a worker thread that asks the service for the holdings, then makes one
 * circulation request per barcode. The thread collects the rows in listItem and publishes them as
 * mData before signalling handler. handler installs MyAdapter, which reads mData by position.
 * Confirming a reservation sends the row's barcode with the reader's id and then reruns onCreate
 * to reload the list.
 */
package com.velsavo.main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribelistActivity extends ListActivity {
	private ProgressDialog progressDialog;
	private List<HashMap<String, Object>> mData;
	/**
	 * Book id parsed from the MainKay extra; a non-numeric value makes Integer.valueOf throw in
	 * onCreate.
	 */
	private int strMainKay=0;
	ArrayList<HashMap<String, Object>> listItem = null;
	private String strReturn="";
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.subscribelist);
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(this);
		
		Bundle bundle = this.getIntent().getBundleExtra("tag");
		String mainkay=bundle.getString("MainKay");
		Log.i("信息:", "获得主键码:"+mainkay);
		strMainKay=Integer.valueOf(mainkay);
		BuindSearchList(strMainKay);
	}

	/**
	 * The handler is built on the UI thread, so the adapter is set there; mData must already hold
	 * the rows, which the worker ensures by assigning it before sending the message.
	 */
	private Handler handler = new Handler(){
	    public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            MyAdapter adapter = new MyAdapter(SubscribelistActivity.this);
	            setListAdapter(adapter);
	           progressDialog.dismiss();
	    }
	};
	
	private void BuindSearchList(int MainKay)
	{
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true,
				false);
		Thread t=new Thread(new Runnable(){
            public void run(){                   
            	//取服务器地址
        		SharedPreferences mShared=getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
        		String number=mShared.getString(KEY_NUMBER, "请填写服务器地址");
            	
				String webaddress="http://"+number+"/api/opac/IGdlisnet.sapi";
				try {
					// The list is created first inside the try block, so mData is a non-null list
					// even if the client call fails, which getCount relies on.
					listItem = new ArrayList<HashMap<String, Object>>();
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress,IGdlisnetManager.class,getClassLoader());
					String strMainKay=String.valueOf(SubscribelistActivity.this.strMainKay);
					// The int id is converted through a string to get the Long that the holdings
					// call takes.
					Long bookId=Long.parseLong(strMainKay);
					
					System.out.println("bookId:"+bookId);
					String resultString=iGdlisnetManager.getHoldingsInformationByBookId(null,bookId,null);	
					if(ObjectUtils.isNotEmpty(resultString))//结果为正常返回
					{
						// The response is a JSON array of holdings whose field names are the
						// Chinese column labels used below.
						List<Map<String, Object>> arraylist=JsonToListUtils.getList(resultString); 		
						for(Map map : arraylist)
						{
							HashMap<String, Object> item = new HashMap<String, Object>();
							//第一个大标题
							//添加主标题
							item.put("ItemTitle",String.valueOf(map.get("部门名称")));
							//加入明细项目
							String strSubject="";
							if(ObjectUtils.isNotEmpty(map.get("索书号")))
							{
								strSubject=strSubject+"索书号:"+String.valueOf(map.get("索书号"));
							}
							if(ObjectUtils.isNotEmpty(map.get("条形码")))
							{
								strSubject=strSubject+"\n\r条形码:"+String.valueOf(map.get("条形码"));
							}
							//判读借阅状态
							String circulationJsonString=iGdlisnetManager.getCirculationInfoMapByBarCode(String.valueOf(map.get("条形码")));
							// This default applies when the circulation lookup returns nothing for
							// this barcode.
							String circulationState="在架";
							if(ObjectUtils.isNotEmpty(circulationJsonString))
							{
								Map	circulationMap=JsonToListUtils.getMap(circulationJsonString);
								circulationState=String.valueOf(circulationMap.get("借书证号"))+" 借于："+String.valueOf(circulationMap.get("外借时间"))+" "
										+"\n\r应还时间："+String.valueOf(circulationMap.get("应归还时间"));
							}
							strSubject=strSubject+"\n\r外借状态:"+circulationState;
							item.put("ItemText",strSubject);
							// The barcode is stored separately so the reservation button can send
							// it without parsing ItemText.
							item.put("barCode",String.valueOf(map.get("条形码")));
							listItem.add(item);
						}
					}
					} catch (IOException e1) {
					Systeminformation.showDilog("错误", "错误信息:"+e1.getMessage(), SubscribelistActivity.this);
					e1.printStackTrace();
				} catch (SQLException e) {
					Systeminformation.showDilog("错误", "错误信息:"+e.getMessage(), SubscribelistActivity.this);
					e.printStackTrace();
				}
				// This line runs after both success and failure, so the list shows the rows
				// gathered before any error.
				mData = listItem;
                handler.sendEmptyMessage(0);
            }});
		 t.start();
	}	
	
	
    public void showInfo(final String strKay){
    	// The builder uses the parent activity as its context, so this activity must be embedded
    	// in another one for the dialog to open.
    	new AlertDialog.Builder(this.getParent()) 
    	.setTitle("确定要预约吗?")
    	.setIcon(android.R.drawable.ic_dialog_info)
    	.setPositiveButton("确定",
			new DialogInterface.OnClickListener() 
			{
          @Override
	      public void onClick(DialogInterface dialog, int which) 
	      {
			SharedPreferences mShared=getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
       		String number=mShared.getString(KEY_NUMBER, "请填写服务器地址");
		    String webaddress="http://"+number+"/api/opac/IGdlisnet.sapi";
			// The reader id comes from the "userid" value held by MyLibraryActivity's instance and
			// is sent together with the copy barcode.
			String readerBarCode=MyLibraryActivity.getInstance().getValue("userid").toString();	
			try {
				IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress,IGdlisnetManager.class,SubscribelistActivity.this.getClassLoader());
				//执行预约
				String resultString=iGdlisnetManager.BespeakBook(readerBarCode, strKay);
				//分析结果
				Map	map1=JsonToListUtils.getMap(resultString);
				// The service's errorMessage is shown whatever the outcome, and the list is then
				// reloaded.
				Systeminformation.showDilog("提示", String.valueOf(map1.get("errorMessage")), SubscribelistActivity.this);
				refresh();
			}
			catch (Exception e) {
				Systeminformation.showDilog("错误", "错误信息:"+e.getMessage(), SubscribelistActivity.this);
			}			
		  }
		})
	    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
	          @Override
	          public void onClick(DialogInterface dialog, int which){
	      	    dialog.dismiss();
	          }
	       }).show();  
      }
    
    /**
     * Calling onCreate again re-reads the same intent extras and starts a new load, so the loan
     * states shown after a reservation come from a fresh query.
     */
    private void refresh(){
		//刷新
    	onCreate(null); 
	}
    /**
     * Row count and row contents come straight from mData, looked up by position.
     */
    public class MyAdapter extends BaseAdapter{

    	private LayoutInflater mInflater;
        public MyAdapter(Context context) 
        {
      	    this.mInflater = LayoutInflater.from(context);
        }

		 public int getCount() {
			return mData.size();
		 }

		 public Object getItem(int position) {
			return null;
		 }

		 public long getItemId(int position) {
			return 0;
		 }

		 /**
		  * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		  * row is first inflated.
		  */
		 public View getView(final int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
		  if (convertView== null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.subscribe_item, null);
			convertView.postInvalidate();
			holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
            holder.info = (TextView)convertView.findViewById(R.id.ItemText);
            holder.viewBtn = (Button)convertView.findViewById(R.id.buttonBesk);
			convertView.setTag(holder);
		  }
		  else 
		  {
			holder = (ViewHolder)convertView.getTag();
		  }		
		  holder.title.setText((String)mData.get(position).get("ItemTitle"));
          holder.info.setText((String)mData.get(position).get("ItemText"));
          // 为按钮绑定监听器
          holder.viewBtn.setOnClickListener(new View.OnClickListener(){
        	  public void onClick(View v) {
        		// The listener is replaced on every bind because a recycled row may now show a
        		// different position; the barcode is read from mData when the button is clicked.
        		String strKay=String.valueOf(mData.get(position).get("barCode"));
        		// 点击时 弹出预约确认框
        		showInfo(strKay);
        	    }
        	});		  
		  return convertView;
       }
  }
    
    /**
     * Holds one row's views so that getView can refill a recycled row without looking them up
     * again.
     */
    public final class ViewHolder{
	  public TextView title;
	  public TextView info;
	  public Button viewBtn;
    }
}
