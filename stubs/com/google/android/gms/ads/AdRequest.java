/*
 * Stand-in for the ad service's request (play-services-ads, which no registry here serves).
 * It carries nothing: the stand-in AdView shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
