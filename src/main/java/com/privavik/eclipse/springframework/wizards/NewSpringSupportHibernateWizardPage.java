/*
 * Asks whether to create a Spring local session factory bean that points at the project's
 * Hibernate config, and if so which Spring config file and bean id to use. A checkbox enables the
 * other two fields, and each field change re-validates, where an empty id is an error only while
 * the box is ticked. The combo is made in the constructor, so setSpringConfigItems works at any
 * time; the checkbox and id field exist only after createControl. The creation wizard reads the
 * three values when finishing.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewSpringSupportHibernateWizardPage extends NewCoreWizardPage {

	private static final String PAGE_NAME = "NewSpringSupportConfigWizardPage"; //$NON-NLS-1$

	private SelectionButtonDialogField createRefDF;
	private ComboDialogField springConfigDF;
	private StringDialogField sessionFactoryDF;
	
	public NewSpringSupportHibernateWizardPage() {
		super(PAGE_NAME);
		setTitle("Hibernate Tools for Spring Configuration Support");
		setMessage("Specify Hibernate configuration details");
		// Built here rather than in createControl so setSpringConfigItems has a combo to fill
		// before the page's controls exist.
		this.springConfigDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
	}
	
	protected void dialogFieldControlPressed(DialogField field) {
	}
	
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener#dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
	 */
	protected void dialogFieldChanged(DialogField field) {
		if (this.createRefDF == field) {
			// Ticking or clearing the checkbox enables or disables the config combo and id field
			// together.
			boolean enabled = this.createRefDF.isSelected();
			this.springConfigDF.setEnabled(enabled);
			this.sessionFactoryDF.setEnabled(enabled);
		}
		// Runs for every field change, so the status follows each keystroke in the id field.
		updateStatus(validate());
	}
	
	protected void dialogFieldListSelectionChanged(DialogField field) {
	}
	
	protected void dialogFieldDoubleClicked(DialogField field) {
	}
	
	public void createControl(Composite parent) {

		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		composite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		Composite lComposite = new Composite(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		lComposite.setLayoutData(gd);
		gl = new GridLayout(2, false);
		lComposite.setLayout(gl);

		this.createRefDF = new SelectionButtonDialogField(SWT.CHECK);
		this.createRefDF.doFillIntoGrid(lComposite,1);
		// The adapter routes checkbox changes to dialogFieldChanged, which keeps the other fields'
		// enabled state in step.
		this.createRefDF.setDialogFieldListener(getAdapter());
		Label label = new Label(lComposite, SWT.NONE);
		label.setText("Create Spring LocalSessionFactory that references\n"+
						"the hibernate config using a configLocation property?");

		this.springConfigDF.setLabelText("Spring Config:");
		this.springConfigDF.doFillIntoGrid(composite, 2);
		this.sessionFactoryDF = new StringDialogField();
		this.sessionFactoryDF.setLabelText("SessionFactory id:");
		this.sessionFactoryDF.doFillIntoGrid(composite, 2);
		this.sessionFactoryDF.setDialogFieldListener(getAdapter());
		// Ticked by default, so the initial validation below sees an empty id and reports
		// "SessionFactory id is empty".
		this.createRefDF.setSelection(true);
		updateStatus(validate(), true);

		setControl(composite);
	}

	protected IStatus validate() {
		IStatus status = OK_STATUS;
		// Only a ticked checkbox makes the id required; with it cleared the page is OK whatever
		// the id holds.
		if (this.createRefDF.isSelected() &&
				Util.isNullOrEmpty(this.sessionFactoryDF.getText())) {
			return new StatusInfo(IStatus.ERROR, "SessionFactory id is empty");
		}
		return status;
	}

	public void setSpringConfigItems(String[] items) {
		// Items are replaced and the first selected only when they differ, so repeat calls with
		// the same array keep the user's choice.
		if (this.springConfigDF == null || areSameItems(items)) {
			return;
		}
		this.springConfigDF.setItems(items);
		this.springConfigDF.selectItem(0);
	}

	private boolean areSameItems(String[] items){
		String[] curItems = this.springConfigDF.getItems();
		// Element-wise comparison: {"a.xml"} against {"a.xml","b.xml"} fails on length, and the
		// same length with one different name fails in the loop.
		if(curItems.length != items.length){
			return false;
		}
		if(curItems.length == items.length){
			for(int i=0; i<items.length; i++){
				if(!curItems[i].equals(items[i])){
					return false;
				}
			}
			return true;
		}
		return true;
	}

	public boolean createSessionFactory() {
		// Returns false before createControl has made the checkbox, or when it is cleared.
		if (this.createRefDF == null || !this.createRefDF.isSelected()) {
			return false;
		}
		return true;
	}

	public String getConfigFile() {
		// The selected combo text; the creation wizard resolves it as a file path inside the
		// project.
		return this.springConfigDF.getText();
	}

	public String getSessionFactoryId() {
		return this.sessionFactoryDF.getText();
	}
}
