package de.selnora.android.service;

import android.content.Context;
import android.webkit.JavascriptInterface;

import de.selnora.android.activity.fragment.callbacks.WebCallback;

/**
 * The interface for API 17 and later, where JavaScript reaches only methods annotated with
 * JavascriptInterface. The injected script evaluates String(result), so the returned object's
 * toString() has to be annotated too.
 */
public class EcWebJavaScriptInterfaceNewerAPI extends EcWebJavaScriptInterface {

	/**
	 * A copy of a result whose toString() JavaScript may call.
	 */
	public class EcMapJavascriptResultNewerAPI extends EcMapJavascriptResult {

		public EcMapJavascriptResultNewerAPI(EcMapJavascriptResult result) {
			super(result.getData(), result.isSuccessful());
		}

		@JavascriptInterface
		@Override
		public String toString() {
			return super.toString();
		}
	}

	public EcWebJavaScriptInterfaceNewerAPI(Context context, WebCallback callback) {
		super(context, callback);
	}

	@JavascriptInterface
	@Override
	public EcMapJavascriptResult AppAction(String action, String parameters) {
		return new EcMapJavascriptResultNewerAPI(super.AppAction(action, parameters));
	}

}
