/*
 * Static helpers for reading DOM trees. Attribute and child-element lookups fall back to a default
 * when the node or value is absent, and text comes from an element's first direct text child.
 * Numbers go through NumberParser with the caller's default. Files, streams or bytes parse into a
 * normalized Document, and toXmlString serializes an element back to text.
 */
package lorrevel.privcore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lorrevel.core.NumberParser;

public abstract class XmlUtils {
	/**
	 * The private constructor leaves the class as a holder for static methods only.
	 */
	private XmlUtils() {

	}
	
	public static float getFloatAttribute(Element element, String name,
			float defaultValue) {
		if (element != null) {
			// An Element always has an attribute map, so only a missing attribute falls to the
			// default.
			Node attribute = element.getAttributes().getNamedItem(name);
			if (attribute != null) {
				return NumberParser.parseFloat(attribute.getNodeValue(),
						defaultValue);
			}
		}
		return defaultValue;
	}

	public static int getIntAttribute(Element element, String name,
			int defaultValue) {
		if (element != null) {
			Node attribute = element.getAttributes().getNamedItem(name);
			if (attribute != null) {
				return NumberParser.parseInt(attribute.getNodeValue(),
						defaultValue);
			}
		}
		return defaultValue;
	}

	public static String getChildTextOrDefault(Element element, String name,
			String defaultValue) {
		List<Element> children = XmlUtils.getChildElementsByName(element, name);
		// Only the first matching child counts; a match with no text child also yields the
		// default.
		return children.size() > 0 ? getFirstTextValue(children.get(0), defaultValue)
				: defaultValue;
	}

	public static String getNodeText(Node n) {
		return getFirstTextValue(n, null);
	}

	public static String getAttribute(Node n, String name) {
		return getAttributeOrDefault(n, name, null);
	}

	public static String getAttributeOrDefault(Node node, String name,
			String defaultValue) {
		if (node != null) {
			// Expects an Element, since the DOM gives other node kinds no attribute map.
			Node attribute = node.getAttributes().getNamedItem(name);
			if (attribute != null) {
				return attribute.getNodeValue();
			}
		}
		return defaultValue;
	}

	public static List<Element> getChildElements(Element parent) {
		return getChildElementsByName(parent, null);
	}

	public static List<Element> getChildElementsByName(Element parent,
			String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			final NodeList childList = parent.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				Node node = childList.item(i);
				// A null name selects every child element; only direct children are searched, not
				// descendants.
				if (name == null || node.getNodeName().equals(name)) {
					if (node instanceof Element) {
						result.add((Element) node);
					}
				}
			}
		}
		return result;
	}

	public static Document parseXmlFile(File selectedFile)
			throws FileNotFoundException, WrappedException {
		// Opened here and closed in finally, whether parsing succeeds or throws.
		FileInputStream is = new FileInputStream(selectedFile);
		try {
			return parseXmlStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// the parse is over either way
			}
		}
	}

	public static Document parseXmlStream(InputStream is) throws WrappedException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Turning off external entities keeps the parser from loading outside resources named
			// in the document.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();

			Document doc = db.parse(is);
			// normalize merges adjacent text nodes, so getFirstTextValue sees an element's whole
			// text in one node.
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception e) {
			throw new WrappedException("Error parsing XML", e);
		}
	}

	public static Document parseXmlBytes(byte[] data) throws WrappedException {
		return parseXmlStream(new ByteArrayInputStream(data));
	}
	
	public static boolean getChildBoolean(Element parent,String name,boolean defaultValue) {
		// The default is turned into text so a missing child still yields it; only the exact text
		// true counts, so TRUE or 1 give false.
		String value = getChildTextOrDefault(parent, name, defaultValue?"true":"false");
		return value != null && value.equals("true");
	}

	public static boolean getBooleanAttribute(Node node,String name,boolean defaultValue) {
		if (node != null) {
			Node attribute = node.getAttributes().getNamedItem(name);
			if (attribute != null) {
				String value = attribute.getNodeValue();
				// Only the exact value true gives true; any other present value gives false, not
				// the default.
				return value != null && value.equals("true");
			}
		}
		return defaultValue;
	}
	
	public static int getChildIntValue(Element parent,String name,int defaultValue) {
		String value = getChildText(parent, name);
		return NumberParser.parseInt(value, defaultValue);
	}

	public static String toXmlString(Element element) {
		DOMSource domSource = new DOMSource(element);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (Exception e) {
			// On failure, the exception's text is returned in place of XML.
			e.printStackTrace();
			return e.toString();
		}
	}

	private static String getFirstTextValue(Node node, String defaultValue) {
		if (node != null && node.hasChildNodes()) {
			for (Node c = node.getFirstChild(); c != null; c = c
					.getNextSibling()) {
				// CDATA and element children are skipped until a plain text node is found.
				if (c.getNodeType() == Node.TEXT_NODE) {
					return c.getNodeValue();
				}
			}
		}
		return defaultValue;
	}

	public static Element getFirstChildElement(Element parent,String name) {
		List<Element> elements = getChildElementsByName(parent, name);
		if (elements.size() == 0) {
			return null;
		}
		return elements.get(0);
	}
	
	public static int getChildIntOrDefault(Element parent, String tagName, int defaultValue) {
		// Uses NumberParser.toInt, where getChildIntValue uses parseInt.
		return NumberParser.toInt(getChildText(parent, tagName), defaultValue);
	}
	
	public static String getChildText(Element parent,String name) {
		return getChildTextOrDefault(parent, name, null);
	}
	
	public static float getChildFloat(Element parent,String tagName) {
		return NumberParser.parseFloat(getChildText(parent, tagName), 0);
	}
	
	public static int getChildInt(Element parent,String tagName) {
		return getChildIntValue(parent, tagName,0);
	}

	
}
