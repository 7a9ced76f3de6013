package brilato.ase.service;

import java.util.Map;

/**
 * Stand-in for the host program's ASE service: only the functions that it knows, by name.
 */
public interface IASEService {

	Map<String, ASEFunction> getFunctions();
}
