// Stand-in for ksoap2's org.ksoap2.serialization.MarshalBase64: maps byte[] to xsd:base64Binary.
package org.ksoap2.serialization;

public class MarshalBase64 implements Marshal {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(envelope.xsd, "base64Binary", byte[].class, this);
    }
}
