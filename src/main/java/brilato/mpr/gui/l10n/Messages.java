package brilato.mpr.gui.l10n;

/**
 * Holds one string per message key, one field each, all public and unset here, so each field reads
 * null until assigned.
 */
public class Messages {
    public String configure_mpr;
    public String configure_mpr_description;
    public String font;
    public String font_mpr;
    public String button_ok;
    public String button_cancel;
    public String button_apply;
    public String button_restore;
    public String random_mpr_function;
    public String complete_mpr_function;
    public String aggregate_mpr_function;

    public String command_executed;
    /**
     * Names with _x_ suggest a placeholder is filled when the message is formatted.
     */
    public String preferences_x_clear_fail;
    public String preferences_x_flush_fail;
}
