/*
 * Modal dialog that edits one configuration property. It has two text fields, Property and Value,
 * prefilled from the constructor arguments. OK is enabled only while the key field holds non-blank
 * text. Pressing OK stores the trimmed key and the value exactly as typed, and the getters return
 * them afterwards.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Hibernate configuration properties section.
 */
public class PropertiesSectionPart {

    /**
     * Edits one Hibernate configuration property (name and value).
     */
    public static class PropertyDialog extends TitleAreaDialog {

        /**
         * These hold the initial values until OK is pressed and the entered ones after that; after
         * Cancel the getters still return the initial values.
         */
        private String key;
        private String value;
        private Text keyText;
        private Text valueText;

        public PropertyDialog(Shell parent, String key, String value) {
            super(parent);
            this.key = key;
            this.value = value;
        }

        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            Composite composite = new Composite(area, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));
            keyText = createField(composite, "Property:", key);
            valueText = createField(composite, "Value:", value);
            // Only the key field drives the OK state, so an empty value is accepted.
            keyText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateOK();
                }
            });
            return area;
        }

        private Text createField(Composite parent, String label, String initial) {
            new Label(parent, SWT.NONE).setText(label);
            Text text = new Text(parent, SWT.BORDER);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            // The width hint of 50 characters is measured in the dialog font.
            gd.widthHint = convertWidthInCharsToPixels(50);
            text.setLayoutData(gd);
            // A null initial value shows as an empty field.
            text.setText(initial == null ? "" : initial);
            return text;
        }

        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            // The button bar is created after the dialog area, so keyText exists here. This call
            // sets the starting state: a null or blank initial key leaves OK disabled.
            updateOK();
        }

        private void updateOK() {
            // getButton returns null until the button bar exists.
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(keyText.getText().trim().length() > 0);
            }
        }

        protected void okPressed() {
            // The texts are read before super.okPressed closes the dialog and disposes the
            // widgets. Only the key is trimmed; spaces in the value are kept.
            key = keyText.getText().trim();
            value = valueText.getText();
            super.okPressed();
        }

        public String getPropertyKey() {
            return key;
        }

        public String getPropertyValue() {
            return value;
        }
    }
}
