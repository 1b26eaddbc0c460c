/*
 * Collects the filters for a new-book search and opens NewBookRequestActivity with them. onCreate
 * fetches top-level class codes and, per campus, its collection locations from the server saved in
 * preferences, building two spinners whose labels and codes are kept in parallel arrays. Each
 * spinner starts with an "all" entry whose code is the empty string, which the result screen
 * treats as no filter. Selecting an item stores the matching code, and the search button sends the
 * day count and both codes in a "tag" bundle.
 */
package com.velsavo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewBookSearchActivity extends Activity {

	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	private Spinner spinner;
	private Spinner spinnerLocal;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterlocal;
	/**
	 * Index-aligned with caddressCodeList: the spinner position picks the code to send.
	 */
	private String[] caddressNameList = null;
	private String[] caddressCodeList = null;

	private String[] classNumberNameList = null;
	private String[] classNumberCodeList = null;
	/**
	 * 选择的馆藏地址
	 */
	private String selectLocal;
	/**
	 * Stays null if the class spinner is never built, and is passed on as is.
	 */
	private String selectTypeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbookssearch);
		// 添加异常捕获类
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 处理默认异常
		crashHandler.init(this);

		SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,
				Context.MODE_PRIVATE);
		String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
		String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
		
		EditText editBookDay = (EditText) findViewById(R.id.editnewbookday);
		// Default look-back of 30 days, used as the day count in the result screen's date query.
		editBookDay.setText("30");

		try {
			IGdlisnetManager client = ApiHelper.createClient(webaddress, IGdlisnetManager.class,this.getClassLoader());

			String json = client.getClassNumberByParent("1");
			if (ObjectUtils.isNotEmpty(json)) {
				List<Map<String, Object>> parentList = JsonToListUtils
						.getList(json);
				// 组装分类Spinner
				List<String> NameList = new ArrayList<String>();
				List<String> CodeList = new ArrayList<String>();
				// 添加全部
				NameList.add("所有分类");
				// Empty code for the "all" entry; the result screen drops the callNumberSearch
				// clause when the code is empty.
				CodeList.add("");
				for (Map<String, Object> listitem : parentList) {
					NameList.add(String.valueOf(listitem.get("分类名")).replace(
							"<B>", "").replace("</B>", "")
							+ "（"
							+ String.valueOf(listitem.get("索书号")) + "）");
					CodeList.add(String.valueOf(listitem.get("索书号")));
				}
				if (ObjectUtils.isNotEmpty(NameList)
						&& ObjectUtils.isNotEmpty(CodeList)) {
					classNumberNameList = new String[NameList.size()];
					classNumberNameList = NameList.toArray(classNumberNameList);
					classNumberCodeList = new String[CodeList.size()];
					classNumberCodeList = CodeList.toArray(classNumberCodeList);

					spinner = (Spinner) findViewById(R.id.spisorttype);
					adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item,
							classNumberNameList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置选择列表风格
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Spinner positions match array indexes, including the "all" entry at
							// 0.
							selectTypeCode = classNumberCodeList[arg2];
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					// Shown only once its adapter is set; if the request fails or throws, the
					// exception is swallowed and the spinner is left untouched.
					spinner.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}
		// 组装馆藏地址Spinner
		try {
			IGdlisnetManager client = ApiHelper.createClient(webaddress, IGdlisnetManager.class,this.getClassLoader());

			String json = client.getCampusList();
			if (ObjectUtils.isNotEmpty(json)) {
				List<Map<String, Object>> campusList = JsonToListUtils
						.getList(json);
				List<String> NameList = new ArrayList<String>();
				List<String> CodeList = new ArrayList<String>();
				// 添加全部
				NameList.add("所有馆藏地");
				CodeList.add("");
				for (Map<String, Object> listitem : campusList) {
					// One extra request per campus; if any 馆键码 is missing or not an integer,
					// parseInt throws and the catch below drops the whole location list.
					String collectJsonString = client
							.getCollectionAddressListByLibId(Integer
									.parseInt(String.valueOf(listitem
											.get("馆键码"))));
					if (ObjectUtils.isNotEmpty(collectJsonString)) {

						for (Map<String, Object> collectlist : JsonToListUtils
								.getList(collectJsonString)) {
							// The campus name is appended only when there are several campuses,
							// e.g. "dept--campus", so single-campus lists stay short.
							if (campusList.size() > 1) {
								NameList.add(String.valueOf(collectlist
										.get("部门名称"))
										+ "--"
										+ String.valueOf(listitem.get("单位名")));
							} else {
								NameList.add(String.valueOf(collectlist
										.get("部门名称")));
							}
							CodeList.add(String.valueOf(collectlist
									.get("馆藏地址")));
						}
					}
				}
				if (ObjectUtils.isNotEmpty(NameList)
						&& ObjectUtils.isNotEmpty(CodeList)) {
					caddressNameList = new String[NameList.size()];
					caddressNameList = NameList.toArray(caddressNameList);
					caddressCodeList = new String[CodeList.size()];
					caddressCodeList = CodeList.toArray(caddressCodeList);

					spinnerLocal = (Spinner) findViewById(R.id.spilocallist);
					adapterlocal = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item,
							caddressNameList);
					adapterlocal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置选择列表风格
					spinnerLocal.setAdapter(adapterlocal);
					spinnerLocal
							.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									selectLocal = caddressCodeList[arg2];
								}

								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
					spinnerLocal.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {

		}

		Button newbookbutton = (Button) findViewById(R.id.btnnewbooksearch_index);
		newbookbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 查询新书
				EditText editBookDay = (EditText) findViewById(R.id.editnewbookday);
				// Only an empty text is rejected; any other text, including spaces, goes into the
				// query unchanged.
				if (editBookDay.getText().toString().compareTo("") == 0) {
					Systeminformation.showDilog("提示", "请输入天数",
							NewBookSearchActivity.this);
				} else {
					Intent i = new Intent();
					Bundle bun = new Bundle();
					bun.putString("BookDay", editBookDay.getText().toString());
					bun.putString("sorttype", selectTypeCode);
					// Null when the location spinner was never built or nothing was selected; the
					// result screen then leaves the location filter out.
					bun.putString("localtype", selectLocal);
					i.putExtra("tag", bun);
					i.setClass(NewBookSearchActivity.this,
							NewBookRequestActivity.class);
					startActivity(i);
				}

			}
		});

	}

}
