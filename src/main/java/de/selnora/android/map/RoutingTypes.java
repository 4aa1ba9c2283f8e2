package de.selnora.android.map;

import java.util.ArrayList;

/**
 * The routing types in the order the server lists them.
 */
public class RoutingTypes extends ArrayList<RoutingType> {

    private static final long serialVersionUID = 1L;

    /**
     * A new list with only the enabled types, in the same order.
     */
    public RoutingTypes getEnabledRoutingTypes() {
        RoutingTypes enabled = new RoutingTypes();
        for (RoutingType type : this) {
            if (type.isEnabled()) {
                enabled.add(type);
            }
        }
        return enabled;
    }

    /**
     * Returns null when no type has this id.
     */
    public RoutingType getRoutingTypeById(String id) {
        for (RoutingType type : this) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
