// Stand-in for ksoap2's org.ksoap2.SoapFault: a soap:Fault reply, thrown by HttpTransportSE.call.
package org.ksoap2;

import java.io.IOException;

/**
 * Unlike ksoap2's, this fault has no faultactor or detail.
 */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
