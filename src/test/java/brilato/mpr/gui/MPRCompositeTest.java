/*
 * Drives an MPR composite holding a three-alternative MPR through the Tables helpers, which click,
 * hover and type at pixel positions, and checks the results both in the table model and in the MPR
 * itself. Cells are addressed as (col, row), with a header row and a header column, so body cell
 * (c, r) shows mpr.getValue(r - 1, c - 1). Each test starts from the fresh window that setUp
 * builds and tearDown disposes.
 */
package brilato.mpr.gui;

import static brilato.mpr.gui.Tables.click;
import static brilato.mpr.gui.Tables.content;
import static brilato.mpr.gui.Tables.table;
import static brilato.mpr.gui.Tables.tooltip;
import static brilato.mpr.gui.Tables.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brilato.host.HostWindow;
import brilato.mpr.MPR;
import brilato.mpr.gui.composite.MPRComposite;
import brilato.structure.gui.composite.DomainComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableDefaultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class MPRCompositeTest {

	private Shell shell;
	private DomainComposite domainComposite;
	private MPRComposite mprComposite;
	private MPR mpr;
	private KTable table;

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		HostWindow host = new HostWindow(shell, Map.of());
		domainComposite = host.createDomainComposite(shell);
		mprComposite = domainComposite.createStructureComposite(MPRComposite.class, host.getContext());
		mpr = new MPR(3);
		mprComposite.setElements(mpr, List.of("Price", "Quality", "Comfort"));
		table = table(domainComposite);
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void showsAndEditsTheMPR() {
		mpr.setValueSymmetrically(0, 1, 3f);
		// With only (0, 1) set to 3, column 2 row 1 shows "3" and column 1 row 2 shows its
		// reciprocal as "1/3". Column 3 row 1 is "" because mpr(0, 2) is still null, and diagonal
		// cells show "-".
		assertEquals(List.of("", "x1", "x2", "x3", "-", "3", "", "1/3", "-"),
				List.of(content(table, 0, 0), content(table, 1, 0), content(table, 2, 0), content(table, 0, 3),
						content(table, 1, 1), content(table, 2, 1), content(table, 3, 1), content(table, 1, 2),
						content(table, 2, 2)));
		assertEquals("Comfort", tooltip(table, 3, 0));

		// Typing in column 3 row 1 edits mpr(0, 2): "1/4" stores 0.25 there and 4 at (2, 0), and
		// the mirrored cell renders as the whole number "4".
		type(table, 3, 1, "1/4");
		assertEquals(0.25f, mpr.getValue(0, 2), 0);
		assertEquals(4f, mpr.getValue(2, 0), 0);
		assertEquals("1/4", content(table, 3, 1));
		assertEquals("4", content(table, 1, 3));

		// Each of these inputs must leave the unset entry (1, 2) null: out of scale (10), a
		// fraction that is not 1/n (2/3), zero and a non-number; the rejected text is the assert
		// message.
		for (String rejected : new String[] { "10", "2/3", "0", "abc" }) {
			type(table, 3, 2, rejected);
			assertNull(rejected, mpr.getValue(1, 2));
		}

		// Blank input clears the pair, so both entries become NaN, not null, and the cell shows
		// empty text and an empty tooltip.
		type(table, 3, 1, " ");
		assertTrue(mpr.getValue(0, 2).isNaN() && mpr.getValue(2, 0).isNaN());
		assertEquals(List.of("", "", ""), List.of(content(table, 3, 1), content(table, 1, 3), tooltip(table, 3, 1)));

		// Read-only mode must make every one of the 4 x 4 cells, headers included, a fixed cell.
		mprComposite.setEditable(false);
		KTableDefaultModel model = table.getModel();
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				assertTrue(model.isFixedCell(col, row));
			}
		}
	}

	@Test
	public void acceptsTheBoundsOfTheScale() {
		// Surrounding spaces are accepted, and 9 and 1/9 are the ends of the accepted range; 1/9
		// is compared to 1e-6 because no float holds it exactly.
		type(table, 2, 1, " 9 ");
		type(table, 3, 1, "1/9");
		assertEquals(9f, mpr.getValue(0, 1), 0);
		assertEquals(1f / 9, mpr.getValue(0, 2), 1e-6);
		assertEquals("1/9", content(table, 1, 2));
	}

	@Test
	public void hoveringAnEntryThatWasNeverSetShowsNothing() {
		// An entry that is still null gives an empty tooltip, and 0.2 is shown in reciprocal form
		// as "1/5".
		assertEquals("", tooltip(table, 3, 1));
		mpr.setValueSymmetrically(0, 2, 0.2f);
		assertEquals("1/5", tooltip(table, 3, 1));
	}

	@Test
	public void selectsAnAlternativeAndTellsTheDomainComposite() {
		List<Event> selections = new ArrayList<>();
		List<Event> modifications = new ArrayList<>();
		domainComposite.addListener(SWT.Selection, selections::add);
		domainComposite.addListener(SWT.Modify, modifications::add);
		KTableDefaultModel model = table.getModel();
		// Before any selection both column headers share a renderer. Selecting alternative 1 gives
		// its column header (2, 0) and its row header (0, 2) a renderer of their own, and cell (3,
		// 2) in its row gets a different renderer from (3, 1).
		assertSame(model.doGetCellRenderer(1, 0), model.doGetCellRenderer(2, 0));

		// Clicking the column-2 header selects alternative index 1 and fires exactly one Selection
		// event whose data is the MPR.
		click(table, 2, 0);
		assertEquals(1, domainComposite.selectionIndexAlternative);
		assertEquals(1, selections.size());
		assertSame(mpr, selections.get(0).data);
		assertNotSame(model.doGetCellRenderer(1, 0), model.doGetCellRenderer(2, 0));
		assertSame(model.doGetCellRenderer(2, 0), model.doGetCellRenderer(0, 2));
		assertNotSame(model.doGetCellRenderer(3, 1), model.doGetCellRenderer(3, 2));

		// Clicking the row header of the alternative that is already selected must not fire a
		// second Selection.
		click(table, 0, 2);
		assertEquals(1, selections.size());

		// An accepted edit fires one Modify event carrying the MPR.
		type(table, 2, 1, "5");
		assertEquals(1, modifications.size());
		assertSame(mpr, modifications.get(0).data);
	}
}
