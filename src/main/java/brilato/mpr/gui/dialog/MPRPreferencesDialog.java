package brilato.mpr.gui.dialog;

import brilato.ase.service.IASEService;
import brilato.mpr.gui.icons.Icons;
import brilato.mpr.gui.l10n.Messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preferences dialog for three function choices (random, complete, aggregation). Selections
 * collect in a pending-changes map and reach the "brilato.mpr" preference node only on OK or Apply.
 */
public class MPRPreferencesDialog extends TitleAreaDialog {
	private static final String PLUGIN_ID = "brilato.mpr.gui";
	private static final String DIALOG_CLASS_SHELL = "DialogClassShell";
	
	private static final int BUTTON_OK = IDialogConstants.OK_ID;
	private static final int BUTTON_CANCEL = IDialogConstants.CANCEL_ID;
	/**
	 * Custom button ids are routed by buttonPressed. They must not clash with BUTTON_OK or
	 * BUTTON_CANCEL, which are checked first.
	 */
	private static final int BUTTON_RESTORE = 7;
	private static final int BUTTON_APPLY = 10;
	
	private static final String RANDOM_MPR_MODULE = "RandomMPR";
	private static final String COMPLETE_MPR_MODULE = "CompleteMPR";
	private static final String AGGREGATE_MPR_MODULE = "AggregateMPR";
	private static final int MPR_RANDOM_FUNCTION_LIST_MIN_Y = 100;
	private static final int MPR_COMPLETE_FUNCTION_LIST_MIN_Y = 100;
	private static final int MPR_AGGREGATE_FUNCTION_LIST_MIN_Y = 100;
	
	private Composite container;
	private ListViewer randomMPRFunctionListViewer;
	private ListViewer completeMPRFunctionListViewer;
	private ListViewer aggregateMPRFunctionListViewer;
	
	/**
	 * Holds only the keys whose chosen value differs from the baseline in currentValues.
	 * analizeChanges prunes the rest, so an empty map means there is nothing to apply.
	 */
	private Map<String, Object> changes;
	private Map<String, Object> currentValues;
	
	private Map<String, List<String>> functionsByName;

	@Inject
	private IASEService aseService;
	
	@Inject @Translation
	private Messages messages;
	@Inject @Translation
	private Icons icons;
	@Inject
	private IStylingEngine engine;

	@Inject
	@Preference(nodePath = "brilato.mpr")
	private IEclipsePreferences mprPreferences;
	
	// Logger
	private Logger logger;
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {
		logger = loggerProvider.getClassLogger(getClass());
	}
	
	/**
	 * Injected preference values become the baseline that pending changes are compared against.
	 * setSelection reads them, so they must be set before the dialog area is built.
	 */
	@Inject
	private void setDefaultRandomMPRFunction(@Preference(nodePath = "brilato.mpr", value = "random.mpr.function") String randomMPRFunction) {
		getCurrentValues().put("random.mpr.function", randomMPRFunction);
	}
	
	@Inject
	private void setDefaultCompleteMPRFunction(@Preference(nodePath = "brilato.mpr", value = "complete.mpr.function") String completeMPRFunction) {
		getCurrentValues().put("complete.mpr.function", completeMPRFunction);
	}

	@Inject
	private void setDefaultAggregateMPRFunction(@Preference(nodePath = "brilato.mpr", value = "aggregation.mpr.function") String aggregateMPRFunction) {
		getCurrentValues().put("aggregation.mpr.function", aggregateMPRFunction);
	}

	
	/**
	 * Created lazily because the injected preference setters can run before any field
	 * initialisation the dialog relies on.
	 */
	private Map<String, Object> getCurrentValues () {
		if (currentValues == null) {
			currentValues = new HashMap<>();
		}
		return currentValues;
	}
	private Map<String, Object> getChanges () {
		if (changes == null)  {
			changes = new HashMap<>();
		}
		return changes;
	}
	
	/**
	 * Create the dialog.
	 * @param shell
	 */
	@Inject
	public MPRPreferencesDialog(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		super(shell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Set main layout
		container = (Composite) super.createDialogArea(parent);
		// The single-column layout stacks the three groups vertically in the order they are
		// created below.
		GridLayoutFactory.swtDefaults().applyTo(container);
		
		// Set dialog style
		styleDialog();
	
		// Generate function by name
		generateFunctionsByName();
		
		// Create the Random MPR Function group: Group and List
		createRandomMPRFunctionGroup();
		// Create the Complete MPR Function group: Group and List
		createCompleteMPRFunctionGroup();
		// Create the Aggregate MPR Function group: Group and List
		createAggregateMPRFunctionGroup();
		
		// Listeners
		hookListeners();

		// Selections
		setSelection();
		
		return container;
	}

	private void generateFunctionsByName() {
		functionsByName = new HashMap<>();
		functionsByName.put(RANDOM_MPR_MODULE, generateCategoryFunctionList(RANDOM_MPR_MODULE));
		functionsByName.put(COMPLETE_MPR_MODULE, generateCategoryFunctionList(COMPLETE_MPR_MODULE));
		functionsByName.put(AGGREGATE_MPR_MODULE, generateCategoryFunctionList(AGGREGATE_MPR_MODULE));
	}

	/**
	 * Keeps functions whose category equals the module name exactly, sorted by natural string
	 * order. A category with no functions gives an empty list and an empty viewer.
	 */
	private List<String> generateCategoryFunctionList(String category) {
		return aseService.getFunctions().values().stream().filter(f ->  f.getCategory().equals(category)).map(f -> f.getName()).sorted((f1, f2) -> f1.compareTo(f2)).collect(Collectors.toList());
	}

	private void styleDialog() {
		engine.setClassname(getShell(), DIALOG_CLASS_SHELL);
		// Configure dialog
		getShell().setText(messages.configure_mpr);
		
		setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, icons.modify_preferences));
		setTitle(messages.configure_mpr);
		setMessage(messages.configure_mpr_description, IMessageProvider.NONE);
	}

	private void createRandomMPRFunctionGroup() {
		Group randomMPRFunctionGroup = new Group(container, SWT.NONE);
		randomMPRFunctionGroup.setText(messages.random_mpr_function);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(randomMPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(randomMPRFunctionGroup);
		
		// List to show RandomMPR functions
		randomMPRFunctionListViewer = new ListViewer(randomMPRFunctionGroup);
		// The list fills its group and keeps a minimum height of 100 pixels, so it stays usable
		// even when empty.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
			.minSize(0, MPR_RANDOM_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(randomMPRFunctionListViewer.getList());
		randomMPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Set items
		randomMPRFunctionListViewer.setInput(functionsByName.get(RANDOM_MPR_MODULE));
		
	}
	
	private void createCompleteMPRFunctionGroup() {
		Group completeMPRFunctionGroup = new Group(container, SWT.NONE);
		completeMPRFunctionGroup.setText(messages.complete_mpr_function);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(completeMPRFunctionGroup);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(completeMPRFunctionGroup);
		
		// List to show CompleteMPR functions
		completeMPRFunctionListViewer = new ListViewer(completeMPRFunctionGroup);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
				.minSize(0, MPR_COMPLETE_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(completeMPRFunctionListViewer.getList());
		completeMPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Set items
		completeMPRFunctionListViewer.setInput(functionsByName.get(COMPLETE_MPR_MODULE));
	}

	private void createAggregateMPRFunctionGroup() {
		Group aggregateMPRFunctionGroup = new Group(container, SWT.NONE);
		aggregateMPRFunctionGroup.setText(messages.aggregate_mpr_function);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
		.grab(true, false).applyTo(aggregateMPRFunctionGroup);
		
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(aggregateMPRFunctionGroup);

		// List to show AggregateMPR functions
		aggregateMPRFunctionListViewer = new ListViewer(aggregateMPRFunctionGroup);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
				.minSize(0, MPR_AGGREGATE_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(aggregateMPRFunctionListViewer.getList());
		aggregateMPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Set items
		aggregateMPRFunctionListViewer.setInput(functionsByName.get(AGGREGATE_MPR_MODULE));
	}

	private void hookListeners() {
		// Add RandomMPR function selection listener
		hookRandomMPRFunctionSelectionListener();
		
		// Add CompleteMPR function selection listener
		hookCompleteMPRFunctionSelectionListener();

		// Add AggregateMPR function selection listener
		hookAggregateMPRFunctionSelectionListener();
	}

	private void hookRandomMPRFunctionSelectionListener() {
		randomMPRFunctionListViewer.addSelectionChangedListener(event -> {
			String newRandomMPRFunction;
			// An empty selection is recorded as "", which analizeChanges takes as equal to a null
			// baseline (nothing stored).
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			if (!selection.isEmpty()) {
				newRandomMPRFunction = (String) selection.getFirstElement();
			} else {
				newRandomMPRFunction = "";
			}

			// Put the value to be changed in the changes map
			getChanges().put("random.mpr.function", newRandomMPRFunction);
			analizeChanges();
			configureButtons();
		});
	}

	/**
	 * Drops every pending change whose value equals the baseline, a null baseline read as "".
	 * Choosing a function and then going back to the original one leaves no change, so Apply
	 * turns off again.
	 */
	private void analizeChanges() {
		Stream<Map.Entry<String, Object>> stream = getChanges().entrySet().stream();
		// Key is in current values
		stream = stream.filter(map -> getCurrentValues().containsKey(map.getKey()));
		// Value is the same as the current values
		stream = stream.filter(map -> areEquals(map.getValue(), Objects.toString(getCurrentValues().get(map.getKey()), "")));
		// Keys are collected first and removed afterwards, because removing entries while
		// streaming over the map itself would throw ConcurrentModificationException.
		List<String> toRemove = stream.map(map -> map.getKey()).collect(Collectors.toList());
		toRemove.forEach(getChanges()::remove);
	}

	/**
	 * Null-safe equality: two nulls are equal, and a single null is never equal to anything else.
	 */
	private boolean areEquals(Object current, Object change) {
		// If both are null then they are equal, if only one is null or both are not null and they are
		// different object, then they are not equal
		if (current == null && change == null) {
			return true;
		}
		if ((current != null && change == null) || (current == null && change != null)) {
			return false;
		}
		
		return current.equals(change);
	}

	/**
	 * getButton returns null before the button bar exists. Selection events fired by setSelection
	 * during createDialogArea happen before createButtonsForButtonBar, hence the check.
	 */
	private void configureButtons() {
		Button applyButton = getButton(BUTTON_APPLY);
		if (applyButton != null) {
			applyButton.setEnabled(thereAreChanges());
		}
	}

	private boolean thereAreChanges() {
		return getChanges().isEmpty() ? false : true;
	}

	private void hookCompleteMPRFunctionSelectionListener() {
		completeMPRFunctionListViewer.addSelectionChangedListener(event -> {
			String newCompleteMPRFunction;
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			if (!selection.isEmpty()) {
				newCompleteMPRFunction = (String) selection.getFirstElement();
			} else {
				newCompleteMPRFunction = "";
			}

			// Put the value to be changed in the map
			getChanges().put("complete.mpr.function", newCompleteMPRFunction);
			analizeChanges();
			configureButtons();
		});
	}

	private void hookAggregateMPRFunctionSelectionListener() {
		aggregateMPRFunctionListViewer.addSelectionChangedListener(event -> {
			String newAggregateMPRFunction;
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			if (!selection.isEmpty()) {
				newAggregateMPRFunction = (String) selection.getFirstElement();
			} else {
				newAggregateMPRFunction = "";
			}
			// Put the value to be changed in the map
			getChanges().put("aggregation.mpr.function", newAggregateMPRFunction);
			analizeChanges();
			configureButtons();
		});
	}

	/**
	 * Set the selected elements in the lists
	 */
	private void setSelection() {
		// A null baseline gives an empty selection, so nothing is selected. A stored name that is
		// no longer in the list is not selected either.
		randomMPRFunctionListViewer.setSelection(new StructuredSelection(Stream.ofNullable(getCurrentValues().get("random.mpr.function")).toArray()));
		completeMPRFunctionListViewer.setSelection(new StructuredSelection(Stream.ofNullable(getCurrentValues().get("complete.mpr.function")).toArray()));
		aggregateMPRFunctionListViewer.setSelection(new StructuredSelection(Stream.ofNullable(getCurrentValues().get("aggregation.mpr.function")).toArray()));
	}
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, BUTTON_OK, messages.button_ok,	true);
		createButton(parent, BUTTON_CANCEL,	messages.button_cancel, false);
		createButton(parent, BUTTON_RESTORE, messages.button_restore, false);
		createButton(parent, BUTTON_APPLY, messages.button_apply, false);
		
		// Sets the initial Apply state once the buttons exist. Changes recorded while the area was
		// built are reflected here.
		configureButtons();
	}
	
	/**
	 * A button has been pressed and can now run its callback function
	 * @param buttonId the id of the button that was pressed
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == BUTTON_OK) {
			okPressed();
		} else if (BUTTON_CANCEL == buttonId) {
			cancelPressed();
		} else if (BUTTON_RESTORE == buttonId) {
			restorePressed();
		} else if (BUTTON_APPLY == buttonId) {
			applyPressed();
		}
	}

	@Override
	protected void okPressed() {
		// Changes are written before closing. If flushing fails, the error is logged and the
		// dialog still closes with OK.
		applyChanges();
		setReturnCode(OK);
		close();
	}
	
	/**
	 * Every pending change is written and flushed one key at a time. The map is then cleared so
	 * Apply turns off until a new selection is made.
	 */
	private void applyChanges() {
        getChanges().forEach(this::performChange);
        getChanges().clear();
        configureButtons();
	}

	/**
	 * Only the three known keys are written. Any other key in the changes map is ignored and
	 * discarded by the clear that follows.
	 */
	private void performChange(String key, Object change) {
		if ("random.mpr.function".equals(key) ||
			"complete.mpr.function".equals(key) ||
			"aggregation.mpr.function".equals(key)) {
			changeStringPreference(key, (String)change);
		}		
	}

	private void changeStringPreference(String key, String value) {
		mprPreferences.put(key, value);
		try {
			// Flushing after each put persists every key on its own, so a failure on one key does
			// not roll back keys already written.
			mprPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_flush_fail, "brilato.mpr"));
		}		
	}
	
	@Override
	protected void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}
	
	private void restorePressed() {
		restoreDefaults();
	}

	/**
	 * Clearing the node removes the stored values so defaults apply. currentValues and changes are
	 * left as they are, and setSelection reselects the old baseline, which fires the listeners and
	 * rebuilds changes against it.
	 */
	private void restoreDefaults() {
		try {
			mprPreferences.clear();
			mprPreferences.flush();
		} catch (BackingStoreException e) {
			logger.error(MessageFormat.format(messages.preferences_x_clear_fail, "brilato.mpr"));
		}
        setSelection();
	}
	
	private void applyPressed() {
		applyChanges();
	}
}
