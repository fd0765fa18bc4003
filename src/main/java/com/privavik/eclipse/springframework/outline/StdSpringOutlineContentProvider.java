/*
 * Supplies the tree structure, icons and label text for an outline view of a Spring bean XML DOM.
 * Under the document, the root element's element children appear at the top level. Only bean,
 * constructor-arg, property and collection elements expand into their element children; every
 * other node is a leaf. Icons and labels are chosen by the tag type from
 * SpringTagUtils.getTagType, and each label is built from that tag's attributes or text.
 * References are wrapped in angle brackets, and a missing name shows as "<no-value>".
 */
package com.privavik.eclipse.springframework.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.wizards.NewSpringWizardPage;
import com.privavik.eclipse.springframework.wizards.SpringMapDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StdSpringOutlineContentProvider implements IOutlineProvider{
	
	/**
	 * Placeholder shown when none of the identifying attributes a label looks for are set.
	 */
	private static final String NO_VALUE_STRING = "<no-value>";
	
	/**
	 * The argument is cast to Node, so anything else fails with a ClassCastException.
	 */
	public Object[] getChildren(Object object) {
		return getChildrenAsList((Node)object).toArray();
	}
	
	/**
	 * Dispatches on the DOM node type; text, comment and any other node kinds have no outline
	 * children. The empty result is the shared immutable Collections.EMPTY_LIST, so callers must
	 * not add to it.
	 */
	public List getChildrenAsList(Node node) {
	    
	    switch(node.getNodeType()){
	    case Node.DOCUMENT_NODE:
	        return getDocumentChildren((Document)node);
		case Node.ELEMENT_NODE:
			return getElementChildren((Element)node);
		default:
			return Collections.EMPTY_LIST;
		}
	}
	
	private List getElementChildren(Element node){
		// only bean, constructor-arg, property and collection tags show their children
		switch(SpringTagUtils.getTagType(node)){
			case SpringTagUtils.BEAN_TAG_TYPE:
			case SpringTagUtils.CONSTRUCTOR_TAG_TYPE:
			case SpringTagUtils.PROPERTY_TAG_TYPE:
			case SpringTagUtils.LIST_TAG_TYPE:
			case SpringTagUtils.SET_TAG_TYPE:
			case SpringTagUtils.MAP_TAG_TYPE:
			case SpringTagUtils.PROPS_TAG_TYPE:
				return getNodeElementChildren(node);
			// Value, ref, entry, null and unknown elements stay leaves even when they contain
			// nested elements.
			default:
				return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * The root element itself is skipped, so its element children (the bean definitions under the
	 * root) form the top level. Whitespace and comment nodes between tags are filtered out. A
	 * document with no root element yields the empty list.
	 */
	private List getDocumentChildren(Document document) {
	    Element element = document.getDocumentElement();
	    if( element != null ) {
	        NodeList nl = element.getChildNodes();
	        List result = new LinkedList();
	        for( int i = 0; i < nl.getLength(); i++ ) {
	            Node n1 = nl.item(i);
	            if( n1.getNodeType() == Node.ELEMENT_NODE ) {
	                result.add(n1);
	            }
	        }
	        return result;
	    }
	        return Collections.EMPTY_LIST;
	}
	
	
	/**
	 * Copies only element children, in document order, into a new ArrayList.
	 */
	private List getNodeElementChildren(Element element){
		
		List children = new ArrayList();
		
		NodeList childNodes = element.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE) {
            	children.add(child);
            }
        }
		
		return children;
	}


	/**
	 * The object must be an Element; passing the Document throws a ClassCastException. Property
	 * elements use HIBERNATE_PROPERTIES_ICON, and unrecognised tags get the star icon.
	 */
	public Image getLabelImage(Object object) {

		Element node = (Element) object;

		switch(SpringTagUtils.getTagType(node)){
			case SpringTagUtils.BEAN_TAG_TYPE:
				return SpringImages.getImage(SpringImages.BEAN_ICON);
			case SpringTagUtils.LIST_TAG_TYPE:
			case SpringTagUtils.SET_TAG_TYPE:
			case SpringTagUtils.MAP_TAG_TYPE:
			case SpringTagUtils.PROPS_TAG_TYPE:
				return SpringImages.getImage(SpringImages.COLLECTION_ICON);
			case SpringTagUtils.VALUE_TAG_TYPE:
				return SpringImages.getImage(SpringImages.VALUE_ICON);
			case SpringTagUtils.REF_TAG_TYPE:
			case SpringTagUtils.IDREF_TAG_TYPE:
				return SpringImages.getImage(SpringImages.REF_ICON);
			case SpringTagUtils.CONSTRUCTOR_TAG_TYPE:
				return SpringImages.getImage(SpringImages.CONSTRUCTOR_ICON);
			case SpringTagUtils.PROPERTY_TAG_TYPE:
				return SpringImages.getImage(SpringImages.HIBERNATE_PROPERTIES_ICON);
			case SpringTagUtils.NULL_TAG_TYPE:
				return SpringImages.getImage(SpringImages.NULL_ICON);
			default:
				return SpringImages.getImage(SpringImages.STAR_ICON);
		}

	}
	
	 /**
	  * A null object yields "", which getEntryLabel relies on when an entry has no child for its
	  * key or value. Unrecognised tags fall back to their raw tag name.
	  */
	 public String getLabelText(JFaceNodeAdapterForSpring fNodeAdapter, Object object) {

		 if (object == null) {
			 return "";
		 	}
		 
		Element node = (Element) object;

		switch(SpringTagUtils.getTagType(node)){
			case SpringTagUtils.BEAN_TAG_TYPE:
				return getBeanLabel((Element) node);
			case SpringTagUtils.CONSTRUCTOR_TAG_TYPE:
				return getConstructorLabel((Element) node);
			case SpringTagUtils.PROPERTY_TAG_TYPE:
				return getPropertyLabel((Element) node);
			case SpringTagUtils.REF_TAG_TYPE:
			case SpringTagUtils.IDREF_TAG_TYPE:
				return getRefLabel((Element) node);
			case SpringTagUtils.VALUE_TAG_TYPE:
				return getValueLabel((Element) node);
			case SpringTagUtils.PROP_TAG_TYPE:
				return getPropLabel((Element) node);
			case SpringTagUtils.NULL_TAG_TYPE:
				return "null";
			case SpringTagUtils.LIST_TAG_TYPE:
				return "list"; 
			case SpringTagUtils.SET_TAG_TYPE:
		          return "set";
			case SpringTagUtils.MAP_TAG_TYPE:
		          return "map";
			case SpringTagUtils.PROPS_TAG_TYPE:
		          return "props";
			case SpringTagUtils.ENTRY_TAG_TYPE:
				return getEntryLabel((Element) node);
			default:
				return node.getTagName();
		}
	 }
	 
	/**
	 * A DOCTYPE node named "beans" is returned as "DOCTYPE:beans"; other nodes keep their plain
	 * DOM name.
	 */
	public String getNodeName(Object obj) {
		Node node = (Node)obj;
		String nodeName = node.getNodeName();
		if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
			nodeName = new StringBuffer("DOCTYPE:").append(nodeName).toString();
		}
		
		return nodeName;
	}

	/**
	 * Returns null for non-Node objects and for the document itself, whose DOM parent is null.
	 */
	public Object getParent(Object object) {
		
		Object parent = null;
	
		if(object instanceof Node){
			Node node = (Node)object;
			parent = node.getParentNode();
		}
		
		return parent;
	}
	
	/**
	 * Builds the full child list just to test emptiness, so it costs as much as getChildren.
	 */
	public boolean hasChildren(Object object) {
		return !getChildrenAsList((Node)object).isEmpty();
	}

	/**
	 * The id is preferred, then the name, and the class is added in brackets: id="ds" with
	 * class="a.Ds" gives "ds [a.Ds]". With neither id nor name, "<no-value>" is returned and the
	 * class is ignored.
	 */
	private String getBeanLabel(Element bean){
		
		String label = bean.getAttribute("id");
		
		if(Util.isNullOrEmpty(label))
			 {
			 label = bean.getAttribute("name");
			if(Util.isNullOrEmpty(label))
				return NO_VALUE_STRING;
			}
		
		String className = bean.getAttribute("class");
		
		if(!Util.isNullOrEmpty(className))
			label = new StringBuffer(label).append(" [").append(className).append("]").toString();

		return label;
	}
	
	/**
	 * Short label for one member of a collection, used by getCollectionLabel; tags that reach the
	 * break statements yield "<no-value>".
	 */
	private String getLabel (Element node){	
		
		switch(SpringTagUtils.getTagType(node)){
			case SpringTagUtils.REF_TAG_TYPE:
			case SpringTagUtils.IDREF_TAG_TYPE:
				return getRefLabel((Element) node);
			case SpringTagUtils.LIST_TAG_TYPE:
				return "list";
			case SpringTagUtils.SET_TAG_TYPE:
				return "set";
			case SpringTagUtils.MAP_TAG_TYPE:
				return "map";
			case SpringTagUtils.PROPS_TAG_TYPE:
				return "props";
			case SpringTagUtils.VALUE_TAG_TYPE:
				return getValueLabel((Element) node);
			case SpringTagUtils.PROP_TAG_TYPE:
				getPropLabel((Element) node);
				break;
			case SpringTagUtils.ENTRY_TAG_TYPE:
				return getEntryLabel((Element) node);
			case SpringTagUtils.NULL_TAG_TYPE:
				return "null";
			default:
				break;
		}
		return NO_VALUE_STRING;
	}

	/**
	 * Parts are appended in the order value, ref, index, type. For example, value="5" and
	 * index="0" give "constructor 5 index=0", and ref="ds" with type="int" gives "constructor <ds>
	 * type=int".
	 */
	private String getConstructorLabel(Element node) {
		String index = node.getAttribute("index");
		String type = node.getAttribute("type");
		String value = node.getAttribute("value");
		String ref = node.getAttribute("ref");
		StringBuffer label = new StringBuffer("constructor");
		if(!Util.isNullOrEmpty(value)) {
		    label.append(" ");
		    label.append(value);
		}
		if(!Util.isNullOrEmpty(ref)) {
		    label.append(" "); 
		    label.append(getRefAnnotation(ref));
		}
		if(!Util.isNullOrEmpty(index)) {
		    label.append(" index="); 
		    label.append(index);
            }
		if(!Util.isNullOrEmpty(type)) { 
		    label.append(" type="); 
	          label.append(type);
		}
		return label.toString();
	}
	
	/**
	 * The name is always followed by one space, and the value and ref are then appended with no
	 * separator between them. For example, name="url" with value="jdbc" gives "url jdbc", and
	 * name="ds" with ref="main" gives "ds <main>".
	 */
	private String getPropertyLabel(Element node) {
		String name = node.getAttribute("name");
		String value = node.getAttribute("value");
		String ref = node.getAttribute("ref");
		
		StringBuffer label = new StringBuffer();

		if(name!=null)
		  label.append(name);
		label.append(" "); 
		if(!Util.isNullOrEmpty(value)) {
		  label.append(value);
		}
		if(!Util.isNullOrEmpty(ref)) {
	       label.append(getRefAnnotation(ref)); 
		}
                return label.toString();
	}

	
	/**
	 * The attributes are tried in the order bean, parent, local, and the first non-empty one is
	 * wrapped. For example, local="x" gives "<x>". With none set the result is "<<no-value>>",
	 * because the placeholder itself gets wrapped.
	 */
	private String getRefLabel(Element node){
		String label = node.getAttribute("bean");
		
		if(Util.isNullOrEmpty(label)){
			label = node.getAttribute("parent");
			if(Util.isNullOrEmpty(label))
				label = node.getAttribute("local");
		}
		
		if(Util.isNullOrEmpty(label))
			label = NO_VALUE_STRING;

		return getRefAnnotation(label);
	}
	
	/**
	 * Wraps a reference name in angle brackets, e.g. "ds" becomes "<ds>".
	 */
	private String getRefAnnotation(String ref) {
	    return new StringBuffer("<").append(ref).append(">").toString();
	}
	
	
	/**
	 * Joins the getLabel text of each element child with commas. A comma goes before every element
	 * found after position 0 of the raw child node list, and text nodes also count toward that
	 * position.
	 */
	private String getCollectionLabel(Element node){
	
		NodeList children = node.getChildNodes();
		StringBuffer label = new StringBuffer();
		
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE){
				if(i > 0)
					label.append(",");
				label.append(getLabel((Element)child));
			}	
		}
		
		return label.toString();
	}
	

	/**
	 * The text comes from NewSpringWizardPage.getStringValue. A type attribute is prefixed in
	 * angle brackets, e.g. type="int" with text 5 gives "<int> 5".
	 */
	private String getValueLabel(Element node) {
		String type = node.getAttribute("type");

		String value = NewSpringWizardPage.getStringValue(node);
		if (Util.isNullOrEmpty(type)) {
			return value;
		} else {
			StringBuffer label = new StringBuffer("<").append(type).append("> ")
					.append(value);
			return label.toString();
		}
	}

	/**
	 * key="user" with text "admin" gives "user=admin"; without a key only the text is returned.
	 */
	private String getPropLabel(Element node) {
		String key = node.getAttribute("key");

		String value = NewSpringWizardPage.getStringValue(node);
		if (Util.isNullOrEmpty(key)) {
			return value;
		} else {
			StringBuffer label = new StringBuffer(key).append("=").append(value);
			return label.toString();
		}
	}
	
	/**
	 * Each side is resolved separately, the key from key, key-ref or the child chosen by
	 * getChildElement(node, true), and the value from value, value-ref or getChildElement(node,
	 * false). A plain attribute wins whenever it is present, even if empty, because hasAttribute
	 * is checked. Ref attributes are wrapped, so key="a" with value-ref="b" gives "a=<b>". A null
	 * child element contributes "", since getLabelText returns "" for null.
	 */
	private String getEntryLabel(Element node) {
	    String key = node.getAttribute("key");
	    if(!node.hasAttribute("key")) {
	        key = node.getAttribute("key-ref");
	        if(Util.isNullOrEmpty(key)) {
	            Element e = SpringMapDialog.MapData.getChildElement(node, true);
	            key = getLabelText(null, e);
	        } else {
	            key = getRefAnnotation(key); 
	        }
	    }
	    String value = node.getAttribute("value");
	    if(!node.hasAttribute("value")) {
	        value = node.getAttribute("value-ref");
	        if(Util.isNullOrEmpty(value)) {
	            Element e = SpringMapDialog.MapData.getChildElement(node, false);
	            value = getLabelText(null, e);
	        } else {
	            value = getRefAnnotation(value); 
	        }
	    }
	    StringBuffer label = new StringBuffer(key).append("=").append(
				value);
		return label.toString();
	}
	
	/**
	 * Returns the named attribute, or "<no-value>" when it is empty.
	 */
	private String getAttributeLabel (Element node, String attributeName){
		
		String label = node.getAttribute(attributeName);
		
		if(Util.isNullOrEmpty(label))
			label = NO_VALUE_STRING;
		return label;
	}

}
