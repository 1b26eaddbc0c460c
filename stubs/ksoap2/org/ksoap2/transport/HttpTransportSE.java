package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ksoap2's HttpTransportSE: posts the envelope to the service URL and reads the
 * answer's first Body child, keeping the text of its return element in the envelope.
 */
public class HttpTransportSE {
	private final String url;
	/**
	 * Never read here; ksoap2 keeps requestDump and responseDump when it is set.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request);
		}
		if (connection.getResponseCode() >= 400 && connection.getErrorStream() == null) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			envelope.bodyIn = readReturn(parser);
		}
	}

	/** Depth 1 Envelope, 2 Body, 3 the answer element, 4 its return value. */
	private static String readReturn(XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 3 && "Fault".equals(parser.getName())) {
				// ksoap2 throws a SoapFault holding the fault's code and string; here a plain
				// IOException is thrown.
				throw new IOException("SOAP fault");
			}
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 4) {
				return parser.nextText();
			}
		}
		return null;
	}
}
