/*
 * Robolectric checks of the query tail that BaseDataCollect_Get builds from a
 * BaseDataCollectFormat. Values read from the shadowed TelephonyManager and Build model must
 * appear as URL-encoded name=value pairs. An identity that cannot be read must still appear, with
 * an empty value.
 */
package com.base.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

	@Test
	public void queryTailCarriesTheDeviceValuesUrlEncoded() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted so the device and subscriber ids can be read. The second test
		// does not grant it.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		// A model with spaces and Chinese characters tests the encoding: a space becomes + and
		// each character becomes its UTF-8 percent bytes.
		ShadowBuild.setModel("GN 手机 V1");

		BaseDataCollect_Get get = new BaseDataCollect_Get(app);
		get.setCollectData(new BaseDataCollectFormat(app, "10"));
		String query = get.getParam();

		// The tail must begin with & and keep no raw space after encoding.
		assertTrue(query.startsWith("&"));
		assertFalse(query.contains(" "));
		// Order is not checked: the leading & is dropped and the pairs go into a set.
		HashSet<String> pairs = new HashSet<String>(Arrays.asList(query.substring(1).split("&")));
		assertTrue(pairs.contains("imei=860000000000001"));
		assertTrue(pairs.contains("imsi=460001234567890"));
		assertTrue(pairs.contains("m=GN+%E6%89%8B%E6%9C%BA+V1"));
		assertTrue(pairs.contains("iid=10"));
		assertTrue(pairs.contains("chl=0"));
		// Exactly 10 distinct pairs, the five checked above among them.
		assertEquals(10, pairs.size());
	}

	@Test
	public void unreadableIdentityIsSentEmpty() {
		BaseDataCollect_Get get = new BaseDataCollect_Get(RuntimeEnvironment.getApplication());
		get.setCollectData(new BaseDataCollectFormat(RuntimeEnvironment.getApplication(), "5"));
		// The empty imei may sit mid-tail or at its end, so either form passes.
		assertTrue(get.getParam().contains("&imei=&") || get.getParam().endsWith("&imei="));
	}
}
