package de.selnora.android;

import android.content.Context;

import de.selnora.android.map.themafilter.MapFilter;
import de.selnora.android.map.themafilter.MapFilterItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the map theme filters. One shared instance is created by getInstance.
 */
public class MapFilterManager {

	/**
	 * Becomes true once any instance has been constructed.
	 */
	public static boolean isInit = false;

	public static Context mContext;
	
	private static AppClassLoader<MapFilterManager> classloader;
	
	private Locale locale = null;
	

	/**
	 * Singleton
	 */
	private static MapFilterManager manager;
	
	public ArrayList<MapFilter> filters = new ArrayList<MapFilter>();

	
	/**
	 * Konstruktor
	 * @param locale
	 */
	public MapFilterManager(Locale locale){
		// Runs before locale is assigned, so filter setup must not read locale.
		initFilters();
		isInit = true;
		this.locale=locale;
	}
	
	
	
	/**
	 * liefert die gemeinsame Instanz und erzeugt sie beim ersten Aufruf
	 * @param context
	 * @param locale
	 * @return
	 */
	public static MapFilterManager getInstance(Context context, Locale locale){
		// Assigned before construction, because initFilters passes mContext into every filter and
		// item.
		mContext = context;
		if (manager == null) {
			classloader = new AppClassLoader<MapFilterManager>(context, MapFilterManager.class);
			
			// One argument against zero configured types, so the constructor is looked up by the
			// argument's runtime class. A Locale argument matches MapFilterManager(Locale).
			manager = classloader.createInstance(locale);
			
		}

		return manager;
	}
	
	public void initFilters(){
		// Every filter here has Locale "de". They are only returned when the current locale or the
		// default language contains "de".
		MapFilter test = new MapFilter(R.string.test1main,R.drawable.ec_pin_pin5_icon,false,"", MainCategories.POI, mContext, new Locale("de"));
		test.addItem(new MapFilterItem(R.string.test1,R.drawable.ec_pin_pin5_icon, false, "Bank", false, mContext));
		test.addItem(new MapFilterItem(R.string.test11,R.drawable.ec_pin_pin5_icon, false, "Spielplatz", false, mContext));
		filters.add(test);
		test = new MapFilter(R.string.test2main,R.drawable.ec_pin_pin1_icon, false, "", MainCategories.Hotel, mContext, new Locale("de"));
		test.addItem(new MapFilterItem(R.string.test2,R.drawable.ec_pin_pin1_icon, false, "Ferienwohnungen, -häuser und -parks", false, mContext));
		test.addItem(new MapFilterItem(R.string.test22,R.drawable.ec_pin_pin1_icon, false, "Hotels, Pensionen, Privatzimmer", false, mContext));
		filters.add(test);
		test = new MapFilter(R.string.test2main,R.drawable.ec_pin_pin3_icon, false,"", MainCategories.Gastro, mContext, new Locale("de"));
		test.addItem(new MapFilterItem(R.string.test2,R.drawable.ec_pin_pin3_icon, false, "test", true, mContext));
		test.addItem(new MapFilterItem(R.string.test2,R.drawable.ec_pin_pin3_icon, false, "test2", false, mContext));
		test.addItem(new MapFilterItem(R.string.test22,R.drawable.ec_pin_pin3_icon, false, "test3", false, mContext));
		test.addItem(new MapFilterItem(R.string.test2,R.drawable.ec_pin_pin3_icon, false, "test4", true, mContext));
		test.addItem(new MapFilterItem(R.string.test2,R.drawable.ec_pin_pin3_icon, false, "test5", false, mContext));
		test.addItem(new MapFilterItem(R.string.test22,R.drawable.ec_pin_pin3_icon, false, "test6", false, mContext));
		filters.add(test);
		
	}
	
	
	/**
	 * liefert die Filter der aktuellen Sprache
	 */
	public ArrayList<MapFilter>  getFilters(){
		ArrayList<MapFilter> fBuff = new ArrayList<MapFilter>();
		for(MapFilter f : filters){
			// Substring match: locale "de_DE" contains "de", so the "de" filters are returned.
			if(locale.toString().contains(f.getLocale().toString()))
				fBuff.add(f);
		}
		// If the default language matches nothing either, the result is an empty list.
		if(fBuff.size()==0){ //wenn keine filter in der richtigen sprache gefunden wurden nehme alle die mit der default sprache
			for(MapFilter f : filters){
				// AppConfig is cached, so mContext only matters on the first AppConfig call.
				if(AppConfig.getInstance(mContext).getDefaultLanguage().contains(f.getLocale().toString()))
					fBuff.add(f);
			}
			return fBuff;
		}
		return fBuff;
	}
	
	/**
	 * Setzt alle Filter aktiv oder inaktiv
	 * @param isAllChecked
	 */
	public void setFiltersChecked(boolean isAllChecked) {
		// Only affects the filters of the current language.
		for (MapFilter filter : getFilters())
			filter.setAllItemsChecked(isAllChecked);
	}
	
	/**
	 * alle items in alles Filtern aktiviert
	 * @return true wenn filter komplett aktiv
	 */
	public boolean allActivated(){
		for (MapFilter filter : getFilters())
			if(!filter.allActivated())
				return false;
		return true;
	}
	
	/**
	 * The first match, in filter order, wins. Returns null if no filter has the item.
	 */
	public MapFilterItem getItemByFilter(String filter) {
		for(MapFilter f : getFilters()){
			MapFilterItem item = f.getItemByFilter(filter);
			if(item != null){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * liefert alle aktiven Filter
	 */	
	public ArrayList<MapFilter> getSelectedFilters() {
		ArrayList<MapFilter> selected = new ArrayList<MapFilter>();
		for(MapFilter filter : getFilters())
			if(filter.isChecked()){
				selected.add(filter);
			}
		return selected;
	}	
	/**
	 * Liefer Filter per Index
	 * @param index
	 * @return
	 */
	public MapFilter getMapFilter(int index){
		// The index refers to the language-filtered list, not to the filters field.
		return getFilters().get(index);
	}
	
	/**
	 * Liefert Filter per Kategorie
	 * @param mainCategory
	 * @return 
	 */
	public MapFilter getMapFilter(Set<MainCategories> mainCategory) {
		// Returns the first filter whose main category is in the set, or null if none is.
		for(MapFilter filter : getFilters()){
			if(mainCategory.contains(filter.getMainCategory()))
				return filter;
			
		}
		return null;
	}
	
	/**
	 * liefert ein MapFilterItem eines gegebenen Filters
	 * @param mapFilter -> der Filter
	 * @param index -> der Index des items 
	 * @return
	 */
	public MapFilterItem getMapFilterItem(MapFilter mapFilter, int index){
		// An index outside the item list throws.
		return mapFilter.getItems().get(index);
	}
}
