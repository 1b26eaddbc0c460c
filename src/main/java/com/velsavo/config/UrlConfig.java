/*
 * Holds static string constants for the network service address used by requests. Both constants
 * carry the same value.
 */
package com.velsavo.config;

import android.app.Activity;

/**
 * 请求的网络地址 配置
 * 
 */
public class UrlConfig extends Activity{
	//请求的地址
	public static final String SERVER_PATH = "http://192.168.1.189:8080/GoldService/services/AndroidBooksService";
	public static final String SERVER_NAMESPANCE = "http://192.168.1.189:8080/GoldService/services/AndroidBooksService";
	
}
