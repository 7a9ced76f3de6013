package brilato.host;

import brilato.ase.service.ASEFunction;
import brilato.ase.service.IASEService;
import brilato.gdmp.service.GDMPSelection;
import brilato.gdmp.service.IGDMPService;
import brilato.mpr.MPR;
import brilato.mpr.gui.command.ModifyMPRPreferences;
import brilato.mpr.gui.composite.MPRComposite;
import brilato.mpr.gui.composite.MPRDialogPairwiseAlternativesProfilesComposite;
import brilato.mpr.gui.composite.MPRDialogPairwiseCriteriaComposite;
import brilato.mpr.gui.composite.MPRDifferenceComposite;
import brilato.structure.gui.composite.DomainComposite;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for the host program that loads this plug-in: it plays the e4 workbench's and the
 * application's part. Its application context is a child of the OSGi service context and holds
 * the active shell, a console logger, a styling engine that does nothing, a GDMP service whose
 * selection is the structure last selected in a domain composite, and an ASE service whose
 * functions it is given.
 */
public class HostWindow {

	private final IEclipseContext context;
	private final Logger logger = new ConsoleLogger(HostWindow.class);
	private GDMPSelection selection;

	public HostWindow(Shell shell, Map<String, ASEFunction> functions) {
		context = EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(HostWindow.class).getBundleContext())
				.createChild();
		ContextInjectionFactory.setDefault(context);
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		context.set(ILoggerProvider.class, ConsoleLogger::new);
		context.set(IStylingEngine.class.getName(), Proxy.newProxyInstance(IStylingEngine.class.getClassLoader(),
				new Class<?>[] { IStylingEngine.class }, (proxy, method, args) -> null));
		context.set(IGDMPService.class, () -> selection);
		context.set(IASEService.class, () -> functions);
	}

	public IEclipseContext getContext() {
		return context;
	}

	/**
	 * A domain composite whose selections become the GDMP service's selection and whose changes
	 * are logged.
	 */
	public DomainComposite createDomainComposite(Composite parent) {
		DomainComposite domainComposite = new DomainComposite(parent, SWT.NONE);
		domainComposite.addListener(SWT.Selection, e -> selection = new GDMPSelection(e.data));
		domainComposite.addListener(SWT.Modify, e -> logger.info("Modified: {0}", e.data));
		return domainComposite;
	}

	/**
	 * Runs a command's handler as the e4 handler service does.
	 * 
	 * @return whether @CanExecute let @Execute run
	 */
	public boolean execute(Object handler) {
		if (!canExecute(handler)) {
			return false;
		}
		ContextInjectionFactory.invoke(handler, Execute.class, context);
		return true;
	}

	public boolean canExecute(Object handler) {
		return Boolean.TRUE.equals(ContextInjectionFactory.invoke(handler, CanExecute.class, context, true));
	}

	/**
	 * Opens the window with every table of the plug-in and runs the display loop until it is
	 * closed, as the workbench does.
	 * 
	 * @param functionsFile
	 *            a properties file of "function name=category", or null for no functions
	 */
	public static void run(String functionsFile) throws IOException {
		Map<String, ASEFunction> functions = new TreeMap<>();
		if (functionsFile != null) {
			Properties properties = new Properties();
			try (Reader reader = new FileReader(functionsFile)) {
				properties.load(reader);
			}
			properties.forEach((name, category) -> functions.put((String) name,
					new ASEFunction((String) name, (String) category)));
		}
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("MPR");
		shell.setLayout(new GridLayout(2, false));
		HostWindow host = new HostWindow(shell, functions);

		DomainComposite mprDomain = host.createDomainComposite(group(shell, "MPR"));
		MPRComposite mprComposite = mprDomain.createStructureComposite(MPRComposite.class, host.context);
		mprComposite.setElements(new MPR(4), List.of("Price", "Quality", "Comfort", "Safety"));

		MPR initialMPR = new MPR(3);
		MPR finalMPR = new MPR(3);
		initialMPR.setValueSymmetrically(0, 1, 3f);
		finalMPR.setValueSymmetrically(0, 1, 5f);
		initialMPR.setValueSymmetrically(0, 2, 0.25f);
		finalMPR.setValueSymmetrically(0, 2, 0.25f);
		initialMPR.setValueSymmetrically(1, 2, 2f);
		finalMPR.setValueSymmetrically(1, 2, 0.5f);
		DomainComposite differenceDomain = host.createDomainComposite(group(shell, "MPR difference"));
		differenceDomain.createStructureComposite(MPRDifferenceComposite.class, host.context)
				.setElements(initialMPR, finalMPR, List.of("Price", "Quality", "Comfort"));

		new MPRDialogPairwiseCriteriaComposite(group(shell, "Criteria"), SWT.NONE)
				.setElements(new MPR(3), List.of("Cost", "Risk", "Time"));

		MPRDialogPairwiseAlternativesProfilesComposite alternativeProfile = new MPRDialogPairwiseAlternativesProfilesComposite(
				group(shell, "Alternative and profile"), SWT.NONE);
		alternativeProfile.setElements(new MPR(2));
		alternativeProfile.setSelectionIndexAlternative(1);
		alternativeProfile.setSelectionIndexProfile(0);

		Object handler = ContextInjectionFactory.make(ModifyMPRPreferences.class, host.context);
		Button modifyPreferences = new Button(shell, SWT.PUSH);
		modifyPreferences.setText("Modify MPR preferences");
		modifyPreferences.addListener(SWT.Selection, e -> host.execute(handler));
		// As in the workbench, the command's button is enabled while its handler can execute.
		Listener enable = e -> modifyPreferences.setEnabled(host.canExecute(handler));
		enable.handleEvent(null);
		mprDomain.addListener(SWT.Selection, enable);
		differenceDomain.addListener(SWT.Selection, enable);

		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (RuntimeException e) {
				host.logger.error(e, "A listener failed");
			}
		}
		display.dispose();
	}

	private static Composite group(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return group;
	}
}
