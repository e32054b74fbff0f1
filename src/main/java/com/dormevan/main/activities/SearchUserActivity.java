/*
 * Collects user-search criteria (city, zipcode, username, a price range and a "looking for"
 * choice) and hands them to SearchUserDetailsActivity as intent extras. The layout is inflated in
 * onCreateView and wired in onActivityCreated, where the label opens a hidden spinner whose picks
 * are copied back into it. A payment button opens PayPalPaymentActivity.
 */
package com.dormevan.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevan.main.R;
import com.dormevan.main.core.SpinnerSelectedListener;

public class SearchUserActivity extends Fragment {

    private EditText city, zipcode, userName, minPrice, maxPrice;
    private TextView lookingFor;

    private Spinner lookingFor_spinner;

    public SearchUserActivity() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_search_user, null);
    }

    /**
     * Views are looked up here, after onCreateView has returned the layout, and the text fields
     * are cleared so they start blank whenever this runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        city = getView().findViewById(R.id.city);
        userName = getView().findViewById(R.id.username);
        zipcode = getView().findViewById(R.id.zipcode);
        minPrice = getView().findViewById(R.id.minPrice);
        maxPrice = getView().findViewById(R.id.maxPrice);
        lookingFor = getView().findViewById(R.id.lookingFor);
        lookingFor_spinner = getView().findViewById(R.id.lookingFor_spinner);

        city.setText("");
        userName.setText("");
        zipcode.setText("");
        maxPrice.setText("");
        minPrice.setText("");

        getView().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSearch(view);
            }
        });

        getView().findViewById(R.id.payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _paymentScreen = new Intent(getActivity(), PayPalPaymentActivity.class);
                startActivity(_paymentScreen);
            }
        });


        lookingFor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingFor_spinner.performClick();
            }
        });

        // The spinner's first onItemSelected call, delivered for its initial item, is skipped so
        // the label keeps its placeholder until the user picks.
        lookingFor_spinner.setOnItemSelectedListener(new SpinnerSelectedListener() {
            boolean isClicked = false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!isClicked) {
                    isClicked = true;
                }else {
                    String selectedItem = parent.getAdapter().getItem(position).toString();
                    lookingFor.setText(selectedItem);
                }
            }
        });

    }


    private void showPopMenu(){

        PopupMenu _popupMenu = new PopupMenu(getActivity(), lookingFor);
        _popupMenu.getMenuInflater().inflate(R.menu.looking_for_options, _popupMenu.getMenu());
        _popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                lookingFor.setText(item.getTitle());

                return false;
            }
        });
        _popupMenu.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }



    /**
     * Search is refused only when every text field is empty and the label still reads "Looking
     * For..", compared ignoring case. Otherwise all values are sent trimmed, even when empty.
     * Example: with only zipcode "12345" filled, the details screen opens with zipcode "12345",
     * empty city, username and prices, and the placeholder as LOOKING.
     */
    public void onClickSearch(View v){
        String _city = city.getText().toString().trim();
        String _username = userName.getText().toString().trim();
        String _zipcode = zipcode.getText().toString().trim();
        String _minPrice = minPrice.getText().toString().trim();
        String _maxPrice = maxPrice.getText().toString().trim();
        String _title = lookingFor.getText().toString().trim();

        if(_city.isEmpty() && _username.isEmpty() && _zipcode.isEmpty() && _title.equalsIgnoreCase("Looking For..") && _maxPrice.isEmpty() && _minPrice.isEmpty()){
            Toast.makeText(getActivity(), "Please enter atleast one option to search", Toast.LENGTH_SHORT).show();
        }else{
            Intent _searchUser = new Intent(getActivity(), SearchUserDetailsActivity.class);
            _searchUser.putExtra("cityName", _city);
            _searchUser.putExtra("zipcode", _zipcode);
            _searchUser.putExtra("username", _username);
            _searchUser.putExtra("LOOKING", _title);
            _searchUser.putExtra("MIN_PRICE", _minPrice);
            _searchUser.putExtra("MAX_PRICE", _maxPrice);
            startActivity(_searchUser);
        }
    }

}
