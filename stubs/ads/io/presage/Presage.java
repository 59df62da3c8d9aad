// Stand-in for the interstitial ad service (not rebuilt here): it never finds an ad.
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

public class Presage {
	private static final Presage sInstance = new Presage();

	public static Presage getInstance() {
		return sInstance;
	}

	public void setContext(Context context) {
	}

	public void start() {
	}

	public void adToServe(String type, IADHandler handler) {
		handler.onAdNotFound();
	}
}
