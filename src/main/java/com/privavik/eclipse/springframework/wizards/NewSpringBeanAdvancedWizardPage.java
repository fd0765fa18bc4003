/*
 * Builds the advanced page of the bean wizard, where lookup-method and replaced-method entries are
 * edited in two table lists and turned into child elements of the bean XML. Each row is a
 * LookupData or ReplacedData object; the list buttons open a modal dialog that produces the row,
 * and initData loads existing rows from the edited element. The nested dialogs share state through
 * the page: they read projectBeanArray and the basic page's bean class, and they store their
 * argument list and type field in page fields so the page's button handlers can reach them.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewSpringBeanAdvancedWizardPage extends NewSpringWizardPage {
    private static final String PAGE_NAME = "NewSpringBeanAdvancedWizardPage";
    private static final String PAGE_TITLE = "New Spring Bean";
    private static final String PAGE_DESC = "Create Spring Bean";
    
    /**
     * Table of LookupData rows; its custom buttons open LookupMethodDialog.
     */
    private ListDialogField lookupList;
    private ListDialogField replacedList;
    /**
     * Reassigned each time ReplacedMethodDialog builds its area, so it refers to the argument list
     * of the most recently opened replaced-method dialog.
     */
    private ListDialogField replacedArgsList;
    /**
     * Class-selection field created by ArgumentListDialog; its button press comes back here
     * through dialogFieldControlPressed.
     */
    private StringButtonDialogField argTypeDF;
    /**
     * Bean-class page whose chosen class feeds method content assist in both method dialogs.
     */
    private NewSpringBeanWizardPage basicPage;
    
    public NewSpringBeanAdvancedWizardPage(IJavaProject javaProject) {
        super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, javaProject);
        setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.BEAN_WIZ_ICON));
    }
    
    /**
     * With a non-null editElement, initData loads the bean's existing lookup and replaced methods
     * into the lists.
     */
    public NewSpringBeanAdvancedWizardPage(IJavaProject javaProject, Element editElement, NewSpringBeanWizardPage basicPage) {
        this(javaProject);
        this.editElement = editElement;
        this.basicPage = basicPage;
    }
    
    public void createControl(Composite parent) {
        Composite composite = getDialogControl(parent, 3);
        GridLayout gl = (GridLayout)composite.getLayout();
        // Wide vertical gap separating the two list groups.
        gl.verticalSpacing = 50;
        
        // Runs once when the control is built; the dialogs later read page.projectBeanArray for
        // their bean combos and content assist.
        initializeBeansInProject();
        // Two columns, method and bean; button presses and field changes both go to the page
        // adapter.
        lookupList = getListDialogField(composite, "Lookup methods:", new LookupMethodsLabelProvider(), 3, getAdapter(), COMMON_LIST_BUTTONS, new ColumnsDescription(new String[]{"Method", "Bean"}, true));
        lookupList.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(lookupList.getListControl(composite));
        
        // Same layout as the lookup list plus a third column for the joined argument types.
        replacedList = getListDialogField(composite, "Replaced methods:", new ReplacedMethodsLabelProvider(), 3, getAdapter(), COMMON_LIST_BUTTONS, new ColumnsDescription(new String[]{"Method", "Bean", "Argument types"}, true));
        replacedList.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(replacedList.getListControl(composite));
        // Must come after both lists exist, since it fills them from the edited element.
        initData();
        
        setControl(composite);
    }
    
    private void initData() {
        // A new bean has no element to read, so both lists start empty.
        if (editElement == null)
            return;
        
        Element beanElement = editElement;
        initList(beanElement, "lookup-method", lookupList);
        initList(beanElement, "replaced-method", replacedList);
    }
    
    /**
     * The third argument is true only for the custom button at index 1; which dialog opens depends
     * on the list that fired.
     */
    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        if (field == lookupList) {
            SpringCommonDialog.invokeDialog(new LookupMethodDialog(this, getShell()), lookupList, index == 1);
        } else if (field == replacedList) {
            SpringCommonDialog.invokeDialog(new ReplacedMethodDialog(this, getShell()), replacedList, index == 1);
        } else if (field == replacedArgsList) {
            SpringCommonDialog.invokeDialog(new ArgumentListDialog(this, getShell()), replacedArgsList, index == 1);
        }
    }
    
    
    protected void dialogFieldControlPressed(DialogField field) {
        // Only the argument-type field is handled here; its button opens a class chooser.
        if (field == argTypeDF)
            selectClass((StringButtonDialogField)field, "Argument type selection", "Select argument type");
    }
    
    
    /**
     * One lookup-method row; method maps to the name attribute and bean to the bean attribute in
     * both toXML and initFromXML.
     */
    public static class LookupData implements SpringPropertiesDialog.IXMLGenerator {
        protected String method;
        protected String bean;
        
        public LookupData() {
            
        }
        
        public LookupData(String method, String bean) {
            this.method = method;
            this.bean = bean;
        }
        
        public String toString() {
            // Method getHelper with bean helper gives "getHelper <helper>".
            return new StringBuffer().append(method).append(" <").append(bean).append(">").toString();
        }
        
        public Element toXML(Document document, Element parent) {
            Element element = document.createElement("lookup-method");
            NewSpringWizardPage.addAttribute(element, "name", method);
            NewSpringWizardPage.addAttribute(element, "bean", bean);
            return element;
        }
        
        public void initFromXML(Element elementNode) {
            this.method = NewSpringWizardPage.getStringAttribute(elementNode, "name");
            this.bean = NewSpringWizardPage.getStringAttribute(elementNode, "bean");
        }
    }
    
    /**
     * A replaced-method row: the inherited bean field holds the replacer attribute, and argTypes
     * holds the strings of the arg-type children.
     */
    public static class ReplacedData extends LookupData implements SpringPropertiesDialog.IXMLGenerator, SpringPropertiesDialog.IColumnLabelProvider {
        private List argTypes;
        
        public ReplacedData() {
            
        }
        
        public ReplacedData(String method, String bean, List argTypes) {
            super(method, bean);
            this.argTypes = argTypes;
        }

        public Element toXML(Document document, Element parent) {
            Element element = document.createElement("replaced-method");
            NewSpringWizardPage.addAttribute(element, "name", method);
            NewSpringWizardPage.addAttribute(element, "replacer", bean);
            // Empty or null types are skipped, so a list of "int" and "" yields a single arg-type
            // child with match="int".
            for (Iterator iter = argTypes.iterator(); iter.hasNext();) {
                String argType = (String)iter.next();
                if (!Util.isNullOrEmpty(argType)) {
                    Element argElement = document.createElement("arg-type");
                    argElement.setAttribute("match", argType);
                    element.appendChild(argElement);
                }
            }
            return element;
        }
        
        public String toString() {
            // With method m, bean r and types int and long this reads "m <r> [int,long]"; with no
            // types the bracket part is left out.
            StringBuffer buffer = new StringBuffer(super.toString());
            if (argTypes.size() > 0) {
                buffer.append(" [");
                buffer.append(getValue());
                buffer.append("]");
            }
            return buffer.toString();
        }
        
        public void initFromXML(Element elementNode) {
            this.method = NewSpringWizardPage.getStringAttribute(elementNode, "name");
            this.bean = NewSpringWizardPage.getStringAttribute(elementNode, "replacer");
            
            // Rebuilt on each read so a row never keeps types from an earlier element.
            argTypes = new ArrayList();
            NodeList children = elementNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (SpringTagUtils.isTypeOf(child, SpringTagUtils.ARG_TYPE_TAG_TYPE)) {
                    String match = ((Element)child).getAttribute("match");
                    // DOM getAttribute gives an empty string when the attribute is absent, so the
                    // element's own text is used instead: an arg-type element with body String
                    // yields "String". toXML always writes the value back as a match attribute.
                    if (!((Element)child).hasAttribute("match")) {
                        match = getStringValue((Element)child);
                    }
                    argTypes.add(match);
                }
            }
        }
        
        
        public String getSpringType() {
            return "replaced-method";
        }
        
        /**
         * Joins the types with commas and no spaces, e.g. "int,java.lang.String"; an empty list
         * gives an empty string.
         */
        public String getValue() {
            StringBuffer buffer = new StringBuffer();
            if (argTypes.size() > 0) {
                for (int i = 0; i < argTypes.size(); i++) {
                    if (i > 0)
                        buffer.append(",");
                    buffer.append(argTypes.get(i));
                }
            }
            return buffer.toString();
        }
    }
    
    
    public static class ReplacedMethodDialog extends SpringCommonDialog {
        private StringDialogField replacedMethodDF;
        private ComboDialogField replacedBeanDF;
        final NewSpringBeanAdvancedWizardPage page;
        
        public ReplacedMethodDialog(NewSpringBeanAdvancedWizardPage page, Shell parentShell) {
            super(parentShell);
            this.page = page;
        }

        protected Control createDialogArea(Composite parent) {
            setTitle("Replaced method");
            setMessage("Specify replaced method data");
            getShell().setText("Replaced Method Wizard");
            
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(3, false));
            GridData gd = new GridData(GridData.FILL_BOTH);
            composite.setLayoutData(gd);
            
            replacedMethodDF = page.getStringDialogField(composite, "Method:", 3);
            LayoutUtil.setHorizontalGrabbing(replacedMethodDF.getTextControl(composite));
            replacedMethodDF.setDialogFieldListener(this);
            page.setupMethodContentAssist(replacedMethodDF);
            // Methods are suggested from the class currently chosen on the basic page.
            page.updateMethodContentAssist(page.basicPage.getBeanClass(), 0, Integer.MAX_VALUE, replacedMethodDF.getTextControl(composite));
            
            replacedBeanDF = page.getComboDialogField(composite, "Bean:", SWT.DROP_DOWN, page.projectBeanArray, 3);
            page.setupBeanIdContentAssist(replacedBeanDF.getComboControl(composite), page.projectBeanArray);
            replacedBeanDF.setDialogFieldListener(page.getAdapter());
            replacedBeanDF.setDialogFieldListener(this);
            
            // Stored on the page so dialogFieldCustomButtonPressed can recognise this list and
            // open ArgumentListDialog for it.
            page.replacedArgsList = page.getListDialogField(composite, "Arg list:", new LabelProvider(), 3);
            LayoutUtil.setHorizontalGrabbing(page.replacedArgsList.getListControl(composite));
            // editData is set when an existing row is edited; its argument types seed the list.
            if (editData != null) {
                ReplacedData initData = (ReplacedData)editData;
                initStringDF(replacedMethodDF, initData.method);
                initStringDF(replacedBeanDF, initData.bean);
                page.replacedArgsList.setElements(initData.argTypes);
            }
            
            return composite;
        }

        /**
         * The method is checked before the bean, so only the first missing field is reported.
         */
        protected IStatus validate() {
            IStatus status = OK_STATUS;
            if (Util.isNullOrEmpty(replacedMethodDF.getText())) {
                status = new StatusInfo(IStatus.ERROR, "Replaced method is empty");
            } else if (Util.isNullOrEmpty(replacedBeanDF.getText())) {
                status = new StatusInfo(IStatus.ERROR, "Replaced bean is empty");
            }
            return status;
        }

        public Object getData() {
            // Argument types are read from the page's argument list as it stands when the data is
            // requested.
            return new ReplacedData(replacedMethodDF.getText(), replacedBeanDF.getText(), page.replacedArgsList.getElements());
        }
    }
    
    
    
    public static class LookupMethodDialog extends SpringCommonDialog {
        private ComboDialogField lookupBeanDF;
        private StringDialogField lookupMethodDF;
        final NewSpringBeanAdvancedWizardPage page;
        
        public LookupMethodDialog(NewSpringBeanAdvancedWizardPage page, Shell parentShell) {
            super(parentShell);
            this.page = page;
        }
        
        protected Control createDialogArea(Composite parent) {
            setTitle("Lookup method");
            setMessage("Specify lookup method and bean");
            getShell().setText("Lookup Method Wizard");
            
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            GridData gd = new GridData(GridData.FILL_BOTH);
            composite.setLayoutData(gd);
            
            lookupMethodDF = page.getStringDialogField(composite, "Method:", 2);
            LayoutUtil.setHorizontalGrabbing(lookupMethodDF.getTextControl(composite));
            lookupMethodDF.setDialogFieldListener(this);
            page.setupMethodContentAssist(lookupMethodDF);
            // As in the replaced-method dialog, methods are suggested from the basic page's bean
            // class.
            page.updateMethodContentAssist(page.basicPage.getBeanClass(), 0, Integer.MAX_VALUE, lookupMethodDF.getTextControl(composite));
            
            lookupBeanDF = page.getComboDialogField(composite, "Bean:", SWT.DROP_DOWN, page.projectBeanArray, 2);
            page.setupBeanIdContentAssist(lookupBeanDF.getComboControl(composite), page.projectBeanArray);
            lookupBeanDF.setDialogFieldListener(this);
            if (editData != null) {
                LookupData initData = (LookupData)editData;
                initStringDF(lookupMethodDF, initData.method);
                initStringDF(lookupBeanDF, initData.bean);
            }
            
            return composite;
        }

        public Object getData() {
            return new LookupData(lookupMethodDF.getText(), lookupBeanDF.getText());
        }

        /**
         * The method is checked before the bean, so only the first missing field is reported.
         */
        protected IStatus validate() {
            IStatus status = OK_STATUS;
            if (Util.isNullOrEmpty(lookupMethodDF.getText())) {
                status = new StatusInfo(IStatus.ERROR, "Lookup method is empty");
            } else if (Util.isNullOrEmpty(lookupBeanDF.getText())) {
                status = new StatusInfo(IStatus.ERROR, "Lookup bean is empty");
            }
            return status;
        }

        @Override
        public void dialogFieldChanged(DialogField field) {
            super.dialogFieldChanged(field);
        }
    }     
    
    public static class ArgumentListDialog extends SpringCommonDialog {
        final NewSpringBeanAdvancedWizardPage page;
        
        public ArgumentListDialog(NewSpringBeanAdvancedWizardPage page, Shell parentShell) {
            super(parentShell);
            this.page = page;
        }
        
        protected Control createDialogArea(Composite parent) {
            setTitle("Argument type");
            setMessage("Select argument type");
            getShell().setText("Argument Type Wizard");
            
            Composite control = new Composite(parent, SWT.NONE);
            control.setLayout(new GridLayout(3, false));
            GridData gd = new GridData(GridData.FILL_BOTH);
            control.setLayoutData(gd);
            
            // Stored on the page so its button press reaches the page's dialogFieldControlPressed.
            page.argTypeDF = page.createClassSelection(control, "Type:", 3);
            LayoutUtil.setHorizontalGrabbing(page.argTypeDF.getTextControl(control));
            page.argTypeDF.setDialogFieldListener(this);
            
            // Here editData is the argument type string of the row being edited.
            if (!Util.isNullOrEmpty((String)editData)) {
                page.argTypeDF.setText((String)editData);
            }
            
            return control;
        }
        
        public Object getData() {
            return page.argTypeDF.getText();
        }      
        
        protected IStatus validate() {
            IStatus status = OK_STATUS;
            if (Util.isNullOrEmpty(page.argTypeDF.getText())) {
                status = new StatusInfo(IStatus.ERROR, "Argument type is empty");
            } else {
                // A non-empty type is further checked by validateClass, starting from OK status.
                status = page.validateClass(page.argTypeDF, true, status);
            }
            return status;
        }
    }
    
    
    /**
     * Column 0 shows the method; every other column shows the bean.
     */
    private class LookupMethodsLabelProvider extends LabelProvider implements ITableLabelProvider {
        LookupMethodsLabelProvider() {
            
        }
        
        
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            LookupData data = (LookupData)element;
            if (columnIndex == 0) {
                return data.method;
            }
            
            return data.bean;
        }
    }
    
    private class ReplacedMethodsLabelProvider extends LookupMethodsLabelProvider implements ITableLabelProvider {
        ReplacedMethodsLabelProvider() {
            super();
        }
        
        
        /**
         * Columns 0 and 1 reuse the lookup labels; column 2 and beyond show the joined argument
         * types.
         */
        public String getColumnText(Object element, int columnIndex) {
            ReplacedData data = (ReplacedData)element;
            if (columnIndex <= 1)
                return super.getColumnText(element, columnIndex);
            
            return data.getValue();
        }
    }
    

    /**
     * Both lists write into the bean element, lookup entries first, fixing their order among its
     * children.
     */
    public void toXML(Document document, Element element) {
        generateListXML(document, element, lookupList);
        generateListXML(document, element, replacedList);
    }
    
    /**
     * Does nothing; the dialogs read the class from basicPage each time they open.
     */
    public void setBeanClass(IType type) {
    }
}
