/*
 * Keeps one shared manager whose list of startup initializers holds only a MapInitializer, and
 * runs them through initialize unless EventLoadingStatus reports loading as already started. The
 * first getInstance call fixes the Context; later calls return the same manager and ignore their
 * argument.
 */
package de.selnora.android.init;

import android.content.Context;

import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.service.EcException;

import java.util.ArrayList;
import java.util.List;

public class InitializerManager {

	private Context context;
	private static InitializerManager manager;
	private List<Initializer> initializers = null;
	
	public InitializerManager(Context context) {
		this.initializers = new ArrayList<Initializer>();
		this.initializers.add(new MapInitializer(context));
		this.context = context;
	}
	
	public static InitializerManager getInstance(Context context) {
		if(InitializerManager.manager == null) {
			
			InitializerManager.manager = new InitializerManager(context);
		}
		return InitializerManager.manager;
	}
	
	public void initialize() {
		if (!EventLoadingStatus.getInstance().isStarted()) {
			for (Initializer initializer : this.initializers) {
				try {
					// a fresh instance of each registered initializer is created and run
					initializer.getClass().getDeclaredConstructor(Context.class)
							.newInstance(this.context).init();
				} catch (Throwable e) {
					// Any Throwable, whether from a missing (Context) constructor or from inside
					// init, is reported as a load failure and the loop moves on to the next
					// initializer.
					EventLoadingStatus.getInstance().loadFailed(
							new EcException(e));
				}
			}
		}
	}

}
