package brilato.mpr.gui.l10n;

/**
 * Holds one string per message key, filled by the translation service from
 * OSGI-INF/l10n/bundle.properties where the class is injected with @Translation.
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
     * In these names, _x_ stands for the {0} that the message is formatted with.
     */
    public String preferences_x_clear_fail;
    public String preferences_x_flush_fail;
}
