package de.kupzog.ktable;

/**
 * Stand-in for KTable's cell selection listener, which no registry serves: KTable calls it when a
 * fixed cell is clicked.
 */
public class KTableCellSelectionAdapter {

	public void fixedCellSelected(int col, int row, int statemask) {
		// Nothing by default.
	}
}
