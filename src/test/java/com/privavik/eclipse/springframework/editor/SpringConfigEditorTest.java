package com.privavik.eclipse.springframework.editor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.sse.model.INodeNotifier;
import com.ibm.sse.model.xml.document.XMLModel;
import com.privavik.eclipse.EclipseFramework;
import com.privavik.eclipse.springframework.outline.ChangeOutlineModeAction;
import com.privavik.eclipse.springframework.outline.JFaceNodeAdapterFactoryForSpring;
import com.privavik.eclipse.springframework.outline.JFaceNodeAdapterForSpring;
import com.privavik.eclipse.springframework.outline.StdSpringOutlineContentProvider;

/**
 * The Spring config editor's outline (Spring and XML views of the model, following text edits) and its content
 * assist for property names.
 */
public class SpringConfigEditorTest {

	static final String[] REQUIRES = { "org.eclipse.core.runtime", "org.eclipse.core.resources", "org.eclipse.jdt.core",
			"org.eclipse.text", "org.eclipse.jface.text", "org.eclipse.jface", "org.eclipse.swt", "com.ibm.sse",
			"com.privavik.eclipse.springframework" };

	static final String BEANS = "<?xml version=\"1.0\"?>\n<beans>\n<bean id=\"home\" class=\"demo.Address\">"
			+ "<property name=\"city\" value=\"Oslo\"/></bean>\n"
			+ "<bean id=\"alice\" class=\"demo.Person\">\n<property name=\"nicknames\"><list><value>Al</value>"
			+ "<value type=\"java.lang.String\">Ally</value></list></property>\n"
			+ "<property name=\"address\"><ref bean=\"home\"/></property>\n<property name=\"friend\"><ref local=\"bob\"/></property>\n"
			+ "</bean>\n<bean name=\"bob\"><constructor-arg index=\"0\" value=\"x\"/><property name=\"u\"><null/></property></bean>\n</beans>\n";

	public static class Outline implements Callable<List<String>> {
		final List<String> out = new ArrayList<>();
		JFaceNodeAdapterForSpring adapter;

		void tree(Object node, String indent) {
			for (Object child : adapter.getChildren(node)) {
				out.add(indent + adapter.getLabelText(child));
				tree(child, indent + " ");
			}
		}

		public List<String> call() throws Exception {
			IDocument text = new Document(BEANS);
			Node document = XMLModel.forDocument(text).getDocument();
			JFaceNodeAdapterFactoryForSpring factory = new JFaceNodeAdapterFactoryForSpring();
			adapter = (JFaceNodeAdapterForSpring) factory.adapt((INodeNotifier) document);
			factory.setMode(JFaceNodeAdapterFactoryForSpring.STD_SPRING_OUTLINE);
			tree(document, "");
			factory.setMode(JFaceNodeAdapterFactoryForSpring.XML_OUTLINE);
			out.add(adapter.getChildren(adapter.getChildren(document)[1]).length + " " + adapter.getLabelText(adapter.getChildren(document)[1]));
			// a bean typed into the text shows; the chosen mode is what the next outline starts with
			text.replace(BEANS.indexOf("</beans>"), 0, "<bean id=\"dave\"/>\n");
			factory.setMode(JFaceNodeAdapterFactoryForSpring.STD_SPRING_OUTLINE);
			out.add(adapter.getLabelText(adapter.getChildren(document)[3]));
			Display display = Display.getDefault();
			ChangeOutlineModeAction xml = new ChangeOutlineModeAction("XML Outline", factory,
					new TreeViewer(new Shell(display)), JFaceNodeAdapterFactoryForSpring.XML_OUTLINE);
			xml.setChecked(true);
			xml.run();
			out.add(factory.getMode() + " " + new JFaceNodeAdapterFactoryForSpring().getMode());
			return out;
		}
	}

	public static class Assist implements Callable<List<String>> {
		public List<String> call() throws Exception {
			IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("e");
			p.create(null);
			p.open(null);
			IProjectDescription d = p.getDescription();
			d.setNatureIds(new String[] { JavaCore.NATURE_ID });
			p.setDescription(d, null);
			p.getFolder("src").create(true, true, null);
			p.getFolder("src/demo").create(true, true, null);
			p.getFile("src/demo/Base.java").create(new java.io.ByteArrayInputStream(
					"package demo; public class Base { public void setId(String id) {} }".getBytes()), true, null);
			p.getFile("src/demo/Person.java").create(new java.io.ByteArrayInputStream(("package demo; public class Person extends Base {"
					+ " public void setName(String n) {} public void setAge(int a) {} public void setURL(String u) {}"
					+ " void setHidden(int h) {} public static void setDefault(String d) {} public void setPair(int a, int b) {} }")
					.getBytes()), true, null);
			IJavaProject jp = JavaCore.create(p);
			jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFullPath().append("src")),
					JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null) }, null);

			String xml = "<beans>\n<bean id=\"p\" class=\"demo.Person\">\n<property name=\"\" value=\"\"/>\n"
					+ "<property name=\"a\" ref=\"\"/>\n</bean>\n<bean class=\"demo.Nowhere\"><property name=\"\"/></bean>\n</beans>\n";
			IDocument text = new Document(xml);
			ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
					new Class<?>[] { ITextViewer.class }, (o, m, a) -> m.getName().equals("getDocument") ? text : null);
			SpringAssistProcessor processor = new SpringAssistProcessor(jp);
			List<String> out = new ArrayList<>();
			int[] offsets = { xml.indexOf("name=\"\"") + 6, xml.indexOf("value=\"\"") + 7, xml.indexOf("name=\"a") + 7,
					xml.indexOf("ref=\"\"") + 5, xml.lastIndexOf("name=\"\"") + 6 };
			for (int offset : offsets) {
				List<String> names = new ArrayList<>();
				ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
				for (ICompletionProposal proposal : proposals == null ? new ICompletionProposal[0] : proposals)
					names.add(proposal.getDisplayString());
				out.add(String.join(",", names));
			}
			ICompletionProposal age = processor.computeCompletionProposals(viewer, offsets[2])[0];
			age.apply(text);
			out.add(text.get().contains("<property name=\"age\" ref=\"\"/>") + " " + (age.getSelection(text).x - offsets[2]));
			return out;
		}
	}

	@Test
	public void outlineShowsBeansOrElements() throws Exception {
		assertEquals(List.of("home [demo.Address]", " city Oslo", "alice [demo.Person]", " nicknames ", "  list", "   Al",
				"   <java.lang.String> Ally", " address ", "  <home>", " friend ", "  <bob>", "bob", " constructor x index=0",
				" u ", "  null", "3 beans", "dave", "1 1"), EclipseFramework.call(Outline.class, null, REQUIRES));
	}

	/** labels of a standard DOM's elements, where a missing attribute reads as empty */
	@Test
	public void outlineLabelsWhereMissingAttributesReadEmpty() throws Exception {
		Element bean = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<bean><ref local=\"b\"/><ref parent=\"c\"/><entry key-ref=\"k\" value-ref=\"v\"/>"
						+ "<constructor-arg value=\"x\"/><property name=\"n\" value=\"y\"/></bean>").getBytes())).getDocumentElement();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < bean.getChildNodes().getLength(); i++)
			labels.add(new StdSpringOutlineContentProvider().getLabelText(null, bean.getChildNodes().item(i)));
		assertEquals(List.of("<b>", "<c>", "<k>=<v>", "constructor x", "n y"), labels);
	}

	@Test
	public void propertyNamesOfTheBeanClass() throws Exception {
		assertEquals(List.of("URL,age,id,name", "", "age", "", "", "true 2"),
				EclipseFramework.call(Assist.class, null, REQUIRES));
	}
}
