package org.ksoap2;

/**
 * Stand-in for ksoap2's SoapEnvelope (no registry serves ksoap2): the SOAP version constant.
 * The envelope itself is SoapSerializationEnvelope.
 */
public class SoapEnvelope {
	/** SOAP 1.0/1.1 envelope. */
	public static final int VER10 = 100;
}
