package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for KTable's text cell editor, which no registry serves: a text field over the cell
 * that hands what was typed to the model's setContentAt on Enter, and closes on Enter, Escape or
 * when it loses the focus.
 */
public class KTableCellEditorText extends KTableCellEditor {

	@Override
	public void open(KTable table, int col, int row, Rectangle bounds) {
		Text text = new Text(table, SWT.CENTER);
		text.setBounds(bounds);
		text.setText(table.getModel().getContentAt(col, row).toString());
		text.selectAll();
		text.addListener(SWT.DefaultSelection, e -> {
			table.getModel().setContentAt(col, row, text.getText());
			text.dispose();
			table.redraw();
		});
		// Enter and Escape end the edit here, instead of reaching a dialog's buttons.
		text.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
			}
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				text.dispose();
			}
		});
		text.addListener(SWT.FocusOut, e -> text.dispose());
		text.setFocus();
	}
}
