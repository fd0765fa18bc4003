package com.privavik.eclipse.springhibernate.wizard;

import com.privavik.eclipse.hibernate.util.HibernateUtils;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A combo of Hibernate dialect labels whose tool tip names the dialect class
 * of the selected label, and says when the project cannot see that class.
 */
@SuppressWarnings("restriction")
public class HibernateDialectDialogField extends ComboDialogField {

    private final IJavaProject javaProject;
    private final String version;
    /** the combo once created (items may be set before) */
    private Combo combo;

    public HibernateDialectDialogField(int flags, IJavaProject javaProject, boolean hibernate3) {
        super(flags);
        this.javaProject = javaProject;
        this.version = hibernate3 ? "3.0" : HibernateUtils.HIBERNATE2_VERSION;
    }

    public Control[] doFillIntoGrid(Composite parent, int nColumns) {
        Control[] controls = super.doFillIntoGrid(parent, nColumns);
        combo = getComboControl(null);
        updateToolTip();
        return controls;
    }

    public void dialogFieldChanged() {
        updateToolTip();
        super.dialogFieldChanged();
    }

    private void updateToolTip() {
        if (!isOkToUse(combo)) {
            return;
        }
        String label = getText();
        String tip = null;
        if (label.length() > 0) {
            tip = HibernateUtils.getHibernateDialectClassName(label, version);
            try {
                if (javaProject != null && javaProject.findType(tip) == null) {
                    tip += " (not on the project's build path)";
                }
            } catch (JavaModelException e) {
                // no build path to look in
            }
        }
        combo.setToolTipText(tip);
    }
}
