// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs a SOAP 1.1 envelope with HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Unlike ksoap2's transport, this has no debug flag, no request or response dumps, no proxy and no
 * call that takes extra headers.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag == null ? "" : tag;
    }

    /** Sends the envelope and reads the reply into it. Throws SoapFault for a fault, IOException otherwise. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = (xmlVersionTag + envelope.writeRequest() + "\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestProperty("User-Agent", "ksoap2-android/stand-in");
            c.setRequestProperty("SOAPAction", soapAction);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("Connection", "close");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] reply = new byte[0];
            if (in != null) {
                try (InputStream body = in) {
                    reply = body.readAllBytes();
                }
            }
            Document doc;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                DocumentBuilder builder = f.newDocumentBuilder();
                builder.setErrorHandler(new DefaultHandler());
                doc = builder.parse(new ByteArrayInputStream(reply));
            } catch (Exception e) {
                // ksoap2 throws its HttpResponseException, which carries the status code; this
                // stub throws a plain IOException with the same message.
                if (status >= 300) throw new IOException("HTTP request failed, HTTP status: " + status);
                throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
            }
            envelope.readReply(doc);
            if (status >= 300) throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            c.disconnect();
        }
    }
}
