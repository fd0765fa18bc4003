/*
 * Provides a dialog for editing one Spring map entry, whose key and value are each either plain
 * text or an object built in a nested SpringPropertiesWizard. For each side, a String/Object radio
 * group drives a StackLayout that shows either a text field or a read-only field with a select
 * button. createDialogArea builds the key widgets, then the value widgets, and only then runs
 * initData to prefill them from an existing MapData. getData turns the widget state back into a
 * MapData. MapData writes itself to an entry XML element and reads itself back from one.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Map entry dialog.</p>
 */
public class SpringMapDialog extends SpringCommonDialog implements IDialogFieldListener {
    /** Default window title */
    private static final String WINDOW_TITLE = "Map Entry Wizard";
    private String title;
    private String message;
    /**
     * Entry being edited; when null, the dialog starts empty in String mode on both sides.
     */
    private MapData editData;
    /**
     * Supplies the field factory methods used to build every dialog field and the Java project
     * handed to nested wizards.
     */
    private NewSpringWizardPage springWizardPage;
    private StringDialogField keyDF;
    private StringDialogField valueDF;
    /**
     * In both groups, index 0 is String and index 1 is Object; getData and dialogFieldChanged rely
     * on this order.
     */
    private SelectionButtonDialogFieldGroup keyTypeDF, valueTypeDF;
    private StackLayout keyStackLayout, valueStackLayout;
    private Composite keyStringComposite, keyObjectComposite;
    private StringButtonDialogField keyObjectDF;
    /**
     * Object chosen for the key, kept apart from keyObjectDF, which only shows its toString text.
     */
    private SpringPropertiesDialog.IXMLGenerator keyObject;
    private Composite valueStringComposite, valueObjectComposite;
    private StringButtonDialogField valueObjectDF;
    private SpringPropertiesDialog.IXMLGenerator valueObject;
    private Composite keyStackComposite, valueStackComposite;

    public SpringMapDialog(Shell parentShell, String title, String message, NewSpringWizardPage wizardPage, MapData editData) {
        super(parentShell);
        this.title = title;
        this.message = message;
        this.springWizardPage = wizardPage;
        this.editData = editData;
    }

    /**
     * The layout uses three columns so that each radio group and stack composite, created with a
     * span of 3, takes a full row.
     */
    protected Control createDialogArea(Composite parent) {
        setTitle(title);
        setMessage(message);
        getShell().setText(WINDOW_TITLE);
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(3, false));
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL 
                | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        control.setLayoutData(gd);
        createKeyComposite(control);
        createValueComposite(control);
        // Runs last because it writes into fields built above and may switch a stack's top control
        // to the object page.
        initData();
        return control;
    }

    /**
     * The key is checked before the value, so at most one error is reported at a time. In Object
     * mode the checked text is the disabled field showing the chosen object's toString, so it
     * stays empty until an object has been picked.
     */
    protected IStatus validate() {
        IStatus status = NewCoreWizardPage.OK_STATUS;
        if (Util.isNullOrEmpty(getKey())) {
            status = new StatusInfo(IStatus.ERROR, "Key is empty");
        } else if (Util.isNullOrEmpty(getValue())) {
            status = new StatusInfo(IStatus.ERROR, "Value is empty");
        }
        return status;
    }

    private void createKeyComposite(Composite control) {
        // Radio group whose listener, this dialog, flips the stack below between the string page
        // and the object page.
        keyTypeDF = springWizardPage.getSelectionButtonDialogFieldGroup(
                control,
                "Key:", new String[] { "String", "Object"},
                SWT.RADIO, 3);
        keyStackComposite = new Composite(control, SWT.NONE);
        keyStackLayout = new StackLayout();
        keyStackComposite.setLayout(keyStackLayout);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
        gd.horizontalSpan = 3;
        keyStackComposite.setLayoutData(gd);
        keyTypeDF.setDialogFieldListener(this);
        keyStringComposite = new Composite(keyStackComposite, SWT.NONE);
        keyStringComposite.setLayout(new GridLayout(3, false));
        keyDF = springWizardPage.getStringDialogField(keyStringComposite,
                null, 2);
        LayoutUtil.setHorizontalGrabbing(keyDF.getTextControl(control));
        keyDF.setDialogFieldListener(this);
        keyObjectComposite = new Composite(keyStackComposite, SWT.NONE);
        keyObjectComposite.setLayout(new GridLayout(3, false));
        keyObjectDF = springWizardPage.getStringButtonDialogField(
                keyObjectComposite, null, "Select Object", 3);
        LayoutUtil.setHorizontalGrabbing(keyObjectDF.getTextControl(control));
        // The object field is disabled so its text changes only through the select button and
        // initData, and always mirrors keyObject.
        keyObjectDF.getTextControl(keyObjectComposite).setEnabled(false);
        keyObjectDF.setDialogFieldListener(this);
        keyObjectDF.getChangeControl(keyObjectComposite).addSelectionListener(new SelectionListener() {
            // Opens a nested wizard preloaded with the current keyObject; a null result, as when
            // the wizard is cancelled, keeps the previous object and its text.
            public void widgetSelected(SelectionEvent e) {
                SpringPropertiesWizard wizard = new SpringPropertiesWizard(
                        springWizardPage.getJavaProject(), "New Map Key", "Key Wizard", "Specify map key", keyObject, SpringPropertiesDialog.NORMAL_TYPE);
                WizardUtil.launchWizard(wizard);
                Object data = wizard.getData();
                if (data != null) {
                    keyObject = (SpringPropertiesDialog.IXMLGenerator)data;
                    keyObjectDF.setText(keyObject.toString());
                }
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // String mode is shown first; initData switches to the object page when the edited key is
        // an object.
        keyStackLayout.topControl = keyStringComposite;
    }
    
    private void createValueComposite(Composite control) {
        // Value-side twin of createKeyComposite, with the same widget layout, disabled object
        // field and select-button wizard.
        valueTypeDF = springWizardPage.getSelectionButtonDialogFieldGroup(
                control,
                "Value:", new String[] { "String", "Object"},
                SWT.RADIO, 3);
        valueStackComposite = new Composite(control, SWT.NONE);
        valueStackLayout = new StackLayout();
        valueStackComposite.setLayout(valueStackLayout);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
        gd.horizontalSpan = 3;
        valueStackComposite.setLayoutData(gd);
        valueTypeDF.setDialogFieldListener(this);
        valueStringComposite = new Composite(valueStackComposite, SWT.NONE);
        valueStringComposite.setLayout(new GridLayout(3, false));
        valueDF = springWizardPage.getStringDialogField(valueStringComposite,
                null, 2);
        valueDF.setDialogFieldListener(this);
        LayoutUtil.setHorizontalGrabbing(valueDF.getTextControl(control));
        valueObjectComposite = new Composite(valueStackComposite, SWT.NONE);
        valueObjectComposite.setLayout(new GridLayout(3, false));
        valueObjectDF = springWizardPage.getStringButtonDialogField(valueObjectComposite,
                null, "Select Object", 3);
        LayoutUtil.setHorizontalGrabbing(valueObjectDF.getTextControl(control));
        valueObjectDF.getTextControl(valueObjectComposite).setEnabled(false);
        valueObjectDF.setDialogFieldListener(this);
        valueObjectDF.getChangeControl(valueObjectComposite).addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                SpringPropertiesWizard wizard = new SpringPropertiesWizard(
                        springWizardPage.getJavaProject(), "New Map Value", "Value Wizard", "Specify map value", valueObject, SpringPropertiesDialog.NORMAL_TYPE);
                WizardUtil.launchWizard(wizard);
                Object data = wizard.getData();
                if (data != null) {
                    valueObject = (SpringPropertiesDialog.IXMLGenerator)data;
                    valueObjectDF.setText(valueObject.toString());
                }
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // Value side also starts on the string page until initData or the radio group changes it.
        valueStackLayout.topControl = valueStringComposite;
    }

    private void initData() {
        if (editData != null) {
            // A String key goes into the text field and leaves the radio on String. Any other key
            // is cast to an object; if that object is null, the dialog stays in String mode with
            // an empty field.
            if (editData.key instanceof String) {
                keyDF.setText((String)editData.key);
            } else {
                keyObject = (SpringPropertiesDialog.IXMLGenerator)editData.key;
                if (keyObject != null) {
                    keyObjectDF.setText(keyObject.toString());
                    // Both radio buttons are set explicitly so Object is the only one selected
                    // when the dialog opens on an object key.
                    keyTypeDF.setSelection(0, false);
                    keyTypeDF.setSelection(1, true);
                    keyStackLayout.topControl = keyObjectComposite;
                }
            }
            // Same handling as for the key: a String fills the text field; a non-null object
            // selects Object and shows the object page.
            if (editData.value instanceof String) {
                valueDF.setText((String)editData.value);
            } else {
                valueObject = (SpringPropertiesDialog.IXMLGenerator)editData.value;
                if (valueObject != null) {
                    valueObjectDF.setText(valueObject.toString());
                    valueTypeDF.setSelection(0, false);
                    valueTypeDF.setSelection(1, true);
                    valueStackLayout.topControl = valueObjectComposite;
                }
            }
        }
    }
    
    /**
     * Each side is chosen by the radio selection. In Object mode the stored object is returned
     * even when it is null, for example when no object was ever picked.
     */
    public Object getData() {
        Object key;
        if (keyTypeDF.isSelected(0)) {
            key = keyDF.getText();
        } else {
            key = keyObject;
        }
        Object value;
        if (valueTypeDF.isSelected(0)) {
            value = valueDF.getText();
        } else {
            value = valueObject;
        }
        return new MapData(key, value);
    }

    /**
     * Decides by the page currently shown rather than by the radio state; validate uses it to test
     * the visible text.
     */
    private String getKey() {
        if (keyStackLayout.topControl == keyStringComposite) {
            return keyDF.getText();
        } else {
            return keyObjectDF.getText();
        }
    }

    private String getValue() {
        if (valueStackLayout.topControl == valueStringComposite) {
            return valueDF.getText();
        } else {
            return valueObjectDF.getText();
        }
    }

    /**
     * Map entry whose key and value are each either a String or an IXMLGenerator.
     */
    public static class MapData implements SpringPropertiesDialog.IXMLGenerator {
        private Object key;
        private Object value;
        
        public MapData() {
            super();
        }
        
        public MapData(Object key, Object value) {
            super();
            this.key = key;
            this.value = value;
        }
        
        public String toString() {
            // For key "a" and value "b" this gives "entry: a = b"; an object side prints through
            // its own toString.
            return new StringBuffer("entry: ").append(key).append(" = ").append(value).toString();
        }
        
        /**
         * For key "a" and a reference object value, this produces an entry element with attribute
         * key="a" and the reference's own element as a child.
         */
        public Element toXML(Document document, Element parent) {
            Element eElement = document.createElement("entry");
            insertAttributeOrElement(document, eElement, key, "key", true);
            insertAttributeOrElement(document, eElement, value, "value", false);
            return eElement;
        }

        /**
         * A non-empty String becomes an attribute, and an empty or null String is left out. An
         * object is serialized by its own toXML: a key is wrapped in a key element, and a value is
         * appended directly.
         */
        private void insertAttributeOrElement(Document document, Element eElement, Object obj, String name, boolean key) {
            if (obj instanceof String) {
                if (Util.isNullOrEmpty((String)obj)) return;
                eElement.setAttribute(name, (String)obj);
            } else if (obj != null) {
                Element kChild = ((SpringPropertiesDialog.IXMLGenerator)obj).toXML(document, null);
                if (kChild != null) {
                    if (key) {
                        Element kElement = document.createElement(name);
                        kElement.appendChild(kChild);
                        eElement.appendChild(kElement);
                    } else {
                        eElement.appendChild(kChild);
                    }
                }
            }
        }
        
        /**
         * Key and value are read the same way, except for how the child element is located.
         */
        public void initFromXML(Element elementNode) {
            key = initFromXML(elementNode, "key", true);
            value = initFromXML(elementNode, "value", false);
        }

        /**
         * An attribute named name wins. Without one, a name-ref attribute becomes a reference
         * object, and failing that the matching child element is converted through
         * SpringObjectFactory. If none of these exists, whatever getAttribute returned is kept.
         * For example, an entry with key="a" and a child ref element gives the String "a" as the
         * key and a RefData value.
         */
        private Object initFromXML(Element elementNode, String name, boolean key) {
            Object value = elementNode.getAttribute(name); 
            if (!elementNode.hasAttribute(name)) {
                String ref = elementNode.getAttribute(name + "-ref");
                if (!Util.isNullOrEmpty(ref)) {
                    value = new SpringPropertiesDialog.RefData(0, ref, false);
                } else {
                    Element valueElement = getChildElement(elementNode, key);
                    if (valueElement != null) {
                        value = SpringObjectFactory.getDialogEditableObject(valueElement);
                    }
                }
            }
            return value;
        }
        
        /**
         * Returns the child {@link Element} holding the key or the value of given entry node.
         * 
         * @param element element node
         * @param key <code>true</code> if key element, else value element
         * @return the child {@link Element} holding the key or the value
         */
        public static Element getChildElement(Element element, boolean key) {
            // A key is the first element inside a key child. A value is the first child element
            // not named key. For an entry with children key (holding value k) and ref, the key
            // element is the value element, and the value element is ref.
            if (key) {
                Element keyNode = SpringTagUtils.getFirstChildElementByTagName(element, "key");
                if (keyNode != null) return getFirstElementChild(keyNode);
                else return null;
            } else {
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child instanceof Element && !"key".equals(child.getNodeName())) {
                        return (Element)child;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Swaps the stack's top control to match the radio choice. layout() is needed for the newly
     * chosen page to be shown, and the field is then passed on to the superclass handler.
     */
    public void dialogFieldChanged(DialogField field) {
        if (field == keyTypeDF) {
            if (keyTypeDF.isSelected(0))
                keyStackLayout.topControl = keyStringComposite;
            else
                keyStackLayout.topControl = keyObjectComposite;
            keyStackComposite.layout();
        } else if (field == valueTypeDF) {
            if (valueTypeDF.isSelected(0))
                valueStackLayout.topControl = valueStringComposite;
            else
                valueStackLayout.topControl = valueObjectComposite;
            valueStackComposite.layout();
        }
        super.dialogFieldChanged(field);
    }

    /**
     * Returns the first Element child, skipping text and comment nodes such as whitespace; returns
     * null when there is none.
     */
    private static Element getFirstElementChild(Element parent) {
        NodeList nodes = parent.getChildNodes();
        for (int i=0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                return (Element)nodes.item(i);
            }
        }
        return null;
    }
}
