/*
 * Runs a wizard that adds Spring support to an existing Java project. finishPage runs the install
 * steps in a fixed order: project nature, libraries, tag library files, Spring project metadata,
 * then bean config files. It stops at the first step whose status has error severity and shows
 * that status in a dialog on the UI thread. Libraries are either added to the build path as
 * container entries or resolved to jar paths and copied into a project folder, as the library page
 * chooses. The Hibernate page is added only for projects with the Hibernate nature, and it can
 * queue creation of a session factory bean once the config files are installed.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springframework.ProjectUtilities;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springhibernate.configuration.SpringConfigurationInstaller;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.UserLibrary;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

public class NewSpringSupportCreationWizard extends NewCoreWizard {

	private IJavaProject project;
	private NewSpringSupportLibraryWizardPage libPage;
	private NewSpringSupportConfigWizardPage configPage;
	/**
	 * Stays null unless the project had the Hibernate nature when addPages ran; canFinish and
	 * finishPage test for null before using it.
	 */
	private NewSpringSupportHibernateWizardPage hibernatePage;

	/**
	 * Contructor for NewSpringSupportCreationWizard.
	 */
	public NewSpringSupportCreationWizard(IJavaProject theJavaProject) {
		project = theJavaProject;
		setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(
				SpringImages.SPRING_ENABLE_WIZ_ICON));
		setWindowTitle("Add Spring Capabilities");
		// Makes the wizard dialog show a progress area, which finishPage reports its sub-steps
		// into.
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		// The returned boolean is not used here.
		isLicenseValid(true);
	}

	public void addPages(){
		super.addPages();
		this.libPage = 
			new NewSpringSupportLibraryWizardPage(getJavaProject());
		addPage(this.libPage);
		this.configPage = new NewSpringSupportConfigWizardPage(getJavaProject());
		addPage(configPage);
		// hibernatePage is assigned only on this branch, so every later use must allow for null.
		if (HibernateCore.hasHibernateNature(getJavaProject().getProject())) {
			this.hibernatePage = new NewSpringSupportHibernateWizardPage();
			addPage(hibernatePage);
		}
	}

	/**
	 * Installs the Spring nature, libraries, tag libraries, project metadata
	 * and bean configuration files into the project.
	 */
	protected void finishPage(IProgressMonitor theMonitor) 
	throws InterruptedException, CoreException {

		// install the Spring nature
		theMonitor.beginTask("Adding Spring support", 100);
		// Each step gets a SubProgressMonitor share of the 100 ticks begun above, so the step's
		// own beginTask and done are scaled into that share.
		IStatus status = installNature(new SubProgressMonitor(theMonitor, 30));
		// Only error severity ends finishing; warning and info statuses fall through to the next
		// step. Dialogs go through SWTUtil because canRunForked lets this method run off the UI
		// thread.
		if ((status.getSeverity() == IStatus.ERROR) && !status.isOK()) {
			// Copied into a final local so the anonymous Runnable can capture it.
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Support Install Problems", 
							"Unable to install Spring nature.", 
							localStatus);
				}
			});
			return;
		}
		theMonitor.worked(10);

		// install the spring jars
		status = installSupportLibraries(new SubProgressMonitor(theMonitor, 50));
		if ((status.getSeverity() == IStatus.ERROR) && !status.isOK()) {
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Install Problems", 
							"Unable to install all Spring libraries.", 
							localStatus);
				}
			});
			return;
		}

		// install the tld files
		status = installSupportTagLibraries(new SubProgressMonitor(theMonitor, 50));
		if ((status.getSeverity() == IStatus.ERROR) && !status.isOK()) {
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Install Problems", 
							"Unable to install all Spring tag libraries.", 
							localStatus);
				}
			});			
			return;			
		}

		// create the Spring project metadata
		status = SpringConfigurationInstaller.installSpringProject(getJavaProject().getProject());
		if ((status.getSeverity() == IStatus.ERROR) && !status.isOK()) {
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Install Problems", 
							"Unable to create new Spring bean project.", 
							localStatus);
				}
			});
			return;
		}

		// create or modify the beans config file or files and create the initial 
		// spring config set
		if (configPage.isNewConfigSpecified()) {
			configPage.getNewConfigFileFullPath();
			// The new-file branch installs one file, and its status becomes the one checked after
			// the Hibernate step.
			status = SpringConfigurationInstaller.installConfigFile(
					getJavaProject().getProject(),
					configPage.getNewConfigFile(),
					true,
					false,
					new SubProgressMonitor(theMonitor, 10));
		}
		else if (configPage.isExistingConfigSpecified()) {
			List configFiles = configPage.getExistingConfigLocations();
			IProject project = getJavaProject().getProject();
			Iterator iter= configFiles.iterator();
			while (iter.hasNext()) {
				IFile configFile= (IFile) iter.next();
				// Every selected file is installed even after an earlier one fails, and each
				// result is folded into status through Util.mostSevere before the final check.
				status = Util.mostSevere(status, SpringConfigurationInstaller.installConfigFile(
						project,
						configFile,
						false,
						false,
						new SubProgressMonitor(theMonitor, 10)));
			}
			// create the initial spring config set
			String configSetName = configPage.getConfigSet();
			// The config set is made only in the existing-files branch and only for a non-empty
			// name; its result is not checked.
			if (!Util.isNullOrEmpty(configSetName)) {
				SpringConfigurationInstaller.installInitialConfigSet(
						getJavaProject().getProject(), configSetName);
			}
		}

		// Needs the Hibernate page, its ticked checkbox and a non-error status. asyncExec queues
		// the Runnable on the UI thread and returns at once, so it runs after this method and
		// cannot change the status checked below.
		if (hibernatePage != null && hibernatePage.createSessionFactory() && status.getSeverity() != IStatus.ERROR) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					HibernateProject hProject = HibernateCore.getHibernateProject(getJavaProject().getProject());
					String sessionFactoryId = hibernatePage.getSessionFactoryId();
					String configFilePath = hibernatePage.getConfigFile();
					String type = 
						HibernateUtils.getLocalSessionFactoryClassName(hProject);
					// The combo value is resolved inside the project, while the Hibernate config
					// path is resolved from the workspace root.
					IFile beansFile = getJavaProject().getProject().getFile(configFilePath);
					Path existingConfig = new Path(hProject.getConfigFile());
					IFile refFile = Util.getWorkspaceRoot().getFile(existingConfig);
					SpringHibernateUtils.createNewSessionFactory(
							beansFile, 
							sessionFactoryId,
							type,
							refFile);
				}
			});
		}

		// Reports failures from the config file step; if neither config branch ran, status still
		// holds the metadata result, which already passed.
		if ((status.getSeverity() == IStatus.ERROR) && !status.isOK()) {
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Install Problems", 
							"Unable to create new Spring bean configuration file.", 
							localStatus);
				}
			});
			return;
		}
		// Reached only when every step above passed.
		theMonitor.done();
	}

	/**
	 * Depends on addPages having assigned libPage and configPage; the Hibernate page counts only
	 * when it was added.
	 */
	public boolean canFinish(){
		return
			this.libPage.isPageComplete() && 
			this.configPage.isPageComplete() &&
			(this.hibernatePage == null || this.hibernatePage.isPageComplete());
	}

	protected IStatus installNature(IProgressMonitor monitor) {
		return ProjectUtilities.installNature(getJavaProject().getProject(), monitor);
	}

	protected IStatus installSupportLibraries(IProgressMonitor theMonitor){
		IStatus status = Util.getOKStatus();
		List libList = this.libPage.getCheckedLibraries();
		// With no checked libraries the build path is left alone and OK is returned.
		if(libList == null || libList.isEmpty()){
			return status;
		}
		// The copy method copies resolved jars into the project; otherwise container entries are
		// added to the raw classpath.
		if(this.libPage.isCopyInstallMethod()){
			status = installExplodedLibraryContainers(theMonitor);
		} else {
			status = installLibraryContainers(theMonitor);
		}
		return status;
	}

	protected IStatus installLibraryContainers(IProgressMonitor theMonitor) {
		IStatus status = Util.getOKStatus();
		List libListElement = this.libPage.getCheckedLibraries();
		// The new classpath is the current raw entries, in their order, followed by one container
		// entry per selected library.
		ArrayList containers = new ArrayList(libListElement.size());
		IClasspathEntry prjCPEntries[] = null;
		try {
			prjCPEntries = getJavaProject().getRawClasspath();
		} 
		catch (JavaModelException ex) {
			SpringframeworkPlugin.getDefault().log("error", ex, IStatus.ERROR);
			// This error status makes finishPage stop before the tag library step.
			status =  new StatusInfo(IStatus.ERROR, "Unable to access project's build-path");
			return status;
		}
		containers.addAll(Arrays.asList(prjCPEntries));

		Iterator iter= libListElement.iterator();
		while (iter.hasNext()) {
			Object element= iter.next();
			if (element instanceof Module) {
				// A container that cannot be built is logged and skipped, leaving status OK.
				Module module = (Module) element;
				try {
					MEClasspathContainer container = 
						MEClasspathContainerManager.newMEClasspathContainer(module.getMeLibraryId());
					containers.add(container.asIClasspathEntry());
				}
				catch (Exception ex) {
					ex.printStackTrace();
					SpringframeworkPlugin.getDefault().log(ex);
				}
			} else if (element instanceof String) {
				// String elements are user library names, added as container entries on their user
				// library path.
				IPath userLibPath = JavaMetaUtils.getUserLibraryPath((String)element);
				IClasspathEntry entry = JavaCore.newContainerEntry(userLibPath);
				containers.add(entry);
			}
		}

		// Written only if something was appended: 5 existing entries plus 2 libraries give 7 > 5
		// and are saved, but if both modules fail the size stays 5 and setRawClasspath is skipped.
		if (!containers.isEmpty() &&
				(containers.size() > prjCPEntries.length)) {
			IClasspathEntry newCPEntries[] = 
				(IClasspathEntry [])containers.toArray(new IClasspathEntry[containers.size()]);
			try {
				getJavaProject().setRawClasspath(newCPEntries, theMonitor);
			} 
			catch (JavaModelException ex) {
				SpringframeworkPlugin.getDefault().log(ex);
				status =  new StatusInfo(IStatus.ERROR, "Unable to access project's build-path");
			}
		}
		return status;
	}

	/**
	 * Resolves every selected library to the paths of its entries and copies those files into the
	 * folder named on the library page.
	 */
	protected IStatus installExplodedLibraryContainers(IProgressMonitor monitor) {
		IStatus status = Util.getOKStatus();
		List libList = this.libPage.getCheckedLibraries();
		ArrayList libPaths = new ArrayList(libList.size());
		Iterator iter= libList.iterator();
		while (iter.hasNext()) {
			// Reset on each pass so a library that fails to resolve does not reuse the previous
			// library's entries.
			IClasspathEntry cpEntries[] = null;
			Object element= iter.next();
			if (element instanceof Module) {
				Module module = (Module) element;
				try {
					MEClasspathContainer container = 
						MEClasspathContainerManager.newMEClasspathContainer(module.getMeLibraryId());
					cpEntries = container.getClasspathEntries();
				} 
				catch (Exception ex) {
					ex.printStackTrace();
					SpringframeworkPlugin.getDefault().log(ex);
				}
			}
			else if (element instanceof String) {
				String userLibName = (String)element;
				UserLibrary userLib = 
					JavaModelManager.getUserLibraryManager().getUserLibrary(userLibName);
				if (userLib != null) {
					cpEntries = userLib.getEntries();
				}
			}

			if (cpEntries != null) {
				for(int i=0; i < cpEntries.length; i++) {
					// Entries whose resolved form is null are dropped.
					IClasspathEntry entry = cpEntries[i].getResolvedEntry();
					if (entry != null) {
						libPaths.add(entry.getPath());
					}
				}
			}
		}

		// Nothing to copy is not an error: the user is told and OK is returned, so finishPage
		// continues.
		if (libPaths.isEmpty()) {
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					MessageDialog.openInformation(
							null,
							"Add Spring Capabilities", 
							"Can not resolve the selected MyEclipse and User libraries to any jars/zip files." +
							"No jar/zip files copied into project.");
				}
			});
			return status;
		}
		boolean overwriteExisting = false;
		IPath installFolder = new Path(this.libPage.getLibraryInstallLocation());
		// Collisions are files already in the install folder under the names of the files about to
		// be copied.
		IFile collisions[] = 
			SpringConfigurationInstaller.findPathCollisions(
					getJavaProject().getProject(), 
					installFolder,
					(IPath[])libPaths.toArray(new IPath[libPaths.size()]));

		if (collisions != null && collisions.length > 0) {
			final StringBuffer buf = new StringBuffer(512);
			buf.append("The following Spring support files already exist within the project: \n\n");
			for(int i=0;
			i < collisions.length;
			i++) {
				buf.append("    ");
				buf.append(collisions[i].getName()).append("\n");
			}
			buf.append("\n\nWould you like to \"Keep\" the existing project resources or " +
			"\"Replace\" existing project resources with MyEcipse Spring resources?");
			// The dialog is opened inside the Runnable, and its return code comes back through
			// this one-element array because a local variable cannot be assigned from an anonymous
			// class.
			final int [] dialogResultHolder = new int[1];
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					MessageDialog dialog = new MessageDialog(
							null,
							"Conflicting File Resources",
							null,
							buf.toString(),
							MessageDialog.QUESTION,
							new String[] {"Keep Existing", "Replace", IDialogConstants.CANCEL_LABEL},
							0);//keep path is always the default
					dialog.open();
					dialogResultHolder[0] = dialog.getReturnCode();
				}
			});
			int result = dialogResultHolder[0];
			// Indexes follow the button labels: 0 Keep Existing, 1 Replace, 2 Cancel. Cancel
			// returns OK, so finishing goes on with no libraries copied.
			if (result == 2) {//cancel
				return status;
			}
			overwriteExisting = result == 1;
		}

		// overwriteExisting is true only after Replace; with no collisions it stays false.
		status = SpringConfigurationInstaller.installLibraries(
				getJavaProject().getProject(),
				installFolder,
				(IPath [])libPaths.toArray(new IPath[libPaths.size()]),
				overwriteExisting,
				true,
				monitor);
		// Any non-OK status is shown here; finishPage also shows its own dialog when the severity
		// is error.
		if (!status.isOK()) {
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Install Problems", 
							"Unable to install all Spring libraries.", 
							localStatus);
				}
			});
		}
		return status;
	}

	/**
	 * Get just the tld entries from the selected libraries and copy them
	 * into the project's tag library install location.
	 */
	protected IStatus installSupportTagLibraries(IProgressMonitor monitor) {
		IStatus status = Util.getOKStatus();
		List libList = this.libPage.getCheckedLibraries();
		ArrayList tagLibPaths = new ArrayList(libList.size());
		Iterator iter= libList.iterator();
		while (iter.hasNext()) {
			Object element= iter.next();
			if (element instanceof Module) {
				Module module = (Module) element;
				// Only Module elements contribute tag library files; user library names are
				// skipped.
				String tldEntries[] = module.getMeTldClasspathEntries();
				if(tldEntries != null && tldEntries.length > 0){
					for(int i=0; i< tldEntries.length; i++){
						String expandedTldPathString = 
							ModuleManager.expandTldCPVar(tldEntries[i]);
						tagLibPaths.add(new Path(expandedTldPathString));
					}
				}
			}
		}

		// No tag library files means OK with nothing copied.
		if (tagLibPaths.isEmpty()) {
			return status;
		}
		boolean overwriteExisting = false;
		IPath installFolder = new Path(this.libPage.getTagLibraryInstallLocation());
		IFile collisions[] = 
			SpringConfigurationInstaller.findPathCollisions(
					getJavaProject().getProject(), 
					installFolder,
					(IPath[])tagLibPaths.toArray(new IPath[tagLibPaths.size()]));
		if (collisions != null && collisions.length > 0) {
			final StringBuffer buf = new StringBuffer(512);
			buf.append("The following Spring support files already exist within the project: \n\n");
			for(int i=0;
			i < collisions.length;
			i++) {
				buf.append("    ");
				buf.append(collisions[i].getName()).append("\n");
			}
			buf.append("\n\nWould you like to \"Keep\" the existing project resources or " +
			"\"Replace\" existing project resources with new resources?");
			// Unlike the library copy, the dialog is built on this thread and only opened in the
			// Runnable; its return code is read from the dialog object afterwards.
			final MessageDialog dialog = 
				new MessageDialog(
						null,
						"Conflicting File Resources",
						null,
						buf.toString(),
						MessageDialog.QUESTION,
						new String[] {"Keep Existing", "Replace", IDialogConstants.CANCEL_LABEL},
						0);//keep path is always the default
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					dialog.open();
				}
			});
			int result = dialog.getReturnCode();
			// Same index mapping as the library dialog: 2 cancels with an OK status, and 1 means
			// Replace.
			if (result == 2) {//cancel
				return status;
			}
			overwriteExisting = result == 1;
		}

		status = SpringConfigurationInstaller.installLibraries(
				getJavaProject().getProject(),
				installFolder,
				(IPath [])tagLibPaths.toArray(new IPath[tagLibPaths.size()]),
				overwriteExisting,
				false, // Not exploded tld copy
				monitor);
		if (!status.isOK()) {
			final IStatus localStatus = status;
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog.openError(
							null, 
							"Spring Install Problems", 
							"Unable to install all Spring tag libraries.", 
							localStatus);
				}
			});
		}
		return status;
	}

	/**
	 * Fixed at construction; every step resolves the target IProject through it.
	 */
	public IJavaProject getJavaProject() {
		return this.project;
	}

	final boolean isLicenseValid(boolean shouldShowDialog) {
		return (vU.A__111164asdfae2342fa(shouldShowDialog));
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.core.ui.wizard.NewCoreWizard#canRunForked()
	 */
	protected boolean canRunForked() {
		// Allows finishPage to run on a worker thread, which is why every dialog and the session
		// factory work are sent to the UI thread.
		return true;
	}
}
