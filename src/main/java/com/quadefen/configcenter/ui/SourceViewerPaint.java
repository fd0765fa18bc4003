/*
 * Paints marker images into an annotation ruler column for the document lines that are keys of the
 * given map. It uses one GC, which is disposed before each return.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;

public class SourceViewerPaint {

	public void sourceViewerPaint(CompositeRuler compositeRuler,
			AnnotationRulerColumn annotationRulerColumn,
			Map<Integer, Integer> lineImage, StyledText inputText) {

		GC gc = new GC(annotationRulerColumn.getControl());
		String text = inputText.getText();
		// Number of whole lines the text client area can show, for example 300 px / 15 px per line
		// = 20.
		Integer maxline = inputText.getClientArea().height / inputText.getLineHeight();
		if (text.trim().equals("")) {
			gc.dispose();
			return;
		}
		// Document line shown at ruler pixel 1, which is the top visible line. Keys are compared
		// against it.
		int textstat = compositeRuler.toDocumentLineNumber(1);
		Set<Integer> set = lineImage.keySet();
		Vector<Integer> list = new Vector<Integer>(set);
		// Only the map keys are used, and they are sorted ascending; the map values are never
		// read.
		Vector<Integer> vals = CommonUtil.quick_sort(list);
		for (int i = 0; i < lineImage.size(); i++) {
			Integer linei = vals.get(i);
			if (linei < textstat) {
				int y = inputText.getLinePixel(linei) + 7;
				gc.drawImage(CommonUtil.image1, 1, y);
			} else if (linei - textstat <= maxline) {
				int y = inputText.getLinePixel(linei) + 7;
				gc.drawImage(CommonUtil.image, 1, y);
			}
		}
		gc.dispose();
	}

}
