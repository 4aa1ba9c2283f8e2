/*
 * Checks how ResponseUtils reads replies built in memory as Apache HttpResponse objects: a JSON
 * pin list becomes PinDatas with typed fields, and a SOAP 1.1 fault with status 500 becomes an
 * EcServiceRequestError carrying the unescaped faultstring.
 */
package de.selnora.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.selnora.android.MainCategories;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.service.EcServiceRequestError;
import de.selnora.android.service.MapSessionTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's replies as the service parameters read them. */
@RunWith(RobolectricTestRunner.class)
public class ResponseUtilsTest {

	/**
	 * Builds a reply with an empty reason phrase, so ResponseUtils has only the status and the
	 * UTF-8 body to go on.
	 */
	private static HttpResponse reply(int status, String body) throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

	private static String fault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + text
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	@Test
	public void pinDatasAreReadFromTheServersJson() throws Exception {
		// Value types are mixed: Lat is a string while Lon and Distance are numbers, and Highlight
		// is the string "true"; the assertions need both forms read as numbers or booleans, and
		// getAudioGuide to return the link whose Rel is audioguide.
		PinDatas datas = ResponseUtils.getPinDatasFromResponse(reply(200, "{\"Count\":7,\"PageCount\":1,\"PinData\":[{"
				+ "\"HashLink\":\"h1\",\"Title\":\"Weingut am Stein\",\"ContentId\":\"1\",\"Lat\":\"49.62\",\"Lon\":9.66,"
				+ "\"Distance\":1.25,\"Categories\":[\"Hotel\",\"Pension\"],\"PLZ\":\"97941\",\"Highlight\":\"true\","
				+ "\"Links\":[{\"Url\":\"http://a/guide.mp3\",\"Rel\":\"audioguide\",\"Title\":\"Guide\"}]}]}"));

		assertEquals(7, datas.getCount());
		PinData pin = datas.getPinDatas().get(0);
		assertEquals("Weingut am Stein", pin.getTitle());
		assertEquals(MainCategories.Hotel, pin.getMainCategory());
		assertEquals(49.62, pin.getLatitude(), 1e-9);
		assertEquals(9.66, pin.getLongitude(), 1e-9);
		assertEquals(1.25, pin.getDistance(), 1e-9);
		assertEquals("97941", pin.getPlz());
		assertEquals("Pension", pin.getCategories().get(1));
		assertEquals("http://a/guide.mp3", pin.getAudioGuide().getUrl());
		assertTrue(pin.getHighlight());
	}

	@Test
	public void aSoapFaultIsAServiceErrorWithItsFaultstring() throws Exception {
		try {
			// The faultstring holds the character reference &#252;, which must arrive as ü in the
			// message; the error must not be a MapSessionTimeoutException, and fail() runs only
			// when nothing is thrown.
			ResponseUtils.responseToJSON(reply(500, fault("Filter ung&#252;ltig")));
			fail();
		} catch (EcServiceRequestError error) {
			assertFalse(error instanceof MapSessionTimeoutException);
			assertEquals("Filter ungültig", error.getMessage());
		}
	}
}
