package de.selnora.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.selnora.android.map.PinDatas;
import de.selnora.android.routing.RouteInformations;
import de.selnora.android.routing.RoutingRoute;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingUtilsTest {

	@Test
	public void aLegsOptionsGiveItsWayDescription() throws Exception {
		String options = "<Length>2.35</Length><Duration>1260</Duration><TotalLength>7.8</TotalLength>"
				+ "<TotalDuration>4100</TotalDuration><MaxHeight>385</MaxHeight>"
				+ "<Step action=\"Depart\">Start in Bad Mergentheim</Step><Step action=\"TurnLeft\">Links in die Weinstraße</Step>"
				+ "<Step action=\"Arrive\">Ziel erreicht</Step>";
		JSONObject leg = new JSONObject().put("HashLink", "leg1").put("Title", "A - B").put("Options", options)
				.put("Polygon", "49.49 9.77 49.5 9.76");
		PinDatas reply = ResponseUtils.getPinDatasFromJson(new JSONObject("{\"Count\":1,\"PageCount\":1}")
				.put("PinData", new org.json.JSONArray().put(leg)));
		RoutingRoute route = new RoutingRoute();
		route.setPinDatas(reply.getPinDatas());

		ArrayList<RouteInformations> informations = RoutingUtils.getInformations(route);

		RouteInformations information = informations.get(0);
		assertEquals("A - B", information.getTitle());
		assertEquals(2.35, Double.valueOf(information.getLength()), 1e-9);
		assertEquals(4100, Double.valueOf(information.getDurationGesamt()), 1e-9);
		assertEquals("385", information.getMaxHeight());
		assertNull(information.getMinHeight());
		assertEquals(3, information.getSteps().size());
		assertEquals("TurnLeft", information.getSteps().get(1).getAction());
		assertEquals("Links in die Weinstraße", information.getSteps().get(1).getText());
	}
}
