/* Stand-in for Google Play services' ConnectionResult (not served here): the outcome of a failed connection. */
package com.google.android.gms.common;

public class ConnectionResult {
}
