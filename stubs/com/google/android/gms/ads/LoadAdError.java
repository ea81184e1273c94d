// Stand-in for the Google Mobile Ads SDK: no network, nothing is shown. Not the real library.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
