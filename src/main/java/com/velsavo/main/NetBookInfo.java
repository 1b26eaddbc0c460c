/*
 * Shows the details of a book fetched from the server by a key passed in, together with its cover
 * image, and lets the reader recommend the book. onCreate reads MainKay and imgpath from the "tag"
 * bundle, then bookinfo fetches JSON on a worker thread. Each field present in the response is
 * copied into strReturn for display and into the title, isbn, author, publish, publishday and
 * price fields. handler then shows the text and loads the cover on the main thread. The recommend
 * button sends those same fields in a SOAP CommandOrderBook call, so it sends empty strings unless
 * the load has finished.
 */
package com.velsavo.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavo.config.geturl;
import com.velsavo.function.Systeminformation;
import com.velsavo.handler.CrashHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class NetBookInfo extends Activity {

	/**
	 * The same preference file and key that hold the server host.
	 */
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";

	private ProgressDialog progressDialog;
	/**
	 * Display text; bookinfo appends to it and handler shows it.
	 */
	private String strReturn = "";
	/**
	 * The key that is appended to the lookup URL path.
	 */
	private String neturlpath = "";
	private String imgurlpath = "";
	
	/**
	 * Filled by bookinfo and read by mRecommendBook; each one stays empty when the response lacks
	 * its field.
	 */
	private String title = "";
	private String isbn = "";
	private String author = "";
	private String publish = "";
	private String publishday = "";
	private String price = "";	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netbookinfo);
		// Any uncaught exception prints a hint and closes the screen before CrashHandler receives
		// it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						System.out.println("异常信息:"+ ex.getLocalizedMessage() + "服务器地址填写错误,或网络异常");
						NetBookInfo.this.finish();
						CrashHandler.getInstance().uncaughtException(thread, ex);
					}
				});
		
		// 接收传递过来的参数
		Bundle bundle = getIntent().getBundleExtra("tag");
		// If the "tag" bundle is missing, these reads throw on null.
		String mainkay = bundle.getString("MainKay");
		String imgpath = bundle.getString("imgpath");
		
		neturlpath = mainkay;
		imgurlpath = imgpath;
		
		findViewById(R.id.buttonNewbookHome).setOnClickListener(
				mRecommendBook);
		
		bookinfo();
	}
	
	/**
	 * Runs when the button is tapped and builds a SOAP 1.0 request from the fields filled by
	 * bookinfo and the current reader's userid.
	 */
	public final View.OnClickListener mRecommendBook = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,MODE_PRIVATE);
			String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
			System.out.println("地址是====="+number);
			String webaddress = "http://"+ number + "/GoldService/services/AndroidBooksService";
			String MethodName = "CommandOrderBook";
			HttpTransportSE transport = new HttpTransportSE(webaddress);
			transport.debug = true;
			SoapObject soapObject = new SoapObject(webaddress, MethodName);
			String readerBarCode = MyLibraryActivity.getInstance().getValue("userid").toString();
				
			soapObject.addProperty("title", title);
			soapObject.addProperty("author", author);
			soapObject.addProperty("isbn", isbn);
			soapObject.addProperty("publish", publish);
			soapObject.addProperty("publishday", publishday);
			// booksize, information and page are sent as fixed strings and do not come from the
			// response; CommandLy marks where the recommendation came from.
			soapObject.addProperty("booksize", "未知");
			soapObject.addProperty("information", "简介");
			soapObject.addProperty("price", price);
			soapObject.addProperty("page", "未知");
			soapObject.addProperty("usercode", readerBarCode);
			soapObject.addProperty("CommandLy", "网络推荐");
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
			envelope.bodyOut = transport;
			envelope.setOutputSoapObject(soapObject); 
			new MarshalBase64().register(envelope);
			try {
				// The server's response is turned into a string and shown in a dialog; IO and
				// parse failures are only printed, so the user sees no message.
				transport.call(null, envelope);
				Object Response = envelope.getResponse();
				String retString = String.valueOf(Response);
				Systeminformation.showDilog("提示", retString, NetBookInfo.this);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	private void bookinfo() {
		// Blocks the screen until handler dismisses it.
		progressDialog = ProgressDialog.show(NetBookInfo.this, null,"数据加载中,请等待...", true, false);
		Thread t = new Thread(new Runnable() {
			public void run() {
				SharedPreferences mShared = getSharedPreferences(SHARED_MAIN,MODE_PRIVATE);
				String number = mShared.getString(KEY_NUMBER, "请填写服务器地址");
				System.out.println("地址是====="+number);
				String webaddress = "http://"+ number + "/GoldService/m/getnet/DouBanBookInfo/";
				try {
					
					// The URL is the stored host, a fixed service path, and then the key.
					String url =  webaddress + neturlpath;
					String body = geturl.getContent(url);
					JSONObject dataJson = new JSONObject(body.toString());
					
					
					// Each field is read only when it is present and not JSON null, and adds a
					// labelled line ending in "\n\r" to strReturn. The information field is only
					// displayed and is not kept for the recommendation.
					if(!dataJson.isNull("title"))
					{
						strReturn =strReturn + "题名:"+dataJson.getString("title").toString()+"\n\r";
						title =  dataJson.getString("title").toString();
					}
					if(!dataJson.isNull("isbn"))
					{
						strReturn =strReturn + "ISBN:"+dataJson.getString("isbn").toString()+"\n\r";
						isbn =  dataJson.getString("isbn").toString();
						
					}
					if(!dataJson.isNull("auther"))
					{
						strReturn =strReturn + "责任者:"+dataJson.getString("auther").toString()+"\n\r";
						author =  dataJson.getString("auther").toString();
					}
					if(!dataJson.isNull("publish"))
					{
						strReturn =strReturn + "出版者:"+dataJson.getString("publish").toString()+"\n\r";
						publish =  dataJson.getString("publish").toString();
					}
					if(!dataJson.isNull("publushDay"))
					{
						strReturn =strReturn + "出版日期:"+dataJson.getString("publushDay").toString()+"\n\r";
						publishday =  dataJson.getString("publushDay").toString();
					}
					if(!dataJson.isNull("price"))
					{
						strReturn =strReturn + "价格:"+dataJson.getString("price").toString()+"\n\r";
						price =  dataJson.getString("price").toString();
					}
					if(!dataJson.isNull("information"))
					{
						strReturn =strReturn + "简介:"+dataJson.getString("information").toString()+"\n\r";
					}

				} catch (IOException e) {
					// After any failure, strReturn keeps the lines gathered so far, unread fields
					// stay empty, and only a stack trace is printed.
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always sent, so the dialog closes whether or not the load succeeded.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();	
	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextView myView = (TextView) findViewById(R.id.readerinfo);
			myView.setText(strReturn);
			
			ImageView img = (ImageView) findViewById(R.id.sItemIcon);
			// The cover is loaded right here; a bad or empty path yields null, which leaves the
			// ImageView without an image.
			Bitmap bitmap = getBitmapFromUrl(imgurlpath);
			img.setImageBitmap(bitmap);
			img.invalidate();		
			progressDialog.dismiss();
		}
	};
	
	
	/**
	 * Opens the URL and decodes its stream into a Bitmap; it returns null when the URL is
	 * malformed, the connection fails or the data cannot be decoded.
	 */
	private Bitmap getBitmapFromUrl(String imgUrl) 
	{
        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(imgUrl);
            InputStream is = url.openConnection().getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bitmap;


	}

	

}
