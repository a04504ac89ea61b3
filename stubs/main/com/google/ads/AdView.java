// Stand-in for the ad SDK's banner view: no ad SDK is served here, so it is a plain view of the
// banner's size that shows no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	/** Shows no ad: the stand-in reaches no ad server. */
	public void loadAd(AdRequest request) {
	}

	/** Frees what the banner holds; the stand-in holds no ad page, so there is nothing to free. */
	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
				resolveSize((int) (adSize.height * density), heightMeasureSpec));
	}
}
