/*
 * Builds a search form that runs embedded inside a parent activity. In onCreate it reads the
 * server address from shared preferences and calls the bibliographic-database service on the
 * calling thread. It fills a spinner with the returned database names and keeps their codes in a
 * parallel array. The search button requires a non-empty keyword. It then starts
 * MyOrderListActivity with a "tag" bundle holding the keyword and the selected database code.
 */
package com.velsavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommandSearchActivity extends Activity {
	private Spinner spinner;
	private Spinner spinnerkeyword;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterkeyword;
	// 记住网址
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	/**
	 * Parallel arrays: index i of ListSort (names) and ListTypeCode (codes) come from the same
	 * service row.
	 */
	private String ListTypeCode[]=null;
	private  String ListSort[]=null;;
	/**
	 * Stays null until the spinner reports a selection, including when the service call fails and
	 * no spinner data is set.
	 */
	private String selectDBCode;
	private String selectkeyword;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater is taken from the parent activity, so this screen expects to run inside
		// another activity.
		LayoutInflater factory = LayoutInflater.from(this.getParent());
		// 解析recommandsearch.xml布局文件生成view对象
		View views = factory.inflate(R.layout.recommandsearch, null);
		setContentView(views);
	
		zhengding();
	}
	EditText editText1;
	public void zhengding(){
	//----Spinner的初始化--------------
		// 1 ```````数据加载````````````
		 String number = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE).getString(KEY_NUMBER, "请填写服务器地址");
		// 2             ```````````接口获取数据````````````````````
		String webaddress="http://"+number+"/api/opac/IGdlisnet.sapi";
		try {
			IGdlisnetManager iGdlisnetManager=ApiHelper.createClient(webaddress,
					IGdlisnetManager.class, getClassLoader());
			String biblogicJson=iGdlisnetManager.getBibliographicDatabaseList(1, "图书", null, 0);
			if(ObjectUtils.isNotEmpty(biblogicJson)){// 数据可以接收
				List<String> nameList = new ArrayList<String>();
				List<String> codeList = new ArrayList<String>();
				List<Map<String, Object>> bibliographicDatabaseList=JsonToListUtils.getList(biblogicJson);
				for(Map<String, Object> bibliographicDatabaseMap : bibliographicDatabaseList){
					// String.valueOf turns a missing key into the text "null" rather than skipping
					// the row, so names and codes stay aligned.
					nameList.add(String.valueOf(bibliographicDatabaseMap.get("书目库名")));
					codeList.add(String.valueOf(bibliographicDatabaseMap.get("库键码")));
				}
				if(ObjectUtils.isNotEmpty(nameList) && ObjectUtils.isNotEmpty(codeList)){//数据可以显示
					ListSort=new String[nameList.size()];
					ListSort=nameList.toArray(ListSort);
					ListTypeCode=new String[codeList.size()];
					ListTypeCode=codeList.toArray(ListTypeCode);
	// 第二步：为下拉列表定义一个数组适配器
	spinner = (Spinner) findViewById(R.id.spinner2);
	adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, ListSort);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置下拉列表的风格 
		// 第三步：将适配器添加到下拉列表上  
		spinner.setAdapter(adapter);
		// 第四步：添加监听器，为下拉列表设置事件的响应  
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
				// The spinner position indexes the parallel code array; e.g. picking the third
				// name stores ListTypeCode[2].
				selectDBCode=ListTypeCode[arg2];
				}   public void onNothingSelected(AdapterView<?> arg0) {}   
		});    // 第五步：添加数据，设置界面显示Spinner
		spinner.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// 接口不可用时不显示书目库下拉列表
		}
	//检索按键
		 editText1 = (EditText) findViewById(R.id.editText1);
		Button button = (Button) findViewById(R.id.buttonNewbookHome);
		button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only a truly empty string is rejected; text of spaces alone passes.
					if (editText1.getText().toString().compareTo("")==0) {
						Systeminformation.showDilog("提示", "关键词不能为空！请确认你的输入", RecommandSearchActivity.this.getParent());
					}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// ^ 告诉bundle存放的数据是Strings(本地和Parcelables)
					
					bundle.putString("selectDBCode", selectDBCode);
					bundle.putString("selectkeyword", selectkeyword);
					bundle.putString("keywords", String.valueOf(editText1.getText().toString()));
					
					// ^ 把bundle传到下一个activity里
					intent.putExtra("tag", bundle);
							
					   // The target activity reads the "tag" bundle, whose database code may be
					   // null.
					   intent.setClass(RecommandSearchActivity.this, MyOrderListActivity.class);
							startActivity(intent);
					}
				}
			});
				
	}
	
	

}
