// Stand-in for the PayPal MEP SDK, which is not served: no payment service is reached.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Keeps the settings it is given and hands out the checkout button and the Intent of
 * PayPalActivity, which ends unpaid.
 */
public class PayPal {

    private static PayPal instance;

    private String appId, language;
    private int environment, feesPayer;
    private boolean shippingEnabled;

    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appId, int environment) {
        instance = new PayPal();
        instance.appId = appId;
        instance.environment = environment;
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFeesPayer(int feesPayer) {
        this.feesPayer = feesPayer;
    }

    public void setShippingEnabled(boolean shippingEnabled) {
        this.shippingEnabled = shippingEnabled;
    }

    public CheckoutButton getCheckoutButton(Context context, int style, int text) {
        return new CheckoutButton(context);
    }

    /**
     * The payment travels to PayPalActivity as extras: recipient, subtotal, currency and the
     * invoice items as "name: total price".
     */
    public Intent checkout(PayPalPayment payment, Context context) {
        ArrayList<String> items = new ArrayList<>();
        if (payment.invoiceData != null) {
            for (PayPalInvoiceItem item : payment.invoiceData.items) {
                items.add(item.name + ": " + item.totalPrice);
            }
        }
        return new Intent(context, PayPalActivity.class)
                .putExtra("recipient", payment.recipient)
                .putExtra("subtotal", String.valueOf(payment.subtotal))
                .putExtra("currency", payment.currencyType)
                .putStringArrayListExtra("items", items);
    }
}
