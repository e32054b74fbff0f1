/*
 * Tests the rent payment screen reached from the search tab. openPayment selects the landlord.
 * checkout types an amount, taps the PayPal checkout button and returns any Intent started. Each
 * test then passes a result back with receiveResult and checks the toast and the stored Activity
 * records. PayPalActivity finishes as soon as it is set up, so results are passed in by hand.
 */
package com.dormevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dormevan.main.activities.HomeActivity;
import com.dormevan.main.activities.PayPalPaymentActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PaymentTest extends ServerTest {

    private PayPalPaymentActivity payment;

    /** From the search tab's payment button, with the seed landlord picked. */
    private void openPayment() throws Exception {
        HomeActivity home = openHome();
        openTab(home, R.id.tabSearch).getView().findViewById(R.id.payment).performClick();
        // The search tab's button started the payment screen; the screen is built from that Intent
        // with a full setup.
        payment = Robolectric.buildActivity(PayPalPaymentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Spinner landlords = payment.findViewById(R.id.spinner);
        // Landlords load in the background, and the spinner has no adapter until they arrive.
        waitFor(() -> landlords.getAdapter() != null);
        // If several items print as "landlord", the last one stays selected; the assert after the
        // loop fails if none does.
        for (int i = 0; i < landlords.getAdapter().getCount(); i++) {
            if (landlords.getAdapter().getItem(i).toString().equals("landlord")) {
                landlords.setSelection(i);
            }
        }
        assertEquals("landlord", landlords.getSelectedItem().toString());
    }

    /** Taps the checkout button with the amount; returns the stand-in's checkout Intent, if one started. */
    private Intent checkout(String amount) {
        ((EditText) payment.findViewById(R.id.editText)).setText(amount);
        LinearLayout bottom = payment.findViewById(R.id.bottomView);
        // The checkout button must be the first child of the bottom view.
        assertTrue(bottom.getChildAt(0) instanceof CheckoutButton);
        bottom.getChildAt(0).performClick();
        // Null when validation stops the tap before any screen starts.
        return shadowOf(payment).getNextStartedActivity();
    }

    @Test
    public void paidRentIsRecordedForThePayerAndTheLandlord() throws Exception {
        String payer = newUser("Tenant").getUsername();
        openPayment();

        Intent pay = checkout("1250.50");

        assertEquals(PayPalActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("landlord-pay@example.com", pay.getStringExtra("recipient"));
        // The subtotal is the rent plus the payer charge listed in items: 1250.50 + 50.02 =
        // 1300.52.
        assertEquals("1300.52", pay.getStringExtra("subtotal"));
        // The charge line comes first, then the rent line.
        assertEquals(List.of("Rent Payer Charge: 50.02", "Rent Pay: 1250.50"), pay.getStringArrayListExtra("items"));
        // A RESULT_OK result carrying a pay key is passed back as the checkout's outcome.
        shadowOf(payment).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", "KEY-1"));
        waitForToast("Payment successfully received");
        // The seed landlord is looked up by username to get the id its record is stored under.
        String landlordId = ParseQuery.getQuery(ParseUser.class).whereEqualTo("username", "landlord").getFirst().getObjectId();
        // One record for the payer and one for the landlord. The landlord's text has no space
        // before the dash and ends with the landlord's name.
        String[][] records = {
                {ParseUser.getCurrentUser().getObjectId(), payer + " - Paid Rent 1250.50"},
                {landlordId, payer + "- Paid Rent 1250.50 to landlord"},
        };
        for (String[] record : records) {
            List<ParseObject> found = ParseQuery.getQuery("Activity").whereEqualTo("userid", record[0]).whereEqualTo("message", record[1]).find();
            // Exactly one of each, so a duplicate write fails the test.
            assertEquals(1, found.size());
        }
    }

    @Test
    public void noLandlordNoAmountCancelAndFailureShowTheirMessages() throws Exception {
        newUser("Tenant");
        // Tapped before the landlords have loaded.
        payment = Robolectric.buildActivity(PayPalPaymentActivity.class).create().get();
        assertEquals(null, checkout("100"));
        assertEquals("Please select a landlord", ShadowToast.getTextOfLatestToast());
        openPayment();
        assertEquals(null, checkout(""));
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        // A lone dot passes the empty check but is rejected as an amount.
        assertEquals(null, checkout("."));
        assertEquals("Please enter valid amount", ShadowToast.getTextOfLatestToast());

        Intent pay = checkout("100");
        // PayPalActivity finishes itself during setup; its result code is passed back as the
        // cancel case.
        Activity standIn = Robolectric.buildActivity(PayPalActivity.class, pay).setup().get();
        assertTrue(standIn.isFinishing());
        shadowOf(payment).receiveResult(pay, shadowOf(standIn).getResultCode(), null);
        assertEquals("Payment Cancelled..!", ShadowToast.getTextOfLatestToast());

        // Result code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0). The toast joins the
        // error id and message as "580022 : Declined".
        shadowOf(payment).receiveResult(checkout("100"), 2, new Intent()
                .putExtra("com.paypal.android.ERROR_ID", "580022").putExtra("com.paypal.android.ERROR_MESSAGE", "Declined"));
        assertEquals("580022 : Declined", ShadowToast.getTextOfLatestToast());
    }
}
