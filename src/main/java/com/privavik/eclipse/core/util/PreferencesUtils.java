package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens MyEclipse preference pages.
 */
public final class PreferencesUtils {

	/**
	 * Opens the workbench preferences dialog with a capability's preference page selected.
	 * 
	 * @param pageId id of the preference page to show
	 */
	public static void openCapabilitiesPreferences(String pageId) {
		PreferencesUtil.createPreferenceDialogOn(Display.getCurrent().getActiveShell(), pageId, null, null).open();
	}

	private PreferencesUtils() {
	}
}
