package com.cyratra.lightnetwork;

/** Connectivity of the device as LightNetwork sees it. */
public enum State {
    CONNECTED, DISCONNECTED
}
