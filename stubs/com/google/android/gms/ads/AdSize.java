/*
 * Stand-in for the Google Mobile Ads AdSize, which no registry here serves: only the banner size
 * that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
