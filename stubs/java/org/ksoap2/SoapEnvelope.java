package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2-android's SoapEnvelope (no registry reached here serves ksoap2), with only
 * the members this app uses: the request body goes out in bodyOut, the parsed answer comes back
 * in bodyIn.
 */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * The request document that carries bodyOut.
     */
    public abstract String write();

    /**
     * Reads a response document into bodyIn.
     */
    public abstract void parse(String response) throws XmlPullParserException;
}
