// Stand-in for Google Play services' Api type (a device service): names an API for the client.
package com.google.android.gms.common.api;

public class Api
{
}
