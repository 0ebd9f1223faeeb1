// Stand-in for the UnionPay SDK's payment screen (billing): it pays nothing and answers the caller at
// once with pay_result "fail", as the SDK does when a payment does not go through.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        finish();
    }
}
