package org.ksoap2.serialization;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes bodyOut as a SOAP 1.1 request
 * and reads the answer's body element into bodyIn, a SoapObject tree or a SoapFault.
 * It always writes what the app asks for (dotNet, implicitTypes, no adornments): the properties
 * in the request's namespace, with no type attributes.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The flag is ignored here, while ksoap2 uses it to decide whether id and root attributes are
     * written; this stub never writes them.
     */
    public void setAddAdornments(boolean addAdornments) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        sb.append('<').append(body.name).append(" xmlns=\"").append(body.namespace).append("\">");
        writeProperties(sb, body);
        sb.append("</").append(body.name).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject soapObject) {
        for (int i = 0; i < soapObject.propertyNames.size(); i++) {
            String name = soapObject.propertyNames.get(i);
            Object value = soapObject.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:null=\"true\" />");
            } else {
                sb.append('<').append(name).append('>');
                if (value instanceof SoapObject) {
                    writeProperties(sb, (SoapObject) value);
                } else {
                    sb.append(escape(value.toString()));
                }
                sb.append("</").append(name).append('>');
            }
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void parse(String response) throws XmlPullParserException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response))).getDocumentElement();
        } catch (Exception e) {
            throw new XmlPullParserException(e.getMessage());
        }
        Element body = firstChild(envelope, "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new XmlPullParserException("No SOAP body in the response.");
        }
        if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            bodyIn = new SoapFault(text(firstChild(content, "faultcode")), text(firstChild(content, "faultstring")));
        } else {
            bodyIn = toSoapObject(content);
        }
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject soapObject = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstChild(element, null); child != null; child = nextSibling(child)) {
            if (firstChild(child, null) != null) {
                soapObject.addProperty(child.getLocalName(), toSoapObject(child));
            } else if ("true".equals(child.getAttributeNS(XSI, "nil")) || "true".equals(child.getAttributeNS(XSI, "null"))) {
                soapObject.addProperty(child.getLocalName(), null);
            } else {
                // A leaf value is stored as a plain String here, whereas ksoap2 gives a
                // SoapPrimitive for such a value; its toString yields the same text.
                soapObject.addProperty(child.getLocalName(), child.getTextContent());
            }
        }
        return soapObject;
    }

    /**
     * The first child element, of that local name when one is given.
     */
    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element nextSibling(Element element) {
        for (Node node = element.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
