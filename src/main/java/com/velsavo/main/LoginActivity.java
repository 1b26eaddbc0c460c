/*
 * Provides the reader login screen for a remote library service. checklogin shows a progress
 * dialog and starts a thread that only posts to handler, so the view setup runs in handler on the
 * activity's thread. Handler links the radio group to usertype, selects the first option and wires
 * the login button, then dismisses the dialog. On login the credentials are validated and the
 * reader's details are fetched. The barcode and password are saved in the "main" preferences, the
 * user id is handed to MyLibraryActivity, and ReaderTableActivity opens with the entered values.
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
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

public class LoginActivity extends Activity {
	// 帐号输入框
	EditText editText1;
	EditText editText2;
	RadioGroup radiogroup;
	// 单选按钮对象
	RadioButton radio0, radio1;
	// 帐号类型
	String usertype = "";
	private ProgressDialog progressDialog; // 进度条对象

	public final static String KEY_NUMBER = "number";
	public final static String SHARED_MAIN = "main";

	/**
	 * Performs the whole screen setup; it runs once per checklogin call.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 帐号类型
			radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
			// 获取按钮对象
			radio0 = (RadioButton) findViewById(R.id.radio0);
			radio1 = (RadioButton) findViewById(R.id.radio1);
			editText1 = (EditText) findViewById(R.id.editText1);
			editText2 = (EditText) findViewById(R.id.editText2);
			// 登录按钮
			Button LoginButton = (Button) findViewById(R.id.btnReaderLogin);
			// 设置帐号类型监听
			radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// radio0 means "callNo" and radio1 means "barCode"; a checkedId of 0
							// also falls back to "barCode".
							if (checkedId == radio0.getId()) {
								Log.i("选择", "选了---0");
								usertype = "callNo";
							}
							if (checkedId == radio1.getId()) {
								Log.i("选择", "选了------1");
								usertype = "barCode";
							}
							//没有选中项设置
							if (checkedId == 0) {
								usertype = "barCode";
							}
						}
					});
			// 默认选中第一项
			radio0.setChecked(true);
			// 登录按钮点击事件
			LoginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 检查帐号类型
					if (radiogroup.getCheckedRadioButtonId() == -1) {
						Systeminformation.showDilog("提示", "请选择账号类型！",
								LoginActivity.this);
					} else if (editText1.getText().toString().compareTo("") == 0) {
						Systeminformation.showDilog("提示", "账号不能为空！",
								LoginActivity.this);
					} else {
						// 获取系统配置参数信息
						SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
						String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
						String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
						try {
							IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, getClassLoader());
							try {
								//读取已保存的读者条码
								String readerBarCode = mShared.getString("username", null);
								String password; 
								String resultJson;
								// If the trimmed account equals the saved barcode, the saved
								// password and type "barCode" are used, whatever the radio choice
								// or password field says. A saved "123" and a typed " 123 " take
								// this path.
								if(ObjectUtils.isNotEmpty(readerBarCode) && readerBarCode.equals(String.valueOf(editText1.getText()).trim())){
									password = mShared.getString("password", "");
									resultJson = iGdlisnetManager.validateReader(readerBarCode, "barCode" ,password,true);									
								}else{
									password = editText2.getText().toString().trim();
									resultJson = iGdlisnetManager.validateReader(String.valueOf(editText1.getText()).trim(), usertype ,password,true);	
								}
								// An empty response shows a generic system-error dialog.
								if (ObjectUtils.isNotEmpty(resultJson)) {
									Map<String, Object> executionResult = JsonToListUtils
											.getMap(resultJson);
									// Success means the successed field reads "true" in any letter
									// case.
									if (String
											.valueOf(executionResult.get("successed"))
											.toUpperCase().equals("TRUE")) {
										// Details are looked up with the entered account and the
										// current usertype, even when the saved-credential path
										// was used.
										String readerJson = iGdlisnetManager
												.getReaderInfor(String.valueOf(
														editText1.getText()).trim(),
														usertype);
										
										if (ObjectUtils.isNotEmpty(readerJson)) {
											Map<String, Object> readerMap = JsonToListUtils
													.getMap(readerJson);
											//保存用户登录信息
											SharedPreferences.Editor editor = mShared.edit();
											// Saves the barcode returned by the service, so the
											// next login with that barcode reuses the stored
											// password.
											editor.putString("username", String.valueOf(readerMap.get("读者条码")));
											editor.putString("password", password);
											// commit writes the preferences synchronously before
											// the next screen opens.
											editor.commit();
											MyLibraryActivity.getInstance().setValue("userid", readerMap.get("读者条码"));
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											// Passes the raw, untrimmed field texts and the
											// account type under the "tag" extra.
											bundle.putString("editText1",
													editText1.getText()
															.toString());
											bundle.putString("editText2",
													editText2.getText()
															.toString());
											bundle.putString("usertype",
													usertype);
											intent.putExtra("tag", bundle);
											intent.setClass(LoginActivity.this,
													ReaderTableActivity.class);
											startActivity(intent);
										}else{
											Systeminformation.showDilog("错误",
													"获取读者信息失败!",
													LoginActivity.this);
										}
									} else {
										// Shows the service's own errorMessage when validation
										// fails.
										Systeminformation.showDilog("错误",
												String.valueOf(executionResult.get("errorMessage")),
												LoginActivity.this);
									}
								} else
									Systeminformation.showDilog("错误", "发生系统错误!",
											LoginActivity.this);
							} catch (SQLException e) {
								Systeminformation.showDilog("错误", "错误信息:"
										+ e.getMessage(), LoginActivity.this);
								e.printStackTrace();
							}
						} catch (IOException e) {
							Systeminformation.showDilog("错误", "错误信息:"
									+ e.getMessage(), LoginActivity.this);
							e.printStackTrace();
						}
					}
				}
			});

			// Dismissed only after all listeners are attached, so the user cannot interact before
			// the screen is ready.
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		// 开始登录
		checklogin();
		Button btnCancel = (Button) findViewById(R.id.button2);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 开始登录
	private void checklogin() {
		// Indeterminate and not cancelable; handler dismisses it.
		progressDialog = ProgressDialog.show(LoginActivity.this, null,
				"数据加载中,请等待...", true, false);

		// The thread only posts the message, so handler's setup runs after onCreate returns.
		Thread t = new Thread((new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}));
		t.start();
	}

	/**
	 * Adds six items with ids 2 to 7 in display order 1 to 6, each with an icon; returning true
	 * makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 1, "?????").setIcon(R.drawable.search);
		menu.add(0, 3, 2, "??????").setIcon(R.drawable.recivebook);
		menu.add(0, 4, 3, "???????").setIcon(R.drawable.exebook);
		menu.add(0, 5, 4, "???????").setIcon(R.drawable.newbook);
		menu.add(0, 6, 5, "??????").setIcon(R.drawable.reader);
		menu.add(0, 7, 6, "?????").setIcon(R.drawable.quit);
		return true;
	}
}
