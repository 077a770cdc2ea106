// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request, reads the reply.
package org.ksoap2.serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final Map<Class<?>, String> BUILT_IN =
            Map.of(String.class, "string", Integer.class, "int", Long.class, "long", Boolean.class, "boolean");

    /**
     * dotNet is never read: requests always take the .NET layout, which ksoap2 uses only when
     * dotNet is set.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    private final Map<Class<?>, String> mappings = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Records the mapping; only an xsd type name is used, for the i:type of a request value. */
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        // The marshal is ignored and values are written with toString, so a byte[] does not come
        // out as Base64 as it does with ksoap2's MarshalBase64.
        if (xsd.equals(namespace)) mappings.put(clazz, name);
    }

    /** The single child of the reply's body element, a Vector when there are several, null when none. */
    public Object getResponse() throws SoapFault {
        if (!(bodyIn instanceof SoapObject)) return null;
        List<PropertyInfo> props = ((SoapObject) bodyIn).properties();
        if (props.size() == 1) return props.get(0).value;
        if (props.isEmpty()) return null;
        Vector<Object> all = new Vector<>();
        for (PropertyInfo p : props) all.add(p.value);
        return all;
    }

    /** The request as one line of XML, in the layout ksoap2 uses for a .NET service. */
    public String writeRequest() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"").append(xsi).append("\" xmlns:d=\"").append(xsd)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        sb.append('<').append(op.getName()).append(" xmlns=\"").append(escape(op.getNamespace()))
                .append("\" id=\"o0\" c:root=\"1\">");
        int n = 0;
        for (PropertyInfo p : op.properties()) {
            String prefix = p.namespace == null ? null : "n" + n++;
            String tag = prefix == null ? p.name : prefix + ":" + p.name;
            sb.append('<').append(tag);
            String type = p.value == null ? null : typeOf(p);
            if (p.value == null) sb.append(" i:null=\"true\"");
            else if (type != null) sb.append(" i:type=\"d:").append(type).append('"');
            if (prefix != null) sb.append(" xmlns:").append(prefix).append("=\"").append(escape(p.namespace)).append('"');
            if (p.value == null) sb.append(" />");
            else sb.append('>').append(escape(p.value.toString())).append("</").append(tag).append('>');
        }
        return sb.append("</").append(op.getName()).append("></v:Body></v:Envelope>").toString();
    }

    /** Takes the first element of the reply's Body as bodyIn; a soap:Fault is thrown. */
    public void readReply(Document doc) throws SoapFault {
        // ksoap2 stores a fault in bodyIn and getResponse throws it; this stub throws it here and
        // leaves bodyIn as it was.
        Element body = firstChild(doc.getDocumentElement(), "Body");
        Element first = body == null ? null : firstChild(body, null);
        if (first == null) throw new SoapFault("Client", "no Body element in the reply");
        if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Element code = firstChild(first, "faultcode"), text = firstChild(first, "faultstring");
            SoapFault fault = new SoapFault(code == null ? null : code.getTextContent().trim(),
                    text == null ? null : text.getTextContent());
            throw fault;
        }
        SoapObject wrapper = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        readChildren(first, wrapper);
        bodyIn = wrapper;
    }

    private String typeOf(PropertyInfo p) {
        Class<?> c = p.value.getClass();
        if (implicitTypes && c.equals(p.type)) return null;
        String name = mappings.get(c);
        return name != null ? name : BUILT_IN.get(c);
    }

    private static void readChildren(Element parent, SoapObject into) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) into.addProperty(n.getLocalName(), read((Element) n));
        }
    }

    /** Text only: a SoapPrimitive. Element children, or untyped and empty: a SoapObject named anyType. */
    private static Object read(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null"))) return null;
        boolean typed = !e.getAttributeNS(XSI, "type").isEmpty();
        if (firstChild(e, null) == null && (typed || !e.getTextContent().trim().isEmpty())) {
            return new SoapPrimitive(e.getTextContent());
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), "anyType");
        readChildren(e, o);
        return o;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }
}
