package com.privavik.eclipse.core.portability;

/**
 * The JDT preference messages used by MyEclipse pages, taken from the
 * running JDT UI (their home and form have changed between Eclipse releases).
 */
@SuppressWarnings("restriction")
public final class PreferencesMessages {

	public static final String UserLibraryPreferencePage_operation =
		org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_operation;

	public static final String UserLibraryPreferencePage_operation_error =
		org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_operation_error;

	public static final String UserLibraryPreferencePage_config_error_title =
		org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_config_error_title;

	public static final String UserLibraryPreferencePage_config_error_message =
		org.eclipse.jdt.internal.ui.preferences.PreferencesMessages.UserLibraryPreferencePage_config_error_message;

	private PreferencesMessages() {
	}
}
