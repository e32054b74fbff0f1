/*
 * Callback reporting a chosen image action string and the affected item's position.
 */
package com.dormevan.main.Constants;

public interface ImageOptionsListener {
    void onClick(String action, int position);
}
