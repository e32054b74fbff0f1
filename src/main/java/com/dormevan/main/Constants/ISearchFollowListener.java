/*
 * Callback carrying a searched user's details together with a follow-action string.
 */
package com.dormevan.main.Constants;

import com.dormevan.main.core.SearchUserDetails;

public interface ISearchFollowListener {
    void onClickFollowUser(SearchUserDetails searchUserDetails, String follow);
}
