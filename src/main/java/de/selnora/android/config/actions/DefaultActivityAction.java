/*
 * Launches the next activity through an intent whose action is built by Utils.createActivityName
 * from the current activity and this action's name, carrying over the current intent's
 * "intent_string_extra" value; it does nothing when the activity or the name is null.
 */
package de.selnora.android.config.actions;

import android.app.Activity;
import android.content.Intent;

import de.selnora.android.config.ActivityAction;
import de.selnora.android.util.Utils;

public class DefaultActivityAction extends ActivityAction {

    @Override
    public void execute(Activity activity) {
        if (activity != null && getName() != null) {
            Intent intent = new Intent();
            String nextActivity = Utils.createActivityName(activity, getName());
            intent.setAction(nextActivity);
            intent.putExtra("intent_string_extra", activity.getIntent().getStringExtra("intent_string_extra"));
            activity.startActivity(intent);
        }
    }

}
