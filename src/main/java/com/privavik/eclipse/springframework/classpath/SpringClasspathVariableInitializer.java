/*
 * Sets the MYECLIPSE_SPRING_DATA_HOME classpath variable to the Spring plug-in's data folder when
 * JDT asks for it, and logs a JavaModelException instead of throwing it.
 */
package com.privavik.eclipse.springframework.classpath;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class SpringClasspathVariableInitializer extends ClasspathVariableInitializer {

	public void initialize(String variable) {
		try {
			// Any other variable name is ignored and stays unset.
			if ("MYECLIPSE_SPRING_DATA_HOME".equals(variable)) {
				JavaCore.setClasspathVariable(variable, SpringframeworkPlugin
						.getDefault().getDataFolderLocation(), null);
			}
		} catch (JavaModelException e) {
			J2EECore.getDefault().log(
							"Error initializing Classpath variable " + variable,
							e);
		}
	}
}
