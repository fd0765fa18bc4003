/*
 * Sizes and places the pages of a tab folder: computeSize reports the largest preferred width and
 * height among the children unless both hints are given, and layout puts every child on the full
 * client area.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a tab folder: every page fills the client area, and the folder
 * is as large as its largest page.
 */
public class TabFolderLayout extends Layout {

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// With both hints fixed, no child needs measuring; hints 300 and 200 give 300x200.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			return new Point(wHint, hHint);
		}
		Control[] children = composite.getChildren();
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < children.length; i++) {
			Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			maxWidth = Math.max(maxWidth, size.x);
			maxHeight = Math.max(maxHeight, size.y);
		}
		// A fixed hint wins over the measured maximum, so children of 100x50 and 80x120 with width
		// hint 200 give 200x120.
		return new Point(wHint != SWT.DEFAULT ? wHint : maxWidth, hHint != SWT.DEFAULT ? hHint : maxHeight);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setBounds(area);
		}
	}
}
