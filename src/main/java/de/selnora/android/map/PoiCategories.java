package de.selnora.android.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The POI categories from GetPoiCategories.
 */
public class PoiCategories {

    private final Map<Integer, PoiCategory> categories = new LinkedHashMap<Integer, PoiCategory>();

    public PoiCategories(List<PoiCategory> list) {
        for (PoiCategory category : list) {
            categories.put(category.getId(), category);
        }
    }

    /**
     * Keyed by the 1-based category id, which is what MapPin looks a category up by.
     */
    public Map<Integer, PoiCategory> getCategories() {
        return categories;
    }
}
