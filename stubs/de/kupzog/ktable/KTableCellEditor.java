package de.kupzog.ktable;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Stand-in for KTable's cell editor base, which no registry serves: KTable opens it over the cell
 * that it edits.
 */
public abstract class KTableCellEditor {

	public abstract void open(KTable table, int col, int row, Rectangle bounds);
}
