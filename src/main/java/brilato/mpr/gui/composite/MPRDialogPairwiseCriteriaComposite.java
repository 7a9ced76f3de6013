/*
 * Shows an MPR in a KTable that fills this Composite, with the criteria names handed in by the
 * caller. setElements first stores the MPR, which rebuilds a context and injects an
 * MPRDialogPairwiseCriteriaContentProvider from it as the table model. It then stores the criteria
 * list into that same context. setEditable and setCriteria only write into the current context, so
 * they rely on setElements having built it.
 */
package brilato.mpr.gui.composite;

import brilato.mpr.MPR;
import brilato.mpr.gui.contentprovider.MPRDialogPairwiseCriteriaContentProvider;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.SWTX;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MPRDialogPairwiseCriteriaComposite extends Composite {

	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";

	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 8;

	private MPR mpr;

	private KTable consensusTable;
	private MPRDialogPairwiseCriteriaContentProvider consensusTableProvider;

	private boolean editable = true;

	@Inject @Optional
	private Display display;

	private IEclipseContext context;
	private IEclipseContext contentProviderContext;
	
	/**
	 * Held so each rebuilt context can be filled again; the context always gets a copy from
	 * getCriteria.
	 */
	private List<String> criteria;

	public MPRDialogPairwiseCriteriaComposite(Composite parent, int style) {
		super(parent, style);
		mpr = null;

		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		createContents();
	}

	private void createContents() {
		createConsensusTable();
	}

	private void createConsensusTable() {

		// Same style and centred, space-grabbing layout as the alternatives/profiles dialog table.
		consensusTable = new KTable(this, 1090781184);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		consensusTable.setLayoutData(gd);
		setConsensusTableCursor();
		disableConsensusTableTraverse();

	}

	private void setConsensusTableCursor() {

		// The source image is freed once the Cursor exists. The cursor is freed with the table,
		// and its size is half the image bounds.
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		final Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
		consensusTable.setDefaultCursor(cursor, cursorSize);
		excelCursor.dispose();
		consensusTable.addDisposeListener(e -> cursor.dispose());

	}

	private void disableConsensusTableTraverse() {
		// Blocks Return traversal so the key stays with the table instead of moving focus or
		// closing the dialog.
		consensusTable.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
	        	e.doit = false;
	        }
		});
	}

	private void updateLayout() {
		consensusTable.requestLayout();
	}

	public void setElements(Object... elements) {
		setMPR((MPR) elements[0]);
		// The cast is unchecked. setMPR must run first because it creates the context that
		// setCriteria writes into.
		setCriteria((List<String>) elements[1]);
	}

	private void setMPR(MPR mpr) {
		this.mpr = mpr;
		updateMPR();
		updateLayout();
	}

	private void updateMPR() {
		disposeContext();
		if(mpr != null) {
			// The table's preferred size is square and based on the alternative count plus a
			// header, regardless of how many criteria there are.
			consensusTable.setNumRowsVisibleInPreferredSize(mpr.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(mpr.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}

	private void setCriteria(List<String> criteria) {
		this.criteria = criteria;
		// Only the current context is updated. The next rebuild reads the criteria again from the
		// field.
		contentProviderContext.set("criteria", getCriteria());
		updateLayout();
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		contentProviderContext.set("editable", Boolean.valueOf(editable));
		updateLayout();
	}

	private void disposeContext() {
		// The root and child are always created together, so one null check covers both.
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
			context.dispose();
		}
	}

	private void generateContentProvider() {

		// Each rebuild starts from an empty root. The provider's inputs are only what is set on
		// this child.
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();

		contentProviderContext.set("fontSize", Integer.valueOf(FONT_SIZE));
		contentProviderContext.set("cellWidth", Integer.valueOf(CELL_WIDTH));
		contentProviderContext.set("cellHeight", Integer.valueOf(CELL_HEIGHT));
		contentProviderContext.set("editable", Boolean.valueOf(editable));
		contentProviderContext.set("criteria", getCriteria());
		contentProviderContext.set("PROVIDER_MPR", mpr);
		contentProviderContext.set(KTable.class, consensusTable);

		consensusTableProvider = ContextInjectionFactory.make(MPRDialogPairwiseCriteriaContentProvider.class, contentProviderContext);

	}

	private List<String> getCriteria() {
		// Always returns a new list. A null field gives an empty list, so the provider never
		// receives null, and later changes to the caller's list do not reach the context.
		List<String> result = new LinkedList<String>();
		if(criteria != null) {
			for(int i = 0; i< criteria.size(); i++) {
				result.add(criteria.get(i));
			}
			return result;
		}
		return result;
	}

	public void redrawTable() {
		consensusTable.redraw();
	}

}
