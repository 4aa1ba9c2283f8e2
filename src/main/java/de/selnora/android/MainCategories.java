package de.selnora.android;

import de.selnora.android.util.Utils;

import java.util.EnumSet;
import java.util.Set;

/**
 * Enumerates content categories. Each constant has a distinct power-of-two id, from 2 for Hotel to
 * 8192 for Default, plus three drawable ids: cluster pin, single icon and merkliste icon.
 * Constants without pins of their own use -1 for all three. Lookups by id, by name or by 1-based
 * content position each fall back to Default when nothing matches.
 */
public enum MainCategories {
	Hotel(1<<1, R.drawable.ec_pin_pin1, R.drawable.ec_pin_pin1_icon, R.drawable.ec_pin_pin1_icon_merkliste),
	Event(1<<2, R.drawable.ec_pin_pin2, R.drawable.ec_pin_pin2_icon, R.drawable.ec_pin_pin2_icon_merkliste),
	Gastro(1<<3, R.drawable.ec_pin_pin3, R.drawable.ec_pin_pin3_icon, R.drawable.ec_pin_pin3_icon_merkliste),
	Tour(1<<4, R.drawable.ec_pin_pin4, R.drawable.ec_pin_pin4_icon, R.drawable.ec_pin_pin4_icon_merkliste),
	POI(1<<5, R.drawable.ec_pin_pin5, R.drawable.ec_pin_pin5_icon, R.drawable.ec_pin_pin5_icon_merkliste),
	City(1<<6, -1, -1, -1),
	Area(1<<7, -1, -1, -1),
	Package(1<<8, -1, -1, -1),
	Article(1<<9, -1, -1, -1),
	All(1<<10, -1, -1, -1),
	Merkliste(1<<11,-1, -1, -1),
	None(1<<12,-1, -1, -1),
	/**
	 * Default reuses the same pin0 drawable for its cluster, icon and merkliste slots.
	 */
	Default(1<<13,R.drawable.ec_pin_pin0, R.drawable.ec_pin_pin0, R.drawable.ec_pin_pin0);

	int id;
	int clResId;
	int resId;
	int resIdMerk;
	
	/**
	 * The constructor takes the cluster drawable second and the plain icon third; the fields are
	 * assigned by name, so the assignment order here does not matter.
	 */
	private MainCategories(int id, int clResId, int resId, int resIdMerk) {
		this.id = id;
		this.resId=resId;
		this.clResId=clResId;
		this.resIdMerk=resIdMerk;
	}

	public int getId(){
		return id;
	}
	
	public int getResId(){
		return resId;
	}
	public int getClusterResId(){
		return clResId;
	}
	public int getMerklistResId(){
		return resIdMerk;
	}
	
	
	/**
	 * Only an exact id matches: 8 (1<<3) returns Gastro, but a combined value such as 6 (Hotel |
	 * Event) matches nothing and returns Default.
	 */
	public static MainCategories getCategory(int id){
		
		for(MainCategories cat : MainCategories.values()){
			if(id == cat.getId()){
				return cat;
			}
		}
		return Default;
	}
	
	/**
	 * The match is case-sensitive on the constant name, so "Hotel" finds Hotel and "hotel" returns
	 * Default; a null key throws NullPointerException.
	 */
	public static MainCategories getCategory(String key){
		for(MainCategories i : MainCategories.values()){
			if(key.equals(i.name())){
				return i;
			}
		}
		return Default;
	}

	/**
	 * liefert die Kategorie zur content id (1-basiert), Default bei ungueltiger id
	 * @param id
	 * @return
	 */
	public static MainCategories fromContentID(String id){
		// Content ids are 1-based declaration positions: "1" is Hotel and "4" is Tour. Reordering
		// the constants changes this mapping. Any value outside 1..13 maps to Default.
		int contentid=Utils.convertToInt(id);
		if(contentid<1||contentid>MainCategories.values().length){return Default;}
		return MainCategories.values()[contentid-1];
	}
	
	/**
	 * Leaves out All, Merkliste, None and Default, and builds a new modifiable EnumSet on every
	 * call.
	 */
	public static Set<MainCategories> getValues(){
		return EnumSet.of(Hotel, Event, Gastro, Tour, POI, City, Area, Package, Article);
	}
}
