package de.tomgrill.gdxfacebook.core;

/** Stand-in for gdx-facebook's settings: the fields the game sets; the stand-in only keeps them. */
public class GDXFacebookConfig {

    public String PREF_FILENAME;

    public String APP_ID;
}
