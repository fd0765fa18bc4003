package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;

/**
 * A list of check boxes in which one row at a time can be selected; any
 * number of rows can be checked.
 */
@SuppressWarnings("restriction")
public class SingleSelectCheckedListDialogField extends CheckedListDialogField {

	public SingleSelectCheckedListDialogField(IListAdapter adapter, String[] customButtonLabels,
			ILabelProvider labelProvider) {
		super(adapter, customButtonLabels, labelProvider);
	}

	protected int getListStyle() {
		return (super.getListStyle() & ~SWT.MULTI) | SWT.SINGLE;
	}
}
