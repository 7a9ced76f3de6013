/*
 * Tests the MPR model alone under plain JUnit, outside the OSGi runner.
 */
package brilato.mpr.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import brilato.mpr.MPR;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MPRTest {

	@Test
	public void storesTheReciprocalAndTellsEverySet() {
		MPR mpr = new MPR(3);
		List<PropertyChangeEvent> changes = new ArrayList<>();
		mpr.addPropertyChangeListener(changes::add);
		assertNull(mpr.getValue(1, 2));

		mpr.setValueSymmetrically(2, 1, 0.25f);
		// The repeated equal value still fires, because the event's old value is null and
		// PropertyChangeSupport drops an event only when old and new values are both non-null and
		// equal.
		mpr.setValueSymmetrically(2, 1, 0.25f);
		assertEquals(0.25f, mpr.getValue(2, 1), 0);
		assertEquals(4f, mpr.getValue(1, 2), 0);
		assertNull(mpr.getValue(0, 1));
		assertEquals(2, changes.size());
	}
}
