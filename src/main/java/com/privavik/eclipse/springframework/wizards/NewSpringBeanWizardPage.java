/*
 * Builds an Eclipse wizard page that collects the settings of a Spring XML bean definition and
 * turns them into a "bean" DOM element. createControl lays out the id and name fields, then a
 * radio group choosing one of three creation modes. Each mode's detail panel sits in a single
 * StackLayout, followed by the bean options and four tabs. It then calls initData, which fills the
 * fields from a Java type given through setBeanClass and/or from an existing element being edited.
 * User actions arrive through dialogFieldChanged, dialogFieldControlPressed and
 * dialogFieldCustomButtonPressed, which rerun validate on field changes; validate also switches
 * the populate-from-class list buttons. toXML reads the same fields back, picking the class and
 * factory attributes by the selected mode, so setBeanClass only affects the UI if called before
 * createControl.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Spring XML bean wizard
 * 
 */
public class NewSpringBeanWizardPage extends NewSpringWizardPage {
	private static final String PAGE_NAME = "NewSpringBeanWizardPage";
	private static final String PAGE_TITLE = "New Spring Bean";
	private static final String PAGE_DESC = "Create Spring Bean";
		
	/**
	 * Combo item lists written out verbatim by toXML; initializeControls selects index 0
	 * ("default") of each, so a new bean starts with every combo on "default".
	 */
	private static final String[] lazyInitStrings = new String[] { "default", "true", "false" };
	private static final String[] autoWireStrings = new String[] { "default", "no", "byName", "byType", "constructor", "autodetect" };
	private static final String[] depCheckStrings = new String[] { "default", "none", "objects", "simple", "all" };

	/**
	 * Indices of the creation radio buttons, matching the label order passed at creation
	 * ("Default", "Factory bean", "Static factory method"); getCreationMethod scans exactly 0 to
	 * 2, so these must stay in that range.
	 */
	private static final int DEFAULT_CREATION_BUTTON = 0;
	private static final int FACTORY_BEAN_CREATION_BUTTON = 1;
	private static final int FACTORY_METHOD_CREATION_BUTTON = 2;
	
	private JavaProject javaProject;
	
	private StringDialogField beanIdDF;
	private StringButtonDialogField nameDF;
	
	private StringButtonDialogField beanClassDF;		
	private SelectionButtonDialogField abstractDF;
	private SelectionButtonDialogField singletonDF;
	private ComboDialogField lazyInitDF;
	private ComboDialogField autoWireDF;
	private ComboDialogField depCheckDF;
	private StringButtonDialogField dependsOnDF;
	private StringDialogField initMethodDF;
	private StringDialogField destroyMethodDF;
	
	private ComboDialogField factoryBeanIdDF;
	
	private ListDialogField constructorList;
	private ListDialogField propertyList;
	private SelectionButtonDialogFieldGroup creationMethodDF;
	private Composite creationComposite;
	private StackLayout creationLayout;
	private Composite defaultCComposite;
	private Composite staticFactoryCComposite;
	private StringButtonDialogField staticFactoryClassDF;
	private StringDialogField staticFactoryMethodDF;
	private Composite factoryBeanCComposite;
	private StringDialogField factoryBeanMethodDF;
	private ComboDialogField parentBeanIdDF;
	
	/**
	 * Java type supplied by setBeanClass; when non-null, initData copies its name into the bean
	 * class field and derives properties, constructor arguments and the abstract flag from it.
	 */
	private IType type;
		
	/**
	 * Constructor for new spring bean wizard page
	 */
	public NewSpringBeanWizardPage(IJavaProject project) {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, project);
		setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.BEAN_WIZ_ICON));
	}
	
	/**
	 * Constructor for new spring bean wizard page 
	 */
	public NewSpringBeanWizardPage(IJavaProject project, Element element) {
		this(project);
		// Keeps the element to edit; initData reads its attributes and child lists into the fields
		// after the controls exist.
		this.editElement = element;
	}
		
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {				
		// The page body is a three-column grid; every field below is sized by the column span it
		// is given against these three columns.
		final Composite composite = getDialogControl(parent, 3);				
		// Runs before the factory bean and parent bean combos are built, since those read
		// projectBeanArray.
		initializeBeansInProject();
		
		beanIdDF = getStringDialogField(composite, "Bean Id:", 2);
		beanIdDF.setDialogFieldListener(getAdapter());		
		// The id field spans only two columns, so an empty cell fills the third and keeps the next
		// row aligned.
		DialogField.createEmptySpace(composite);
		
		nameDF = getStringButtonDialogField(composite, "Name:", "Add...", 3);
		nameDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(nameDF.getTextControl(composite));
		
		Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);			
		sep.doFillIntoGrid(composite, 3);				
			
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		Composite creationArea = getFillComposite(composite, 3, gl); 
		
		creationMethodDF = getSelectionButtonDialogFieldGroup(creationArea, "Creation method:", new String [] { "Default", "Factory bean", "Static factory method"}, SWT.RADIO, 3);
		creationMethodDF.setDialogFieldListener(getAdapter());
		// The radio buttons come from the label array in order, so button i is creation mode i;
		// unequal column widths let each label take its natural width.
		Composite group = creationMethodDF.getSelectionButtonsGroup(null);
		gl = (GridLayout) group.getLayout();
		gl.makeColumnsEqualWidth = false;
		group.setLayout(gl);
		
		// Only topControl of a StackLayout is visible, so the three mode panels below share one
		// area and dialogFieldChanged swaps them by resetting topControl.
		creationLayout = new StackLayout();		
		creationLayout.marginWidth = 15;
		creationComposite = getFillComposite(creationArea, 2, creationLayout);
		
		defaultCComposite = new Composite(creationComposite, SWT.None);
		defaultCComposite.setLayout(new GridLayout(3, false));
		
		beanClassDF = createClassSelection(defaultCComposite, "Bean class:", 3);
		beanClassDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(beanClassDF.getTextControl(defaultCComposite));
		
		factoryBeanCComposite = new Composite(creationComposite, SWT.None);
		factoryBeanCComposite.setLayout(new GridLayout(3, false));
		
		// The factory bean id combo offers known project bean ids and also accepts typed text,
		// since it is a drop-down rather than read-only.
		factoryBeanIdDF = getComboDialogField(factoryBeanCComposite, "Factory bean id:", SWT.DROP_DOWN, projectBeanArray, 3);		
		setupBeanIdContentAssist(factoryBeanIdDF.getComboControl(factoryBeanCComposite), projectBeanArray);
		factoryBeanIdDF.setDialogFieldListener(getAdapter());
		
		factoryBeanMethodDF = getStringDialogField(factoryBeanCComposite, "Factory method:", 3);
		LayoutUtil.setHorizontalGrabbing(factoryBeanMethodDF.getTextControl(factoryBeanCComposite));
		factoryBeanMethodDF.setDialogFieldListener(getAdapter());
		
		staticFactoryCComposite = new Composite(creationComposite, SWT.None);
		staticFactoryCComposite.setLayout(new GridLayout(3, false));
		
		staticFactoryClassDF = createClassSelection(staticFactoryCComposite, "Factory class:", 3);
		staticFactoryClassDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(staticFactoryClassDF.getTextControl(staticFactoryCComposite));
		
		staticFactoryMethodDF = getStringDialogField(staticFactoryCComposite, "Static method:", 3);		
		staticFactoryMethodDF.setDialogFieldListener(getAdapter());
		// Starts method assist on the static method field; dialogFieldChanged later refreshes its
		// proposals with static methods whenever the factory class text changes.
		setupMethodContentAssist(staticFactoryMethodDF);
		
		// Shows the default-mode panel first; initData may replace it when an edited element uses
		// a factory.
		creationLayout.topControl = defaultCComposite;
		
		sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);			
		sep.doFillIntoGrid(composite, 3);
		
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		Composite miscComposite = getFillComposite(composite, 3, gl); 
		
		parentBeanIdDF = getComboDialogField(miscComposite, "Parent bean id:", SWT.DROP_DOWN, projectBeanArray, 2);		
		setupBeanIdContentAssist(parentBeanIdDF.getComboControl(miscComposite), projectBeanArray);
		parentBeanIdDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(parentBeanIdDF.getComboControl(miscComposite));		
		
		gl = new GridLayout(4, false);
		gl.marginWidth = 0;
		// Four columns let each checkbox share a row with a combo: Abstract beside Lazy init,
		// Singleton beside Autowire.
		Composite checkComboComposite = getFillComposite(miscComposite, 2, gl);
		
		abstractDF = getSelectionButtonDialogField(checkComboComposite, "Abstract:", SWT.CHECK, 2);
		abstractDF.setDialogFieldListener(getAdapter());
				
		lazyInitDF = getComboDialogField(checkComboComposite, "Lazy init:", SWT.DROP_DOWN | SWT.READ_ONLY, lazyInitStrings, 2);		
		GridData gd = new GridData();
		// Indents the combo label so it does not sit against the checkbox to its left.
		gd.horizontalIndent = 30;
		lazyInitDF.getLabelControl(null).setLayoutData(gd);
		
		singletonDF = getSelectionButtonDialogField(checkComboComposite, "Singleton:", SWT.CHECK, 2);
		autoWireDF = getComboDialogField(checkComboComposite, "Autowire:", SWT.DROP_DOWN | SWT.READ_ONLY, autoWireStrings, 2);
		gd = new GridData();
		gd.horizontalIndent = 30;
		autoWireDF.getLabelControl(null).setLayoutData(gd);
				
		sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);			
		sep.doFillIntoGrid(composite, 3);

		final TabFolder folder = new TabFolder(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		folder.setLayoutData(gd);		
				
		// Tabs appear in call order; each builder also stores the fields it creates, which
		// initData, validate and toXML use.
		createConstructorComposite(folder);
		createPropertiesComposite(folder);
		createDependencyComposite(folder);
		createLifecycleComposite(folder);
		
		// Defaults are set before initData so values from an edited element overwrite them;
		// validation comes last because it reads every field, including those on the tabs.
		initializeControls();
		initData();
		setPageComplete(validate().isOK());				
		
        setControl(composite);
	}
	
	/*
	 * Creates fill composite with defined layout
	 */
	private Composite getFillComposite(Composite parent, int fillColumns, Layout layout) {
		// Creates a horizontally filling child composite spanning fillColumns of a grid parent,
		// with any layout, such as the StackLayout used for the mode panels.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = fillColumns;
		composite.setLayoutData(gd);
		return composite;
	}
	
	/*
	 * Initialize data based on passed bean class or element for editing  
	 */
	private void initData() {
	
		// Bean class text must be set before addPropertiesFromClass and fillConstructorArguments,
		// because both read the class name back from beanClassDF; interfaces are also marked
		// abstract.
		if (type != null) {
			beanClassDF.setText(type.getFullyQualifiedName());
			addPropertiesFromClass();
			fillConstructorArguments();
			try {
				this.abstractDF.setSelection(Flags.isAbstract(type.getFlags()) || Flags.isInterface(type.getFlags()));
			} 
			catch (JavaModelException e) {
				// A failure to read the type's flags is only logged; the abstract box keeps its
				// current state.
				SpringframeworkPlugin.getDefault().log(e);
			}
			updateStatus(validate());
		}
		
		// Without an element to edit, the page keeps the defaults and any values taken from the
		// type.
		if (editElement == null) {
			return;
		}
		
		Element beanElement = editElement;
		
		initStringDF(beanIdDF, beanElement, "id");
		initStringDF(nameDF, beanElement, "name");
		initStringDF(beanClassDF, beanElement, "class");				
		
		String beanClass = beanElement.getAttribute("class");
		String factoryMethod = beanElement.getAttribute("factory-method");
		String factoryBean = beanElement.getAttribute("factory-bean");
		
		// The default radio is cleared, then exactly one branch below selects a mode and shows its
		// panel. For example factory-bean="f" with factory-method="make" picks factory bean mode;
		// class="C" with factory-method="of" and no factory-bean picks static factory mode with C
		// in the factory class field; anything else is default mode.
		creationMethodDF.setSelection(DEFAULT_CREATION_BUTTON, false);
		
		// missing attributes come back as empty strings
		if (!Util.isNullOrEmpty(factoryBean)) {
			initStringDF(factoryBeanIdDF, factoryBean);
			initStringDF(factoryBeanMethodDF, factoryMethod);			
			creationMethodDF.setSelection(FACTORY_BEAN_CREATION_BUTTON, true);
			creationLayout.topControl = factoryBeanCComposite;
		} else {
			if (!Util.isNullOrEmpty(factoryMethod)) {
				initStringDF(staticFactoryClassDF, beanClass);
				initStringDF(staticFactoryMethodDF, factoryMethod);
				creationMethodDF.setSelection(FACTORY_METHOD_CREATION_BUTTON, true);
				creationLayout.topControl = staticFactoryCComposite;
			} else {
				initStringDF(beanClassDF, beanClass);
				creationMethodDF.setSelection(DEFAULT_CREATION_BUTTON, true);
				creationLayout.topControl = defaultCComposite;
			}
		}
				
		initStringDF(parentBeanIdDF, beanElement, "parent");
				
		// The last argument matches the page defaults set by initializeControls: abstract
		// unchecked, singleton checked.
		initCheckboxDF(abstractDF, beanElement, "abstract", false);
		
		initCheckboxDF(singletonDF, beanElement, "singleton", true);
		initStringDF(lazyInitDF, beanElement, "lazy-init");
		initStringDF(autoWireDF, beanElement, "autowire");
		initStringDF(depCheckDF, beanElement, "dependency-check");
		
		initStringDF(dependsOnDF, beanElement, "depends-on");
		initStringDF(initMethodDF, beanElement, "init-method");
		initStringDF(destroyMethodDF, beanElement, "destroy-method");
		
		initStringDF(factoryBeanMethodDF, beanElement, "factory-method");
		initStringDF(factoryBeanIdDF, beanElement, "factory-bean");
		
		// Fills the two lists from the element's property and constructor-arg children.
		initList(beanElement, "property", propertyList);
		initList(beanElement, "constructor-arg", constructorList);
		
		// Bean class and mode may have just changed, so the init and destroy method proposals are
		// rebuilt from getBeanClass.
		updateInitDestroyAC();
	}
	
	/*
	 * Create constructor composite UI
	 */
	private void createConstructorComposite(final TabFolder folder) {
		final Composite composite = new Composite(folder, SWT.NONE);		
		composite.setLayout(new GridLayout(3, false));
		
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText("Constructor Args");
		item.setControl(composite);
		
		// Columns of the argument table.
		ColumnsDescription desc = new ColumnsDescription(new String [] { "Index:Class", "Spring type", "Value" }, true);
		
		// Button indices are fixed by this array: 0 Add, 1 Edit, 2 Remove, 3 Pick Constructor;
		// dialogFieldCustomButtonPressed, allowPopulation and ListListener address buttons by
		// these numbers.
		constructorList = getListDialogField(composite, "Arguments:", new ConstructorArgLabelProvider(), 3, 
				new ListListener(), new String[]{"Add...", "Edit...", "Remove", "Pick Constructor..."}, desc);
		constructorList.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(constructorList.getListControl(composite));
	}

	/*
	 * Creates properties UI 
	 */
	private void createPropertiesComposite(final TabFolder folder) {
		final Composite composite = new Composite(folder, SWT.NONE);		
		composite.setLayout(new GridLayout(3, false));
		
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText("Properties");
		item.setControl(composite);
		
		ColumnsDescription desc = new ColumnsDescription(new String [] { "Name", "Type", "Value" }, true);
		
		// Same button layout as the constructor list, with index 3 adding properties from the bean
		// class.
		propertyList = getListDialogField(composite, "Properties:", new PropertiesLabelProvider(), 3,
				new ListListener(), new String[]{"Add...", "Edit...", "Remove", "Add Class Properties..."}, desc);		
		propertyList.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(propertyList.getListControl(composite));		
	}
	
	/*
	 * Creates dependency composite 
	 */
	private void createDependencyComposite(TabFolder folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 30;
		gl.marginHeight = 30;
		composite.setLayout(gl);
		
		TabItem item = new TabItem(folder, SWT.NONE);		
		item.setText("Dependencies");
		item.setControl(composite);
		
		// The newline breaks the label onto two lines to keep the label column narrow.
		dependsOnDF = getStringButtonDialogField(composite, "Depends on\nBean Ids:", "Add...", 3);
		LayoutUtil.setHorizontalGrabbing(dependsOnDF.getTextControl(composite));
				
		depCheckDF = getComboDialogField(composite, "Check\nDependency:", SWT.DROP_DOWN | SWT.READ_ONLY, depCheckStrings, 3);
		GridData gd = new GridData();
		// Stops the combo from stretching across the tab, so it stays sized to its items.
		gd.grabExcessHorizontalSpace = false;
		depCheckDF.getComboControl(composite).setLayoutData(gd);
	}
	
	/*
	 * Create life-cycle composite  
	 */
	private void createLifecycleComposite(TabFolder folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 30;
		gl.marginHeight = 30;
		composite.setLayout(gl);
		
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText("Life-cycle");
		item.setControl(composite);		
		
		initMethodDF = getStringDialogField(composite, "Init method:", 2);		
		LayoutUtil.setHorizontalGrabbing(initMethodDF.getTextControl(composite));
		// Proposals for both life-cycle fields come from updateInitDestroyAC, which uses the
		// default-mode bean class.
		setupMethodContentAssist(initMethodDF);
		
		destroyMethodDF = getStringDialogField(composite, "Destroy method:", 2);
		setupMethodContentAssist(destroyMethodDF);		
	}
	
	/*
	 * Handle pressed custom button on both list fields 
	 * 
	 * @param field dialog field (constructor or property)
	 * @param index button index
	 */
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {	
		
		// For both lists, index 0 adds, index 3 fills from the class, and any other index opens
		// the edit wizard on the selected element; the last argument chooses a constructor
		// argument or a property wizard.
		if (field == constructorList) {
			if (index == 0) {
				addConstructorOrProperty(
						"New Constructor Argument", "Constructor Argument Wizard",
						"Add a new constructor argument", (ListDialogField)field, false,
						true);
			} else {
				if (index == 3) {
					fillConstructorArguments();
				} else {
					addConstructorOrProperty(
							"Edit Constructor Argument", "Constructor Argument Wizard",
							"Edit constructor argument", (ListDialogField)field, true,
							true);
				}
			}
		} else if (field == propertyList) {
			if (index == 0) {
				addConstructorOrProperty(
						"New Property", "Property Wizard",
						"Add a new property", (ListDialogField)field, false,
						false);
			} else {
				if (index == 3) {
					addPropertiesFromClass();
				} else {
					addConstructorOrProperty(
							"Edit Property", "Property Wizard",
							"Edit property", (ListDialogField)field, true,
							false);
				}
			}
		}
	}
	
	/*
	 * Fill constructor arguments from associated java class
	 */
	private void fillConstructorArguments() {
		// The trimmed class name and the current entries go to SpringWizardUtils, and whatever it
		// returns replaces the whole list.
		constructorList.setElements(SpringWizardUtils.getConstructorArguments(beanClassDF.getText().trim(), getJavaProject(), 
				constructorList.getElements()));		
	}
	
	/*
	 * Add java properties based on bean class
	 */
	private void addPropertiesFromClass() {
		// Works like fillConstructorArguments but for properties; the result replaces the property
		// list.
		propertyList.setElements(SpringWizardUtils.getExistingProperties(beanClassDF.getText().trim(), getJavaProject(), 
				propertyList.getElements()));					
	}
	
	/*
	 * Handles pressed buttons 
	 * 
	 * @param field dialog field 
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		// Both class fields share one class selection dialog; the chosen class is written into
		// whichever field was pressed.
		if (field == beanClassDF || field == staticFactoryClassDF) {
			selectClass((StringButtonDialogField)field, "Bean class selection", "Select bean class");
		} else if (field == nameDF || field == dependsOnDF) {
			// Name and depends-on both take several bean names, so their button appends one more
			// instead of replacing the text.
			addBeanToStringList((StringButtonDialogField)field);
		}
	}
	
	/*
	 * Add bean to string dialog field
	 * 
	 * @param field string button dialog field
	 */
	private void addBeanToStringList(StringButtonDialogField field) {
		// A depends-on press shows a combo of project bean ids; a name press shows a free-text
		// field.
		AddNameDialog dialog = new AddNameDialog(this, getShell(), field == dependsOnDF);
		if (dialog.open() == Window.OK) {
			// An empty field gets the new value alone; otherwise it is appended after a separator
			// chosen by getDelimiter.
			String text = field.getText().trim();
			if (Util.isNullOrEmpty(text)) 
				field.setText((String)dialog.getData());
			else 
				field.setText(text + getDelimiter(text) + dialog.getData());
		}
	}
	
	/**
	 * Keeps the separator style already in use: a space if the text contains one, otherwise a
	 * comma. For example "a b" plus "c" gives "a b c", while "a" or "a,b" plus "c" gives "a,c" or
	 * "a,b,c".
	 */
	private char getDelimiter(String text) {
		int idx = text.indexOf(' ');
		char del;
		if (idx == -1)
			del = ',';
		else
			del = ' ';
		return del;
	}
	
	/*
	 * Handles dialog field changed event 
	 * 
	 * @param field dialog field 
	 */
	protected void dialogFieldChanged(DialogField field) {		
		if (field == creationMethodDF) {
			switch (getCreationMethod()) {
			case DEFAULT_CREATION_BUTTON:
				creationLayout.topControl = defaultCComposite;
				break;
			case FACTORY_BEAN_CREATION_BUTTON:
				creationLayout.topControl = factoryBeanCComposite;
				break;
			case FACTORY_METHOD_CREATION_BUTTON:
				creationLayout.topControl = staticFactoryCComposite;
				break;
			}
			
			// Changing topControl alone does not redraw the stack; layout() makes the chosen panel
			// visible. Method proposals are refreshed because getBeanClass is empty outside
			// default mode.
			creationComposite.layout();
			updateInitDestroyAC();
			
		} else if (field == abstractDF) {
			// An abstract bean disables the same options that toXML leaves out for abstract beans.
			boolean enable = !abstractDF.isSelected();
			depCheckDF.setEnabled(enable);
			dependsOnDF.setEnabled(enable);
			autoWireDF.setEnabled(enable);
			lazyInitDF.setEnabled(enable);
			singletonDF.setEnabled(enable);
			
		} else if (field == beanClassDF) {
			updateInitDestroyAC();
			
		} else if (field == staticFactoryClassDF) {
			// Proposals for the static method field come from the class typed in the factory class
			// field, restricted by the static flag.
			updateMethodContentAssist(staticFactoryClassDF.getText(), Flags.AccStatic, 
					Integer.MAX_VALUE, staticFactoryMethodDF.getTextControl(null));
		}
		
		// Every change ends in revalidation, which also updates the populate buttons through
		// allowPopulation.
		updateStatus(validate());
	}
	
	/*
	 * Gets creation method index based on check buttons
	 * 
	 * @return creation method index
	 */
	private int getCreationMethod() {
		// Returns the first selected radio index; if none is selected it falls back to default
		// mode.
		for (int i=0; i <= 2; i++)
			if (creationMethodDF.isSelected(i))
				return i;
		return DEFAULT_CREATION_BUTTON;
	}
	
	/*
	 * Checks whether given creation method is selected 
	 * 
	 * @param method index to check
	 * 
	 * @return true if that creation method is selected 
	 */
	private boolean isCreationMethod(int method) {
		return creationMethodDF.isSelected(method);
	}
	
	/**
	 * Gets bean class
	 * 
	 * @return bean class or empty string for factory based beans
	 */
	public String getBeanClass() {
		// Only default mode has a bean class of its own, so both factory modes yield "" and the
		// init and destroy assist gets no class.
		if (isCreationMethod(DEFAULT_CREATION_BUTTON))
			return beanClassDF.getText();
		return "";
	}
	
	/*
	 * Sets destroy/init methods content assist 
	 */
	private void updateInitDestroyAC() { 
		// Init and destroy fields receive the same class-based method proposals.
		updateMethodContentAssist(getBeanClass(), Flags.AccDefault, 0, initMethodDF.getTextControl(null));
		updateMethodContentAssist(getBeanClass(), Flags.AccDefault, 0, destroyMethodDF.getTextControl(null));
	}
		
	/*
	 * Add property/constructor argument
	 * 
	 * @param title wizard title
	 * @param windowTitle window title
	 * @param message wizard message
	 * @param edit true for the edit mode
	 * @param constructorArg true for constructor argument
	 */
	private void addConstructorOrProperty(String title, String windowTitle, String message, ListDialogField field, boolean edit, boolean constructorArg) {
		Object selectedElement = null;
		// Edit mode needs a selected entry; without one it returns before any wizard opens.
		if (edit) {
			selectedElement = getSelectedElement(field);
			if (selectedElement == null)
				return;
		}
		
		// The same wizard handles both list kinds; the last argument tells it whether to build a
		// constructor argument or a property.
		SpringPropertiesWizard wizard = new SpringPropertiesWizard(getJavaProject(), title, 
				windowTitle, message, selectedElement, (constructorArg ? SpringPropertiesDialog.CONSTRUCTOR_TYPE : SpringPropertiesDialog.PROPERTY_TYPE));
		WizardUtil.launchWizard(wizard);
		// A null result leaves the list unchanged; otherwise the new entry is added, or replaces
		// the edited one in place.
		if (wizard.getData() != null) {
			if (!edit) 
				field.addElement(wizard.getData());				
			else 
				field.replaceElement(selectedElement, wizard.getData());
		}
	}
	
	/*
	 * Initialize field controls 
	 */
	private void initializeControls() {
		// Index 0 is "default" in each of the three combo arrays.
		lazyInitDF.selectItem(0);
		autoWireDF.selectItem(0);
		depCheckDF.selectItem(0);
		singletonDF.setSelection(true);
	}
	
	/*
	 * Validates bean wizard page from data on input dialog fields
	 * 
	 * @return generated staus object
	 */
	protected IStatus validate() {
		// Creation-mode checks run first; both factory modes return an error as soon as a required
		// field is empty, while default mode can only warn. The id check comes last, so it
		// replaces a warning with an error. For example default mode, empty class, abstract
		// unchecked and id "a" gives the warning.
		IStatus status = OK_STATUS;
				
		if (creationMethodDF.isSelected(DEFAULT_CREATION_BUTTON)) {		
			if (Util.isNullOrEmpty(beanClassDF.getText())) {
				// Populating from the class needs a class name, so buttons 3 stay off with an
				// empty class and in both factory modes.
				allowPopulation(false);
				if (!abstractDF.isSelected())
					status = new StatusInfo(IStatus.WARNING, "Bean class is empty, generated bean will be implicity abstract");
			} else {
				status = validateClass(beanClassDF, true, status);
				// The populate buttons are enabled only when validateClass accepts the class.
				allowPopulation(status.isOK());
			}
		} else if (creationMethodDF.isSelected(FACTORY_BEAN_CREATION_BUTTON)) {
			allowPopulation(false);			
			if (Util.isNullOrEmpty(factoryBeanIdDF.getText()))
				return new StatusInfo(IStatus.ERROR, "Factory bean id is empty");
			if (Util.isNullOrEmpty(factoryBeanMethodDF.getText()))
				return new StatusInfo(IStatus.ERROR, "Factory method is empty");
			
		} else if (creationMethodDF.isSelected(FACTORY_METHOD_CREATION_BUTTON)) {		
			allowPopulation(false);
			if (Util.isNullOrEmpty(staticFactoryClassDF.getText()))
				return new StatusInfo(IStatus.ERROR, "Bean class is empty");
			if (Util.isNullOrEmpty(staticFactoryMethodDF.getText()))
				return new StatusInfo(IStatus.ERROR, "Static factory method is empty");			
		}
		
		// A bean needs an id or at least one name; either one alone passes.
		if (Util.isNullOrEmpty(beanIdDF.getText()) && Util.isNullOrEmpty(nameDF.getText())) 
			return new StatusInfo(IStatus.ERROR, "Bean id is empty");			

		return status;
	}
	
	/*
	 * Allow object based properties from bean class
	 * 
	 * @param enable true to enable
	 */
	private void allowPopulation(boolean enable) {
		// Index 3 is "Pick Constructor..." in the constructor list and "Add Class Properties..."
		// in the property list.
		constructorList.enableButton(3, enable);
		propertyList.enableButton(3, enable);
	}
	
	/**
	 * Adapter shared by both lists: custom buttons go to dialogFieldCustomButtonPressed, and
	 * selection changes enable Edit (index 1) only when the first selected entry passes
	 * isEditableData.
	 */
	public class ListListener implements IListAdapter {
		public void customButtonPressed(ListDialogField field, int index) {
			dialogFieldCustomButtonPressed(field, index);						
		}
			
		public void selectionChanged(ListDialogField field) {
			List selected =field.getSelectedElements();
			if (selected.isEmpty()) 
				field.enableButton(1, false);
			else {
				Object data = selected.get(0);
				if (isEditableData(data))
					field.enableButton(1, true);
				else
					field.enableButton(1, false);
			}
		}

		/**
		 * Double-click has no effect; editing is only through the Edit button.
		 */
		public void doubleClicked(ListDialogField field) {
		
		}
	}
	
	/**
	 * Builds the bean element from the page fields
	 */
	public Element toXML(Document document) {
		// Attribute choice mirrors the mode branches in initData: default mode writes class,
		// factory bean mode writes factory-bean and factory-method, and the last branch, also
		// taken if no radio is selected, writes class and factory-method from the static factory
		// fields.
		Element element = document.createElement("bean");				

		addAttribute(element, "id", beanIdDF.getText());
		addAttribute(element, "name", nameDF.getText());
		
		if (creationMethodDF.isSelected(DEFAULT_CREATION_BUTTON)) {
			addAttribute(element, "class", beanClassDF.getText());
		} else if (creationMethodDF.isSelected(FACTORY_BEAN_CREATION_BUTTON)) {			
			addAttribute(element, "factory-method", factoryBeanMethodDF.getText());
			addAttribute(element, "factory-bean", factoryBeanIdDF.getText());
		} else {
			addAttribute(element, "class", staticFactoryClassDF.getText());
			addAttribute(element, "factory-method", staticFactoryMethodDF.getText());
		}
		addAttribute(element, "parent", parentBeanIdDF.getText());
		
		// Abstract is always written; the options disabled for abstract beans are written only
		// when the box is unchecked.
		addAttribute(element, "abstract", Boolean.toString(abstractDF.isSelected()));
		
		if (!abstractDF.isSelected()) {
			addAttribute(element, "singleton", Boolean.toString(singletonDF.isSelected()));
			addAttribute(element, "lazy-init", lazyInitDF.getText());
			addAttribute(element, "autowire", autoWireDF.getText());
			addAttribute(element, "dependency-check", depCheckDF.getText());
			addAttribute(element, "depends-on", dependsOnDF.getText());		
		}
	
		addAttribute(element, "init-method", initMethodDF.getText());
		addAttribute(element, "destroy-method", destroyMethodDF.getText());
		
		// Constructor arguments are appended as children before properties.
		generateListXML(document, element, constructorList);
		generateListXML(document, element, propertyList);		
		
		return element;
	}
	
	/**
	 * Add name dialog
	 */
	public static class AddNameDialog extends SpringCommonDialog {
		private StringDialogField nameDF;
		private ComboDialogField beansDF;
		private boolean addBeans;
		final NewSpringBeanWizardPage page;
		
		public AddNameDialog(NewSpringBeanWizardPage page, Shell parentShell, boolean addBeans) {
			super(parentShell);
			this.page = page;
			this.addBeans = addBeans;
		}
		
		/*
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent) {
			// Titles and shell text follow the mode chosen in the constructor.
			if (addBeans) {
				setTitle("Add Bean Dependency");
				setMessage("Specify id of bean this bean is dependent on");
				getShell().setText("Bean Dependency Wizard");
			} else {
			setTitle("Add Name");
			setMessage("Specify additional names for the bean");
				getShell().setText("Bean Name Wizard");
			}
			
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			GridData gd = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(gd);
			
			if (addBeans) {
				// The combo lists the page's project bean ids with the same content assist as the
				// page's bean id combos.
				beansDF = page.getComboDialogField(composite, "Bean Id:", SWT.DROP_DOWN, page.projectBeanArray, 2);		
				page.setupBeanIdContentAssist(beansDF.getComboControl(composite), page.projectBeanArray);
				beansDF.setDialogFieldListener(this);
				LayoutUtil.setHorizontalGrabbing(beansDF.getComboControl(composite));
			} else {
				nameDF = page.getStringDialogField(composite, "Name:", 2);
				nameDF.setDialogFieldListener(this);
				LayoutUtil.setHorizontalGrabbing(nameDF.getTextControl(composite));
			}
					
			return composite;
		}
		
		/*
		 * @see com.privavik.eclipse.springframework.wizards.SpringCommonDialog#validate()
		 */
		protected IStatus validate() {
			// Only the field built for the current mode is checked, because the other field is
			// never created.
			if (!addBeans) {
				if (Util.isNullOrEmpty(nameDF.getText())) 
					return new StatusInfo(IStatus.ERROR, "Name is empty");
			} else {
				if (Util.isNullOrEmpty(beansDF.getText())) 
					return new StatusInfo(IStatus.ERROR, "Bean id is empty");
			}
					
			return NewSpringBeanWizardPage.OK_STATUS;
		}
		
		/**
		 * @see com.privavik.eclipse.springframework.wizards.SpringCommonDialog#getData()
		 */
		protected Object getData() {
			// Returns a String as Object; addBeanToStringList casts it or concatenates it into the
			// field text.
			if (!addBeans)
				return nameDF.getText();
			return beansDF.getText();
		}
	}
	
	/**
	 * Sets java class of the bean (optional)
	 * 
	 * @param type java class for the bean
	 */
	public void setBeanClass(IType type) {
		// Only stored here; initData reads it once during createControl.
		this.type = type;
	}
}
