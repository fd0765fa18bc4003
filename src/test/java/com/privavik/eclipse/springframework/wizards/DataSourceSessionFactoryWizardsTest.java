package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ByteArrayResource;

import com.ibm.sse.model.xml.document.XMLModel;
import com.privavik.eclipse.EclipseFramework;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

/**
 * The DataSource, Hibernate SessionFactory and DataSource + SessionFactory wizards, filled in and finished in a
 * wizard dialog (of a bare workbench, no IDE) on a beans file's model as the editor's Spring menu opens them; the
 * beans they add are then loaded by Spring's own bean factory.
 */
public class DataSourceSessionFactoryWizardsTest {

	static final String BEANS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" "
			+ "\"http://www.springframework.org/dtd/spring-beans.dtd\">\n\n<beans>\n</beans>\n";

	/**
	 * In a project "p", runs each wizard on the model of a new beans document; returns what each reports and
	 * then the document's text; last, what {@link #configFile()} gives.
	 */
	public static class Wizards implements Callable<List<String>> {
		final List<String> out = new ArrayList<>();
		IJavaProject project;
		Shell shell;

		public List<String> call() throws Exception {
			IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
			p.create(null);
			p.open(null);
			p.getFolder("src").create(true, true, null);
			project = JavaCore.create(p);
			// the IApplicationContext an application launch would give the workbench: no arguments, no branding
			Class<?> context = getClass().getClassLoader().loadClass("org.eclipse.equinox.app.IApplicationContext");
			FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(context.getName(),
					Proxy.newProxyInstance(context.getClassLoader(), new Class<?>[] { context },
							(proxy, method, args) -> method.getName().equals("getArguments")
									? Map.of("application.args", new String[0]) : null), null);
			Display display = PlatformUI.createDisplay();
			Exception[] failure = { null };
			// the pages' content assist needs a workbench (not the IDE's windows)
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return "org.eclipse.ui.resourcePerspective";
				}

				public void postStartup() {
					shell = new Shell(display);
					try {
						for (String job : List.of("dataSource", "sessionFactory", "dataSourceAndSessionFactory")) {
							IDocument text = new Document(BEANS);
							Wizards.class.getDeclaredMethod(job, XMLModel.class).invoke(Wizards.this, XMLModel.forDocument(text));
							out.add(text.get());
						}
						out.add(configFile());
					} catch (Exception e) {
						failure[0] = e;
					}
					display.asyncExec(() -> getWorkbenchConfigurer().getWorkbench().close());
				}
			});
			display.dispose();
			if (failure[0] != null)
				throw failure[0];
			return out;
		}

		/**
		 * A beans file no editor has open, read first without write-back and then with it (as the Beans view's
		 * wizards ask): whether the second model is another one, and the file's text after an alias is added through it.
		 */
		String configFile() throws Exception {
			file("src/c.xml", BEANS);
			IFile f = project.getProject().getFile("src/c.xml");
			XMLModel first = new SpringBeansConfigFile(f, false).getXMLModel();
			XMLModel model = new SpringBeansConfigFile(f, true).getXMLModel();
			model.beginRecording(this);
			Element alias = model.getDocument().createElement("alias");
			alias.setAttribute("name", "x");
			alias.setAttribute("alias", "y");
			model.getDocument().getDocumentElement().appendChild(alias);
			model.endRecording(this);
			return (first != model) + " " + new String(f.getContents().readAllBytes(), StandardCharsets.UTF_8);
		}

		void file(String path, String contents) throws Exception {
			project.getProject().getFile(path).create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
		}

		WizardDialog open(IWizard wizard) {
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			return dialog;
		}

		static List<Control> all(Control c, List<Control> list) {
			list.add(c);
			if (c instanceof Composite)
				for (Control child : ((Composite) c).getChildren())
					all(child, list);
			return list;
		}

		/** The control after the label, as the page lays out its dialog fields. */
		static Control field(IWizardPage page, String label) {
			for (Control c : all(page.getControl(), new ArrayList<>()))
				if (c instanceof Label && label.equals(((Label) c).getText())) {
					Control[] siblings = c.getParent().getChildren();
					return siblings[List.of(siblings).indexOf(c) + 1];
				}
			throw new AssertionError("no field " + label);
		}

		/** Types into a text or editable combo, as the user does. */
		static void set(IWizardPage page, String label, String value) {
			Control c = field(page, label);
			if (c instanceof Text) {
				((Text) c).setText(value);
			} else {
				((Combo) c).setText(value);
			}
		}

		static String text(IWizardPage page, String label) {
			Control c = field(page, label);
			return c instanceof Text ? ((Text) c).getText() : ((Combo) c).getText();
		}

		/** Clicks the (enabled) button with that label in the control's tree. */
		static void click(Control root, String label) {
			for (Control c : all(root, new ArrayList<>()))
				if (c instanceof Button && label.equals(((Button) c).getText())) {
					if (!c.isEnabled())
						throw new IllegalStateException(label + " disabled");
					Button b = (Button) c;
					if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
						b.setSelection(!b.getSelection());
					b.notifyListeners(SWT.Selection, new Event());
					return;
				}
			throw new AssertionError("no button " + label);
		}

		/** The page's message and its kind, e.g. "3 Bean id cannot be blank" for an error. */
		static String message(IWizardPage page) {
			WizardPage p = (WizardPage) page;
			return p.getErrorMessage() != null ? IMessageProvider.ERROR + " " + p.getErrorMessage()
					: p.getMessage() != null ? p.getMessageType() + " " + p.getMessage() : "none";
		}

		void dataSource(XMLModel model) throws Exception {
			NewSpringDatasourceWizard wizard = new NewSpringDatasourceWizard(project, model, null);
			WizardDialog dialog = open(wizard);
			IWizardPage page = wizard.getStartingPage();
			set(page, "Bean Id:", "dataSource");
			set(page, "Driver Class:", "org.hsqldb.jdbcDriver");
			set(page, "Connect URL:", "");
			out.add(message(page) + " " + wizard.canFinish());
			set(page, "Connect URL:", "jdbc:hsqldb:mem:shop");
			set(page, "Username:", "sa");
			set(page, "Password:", "secret");
			click(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		}

		/** In a Spring project whose config defines a MySQL DataSource, and with a Hibernate config file. */
		void sessionFactory(XMLModel model) throws Exception {
			file("src/ds.xml", BEANS.replace("</beans>", "<bean id=\"myDS\" class=\"org.apache.commons.dbcp.BasicDataSource\">"
					+ "<property name=\"driverClassName\"><value>com.mysql.jdbc.Driver</value></property></bean></beans>"));
			file(".springBeansProject", "<beansProjectDescription><configs><config>src/ds.xml</config></configs></beansProjectDescription>");
			IProjectDescription description = project.getProject().getDescription();
			description.setNatureIds(new String[] { "org.springframework.ide.eclipse.core.springnature" });
			project.getProject().setDescription(description, null);
			file("src/hibernate.cfg.xml", "<hibernate-configuration><session-factory/></hibernate-configuration>");
			NewSpringSessionFactoryWizard wizard = new NewSpringSessionFactoryWizard(project, model, null);
			WizardDialog dialog = open(wizard);
			IWizardPage page = wizard.getStartingPage();
			set(page, "DataSource Id:", "myDS");
			out.add(message(page) + " " + wizard.canFinish());
			out.add(text(page, "DB Dialect:"));
			set(page, "Bean Id:", "sessionFactory");
			click(page.getControl(), "Reference existing hibernate config file, e.g., (hibernate.cfg.xml)?");
			set(page, "  Hibernate Config:", "file:src/hibernate.cfg.xml"); // as Browse... stores the chosen file
			out.add(message(page));
			set(page, "  Hibernate Config:", "file:src/missing.cfg.xml");
			out.add(message(page));
			set(page, "  Hibernate Config:", "file:src/hibernate.cfg.xml");
			click(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		}

		void dataSourceAndSessionFactory(XMLModel model) throws Exception {
			NewSpringDSSFWizard wizard = new NewSpringDSSFWizard(project, model, null);
			WizardDialog dialog = open(wizard);
			IWizardPage page = wizard.getStartingPage();
			set(page, "Bean Id:", "shopDS");
			set(page, "Driver Class:", "org.postgresql.Driver");
			set(page, "Connect URL:", "jdbc:postgresql://localhost:5432/shop");
			click(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			page = dialog.getCurrentPage();
			out.add(text(page, "DataSource Id:") + " " + text(page, "DB Dialect:") + " " + wizard.canFinish());
			set(page, "Bean Id:", "shopSF");
			click(dialog.getShell(), IDialogConstants.FINISH_LABEL);
		}
	}

	private static List<String> results;

	@Test
	public void dataSourceWizardAddsALoadableDataSource() throws Exception {
		List<String> out = run().subList(0, 2);
		assertEquals(IMessageProvider.ERROR + " Connect URL not specified false", out.get(0));
		DefaultListableBeanFactory beans = load(out.get(1));
		BeanDefinition ds = beans.getBeanDefinition("dataSource");
		assertEquals("org.apache.commons.dbcp.BasicDataSource", ds.getBeanClassName());
		assertEquals("close", ds.getDestroyMethodName());
		assertEquals("org.hsqldb.jdbcDriver", value(ds, "driverClassName"));
		assertEquals("jdbc:hsqldb:mem:shop", value(ds, "url"));
		assertEquals("sa", value(ds, "username"));
		assertEquals("secret", value(ds, "password"));
	}

	@Test
	public void sessionFactoryWizardAddsALoadableSessionFactory() throws Exception {
		List<String> out = run().subList(2, 7);
		assertEquals(IMessageProvider.ERROR + " Bean id cannot be blank false", out.get(0));
		// the DataSource's driverClassName picks the dialect
		assertEquals("MySQL", out.get(1));
		// the browsed config file is found, a missing one is not
		assertEquals("none", out.get(2));
		assertEquals(IMessageProvider.WARNING + " file:src/missing.cfg.xml does not exist", out.get(3));
		BeanDefinition sf = load(out.get(4)).getBeanDefinition("sessionFactory");
		assertEquals("org.springframework.orm.hibernate3.LocalSessionFactoryBean", sf.getBeanClassName());
		assertEquals("myDS", ((RuntimeBeanReference) sf.getPropertyValues().get("dataSource")).getBeanName());
		assertEquals("file:src/hibernate.cfg.xml", value(sf, "configLocation"));
		assertEquals("org.hibernate.dialect.MySQLDialect",
				prop(sf, "hibernateProperties", "hibernate.dialect"));
	}

	@Test
	public void configFileAskedForWriteBackWritesItsChanges() throws Exception {
		String out = run().get(9);
		assertTrue(out, out.startsWith("true "));
		assertArrayEquals(new String[] { "y" }, load(out.substring(5)).getAliases("x"));
	}

	@Test
	public void combinedWizardsSessionFactoryUsesTheNewDataSource() throws Exception {
		List<String> out = run().subList(7, 9);
		assertEquals("shopDS PostgreSQL false", out.get(0));
		DefaultListableBeanFactory beans = load(out.get(1));
		BeanDefinition ds = beans.getBeanDefinition("shopDS");
		assertEquals("org.postgresql.Driver", value(ds, "driverClassName"));
		assertEquals("jdbc:postgresql://localhost:5432/shop", value(ds, "url"));
		BeanDefinition sf = beans.getBeanDefinition("shopSF");
		assertEquals("shopDS", ((RuntimeBeanReference) sf.getPropertyValues().get("dataSource")).getBeanName());
		assertEquals("org.hibernate.dialect.PostgreSQLDialect",
				prop(sf, "hibernateProperties", "hibernate.dialect"));
		assertNull(sf.getPropertyValues().get("configLocation"));
		assertFalse(sf.getPropertyValues().contains("mappingResources"));
	}

	private static Exception failure;

	/** The wizards' results, from one workbench start for all tests. */
	static synchronized List<String> run() throws Exception {
		if (results == null && failure == null) {
			try {
				results = EclipseFramework.call(Wizards.class, null, "com.privavik.eclipse.springframework", "com.ibm.sse",
						"org.eclipse.core.runtime", "org.eclipse.core.resources", "org.eclipse.jdt.core", "org.eclipse.text",
						"org.eclipse.jface", "org.eclipse.swt", "org.eclipse.ui", "org.eclipse.equinox.app");
			} catch (Exception e) {
				failure = e;
			}
		}
		if (failure != null)
			throw failure;
		return results;
	}

	/** The beans file as a Spring application reads it (its DTD from spring-beans, not fetched). */
	static DefaultListableBeanFactory load(String xml) {
		DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(beans).loadBeanDefinitions(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
		return beans;
	}

	static String value(BeanDefinition bean, String property) {
		MutablePropertyValues values = bean.getPropertyValues();
		return ((TypedStringValue) values.get(property)).getValue();
	}

	/** The value of a key of a &lt;props&gt; property (kept as typed strings until the bean is made). */
	static String prop(BeanDefinition bean, String property, String key) {
		Properties props = (Properties) bean.getPropertyValues().get(property);
		return ((TypedStringValue) props.get(new TypedStringValue(key))).getValue();
	}
}
