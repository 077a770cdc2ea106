// Stand-in for ksoap2's org.ksoap2.serialization.Marshal: only register, which the envelope's type names use.
package org.ksoap2.serialization;

public interface Marshal {
    void register(SoapSerializationEnvelope envelope);
}
