/*
 * Opens the MPR preferences dialog without blocking, on a host that knows four functions in three
 * categories. It then operates the dialog's lists and buttons by firing SWT events directly and
 * checks the instance preferences node "brilato.mpr" and its file on disk. The checks cover when
 * Apply is enabled, that Apply writes and flushes, that Restore empties the node and that Cancel
 * stores nothing.
 */
package brilato.mpr.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brilato.ase.service.ASEFunction;
import brilato.host.HostWindow;
import brilato.mpr.gui.dialog.MPRPreferencesDialog;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class MPRPreferencesDialogTest {

	private Shell dialogShell;

	@Test
	public void storesTheChosenFunctionsUnderTheMPRNode() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		HostWindow host = new HostWindow(shell, Arrays.stream(new String[][] { { "uniform", "RandomMPR" },
				{ "saaty", "RandomMPR" }, { "transitive", "CompleteMPR" }, { "mean", "AggregateMPR" } })
				.collect(Collectors.toMap(f -> f[0], f -> new ASEFunction(f[0], f[1]))));
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("brilato.mpr");
		MPRPreferencesDialog dialog = ContextInjectionFactory.make(MPRPreferencesDialog.class, host.getContext());
		// Without this, open would run the dialog's event loop and not return until the dialog
		// closed; dialogShell must be set before button and press are used.
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialogShell = dialog.getShell();
		List<org.eclipse.swt.widgets.List> lists = find(dialogShell, org.eclipse.swt.widgets.List.class);
		assertArrayEquals(new String[] { "saaty", "uniform" }, lists.get(0).getItems());
		assertArrayEquals(new String[] { "transitive" }, lists.get(1).getItems());
		assertArrayEquals(new String[] { "mean" }, lists.get(2).getItems());
		assertFalse(button("Apply").isEnabled());

		choose(lists.get(0), 1);
		assertTrue(button("Apply").isEnabled());
		press("Apply");
		assertEquals("uniform", node.get("random.mpr.function", null));
		// The value must also reach the prefs file under the instance area, so Apply has to flush
		// the node, not only set it.
		assertTrue(Files.readString(Path.of(new URI(System.getProperty("osgi.instance.area")))
				.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings/brilato.mpr.prefs"))
				.contains("random.mpr.function=uniform"));
		assertFalse(button("Apply").isEnabled());
		// Selecting another function and then the stored one again must leave Apply disabled.
		choose(lists.get(0), 0);
		choose(lists.get(0), 1);
		assertFalse(button("Apply").isEnabled());

		// Restore must empty the node at once, with no Apply. A choice followed by Cancel must
		// close the dialog and write nothing.
		press("Restore");
		assertEquals(0, node.keys().length);
		choose(lists.get(1), 0);
		press("Cancel");
		assertTrue(dialogShell.isDisposed());
		assertNull(node.get("complete.mpr.function", null));
		shell.dispose();
	}

	/**
	 * In SWT, List.setSelection fires no Selection event, so the event is sent by hand for the
	 * dialog's listeners to see.
	 */
	private static void choose(org.eclipse.swt.widgets.List list, int index) {
		list.setSelection(index);
		list.notifyListeners(SWT.Selection, new Event());
	}

	private Button button(String text) {
		// Takes the first button with exactly this label; get throws NoSuchElementException if
		// there is none.
		return find(dialogShell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private void press(String text) {
		button(text).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Depth-first search that collects matching controls without looking inside them; only
	 * non-matching composites are searched further.
	 */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
