/*
 * Builds a wizard page that edits one Spring value (a reference, an idref, a literal value, null,
 * or a list, set, map or props collection), which can be wrapped as a named property or a
 * constructor argument. It also defines the data classes that carry such values and write them
 * back as Spring XML. The page stacks one composite per value kind, and a combo chooses which
 * composite is on top; validation checks only the composite that is showing. Existing data is
 * loaded into the controls by initData once they exist, and getData reads the current controls
 * back into a new data object. Collection entries are edited through nested wizards or dialogs
 * that return these same data classes.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.ibm.sse.model.xml.internal.document.ElementImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.support.ManagedSet;
import org.springframework.ide.eclipse.beans.core.internal.parser.ExtendedBeanDefinitionHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The dialog that handles properties, constructor args, and Map and List
 * collections
 */
@SuppressWarnings("restriction")
public class SpringPropertiesDialog extends NewSpringWizardPage {
	/**
	 * Order matches REF_TYPE through PROP_COLLECTION_TYPE, so the combo's selection index can be
	 * switched on directly against those constants.
	 */
	private static final String[] typeStrings = new String[] { "ref", "idref",
			"value", "null", "list", "set", "map", "props" };

	/**
	 * Indexed by RefData.refType; the chosen string becomes the attribute name on the generated
	 * ref element, e.g. index 0 gives bean="...".
	 */
	private static final String[] refTypeStrings = new String[] { "bean",
			"local", "parent" };

	/**
	 * The idref group offers only the first two kinds, which is why getData scans two buttons for
	 * it and three for plain refs.
	 */
	private static final String[] idRefTypeStrings = new String[] { "bean",
			"local" };

	/**
	 * Value-kind constants, also used as combo indices and as CollectionData.collectionType.
	 */
	public static final int REF_TYPE = 0;

	public static final int IDREF_TYPE = REF_TYPE + 1;

	public static final int VALUE_TYPE = IDREF_TYPE + 1;

	public static final int NULL_TYPE = VALUE_TYPE + 1;

	public static final int LIST_COLLECTION_TYPE = NULL_TYPE + 1;

	public static final int SET_COLLECTION_TYPE = LIST_COLLECTION_TYPE + 1;

	public static final int MAP_COLLECTION_TYPE = SET_COLLECTION_TYPE + 1;

	public static final int PROP_COLLECTION_TYPE = MAP_COLLECTION_TYPE + 1;

	/**
	 * Page modes held in type: a bare value, a value wrapped in a property, or a value wrapped in
	 * a constructor argument.
	 */
	public static final int NORMAL_TYPE = 0;

	public static final int PROPERTY_TYPE = NORMAL_TYPE + 1;

	public static final int CONSTRUCTOR_TYPE = PROPERTY_TYPE + 1;

	private ComboDialogField typeComboDF;

	private Composite stackControl;

	private StackLayout stackLayout;

	private SelectionButtonDialogFieldGroup refTypeDF;

	private StringDialogField referenceDF;

	private Composite refComposite;

	private Composite idRefComposite;

	private SelectionButtonDialogFieldGroup idRefTypeDF;

	private StringDialogField idReferenceDF;

	private Composite valueComposite;

	private StringButtonDialogField valueTypeDF;

	private StringDialogField valueDF;

	private Composite blankComposite;

	private String title, message;

	private ListDialogField listListDF;

	private ListDialogField setListDF;

	private ListDialogField mapListDF;

	private ListDialogField propListDF;

	private Composite listListComposite;

	private Composite setListComposite;

	private Composite mapListComposite;

	private Composite propListComposite;

	/**
	 * Starts as whatever the caller passed (null, a DOM Element or a data object); initData
	 * replaces it with the editable object and then with the inner value it wraps.
	 */
	private Object editData;

	private StringDialogField indexDF;

	private StringButtonDialogField typeDF;

	/**
	 * One of NORMAL_TYPE, PROPERTY_TYPE or CONSTRUCTOR_TYPE; decides which extra fields exist,
	 * what validate checks and how getData wraps its result.
	 */
	private int type;

	private StringDialogField nameDF;

	public SpringPropertiesDialog(IJavaProject javaProject, String title,
			String message, Object editData, int type) {
		super("SpringPropertiesDialog", title, message, javaProject);

		this.editData = editData;
		this.type = type;
		// The wizard image depends on the mode; NORMAL_TYPE leaves the page's default image
		// unchanged.
		if (type == CONSTRUCTOR_TYPE) {
			setImageDescriptor(SpringImages
					.getImageDescriptor(SpringImages.CONSTRUCTOR_ARG_WIZ_ICON));
		} else if (type == PROPERTY_TYPE) {
			setImageDescriptor(SpringImages
					.getImageDescriptor(SpringImages.PROPERTY_WIZ_ICON));
		}
	}

	/**
	 * Lays out a three-column grid: mode-specific fields first, then the type combo, then a stack
	 * holding one composite per value kind. The composites are created in the order of the type
	 * constants, although only propTypeChanged decides which one is shown.
	 */
	public void createControl(Composite parent) {
		Composite control = getDialogControl(parent, 3);

		createConstructorArgArea(control);
		createPropertyArea(control);

		typeComboDF = getComboDialogField(control, "Spring type:",
				SWT.DROP_DOWN | SWT.READ_ONLY, typeStrings, 3);
		typeComboDF.setDialogFieldListener(getAdapter());
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		typeComboDF.getComboControl(control).setLayoutData(gd);

		stackControl = new Composite(control, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		stackControl.setLayoutData(gd);
		stackLayout = new StackLayout();
		stackControl.setLayout(stackLayout);

		// An empty composite shown for the null type, so validate finds none of the checked
		// composites on top and applies no content check.
		blankComposite = new Composite(stackControl, SWT.NONE);

		createRefControl(stackControl);
		createIdRefControl(stackControl);
		createValueControl(stackControl);

		listListDF = createCollectionControl(stackControl, "List elements:");
		listListComposite = getComposite(listListDF);

		setListDF = createCollectionControl(stackControl, "Set elements:");
		setListComposite = getComposite(setListDF);

		mapListDF = createCollectionControl(stackControl, "Map elements:");
		mapListComposite = getComposite(mapListDF);

		propListDF = createCollectionControl(stackControl, "Prop elements:");
		propListComposite = getComposite(propListDF);

		// Selecting the first type gives the combo a defined index before initData, which may
		// replace it with the type of the edited object.
		typeComboDF.selectItem(0);

		initData();
		// Validation runs only after initData, so an edited object that is already complete opens
		// as a finished page.
		setPageComplete(validate().isOK());

		setControl(control);
	}

	/**
	 * indexDF and typeDF are created only in constructor mode; every later use of them is guarded
	 * by the same mode check.
	 */
	private void createConstructorArgArea(Composite parent) {
		if (type != CONSTRUCTOR_TYPE) {
			return;
		}
		indexDF = getStringDialogField(parent, "Index:", 3);

		typeDF = createClassSelection(parent, "Java class:", 3);
		typeDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(typeDF.getTextControl(parent));
	}

	/**
	 * nameDF exists only in property mode, and validate and getData read it only in that mode.
	 */
	private void createPropertyArea(Composite parent) {
		if (type != PROPERTY_TYPE) {
			return;
		}

		nameDF = getStringDialogField(parent, "Name:", 3);
		nameDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(nameDF.getTextControl(parent));
	}

	/**
	 * Order matters: a DOM element is converted to an editable object first, then a property or
	 * constructor wrapper fills its own fields and is unwrapped. Only after that is the inner
	 * value sent to the init method for its kind. An inner value that matches none of the four
	 * kinds leaves the controls at their defaults.
	 */
	private void initData() {
		if (editData == null) {
			return;
		}

		if (editData instanceof Element) {
			editData = SpringObjectFactory
					.getDialogEditableObject((Element) editData);
		}
		if (type == CONSTRUCTOR_TYPE) {
			ConstructorArgData cArgData = (ConstructorArgData) editData;
			indexDF.setText(cArgData.index);
			typeDF.setText(cArgData.type);
			editData = cArgData.data;
		} else if (type == PROPERTY_TYPE) {
			PropertyData propertyData = (PropertyData) editData;
			nameDF.setText(propertyData.name);
			editData = propertyData.data;
		}
		if (editData instanceof NullData) {
			initNullData((NullData) editData);
		} else if (editData instanceof RefData) {
			initRefData((RefData) editData);
		} else if (editData instanceof ValueData) {
			initValueData((ValueData) editData);
		} else if (editData instanceof CollectionData) {
			initCollectionData((CollectionData) editData);
		}
	}

	private static Element getFirstElementChild(Element parent) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				return (Element) nodes.item(i);
			}
		}

		return null;
	}

	/**
	 * Skips elements with the given name, so a property's value element is found even when a
	 * description element comes first; returns null if no other element child exists.
	 */
	private static Element getFirstElementChild(Element parent,
			String exclude) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && !node.getNodeName().equals(exclude)) {
				return (Element) nodes.item(i);
			}
		}

		return null;
	}

	private void initNullData(NullData data) {
		typeComboDF.selectItem(NULL_TYPE);
	}

	/**
	 * The refType index from the data selects the radio button; the same index later becomes the
	 * attribute name through refTypeStrings.
	 */
	private void initRefData(RefData data) {
		if (data.idRef) {
			typeComboDF.selectItem(IDREF_TYPE);
			setSelectedButton(idRefTypeDF, data.refType);
			idReferenceDF.setText(data.bean);
		} else {
			typeComboDF.selectItem(REF_TYPE);
			setSelectedButton(refTypeDF, data.refType);
			referenceDF.setText(data.bean);
		}
	}

	/**
	 * Selecting the combo item by collectionType works because collection constants equal their
	 * combo indices; the matching list field then receives the stored elements.
	 */
	private void initCollectionData(CollectionData data) {
		typeComboDF.selectItem(data.collectionType);
		if (data.collectionType == LIST_COLLECTION_TYPE) {
			listListDF.setElements(data.data);
		} else if (data.collectionType == SET_COLLECTION_TYPE) {
			setListDF.setElements(data.data);
		} else if (data.collectionType == MAP_COLLECTION_TYPE) {
			mapListDF.setElements(data.data);
		} else if (data.collectionType == PROP_COLLECTION_TYPE) {
			propListDF.setElements(data.data);
		}
	}

	private void initValueData(ValueData data) {
		typeComboDF.selectItem(VALUE_TYPE);
		valueTypeDF.setText(data.clazz);
		valueDF.setText(data.value);
	}

	/**
	 * Each list field was created inside its own composite, so its label's parent is that
	 * composite, which propTypeChanged places on top of the stack.
	 */
	private Composite getComposite(ListDialogField listDF) {
		return listDF.getLabelControl(null).getParent();
	}

	/**
	 * Checks the mode field first: an empty property name fails at once. A constructor argument's
	 * class is checked through validateClass and the result is carried in status. The visible
	 * composite is checked next, and any failure there returns a new error in place of status. For
	 * the value kind, the class check on valueTypeDF receives the status so far.
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;
		if (type == PROPERTY_TYPE) {
			if (Util.isNullOrEmpty(nameDF.getText())) {
				return new StatusInfo(IStatus.ERROR, "Property name is empty");
			}
		} else if (type == CONSTRUCTOR_TYPE) {
			status = validateClass(typeDF, true, status);
		}
		// Uses the stack's top control, not the combo index, so it always checks what the user
		// currently sees.
		if (stackLayout.topControl == refComposite) {
			if (Util.isNullOrEmpty(referenceDF.getText())) {
				return new StatusInfo(IStatus.ERROR, "Reference is empty");
			}
		} else if (stackLayout.topControl == idRefComposite) {
			if (Util.isNullOrEmpty(idReferenceDF.getText())) {
				return new StatusInfo(IStatus.ERROR, "Reference is empty");
			}
		} else if (stackLayout.topControl == valueComposite) {
			if (Util.isNullOrEmpty(valueDF.getText())) {
				return new StatusInfo(IStatus.ERROR, "Value is empty");
			}
			status = validateClass(valueTypeDF, true, status);
		} else if (stackLayout.topControl == listListComposite) {
			if (listListDF.getElements().isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "List is empty");
			}
		} else if (stackLayout.topControl == setListComposite) {
			if (setListDF.getElements().isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "Set is empty");
			}
		} else if (stackLayout.topControl == mapListComposite) {
			if (mapListDF.getElements().isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "Map is empty");
			}
		} else if (stackLayout.topControl == propListComposite) {
			if (propListDF.getElements().isEmpty()) {
				return new StatusInfo(IStatus.ERROR, "Prop list is empty");
			}
		}
		return status;
	}

	/**
	 * Four columns here against three elsewhere, because the ref radio group has three buttons
	 * plus its label.
	 */
	private void createRefControl(Composite stackControl) {
		refComposite = new Composite(stackControl, SWT.NONE);
		refComposite.setLayout(new GridLayout(4, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		refComposite.setLayoutData(gd);

		// reference type
		refTypeDF = getSelectionButtonDialogFieldGroup(refComposite,
				"Reference type:", refTypeStrings, SWT.RADIO, 4);

		referenceDF = getStringDialogField(refComposite, "Reference:", 4);
		referenceDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(referenceDF
				.getTextControl(refComposite));
	}

	private void createIdRefControl(Composite stackControl) {
		idRefComposite = new Composite(stackControl, SWT.NONE);
		idRefComposite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		idRefComposite.setLayoutData(gd);

		// reference type
		idRefTypeDF = getSelectionButtonDialogFieldGroup(idRefComposite,
				"Reference type:", idRefTypeStrings, SWT.RADIO, 3);

		idReferenceDF = getStringDialogField(idRefComposite, "Reference:", 3);
		idReferenceDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(idReferenceDF
				.getTextControl(idRefComposite));
	}

	private void createValueControl(Composite stackControl) {
		valueComposite = new Composite(stackControl, SWT.NONE);
		valueComposite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		valueComposite.setLayoutData(gd);

		valueTypeDF = createClassSelection(valueComposite, "Type:", 3);

		LayoutUtil.setHorizontalGrabbing(valueTypeDF
				.getTextControl(valueComposite));

		// The Browse button of the value type field opens a class chooser that fills valueTypeDF.
		valueTypeDF.getChangeControl(valueComposite).addSelectionListener(
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						selectClass(valueTypeDF, "Value type selection",
								"Select value type");
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
		valueTypeDF.setDialogFieldListener(getAdapter());

		valueDF = getStringDialogField(valueComposite, "Value:", 3);
		valueDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(valueDF.getTextControl(valueComposite));
	}

	/**
	 * Builds a composite with a list field whose adapter sends button presses to
	 * collectionControlButtonPressed. The adapter also keeps button 1 (edit) enabled only when the
	 * first selected element passes isEditableData. The field listener makes every list change
	 * revalidate the page.
	 */
	private ListDialogField createCollectionControl(Composite stackControl,
			String label) {
		Composite collectionComposite = new Composite(stackControl, SWT.NONE);
		collectionComposite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		collectionComposite.setLayoutData(gd);

		ListDialogField listDF = getListDialogField(collectionComposite, label,
				new LabelProvider(), 3, new IListAdapter() {
					public void customButtonPressed(ListDialogField field,
							int index) {
						collectionControlButtonPressed(field, index);
					}

					public void selectionChanged(ListDialogField field) {
						List selectedElements = field.getSelectedElements();
						if (selectedElements.isEmpty()) {
							field.enableButton(1, false);
						} else {
							Object selectedElement = selectedElements.get(0);
							if (NewSpringWizardPage
									.isEditableData(selectedElement)) {
								field.enableButton(1, true);
							} else {
								field.enableButton(1, false);
							}
						}
					}

					public void doubleClicked(ListDialogField field) {
					}
				});
		listDF.setDialogFieldListener(getAdapter());
		return listDF;
	}

	/**
	 * Maps the combo index to its composite; stackControl.layout() is needed for a StackLayout to
	 * show the new top control. An index outside the eight constants leaves the previous composite
	 * showing.
	 */
	private void propTypeChanged() {
		switch (typeComboDF.getSelectionIndex()) {
		case REF_TYPE:
			stackLayout.topControl = refComposite;
			break;
		case IDREF_TYPE:
			stackLayout.topControl = idRefComposite;
			break;
		case VALUE_TYPE:
			stackLayout.topControl = valueComposite;
			break;
		case NULL_TYPE:
			stackLayout.topControl = blankComposite;
			break;
		case LIST_COLLECTION_TYPE:
			stackLayout.topControl = listListComposite;
			break;
		case SET_COLLECTION_TYPE:
			stackLayout.topControl = setListComposite;
			break;
		case MAP_COLLECTION_TYPE:
			stackLayout.topControl = mapListComposite;
			break;
		case PROP_COLLECTION_TYPE:
			stackLayout.topControl = propListComposite;
			break;
		}
		stackControl.layout();
	}

	/**
	 * Only the constructor type field's button is handled here; the value type's button has its
	 * own listener set in createValueControl.
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		if (field == typeDF) {
			selectClass((StringButtonDialogField) field,
					"Constructor type selection", "Select constructor type");
		}
	}

	/**
	 * Button 0 adds and button 1 edits for lists and sets. For maps and props, any index other
	 * than 0 is treated as edit.
	 */
	private void collectionControlButtonPressed(DialogField field, int index) {
		if (field == listListDF) {
			if (index == 0) {
				addListOrSetElement("New List Item", "List Wizard",
						"Add a new list item", (ListDialogField) field, false);
			} else if (index == 1) {
				addListOrSetElement("Edit List Item", "List Wizard",
						"Edit list item", (ListDialogField) field, true);
			}
		} else if (field == setListDF) {
			if (index == 0) {
				addListOrSetElement("New Set Item", "Set Wizard",
						"Add a new set item", (ListDialogField) field, false);
			} else if (index == 1) {
				addListOrSetElement("Edit Set Item", "Set Wizard",
						"Edit set item", (ListDialogField) field, true);
			}
		} else if (field == mapListDF) {
			if (index == 0) {
				addMapElement("New Map Entry", "Add a new map entry",
						(ListDialogField) field, false);
			} else {
				addMapElement("Edit Map Entry", "Edit map entry",
						(ListDialogField) field, true);
			}
		} else if (field == propListDF) {
			if (index == 0) {
				addPropElement("New Prop", "Add a new prop",
						(ListDialogField) field, false);
			} else {
				addPropElement("Edit Prop", "Edit prop",
						(ListDialogField) field, true);
			}
		}
	}

	/**
	 * Opens a nested properties wizard in NORMAL_TYPE mode so it returns a bare value with no
	 * property wrapper. In edit mode the selected element is passed in as the data to edit. With
	 * no selection nothing opens, and when the wizard yields no data the list is left unchanged.
	 */
	private void addListOrSetElement(String title, String windowTitle,
			String message, ListDialogField field, boolean edit) {
		Object selectedElement = null;
		if (edit) {
			selectedElement = getSelectedElement(field);
			if (selectedElement == null) {
				return;
			}
		}
		SpringPropertiesWizard wizard = new SpringPropertiesWizard(javaProject,
				title, windowTitle, message, selectedElement,
				SpringPropertiesDialog.NORMAL_TYPE);

		WizardUtil.launchWizard(wizard);
		Object data = wizard.getData();
		if (data != null) {
			if (!edit) {
				field.addElement(data);
			} else {
				// Replacing rather than removing and adding keeps the edited item at its position
				// in the list.
				field.replaceElement(selectedElement, wizard.getData());
			}
		}
	}

	/**
	 * The map dialog receives this page and, when editing, the selected entry cast to MapData; the
	 * list changes only when the dialog closes with OK.
	 */
	private void addMapElement(String title, String message,
			ListDialogField field, boolean edit) {
		Object selectedElement = null;
		if (edit) {
			selectedElement = getSelectedElement(field);
			if (selectedElement == null) {
				return;
			}
		}
		SpringMapDialog dialog = new SpringMapDialog(getShell(), title,
				message, this, (SpringMapDialog.MapData) selectedElement);
		if (dialog.open() == Window.OK) {
			if (!edit) {
				field.addElement(dialog.getData());
			} else {
				field.replaceElement(selectedElement, dialog.getData());
			}
		}
	}

	/**
	 * Same flow as addMapElement, but the selected element is cast to PropData and a props dialog
	 * is used.
	 */
	private void addPropElement(String title, String message,
			ListDialogField field, boolean edit) {
		Object selectedElement = null;
		if (edit) {
			selectedElement = getSelectedElement(field);
			if (selectedElement == null) {
				return;
			}
		}
		SpringPropsDialog dialog = new SpringPropsDialog(getShell(), title,
				message, this, (SpringPropsDialog.PropData) selectedElement);
		if (dialog.open() == Window.OK) {
			if (!edit) {
				field.addElement(dialog.getData());
			} else {
				field.replaceElement(selectedElement, dialog.getData());
			}
		}
	}

	/**
	 * Objects that generate XML, generally to insert into the Spring XML file.
	 * Most of the provided implementations also create data structures that can
	 * be rendered in the UI.
	 */
	public interface IXMLGenerator {
		/**
		 * Creates XML for the object
		 * 
		 * @param document
		 *            The document object that will contain the XML
		 * @param parent
		 *            The parent XML element. Can be useful for extracting some
		 *            part of the parent for inclusion in the XML of this object.
		 */
		public Element toXML(Document document, Element parent);
	}

	/**
	 * Gives list views two column strings for a data object: its Spring element kind and a short
	 * text for its value.
	 */
	public interface IColumnLabelProvider {

		/**
		 * @return The Spring type (e.g. ref)
		 */
		public String getSpringType();

		/**
		 * @return The Spring value (e.g. <ClassName> Foo)
		 */
		public String getValue();
	}

	/**
	 * Simple "null" value
	 */
	public static class NullData implements IXMLGenerator, IColumnLabelProvider {
		/**
		 * Marks the element as an empty tag when the document's element class supports it, so it
		 * is written as a self-closing null element.
		 */
		public Element toXML(Document document, Element parent) {
			Element element = document.createElement("null");
			if( element instanceof ElementImpl) {
				((ElementImpl)element).setEmptyTag(true);
			}
			return element;
		}

		public String toString() {
			return "null";
		}

		public String getSpringType() {
			return toString();
		}

		public String getValue() {
			return "";
		}

	}

	/**
	 * Implementation of XML generator for a Spring property
	 */
	public static class PropertyData implements IXMLGenerator {
		/**
		 * Property name, written as the name attribute.
		 */
		protected String name;
		/**
		 * Optional description element kept from the source XML and appended before the value
		 * element when the XML is written again.
		 */
		protected Element description;
		/**
		 * The property's value; toString and toXML call it directly, so it must be set before
		 * either is used.
		 */
		protected IXMLGenerator data;

		public PropertyData(){
		}
		
		public PropertyData(String name, IXMLGenerator data) {
			this.name = name;
			this.data = data;
		}

		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Name: ");
			buffer.append(name);
			buffer.append(" ");
			buffer.append(data.toString());
			return buffer.toString();
		}

		/**
		 * Produces a property element holding the name attribute, the optional description and the
		 * value's own XML; the property element is passed as parent to the value's generator.
		 */
		public Element toXML(Document document, Element parent) {
			Element pElement = document.createElement("property");
			NewSpringWizardPage.addAttribute(pElement, "name", name);
			if (description != null) {
				pElement.appendChild(description);
			}
			pElement.appendChild(data.toXML(document, pElement));
			return pElement;
		}

		/**
		 * Precedence is a ref attribute, then a value attribute, then the first element child
		 * other than description. A ref attribute becomes a plain ref of kind bean, and a value
		 * attribute becomes a value with an empty class. The description element is looked up
		 * separately, so it is kept whichever branch fills data.
		 */
		protected void initDataAndDescription(Element elementNode) {
			String ref = elementNode.getAttribute("ref");
			if (elementNode.hasAttribute("ref")) {
				data = new RefData(REF_TYPE, ref, false);
			} else {
				String value = elementNode.getAttribute("value");
				if (elementNode.hasAttribute("value")) {
					data = new ValueData("", value);
				} else {
					data = (IXMLGenerator)SpringObjectFactory
							.getDialogEditableObject(getFirstElementChild(
									elementNode, "description"));
				}
			}
			description = SpringTagUtils.getFirstChildElementByTagName(
					elementNode, "description");
		}
		
		public void initFromXML(Element elementNode) {
			this.name = getStringAttribute(elementNode, "name");
			initDataAndDescription(elementNode);
		}
	}

	/**
	 * Reuses PropertyData's value and description handling, adding index and type attributes in
	 * place of a name.
	 */
	public static class ConstructorArgData extends PropertyData implements
			IXMLGenerator {
		public String index;

		public String type;

		public ConstructorArgData(){
			super();
		}
		
		public ConstructorArgData(String index, String type, IXMLGenerator data) {
			this.index = index;
			this.type = type;
			this.data = data;
		}

		/**
		 * Index and type appear only when non-empty; for example, index "0" with no type and a ref
		 * value gives "Index: 0 ref: bean <dao>".
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			if (!Util.isNullOrEmpty(index)) {
				buffer.append("Index: ");
				buffer.append(index);
				buffer.append(" ");
			}
			if (!Util.isNullOrEmpty(type)) {
				buffer.append("Type: ");
				buffer.append(type);
				buffer.append(" ");
			}
			buffer.append(data.toString());
			return buffer.toString();
		}

		public Element toXML(Document document, Element parent) {
			Element caElement = document.createElement("constructor-arg");
			NewSpringWizardPage.addAttribute(caElement, "index", index);
			NewSpringWizardPage.addAttribute(caElement, "type", type);

			if (description != null) {
				caElement.appendChild(description);
			}
			caElement.appendChild(data.toXML(document, caElement));
			return caElement;
		}

		public void initFromXML(Element elementNode) {
			index = getStringAttribute(elementNode, "index");
			type = getStringAttribute(elementNode, "type");
			initDataAndDescription(elementNode);
		}
	}

	/**
	 * A ref or idref value: refType indexes refTypeStrings to pick the attribute name, and idRef
	 * picks the element name.
	 */
	public static class RefData implements IXMLGenerator, IColumnLabelProvider {
		private int refType;

		protected String bean;

		public boolean idRef;

		public RefData(){
		}
		
		public RefData(int refType, String bean, boolean idRef) {
			this.refType = refType;
			this.bean = bean;
			this.idRef = idRef;
		}

		/**
		 * For example, refType 0, bean "dao" and idRef false give "ref: bean <dao>".
		 */
		public String toString() {
			StringBuffer str = new StringBuffer(idRef ? "idref: " : "ref: ");

			str.append(refTypeStrings[refType]);
			str.append(" <");
			str.append(bean);
			str.append(">");

			return str.toString();
		}

		public Element toXML(Document document, Element parent) {
			String name = idRef ? "idref" : "ref";
			Element element = document.createElement(name);
			String refTypeStr = refTypeStrings[refType];
			NewSpringWizardPage.addAttribute(element, refTypeStr, bean);
			return element;
		}

		/**
		 * Checks the attributes in the order bean, parent, local, and the first non-empty one
		 * supplies the bean name. Each branch sets refType to a constant whose numeric value
		 * indexes refTypeStrings. A missing bean name is stored as an empty string so toString and
		 * toXML never print null.
		 */
		public void initFromXML(Element element) {
			idRef = "idref".equals(element.getNodeName());
			
			String beanV = element.getAttribute("bean");
			if (Util.isNullOrEmpty(beanV)) {
				String parent = element.getAttribute("parent");
				if (Util.isNullOrEmpty(parent)) {
					String local = element.getAttribute("local");
					refType = IDREF_TYPE;
					this.bean = local;
				} else {
					refType = idRef ? IDREF_TYPE : VALUE_TYPE;
					bean = parent;
				}
			} else {
				refType = REF_TYPE;
				bean = beanV;
			}
			if (this.bean == null) {
				this.bean = "";
			}
		}

		public String getSpringType() {
			return idRef ? "idref" : "ref";
		}

		public String getValue() {
			return new StringBuffer(refTypeStrings[refType])
					.append(" <").append(bean).append(">").toString();
		}
	}

	/**
	 * A literal value with an optional class name, written as a value element with a type
	 * attribute and text content.
	 */
	public static class ValueData implements IXMLGenerator, IColumnLabelProvider {
		private String clazz;

		protected String value;

		public ValueData(){
		}
		
		public ValueData(String clazz, String value) {
			this.clazz = clazz;
			this.value = value;
		}

		public String toString() {
			StringBuffer str = new StringBuffer("value: ");
			return str.append(getValue()).toString();
		}

		public Element toXML(Document document, Element parent) {
			Element element = document.createElement("value");
			NewSpringWizardPage.addAttribute(element, "type", clazz);
			element.appendChild(document.createTextNode(value));
			return element;
		}

		/**
		 * Takes the class name from the typed value's target type and trims the text value.
		 */
		public void initFromObject(TypedStringValue tValue) {
			this.clazz = tValue.getTargetType().getName();
			this.value = tValue.getValue().trim();
		}

		public void initFromXML(Element element) {
			clazz = getStringAttribute(element, "type");
			value = getStringValue(element);
		}

		public String getSpringType() {
			return "value";
		}

		/**
		 * The class name is shown in angle brackets only when present: class "java.lang.Integer"
		 * and value "5" give "<java.lang.Integer> 5", while an empty class gives just "5".
		 */
		public String getValue() {
			StringBuffer str = new StringBuffer();
			if (!Util.isNullOrEmpty(clazz)) {
				str.append("<");
				str.append(clazz);
				str.append("> ");
			}
			str.append(value);

			return str.toString();
		}
	}

	/**
	 * Holds the entries of a list, set, map or props element; collectionType selects the element
	 * name through collectionTypeToString.
	 */
	public static class CollectionData implements IXMLGenerator, IColumnLabelProvider {
		public int collectionType;

		protected List data = new ArrayList();

		public CollectionData(){
		}
		
		public CollectionData(int type, List data) {
			this.collectionType = type;
			this.data = data;
		}

		/**
		 * Builds the kind name plus ": " and then " size = n", so a list with 3 entries gives
		 * "list:  size = 3", with two spaces.
		 */
		public String toString() {
			String str = null;
			str = new StringBuffer(
					String.valueOf(collectionTypeToString(collectionType)))
					.append(": ").toString();
			str = new StringBuffer(String.valueOf(str)).append(" size = ")
					.append(data.size()).toString();
			return str;
		}

		/**
		 * Each entry writes its own XML, and entries that return null are skipped; the entries
		 * receive this method's parent rather than the new collection element.
		 */
		public Element toXML(Document document, Element parent) {
			String name = collectionTypeToString(collectionType);
			Element element = document.createElement(name);

			Iterator iter = data.iterator();
			while (iter.hasNext()) {
				IXMLGenerator generator = (IXMLGenerator) iter.next();
				Element gElement = generator.toXML(document, parent);
				if (gElement != null) {
					element.appendChild(gElement);
				}
			}
			return element;
		}

		/**
		 * The i-th entry of the Spring object is paired with the i-th element child of
		 * collectionElement, so both must be in the same order. Any object that is not a managed
		 * list, set or map is cast to Properties. For maps and props the entries are Map.Entry
		 * objects.
		 */
		@SuppressWarnings("rawtypes")
		public void initFromObject(Object object, Element collectionElement) {
			Iterator iter;
			if (object instanceof ManagedList) {
				this.collectionType = SpringPropertiesDialog.LIST_COLLECTION_TYPE;
				iter = ((ManagedList) object).iterator();

			} else if (object instanceof ManagedSet) {
				this.collectionType = SpringPropertiesDialog.SET_COLLECTION_TYPE;
				iter = ((ManagedSet) object).iterator();

			} else if (object instanceof ManagedMap) {
				this.collectionType = MAP_COLLECTION_TYPE;
				iter = ((ManagedMap) object).entrySet().iterator();

			} else {
				this.collectionType = PROP_COLLECTION_TYPE;
				iter = ((Properties) object).entrySet().iterator();
			}
			int i = 0;
			while (iter.hasNext()) {
				this.data.add(SpringObjectFactory
						.getDialogEditableObject(iter.next(), SpringPropertiesDialog
								.getChildElement(collectionElement, i)));
				i++;
			}
		}

		/**
		 * Any element name other than list, set or map is treated as props. Text and comment nodes
		 * are skipped, so only element children become entries.
		 */
		public void initFromXML(Element element) {
			String type = element.getNodeName();
			if ("list".equals(type)) {
				this.collectionType = SpringPropertiesDialog.LIST_COLLECTION_TYPE;
			} else if ("set".equals(type)) {
				this.collectionType = SpringPropertiesDialog.SET_COLLECTION_TYPE;
			} else if ("map".equals(type)) {
				this.collectionType = MAP_COLLECTION_TYPE;
			} else {
				this.collectionType = PROP_COLLECTION_TYPE;
			}

			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child instanceof Element) {
					this.data.add(SpringObjectFactory
							.getDialogEditableObject((Element) child));
				}
			}
		}

		public String getSpringType() {
			return collectionTypeToString(collectionType);
		}

		public String getValue() {
			return new StringBuffer("size = ").append(data.size()).toString();
		}
	}

	/**
	 * Wraps an element that has no editable form, so it can be shown in lists and written back
	 * as-is.
	 */
	public static class UnknownData implements IXMLGenerator, IColumnLabelProvider {
		private Element element;

		public UnknownData(Element element) {
			this.element = element;
		}

		public String toString() {
			return new StringBuffer("Unknown: ").append(element.toString())
					.toString();
		}

		/**
		 * Returns the wrapped element itself and ignores document and parent.
		 */
		public Element toXML(Document document, Element parent) {
			return element;
		}

		public String getSpringType() {
			return "unknown";
		}

		public String getValue() {
			return element.toString();
		}
	}

	/**
	 * An inner bean shown from its bean definition holder when there is one, otherwise from its id
	 * attribute; its XML is the original element.
	 */
	public static class InnerBeanData implements IXMLGenerator, IColumnLabelProvider {
		ExtendedBeanDefinitionHolder defHolder;

		private Element element;

		public InnerBeanData(Element element) {
			this.element = element;
		}

		public InnerBeanData(ExtendedBeanDefinitionHolder holder, Element element) {
			this.defHolder = holder;
			this.element = element;
		}

		public Element toXML(Document document, Element parent) {
			return element;
		}

		public String toString() {
			if (defHolder == null) {
				return new StringBuffer("bean: id = ").append(
						element.getAttribute("id")).toString();
			} else {
				return defHolder.toString();
			}
		}

		public String getSpringType() {
			return "bean";
		}

		public String getValue() {
			if (defHolder == null) {
				return new StringBuffer("id = ").append(
						element.getAttribute("id")).toString();
			} else {
				return defHolder.toString();
			}
		}
	}

	/**
	 * Counts only element children, so for children [text, <a>, text, <b>] index 1 returns <b>;
	 * returns null when there are fewer elements than index + 1.
	 */
	private static Element getChildElement(Element parent, int index) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0, count = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				if (count == index) {
					return (Element) node;
				} else {
					count++;
				}
			}
		}

		return null;
	}

	/**
	 * Maps collection constants to Spring element names; any other value gives an empty string.
	 */
	private static String collectionTypeToString(int collectionType) {
		switch (collectionType) {
		case LIST_COLLECTION_TYPE:
			return "list";
		case SET_COLLECTION_TYPE:
			return "set";
		case MAP_COLLECTION_TYPE:
			return "map";
		case PROP_COLLECTION_TYPE:
			return "props";
		}
		return "";
	}

	/**
	 * The combo index chooses which controls are read into a new value object, and the mode then
	 * decides how it is wrapped. For example, property mode with name "foo" and value "42" gives a
	 * PropertyData named "foo" that holds a ValueData for "42". If no case matches, data stays
	 * null and is still wrapped.
	 */
	public IXMLGenerator getData() {
		IXMLGenerator data = null;
		switch (typeComboDF.getSelectionIndex()) {
		case REF_TYPE:
			data = new RefData(getSelectedButton(refTypeDF, 3), referenceDF
					.getText(), false);
			break;
		case IDREF_TYPE:
			data = new RefData(getSelectedButton(idRefTypeDF, 2), idReferenceDF
					.getText(), true);
			break;
		case VALUE_TYPE:
			data = new ValueData(valueTypeDF.getText(), valueDF.getText());
			break;
		case NULL_TYPE:
			data = new NullData();
			break;
		case LIST_COLLECTION_TYPE:
			data = new CollectionData(LIST_COLLECTION_TYPE,
					getCollectionData(listListDF));
			break;
		case SET_COLLECTION_TYPE:
			data = new CollectionData(SET_COLLECTION_TYPE,
					getCollectionData(setListDF));
			break;
		case MAP_COLLECTION_TYPE:
			data = new CollectionData(MAP_COLLECTION_TYPE,
					getCollectionData(mapListDF));
			break;
		case PROP_COLLECTION_TYPE:
			data = new CollectionData(PROP_COLLECTION_TYPE,
					getCollectionData(propListDF));
			break;
		}
		if (type == NORMAL_TYPE) {
			return data;
		} else if (type == PROPERTY_TYPE) {
			return new PropertyData(nameDF.getText(), data);
		}
		return new ConstructorArgData(indexDF.getText(), typeDF.getText(), data);
	}

	/**
	 * Returns the index of the first selected button among the first nButtons, or 0 when none is
	 * selected.
	 */
	private int getSelectedButton(SelectionButtonDialogFieldGroup selGroup,
			int nButtons) {
		for (int i = 0; i < nButtons; i++) {
			if (selGroup.isSelected(i)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Clears button 0 before selecting the requested one, so a group that starts with its first
	 * button selected ends with only the requested button on; for button 0 the second call turns
	 * it back on.
	 */
	private void setSelectedButton(SelectionButtonDialogFieldGroup selGroup,
			int button) {
		selGroup.setSelection(0, false);
		selGroup.setSelection(button, true);
	}

	/**
	 * Copies the field's elements into a new list, so the returned CollectionData does not hold
	 * the field's own list.
	 */
	private List getCollectionData(ListDialogField listDF) {
		List listData = new ArrayList();
		Iterator iter = listDF.getElements().iterator();
		while (iter.hasNext()) {
			listData.add(iter.next());
		}
		return listData;
	}

	@Override
	protected void dialogFieldChanged(DialogField field) {
		// The stack is switched before validating so validate sees the composite for the newly
		// chosen type.
		if (field == typeComboDF) {
			propTypeChanged();
		}
		updateStatus(validate());
	}
}
