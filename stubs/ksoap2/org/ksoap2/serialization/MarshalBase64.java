package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's MarshalBase64: once registered, byte[] parameters are sent as base64 text.
 */
public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		// This only sets a flag that toXml reads; ksoap2's MarshalBase64 adds byte-array mappings
		// to the envelope.
		envelope.base64 = true;
	}
}
