package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics tracker, an outside analytics service that no package
 * registry serves. It keeps the members Babbler calls and sends nothing anywhere: no network.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker s_Instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return s_Instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void stopSession() {
	}
}
