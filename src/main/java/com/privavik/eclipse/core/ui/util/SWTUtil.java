package com.privavik.eclipse.core.ui.util;

import org.eclipse.swt.widgets.Display;

/**
 * Access to the SWT display thread from any thread.
 */
public final class SWTUtil {

	/**
	 * @return the display of the calling UI thread, or the workbench's default display
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * Runs the runnable on the display thread and waits until it has run.
	 */
	public static void invokeOnDisplayThread(Runnable runnable) {
		Display display = getStandardDisplay();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	/**
	 * Queues the runnable to be run later on the display thread; returns at once.
	 */
	public static void postOnDisplayQueue(Runnable runnable) {
		getStandardDisplay().asyncExec(runnable);
	}

	private SWTUtil() {
	}
}
