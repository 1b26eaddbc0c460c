/*
 * Shows the logged-in reader's profile and offers a confirmed logout. readerinfo shows a progress
 * dialog and starts a thread. The thread reads the server host from the "main" preferences and the
 * reader barcode from MyLibraryActivity, calls getReaderInfor by barcode, and builds multi-line
 * text in strReturn. It then posts to handler, which shows the text and dismisses the dialog.
 * Logout removes the saved username and password and opens MyLibraryActivity, and the back key
 * also opens MyLibraryActivity.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * 读者基本信息
 */
public class ReaderBaseInforActivity extends Activity {

	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	/**
	 * The preference keys that showInfo removes on logout.
	 */
	public static final String USER_NAME = "username";
	public static final String PASS_WORD = "password";

	private ProgressDialog progressDialog;
	/**
	 * Filled only by readerinfo, which appends to it; onCreate calls readerinfo once.
	 */
	private String strReturn = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readerbaseinfor);

		// 获取UncaughtExceptionHandler实例
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		readerinfo();

		Button buttonLogout = (Button) findViewById(R.id.buttonLogout);
		buttonLogout.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				showInfo();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Starts MyLibraryActivity and still passes the event to super, so the default back
		// handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回
			Intent intent = new Intent();
			intent.setClass(ReaderBaseInforActivity.this, MyLibraryActivity.class);
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void readerinfo() {
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true, false);

		Thread t = new Thread(new Runnable() {

			public void run() {

				// 获取服务器地址
				SharedPreferences mShared = getSharedPreferences(ReaderBaseInforActivity.SHARED_MAIN, MODE_PRIVATE);
				String number = mShared.getString(ReaderBaseInforActivity.KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				// The barcode is the "userid" value held by the MyLibraryActivity instance.
				String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();

				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class,
							getClassLoader());
					// The second argument says the first one is looked up as a barcode.
					String readerJson = iGdlisnetManager.getReaderInfor(readerBarCode, "barCode");
					if (ObjectUtils.isNotEmpty(readerJson)) {
						Map<String, Object> readerMap = JsonToListUtils.getMap(readerJson);
						// Each field is appended only when present, as "label:value" plus "\n\r",
						// in this fixed order. For example, a reply with only name and gender
						// gives two lines. The key 读者级别 is shown with the shorter label 级别.
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("姓名")) ? strReturn + "姓名:"
								+ readerMap.get("姓名") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("读者条码")) ? strReturn + "读者条码:"
								+ readerMap.get("读者条码") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("性别")) ? strReturn + "性别:"
								+ readerMap.get("性别") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("读者级别")) ? strReturn + "级别:"
								+ readerMap.get("读者级别") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("单位")) ? strReturn + "单位:"
								+ readerMap.get("单位") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("可外借")) ? strReturn + "可外借:"
								+ readerMap.get("可外借") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("已外借")) ? strReturn + "已外借:"
								+ readerMap.get("已外借") + "\n\r" : strReturn;
						strReturn = ObjectUtils.isNotEmpty(readerMap.get("电话")) ? strReturn + "电话:"
								+ readerMap.get("电话") + "\n\r" : strReturn;
					}
				} catch (IOException e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), ReaderBaseInforActivity.this);
					e.printStackTrace();
				} catch (SQLException e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), ReaderBaseInforActivity.this);
					e.printStackTrace();
				}
				// Posted whether or not the call failed, so the dialog is always dismissed.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs on the UI thread, because the handler is created with the activity.
			TextView myView = (TextView) findViewById(R.id.readerinfo);
			myView.setText(strReturn);

			progressDialog.dismiss();
		}
	};

	public void showInfo() {
		// The dialog uses the parent activity from getParent() as its context, so this screen
		// relies on being embedded in another activity, such as a tab host.
		new AlertDialog.Builder(getParent()).setTitle("确定要退出吗")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = getSharedPreferences(ReaderBaseInforActivity.SHARED_MAIN, MODE_PRIVATE)
								.edit();
						// Only the credentials are removed; the server address under KEY_NUMBER
						// stays, so the next login uses the same server.
						editor.remove(USER_NAME);
						editor.remove(PASS_WORD);
						// commit writes synchronously, so the credentials are already gone when
						// MyLibraryActivity starts.
						editor.commit();

						Intent intent = new Intent();
						intent.setClass(ReaderBaseInforActivity.this, MyLibraryActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and leaves the saved credentials
						// untouched.
						dialog.dismiss();
					}
				}).show();
	}
}
