package brilato.mpr;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A multiplicative preference relation: a square table of pairwise judgements over n alternatives,
 * where the entry at (col, row) is the reciprocal of the entry at (row, col). An entry that was
 * never set is null.
 */
public class MPR {

	private final Float[][] values;

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public MPR(int numberOfAlternatives) {
		// Every entry starts null; a diagonal cell that is set ends up as 1/value, because both
		// writes below land on the same cell.
		values = new Float[numberOfAlternatives][numberOfAlternatives];
	}

	public int getNumberOfAlternatives() {
		return values.length;
	}

	public Float getValue(int row, int col) {
		return values[row][col];
	}

	/**
	 * Stores the value at (row, col) and its reciprocal at (col, row), then tells the listeners;
	 * the change is fired on every set, even of an equal value.
	 */
	public void setValueSymmetrically(int row, int col, Float value) {
		values[row][col] = value;
		// A NaN value, which the editors store for a cleared cell, gives NaN here too; a value of
		// 0 gives Infinity.
		values[col][row] = 1f / value;
		// A null old value is what keeps PropertyChangeSupport from dropping a set of an equal
		// value.
		propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "value", null, value));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
