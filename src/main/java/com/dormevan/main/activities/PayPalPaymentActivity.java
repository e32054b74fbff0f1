/*
 * Lets a signed-in user pay rent to a landlord through the PayPal MEP library. onCreate loads
 * every Parse user whose title contains "Landlord" into the spinner and, while that query runs,
 * sets up the PayPal library and places its checkout button in the bottom layout. A tap on the
 * button builds a payment from the typed amount plus a 4% charge, addressed to the selected
 * landlord's PayPal email, and starts the PayPal activity for a result. A successful result saves
 * two Parse "Activity" records one after another, each save starting the next, before a success
 * message is shown.
 */
package com.dormevan.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;
import com.dormevan.main.R;
import com.dormevan.main.core.UserDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to make the payment through the paypal SDK
 */
public class PayPalPaymentActivity extends AbstractActivity {
    /**
     * Spinner of landlords filled by parseUserDetails with UserDetails items; the selected item
     * supplies the payment recipient and the landlord's name and user id for the saved records.
     */
    private Spinner _usersData;
    private  CheckoutButton launchPayPalButton;
    /**
     * Request code given to startActivityForResult and matched in onActivityResult to recognise
     * the PayPal result.
     */
    private static int REQUEST_PAYPAL = 101;
    private LinearLayout  bottomView;
    private EditText _amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal_payment);

        // Assigning references
        _usersData = (Spinner) getView(R.id.spinner);
        bottomView = (LinearLayout) getView(R.id.bottomView);
        _amount = (EditText) getView(R.id.editText);

        //Getting landlord details from parse server
        showLoader();
        final ParseQuery<ParseUser> query = ParseUser.getQuery();
        // whereContains is a substring match, so any title that includes "Landlord" qualifies, not
        // only one equal to it.
        query.whereContains("title", "Landlord");
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                // Cancelled before either branch so the loader closes on success and on error
                // alike.
                cancelLoader();
                if (e == null){
                    parseUserDetails(list);
                } else {
                    displayMessage("Error "+e.getMessage());
                }
            }
        });

        // Initialising paypal.
       initPaypal();
    }

    private void initPaypal() {
        PayPal pp = PayPal.getInstance();
        // PayPal keeps one shared instance, so it is configured only when getInstance returns
        // none; later visits reuse it and only create a new checkout button.
        if (pp == null) {
            pp = PayPal.initWithAppID(this, "YOUR_PAYPAL_APP_ID", 1);
            pp.setLanguage("en_US"); 				// Sets the language for the library.
            // Sets who pays the fees associated with the payment
            pp.setFeesPayer(0);

			/* To Enable Shipping on the PayPal payment screen
        	 * call the following method to enable this
			*/
            pp.setShippingEnabled(true);
        }

        //To Create paypal checkout button
        launchPayPalButton = pp.getCheckoutButton(this, 2, 0);

        //To add paypal button to the bottom layout
        bottomView.addView(launchPayPalButton);

        // Every path in payAmountThroughPaypal that stops before checkout calls updateButton, and
        // onActivityResult calls it after checkout, so the button is refreshed however the tap
        // ends.
        launchPayPalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payAmountThroughPaypal();
            }
        });

    }
    public void payAmountThroughPaypal(){
        // Only an empty string is rejected here; text such as " 5" or "5a" reaches the BigDecimal
        // parse below and fails there.
        if(!_amount.getText().toString().isEmpty()){
            //Create a payment object
            PayPalPayment payment = new PayPalPayment();

            //Set currency code
            payment.setCurrencyType("USD");

            // Recipient is the selected landlord
            UserDetails userData = (UserDetails) _usersData.getSelectedItem();
            if (userData == null) {
                // No landlord is picked while the list is loading, or when it failed to load.
                displayMessage("Please select a landlord");
                launchPayPalButton.updateButton();
                return;
            }
            payment.setRecipient(userData.getPaypalEmailId());
            // The amount and the 4% charge stay in decimal, the charge rounded to cents.
            BigDecimal enteredAmount;
            try {
                enteredAmount = new BigDecimal(_amount.getText().toString());
            } catch (NumberFormatException e) {
                displayMessage("Please enter valid amount");
                launchPayPalButton.updateButton();
                return;
            }
            // The charge is 4% rounded half-up to cents: 250 gives 10.00 and a subtotal of 260.00,
            // while 33.33 gives 1.3332, rounded to 1.33, for a subtotal of 34.66.
            BigDecimal charge = enteredAmount.multiply(new BigDecimal("0.04")).setScale(2, RoundingMode.HALF_UP);
            payment.setSubtotal(enteredAmount.add(charge));
            payment.setPaymentType(0);

            PayPalInvoiceData _data = new PayPalInvoiceData();
            ArrayList<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

            //first invoice item
            PayPalInvoiceItem _chargeItem = new PayPalInvoiceItem();
            _chargeItem.setName("Rent Payer Charge");
            _chargeItem.setTotalPrice(charge);
            items.add(_chargeItem);

           //second invoice item
            PayPalInvoiceItem _rentItem = new PayPalInvoiceItem();
            _rentItem.setName("Rent Pay");
            // Parses the same text that already parsed above, so this yields the same value as
            // enteredAmount and cannot throw.
            _rentItem.setTotalPrice(new BigDecimal(_amount.getText().toString()));
            items.add(_rentItem);

            _data.setInvoiceItems(items);
            payment.setInvoiceData(_data);

            PayPalInvoiceData invoice = new PayPalInvoiceData();

            invoice.setTax(new BigDecimal("10"));

        	/*This starts the payment activity. We'll capture the results from this call
        	*in the "onActivityResult" method.
            */

            // Getting paypal intent
            Intent checkout = PayPal.getInstance().checkout(payment, this);

            //this will start the paypal activity; the result arrives in onActivityResult.
            startActivityForResult(checkout, REQUEST_PAYPAL);
        }else{
            displayMessage("Please enter amount");
            launchPayPalButton.updateButton();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(this.getPackageName(), "Done");
        // Refreshed on every result, including ones not from PayPal, so the checkout button is
        // reset once control returns here.
        if(launchPayPalButton != null){
            launchPayPalButton.updateButton();
        }

        if(requestCode==REQUEST_PAYPAL){
            switch (resultCode){
                case Activity.RESULT_OK:
                    //for getting the pay request id of the payment.
                    String id = intent.getStringExtra("com.paypal.android.PAY_KEY");
                    // Starts the save chain at index 0, the current user's record.
                    updateActivityInformation(0);
                    break;
                case Activity.RESULT_CANCELED:
                    displayMessage("Payment Cancelled..!");
                    break;
                case 2:
                    // payment failed
                    String errorId = intent.getStringExtra("com.paypal.android.ERROR_ID");
                    String errorMessage = intent.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                    displayMessage(errorId + " : " + errorMessage);
            }
        }
    }

    //Function to update information about the payment to landlord as well as for user.
    private void updateActivityInformation(final int position) {
        // Both texts name the current user and the typed amount, and the second also names the
        // selected landlord through its toString. They are rebuilt on each recursive call, so the
        // amount field and spinner selection are read again for the second record.
        final String[] messages =  {ParseUser.getCurrentUser().getUsername() + " - Paid Rent " + _amount.getText().toString(),
                                    ParseUser.getCurrentUser().getUsername()+ "- Paid Rent " + _amount.getText().toString()+ " to " + _usersData.getSelectedItem().toString()};
        // Index 0 saves the record for the current user, index 1 the one for the landlord, and
        // index 2 ends the chain with the success message; a failed save stops the chain with an
        // error and no success message.
        if(messages.length>position){
            ParseObject object = new ParseObject("Activity");
            // Getting data for the current_user
            if(position==0){
                object.put("userid",ParseUser.getCurrentUser().getObjectId());
            }else{
                // getting data for landlord
                UserDetails data = (UserDetails) _usersData.getSelectedItem();
                object.put("userid", data.getUserId());
            }
            object.put("message", messages[position]);
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null){
                        displayMessage("Unable to save message");
                    }else {
                        // The next save starts only after this one succeeds, so the landlord's
                        // record is never saved without the payer's.
                        updateActivityInformation(position+1);
                    }
                }
            });
        }else {
            displayMessage("Payment successfully received");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Each landlord becomes a UserDetails with PayPal email, username and object id. The spinner
     * shows them with the platform's simple layouts, labelled by each item's toString; an empty
     * list leaves nothing selectable.
     */
    private void parseUserDetails(List<ParseUser> list) {
        ArrayList<UserDetails> users = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ParseUser parseUser = list.get(i);
            UserDetails details = new UserDetails();
            details.setPaypalEmailId(parseUser.getString("paypalEmail"));
            details.setUserName(parseUser.getString("username"));
            details.setUserId(parseUser.getObjectId());
            users.add(details);
        }

        ArrayAdapter<UserDetails> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, users);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _usersData.setAdapter(dataAdapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the superclass still receives the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
