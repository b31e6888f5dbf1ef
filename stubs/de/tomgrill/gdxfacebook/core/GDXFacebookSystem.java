package de.tomgrill.gdxfacebook.core;

/**
 * Stand-in for gdx-facebook's entry point (a sign-in service, not rebuilt here): install hands out the
 * stand-in GDXFacebook, which signs in the account that the facebook.* system properties give.
 */
public class GDXFacebookSystem {

    public static GDXFacebook install(GDXFacebookConfig config) {
        return new GDXFacebook();
    }
}
