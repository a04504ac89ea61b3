// Stand-in for the ad SDK's banner sizes, in dp; the stand-in AdView takes that room and shows no ad in it.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
