/*
 * Parses the XML file into a DOM, evaluates the XPath to a node set, sets the attribute to the
 * value on every selected node, and then serializes the whole document back over the same file.
 */
package com.ibm.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sets an attribute on every element that an XPath selects in an XML file, and writes the file back.
 */
public class UpdateXml {

	public static void update(String fileName, String xpath, String attribute, String value) throws Exception {
		File file = new File(fileName);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);

		// Each selected node is cast to Element, so an XPath that selects attributes or text nodes
		// fails with a cast error. An empty selection still rewrites the file.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			((Element) nodes.item(i)).setAttribute(attribute, value);
		}

		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
	}
}
