/*
 * Classifies DOM nodes by Spring bean-definition tag and finds direct child elements by name. A
 * static map, filled once when the class loads, links each of the seventeen known tag names to an
 * integer code. getTagType looks up the node's name in that map, and the other helpers scan only
 * an element's immediate children.
 */
package com.privavik.eclipse.springframework.outline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpringTagUtils {

    /**
     * Returned for null nodes, for unmapped tag names, and for node types other than element or
     * text.
     */
    public static final int UNKNOWN_TAG_TYPE = 999;
    
    /**
     * Codes 0 to 16 match the tag name constants below one to one; BEANS_TAG_TYPE is the one the
     * node adapter checks to widen refreshes.
     */
    public static final int BEAN_TAG_TYPE = 0;
    public static final int CONSTRUCTOR_TAG_TYPE = 1;
    public static final int PROPERTY_TAG_TYPE = 2;
    public static final int LOOKUP_METHOD_TAG_TYPE = 3;
    public static final int REPLACED_METHOD_TAG_TYPE = 4;
    public static final int REF_TAG_TYPE = 5;
    public static final int IDREF_TAG_TYPE = 6;
    public static final int NULL_TAG_TYPE = 7;
    public static final int VALUE_TAG_TYPE = 8;
    public static final int LIST_TAG_TYPE = 9;
    public static final int SET_TAG_TYPE = 10;
    public static final int MAP_TAG_TYPE = 11;
    public static final int PROPS_TAG_TYPE = 12;
    public static final int ENTRY_TAG_TYPE = 13;
    public static final int PROP_TAG_TYPE = 14;
    public static final int BEANS_TAG_TYPE = 15;
    public static final int ARG_TYPE_TAG_TYPE = 16;
    
    public static final String BEAN_TAG = "bean";
    public static final String CONSTRUCTOR_TAG = "constructor-arg";
    public static final String PROPERTY_TAG = "property";
    public static final String LOOKUP_METHOD_TAG = "lookup-method";
    public static final String REPLACED_METHOD_TAG = "replaced-method";
    public static final String REF_TAG = "ref";
    public static final String IDREF_TAG = "idref";
    public static final String NULL_TAG = "null";
    public static final String VALUE_TAG = "value";
    public static final String LIST_TAG = "list";
    public static final String SET_TAG = "set";
    public static final String MAP_TAG = "map";
    public static final String PROPS_TAG = "props";
    public static final String ENTRY_TAG = "entry";
    public static final String PROP_TAG = "prop";
    public static final String BEANS_TAG = "beans";
    public static final String ARG_TYPE_TAG = "arg-type";
    
    /**
     * Keyed by exact tag name and holding boxed codes; it is filled only in the static block
     * below.
     */
    private static HashMap elementMap = new HashMap();
    static {
        elementMap.put(BEAN_TAG, new Integer(BEAN_TAG_TYPE));
        elementMap.put(CONSTRUCTOR_TAG, new Integer(CONSTRUCTOR_TAG_TYPE));
        elementMap.put(PROPERTY_TAG, new Integer(PROPERTY_TAG_TYPE));
        elementMap.put(LOOKUP_METHOD_TAG, new Integer(LOOKUP_METHOD_TAG_TYPE));
        elementMap.put(REPLACED_METHOD_TAG, new Integer(REPLACED_METHOD_TAG_TYPE));
        elementMap.put(REF_TAG, new Integer(REF_TAG_TYPE));
        elementMap.put(IDREF_TAG, new Integer(IDREF_TAG_TYPE));
        elementMap.put(NULL_TAG, new Integer(NULL_TAG_TYPE));
        elementMap.put(VALUE_TAG, new Integer(VALUE_TAG_TYPE));
        elementMap.put(LIST_TAG, new Integer(LIST_TAG_TYPE));
        elementMap.put(SET_TAG, new Integer(SET_TAG_TYPE));
        elementMap.put(MAP_TAG, new Integer(MAP_TAG_TYPE));
        elementMap.put(PROPS_TAG, new Integer(PROPS_TAG_TYPE));
        elementMap.put(ENTRY_TAG, new Integer(ENTRY_TAG_TYPE));
        elementMap.put(PROP_TAG, new Integer(PROP_TAG_TYPE));
        elementMap.put(BEANS_TAG, new Integer(BEANS_TAG_TYPE));
        elementMap.put(ARG_TYPE_TAG, new Integer(ARG_TYPE_TAG_TYPE));
    }
    
    
    /**
     * A text node takes its parent's type, so text inside a value element gives VALUE_TAG_TYPE
     * (8); the recursion climbs through text nodes until it reaches something else. Elements are
     * matched by getNodeName, which includes any namespace prefix, so b:bean maps to 999.
     * Comments, attributes and documents also give 999.
     */
    public static int getTagType(Node node) {
        int result = UNKNOWN_TAG_TYPE;
        
        if(node == null)
            return result;
        
        if(node.getNodeType() == Node.TEXT_NODE) {
            result = getTagType(node.getParentNode());
        }
        else if(node.getNodeType() == Node.ELEMENT_NODE) {
            Integer nodeType = (Integer) elementMap.get(node.getNodeName());
            if(nodeType != null) {
                result = nodeType.intValue();
            }
        }
        
        return result;
    }
    
    /**
     * Equivalent to comparing getTagType's result, so a null node matches only UNKNOWN_TAG_TYPE.
     */
    public static boolean isTypeOf(Node node, int tagType) {
        if(getTagType(node) == tagType)
            return true;
        
        return false;
    }
    
    /**
     * Searches direct children only, unlike getElementsByTagName, and compares names exactly. The
     * result keeps document order, and it is an empty list, never null, when nothing matches.
     */
    public static List getChildElementsByTagName(Element element, String tagName) {
        ArrayList list = new ArrayList();
        
        NodeList children = element.getChildNodes();
        if(children != null) {
            for(int i=0;i<children.getLength();i++) {
                Node child = children.item(i);
                if(child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
                    list.add(child);
                }
            }
        }
        else {
            return list;
        }
        
        return list;
    }
    
    /**
     * Uses the same direct-child scan but stops at the first match in document order; it returns
     * null when no child element has that name.
     */
    public static Element getFirstChildElementByTagName(Element element, String tagName) {
        NodeList children = element.getChildNodes();
        if(children != null) {
            for(int i=0;i<children.getLength();i++) {
                Node child = children.item(i);
                if(child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
                    return (Element) child;
                }
            }
        }
        else {
            return null;
        }

        return null;
    }
}
