/*
 * Provides a build-path "add library" wizard page that lists library containers and returns each
 * one the user checks as a classpath entry. initialize fills the list from
 * MEClasspathContainerManager based on the project's current entries. Check changes go to
 * doDialogFieldChanged, which also checks the Spring core container whenever anything is checked.
 * validateSetting then sets the page status, which starts as an error until something is checked.
 * Double-clicking toggles a check and clears the highlight, and getNewContainers and getSelection
 * read the checked elements when the wizard asks for its result.
 */
package com.privavik.eclipse.springframework.classpath;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPUserLibraryElement;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension2;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class SpringCoreLibraryWizardPage extends NewElementWizardPage implements IClasspathContainerPage,
        IClasspathContainerPageExtension, IClasspathContainerPageExtension2 {

    /**
     * The checked elements of this list are the page's result, and every element is expected to be
     * an MEClasspathContainer.
     */
    private SingleSelectCheckedListDialogField fLibrarySelector;
    private CPUserLibraryElement fEditResult;
    private Set fUsedPaths;
    /**
     * When true, more than one checked item is an error and double-click cannot uncheck an item;
     * the field starts false.
     */
    private boolean fIsEditMode;

    private IJavaProject fProject;

    /**
     * Passes double-clicks and check-state changes from the list field to the page; the
     * custom-button and selection callbacks do nothing because the field is built with no buttons.
     */
    private class LibraryListAdapter implements IListAdapter, IDialogFieldListener {
        public LibraryListAdapter() {
        }

        // -------- IListAdapter --------
        public void customButtonPressed(ListDialogField field, int index) {
        }

        public void selectionChanged(ListDialogField field) {
        }

        public void doubleClicked(ListDialogField field) {
            doDoubleClicked(field);
        }

        // ---------- IDialogFieldListener --------

        public void dialogFieldChanged(DialogField field) {
            doDialogFieldChanged(field);
        }
    }

    /**
     * Labels each container by its description with no image; any element that is not an
     * MEClasspathContainer gets null text.
     */
    private class LibaryLabelProvider implements ILabelProvider {
        LibaryLabelProvider() {
        }

        public Image getImage(Object theElement) {
            return null;
        }

        public String getText(Object theElement) {
            String result = null;
            if (theElement instanceof MEClasspathContainer) {
                MEClasspathContainer element = (MEClasspathContainer) theElement;
                result = element.getDescription();
            }
            return result;
        }

        public void addListener(ILabelProviderListener theListener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object theElement, String theProperty) {
            return false;
        }

        public void removeListener(ILabelProviderListener theListener) {
        }
    } // end LibaryLabelProvider

    public SpringCoreLibraryWizardPage() {
        // The empty check list passed below gives an error status, so the page starts incomplete
        // until a library is checked.
        super("MELibraryWizardPage"); //$NON-NLS-1$
        setTitle("Add MyEclipse Libraries");
        setImageDescriptor(JavaPluginImages.DESC_WIZBAN_ADD_LIBRARY);

        updateDescription(null);

        fUsedPaths = new HashSet();
        fProject = MEClasspathContainerManager.getPlaceholderProject();

        LibraryListAdapter adapter = new LibraryListAdapter();
        // An empty label array means the list shows no buttons.
        String[] buttonLabels = new String[] {};
        fLibrarySelector = new SingleSelectCheckedListDialogField(adapter, buttonLabels,
                new LibaryLabelProvider());
        // The same adapter also listens for field changes, which is how check changes reach
        // doDialogFieldChanged.
        fLibrarySelector.setDialogFieldListener(adapter);
        fLibrarySelector.setLabelText("Selected MyEclipse Library:");

        fEditResult = null;

        updateStatus(validateSetting(Collections.EMPTY_LIST));
    }

    /**
     * The entry is ignored, so the description is always the same fixed text.
     */
    private void updateDescription(IClasspathEntry containerEntry) {
        setDescription("Select a MyEclipse Library to add to classpath");
    }

    private void doDialogFieldChanged(DialogField field) {
        if (field == fLibrarySelector) {
            List selected = fLibrarySelector.getCheckedElements();
            // With nothing checked, the status becomes an error and no automatic checking is done.
            if (selected.isEmpty()) {
                updateStatus(validateSetting(selected));
                return;
            }
            /*
             * If any library is checked but Spring Core is not, check Spring
             * Core automatically.
             */
            String SPRING_CORE_CPE_ID = "melibrary.com.privavik.eclipse.springframework.MYECLIPSE_SPRING12_CORE";
            boolean springCoreFound = false;
            // Stops at the first checked container whose path string equals the core id.
            for (int i = 0; i < selected.size(); i++) {
                MEClasspathContainer curr = (MEClasspathContainer) selected.get(i);
                if (!springCoreFound && SPRING_CORE_CPE_ID.equals(curr.getPath().toString())) {
                    springCoreFound = true;
                    break;
                }
            }
            // If core is not checked, the first listed element with the core path is checked; if
            // no listed element has that path, nothing changes. For example, checking one other
            // library also checks core.
            if (!springCoreFound) {
                List elements = fLibrarySelector.getElements();
                for (Iterator iter = elements.iterator(); iter.hasNext();) {
                    MEClasspathContainer curr = (MEClasspathContainer) iter.next();
                    if (SPRING_CORE_CPE_ID.equals(curr.getPath().toString())) {
                        fLibrarySelector.setChecked(curr, true);
                        break;
                    }
                }
            }
            // The status is computed from the list read at the start of this method, before core
            // was checked automatically.
            updateStatus(validateSetting(selected));
            return;
        }
    }

    /**
     * Examples: no items checked gives an error; two items in edit mode gives an error; one item,
     * or several outside edit mode, gives an OK status.
     */
    private IStatus validateSetting(List selected) {
        int nSelected = selected.size();
        if (nSelected == 0) {
            return new StatusInfo(IStatus.ERROR, "Selection 0 msg");
        }
        if (fIsEditMode && nSelected > 1) {
            return new StatusInfo(IStatus.ERROR, "Selection only 1 msg");
        }
        return new StatusInfo();
    }

    private void doDoubleClicked(ListDialogField field) {
        List list = fLibrarySelector.getSelectedElements();
        // Acts only when exactly one row is highlighted. In edit mode a checked item stays
        // checked, while an unchecked item can still be checked.
        if (list.size() == 1) { // only if one item selected
            Object elem = list.get(0);
            boolean state = fLibrarySelector.isChecked(elem);
            if (!state || !fIsEditMode) {
                fLibrarySelector.setChecked(elem, !state);
            }
        }
        // The highlight is cleared whether or not the check changed.
        clearSelection();
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The page holds only the library list, which takes up any spare width.
        LayoutUtil.doDefaultLayout(composite, new DialogField[] { fLibrarySelector }, true);
        LayoutUtil.setHorizontalGrabbing(fLibrarySelector.getListControl(null));

        Dialog.applyDialogFont(composite);
        setControl(composite);
    }

    // -------- IClasspathContainerPage --------

    /**
     * @see IClasspathContainerPage#finish()
     */
    public boolean finish() {
        // Always accepts because there is nothing to save; the entries are read through
        // getNewContainers.
        return true;
    }

    /**
     * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#getSelection()
     */
    public IClasspathEntry getSelection() {
        IClasspathEntry[] containers = getNewContainers();
        // Gives the first checked entry, or null when nothing is checked.
        return (!Util.isNullOrEmpty(containers)) ? containers[0] : null;
    }

    // -------- IClasspathContainerPageExtension --------

    /**
     * @see IClasspathContainerPageExtension#getNewContainers()
     */
    public IClasspathEntry[] getNewContainers() {
        // Keeps the order in which the field returns its checked elements, with one entry per
        // checked container.
        List selected = fLibrarySelector.getCheckedElements();
        IClasspathEntry[] res = new IClasspathEntry[selected.size()];
        for (int i = 0; i < res.length; i++) {
            MEClasspathContainer curr = (MEClasspathContainer) selected.get(i);
            res[i] = curr.asIClasspathEntry();
        }
        return res;
    }

    /**
     * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#setSelection(org.eclipse.jdt.core.IClasspathEntry)
     */
    public void setSelection(IClasspathEntry containerEntry) {
    }

    /**
     * @see IClasspathContainerPageExtension2#initialize(IJavaProject,
     *      IClasspathEntry[])
     */
    public void initialize(IJavaProject project, IClasspathEntry[] currentEntries) {
        // The project argument is not used; only the current entries decide which containers are
        // offered, and they replace the whole list.
        MEClasspathContainer[] listElements = MEClasspathContainerManager
                .getMissingMEClasspathContainers(currentEntries);

        fLibrarySelector.setElements(Arrays.asList(listElements));
    }

    /**
     * Set while the selection is being cleared, so that a nested call to clearSelection during
     * selectElements does nothing.
     */
    private boolean clearingSelection;

    protected void clearSelection() {
        try {
            if (!clearingSelection) {
                clearingSelection = true;
                // An empty selection that only answers isEmpty, which makes the field deselect
                // every row.
                ISelection emtpySelection = new ISelection() {
                    public boolean isEmpty() {
                        return true;
                    }
                };
                fLibrarySelector.selectElements(emtpySelection);
            }
        } finally {
            clearingSelection = false;
        }
    }
}
