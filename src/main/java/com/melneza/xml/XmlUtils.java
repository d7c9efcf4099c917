/*
 * Small DOM helpers for settings files: a file named by absolute path, file: URI, or name relative
 * to the package folder on external storage is parsed, then elements, text and typed attributes
 * are read from it. Failures while reading or parsing give null instead of an exception, and
 * missing attributes give null or 0, so callers check results instead of catching.
 */
package com.melneza.xml;

import android.content.Context;

import com.melneza.magnezio.MagnezioConfig;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlUtils {

    public static String getAttribute(NamedNodeMap attributes, String name) {
        if (attributes == null)
            return null;
        Node attr = attributes.getNamedItem(name);
        return attr != null ? attr.getNodeValue() : null;
    }

    private static boolean isRelativePath(String path) {
        return !path.startsWith("/") && !path.startsWith("file:");
    }

    private static Document parseDocument(Context context, String xmlOrPath) {
        Document doc = null;
        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            String path = isRelativePath(xmlOrPath) ? MagnezioConfig
                    .getExternalStoragePath(context, xmlOrPath) : xmlOrPath;
            // Strings starting with "file:" are parsed as a URI, all others as a File.
            doc = path.startsWith("file:") ? builder.parse(path) : builder.parse(new File(path));

        } catch (Exception ignored) {
        }

        return doc;
    }

    public static NodeList getElements(Context context, String xmlOrPath,
            String name) {
        Document doc = parseDocument(context, xmlOrPath);
        return doc != null ? doc.getElementsByTagName(name) : null;
    }

    public static String[] getTextValues(Context context, String xmlOrPath,
            String name) {

        NodeList nodes = getElements(context, xmlOrPath, name);
        if (nodes == null)
            return null;

        // An empty element such as <a/> has no first child and gives the empty string.
        String[] ret = new String[nodes.getLength()];
        // Only the first child is read: for <a>x<b/>y</a> the value is "x".
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node child = nodes.item(i).getFirstChild();
            ret[i] = child != null ? child.getNodeValue() : "";
        }

        return ret;
    }

    public static int getIntAttribute(NamedNodeMap attributes, String name) {
        if (attributes == null)
            return 0;
        Node attr = attributes.getNamedItem(name);
        // Integer.decode accepts hex and octal forms: "0x1F" and "#1F" give 31, "010" gives 8;
        // text that is not a number throws NumberFormatException to the caller.
        return attr != null ? Integer.decode(attr.getNodeValue()) : 0;
    }

    public static long getLongAttribute(NamedNodeMap attributes, String name) {
        if (attributes == null)
            return 0;
        Node attr = attributes.getNamedItem(name);
        return attr != null ? Long.decode(attr.getNodeValue()) : 0;
    }

    /**
     * Unlike the int and long versions, text that is not a number gives 0, the same as a missing
     * attribute.
     */
    public static float getFloatAttribute(NamedNodeMap attributes, String name) {
        if (attributes == null)
            return 0;
        Node attr = attributes.getNamedItem(name);
        if (attr != null) {
            String value = attr.getNodeValue();
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    /**
     * Relative paths go under the package folder; the text is written with the default charset, an
     * existing file is replaced, and any failure, such as a missing folder, is dropped without
     * notice.
     */
    public static void writeTextFile(Context context, String path, String text) {
        try {
            String filePath = isRelativePath(path) ? MagnezioConfig
                    .getExternalStoragePath(context, path) : path;
            try (FileOutputStream fo = new FileOutputStream(new File(filePath))) {
                fo.write(text.getBytes());
            }

        } catch (Exception ignored) {
        }
    }
}
