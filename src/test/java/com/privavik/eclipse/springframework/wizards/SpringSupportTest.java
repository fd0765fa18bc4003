package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.core.SpringCore;

import com.privavik.eclipse.EclipseFramework;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.springframework.ProjectUtilities;
import com.privavik.eclipse.springhibernate.configuration.SpringConfigurationInstaller;

/**
 * Add Spring Capabilities on new Java projects, as the wizard's Finish does it: the Spring nature, the Spring
 * libraries as containers (resolving to the plug-in's jars) or copied into a folder, a new beans config known to
 * the Beans model; the Add Library page's missing containers; the wizard's Hibernate page.
 */
public class SpringSupportTest {

	/**
	 * Container paths are this prefix plus a library key; the Add Library list drops the prefix,
	 * so "..._CORE" reads "CORE".
	 */
	static final String ID = "melibrary.com.privavik.eclipse.springframework.MYECLIPSE_SPRING12_";

	/** A Java project with a source folder (no auto-build: JDT's launching plug-in would need an application). */
	static IJavaProject javaProject(String name, String... natures) throws Exception {
		// Auto-building is a workspace setting, so turning it off here holds for every project
		// created after it, not just this one.
		IWorkspaceDescription wd = ResourcesPlugin.getWorkspace().getDescription();
		wd.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(wd);
		// the project's files as on disk, imported as existing project (an unknown nature, e.g. Hibernate's here, is kept)
		File dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name).toFile();
		new File(dir, "src").mkdirs();
		StringBuilder ids = new StringBuilder("<nature>" + JavaCore.NATURE_ID + "</nature>");
		for (String n : natures)
			ids.append("<nature>" + n + "</nature>");
		Files.writeString(new File(dir, ".project").toPath(), "<projectDescription><name>" + name
				+ "</name><natures>" + ids + "</natures></projectDescription>");
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(dir.getPath()).append(".project")), null);
		p.open(null);
		IJavaProject jp = JavaCore.create(p);
		// Replaces the default classpath with the source folder alone, so jars() lists only the
		// libraries a test adds.
		jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFullPath().append("src")) }, null);
		return jp;
	}

	/** file names of the resolved library entries, each checked to exist on disk */
	static List<String> jars(IJavaProject jp) throws Exception {
		List<String> names = new ArrayList<>();
		for (IClasspathEntry e : jp.getResolvedClasspath(true))
			if (e.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				IPath path = e.getPath();
				IFile inWorkspace = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
				// Copied jars have workspace paths such as /q/lib/spring-core.jar; container jars
				// have absolute paths on disk. The workspace file is tried first.
				File file = inWorkspace.exists() ? inWorkspace.getLocation().toFile() : path.toFile();
				// An absent or empty jar shows as "missing <path>", so the assertion shows the
				// path that failed to resolve.
				names.add(file.isFile() && file.length() > 0 ? path.lastSegment() : "missing " + path);
			}
		return names;
	}

	public static class Finish implements Callable<List<String>> {
		public List<String> call() throws Exception {
			List<String> out = new ArrayList<>();
			IJavaProject jp = javaProject("p");
			IProject p = jp.getProject();
			// nature; Core and AOP libraries as containers
			out.add(ProjectUtilities.installNature(p, null).getSeverity() + " " + p.hasNature(SpringCore.NATURE_ID));
			// cp keeps the Core and AOP entries, so adding ORM later leaves all three on the build
			// path.
			List<IClasspathEntry> cp = new ArrayList<>(Arrays.asList(jp.getRawClasspath()));
			cp.add(MEClasspathContainerManager.newMEClasspathContainer(ID + "CORE").asIClasspathEntry());
			cp.add(MEClasspathContainerManager.newMEClasspathContainer(ID + "AOP").asIClasspathEntry());
			jp.setRawClasspath(cp.toArray(new IClasspathEntry[0]), null);
			out.add(String.join(",", jars(jp)));
			// new config file in a chosen folder, registered with the Beans model
			IFile config = p.getFile("conf/applicationContext.xml");
			out.add(SpringConfigurationInstaller.installSpringProject(p).getSeverity() + " "
					+ SpringConfigurationInstaller.installConfigFile(p, config, true, false, null).getSeverity() + " "
					+ config.exists());
			for (IBeansConfig c : BeansCorePlugin.getModel().getProject(p).getConfigs())
				out.add(c.getConfigFile().getFullPath().toString());
			// Add Library: the containers not yet on the build path
			List<String> missing = new ArrayList<>();
			// Core and AOP are already on the raw classpath, so only PERSISTENCE, ORM and WEB are
			// expected here.
			for (MEClasspathContainer c : MEClasspathContainerManager.getMissingMEClasspathContainers(jp.getRawClasspath()))
				missing.add(c.getPath().toString().substring(ID.length()));
			out.add(String.join(",", missing));
			// the ORM library holds the SessionFactory class the plug-in writes
			cp.add(MEClasspathContainerManager.newMEClasspathContainer(ID + "ORM").asIClasspathEntry());
			jp.setRawClasspath(cp.toArray(new IClasspathEntry[0]), null);
			// Non-null only when the ORM container resolves to a jar on disk that holds this
			// class.
			out.add("" + (jp.findType("org.springframework.orm.hibernate3.LocalSessionFactoryBean") != null));
			// "copy jars": the Core library's jars copied into lib/ and put on the build path
			IJavaProject jp2 = javaProject("q");
			List<IPath> paths = new ArrayList<>();
			for (IClasspathEntry e : MEClasspathContainerManager.newMEClasspathContainer(ID + "CORE").getClasspathEntries())
				paths.add(e.getPath());
			IStatus s = SpringConfigurationInstaller.installLibraries(jp2.getProject(), new Path("lib"),
					paths.toArray(new IPath[0]), false, true, null);
			// Four lib/ members: the four Core jars copied, and nothing else written there.
			out.add(s.getSeverity() + " " + String.join(",", jars(jp2)) + " " + jp2.getProject().getFolder("lib").members().length);
			return out;
		}
	}

	/** The Hibernate page of a project with Hibernate capabilities is one of the wizard's pages and holds Finish. */
	public static class HibernatePage implements Callable<List<String>> {
		public List<String> call() throws Exception {
			List<String> out = new ArrayList<>();
			Display display = new Display(); // for the wizard's images
			for (String name : List.of("plain", "hibernate")) {
				IJavaProject jp = name.equals("plain") ? javaProject(name)
						: javaProject(name, "com.privavik.eclipse.hibernate.hibernatenature");
				NewSpringSupportCreationWizard wizard = new NewSpringSupportCreationWizard(jp);
				wizard.addPages();
				// Page 1 is the config page; its next page exists only when the project has the
				// Hibernate nature.
				IWizardPage config = wizard.getPages()[1];
				IWizardPage next = config.getNextPage();
				out.add(name + " " + wizard.getPageCount() + " " + (next == null ? "none"
						: next.getClass().getSimpleName() + " " + (next == wizard.getNextPage(config))));
				if (next != null) {
					((NewSpringSupportHibernateWizardPage) next).setPageComplete(false); // e.g. no SessionFactory id
					out.add("canFinish " + wizard.canFinish());
				}
			}
			display.dispose();
			return out;
		}
	}

	/** The config location dialog on a project whose beans file is in a package, in file and in folder mode. */
	public static class LocationDialog implements Callable<List<String>> {
		/**
		 * Subclassed only to reach the protected getTreeViewer and okPressed.
		 */
		static class Dialog extends SpringConfigLocationSelectionDialog {
			Dialog(Shell shell, boolean files) {
				super(shell, new LabelProvider() {
					public String getText(Object e) {
						// The default package's element name is empty, which gives the blank "file
						// " row.
						return e instanceof IJavaElement ? ((IJavaElement) e).getElementName() : ((IResource) e).getName();
					}
				}, new StandardJavaElementContentProvider(), files);
			}

			TreeViewer tree() {
				return getTreeViewer();
			}

			void ok() {
				okPressed();
			}
		}

		final List<String> out = new ArrayList<>();

		/**
		 * Each tree level adds one space after the mode prefix: "file  demo", then "file
		 * beans.xml".
		 */
		void items(TreeItem[] items, String indent) {
			for (TreeItem item : items) {
				out.add(indent + item.getText());
				items(item.getItems(), indent + " ");
			}
		}

		public List<String> call() throws Exception {
			Display display = new Display();
			IJavaProject jp = javaProject("p");
			jp.getProject().getFolder("src/demo").create(true, true, null);
			jp.getProject().getFile("src/demo/beans.xml").create(new ByteArrayInputStream("<beans/>".getBytes()), true, null);
			for (boolean files : new boolean[] { true, false }) {
				Dialog dialog = new Dialog(new Shell(display), files);
				dialog.setInput(jp);
				dialog.create();
				dialog.tree().expandAll();
				items(dialog.tree().getTree().getItems(), files ? "file " : "folder ");
				if (!files) {
					// OK with the source folder chosen: the dialog closes with that folder
					dialog.tree().setSelection(new StructuredSelection(jp.getPackageFragmentRoots()[0]));
					dialog.ok();
					// Expects "0 true F/p/src": return code 0, the shell gone once the dialog
					// closed, and the folder resource as the result.
					out.add(dialog.getReturnCode() + " " + (dialog.getShell() == null) + " " + dialog.getFirstResult());
				}
			}
			display.dispose();
			return out;
		}
	}

	/** The runs that need SWT, in one framework: a test JVM loads SWT once. */
	public static class Ui implements Callable<List<List<String>>> {
		/**
		 * Both SWT runs go into one call, because SWT can be loaded only once in a test JVM; index
		 * 0 is the Hibernate page, index 1 the dialog.
		 */
		public List<List<String>> call() throws Exception {
			return List.of(new HibernatePage().call(), new LocationDialog().call());
		}
	}

	private static List<List<String>> ui;

	/**
	 * Synchronized and cached, so the framework with SWT starts at most once per JVM and both UI
	 * tests read the same two result lists.
	 */
	static synchronized List<List<String>> ui() throws Exception {
		if (ui == null) {
			List<String> requires = new ArrayList<>(List.of(REQUIRES));
			requires.addAll(List.of("org.eclipse.swt", "org.eclipse.ui", "org.eclipse.jdt.ui"));
			ui = EclipseFramework.call(Ui.class, null, requires.toArray(new String[0]));
		}
		return ui;
	}

	/**
	 * Bundles every run needs; the UI runs add SWT, the workbench UI and JDT UI to these.
	 */
	static final String[] REQUIRES = { "com.privavik.eclipse.springframework", "org.springframework.ide.eclipse",
			"org.eclipse.core.runtime", "org.eclipse.core.resources", "org.eclipse.jdt.core", "org.eclipse.jface" };

	@Test
	public void finishAddsNatureLibrariesAndConfig() throws Exception {
		assertEquals(List.of("0 true",
				"spring-core.jar,spring-beans.jar,spring-context.jar,commons-logging.jar,spring-aop.jar,aopalliance.jar",
				"0 0 true", "/p/conf/applicationContext.xml", "PERSISTENCE,ORM,WEB", "true",
				"0 spring-core.jar,spring-beans.jar,spring-context.jar,commons-logging.jar 4"),
				EclipseFramework.call(Finish.class, null, REQUIRES));
	}

	@Test
	public void configLocationDialogReachesFilesInPackagesAndReturnsTheFolder() throws Exception {
		// the default package shows with an empty name
		assertEquals(List.of("file src", "file  ", "file  demo", "file   beans.xml", "file .classpath", "file .project",
				"folder src", "folder  ", "folder  demo", "0 true F/p/src"), ui().get(1));
	}

	@Test
	public void hibernatePageBelongsToTheWizard() throws Exception {
		assertEquals(List.of("plain 2 none", "hibernate 3 NewSpringSupportHibernateWizardPage true", "canFinish false"),
				ui().get(0));
	}
}
