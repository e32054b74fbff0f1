/*
 * Shows one post from the Parse "TimeLine" class. The object id comes from the launching intent's
 * "objectId" extra, a background query fetches the post, and its fields fill the text views while
 * its pictures go into a swipeable pager. When a post has more than one picture, a row of dot
 * indicators is built alongside the pages, and the pager's page-change listener keeps the dot of
 * the current page selected. The loader is shown for the query and cancelled when it returns,
 * whatever the outcome.
 */
package com.dormevan.main.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.dormevan.main.R;
import com.dormevan.main.adapter.CustomPagerAdapter;
import com.dormevan.main.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends AbstractActivity {
    /**
     * Pages of the pager, one ImageView per picture, in the order of the post's pictures.
     */
    private List<ImageView> imageList;
    private ViewPager viewPager;
    private ImageLoader _imageLoader;
    /**
     * Dot views, built only when a post has more than one picture; dot i belongs to page i, and
     * the list stays empty otherwise.
     */
    private ArrayList<ImageView> circleIndicatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        initData();
    }

    private void initData(){
        String objectId = getIntent().getStringExtra("objectId");
        queryToGetPostDetails(objectId);
    }

    private void queryToGetPostDetails(String id){
        showLoader();
        ParseQuery<ParseObject> query = new ParseQuery<>("TimeLine");
        // Matching on objectId gives at most one post, and only a single result fills the screen;
        // zero results leave the layout as it was.
        query.whereEqualTo("objectId",id);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Errors are shown, but the list is still checked, and the loader is cancelled on
                // every path.
                if(e!=null){
                    e.printStackTrace();
                    displayMessage("Error "+e.getMessage());
                }
                if(list!=null){
                    if(list.size()==1){
                        setTheDataToFields(list.get(0));
                    }
                }
                cancelLoader();
            }
        });
    }

    private void setTheDataToFields(ParseObject object){
        EditText titleEditText = findViewById(R.id.titleEdittext);
        TextView priceEditText = findViewById(R.id.priceEdittext);
        TextView phoneNumberEditText = findViewById(R.id.phoneNumberEdittext);
        TextView zipCodeEditText = findViewById(R.id.zipcodeEdittext);
        TextView cityEditText = findViewById(R.id.cityEdittext);
        TextView descriptionEditText = findViewById(R.id.discriptionEdittext);
        TextView addressEditText = findViewById(R.id.addressEdittext);

        titleEditText.setText(object.getString("posttitle"));
        priceEditText.setText(String.valueOf(object.getInt("price")));
        phoneNumberEditText.setText(object.getString("phoneNumber"));
        zipCodeEditText.setText(object.getString("zipcode"));
        cityEditText.setText(object.getString("cityName"));
        descriptionEditText.setText(object.getString("description"));
        addressEditText.setText(object.getString("address"));
        displayImagesInViewPager(object);
    }

    private void displayImagesInViewPager(ParseObject object) {
        _imageLoader= new ImageLoader(getApplicationContext());
        // Each entry is read as a ParseFile, and its URL is handed to the image loader, which
        // fills the ImageView made for it.
        ArrayList<ParseFile> pictures = (ArrayList<ParseFile>) object.get("pictures");
        circleIndicatorList = new ArrayList<>();
        imageList = new ArrayList<>();
        // A post without "pictures" shows an empty pager.
        for (int i = 0; pictures != null && i < pictures.size();i++){
            ParseFile parseFile = pictures.get(i);
            ImageView imageview = new ImageView(this);
            _imageLoader.displayImage(parseFile.getUrl(),imageview,true);
            imageList.add(imageview);

            // A single picture needs no indicator, so dots are added only for two or more; the
            // first dot starts selected to match the pager's first page.
            if (pictures.size() > 1) {
                ImageView circle = new ImageView(this);
                int res = i == 0? R.mipmap.select_circle : R.mipmap.un_select_circle;
                circle.setImageResource(res);

                // Each dot goes into the indicator row with 3-pixel margins on its left and right
                // sides.
                LinearLayout layout = findViewById(R.id.indicator);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(3, 0, 3, 0);
                layout.addView(circle);
                circle.setLayoutParams(params);
                circleIndicatorList.add(circle);
            }
        }
        showPager(imageList);
    }

    private void showPager(List<ImageView> pagerImages){
        viewPager = findViewById(R.id.viewpager);
        // The adapter gets the same ImageView list, so page i shows picture i.
        CustomPagerAdapter customPagerAdapter=new CustomPagerAdapter((ArrayList<ImageView>) pagerImages,getApplicationContext());
        viewPager.setAdapter(customPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with swipes; with no dots, the loop in changeIndictor
                // does nothing.
                changeIndictor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Marks the dot at position as selected and every other dot as unselected, so exactly one is
     * highlighted after each page change.
     */
    private void changeIndictor(int position){
        for (int i = 0; i < circleIndicatorList.size(); i++) {
            ImageView bullet =  circleIndicatorList.get(i);
            if(i == position) {
                bullet.setImageResource(R.mipmap.select_circle);
            } else {
                bullet.setImageResource(R.mipmap.un_select_circle);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar finishes the screen, and the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
