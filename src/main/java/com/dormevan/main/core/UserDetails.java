/*
 * Holds a user's id, name and PayPal address. toString returns the name, so any adapter that
 * prints items through toString shows the name.
 */
package com.dormevan.main.core;

/**
 * A landlord that rent can be paid to; shown by name.
 */
public class UserDetails {

    private String userId, userName, paypalEmailId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPaypalEmailId() {
        return paypalEmailId;
    }

    public void setPaypalEmailId(String paypalEmailId) {
        this.paypalEmailId = paypalEmailId;
    }

    @Override
    public String toString() {
        return userName;
    }
}
