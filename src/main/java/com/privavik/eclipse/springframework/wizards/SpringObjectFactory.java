/*
 * Converts Spring configuration data into the editable objects used by the wizard dialogs. One
 * overload dispatches on an XML element's tag name and lets each data class fill itself from the
 * element. The other dispatches on the runtime class of a parsed Spring bean-model value and pairs
 * it with its XML node. MapData's XML reader calls the element overload for nested children, so
 * nested structures are built recursively.
 */
package com.privavik.eclipse.springframework.wizards;

import java.util.Properties;

import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.support.ManagedSet;
import org.springframework.ide.eclipse.beans.core.internal.parser.ExtendedBeanDefinitionHolder;
import org.w3c.dom.Element;

/**
 * <p>Factory to create dialog editable objects from Spring models and XML DOM.</p>
 */
public class SpringObjectFactory {
	/**
	 * Returns a dialog editable object from XML DOM.
	 * 
	 * @param elementNode XML model of given node
	 * @return a dialog editable object from XML DOM
	 */
	public static Object getDialogEditableObject(Element elementNode) {
		// Tag names are compared exactly, without namespace handling; any tag not matched below
		// falls through to UnknownData, which wraps the element.
		String name = elementNode.getNodeName();
		if ("null".equals(name)) { 
			return new SpringPropertiesDialog.NullData();
		} else if ("ref".equals(name) || "idref".equals(name)) {
			SpringPropertiesDialog.RefData refData = new SpringPropertiesDialog.RefData();
			refData.initFromXML(elementNode);
			return refData;
		} else if ("value".equals(name)) {
			SpringPropertiesDialog.ValueData valueData = new SpringPropertiesDialog.ValueData();
			valueData.initFromXML(elementNode);
			return valueData;
		} else if ("list".equals(name) || "set".equals(name) || "map".equals(name) || "props".equals(name)) {
			SpringPropertiesDialog.CollectionData collectionData = new SpringPropertiesDialog.CollectionData();
			collectionData.initFromXML(elementNode);
			return collectionData;
		} else if ("entry".equals(name)) {
			SpringMapDialog.MapData mapData = new SpringMapDialog.MapData();
			mapData.initFromXML(elementNode);
			return mapData;
		} else if ("prop".equals(name)) {
			SpringPropsDialog.PropData propData = new SpringPropsDialog.PropData();
			propData.initFromXML(elementNode);
			return propData;
		} else if ("property".equals(name)) {			
			SpringPropertiesDialog.PropertyData propertyData = new SpringPropertiesDialog.PropertyData();
			propertyData.initFromXML(elementNode);
			return propertyData;
		} else if ("constructor-arg".equals(name)) {
			SpringPropertiesDialog.ConstructorArgData constructorData = new SpringPropertiesDialog.ConstructorArgData();
			constructorData.initFromXML(elementNode);
			return constructorData;
		} else if ("bean".equals(name)) {
			// Unlike the other branches, an inner bean is built by its constructor directly from
			// the element.
			SpringPropertiesDialog.InnerBeanData innerBeanData = new SpringPropertiesDialog.InnerBeanData(elementNode);
			return innerBeanData;
		} else if ("lookup-method".equals(name)) {
			NewSpringBeanAdvancedWizardPage.LookupData lookupData = new NewSpringBeanAdvancedWizardPage.LookupData();
			lookupData.initFromXML(elementNode);
			return lookupData;
		} else if ("replaced-method".equals(name)) {
			NewSpringBeanAdvancedWizardPage.ReplacedData replacedData = new NewSpringBeanAdvancedWizardPage.ReplacedData();
			replacedData.initFromXML(elementNode);
			return replacedData;
		} else {
			return new SpringPropertiesDialog.UnknownData(elementNode);
		}
	}

    /**
     * Returns a dialog editable from given Spring object.
     * 
     * @param object Spring object
     * @param objectNode XML equivalent of given object
     * @return a dialog editable from given Spring object
     */
    public static Object getDialogEditableObject(Object object, Element objectNode) {
        // A null model value becomes NullData rather than null; a value of any type not matched
        // below returns null, so callers must handle a null result.
        if (object == null) {
            return new SpringPropertiesDialog.NullData();
        } else if (object instanceof RuntimeBeanReference) {
            // The reference is read from the XML node, not from the RuntimeBeanReference, so
            // objectNode must be that reference's element.
            SpringPropertiesDialog.RefData refData = new SpringPropertiesDialog.RefData();
            refData.initFromXML(objectNode);
            return refData;
        } else if (object instanceof TypedStringValue) {
            SpringPropertiesDialog.ValueData valueData = new SpringPropertiesDialog.ValueData();
            valueData.initFromObject((TypedStringValue) object);
            return valueData;
        } else if (object instanceof ManagedSet || object instanceof ManagedList || object instanceof ManagedMap || object instanceof Properties) {
            SpringPropertiesDialog.CollectionData collectionData = new SpringPropertiesDialog.CollectionData();
            collectionData.initFromObject(object, objectNode);
            return collectionData;
        } else if (object instanceof ExtendedBeanDefinitionHolder) {
            return new SpringPropertiesDialog.InnerBeanData((ExtendedBeanDefinitionHolder)object, objectNode);
        }
        return null;
    }
}
