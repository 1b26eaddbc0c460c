/*
 * Main screen: a twelve-item grid where each tap shows a progress dialog and, except for the
 * settings and exit items, first requires a saved server address and a client built from it before
 * starting the matching activity. onCreate stores the activity in a static singleton and sets the
 * "userid" entry in its value map, which is "hello" when no username is saved. Later taps and
 * xujie read "userid" back through getInstance. The options menu starts an external barcode
 * scanner, and its result comes back through onActivityResult, which passes the barcode to xujie's
 * SOAP renewal call.
 */
package com.velsavo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;

import com.velsavo.config.service;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主界面
 *
 */
public class MyLibraryActivity extends Activity{
		public static final String SHARED_MAIN = "main";// mainShared文件名称
		public static final String USER_NAME = "username";// 用户名
		public static final String KEY_NUMBER = "number";// 服务器地址
		public static String contents;
		
		 /**
		  * Per-instance key-value store; the shown code writes only "userid", and getValue returns
		  * null for any other key.
		  */
		 private HashMap<String,Object> map=new HashMap<String,Object>();
	
		 /**
		  * Assigned in onCreate, so getInstance returns null until the first onCreate runs, and
		  * each new instance replaces the previous one.
		  */
		 private static MyLibraryActivity singleton;
		 public static MyLibraryActivity getInstance(){
		        
			 return MyLibraryActivity.singleton;
		        
		 }
		 
		public void setValue(String key,Object value){
	        
		     map.put(key,value);
	        
		 }
	 
		 public Object getValue(String key){
		     return map.get(key); 
		 }
		 
		 
		/** 自定义九宫格内容 */
		public static int[] ItemImg = { R.drawable.search,R.drawable.recivebook, R.drawable.exebook,
				R.drawable.hotbrower, R.drawable.hotbroow,R.drawable.hotscors,R.drawable.newbook,R.drawable.reader,R.drawable.set,R.drawable.recommend,R.drawable.report,R.drawable.quit};
		/**
		 * Read in parallel with ItemImg by index; the onCreate loop reads 12 entries from each
		 * array. The grid position is that index, so position 8 is settings and 11 is exit in the
		 * click switch.
		 */
		public static String[] MainMenu = { "书刊查询","预约到馆", "超期通报", "借阅排行","浏览排行","评分排行","新书通报","读者登陆","系统设置","书刊推荐","通知公告","退出系统"};
		private ProgressDialog progressDialog;
		/**
		 * 创建应用程序
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 显示主页面
			setContentView(R.layout.main);
			 CrashHandler crashHandler = CrashHandler.getInstance();
			 // 注册crashHandler
			 crashHandler.init(this); 
			 SharedPreferences share=this.getSharedPreferences(SHARED_MAIN,android.content.Context.MODE_PRIVATE);
			   
			  
			 
			// 获取服务器地址
				String number = share.getString(KEY_NUMBER, "请填写服务器地址");
				// 检测网络
				if (!service.hasInternet(MyLibraryActivity.this)) {
					// showDilog2 kills the process when its button is pressed. The rest of
					// onCreate still runs while the dialog is showing.
					showDilog2("提示", "无网络连接可用！");
				}
			 singleton=this;
			 // "hello" marks "not logged in"; cases 7 and 9 of the click handler compare
			 // readerBarCode against it.
			 this.setValue("userid","hello");
			 String Account=share.getString("username", "请填写用户名");
			 // "请填写用户名" is only the getString default, so it appears when no username has been
			 // saved, and "userid" then stays "hello".
			 if(Account.equals("请填写用户名")){
				 this.setValue("userid","hello");
			 }else {
				 this.setValue("userid",Account);
			 }
			// 获取每一个九宫格项的ID
			GridView thisgridview = (GridView) findViewById(R.id.main_layout_gridView);
			// 生成动态数组，加入数据
			ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
			// The fixed count 12 must not exceed the length of ItemImg or MainMenu.
			for (int i = 0; i < 12; i++) {
				// This local map is separate from the value-store field of the same name.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", ItemImg[i]);// 添加图像资源的ID
				map.put("ItemText", MainMenu[i]);// 按序号做ItemText
				lstImageItem.add(map);
			}
			// 生成适配器的 对象
			SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.grid_item, new String[] { "ItemImage",
					"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
			// 为gridview对象添加适配器
			thisgridview.setAdapter(saImageItems);
			// 添加消息处理
			thisgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// The dialog is dismissed at the end of this same call, since all work below
					// runs on the UI thread.
					progressDialog = ProgressDialog.show(MyLibraryActivity.this, null, "正在检查远程服务器,请等待...", true, false);
					Intent intent = new Intent();
					// Settings and exit skip the server-address check. After Exitdialog the method
					// still runs the transition and dismiss code below.
					if (position == 8 || position == 11) {
						switch (position) {
						case 8:
							intent.setClass(MyLibraryActivity.this, AddressActivity.class);
							startActivity(intent);
							break;
						case 11:
							Exitdialog();
						}  
					} else {
						// 获取服务器地址
						String number = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE).getString(KEY_NUMBER, "请填写服务器地址");
						// Equal to the getString default only when no address has been saved.
						if (number.equals("请填写服务器地址")) {
							showDilog("提示", "请在设置中填写服务器地址！");
						} else {
							try {
								
								String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
								// The client is only used as a reachability check; a failed probe
								// ends in the error dialog below.
								IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, getClassLoader());
								// A null client is turned into an exception so that the catch
								// below shows the connection error dialog.
								if (iGdlisnetManager == null) {
									throw new Exception("connect faild");
								}
								// Never null here, because onCreate always sets "userid".
								String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();
								switch (position) {
								case 0:// 查询书刊
									intent.setClass(MyLibraryActivity.this, SearchActivity.class);
									startActivity(intent);
									break;
								case 1:// 预约到馆
									intent.setClass(MyLibraryActivity.this, ReservedListActivity.class);
									startActivity(intent);
									break;
								case 2:// 超期通报
									intent.setClass(MyLibraryActivity.this, ExpiredListActivity.class);
									startActivity(intent);
									break;
								case 3:// 借阅排行
									intent.setClass(MyLibraryActivity.this, HotborrowActivily.class);
									startActivity(intent);
									break;	
								case 4:// 浏览排行
									intent.setClass(MyLibraryActivity.this, HotBrowseActivity.class);
									startActivity(intent);
									break;
								case 5:// 评分排行
									intent.setClass(MyLibraryActivity.this, HotGradeActivity.class);
									startActivity(intent);
									break;	
								case 6:// 新书通报
									intent.setClass(MyLibraryActivity.this, NewBookSearchActivity.class);
									startActivity(intent);
									break;
								case 7:// 读者登陆
									// Without a saved username this opens the login screen;
									// otherwise it opens the reader screen.
									if (readerBarCode.equals("hello")) {
										intent.setClass(MyLibraryActivity.this, LoginActivity.class);
									} else {
										intent.setClass(MyLibraryActivity.this, ReaderTableActivity.class);
									}
									startActivity(intent);
									break;
								case 9:// 书刊推荐
									if (readerBarCode.equals("hello")) {
										showDilog("提示", "请登录后操作！");
									} else {
										intent.setClass(MyLibraryActivity.this, RecommendTabActivity.class);
										startActivity(intent);
									}
									break;
								case 10:// 通知公告
									intent.setClass(MyLibraryActivity.this, NewsActivity.class);
									startActivity(intent);
									break;
								}
							} catch (Exception e) {
								
									// Reached by any exception in the try block, including one
									// thrown by startActivity.
									showDilog("提示", "服务链接异常，请检查服务器地址或联系管理员！");
								
							}
						}
					}	
					// 在startActivity之后设置切换动画才会生效
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR) {
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
					progressDialog.dismiss();
				}
			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Request code 0 matches the scanner launch in onOptionsItemSelected.
			if (requestCode == 0) { 
				if (resultCode == RESULT_OK) {
					String check = intent.getStringExtra("SCAN_RESULT");
					// Semicolons in the scan text become newlines before the text is sent as the
					// barcode; for example, "a;b" is sent as "a\nb".
					check = check.replace(";", "\n");
					// Runs the SOAP call synchronously inside this callback, before the result
					// dialog is shown.
					String xujiemsg=xujie(check);
					// Calls the private two-argument showDialog below, which takes a string
					// resource as its title, not Activity.showDialog(int).
					showDialog(R.string.result_succeeded, "图书信息: \n" + xujiemsg);
				} else if (resultCode == RESULT_CANCELED) {
					showDialog(R.string.result_failed, "您取消了扫描！");
				}
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Adds one item with id 1; onOptionsItemSelected does not check the id, so any
			// selected item launches the scanner.
			menu.add(0, 1, 1, "扫描续借").setIcon(R.drawable.xjtushu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			try {
				// Implicit intent; if no installed app handles this action, the catch shows a
				// toast instead.
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "ActivityNotFoundException(没有找到扫描程序)", Toast.LENGTH_LONG).show();
			}
			return true;
		}

		private void showDialog(int title, String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("OK", null);
			builder.show();
		}
      
		
		/**
		 * Sends a RenewBooks SOAP call with the scanned barcode and the current "userid". It
		 * blocks the calling thread and returns the error message on IO or XML parse failure. A null response
		 * becomes the text "null".
		 */
		public String xujie(String check){
 		     
 		     System.out.println("条码==="+check);
 		     String msg="";
 		    SharedPreferences share=this.getSharedPreferences(SHARED_MAIN,android.content.Context.MODE_PRIVATE);
 		   // The placeholder default is used as-is in the URL when no address is saved.
 		   String number=share.getString(KEY_NUMBER, "请填写服务器地址");
 		  
 		   System.out.println("地址是====="+number);
 		   
 		    // 动态加载AndroidBooksServer服务
 		    String webaddress = "http://"+number+"/GoldService/services/AndroidBooksService";// 远程服务地址
 			String MethodName = "RenewBooks";// webservice方法
 			HttpTransportSE transport = new HttpTransportSE(webaddress);
 			transport.debug = true;// debug模式保留请求报文和返回报文
 			// The service URL also serves as the SOAP namespace.
 			SoapObject soapObject = new SoapObject(webaddress, MethodName);
 			String barcode=check;
 			
 			// The reader id comes from the singleton's "userid" entry, which is "hello" when no
 			// username is saved.
 			String readerBarCode=getInstance().getValue("userid").toString();
 			soapObject.addProperty("barcode", barcode);
			soapObject.addProperty("readerBarCode", readerBarCode);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			// setOutputSoapObject on the next line assigns bodyOut again, so soapObject is what is
			// sent.
			envelope.bodyOut = transport;
			envelope.setOutputSoapObject(soapObject);
			// Registers Base64 marshalling of byte arrays on this envelope.
			new MarshalBase64().register(envelope); // 序列化
			try {
				// Sent with a null SOAPAction header value.
				transport.call(null, envelope);
				Object Response = envelope.getResponse(); // 接收服务端返回数据
				msg=String.valueOf(Response);
				
			} catch (IOException e) {
				msg = "错误信息:" + e.getMessage();
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				msg = "错误信息:" + e.getMessage();
				e.printStackTrace();
			}
        	
 		      
 		
 			return msg;	
 		}
		
		
		/**
		 * Information dialog whose button only closes it.
		 */
		private void showDilog(String title, String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton("确定", null);
			builder.create().show();
		}
		/**
		 * Same layout as showDilog, but its button ends the app's own process.
		 */
		private void showDilog2(String title, String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							android.os.Process.killProcess(android.os.Process.myPid());

						}
					});
			builder.create().show();
		}
		/**
		 * Asks for confirmation: confirm kills the process, cancel only dismisses the dialog.
		 */
		public void Exitdialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认要退出吗？");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}); 
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
}
