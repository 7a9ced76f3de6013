/*
 * Shows an MPR as a square KTable inside the inherited domainComposite, with alternatives as
 * headers on both axes. setElements hands over the MPR and its alternative names; setMPR
 * re-attaches a property listener and rebuilds a fresh context from which MPRContentProvider is
 * injected as the table model. Later calls to setAlternatives, setEditable and
 * setSelectionIndexAlternative write into that same context and only request a relayout. Clicking
 * a header cell moves the selected alternative and notifies domainComposite, and any change inside
 * the MPR is passed on as SWT.Modify events.
 */
package brilato.mpr.gui.composite;

import brilato.mpr.MPR;
import brilato.mpr.gui.contentprovider.MPRContentProvider;
import brilato.structure.gui.composite.StructureComposite;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.SWTX;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MPRComposite extends StructureComposite {

	public static final String ID = "brilato.mpr.gui.gdmp.composite";

	private static final String ABBREVIATION_PREFIX = "x";
	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";

	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 8;

	private MPR mpr;
	
	private KTable consensusTable;
	private MPRContentProvider consensusTableProvider;
	private PropertyChangeListener mprPropertyChangeListener;
	
	private boolean editable = true;

	@Inject @Optional
	private Display display;

	private IEclipseContext context;
	private IEclipseContext contentProviderContext;

	public MPRComposite() {
		mpr = null;
	}

	@Override
	public void createContents() {
		createConsensusTable();
	}

	private void createConsensusTable() {

		consensusTable = new KTable(domainComposite, 1074003968);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		consensusTable.setLayoutData(gd);
		// Cursor setup and the traverse veto are attached once, when the table is created, so they
		// outlive every later model swap.
		setConsensusTableCursor();
		disableConsensusTableTraverse();
		addConsensusTableAlternativeSelectionListener();
		
	}

	private void disableConsensusTableTraverse() {
		// Vetoing the Return traversal keeps the Enter key inside the table instead of letting it
		// move focus or trigger a default action.
		consensusTable.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
	        	e.doit = false;
	        }
		});
	}

	private void setConsensusTableCursor() {

		// The image is only needed while the Cursor is built and is disposed straight after. The
		// cursor itself lives until the table is disposed. The size passed is half the image
		// bounds, so a 32×32 image gives 16×16.
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		final Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
		consensusTable.setDefaultCursor(cursor, cursorSize);
		excelCursor.dispose();
		consensusTable.addDisposeListener(e -> cursor.dispose());
		
	}

	private void addConsensusTableAlternativeSelectionListener() {
		consensusTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			// Only header cells change the selection. In column 0 the index is row−1, so row 3
			// selects alternative 2. In row 0 it is col−1. The corner cell (0,0) falls through to
			// the row-0 branch and gives −1. Body cells keep the current index, so nothing is
			// sent.
			public void fixedCellSelected(int col, int row, int statemask) {
				int index = domainComposite.selectionIndexAlternative;
				if (col == 0 || row == 0) {
					if(col == 0) {
						index = row - 1;
					}
					if(row == 0) {
						index = col - 1;
					}
				}
				// Notifying only on a real change avoids a repeated event when the same header is
				// clicked again.
				if(index != domainComposite.selectionIndexAlternative) {
					setSelectionIndexAlternative(index);
					domainComposite.notifySelectionChange(mpr, consensusTable.getModel().getContentAt(col, row));
				}
			}
		});	
	}
	
	public void setSelectionIndexAlternative(int selectionIndex) {
		domainComposite.selectionIndexAlternative = selectionIndex;
		// The value is written into the existing context, so it needs generateContentProvider to
		// have run already. The provider reads it from there.
		contentProviderContext.set("selectionIndex", Integer.valueOf(selectionIndex));
		updateLayout();
	}
	
	@Override
	public void setSelectionIndexCriterion(int selectionIndex) {
		// Nothing to do
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	@Override
	public void setElements(Object... elements) {
		// The order matters: setMPR creates the context that setAlternatives then writes into.
		setMPR((MPR) elements[0]);
		setAlternatives((List<String>) elements[1]);
	}

	public void setMPR(MPR mpr) {
		setMPRWithPropertyChangeListeners(mpr);
		updateMPR();
		updateLayout();
	}

	/**
	 * Each call drops the old contexts before building new ones. One extra row and column hold the
	 * headers, so 4 alternatives give a 5×5 preferred size.
	 */
	private void updateMPR() {
		disposeContext();
		if(mpr != null) {
			consensusTable.setNumRowsVisibleInPreferredSize(mpr.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(mpr.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	public void setAlternatives(List<String> alternatives) {
		this.alternatives = alternatives;
		contentProviderContext.set(List.class, getAlternatives());
		updateLayout();
	}
	
	private void setMPRWithPropertyChangeListeners(MPR mpr) {
		// Detaching from the old MPR before swapping keeps one model from firing into a composite
		// that now shows another.
		removeMPRPropertyChangeSupport();
		this.mpr = mpr;
		setMPRPropertyChangeSupport();
	}

	private void removeMPRPropertyChangeSupport() {
		if (mpr != null) {
			mpr.removePropertyChangeListener(getMPRPropertyChangeListener());
		}
	}
	
	private PropertyChangeListener getMPRPropertyChangeListener() {
		// Built lazily and kept, so remove and add always see the same listener instance. It turns
		// any MPR change into a Modify event for domainComposite's listeners, and does nothing
		// once that widget is disposed.
		if (mprPropertyChangeListener == null) {
			mprPropertyChangeListener = e -> {
				if (domainComposite != null && !domainComposite.isDisposed()) {
					Event event = domainComposite.generateModifyEvent(mpr);
					for (Listener listener : domainComposite.getListeners(SWT.Modify)) {
						listener.handleEvent(event);
					}
				}
			};
		}
		return mprPropertyChangeListener;
	}

	private void setMPRPropertyChangeSupport() {
		if (mpr != null) {
			mpr.addPropertyChangeListener(getMPRPropertyChangeListener());
		}
	}

	public void disposeContext() {
		// Both contexts are created together, so checking the child is enough. The child is
		// disposed before its root.
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
			context.dispose();
		}
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		contentProviderContext.set("editable", Boolean.valueOf(editable));
		updateLayout();
	}
	
	public void generateContentProvider() {
		
		// A new root context holds no application services. Everything the provider is injected
		// with comes from the values set on this child.
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();
		
		contentProviderContext.set("fontSize", Integer.valueOf(FONT_SIZE));
		contentProviderContext.set("cellWidth", Integer.valueOf(CELL_WIDTH));
		contentProviderContext.set("cellHeight", Integer.valueOf(CELL_HEIGHT));
		contentProviderContext.set("editable", Boolean.valueOf(editable));
		contentProviderContext.set("selectionIndex", Integer.valueOf(domainComposite.selectionIndexAlternative));
		contentProviderContext.set(List.class, getAlternatives());
		contentProviderContext.set("PROVIDER_MPR", mpr);
		contentProviderContext.set(KTable.class, consensusTable);

		consensusTableProvider = ContextInjectionFactory.make(MPRContentProvider.class, contentProviderContext);
		
	}
	
	public List<String> getAlternatives() {
		// If the list size does not match the MPR's alternative count, it is replaced by generated
		// names. For 3 alternatives this gives [x1, x2, x3]. With no MPR the list is emptied.
		if (alternatives == null) {
			alternatives = new ArrayList<String>();
		}
		int numberOfAlternatives = (mpr != null) ? mpr.getNumberOfAlternatives() : 0;
		if(numberOfAlternatives != alternatives.size()) {
			autogenerateAlternatives();
		}
		return alternatives;
	}
	
	private void autogenerateAlternatives() {
		int numberOfAlternatives = (mpr != null) ? mpr.getNumberOfAlternatives() : 0;
		// clear() changes, in place, the list that setAlternatives stored.
		alternatives.clear();
		for (int i = 1; i <= numberOfAlternatives; i++) {
			alternatives.add(new StringBuilder(ABBREVIATION_PREFIX).append(i).toString());
		}
	}

	public List<String> getCriteria() {
		return null;
	}
	
}
