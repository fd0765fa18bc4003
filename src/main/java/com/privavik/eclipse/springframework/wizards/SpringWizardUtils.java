/*
 * Builds lists of SpringPropertiesDialog entries with default values for a Java class's
 * constructor arguments or bean properties, found through ASTUtil. getConstructorArguments and
 * getExistingProperties look the class up in the project, may ask or inform the user through
 * dialogs on the active workbench window's shell, and return either a new list or the one they
 * were given. Both get their per-type default from createPropertyData. Java model and core
 * exceptions are logged, and the given list is returned.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public final class SpringWizardUtils {

	/**
	 * Numeric primitive names plus char, all defaulted to "0"; boolean is handled on its own.
	 */
	private static final Collection PRIMITIVES = Arrays.asList(new String [] { "byte", "char", "double", "float", "int", "long", "short" });
	
	/**
	 * Type names are compared as plain strings, so "int" gets "0" while "java.lang.Integer" goes
	 * through findType. Map is checked before Set and List, so a type whose supertypes include
	 * both Map and List gets an empty map. A type that cannot be found, or is none of the three,
	 * gets NullData.
	 */
	private static SpringPropertiesDialog.IXMLGenerator createPropertyData(String type, IJavaProject javaProject, IType mapType, IType setType, IType listType) throws JavaModelException {
		SpringPropertiesDialog.IXMLGenerator value;
		if(PRIMITIVES.contains(type)) {
			value = new SpringPropertiesDialog.ValueData(type, "0");
		} else if("boolean".equals(type)) {
			value = new SpringPropertiesDialog.ValueData(type, "false");
		} else {
			IType propertyType = javaProject.findType(type);
			if (propertyType != null) {
				// A null progress monitor means no progress is reported while the hierarchy is
				// built.
				ITypeHierarchy hierarchy = propertyType.newSupertypeHierarchy(null);
				if (hierarchy.contains(mapType)) { // map check
					value = new SpringPropertiesDialog.CollectionData(SpringPropertiesDialog.MAP_COLLECTION_TYPE, Collections.EMPTY_LIST); // empty map
				} else if (hierarchy.contains(setType)) { // set check
					value = new SpringPropertiesDialog.CollectionData(SpringPropertiesDialog.SET_COLLECTION_TYPE, Collections.EMPTY_LIST); // empty set
				} else if (hierarchy.contains(listType)) { // list check
					value = new SpringPropertiesDialog.CollectionData(SpringPropertiesDialog.LIST_COLLECTION_TYPE, Collections.EMPTY_LIST); // empty list
				} else {
					value = new SpringPropertiesDialog.NullData();
				}
			} else {
				value = new SpringPropertiesDialog.NullData();
			}
		}
		return value;
	}
	
	/**
	 * Each element of ctorArgs is a collection of argument type names, one per constructor.
	 * oldProps comes back unchanged when the class is not found, has no constructors, the picker
	 * is cancelled, the reset is declined, or a JavaModelException is thrown.
	 */
	public static Collection getConstructorArguments(String className, IJavaProject javaProject, Collection oldProps) {
		try {
			IType beanType = javaProject.findType(className);
			
			// we don't know the type so don't touch anything
			if (beanType == null)
				return oldProps; 

			Collection ctorArgs = ASTUtil.findConstructorArguments(beanType);
			
//			if there are any constructors available in the class
			if (!ctorArgs.isEmpty()) {
				Collection args;
				// With a single constructor, the user is not asked to pick.
				if (ctorArgs.size() == 1) {
					args = (Collection) ctorArgs.iterator().next();
				} else {
					args = pickConstructor(ctorArgs);
				}
				if (args != null) {
					// Confirmation is asked only when there are entries to lose; an empty oldProps
					// is replaced silently.
					if (!oldProps.isEmpty() && !MessageDialog.openConfirm(getShell(), "New Spring Bean", "Property list will be reseted. Do you want to continue?")) {
						return oldProps;
					}
					return createNewCtorArgumentsList(args, javaProject);
				}
			} else {
				MessageDialog.openInformation(	getShell(),
												"No Constructors Available",
												new StringBuffer()
														.append("The class ")
														.append(className)
														.append(" has no visible constructors.")
														.toString());
			}
		} catch (JavaModelException e) {
			SpringframeworkPlugin.getDefault().log(e);
		}
		return oldProps;
	}
	
	private static Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Arguments are numbered as strings from "0" in iteration order, so (int, java.util.List)
	 * gives "0" of type int with value "0", then "1" with an empty list.
	 */
	private static Collection createNewCtorArgumentsList(Collection args, IJavaProject javaProject) throws JavaModelException {
		Collection newArgs = new ArrayList(args.size());
		// The three collection types are looked up once per call and shared by all arguments.
		IType mapType = javaProject.findType(Map.class.getName());
		IType setType = javaProject.findType(Set.class.getName());
		IType listType = javaProject.findType(List.class.getName());
		
		int cnt = 0;
		for (Iterator it = args.iterator(); it.hasNext();) {
			String type = (String) it.next();
			SpringPropertiesDialog.IXMLGenerator value = createPropertyData(type, javaProject, mapType, setType, listType);
			SpringPropertiesDialog.ConstructorArgData ctorArg = new SpringPropertiesDialog.ConstructorArgData(String.valueOf(cnt++), type, value);
			newArgs.add(ctorArg);
		}
		return newArgs;
	}
	
	private static final class CtorLabelProvider extends LabelProvider {
		CtorLabelProvider() {
			super();
		}

		/**
		 * For ["int", "java.lang.String"] this yields "int, java.lang.String"; an empty argument
		 * list is shown as "No arguments".
		 */
		public String getText(Object element) {
			if (((Collection) element).isEmpty()) {
				return "No arguments";
			}
			Iterator it = ((Collection) element).iterator();
			StringBuffer desc = new StringBuffer((String) it.next());
			while (it.hasNext()) {
				desc.append(", ").append(it.next());
			}
			return desc.toString();
		}
	}
	
	/**
	 * The first constructor is preselected. Returns the chosen argument-type collection, or null
	 * when the dialog is not closed with OK, which the caller treats as keeping the old list.
	 */
	private static Collection pickConstructor(Collection ctors) {
		ListDialog dialog = new ListDialog(getShell());
		dialog.setLabelProvider(new CtorLabelProvider());
		dialog.setContentProvider(new ArrayContentProvider());
		dialog.setInput(ctors.toArray());
		dialog.setMessage("Select constructor");
		dialog.setTitle("New Spring Bean");
		dialog.setInitialElementSelections(Collections.singletonList(ctors.iterator().next()));
		int result = dialog.open();
		if(result == Window.OK)
			return (Collection) dialog.getResult()[0];
		return null;
	}
	
	// Returns the existing properties followed by the class's properties not yet among them
	public static Collection getExistingProperties(String className, IJavaProject javaProject, List existingProperties) {
		try {
			// Without a class name or a project, there is nothing to look up, so the given list is
			// returned as is.
			if (Util.isNullOrEmpty(className) || (javaProject == null)) {
				return existingProperties;
			}
			IType beanType = javaProject.findType(className);
			if (beanType == null)
				return existingProperties;
			
			Map props = ASTUtil.findProperties(beanType);
			// The message is only informational; the code goes on and returns a copy of the
			// existing entries.
			if(props.isEmpty())
				MessageDialog.openInformation(	getShell(),
												"No Properties Available",
												new StringBuffer()
														.append("The class ")
														.append(className)
														.append(" has no visible properties.")
														.toString());
			// Removing names that are already present keeps those entries and their values and
			// avoids duplicates: with "name" existing and class properties name and age, only age
			// is added.
			for (Iterator it = existingProperties.iterator(); it.hasNext();) {
				SpringPropertiesDialog.PropertyData presentProp = (SpringPropertiesDialog.PropertyData) it.next();
				props.remove(presentProp.name);
			}
			IType mapType = javaProject.findType(Map.class.getName());
			IType setType = javaProject.findType(Set.class.getName());
			IType listType = javaProject.findType(List.class.getName());
			
			// Existing entries come first, followed by the remaining properties in the map's key
			// order.
			Collection newProps = new ArrayList(existingProperties.size() + props.size());
			newProps.addAll(existingProperties);
			for (Iterator it = props.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String type = (String) props.get(key);
				SpringPropertiesDialog.IXMLGenerator value = createPropertyData(type, javaProject, mapType, setType, listType);
				newProps.add(new SpringPropertiesDialog.PropertyData(key, value));
			}
			return newProps;
		} catch (CoreException exception) {
			SpringframeworkPlugin.getDefault().log(exception);
		}
		return existingProperties;
	}
	
	/**
	 * The private constructor keeps this static-only holder from being instantiated.
	 */
	private SpringWizardUtils() {}
}
