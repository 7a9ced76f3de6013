package brilato.mpr.gui;

import de.kupzog.ktable.KTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Uses a table of the plug-in as a person does, on its cells of 40 by 40 pixels.
 */
public class Tables {

	public static KTable table(Composite parent) {
		// The table must be the parent's first child.
		return (KTable) parent.getChildren()[0];
	}

	public static void click(KTable table, int col, int row) {
		table.notifyListeners(SWT.MouseDown, at(col, row));
	}

	/**
	 * Types the text into the cell's editor and presses Enter.
	 */
	public static void type(KTable table, int col, int row, String text) {
		click(table, col, row);
		// After the click, the open cell editor must be the table's first child.
		Text editor = (Text) table.getChildren()[0];
		editor.setText(text);
		// DefaultSelection is the event that Enter sends from a Text.
		editor.notifyListeners(SWT.DefaultSelection, new Event());
	}

	public static String tooltip(KTable table, int col, int row) {
		table.notifyListeners(SWT.MouseMove, at(col, row));
		return table.getToolTipText();
	}

	public static Object content(KTable table, int col, int row) {
		return table.getModel().getContentAt(col, row);
	}

	private static Event at(int col, int row) {
		Event event = new Event();
		// Points at the middle of the cell; for example, col 2 gives x = 100.
		event.x = col * 40 + 20;
		event.y = row * 40 + 20;
		// Button 1 is the left button.
		event.button = 1;
		return event;
	}
}
