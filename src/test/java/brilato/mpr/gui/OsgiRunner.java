package brilato.mpr.gui;

import brilato.host.Launcher;

import java.io.File;
import java.nio.file.Files;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;

/**
 * Runs a test class inside the Eclipse runtime that the start boots, with a fresh instance area:
 * the test classes are a fragment of the plug-in, and JUnit is shared with the class path outside.
 */
public class OsgiRunner extends Runner {

	private static Bundle plugin;

	private final Runner runner;

	public OsgiRunner(Class<?> testClass) throws Exception {
		// The runtime is booted once per JVM and shared by every test class.
		if (plugin == null) {
			// The class path is the parent of the bundles, and JUnit and Hamcrest come from it.
			// Without that, annotations and assertion errors would be different classes from the
			// ones the runner sees.
			System.setProperty("osgi.parentClassloader", "app");
			System.setProperty("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");
			plugin = Launcher.boot(Files.createTempDirectory("instance").toFile(), new File("target/bundles"),
					new File("target/classes"), new File("target/test-classes"));
		}
		// The test class is loaded through the plug-in, so it sees the plug-in's classes and its
		// fragment.
		runner = new BlockJUnit4ClassRunner(plugin.loadClass(testClass.getName()));
	}

	@Override
	public Description getDescription() {
		return runner.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		runner.run(notifier);
	}
}
