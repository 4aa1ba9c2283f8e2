/*
 * Loads a per-activity table of menu actions from the actions_config XML resource once, into a
 * lazily created shared instance, and uses it to build, update and run an activity's options menu.
 * Actions inside the DefaultActions element form one shared set, and each Activity element gets
 * its own set keyed by its name attribute. An activity with no set of its own falls back to the
 * defaults. createOptionsMenu adds every action, while prepareOptionsMenu adds or removes items
 * according to connectivity and each action's offline flag. executeAction finds the chosen item's
 * action by id and runs it after copying its string extra into the activity's intent.
 */
package de.selnora.android.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Menu;

import de.selnora.android.R;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ActivityActionConfig {
	
	/**
	 * Context from the first getInstance call; loadXml reads resources through it.
	 */
	private Context context;
	
	/**
	 * Shared instance; once created, later getInstance calls return it whatever context they pass.
	 */
	private static ActivityActionConfig activityActionConfig = null;
	
	/**
	 * Actions from the DefaultActions element, returned for any activity whose simple class name
	 * has no key in activities.
	 */
	private ActivityActions defaultActions = new ActivityActions();
	
	/**
	 * Keyed by the Activity element's name attribute and matched against the activity's simple
	 * class name in getActions.
	 */
	private Map<String, ActivityActions> activities = new HashMap<String, ActivityActions>();
	
	private static final String LOG_TAG = ActivityActionConfig.class.getSimpleName();
	
	// Tags und Attribute aus der IntentConfig Xml
	private static final String TAG_DEFAULT_ACTIONS = "DefaultActions";
	private static final String TAG_ACTIVITY = "Activity";
	private static final String TAG_ACTION = "Action";
	
	private static final String ATTR_NAME = "name";					 // Intent SubCategory Name
	private static final String ATTR_CLASS_NAME = "className";       // Tagname für ein Attribut
	private static final String ATTR_LABEL_ID = "labelId";           // Beschriftung
	private static final String ATTR_DRAWABLE_ID = "drawableId";   	 // das Icon für den Intent
	private static final String ATTR_INTENT_STRING_EXTRA = "intentStringExtra";  // StringExtra das an den Intent übergeben werden soll
	private static final String ATTR_ORDER = "order";				 // Sortiernummer in der Liste der Aktionen
	private static final String ATTR_GROUP_ID = "groupId";           // Gruppenid die objekte in Gruppen zusammen fasst
	private static final String ATTR_OFFLINEAVAILABLE = "offline";	 // Gibt an ob der Intent offline aufgerufen werden kann oder nicht
	
	
	/**
	 * The whole XML is parsed here, so the first getInstance call pays for loading.
	 */
	private ActivityActionConfig(Context context) {
		this.context = context;
		loadXml();
	}
	
	public static ActivityActionConfig getInstance(Context context) {
		if (activityActionConfig == null)
			activityActionConfig = new ActivityActionConfig(context);
		return activityActionConfig;
	}
	
	public static ActivityActions getActivityActions(Activity context) {
		return getInstance(context).getActions(context);
	}
	
    /**
     * Looks the id up in the calling activity's set, or in the defaults. If an action is found,
     * its string extra is stored under "intent_string_extra" in the activity's own intent before
     * it runs. The action is returned, or null when no action has that id.
     */
    public static ActivityAction executeAction(Activity context, int actionId) {
    	ActivityAction action = getInstance(context).getAction(context, actionId);
    	
    	if (action != null) {
    		context.getIntent().putExtra("intent_string_extra", action.getStringExtra());
    		action.execute(context);
    	}
    	
    	return action;
    }
	
    /**
     * Creates a Action for the ActionBar 
     */
    public static boolean prepareOptionsMenu(Activity activity, Menu menu) {
        // A null menu is left alone, and the method still returns true.
        if (menu != null) {
            boolean online = ConnectionManager.getInstance(activity).isConnected();
	        for (ActivityAction actA : getActivityActions(activity)) {
	        	// Online, every action is shown. Offline, only actions with the offline flag are
	        	// shown. An action with offline="false" is removed when the connection drops and
	        	// is added again on the next prepare after reconnecting.
	        	if (online || actA.isOfflineAvailable()) {
	        		// Checking by id keeps repeated prepare calls from adding the same item twice.
	        		if (menu.findItem(actA.getId()) == null)
	        			addMenuItem(actA, activity, menu);
	        	} else {
	        		menu.removeItem(actA.getId());
	        	}
	        }
        }
        return true;
    }
	
    /**
     * Creates a Action for the ActionBar 
     */
    public static boolean createOptionsMenu(Activity activity, Menu menu) {
        // Adds every action with no connectivity or duplicate check, so it expects a fresh menu.
        for (ActivityAction actA : getActivityActions(activity)) {
        	addMenuItem(actA, activity, menu);
        }
        return true;
    }
	
    /**
     * Decodes the action's drawable as an ARGB_8888 bitmap and tints it with color_menuitem_mask
     * via Utils.setColorMask. It then adds the item with the action's group, id, order and label.
     */
    private static void addMenuItem(ActivityAction actA, Activity activity, Menu menu) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), actA.getDrawableId(), opt);
        menu.add(actA.getGroupId(),
                actA.getId(),
                actA.getOrder(),
                actA.getLabelId()).setIcon(
                            Utils.setColorMask(activity.getResources(), 
                                    icon, 
                                    activity.getResources().getColor(R.color.color_menuitem_mask)));
    }
	
	public ActivityActions getActions(Activity context) {
		// Drops everything up to the last dot, so "activity.MapActivity" becomes "MapActivity";
		// the XML names must be simple class names.
		String name = context.getLocalClassName().replaceAll("^.*\\.", "");
		
		if (activities.containsKey(name)) {
			return activities.get(name);
		} else {
			return defaultActions;
		}
	}
	
	public ActivityAction getAction(Activity context, int actionId) {
		return getActions(context).getAction(actionId);
	}
	
    /**
     * Walks the XML events. A DefaultActions or Activity start tag selects the set that the
     * following Action elements go into and resets the order counter. Each Action element is
     * appended to the selected set.
     */
    private void loadXml() {
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(R.xml.actions_config);
        
        ActivityActions actions = null;
        
        // Order für die Actionbar Items
        int order = 0;
        
        try {    
            int eventType = parser.getEventType();
            
            // Wir lesen solange Elemente ein bis wir das Ende der XML Datei erreicht
            while (eventType != XmlResourceParser.END_DOCUMENT) {
            	
            	switch (eventType) {
            	
            	case XmlResourceParser.START_TAG:
            		if(parser.getName().equals(TAG_DEFAULT_ACTIONS) || parser.getName().equals(TAG_ACTIVITY)) {
                		// Numbering restarts at 0 in each block.
                		order = 0;
            			if (parser.getName().equals(TAG_ACTIVITY)) {
            				String activityName = parser.getAttributeValue(null, ATTR_NAME);
            				actions = new ActivityActions(activityName);
            				// A second Activity element with the same name replaces the earlier
            				// set in the map.
            				activities.put(activityName, actions);
            			} else {
            				actions = defaultActions;
            			}
            		} else if(parser.getName().equals(TAG_ACTION)) {
            			String className = parser.getAttributeValue(null, ATTR_CLASS_NAME);
            			String activityName = parser.getAttributeValue(null, ATTR_NAME);
            			
            			ActivityAction action = ActivityAction.newInstanceOrDefault(className);
            			// When className is empty, the name attribute becomes the action's name
            			// instead.
            			if (TextUtils.isEmpty(className)) {
            				className = activityName;
            			}
            			action.setName(className);
            			
            				action.setLabelId(parser.getAttributeResourceValue(null,  ATTR_LABEL_ID, R.string.TODO));
            				action.setDrawableId(parser.getAttributeResourceValue(null, ATTR_DRAWABLE_ID, R.drawable.action_bar_list));
		        			action.setStringExtra(parser.getAttributeValue(null, ATTR_INTENT_STRING_EXTRA));
		        			action.setOrder(parser.getAttributeIntValue(null, ATTR_ORDER, order));
		        			action.setGroupId(parser.getAttributeIntValue(null, ATTR_GROUP_ID, 0));
		        			action.setOfflineAvailable(parser.getAttributeBooleanValue(null, ATTR_OFFLINEAVAILABLE, true));
		        			actions.add(action);
	        			// Counting carries on from the last order. Orders absent, absent, 10,
	        			// absent become 0, 1, 10, 11.
	        			order = action.getOrder() + 1;
            		}
            		break;	
            	}
            	eventType = parser.next();
            }
            
        } catch (XmlPullParserException e) {
            // Parse and read errors become unchecked exceptions that escape the constructor. The
            // instance field then stays null, so the next getInstance tries again.
            throw new RuntimeException(e);    
        } catch (IOException e) {
            throw new RuntimeException(e);    
        } finally {
            // The parser is closed on success and on failure.
            parser.close();
        }
    }

}
