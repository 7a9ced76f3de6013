/*
 * Builds the two pairwise composites of the MPR dialogs directly on a shell, with no host or
 * domain composite, and checks their labels, tooltips and edits. The criteria table labels
 * criteria c1..cn and edits like the MPR table. The alternative-against-profile table is a 2 x 2
 * comparison whose labels follow the selected alternative and profile indices.
 */
package brilato.mpr.gui;

import static brilato.mpr.gui.Tables.content;
import static brilato.mpr.gui.Tables.table;
import static brilato.mpr.gui.Tables.tooltip;
import static brilato.mpr.gui.Tables.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brilato.mpr.MPR;
import brilato.mpr.gui.composite.MPRDialogPairwiseAlternativesProfilesComposite;
import brilato.mpr.gui.composite.MPRDialogPairwiseCriteriaComposite;

import de.kupzog.ktable.KTable;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class PairwiseCompositesTest {

	private Shell shell;

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void editsTheCriteriaTable() {
		MPRDialogPairwiseCriteriaComposite composite = new MPRDialogPairwiseCriteriaComposite(shell, SWT.NONE);
		MPR mpr = new MPR(3);
		composite.setElements(mpr, List.of("Cost", "Risk", "Time"));
		KTable table = table(composite);

		// One header column plus one column per criterion.
		assertEquals(4, table.getModel().doGetColumnCount());
		assertEquals(List.of("c1", "c3", "-", ""), List.of(content(table, 1, 0), content(table, 0, 3),
				content(table, 2, 2), content(table, 3, 2)));
		// Header tooltips give the criterion names, and an unset body cell has none.
		assertEquals("Risk", tooltip(table, 2, 0));
		assertEquals("Time", tooltip(table, 0, 3));
		assertEquals("", tooltip(table, 3, 2));

		type(table, 3, 2, "1/3");
		assertEquals(1f / 3, mpr.getValue(1, 2), 1e-6);
		assertEquals(3f, mpr.getValue(2, 1), 0);
		assertEquals("3", content(table, 2, 3));
		// Non-unit fractions are refused here too, so mpr(0, 2) stays null.
		type(table, 3, 1, "2/3");
		assertNull(mpr.getValue(0, 2));

		type(table, 3, 2, "");
		// An empty string clears the pair to NaN, as blank input does in the MPR table.
		assertTrue(mpr.getValue(1, 2).isNaN() && mpr.getValue(2, 1).isNaN());
		assertEquals(List.of("", ""), List.of(content(table, 3, 2), content(table, 2, 3)));
	}

	@Test
	public void editsTheAlternativeAgainstProfileTable() {
		MPRDialogPairwiseAlternativesProfilesComposite composite = new MPRDialogPairwiseAlternativesProfilesComposite(
				shell, SWT.NONE);
		MPR mpr = new MPR(2);
		composite.setElements(mpr);
		KTable table = table(composite);
		// Before any indices are set, the headers read x0 and p0.
		assertEquals(List.of("x0", "p0"), List.of(content(table, 1, 0), content(table, 0, 2)));

		// Alternative index 2 is shown as x3 and profile index 0 as p1, on both axes; the table is
		// looked up again after the indices change.
		composite.setSelectionIndexAlternative(2);
		composite.setSelectionIndexProfile(0);
		table = table(composite);
		assertEquals(List.of("x3", "p1", "x3", "p1"), List.of(content(table, 1, 0), content(table, 2, 0),
				content(table, 0, 1), content(table, 0, 2)));
		assertEquals("", tooltip(table, 2, 1));

		// The first row and column stand for the alternative, so "7" sets mpr(0, 1) = 7 and mpr(1,
		// 0) = 1/7, and the tooltip shows the typed value.
		type(table, 2, 1, "7");
		assertEquals(7f, mpr.getValue(0, 1), 0);
		assertEquals(1f / 7, mpr.getValue(1, 0), 1e-6);
		assertEquals("1/7", content(table, 1, 2));
		assertEquals("7", tooltip(table, 2, 1));

		type(table, 2, 1, "");
		assertTrue(mpr.getValue(0, 1).isNaN() && mpr.getValue(1, 0).isNaN());
		assertEquals(List.of("", "", ""), List.of(content(table, 2, 1), content(table, 1, 2), tooltip(table, 2, 1)));
	}
}
