package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for WindowBuilder's resource manager, which no registry serves: besides the colours and
 * fonts of {@link SWTResourceManager}, images read from a bundle and then handed out from a cache.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> IMAGES = new HashMap<>();

	/**
	 * @return the image at the path inside the bundle of that symbolic name, or null when there is
	 *         none
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		return IMAGES.computeIfAbsent(symbolicName + '|' + path, key -> {
			for (Bundle bundle : FrameworkUtil.getBundle(ResourceManager.class).getBundleContext().getBundles()) {
				URL url = symbolicName.equals(bundle.getSymbolicName()) ? bundle.getEntry(path) : null;
				if (url != null) {
					try (InputStream in = url.openStream()) {
						return new Image(Display.getCurrent(), in);
					} catch (IOException e) {
						return null;
					}
				}
			}
			return null;
		});
	}
}
