/*
 * Shows, in a read-only KTable, how each pairwise MPR value changed from an initial MPR to a final
 * one, with the alternatives as row and column headers. The table's model is an MPRContentProvider
 * built by Eclipse dependency injection from a child context. That context carries the sizes, the
 * selection index, the abbreviation list, both MPRs and the table itself. setMPRs, setElements and
 * a size-changing setAlternatives dispose that context and build a new provider, while a later
 * selection change only writes the new index into the live context. Clicking a header cell changes
 * the selected alternative and tells the domain composite which cell was chosen.
 */
package brilato.mpr.gui.composite;

import brilato.mpr.MPR;
import brilato.mpr.gui.contentprovider.MPRContentProvider;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;

/**
 * Displays a {@link MPR}difference between two different {@link MPR}.
 */
public class MPRDifferenceComposite extends StructureComposite {

	/**
	 * The composite ID.
	 */
	public static final String ID = "brilato.mpr.gui.simulation.composite";
	/**
	 * Joined with a 1-based number to build the list handed to the provider, e.g. "x1", "x2".
	 */
	private static final String ABBREVIATION_PREFIX = "x";

	/**
	 * Path to the image selector.
	 */
	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";
	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 7;

	/**
	 * Null until the first provider is built; once set, a selection change only updates
	 * SELECTION_INDEX here instead of rebuilding the model.
	 */
	private IEclipseContext contentProviderContext;

	private KTable consensusTable;
	private MPRContentProvider consensusTableProvider;
	/**
	 * No model is set on the table until both MPRs are non-null.
	 */
	private MPR initialMPR = null;
	private MPR finalMPR = null;

	/**
	 * Cached abbreviation list, rebuilt whenever its size no longer equals the final MPR's
	 * alternative count.
	 */
	private List<String> alternativesIndexes;

	@Inject
	@Optional
	private Display display;

	/**
	 * Replaced by a new root context each time a provider is generated, and disposed together with
	 * the child context.
	 */
	@Inject
	@Optional
	private IEclipseContext context;

	/**
	 * Constructs a new {@link MPRDifferenceComposite}.
	 */
	public MPRDifferenceComposite() {
		// Starts empty so the first setAlternatives compares its size against 0.
		this.alternatives = new ArrayList<>();
	}

	@Override
	public void createContents() {
		this.createConsensusTable();
	}

	private void createConsensusTable() {
		this.consensusTable = new KTable(this.domainComposite, 1074003968);
		this.consensusTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		this.setConsensusTableCursor();
		this.disableConsensusTableTraverse();
		this.addConsensusTableAlternativeSelectionListener();
	}

	private void setConsensusTableCursor() {
		// The image is needed only to build the cursor, so it is disposed right after; the cursor
		// itself is disposed together with the table.
		final Image excelCursor = SWTX.loadImageResource(this.display, EXCEL_CURSOR);
		final Rectangle cursorBounds = excelCursor.getBounds();
		// Half the image bounds is passed as the cursor size, e.g. a 32x32 image gives 16x16; the
		// hotspot is the top-left corner.
		final Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		final Cursor cursor = new Cursor(this.display, excelCursor.getImageData(), 0, 0);
		this.consensusTable.setDefaultCursor(cursor, cursorSize);
		excelCursor.dispose();
		this.consensusTable.addDisposeListener(e -> cursor.dispose());
	}

	private void disableConsensusTableTraverse() {
		this.consensusTable.addTraverseListener(e -> {
			// Cancelling the Return traversal keeps Enter inside the table instead of letting it
			// move focus or trigger a default button.
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
	}

	private void addConsensusTableAlternativeSelectionListener() {
		this.consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void fixedCellSelected(final int col, final int row, final int statemask) {
				// Starts from the current selection, so a click on a non-header cell leaves it
				// unchanged and sends no notice.
				int index = MPRDifferenceComposite.this.domainComposite.selectionIndexAlternative;

				// Column 0 selects row - 1 and row 0 selects col - 1, e.g. header (0, 3) selects
				// index 2 (x3); the corner (0, 0) passes both tests and ends with -1, which
				// highlights nothing.
				if (col == 0 || row == 0) {
					if (col == 0) {
						index = row - 1;
					}
					if (row == 0) {
						index = col - 1;
					}
				}

				// Only a real change updates the table and notifies, passing the final MPR and the
				// clicked header's text.
				if (index != MPRDifferenceComposite.this.domainComposite.selectionIndexAlternative) {
					MPRDifferenceComposite.this.setSelectionIndexAlternative(index);
					MPRDifferenceComposite.this.domainComposite.notifySelectionChange(
							MPRDifferenceComposite.this.finalMPR, MPRDifferenceComposite.this.consensusTable.getModel()
									.getContentAt(col, row));
				}
			}
		});
	}

	@Override
	public void setSelectionIndexAlternative(final int selectionIndex) {
		this.domainComposite.selectionIndexAlternative = selectionIndex;
		// Before any provider exists, the model is built, which also reads the new index;
		// afterwards, setting the context value makes the provider's injected setSelection run and
		// redraw.
		if (this.contentProviderContext == null) {
			this.updateMPR();
			this.updateLayout();
		} else {
			this.contentProviderContext.set(MPRContentProvider.SELECTION_INDEX, selectionIndex);
			this.updateLayout();
		}
	}

	@Override
	public void setSelectionIndexCriterion(final int selectionIndex) {
		// Not necessary.
	}

	private void updateMPR() {
		// Old contexts are disposed first; if either MPR is null, no new model is set.
		this.disposeContext();
		if (this.initialMPR != null && this.finalMPR != null) {
			// One extra row and column hold the headers, e.g. 4 alternatives give a preferred 5 x
			// 5 visible area.
			this.consensusTable.setNumRowsVisibleInPreferredSize(this.finalMPR.getNumberOfAlternatives() + 1);
			this.consensusTable.setNumColsVisibleInPreferredSize(this.finalMPR.getNumberOfAlternatives() + 1);
			this.generateContentProvider();
			this.consensusTable.setModel(this.consensusTableProvider);
		}
	}

	/**
	 * Also run by the injector on teardown; the child context is disposed before its root.
	 */
	@PreDestroy
	private void disposeContext() {
		if (this.contentProviderContext != null) {
			this.contentProviderContext.dispose();
			this.context.dispose();
		}
	}

	private void generateContentProvider() {
		this.context = EclipseContextFactory.create();
		this.contentProviderContext = this.context.createChild();
		this.contentProviderContext.set(MPRContentProvider.FONT_SIZE_KEY, FONT_SIZE);
		this.contentProviderContext.set(MPRContentProvider.CELL_WIDTH_KEY, CELL_WIDTH);
		this.contentProviderContext.set(MPRContentProvider.CELL_HEIGHT_KEY, CELL_HEIGHT);
		this.contentProviderContext.set(MPRContentProvider.EDITABLE, false);
		this.contentProviderContext.set(MPRContentProvider.SELECTION_INDEX,
				this.domainComposite.selectionIndexAlternative);
		// Keyed by type because the provider injects an unnamed List<String>; its size sets the
		// provider's row and column counts.
		this.contentProviderContext.set(List.class, this.getAlternativesIndexes());
		this.contentProviderContext.set(MPRContentProvider.INITIAL_MPR, this.initialMPR);
		this.contentProviderContext.set(MPRContentProvider.FINAL_MPR, this.finalMPR);
		this.contentProviderContext.set(KTable.class, this.consensusTable);
		// make creates the provider, injects fields and methods from the child context and then
		// runs its @PostConstruct configTheme.
		this.consensusTableProvider = ContextInjectionFactory.make(MPRContentProvider.class, this.contentProviderContext);
	}

	private List<String> getAlternativesIndexes() {
		// The count follows the final MPR, or 0 when there is none; the alternatives field plays
		// no part here.
		final int numberOfAlternatives = this.finalMPR != null ? this.finalMPR.getNumberOfAlternatives() : 0;
		if (this.alternativesIndexes == null || this.alternativesIndexes.size() != numberOfAlternatives) {
			this.alternativesIndexes = this.generateNAlternativesIndexes(numberOfAlternatives);
		}
		return this.alternativesIndexes;
	}

	private List<String> generateNAlternativesIndexes(final int n) {
		// n = 3 gives ["x1", "x2", "x3"]; n = 0 gives an empty list.
		return IntStream.range(1, n + 1).mapToObj(index -> new StringBuilder(ABBREVIATION_PREFIX).append(index).toString())
				.collect(Collectors.toList());
	}

	private void updateLayout() {
		this.consensusTable.requestLayout();
	}

	/**
	 * Sets the contained {@link MPR}.
	 * 
	 * @param initialMPR
	 * @param finalMPR
	 */
	public void setMPRs(final MPR initialMPR, final MPR finalMPR) {
		this.initialMPR = initialMPR;
		this.finalMPR = finalMPR;
		this.updateMPR();
		this.updateLayout();
	}

	@Override
	public void setAlternatives(final List<String> alternatives) {
		// Computed before the field is replaced because it compares against the old list.
		final boolean update = this.mustGenerateNewAlternativesIndexes(alternatives);
		this.alternatives = alternatives;
		if (update) {
			this.updateMPR();
			this.updateLayout();
		}
	}

	private boolean mustGenerateNewAlternativesIndexes(final List<String> newAlternatives) {
		// A null list counts as size 0, and only sizes are compared, so a same-size list with
		// other names does not rebuild the model.
		final int oldLength = this.alternatives == null ? 0 : this.alternatives.size();
		final int newLength = newAlternatives == null ? 0 : newAlternatives.size();

		if (oldLength != newLength) {
			return true;
		}
		return false;
	}

	@Override
	public void setEditable(final boolean editable) {
		// Not necessary.
	}

	@Override
	public void setElements(final Object... elements) {
		// Expects, in order, the initial MPR, the final MPR and the alternatives list. The MPRs
		// rebuild the model first, and the list rebuilds it again only if its size changed; other
		// element types make the casts throw ClassCastException.
		this.setMPRs((MPR) elements[0], (MPR) elements[1]);
		this.setAlternatives((List<String>) elements[2]);
	}

	@Override
	public List<String> getAlternatives() {
		return this.alternatives;
	}

	@Override
	public List<String> getCriteria() {
		// Not necessary.
		return null;
	}
}
