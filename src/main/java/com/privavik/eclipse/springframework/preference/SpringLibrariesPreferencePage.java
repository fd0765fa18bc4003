/*
 * Preference page with one library field editor for a Spring library classpath container. On OK,
 * inside the workbench progress service, it stores the field values and then re-sets each library
 * container through JDT on a placeholder project. Failures for individual containers are collected
 * into one MultiStatus and shown in an error dialog. The page closes even when this fails.
 */
package com.privavik.eclipse.springframework.preference;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.portability.PreferencesMessages;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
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
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class SpringLibrariesPreferencePage extends
        FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    
    /**
     * The container id serves as the library name, as the source of the classpath preference key,
     * and as the container path that updateLibararies re-sets.
     */
    public static final String ME_LIBRARY = 
        "melibrary.com.privavik.eclipse.springframework.MYECLIPSE_SPRING12_CORE";
    
    public SpringLibrariesPreferencePage() {
        // GRID lays the field editors out in a grid layout.
        super(GRID);
        setPreferenceStore(SpringframeworkPlugin.getDefault()
                .getPreferenceStore());
    }

    public void init(IWorkbench theWorkbench) {
    }

    /**
     * The names updateLibararies re-applies; currently a single container.
     */
    public String[] getMELibraryNames() {
        return new String[] { ME_LIBRARY };
    }

    protected void createFieldEditors() {
        
        SpringframeworkPlugin.getDefault();
        
         // The arguments are the container id, a variable name, the preference key derived from
         // the id by containerId2ClasspathPreferenceKey, the label text and the page's field
         // editor parent.
         MELibraryFieldEditor springLibEditor = 
             new MELibraryFieldEditor(
                     ME_LIBRARY,			
                     "MYECLIPSE_SPRING_DATA_HOME",
                     MEClasspathContainerManager.
                         containerId2ClasspathPreferenceKey(ME_LIBRARY),
                     "MyLabel",
                     getFieldEditorParent());
        
        addField(springLibEditor);
    }
    
    /**
     * The work runs forked and cancellable. super.performOk is called inside the runnable so the
     * field editor values are stored before the containers are refreshed. Cancellation is ignored
     * silently, and true is returned in every case.
     */
    public boolean performOk() {
    	
        try {
			PlatformUI.getWorkbench().getProgressService().run(true, true,
			        new IRunnableWithProgress() {
			            public void run(IProgressMonitor monitor) 
			                	throws InvocationTargetException {
			                
			                // Guards against a null monitor so the beginTask, worked and done
			                // calls below cannot fail.
			                if (monitor == null) {
			                    monitor = new NullProgressMonitor();
			                }
			                
			                try{
			                    // Calls the page's own superclass performOk from inside the
			                    // anonymous class through the qualified super.
			                    SpringLibrariesPreferencePage.super.performOk();
			                    updateLibararies(monitor);	                
			                }catch (CoreException e) {
			                    // The CoreException is wrapped so it can leave run; it is reported
			                    // to the user at the handler below.
			                    throw new InvocationTargetException(e);
			                }finally{
			                    // Ends the progress task even when storing or updating fails.
			                    monitor.done();
			                }
			            }
			        });
		} catch (InterruptedException e) {
			//User-canceled
		} catch (InvocationTargetException e) {

		    String title= PreferencesMessages.
		    			UserLibraryPreferencePage_config_error_title; 
		    String message= PreferencesMessages.
		    			UserLibraryPreferencePage_config_error_message; 
		    
		    ExceptionHandler.handle(e, getShell(), title, message);
		}
    	
        return true;
    }

    
	/**
	 * Names are deduplicated through a HashSet, and the task gets one unit of work per name.
	 */
	private void updateLibararies(IProgressMonitor monitor) 
		throws CoreException{
	    
		HashSet libNames = new HashSet(
				Arrays.asList(getMELibraryNames()));
		
		int len = libNames.size();
	    
		monitor.beginTask(
				PreferencesMessages.UserLibraryPreferencePage_operation, 
				len);

	    MultiStatus multiStatus = 
	        new MultiStatus(JavaUI.ID_PLUGIN, IStatus.OK, 
	        PreferencesMessages.UserLibraryPreferencePage_operation_error, 
	        null);
	    
	    IJavaProject jproject = MEClasspathContainerManager.
	    	getPlaceholderProject();
	    
	    // setClasspathContainer takes parallel arrays of projects and containers, so the
	    // placeholder project is paired with one null container slot.
	    IJavaProject[] projectInit = {jproject};
	    
	    /**
	     * just for apply new value, not using classpath container
	     */
	    IClasspathContainer[] containerInit = new IClasspathContainer[1];

	    Iterator iter = libNames.iterator();
	    
	    while(iter.hasNext()) {
	    	
	        String name = (String)iter.next();
			
			JavaCore.getClasspathContainerInitializer(name);

			IPath path = new Path(name);

			try {
				// A failure here is recorded rather than thrown, so the remaining names are still
				// processed.
				JavaCore.setClasspathContainer(
						path,
						projectInit, 
						containerInit, 
						monitor);
				
			} catch (CoreException e) {
				multiStatus.add(e.getStatus());
			}
			
			// Advances the progress by one unit per name, whether or not the update succeeded.
			monitor.worked(1);
	    }
	    
	    // Any added error makes the MultiStatus non-OK, and all collected errors are then thrown
	    // together as one CoreException.
	    if (!multiStatus.isOK()){
	    	throw new CoreException(multiStatus);
	    }
	}
}
