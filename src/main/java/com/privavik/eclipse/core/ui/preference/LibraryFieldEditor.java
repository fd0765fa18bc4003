package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Field editor for a list of library files (tag libraries by default),
 * stored as one preference value (see {@link ModuleManager#toEntries(String)}).
 * The value is kept apart from the widgets, so it can be stored from any thread.
 */
public class LibraryFieldEditor extends FieldEditor {

	private final int numColumns;
	private final String variable;
	private final String[] extensions;
	private final Composite parentComposite;
	private final ArrayList entries = new ArrayList();

	private List list;
	private Composite buttonBox;
	private Button removeButton;

	/**
	 * @param key preference key
	 * @param label label shown above the list, none if empty
	 * @param parent composite holding the editor
	 * @param numColumns number of grid columns taken by the editor
	 */
	public LibraryFieldEditor(String key, String label, Composite parent, int numColumns) {
		this(key, label, parent, numColumns, null, new String[] { "*.tld", "*.*" });
	}

	/**
	 * @param variable classpath variable; added files under its folder are
	 *            stored relative to it, <code>null</code> for none
	 * @param extensions file name filters of the file dialog
	 */
	protected LibraryFieldEditor(String key, String label, Composite parent, int numColumns, String variable,
			String[] extensions) {
		this.numColumns = numColumns;
		this.variable = variable;
		this.extensions = extensions;
		this.parentComposite = parent;
		init(key, label);
		createControl(parent);
	}

	/**
	 * @return the composite holding the editor
	 */
	public Composite getParentComposite() {
		return parentComposite;
	}

	public int getNumberOfControls() {
		return numColumns;
	}

	protected void doFillIntoGrid(Composite parent, int columns) {
		if (!Util.isNullOrEmpty(getLabelText())) {
			getLabelControl(parent);
		}
		list = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		});
		buttonBox = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonBox.setLayout(layout);
		buttonBox.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		createButton("Add...").addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addPressed();
			}
		});
		removeButton = createButton("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removePressed();
			}
		});
		adjustForNumColumns(columns);
		updateButtons();
	}

	protected void adjustForNumColumns(int columns) {
		Label label = getLabelControl();
		if (label != null) {
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = columns;
			label.setLayoutData(gd);
		}
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = Math.max(1, columns - 1);
		gd.heightHint = convertVerticalDLUsToPixels(list, 120);
		gd.widthHint = convertHorizontalDLUsToPixels(list, 200);
		list.setLayoutData(gd);
	}

	private Button createButton(String text) {
		Button button = new Button(buttonBox, SWT.PUSH);
		button.setText(text);
		setButtonLayoutData(button);
		return button;
	}

	private void addPressed() {
		FileDialog dialog = new FileDialog(list.getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setFilterExtensions(extensions);
		if (dialog.open() == null) {
			return;
		}
		String[] names = dialog.getFileNames();
		for (int i = 0; i < names.length; i++) {
			String entry = toEntry(new File(dialog.getFilterPath(), names[i]).getAbsolutePath());
			if (!entries.contains(entry)) {
				entries.add(entry);
			}
		}
		changed();
	}

	private void removePressed() {
		int[] indices = list.getSelectionIndices();
		for (int i = indices.length - 1; i >= 0; i--) {
			entries.remove(indices[i]);
		}
		changed();
	}

	/* the file's path, relative to the variable if it lies in the variable's folder */
	private String toEntry(String file) {
		IPath path = Path.fromOSString(file);
		IPath variablePath = variable != null ? JavaCore.getClasspathVariable(variable) : null;
		if (variablePath != null && variablePath.isPrefixOf(path)) {
			return new Path(variable).append(path.removeFirstSegments(variablePath.segmentCount()).setDevice(null))
					.toString();
		}
		return path.toString();
	}

	private void changed() {
		setPresentsDefaultValue(false);
		updateList();
	}

	private void setEntries(String value) {
		entries.clear();
		entries.addAll(Arrays.asList(ModuleManager.toEntries(value)));
		updateList();
	}

	private void updateList() {
		if (list != null && !list.isDisposed()) {
			list.setItems((String[]) entries.toArray(new String[entries.size()]));
			updateButtons();
		}
	}

	private void updateButtons() {
		removeButton.setEnabled(list.getSelectionCount() > 0);
	}

	protected void doLoad() {
		setEntries(getPreferenceStore().getString(getPreferenceName()));
	}

	protected void doLoadDefault() {
		setEntries(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(),
				ModuleManager.toPreferenceValue((String[]) entries.toArray(new String[entries.size()])));
	}
}
