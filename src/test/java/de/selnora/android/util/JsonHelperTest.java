/*
 * Checks under Robolectric that a pin built from JSON whose only field is ContentId 14 gets
 * MainCategories.None as main category instead of failing, and that Utils.isTour does not count it
 * as a tour.
 */
package de.selnora.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.selnora.android.MainCategories;
import de.selnora.android.map.PinData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	@Test
	public void aPinWhoseContentIdIsOutOfRangeStillHasAMainCategory() throws Exception {
		PinData pin = new PinData(new JSONObject("{\"ContentId\":\"14\"}"));
		assertEquals(MainCategories.None, pin.getMainCategory());
		assertFalse(Utils.isTour(pin));
	}
}
