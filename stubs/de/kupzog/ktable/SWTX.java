package de.kupzog.ktable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for KTable's SWT helper, which no registry serves: only the image loading that this
 * plug-in calls.
 */
public class SWTX {

	/**
	 * Loads an image from a resource of the bundle that holds this class.
	 */
	public static Image loadImageResource(Display display, String name) {
		try (InputStream in = SWTX.class.getResourceAsStream(name)) {
			return new Image(display, in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
