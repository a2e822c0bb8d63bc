/* Stand-in for Google Play services' Api (not served here): names an API a client is built for. */
package com.google.android.gms.common.api;

public class Api {
}
