package com.privavik.eclipse.core.util;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.osgi.framework.Bundle;

/**
 * Small helpers shared by the MyEclipse plug-ins: string and array tests,
 * plug-in install locations, workspace access and status handling.
 */
@SuppressWarnings("restriction")
public final class Util {

	/**
	 * @return true if the string is <code>null</code> or holds only whitespace
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * @return true if the array is <code>null</code> or has no elements
	 */
	public static boolean isNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * @return the string without leading and trailing whitespace; "" for <code>null</code>
	 */
	public static String trimString(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Returns the file system location of a plug-in's install folder.
	 * The plug-in must be installed as a folder for its data files to be readable.
	 */
	public static IPath getPluginOSPath(Plugin plugin) {
		return getBundleOSPath(plugin.getBundle());
	}

	/**
	 * Returns the file system location of a bundle's install folder (or jar).
	 */
	public static IPath getBundleOSPath(Bundle bundle) {
		try {
			File file = FileLocator.getBundleFile(bundle);
			return Path.fromOSString(file.getAbsolutePath());
		} catch (IOException e) {
			Platform.getLog(bundle).log(new Status(IStatus.ERROR,
					bundle.getSymbolicName(), "Unable to locate the install folder of " + bundle.getSymbolicName(), e));
			return Path.EMPTY;
		}
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * @return a new OK status with an empty message (shows a page's description)
	 */
	public static IStatus getOKStatus() {
		return new StatusInfo();
	}

	/**
	 * @return the status of higher severity; the first one if both are equally severe
	 */
	public static IStatus mostSevere(IStatus status1, IStatus status2) {
		return status2.getSeverity() > status1.getSeverity() ? status2 : status1;
	}

	private Util() {
	}
}
