/*
 * Holds an ordered list of detail pages, plus a proximity distance and an autoplay flag, all read
 * from an XML document. loadXML rebuilds the page list from every page element in document order,
 * stores each element's position as its page index, and then reads the text of the first
 * ProximityDistance and Autoplay elements. The other methods look pages up by default flag,
 * position or title, or filter them by URL. Any parsing failure is printed and swallowed, leaving
 * the state that was built up to that point.
 */
package de.selnora.android.details;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PinDataOptions implements Serializable {

    private static final long serialVersionUID = 4925400879204583539L;
    private static final String TAG_PIN_DATA_ITEM = "page";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_URL = "url";
    private static final String ATTR_ICON = "icon";
    private static final String ATTR_DEFAULTPAGE = "default";
    private static final String ATTR_PROXIMITYDISTANCE = "ProximityDistance";
    private static final String ATTR_AUTOPLAY = "Autoplay";


    /**
     * Starts empty so that lookups work before any load; loadXML and setPinDataPageItem replace it
     * as a whole.
     */
    private ArrayList<PinDataPageItem> pinDataPageItems = new ArrayList<PinDataPageItem>();
    private boolean isAutoPlay = false;
    private int proximityDistance = 0;

    public void loadXML(InputSource source) {
        try {
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory
                    .newInstance();
            // do not expand entity references from untrusted input
            documentFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder;

            docBuilder = documentFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(source);
            // The list is replaced only after a successful parse, so a document that fails to
            // parse keeps the earlier pages.
            pinDataPageItems = new ArrayList<PinDataPageItem>();
            NodeList nodePages = doc.getElementsByTagName(TAG_PIN_DATA_ITEM);
            for (int j = 0; j < nodePages.getLength(); j++) {
                PinDataPageItem item = new PinDataPageItem();
                Element el = (Element) nodePages.item(j);
                item.setTitle(el.getAttribute(ATTR_TITLE));
                // getAttribute returns an empty string for a missing attribute, and parseBoolean
                // accepts only "true" in any case, so pages default to not being the default page.
                item.setDefaultPage(Boolean.parseBoolean(el.getAttribute(ATTR_DEFAULTPAGE)));
                item.setIcon(el.getAttribute(ATTR_ICON));
                item.setUrl(el.getAttribute(ATTR_URL));
                // The page index is the element's position, so getDetailPageAt(index) returns this
                // item for a list built here.
                item.setPageIndex(j);
                pinDataPageItems.add(item);
            }
            // load the proximity distance
            NodeList nodeProxi = doc.getElementsByTagName(ATTR_PROXIMITYDISTANCE);
            if (nodeProxi.getLength() > 0) {
                // An empty element has no first child, which throws a NullPointerException, and
                // non-numeric text throws a NumberFormatException; both are caught below, the old
                // distance stays and the autoplay flag is not read.
                Node nodeValue = nodeProxi.item(0).getFirstChild();
                proximityDistance = Integer.valueOf(nodeValue.getNodeValue());
            }
            // load the auto play flag
            NodeList nodeAutoPlay = doc.getElementsByTagName(ATTR_AUTOPLAY);
            if (nodeAutoPlay.getLength() > 0) {
                Node nodeValueAutoPlay = nodeAutoPlay.item(0).getFirstChild();
                isAutoPlay = Boolean.parseBoolean(nodeValueAutoPlay.getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadXml(InputStream xml) {
        // InputStreamReader decodes the stream with the platform default charset.
        loadXML(new InputSource(new InputStreamReader(xml)));
    }

    public void loadXml(String stringinput) {
        loadXML(new InputSource(new StringReader(stringinput)));
    }

    public PinDataPageItem getDefaultDetailPage() {
        // The first page flagged as default wins; if none is flagged, the last page is returned,
        // so for three unflagged pages the result is index 2; with no pages it returns null.
        if (containsDetailPages()) {
            for (PinDataPageItem i : pinDataPageItems) {
                if (i.isDefaultPage()) {
                    return i;
                }
            }
            return pinDataPageItems.get(pinDataPageItems.size() - 1);
        }
        return null;
    }

    public boolean containsDetailPages() {
        return pinDataPageItems.size() > 0;
    }

    public PinDataPageItem getDetailPageAt(int i) {
        return pinDataPageItems.get(i);
    }

    public int getIndexWithTitle(String title) {
        for (int i = 0; i < pinDataPageItems.size(); i++) {
            if (TextUtils.equals(pinDataPageItems.get(i).getTitle(), title)) {
                return i;
            }
        }
        // Returns 0 when no title matches, the same value as a match on the first page;
        // TextUtils.equals treats two nulls as equal.
        return 0;
    }

    public int getDetailPageCount() {
        return pinDataPageItems.size();
    }

    public int getDefaultDetailPageIndex() {
        // Returns -1 when there are no pages; otherwise the stored index of the page chosen by
        // getDefaultDetailPage.
        return containsDetailPages() ? getDefaultDetailPage().getPageIndex() : -1;
    }

    public ArrayList<PinDataPageItem> getDetailPages(boolean withDefault) {
        ArrayList<PinDataPageItem> items = new ArrayList<PinDataPageItem>();
        if (!withDefault) {
            for (PinDataPageItem item : pinDataPageItems) {
                if (!item.getUrl().startsWith("ec://")) {
                    items.add(item);
                }
            }
        } else {
            items.addAll(pinDataPageItems);
        }
        return items;
    }

    /**
     * Method to check if the options contain some content.
     * At this point, we just check if there are any detail pages inside.
     */
    public boolean containsOptions() {
        return containsDetailPages();
    }

    public void setPinDataPageItem(ArrayList<PinDataPageItem> pinDataPageItems) {
        // Copies into a new list, so later changes to the caller's list do not affect this object;
        // the items are shared and their page indexes are not renumbered.
        this.pinDataPageItems = new ArrayList<PinDataPageItem>(pinDataPageItems);
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public int getProximityDistance() {
        return proximityDistance;
    }
}
