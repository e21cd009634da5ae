// Stand-in for Google Mobile Ads' InitializationStatus (not served here): no adapter is initialised.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
