// Stand-in for the ksoap2 library: SOAP 1.1 envelope writing and response parsing; only the members this app uses.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document, UTF-8 encoded. */
    public byte[] createRequestData() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
        writeBody(sb);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Appends the content of soap:Body; subclasses serialize bodyOut. */
    protected void writeBody(StringBuilder sb) {
    }

    /** Parses a response document; a soap:Fault is thrown as SoapFault, otherwise bodyIn is set. */
    public void parseResponse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            doc = f.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid SOAP response: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        Element body = "Envelope".equals(root.getLocalName()) ? firstChild(root, "Body") : null;
        if (body == null) {
            throw new IOException("Invalid SOAP response: no soap:Envelope/soap:Body");
        }
        Element first = firstChild(body, null);
        if (first != null && "Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            throw new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        }
        bodyIn = first == null ? null : readBody(first);
    }

    /** Converts the first element inside soap:Body; subclasses build SoapObjects. */
    protected Object readBody(Element element) {
        return element;
    }

    /** First child element with the given local name (any name when null). */
    protected static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        Element e = firstChild(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }
}
