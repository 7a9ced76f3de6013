/*
 * Serves as the table model for a square matrix of pairwise MPR values between alternatives, with
 * row 0 and column 0 holding abbreviations x1, x2, … and a dash on the diagonal. A body cell shows
 * the rounded value of a single MPR or, when both an initial and a final MPR are injected, both
 * values joined by an arrow unless they round equal. Values below 1 appear as "1/" plus their
 * reciprocal. Sizes, the alternatives list, the MPRs and the owning KTable come from an injection
 * context, and the editable flag and selection index arrive through injected methods that redraw
 * the table whenever the context changes them.
 */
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
 * Content provider of an arbitrary {@link MPR} and its transpose.
 */
public class MPRContentProvider extends KTableDefaultModel {

	/**
	 * Accepts a single digit 1 to 9 or its reciprocal written as "1/" and a digit, e.g. "7" or
	 * "1/7"; "10", "2/3" and "0" do not match.
	 */
	private static final String MPR_NUMBER_REGEX = "[1-9]|1/[1-9]";

	/**
	 * {@link MPR} context key.
	 */
	public static final String INITIAL_MPR = "INITIAL_MPR";

	/**
	 * {@link MPR} context key.
	 */
	public static final String FINAL_MPR = "FINAL_MPR";

	/**
	 * {@link MPR} context key.
	 */
	public static final String PROVIDER_MPR = "PROVIDER_MPR";
	/**
	 * Maximum allowed value on the {@link MPR}.
	 */
	private static final float MAXIMUM_VALUE = 9;

	/**
	 * Minimum allowed value on the {@link MPR}.
	 */
	private static final float MINIMUM_VALUE = 0;

	/**
	 * Prefix used for the alternative abbreviation.
	 */
	public static final String ABBREVIATION_PREFIX = "x";

	/**
	 * Font size context key.
	 */
	public static final String FONT_SIZE_KEY = "fontSize";

	/**
	 * Cell width context key.
	 */
	public static final String CELL_WIDTH_KEY = "cellWidth";

	/**
	 * Cell height context key.
	 */
	public static final String CELL_HEIGHT_KEY = "cellHeight";

	/**
	 * Editable context key.
	 */
	public static final String EDITABLE = "editable";

	/**
	 * Select colour row and colour column context key.
	 */
	public static final String SELECTION_INDEX = "selectionIndex";

	// Cell renderers for table cells
	private TextCellRenderer textRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer fixedRenderer = new FixedCellRenderer(5);
	/**
	 * Used for fixed cells that lie inside the body, past the header row and column; fixedRenderer
	 * covers the headers themselves.
	 */
	private FixedCellRenderer fixedRenderersInTable = new FixedCellRenderer(4);

	// Selected cell renderers.
	private TextCellRenderer selectedTextRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer selectedFixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer selectedFixedRenderersInTable = new FixedCellRenderer(4);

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
	 * Injected by type; its size gives the number of alternative rows and columns, and its entries
	 * are the header tooltips.
	 */
	@Inject
	private List<String> alternatives;

	/**
	 * Read when the initial and final MPRs are not both present, and the only MPR that edits write
	 * to.
	 */
	@Inject
	@Optional
	@Named(PROVIDER_MPR)
	private MPR mpr;

	@Inject
	@Optional
	@Named(INITIAL_MPR)
	private MPR initialMPR;

	@Inject
	@Optional
	@Named(FINAL_MPR)
	private MPR finalMPR;

	@Inject
	private KTable parent;

	@Inject
	@Translation
	private Messages messages;

	private Boolean editable;

	/**
	 * Zero-based alternative index; a negative value highlights no row or column.
	 */
	private Integer selectionIndex;

	/**
	 * As an injected method it runs again whenever EDITABLE changes in the context, and redraws so
	 * fixed and editable cells are re-rendered.
	 */
	@Inject
	private void setEditable(@Optional @Named(EDITABLE) final boolean editable) {
		this.editable = editable;
		this.parent.redraw();
	}

	/**
	 * The composite changes the selection by setting SELECTION_INDEX in the context, which re-runs
	 * this method and redraws the highlight.
	 */
	@Inject
	private void setSelection(@Optional @Named(SELECTION_INDEX) final int selectionIndex) {
		this.selectionIndex = selectionIndex;
		this.parent.redraw();
	}

	/**
	 * Configure the table's design.
	 */
	@PostConstruct
	public void configTheme() {
		// Runs after injection, so fontSize and messages are set when setDesign reads them.
		this.initialize();
		this.setDesign();
	}

	private void setDesign() {

		// Configure the design for all renderes.

		// Body cells.
		this.textRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		this.textRenderer.setBackground(ResourceManager.getColor(255, 255, 255));
		this.textRenderer.setAlignment(55);
		// The font name comes from the translated messages and the size from the injected font
		// size; all six renderers follow this pattern, with bold only for the two header
		// renderers.
		this.textRenderer.setFont(SWTResourceManager.getFont(this.messages.font_mpr, this.fontSize, SWT.NORMAL));

		// Fixed cells.
		this.fixedRenderer.setForeground(ResourceManager.getColor(255, 255, 255));
		this.fixedRenderer.setBackground(ResourceManager.getColor(139, 157, 195));
		this.fixedRenderer.setAlignment(55);
		this.fixedRenderer.setFont(SWTResourceManager.getFont(this.messages.font_mpr, this.fontSize, SWT.BOLD));

		// Fixed renderers of all table cells.
		this.fixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		this.fixedRenderersInTable.setBackground(ResourceManager.getColor(223, 227, 238));
		this.fixedRenderersInTable.setAlignment(55);
		this.fixedRenderersInTable
				.setFont(SWTResourceManager.getFont(this.messages.font_mpr, this.fontSize, SWT.NORMAL));

		// Selected body cells.
		this.selectedTextRenderer.setForeground(ResourceManager.getColor(59, 89, 152));
		this.selectedTextRenderer.setBackground(ResourceManager.getColor(206, 217, 238));
		this.selectedTextRenderer.setAlignment(55);
		this.selectedTextRenderer
				.setFont(SWTResourceManager.getFont(this.messages.font_mpr, this.fontSize, SWT.NORMAL));

		// Selected fixed cells.
		this.selectedFixedRenderer.setForeground(ResourceManager.getColor(247, 247, 247));
		this.selectedFixedRenderer.setBackground(ResourceManager.getColor(0, 94, 255));
		this.selectedFixedRenderer.setAlignment(55);
		this.selectedFixedRenderer.setFont(SWTResourceManager.getFont(this.messages.font_mpr, this.fontSize, SWT.BOLD));

		// Selected fixed renderers of all table cells.
		this.selectedFixedRenderersInTable.setForeground(ResourceManager.getColor(59, 89, 152));
		this.selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(164, 191, 238));
		this.selectedFixedRenderersInTable.setAlignment(55);
		this.selectedFixedRenderersInTable
				.setFont(SWTResourceManager.getFont(this.messages.font_mpr, this.fontSize, SWT.NORMAL));
	}

	@Override
	public Object doGetContentAt(final int col, final int row) {
		Object content;

		// The corner is blank, the diagonal shows "-", header cells show "x" plus their 1-based
		// position, and body cell (col, row) reads MPR entry (row - 1, col - 1), e.g. cell (3, 2)
		// reads entry (1, 2).
		if (col == 0 && row == 0) {
			content = "";
		} else if (col == row) {
			content = "-";
		} else {
			try {
				if (col == 0) {
					// Row and column headers. Content is the abbreviation of
					// each alternative.
					content = MPRContentProvider.alternativeAbbreviation(row);
				} else if (row == 0) {
					// Row and column headers same. Content is the abbreviation
					// of each alternative.
					content = MPRContentProvider.alternativeAbbreviation(col);
				} else {
					// Difference mode needs both MPRs; otherwise the single provider MPR is read.
					if (this.initialMPR != null && this.finalMPR != null) {
						// Content is the difference between MPR values.
						content = generateDifferenceValue(this.initialMPR.getValue(row - 1, col - 1),
								this.finalMPR.getValue(row - 1, col - 1));
					} else {
						content = generateValue(this.mpr.getValue(row - 1, col - 1));
					}
					// If the value is the result truncating an undefined value.
					if ("NaN".equals(content.toString())) {
						content = "";
					}
				}
			} catch (final Exception e) {
				// Any failure while reading or formatting, such as an absent MPR, leaves the cell
				// blank instead of breaking the paint.
				content = "";
			}
		}

		return content;
	}

	/**
	 * 0.25 gives "1/" + "4" = "1/4"; 0.3 gives 1/0.3 ≈ 3.333, so "1/3.33".
	 */
	private static String computeMultiplicativeString(final Float value) {
		return new StringBuilder("1/").append(truncateToTwoDecimals(1f / value)).toString();
	}

	/**
	 * Rounds with Math.round rather than truncating: 3.456 becomes 346 / 100 = 3.46, and a zero
	 * fraction is dropped, so 4.0 gives "4".
	 */
	private static String truncateToTwoDecimals(final Float value) {
		// Not the most efficient algorithm for truncate, but the most simple.
		String text = String.valueOf(value.isNaN() ? value : (Math.round(value * 100) / 100f));
		final int intNumber = Integer.parseInt(text.substring(0, text.indexOf('.')));
		final float decNumbert = Float.parseFloat(text.substring(text.indexOf('.')));

		if (Float.compare(decNumbert, 0) == 0) {
			text = Integer.toString(intNumber);
		}
		return text;
	}

	/**
	 * pos is the 1-based table index, so column 2 gives "x2".
	 */
	private static String alternativeAbbreviation(final int pos) {
		return new StringBuilder(ABBREVIATION_PREFIX).append(pos).toString();
	}

	private static String generateDifferenceValue(final Float initialValue, final Float finalValue) {
		// Both values are rounded first, so differences below two decimals count as equal.
		final Float init = Float.parseFloat(truncateToTwoDecimals(initialValue));
		final Float fin = Float.parseFloat(truncateToTwoDecimals(finalValue));
		final float dif = init - fin;

		// Each value is shown as the MPR table shows it, on separate lines joined by a down arrow.
		final String difference = new StringBuilder(MPRContentProvider.generateValue(initialValue)).append("\n▼\n")
				.append(MPRContentProvider.generateValue(finalValue)).toString();
		// -0 is the integer zero, so this holds when the rounded values are equal, e.g. 2.004 and
		// 2 both give 2 and the cell shows only "2"; 3 and 5 instead show "3", the arrow and "5"
		// on three lines.
		return -0 == dif ? MPRContentProvider.generateValue(finalValue) : difference;
	}

	/**
	 * Examples: 0.2 gives "1/5", 7 gives "7", 2.5 gives "2.5".
	 */
	private static String generateValue(final Float value) {
		// Below 1 as "1/" plus its reciprocal, otherwise rounded.
		return value < 1 ? computeMultiplicativeString(value) : truncateToTwoDecimals(value);
	}

	@Override
	public KTableCellEditor doGetCellEditor(final int col, final int row) {
		// Fixed cells get no editor, so in read-only mode no cell can be edited.
		if (this.isFixedCell(col, row)) {
			return null;
		} else {
			return new KTableCellEditorText();
		}
	}

	@Override
	public void doSetContentAt(final int col, final int row, final Object value) {
		String stringValue = null;
		Float cellValue;
		try {
			// Trimmed so " 3 " is accepted as "3".
			stringValue = ((String) value).trim();

			if (stringValue.isEmpty()) {
				// An empty entry becomes "NaN", which clears the entry and its reciprocal.
				stringValue = "NaN";
			}
			// Input that is neither "NaN" nor a match of the pattern is ignored without any
			// message.
			if ("NaN".equals(stringValue) || stringValue.matches(MPR_NUMBER_REGEX)) {

				if (stringValue.contains("/")) {
					final String[] array = stringValue.split("/");
					// "1/4" gives 1 / 4 = 0.25.
					cellValue = Float.parseFloat(array[0]) / Float.parseFloat(array[1]);
				} else {
					cellValue = Float.parseFloat(stringValue);
				}

				// Rejected values leave the MPR and the table untouched.
				if (this.validValue(cellValue)) {
					this.mpr.setValueSymmetrically(row - 1, col - 1, cellValue);
					this.parent.redraw();
				}
			}
		} catch (final NumberFormatException e) {
			return;
		}
	}

	/**
	 * Accepts NaN or any value above 0 up to and including 9: 9 passes, while 0, negatives and 9.5
	 * fail.
	 */
	private boolean validValue(final Float value) {
		return value.isNaN() || !(Float.compare(MINIMUM_VALUE, value) >= 0
				|| Float.compare(MAXIMUM_VALUE, value) <= 0 && Float.compare(MINIMUM_VALUE, value) != 0
						&& Float.compare(MAXIMUM_VALUE, value) != 0);
	}

	@Override
	public int doGetRowCount() {
		// One row per alternative plus the fixed rows, here the single header row declared below;
		// the composite sizes its visible area to match.
		return this.alternatives.size() + this.getFixedRowCount();
	}

	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}

	@Override
	public int doGetColumnCount() {
		return this.alternatives.size() + this.getFixedColumnCount();
	}

	@Override
	public int getFixedHeaderColumnCount() {
		return 1;
	}

	@Override
	public int getFixedSelectableRowCount() {
		return 0;
	}

	@Override
	public int getFixedSelectableColumnCount() {
		return 0;
	}

	public boolean isColumnResizable(int col) {
		return false;
	}

	public int getInitialFirstRowHeight() {
		return this.cellHeight;
	}

	public boolean isRowResizable(int row) {
		return false;
	}

	public int getRowHeightMinimum() {
		return this.cellHeight;
	}

	@Override
	public boolean isFixedCell(final int col, final int row) {
		// When editable, the diagonal, the lower triangle (column 0 included) and the header row
		// stay fixed, so only the upper triangle is editable: cell (3, 1) can be edited, cell (1,
		// 3) cannot.
		if (this.editable) {
			if (col <= row) {
				return true;
			}
			if (row < this.getFixedRowCount()) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isHeaderCell(final int col, final int row) {
		// Header status follows fixed status, so read-only mode treats every cell as a header.
		return this.isFixedCell(col, row);
	}

	@Override
	public KTableCellRenderer doGetCellRenderer(final int col, final int row) {

		final boolean selectedElementRenderer = this.selectedElement(col, row);

		if (this.isFixedCell(col, row)) {
			// Fixed cells inside the body use the in-table renderers, while header cells use the
			// header renderers.
			if (col >= this.getFixedColumnCount() && row >= this.getFixedRowCount()) {
				return selectedElementRenderer ? this.selectedFixedRenderersInTable : this.fixedRenderersInTable;
			}
			return selectedElementRenderer ? this.selectedFixedRenderer : this.fixedRenderer;
		} else {
			return selectedElementRenderer ? this.selectedTextRenderer : this.textRenderer;
		}
	}

	private boolean selectedElement(final int col, final int row) {
		// Highlights the whole row and column of the selected alternative, headers included: index
		// 1 marks column 2 and row 2.
		if (this.selectionIndex >= 0) {
			if (col - 1 == this.selectionIndex || row - 1 == this.selectionIndex) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Point doBelongsToCell(final int col, final int row) {
		// This does not make any sense.
		return null;
	}

	@Override
	public int getInitialColumnWidth(final int column) {
		return this.cellWidth;
	}

	@Override
	public int getInitialRowHeight(final int row) {
		return this.cellHeight;
	}

	@Override
	public String doGetTooltipAt(final int col, final int row) {
		String tooltip;
		if (col == 0 && row == 0) {
			tooltip = "";
		} else if (col < this.getFixedColumnCount()) {
			// Header tooltips show the full alternative name, shifted by one for the header.
			tooltip = this.alternatives.get(row - 1);
		} else if (row < this.getFixedRowCount()) {
			tooltip = this.alternatives.get(col - 1);
		} else if (this.initialMPR != null && this.finalMPR != null) {
			// The difference table sets no provider MPR: the tooltip repeats the difference shown.
			tooltip = this.doGetContentAt(col, row).toString();
		} else if (this.mpr.getValue(row - 1, col - 1) == null || this.mpr.getValue(row - 1, col - 1).isNaN()) {
			// An entry that was never set or was cleared has no value to show.
			tooltip = "";
		} else {
			// The choice uses the rounded value, so 0.999 rounds to 1 and shows "1", while 0.5
			// shows "1/2".
			final float v = Float.parseFloat(truncateToTwoDecimals(this.mpr.getValue(row - 1, col - 1)));
			if (v < 1) {
				tooltip = computeMultiplicativeString(this.mpr.getValue(row - 1, col - 1));
			} else {
				tooltip = truncateToTwoDecimals(this.mpr.getValue(row - 1, col - 1));
			}
		}
		return tooltip;
	}
}
