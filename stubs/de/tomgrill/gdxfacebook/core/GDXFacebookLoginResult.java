package de.tomgrill.gdxfacebook.core;

/** Stand-in for gdx-facebook's login result: the callers read nothing from it. */
public class GDXFacebookLoginResult {
}
