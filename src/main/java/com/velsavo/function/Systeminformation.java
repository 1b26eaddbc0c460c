/*
 * Shows information dialogs on an Activity and computes how many pages a result count needs.
 * showDilog may be called from any thread because it posts to the UI thread, while showDilog2
 * builds its dialog directly. Both page methods round up with integer division.
 */
package com.velsavo.function;

import android.app.Activity;
import android.app.AlertDialog;

public class Systeminformation {
	
	/*
	 * 弹出提示框
	 * strTitle(标题)
	 * strText（内容）
	 * */
	public static void showDilog(final String strTitle, final String strText,final Activity msgCliss) {
		// 工作线程调用时，对话框交给主线程显示
		msgCliss.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(msgCliss);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(strTitle);
				builder.setMessage(strText);
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		});
	}//end showDilog
	
	/**
	 * Builds the dialog on the calling thread, so it must only be called from the Activity's main
	 * thread.
	 */
	public static void showDilog2(String strTitle, String strText,Activity msgCliss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(msgCliss);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(strTitle);
		builder.setMessage(strText);
		
		builder.setPositiveButton("确定",
				null);
		builder.create().show();
	}
	
	
	/*
	 * 计算显示页数
	 * ResCount 结果数量
	 * PageCount 每页数量
	 * 返回值 结果页数
	 * */
	public static Integer GetPageCount(int ResCount,int PageCount)
	{	
		//计算页数
		int intRequest=ResCount/PageCount;//显示页数
		// Any remainder adds one partial page. For example, 25 results at 10 per page gives 25/10
		// = 2 plus remainder 5, so 3 pages. A PageCount of 0 throws ArithmeticException.
		int intys=ResCount%PageCount;//余数
		if(intys>0)
		{
			intRequest++ ;
		}
		return intRequest;
	}

	/*
	 * 计算显示页数
	 * ResCount 结果数量
	 * PageCount 每页数量
	 * 返回值 结果页数
	 * */
	public static Integer GetPageCount2(String count,
			int PageCount) {		
		// A non-numeric or null count makes Integer.valueOf throw a NumberFormatException before
		// any paging math.
		int ResCount=Integer.valueOf(count);
		// 计算页数
		int intRequest = ResCount / PageCount;// 显示页数
		int intys = ResCount % PageCount;// 余数
		if (intys > 0) {
			intRequest++;
		}
		return intRequest;

	}
}
