package com.selteza.eg4mobile.task;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls a SOAP 1.1 (.NET) web service method.
 * Never returns null: on failure an empty "&lt;Method&gt;Response{}" object is returned,
 * whose text has no "=", so callers show their own error message.
 */
public class WebServiceApi {
    private static final String TAG = "WebServiceApi";

    public static SoapObject getXMLResult(SoapObject request, String url, String soapAction) {
        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(url);
            transport.call(soapAction, envelope);
            if (envelope.bodyIn instanceof SoapObject) {
                return (SoapObject) envelope.bodyIn;
            }
            Log.e(TAG, soapAction + ": empty response");
        } catch (Exception e) {
            Log.e(TAG, soapAction + " failed", e);
        }
        return new SoapObject(request.getNamespace(), request.getName() + "Response");
    }
}
