// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (SOAP 1.1 only), written from WebserviceCall's use of it.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public String encodingStyle;
    public String xsd = XSD;
    public String xsi = XSI;
    /** The outgoing body element, and the first element of the reply's Body. */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
