/*
 * Tracks breakpoint markers in the ruler beside a StyledText. A static map of zero-based line
 * numbers, each mapped to itself, records the marked lines and is shared by all instances and the
 * static helpers. breakPointget toggles the clicked line, mirrors the change into CommonUtil's
 * debug list, and redraws markers with CommonUtil.image, erasing with image1. annotationRulerPaint
 * repeats that drawing on paint events.
 */
package com.quadefen.configcenter.ui;

import com.quadefen.configcenter.util.CommonUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;

public class BreakPoint {

	// create the hash map for break point
	private static Map<Integer, Integer> lineImage = new HashMap<Integer, Integer>();

	// add the break point image when the mouse click
	public Map<Integer, Integer> breakPointget(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn,
			StyledText inputText) {
		// A GC is opened directly on the ruler control, so every return path below must dispose
		// it.
		GC gc = new GC(annotationRulerColumn.getControl());
		int line = compositeRuler.getLineOfLastMouseButtonActivity();

		int textstat = compositeRuler.toDocumentLineNumber(1);
		int printline = line - textstat;
		String text = inputText.getText();
		String temp[];

		// The text is split into lines so the clicked one can be inspected. On Windows only CRLF
		// is split; elsewhere CR and CRLF are first normalised to LF.
		boolean windows = CommonUtil.isWindowsPlatform();
		if (windows) {
			temp = text.split("\r\n");
		} else {
			String tempStr = text.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
			temp = tempStr.split("\n");
		}

		// no break point beyond the text, on comment lines or on blank lines
		if (line + 1 > temp.length) {
			// String.split drops trailing empty strings, so trailing blank lines also land here.
			// With 5 non-empty lines, a click on index 5 gives 6 > 5. Any marker already on that
			// line is painted over with image1 and forgotten.
			if (lineImage.get(line) != null) {
				int dely = inputText.getLinePixel(line) + inputText.getLineHeight() / 2 - 4;
				gc.drawImage(CommonUtil.image1, 1, dely);
				lineImage.remove(Integer.valueOf(line));
			}
			gc.dispose();
			return lineImage;
		} else if (temp[line].trim().startsWith("//")) {
			if (lineImage.get(line) != null) {
				int dely = inputText.getLinePixel(line) + inputText.getLineHeight() / 2 - 4;
				gc.drawImage(CommonUtil.image1, 1, dely);
				lineImage.remove(Integer.valueOf(line));
			}
			gc.dispose();
			return lineImage;
		} else if (temp[line].trim().equals("")) {
			if (lineImage.get(line) != null) {
				int dely = inputText.getLinePixel(line) + inputText.getLineHeight() / 2 - 4;
				gc.drawImage(CommonUtil.image1, 1, dely);
				lineImage.remove(Integer.valueOf(line));
			}
			gc.dispose();
			return lineImage;
		} else {
			// The debug list is updated only when it has items. The line's current presence in the
			// map decides the direction: a marked line clears isBreakPoint on every entry with
			// that line number, and an unmarked line sets it.
			if (CommonUtil.getDebugList().size() > 0) {
				if (lineImage.get(line) != null) {
					for (int i = 0; i < CommonUtil.getDebugList().size(); i++) {
						if (CommonUtil.getDebugList().get(i).getLineNumber().intValue() == line) {
							CommonUtil.getDebugList().get(i).setIsBreakPoint(false);
						}
					}
				} else {
					for (int i = 0; i < CommonUtil.getDebugList().size(); i++) {
						if (CommonUtil.getDebugList().get(i).getLineNumber().intValue() == line) {
							CommonUtil.getDebugList().get(i).setIsBreakPoint(true);
						}
					}
				}
			}

			// add the line image for break point into hash map
			if (lineImage.get(line) != null) {
				int dely = inputText.getLinePixel(line) + inputText.getLineHeight() / 2 - 4;
				gc.drawImage(CommonUtil.image1, 1, dely);
				lineImage.remove(Integer.valueOf(line));
			} else {
				lineImage.put(line, line);
			}
		}

		// All marked lines are redrawn, not only the clicked one. The y position is the line's top
		// pixel plus half the line height minus 4: a line at pixel 40 with height 16 gives 40 + 8
		// - 4 = 44.
		Set<Integer> set = lineImage.keySet();
		List<Integer> list = new LinkedList<Integer>(set);
		for (int i = 0; i < lineImage.size(); i++) {
			Integer linei = list.get(i);
			int y = inputText.getLinePixel(linei) + inputText.getLineHeight() / 2 - 4;
			gc.drawImage(CommonUtil.image, 1, y);
		}
		gc.dispose();

		return lineImage;
	}

	/**
	 * Draws with the paint event's GC, which is not disposed here. It reads the map passed in
	 * rather than the static field.
	 */
	public void annotationRulerPaint(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn,
			StyledText inputText, PaintEvent painte,Map<Integer, Integer> lineImage) {

		Set<Integer> set = lineImage.keySet();
		List<Integer> list = new LinkedList<Integer>(set);
		for (int i = 0; i < lineImage.size(); i++) {
			Integer linei = list.get(i);
			int y = inputText.getLinePixel(linei) + inputText.getLineHeight() / 2 - 4;
			painte.gc.drawImage(CommonUtil.image, 1, y);
		}

	}

	// clear the old break point image and draw the new one
	public static void newbreakPoint(CompositeRuler compositeRuler, AnnotationRulerColumn annotationRulerColumn,
			StyledText inputText, Integer old, Integer now) {
		// Erases old with image1 and draws now with image; either may be null. The static map is
		// not changed.
		GC gc = new GC(annotationRulerColumn.getControl());

		if (old != null) {
			int dely = inputText.getLinePixel(old) + inputText.getLineHeight() / 2 - 4;
			gc.drawImage(CommonUtil.image1, 1, dely);
		}
		if (now != null) {
			int y = inputText.getLinePixel(now) + inputText.getLineHeight() / 2 - 4;
			gc.drawImage(CommonUtil.image, 1, y);
		}
		gc.dispose();
	}

	/**
	 * Marks a line without drawing it; the marker appears at the next redraw from breakPointget.
	 */
	public static void putLineImage(Integer integer) {
		
		lineImage.put(integer, integer);
	}

	public static void removeLineImage(Integer integer) {
		
		lineImage.remove(integer);
	}

}
