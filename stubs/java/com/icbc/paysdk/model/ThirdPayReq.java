// Stand-in for the ICBC pay SDK's ThirdPayReq (ICBC fields plus the client type): holds what the app sets.
package com.icbc.paysdk.model;

public class ThirdPayReq extends PayReq {
    public String clientType;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
