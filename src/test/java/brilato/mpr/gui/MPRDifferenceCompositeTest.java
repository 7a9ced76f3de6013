/*
 * Shows two four-alternative MPRs in a difference composite and checks how each cell renders. An
 * entry that differs is drawn as the initial value, a down arrow and the final value on three
 * lines; an equal entry is drawn once; an entry unset in both is empty.
 */
package brilato.mpr.gui;

import static brilato.mpr.gui.Tables.content;
import static brilato.mpr.gui.Tables.table;
import static brilato.mpr.gui.Tables.tooltip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import brilato.host.HostWindow;
import brilato.mpr.MPR;
import brilato.mpr.gui.composite.MPRDifferenceComposite;
import brilato.structure.gui.composite.DomainComposite;

import de.kupzog.ktable.KTable;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class MPRDifferenceCompositeTest {

	@Test
	public void showsChangedCellsAsBothValues() {
		Shell shell = new Shell(Display.getDefault());
		HostWindow host = new HostWindow(shell, Map.of());
		DomainComposite domainComposite = host.createDomainComposite(shell);
		MPR initialMPR = new MPR(4);
		MPR finalMPR = new MPR(4);
		initialMPR.setValueSymmetrically(0, 1, 0.25f);
		finalMPR.setValueSymmetrically(0, 1, 0.5f);
		initialMPR.setValueSymmetrically(0, 2, 4f);
		finalMPR.setValueSymmetrically(0, 2, 4f);
		initialMPR.setValueSymmetrically(1, 2, 1f / 9);
		finalMPR.setValueSymmetrically(1, 2, 3f);
		domainComposite.createStructureComposite(MPRDifferenceComposite.class, host.getContext())
				.setElements(initialMPR, finalMPR, List.of("Price", "Quality", "Comfort", "Safety"));
		KTable table = table(domainComposite);

		assertEquals("x3", content(table, 3, 0));
		// mpr(0, 1) goes from 0.25 to 0.5, so cell (2, 1) reads "1/4", "▼", "1/2", and its tooltip
		// repeats that text. Cell (3, 1) holds 4 in both MPRs and shows a single "4".
		assertEquals("1/4\n▼\n1/2", content(table, 2, 1));
		assertEquals("4", content(table, 3, 1));
		assertEquals("1/9\n▼\n3", content(table, 3, 2));
		assertEquals("1/4", content(table, 1, 3));
		assertEquals("1/4\n▼\n1/2", tooltip(table, 2, 1));
		// Entry (2, 3) is set in neither MPR, so its text and tooltip are both empty; body cells
		// are fixed, so the table is read-only.
		assertEquals("", content(table, 4, 3));
		assertEquals("", tooltip(table, 4, 3));
		assertTrue(table.getModel().isFixedCell(3, 1));
		shell.dispose();
	}
}
