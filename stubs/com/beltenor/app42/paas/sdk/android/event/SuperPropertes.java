package com.beltenor.app42.paas.sdk.android.event;

/**
 * Stand-in for the App42 cloud SDK: the type of what gives the analytics super properties
 * (DeviceProperties). Nothing calls it through this type, so it declares no member.
 */
public interface SuperPropertes {
}
