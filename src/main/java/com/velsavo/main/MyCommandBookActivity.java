/*
 * Lists the current reader's book recommendations ten per page and lets the reader delete one.
 * BuindSearchList opens a progress dialog and fetches a page on a worker thread into listItem and
 * PageCount. The Handler then publishes listItem as mData and binds a fresh MyAdapter on the UI
 * thread. The toolbar moves PageIndex between pages, and each row's cancel button confirms,
 * removes the recommendation on the server and reloads through refresh.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

/**我的荐购*/
public class MyCommandBookActivity extends ListActivity {
	public static final String SHARED_MAIN = "main";//定义记录服务器地址的标记 在系统设置里面定义	
    public static final String KEY_NUMBER = "number";
	/**
	 * The adapter reads only mData, which handleMessage replaces, so rows never see a list still
	 * being filled.
	 */
	private List<HashMap<String, Object>> mData;
	/**
	 * ItemImg and MainMenu are parallel arrays, and each entry's position is the arg2 index
	 * handled in the toolbar switch.
	 */
	public static int[] ItemImg = { android.R.drawable.ic_dialog_map,android.R.drawable.ic_dialog_dialer,android.R.drawable.ic_dialog_dialer,android.R.drawable.ic_dialog_map,android.R.drawable.ic_dialog_alert };
	public static String[] MainMenu = { "第一页","上一页","下一页", "最后一页","返回" };
	private ProgressDialog progressDialog;//消息窗口
	ArrayList<HashMap<String, Object>> listItem=null;
	/**
	 * PageIndex is 1-based and is the page every fetch requests; PageCount is 0 until the first
	 * reply, then holds the server's totalPage.
	 */
	private int PageIndex = 1;//页码
	private int PageCount = 0;//页总数
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycommandbook);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		// 绑定并显示检索结果
		BuindSearchList(1);
		// 定义工具条
		ToolBar myTool = (ToolBar) findViewById(R.id.gridview_toolbar);
		myTool.setTollBarAdapter(MainMenu, ItemImg);
		myTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				switch (arg2) {				
				case 0:
					 PageIndex = 1;
					 BuindSearchList(PageIndex);
				     break;  
				case 1:
					if (PageIndex > 1) {
						PageIndex--;
						BuindSearchList(PageIndex);
					} else
						Toast.makeText(MyCommandBookActivity.this,"已经是第一页了 :-)", Toast.LENGTH_LONG).show();
					break;
				case 2:
					if (PageIndex < PageCount) {
						PageIndex++;
						BuindSearchList(PageIndex);
					}else
					    {PageIndex = Math.max(PageCount, 1);
							Toast.makeText(MyCommandBookActivity.this,"已经是最后一页了 :-)",Toast.LENGTH_LONG).show();
					    }
					break;
				case 3: 
						// Math.max keeps the index at 1 when PageCount is 0, so the offset
						// (PageIndex-1)*10 never goes negative.
						PageIndex = Math.max(PageCount, 1);
						BuindSearchList(PageIndex);
					break;		 
				case 4:finish();
					break;
				}
			}
		});
	}

	/**
	 * The request takes its page from the PageIndex field, not from the Page argument, so callers
	 * set PageIndex first.
	 */
	private void BuindSearchList(int Page) {
		progressDialog = ProgressDialog.show(MyCommandBookActivity.this,null,"数据加载中,请等待...",true,false);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				//提取保存的服务器地址
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,MODE_PRIVATE);
				String number = mShared.getString(KEY_NUMBER,"请填写服务器地址");
				String webaddress = new StringBuilder("http://").append(number).append("/api/opac/IGdlisnet.sapi").toString();
				// A new list is built for every fetch, so an empty reply yields an empty page.
				listItem = new ArrayList<HashMap<String, Object>>();
				try {
					// 创建并初始化接口客户端代理类
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress,IGdlisnetManager.class, getClassLoader());		
					String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();
					// The offset is (PageIndex-1)*10 with a page size of 10, so page 3 asks for
					// records 20 through 29.
					String resultString = iGdlisnetManager.getRecommentListByReaderBarCode(1,readerBarCode,(PageIndex-1)*10,10);
					if(ObjectUtils.isNotEmpty(resultString)){
						Map<String, Object> orderListMap = JsonToListUtils.getMap(resultString);
				        String pagationString = String.valueOf(orderListMap.get("pagination"));
				        Map<String,Object> pagationMap = JsonToListUtils.getMap(pagationString);
				        // A missing totalPage leaves PageCount at 0. Next then does nothing and
				        // last goes to page 1.
				        PageCount = ObjectUtils.isNotEmpty(pagationMap.get("totalPage"))?Integer.parseInt(String.valueOf(pagationMap.get("totalPage"))):0;
				        Integer totalRecord = ObjectUtils.isNotEmpty(pagationMap.get("totalRecord"))?Integer.parseInt(String.valueOf(pagationMap.get("totalRecord"))):0;

						String itemsString = String.valueOf(orderListMap.get("items"));
						if(ObjectUtils.isNotEmpty(itemsString)){
							List<Map<String,Object>> items = JsonToListUtils.getList(itemsString);
							for (Map<String, Object> orderMap : items) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemImage", R.drawable.mm_submenu_normal);
								map.put("ItemTitle",orderMap.get("书名"));
								map.put("Itemkay",orderMap.get("键码"));
								// Each field present adds a labelled part on a new line and absent
								// ones are skipped, so the text can be empty.
								String	strSubject="";
								if (ObjectUtils.isNotEmpty(orderMap.get("责任者")))
									strSubject+="责任者:"+String.valueOf(orderMap.get("责任者"));
								if (ObjectUtils.isNotEmpty(orderMap.get("作者")))
									strSubject+="\n\r作者:"+String.valueOf(orderMap.get("作者"));
								if (ObjectUtils.isNotEmpty(orderMap.get("出版社")))
									strSubject+="\n\r出版者:"+String.valueOf(orderMap.get("出版社"));
								if (ObjectUtils.isNotEmpty(orderMap.get("ISBN")))
									strSubject+="\n\r标准编码:"+String.valueOf(orderMap.get("ISBN"));
								if (ObjectUtils.isNotEmpty(orderMap.get("bookstatus")))
									strSubject+="\n\r荐购状态:"+orderMap.get("bookstatus");
								map.put("ItemText",strSubject);
								listItem.add(map);
							}
						}
					}
				} catch (Exception e) {
					// The message below is still sent after an error, so the dialog closes and any
					// rows built before the failure are shown.
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), MyCommandBookActivity.this);
				}
				handler.sendEmptyMessage(0);
			}/*End Run*/
		});
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs on the UI thread because the Handler was created there with the activity,
			// so swapping mData and the adapter is done there.
			mData=listItem;
			MyAdapter adapter = new MyAdapter(MyCommandBookActivity.this);
			setListAdapter(adapter);
			progressDialog.dismiss();
	}};
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context)
		{  this.mInflater=LayoutInflater.from(context); }
		@Override
		public int getCount() {
			// mData is null before the first fetch completes, and the list then shows no rows.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder=null;
			// Row views are inflated once and then reused with the ViewHolder kept in their tag;
			// only the texts and the listener are rebound.
			if (convertView==null)
			{
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.recommand_item,null);
				convertView.postInvalidate();
				holder.title=(TextView) convertView.findViewById(R.id.ItemTitle);
				holder.info=(TextView) convertView.findViewById(R.id.ItemText);
				holder.viewBtn = (Button) convertView.findViewById(R.id.buttonCancel);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();				
			}
			holder.title.setText((String) mData.get(position).get("ItemTitle"));
			holder.info.setText((String) mData.get(position).get("ItemText"));
			//为按钮添加事件
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strKay=String.valueOf(mData.get(position).get("Itemkay"));
				    showInfo(strKay);
				}});
			return convertView;
		}	
	}
    public final class ViewHolder{
		public TextView title;
		public TextView info;
		public Button viewBtn;
	}
    //删除并显示对话框
    public void showInfo(final String strKay) 
    {
    	// The dialog is built on the parent activity, so this activity is expected to be hosted
    	// inside another one.
    	new AlertDialog.Builder(MyCommandBookActivity.this.getParent())
		.setTitle("确定要删除吗?")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{public void onClick(DialogInterface dialog, int which) 
				    {	
					  //登录服务器地址
			          SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,MODE_PRIVATE);
					  String number = mShared.getString(KEY_NUMBER,"请填写服务器地址");
					  String webaddress = new StringBuilder("http://").append(number).append("/api/opac/IGdlisnet.sapi").toString();
					 //读者条码号
			          String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();	
			          try {
				           // 创建并初始化接口客户端代理类
				           IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, getClassLoader());
				           // Long.valueOf throws for a missing key ("null") before the server is
				           // called, and the catch reports it.
				           iGdlisnetManager.removeRecommed(1,readerBarCode,Long.valueOf(strKay));
				           // The list reloads only when the removal returned without an exception.
				           refresh();
			           } catch (Exception e) {	
			        	   Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), MyCommandBookActivity.this);
    	       	  }}							
			})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{public void onClick(DialogInterface dialog, int which) 
				 		{  dialog.dismiss(); }
		}).show();
    }
    private void refresh() {
    	// Re-running onCreate sets the layout and toolbar again and fetches the page at the
    	// current PageIndex, which is not reset.
    	onCreate(null);
    }
}
