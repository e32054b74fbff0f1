package com.dormevan.main.core;

/**
 * A user found by a search, and whether the current user follows them.
 */
public class SearchUserDetails {

    private String userId, userName;
    private boolean isFollowing;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }
}
