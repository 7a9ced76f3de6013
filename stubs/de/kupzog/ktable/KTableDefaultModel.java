package de.kupzog.ktable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Stand-in for KTable's table model base, which no registry serves: written from this plug-in's
 * content providers. The fixed rows are the header rows plus the selectable fixed rows, and
 * likewise the fixed columns.
 */
public abstract class KTableDefaultModel {

	private final Map<Integer, Integer> columnWidths = new HashMap<>();
	private final Map<Integer, Integer> rowHeights = new HashMap<>();

	/**
	 * Sets every column width and row height up from the model's initial sizes.
	 */
	public void initialize() {
		columnWidths.clear();
		rowHeights.clear();
		for (int col = 0; col < doGetColumnCount(); col++) {
			getColumnWidth(col);
		}
		for (int row = 0; row < doGetRowCount(); row++) {
			getRowHeight(row);
		}
	}

	public int getColumnWidth(int col) {
		return columnWidths.computeIfAbsent(col, this::getInitialColumnWidth);
	}

	public int getRowHeight(int row) {
		return rowHeights.computeIfAbsent(row, r -> Math.max(getRowHeightMinimum(),
				r == 0 ? getInitialFirstRowHeight() : getInitialRowHeight(r)));
	}

	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, row);
	}

	public void setContentAt(int col, int row, Object value) {
		doSetContentAt(col, row, value);
	}

	public int getFixedRowCount() {
		return getFixedHeaderRowCount() + getFixedSelectableRowCount();
	}

	public int getFixedColumnCount() {
		return getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
	}

	public abstract boolean isFixedCell(int col, int row);

	public abstract Object doGetContentAt(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract String doGetTooltipAt(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract int getFixedHeaderRowCount();

	public abstract int getFixedHeaderColumnCount();

	public abstract int getFixedSelectableRowCount();

	public abstract int getFixedSelectableColumnCount();

	public abstract int getInitialColumnWidth(int column);

	public abstract int getInitialRowHeight(int row);

	public abstract int getInitialFirstRowHeight();

	public abstract int getRowHeightMinimum();

	/**
	 * Not read by this stand-in, whose cells are never resized and whose headers are the fixed
	 * cells.
	 */
	public abstract boolean isColumnResizable(int col);

	public abstract boolean isRowResizable(int row);

	public abstract boolean isHeaderCell(int col, int row);

	/**
	 * Not read by this stand-in, which spans no cells.
	 */
	public abstract Point doBelongsToCell(int col, int row);
}
