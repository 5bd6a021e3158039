// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope:
// writes a SOAP 1.1 request from bodyOut and reads the reply into bodyIn (a fault throws).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the reply's body element, or null when it has none. */
	public Object getResponse() {
		SoapObject in = (SoapObject) bodyIn;
		// Here the result is the first child's text as a String; ksoap2 gives a SoapPrimitive or a
		// nested SoapObject instead.
		return in.getPropertyCount() == 0 ? null : in.getProperty(0);
	}

	/** The request envelope; a null property is sent as i:null. */
	public String write() {
		SoapObject out = (SoapObject) bodyOut;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<v:Envelope xmlns:i=\"http://www.w3.org/1999/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/1999/XMLSchema\""
				+ " xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
		b.append("<n0:").append(out.name).append(" xmlns:n0=\"").append(escape(out.namespace)).append("\">");
		for (int i = 0; i < out.names.size(); i++) {
			Object v = out.values.get(i);
			String n = out.names.get(i);
			// Every non-null value goes out here as d:string from toString(); ksoap2 picks the
			// type from the value's class, such as d:int for an Integer.
			b.append(v == null ? "<" + n + " i:null=\"true\" />"
					: "<" + n + " i:type=\"d:string\">" + escape(v.toString()) + "</" + n + ">");
		}
		return b.append("</n0:").append(out.name).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads a reply envelope; its body's first element becomes bodyIn, with the text of each child as a property. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			body = (Element) f.newDocumentBuilder().parse(in).getDocumentElement()
					.getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("bad SOAP reply: " + e);
		}
		Element first = body == null ? null : firstElement(body.getFirstChild());
		if (first == null) {
			throw new IOException("empty SOAP body");
		}
		if ("Fault".equals(first.getLocalName())) {
			throw new IOException("SOAP fault: " + first.getTextContent().trim());
		}
		SoapObject o = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		for (Element child = firstElement(first.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
			o.addProperty(child.getLocalName(), child.getTextContent());
		}
		bodyIn = o;
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
