package de.selnora.android.util;

import de.selnora.android.routing.RouteInformations;
import de.selnora.android.routing.Step;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the way description of one route section from the Options of its PinData. Options is an
 * XML fragment; every element is optional and may stand at any depth, in any order:
 *
 * <pre>
 * &lt;Length&gt;2.35&lt;/Length&gt;                 length of this section, km
 * &lt;Duration&gt;1260&lt;/Duration&gt;             duration of this section, s
 * &lt;TotalLength&gt;7.8&lt;/TotalLength&gt;        length of the whole route, km
 * &lt;TotalDuration&gt;4100&lt;/TotalDuration&gt;   duration of the whole route, s
 * &lt;MinHeight&gt;210&lt;/MinHeight&gt;            m
 * &lt;MaxHeight&gt;385&lt;/MaxHeight&gt;            m
 * &lt;DiffHeight&gt;175&lt;/DiffHeight&gt;          m
 * &lt;ElevationProfileUrl&gt;http://...&lt;/ElevationProfileUrl&gt;   image of the elevation profile
 * &lt;Step action="Depart"&gt;Start at ...&lt;/Step&gt;      one per instruction, in order
 * </pre>
 *
 * Numbers are plain decimals with a point. A Step's action contains "Left" or "Right" for a turn,
 * is "Depart" or "Arrive" at the ends, and anything else means straight on; its text is the
 * instruction. A missing or empty element leaves its value null, which hides its row; a fragment
 * that does not parse gives an empty description.
 */
public class RoutingXMLParser {

	private RouteInformations mInformation = new RouteInformations();

	public RoutingXMLParser(String optionsXml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(
					new InputSource(new StringReader("<options>" + optionsXml + "</options>")));
			mInformation.setLength(getText(doc, "Length"));
			mInformation.setDuration(getText(doc, "Duration"));
			mInformation.setLengthGesamt(getText(doc, "TotalLength"));
			mInformation.setDurationGesamt(getText(doc, "TotalDuration"));
			mInformation.setMinHeight(getText(doc, "MinHeight"));
			mInformation.setMaxHeight(getText(doc, "MaxHeight"));
			mInformation.setDiffHeight(getText(doc, "DiffHeight"));
			mInformation.setElevationProfileURL(getText(doc, "ElevationProfileUrl"));
			NodeList steps = doc.getElementsByTagName("Step");
			for (int i = 0; i < steps.getLength(); i++) {
				Element step = (Element) steps.item(i);
				mInformation.addStep(new Step(step.getAttribute("action"), step.getTextContent().trim()));
			}
		} catch (Exception e) {
			mInformation = new RouteInformations();
		}
	}

	/**
	 * The trimmed text of the first element with that name, null if there is none or it is empty.
	 */
	private static String getText(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		String text = nodes.item(0).getTextContent().trim();
		return text.length() == 0 ? null : text;
	}

	/**
	 * Never null.
	 */
	public RouteInformations getRouteInformation() {
		return mInformation;
	}
}
