package com.privavik.eclipse.springframework.action;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.privavik.eclipse.core.ui.action.LicenseValidatingAction;

/**
 * New Bean without a licence: the user is told, and the action's work (which here would tell
 * that there is nothing selected to work on) is not done.
 */
public class LicensedActionsTest {

	/** Runs the action as the menu does (run) and as a delegate (run(IAction)); the titles of the dialogs it opened. */
	private static List<String> dialogs(final LicenseValidatingAction action) {
		final Display display = Display.getDefault();
		final List<String> titles = new ArrayList<>();
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible()) {
						titles.add(shell.getText());
						shell.close();
					}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closer);
		action.run();
		action.run(new Action() {
		});
		display.timerExec(-1, closer);
		return titles;
	}

	@Test
	public void newBeanIsRefused() {
		final boolean[] ran = { false };
		assertEquals(List.of("License Required", "License Required"), dialogs(new NewSpringBeanAction()));
		assertEquals(List.of("License Required", "License Required"), dialogs(new NewSpringBeanAction() {
			public void basicRun() {
				ran[0] = true;
			}
		}));
		assertEquals(false, ran[0]);
	}

}
