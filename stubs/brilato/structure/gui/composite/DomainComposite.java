package brilato.structure.gui.composite;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Stand-in for the host program's domain composite: the SWT composite that holds a structure
 * composite, keeps the selected alternative and tells its listeners what was selected
 * (SWT.Selection) or changed (SWT.Modify). The event's data is the structure.
 */
public class DomainComposite extends Composite {

	/**
	 * The selected alternative, -1 when there is none.
	 */
	public int selectionIndexAlternative = -1;

	public DomainComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
	}

	/**
	 * Makes a structure composite with injection from the context, hands this composite over to it
	 * and lets it create its contents here.
	 */
	public <T extends StructureComposite> T createStructureComposite(Class<T> type, IEclipseContext context) {
		T structureComposite = ContextInjectionFactory.make(type, context);
		structureComposite.domainComposite = this;
		structureComposite.createContents();
		return structureComposite;
	}

	public void notifySelectionChange(Object structure, Object content) {
		Event event = new Event();
		event.data = structure;
		event.text = String.valueOf(content);
		notifyListeners(SWT.Selection, event);
	}

	public Event generateModifyEvent(Object structure) {
		Event event = new Event();
		event.type = SWT.Modify;
		event.widget = this;
		event.display = getDisplay();
		event.data = structure;
		return event;
	}
}
