/*
 * Preference page that lets the user edit library and tag-library settings for each Spring module
 * that the plugin's module manager reports, then store them and refresh the matching classpath
 * containers. init fills the module combo and creates the two editor maps. createContents then
 * builds one library editor and one tag-library editor per module and keys each by its module.
 * Choosing a module in the combo swaps the visible editor in both tab pages through stack layouts.
 * OK stores every editor, then refreshes each distinct library container under a progress monitor,
 * and Restore Defaults reloads defaults into every editor.
 */
package com.privavik.eclipse.springframework.preference;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.PreferencesMessages;
import com.privavik.eclipse.core.portability.TabFolderLayout;
import com.privavik.eclipse.core.ui.dialog.SimpleTextViewerDialog;
import com.privavik.eclipse.core.ui.preference.LibraryFieldEditor;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class SpringModulesPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Module to MELibraryFieldEditor, filled in createContents; the page composite of each value
	 * is what the Libraries stack shows.
	 */
	private HashMap libraryEditorMap;
	/**
	 * Module to LibraryFieldEditor for the Tag Libraries tab, filled in step with
	 * libraryEditorMap.
	 */
	private HashMap tagLibraryEditorMap;
	
	private ComboDialogField modulesDF;
	private Composite libraryPage;
	private Composite tagLibraryPage;
	private StackLayout libraryPageLayout;
	private StackLayout tagLibraryPageLayout;

	public SpringModulesPreferencePage() {
		super();
		setPreferenceStore(SpringframeworkPlugin.getDefault().getPreferenceStore());
		modulesDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		modulesDF.setLabelText("Library Modules:");
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench theWorkbench) {
		// Combo items follow the order of getModules(); getSelectedModule later maps a combo index
		// back through a fresh getModules() call, so that order must stay the same.
		Module[] modules = getModules();
		String[] moduleNames = new String[modules.length];
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			moduleNames[i] = module.getName();
		}
		modulesDF.setItems(moduleNames);
		modulesDF.selectItem(0);
		
		// The maps are created here rather than in createContents, so init must run before the
		// page contents are built.
		libraryEditorMap = new HashMap();
		tagLibraryEditorMap = new HashMap();
	}
	
	/*
	 * @see PreferencePage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The Apply button exists only after super.createControl, so it is disabled here; the
		// empty updateApplyButton keeps it that way.
		disableApplyButton();
	}
	
	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite theParent) {

		Composite composite= new Composite(theParent, SWT.NONE);
		GridLayout gdLayout = new GridLayout(2, false);
		gdLayout.marginWidth = 0;
		gdLayout.marginHeight = 0;
		composite.setLayout(gdLayout);
		GridData data= new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		
		// With a single module there is nothing to choose, so the combo is left out of the grid
		// and the first module's editors stay on top.
		if (getModuleCount() > 1) {
			modulesDF.doFillIntoGrid(composite, 2);
		}
		
		TabFolder folder = new TabFolder(composite, SWT.NONE);
		folder.setLayout(new TabFolderLayout());
		data= new GridData(GridData.FILL_BOTH);
		// The folder spans both grid columns so it sits under the label and combo that
		// doFillIntoGrid lays out across two columns.
		data.horizontalSpan = 2;
		folder.setLayoutData(data);
		
		Button button = new Button(composite, SWT.PUSH);
		button.setText("View README...");
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				doShowReadme();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText("Libraries");
		libraryPage = new Composite(folder, SWT.NONE);
		libraryPageLayout = new StackLayout();
		libraryPageLayout.marginHeight = 15;
		libraryPage.setLayout(libraryPageLayout);
		item.setControl(libraryPage);
		
		item = new TabItem(folder, SWT.NONE);
		item.setText("Tag Libraries");
		tagLibraryPage = new Composite(folder, SWT.NONE);
		tagLibraryPageLayout = new StackLayout();
		tagLibraryPageLayout.marginWidth = 15;
		tagLibraryPage.setLayout(tagLibraryPageLayout);
		item.setControl(tagLibraryPage);
		
		Module[] modules = getModules();
		// Each module gets its own composite in both stacks; only the top control of a StackLayout
		// is visible, so switching modules only needs a change to topControl and a relayout.
		for (int i=0; i<modules.length; i++) {
			Module module = modules[i];
			
			Composite libEditorComposite = new Composite(libraryPage, SWT.NONE);
			libEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout libEditorLayout = new GridLayout(3, false);
			libEditorLayout.marginHeight = 20;
			libEditorComposite.setLayout(libEditorLayout);
			MELibraryFieldEditor libEditor = new MELibraryFieldEditor(
					module.getMeLibraryId(), "MYECLIPSE_SPRING_DATA_HOME",
					MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()), "", libEditorComposite);
			libEditor.setPreferencePage(this);
			libEditor.setPreferenceStore(getPreferenceStore());
			// load() fills the editor from the preference store now, so the page shows stored
			// values before the user touches it.
			libEditor.load();
			libraryEditorMap.put(module, libEditor);
			// The first module's editors start on top, which matches the init call that selects
			// combo index 0.
			if (i == 0) {
				libraryPageLayout.topControl = libEditorComposite;
			}
		
			Composite tagLibEditorComposite = new Composite(tagLibraryPage, SWT.NONE);
			tagLibEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout tagLibEditorLayout = new GridLayout(2, false);
			tagLibEditorLayout.marginHeight = 0;
			tagLibEditorLayout.marginWidth = 0;
			tagLibEditorComposite.setLayout(tagLibEditorLayout);
			LibraryFieldEditor tldLibEditor = new LibraryFieldEditor(
					ModuleManager.getModuleTagLibraryPrefKey(module), "", tagLibEditorComposite, 2);
			tldLibEditor.setPreferenceStore(getPreferenceStore());
			tldLibEditor.setPreferencePage(this);
			tldLibEditor.load();
			tagLibraryEditorMap.put(module, tldLibEditor);
			if (i == 0) {
				tagLibraryPageLayout.topControl = tagLibEditorComposite;
			}
		}
		
		// The listener is attached only after both maps are filled, so a selection change always
		// finds editors to show.
		modulesDF.setDialogFieldListener(new DialogFieldListener());
		return composite;
	}

	/*
	 * @see PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return SpringframeworkPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Looks up both editors for the module and makes their parent composites the top controls;
	 * when a map holds no entry, for example for a null module, that stack is left as it was.
	 */
	protected void updateControls(Module theModule) {
		MELibraryFieldEditor listEditor = (MELibraryFieldEditor) libraryEditorMap.get(theModule);
		if (listEditor != null) {
			libraryPageLayout.topControl = listEditor.getParentComposite();
			// layout() is needed because changing topControl alone does not redraw the stack.
			libraryPage.layout();
		}
		LibraryFieldEditor tagListEditor = (LibraryFieldEditor) tagLibraryEditorMap.get(theModule);
		if (tagListEditor != null) {
			tagLibraryPageLayout.topControl = tagListEditor.getParentComposite();
			tagLibraryPage.layout();
		}
	}
	
	protected void doModuleSelected() {
		Module module = getSelectedModule();
		updateControls(module);
	}
	
	protected void doShowReadme() {
		// The README path is the plugin's install location plus data/, a fixed version folder and
		// README.txt.
		String version = "1.2";
	    IPath readmePath = Util.getPluginOSPath(SpringframeworkPlugin.getDefault())
        .append(new StringBuffer("data/").append(version).append("/README.txt").toString());

	    String readmeOSPath = readmePath.toOSString();
	    
	    FileReader reader = null;
	    try {
			reader = new FileReader(readmeOSPath);
			// Only one read call is made into a 5000-char buffer, so at most 5000 chars, and
			// possibly fewer, reach the dialog.
			char[] buf = new char[5000];
			int bufLen = reader.read(buf);
			// read returns -1 for an empty file, so both an empty file and a zero-length read lead
			// to the warning rather than an empty dialog.
			if (bufLen > 0) {
				String readmeContent = new String(buf, 0, bufLen);
				
			    SimpleTextViewerDialog dialog = new SimpleTextViewerDialog(getShell(), readmeContent, "Spring Readme");
			    // Not blocking lets the README stay open while the user goes on with the
			    // preference page.
			    dialog.setBlockOnOpen(false);
			    dialog.create();
			    dialog.open();
			} else {
				MessageDialog.openWarning(null, "Spring README", "Unable to locate Spring README.txt");
			}
	    } catch (FileNotFoundException e) {
			// A missing file is only printed; the user sees no dialog in that case.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// reader stays null when the FileReader constructor throws, so close is skipped then.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		try {
			// run(true, true, ...) forks the work off the UI thread and lets it be cancelled, with
			// progress shown by the workbench.
			PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						if (monitor == null)
							monitor= new NullProgressMonitor();

						Iterator iterator = libraryEditorMap.values().iterator();
						while (iterator.hasNext()) {
							MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor)iterator.next();
							// Library editors are stored directly on the worker thread.
							libFieldEditor.store();
						}

						iterator = tagLibraryEditorMap.values().iterator();
						while (iterator.hasNext()) {
							final LibraryFieldEditor tagLibFieldEditor = (LibraryFieldEditor)iterator.next();
							// Tag-library editors are stored through the display queue, so their
							// store calls run on the UI thread and are not waited on here.
							SWTUtil.postOnDisplayQueue(new Runnable() {
								public void run() {
									tagLibFieldEditor.store();
								}});
						}
						// A CoreException from the container refresh or the module flush is
						// wrapped so the progress service passes it back out as an
						// InvocationTargetException.
						updateLibararies(monitor);
						
						ModuleManager.flushModules(SpringframeworkPlugin.getDefault());
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
				String title= PreferencesMessages.UserLibraryPreferencePage_config_error_title;
				String message= PreferencesMessages.UserLibraryPreferencePage_config_error_message;
				// The error is reported to the user with the error title and message taken from
				// PreferencesMessages.
				ExceptionHandler.handle(e, getShell(), title, message);
		}
		// true is returned on every path, so the page closes even after an error is reported.
		return true;
	}

	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Every module's editors are reset, not just the visible one; nothing is written to the
		// store until OK.
		Iterator iterator = libraryEditorMap.values().iterator();
		while (iterator.hasNext()) {
			MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor)iterator.next();
			libFieldEditor.loadDefault();
		}
					
		iterator = tagLibraryEditorMap.values().iterator();
		while (iterator.hasNext()) {
			LibraryFieldEditor tagLibFieldEditor = (LibraryFieldEditor)iterator.next();
			tagLibFieldEditor.loadDefault();
		}
	}
	
	/**
	 * searching modules...
	 * 
	 * @return module array
	 */
	public Module[] getModules() {
		// Each call asks ModuleManager again, so callers that index the result depend on it
		// returning modules in a stable order.
		return ModuleManager.getModules(SpringframeworkPlugin.getDefault());
	}
	
	/**
	 * 
	 * @return the modules count
	 */
	public int getModuleCount() {
		return getModules().length; 
	}
	
	/**
	 * get module library names from all of the modules
	 * 
	 * @return names
	 */
	public String[] getMELibraryNames() {
		Module[] modules = getModules();
		ArrayList moduleLibIds = new ArrayList(modules.length);
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			// One id per module, in module order; two modules can yield the same id, and
			// updateLibararies removes such duplicates.
			moduleLibIds.add(module.getMeLibraryId());
		}
		return (String[]) moduleLibIds.toArray(new String[moduleLibIds.size()]);
	}
		
	/**
	 * 
	 * @return selected module, if no selection associates to <b>null</b>  
	 */
	protected Module getSelectedModule() {
		Module result = null;
		int selectIdx = modulesDF.getSelectionIndex();
		// getSelectionIndex gives -1 when nothing is chosen, and in that case null is returned.
		if (selectIdx > -1) {
			result = getModules()[selectIdx]; 
		}
		return result;
	}

	 private void updateLibararies(IProgressMonitor monitor) throws CoreException {
			
			// The HashSet drops repeated ids, so each container is refreshed once and the task
			// length counts distinct ids; three modules with ids A, A and B give two units of
			// work.
			HashSet libNames= new HashSet(Arrays.asList(getMELibraryNames()));
			
			int len= libNames.size(); 
			monitor.beginTask(PreferencesMessages.UserLibraryPreferencePage_operation, len); 
			
			MultiStatus multiStatus= new MultiStatus(JavaUI.ID_PLUGIN, IStatus.OK, PreferencesMessages.UserLibraryPreferencePage_operation_error, null); 
			
			// The same one-project and one-slot container arrays are reused for each id; the
			// container slot is never filled, so its single entry stays null.
			IJavaProject jproject= MEClasspathContainerManager.getPlaceholderProject();
			IJavaProject[] projectInit= { jproject };
			IClasspathContainer[] containerInit= new IClasspathContainer[1];
			
			for (final Iterator iter= libNames.iterator(); iter.hasNext();) {
				String name= (String) iter.next();
				
				JavaCore.getClasspathContainerInitializer(name);
			    IPath path= new Path(name);
			    try {
					JavaCore.setClasspathContainer(path, projectInit, containerInit, monitor);
				} catch (CoreException e) {
					// A failure for one id is collected and the loop goes on with the rest; all
					// failures are thrown together as one CoreException after the loop.
					multiStatus.add(e.getStatus());
				}
				// The monitor advances one unit per id whether or not that id failed.
				monitor.worked(1);
			}
			if (!multiStatus.isOK()) {
				throw new CoreException(multiStatus);
			}
		}

	private void disableApplyButton() {
		// getApplyButton can return null, for example when the page is built without default
		// buttons, hence the check.
		Button btn= getApplyButton();
		if (btn != null) {
			btn.setEnabled(false);
		}
	}
	
	/**
	 * Intentionally does nothing so the apply button keeps its disabled state.
	 */
	protected void updateApplyButton() {
	}

/*********************************************************
 * 
 * private classes
 */
    
	/**
	 * listener that reacts to module selection changes
	 */
	private class DialogFieldListener implements IDialogFieldListener {
		DialogFieldListener() {
			super();
		}
		
		/*
		 * @see IDialogFieldListener#dialogFieldChanged(DialogField)
		 */
		public void dialogFieldChanged(DialogField theField) {
			// Only changes from the module combo cause a swap of the visible editors.
			if (theField == modulesDF) {
				doModuleSelected();
			}
		}
	}
}
