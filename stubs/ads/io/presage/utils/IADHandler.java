// Stand-in for the interstitial ad service's callback (the ad service is not rebuilt here).
package io.presage.utils;

public interface IADHandler {
	void onAdFound();

	void onAdNotFound();

	void onAdClosed();
}
