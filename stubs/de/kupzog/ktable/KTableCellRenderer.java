package de.kupzog.ktable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Stand-in for KTable's cell renderer, which no registry serves: fills the cell with its
 * background, frames it and draws the content centred in its font and foreground, one line for
 * each line of the content.
 */
public class KTableCellRenderer {

	private Color foreground;
	private Color background;
	private Font font;

	/**
	 * @param style
	 *            KTable's own style flags, which this stand-in does not read
	 */
	public KTableCellRenderer(int style) {
		// The style is not read.
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * @param alignment
	 *            not read: the content is always centred, as every caller asks
	 */
	public void setAlignment(int alignment) {
		// The content is always centred.
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void drawCell(GC gc, Rectangle bounds, Object content) {
		gc.setBackground(background);
		gc.fillRectangle(bounds);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		gc.setForeground(foreground);
		gc.setFont(font);
		String text = String.valueOf(content);
		Point size = gc.textExtent(text, SWT.DRAW_DELIMITER);
		gc.drawText(text, bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2,
				SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
	}
}
