// Stand-in for the ICBC pay SDK's AliPayAPI (billing): no payment is made; the request is kept in
// lastReq, and no result ever comes back, so the order stays unpaid.
package com.icbc.paysdk;

import android.app.Activity;

import com.icbc.paysdk.model.ThirdPayReq;

public class AliPayAPI {
    private static final AliPayAPI INSTANCE = new AliPayAPI();

    public ThirdPayReq lastReq;

    public static AliPayAPI getInstance() {
        return INSTANCE;
    }

    public void doAliPay(Activity activity, ThirdPayReq req) {
        lastReq = req;
    }
}
