package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

/**
 * Stand-in for KTable's renderer of the same name, which no registry serves: it draws as
 * {@link KTableCellRenderer} does.
 */
public class TextCellRenderer extends KTableCellRenderer {

	public TextCellRenderer(int style) {
		super(style);
	}
}
