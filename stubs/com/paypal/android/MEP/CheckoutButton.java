// Stand-in for the PayPal MEP SDK's checkout button.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

    public CheckoutButton(Context context) {
        super(context);
        updateButton();
    }

    /** Makes the button ready for another checkout. */
    public void updateButton() {
        setText("Pay with PayPal");
        setEnabled(true);
    }
}
