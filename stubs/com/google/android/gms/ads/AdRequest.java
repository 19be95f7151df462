// Stand-in for the ad service's request (the real ad library is not served here).
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		/**
		 * This stub's Builder has no setters, unlike the real one, which can add keywords before
		 * building.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
