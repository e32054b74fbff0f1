// Stand-in for the PayPal MEP SDK's invoice item.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {

    String name;
    BigDecimal totalPrice;

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }
}
