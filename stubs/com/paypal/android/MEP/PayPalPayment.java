// Stand-in for the PayPal MEP SDK's payment.
package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Holds recipient, subtotal, currency and invoice that checkout sends as extras.
 */
public class PayPalPayment {

    String currencyType, recipient;
    BigDecimal subtotal;
    int paymentType;
    PayPalInvoiceData invoiceData;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setInvoiceData(PayPalInvoiceData invoiceData) {
        this.invoiceData = invoiceData;
    }
}
