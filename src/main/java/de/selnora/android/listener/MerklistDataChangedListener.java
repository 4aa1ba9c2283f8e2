package de.selnora.android.listener;

import de.selnora.android.map.PinDatas;

/**
 * Registered with MerklistManager; told after every change of the Merkliste.
 */
public interface MerklistDataChangedListener {

	public void onDataChanged(PinDatas pinDatas);
}
