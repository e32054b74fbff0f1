// Stand-in for the PayPal MEP SDK's checkout screen: it reaches no payment service and always
// ends unpaid (RESULT_CANCELED). Only a test's own call can deliver a paid result.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
