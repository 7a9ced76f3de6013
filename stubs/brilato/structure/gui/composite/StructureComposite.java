package brilato.structure.gui.composite;

import java.util.List;

/**
 * Stand-in for the host program's structure composite: the base of a composite that shows one
 * structure inside a {@link DomainComposite}, which hands itself over before createContents().
 */
public abstract class StructureComposite {

	protected DomainComposite domainComposite;

	protected List<String> alternatives;

	public abstract void createContents();

	public abstract void setElements(Object... elements);

	public abstract void setAlternatives(List<String> alternatives);

	public abstract List<String> getAlternatives();

	public abstract List<String> getCriteria();

	public abstract void setSelectionIndexAlternative(int selectionIndex);

	public abstract void setSelectionIndexCriterion(int selectionIndex);

	public abstract void setEditable(boolean editable);
}
