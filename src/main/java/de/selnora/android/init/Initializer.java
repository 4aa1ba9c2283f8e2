/*
 * Base for startup steps holding a Context; subclasses implement init.
 */
package de.selnora.android.init;

import android.content.Context;

public abstract class Initializer {
	public Context context;

	public Initializer(Context context) {
		this.context = context;
	}

	public abstract void init();

}
