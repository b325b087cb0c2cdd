/*
 * Callbacks the route manager makes to its owner when routes are deleted, shown or hidden, saved
 * or changed.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

public interface RouteManagerDelegate
{
    void beforeRouteDelete(RoutePojo route);

    void routeDisplayOn(RoutePojo route);

    void routeDisplayOff(RoutePojo route);

    void routeSaved(RoutePojo currentRoute);

    void routeChanged(RoutePojo currentRoute_);

    void routesLoaded(RouteManagerDB saveroute);

    void routedeleted();
}
