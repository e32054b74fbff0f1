/*
 * Callback interface receiving a clicked object, its position and a button-type string.
 */
package com.dormevan.main.Constants;

public interface IClickListener {
    void onClick(Object object, int position, String typeOfButton);
}
