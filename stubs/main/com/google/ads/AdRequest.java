// Stand-in for the ad SDK's ad request; the stand-in AdView loads nothing with it.
package com.google.ads;

public class AdRequest {
}
