/*
 * Edits one Spring "prop" entry, a key and a value, in a dialog, and carries the pair to and from
 * XML through the nested PropData. createDialogArea builds both text fields through the wizard
 * page and then copies any given PropData into them. getData reads the fields back into a new
 * PropData, and validate reports an error when either field is empty. PropData writes a "prop"
 * element whose key goes through addAttribute and whose value is its text child, and initFromXML
 * reads them back.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.ibm.sse.model.xml.internal.document.TextImpl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpringPropsDialog extends SpringCommonDialog implements IDialogFieldListener {

	private static final String WINDOW_TITLE = "Prop Wizard";
	
	private StringDialogField keyDF;
	private StringDialogField valueDF;
	private String title; 
	private String message;
	private NewSpringWizardPage springWizardPage;
	
	/**
	 * The pair being edited, or null for a new entry; when null, initData writes nothing into the
	 * fields.
	 */
	private PropData editData;
	
	public SpringPropsDialog(Shell parentShell, String title, String message, NewSpringWizardPage springWizardPage, PropData editData) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.springWizardPage = springWizardPage;
		this.editData = editData;
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle(title);
		setMessage(message);
		getShell().setText(WINDOW_TITLE);
		
		Composite control = new Composite(parent,SWT.NONE);
		control.setLayout(new GridLayout(2,false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(gd);
		
//		Key field
		keyDF = springWizardPage.getStringDialogField(control, "Key:", 2);
		// Only the key field is set to grab extra horizontal space in the two-column grid.
		LayoutUtil.setHorizontalGrabbing(keyDF.getTextControl(control));
		keyDF.setDialogFieldListener(this);
		
//		Value field
		valueDF = springWizardPage.getStringDialogField(control, "Value:", 2);
		valueDF.setDialogFieldListener(this);
		
		// Must run after both fields exist, since initData writes into keyDF and valueDF.
		initData();
		return control;
	}
	
	private void initData() {
		if(editData == null)
			return;
		keyDF.setText(editData.key);
		valueDF.setText(editData.value);
	}

	/**
	 * Builds a new PropData from the current field text on each call, so a later edit in the
	 * dialog does not alter a pair returned earlier.
	 */
	public Object getData() {
		return new PropData(keyDF.getText(), valueDF.getText());
	}
	
	public static class PropData implements SpringPropertiesDialog.IXMLGenerator {
		
		protected String key;
		protected String value;
		
		public PropData() {
			
		}
		
		public PropData(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		public String toString() {
			// For key "a" and value "b" this yields "prop: a = b"; a null part prints as "null".
			StringBuffer buffer = new StringBuffer("prop: ");
			buffer.append(key);
			buffer.append(" = ");
			buffer.append(value);
			return buffer.toString();
		}

		/**
		 * The value becomes the element's only text child; the element is returned to the caller
		 * rather than appended to parentNode here.
		 */
		public Element toXML(Document document, Element parentNode) {
			Element element = document.createElement("prop");
			NewSpringBeanWizardPage.addAttribute(element,"key",key);
			element.appendChild(document.createTextNode(value));
			return element;
		}

		/**
		 * Reverses toXML: the key comes from the "key" attribute and the value from the first
		 * child's text, with missing parts read as "".
		 */
		public void initFromXML(Element elementNode) {
			key = getStringAttribute(elementNode, "key");
			value = getStringValue(elementNode);
		}
		
		protected static String getStringAttribute(Element elementNode, String attributeName) {
			// A DOM getAttribute gives "" for an absent attribute, and the null check maps a null
			// result to "" as well.
			String nullSafeValue = elementNode.getAttribute(attributeName);
			if(nullSafeValue == null)
				return "";
			return nullSafeValue;
		}
		
		protected static String getStringValue(Element elementNode) {
			// Only a first child of class TextImpl counts; no child or any other first child gives
			// "". Text " x " is returned as "x".
			Node node = elementNode.getFirstChild();
			if(! (node instanceof TextImpl))
				return "";
				
			String nullSafeValue = node.getNodeValue();
			if(nullSafeValue == null)
				return "";
			return nullSafeValue.trim();
		}
	}
	
	/**
	 * The key is checked first, so with both fields empty only "Key is empty" is reported.
	 */
	protected IStatus validate() {
		IStatus status = NewCoreWizardPage.OK_STATUS;
		if(Util.isNullOrEmpty(keyDF.getText()))
			status = new StatusInfo(IStatus.ERROR, "Key is empty");
		else if(Util.isNullOrEmpty(valueDF.getText()))
			status = new StatusInfo(IStatus.ERROR, "Value is empty");
		return status;
	}
}
