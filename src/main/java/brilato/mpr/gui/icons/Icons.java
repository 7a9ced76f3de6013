package brilato.mpr.gui.icons;

/**
 * Holds one string per icon, one field each; the shown code sets none, so every field stays null
 * until assigned.
 */
public class Icons {
    public String dice;

    public String modify_preferences;
}
