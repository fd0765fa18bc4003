/*
 * Labels the rows of a three-column constructor-argument table: column 0 shows the index and type,
 * columns 1 and 2 take the Spring type and value from the row's data when it implements the column
 * label interface, and no column gets an image.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ConstructorArgLabelProvider extends LabelProvider implements
        ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        SpringPropertiesDialog.ConstructorArgData cData = (SpringPropertiesDialog.ConstructorArgData) element;
        Object temp = cData.data;
        SpringPropertiesDialog.IColumnLabelProvider lProvider = (temp instanceof SpringPropertiesDialog.IColumnLabelProvider ? (SpringPropertiesDialog.IColumnLabelProvider) temp
                : null);
        switch (columnIndex) {
        case 0:
            // An index of "2" with type "int" gives "2: int"; a null or empty index shows the type
            // alone.
            if (Util.isNullOrEmpty(cData.index))
                return cData.type;
            else
                return new StringBuffer().append(cData.index).append(": ")
                        .append(cData.type).toString();
        case 1:
            // Rows whose data lacks the column label interface show empty text in columns 1 and 2,
            // not null.
            return (lProvider != null ? lProvider.getSpringType() : "");
        case 2:
            return (lProvider != null ? lProvider.getValue() : "");
        }
        // Any column other than 0, 1 or 2 gets null.
        return null;
    }
}
