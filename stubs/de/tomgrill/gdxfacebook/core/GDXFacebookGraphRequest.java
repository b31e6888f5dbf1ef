/*
 * The node starts empty; fields keep their insertion order, and a repeated key replaces its value.
 */
package de.tomgrill.gdxfacebook.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for gdx-facebook's graph request: the node asked for and its fields. */
public class GDXFacebookGraphRequest {

    String node = "";

    final Map<String, String> fields = new LinkedHashMap<String, String>();

    boolean currentAccessToken;

    public GDXFacebookGraphRequest setNode(String node) {
        this.node = node;
        return this;
    }

    public GDXFacebookGraphRequest putField(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public GDXFacebookGraphRequest useCurrentAccessToken() {
        currentAccessToken = true;
        return this;
    }
}
