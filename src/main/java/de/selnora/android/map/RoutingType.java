/*
 * Immutable description of one routing provider: its id, whether it may be offered, an icon file
 * name and an info title and text. RoutingTypes filters lists of these by isEnabled and looks them
 * up by getId.
 */
package de.selnora.android.map;

/**
 * A routing provider from InitConfig. icon is a file name such as "x.png".
 */
public class RoutingType {

    /**
     * RoutingTypes.getRoutingTypeById calls equals on this value, so a null id there throws
     * NullPointerException.
     */
    private final String id;
    private final boolean enabled;
    private final String icon;
    private final String infoTitle;
    private final String infoText;

    public RoutingType(String id, boolean enabled, String icon, String infoTitle, String infoText) {
        this.id = id;
        this.enabled = enabled;
        this.icon = icon;
        this.infoTitle = infoTitle;
        this.infoText = infoText;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIcon() {
        return icon;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoText() {
        return infoText;
    }
}
