/*
 * Checks that the ModifyMPRPreferences handler runs only while the host's GDMP selection is an
 * MPR, and that running it opens the "MPR preferences" dialog.
 */
package brilato.mpr.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import brilato.host.HostWindow;
import brilato.mpr.MPR;
import brilato.mpr.gui.command.ModifyMPRPreferences;
import brilato.mpr.gui.composite.MPRComposite;
import brilato.structure.gui.composite.DomainComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class ModifyMPRPreferencesTest {

	@Test
	public void opensTheDialogOnlyWithAnMPRSelected() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		HostWindow host = new HostWindow(shell, Map.of());
		DomainComposite domainComposite = host.createDomainComposite(shell);
		domainComposite.createStructureComposite(MPRComposite.class, host.getContext()).setElements(new MPR(2),
				List.of("Price", "Quality"));
		ModifyMPRPreferences handler = ContextInjectionFactory.make(ModifyMPRPreferences.class, host.getContext());
		// Nothing has been selected yet, so the GDMP selection is null and the handler must refuse
		// to run.
		assertFalse(host.execute(handler));

		// A selection of another kind of structure must also disable the handler.
		domainComposite.notifySelectionChange("another structure", null);
		assertFalse(host.canExecute(handler));

		Tables.click(Tables.table(domainComposite), 1, 0);
		assertTrue(host.canExecute(handler));
		List<String> opened = new ArrayList<>();
		// execute blocks while the dialog runs its event loop, so this runnable is queued first.
		// The dialog's loop runs it; it records the title of the shell's first child shell and
		// closes that shell, which lets execute return.
		display.asyncExec(() -> {
			Shell dialog = shell.getShells()[0];
			opened.add(dialog.getText());
			dialog.close();
		});
		assertTrue(host.execute(handler));
		assertEquals(List.of("MPR preferences"), opened);
		shell.dispose();
	}
}
