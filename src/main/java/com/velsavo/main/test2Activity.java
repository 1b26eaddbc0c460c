/*
 * Lists the logged-in reader's current loans, each row with a renew button. BuindSearchList shows
 * a progress dialog and fetches loans on a worker thread through the remote manager at the saved
 * server address. The result goes to the main-thread Handler, which stores it in mData, installs a
 * new adapter and dismisses the dialog. Renewing calls the library activity, shows its reply and
 * reloads the whole list through the same path.
 */
package com.velsavo.main;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.velsavo.gintf.api.service.IGdlisnetManager;
import cn.com.velsavo.gintf.api.util.ApiHelper;
import cn.com.velsavo.gintf.api.util.JsonToListUtils;
import cn.com.velsavo.gintf.api.util.ObjectUtils;

import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的借阅：读者当前的借阅，每条可续借
 */
public class test2Activity extends ListActivity {
	/**
	 * Names of the shared-preferences file and of the key holding the server address as
	 * host[:port].
	 */
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	private ProgressDialog progressDialog;
	/**
	 * Rows as shown: ItemTitle and ItemText for display and barCode for renewal. The field is
	 * replaced only on the main thread, by the Handler, and is never changed in place afterwards.
	 */
	private List<HashMap<String, Object>> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.renewbooks);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Registers the process-wide crash handler, so an exception not caught on the loading
		// thread ends the process after it is logged.
		crashHandler.init(this);
		BuindSearchList();
	}

	/**
	 * Runs on the main thread, which is required because views and the adapter may only be touched
	 * there; mData must be assigned before setListAdapter because the adapter's getCount reads it
	 * at once.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the list the worker built; it is never null because the worker always
			// posts a list, empty after an IOException.
			mData = (List<HashMap<String, Object>>) msg.obj;
			setListAdapter(new MyAdapter(test2Activity.this));
			// progressDialog is the dialog shown by the latest BuindSearchList call; each reload
			// replaces it.
			progressDialog.dismiss();
		}
	};

	private void BuindSearchList() {
		// An indeterminate dialog that cannot be cancelled, so the reader cannot leave the screen
		// half loaded; only the Handler dismisses it.
		progressDialog = ProgressDialog.show(this, null, "数据加载中,请等待...", true, false);
		Thread t = new Thread(new Runnable() {
			public void run() {
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				// When no address has been saved, the placeholder prompt text is used as the host,
				// so the URL cannot reach any server and the request fails.
				String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				String webaddress = "http://" + number + "/api/opac/IGdlisnet.sapi";
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				try {
					IGdlisnetManager iGdlisnetManager = ApiHelper.createClient(webaddress, IGdlisnetManager.class, getClassLoader());
					String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();
					String resultString = iGdlisnetManager.getUserBorrowedBooks(readerBarCode, 1, 100, null, null);
					if (ObjectUtils.isNotEmpty(resultString)) {
						// The reply is an object whose "items" value is an array; String.valueOf
						// turns the nested array back into JSON text so getList can parse it into
						// one map per loan.
						String itemsString = String.valueOf(JsonToListUtils.getMap(resultString).get("items"));
						for (Map<String, Object> map : JsonToListUtils.getList(itemsString)) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("ItemTitle", String.valueOf(map.get("题名")));
							// Each row's text is built from the loan's barcode, loan date and due
							// date; a missing field appears as the word "null" because string
							// concatenation is applied to the map value.
							item.put("ItemText", "条形码:" + map.get("条形码") + "\n\r外借时间:" + map.get("外借时间")
									+ "\n\r应还时间:" + map.get("应归还时间"));
							item.put("barCode", String.valueOf(map.get("条形码")));
							listItem.add(item);
						}
					}
				} catch (IOException e) {
					// On an IOException the rows built so far are still posted, so the dialog is
					// dismissed and the list shows what was gathered, often nothing.
					e.printStackTrace();
				}
				// The message is always sent, so the progress dialog is always dismissed whether
				// loading succeeded or failed with an IOException.
				handler.obtainMessage(0, listItem).sendToTarget();
			}
		});
		t.start();
	}

	/** 续借并显示结果，然后重新加载 */
	private void renew(String barCode) {
		// The reply text from xujie is shown unchanged, whether the renewal succeeded or failed.
		String msg = MyLibraryActivity.getInstance().xujie(barCode);
		Systeminformation.showDilog("提示", msg, getParent());
		// Reloading after a renewal refreshes the due dates and shows a new progress dialog.
		BuindSearchList();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles row views: the three child views are looked up once and cached in a ViewHolder
		 * tag, and only their contents are reset for each position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.broowbook_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.info = (TextView) convertView.findViewById(R.id.ItemText);
				holder.viewBtn = (Button) convertView.findViewById(R.id.buttonRenew);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText((String) mData.get(position).get("ItemTitle"));
			holder.info.setText((String) mData.get(position).get("ItemText"));
			// The listener is set again on every bind because a recycled row may now show a
			// different position; the final position captured in the closure picks the barcode to
			// renew.
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					renew(String.valueOf(mData.get(position).get("barCode")));
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView title;
		public TextView info;
		public Button viewBtn;
	}
}
