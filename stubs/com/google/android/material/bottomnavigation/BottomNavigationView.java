/*
 * Unlike Material's class, this one is no View, only the listener interface.
 */
package com.google.android.material.bottomnavigation;

import android.view.MenuItem;

/** Stand-in for the Material navigation view: only its item listener is used */
public class BottomNavigationView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
