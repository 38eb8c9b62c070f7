/*
 * Parses an XML string into a DOM Document with a default DocumentBuilderFactory, creating a new
 * factory and builder on every call.
 */
package com.selvanix.sdk;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XMLUtils {

    /**
     * Malformed XML raises SAXException instead of returning null.
     */
    public static Document parserXmlString(String xml) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
