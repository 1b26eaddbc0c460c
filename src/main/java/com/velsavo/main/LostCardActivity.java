/*
 * Lets a reader report their card lost: a button tap validates the reader against the server and,
 * if that succeeds, sets the reader's state to "挂失". The server host comes from the "main"
 * preferences and the barcode from MyLibraryActivity's "userid". Results and errors appear in
 * dialogs owned by the parent activity.
 */
package com.velsavo.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

public class LostCardActivity extends Activity {	
	public static final String SHARED_MAIN = "main";//定义记录服务器地址的标记 在系统设置里面定义	
    public static final String KEY_NUMBER = "number";
	
	/**
	 * Assigned on the worker thread just before the click listener is attached, so a click always
	 * reads the looked-up view.
	 */
	EditText editText1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lostcard);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		lostcard();
	}	

	private void lostcard() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				editText1 = (EditText) findViewById(R.id.editText1);
				Button button = (Button) findViewById(R.id.buttonNewbookHome);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,MODE_PRIVATE);
						// With no saved address, the placeholder text becomes the host part of the
						// URL.
						String number = mShared.getString(KEY_NUMBER,"请填写服务器地址");
					    String webaddress = new StringBuilder("http://")	.append(number).append("/api/opac/IGdlisnet.sapi").toString();
					    try {
						   //获得读者ID
						   String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();
						   // 创建并初始化接口客户端代理类
						   IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, getClassLoader());
						   // The barcode and the typed text are sent with the "barCode" mode
						   // string; an empty reply shows no dialog at all.
						   String resultJson = iGdlisnetManager.validateReader(readerBarCode,"barCode",String.valueOf(editText1.getText().toString()),true);
						   if (ObjectUtils.isNotEmpty(resultJson)) {
							  // String.valueOf turns a missing "successed" key into "null", so
							  // only a value reading true in any letter case counts as success.
							  if (String.valueOf(JsonToListUtils.getMap(resultJson).get("successed")).toUpperCase().equals("TRUE")) {
								  //更新读者信息将其状态记为挂失状态...	
								  resultJson= iGdlisnetManager.updateReaderState(readerBarCode,"挂失");
								  // The message shown is errorMessage from the update reply, not
								  // from the validation reply.
								  Systeminformation.showDilog("提示",String.valueOf(JsonToListUtils.getMap(resultJson).get("errorMessage")),getParent());
							  }else
							     Systeminformation.showDilog("错误","挂失失败",getParent());
						   }
					    } catch (Exception e) {
					    	Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), getParent());
					    }
					}
				});
			}
		});
		t.start();
	}
}
