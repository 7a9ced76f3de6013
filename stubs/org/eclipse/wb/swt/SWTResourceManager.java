package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for WindowBuilder's SWT resource manager, which no registry serves: colours and fonts
 * made once on the current display and then handed out from a cache.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> COLORS = new HashMap<>();
	private static final Map<String, Font> FONTS = new HashMap<>();

	public static Color getColor(int r, int g, int b) {
		return COLORS.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getCurrent(), rgb));
	}

	public static Font getFont(String name, int size, int style) {
		return FONTS.computeIfAbsent(name + '|' + size + '|' + style,
				key -> new Font(Display.getCurrent(), name, size, style));
	}
}
