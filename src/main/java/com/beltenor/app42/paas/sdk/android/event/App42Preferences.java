/*
 * Persists analytics bookkeeping in Android shared preferences through one lazily created object.
 * It stores per-event last times and end flags, the install time, the last communication time, the
 * logged-in user name with its merged user-property JSON, and the API keys and enable flags that
 * resetApp42API copies back into App42API. Event replies reach it through saveLastEventTime, which
 * also moves the last-communication time and, for an install event, records the install. User
 * properties live as one JSON string: isNewLoggedInUser wipes them when the user changes, and
 * updateUserProperties merges incoming keys into them. Each write builds its own editor and
 * commits it synchronously.
 */
package com.beltenor.app42.paas.sdk.android.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.beltenor.app42.paas.sdk.android.App42API;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics state kept in the private "app42Analytics" preferences file. If App42API.appContext
 * was null at first use, the null-checked methods return their defaults and skip writes until
 * resetApp42API is given a context.
 */
public class App42Preferences {
	private SharedPreferences mApp42Preference;
	/**
	 * Created by the first instance() call and returned by every later call.
	 */
	private static App42Preferences mInstance = null;

	private final String PrefName = "app42Analytics";
	private final String LastCommincateOn = "app42LastCommunicatiOn";
	private final String IntalledOn = "app42AppInstallOn";
	private final String IsInstalled = "app42IsInsalled";
	private final String UserProperties = "app42UserProperties";

	/**
	 * Suffix added to the upper-cased event name, so "login" is kept under "LOGINEnd" by
	 * saveEventEnd and read back by isEventEnd.
	 */
	private final String EventEnd = "End";

	private final String App42User = "app42User";
	
	private final String App42ApiKey = "app42ApiKey";
	
	private final String App42SecretKey = "app42SecretKey";
	
	
	private final String IsAnalyticsEnable = "isAnalyticsEnable";
	
	private final String IsAppAliveTrackEnable = "isUnInstallEnable";

	/**
	 * The preferences handle is taken here, and instance() caches the object, so a context set
	 * after the first instance() call is picked up only through resetApp42API.
	 */
	private App42Preferences() {
		if (App42API.appContext != null) {
			mApp42Preference = App42API.appContext.getSharedPreferences(
					PrefName, Context.MODE_PRIVATE);
		}

	}

	public static App42Preferences instance() {
		if (mInstance == null) {
			mInstance = new App42Preferences();
		}
		return mInstance;
	}

	/**
	 * Event keys are upper-cased, so "login" and "Login" read the same entry that
	 * saveLastEventTime wrote; gives "" when nothing is stored or there is no handle.
	 */
	public String getLastEventTime(String event) {
		String value = "";
		if (mApp42Preference != null)
			value = mApp42Preference.getString(event.toUpperCase(), "");
		return value;

	}

	String getLastCommunicationTime() {
		String lastCommunicatedOn = "";
		if (mApp42Preference != null) {
			lastCommunicatedOn = mApp42Preference.getString(LastCommincateOn,
					"");
		}
		return lastCommunicatedOn;

	}

	String getInstallationTime() {
		String installedON = "";
		if (mApp42Preference != null) {
			installedON = mApp42Preference.getString(IntalledOn, "");
		}
		return installedON;
	}

	/**
	 * One commit stores the time under the upper-cased event name and as the last communication
	 * time; for "install" in any case, a second commit through saveInstallationTime also records
	 * the install time and sets the installed flag.
	 */
	void saveLastEventTime(String event, String value) {
		if (mApp42Preference != null) {
			Editor editor = mApp42Preference.edit();
			editor.putString(event.toUpperCase(), value);
			editor.putString(LastCommincateOn, value);
			editor.commit();
			if (event.equalsIgnoreCase("INSTALL"))
				saveInstallationTime(value);
		}
	}

	void saveEventEnd(String event, boolean value) {
		if (mApp42Preference != null) {
			Editor editor = mApp42Preference.edit();
			editor.putBoolean(event.toUpperCase() + EventEnd, value);
			editor.commit();
		}
	}

	boolean isEventEnd(String event) {
		boolean end = false;
		if (mApp42Preference != null)
			end = mApp42Preference.getBoolean(event.toUpperCase() + EventEnd,
					false);
		return end;

	}

	void saveInstallationTime(String installTime) {
		if (mApp42Preference != null) {
			Editor editor = mApp42Preference.edit();
			editor.putString(IntalledOn, installTime);
			editor.putString(LastCommincateOn, installTime);
			editor.putBoolean(IsInstalled, true);
			editor.commit();

		}
	}

	/**
	 * True only once saveInstallationTime has run, either directly or through an install event in
	 * saveLastEventTime.
	 */
	boolean isInstallEventOccurs() {
		boolean isInstalled = false;
		if (mApp42Preference != null) {
			isInstalled = mApp42Preference.getBoolean(IsInstalled, false);
		}
		return isInstalled;
	}

	/**
	 * Overwrites the stored JSON with the whole given object; nothing from the earlier value is
	 * kept.
	 */
	void saveUserProperties(JSONObject properties) {

		if (mApp42Preference != null) {
			Editor editor = mApp42Preference.edit();
			editor.putString(UserProperties, properties.toString());
			editor.commit();

		}
	}

	/**
	 * Key "app42_userUpdatedOn" is written here, read by getUserPropsUpadteTime and blanked by
	 * clearUserProps.
	 */
	void saveUserPropsUpadteTime(String installTime) {
		if (mApp42Preference != null) {
			Editor editor = mApp42Preference.edit();
			editor.putString("app42_userUpdatedOn", installTime);
			editor.commit();

		}
	}

	String getUserPropsUpadteTime() {
		String update = "";
		if (mApp42Preference != null) {
			update = mApp42Preference.getString("app42_userUpdatedOn", "");
		}
		return update;
	}

	/**
	 * Returns an empty object when there is no handle, no stored string, or a string that fails to
	 * parse, including the "" written by clearUserProps, which the JSON parser rejects.
	 */
	JSONObject getUserOldProperties() {
		JSONObject oldProperties = new JSONObject();
		if (mApp42Preference != null) {

			String userJson = mApp42Preference.getString(UserProperties, null);
			if (userJson == null)
				oldProperties = new JSONObject();
			else{
				try {
					oldProperties = new JSONObject(userJson); 
				} catch (JSONException e) {
					oldProperties = new JSONObject();
				}
			}

		}
		return oldProperties;

	}
	
	
	/**
	 * Compares without case against the name from saveLoggedInUser. A different or missing name
	 * clears the stored properties and their update time as a side effect, so calling
	 * saveLoggedInUser first would make the same name compare equal and return false. Without a
	 * handle it returns true and clears nothing.
	 */
	public boolean isNewLoggedInUser(String userName){
		boolean newUser = true;
		if(mApp42Preference != null ){
			String lastUserName = mApp42Preference.getString(App42User, null);
			if(lastUserName != null && lastUserName.equalsIgnoreCase(userName)){
				newUser = false;
			}else{
				clearUserProps();
			}
		}
		return newUser;
	}
	
	public void saveLoggedInUser(String userName){
		if(mApp42Preference != null ){
			Editor editor = mApp42Preference.edit(); 
			editor.putString(App42User, userName);
			editor.commit();
		}
	}
	
	private void clearUserProps(){
		if(mApp42Preference != null ){
			Editor editor = mApp42Preference.edit(); 
			editor.putString("app42_userUpdatedOn", "");
			editor.putString(UserProperties, "");
			editor.commit();
		}
	}
	
	/**
	 * The stored value is left unchanged when the merge returns null.
	 */
	void updateUserProperties(JSONObject oldProperties) {
		if (mApp42Preference != null) {
			String lastProps = mApp42Preference.getString(UserProperties, null);
			String updated = getUpdatedProperties(oldProperties, lastProps);
			if (updated != null) {
				Editor editor = mApp42Preference.edit();
				editor.putString(UserProperties, updated);
				editor.commit();
			}

		}
	}
	
	/**
	 * Starts from the stored JSON, or an empty object when it is null or "", then copies every key
	 * of the given object over it, so the given values win. Example: stored {"a":1,"b":2} merged
	 * with {"b":3} gives {"a":1,"b":3}. A stored string that does not parse makes the method
	 * return null.
	 */
	private String getUpdatedProperties(JSONObject oldProperties, String lastProps) {
		String updated = null;
		try {
			JSONObject userProps = null;
			if (lastProps == null || lastProps.equalsIgnoreCase(""))
				userProps = new JSONObject();
			else
				userProps = new JSONObject(lastProps);

			
			Iterator<String> oldKeys = oldProperties.keys();
			while(oldKeys.hasNext()){
				String oldKey = oldKeys.next();
				userProps.put(oldKey, oldProperties.get(oldKey));
			}
			updated = userProps.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			updated = null;
		}
		return updated;
	}

	/**
	 * These values are what resetApp42API later copies into App42API.appApiKey and appSecretKey;
	 * the preferences handle has to be set first, from App42API.appContext at construction or by
	 * resetApp42API.
	 */
	public void saveApiSecretKey(String apiKey, String secretKey) {
		Editor editor = mApp42Preference.edit();
		editor.putString(App42ApiKey, apiKey);
		editor.putString(App42SecretKey, secretKey);
		editor.commit();
	}
	
	
	
	/**
	 * Flag restored by resetApp42API into App42API.isEventServiceEnable; like saveApiSecretKey it
	 * needs the handle already set.
	 */
	public void saveAnalyticsEnableStatus(boolean isAnalyticsEnable){
		Editor editor = mApp42Preference.edit(); 
			editor.putBoolean(IsAnalyticsEnable, isAnalyticsEnable);
			editor.commit();
	}
	
	/**
	 * Shares the key "isUnInstallEnable" with isAppAliveTrackEnable, and resetApp42API restores it
	 * into App42API.isUnInstallTrackEnable.
	 */
	public void saveUnInstallTrackStatus(boolean isUnInstallEnable){
		Editor editor = mApp42Preference.edit(); 
			editor.putBoolean(IsAppAliveTrackEnable, isUnInstallEnable);
			editor.commit();
	}

	
	/**
	 * Restores keys and flags saved earlier. Entries never saved give "" keys and disabled flags.
	 * Without a handle yet, the preferences are taken from the given context.
	 */
	public void resetApp42API(Context context){
		// Taking the handle here lets an object first built without a context start working; a
		// handle that already exists is kept.
		if (mApp42Preference == null)
			mApp42Preference = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		App42API.appApiKey = mApp42Preference.getString(App42ApiKey, "");
		App42API.appSecretKey = mApp42Preference.getString(App42SecretKey, "");
		App42API.isEventServiceEnable = mApp42Preference.getBoolean(IsAnalyticsEnable, false);
		App42API.isUnInstallTrackEnable = mApp42Preference.getBoolean(IsAppAliveTrackEnable, false);
	}

	public boolean isAppAliveTrackEnable() {
		boolean isAppAliveTrackEnable = false;
		if (mApp42Preference != null) {
			isAppAliveTrackEnable = mApp42Preference.getBoolean(IsAppAliveTrackEnable, false);
		}
		return isAppAliveTrackEnable;
	}
}
