package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Stand-in for KTable's grid widget, which no registry serves: written from this plug-in's callers.
 * It paints every cell of its model with the renderer the model gives, reports a click on a fixed
 * cell to the cell selection listeners, opens the model's cell editor over any other cell, and
 * shows the model's tooltip of the cell under the pointer.
 */
public class KTable extends Canvas {

	private KTableDefaultModel model;
	private final List<KTableCellSelectionAdapter> cellSelectionListeners = new ArrayList<>();
	private int numRowsVisible;
	private int numColsVisible;

	/**
	 * @param style
	 *            KTable's own style flags, which this stand-in does not read
	 */
	public KTable(Composite parent, int style) {
		// Unlike KTable, which passes the style on to its canvas and scrolls when asked, this stub
		// drops it, so the table never scrolls.
		super(parent, SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseMove, e -> {
			Point cell = cellAt(e.x, e.y);
			setToolTipText(cell == null ? null : model.doGetTooltipAt(cell.x, cell.y));
		});
	}

	public KTableDefaultModel getModel() {
		return model;
	}

	public void setModel(KTableDefaultModel model) {
		this.model = model;
		redraw();
	}

	public void setNumRowsVisibleInPreferredSize(int numRowsVisible) {
		this.numRowsVisible = numRowsVisible;
	}

	public void setNumColsVisibleInPreferredSize(int numColsVisible) {
		this.numColsVisible = numColsVisible;
	}

	/**
	 * @param hotspot
	 *            not read: the hotspot is the one the cursor was made with
	 */
	public void setDefaultCursor(Cursor cursor, Point hotspot) {
		setCursor(cursor);
	}

	public void addCellSelectionListener(KTableCellSelectionAdapter listener) {
		cellSelectionListeners.add(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Rectangle last = model == null ? new Rectangle(0, 0, 0, 0) : cellBounds(numColsVisible - 1, numRowsVisible - 1);
		return new Point(wHint == SWT.DEFAULT ? last.x + last.width : wHint, hHint == SWT.DEFAULT ? last.y + last.height : hHint);
	}

	private void paint(GC gc) {
		if (model == null) {
			return;
		}
		for (int row = 0; row < model.doGetRowCount(); row++) {
			for (int col = 0; col < model.doGetColumnCount(); col++) {
				model.doGetCellRenderer(col, row).drawCell(gc, cellBounds(col, row), model.getContentAt(col, row));
			}
		}
	}

	private void mouseDown(Event e) {
		Point cell = cellAt(e.x, e.y);
		if (cell == null) {
			return;
		}
		if (model.isFixedCell(cell.x, cell.y)) {
			for (KTableCellSelectionAdapter listener : cellSelectionListeners) {
				listener.fixedCellSelected(cell.x, cell.y, e.stateMask);
			}
		} else {
			KTableCellEditor editor = model.doGetCellEditor(cell.x, cell.y);
			if (editor != null) {
				editor.open(this, cell.x, cell.y, cellBounds(cell.x, cell.y));
			}
		}
	}

	private Rectangle cellBounds(int col, int row) {
		int x = 0;
		for (int c = 0; c < col; c++) {
			x += model.getColumnWidth(c);
		}
		int y = 0;
		for (int r = 0; r < row; r++) {
			y += model.getRowHeight(r);
		}
		return new Rectangle(x, y, col < 0 ? 0 : model.getColumnWidth(col), row < 0 ? 0 : model.getRowHeight(row));
	}

	private Point cellAt(int x, int y) {
		if (model != null) {
			for (int row = 0; row < model.doGetRowCount(); row++) {
				for (int col = 0; col < model.doGetColumnCount(); col++) {
					if (cellBounds(col, row).contains(x, y)) {
						return new Point(col, row);
					}
				}
			}
		}
		return null;
	}
}
