package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * Base of the MyEclipse wizard pages built from JDT dialog fields. The
 * page's {@link #getAdapter() adapter} listens to its fields and forwards
 * their events to the <code>dialogField*</code> hooks; the page shows the
 * result of validation with {@link #updateStatus(IStatus)}.
 */
@SuppressWarnings("restriction")
public abstract class NewCoreWizardPage extends WizardPage {

	/** Status of a valid page (shows the page's description) */
	public static final IStatus OK_STATUS = new StatusInfo();

	private final DialogFieldAdapter adapter = new DialogFieldAdapter();

	public NewCoreWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * @return the listener to set on the page's dialog fields
	 */
	public DialogFieldAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Shows the status in the page's message area; the page is complete
	 * unless the status is an error.
	 */
	protected void updateStatus(IStatus status) {
		updateStatus(status, false);
	}

	/**
	 * Like {@link #updateStatus(IStatus)}; when <code>quiet</code>, an error
	 * only keeps the page from completing and is not shown (used before
	 * the user has entered anything).
	 */
	protected void updateStatus(IStatus status, boolean quiet) {
		setPageComplete(!status.matches(IStatus.ERROR));
		if (quiet && status.matches(IStatus.ERROR)) {
			setErrorMessage(null);
		} else {
			StatusUtil.applyToStatusLine(this, status);
		}
	}

	/**
	 * Validates the page's fields.
	 * 
	 * @return the status to show; {@link #OK_STATUS} by default
	 */
	protected IStatus validate() {
		return OK_STATUS;
	}

	/** A field's value changed. */
	protected abstract void dialogFieldChanged(DialogField field);

	/** The button of a string-button field was pressed. */
	protected abstract void dialogFieldControlPressed(DialogField field);

	/** A button of a list field was pressed. */
	protected abstract void dialogFieldCustomButtonPressed(DialogField field, int buttonIndex);

	/** The selection of a list field changed. */
	protected abstract void dialogFieldListSelectionChanged(DialogField field);

	/** An element of a list field was double-clicked. */
	protected abstract void dialogFieldDoubleClicked(DialogField field);

	/**
	 * Listener for string, string-button and list dialog fields.
	 */
	public class DialogFieldAdapter implements IDialogFieldListener, IStringButtonAdapter, IListAdapter {

		public void dialogFieldChanged(DialogField field) {
			NewCoreWizardPage.this.dialogFieldChanged(field);
		}

		public void changeControlPressed(DialogField field) {
			dialogFieldControlPressed(field);
		}

		public void customButtonPressed(ListDialogField field, int index) {
			dialogFieldCustomButtonPressed(field, index);
		}

		public void selectionChanged(ListDialogField field) {
			dialogFieldListSelectionChanged(field);
		}

		public void doubleClicked(ListDialogField field) {
			dialogFieldDoubleClicked(field);
		}
	}

	/**
	 * Input of a resource tree whose only root is a project.
	 */
	public static class ProjectHolderAdapter {
		private final IProject project;

		public ProjectHolderAdapter(IProject project) {
			this.project = project;
		}

		public IProject getProject() {
			return project;
		}
	}

	/**
	 * Tree of the folders and files of the project held by a
	 * {@link ProjectHolderAdapter}, the project being the root.
	 */
	public static class ProjectHolderContentProvider extends BaseWorkbenchContentProvider {
		private final ProjectHolderAdapter holder;

		public ProjectHolderContentProvider(ProjectHolderAdapter holder) {
			this.holder = holder;
		}

		public Object[] getElements(Object element) {
			if (element == holder) {
				return new Object[] { holder.getProject() };
			}
			return super.getElements(element);
		}

		public Object getParent(Object element) {
			return element == holder.getProject() ? holder : super.getParent(element);
		}
	}
}
