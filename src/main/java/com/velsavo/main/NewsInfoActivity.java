/*
 * Shows one news item's title and body. onCreate reads the "MainKay" string from the "tag" bundle
 * that NewsActivity puts on the intent and parses it to an int. BuindSearchList then fetches that
 * item with getNewsById on a background thread and stores the text in the title and content
 * fields. The thread posts to handler, which shows both fields in the layout's TextViews and
 * dismisses the progress dialog.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;

import java.util.Map;

public class NewsInfoActivity extends Activity {
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";

	private ProgressDialog progressDialog;

	/**
	 * The worker thread sends this field, not BuindSearchList's MainKay parameter, as the item ID.
	 */
	private int strMainKay = 0;
	private String title = "";
	private String content = "";

	/**
	 * Called when the activity is first created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsinfo);

		// 获取推送过来的参数
		String mainkay = this.getIntent().getBundleExtra("tag").getString("MainKay");
		// The key must be a decimal integer string; otherwise Integer.valueOf throws here, before
		// any loading starts.
		strMainKay = Integer.valueOf(mainkay);

		BuindSearchList(strMainKay);
	}

	private void BuindSearchList(final int MainKay) {
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true, false);

		Thread t = new Thread(new Runnable() {

			public void run() {

				// 获取服务器地址
				SharedPreferences mShared = getSharedPreferences(NewsInfoActivity.SHARED_MAIN, MODE_PRIVATE);
				String number = mShared.getString(NewsInfoActivity.KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				try {

					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class,
							getClassLoader());

					String resultJsonString = iGdlisnetManager.getNewsById(String.valueOf(strMainKay));
					if (ObjectUtils.isNotEmpty(resultJsonString)) {
						Map<String, Object> newsMap = JsonToListUtils.getMap(resultJsonString);
						// The fields start empty, so the first load yields just this item; the
						// content gets a six-space indent, and both end with "\n\r".
						title = title + String.valueOf(newsMap.get("TITLE")) + "\n\r";
						content = content + "      " + String.valueOf(newsMap.get("CONTENT")) + "\n\r";
					}

				} catch (Exception e) {
					Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), NewsInfoActivity.this);
				}
				// Posted on every path, so after an error the dialog is still dismissed and the
				// views show whatever text was gathered.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TextView myView = (TextView) findViewById(R.id.textView1);
			myView.setText(title);

			TextView contents = (TextView) findViewById(R.id.textView4);
			// Lets long content scroll inside the TextView itself.
			contents.setMovementMethod(ScrollingMovementMethod.getInstance());
			contents.setText(content);
			progressDialog.dismiss();

		}
	};
}
