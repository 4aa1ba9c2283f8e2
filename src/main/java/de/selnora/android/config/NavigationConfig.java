/*
 * Builds a tree of NavigationItem objects from the navigation_config XML resource once, in a
 * lazily created shared instance, and answers lookups on it. Each NavigationItem element becomes a
 * child of its enclosing item, found by comparing parser depth across start and end tags.
 * EnabledCategory elements add category names to the most recently created item. Attributes become
 * a label, icon, URL, filter, offline flag, a new fragment, resolved ActivityInfo and an action.
 * Callers fetch the top-level items, the top-level items available offline, or any item by id
 * through a recursive search from the root.
 */
package de.selnora.android.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.NavigationFragment;
import de.selnora.android.activity.fragment.ResultFragment;
import de.selnora.android.activity.fragment.WebFragment;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class NavigationConfig {
	
	/**
	 * Gives loadXml and getActivityInfo access to resources and the package manager.
	 */
	private Context context;
	
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static NavigationConfig navigationConfig = null;
	
	/**
	 * Parentless root whose direct children are the top-level entries.
	 */
	private NavigationItem rootItem = null;
	
	// Tags und Attribute aus der NavigationConfig Xml
	private static final String TAG_NAVIGATION_ITEM = "NavigationItem";
	private static final String TAG_ENABLED_CATEGORY = "EnabledCategory";
	private static final String ATTR_CATEGORY_NAME = "name";       	// Tagname für ein Attribut
	private static final String ATTR_LABEL = "label";       		// Label das in der Navigation angezeigt wird
	private static final String ATTR_URL = "url";    		 		// URL für die Verlinkung in die Web Adresse
	private static final String ATTR_FILTER = "filter";
	private static final String ATTR_ICON = "icon";         		// Das zu benutzende Icon wird hier angegeben
	private static final String ATTR_FRAGMENT = "fragment";       	// Angabe des zu benutzenden Fragments
	private static final String ATTR_OFFLINEAVAILABLE = "offline"; 	// Gibt an ob das NavItem offline aufgerufen werden kann
	private static final String ATTR_ACTION = "action";       		// Action der verlinkt werden soll
	
	private static final String ATTR_PACKAGE = "package";            // Einstellung für die intents
	private static final String ATTR_ACTIVITY = "activity";          // welche Aktivität gestartet werden soll
	
	/**
	 * The depth the parser reports for elements directly under the document's root element, which
	 * has depth 1.
	 */
	private static final int FIRST_NAV_ITEM_DEPTH = 2;

	private NavigationConfig(Context context) {
		this.context = context;
		// The root must exist before loadXml, because loading attaches items to it.
		rootItem = new NavigationItem(null);
		loadXml();
	}
	
	/**
	 * Resolves package and class name to ActivityInfo. Any exception during the lookup, such as an
	 * unknown component, leaves the result null.
	 */
	private ActivityInfo getActivityInfo(String pkg, String name) {
		ActivityInfo info = null;
		try {
			PackageManager pm = context.getPackageManager();
			ComponentName cn = new ComponentName(pkg, name);
			info = pm.getActivityInfo(cn, 0);
		} catch (Exception e) {}
		
		return info;
	}
	
	/**
	 * Maps three known simple names to new fragment instances; an empty, null or unknown name
	 * gives null. Each call creates a new fragment, so every item gets its own.
	 */
	private Fragment getFragment(String fragment) {
		Fragment fr = null;
		
		if (!TextUtils.isEmpty(fragment)) {
			if (fragment.equals("ResultFragment"))
				fr = new ResultFragment();
			else if (fragment.equals("WebFragment"))
				fr = new WebFragment();
			else if (fragment.equals("NavigationFragment"))
				fr = new NavigationFragment();
		}
		
		return fr;
	}
	
	/**
	 * Tracks the depth of the last NavigationItem tag and the current parent, so each new item is
	 * attached at the right level.
	 */
	private void loadXml() {
        Resources res = context.getResources();
        
        XmlResourceParser parser = res.getXml(R.xml.navigation_config);
        
        // Aktueller navigationsItem
        int currentDepth = FIRST_NAV_ITEM_DEPTH;
        
        NavigationItem currentItem = null;
        NavigationItem parentItem = rootItem;
        
        try {
        	
            int eventType = parser.getEventType();
            
            // Wir lesen solange Elemente ein bis wir das Ende der XML Datei erreicht
            while (eventType != XmlResourceParser.END_DOCUMENT) {
            	
            	switch (eventType) {
            	
            	case XmlResourceParser.START_TAG:
            		if(parser.getName().equals(TAG_NAVIGATION_ITEM)) {
            			// Going one level deeper makes the previous item the parent. Take A at
            			// depth 2 and then B at depth 3: 2 < 3, so the parent becomes A and B goes
            			// under A. After B's end tag, a sibling C at depth 3 leaves the parent at
            			// A.
            			if (currentDepth < parser.getDepth()) {
            				parentItem = currentItem;
            			}
            			currentDepth = parser.getDepth();
            			
            			
            			// Before Ice Cream Sandwich, an item whose activity attribute contains
            			// "AREA" is skipped. No item is created, but the depth has already been
            			// updated.
            			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            				if (parser.getAttributeValue(null, ATTR_ACTIVITY).contains("AREA")) {
            					break;
            				}
            			}
            			
            			// The constructor adds the new item to parentItem's child list.
            			currentItem = new NavigationItem(parentItem);
            			
            			// NavItem wird mit Daten aus dem XML gefüllt
            			currentItem.setLabel(parser.getAttributeValue(null, ATTR_LABEL));
            			currentItem.setIcon(parser.getAttributeValue(null, ATTR_ICON));
            			currentItem.setUrl(parser.getAttributeValue(null, ATTR_URL));
            			currentItem.setOfflineAvailable(parser
            					.getAttributeBooleanValue(null, ATTR_OFFLINEAVAILABLE, true));
            			
            			currentItem.setFilter(parser.getAttributeValue(null, ATTR_FILTER));
            			
            			currentItem.setFragment(getFragment(parser.getAttributeValue(null, ATTR_FRAGMENT)));
            			
            			currentItem.setActivityInfo(
            					getActivityInfo(
            							parser.getAttributeValue(null, ATTR_PACKAGE), 
            							parser.getAttributeValue(null, ATTR_ACTIVITY)));
            			
            			// An action object is built from the action attribute, and its raw name is
            			// kept as well.
            			currentItem.setAction(ActivityAction.newInstance(parser.getAttributeValue(null, ATTR_ACTION)));
            			currentItem.setActionName(parser.getAttributeValue(null, ATTR_ACTION));
            		} else if(parser.getName().equals(TAG_ENABLED_CATEGORY)) {
            			// The category goes to whichever item was started most recently.
            			currentItem.addEnabledCategory(parser.getAttributeValue(null, ATTR_CATEGORY_NAME));
            		}
            		break;
            	case XmlResourceParser.END_TAG:
            		if(parser.getName().equals(TAG_NAVIGATION_ITEM)) {
            			// When A's end tag arrives at depth 2 after its children at depth 3, 3 >
            			// 2, so the parent moves from A back up to the root. Following items at
            			// depth 2 then become top-level entries.
            			if (currentDepth > parser.getDepth()) {
            				parentItem = parentItem.getParent();
            			}
            			currentDepth = parser.getDepth();
            		}
            		break;
            	}
            	eventType = parser.next();
            }
            
        } catch (XmlPullParserException e) {
            // As in the actions config, a failure escapes the constructor and leaves the instance
            // null.
            throw new RuntimeException(e);    
        } catch (IOException e) {
            throw new RuntimeException(e);    
        } finally {
            parser.close();
        }
    }

	/**
	 * Only one instance
	 * @return singelton instance of this config
	 */
	public static NavigationConfig getInstance(Context context) {
		if (navigationConfig == null)
			navigationConfig = new NavigationConfig(context);
		return navigationConfig;
	}
	
	public NavigationItem getNavigationItem(int categoryId) {
		// Ids come from NavigationItem.getId, its hash code. The search starts at the root and
		// checks the root itself too.
		return findItem(categoryId, rootItem);
	}
	
	/**
	 * Recursiv search for item with given categoryId
	 * @return found NavigationItem or null
	 */
	private NavigationItem findItem(int categoryId, NavigationItem parent) {
		// Depth-first, parent before children; the first match is returned.
		if (parent.getId() != categoryId) {
			NavigationItem i = null;
			for (NavigationItem item : parent) {
				i = findItem(categoryId, item);
				if (i != null) {
					return i;
				}
			}
			return null;
		}
		return parent;
	}
	
	public ArrayList<NavigationItem> getSubList(int categoryId) {
		return null;
	}
	
	public ArrayList<NavigationItem> getRootList() {
		return getRootList(rootItem);
	}
	
	/**
	 * Copies only the direct children of the given item into a new list, not deeper levels.
	 */
	public ArrayList<NavigationItem> getRootList(NavigationItem rootItem) {
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		for (NavigationItem i : rootItem) {
			items.add(i);
		}
		return items;
	}
	
	public ArrayList<NavigationItem> getRootOfflineItems() {
		return getOfflineItems(rootItem);
	}
	/**
	 * Filters only the direct children by their offline flag; grandchildren are never checked.
	 */
	public ArrayList<NavigationItem> getOfflineItems(NavigationItem navigationItem) {
		ArrayList<NavigationItem> offlineItems = new ArrayList<NavigationItem>();
		for (NavigationItem i : navigationItem) {
			if (i.isOfflineAvailable()) {
				offlineItems.add(i);
			}
		}
		return offlineItems;
	}

}
