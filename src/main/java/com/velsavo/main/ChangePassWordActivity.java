/*
 * Lets the signed-in reader change their password. onCreate sets the layout and calls
 * changepassword. That method starts a thread which finds the three text fields and the button and
 * attaches the click listener. On a tap the listener checks that the new password and its repeat
 * match. It then sends the reader id with the old and new passwords to updatePassword and shows
 * the server's errorMessage. All dialogs are shown on getParent(), the activity hosting this one.
 */
package com.velsavo.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

public class ChangePassWordActivity extends Activity{
	 public static final String KEY_NUMBER = "number";
	public static final String SHARED_MAIN = "main";
	/**
	 * Old password, new password and its repeat; assigned by the thread and read at click time.
	 */
	EditText editText1,editText2,editText3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler  
		crashHandler.init(this);
		changepassword();
		
	}
	
	
private void changepassword() {
		
	 Thread t = new Thread(new Runnable() {
			public void run() {

			editText1=(EditText) findViewById(R.id.editText1);
			editText2=(EditText) findViewById(R.id.editText2);
			editText3=(EditText) findViewById(R.id.editText3);
			Button updatebutton=(Button) findViewById(R.id.buttonNewbookHome);
			//增加监听器
			updatebutton.setOnClickListener(new OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// 取得用户设置信息
					SharedPreferences userInfo = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
					String number = userInfo.getString(KEY_NUMBER, "请填写服务器地址");
					String webaddress ="http://" + number + "/api/opac/IGdlisnet.sapi";
				    try {
				    	IGdlisnetManager client = ApiHelper.createClient(webaddress, IGdlisnetManager.class,getClassLoader());
						String oldPassWord=String.valueOf(editText1.getText().toString());
						String newPassWord=String.valueOf(editText2.getText().toString());
						String replatPassWord=String.valueOf(editText3.getText().toString());		
						// The server is contacted only when both new entries match exactly,
						// including case.
						if(newPassWord.equals(replatPassWord)){
							String logKey = MyLibraryActivity.getInstance().getValue("userid").toString();
							String returnValue = client.updatePassword(logKey, oldPassWord, newPassWord);
							// An empty reply gives a generic warning instead of a parsed message.
							if(ObjectUtils.isNotEmpty(returnValue)){
								Systeminformation.showDilog("提示", String.valueOf(JsonToListUtils.getMap(returnValue).get("errorMessage")), getParent());
							}else{
								Systeminformation.showDilog("警告", "系统异常", getParent());
							}
						}else
						{
							// Reached when the two new-password entries differ.
							Systeminformation.showDilog("警告", "新密码与旧密码一致",ChangePassWordActivity.this.getParent());
						}
					} catch (Exception e) {
						// Network failures, a missing reader id or an unparsable reply all land
						// here.
						Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), getParent());
					}

				}
			});
		}
	});

	 t.start();
	
	}

}
