/*
 * Opens MainActivity with one saved city. It checks that an alert AdView sits last in the content
 * view, that both startup requests reach the ad server, and that the wall Adview holds its
 * gifView. IndexActivity must hold the banner AdView.
 */
package com.obtatec.aora.weather;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsStartTest extends WeatherTestBase {

	/**
	 * True when any recorded request, rebuilt as http plus host plus path without the query,
	 * equals url exactly.
	 */
	static boolean requested(String url) {
		for (AdServer.Request request : AdServer.requests()) {
			if (("http://" + request.host + request.path).equals(url)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theMainScreenStartsTheAlertStripAndPushCheckAndHoldsTheWallAndBanner() throws Exception {
		saveCities(location("广东", "广州"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// The alert AdView must be the last child, on top of the layout's own views.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof com.solretix.android.alert.ads.AdView);
		// Both requests are made in the background, so the test polls until the server has seen
		// them.
		waitFor(() -> requested("http://ads.example/adreq/a/r/cs.action")
				&& requested("http://ts3d.adservice.example/adreq/a/r/updateApp.action"));
		assertTrue(main.findViewById(R.id.adwalls) instanceof com.solretix.android.wall.Adview);
		assertTrue(main.findViewById(R.id.adwalls).findViewById(R.id.gifView) != null);

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// IndexActivity is checked separately because the banner lives only on that screen.
		assertTrue(index.findViewById(R.id.adview) instanceof com.solretix.android.banner.ads.AdView);
	}
}
