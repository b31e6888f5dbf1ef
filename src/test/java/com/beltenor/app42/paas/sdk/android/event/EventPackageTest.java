/*
 * Tests the analytics preferences, device properties and response builder against Robolectric's
 * application context. Each test starts from cleared singletons, so stored event times, user
 * properties and the install flag do not leak between tests; where the API hides a value, the
 * assertions read the stored SharedPreferences directly.
 */
package com.beltenor.app42.paas.sdk.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beltenor.app42.paas.sdk.android.App42API;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics event package on an Android context that Robolectric provides. */
@RunWith(RobolectricTestRunner.class)
public class EventPackageTest {
	private App42Preferences prefs;

	/** The package caches its preferences handle and device properties in statics: start each test afresh. */
	@Before
	public void freshState() throws Exception {
		// Clearing the cached singleton makes instance() bind to the context set below; otherwise
		// an earlier test's instance, perhaps one built without a context, would be reused.
		setStatic(App42Preferences.class, "mInstance", null);
		// Device properties are cached statically too, so the caching check in the device test
		// needs this reset.
		setStatic(DeviceProperties.class, "deviceProperties", null);
		App42API.appContext = RuntimeEnvironment.getApplication();
		prefs = App42Preferences.instance();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void eventTimesAndInstallFlagAreKeptPerEventName() {
		// Event names are matched regardless of case: saved as login, read back as LOGIN and
		// Login. An unknown event reads as an empty time and false.
		prefs.saveLastEventTime("login", "t1");
		prefs.saveEventEnd("login", true);
		assertEquals("t1", prefs.getLastEventTime("LOGIN"));
		assertTrue(prefs.isEventEnd("Login"));
		assertFalse(prefs.isEventEnd("play"));
		assertEquals("", prefs.getLastEventTime("play"));
		assertFalse(prefs.isInstallEventOccurs());

		// A time saved under any spelling of install sets the install flag and serves as both the
		// installation and the last communication time, leaving other events alone.
		prefs.saveLastEventTime("iNsTaLl", "t2");
		assertTrue(prefs.isInstallEventOccurs());
		assertEquals("t2", prefs.getInstallationTime());
		assertEquals("t2", prefs.getLastCommunicationTime());
		assertEquals("t1", prefs.getLastEventTime("login"));
	}

	@Test
	public void userPropertiesAreMergedKeptForTheSameUserAndClearedForANewOne() throws Exception {
		assertTrue(prefs.isNewLoggedInUser("ann"));
		prefs.saveLoggedInUser("ann");
		prefs.saveUserProperties(new JSONObject("{\"a\":1,\"b\":1}"));
		// The update merges key by key: b becomes 2, a stays 1 and c is added, giving three keys.
		prefs.updateUserProperties(new JSONObject("{\"b\":2,\"c\":3}"));
		assertProps(prefs.getUserOldProperties(), "a", 1, "b", 2, "c", 3);

		// A stored text that is no JSON object makes the merge fail: storage stays as it was.
		App42API.appContext.getSharedPreferences("app42Analytics", Context.MODE_PRIVATE).edit()
				.putString("app42UserProperties", "[1]").commit();
		prefs.updateUserProperties(new JSONObject("{\"d\":4}"));
		assertEquals("[1]", App42API.appContext.getSharedPreferences("app42Analytics", Context.MODE_PRIVATE)
				.getString("app42UserProperties", null));
		// Reading the old properties then gives an empty object rather than failing.
		assertEquals(0, prefs.getUserOldProperties().length());

		prefs.saveUserProperties(new JSONObject("{\"a\":1}"));
		prefs.saveUserPropsUpadteTime("u1");
		// The same user in other letter case is not new, so the update time survives; a different
		// user clears both the update time and the stored properties.
		assertFalse(prefs.isNewLoggedInUser("ANN"));
		assertEquals("u1", prefs.getUserPropsUpadteTime());
		assertTrue(prefs.isNewLoggedInUser("bob"));
		assertEquals("", prefs.getUserPropsUpadteTime());
		assertEquals(0, prefs.getUserOldProperties().length());
	}

	@Test
	public void apiKeysAndFlagsAreSavedAndRestoredIntoApp42API() {
		prefs.saveApiSecretKey("key", "secret");
		prefs.saveAnalyticsEnableStatus(true);
		prefs.saveUnInstallTrackStatus(true);
		// Blanking the fields first proves that resetApp42API restored them from storage.
		App42API.appApiKey = null;
		App42API.appSecretKey = null;
		App42API.isEventServiceEnable = false;
		App42API.isUnInstallTrackEnable = false;

		prefs.resetApp42API(App42API.appContext);
		assertEquals("key", App42API.appApiKey);
		assertEquals("secret", App42API.appSecretKey);
		assertTrue(App42API.isEventServiceEnable);
		assertTrue(App42API.isUnInstallTrackEnable);
		assertTrue(prefs.isAppAliveTrackEnable());
	}

	@Test
	public void withoutAContextReadsGiveDefaultsAndWritesAreSkipped() throws Exception {
		setStatic(App42Preferences.class, "mInstance", null);
		App42API.appContext = null;
		// Built while the context is null: every save on it is skipped and every read returns its
		// default, as the assertions below show.
		App42Preferences none = App42Preferences.instance();
		none.saveLastEventTime("INSTALL", "t");
		none.saveEventEnd("INSTALL", true);
		none.saveUserProperties(new JSONObject("{\"a\":1}"));
		none.updateUserProperties(new JSONObject("{\"a\":1}"));
		none.saveLoggedInUser("ann");
		assertEquals("", none.getLastEventTime("INSTALL"));
		assertEquals("", none.getInstallationTime());
		assertFalse(none.isInstallEventOccurs());
		assertFalse(none.isEventEnd("INSTALL"));
		assertEquals(0, none.getUserOldProperties().length());
		assertTrue(none.isNewLoggedInUser("ann"));
		assertFalse(none.isAppAliveTrackEnable());
		// The context set afterwards is not picked up by the cached instance.
		App42API.appContext = RuntimeEnvironment.getApplication();
		none.saveLastEventTime("INSTALL", "t");
		// instance() still returns the cached context-less object, so the save above never reached
		// storage.
		assertEquals("", App42Preferences.instance().getLastEventTime("INSTALL"));
		// resetApp42API takes the preferences from the context it is given
		none.resetApp42API(App42API.appContext);
		// Nothing was saved in this context's preferences, so the event flag comes back false;
		// afterwards the instance reads and writes through that context.
		assertFalse(App42API.isEventServiceEnable);
		none.saveLastEventTime("INSTALL", "t");
		assertEquals("t", none.getLastEventTime("INSTALL"));
	}

	@Test
	public void devicePropertiesAreCachedAndSuperPropertiesAddTheStoredTimes() throws Exception {
		// The INSTALL time is saved first so the super properties have both an install and a last
		// communication time.
		prefs.saveLastEventTime("INSTALL", "t0");
		DeviceProperties device = new DeviceProperties(App42API.appContext);
		JSONObject props = device.getDeviceProperties();
		assertEquals("Android", props.getString("app42_os"));
		assertEquals("1.0", props.getString("app42_lib_version"));
		assertTrue(props.getInt("app42_screen_width") > 0);
		assertTrue(props.getInt("app42_screen_dpi") > 0);
		// A second DeviceProperties returns the very same object, so the properties are built once
		// and cached.
		assertSame(props, new DeviceProperties(App42API.appContext).getDeviceProperties());

		JSONObject superProps = device.getSuperProperties(7);
		assertEquals(7, superProps.getInt("app42_counter"));
		assertEquals("t0", superProps.getString("app42_installAt"));
		assertEquals("t0", superProps.getString("app42_lastCommunicatedAt"));
		assertEquals("Android", superProps.getString("app42_os"));
	}

	@Test
	public void eventResponseSavesTheServersEventTimeAndOfflineAnswersAreOnlyFlagged() throws Exception {
		EventResponseBuilder builder = new EventResponseBuilder();
		// An offline-cached answer is only flagged: nothing is saved, so no install event is
		// recorded.
		assertTrue(builder.buildEventResponse("{\"isOfflineCached\":true}").isOfflineSync());
		assertFalse(prefs.isInstallEventOccurs());

		String reply = "{\"app42\":{\"response\":{\"success\":true,"
				+ "\"event\":{\"name\":\"Install\",\"lastCommunicatedAt\":\"t5\"}}}}";
		assertTrue(builder.buildEventResponse(reply).isResponseSuccess());
		// The event time in the server reply is saved under the event's name, which for Install
		// also sets the install flag.
		assertEquals("t5", prefs.getLastEventTime("install"));
		assertTrue(prefs.isInstallEventOccurs());
	}

	@Test
	public void propertiesResponseSavesOrMergesOnlyOnSuccess() throws Exception {
		EventResponseBuilder builder = new EventResponseBuilder();
		JSONObject sent = new JSONObject("{\"a\":1}");
		assertTrue(builder.buildPropertiesResponse("{\"isOfflineCached\":true}", sent).isOfflineSync());
		assertEquals(0, prefs.getUserOldProperties().length());

		// A failed reply still stores its update time but leaves the properties untouched.
		builder.buildPropertiesResponse(propertiesReply(false, "u1", false, "{}"), sent);
		assertEquals("u1", prefs.getUserPropsUpadteTime());
		assertEquals(0, prefs.getUserOldProperties().length());

		// On success without server properties, the sent object is saved.
		builder.buildPropertiesResponse(propertiesReply(true, "u2", false, "{}"), sent);
		assertProps(prefs.getUserOldProperties(), "a", 1);

		// With hasProperties, the server's installProperties replace the stored ones: a becomes 5
		// and b is added.
		builder.buildPropertiesResponse(propertiesReply(true, "u3", true, "{\"a\":5,\"b\":2}"), sent);
		assertProps(prefs.getUserOldProperties(), "a", 5, "b", 2);
		assertEquals("u3", prefs.getUserPropsUpadteTime());
	}

	private static String propertiesReply(boolean success, String updatedOn, boolean hasProperties, String installProperties) {
		return "{\"app42\":{\"response\":{\"success\":" + success + ",\"user\":{\"app42_userUpdatedOn\":\"" + updatedOn
				+ "\",\"hasProperties\":" + hasProperties + ",\"installProperties\":" + installProperties + "}}}}";
	}

	private static void assertProps(JSONObject actual, Object... keysAndValues) throws Exception {
		// The key count rules out extra keys; the loop then compares each named value by equals,
		// so the type must match as well as the value.
		assertEquals(keysAndValues.length / 2, actual.length());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			assertEquals(keysAndValues[i + 1], actual.get((String) keysAndValues[i]));
		}
	}
}
