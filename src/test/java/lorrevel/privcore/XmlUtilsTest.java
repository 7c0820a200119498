/*
 * Checks XmlUtils' helpers on parsed DOM elements: typed attribute reads with fallbacks, child
 * lookups that see only direct children, serialisation of a single element, and the wrapping of
 * parse failures. parse turns a string into its document element through parseXmlBytes, so every
 * check starts from the root.
 */
package lorrevel.privcore;

import org.junit.Test;
import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class XmlUtilsTest {

	private static Element parse(String xml) throws Exception {
		return XmlUtils.parseXmlBytes(xml.getBytes("UTF-8")).getDocumentElement();
	}

	@Test
	public void readsDirectChildrenAndAttributesWithDefaults() throws Exception {
		Element song = parse("<song tempo=\"1.5\" bars=\"x\" loop=\"true\"><title>Demo <b/>song</title><bpm> 120\n</bpm>"
				+ "<part><count>3</count></part><count>7</count><count>9</count><live>TRUE</live></song>");
		assertEquals(1.5f, XmlUtils.getFloatAttribute(song, "tempo", 0), 0);
		// A non-numeric attribute falls back to the default, just as a missing one does.
		assertEquals(2f, XmlUtils.getFloatAttribute(song, "bars", 2), 0);
		assertEquals(4, XmlUtils.getIntAttribute(song, "bars", 4));
		assertEquals(4, XmlUtils.getIntAttribute(song, "none", 4));
		assertTrue(XmlUtils.getBooleanAttribute(song, "loop", false));
		assertEquals("x", XmlUtils.getAttribute(song, "bars"));
		assertNull(XmlUtils.getAttribute(song, "none"));

		// Only the text before the nested <b/> is returned.
		assertEquals("Demo ", XmlUtils.getChildText(song, "title"));
		// The whitespace and newline around 120 are trimmed before parsing.
		assertEquals(120, XmlUtils.getChildIntOrDefault(song, "bpm", 0));
		// The count inside <part> is not a direct child, so the first direct one, 7, is found.
		assertEquals(7, XmlUtils.getChildInt(song, "count"));
		assertEquals(120f, XmlUtils.getChildFloat(song, "bpm"), 0);
		// A missing child reads as 0.
		assertEquals(0f, XmlUtils.getChildFloat(song, "tempo"), 0);
		assertEquals(0, XmlUtils.getChildInt(song, "none"));
		assertEquals(2, XmlUtils.getChildElementsByName(song, "count").size());
		// title, bpm, part, two counts and live make six direct child elements; text nodes are not
		// counted.
		assertEquals(6, XmlUtils.getChildElements(song).size());
		assertNull(XmlUtils.getFirstChildElement(song, "none"));
		assertFalse(XmlUtils.getChildBoolean(song, "live", true));
		// A missing child returns the default.
		assertTrue(XmlUtils.getChildBoolean(song, "none", true));
	}

	@Test
	public void serializesElementsAndWrapsParseErrors() throws Exception {
		Element part = XmlUtils.getFirstChildElement(parse("<song><part n=\"1\"><count>3</count></part></song>"), "part");
		String xml = XmlUtils.toXmlString(part);
		// Only the end is checked, since the output may begin with an XML declaration.
		assertTrue(xml, xml.endsWith("<part n=\"1\"><count>3</count></part>"));
		assertEquals(3, XmlUtils.getChildInt(parse(xml), "count"));
		try {
			// An unclosed root makes parsing fail, and the failure is expected as a
			// WrappedException.
			XmlUtils.parseXmlBytes("<song>".getBytes("UTF-8"));
			fail();
		} catch (WrappedException e) {
			// not well-formed
		}
	}
}
