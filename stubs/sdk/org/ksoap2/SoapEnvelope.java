// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not on Maven Central): only what util/WEBUtil uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;

	/**
	 * The version is ignored here; ksoap2 stores it and picks its namespaces from it.
	 */
	public SoapEnvelope(int version) {
	}
}
