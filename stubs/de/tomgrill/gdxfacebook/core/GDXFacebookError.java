/*
 * Keeps the message and code exactly as given, nulls included.
 */
package de.tomgrill.gdxfacebook.core;

/** Stand-in for gdx-facebook's error: a message and a code. */
public class GDXFacebookError {

    private final String errorMessage;

    private final String errorCode;

    public GDXFacebookError(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorMessage + " (code " + errorCode + ")";
    }
}
