package de.tomgrill.gdxfacebook.core;

/** Stand-in for gdx-facebook's graph answer: the answer as JSON text. */
public class GDXFacebookGraphResult {

    private final String resultAsJson;

    public GDXFacebookGraphResult(String resultAsJson) {
        this.resultAsJson = resultAsJson;
    }

    public String getResultAsJson() {
        return resultAsJson;
    }
}
