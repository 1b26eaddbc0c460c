/*
 * Shows one book's catalogue details and lets the signed-in reader recommend it. onCreate reads
 * the book key from the "tag" bundle, wires the button, then calls bookinfo. bookinfo shows a
 * blocking progress dialog and fetches the record on a worker thread. That thread stores dbKey,
 * builds strReturn and signals handler, which fills the TextView and closes the dialog on the UI
 * thread. A later tap on the button sends the same key and dbKey to commitRecommend, so dbKey is
 * whatever the fetch has set by then (0 if not yet set).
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
import android.view.View.OnClickListener;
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
import java.util.Map;

public class BookInfoActivity extends Activity{
	public static final String KEY_NUMBER = "number";
	public static final String SHARED_MAIN = "main";
	//书目信息文本
	private String strReturn="";
	/**
	 * Book key received as "MainKay"; both server calls parse it with Long.parseLong, so
	 * non-numeric text raises NumberFormatException.
	 */
	private String strkay="";
	/**
	 * Set by the worker thread from the record's "库键码" field and read by the recommend click; it
	 * stays 0 until that parse succeeds.
	 */
	private int dbKey = 0;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderview);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler  
		crashHandler.init(this);
		Intent intent=getIntent();
		Bundle bundle = intent.getBundleExtra("tag");				
		strkay=bundle.getString("MainKay");
		Button btnOk = (Button) findViewById(R.id.button1);			
		 //为btnOk按钮添加一个单击事件处理方法
		btnOk.setOnClickListener(mRecommendBook); 
		
		bookinfo();
		
	}
	public final OnClickListener mRecommendBook = new OnClickListener() {
		public void onClick(View unused) {
			// 取得用户设置信息
			SharedPreferences userInfo = getSharedPreferences(SHARED_MAIN,
					MODE_PRIVATE);
			String number = userInfo.getString(KEY_NUMBER,
					"请填写服务器地址");
			String webaddress ="http://" + number + "/api/opac/IGdlisnet.sapi";
			String Value="";
			try {
				
				// The reader id is taken from the map held by MyLibraryActivity under "userid".
				String logKey = MyLibraryActivity.getInstance().getValue("userid").toString();
				IGdlisnetManager client = ApiHelper.createClient(webaddress, IGdlisnetManager.class,getClassLoader());
				String strReturnJson = client.commitRecommend(Long.parseLong(strkay), logKey, dbKey, 1);
				Map<String, Object> strret = JsonToListUtils.getMap(strReturnJson);
				// The server's errorMessage is shown whatever the outcome; String.valueOf turns a
				// missing entry into the text "null".
				Value=String.valueOf(strret.get("errorMessage"));
				Systeminformation.showDilog("提示", Value, BookInfoActivity.this);
			} catch (Exception e) {
				// Every failure here, including a bad key or reply, ends in this error dialog.
				Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), BookInfoActivity.this);
			}
			
		}
	};
/**
 * Runs on the UI thread, so touching the view and dismissing the dialog happen there rather than
 * on the worker thread.
 */
private Handler handler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		TextView myView = (TextView) findViewById(R.id.readerinfo);
		// If the fetch produced nothing, the view gets an empty string but the dialog is still
		// closed.
		myView.setText(strReturn);
		progressDialog.dismiss();
	}
};

//返回读者信息
private void bookinfo() {	
	// Indeterminate and not cancelable, so only handler's dismiss removes it.
	progressDialog=ProgressDialog.show(BookInfoActivity.this, null, "数据加载中,请等待...",true,false);
	Thread t = new Thread(new Runnable() {
		public void run () {
			String Value="";
			// 取得用户设置信息
			 SharedPreferences userInfo = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
			 String number = userInfo.getString(KEY_NUMBER, "请填写服务器地址");
			 String webaddress ="http://" + number + "/api/opac/IGdlisnet.sapi";
		      
			try {			
				IGdlisnetManager client = ApiHelper.createClient(webaddress, IGdlisnetManager.class,getClassLoader());
				String jsonObject = client.getBookInforBySubKey(1, Long.parseLong(strkay));
				// An empty reply leaves strReturn empty and dbKey at 0.
				if(ObjectUtils.isNotEmpty(jsonObject)){
					Map<String, Object> returnMap = JsonToListUtils.getMap(jsonObject);
					// A missing "库键码" becomes "null" and throws NumberFormatException, which the
					// catch below handles.
					dbKey = Integer.parseInt(String.valueOf(returnMap.get("库键码")));
					// Each field is appended only when present, with its label and "\n\r"; e.g. a
					// record with only a title and standard code gives "题名:T\n\rISBN:C\n\r".
					strReturn = (ObjectUtils.isNotEmpty(returnMap.get("题名"))?strReturn+"题名:"+returnMap.get("题名")+"\n\r":strReturn);
					strReturn = (ObjectUtils.isNotEmpty(returnMap.get("责任者"))?strReturn+"责任者:"+returnMap.get("责任者")+"\n\r":strReturn);
					strReturn = (ObjectUtils.isNotEmpty(returnMap.get("出版者"))?strReturn+"出版者:"+returnMap.get("出版者")+"\n\r":strReturn);
					strReturn = (ObjectUtils.isNotEmpty(returnMap.get("出版日期"))?strReturn+"出版日期:"+returnMap.get("出版日期")+"\n\r":strReturn);
					strReturn = (ObjectUtils.isNotEmpty(returnMap.get("标准编码"))?strReturn+"ISBN:"+returnMap.get("标准编码")+"\n\r":strReturn);
									
				}
			} catch (IOException e) {
				Value="错误信息:" + e.getMessage();
				Systeminformation.showDilog("错误", Value, BookInfoActivity.this);
				e.printStackTrace();
			}catch (NumberFormatException e) {
				Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), BookInfoActivity.this);
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Sent after the try, whether it succeeded or ended in one of the caught exceptions.
			handler.sendEmptyMessage(0);		
		}
	});
	t.start();
}



}
