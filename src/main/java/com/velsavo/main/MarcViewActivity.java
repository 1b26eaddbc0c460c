/*
 * Shows one record as MARC fields. The record key arrives in the intent's "tag" bundle, and a
 * worker thread fetches the raw MARC string from the GetOneBookMarc service into strReturn. The
 * Handler then lays out one row per field on the UI thread and closes the progress dialog.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavo.function.KsoapPublic;

/**根据传值读取工作单参数加载工作单数据*/
public class MarcViewActivity extends Activity {
	private int strMainKay=0;//传递过来的工作单主键码
	private String strReturn="";//返回的MARC
	private ProgressDialog progressDialog;//消息窗口
    public static final String SHARED_MAIN = "main";//定义记录服务器地址的标记 在系统设置里面定义	
    public static final String KEY_NUMBER = "number";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marcview);
		//获取传过来的值
		Bundle bundle = getIntent().getBundleExtra("tag");
		String mainkay = bundle.getString("MainKay");
		Log.i("信息:", "获得主键码:" + mainkay);
		// MainKay must be present and numeric, because Integer.valueOf throws on null or
		// non-numeric text.
		strMainKay=Integer.valueOf(mainkay);
		BuindSearchList(strMainKay);
	}
	private void BuindSearchList(int MainKay) {
		//进度提示窗口
		progressDialog = ProgressDialog.show(MarcViewActivity.this,null,"数据加载中,请等待...",true,false);
		//检索并显示结果
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,MODE_PRIVATE);
				String number = mShared.getString(KEY_NUMBER,"请填写服务器地址");
				System.out.println("地址是====="+number);
				String webaddress = new StringBuilder("http://").append(number).append("/GoldService/services/AndroidBooksService").toString();
				//调用服务获取MARC数据
				strReturn=KsoapPublic.GetMarcWebservice("GetOneBookMarc",String.valueOf(strMainKay),webaddress);
				// Only the hand-off matters here: handleMessage does not check the code 0 and
				// reads strReturn directly.
				handler.sendEmptyMessage(0);
			}/*End Run*/
		});
		t.start();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LinearLayout lineMarc=(LinearLayout) findViewById(R.id.lineMarc);
			String strMarc=strReturn;
			// 子字段分隔符显示为"|",按字段分隔符拆分
			strMarc=strMarc.replaceAll(String.valueOf((char) 31), "|");
			String[] strList=strMarc.split(String.valueOf((char)30));
			for (int i=0;i<=strList.length-1;i++)
			{			  
			  String strTemp=strList[i].trim();					
			  LinearLayout mLayout=new LinearLayout(MarcViewActivity.this);
			  String strFild="   ";
			  String strSplic="  ";
			  String strValue=strTemp;
			  // Longer fields split into a three-character tag, two dropped indicator characters
			  // and the data; "20010|aTitle" gives tag "200" and value "|aTitle".
			  if (strTemp.length()>5)
			  {
				strFild=strTemp.substring(0,3);
				strValue=strTemp.substring(5);
			  }
			  // Short pieces keep the blank tag, which sorts before "001", so they are never
			  // displayed.
			  if (strFild.compareTo("001")>=0)
			  {
			    mLayout.setOrientation(LinearLayout.HORIZONTAL);
			    TextView txtLable=new TextView(MarcViewActivity.this);
			    txtLable.setText(strFild+" ");
			    TextView txtsplic=new TextView(MarcViewActivity.this);
			    txtsplic.setText(strSplic+" ");
			    TextView txtnote=new TextView(MarcViewActivity.this);
			    txtnote.setText(strValue);
			    android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
			    mLayout.addView(txtLable, lp1);
			    mLayout.addView(txtsplic,lp1);
			    mLayout.addView(txtnote,lp1);
			    lineMarc.addView(mLayout);
			  }
			}	
			 progressDialog.dismiss();
		}
	};
}
