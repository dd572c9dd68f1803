// Stand-in for Google Play services' Wearable entry point (a device service).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable
{
    public static final Api API = new Api();
}
