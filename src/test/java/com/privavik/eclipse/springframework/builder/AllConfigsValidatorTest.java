package com.privavik.eclipse.springframework.builder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.springframework.ide.eclipse.beans.core.BeansCoreUtils;
import org.springframework.ide.eclipse.core.SpringCore;

import com.privavik.eclipse.EclipseFramework;

/**
 * Building a Spring project: AllConfigsValidator, called by the Spring project builder, revalidates every config
 * file of the project.
 */
public class AllConfigsValidatorTest {

	static final String[] REQUIRES = { "org.eclipse.core.runtime", "org.eclipse.core.resources", "org.eclipse.jdt.core",
			"org.springframework.ide.eclipse" };

	/** A Java project with the Spring nature, src/ and the running JDK's classes; no auto-build. */
	static IProject springProject(String name) throws Exception {
		IWorkspaceDescription wd = ResourcesPlugin.getWorkspace().getDescription();
		wd.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(wd);
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID, SpringCore.NATURE_ID });
		p.setDescription(d, null);
		p.getFolder("src").create(true, true, null);
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFullPath().append("src")),
				JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null) }, null);
		return p;
	}

	static void write(IProject p, String path, String text) throws Exception {
		IFile f = p.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (f.exists())
			f.setContents(in, true, false, null);
		else {
			if (!f.getParent().exists())
				p.getFolder(f.getParent().getProjectRelativePath()).create(true, true, null);
			f.create(in, true, null);
		}
	}

	static String beans(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beans>\n" + content + "\n</beans>\n";
	}

	public static class Validate implements Callable<List<String>> {
		IProject p;

		/** builds; the Spring beans problems then: file:line:message (parse errors: file:line:parse) */
		String build() throws Exception {
			p.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			List<String> found = new ArrayList<>();
			for (IMarker m : p.findMarkers(BeansCoreUtils.PROBLEM_MARKER, false, IResource.DEPTH_INFINITE))
				found.add(m.getResource().getName() + ":" + m.getAttribute(IMarker.LINE_NUMBER, 0) + ":"
						+ (m.getAttribute("errorCode", 0) == 1 ? "parse" : m.getAttribute(IMarker.MESSAGE, "")));
			found.sort(null);
			return String.join(" ", found);
		}

		public List<String> call() throws Exception {
			List<String> out = new ArrayList<>();
			p = springProject("v");
			write(p, "src/demo/Person.java", "package demo; public class Person { public void setFriend(Person p) {} }");
			write(p, ".springBeansProject", "<beansProjectDescription><configs><config>src/a.xml</config>"
					+ "<config>src/b.xml</config></configs></beansProjectDescription>");
			// a bean of an unknown class; a file that does not parse (bean not closed, found at line 4)
			write(p, "src/a.xml", beans("<bean id=\"a\" class=\"demo.Unknown\"/>"));
			write(p, "src/b.xml", beans("<bean id=\"b\" class=\"demo.Person\">"));
			out.add(build());
			out.add(build()); // again: the old markers go, none twice
			write(p, "src/a.xml", beans("<bean id=\"a\" class=\"demo.Person\"/>"));
			write(p, "src/b.xml", beans("<bean id=\"b\" class=\"demo.Person\"/>"));
			out.add(build());
			// a refers to b's bean; then only b changes and loses it: a is revalidated too
			write(p, "src/a.xml", beans("<bean id=\"a\" class=\"demo.Person\">\n<property name=\"friend\"><ref bean=\"b\"/></property></bean>"));
			out.add(build());
			write(p, "src/b.xml", beans("<bean id=\"c\" class=\"demo.Person\"/>"));
			out.add(build());
			return out;
		}
	}

	@Test
	public void buildMarksEveryConfigOfTheProject() throws Exception {
		assertEquals(List.of("a.xml:3:Class 'demo.Unknown' not found b.xml:4:parse",
				"a.xml:3:Class 'demo.Unknown' not found b.xml:4:parse", "", "",
				"a.xml:4:Referenced bean 'b' not found"), EclipseFramework.call(Validate.class, null, REQUIRES));
	}
}
