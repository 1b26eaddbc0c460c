/*
 * Fetches a URL with HTTP GET and returns the whole body as UTF-8 text. The address first goes
 * through java.net.URI so that non-ASCII characters are percent-encoded before a URL is opened,
 * and syntax errors are reported as IOException. The body is read in 4 KB chunks into memory, and
 * the try-with-resources closes the stream when reading ends or fails.
 */
package com.velsavo.config;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 以GET方式读取网址的内容
 */
public class geturl {

	/**
	 * 返回网址的文本内容(UTF-8)。网址中的中文按百分号编码后发送，已有的%XX保持不变。
	 * 声明XmlPullParserException是调用方的约定，这里不会抛出。
	 */
	public static String getContent(String url) throws IOException, XmlPullParserException {
		URL encoded;
		try {
			// URI.toASCIIString percent-encodes non-ASCII characters such as Chinese keywords and
			// leaves existing %XX escapes as they are; a string that URI rejects, for example one
			// with a raw space, raises URISyntaxException, which is rethrown as IOException.
			encoded = new URL(new URI(url).toASCIIString());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		HttpURLConnection connection = (HttpURLConnection) encoded.openConnection();
		// 50000 ms is a 50 s limit on establishing the connection only; reads from the open stream
		// are not limited here.
		connection.setConnectTimeout(50000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop; because the buffer is
			// non-empty, every other call returns at least one byte.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			// Bytes are decoded only once the whole body is in memory, so a multi-byte UTF-8
			// character split across two 4 KB chunks is still decoded correctly.
			return out.toString("UTF-8");
		}
	}
}
