/*
 * Supplies the text for each column of a properties table whose rows are PropertyData entries.
 * Column 0 shows the property name, column 1 the Spring element kind, and any later column the
 * value; the last two come from the entry's data when that data implements IColumnLabelProvider.
 * No column gets an image. Two private helpers map each IXMLGenerator kind to a value string and a
 * type label through instanceof checks.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.CollectionData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.IColumnLabelProvider;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.IXMLGenerator;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.NullData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.PropertyData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.RefData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ValueData;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PropertiesLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	/*
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/*
	 * @see ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Every row element must be a PropertyData; any other element throws ClassCastException
		// here.
		PropertyData mdata = (PropertyData) element;

		// When the data does not implement IColumnLabelProvider, including null data, columns 1
		// and up show an empty string.
		IColumnLabelProvider lProvider = (mdata.data instanceof IColumnLabelProvider) ? (IColumnLabelProvider) mdata.data
				: null;

		switch (columnIndex) {
		case 0:
			return mdata.name;
		case 1:
			return (lProvider != null) ? lProvider.getSpringType() : "";
		// Any index above 1 is treated as the value column.
		default:
			return (lProvider != null) ? lProvider.getValue() : "";
		}
	}

	private String getValue(IXMLGenerator data) {
		if (data instanceof CollectionData) {
			CollectionData collection = (CollectionData) data;
			// A collection is summarized by its element count, so three entries give size = 3.
			return new StringBuffer("size = ").append(collection.data.size()) //$NON-NLS-1$
					.toString();
		} else if (data instanceof RefData) {
			return ((RefData) data).bean;
		} else if (data instanceof NullData) {
			return "null";
		} else if (data instanceof PropertyData) {
			return ((PropertyData) data).name;
		} else if (data instanceof ValueData) {
			return ((ValueData) data).value;
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	private String getDataType(IXMLGenerator data) {
		if (data instanceof CollectionData) {
			CollectionData collection = (CollectionData) data;
			// Unrecognized collection type codes fall back to the generic label collection.
			switch (collection.collectionType) {
			case SpringPropertiesDialog.LIST_COLLECTION_TYPE:
				return "list";
			case SpringPropertiesDialog.SET_COLLECTION_TYPE:
				return "set";
			case SpringPropertiesDialog.MAP_COLLECTION_TYPE:
				return "map";
			case SpringPropertiesDialog.PROP_COLLECTION_TYPE:
				return "properties";
			default:
				return "collection";
			}
		} else if (data instanceof RefData) {
			// The idRef flag picks between an idref and a plain ref label.
			if (((RefData) data).idRef)
				return "idref";
			else
				return "ref";
		} else if (data instanceof NullData) {
			return "null";
		} else if (data instanceof PropertyData) {
			return ((PropertyData) data).name;
		} else if (data instanceof ValueData) {
			return "value";
		} else {
			return ""; //$NON-NLS-1$
		}
	}
}
