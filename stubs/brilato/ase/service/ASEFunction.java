package brilato.ase.service;

/**
 * Stand-in for the host program's description of a function: its name and its category.
 */
public class ASEFunction {

	private final String name;
	private final String category;

	public ASEFunction(String name, String category) {
		this.name = name;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}
}
