package de.tomgrill.gdxfacebook.core;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.Collection;

/**
 * Stand-in for gdx-facebook's sign-in (a sign-in service, not rebuilt here). It signs in the one account that
 * system properties give: facebook.name (none: no account, the login reports an error), facebook.email,
 * facebook.id (default: the name) and facebook.picture (an http URL). It answers two graph requests from that
 * account: node "me" (name, email, id) and the account's id with a "picture" field (picture.data.url).
 * The session lasts as long as the process.
 */
public class GDXFacebook {

    private boolean loggedIn;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void logOut() {
        loggedIn = false;
    }

    public void loginWithReadPermissions(Collection<String> permissions, GDXFacebookCallback<GDXFacebookLoginResult> callback) {
        if (name() == null) {
            callback.onError(new GDXFacebookError("No account to sign in (facebook.name is not set)", "190"));
            return;
        }
        loggedIn = true;
        callback.onSuccess(new GDXFacebookLoginResult());
    }

    public void newGraphRequest(GDXFacebookGraphRequest request, GDXFacebookCallback<GDXFacebookGraphResult> callback) {
        if (!loggedIn || !request.currentAccessToken) {
            callback.onError(new GDXFacebookError("An active access token must be used", "2500"));
            return;
        }
        String id = System.getProperty("facebook.id", name());
        JsonValue answer = new JsonValue(JsonValue.ValueType.object);
        if (request.node.equals("me")) {
            answer.addChild("name", new JsonValue(name()));
            String email = System.getProperty("facebook.email");
            if (email != null) {
                answer.addChild("email", new JsonValue(email));
            }
        } else if (request.node.equals(id) && String.valueOf(request.fields.get("fields")).startsWith("picture")) {
            String picture = System.getProperty("facebook.picture");
            if (picture == null) {
                callback.onError(new GDXFacebookError("The account has no picture (facebook.picture is not set)", "100"));
                return;
            }
            JsonValue data = new JsonValue(JsonValue.ValueType.object);
            data.addChild("url", new JsonValue(picture));
            JsonValue pictureValue = new JsonValue(JsonValue.ValueType.object);
            pictureValue.addChild("data", data);
            answer.addChild("picture", pictureValue);
        } else {
            callback.onError(new GDXFacebookError("Unknown node or field: " + request.node + " " + request.fields, "100"));
            return;
        }
        answer.addChild("id", new JsonValue(id));
        callback.onSuccess(new GDXFacebookGraphResult(answer.toJson(JsonWriter.OutputType.json)));
    }

    private static String name() {
        String name = System.getProperty("facebook.name");
        return name == null || name.isEmpty() ? null : name;
    }
}
