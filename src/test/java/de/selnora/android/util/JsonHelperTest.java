package de.selnora.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.selnora.android.MainCategories;
import de.selnora.android.location.LocationLink;
import de.selnora.android.location.LocationTextRel;
import de.selnora.android.map.PinData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	@Test
	public void missingValuesGiveTheDefaults() throws Exception {
		JsonHelper helper = new JsonHelper(new JSONObject("{\"Title\":null,\"Count\":\"x\"}"));

		assertNull(helper.getString("Title"));
		assertNull(helper.getString("Missing"));
		assertEquals(0, helper.getInt("Count"));
		assertEquals(0.0, helper.getDouble("Missing"), 0);
		assertEquals(2.5, helper.getDouble("Missing", 2.5), 0);
		assertFalse(helper.getBoolean("Missing"));
		assertTrue(helper.getList("Missing").isEmpty());
		assertTrue(helper.getSpecifiedList(LocationLink.class, "Missing").isEmpty());
		assertNull(new JsonHelper(null).getJSONObject("Source"));
	}

	@Test
	public void enumsAreReadByNameOrByContentId() throws Exception {
		JsonHelper helper = new JsonHelper(new JSONObject("{\"Rel\":\"Openings\",\"ContentId\":\"4\",\"Bad\":\"14\"}"));

		assertEquals(LocationTextRel.openings, helper.getEnum(LocationTextRel.class, "Rel", false));
		assertEquals(MainCategories.Tour, helper.getEnum(MainCategories.class, "ContentId", true));
		assertNull(helper.getEnum(MainCategories.class, "Bad", true));
		// a pin whose content id is out of range still has a main category
		assertEquals(MainCategories.None, new PinData(new JSONObject("{\"ContentId\":\"14\"}")).getMainCategory());
	}
}
