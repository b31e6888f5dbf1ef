/*
 * Turns server replies to event and user-property calls into App42Response objects and writes the
 * returned timestamps and properties into App42Preferences. Both builders first check the
 * offline-cache marker; a reply that was cached offline only sets the offline-sync flag and
 * changes no preferences. Otherwise the JSON is read from app42.response. A required field that is
 * missing makes an org.json getter throw, which ends the build before any later preference write.
 */
package com.beltenor.app42.paas.sdk.android.event;

import com.beltenor.app42.paas.sdk.android.App42Log;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.App42ResponseBuilder;

import org.json.JSONObject;

public class EventResponseBuilder extends App42ResponseBuilder {
	private final String App42 = "app42";
	private final String UserProps = "user";
	private final String Response = "response";
	private final String Event = "event";
	private final String Success = "success";
	private final String Name = "name";
	private final String LastCommunication = "lastCommunicatedAt";
	private final String HasProperties = "hasProperties";
	private final String InsatllProperties = "installProperties";
	private final String InstallEvent = "Install";

	App42Response buildEventResponse(String jsonResOverFlow)
			throws Exception {

		App42Log.debug("Response : " + jsonResOverFlow);
		App42Response app42Response = new App42Response();
		
		if (isOfflineCached(jsonResOverFlow)) {
			app42Response.setOfflineSync(true);
		}else{
		
			app42Response.setFromCache(isFromCache(jsonResOverFlow));
			app42Response.setRecievedAt(getRecievedAt(jsonResOverFlow));
			JSONObject resJsonObject = getResposeJson(jsonResOverFlow);
			app42Response.setResponseSuccess(resJsonObject
					.getBoolean(Success));
			// The server's event name and lastCommunicatedAt become the stored last event time; a
			// name of "Install" in any case also records the install time.
			JSONObject event = resJsonObject.getJSONObject(Event);
			String name = event.getString(Name);
			String lastCommunication = event.getString(LastCommunication);
			App42Preferences.instance().saveLastEventTime(name,
					lastCommunication);
		}
		return app42Response;

	}

	App42Response buildPropertiesResponse(String jsonResOverFlow,
			JSONObject oldProperties) throws Exception {
		App42Log.debug("Response : " + jsonResOverFlow);
		App42Response app42Response = new App42Response();
		
		if (isOfflineCached(jsonResOverFlow)) {
			app42Response.setOfflineSync(true);
		}else{
		
			app42Response.setFromCache(isFromCache(jsonResOverFlow));
			app42Response.setRecievedAt(getRecievedAt(jsonResOverFlow));
			JSONObject resJsonObject = getResposeJson(jsonResOverFlow);
			app42Response.setResponseSuccess(resJsonObject
					.getBoolean(Success));
			JSONObject user = resJsonObject.getJSONObject(UserProps);
			// The update time is saved whenever the reply carries it, even when success is false.
			String lastUserUpdate = user.optString("app42_userUpdatedOn",null);
			if(lastUserUpdate != null)
				App42Preferences.instance().saveUserPropsUpadteTime(lastUserUpdate);
			if (app42Response.isResponseSuccess()) {
				// A missing hasProperties counts as true, so installProperties must then be
				// present or getJSONObject throws.
				if (!user.optBoolean(HasProperties, true)) {
					/*
					 * No Last User Properties , Hence Save Incoming properties
					 * as user properties
					 */
					App42Preferences.instance().saveUserProperties(
							oldProperties);
				} else {
					/*
					 * There is Last user properties , Hence update existing
					 * with new in coming property
					 */
					 
					JSONObject properties = user.getJSONObject(InsatllProperties);
					App42Preferences.instance().updateUserProperties(properties);

				}
			}

		}
		return app42Response;

	}

	/**
	 * Unwraps a reply shaped like {"app42":{"response":{...}}}; if either level is missing, a
	 * JSONException is thrown.
	 */
	private JSONObject getResposeJson(String jsonResOverFlow)
			throws Exception {
		JSONObject app42 = new JSONObject(jsonResOverFlow)
				.getJSONObject(App42);

		return app42.getJSONObject(Response);
	}

}
