/*
 * A plain holder filled through setters and read through getters. No field is checked or given a
 * default, so each getter returns null until its setter has run.
 */
package com.dormevan.main.core;

import com.parse.ParseObject;

/**
 * One row of a post list: the post and the texts its row shows.
 */
public class HomeListDetails {

    private String descritpion, username, numberOfViews;
    /**
     * Keeps the post record itself, so a caller can read fields not copied into the strings; the
     * feed tests use it to read the title and id.
     */
    private ParseObject parseObject;

    public String getDescritpion() {
        return descritpion;
    }

    public void setDescritpion(String descritpion) {
        this.descritpion = descritpion;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNumberOfViews() {
        return numberOfViews;
    }

    public void setNumberOfViews(String numberOfViews) {
        this.numberOfViews = numberOfViews;
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    public void setParseObject(ParseObject parseObject) {
        this.parseObject = parseObject;
    }
}
