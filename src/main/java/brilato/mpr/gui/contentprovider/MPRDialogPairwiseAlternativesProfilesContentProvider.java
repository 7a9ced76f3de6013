package brilato.mpr.gui.contentprovider;

import brilato.mpr.MPR;
import brilato.mpr.gui.l10n.Messages;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Content provider for {@link MPR}s among alternatives and profiles,
 * organized as a kTable. Is a special version of a person individual MPR
 * editor. Each row represents the favor of the alternative/profile in the first
 * column over every alternative/profile in the row header.
 *
 */
public class MPRDialogPairwiseAlternativesProfilesContentProvider extends KTableDefaultModel {

	// Input parameters and dependency injection keys:

	/**
	 * Context path for input data: provides value data and user
	 * preferences related to this table provider.
	 * Gets imported without using since is supposed to come as
	 * a dependency injection (it is not necessary to use it).
	 */
	@SuppressWarnings("unused")
	public static final String PROVIDER_MPR = "PROVIDER_MPR";
	/**
	 * Prefixes for the header labels. Row and column 1 use the alternative prefix; every later
	 * position uses the profile prefix.
	 */
	public static final String ABBREVIATION_PREFIX_ALTERNATIVE = "x";
	public static final String ABBREVIATION_PREFIX_PROFILE = "p";
	public static final String FONT_SIZE_KEY= "fontSize";
	public static final String CELL_WIDTH_KEY= "cellWidth";
	public static final String CELL_HEIGHT_KEY= "cellHeight";
	public static final String EDITABLE = "editable";
	public static final String ALTERNATIVES = "alternatives";
	public static final String PROFILES = "profiles";
	public static final String SELECTION_INDEX_ALTERNATIVE = "selectionIndexAlternative";
	public static final String SELECTION_INDEX_PROFILE = "selectionIndexProfile";

	// Constants:

	/**
	 * Valid MPR number as {@link String}.
	 */
	private static final String MPR_NUMBER_REGEX = "[1-9]|1/[1-9]";
	/**
	 * Maximum {@link Float} value a cell can contain. 
	 */
	private static final float MAXIMUM_VALUE = 9f;
	/**
	 * Minimum {@link Float} value bound of a cell (excluded). 
	 */
	private static final float MINIMUM_VALUE = 0f;
	/**
	 * an instance of a TextCellRenderer to render the normal cells in the
	 * table.
	 */
	private TextCellRenderer textRenderer = new TextCellRenderer(1073741840);
	/**
	 * an instance of a FixedCellRenderer to render the fixed cells, e.g. the
	 * row header in the table.
	 */
	private FixedCellRenderer fixedRenderer = new FixedCellRenderer(5);
	/**
	 * an instance of a FixedCellRenderer to render the fixed cells inside the
	 * table.
	 */
	private FixedCellRenderer fixedRenderersInTable = new FixedCellRenderer(4);
	/**
	 * an instance of a TextCellRenderer to render the selected normal
	 * cells in the table.
	 */
	private TextCellRenderer selectedTextRenderer = new TextCellRenderer(1073741840);
	/**
	 * an instance of a FixedCellRenderer to render the selected fixed
	 * cells, e.g. the row header in the table.
	 */
	private FixedCellRenderer selectedFixedRenderer = new FixedCellRenderer(5);
	/**
	 * an instance of a FixedCellRenderer to render the selected fixed
	 * cells inside the table.
	 */
	private FixedCellRenderer selectedFixedRenderersInTable = new FixedCellRenderer(4);
	/**
	 * Both selection indices are 1-based when shown. An index of 0 is displayed as "x1" or "p1".
	 */
	@Inject
	@Named(SELECTION_INDEX_ALTERNATIVE)
	private Integer selectionIndexAlternative;
	@Inject
	@Named(SELECTION_INDEX_PROFILE)
	private Integer selectionIndexProfile;
	@Inject
	@Named(FONT_SIZE_KEY)
	private Integer fontSize;
	@Inject
	@Named(CELL_WIDTH_KEY)
	private Integer cellWidth;
	@Inject
	@Named(CELL_HEIGHT_KEY)
	private Integer cellHeight;
	@Inject
	@Named(ALTERNATIVES)
	private List<String> alternatives;
	@Inject
	@Named(PROFILES)
	private List<String> profiles;
	/**
	 * Optional, so it may be null. Any read through it in doGetContentAt then throws, and the
	 * catch there turns the cell into an empty string.
	 */
	@Inject @Optional @Named(PROVIDER_MPR)
	private MPR mpr;
	/**
	 * The setter methods below call redraw on this table. Field injection runs before method
	 * injection, so it is already set when they are called.
	 */
	@Inject
	private KTable parent;

	@Inject @Translation
	private Messages messages;

	/**
	 * Controls whether the MPR can be edited (unlocked) or not (locked)
	 */
	private Boolean editable;
	/**
	 * Each new value pushed into the context re-runs this setter and repaints. The lock state of
	 * the cells takes effect immediately.
	 */
	@Inject
	private void setEditable(@Optional @Named(EDITABLE) boolean editable) {
		this.editable = editable;
		parent.redraw();
	}

	/**
	 * Replaces the injected index and repaints, so the header labels follow the current selection.
	 */
	@Inject
	private void setSelectionAlternative(@Optional @Named(SELECTION_INDEX_ALTERNATIVE) int selectionIndex) {
		this.selectionIndexAlternative = selectionIndex;
		parent.redraw();
	}

	@Inject
	private void setSelectionProfile(@Optional @Named(SELECTION_INDEX_PROFILE) int selectionIndex) {
		this.selectionIndexProfile = selectionIndex;
		parent.redraw();
	}

	/**
	 * Checks initialization of table and sets color accessories.
	 */
	@PostConstruct
	public void configTheme() {
		// Check internal initialization
		initialize();

		// This must run after injection. It reads messages and fontSize, which are null until
		// injection has finished.
		setDesign();
	}


	/**
	 * Sets the design of cells
	 */
	private void setDesign() {

		// Text renderer (inner cardinal table).
		textRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		textRenderer.setBackground(ResourceManager.getColor(255, 255, 255));
		textRenderer.setAlignment(55);
		// The same font name and size are used for every renderer. Headers differ only by using
		// SWT.BOLD.
		textRenderer.setFont(SWTResourceManager.getFont(messages.font_mpr, this.fontSize,SWT.NORMAL ));

		// Fixed renderer (header)
		fixedRenderer.setForeground(ResourceManager.getColor(255, 255, 255));
		fixedRenderer.setBackground(ResourceManager.getColor(139, 157, 195));
		fixedRenderer.setAlignment(55);
		fixedRenderer.setFont(SWTResourceManager.getFont(messages.font_mpr, this.fontSize,SWT.BOLD ));

		// Fixed renderer (inner cardinal elements)
		fixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		fixedRenderersInTable.setBackground(ResourceManager.getColor(223,227,238));
		fixedRenderersInTable.setAlignment(55);
		fixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_mpr, this.fontSize,SWT.NORMAL ));

		// Selected Text renderer
		selectedTextRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		selectedTextRenderer.setBackground(ResourceManager.getColor(206, 217, 238));
		selectedTextRenderer.setAlignment(55);
		selectedTextRenderer.setFont(SWTResourceManager.getFont(messages.font_mpr, this.fontSize,SWT.NORMAL ));

		// Fixed renderer (header)
		selectedFixedRenderer.setForeground(ResourceManager.getColor(247, 247, 247));
		selectedFixedRenderer.setBackground(ResourceManager.getColor(0, 94, 255));
		selectedFixedRenderer.setAlignment(55);
		selectedFixedRenderer.setFont(SWTResourceManager.getFont(messages.font_mpr, this.fontSize,SWT.BOLD ));

		// Fixed renderer (inner cardinal elements)
		selectedFixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(164, 191, 238));
		selectedFixedRenderersInTable.setAlignment(55);
		selectedFixedRenderersInTable.setFont(SWTResourceManager.getFont(messages.font_mpr, this.fontSize,SWT.NORMAL ));
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableModel#doGetContentAt(int, int)
	 */
	@Override
	public Object doGetContentAt(int col, int row) {

		// Table coordinates include one header row and one header column. A body cell (col, row)
		// therefore maps to MPR entry (row - 1, col - 1).
		Object content;

		// If regarding upper first cell put empty
		if (col == 0 && row == 0)
			return "";
		// If regarding cells in diagonal (indexes match), put "-"
		if (col == row)
			return "-";

		// The selection indices are Integer fields unboxed into int parameters. A null index
		// throws here and the cell is shown empty.
		try {
			// if it is the initial column put automatic prefix name.
			if (col == 0)
				content = setAbbreviation(row, selectionIndexAlternative, selectionIndexProfile);
			else if (row == 0) // If this is the header row.
				content = setAbbreviation(col, selectionIndexAlternative, selectionIndexProfile);
			else {
				// Values below 1 are shown as the reciprocal fraction: 0.25 gives "1/4". Values of
				// 1 or more are shown rounded: 2.0 gives "2", 2.5 gives "2.5".
				if (mpr.getValue(row - 1, col - 1) < 1f)
					content = computeMultiplicativeString(mpr.getValue(row - 1, col - 1));
					//Do not show just one as multiplicative number
				else 
					content = truncateToTwoDecimals(mpr.getValue(row - 1, col - 1));

				if("NaN".equals(content.toString()) )
					content="";
			}

		} // if the value stored is not within MPR acceptable range, it is an empty PM. 
		catch (Exception e) {
			// Any failure here leaves the cell blank instead of breaking painting: null mpr, an unset
			// entry, or a string without a decimal point during formatting.
			content="";

		}

		return content;
	}

	/**
	 * Calculates the multiplicative string of a float number, by dividing 1 by number and,
	 * if there is any decimal, round till the 2nd decimal.
	 * @param number float number to be converted
	 * @return <code>string</code> representation of its multiplicative number
	 */
	private static String computeMultiplicativeString(Float number) {
		// TODO add an extra param to specify the round (default is 2 numbers)
		return "1/"+truncateToTwoDecimals(1f / number);
	}

	/**
	 * Rounds a {@link Float} to 2 decimals and returns it as {@link String}.
	 * @param text {@link Float} to round
	 * @return {@link String} of the input having at most 2 decimals, or none if they are zero. 
	 */
	private static String truncateToTwoDecimals(Float text) {
		// Rounds to two decimals through an integer. For example, 0.3333 times 100 is 33.33, which
		// rounds to 33, giving 0.33.
		text = text.isNaN() ? text : Math.round(text * 100) / (float) 100;
		String string = String.valueOf(text);
		// This relies on String.valueOf producing a '.'. If indexOf returns -1, substring throws
		// StringIndexOutOfBoundsException, so callers must tolerate exceptions.
		int intNumber = Integer.parseInt(string.substring(0, string.indexOf('.')));
		// The fractional part is parsed with its leading dot. ".0" parses to 0, so 3.0 is returned
		// as "3".
		float decNumbert = Float.parseFloat(string.substring(string.indexOf('.')));

		// decimal number is 0 so has no meaning to show decimals
		if (Float.compare(decNumbert, 0) == 0)
			return Integer.toString(intNumber);

		// Keeps the Float formatting as is, for example "0.33" or "4.5".
		return string;

	}

	/**
	 * Gets a relative position and returns the corresponding String
	 * abbreviation. Position 1 is the selected alternative
	 * ({@value #ABBREVIATION_PREFIX_ALTERNATIVE} followed by its 1-based index),
	 * any other position is the selected profile
	 * ({@value #ABBREVIATION_PREFIX_PROFILE} followed by its 1-based index).
	 * @param pos {@link Integer} position in the header
	 * @return {@link String} abbreviation of the alternative or profile
	 */
	private static String setAbbreviation(int pos, int selectionIndexAlternative, int selectionIndexProfile) {

		// Position 1 is the single selected alternative. Any other header position is labelled
		// with the selected profile.
		if(pos==1)
			return ABBREVIATION_PREFIX_ALTERNATIVE.concat(Integer.toString(selectionIndexAlternative+ 1));
		else
			return ABBREVIATION_PREFIX_PROFILE.concat(Integer.toString(selectionIndexProfile+ 1));

	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doGetCellEditor(int, int)
	 */
	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		// no editor for fixed cells.
		if (isFixedCell(col, row))
			return null;

		// A new text editor per call. It is returned only for non-fixed cells, which with editing
		// on means the upper triangle.
		return new KTableCellEditorText();
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doSetContentAt(int, int,
	 * java.lang.Object)
	 */
	@Override
	public void doSetContentAt(int col, int row, Object value) {
		// String is supposed to come as:
		// _ a) multiplicative string (e.g. 1/2).
		// _ b) an integer number between 1 and 9.
		// _ c) an empty String
		try {
			// The cast assumes the editor hands back a String. Any other type throws
			// ClassCastException, which this catch does not handle.
			String stringValue = ((String) value).trim();

			// Check if the stringValue regards to an empty cell at this point
			// (Whitespace is not taken into account)
			if (stringValue.isEmpty())	// Put NaN in that value.
				stringValue="NaN";
			// then check if it is NaN or a valid MPR such as whether it is a card with one digit
			// (1-9) or a multiplicative number (1/1-1/9).
			if ("NaN".equals(stringValue) || stringValue.matches(MPR_NUMBER_REGEX)) {

				// The regex admits only "1".."9" and "1/1".."1/9". For example, "1/4" splits into
				// 1 and 4, giving 0.25, and "7" gives 7.0.
				Float cellValue;

				//check whether it is behaving as multiplicative string
				if (stringValue.contains("/")) {
					String[] array = stringValue.split("/");
					cellValue = Float.parseFloat(array[0])/Float.parseFloat(array[1]);
				}
				//in this case, regards a cardinal number
				else {
					cellValue= Float.parseFloat(stringValue);
				}

				//if has a valid value, put value 
				if(validValue(cellValue)) {

					// Table to matrix offset of one. setValueSymmetrically receives the
					// upper-triangle position, and the lower triangle is not edited here.
					mpr.setValueSymmetrically(row - 1, col - 1, cellValue);

					// Redraw to update cells.
					parent.redraw();
				}

			}
		}catch (NumberFormatException e) {
			// It is not an empty word neither a cardinal number, neither a valid Multiplicative number of a valid range
		}
	}

	/**
	 * Check if the value associated to a MPR is valid
	 */
	private boolean validValue(Float value) {

		// NaN is accepted; otherwise the value has to be greater than MINIMUM_VALUE
		// and not greater than MAXIMUM_VALUE
		if(!value.isNaN())
			if(Float.compare(MINIMUM_VALUE,value)>=0 || Float.compare(MAXIMUM_VALUE,value)<=0
					&& Float.compare(MINIMUM_VALUE,value)!=0 && Float.compare(MAXIMUM_VALUE,value)!=0)
				return false;
		// Because && binds tighter than ||, the rejected cases are value <= 0 and value > 9. So
		// (0, 9] and NaN pass.
		return true;

	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doGetRowCount()
	 */
	@Override
	public int doGetRowCount() {
		// The number of rows is the number of variables + header
		return this.alternatives.size() + this.getFixedRowCount() +1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#getFixedHeaderRowCount()
	 */
	@Override
	public int getFixedHeaderRowCount() {
		// there is only one fixed row (header).
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doGetColumnCount()
	 */
	@Override
	public int doGetColumnCount() {
		// The number of columns is the number of variables + row header
		return this.alternatives.size()+ this.getFixedColumnCount() +1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#getFixedHeaderColumnCount()
	 */
	@Override
	public int getFixedHeaderColumnCount() {
		// there is only one fixed column (row header).
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#getFixedSelectableRowCount()
	 */
	@Override
	public int getFixedSelectableRowCount() {
		// There is no row selection.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.kupzog.ktable.KTableDefaultModel#getFixedSelectableColumnCount()
	 */
	@Override
	public int getFixedSelectableColumnCount() {
		// no selection of alternatives (by columns)
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#isColumnResizable(int)
	 */
	@Override
	public boolean isColumnResizable(int col) {
		// it is not allowed to resize columns
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#getInitialFirstRowHeight()
	 */
	@Override
	public int getInitialFirstRowHeight() {
		// The initial height of the first row is the cell height
		return this.cellHeight;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#isRowResizable(int)
	 */
	@Override
	public boolean isRowResizable(int row) {
		// no row (alternative) resizing
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#getRowHeightMinimum()
	 */
	@Override
	public int getRowHeightMinimum() {
		// overwriting parent method to change the default rowHeightMinimum
		return this.cellHeight;
	}

	/**
	 * editable is a Boolean unboxed here. Column 0 and everything on or below the diagonal satisfy
	 * col <= row. Row 0 is caught by the second test. Only cells with col > row >= 1 stay
	 * editable.
	 */
	@Override
	public boolean isFixedCell(int col, int row) {

		// If editable, cells on and below the diagonal and the header row are fixed
		// (the rest is set symmetrically). If not editable, every cell is fixed.
		if(editable) {
			if(col<=row )
				return true;
			if(row<getFixedRowCount())
				return true;
			return false;
		}
		else
			return true;


	}

	/**
	 * Header cells are the same as the fixed cells.
	 */
	@Override
	public boolean isHeaderCell(int col, int row) {
		// Keeps header styling and fixed-cell behaviour in step. Anything locked by isFixedCell is
		// also treated as a header.
		return this.isFixedCell(col, row);
	}

	/* 
	 * (non-Javadoc)
	 * 
	 * @see de.kupzog.ktable.KTableModel#doGetCellRenderer(int, int)
	 */
	@Override
	public KTableCellRenderer doGetCellRenderer(

			int col, int row) {
		// few renderers
		boolean selectedElementRenderer = selectedElement(col, row);
		// With editing locked, every cell is fixed. The whole table then uses the fixed renderers,
		// and none uses the text renderer.
		if (this.isFixedCell(col, row) ) {

			// Outer header row and column take the header look. Other fixed cells, such as the
			// diagonal and the lower triangle, take the lighter in-table look.
			if (col < this.getFixedColumnCount() || row < this.getFixedRowCount())
				return selectedElementRenderer ? this.selectedFixedRenderer : this.fixedRenderer;

			return selectedElementRenderer ? this.selectedFixedRenderersInTable : this.fixedRenderersInTable;

		}


		// selectedElement always returns false here, so the selected variants are never chosen.
		return selectedElementRenderer? this.selectedTextRenderer : this.textRenderer;
	}

	/**
	 * Tells whether the cell points to a selected element. Selection is not
	 * implemented, so no cell is selected.
	 * @param col
	 * @param row
	 * @return always <code>false</code>
	 */
	private boolean selectedElement(int col, int row) {

		// Always false, so the selected renderers configured in setDesign are never used.
		return false ;
		// TODO does that selection feature has to be implemented?
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doBelongsToCell(int, int)
	 */
	@Override
	public Point doBelongsToCell(int col, int row) {
		// Returning null means no cell is merged with another.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.kupzog.ktable.KTableDefaultModel#getInitialColumnWidth(int)
	 */
	@Override
	public int getInitialColumnWidth(int column) {
		// Every column, including the header column, has the same injected width.
		return this.cellWidth;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.kupzog.ktable.KTableDefaultModel#getInitialRowHeight(int)
	 */
	@Override
	public int getInitialRowHeight(int row) {
		return this.cellHeight;
	}

	// Put Tooltips to show already row and column names
	@Override
	public String doGetTooltipAt(int col, int row) {

		// Checking the coordinates
		if(col==0&&row==0)
			return"";

		// The header column shows only the first alternative name for row 1 and the first profile
		// name otherwise. The selection indices are not used for the name.
		if (col<this.getFixedColumnCount())
			if(row==1)
				return this.alternatives.get(0);
			else
				return this.profiles.get(0);
		
		// The same mapping for the header row, keyed on column instead of row.
		if (row<this.getFixedRowCount())
			if(col==1)
				return this.alternatives.get(0);
			else
				return this.profiles.get(0);

		// An entry that was never set or was cleared has no value to show.
		if (mpr.getValue(row - 1, col - 1) == null || mpr.getValue(row - 1, col - 1).isNaN())
			return "";

		// The comparison uses the rounded value. 0.999 rounds to 1.0 and is shown as "1", not as a
		// fraction.
		float v = Float.parseFloat(truncateToTwoDecimals(mpr.getValue(row - 1, col - 1)));

		// if has a multiplicative value, @return multiplicative string
		if (v < 1f) 
			return computeMultiplicativeString(mpr.getValue(row - 1, col - 1));

		// otherwise, @return the rounded value
		return  truncateToTwoDecimals(mpr.getValue(row - 1, col - 1));

	}
}
