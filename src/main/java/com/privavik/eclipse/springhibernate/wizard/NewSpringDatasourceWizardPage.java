/*
 * Wizard page that creates or edits a Spring DataSource bean definition. It offers either a DBCP
 * BasicDataSource (driver, URL, driver JARs) or a JndiObjectFactoryBean, and for JNDI an optional
 * UserCredentialsDataSourceAdapter wrapping it. updateEnablement switches the fields between these
 * modes, and validate reports the first missing input. In edit mode the constructor finds the
 * target bean and its adapter in the element's document, and initData fills the fields from them.
 * The wizard then reads the entries through the getters and toXML, which builds one or two bean
 * elements in a given document without attaching them.
 */
package com.privavik.eclipse.springhibernate.wizard;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.privavik.eclipse.springframework.wizards.NewSpringWizardPage;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Defines a Spring DataSource: a DBCP BasicDataSource for a JDBC driver, or a
 * JNDI DataSource, optionally wrapped by a UserCredentialsDataSourceAdapter
 * (then two beans: the JNDI target and the adapter that carries the bean id).
 */
@SuppressWarnings("restriction")
public class NewSpringDatasourceWizardPage extends NewSpringWizardPage {

    /** DataSource kinds for the constructor */
    public static final int DBCP = 1;
    /**
     * Used only to choose the initial radio selection when no existing bean is edited.
     */
    public static final int JNDI = 2;

    private static final String DBCP_CLASS = "org.apache.commons.dbcp.BasicDataSource";
    private static final String JNDI_CLASS = "org.springframework.jndi.JndiObjectFactoryBean";
    private static final String UCDS_CLASS = "org.springframework.jdbc.datasource.UserCredentialsDataSourceAdapter";

    /**
     * Initial mode, overridden by the edited beans in initData.
     */
    private final int initialType;
    /**
     * Existing DataSource bean when editing: the plain DataSource or the adapter's JNDI target.
     */
    private Element targetElement;
    /**
     * Existing credentials adapter when editing, or null.
     */
    private Element ucdsElement;
    /**
     * Set only when both the adapter and its target were found, so toXML keeps the target's
     * current id.
     */
    private String targetId;

    private StringDialogField beanIdDF;
    private SelectionButtonDialogFieldGroup typeDF;
    private StringDialogField driverDF;
    private StringDialogField urlDF;
    private ListDialogField jarsDF;
    private SelectionButtonDialogField copyJarsDF;
    private StringDialogField jndiNameDF;
    private SelectionButtonDialogField ucdsDF;
    private StringDialogField userDF;
    private StringDialogField passwordDF;

    public NewSpringDatasourceWizardPage(IJavaProject javaProject, int type) {
        super("NewSpringDatasourceWizardPage", "New Spring DataSource",
                "Create a Spring DataSource bean definition", javaProject);
        this.initialType = type;
    }

    /** Edits the DataSource defined by the element (or by the adapter the element is). */
    public NewSpringDatasourceWizardPage(IJavaProject javaProject, Element refElement) {
        // Chains with DBCP, but initData takes the real mode from the edited beans.
        this(javaProject, DBCP);
        setTitle("Edit Spring DataSource");
        setDescription("Edit a Spring DataSource bean definition");
        this.editElement = refElement;
        // An adapter leads to its target through the id in its targetDataSource property.
        // Otherwise the element is the target, and an adapter pointing at its id is searched for.
        if (UCDS_CLASS.equals(refElement.getAttribute("class"))) {
            ucdsElement = refElement;
            targetElement = findBean(refElement.getOwnerDocument(), getPropertyValue(refElement, "targetDataSource"), null);
        } else {
            targetElement = refElement;
            ucdsElement = findBean(refElement.getOwnerDocument(), null, refElement.getAttribute("id"));
        }
        if (ucdsElement != null && targetElement != null) {
            targetId = targetElement.getAttribute("id");
        }
    }

    public void createControl(Composite parent) {
        Composite composite = getDialogControl(parent, 3);

        beanIdDF = getStringDialogField(composite, "Bean Id:", 3);
        beanIdDF.setDialogFieldListener(getAdapter());

        typeDF = getSelectionButtonDialogFieldGroup(composite, "DataSource:",
                new String[] {"JDBC driver (DBCP BasicDataSource)", "JNDI DataSource"}, SWT.RADIO, 3);
        typeDF.setDialogFieldListener(getAdapter());

        driverDF = getStringDialogField(composite, "Driver Class:", 3);
        driverDF.setDialogFieldListener(getAdapter());
        urlDF = getStringDialogField(composite, "Connect URL:", 3);
        urlDF.setDialogFieldListener(getAdapter());
        jarsDF = getListDialogField(composite, "Driver JARs:", new LabelProvider(), 3, getAdapter(),
                new String[] {"Add JARs...", null, "Remove"});
        LayoutUtil.setHeightHint(jarsDF.getListControl(null), convertHeightInCharsToPixels(4));
        LayoutUtil.setHorizontalGrabbing(jarsDF.getListControl(null));
        copyJarsDF = new SelectionButtonDialogField(SWT.CHECK);
        copyJarsDF.setLabelText("Copy the driver JARs into the project and add them to the build path");
        copyJarsDF.doFillIntoGrid(composite, 3);
        copyJarsDF.setDialogFieldListener(getAdapter());

        jndiNameDF = getStringDialogField(composite, "JNDI Name:", 3);
        jndiNameDF.setDialogFieldListener(getAdapter());
        ucdsDF = new SelectionButtonDialogField(SWT.CHECK);
        ucdsDF.setLabelText("Supply the user credentials (UserCredentialsDataSourceAdapter)");
        ucdsDF.doFillIntoGrid(composite, 3);
        ucdsDF.setDialogFieldListener(getAdapter());

        userDF = getStringDialogField(composite, "Username:", 3);
        userDF.setDialogFieldListener(getAdapter());
        passwordDF = getStringDialogField(composite, "Password:", 3);
        passwordDF.getTextControl(null).setEchoChar('*');
        passwordDF.setDialogFieldListener(getAdapter());

        // Data is loaded before enablement, because updateEnablement reads the radio selection
        // that initData sets.
        initData();
        updateEnablement();
        updateStatus(validate(), true);
        setControl(composite);
    }

    private void initData() {
        // Defaults to the constructor's type when there is no bean to edit.
        boolean jndi = initialType == JNDI;
        if (targetElement != null) {
            // When editing, the mode follows the target bean's class, not the constructor's type.
            jndi = JNDI_CLASS.equals(targetElement.getAttribute("class"));
            initStringDF(driverDF, getPropertyValue(targetElement, "driverClassName"));
            initStringDF(urlDF, getPropertyValue(targetElement, "url"));
            initStringDF(jndiNameDF, getPropertyValue(targetElement, "jndiName"));
            initStringDF(beanIdDF, targetElement.getAttribute("id"));
        }
        // Credentials are read from the adapter when there is one, else from the target, matching
        // where toXML writes them.
        Element credentials = ucdsElement != null ? ucdsElement : targetElement;
        if (credentials != null) {
            initStringDF(userDF, getPropertyValue(credentials, "username"));
            initStringDF(passwordDF, getPropertyValue(credentials, "password"));
        }
        if (ucdsElement != null) {
            // An adapter forces JNDI mode, and its id replaces the target's id as the bean id,
            // since other beans refer to the adapter.
            jndi = true;
            ucdsDF.setSelection(true);
            initStringDF(beanIdDF, ucdsElement.getAttribute("id"));
        }
        typeDF.setSelection(0, !jndi);
        typeDF.setSelection(1, jndi);
    }

    private boolean isJndi() {
        return typeDF.isSelected(1);
    }

    private void updateEnablement() {
        boolean jndi = isJndi();
        driverDF.setEnabled(!jndi);
        urlDF.setEnabled(!jndi);
        jarsDF.setEnabled(!jndi);
        copyJarsDF.setEnabled(!jndi);
        jndiNameDF.setEnabled(jndi);
        ucdsDF.setEnabled(jndi);
        // Username and password are always enabled for DBCP, but for JNDI only with the adapter,
        // because the JNDI bean carries no credentials.
        userDF.setEnabled(!jndi || ucdsDF.isSelected());
        passwordDF.setEnabled(!jndi || ucdsDF.isSelected());
    }

    protected void dialogFieldChanged(DialogField field) {
        // Only the mode buttons and the adapter checkbox change which fields are enabled; every
        // change is revalidated.
        if (field == typeDF || field == ucdsDF) {
            updateEnablement();
        }
        updateStatus(validate());
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        // Index 0 is the "Add JARs..." button; other buttons are left to the list field.
        if (field == jarsDF && index == 0) {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
            dialog.setText("JDBC Driver JARs");
            dialog.setFilterExtensions(new String[] {"*.jar;*.zip", "*.*"});
            if (dialog.open() != null) {
                String[] names = dialog.getFileNames();
                for (int i = 0; i < names.length; i++) {
                    // Joins the dialog's folder with each selected name; paths already in the list
                    // are skipped.
                    String path = new java.io.File(dialog.getFilterPath(), names[i]).getPath();
                    if (!jarsDF.getElements().contains(path)) {
                        jarsDF.addElement(path);
                    }
                }
            }
            updateStatus(validate());
        }
    }

    /**
     * Returns the first problem in field order. Only the fields of the selected mode are checked,
     * and missing JARs with copying selected is only a warning, so the page can still finish.
     */
    protected IStatus validate() {
        if (Util.isNullOrEmpty(beanIdDF.getText())) {
            return new StatusInfo(IStatus.ERROR, "Bean id cannot be blank");
        }
        if (isJndi()) {
            if (Util.isNullOrEmpty(jndiNameDF.getText())) {
                return new StatusInfo(IStatus.ERROR, "JNDI name not specified");
            }
        } else {
            if (Util.isNullOrEmpty(driverDF.getText())) {
                return new StatusInfo(IStatus.ERROR, "Driver class not specified");
            }
            if (Util.isNullOrEmpty(urlDF.getText())) {
                return new StatusInfo(IStatus.ERROR, "Connect URL not specified");
            }
            if (copyJarsDF.isSelected() && jarsDF.getSize() == 0) {
                return new StatusInfo(IStatus.WARNING, "No driver JARs to copy: add the JDBC driver's JAR files");
            }
        }
        return OK_STATUS;
    }

    // ------------------------------------------------------------------------

    /** The id other beans refer to the DataSource by. */
    public String getBeanId() {
        // Trimmed so that stray spaces do not end up in the id attribute.
        return beanIdDF.getText().trim();
    }

    /** The JDBC driver class, or <code>null</code> for a JNDI DataSource. */
    public String getDriver() {
        return isJndi() ? null : driverDF.getText().trim();
    }

    public boolean copyJdbcDrivers() {
        // Copying needs DBCP mode, the checkbox set and at least one JAR.
        return !isJndi() && copyJarsDF.isSelected() && jarsDF.getSize() > 0;
    }

    /** The JDBC connection profile entered on the page. */
    public DriverDetailsPage.Profile getProfile() {
        DriverDetailsPage.Profile profile = new DriverDetailsPage.Profile();
        // Filled from the driver fields whatever the mode; username and password are not trimmed.
        profile.driverClass = driverDF.getText().trim();
        profile.url = urlDF.getText().trim();
        profile.user = userDF.getText();
        profile.password = passwordDF.getText();
        List jars = jarsDF.getElements();
        profile.jars = (String[]) jars.toArray(new String[jars.size()]);
        return profile;
    }

    /** Whether the page defines two beans (JNDI target and credentials adapter). */
    public boolean isMultiElement() {
        // Two beans are produced only in JNDI mode with the adapter checkbox selected.
        return isJndi() && ucdsDF.isSelected();
    }

    /** When editing: the existing DataSource bean (the adapter's target). */
    public Element getDSTarget() {
        return targetElement;
    }

    /** When editing: the existing UserCredentialsDataSourceAdapter bean. */
    public Element getUCDSElement() {
        return ucdsElement;
    }

    /**
     * Example, new bean with id "ds": DBCP gives one BasicDataSource "ds" with destroy-method
     * close. JNDI without the adapter gives one bean "ds". JNDI with the adapter gives the JNDI
     * bean "dsTarget" and adapter "ds", with targetDataSource naming "dsTarget".
     */
    public Element[] toXML(Document document) {
        String id = getBeanId();
        if (!isJndi()) {
            Element dataSource = createBean(document, id, DBCP_CLASS);
            dataSource.setAttribute("destroy-method", "close");
            addProperty(document, dataSource, "driverClassName", driverDF.getText().trim());
            addProperty(document, dataSource, "url", urlDF.getText().trim());
            addProperty(document, dataSource, "username", userDF.getText());
            addProperty(document, dataSource, "password", passwordDF.getText());
            return new Element[] {dataSource};
        }
        // When editing an existing pair, the old target id is kept so that other references to it
        // still resolve.
        String target = targetId != null ? targetId : id + "Target";
        Element jndi = createBean(document, isMultiElement() ? target : id, JNDI_CLASS);
        addProperty(document, jndi, "jndiName", jndiNameDF.getText().trim());
        if (!isMultiElement()) {
            return new Element[] {jndi};
        }
        Element adapter = createBean(document, id, UCDS_CLASS);
        // Links the adapter to the JNDI bean through the target's id.
        adapter.appendChild(getPropertyElement(document, "targetDataSource", target, true));
        addProperty(document, adapter, "username", userDF.getText());
        addProperty(document, adapter, "password", passwordDF.getText());
        return new Element[] {jndi, adapter};
    }

    private static Element createBean(Document document, String id, String className) {
        Element bean = document.createElement("bean");
        bean.setAttribute("id", id);
        bean.setAttribute("class", className);
        return bean;
    }

    /** The value (or referenced bean) of a bean's property, "" if it has none. */
    private static String getPropertyValue(Element bean, String name) {
        // Looks first at the value attribute, then the ref attribute, a nested value element, and
        // a nested ref's bean or local. A matching property that yields none of these lets the
        // search continue with later properties of the same name.
        List properties = SpringTagUtils.getChildElementsByTagName(bean, "property");
        for (int i = 0; i < properties.size(); i++) {
            Element property = (Element) properties.get(i);
            if (!name.equals(property.getAttribute("name"))) {
                continue;
            }
            if (!Util.isNullOrEmpty(property.getAttribute("value"))) {
                return property.getAttribute("value");
            }
            if (!Util.isNullOrEmpty(property.getAttribute("ref"))) {
                return property.getAttribute("ref");
            }
            Element value = SpringTagUtils.getFirstChildElementByTagName(property, "value");
            if (value != null) {
                return getStringValue(value);
            }
            Element ref = SpringTagUtils.getFirstChildElementByTagName(property, "ref");
            if (ref != null) {
                return !Util.isNullOrEmpty(ref.getAttribute("bean")) ? ref.getAttribute("bean") : getStringAttribute(ref, "local");
            }
        }
        return "";
    }

    /**
     * The bean with the id, or (id null) the credentials adapter whose target
     * is the bean targetOf.
     */
    private static Element findBean(Document document, String id, String targetOf) {
        // getElementsByTagName searches the whole document, so nested beans are found too.
        NodeList beans = document.getElementsByTagName("bean");
        for (int i = 0; i < beans.getLength(); i++) {
            Element bean = (Element) beans.item(i);
            // With an id, a bean matches only on an equal, non-empty id. Without one, it matches
            // an adapter whose targetDataSource equals targetOf; an empty targetOf finds nothing.
            // Example: targetOf "dsTarget" returns the adapter whose targetDataSource is dsTarget.
            if (id != null ? id.length() > 0 && id.equals(bean.getAttribute("id"))
                    : !Util.isNullOrEmpty(targetOf) && UCDS_CLASS.equals(bean.getAttribute("class"))
                            && targetOf.equals(getPropertyValue(bean, "targetDataSource"))) {
                return bean;
            }
        }
        return null;
    }
}
