/*
 * Parses the first eventdata element of an XML document into start and end dates and times, and
 * formats them as one display string. loadXML copies the text of the matching direct child
 * elements into the four fields, and the getters, isValid and toString read those fields. Tags
 * that are absent leave their fields as they were, which is null on a new object. Parse errors are
 * swallowed, so callers use isValid to check whether a start date was found.
 */
package de.selnora.android.details;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PinDataEventData implements Serializable {

    private static final long serialVersionUID = 1843892106979930083L;
    private final String LOG_TAG = PinDataEventData.class.getSimpleName();
    private final String TAG_EVENTDATA = "eventdata";
    private final String TAG_DATE_FROM = "event_datum_von";
    private final String TAG_TIME_FROM = "event_zeit_von";
    private final String TAG_DATE_UNTIL = "event_datum_bis";
    private final String TAG_TIME_UNTIL = "event_zeit_bis";
    private String mEventDateFrom;
    private String mEventDateUntil;
    private String mEventTimeFrom;
    private String mEventTimeUntil;

    public void loadXML(String stringinput) {
        loadXML(new InputSource(new StringReader(stringinput)));
    }

    public void loadXML(InputSource source) {
        try {
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory
                    .newInstance();
            // do not expand entity references from untrusted input
            documentFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder;

            docBuilder = documentFactory.newDocumentBuilder();

            Document doc = docBuilder.parse(source);
            // Only the first eventdata element in document order is read; item(0) returns null
            // when there is none, so the fields stay unchanged.
            Node node = doc.getElementsByTagName(TAG_EVENTDATA).item(0);
            if (node != null) {
                NodeList children = node.getChildNodes();
                // Only direct children are checked, so deeper tags are ignored; whitespace text
                // nodes match no name, and a repeated tag overwrites the earlier value.
                for (int i = 0; i < children.getLength(); i++) {
                    Node nodeSubLevel = children.item(i);

                    if (nodeSubLevel.getNodeName().equals(TAG_DATE_FROM)) {
                        mEventDateFrom = nodeSubLevel.getTextContent();
                    } else if (nodeSubLevel.getNodeName().equals(TAG_DATE_UNTIL)) {
                        mEventDateUntil = nodeSubLevel.getTextContent();
                    } else if (nodeSubLevel.getNodeName().equals(TAG_TIME_FROM)) {
                        mEventTimeFrom = nodeSubLevel.getTextContent();
                    } else if (nodeSubLevel.getNodeName().equals(TAG_TIME_UNTIL)) {
                        mEventTimeUntil = nodeSubLevel.getTextContent();
                    }
                }
            }
        } catch (ParserConfigurationException e) {
        } catch (IOException e) {
        } catch (SAXException e) {
        }
    }

    public String getDateFrom() {
        return mEventDateFrom;
    }

    public String getDateUntil() {
        return mEventDateUntil;
    }

    public String getTimeFrom() {
        return mEventTimeFrom;
    }

    public String getTimeUntil() {
        return mEventTimeUntil;
    }

    /**
     * Only the start date decides validity; the end date and both times may be missing.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mEventDateFrom);
    }

    @Override
    public String toString() {
        // An invalid object formats as an empty string.
        String result = "";
        if (isValid()) {
            result = mEventDateFrom;
            // The end date is added only when present and different from the start date, and the
            // end time is never shown: from "01.05", until "03.05", time "18:00" gives "01.05 -
            // 03.05 18:00", while an until of "01.05" gives "01.05 18:00".
            if (!TextUtils.isEmpty(mEventDateUntil) && !mEventDateFrom.equals(mEventDateUntil)) {
                result += " - " + mEventDateUntil;
            }
            if (!TextUtils.isEmpty(mEventTimeFrom)) {
                result += " " + mEventTimeFrom;
            }
        }
        return result;
    }
}
