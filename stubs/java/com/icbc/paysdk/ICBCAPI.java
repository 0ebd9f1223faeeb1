// Stand-in for the ICBC pay SDK's ICBCAPI (billing): no payment is made; the request is kept in
// lastReq, and no result ever comes back, so the order stays unpaid.
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.PayReq;

public class ICBCAPI {
    private static final ICBCAPI INSTANCE = new ICBCAPI();

    public PayReq lastReq;

    public static ICBCAPI getInstance() {
        return INSTANCE;
    }

    public void sendReq(Activity activity, PayReq req) {
        lastReq = req;
    }
}
