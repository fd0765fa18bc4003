/*
 * Wizard page where the user either creates a new Spring bean config file, given as a
 * project-relative folder plus a file name, or lists existing XML files, with an optional config
 * set name. Two radio fields each enable only their attached fields. Every field change reruns
 * validate, whose status drives the page message and whether it can complete. The public getters
 * let the wizard read the choice, and getNextPage hands the chosen config paths to the Hibernate
 * page when that page follows.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Bean configuration page of the Add Spring Capabilities wizard: a new
 * config file (folder and name) or existing config files, which then may
 * form the project's first config set.
 */
@SuppressWarnings("restriction")
public class NewSpringSupportConfigWizardPage extends NewCoreWizardPage {

    private static final String PAGE_NAME = "NewSpringSupportConfigWizardPage";
    private static final String DEFAULT_CONFIG_NAME = "applicationContext.xml";

    private final IJavaProject project;

    /**
     * Radio for the new-file option; folderDF and fileNameDF are attached, so they are enabled
     * only while it is selected.
     */
    private final SelectionButtonDialogField newConfigDF;
    private final StringButtonDialogField folderDF;
    private final StringDialogField fileNameDF;
    /**
     * Radio for the existing-files option; the file list and the config set field are attached to
     * it.
     */
    private final SelectionButtonDialogField existingConfigDF;
    private final ListDialogField existingListDF;
    /**
     * Optional config set name, read trimmed by getConfigSet; validate puts no rule on it.
     */
    private final StringDialogField configSetDF;

    public NewSpringSupportConfigWizardPage(IJavaProject theJavaProject) {
        super(PAGE_NAME);
        setTitle("Add Spring Capabilities");
        setDescription("Create a new Spring bean configuration file or use existing ones");
        this.project = theJavaProject;

        newConfigDF = new SelectionButtonDialogField(SWT.RADIO);
        newConfigDF.setLabelText("New Spring bean configuration file");
        newConfigDF.setDialogFieldListener(getAdapter());
        folderDF = new StringButtonDialogField(getAdapter());
        folderDF.setLabelText("Folder:");
        folderDF.setButtonLabel("Browse...");
        // The default folder is worked out from the project's source folders at construction,
        // before any controls exist.
        folderDF.setText(getDefaultFolder());
        folderDF.setDialogFieldListener(getAdapter());
        fileNameDF = new StringDialogField();
        fileNameDF.setLabelText("File:");
        fileNameDF.setText(DEFAULT_CONFIG_NAME);
        fileNameDF.setDialogFieldListener(getAdapter());
        newConfigDF.attachDialogFields(new DialogField[] {folderDF, fileNameDF});

        existingConfigDF = new SelectionButtonDialogField(SWT.RADIO);
        existingConfigDF.setLabelText("Existing Spring bean configuration files");
        existingConfigDF.setDialogFieldListener(getAdapter());
        // Button index 0 is "Add...", handled in dialogFieldCustomButtonPressed; null adds a
        // separator, and index 2 is made the remove button below. Each element is an IFile shown
        // by its full workspace path.
        existingListDF = new ListDialogField(getAdapter(), new String[] {"Add...", null, "Remove"}, new LabelProvider() {
            public String getText(Object element) {
                return ((IFile) element).getFullPath().toString();
            }
        });
        existingListDF.setLabelText("Files:");
        existingListDF.setRemoveButtonIndex(2);
        existingListDF.setDialogFieldListener(getAdapter());
        configSetDF = new StringDialogField();
        configSetDF.setLabelText("Config set:");
        configSetDF.setDialogFieldListener(getAdapter());
        existingConfigDF.attachDialogFields(new DialogField[] {existingListDF, configSetDF});

        // The new-file option starts selected, so validation first checks the folder and the
        // default file name.
        newConfigDF.setSelection(true);
        existingConfigDF.setSelection(false);
    }

    /** The project's first source folder, or its root. */
    private String getDefaultFolder() {
        try {
            IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
            for (int i = 0; i < roots.length; i++) {
                // Takes the first source root backed by a workspace resource; for a project with
                // "src" and "test" it gives "src".
                if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE && roots[i].getResource() != null) {
                    return roots[i].getResource().getProjectRelativePath().toString();
                }
            }
        } catch (JavaModelException e) {
            // no source folders known
        }
        // An empty folder text means the project root; it is used when there is no source folder
        // or the Java model can't be read.
        return "";
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        // A three-column grid, and each field below spans all three columns.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        newConfigDF.doFillIntoGrid(composite, 3);
        folderDF.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalIndent(folderDF.getLabelControl(null));
        LayoutUtil.setHorizontalGrabbing(folderDF.getTextControl(null));
        fileNameDF.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalIndent(fileNameDF.getLabelControl(null));

        existingConfigDF.doFillIntoGrid(composite, 3);
        existingListDF.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalIndent(existingListDF.getLabelControl(null));
        LayoutUtil.setHeightHint(existingListDF.getListControl(null), convertHeightInCharsToPixels(6));
        configSetDF.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalIndent(configSetDF.getLabelControl(null));

        // The status is set before setControl, so the page opens showing any problem with the
        // defaults, such as an existing applicationContext.xml.
        updateStatus(validate());
        setControl(composite);
    }

    protected void dialogFieldChanged(DialogField field) {
        updateStatus(validate());
    }

    /**
     * Only the folder field's Browse button is handled here.
     */
    protected void dialogFieldControlPressed(DialogField field) {
        if (field == folderDF) {
            final IProject iProject = project.getProject();
            FolderSelectionDialog dialog = new FolderSelectionDialog(getShell(), new WorkbenchLabelProvider(),
                    new WorkbenchContentProvider());
            dialog.setTitle("Folder Selection");
            dialog.setMessage("Choose the folder of the new Spring bean configuration file:");
            // The validator accepts a single project or folder, and the filter shows only this
            // project and its folders, hiding other projects and all files.
            dialog.setValidator(new TypedElementSelectionValidator(new Class[] {IProject.class, IFolder.class}, false));
            dialog.addFilter(new ViewerFilter() {
                public boolean select(Viewer viewer, Object parentElement, Object element) {
                    return element instanceof IProject ? element.equals(iProject) : element instanceof IFolder;
                }
            });
            dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
            // The dialog starts at the folder currently typed, or at the project when that text
            // names no existing member.
            IResource initial = iProject.findMember(folderDF.getText());
            dialog.setInitialSelection(initial != null ? initial : iProject);
            if (dialog.open() == Window.OK) {
                // The choice is stored project-relative, so choosing the project itself gives an
                // empty folder, meaning the project root.
                folderDF.setText(((IContainer) dialog.getFirstResult()).getProjectRelativePath().toString());
            }
        }
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        if (field == existingListDF && index == 0) {
            // Index 0 is the "Add..." button; the dialog allows several files to be picked.
            SpringConfigLocationSelectionDialog dialog = new SpringConfigLocationSelectionDialog(getShell(), true);
            dialog.setTitle("Spring Bean Configuration Files");
            dialog.setMessage("Select the Spring bean configuration files:");
            dialog.setAllowMultiple(true);
            dialog.setValidator(new TypedElementSelectionValidator(new Class[] {IFile.class}, true));
            dialog.addFilter(new ViewerFilter() {
                public boolean select(Viewer viewer, Object parentElement, Object element) {
                    // Folders stay visible for navigation, but only .xml files are shown; the
                    // validator accepts files only.
                    return !(element instanceof IFile) || "xml".equals(((IFile) element).getFileExtension());
                }
            });
            dialog.setInput(project);
            if (dialog.open() == Window.OK) {
                Object[] files = dialog.getResult();
                for (int i = 0; i < files.length; i++) {
                    // Files already in the list are skipped, so each file appears once.
                    if (!existingListDF.getElements().contains(files[i])) {
                        existingListDF.addElement(files[i]);
                    }
                }
            }
        }
    }

    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
    }

    /**
     * Checks run in order and the first failure wins. Errors block the page, warnings do not. For
     * example, name "beans" in an existing folder passes every check until the ".xml" warning. An
     * existing file gets the "exists" warning before the extension check is reached. In
     * existing-files mode only a non-empty list is required.
     */
    protected IStatus validate() {
        if (isNewConfigSpecified()) {
            String folder = folderDF.getText().trim();
            String name = fileNameDF.getText().trim();
            // An empty folder is a valid path and means the project root.
            if (!Path.ROOT.isValidPath(folder)) {
                return new StatusInfo(IStatus.ERROR, "Invalid folder");
            }
            if (name.length() == 0) {
                return new StatusInfo(IStatus.ERROR, "Enter the name of the configuration file");
            }
            // isValidSegment rejects names containing a slash, so subfolders belong in the folder
            // field, not the file name.
            if (!Path.ROOT.isValidSegment(name)) {
                return new StatusInfo(IStatus.ERROR, "Invalid file name");
            }
            // An existing file is only a warning, so the page can still finish with it.
            if (getNewConfigFile().exists()) {
                return new StatusInfo(IStatus.WARNING, name + " exists already; it will be added to the project's Spring configs unchanged");
            }
            if (!name.endsWith(".xml")) {
                return new StatusInfo(IStatus.WARNING, "Spring bean configuration files are XML files (*.xml)");
            }
        } else if (existingListDF.getSize() == 0) {
            return new StatusInfo(IStatus.ERROR, "Add the existing Spring bean configuration files");
        }
        return OK_STATUS;
    }

    /**
     * The Hibernate page follows for projects with Hibernate capabilities
     * (the wizard adds it); it offers the config files chosen here.
     */
    public IWizardPage getNextPage() {
        // Any page other than the Hibernate page is passed through unchanged.
        IWizardPage next = super.getNextPage();
        if (!(next instanceof NewSpringSupportHibernateWizardPage)) {
            return next;
        }
        NewSpringSupportHibernateWizardPage hibernatePage = (NewSpringSupportHibernateWizardPage) next;
        List configs = new ArrayList();
        if (isNewConfigSpecified()) {
            // Folder "src" and name "applicationContext.xml" give "src/applicationContext.xml";
            // makeRelative drops a leading slash typed as "/src".
            configs.add(new Path(folderDF.getText().trim()).append(fileNameDF.getText().trim()).makeRelative().toString());
        } else {
            List files = getExistingConfigLocations();
            for (int i = 0; i < files.size(); i++) {
                // Existing files are passed as project-relative paths too, matching the new-file
                // form.
                configs.add(((IFile) files.get(i)).getProjectRelativePath().toString());
            }
        }
        // With no files chosen, the Hibernate page keeps whatever items it already had.
        if (!configs.isEmpty()) {
            hibernatePage.setSpringConfigItems((String[]) configs.toArray(new String[configs.size()]));
        }
        return hibernatePage;
    }

    public boolean isNewConfigSpecified() {
        return newConfigDF.isSelected();
    }

    public IPath getNewConfigFileFullPath() {
        // A workspace path such as "/P/src/applicationContext.xml" for project P; the file may not
        // exist yet.
        return project.getProject().getFullPath().append(folderDF.getText().trim()).append(fileNameDF.getText().trim());
    }

    public IFile getNewConfigFile() {
        // Only a handle; exists() on it tells whether the file is already there.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(getNewConfigFileFullPath());
    }

    public boolean isExistingConfigSpecified() {
        // Unlike isNewConfigSpecified, this also requires at least one file in the list.
        return existingConfigDF.isSelected() && existingListDF.getSize() > 0;
    }

    /** The existing config files (IFile) chosen. */
    public List getExistingConfigLocations() {
        return existingListDF.getElements();
    }

    public String getConfigSet() {
        return configSetDF.getText().trim();
    }
}
