package com.CyneLor.www;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the service's XML replies: rows of "Table" elements whose child elements hold the values.
 */
public class XMLHelper {

	/** The parsed reply; an empty document for an empty or malformed reply. Never null. */
	public static Document getDomElement(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(null); // a malformed reply is not printed, only read as empty
			try {
				return builder.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				return builder.newDocument();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the first element named tag inside item, or "" when there is none. */
	public static String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
