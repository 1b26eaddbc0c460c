/*
 * Calls a SOAP web service at the given address and returns its result as a string. Both methods
 * build a SOAP 1.0 request whose namespace is the address itself, send it with no SOAP action, and
 * convert the response with String.valueOf. GetMarcWebservice differs only by sending one
 * "MainKay" parameter. On an IO or XML parsing failure the error is logged and an empty string is
 * returned, so callers cannot tell a failure from an empty reply.
 */
package com.velsavo.function;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class KsoapPublic {
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NUMBER = "number";
	
	public static   String GetWebservice(String MethodName,String address)
	{
		//获取WebServer
		HttpTransportSE ht = new HttpTransportSE(address);
		ht.debug = true;
		SoapObject rpc =new SoapObject(address,MethodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// setOutputSoapObject on the next line replaces bodyOut with the request object, so the
		// request object is what gets sent.
		envelope.bodyOut = ht;
		envelope.setOutputSoapObject(rpc);
		String strReturn="";
		try {
			//调用WebService
			ht.call(null, envelope);
			//获取返回数据
			Object result = envelope.getResult();
			// String.valueOf turns a null result into the text "null", not an empty string.
			strReturn=String.valueOf(result);
            Log.i("接收串", strReturn);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IO", e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("XML", e.getMessage());
		} 
		return strReturn;
	}
	
	public static   String GetMarcWebservice(String MethodName,String strKay,String address)
	{
		//获取WebServer
		HttpTransportSE ht = new HttpTransportSE(address);
		ht.debug = true;
		SoapObject rpc =new SoapObject(address,MethodName);
		// The value is sent as the "MainKay" property, the single parameter of the call.
		rpc.addProperty("MainKay",strKay);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = ht;
		envelope.setOutputSoapObject(rpc);
		String strReturn="";
		try {
			//调用WebService
			ht.call(null, envelope);
			//获取返回数据
			Object result = envelope.getResult();
			strReturn=String.valueOf(result);
            Log.i("接收串", strReturn);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IO", e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("XML", e.getMessage());
		} 
		return strReturn;
	}
	
}
