/*
 * Holds one map location record that is filled from a JSON object and can also act as a routing
 * waypoint through IWayPoint. The constructor reads each value through a JsonHelper under the key
 * constants declared below and passes it to its setter, then builds the point list from the
 * Polygon string. Coordinates and altitude are stored as strings and parsed to doubles only when
 * the IWayPoint getters ask for them. The raw Options text is parsed lazily, on first request,
 * into two separately cached objects: one for options and one for event data. Apart from those
 * caches and the selection flag, the object is plain state with getters and setters.
 */
package de.selnora.android.map;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mapbox.mapboxsdk.api.ILatLng;

import de.selnora.android.AppConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.details.PinDataEventData;
import de.selnora.android.details.PinDataOptions;
import de.selnora.android.location.LocationElevationImage;
import de.selnora.android.location.LocationLink;
import de.selnora.android.location.LocationLinkRel;
import de.selnora.android.location.LocationRating;
import de.selnora.android.location.LocationRelation;
import de.selnora.android.location.LocationSeason;
import de.selnora.android.location.LocationText;
import de.selnora.android.location.LocationUriSource;
import de.selnora.android.location.SimpleLocation;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.JsonHelper;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PinData implements Serializable, IWayPoint {

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized PinData
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -2195381007547451095L;
    /**
     * Geometry as a list of points; it stays null until a setPoints overload assigns it, and the
     * String overload leaves it untouched for empty input.
     */
    private ArrayList<ILatLng> mPoints;

    private double mTotalAscent;
    private double mTotalDescent;

    /**
     * Stores a fresh ArrayList copied from the argument, so later changes to the caller's list do
     * not reach this pin; a null argument makes the ArrayList copy constructor throw
     * NullPointerException. Returns this so calls can be chained.
     */
    public PinData setPoints(ArrayList<ILatLng> points) {
        mPoints = new ArrayList<>(points);
        return this;
    }

    /**
     * Parses the polygon text with Utils.toLatLng, using a single space as the separator; a null
     * or empty string keeps whatever list was there before, which is null for a freshly
     * constructed pin.
     */
    public PinData setPoints(String polygon) {
        if (!TextUtils.isEmpty(polygon)) {
            mPoints = Utils.toLatLng(polygon, " ");
        }
        return this;
    }

    /**
     * Returns the internal list itself rather than a copy, so a caller that modifies it changes
     * this pin's geometry.
     */
    public ArrayList<ILatLng> getPoints() {
        return mPoints;
    }

    /**
     * JSON keys read by the constructor; most equal the field names below letter for letter, so
     * Gson's default field naming produces the same keys for those fields.
     */
    private static final String CATEGORY = "Category";
    private static final String CITY = "City";
    private static final String CONTENID = "ContentId";
    private static final String DETAILS = "Details";
    private static final String HASHLINK = "HashLink";
    private static final String LAT = "Lat";
    private static final String LON = "Lon";
    private static final String TITLE = "Title";
    private static final String LINK = "Link";
    private static final String LOCALID = "LocalId";
    private static final String URL = "Url";
    private static final String CATEGORYIMAGE = "CategoryImage";
    private static final String DISTANCE = "Distance";
    private static final String OPTIONS = "Options";
    private static final String GUID = "Guid";
    private static final String CREATOR = "Creator";
    private static final String BOOST = "Boost";
    private static final String DESCRIPTION = "Description";
    private static final String SHORTDESCRIPTION = "ShortDescription";
    private static final String CATEGORIES = "Categories";
    private static final String LINKS = "Links";
    private static final String ALT = "Alt";
    private static final String SOURCE = "Source";
    private static final String SOURCEIMAGE = "SourceImage";
    private static final String SOURCEID = "SourceId";
    private static final String AUTHOR = "Author";
    private static final String COUNTY = "County";
    private static final String COUNTRY = "Country";
    private static final String AREA = "Area";
    private static final String CREATED = "Created";
    private static final String CHANGED = "Changed";
    private static final String KEYWORDLIST = "KeywordList";
    private static final String TEXT = "Text";
    private static final String TEXTLIST = "TextList";
    private static final String SHORTTEXT = "ShortText";
    private static final String HIGHLIGHT = "Highlight";
    private static final String NAME = "Name";
    private static final String TEL = "Tel";
    private static final String EMAIL = "Email";
    private static final String STREET = "Street";
    private static final String PLZ = "PLZ";
    private static final String CONTACTNAME = "ContactName";
    private static final String CONTACTSTREET = "ContactStreet";
    private static final String CONTACTPLZ = "ContactPLZ";
    private static final String CONTACTCITY = "ContactCity";
    private static final String CONTACTTEL = "ContactTel";
    private static final String CONTACTEMAIL = "ContactEmail";
    private static final String CONTACTLINK = "ContactLink";
    private static final String ENTRYPOINT = "EntryPoint";
    private static final String FAMILYFRIENDLY = "FamilyFriendly";
    private static final String BARRIERFREEINFO = "BarrierFreeInfo";
    private static final String RATING = "Rating";
    private static final String SEASON = "Season";
    private static final String RELATIONS = "Relations";
    private static final String CLASSDEGOHA = "ClassDegoha";
    private static final String CLASSDTV = "ClassDtv";
    private static final String ALLIFIATEID = "AllifiateId";
    private static final String PRICE = "Price";
    private static final String PREMIUM = "Premium";
    private static final String KITCHEN = "Kitchen";
    private static final String POLYGON = "Polygon";
    private static final String DIFFICULTY = "Difficulty";
    private static final String LENGTH = "Length";
    private static final String DURATION = "Duration";
    private static final String ALTDIFF = "AltDiff";
    private static final String ROUNDTOUR = "RoundTour";
    private static final String RESTSTOP = "RestStop";
    private static final String ELEVMIN = "ElevMin";
    private static final String ELEVMAX = "ElevMax";
    private static final String ELEVIMAGE = "ElevImage";
    private static final String ORGANISATIONNAME = "OrganisationName";
    private static final String ORGANISATIONIMAGE = "OrganisationImage";
    private static final String ORGANISATIONLINK = "OrganisationLink";
    private static final String ORGANISATIONEMAIL = "OrganisationEmail";
    private static final String AUTORCITY = "AutorCity";
    private static final String AUTORPLZ = "AutorPLZ";
    private static final String AUTOREMAIL = "AutorEmail";
    private static final String AUTORNAME = "AutorName";
    private static final String AUTORTEL = "AutorTel";
    private static final String AUTORSTREET = "AutorStreet";
    private static final String AUTORLINK = "AutorLink";
    /**
     * These three keys equal the field names mLocations, mTotalAscent and mTotalDescent rather
     * than a capitalised property name, matching Gson's default naming for those fields.
     */
    private static final String LOCATIONS = "mLocations";

    private static final String TOTAL_ASCENTS = "mTotalAscent";
    private static final String TOTAL_DESCENTS = "mTotalDescent";

    private String Category = null;
    private String City = null;
    private String ContentId = null;
    private String Details = null;
    private String HashLink = null;
    private String Lat = null;
    private String Lon = null;
    private String Title = null;
    private String Link = null;
    private String LocalId = null;
    private String Url = null;
    private String CategoryImage = null;
    /**
     * Defaults to 0.0; the constructor also passes 0.0 explicitly as the fallback when the
     * Distance key is absent.
     */
    private double Distance = 0.0d;
    /**
     * Raw options text as received; parsed only on demand by getPinDataOptions and
     * getPinDataEventData.
     */
    private String Options = null;
    /**
     * Lazy cache built from Options on the first getPinDataOptions call. Once built it is kept, so
     * a later setOptions does not rebuild it; setPinDataOptions replaces it directly.
     */
    private PinDataOptions pinDataOptions = null;
    /**
     * Second lazy cache parsed from the same Options text by getPinDataEventData; it is built and
     * kept independently of pinDataOptions.
     */
    private PinDataEventData mEventData;
    /**
     * Null only until setMainCategory runs; that setter turns null into MainCategories.None, and
     * the constructor always calls it.
     */
    private MainCategories MainCategory = null;
    private String Guid = null;
    private String Creator = null;
    private String Boost = null;
    private String Description = null;
    private String ShortDescription = null;
    private List<String> Categories = null;
    private List<LocationLink> Links = null;
    private String Alt = null;
    private LocationUriSource Source = null;
    private String SourceImage = null;
    private String SourceId = null;
    private String Author = null;
    private String County = null;
    private String Country = null;
    private List<String> Area = null;
    private String Created = null;
    private String Changed = null;
    private List<String> KeywordList = null;
    private String Text = null;
    private List<LocationText> TextList = null;
    private String ShortText = null;
    /**
     * Boxed Boolean flags start as false, but their setters accept null, so callers that unbox
     * them should be ready for null.
     */
    private Boolean Highlight = false;
    private String Name = null;
    private String Tel = null;
    private String Email = null;
    private String Street = null;
    /**
     * The field name differs in case from the key "PLZ", so the annotation maps it for Gson;
     * ContactPlz below needs the same mapping, while AutorPLZ already matches its key.
     */
    @SerializedName(PLZ)
    private String Plz = null;
    private String ContactName = null;
    private String ContactStreet = null;
    @SerializedName(CONTACTPLZ)
    private String ContactPlz = null;
    private String ContactCity = null;
    private String ContactTel = null;
    private String ContactEmail = null;
    private String ContactLink = null;
    private String EntryPoint = null;
    private Boolean FamilyFriendly = false;
    private Boolean BarrierFreeInfo = false;
    private List<LocationRating> Rating = null;
    private List<LocationSeason> Season = null;
    private List<LocationRelation> Relations = null;
    private int ClassDegoha = 0;
    private int ClassDtv = 0;
    private String AllifiateId = null;
    private double Price = 0.0d;
    private Boolean Premium = false;
    private List<String> Kitchen = null;
    private String Polygon = null;
    private int Difficulty = 0;
    private int Length = 0;
    private int Duration = 0;
    private int AltDiff = 0;
    private Boolean RoundTour = false;
    private Boolean RestStop = false;
    private double ElevMin = 0.0d;
    private double ElevMax = 0.0d;
    private LocationElevationImage ElevImage = null;
    private String OrganisationName = null;
    private String OrganisationImage = null;
    private String OrganisationLink = null;
    private String OrganisationEmail = null;
    private String AutorCity = null;
    private String AutorPLZ = null;
    private String AutorEmail = null;
    private String AutorName = null;
    private String AutorTel = null;
    private String AutorStreet = null;
    private String AutorLink = null;

    /**
     * Copied list of related locations, read from the JSON key mLocations by the constructor.
     */
    private List<SimpleLocation> mLocations;
    /**
     * Selection state kept on the object; the constructor never reads it from JSON, so it starts
     * false.
     */
    private boolean mIsSelected;

    @Override
    public String getCategory() {
        return this.Category;
    }

    @Override
    public void setCategory(String category) {
        this.Category = category;
    }

    public String getCity() {
        return this.City;
    }

    public void setCity(String city) {
        this.City = city;
    }


    public String getContentId() {
        return this.ContentId;
    }

    public void setContentId(String contentId) {
        this.ContentId = contentId;
    }

    public String getDetails() {
        return this.Details;
    }

    public void setDetails(String details) {
        this.Details = details;
    }

    public String getHashLink() {
        return this.HashLink;
    }

    public void setHashLink(String hashLink) {
        this.HashLink = hashLink;
    }

    public String getLat() {
        return this.Lat;
    }

    public void setLat(String lat) {
        this.Lat = lat;
    }

    public String getLon() {
        return this.Lon;
    }

    public void setLon(String lon) {
        this.Lon = lon;
    }

    @Override
    public String getTitle() {
        return this.Title;
    }

    @Override
    public void setTitle(String title) {
        this.Title = title;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getLocalId() {
        return LocalId;
    }

    public void setLocalId(String localId) {
        LocalId = localId;
    }

    public String getUrl(Context ctx) {
        return AppConfig.getInstance(ctx).getImageResizeUrl(720, 400) + Uri.encode(Url);
    }

    /**
     * Same construction as getUrl, but the resize endpoint is requested for a 240 by 180
     * thumbnail.
     */
    public String getThumbUrl(Context context) {
        return AppConfig.getInstance(context).getImageResizeUrl(240, 180) + Uri.encode(Url);
    }

    /**
     * Stores the unencoded image address; encoding happens only in getUrl and getThumbUrl.
     */
    public void setUrl(String url) {
        Url = url;
    }

    public String getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        CategoryImage = categoryImage;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public String getOptions() {
        return Options;
    }

    public void setOptions(String options) {
        Options = options;
    }

    /**
     * Wraps the stored fragment in an options element so the parser receives a single root
     * element, parses it once, and caches the result. If Options is null, string concatenation
     * yields the text null inside the element.
     */
    public PinDataOptions getPinDataOptions() {
        if (pinDataOptions == null) {
            pinDataOptions = new PinDataOptions();
            pinDataOptions.loadXml("<options>" + Options + "</options>");
        }
        return pinDataOptions;
    }

    /**
     * Parses the same wrapped Options text as getPinDataOptions, but into a separate
     * PinDataEventData that is cached in mEventData; each of the two objects is parsed at most
     * once.
     */
    public PinDataEventData getPinDataEventData() {
        if (mEventData == null) {
            mEventData = new PinDataEventData();
            mEventData.loadXML("<options>" + Options + "</options>");
        }
        return mEventData;
    }

    /**
     * Calling this triggers the lazy options parse if it has not yet happened.
     */
    public boolean containsOptions() {
        return getPinDataOptions().containsOptions();
    }

    public MainCategories getMainCategory() {
        return MainCategory;
    }

    /**
     * Keeps the invariant that MainCategory is never null after this call: null is replaced by
     * MainCategories.None.
     */
    public void setMainCategory(MainCategories mainCategory) {
        MainCategory = mainCategory;
        if (MainCategory == null) {
            MainCategory = MainCategories.None;
        }
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getBoost() {
        return Boost;
    }

    public void setBoost(String boost) {
        Boost = boost;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public List<String> getCategories() {
        return Categories;
    }

    public void setCategories(List<String> categories) {
        Categories = categories;
    }

    public List<LocationLink> getLinks() {
        return Links;
    }

    public void setLinks(List<LocationLink> links) {
        Links = links;
    }

    /**
     * Scans Links in order and returns the first entry whose rel is audioguide, or null if none
     * has it. Entries with a null rel are skipped by the null check before equals. Links itself
     * must be non-null, because a for-each over null throws NullPointerException.
     */
    public LocationLink getAudioGuide() {
        for (LocationLink locationLink : getLinks()) {
            if (locationLink.getRel() != null && locationLink.getRel().equals(LocationLinkRel.audioguide)) {
                return locationLink;
            }
        }
        return null;
    }

    public String getAlt() {
        return Alt;
    }

    public void setAlt(String alt) {
        Alt = alt;
    }

    public LocationUriSource getSource() {
        return Source;
    }

    public void setSource(LocationUriSource source) {
        Source = source;
    }

    public String getSourceImage() {
        return SourceImage;
    }

    public void setSourceImage(String sourceImage) {
        SourceImage = sourceImage;
    }

    public String getSourceId() {
        return SourceId;
    }

    public void setSourceId(String sourceId) {
        SourceId = sourceId;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    /**
     * Backed by the field mapped to the JSON key PLZ.
     */
    public String getPlz() {
        return Plz;
    }

    public void setPlz(String plz) {
        Plz = plz;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        County = county;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public List<String> getArea() {
        return Area;
    }

    public void setArea(List<String> area) {
        Area = area;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getChanged() {
        return Changed;
    }

    public void setChanged(String changed) {
        Changed = changed;
    }

    public List<String> getKeywordList() {
        return KeywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        KeywordList = keywordList;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public List<LocationText> getTextList() {
        return TextList;
    }

    public void setTextList(List<LocationText> textList) {
        TextList = textList;
    }

    public String getShortText() {
        return ShortText;
    }

    public void setShortText(String shortText) {
        ShortText = shortText;
    }

    public Boolean getHighlight() {
        return Highlight;
    }

    public void setHighlight(Boolean highlight) {
        Highlight = highlight;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactStreet() {
        return ContactStreet;
    }

    public void setContactStreet(String contactStreet) {
        ContactStreet = contactStreet;
    }

    public String getContactPlz() {
        return ContactPlz;
    }

    public void setContactPlz(String contactPlz) {
        ContactPlz = contactPlz;
    }

    public String getContactCity() {
        return ContactCity;
    }

    public void setContactCity(String contactCity) {
        ContactCity = contactCity;
    }

    public String getContactTel() {
        return ContactTel;
    }

    public void setContactTel(String contactTel) {
        ContactTel = contactTel;
    }

    public String getContactEmail() {
        return ContactEmail;
    }

    public void setContactEmail(String contactEmail) {
        ContactEmail = contactEmail;
    }

    public String getContactLink() {
        return ContactLink;
    }

    public void setContactLink(String contactLink) {
        ContactLink = contactLink;
    }

    public String getEntryPoint() {
        return EntryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        EntryPoint = entryPoint;
    }

    public Boolean getFamilyFriendly() {
        return FamilyFriendly;
    }

    public void setFamilyFriendly(Boolean familyFriendly) {
        FamilyFriendly = familyFriendly;
    }

    public Boolean getBarrierFreeInfo() {
        return BarrierFreeInfo;
    }

    public void setBarrierFreeInfo(Boolean barrierFreeInfo) {
        BarrierFreeInfo = barrierFreeInfo;
    }

    public List<LocationRating> getRating() {
        return Rating;
    }

    public void setRating(List<LocationRating> rating) {
        Rating = rating;
    }

    public List<LocationSeason> getSeason() {
        return Season;
    }

    public void setSeason(List<LocationSeason> season) {
        Season = season;
    }

    public List<LocationRelation> getRelations() {
        return Relations;
    }

    public void setRelations(List<LocationRelation> relations) {
        Relations = relations;
    }

    public int getClassDegoha() {
        return ClassDegoha;
    }

    public void setClassDegoha(int classDegoha) {
        ClassDegoha = classDegoha;
    }

    public int getClassDtv() {
        return ClassDtv;
    }

    public void setClassDtv(int classDtv) {
        ClassDtv = classDtv;
    }

    public String getAllifiateId() {
        return AllifiateId;
    }

    public void setAllifiateId(String allifiateId) {
        AllifiateId = allifiateId;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public Boolean getPremium() {
        return Premium;
    }

    public void setPremium(Boolean premium) {
        Premium = premium;
    }

    public List<String> getKitchen() {
        return Kitchen;
    }

    public void setKitchen(List<String> kitchen) {
        Kitchen = kitchen;
    }

    public String getPolygon() {
        return Polygon;
    }

    public void setPolygon(String polygon) {
        Polygon = polygon;
    }

    public int getDifficulty() {
        return Difficulty;
    }

    public void setDifficulty(int difficulty) {
        Difficulty = difficulty;
    }

    public int getLength() {
        return Length;
    }

    public void setLength(int length) {
        Length = length;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public int getAltDiff() {
        return AltDiff;
    }

    public void setAltDiff(int altDiff) {
        AltDiff = altDiff;
    }

    public Boolean getRoundTour() {
        return RoundTour;
    }

    public void setRoundTour(Boolean roundTour) {
        RoundTour = roundTour;
    }

    public Boolean getRestStop() {
        return RestStop;
    }

    public void setRestStop(Boolean restStop) {
        RestStop = restStop;
    }

    public double getElevMin() {
        return ElevMin;
    }

    public void setElevMin(double elevMin) {
        ElevMin = elevMin;
    }

    public double getElevMax() {
        return ElevMax;
    }

    public void setElevMax(double elevMax) {
        ElevMax = elevMax;
    }

    public LocationElevationImage getElevImage() {
        return ElevImage;
    }

    public void setElevImage(LocationElevationImage elevImage) {
        ElevImage = elevImage;
    }

    public void setPinDataOptions(PinDataOptions pinDataOptions) {
        this.pinDataOptions = pinDataOptions;
    }

    /**
     * Parses Lon on each call. A null or non-numeric value such as an empty string throws inside
     * parseDouble and yields 0, for example "8.5" gives 8.5 and "" gives 0. Callers therefore
     * cannot tell an unparsable longitude from an actual 0.
     */
    @Override
    public double getLongitude() {
        double result = 0;
        try {
            result = Double.parseDouble(Lon);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public double getLatitude() {
        double result = 0;
        try {
            result = Double.parseDouble(Lat);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public double getAltitude() {
        double result = 0;
        try {
            result = Double.parseDouble(getAlt());
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void setLatitude(double lat) {
        Lat = String.valueOf(lat);
    }

    @Override
    public void setLongitude(double lon) {
        Lon = String.valueOf(lon);
    }

    public String getOrganisationName() {
        return OrganisationName;
    }

    public void setOrganisationName(String organisationName) {
        OrganisationName = organisationName;
    }

    public String getOrganisationImage() {
        return OrganisationImage;
    }

    public void setOrganisationImage(String organisationImage) {
        OrganisationImage = organisationImage;
    }

    public String getOrganisationLink() {
        return OrganisationLink;
    }

    public void setOrganisationLink(String organisationLink) {
        OrganisationLink = organisationLink;
    }

    public String getOrganisationEmail() {
        return OrganisationEmail;
    }

    public void setOrganisationEmail(String organisationEmail) {
        OrganisationEmail = organisationEmail;
    }

    public String getAutorCity() {
        return AutorCity;
    }

    public void setAutorCity(String autorCity) {
        AutorCity = autorCity;
    }

    public String getAutorPLZ() {
        return AutorPLZ;
    }

    public void setAutorPLZ(String autorPLZ) {
        AutorPLZ = autorPLZ;
    }

    public String getAutorEmail() {
        return AutorEmail;
    }

    public void setAutorEmail(String autorEmail) {
        AutorEmail = autorEmail;
    }

    public String getAutorName() {
        return AutorName;
    }

    public void setAutorName(String autorName) {
        AutorName = autorName;
    }

    public String getAutorTel() {
        return AutorTel;
    }

    public void setAutorTel(String autorTel) {
        AutorTel = autorTel;
    }

    public String getAutorStreet() {
        return AutorStreet;
    }

    public void setAutorStreet(String autorStreet) {
        AutorStreet = autorStreet;
    }

    public String getAutorLink() {
        return AutorLink;
    }

    public void setAutorLink(String autorLink) {
        AutorLink = autorLink;
    }

    @Override
    public boolean isGeoCoded() {
        return true;
    }

    @Override
    public void setGeoCoded(boolean in) {
    }

    @Override
    public int getId() {
        return getHashLink().hashCode();
    }

    public void setId(int in) {
    }

    /**
     * Converts the parsed latitude with MapUtils.degreesToMicroDegrees; an unparsable Lat is
     * converted as 0.
     */
    public int getLatitudeE6() {
        return MapUtils.degreesToMicroDegrees(getLatitude());
    }

    /**
     * Same conversion as getLatitudeE6, applied to the parsed longitude.
     */
    public int getLongitudeE6() {
        return MapUtils.degreesToMicroDegrees(getLongitude());
    }

    /**
     * Fills every field from the JSON object by key through JsonHelper, so missing keys get
     * whatever default the helper returns. Each value goes through its setter, so setter rules
     * such as the MainCategories.None fallback and the list copies apply here too.
     */
    public PinData(JSONObject jsonObject) {
        JsonHelper helper = new JsonHelper(jsonObject);

        setCategory(helper.getString(CATEGORY));
        setCity(helper.getString(CITY));
        setContentId(helper.getString(CONTENID));
        setDetails(helper.getString(DETAILS));
        setHashLink(helper.getString(HASHLINK));
        setLat(helper.getString(LAT));
        setLon(helper.getString(LON));
        setTitle(helper.getString(TITLE));
        setLink(helper.getString(LINK));
        setLocalId(helper.getString(LOCALID));
        setUrl(helper.getString(URL));
        setCategoryImage(helper.getString(CATEGORYIMAGE));
        setDistance(helper.getDouble(DISTANCE, 0.0d));
        setOptions(helper.getString(OPTIONS));
        // MainCategory is taken from the ContentId key as an enum of MainCategories, not from a
        // separate key. The setter then turns a null result into None.
        this.setMainCategory(helper.getEnum(MainCategories.class, CONTENID, true));

        setGuid(helper.getString(GUID));
        setCreator(helper.getString(CREATOR));
        setBoost(helper.getString(BOOST));
        setDescription(helper.getString(DESCRIPTION));
        setShortDescription(helper.getString(SHORTDESCRIPTION));
        setCategories(helper.getList(CATEGORIES));
        setLinks(helper.getSpecifiedList(LocationLink.class, LINKS));
        setAlt(helper.getString(ALT));
        // A LocationUriSource is always constructed around whatever getJSONObject returns, so
        // Source is never null after construction; ElevImage below follows the same pattern.
        setSource(new LocationUriSource(helper.getJSONObject(SOURCE)));
        setSourceImage(helper.getString(SOURCEIMAGE));
        setSourceId(helper.getString(SOURCEID));
        setAuthor(helper.getString(AUTHOR));
        setCounty(helper.getString(COUNTY));
        setCountry(helper.getString(COUNTRY));
        setArea(helper.getList(AREA));
        setCreated(helper.getString(CREATED));
        setChanged(helper.getString(CHANGED));
        setKeywordList(helper.getList(KEYWORDLIST));
        setText(helper.getString(TEXT));
        setTextList(helper.getSpecifiedList(LocationText.class, TEXTLIST));
        setShortText(helper.getString(SHORTTEXT));
        setHighlight(helper.getBoolean(HIGHLIGHT));

        setName(helper.getString(NAME));
        setStreet(helper.getString(STREET));
        setPlz(helper.getString(PLZ));
        setTel(helper.getString(TEL));
        setEmail(helper.getString(EMAIL));
        setContactName(helper.getString(CONTACTNAME));
        setContactStreet(helper.getString(CONTACTSTREET));
        setContactPlz(helper.getString(CONTACTPLZ));
        setContactCity(helper.getString(CONTACTCITY));
        setContactTel(helper.getString(CONTACTTEL));
        setContactEmail(helper.getString(CONTACTEMAIL));
        setContactLink(helper.getString(CONTACTLINK));
        setEntryPoint(helper.getString(ENTRYPOINT));
        setFamilyFriendly(helper.getBoolean(FAMILYFRIENDLY));
        setBarrierFreeInfo(helper.getBoolean(BARRIERFREEINFO));
        setRating(helper.getSpecifiedList(LocationRating.class, RATING));
        setSeason(helper.getSpecifiedList(LocationSeason.class, SEASON));
        setRelations(helper.getSpecifiedList(LocationRelation.class, RELATIONS));
        setClassDegoha(helper.getInt(CLASSDEGOHA));

        setClassDtv(helper.getInt(CLASSDTV));
        setAllifiateId(helper.getString(ALLIFIATEID));
        setPrice(helper.getDouble(PRICE));
        setPremium(helper.getBoolean(PREMIUM));
        setKitchen(helper.getList(KITCHEN));

        setPolygon(helper.getString(POLYGON));

        setDifficulty(helper.getInt(DIFFICULTY));
        setLength(helper.getInt(LENGTH));
        setDuration(helper.getInt(DURATION));
        setAltDiff(helper.getInt(ALTDIFF));
        setRoundTour(helper.getBoolean(ROUNDTOUR));
        setRestStop(helper.getBoolean(RESTSTOP));
        setElevMin(helper.getDouble(ELEVMIN));
        setElevMax(helper.getDouble(ELEVMAX));

        setElevImage(new LocationElevationImage(helper.getJSONObject(ELEVIMAGE)));

        setOrganisationName(helper.getString(ORGANISATIONNAME));
        setOrganisationImage(helper.getString(ORGANISATIONIMAGE));
        setOrganisationLink(helper.getString(ORGANISATIONLINK));
        setOrganisationEmail(helper.getString(ORGANISATIONEMAIL));
        setAutorCity(helper.getString(AUTORCITY));
        setAutorEmail(helper.getString(AUTOREMAIL));
        setAutorLink(helper.getString(AUTORLINK));
        setAutorName(helper.getString(AUTORNAME));
        setAutorPLZ(helper.getString(AUTORPLZ));
        setAutorStreet(helper.getString(AUTORSTREET));
        setAutorTel(helper.getString(AUTORTEL));

        // Must run after setPolygon above, because it reads the stored Polygon string to build the
        // point list; if Polygon is empty, mPoints stays null.
        setPoints(getPolygon());

        // setLocations copies its argument into a new ArrayList, so the helper's result must be a
        // non-null list here.
        setLocations(helper.getSpecifiedList(SimpleLocation.class, LOCATIONS));

        // Read under the keys mTotalAscent and mTotalDescent, which equal the field names.
        setTotalAscent(helper.getDouble(TOTAL_ASCENTS));
        setTotalDescent(helper.getDouble(TOTAL_DESCENTS));
    }

    public void setTotalAscent(double total) {
        mTotalAscent = total;
    }

    public double getTotalAscent() {
        return mTotalAscent;
    }

    public void setTotalDescent(double total) {
        mTotalDescent = total;
    }

    public double getTotalDescent() {
        return mTotalDescent;
    }

    public List<SimpleLocation> getLocations() {
        return mLocations;
    }

    public void setLocations(List<SimpleLocation> locations) {
        // Copies the given list, so later changes to the caller's list do not affect this pin;
        // getLocations then hands out this internal copy itself.
        mLocations = new ArrayList<>(locations);
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * Stores only the flag. Nothing in this class reads it except isSelected.
     */
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
