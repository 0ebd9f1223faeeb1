// Stand-in for the UnionPay SDK's UPPayAssistEx (billing): startPay opens the stand-in payment screen
// (com.unionpay.uppay.PayActivity), which answers pay_result "fail"; nothing is ever paid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return PLUGIN_NOT_FOUND;
        }
        ((Activity) context).startActivityForResult(new Intent(context, com.unionpay.uppay.PayActivity.class)
                .putExtra("tn", orderInfo).putExtra("mode", mode), 10);
        return PLUGIN_VALID;
    }
}
