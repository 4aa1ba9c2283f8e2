/*
 * Turns on the Merklist feature for this app through ILayoutConfig.
 */
package de.selnora.android.weinlandtaubertal;

import de.selnora.android.ILayoutConfig;

public class LayoutConfig implements ILayoutConfig {

    @Override
    public boolean isMerklistActivated() {
        return true;
    }
}
