package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.util.ModuleUserLibListLabelProvider;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springframework.classpath.SpringModuleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.UserLibrary;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.ide.dialogs.ResourceComparator;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Capabilities page for spring support services.  Allows user to modifiy
 * the spring container structure required by the workspace project.
 */
@SuppressWarnings("restriction")
public class NewSpringSupportLibraryWizardPage extends NewCoreWizardPage {

    /** Page name identifier */
    private static final String PAGE_NAME = "NewSpringSupportLibraryWizardPage";
    
    /** Index of check box for showing MyEclipse spring libraries */
    private static final int SHOW_MODULES_BTN_IDX = 0;
    
    /** Index of check box for showing user libraries */
    private static final int SHOW_USERLIBS_BTN_IDX = 1;
    
    /** Status message for no selected jar/zip files in library selection */
    private static final String NO_SELECTED_LIBS_MGS = "<no jars/zips in selected libraries>";
    
    /** Status message for not selected tag library files in library selection */
    private static final String NO_SELECTED_TLD_MSG = "<no taglibs in selected libraries>"; 

    /** Project to containing destination libraries */
    private IJavaProject project;
    
    
    /** Check boxes for showing MyEclipse/User libraries in the list */
    private SelectionButtonDialogFieldGroup librariesListFiltersDF; 
    
    /** List for selection of modules (MyEclipse Libraries) and UserLibraries (containers) */
    private SingleSelectCheckedListDialogField librariesDF;
    
    /** Group of radio buttons for install method selection */
    private SelectionButtonDialogFieldGroup libraryInstallMethodDF;
    
    /** Location for installed MyEclipse Libraries */
    private StringButtonDialogField copyLibsLocationDF;
    
    /** Location for installated Tag Files (TagLibs */
    private StringButtonDialogField copyTagLibsLocationDF;
    
    
    /** Temporary storage for list of Modules (MyEclipse Libraries) */
    private Module[] modules;
    
    /** Temporary storage for list of User Libraries (from Eclipse User Library Registry) */
    private UserLibrary[] userLibraries;
    
    /** Libraries not yet on the project classpath. Init from initLibraryList */
    private ArrayList validLibList;
    
    /** True if selected libraries have tag-library (tld) files */
    private boolean libsHasTagLibs;
    
    /** True if selected libraries have jars/zips */
    private boolean libsHasJars;
    
    /** Hack: flag to catch recursive case of clearning selected item in CheckboxTableViewer */
    private boolean clearingSelection;

    
    /**
     * ctor
     * @param theJavaProject project to hold libraries
     */
    public NewSpringSupportLibraryWizardPage(IJavaProject theJavaProject) {
       super(PAGE_NAME);
       setTitle("Add Spring Capabilities");
       setDescription("Add MyEclipse Spring and User libraries to project");
       
       this.project = theJavaProject;
       
       librariesListFiltersDF = new SelectionButtonDialogFieldGroup(
               SWT.CHECK,
               new String[] { "MyEclipse Libraries", "User Libraries" },
               3);
       librariesListFiltersDF.setLabelText("     Show: ");
       
       librariesDF = new SingleSelectCheckedListDialogField(getAdapter(), 
               new String[] {}, new ModuleUserLibListLabelProvider());
       
       libraryInstallMethodDF = new SelectionButtonDialogFieldGroup(
               SWT.RADIO,
               new String[] { "Add checked Libraries to project build-path", "Copy checked Library contents to project folder (TLDs always copied)" },
               1);
       
       copyLibsLocationDF = new StringButtonDialogField(getAdapter());
       copyLibsLocationDF.setLabelText("Library Folder:");
       // setTextWithoutUpdate puts the placeholder in without firing the field listener during
       // construction.
       copyLibsLocationDF.setTextWithoutUpdate(NO_SELECTED_LIBS_MGS);
       copyLibsLocationDF.setButtonLabel("Browse...");
       copyLibsLocationDF.setDialogFieldListener(getAdapter());
       
       copyTagLibsLocationDF = new StringButtonDialogField(getAdapter());
       copyTagLibsLocationDF.setLabelText("Tag Library Folder:");
       copyTagLibsLocationDF.setTextWithoutUpdate(NO_SELECTED_TLD_MSG);
       copyTagLibsLocationDF.setButtonLabel("Browse...");
       copyTagLibsLocationDF.setDialogFieldListener(getAdapter());
       
    }
    
    /**
     * Fill <code>validLibList</code> with available libraries (projects caps +
     * user libs) subtracting the existing capabilities returned by 
     * JavaMetaUtils.isContainerOnClasspath.
     */
    protected void initLibraryList() {
        
        // get the modules.  Do not add any modules for which spring
        // capability is already present
        Module[] mods = ModuleManager.getModules( SpringframeworkPlugin.getDefault() );
        validLibList = new ArrayList(mods.length);
        for (int i = 0; i < mods.length; i++) {
            Module module = mods[i];
            String meLibId = module.getMeLibraryId();
            // Modules whose library container is already on the project classpath are left out of
            // the list.
            if (!JavaMetaUtils.isContainerOnClasspath(getProject(), meLibId)) {
                validLibList.add(module);
            }
        }
        
        // get user-lib names from eclipse and add to list as needed
        String[] userLibNames = JavaCore.getUserLibraryNames();
        ArrayList userLibs = new ArrayList(userLibNames.length);
        for (int i = 0; i < userLibNames.length; i++) {
            String userLibName = userLibNames[i];
            IPath path = JavaMetaUtils.getUserLibraryPath(userLibName);
            // User libraries are matched against the classpath by container path, and only their
            // names (Strings) are stored, so validLibList mixes Module and String elements.
            if (!JavaMetaUtils.isContainerOnClasspath( getProject(), path.toString())) {
                validLibList.add(userLibName);
            }
        }
        
    }
    
    /**
     * Returns the project holding the capability variables  
     * (i.e. MyEclipse Modules or UserLibraries).
     * @returns IJavaProject reference
     */
    public IJavaProject getProject() {
        return project;
    }
    
    /**
     * Get list of checked libraries (elements are of type Module or String,
     * representing UserLibrary name)
     * @returns List of checked elements in libraries list
     */
    public List getCheckedLibraries() {
        return librariesDF.getCheckedElements();
    }
    
    /**
     * Returns list of all items in libraries list
     * @return List all items in libraries list
     */
    public List getLibraries() {
        return librariesDF.getElements();
    }
    
    /**
     * Returns whether the copy install method is selected
     * @return true if selection index is 1 (jar/zip files are to be copied)
     *  else returns false (jars are added to build-path)
     */
    public boolean isCopyInstallMethod() {
        return libraryInstallMethodDF.isSelected( 1 );
    }
    
    /**
     * Returns the library install location (project-relative) as specified by
     * the copy installation location.
     * @return the library install location
     */
    public String getLibraryInstallLocation() {
        return Util.trimString( copyLibsLocationDF.getText() );
    }

    /**
     * Returns the tag library install location (project-relative) as specified by
     * the copy installation location.
     * @return the library install location
     */
    public String getTagLibraryInstallLocation() {
        return Util.trimString( copyTagLibsLocationDF.getText() );
    }
        
    public void createControl(Composite theParent) {
        // validLibList stays null until this runs, and doUpdateLibraryList below reads it, so this
        // call must come first.
        initLibraryList();
        
        initializeDialogUnits(theParent);
        
        Composite composite = new Composite(theParent, SWT.NULL);        
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Library Selection Group
        
        Group libListGroup = new Group(composite, SWT.NULL);
        libListGroup.setText("Select MyEclipse/User Libraries");
        libListGroup.setLayout( new GridLayout(3, false));
        libListGroup.setLayoutData( new GridData(GridData.FILL_BOTH) );
        
        // Filter (MyEclipse libaries and user libraries checkboxes 
        librariesListFiltersDF.doFillIntoGrid(libListGroup, 3);
        librariesListFiltersDF.setDialogFieldListener(getAdapter());
        librariesListFiltersDF.setSelection(SHOW_MODULES_BTN_IDX, true);
        // Elements and checks are set before the list control is created below.
        doUpdateLibraryList();
        
        // libraries list-field
        Composite libHolder = new Composite(libListGroup, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        libHolder.setLayout( layout );
        
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        libHolder.setLayoutData( gd );
        librariesDF.doFillIntoGrid(libHolder, 3 );
        Control ctrl = librariesDF.getLabelControl(libHolder);
        // Only the list control is kept; the field's label and button box are disposed.
        ctrl.dispose();
        ctrl = librariesDF.getButtonBox(libHolder);
        ctrl.dispose();
        ctrl = librariesDF.getListControl(libHolder);
        ((GridData)ctrl.getLayoutData()).grabExcessHorizontalSpace=true;
        
        Link link = new Link( libListGroup, SWT.NONE );
        link.setText( "<a href=\"\">View and edit libraries...</a>" );
        link.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                PreferencesUtils.openCapabilitiesPreferences( "com.privavik.eclipse.springframework.preference.SpringModulesPreferencePage" );
            }
            
        } );
        
        Group libInstallGroup = new Group(composite, SWT.NULL);
        layout = new GridLayout(3, false);
        libInstallGroup.setLayout( layout );
        gd = new GridData(GridData.FILL_BOTH);
        libInstallGroup.setLayoutData( gd );
        libInstallGroup.setText("JAR Library Installation");
        libraryInstallMethodDF.doFillIntoGrid(libInstallGroup, 2);
        // Build-path install is the default, so the copy-folder field starts disabled below.
        libraryInstallMethodDF.setSelection(0, true);
        libraryInstallMethodDF.setDialogFieldListener(getAdapter());
        ctrl = libraryInstallMethodDF.getLabelControl( libInstallGroup );
        ctrl.dispose();
        
        Composite libFieldsComposite = new Composite(libInstallGroup, SWT.NULL);
        layout = new GridLayout(3, false);
        libFieldsComposite.setLayout( layout );
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        gd.horizontalSpan = 3;
        libFieldsComposite.setLayoutData( gd );
        copyLibsLocationDF.doFillIntoGrid( libFieldsComposite, 3);
        LayoutUtil.setHorizontalGrabbing( copyLibsLocationDF.getTextControl( composite ) );
        copyLibsLocationDF.setEnabled( false );
        
        Group tldInstallGroup = new Group(composite, SWT.NULL);
        layout = new GridLayout(3, false);
        tldInstallGroup.setLayout( layout );
        gd = new GridData(GridData.FILL_BOTH);
        tldInstallGroup.setLayoutData( gd );
        tldInstallGroup.setText("Tag Library Installation");
        copyTagLibsLocationDF.doFillIntoGrid( tldInstallGroup, 3 );
        LayoutUtil.setHorizontalGrabbing( copyTagLibsLocationDF.getTextControl( tldInstallGroup ) );
        
        copyTagLibsLocationDF.setEnabled( false );
        // getLabelControl is passed null here; this only works because doFillIntoGrid above has
        // already created the label. The label is re-enabled so it stays readable while the field
        // is disabled.
        copyTagLibsLocationDF.getLabelControl( null ).setEnabled( true );
        
        composite.layout();
        // The page opens with an OK status rather than running validate(); checks first apply
        // after a field changes.
        updateStatus( Util.getOKStatus() );
        setControl( composite );
    }

    protected boolean shouldShowModules() {
        return librariesListFiltersDF.isSelected( SHOW_MODULES_BTN_IDX );
    }
    
    protected boolean shouldShowUserLibraries() {
        return librariesListFiltersDF.isSelected( SHOW_USERLIBS_BTN_IDX );
    }

    /**
     * Sets the copy libraries field.  
     * If is-copy-installation-method is true, field is enabled, has
     * library be set, and project is web project, then the field text is 
     * set to jars location or the default webroot/WEB-INF/lib
     */
    protected void doInitCopyLibsLocation() {
        // The library folder can be edited only while the copy install method is selected.
        copyLibsLocationDF.setEnabled( isCopyInstallMethod() );
        if (!isCopyInstallMethod()) {
            // In build-path mode the placeholder is shown only when there are no jars and the
            // field is empty. Any other text, including a folder entered earlier, is left as it
            // is.
            if (!libsHasJars && Util.isNullOrEmpty( copyLibsLocationDF.getText() )) {
                copyLibsLocationDF.setText( NO_SELECTED_LIBS_MGS );
            } else {
                return;
            }
        } else if (Util.isNullOrEmpty( copyLibsLocationDF.getText() )) {
        
            // An empty field in copy mode defaults to the web root plus WEB-INF/lib; for example,
            // a web root of WebRoot gives "/WebRoot/WEB-INF/lib". A web-nature project with no web
            // project object leaves the field empty, and a non-web project sets it to empty.
            IProject project = getProject().getProject();
            if (J2EEProjectUtil.hasWebNature(project)) {
                IWebProject webProject = J2EECore.getDefault().getWebProject(project);
                if (webProject != null) {
                    IPath path = webProject.getWebRootPath();
                    path = path.append("WEB-INF/lib");
                    copyLibsLocationDF.setText("/"+path.toString());
                }
            } else {
                copyLibsLocationDF.setText("");
            }
        } else if (NO_SELECTED_LIBS_MGS.equals( Util.trimString(copyLibsLocationDF.getText())) ) {
            copyLibsLocationDF.setText("");
            // The placeholder is cleared and the method re-entered once. In copy mode the second
            // pass finds empty text and fills in the default, so the recursion is only one level
            // deep.
            doInitCopyLibsLocation();
        }
    }
    
    /**
     * Sets the copy tag library field.  If <code>libHasTagLibs</code> is true,
     * and project is web project, then the field text is set to default 
     * webroot/WEB-INF path
     */
    protected void doInitCopyTagLibsLocation() {
        // Unlike the library folder, this field is enabled whenever tag libraries exist, whatever
        // the install method, since TLDs are always copied.
        copyTagLibsLocationDF.setEnabled( libsHasTagLibs );
        if (!libsHasTagLibs) {
            if (Util.isNullOrEmpty( copyTagLibsLocationDF.getText() )) {
                copyTagLibsLocationDF.setText( NO_SELECTED_TLD_MSG );
            } else {
                return;
            }
        } else if (Util.isNullOrEmpty( copyTagLibsLocationDF.getText() ) ){
        
            // An empty field defaults to the web root plus WEB-INF, for example
            // "/WebRoot/WEB-INF".
            IProject project = getProject().getProject();
            if (J2EEProjectUtil.hasWebNature(project)) {
                IWebProject webProject = J2EECore.getDefault().getWebProject(project);
                if (webProject != null) {
                    IPath path = webProject.getWebRootPath();
                    path = path.append("WEB-INF");
                    copyTagLibsLocationDF.setText("/"+path.toString());
                }
            } else {
                copyTagLibsLocationDF.setText("");
            }
            
        } else if (NO_SELECTED_TLD_MSG.equals( Util.trimString(copyTagLibsLocationDF.getText() )) ) {
            copyTagLibsLocationDF.setText("");
            // Same one-level recursion as for the library folder: clearing the placeholder lets
            // the second pass take the empty-text branch and fill in the default.
            doInitCopyTagLibsLocation();
        }
    }
    
    /**
     * Enforces the selection of any dependencies of the currently selected 
     * MyEclipse Spring libraries.  If a spring module selection depends on
     * another module, then it is required to be there, and will be automatically
     * checked.
     */
    private void selectDependentModulesIfNeeded() {
        List libList = getCheckedLibraries();
        if (libList==null)
            return;
        
        // get the modules required by the checked list of spring modules
        Set requiredModules = new HashSet();
        // Only the requirements of checked Spring modules are collected. The checked list is read
        // once on entry, so modules checked by this call are not scanned for their own
        // requirements until a later call.
        for ( Iterator iter = libList.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (element instanceof Module) {
                Module module = (Module)element;
                if (SpringModuleUtil.isSpringModule( module ) ) {
                    Module[] localRequiredModules = ModuleManager.getRequiredModules( module );
                    for (int i=0; i<localRequiredModules.length; i++) {
                        requiredModules.add( localRequiredModules[i] );
                    }
                }
            }
        }
        if (requiredModules.isEmpty())
            return;
        
        // iterate over libIems and set those modules that 
        // are required and not checked
        List libItems = getLibraries();
        // Only required modules present in the current list are checked. A module that is hidden
        // by the filter, or already on the classpath and so left out of validLibList, is not
        // added.
        for ( Iterator iter = libItems.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (element instanceof Module &&
                    requiredModules.contains( element ) ) {
                Module module = (Module) element;
                // Modules that are already checked are skipped, so a call only ever changes
                // unchecked items.
                if (!librariesDF.isChecked( module ) ) {
                    librariesDF.setChecked( module, true );
                }
            }
        }
    }
    
    /**
     * Updates the state of boolean variables <code>libHasTagLibs</code>
     * and <code>libHasJars</code>.  Determines if checked list of libraries
     * contains any jar/zip files and or taglibs.
     */
    private void doUpdateLibAndTldAvailInfo() {
        boolean cpEntriesFound = false;
        boolean tagLibsFound = false;
        
        // Dependencies are checked first so the jar and tag-library scan below includes the
        // modules they add.
        selectDependentModulesIfNeeded();
        
        List libList = getCheckedLibraries();
        for ( Iterator iter = libList.iterator(); 
                    !(cpEntriesFound && tagLibsFound) && iter.hasNext(); ) {
            Object element = iter.next();
            IClasspathEntry[] cpEntries = null;
            if (element instanceof Module) {
                Module module = (Module) element;
                
                if (!tagLibsFound) {
                    tagLibsFound = !Util.isNullOrEmpty( module.getMeTldClasspathEntries() );
                }
                
                if (!cpEntriesFound) {
                    try {
                        MEClasspathContainer container = MEClasspathContainerManager.newMEClasspathContainer( module.getMeLibraryId() );
                        cpEntries = container.getClasspathEntries();
                        cpEntriesFound = !Util.isNullOrEmpty( cpEntries );
                    } catch (CoreException e) {
                        // container unavailable; treated as having no entries
                    }
                }
                
            } else {
                if (!cpEntriesFound) {
                    // Elements that are not Modules are user library names (Strings), as put into
                    // validLibList by initLibraryList.
                    UserLibrary userLib = JavaModelManager.getUserLibraryManager().getUserLibrary( (String)element );
                    cpEntries = userLib.getEntries();
                    cpEntriesFound = !Util.isNullOrEmpty( cpEntries );
                }
            }
        }
        // The flags are assigned only after the scan, so they always describe the checked list as
        // of this call.
        this.libsHasJars = cpEntriesFound;
        this.libsHasTagLibs = tagLibsFound;
    }
    
    /**
     * Calls FolderSelectionDialog to present folder selection dialog.
     * @return container selected or null
     */
    private IContainer doSelectCopyFolder(boolean selectTldLoc) {
        
        // Only projects and folders are shown and accepted, which makes the IContainer cast on the
        // result hold.
        Class[] validatorClasses = new Class[] { IProject.class, IFolder.class };
        ISelectionStatusValidator validator = new TypedElementSelectionValidator( validatorClasses, false);
        
        
        Class[] filterClasses = new Class[] { IProject.class, IFolder.class };
        ViewerFilter filter = new TypedViewerFilter( filterClasses );
        
        ILabelProvider lp = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
        NewCoreWizardPage.ProjectHolderAdapter projectAdapter = new NewCoreWizardPage.ProjectHolderAdapter(getProject().getProject());
        NewCoreWizardPage.ProjectHolderContentProvider cpx = 
            new NewCoreWizardPage.ProjectHolderContentProvider(projectAdapter);
        FolderSelectionDialog dialog =  
            new FolderSelectionDialog(getShell(), lp, cpx);
        
        dialog.setTitle("Folder selection");
        dialog.setValidator( validator );
        if (!selectTldLoc)
            dialog.setMessage( "Choose folder to contain MyEclipse and User library jar/zip files:" );
        else
            dialog.setMessage( "Choose folder to contain the tag libraries:" );
        dialog.addFilter( filter );
        dialog.setInput( projectAdapter );
        // The current field text is used as the initial selection only for web projects.
        if (getProject()!=null && J2EEProjectUtil.hasWebNature( getProject().getProject() ) ) {
            dialog.setInitialSelection(getProject().getProject().findMember( (selectTldLoc ? copyTagLibsLocationDF : copyLibsLocationDF).getText() ));
        }
        dialog.setComparator(new ResourceComparator( ResourceComparator.NAME ));
        IContainer result = null;
        if (dialog.open()==FolderSelectionDialog.OK) {
            result = (IContainer)dialog.getFirstResult();
        }
        // Null when the dialog is cancelled; the caller then leaves the field unchanged.
        return result;
    }
    
    /**
     * Drives validation and update from the list. 
     * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener#dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
     */
    protected void dialogFieldChanged( DialogField theField ) {
        if (librariesListFiltersDF==theField)
            doUpdateLibraryList();
        if (librariesDF==theField)
            doUpdateLibAndTldAvailInfo();
        // doUpdateLibAndTldAvailInfo must run before the two location initialisers, because they
        // read libsHasJars and libsHasTagLibs. A filter change rebuilds the list but does not
        // refresh the location fields.
        if (librariesDF==theField ||
                libraryInstallMethodDF==theField) {
            doInitCopyLibsLocation();
            doInitCopyTagLibsLocation();
        }
        updateStatus( validate() );
    }
    
    protected void dialogFieldControlPressed(DialogField theField) {
        if (copyLibsLocationDF==theField) {
            IContainer container = doSelectCopyFolder(false);
            if (container!=null) {
                // The stored value is "/" plus the project-relative path: folder lib gives "/lib",
                // and the project itself gives "/", which validation reports as the project root.
                copyLibsLocationDF.setText("/"+container.getProjectRelativePath().toString());
            }            
        } else if (copyTagLibsLocationDF==theField) {
            IContainer container = doSelectCopyFolder( true );
            if (container!=null) {
                copyTagLibsLocationDF.setText("/"+container.getProjectRelativePath().toString());
            }
        }
    }

    protected void dialogFieldCustomButtonPressed(DialogField theField, int theIndex) {
        // do nothing
    }

    protected void dialogFieldListSelectionChanged(DialogField theField) {
        // do nothing.  Managed checkedlist separately
    }
    
    protected void dialogFieldDoubleClicked(DialogField theField) {
        if (librariesDF==theField) {
            List selections = librariesDF.getSelectedElements();
            if (selections.isEmpty())
                return;
            Object selection = selections.get( 0 );
            // A double-click toggles the check on the first selected item, then clears the
            // selection so the row does not stay highlighted.
            librariesDF.setChecked( selection, !librariesDF.isChecked( selection ) );
            clearSelection();
        }
    }
    
    /**
     * Called when the page is created and when one of the list filter
     * check boxes changes selection state.
     * This method handles the list filtering, using the options set in
     * <code>librariesListFiltersDF</code>.
     */
    protected void doUpdateLibraryList() {
        // With nothing available, the list and the jar and tag-library flags are left untouched.
        if (validLibList.isEmpty())
            return;
        
        ArrayList list =  new ArrayList(validLibList.size());
        Module preselected = null;
        for ( Iterator iterator = validLibList.iterator(); iterator.hasNext(); ) {
            Object element = iterator.next();
            if (shouldShowModules() && element instanceof Module) {
                Module module = (Module)element;
                // Spring_Core is a pre-check candidate only while modules are shown.
                if ("Spring_Core".equals( module.getId()  )) {
                    preselected = module;
                }
                list.add(module);
            } else if (shouldShowUserLibraries() && element instanceof String) {
                list.add( element );
            }
        }
        
        // The listener is detached while the list is rebuilt, so removing, adding and re-checking
        // elements cannot re-enter dialogFieldChanged halfway through. The finally block restores
        // it even if the rebuild throws. Because the listener is off, the jar and tag-library
        // flags are refreshed explicitly below.
        librariesDF.setDialogFieldListener(null);
        try {
            Collection checked; 
            // A list that already has elements keeps its current checks across a filter change. An
            // empty list means a first fill, where Spring_Core is pre-checked if it is visible. If
            // both filters are cleared the list is emptied, so turning a filter back on pre-checks
            // Spring_Core again rather than restoring the earlier checks.
            if (librariesDF.getElements().size() > 0) {
                checked = librariesDF.getCheckedElements();
            } else {
                if (preselected != null) {
                    checked = Collections.singleton(preselected);
                } else {
                    checked = Collections.EMPTY_LIST;
                }
            }
            librariesDF.removeAllElements();
            librariesDF.addElements(list);
            librariesDF.setCheckedElements( checked );
            doUpdateLibAndTldAvailInfo();
        } finally {
            librariesDF.setDialogFieldListener(getAdapter());
        }
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage#validate()
     */
    protected IStatus validate() {
        IStatus status = OK_STATUS;
        IStatus curStatus = status;
        
        curStatus = validateLibList();
        // An ERROR from any check is returned at once and later checks are skipped; otherwise the
        // three results are combined through Util.mostSevere.
        if (curStatus.getSeverity() == IStatus.ERROR) 
            return curStatus;
        
        status = Util.mostSevere(status, curStatus);
        curStatus = validateLibDetails();
        if (curStatus.getSeverity() == IStatus.ERROR) 
            return curStatus;
        
        status = Util.mostSevere(status, curStatus);
        curStatus = validateTagLibDetails();
        if (curStatus.getSeverity() == IStatus.ERROR) 
            return curStatus;
        
        status = Util.mostSevere(status, curStatus);
        
        return status;
    }
    
    /**
     * Validates the list.  Display warning if nothing checked
     * else returns <code>OK_STATUS</code>
     * @return IStatus status.
     */
    protected IStatus validateLibList() {
        IStatus status = OK_STATUS;
        List libs = getCheckedLibraries();
        // Nothing checked is a WARNING, not an ERROR, so validate still runs the folder checks.
        if (libs.isEmpty()) {
            status = new StatusInfo(IStatus.WARNING, "No libraries selected. Check the libraries to add to the project.");
            return status;    
        }
        return status;
    }
    
    /**
     * Validates the library install location (copy-jars libraries to folder)
     * option, if selected.  Checks that a valid resource name is
     * entered, and informs if the folder doesn't exist.
     * @return IStatus status
     */
    protected IStatus validateLibDetails() {
        IStatus status = OK_STATUS;
        // With no jars, an INFO is returned whatever the install method, and the folder is not
        // checked.
        if (!libsHasJars) { 
            status = new StatusInfo(IStatus.INFO, "No jar/zip files contained in selected libraries.");
            return status;
        }
            
        // In build-path mode the folder text is ignored, so a placeholder there cannot fail
        // validation.
        if (!isCopyInstallMethod())
            return status;
        
        String pathText = Util.trimString( copyLibsLocationDF.getText() );
        IProject project = getProject().getProject();
        
        // Checks run in this order: an unparsable path is an ERROR, a missing folder is an INFO
        // since it will be created, and an empty path or the project root is a WARNING.
        if (!Path.ROOT.isValidPath( pathText )) {
            status = new StatusInfo(IStatus.ERROR, "Invalid library folder");
        } else if (!project.exists( new Path(pathText) )) {
            status = new StatusInfo(IStatus.INFO, "Library folder does not exist. The folder will be created.");
        } else if (Util.isNullOrEmpty( pathText ) || project.findMember(new Path(pathText)) == project) {
            status = new StatusInfo(IStatus.WARNING, "Libraries will be added to project root folder. This practice is discouraged; recommend specifying a value in the Library folder field.");
        }
        
        return status;
    }
    
    protected IStatus validateTagLibDetails() {
        IStatus status = OK_STATUS;
        // Tag libraries are always copied, so unlike the library folder this check does not depend
        // on the install method.
        if (!libsHasTagLibs) { 
            status = new StatusInfo(IStatus.INFO, "No tag-library files contained in selected libraries.");
            return status;
        }
        
        String pathText = Util.trimString( copyTagLibsLocationDF.getText() );
        IProject project = getProject().getProject();
        
        if (!Path.ROOT.isValidPath( pathText )) {
            status = new StatusInfo(IStatus.ERROR, "Invalid tag library folder");
        } else if (!project.exists( new Path(pathText) )) {
            status = new StatusInfo(IStatus.INFO, "Tag library folder does not exist. The folder will be created.");
        } else if (Util.isNullOrEmpty( pathText ) || project.findMember(new Path(pathText)) == project) {
            status = new StatusInfo(IStatus.WARNING, "Tag-libraries will be added to project root folder. This practice is discouraged; recommend specifying a value in the Tag-library folder field.");
        }

        return status;
    }
    
    protected void clearSelection() {
        try {
            // This guards against re-entry in case clearing the viewer selection triggers another
            // clearSelection call.
            if (clearingSelection)
                return;
            
            // An ISelection that reports itself empty clears the list selection.
            ISelection emtpySelection = new ISelection() {
                public boolean isEmpty() {
                    return true;
                }
            };
            
            clearingSelection = true;
            librariesDF.selectElements( emtpySelection);
        } finally {
            clearingSelection = false;
        }

    }
    
}
