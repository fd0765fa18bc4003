// Stands in for WindowBuilder's (SWT Designer's) com.swtdesigner.SWTResourceManager, which no Maven repository serves:
// the images, colours and fonts the Config Center asks for, created once on the current display and cached.
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();
	private static final Map<String, Color> colors = new HashMap<String, Color>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	/** Image from a class-path resource next to clazz (or absolute "/..."); null when it is missing. */
	public static synchronized Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			InputStream in = clazz.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			try {
				image = new Image(Display.getCurrent(), in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			images.put(key, image);
		}
		return image;
	}

	public static synchronized Color getColor(int r, int g, int b) {
		String key = r + "," + g + "," + b;
		Color color = colors.get(key);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getCurrent(), r, g, b);
			colors.put(key, color);
		}
		return color;
	}

	public static synchronized Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getCurrent(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}
}
