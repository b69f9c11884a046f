// Stand-in for the ksoap2 library: a soap:Fault received from the service, thrown as an IOException.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring != null ? faultstring : "SOAP fault " + faultcode);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
