// Stand-in for the ICBC pay SDK's PayReq: holds what the app sets.
package com.icbc.paysdk.model;

public class PayReq {
    public String interfaceName;
    public String interfaceVersion;
    public String tranData;
    public String merSignMsg;
    public String merCert;

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public void setMerSignMsg(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public void setMerCert(String merCert) {
        this.merCert = merCert;
    }
}
