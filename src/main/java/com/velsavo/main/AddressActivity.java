/*
 * Lets the user enter, save or clear the server address used by the rest of the app. The address
 * lives under KEY_NUMBER in the private "main" preferences, which other screens read to build
 * their service URLs. Saving or clearing commits right away and then opens a confirmation dialog.
 * Its OK button closes the activity and logs the stored values. A background thread sends an empty
 * message to a handler that does nothing beyond its default handling.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velsavo.handler.CrashHandler;

public class AddressActivity extends Activity {
	public static final String SHARED_MAIN_XML = "main.xml";//配置文件
	public static final String DATA_URL = "/data/data/";//路径
	public static final String USER_NAME = "username";//用户名
	public static final String PASS_WORD = "password";//密码
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	

	EditText editText1,editText2;//用户名、密码输入框
	RadioButton radio0,radio1;
	RadioGroup radiogroup;
	String usertype = "";
	/**
	 * Assigned in onCreate before either button listener can run, so both listeners may use it.
	 */
	SharedPreferences mShared = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.sharedpreferences);
    	
    	CrashHandler crashHandler = CrashHandler.getInstance(); 
        //注册crashHandler
        crashHandler.init(this);
    	
		checklogin();
		

		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		// The placeholder text is the default whenever no address is stored. It is compared
		// against literally below to tell "never saved" from a real address.
		String number  = mShared.getString(KEY_NUMBER, "请填写服务器地址");//IP地址
		mShared.getString(USER_NAME, "请填写用户名");
		mShared.getString(PASS_WORD, "");

		final EditText editNumber=(EditText)findViewById(R.id.sp_et1);
		editNumber.setHint(number);
		if(!number.equals("请填写服务器地址")){
			editNumber.setText(number);
		}else{				
			// With no stored address, the field is pre-filled with a fixed address, but nothing is
			// saved until the save button is pressed.
			editNumber.setText("203.0.113.19");
		}
		Button button0=(Button)findViewById(R.id.sp_button0);
		button0.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				String number=editNumber.getText().toString();//获取服务器地址
				SharedPreferences.Editor edit=mShared.edit();
				//将服务器地址写入mShared里边
				edit.putString(KEY_NUMBER, number);
				// commit writes synchronously, so the value is already stored when the dialog's OK
				// handler reads it back.
				edit.commit();
				ShowDialog("保存成功");
			}
		});
		
		
		//清除服务器地址
		Button button1=(Button)findViewById(R.id.sp_button1);
		button1.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				SharedPreferences.Editor edit=mShared.edit();
				//删除mShared中的服务器地址
				edit.remove(KEY_NUMBER);
				edit.commit();
				ShowDialog("清除成功");
			}
		});
    	
		super.onCreate(savedInstanceState);
    }
    
    /*确认框*/
	public void ShowDialog(String string) {
		//带图标的警告对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setIcon(R.drawable.icon);
        builder.setTitle(string);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	//点击确定按钮执行
            public void onClick(DialogInterface dialog, int whichButton) {
            	// finish only schedules closing the activity, so the reads and test() below still
            	// run against the same preferences.
            	finish();
            	String number  = mShared.getString(KEY_NUMBER, "请填写服务器地址");
            	System.out.println("dizhishi22-----" + number);
            	test();//验证返回服务器值
            }
        });
        
        builder.show();
	}
	
	/**
     * 
     * 验证返回服务器值，用于测试
     * 
     * **/
    public String test(){
    	// "没存上" is returned when no username has been stored.
    	String username  = mShared.getString(USER_NAME, "没存上");
    	String number  = mShared.getString(KEY_NUMBER, "请填写服务器地址");//IP地址：
    	
    	System.out.println("用户名username-----" + username);
        return number;

    }

    
    //在线程中向handler发送空消息
	private void checklogin(){
		// The handler is created as a field on the main thread, so the message is delivered on the
		// main thread's looper.
		Thread t =new Thread(new Runnable(){

			public void run() {
				handler.sendEmptyMessage(0);
			}
			
		});
		
		t.start();
	}
	
    private Handler handler =new Handler(){
	    	public void handleMessage(Message msg){
	    		super.handleMessage(msg);
	    	}
	    };
}
