package brilato.host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Stand-in for the host program's launcher: boots the Eclipse runtime (Equinox) embedded, installs
 * the runtime bundles that the build copied and this plug-in, starts them and opens the host
 * window inside the plug-in. Runs outside OSGi, with only org.eclipse.osgi and this class on the
 * class path.
 * <p>
 * Arguments: an optional properties file of functions ("function name=category"). The instance
 * area, where the preferences live, is the folder that the system property instance.area names,
 * "instance" by default.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		Bundle plugin = boot(new File(System.getProperty("instance.area", "instance")), new File("target/bundles"),
				new File("target/classes"));
		plugin.loadClass(HostWindow.class.getName()).getMethod("run", String.class).invoke(null,
				args.length > 0 ? args[0] : null);
		EclipseStarter.shutdown();
	}

	/**
	 * Boots the framework, installs every jar of the bundles folder but the framework itself and
	 * each plug-in folder, and starts all but the fragments.
	 * 
	 * @return the first plug-in
	 */
	public static Bundle boot(File instanceArea, File bundlesFolder, File... plugins) throws Exception {
		EclipseStarter.setInitialProperties(Map.of("osgi.instance.area", instanceArea.getAbsoluteFile().toURI().toString(),
				"osgi.configuration.area", Files.createTempDirectory("osgi-configuration").toUri().toString(),
				"osgi.clean", "true", "eclipse.ignoreApp", "true", "osgi.noShutdown", "true"));
		BundleContext context = EclipseStarter.startup(new String[0], null);
		List<Bundle> bundles = new ArrayList<>();
		for (File jar : bundlesFolder.listFiles()) {
			if (!jar.getName().equals("org.eclipse.osgi.jar")) {
				bundles.add(context.installBundle(jar.toURI().toString()));
			}
		}
		for (File plugin : plugins) {
			bundles.add(context.installBundle("reference:" + plugin.getAbsoluteFile().toURI()));
		}
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		return bundles.get(bundles.size() - plugins.length);
	}
}
