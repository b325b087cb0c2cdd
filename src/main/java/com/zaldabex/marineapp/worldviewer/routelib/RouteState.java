package com.zaldabex.marineapp.worldviewer.routelib;

/**
 * The states a route can be in.
 */
public enum RouteState {
    RS_CURRENT,
    RS_DORMENT,
    RS_DISPLAYED,
    RS_SAVED,
    RS_INVAILD      // invalid
}
