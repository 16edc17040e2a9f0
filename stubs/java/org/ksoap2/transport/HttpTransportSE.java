/*
 * Serializes the envelope after the optional version tag, POSTs it with the action quoted in the
 * SOAPAction header, and parses the UTF-8 body of a 200, or of a 500 read from the error stream,
 * back into the same envelope; any other status throws with its code.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope as a SOAP 1.1 request and
 * parses the answer of a 200 or a 500 (a fault) into the envelope. With debug on, requestDump
 * and responseDump keep the texts sent and received.
 */
public class HttpTransportSE {

    public boolean debug;
    public String requestDump;
    public String responseDump;

    private final Proxy proxy;
    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this.proxy = proxy;
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Text put before the request's envelope.
     */
    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws HttpResponseException, IOException, XmlPullParserException {
        String request = xmlVersionTag + envelope.write();
        if (debug) {
            requestDump = request;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();

            String response = buffer.toString("UTF-8");
            if (debug) {
                responseDump = response;
            }
            envelope.parse(response);
        } finally {
            connection.disconnect();
        }
    }
}
