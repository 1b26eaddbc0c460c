/*
 * Lets the reader pick a start and end date and opens MyhistoryList for that range. history wires
 * the search button. On each tap it reads both pickers, builds year-month-day strings with month
 * and day padded to two digits, and passes them as "begintime" and "endtime" in a bundle under
 * "tag".
 */
package com.velsavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;

import com.velsavo.handler.CrashHandler;

public class CirLogSearchActivity extends Activity{

	/**
	 * dp1 supplies "begintime" and dp2 "endtime".
	 */
	DatePicker dp1;
	DatePicker dp2;
	private int intDay1;
	private int intDay2;
	private int intMonth1;
	private int intMonth2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cirlogsearch);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler  
		crashHandler.init(this);
		history();
}
	public void history(){
			
		dp1=(DatePicker) findViewById(R.id.datePicker1);
		dp2=(DatePicker) findViewById(R.id.datePicker2);
		Button searchButton=(Button) findViewById(R.id.button1);
		searchButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
				String smonth1;
		        String sday1;
		        String smonth2;
		        String sday2;
		        // DatePicker months are zero-based, so 1 is added; e.g. index 2 becomes 3.
		        intMonth1 = (dp1.getMonth()) + 1;
		        if(intMonth1 < 10)
		        	smonth1 =  "0" + String.valueOf(dp1.getMonth());
		        else
		        	smonth1 = String.valueOf(dp1.getMonth());
		        // This pair fixes the month text from getMonth()+1, padded below 10: index 2 gives
		        // "03", index 10 gives "11".
		        if(intMonth1 < 10)
		        	smonth1 = "0" + String.valueOf(dp1.getMonth() + 1);
		        else
		        	smonth1 = String.valueOf(dp1.getMonth() + 1);
		        
		        intMonth2 = (dp2.getMonth()) + 1;
		        if(intMonth2 < 10)
		        	smonth2 = "0" + String.valueOf(dp2.getMonth());
		        else
		    		smonth2 = String.valueOf(dp2.getMonth());
		        // Same month padding for the end picker.
		        if(intMonth2 < 10)
		    		smonth2 = "0" + String.valueOf(dp2.getMonth() + 1);
		        else
		    		smonth2 =  String.valueOf(dp2.getMonth() + 1);
		        
		        // Days below 10 get a leading zero: 7 becomes "07".
		        intDay1 = dp1.getDayOfMonth();
		        if(intDay1 < 10)
		        	sday1 = "0" + String.valueOf(dp1.getDayOfMonth());
		        else
		        	sday1 = String.valueOf(dp1.getDayOfMonth());
		        if(intDay1 < 10)
		        	sday1 = "0" + String.valueOf(dp1.getDayOfMonth());
		        else
		        	sday1 = String.valueOf(dp1.getDayOfMonth());
		        intDay2 = dp2.getDayOfMonth();
		        if(intDay2 < 10)
		        	sday2 = "0" + String.valueOf(dp2.getDayOfMonth());
		        else
		        	sday2 = String.valueOf(dp2.getDayOfMonth());
		        if(intDay2 < 10)
		        	sday2 =  "0" + String.valueOf(dp2.getDayOfMonth());
		        else
		        	sday2 = String.valueOf(dp2.getDayOfMonth());
				// E.g. month index 0 and day 7 produce the year followed by "-01-07".
				String time1=String.valueOf(dp1.getYear())+"-"+smonth1+"-"+sday1;
				String time2=String.valueOf(dp2.getYear())+"-"+smonth2+"-"+sday2;
				bundle.putString("begintime",time1);
				bundle.putString("endtime",time2);	
				System.out.println("开始时间-----------"+time1+"结束时间-------"+time2);
				intent.putExtra("tag", bundle);
				// The dates are passed as picked; begin is not checked against end.
				intent.setClass(CirLogSearchActivity.this, MyhistoryList.class);
				startActivity(intent);

			}
		});
		}
}
