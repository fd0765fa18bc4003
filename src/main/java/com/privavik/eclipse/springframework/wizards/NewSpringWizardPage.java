/*
 * Base wizard page for Spring bean wizards, giving subclasses factories for JDT dialog fields,
 * class lookup and validation, and content assist for classes, bean ids and methods.
 * initializeBeansInProject indexes the beans of every config in the project's Spring model into
 * projectBeanArray and beanMap, which can feed bean id proposals. A second group of static and
 * instance helpers writes Spring XML (attributes, property elements with value or ref children,
 * list children) and reads an existing element back into fields for editing. Most lookups go
 * through the javaProject given to the constructor, so it must not be null for class search,
 * validation or the beans model.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.jsf.contentassist.JavaCompletionProcessor.IContextProvider;
import com.privavik.eclipse.jsf.wizards.JSFPageUtil;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;
import com.ibm.sse.model.xml.internal.document.TextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.VariableNamesProcessor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.beans.ui.model.BeanNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class NewSpringWizardPage extends NewCoreWizardPage {

  /**
   * Severity given to the status when a class cannot be found, kept apart from the IStatus.ERROR
   * used when a required class is empty.
   */
  private static final int CNF_SEVERITY = 2;

  /**
   * Positions matter: getListDialogField fixes Remove at index 2 and Up and Down at 3 and 4,
   * matching this array.
   */
  public static final String[] COMMON_LIST_BUTTONS = { "Add...", "Edit...",
      "Remove", "Up", "Down" }; //$NON-NLS-1$

  protected IJavaProject javaProject;
  protected HashMap beanMap;
  protected String[] projectBeanArray;
  protected Element editElement;

  /**
   * Supplies an evaluation context from the page's project to the Java class completion set up in
   * createClassSelection; hasContext reports false while no project is set.
   */
  protected final IContextProvider contextProvider = new IContextProvider() {
    public IEvaluationContext getContext() {
      return getJavaProject().newEvaluationContext();
    }

    public boolean hasContext() {
      if (getJavaProject() != null)
        return true;
      else
        return false;
    }
  };

  public NewSpringWizardPage(String pageName, String pageTitle,
      String pageDesc, IJavaProject javaProject) {
    super(pageName);
    setTitle(pageTitle);
    setDescription(pageDesc);
    this.javaProject = javaProject;
  }

  public IJavaProject getJavaProject() {
    return javaProject;
  }

  /**
   * No-op defaults for the dialog-field callbacks; a subclass overrides only those it reacts to.
   */
  protected void dialogFieldControlPressed(DialogField field) {

  }

  protected void dialogFieldCustomButtonPressed(DialogField field,
      int buttonIndex) {

  }

  protected void dialogFieldChanged(DialogField field) {

  }

  protected void dialogFieldListSelectionChanged(DialogField field) {

  }

  protected void dialogFieldDoubleClicked(DialogField field) {

  }

  /**
   * With parentInterface set, the search covers the type hierarchy of that type; otherwise it
   * covers the whole project including referenced projects. Only classes are offered, single
   * selection, with pattern "*". Returns the first selected type, or null on cancel, empty result
   * or a JavaModelException, which is shown in an error dialog.
   */
  protected IType selectImplementationClass(Shell shell,
      final String parentInterface, String title, String message) {
    try {
      SelectionDialog dialog = JavaUI.createTypeDialog(shell,
          new ProgressMonitorDialog(shell), parentInterface != null ? SearchEngine
              .createHierarchyScope(javaProject
                  .findType(parentInterface)) : SearchEngine
              .createJavaSearchScope(new IJavaElement[] { javaProject }, true), IJavaElementSearchConstants.CONSIDER_CLASSES,
          false, "*");
      dialog.setTitle(title);
      dialog.setMessage(message);
      if (dialog.open() == Window.CANCEL) {
        return null;
      }
      Object[] types = dialog.getResult();
      if (types == null || types.length == 0) {
        return null;
      }
      return (IType) types[0];
    } catch (JavaModelException e) {
      MessageDialog.openError(shell, title, e.getMessage());
    }
    return null;
  }

  protected void selectClass(StringButtonDialogField field, String title,
      String message) {
    // Passing null as parent interface lets any class in the project be chosen; on cancel the
    // field keeps its text.
    IType type = selectImplementationClass(getShell(), null, title, message);
    if (type != null) {
      field.setText(type.getFullyQualifiedName());
    }
  }

  /**
   * Returns existingStatus unchanged when the class is fine, so callers can chain several
   * validations into one status.
   */
  protected IStatus validateClass(StringButtonDialogField classField,
      boolean allowEmpty, IStatus existingStatus) {
    // Example: " com.foo.Missing " becomes "com.foo.Missing"; if findType finds nothing the result
    // is a CNF_SEVERITY status naming that class.
    String clazz = classField.getText().trim();
    if (!Util.isNullOrEmpty(clazz)) {
      try {
        IType type = javaProject.findType(clazz);
        if (type == null)
          return new StatusInfo(CNF_SEVERITY, new StringBuffer("Class ")
              .append(clazz).append(" could not be located on the project's classpath")
              .toString());
      } catch (JavaModelException e) {
        // A lookup failure is only logged and falls through to existingStatus, so it does not
        // block the page.
        SpringframeworkPlugin.getDefault().log(e);
      }
    } else {// Empty input
      // Empty input is an error only when allowEmpty is false; otherwise it is accepted.
      if (!allowEmpty)
        return new StatusInfo(IStatus.ERROR, "Class not specified");
    }
    return existingStatus;
  }

  /**
   * Rebuilds both indexes from scratch on each call. Beans of all configs are collected in config
   * order; with duplicate ids the array keeps every entry while beanMap keeps the bean seen last.
   * Without a beans project both end up empty.
   */
  protected void initializeBeansInProject() {
    List beans = new ArrayList();
    beanMap = new HashMap();
    IBeansProject project = getBeansProject();
    if (project != null) {
      for (Iterator iter = project.getConfigs().iterator(); iter.hasNext();) {
        IBeansConfig config = (IBeansConfig) iter.next();
        for (Iterator iter2 = config.getBeans().iterator(); iter2.hasNext();) {
          IBean bean = (IBean) iter2.next();
          String beanId = bean.getElementName();
          beans.add(beanId);
          beanMap.put(beanId, bean);
        }
      }
    }
    projectBeanArray = new String[beans.size()];
    // The array sized to the list lets toArray fill it in place, giving a String[] rather than
    // Object[].
    projectBeanArray = (String[]) beans.toArray(projectBeanArray);
  }

  protected String getBeanId(BeanNode bean) {
    return bean.getName();
  }

  public IBeansProject getBeansProject() {
    // Looks the beans project up by the Eclipse project behind javaProject.
    return BeansCorePlugin.getModel().getProject(
        this.javaProject.getProject());
  }

  /**
   * Proposals are a fixed array, e.g. projectBeanArray, captured when this is called; later
   * changes to the array source need a new call.
   */
  protected void setupBeanIdContentAssist(Combo comboControl, String[] proposals) {
    VariableNamesProcessor processor = new VariableNamesProcessor(proposals);
    SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper
        .createJavaContentAssistant(processor);
    ContentAssistHandler.createHandlerForCombo(comboControl, contentAssistant);
  }

  protected void setupMethodContentAssist(StringDialogField stringDF) {
    Text textControl = stringDF.getTextControl(null);
    SpringMethodContentAssistProcessor processor = new SpringMethodContentAssistProcessor();
    SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper
        .createJavaContentAssistant(processor);
    ContentAssistHandler caHandler = ContentAssistHandler
        .createHandlerForText(textControl, contentAssistant);
    // Processor and handler are stored on the control under their class names so
    // updateMethodContentAssist can find them later; setupMethodContentAssist must therefore run
    // on the same control first.
    textControl.setData(SpringMethodContentAssistProcessor.class.toString(),
        processor);

    textControl.setData(ContentAssistHandler.class.toString(),
        caHandler);

  }

  protected void updateMethodContentAssist(String fqn, int flags, int maxParams,
      Text textControl) {
    try {
      // findType gives null when fqn cannot be resolved; that null is passed on to the processor
      // as is.
      IType type = getJavaProject().findType(fqn);

      ContentAssistHandler handler = (ContentAssistHandler) textControl
          .getData(ContentAssistHandler.class.toString());
      SpringMethodContentAssistProcessor processor = (SpringMethodContentAssistProcessor) textControl
          .getData(SpringMethodContentAssistProcessor.class.toString());
      processor.setParameters(type, flags, maxParams);
    } catch (JavaModelException e) {
      // Only a JavaModelException from the lookup lands here; it is reported as a page error
      // status.
      updateStatus(new StatusInfo(IStatus.ERROR,
          "Failed to setup Java class content assistant"));
    }
  }

  protected void generateListXML(Document document, Element element,
      ListDialogField listDF) {
    if (listDF.getElements().size() == 0) {
      return;
    }
    // Every list entry must implement IXMLGenerator; each builds its own child for the given
    // parent, and a null result is skipped.
    for (Iterator iter = listDF.getElements().iterator(); iter.hasNext();) {
      SpringPropertiesDialog.IXMLGenerator generator = (SpringPropertiesDialog.IXMLGenerator) iter.next();
      Element cElement = generator.toXML(document, element);
      if (cElement != null) {
        element.appendChild(cElement);
      }
    }
  }

  protected Composite getDialogControl(Composite parent, int nColumns) {
    // initializeDialogUnits runs first so dialog-unit based sizing works for controls created
    // later on this page.
    initializeDialogUnits(parent);
    Composite composite = new Composite(parent, SWT.NONE);
    // nColumns columns of unequal width, filling the space the parent gives.
    composite.setLayout(new GridLayout(nColumns, false));
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    return composite;
  }

  /**
   * Returns the first selected element, or null when nothing is selected.
   */
  protected static Object getSelectedElement(ListDialogField field) {
    Object selectedElement = null;
    List selectedElements = field.getSelectedElements();
    if (selectedElements.size() > 0)
      selectedElement = selectedElements.get(0);
    return selectedElement;
  }

  protected StringDialogField getStringDialogField(Composite parent,
      String label, int nColumns) {
    StringDialogField dialogField = new StringDialogField();
    dialogField.setLabelText(label);
    dialogField.doFillIntoGrid(parent, nColumns);
    return dialogField;
  }

  protected StringButtonDialogField getStringButtonDialogField(
      Composite parent, String label, String buttonLabel, int nColumns) {
    // Uses the page's getAdapter() as listener, the same adapter the default list fields get.
    StringButtonDialogField dialogField = new StringButtonDialogField(
        getAdapter());
    dialogField.setLabelText(label);
    dialogField.setButtonLabel(buttonLabel);
    dialogField.doFillIntoGrid(parent, nColumns);
    return dialogField;
  }

  protected final StringButtonDialogField createClassSelection(
      Composite composite, String label, int nColumns) {
    StringButtonDialogField dialogField = getStringButtonDialogField(composite,
        label, "Browse...", nColumns);

    // The assist gets contextProvider, so completion draws on the page's project; a failure to set
    // it up is shown as an error status but the field is still returned.
    ContentAssistHandler assistHandler = JSFPageUtil.addJavaClassContentAssist(
        dialogField.getTextControl(composite), contextProvider);
    if (assistHandler == null) {
      updateStatus(new StatusInfo(IStatus.ERROR,
          "Failed to setup Java class content assistant"));
    }
    return dialogField;
  }

  public static ContentAssistHandler addJavaClassContentAssist(
      Text textControl, IContextProvider contextProvider) {
    // Builds a Java completion assistant bound to the text control, with proposals drawn from the
    // given context provider.
    IContentAssistProcessor processor = new JavaCompletionProcessor(
        contextProvider);
    SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper
        .createJavaContentAssistant(processor);
    return ContentAssistHandler.createHandlerForText(textControl,
        contentAssistant);
  }

  protected ListDialogField getListDialogField(Composite parent, String label,
      LabelProvider lProvider, int nColumns) {
    // Overloads fill in defaults in turn: the page adapter, COMMON_LIST_BUTTONS, and no table
    // columns.
    return getListDialogField(parent, label, lProvider, nColumns,
        getAdapter());
  }

  protected ListDialogField getListDialogField(Composite parent, String label,
      LabelProvider lProvider, int nColumns, IListAdapter listAdapter) {
    return getListDialogField(parent, label, lProvider, nColumns, listAdapter,
        COMMON_LIST_BUTTONS);
  }

  protected ListDialogField getListDialogField(Composite parent, String label,
      LabelProvider lProvider, int nColumns, IListAdapter listAdapter,
      String[] buttons) {
    return getListDialogField(parent, label, lProvider, nColumns, listAdapter,
        buttons, null);
  }
  
  protected ListDialogField getListDialogField(Composite parent, String label,
      LabelProvider lProvider, int nColumns, IListAdapter listAdapter,
      String[] buttons, ColumnsDescription columnsDescription) {
    ListDialogField listDF = new ListDialogField(listAdapter, buttons, lProvider);
    if (columnsDescription != null) {
      listDF.setTableColumns(columnsDescription);
    }
    // Remove is always wired to index 2; Up and Down only when at least five buttons exist, so
    // custom arrays must keep those positions.
    listDF.setRemoveButtonIndex(2);
    if (buttons.length >= 5) {
      listDF.setUpButtonIndex(3);
      listDF.setDownButtonIndex(4);
    }
    listDF.setLabelText(label);
    listDF.doFillIntoGrid(parent, nColumns);
    return listDF;
  }

  protected ComboDialogField getComboDialogField(Composite parent,
      String label, int flags, String[] items, int nColumns) {
    ComboDialogField comboDF = new ComboDialogField(flags);
    comboDF.setLabelText(label);
    comboDF.setItems(items);
    comboDF.doFillIntoGrid(parent, nColumns);
    return comboDF;
  }

  protected SelectionButtonDialogField getSelectionButtonDialogField(
      Composite parent, String label, int flags, int nColumns) {
    SelectionButtonDialogField selDF = new SelectionButtonDialogField(flags);

    // A separate Label takes the first grid column, which is why the field spans nColumns - 1; the
    // label text is not set on the field itself.
    Label labelW = new Label(parent, SWT.NONE);
    labelW.setText(label);
    selDF.doFillIntoGrid(parent, nColumns - 1);

    return selDF;
  }

  protected SelectionButtonDialogFieldGroup getSelectionButtonDialogFieldGroup(
      Composite parent, String label, String[] items, int flags, int nColumns) {
    // nColumns serves both as the group's own column count and as the grid span.
    SelectionButtonDialogFieldGroup selDF = new SelectionButtonDialogFieldGroup(
        flags, items, nColumns);
    selDF.setLabelText(label);
    selDF.doFillIntoGrid(parent, nColumns);

    return selDF;
  }

  /**
   * Null or empty values leave the attribute out instead of writing an empty one.
   */
  protected static void addAttribute(Element element, String name, String value) {
    if (Util.isNullOrEmpty(value))
      return;
    element.setAttribute(name, value);
  }

  /**
   * Writes a plain value property only, and nothing at all for a null or empty value.
   */
  protected void addProperty(Document document, Element element, String name,
      String value) {
    if (Util.isNullOrEmpty(value))
      return;
    element.appendChild(getPropertyElement(document, name, value, false));
  }

  /**
   * Creates a property with only its name; the caller adds the content.
   */
  protected Element getPropertyElement(Document document, String name) {
    Element pElement = document.createElement("property");
    pElement.setAttribute("name", name);
    return pElement;
  }

  /**
   * With refValue true, name "ds" and value "dataSource" give a property holding ref
   * bean="dataSource"; with false, value "30" gives a value child with text 30.
   */
  protected Element getPropertyElement(Document document, String name,
      String value, boolean refValue) {
    Element pElement = document.createElement("property");
    pElement.setAttribute("name", name);
    if (refValue) {
      Element rElement = document.createElement("ref");
      rElement.setAttribute("bean", value);
      pElement.appendChild(rElement);
    } else {
      Element vElement = document.createElement("value");
      vElement.appendChild(document.createTextNode(value));
      pElement.appendChild(vElement);
    }
    return pElement;
  }

  protected static void initCheckboxDF(SelectionButtonDialogField field,
      Element element, String attribute, boolean defVal) {
    String value = element.getAttribute(attribute);
    boolean enable;
    // A missing or empty attribute falls back to defVal; otherwise Boolean.valueOf is true only
    // for "true" in any case, so "yes" gives false.
    if (Util.isNullOrEmpty(value)) {
      enable = defVal;
    } else {
      enable = Boolean.valueOf(value).booleanValue();
    }
    field.setSelection(enable);
  }

  protected static void initStringDF(StringDialogField field, String value) {
    if (value != null) {
      // setTextWithoutUpdate fills the field without firing its change callbacks, which keeps
      // initialization from triggering validation.
      field.setTextWithoutUpdate(value);
    }
  }

  protected static void initStringDF(StringDialogField field, Element element,
      String attribute) {
    // Under DOM a missing attribute comes back as an empty string, which then clears the field.
    String val = element.getAttribute(attribute);
    if (val != null) {
      field.setTextWithoutUpdate(val);
    }
  }

  protected static void initStringDF(ComboDialogField field, String value) {
    if (value != null) {
      field.setTextWithoutUpdate(value);
    }
  }

  protected static void initStringDF(ComboDialogField field, Element element,
      String attribute) {
    String val = element.getAttribute(attribute);
    if (val != null) {
      field.setTextWithoutUpdate(element.getAttribute(attribute));
    }
  }

  protected static String getStringAttribute(Element element, String attribute) {
    String value = element.getAttribute(attribute);
    // Never returns null, so callers can use the result directly.
    return value != null ? value : "";
  }

  protected void initList(Element beanElement, String name, ListDialogField field) {
    // Each matching child is turned into a dialog-editable object and added in document order.
    List list = SpringTagUtils.getChildElementsByTagName(beanElement, name);
    for (int i = 0; i < list.size(); i++) {
      Element pElement = (Element) list.get(i);
      field.addElement(SpringObjectFactory.getDialogEditableObject(pElement));
    }
  }

  public static String getStringValue(Element element) {
    Object child = element.getFirstChild();
    // Only a first child of the SSE text type counts; an element, comment or no child at all gives
    // "". Example: value with text " 30 " returns "30".
    if (!(child instanceof TextImpl)) {
      return "";
    }
    String value = ((TextImpl) child).getNodeValue();
    return value != null ? value.trim() : "";
  }
  
  /**
   * Unwraps one level of constructor-arg or property data, then rejects inner bean and unknown
   * data; anything else, null included, counts as editable.
   */
  public static boolean isEditableData(Object data) {
    if (data instanceof SpringPropertiesDialog.ConstructorArgData) {
      data = ((SpringPropertiesDialog.ConstructorArgData) data).data;
    } else if (data instanceof SpringPropertiesDialog.PropertyData) {
      data = ((SpringPropertiesDialog.PropertyData) data).data;
    }
    if (data instanceof SpringPropertiesDialog.InnerBeanData
        || data instanceof SpringPropertiesDialog.UnknownData) {
      return false;
    }
    return true;
  }



}
