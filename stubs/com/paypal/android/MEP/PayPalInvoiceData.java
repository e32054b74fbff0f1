// Stand-in for the PayPal MEP SDK's invoice.
package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds the items that checkout lists as extras.
 */
public class PayPalInvoiceData {

    ArrayList<PayPalInvoiceItem> items = new ArrayList<>();
    BigDecimal tax;

    public void setInvoiceItems(ArrayList<PayPalInvoiceItem> items) {
        this.items = items;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }
}
