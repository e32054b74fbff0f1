/*
 * Single-method callback asking an implementer to refresh its fragment content.
 */
package com.dormevan.main.Constants;

public interface IFragmentListener {
    void refreshFragment();
}
