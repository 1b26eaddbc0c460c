/*
 * Loads and shows one catalogue record and lets a logged-in reader rate it. onCreate reads the
 * record key from the "tag" bundle, then a worker thread queries the library service at the stored
 * server address. The worker builds a multi-line summary in strReturn and signals a handler, which
 * shows the text on the main thread and dismisses the progress dialog. The rating bar's listener
 * checks whether this reader has already scored the book. If not, it submits the score together
 * with the title, type and call number the worker stored.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RatingBar;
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
import java.util.UUID;

/*
 * 获取显示书目基本信息
 */
public class BaseViewActivity extends Activity{
	public static final String SHARED_MAIN="main";
	public static final String KEY_NUMBER="number";

	/**
	 * Parsed from the "MainKay" string extra. It is also the book id for the count queries and the
	 * scoring calls.
	 */
	private int strMainKay =0;//获取数据库传过来的主键码
	/**
	 * Written only by the worker thread, and read by the handler after the worker has sent its
	 * message.
	 */
	private String strReturn="";//返回的基本信息
	private ProgressDialog progressDialog;
	private String documentTitle = "";//题名
	private String documentCallNumber = "";//索书号
	/**
	 * Stays "图书" only if no bibliographic record is returned. A record without a type sets it to
	 * "".
	 */
	private String documentType = "图书";//文献类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseview);	
		
		CrashHandler crashHandler = CrashHandler.getInstance(); 
        //注册crashHandler
        crashHandler.init(this);
        
		// The intent must carry a "tag" bundle whose "MainKay" is a decimal integer. Otherwise
		// this throws and the screen fails to start.
		Bundle bundle = this.getIntent().getBundleExtra("tag"); 
				//获取主键码
		String mainkay = bundle.getString("MainKay"); 
		Log.i("信息:", "获得主键码:"+mainkay);
		strMainKay=Integer.valueOf(mainkay);
				
		//显示数据结果
		BuindSearchList(strMainKay);	
		//书籍评分
		pingfen();
	}//end onCreate
	
	/**
	 * Runs on the main thread once the worker finishes, whether or not loading succeeded.
	 * progressDialog is always set before the worker starts, so dismiss has a dialog to close.
	 */
	private Handler handler =new Handler(){
        public void handleMessage(Message msg)
        {
                super.handleMessage(msg);
                TextView myView=(TextView)BaseViewActivity.this.findViewById(R.id.txtTitleLable);
                myView.setText(strReturn);
                progressDialog.dismiss();
        }
	};
	
	/*
	 * 显示基本信息
	 */
	private void BuindSearchList(final int MainKay)
	{
		// Indeterminate and not cancelable, so the user waits until the handler dismisses it.
		progressDialog = ProgressDialog.show(BaseViewActivity.this, null, "数据加载中,请等待...", true,
				false);
		Thread t =new Thread(new Runnable(){
			public void run() {
				SharedPreferences mShared = BaseViewActivity.this.getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				String number  = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				// With no address saved, the placeholder text itself becomes the host part of this
				// URL, and the call fails.
				String webaddress="http://"+number+"/api/opac/IGdlisnet.sapi";
				try {
					IGdlisnetManager myIGdlisnet=ApiHelper.createClient(webaddress, IGdlisnetManager.class, BaseViewActivity.this.getClassLoader());
					String resultString=myIGdlisnet.getBookInforByMainKey(Long.parseLong(String.valueOf(strMainKay)));
					
					// An empty reply appends nothing, and the handler then shows an empty label.
					if(ObjectUtils.isNotEmpty(resultString)){
						Log.i("提示","调用成功");
						Map<String,Object> mapList = JsonToListUtils.getMap(resultString);//获取题名等信息
						
						documentTitle = ObjectUtils.isNotEmpty( mapList.get("题名2") )?String.valueOf(mapList.get("题名2")):"";//获取题名
						documentCallNumber = ObjectUtils.isNotEmpty( mapList.get("索书号A") )?String.valueOf(mapList.get("索书号A")):"";//获取索书号
						
						// Each field is added only when present, as its own line ending in "\n\r".
						// If "责任者2" is missing, for example, the text goes straight from the title
						// to the publisher.
						strReturn = ObjectUtils.isNotEmpty( mapList.get("题名2") )?strReturn+" 题名:"+mapList.get("题名2")+"\n\r":strReturn;
						strReturn = ObjectUtils.isNotEmpty( mapList.get("责任者2") )?strReturn+"责任者:"+mapList.get("责任者2")+"\n\r":strReturn;
						strReturn = ObjectUtils.isNotEmpty( mapList.get("出版者2") )?strReturn+"出版者:"+mapList.get("出版者2")+"\n\r":strReturn;
						strReturn = ObjectUtils.isNotEmpty( mapList.get("出版日期") )?strReturn+"出版日期:"+mapList.get("出版日期")+"\n\r":strReturn;

						strReturn = ObjectUtils.isNotEmpty( mapList.get("标准编码") )?strReturn+"标准编码:"+mapList.get("标准编码")+"\n\r":strReturn;
						strReturn = ObjectUtils.isNotEmpty( mapList.get("索书号A") )?strReturn+"索书号:"+mapList.get("索书号A")+"\n\r":strReturn;
						
						// A missing "库键码" becomes the text "null". Integer.parseInt then throws
						// NumberFormatException, which the RuntimeException branch below catches.
						String bibJson = myIGdlisnet.getBibliographicById(Integer.parseInt(String.valueOf(mapList.get("库键码"))));
						
						if(ObjectUtils.isNotEmpty(bibJson)){
						Map<String,Object> BibMapList = JsonToListUtils.getMap(bibJson);
						documentType = ObjectUtils.isNotEmpty( BibMapList.get("文献类型") )?String.valueOf(BibMapList.get("文献类型")):"";
  						strReturn = ObjectUtils.isNotEmpty( BibMapList.get("书目库名") )?strReturn+"书目数据库:【"+BibMapList.get("书目库名")+"】\n\r":strReturn;
						}
						
						// The four count lines are always appended once the record was found, even
						// when a count is zero.
						strReturn = strReturn + "馆藏数:【"+myIGdlisnet.getLocalBookCount(Long.valueOf(Long.parseLong(String.valueOf(strMainKay))),null)+"】\n\r";

						strReturn = strReturn + "可外借数:【"+myIGdlisnet.getCanBorrowCount(Long.valueOf(Long.parseLong(String.valueOf(strMainKay))),null)+"】\n\r";
						
						strReturn = strReturn + "已外借数:【"+myIGdlisnet.getHadBrorrowCount(Long.valueOf(Long.parseLong(String.valueOf(strMainKay))))+"】\n\r";
						
						strReturn = strReturn + "历史外借数:【"+myIGdlisnet.getHistoryBrorrowCount(Long.valueOf(Long.parseLong(String.valueOf(strMainKay))))+"】\n\r";
						
						String strSummarys="";
						strSummarys = ObjectUtils.isNotEmpty( mapList.get("SUMMARYS") )?String.valueOf(mapList.get("SUMMARYS")):"";					
						// The summary is skipped when it is absent, empty or the literal text
						// "null".
						strReturn = "null".equals(strSummarys) || "".equals(strSummarys)?strReturn:strReturn+"内容简介:"+mapList.get("SUMMARYS")+"\n\r";
					}


				} catch(IOException e){
					// The message is copied into a final local so the Runnable below can use it.
					final String message = e.getMessage();
					//对话框须在主线程中显示
					runOnUiThread(new Runnable(){
						public void run() {
							Systeminformation.showDilog("错误", "错误信息:"+message,BaseViewActivity.this);
						}
					});
					e.printStackTrace();
				} catch(RuntimeException e) {
					//对话框须在主线程中显示
					runOnUiThread(new Runnable(){
						public void run() {
							Systeminformation.showDilog("提示！", "sss", BaseViewActivity.this);
						}
					});
					e.printStackTrace();
				}
				catch (SQLException e) {
					// Only logged; no dialog is shown for this case.
					e.printStackTrace();
				}
				// Reached after every caught exception as well, so the progress dialog is
				// dismissed even when loading fails.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();
	}//end BuindSearchList
	
	
	
	private void pingfen() {
		RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar1); 
		 // Five stars, starting at zero, so any touch by the user reports a change.
		 ratingBar.setNumStars(5);  
		 ratingBar.setRating((float) 0);
		 ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				
				// A reader id of "hello" is treated as not logged in, and no service call is made.
				String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();// 获取读者ID
				
				if (readerBarCode.equals("hello")) {
					Systeminformation.showDilog("提示！", "请登录后进行评分！", BaseViewActivity.this);
				}else {
					SharedPreferences mShared = BaseViewActivity.this.getSharedPreferences(
							SHARED_MAIN, MODE_PRIVATE);
					String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
					String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";// 书籍ID查询
					
// This block runs inside the rating listener, so these service calls happen on the thread that
// delivers the rating change.
try {
						
						IGdlisnetManager myIGdlisnet = ApiHelper
								.createClient(webaddress, IGdlisnetManager.class,
										BaseViewActivity.this.getClassLoader());
						// 判断是否对当前书籍对某个用户进行评分
						String resultString = myIGdlisnet.getScoreMap(String.valueOf(strMainKay),
								readerBarCode);
						boolean flag = false;
						if (ObjectUtils.isNotEmpty(resultString)) {
							Map<String, Object> mapList1 = JsonToListUtils
									.getMap(resultString);// 对书籍某个用户评分
							
							// Any non-empty "myScoreMap" means this reader has already scored this
							// book, which blocks a second score.
							flag = ObjectUtils.isNotEmpty( mapList1.get("myScoreMap") )?true:false;
						}
						
						if (!flag) {
							ratingBar.setRating(rating);  
							AlertDialog.Builder builder = new AlertDialog.Builder(BaseViewActivity.this);
							builder.setMessage("您给本书评分为：" + String.valueOf(rating));
							
							// The cast drops the fraction, so a rating of 3.5 is saved as 3.
							final int Scorse = (int) rating;
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle("提示");
							builder.setPositiveButton("提交", 
									new DialogInterface.OnClickListener() {
										public void onClick (DialogInterface dialog, int which) {
											SharedPreferences mShared = BaseViewActivity.this
													.getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
											String number = mShared.getString(KEY_NUMBER,
													"请填写服务器地址");
											String webaddress = "http://" + number
													+ "/api/opac/IGdlisnet.sapi";
											try {
												//执行保存评分操作（读者ID、读者名、书籍ID、书名、文献类型、分数、索书号、Guid）
												IGdlisnetManager myIGdlisnet = ApiHelper
														.createClient(webaddress, IGdlisnetManager.class,
																BaseViewActivity.this.getClassLoader());
												// Reads the reader id again when Submit is pressed
												// rather than reusing the one checked earlier.
												String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();// 获取读者ID
												
												UUID uuid = UUID.randomUUID();

												String resultString = myIGdlisnet.getReaderInfor(
														readerBarCode, "barCode");
												
												String readerName = "";
												
												if( ObjectUtils.isNotEmpty(resultString) ){
													Map<String,Object> mapList = JsonToListUtils.getMap(resultString);
													// If "姓名" is absent, String.valueOf stores the text
													// "null" as the name.
													readerName = String.valueOf( mapList.get("姓名") );
												}
												
												// Removing the dashes leaves the UUID's 32 hex
												// digits as the score record's id.
												String uniqueId = uuid.toString().trim().replaceAll("-", "");													
												// The title, type and call number come from the
												// worker thread. If loading has not finished or
												// failed, their default values are saved.
												myIGdlisnet.saveScore(uniqueId, readerBarCode, readerName, String
														.valueOf(strMainKay), documentTitle,documentType, Scorse,documentCallNumber);
												Systeminformation.showDilog("提示！", "评分成功", BaseViewActivity.this);
											} catch (Exception e) {
												Systeminformation.showDilog("错误", "错误信息:"
														+ e.getMessage(), BaseViewActivity.this);
												e.printStackTrace();
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							
					
						} else {
							// The check found an existing score, so no submit dialog is offered.
							Systeminformation.showDilog("提示！", "已对该书评分，不能再次评分",
									BaseViewActivity.this);
						}

					} catch (Exception e) {
						// Catches failures from the lookup before the dialog, such as a bad
						// address or an unreadable reply.
						Systeminformation.showDilog("错误", "错误信息:" + e.getMessage(), BaseViewActivity.this);
					}
					
				}
				
			}
		});
		
		
			
		
		
	}
	
}
