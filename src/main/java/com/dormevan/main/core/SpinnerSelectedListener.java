/*
 * Gives spinner listeners an empty nothing-selected callback, so subclasses handle only item
 * selection.
 */
package com.dormevan.main.core;

import android.widget.AdapterView;

public abstract class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }  
}
