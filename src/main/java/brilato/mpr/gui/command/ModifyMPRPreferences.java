package brilato.mpr.gui.command;

import brilato.gdmp.service.IGDMPService;
import brilato.mpr.gui.dialog.MPRPreferencesDialog;
import brilato.mpr.gui.l10n.Messages;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;

public class ModifyMPRPreferences {

	/**
	 * The command id
	 */
	public static final String ID = "brilato.mpr.gui.command.modify_mpr_preferences";

	private Logger logger;

	@Inject
	@Translation
	private Messages messages;

	@Inject
	private IGDMPService gdmpService;

	/**
	 * @param loggerProvider
	 * 		Provider of the logger for this class
	 */
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		// The logger is set by method injection, and execute() depends on it having run first.
		logger = loggerProvider.getClassLogger(getClass());
	}
	
	@Execute
	public void execute(IEclipseContext context) {
		
		logger.info(messages.command_executed, ID);
		
		// Open MPR preferences dialog
		MPRPreferencesDialog dialog = ContextInjectionFactory.make(MPRPreferencesDialog.class, context);
		dialog.open();
	}

	/**
	 * The command is enabled only when something is selected and that selection's structure id
	 * equals "brilato.mpr"; a null selection disables it.
	 */
	@CanExecute
	public boolean canExecute() {
		if ((gdmpService.getSelection() != null) && (gdmpService.getSelection().getStructure().equals("brilato.mpr"))) {
			return true;
		}
		return false;
	}
	
}
