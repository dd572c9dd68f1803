/*
 * Adds no members, so all its behaviour comes from the MainActivity it extends.
 */
package com.rentelin.airspaceavoidnl;

import com.rentelin.android.pfmsAndroidActivity.MainActivity;

public class Main extends MainActivity {


}
