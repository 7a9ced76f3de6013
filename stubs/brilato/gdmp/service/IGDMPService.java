package brilato.gdmp.service;

/**
 * Stand-in for the host program's GDMP service: only the current selection, which the host hands
 * in.
 */
public interface IGDMPService {

	/**
	 * @return what the user selected last, or null when nothing is selected
	 */
	GDMPSelection getSelection();
}
