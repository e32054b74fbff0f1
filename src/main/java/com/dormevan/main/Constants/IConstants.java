/*
 * Constants used by implementing or referencing classes: field-name strings for users and timeline
 * posts, media keys, image-source labels and one integer code.
 */
package com.dormevan.main.Constants;

public interface IConstants {
    /**
     * Each value is implicitly public, static and final, so classes implementing this interface
     * can read these case-sensitive keys without qualification.
     */
    String USER = "_User", TIME_LINE = "TimeLine", PICTURE = "picture", OBJECTID = "objectId", MESSAGE = "message", PHONE_NUMBER = "phoneNumber", USER_NAME = "username", COUNTRY_NAME = "country", STATE_NAME = "state", ZIP_CODE = "zipcode", CITY_NAME = "cityName", RATING = "rating", ADDRESS = "address", PAYPAL_EMAL = "paypalEmail", BIO_INFO = "bioDescription", IMAGE_SIZE = "imagesize", VIDEO_SIZE = "videosize", POST_TITLE = "posttitle", DESCRIPTION = "description", LIKE = "like", TITLE_NAME = "title", FAVORITES = "favorites", FOLLOWING = "followings", FOLLOWERS = "followers", POST_COUNT = "posts", PRICE = "price", CREATED_AT = "createdAt", EMAIL="email", USER_ID = "userid",VIEWS="views";
    String VIDEO = "video", VIDEO_IMAGE = "videoimage", PICTURES = "pictures";
    String CAMERA = "Camera", GALLERY = "Gallery";
    int ADD_POST_DATA = 1020;
    String ACTIVITY = "Activity";
}
