package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Bean introspection of Java types through resolved AST bindings; works for
 * source types and for binary types on the project's build path.
 */
public final class ASTUtil {

	/**
	 * Finds the bean properties a type can be configured with: its public
	 * non-static one-argument setters, inherited ones included.
	 * 
	 * @param type the bean class
	 * @return map (sorted by name) from property name to the fully qualified
	 *         name of the setter's parameter type (primitives by their keyword)
	 */
	public static Map findProperties(IType type) throws JavaModelException {
		Map properties = new TreeMap();
		for (ITypeBinding binding = resolve(type); binding != null
				&& !"java.lang.Object".equals(binding.getQualifiedName()); binding = binding.getSuperclass()) {
			IMethodBinding[] methods = binding.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethodBinding method = methods[i];
				String name = method.getName();
				int modifiers = method.getModifiers();
				if (!method.isConstructor() && name.length() > 3 && name.startsWith("set")
						&& method.getParameterTypes().length == 1 && Modifier.isPublic(modifiers)
						&& !Modifier.isStatic(modifiers)) {
					String property = decapitalize(name.substring(3));
					if (!properties.containsKey(property)) {
						properties.put(property, method.getParameterTypes()[0].getErasure().getQualifiedName());
					}
				}
			}
		}
		return properties;
	}

	/**
	 * Finds the public constructors of a type.
	 * 
	 * @param type the bean class
	 * @return one collection per constructor, holding the fully qualified
	 *         names of its parameter types in order (empty for a no-arg constructor)
	 */
	public static Collection findConstructorArguments(IType type) throws JavaModelException {
		Collection constructors = new ArrayList();
		ITypeBinding binding = resolve(type);
		if (binding == null || binding.isInterface()) {
			return constructors;
		}
		IMethodBinding[] methods = binding.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].isConstructor() && Modifier.isPublic(methods[i].getModifiers())) {
				ITypeBinding[] parameters = methods[i].getParameterTypes();
				List arguments = new ArrayList(parameters.length);
				for (int j = 0; j < parameters.length; j++) {
					arguments.add(parameters[j].getErasure().getQualifiedName());
				}
				constructors.add(arguments);
			}
		}
		return constructors;
	}

	private static ITypeBinding resolve(IType type) throws JavaModelException {
		if (type == null || !type.exists()) {
			return null;
		}
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setProject(type.getJavaProject());
		parser.setResolveBindings(true);
		IBinding[] bindings = parser.createBindings(new IJavaElement[] { type }, null);
		return bindings.length > 0 ? (ITypeBinding) bindings[0] : null;
	}

	/* JavaBeans rule: "URL" stays "URL", "Name" becomes "name" */
	private static String decapitalize(String name) {
		if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) {
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	private ASTUtil() {
	}
}
