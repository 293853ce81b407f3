// Stand-in for Play services' ConnectionResult (the Play services client is served by no registry
// here). The stand-in client always connects, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
