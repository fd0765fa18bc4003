/*
 * Opens a save dialog that starts in C:\ and is filtered to *.txt files, and returns the chosen
 * path, or null if the user cancels.
 */
package com.quadefen.configcenter.uc;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SaveBlockResult {
	public static  String  Filename(final Shell shell){
		
        final FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
        fileDialog.setText("Save file");
        fileDialog.setFilterPath("C:\\");
        String[] filterExt = { "*.txt" };
        fileDialog.setFilterExtensions(filterExt);
    return   fileDialog.open();
      
	}
	
 
}
