package brilato.gdmp.service;

/**
 * Stand-in for the host program's selection: the id of the selected structure, which is the
 * package of the structure's model class ("brilato.mpr" for an MPR).
 */
public class GDMPSelection {

	private final String structure;

	public GDMPSelection(Object structure) {
		this.structure = structure.getClass().getPackageName();
	}

	public String getStructure() {
		return structure;
	}
}
