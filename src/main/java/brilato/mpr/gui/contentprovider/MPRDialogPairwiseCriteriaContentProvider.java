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
 * Content provider for pairwise criteria Multiplicative Preference Relations
 * organized as a kTable. Is a special version of a person individual MPR
 * editor. Each row represents the favor of the criterion in the first column
 * over every single criterion in the row header.
 *
 */
public class MPRDialogPairwiseCriteriaContentProvider extends KTableDefaultModel {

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
	 * Criterion labels are this prefix plus the 1-based table position, for example "c1" for row
	 * or column 1.
	 */
	public static final String ABBREVIATION_PREFIX_CRITERION = "c";
	public static final String FONT_SIZE_KEY= "fontSize";
	public static final String CELL_WIDTH_KEY= "cellWidth";
	public static final String CELL_HEIGHT_KEY= "cellHeight";
	public static final String EDITABLE = "editable";
	public static final String CRITERIA = "criteria";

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
	 * Used by setDesign and the size overrides. Unboxing fails if the context does not supply
	 * these keys.
	 */
	@Inject
	@Named(FONT_SIZE_KEY)
	private Integer fontSize;
	@Inject
	@Named(CELL_WIDTH_KEY)
	private Integer cellWidth;
	@Inject
	@Named(CELL_HEIGHT_KEY)
	private Integer cellHeight;
	/**
	 * The list size fixes the matrix size. There is one row and one column per criterion, plus the
	 * header.
	 */
	@Inject
	@Named(CRITERIA)
	private List<String> criteria;
	/**
	 * Optional, so it may be null. Reads then throw inside doGetContentAt and the cell shows
	 * empty.
	 */
	@Inject @Optional @Named(PROVIDER_MPR)
	private MPR mpr;
	/**
	 * setEditable repaints this table. Fields are injected before methods, so it is set when the
	 * setter runs.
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
	 * Each new EDITABLE value re-runs this and repaints, switching the upper triangle between
	 * editable and locked.
	 */
	@Inject
	private void setEditable(@Optional @Named(EDITABLE) boolean editable) {
		this.editable = editable;
		parent.redraw();
	}

	/**
	 * Checks initialization of table and sets color accessories.
	 */
	@PostConstruct
	public void configTheme() {
		// Check internal initialization
		initialize();

		// Needs messages and fontSize, so it must stay after injection, in the PostConstruct step.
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

		// Body cell (col, row) maps to MPR entry (row - 1, col - 1) because of the single header
		// row and column.
		Object content;

		// If regarding upper first cell put empty
		if (col == 0 && row == 0)
			return "";
		// If regarding cells in diagonal (indexes match), put "-"
		if (col == row)
			return "-";

		try {
			// if it is the initial column put automatic prefix name.
			if (col == 0)
				content = setAbbreviation(row);
			else if (row == 0) // If this is the header row.
				content = setAbbreviation(col);
			else {
				// Below 1, the reciprocal is shown: 0.5 gives "1/2". Otherwise the rounded value
				// is shown: 3.0 gives "3".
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
			// Any exception leaves the cell blank, so painting never fails on a missing MPR or a
			// bad value.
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
		// Two-decimal rounding via an integer. For example, 1.456 gives 145.6, which rounds to
		// 146, giving 1.46.
		text = text.isNaN() ? text : Math.round(text * 100) / (float) 100;
		String string = String.valueOf(text);
		// Requires a '.' in the Float text. Otherwise substring throws, which only doGetContentAt
		// catches.
		int intNumber = Integer.parseInt(string.substring(0, string.indexOf('.')));
		// Parses the fraction with its dot. ".0" gives 0, and then only the integer part is
		// returned.
		float decNumbert = Float.parseFloat(string.substring(string.indexOf('.')));

		// decimal number is 0 so has no meaning to show decimals
		if (Float.compare(decNumbert, 0) == 0)
			return Integer.toString(intNumber);

		return string;

	}

	/**
	 * Gets a relative position and returns the corresponding String position
	 * abbreviation for a criterion. This result is defined by concatenating
	 * {@value #ABBREVIATION_PREFIX_CRITERION} with a relative numeric
	 * position (the first criterion is c1, the second c2..., and so on).
	 * @param pos {@link Integer} to be translated into a positional word (its string abreviation) 
	 * @return {@link String} the criterion abbreviation
	 */
	private static String setAbbreviation(int pos) {

		// The position is the table index itself, which is already 1-based because column and row
		// 0 are the corner.
		return ABBREVIATION_PREFIX_CRITERION.concat(Integer.toString(pos));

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

		// Only reached for non-fixed cells, which with editing on means the upper triangle.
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
			// Assumes a String from the text editor. Non-String input throws ClassCastException,
			// which is outside this catch.
			String stringValue = ((String) value).trim();

			// Check if the stringValue regards to an empty cell at this point
			// (Whitespace is not taken into account)
			if (stringValue.isEmpty())	// Put NaN in that value.
				stringValue="NaN";
			// then check if it is NaN or a valid MPR such as whether it is a card with one digit
			// (1-9) or a multiplicative number (1/1-1/9).
			if ("NaN".equals(stringValue) || stringValue.matches(MPR_NUMBER_REGEX)) {

				// Regex-limited input. "1/9" gives about 0.111 and "9" gives 9.0. Other text, such
				// as "10" or "2/3", is ignored.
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

					// Writes the upper-triangle entry through setValueSymmetrically, offset by one
					// for the headers.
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
		// && precedes ||, so only value <= 0 or value > 9 is rejected. NaN and (0, 9] pass.
		return true;

	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doGetRowCount()
	 */
	@Override
	public int doGetRowCount() {
		// The number of rows is the number of variables + header
		return this.criteria.size() + this.getFixedRowCount();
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
		return this.criteria.size() + this.getFixedColumnCount();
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
		// no selection of criteria (by columns)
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
		// no row (criterion) resizing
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
	 * Unboxes editable. col <= row covers column 0, the diagonal and the lower triangle. row <
	 * fixed rows covers the header row. The editable area is col > row >= 1.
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
		// Header status mirrors fixed status, so locked cells share header handling.
		return this.isFixedCell(col, row);
	}

	/* 
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableModel#doGetCellRenderer(int, int)
	 */
	@Override
	public KTableCellRenderer doGetCellRenderer(
			int col, int row) {
		// few renderers
		boolean selectedElementRenderer = selectedElement(col, row);
		// When locked, every cell is fixed, so the text renderer is never used.
		if (this.isFixedCell(col, row) ) {

			// Header row and column get the strong header look. Inner fixed cells get the lighter
			// look.
			if (col < this.getFixedColumnCount() || row < this.getFixedRowCount())
				return selectedElementRenderer ? this.selectedFixedRenderer : this.fixedRenderer;

			return selectedElementRenderer ? this.selectedFixedRenderersInTable : this.fixedRenderersInTable;

		}


		// selectedElement always returns false, so the plain text renderer is chosen here.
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

		// Always false, so the selected renderers never appear.
		return false ;
		// TODO does that selection feature has to be implemented?
	}

	/*
	 * (non-Javadoc)
	 * @see de.kupzog.ktable.KTableDefaultModel#doBelongsToCell(int, int)
	 */
	@Override
	public Point doBelongsToCell(int col, int row) {
		// null means no merged cells.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.kupzog.ktable.KTableDefaultModel#getInitialColumnWidth(int)
	 */
	@Override
	public int getInitialColumnWidth(int column) {
		// One injected width for every column, including the header column.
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

	// Put Tooltips to show already row and column criteria names
	@Override
	public String doGetTooltipAt(int col, int row) {

		// If top left corner, put empty string
		if(col==0&&row==0)
			return"";

		// if first column or row (criteria names) return criterion name it corresponds to
		if (col<getFixedColumnCount())
			return this.criteria.get(row-1);
		
		// Header row tooltip: the criterion name for column col - 1. Column 1 shows
		// criteria.get(0).
		if (row<getFixedRowCount())
			return this.criteria.get(col-1);

		// An entry that was never set or was cleared has no value to show.
		if (mpr.getValue(row - 1, col - 1) == null || mpr.getValue(row - 1, col - 1).isNaN())
			return "";

		// The check is on the rounded value, so 0.999 shows as "1".
		float v = Float.parseFloat(truncateToTwoDecimals(mpr.getValue(row - 1, col - 1)));

		// if has a multiplicative value, @return multiplicative string
		if (v < 1f) 
			return computeMultiplicativeString(mpr.getValue(row - 1, col - 1));

		// otherwise, @return the rounded value
		return  truncateToTwoDecimals(mpr.getValue(row - 1, col - 1));

	}
}
