/*
 * Shows one MPR comparison between a single selected alternative and a single selected profile, in
 * a KTable that fills this Composite. setElements stores the MPR and builds a new context; an
 * MPRDialogPairwiseAlternativesProfilesContentProvider is injected from that context as the model.
 * Changing the alternative or profile selection writes the index and then rebuilds the whole
 * context and provider, so the one-name header lists follow the new selection. setEditable only
 * updates the existing context, so setElements must come before the setters.
 */
package brilato.mpr.gui.composite;

import brilato.mpr.MPR;
import brilato.mpr.gui.contentprovider.MPRDialogPairwiseAlternativesProfilesContentProvider;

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

public class MPRDialogPairwiseAlternativesProfilesComposite extends Composite {

	private static final String ABBREVIATION_PREFIX_ALTERNATIVE = "x";
	private static final String ABBREVIATION_PREFIX_PROFILE = "p";
	private static final String EXCEL_CURSOR = "/icons/tableCursor.gif";

	private static final int CELL_HEIGHT = 40;
	private static final int CELL_WIDTH = 40;
	private static final int FONT_SIZE = 8;

	private MPR mpr;

	private KTable consensusTable;
	private MPRDialogPairwiseAlternativesProfilesContentProvider consensusTableProvider;

	private boolean editable = true;

	@Inject @Optional
	private Display display;

	private IEclipseContext context;
	private IEclipseContext contentProviderContext;
	
	/**
	 * A value of −1 means nothing is selected. The header name helpers turn it into index 0.
	 */
	private int selectionIndexAlternative = -1;
	private int selectionIndexProfile = -1;
	
	public MPRDialogPairwiseAlternativesProfilesComposite(Composite parent, int style) {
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

		// The table is centred and grabs spare space in both directions, unlike the main MPR view,
		// which does not grab.
		consensusTable = new KTable(this, 1090781184);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		consensusTable.setLayoutData(gd);
		setConsensusTableCursor();
		disableConsensusTableTraverse();

	}

	private void setConsensusTableCursor() {

		// The image is freed once the Cursor is built. The cursor is freed when the table is
		// disposed, and its reported size is half the image bounds.
		Image excelCursor = SWTX.loadImageResource(display, EXCEL_CURSOR);
		Rectangle cursorBounds = excelCursor.getBounds();
		final Point cursorSize = new Point(cursorBounds.width / 2, cursorBounds.height / 2);
		Cursor cursor = new Cursor(display, excelCursor.getImageData(), 0, 0);
		consensusTable.setDefaultCursor(cursor, cursorSize);
		excelCursor.dispose();
		consensusTable.addDisposeListener(e -> cursor.dispose());
		
	}
	
	private void disableConsensusTableTraverse() {
		// Keeps Return inside the table instead of letting it act as a traversal key in the
		// dialog.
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
	}

	private void setMPR(MPR mpr) {
		this.mpr = mpr;
		updateMPR();
		updateLayout();
	}

	private void updateMPR() {
		disposeContext();
		if(mpr != null) {
			// The preferred size follows the MPR's alternative count plus one header row and
			// column, not the single-entry header lists.
			consensusTable.setNumRowsVisibleInPreferredSize(mpr.getNumberOfAlternatives() + 1);
			consensusTable.setNumColsVisibleInPreferredSize(mpr.getNumberOfAlternatives() + 1);
			generateContentProvider();
			consensusTable.setModel(consensusTableProvider);
		}
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		contentProviderContext.set("editable", Boolean.valueOf(editable));
		updateLayout();
	}
	
	public void setSelectionIndexAlternative(int index) {
		// The context write is followed by updateMPR, which throws this context away. The new one
		// picks the value up again from the field, so the field is what counts.
		selectionIndexAlternative = index;
		contentProviderContext.set("selectionIndexAlternative", Integer.valueOf(selectionIndexAlternative));
		updateLayout();
		updateMPR();
	}
	
	public void setSelectionIndexProfile(int index) {
		selectionIndexProfile = index;
		contentProviderContext.set("selectionIndexProfile", Integer.valueOf(selectionIndexProfile));
		updateLayout();
		updateMPR();
	}
	
	private void disposeContext() {
		// Both contexts are created together, so testing the child covers both. The child is
		// disposed before its root.
		if (contentProviderContext != null) {
			contentProviderContext.dispose();
			context.dispose();
		}
	}
	
	private void generateContentProvider() {
		
		// A fresh root per rebuild. The provider's injected inputs are exactly the values set on
		// the child below.
		context = EclipseContextFactory.create();
		contentProviderContext = context.createChild();
		
		contentProviderContext.set("fontSize", Integer.valueOf(FONT_SIZE));
		contentProviderContext.set("cellWidth", Integer.valueOf(CELL_WIDTH));
		contentProviderContext.set("cellHeight", Integer.valueOf(CELL_HEIGHT));
		contentProviderContext.set("editable", Boolean.valueOf(editable));
		contentProviderContext.set("selectionIndexAlternative", Integer.valueOf(selectionIndexAlternative));
		contentProviderContext.set("selectionIndexProfile", Integer.valueOf(selectionIndexProfile));
		contentProviderContext.set("alternatives", getAlternatives());
		contentProviderContext.set("profiles", getProfiles());
		contentProviderContext.set("PROVIDER_MPR", mpr);
		contentProviderContext.set(KTable.class, consensusTable);

		consensusTableProvider = ContextInjectionFactory.make(MPRDialogPairwiseAlternativesProfilesContentProvider.class, contentProviderContext);
		
	}
	
	private List<String> getAlternatives() {
		List<String> result = new LinkedList<String>();
		// Returns exactly one name. With no selection it is "x0". Otherwise it uses the 1-based
		// number, so index 2 gives "x3".
		if(selectionIndexAlternative == -1) {
			result.add(new StringBuilder(ABBREVIATION_PREFIX_ALTERNATIVE).append(0).toString());
		} else {
			result.add(new StringBuilder(ABBREVIATION_PREFIX_ALTERNATIVE).append(selectionIndexAlternative + 1).toString());
		}
		return result;
	}
	
	private List<String> getProfiles() {
		List<String> result = new LinkedList<String>();
		// Same rule for profiles: −1 gives "p0", and index 0 gives "p1".
		if(selectionIndexProfile == -1) {
			result.add(new StringBuilder(ABBREVIATION_PREFIX_PROFILE).append(0).toString());
		} else {
			result.add(new StringBuilder(ABBREVIATION_PREFIX_PROFILE).append(selectionIndexProfile + 1).toString());
		}
		return result;
	}
	
	public void redrawTable() {
		// Repaints without touching the model or contexts, for when the shown values change but
		// the selection does not.
		consensusTable.redraw();
	}

}
