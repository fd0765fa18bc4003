/*
 * Builds the wizard page that creates or edits a Spring bean definition for a Hibernate
 * LocalSessionFactoryBean. createControl lays out fields for the bean id, the data source, the
 * dialect and an optional config file, plus two tabs that list Hibernate properties and mapping
 * locations. When the page is opened on an existing element, initData copies that element's
 * property children back into the fields. The typeMap field is shared state that tags each mapping
 * string as a resource file, a directory or a JAR. The mapping label provider and toXML both read
 * it; the latter also regroups the mappings into up to three Spring properties. validate drives
 * page completion, and toXML serializes the fields into a new bean element.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.ui.PropertiesSectionPart.PropertyDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.CollectionData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.PropertyData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.RefData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ValueData;
import com.privavik.eclipse.springframework.wizards.SpringPropsDialog.PropData;
import com.privavik.eclipse.springhibernate.wizard.HibernateDialectDialogField;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewSpringSessionFactoryWizardPage extends NewSpringWizardPage {
    
    private static final String PAGE_NAME = "NewSpringSessionFactoryWizardPage"; //$NON-NLS-1$
    private static final String PAGE_TITLE = "New Spring Hibernate SessionFactory"; //$NON-NLS-1$
    private static final String PAGE_DESC = "Create a Spring Hibernate LocalSessionFactoryBean definition"; //$NON-NLS-1$

    /**
     * These three names serve two purposes: they are the Spring property names written by toXML,
     * and they are the values stored in typeMap to tag each mapping entry's kind.
     */
    private static final String MAPP_RES = "mappingResources"; //$NON-NLS-1$
    private static final String MAPP_DIR = "mappingDirectoryLocations"; //$NON-NLS-1$
    private static final String MAPP_JAR = "mappingJarLocations"; //$NON-NLS-1$
    
    private StringDialogField beanIdDF;
    private StringButtonDialogField hibConfigDF;
    private HibernateDialectDialogField dialectComboDF;
    private ComboDialogField dataSourceDF;
    private ListDialogField propertiesListDF;
    private ListDialogField mappingListDF;
    /**
     * When set, the data source id is taken from this companion page. The combo is then disabled,
     * has no listener, and is skipped by validate.
     */
    private NewSpringDatasourceWizardPage dsWizardPage;
    private SelectionButtonDialogField specifyHibConfigDF;
    
    /**
     * Maps each mapping string shown in mappingListDF to MAPP_RES, MAPP_DIR or MAPP_JAR. A string
     * with no entry is treated as a resource file by both the label provider and toXML.
     */
    private HashMap typeMap = new HashMap();
    
    /**
     * Key/value pair shown as one row of the properties list; editing a row replaces the instance
     * rather than changing it.
     */
    public static class HibernateProperty {
        private String key;
        private String value;
        
        public HibernateProperty(String key, String value) {
            this.key = key;
            this.value = value;
        }
        
        public String getKey() {
            return key;
        }
        
        public String getValue() {
            return value;
        }
        
        public String toString() {
            return key + " - " + value; //$NON-NLS-1$
        }
    }

    private class PropertyListLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        /**
         * Column 0 shows the key; any other column index shows the value.
         */
        public String getColumnText(Object element, int index) {
            HibernateProperty property = (HibernateProperty)element;
            if (index == 0)
                return property.key;
            else
                return property.value;
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }

    // Constructors

    public NewSpringSessionFactoryWizardPage(IJavaProject javaProject, Element refElement) {
        // A non-null refElement becomes editElement, which makes initData prefill every field from
        // it; null means a new bean is being defined.
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, javaProject);
        this.editElement = refElement;
        this.setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.SESSIONFACTORY_WIZ_ICON));
    }
    
    /**
     * Delegates with a null element, so this form always starts a new bean whose data source comes
     * from the given page.
     */
    public NewSpringSessionFactoryWizardPage(IJavaProject javaProject, NewSpringDatasourceWizardPage dsWizardPage) {
        this(javaProject, (Element)null);
        this.dsWizardPage = dsWizardPage; 
    }

    public void createControl(Composite parent) {
        // Order matters here: each field must exist before initData writes into it, and validate
        // reads all of them.
        Composite composite = getDialogControl(parent, 3);

        beanIdDF = getStringDialogField(composite, "Bean Id:", 3); //$NON-NLS-1$
        beanIdDF.setDialogFieldListener(getAdapter());

        // Fills projectBeanArray, which the combo below uses as its items, so this call has to
        // come first.
        initializeBeansInProject();
        dataSourceDF = getComboDialogField(composite, "DataSource Id:", SWT.DROP_DOWN, projectBeanArray, 3); //$NON-NLS-1$
        // Only in standalone mode does a change of data source reach dialogFieldChanged, where it
        // can drive the dialect choice.
        if (dsWizardPage == null) {
            dataSourceDF.setDialogFieldListener(getAdapter());
            setupBeanIdContentAssist(dataSourceDF.getComboControl(composite), projectBeanArray);
        }else {
            dataSourceDF.setEnabled(false);
        }
        
        // The items start with an empty entry added by getHibernateDialects, so leaving the
        // dialect unset is a valid choice.
        dialectComboDF = getDialectComboDialogField(composite, "DB Dialect:", SWT.DROP_DOWN | SWT.READ_ONLY, getHibernateDialects(), 3); //$NON-NLS-1$
        
        specifyHibConfigDF = new SelectionButtonDialogField(SWT.CHECK);
        specifyHibConfigDF.setLabelText("Reference existing hibernate config file, e.g., (hibernate.cfg.xml)?"); //$NON-NLS-1$
        specifyHibConfigDF.doFillIntoGrid(composite, 2);
        specifyHibConfigDF.setDialogFieldListener(getAdapter());
        
        // The nested composite with its own three-column grid places the config path on a separate
        // indented row under the checkbox.
        Composite confComposite = new Composite(composite, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        confComposite.setLayoutData(gd);
        confComposite.setLayout(new GridLayout(3, false));
        
        hibConfigDF = getStringButtonDialogField(confComposite, "  Hibernate Config:", "Browse...", 3); //$NON-NLS-1$ //$NON-NLS-2$
        hibConfigDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(hibConfigDF.getTextControl(composite));
        
        // Attaching ties the path field's enabled state to the checkbox. Clearing the selection
        // afterwards makes the page start with the path disabled until the user opts in or
        // initData finds a configLocation.
        specifyHibConfigDF.attachDialogField(hibConfigDF);
        specifyHibConfigDF.setSelection(false);
        
        TabFolder folder = new TabFolder(composite, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        folder.setLayoutData(gd);

        Composite propComposite = new Composite(folder, SWT.NONE);
        propComposite.setLayout(new GridLayout(3, false));
        LayoutUtil.setHorizontalGrabbing(propComposite);

        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText("Properties"); //$NON-NLS-1$
        item.setControl(propComposite);

        // The custom buttons map to indexes that dialogFieldCustomButtonPressed handles: 0 creates
        // a property and 1 edits the first selected one.
        propertiesListDF = getListDialogField(propComposite, null, new PropertyListLabelProvider(), 3, getAdapter(), COMMON_LIST_BUTTONS, new ColumnsDescription(new String[]{"Name", "Value"}, true)); //$NON-NLS-1$ //$NON-NLS-2$
        LayoutUtil.setHorizontalGrabbing(propertiesListDF.getListControl(propComposite));

        Composite mappingComposite = new Composite(folder, SWT.NONE);
        mappingComposite.setLayout(new GridLayout(3, false));
        LayoutUtil.setHorizontalGrabbing(mappingComposite);

        item = new TabItem(folder, SWT.NONE);
        item.setText("Mapping Resources"); //$NON-NLS-1$
        item.setControl(mappingComposite);

        // The icon is chosen from the entry's kind in typeMap. An entry that is neither JAR nor
        // directory, including one with no tag, gets the plain file icon.
        mappingListDF = getListDialogField(mappingComposite, null, new LabelProvider() {
            public Image getImage(Object element) {
                String type = (String)typeMap.get(element);
                if (MAPP_JAR.equals(type))
                    return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.jar_obj.gif"); //$NON-NLS-1$
                else if (MAPP_DIR.equals(type))
                    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"); //$NON-NLS-1$
                else //res
                    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE"); //$NON-NLS-1$
            }

        }, 3);
        LayoutUtil.setHorizontalGrabbing(mappingListDF.getListControl(mappingComposite));
        
        // Runs after all fields exist so the edited bean's values can be placed into them.
        initData();
        
        // Completion is decided once here from the initial data. isOK is false for warnings too,
        // so a blank data source id alone leaves the page incomplete.
        setPageComplete(validate().isOK());
        
        setControl(composite);
    }

    /**
     * Restores the fields from editElement by property name. Each property is used only if its
     * child data has the expected shape; any other shape is ignored silently.
     */
    private void initData() {
        if (editElement == null)
            return;

        Element beanElement = editElement;
        initStringDF(beanIdDF, beanElement, "id"); //$NON-NLS-1$
        // The map is keyed by property name, so the lookups below find a property regardless of
        // the order it appears in the XML.
        HashMap properties = getProperties(beanElement);
        
        PropertyData pData = (PropertyData)properties.get("dataSource"); //$NON-NLS-1$
        if (pData != null && pData.data instanceof RefData) {
            initStringDF(dataSourceDF, ((RefData)pData.data).bean);
        }
        
        // A configLocation value both fills the path field and ticks the checkbox; without the
        // tick, getHibConfigLocation would drop the path again.
        pData = (PropertyData)properties.get("configLocation"); //$NON-NLS-1$
        if (pData != null && pData.data instanceof ValueData) {
            initStringDF(hibConfigDF, ((ValueData)pData.data).value);
            specifyHibConfigDF.setSelection(true);
        }
        
        // The hibernate.dialect entry is removed from the property list and shown in the dialect
        // combo instead, turned from a class name into a label for the project's Hibernate
        // version. toXML reverses this on save.
        pData = (PropertyData)properties.get("hibernateProperties"); //$NON-NLS-1$
        if (pData != null && pData.data instanceof CollectionData) {
            Iterator iter = ((CollectionData)pData.data).data.iterator();
            while (iter.hasNext()) {
                Object temp = iter.next();
                if(!(temp instanceof PropData)) continue;
                
                PropData propData = (PropData)temp;
                if (!"hibernate.dialect".equals(propData.key)) { //$NON-NLS-1$
                    HibernateProperty property = new HibernateProperty(propData.key, propData.value);
                    propertiesListDF.addElement(property);
                }else {
                    dialectComboDF.setText(HibernateUtils.getHibernateDialectLabel(propData.value, getHibernateVersion()));
                }
            }
        }
        
        // Each of the three mapping properties is restored, and its entries are tagged with that
        // property's kind so toXML writes them back under the same property.
        initResourceList(properties, MAPP_RES);
        initResourceList(properties, MAPP_DIR);
        initResourceList(properties, MAPP_JAR);
    }

    /**
     * Adds the values of one list-valued property to the mapping list and records name as their
     * kind. For example, a mappingDirectoryLocations entry "file:conf/maps" is stored in typeMap
     * as "file:conf/maps" mapped to MAPP_DIR. Items that are not ValueData, and null or empty
     * values, are skipped.
     */
    private void initResourceList(HashMap properties, String name) {
        PropertyData pData = (PropertyData)properties.get(name);
        if (pData != null && pData.data instanceof CollectionData) {
            Iterator iter = ((CollectionData)pData.data).data.iterator();
            while (iter.hasNext()) {
                Object temp = iter.next();
                if(!(temp instanceof ValueData)) continue;
                
                ValueData vData = (ValueData)temp;
                String res = vData.value;
                if (!Util.isNullOrEmpty(res)) {
                    typeMap.put(res, name);
                    mappingListDF.addElement(res);
                }
            }
        }
    }

    /**
     * Converts each direct property child into the editable data object from SpringObjectFactory
     * and keys it by its name. If a name appears twice, the later element replaces the earlier
     * one.
     */
    private HashMap getProperties(Element beanElement) {
        HashMap pMap = new HashMap();
        List list = SpringTagUtils.getChildElementsByTagName(beanElement, "property"); //$NON-NLS-1$
        for (int i=0; i<list.size(); i++) {
            Element pElement = (Element)list.get(i);
            PropertyData pData = (PropertyData)SpringObjectFactory.getDialogEditableObject(pElement);
            pMap.put(pData.name, pData);
        }
        
        return pMap;
    }

    /**
     * Returns the project's dialects shifted by one with an empty first entry. For example, ["A",
     * "B"] becomes ["", "A", "B"].
     */
    private String[] getHibernateDialects() {
        String[] dialects = HibernateUtils.getHibernateDialects(javaProject.getProject());
        String[] newDialects = new String[dialects.length + 1];
        newDialects[0] = ""; //$NON-NLS-1$
        System.arraycopy(dialects, 0, newDialects, 1, dialects.length);
        
        return newDialects;
    }

    /**
     * Changing the data source tries to derive a dialect. The chosen id is looked up in beanMap,
     * and if that bean has a String driverClassName, the dialect is resolved from it. Status is
     * recomputed for every field change, not only this one.
     */
    protected void dialogFieldChanged(DialogField field) {
        if (field == dataSourceDF) {
            IBean bean = (IBean)beanMap.get(dataSourceDF.getText());
            if (bean != null) {
                IBeanProperty property = bean.getProperty("driverClassName"); //$NON-NLS-1$
                if (property != null) {
                    Object driverClass = property.getValue();
                    if (driverClass instanceof String) {
                        dialectComboDF.setText(HibernateUtils.resolveDialect((String) driverClass));
                    } 
                }
            }
        }
                
        updateStatus(validate());
    }
    
    /**
     * The Browse button opens a selection dialog that accepts only files, rooted at the Java
     * project.
     */
    protected void dialogFieldControlPressed(DialogField field) {
        if (field == hibConfigDF) {
            HibernateLocationSelectionDialog dialog = new HibernateConfigFileSelectionDialog(getShell(), true);
            dialog.setValidator(new TypedElementSelectionValidator(new Class[]{IFile.class}, false));
            
            dialog.setInput(javaProject);
            dialog.setTitle("Hibernate Configuration File"); //$NON-NLS-1$
            dialog.setMessage("Select hibernate configuration file"); //$NON-NLS-1$
            
            if (dialog.open() == Window.OK) {
                // The "file:" prefix added here is the same prefix validate strips before looking
                // the path up in the project.
                hibConfigDF.setText("file:" + ((IResource)dialog.getFirstResult()).getProjectRelativePath().toString()); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Handles the list buttons by index: 0 adds and 1 edits. Edit acts only on the first selected
     * element and does nothing when nothing is selected.
     */
    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        if (field == propertiesListDF) {
            if (index == 0) { //new
                // Null key and value open the shared property dialog empty for a new entry.
                PropertyDialog dialog = new PropertyDialog(getShell(), null, null);
                dialog.create();
                dialog.setTitle("Hibernate Configuration Property"); //$NON-NLS-1$
                dialog.setMessage("New Configuration property"); //$NON-NLS-1$
                
                if (dialog.open() == Window.OK) {
                    propertiesListDF.addElement(new HibernateProperty(
                            dialog.getPropertyKey(), dialog.getPropertyValue()));
                }
            }else if (index == 1) { //edit
                List selectedElements = propertiesListDF.getSelectedElements();
                if (selectedElements.size() > 0) {
                    HibernateProperty property = (HibernateProperty)selectedElements.get(0);
                    PropertyDialog dialog = new PropertyDialog(getShell(), property.getKey(), property.getValue());
                    dialog.create();
                    dialog.setTitle("Hibernate Configuration Property"); //$NON-NLS-1$
                    dialog.setMessage("Edit configuration property"); //$NON-NLS-1$
                    
                    if (dialog.open() == Window.OK) {
                        propertiesListDF.replaceElement(property,
                                new HibernateProperty(
                                        dialog.getPropertyKey(), dialog.getPropertyValue()));
                    }
                }
            }
        }else if (field == mappingListDF) {
            if (index == 0) {
                // A cancelled dialog returns null and adds nothing; otherwise each chosen item
                // arrives already converted and tagged by toClasspathPath.
                String[] obj = selectMappings();
                if (obj != null) {
                    for (int i = 0; i < obj.length; i++) {
                        String string = obj[i];
                        mappingListDF.addElement(string);
                    }
                }
            }else if (index == 1) {
                List selectedElements = mappingListDF.getSelectedElements();
                if (selectedElements.size() > 0) {
                    String obj = selectMapping(selectedElements.get(0));
                    if (obj != null)
                        mappingListDF.replaceElement(selectedElements.get(0), obj);
                }
            }
        }
        
    }


    /**
     * Lets the user pick one replacement for an existing mapping and returns its converted string,
     * or null when cancelled.
     */
    private String selectMapping(Object currentMapping) {
        String obj = null;

        HibernateLocationSelectionDialog dialog = createMappingsSelectionDialog();
        dialog.setAllowMultiple(false);
        dialog.setInitialSelection(currentMapping);
        dialog.setValidator(
                new ISelectionStatusValidator() {
                    // Rejects any selection whose converted string is already in the list. This
                    // includes the entry being edited, so picking the same item again is refused.
                    // Each conversion also writes a tag into typeMap as a side effect.
                    public IStatus validate(Object[] selection) {
                        for (int i = 0; i < selection.length; i++) { 
                            String string = toClasspathPath(selection[i]);
                            if (mappingListDF.getElements().contains(string)) {
                                return new Status(IStatus.ERROR, "com.privavik.eclipse.springhibernate", 0, string + " is already in the mappings list", null); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                        return Status.OK_STATUS;
                    }});
        if (dialog.open() == Window.OK) {
            obj = toClasspathPath(dialog.getFirstResult());
        }
        
        return obj;
    }
    
    /**
     * Multi-select variant for adding mappings: it returns one converted string per chosen item,
     * or null when the dialog is cancelled.
     */
    private String[] selectMappings() {
        HibernateLocationSelectionDialog dialog = createMappingsSelectionDialog();
        dialog.setAllowMultiple(true);
        
        if (dialog.open() == Window.OK) {
            Object[] results = dialog.getResult();
            String[] keys = new String[results.length];
            for (int i = 0; i < results.length; i++) {
                keys[i] = toClasspathPath(results[i]);
            }
            
            return keys;
        }
        
        return null;
    }

    /**
     * Turns a selected element into the string stored in the list and tags its kind in typeMap. A
     * folder becomes "file:" plus its project-relative path, so folder conf/maps gives
     * "file:conf/maps" tagged MAPP_DIR.
     */
    private String toClasspathPath(Object result) {
        String key = null;
        IAdaptable adaptable = (IAdaptable) result;
        IResource res = (IResource) adaptable.getAdapter(IResource.class);
        if (res instanceof IFolder) {
            key = "file:" + res.getProjectRelativePath().toString(); //$NON-NLS-1$
            typeMap.put(key, MAPP_DIR);
        }else if (result instanceof JarPackageFragmentRoot) {
                key = "file:" +res.getProjectRelativePath().toString(); //$NON-NLS-1$
                typeMap.put(key, MAPP_JAR);
        }else {
            // Other resources get the path from JavaUtils.getClassPathRelativePath, with no
            // "file:" prefix. When that returns null, the project-relative path is used instead.
            IPath path = JavaUtils.getClassPathRelativePath(getJavaProject(), res);
            if (path == null)
                key = res.getProjectRelativePath().toString();
            else
                key = path.toString();
            typeMap.put(key, MAPP_RES);
        }
        return key;
    }

    /**
     * Shared setup for both mapping dialogs, rooted at the Java project; it passes a filter built
     * from the listed element classes.
     */
    private HibernateLocationSelectionDialog createMappingsSelectionDialog() {
        Shell shell = getShell();
        JavaElementLabelProvider provider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
        NoJarChildrenContentProvider contentProvider = new NoJarChildrenContentProvider();
        HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(
                shell,
                provider,
                contentProvider, new ResourceAdaptableFilter(new Class[]{IPackageFragmentRoot.class, IPackageFragment.class, IJavaProject.class, IFile.class}));
        dialog.setInput(javaProject);
        dialog.setTitle("Mapping Resources"); //$NON-NLS-1$
        dialog.setMessage("Select mapping file, folder or JAR"); //$NON-NLS-1$
        return dialog;
    }

    /**
     * Checks run in order, and each later failure overwrites the status, so the last failing check
     * is the one reported. A blank bean id is the only error, and it skips every other check.
     */
    protected IStatus validate() {
        IStatus status = OK_STATUS; 

        if (Util.isNullOrEmpty(beanIdDF.getText()))
            status = new StatusInfo(IStatus.ERROR, "Bean id cannot be blank");  //$NON-NLS-1$
        else {
            // The data source check applies only in standalone mode, because a companion page
            // supplies the id otherwise.
            if (dsWizardPage == null) {
                String temp = dataSourceDF.getText();
                if (Util.isNullOrEmpty(temp))
                    status = new StatusInfo(IStatus.WARNING, "DataSource id is blank"); //$NON-NLS-1$
            }

            String configPath = hibConfigDF.getText();
            if (specifyHibConfigDF.isSelected()) {
                if (Util.isNullOrEmpty(configPath))
                    status = new StatusInfo(IStatus.WARNING, "Config file not specified");
                else {
                    // A leading "file:" is removed before the project lookup. For example,
                    // "file:src/hibernate.cfg.xml" is looked up as "src/hibernate.cfg.xml", and a
                    // path that is not found gives only a warning.
                    if (javaProject.getProject().findMember(new Path(configPath.startsWith("file:") ? configPath.substring(5) : configPath)) == null)
                        status = new StatusInfo(IStatus.WARNING, configPath + " does not exist"); //$NON-NLS-1$
                }
            }
        }
        
        return status;
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    public String getNewBeanId() {
        return beanIdDF.getText();
    }

    /**
     * In paired mode, the id comes live from the companion page, so it reflects that page's
     * current bean id rather than this page's combo.
     */
    public String getDataSourceBeanId() {
        if (dsWizardPage == null)
            return dataSourceDF.getText();
        else
            return dsWizardPage.getBeanId();
    }
    
    public void setDataSourceBeanId(String beanId) {
        dataSourceDF.setText(beanId);
    }

    /**
     * Returns null whenever the checkbox is off, even if the path field still holds text.
     */
    public String getHibConfigLocation() {
        return specifyHibConfigDF.isSelected() ? hibConfigDF.getText() : null;
    }

    public String getHibernateDialect() {
        return dialectComboDF.getText();
    }
    
    public void setDialect(String dialect) {
        dialectComboDF.setText(dialect);
    }

    public List getHibernateProperties() {
        return propertiesListDF.getElements();
    }
    
    public List getMappingResources() {
        return mappingListDF.getElements();
    }

    /**
     * Builds a new bean element from the current fields. The class package depends on the
     * project's Hibernate version, and properties are written only when they have content.
     */
    protected Element toXML(Document document) {
        Element element = document.createElement("bean"); //$NON-NLS-1$

        element.setAttribute("id", getNewBeanId()); //$NON-NLS-1$
        
        String version = getHibernateVersion();
        // Only a version of exactly "2.1" selects the older package. A project without the
        // Hibernate nature reports "" and therefore gets the hibernate3 class.
        if (isHibernate3Project(version))
            element.setAttribute("class", "org.springframework.orm.hibernate3.LocalSessionFactoryBean"); //$NON-NLS-1$ //$NON-NLS-2$
        else
            element.setAttribute("class", "org.springframework.orm.hibernate.LocalSessionFactoryBean"); //$NON-NLS-1$ //$NON-NLS-2$

        // The dataSource property is emitted only when an id exists, whether it comes from the
        // combo or from the companion page.
        String temp = getDataSourceBeanId();
        if (!Util.isNullOrEmpty(temp)) {
            element.appendChild(getPropertyElement(document, "dataSource", getDataSourceBeanId(), true)); //$NON-NLS-1$
        }

        addProperty(document, element, "configLocation", getHibConfigLocation()); //$NON-NLS-1$
        
        String hibDialect = getHibernateDialect();
        // The props block is created when there is a dialect or at least one property. The dialect
        // is written first, converted from its label back to a class name for the version.
        if (!Util.isNullOrEmpty(hibDialect) || getHibernateProperties().size() > 0) {
            Element propertyElement = getPropertyElement(document, "hibernateProperties"); //$NON-NLS-1$
            Element propsElement = document.createElement("props"); //$NON-NLS-1$
            propertyElement.appendChild(propsElement);
            element.appendChild(propertyElement);
            
            if (!Util.isNullOrEmpty(hibDialect)) {
                String className = HibernateUtils.getHibernateDialectClassName(hibDialect, version);
                addProp(document, propsElement, "hibernate.dialect", className); //$NON-NLS-1$
            }
            
            Iterator iter = getHibernateProperties().iterator();
            while (iter.hasNext()) {
                HibernateProperty property = (HibernateProperty)iter.next();
                addProp(document, propsElement, property.getKey(), property.getValue());
            }
        }
        
        List fileList = new ArrayList();
        List folderList = new ArrayList();
        List jarList = new ArrayList();
        
        // Mappings are regrouped by their typeMap tag; untagged strings go with the resource
        // files, matching the icon rule in the list.
        Iterator iter = getMappingResources().iterator();
        while (iter.hasNext()) {
            Object  obj = iter.next();
            String type = (String)typeMap.get(obj);
            if (MAPP_JAR.equals(type))
                jarList.add(obj);
            else if(MAPP_DIR.equals(type))
                folderList.add(obj);
            else //res
                fileList.add(obj);
        }
        
        // Each group becomes its own property only when non-empty, always in the order resources,
        // directories, JARs.
        if (fileList.size() > 0) {
            Element mrProperty = getPropertyElement(document, MAPP_RES);
            element.appendChild(mrProperty);
            addResourceList(document, mrProperty, fileList);
        }
        
        if (folderList.size() > 0) {
            Element mrProperty = getPropertyElement(document, MAPP_DIR);
            element.appendChild(mrProperty);
            addResourceList(document, mrProperty, folderList);
        }
        
        if (jarList.size() > 0) {
            Element mrProperty = getPropertyElement(document, MAPP_JAR);
            element.appendChild(mrProperty);
            addResourceList(document, mrProperty, jarList);
        }
        
        return element;
    }

    /**
     * Appends a list element holding one value element per string, in list order; every item is
     * cast to String.
     */
    private void addResourceList(Document document, Element propElement, List list) {
        Element listElement = document.createElement("list"); //$NON-NLS-1$
        propElement.appendChild(listElement);

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Element valueElement = document.createElement("value"); //$NON-NLS-1$
            listElement.appendChild(valueElement);
            
            Object obj = iter.next();
            valueElement.appendChild(document.createTextNode((String)obj));
        }
    }

    /**
     * Writes one prop element whose key attribute is the property name and whose text is the
     * value.
     */
    private void addProp(Document document, Element element, String key, String value) {
        Element prop = document.createElement("prop"); //$NON-NLS-1$
        prop.setAttribute("key", key);  //$NON-NLS-1$
        prop.appendChild(document.createTextNode(value));
        element.appendChild(prop);
    }
    
    /**
     * Returns the version recorded by the Hibernate project, or "" when the project lacks the
     * Hibernate nature.
     */
    private String getHibernateVersion() {
        IProject project = javaProject.getProject();
        if (HibernateCore.hasHibernateNature(project)) {
            HibernateProject hProject = HibernateCore.getHibernateProject(project);
            return hProject.getVersion();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Only the exact string "2.1" counts as pre-3. Any other value, including "" or null, is
     * treated as Hibernate 3.
     */
    private boolean isHibernate3Project(String version) {
        if ("2.1".equals(version)) //$NON-NLS-1$
            return false;
        else
            return true;
    }

    protected HibernateDialectDialogField getDialectComboDialogField(Composite parent, String label, int flags, String[] items, int nColumns) {
        // The field is told whether the project is Hibernate 3, using the same version rule as
        // toXML. A null items array leaves its list unset.
        HibernateDialectDialogField comboDF = new HibernateDialectDialogField(flags, javaProject, isHibernate3Project(getHibernateVersion()));
        comboDF.setLabelText(label);
        if (items != null)
            comboDF.setItems(items);
        comboDF.doFillIntoGrid(parent, nColumns);
        return comboDF;
    }
}
