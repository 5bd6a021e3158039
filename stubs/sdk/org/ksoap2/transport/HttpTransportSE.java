// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs the envelope over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	/**
	 * Never read here; in ksoap2, true keeps the request and response text in requestDump and
	 * responseDump, fields this stub lacks.
	 */
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Sends the request; an I/O error, an HTTP error or a SOAP fault throws. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] request = env.write().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setDoOutput(true);
			c.setConnectTimeout(20000);
			c.setReadTimeout(20000);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			c.setFixedLengthStreamingMode(request.length);
			OutputStream out = c.getOutputStream();
			out.write(request);
			out.close();
			int code = c.getResponseCode();
			if (code != 200 && code != 500) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
			try {
				env.parse(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
