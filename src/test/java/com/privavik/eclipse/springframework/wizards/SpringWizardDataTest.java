/*
 * Round-trips Spring bean XML between an SSE model and the dialog data objects.
 * SpringObjectFactory.getDialogEditableObject reads an element into PropertyData,
 * ConstructorArgData, RefData or similar, and each object's toXML builds the element that replaces
 * it. JUnit makes a new instance per test, so every test gets its own IDocument and model built
 * from BEANS, and one test's edits never reach another. The replace helper swaps one element under
 * recording, then finds the rewritten text in the document. Two further tests read from a plain
 * JAXP DOM and run the wizard's Finish on an edit with no element.
 */
package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.w3c.dom.Element;

import com.ibm.sse.model.xml.document.XMLModel;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.CollectionData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ConstructorArgData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.PropertyData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.RefData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ValueData;

/**
 * The XML the bean wizard's data makes, and the data it reads back from the elements of a beans file (SSE model),
 * as the wizard does when a bean or property is edited and when it finishes.
 */
public class SpringWizardDataTest {

	/**
	 * Holds a property with a value attribute, one with a ref attribute, one with a description
	 * child before its value, and a constructor-arg with a nested value; child("property", 0..2)
	 * reach the three properties in document order.
	 */
	private static final String BEANS = "<beans>\n\t<bean id=\"a\" class=\"p.A\">\n"
			+ "\t\t<property name=\"x\" value=\"y\"/>\n\t\t<property name=\"r\" ref=\"b\"/>\n"
			+ "\t\t<property name=\"d\">\n\t\t\t<description>note</description>\n\t\t\t<value>v</value>\n\t\t</property>\n"
			+ "\t\t<constructor-arg index=\"0\" type=\"java.lang.String\"><value>c</value></constructor-arg>\n"
			+ "\t</bean>\n</beans>\n";

	/**
	 * Built fresh for each test, because the tests rewrite this document through the model.
	 */
	private final IDocument text = new org.eclipse.jface.text.Document(BEANS);
	/**
	 * The model is built over text, so DOM changes made through it show up in text.get().
	 */
	private final XMLModel model = XMLModel.forDocument(text);

	/**
	 * Searches the whole document in document order; an index past the last match yields a null
	 * Element.
	 */
	private Element child(String tag, int index) {
		return (Element) model.getDocument().getElementsByTagName(tag).item(index);
	}

	/** the element replaced by the XML of the data, as the wizard's Finish does; the new text of that element */
	private String replace(Element old, SpringPropertiesDialog.IXMLGenerator data) {
		// The edit is bracketed by begin and end recording, as the wizard's Finish does; the text
		// is read only after endRecording.
		model.beginRecording(this);
		Element now = data.toXML(model.getDocument(), null);
		old.getParentNode().replaceChild(now, old);
		model.endRecording(this);
		String s = text.get();
		// First looks for the tag with its name attribute, e.g. <property name="x". When that
		// string is absent, as for a constructor-arg with no name, the fallback below takes the
		// first occurrence of the tag alone.
		int start = s.indexOf("<" + now.getTagName() + " name=\"" + now.getAttribute("name") + "\"");
		// The result runs to the end of the document, which is why the tests only compare
		// prefixes.
		return s.substring(start < 0 ? s.indexOf("<" + now.getTagName()) : start);
	}

	private static void assertStarts(String expected, String actual) {
		// The actual text is the failure message, so a failed test shows what was written.
		assertTrue(actual, actual.startsWith(expected));
	}

	@Test
	public void propertyWithValueAttributeIsEditedAndSaved() {
		Object data = SpringObjectFactory.getDialogEditableObject(child("property", 0));
		PropertyData property = (PropertyData) data;
		assertEquals("x", property.name);
		assertEquals("y", ((ValueData) property.data).value);
		// The value attribute read above is written back as a nested value element, not as an
		// attribute.
		property.data = new ValueData("", "z");
		assertStarts("<property name=\"x\"><value>z</value></property>", replace(child("property", 0), property));
	}

	@Test
	public void propertyWithRefAttributeReadsTheBean() {
		PropertyData property = (PropertyData) SpringObjectFactory.getDialogEditableObject(child("property", 1));
		assertEquals("b", ((RefData) property.data).bean);
		// The ref attribute comes back as a ref element with an explicit end tag.
		assertStarts("<property name=\"r\"><ref bean=\"b\"></ref></property>", replace(child("property", 1), property));
	}

	@Test
	public void descriptionIsNotTakenForTheValue() {
		PropertyData property = (PropertyData) SpringObjectFactory.getDialogEditableObject(child("property", 2));
		// The description child must be skipped when reading, so "v" is the value, and it is kept
		// when writing.
		assertEquals("v", ((ValueData) property.data).value);
		assertStarts("<property name=\"d\"><description>note</description><value>v</value></property>", replace(child("property", 2), property));
	}

	@Test
	public void constructorArgRoundTrip() {
		ConstructorArgData arg = (ConstructorArgData) SpringObjectFactory
				.getDialogEditableObject(child("constructor-arg", 0));
		assertEquals("0", arg.index);
		assertEquals("java.lang.String", arg.type);
		// index and type survive the round trip; with no name attribute, replace finds the element
		// by its tag alone.
		assertStarts("<constructor-arg index=\"0\" type=\"java.lang.String\"><value>c</value></constructor-arg>", replace(child("constructor-arg", 0), arg));
	}

	@Test
	public void listPropertyRoundTrip() {
		// Built directly rather than read, then written over property "x" and read back from the
		// new element.
		CollectionData list = new CollectionData(SpringPropertiesDialog.LIST_COLLECTION_TYPE,
				Arrays.asList(new ValueData("", "one"), new ValueData("", "two")));
		assertStarts("<property name=\"x\"><list><value>one</value><value>two</value></list></property>",
				replace(child("property", 0), new PropertyData("x", list)));
		PropertyData back = (PropertyData) SpringObjectFactory.getDialogEditableObject(child("property", 0));
		// The collection reads back with its kind and size; note the two spaces after the colon.
		assertEquals("list:  size = 2", back.data.toString());
	}

	/** "Add Class Properties" gives a List/Set/Map property an empty collection: Finish must not fail on it */
	@Test
	public void emptyCollectionFromClassPropertiesMakesAnEmptyElement() {
		PropertyData map = new PropertyData("m", new CollectionData(SpringPropertiesDialog.MAP_COLLECTION_TYPE,
				Collections.EMPTY_LIST));
		assertStarts("<property name=\"m\"><map></map></property>", replace(child("property", 0), map));
		ConstructorArgData set = new ConstructorArgData("0", "java.util.Set",
				new CollectionData(SpringPropertiesDialog.SET_COLLECTION_TYPE, Collections.EMPTY_LIST));
		assertStarts("<constructor-arg index=\"0\" type=\"java.util.Set\"><set></set>", replace(child("constructor-arg", 0), set));
	}

	/** a standard DOM (missing attributes read as empty): value, ref local/parent and entry refs are read all the same */
	@Test
	public void missingAttributesReadAsEmpty() throws Exception {
		// Parsed with no whitespace between elements, so items 0 to 3 of the child list are the
		// four elements.
		org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<bean><property name=\"x\" value=\"y\"/><ref local=\"b\"/><ref parent=\"c\"/>"
						+ "<entry key-ref=\"k\" value-ref=\"v\"/></bean>").getBytes()));
		Element bean = dom.getDocumentElement();
		PropertyData property = (PropertyData) SpringObjectFactory.getDialogEditableObject((Element) bean.getChildNodes().item(0));
		assertEquals("y", ((ValueData) property.data).value);
		// getValue formats a local or parent ref as the attribute name followed by the bean in
		// angle brackets.
		assertEquals("local <b>", ((RefData) SpringObjectFactory.getDialogEditableObject((Element) bean.getChildNodes().item(1))).getValue());
		assertEquals("parent <c>", ((RefData) SpringObjectFactory.getDialogEditableObject((Element) bean.getChildNodes().item(2))).getValue());
		// key-ref and value-ref are both read as bean refs.
		assertEquals("entry: ref: bean <k> = ref: bean <v>",
				SpringObjectFactory.getDialogEditableObject((Element) bean.getChildNodes().item(3)).toString());
	}

	/** Finish of an edit whose element could not be found (the wizard warned) leaves the file as it is */
	@Test
	public void editOfAnElementNotFoundChangesNothing() throws Exception {
		// Makes sure a Display exists before the wizard is built.
		Display.getDefault();
		NewSpringBeanWizard wizard = new NewSpringBeanWizard(null, model, null);
		wizard.setEditor(true);
		// The wizard has no element to edit here, so Finish must leave BEANS as it was.
		wizard.finishPage(null);
		assertEquals(BEANS, text.get());
	}
}
