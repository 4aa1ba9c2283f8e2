/*
 * Builds one RouteInformations per pin of the route, in pin order, by parsing each pin's options
 * with RoutingXMLParser and copying the pin's title onto the result.
 */
package de.selnora.android.util;

import de.selnora.android.map.PinData;
import de.selnora.android.routing.RouteInformations;
import de.selnora.android.routing.RoutingRoute;

import java.util.ArrayList;

public class RoutingUtils {
    public static ArrayList<RouteInformations> getInformations(RoutingRoute route) {
        ArrayList<RouteInformations> informations = new ArrayList<RouteInformations>();
        for (PinData data : route.getPinDatas()) {
            RoutingXMLParser parser = new RoutingXMLParser(data.getOptions());
            RouteInformations information = parser.getRouteInformation();
            information.setTitle(data.getTitle());
            informations.add(information);
        }
        return informations;
    }


}
