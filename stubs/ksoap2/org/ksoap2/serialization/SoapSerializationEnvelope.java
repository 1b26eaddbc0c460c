package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.Base64;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: holds the outgoing SoapObject, writes it as a
 * SOAP 1.1 envelope and keeps the text of the answer's return element.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** The request body; setOutputSoapObject replaces whatever was set here before. */
	public Object bodyOut;
	/** The text of the answer's return element, or null when the answer had none. */
	public Object bodyIn;
	boolean base64;

	/**
	 * The version is ignored here; ksoap2 keeps it in the envelope.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		// ksoap2's getResponse unwraps bodyIn's properties and throws a SoapFault; here bodyIn is
		// returned as it is.
		return bodyIn;
	}

	public Object getResult() {
		return bodyIn;
	}

	/** The request as SOAP 1.1 XML: Body holds the method element, its children the parameters. */
	public String toXml() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>")
				.append("<n0:").append(call.name).append(" xmlns:n0=\"").append(escape(call.namespace)).append("\">");
		for (int i = 0; i < call.names.size(); i++) {
			Object value = call.values.get(i);
			String text = base64 && value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
			xml.append('<').append(call.names.get(i)).append('>').append(escape(text)).append("</").append(call.names.get(i)).append('>');
		}
		return xml.append("</n0:").append(call.name).append("></v:Body></v:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
