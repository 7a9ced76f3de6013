package brilato.mpr.gui.icons;

/**
 * Holds one string per icon, the path of its image in this bundle, filled by the translation
 * service from OSGI-INF/l10n/bundle.properties where the class is injected with @Translation.
 */
public class Icons {
    public String dice;

    public String modify_preferences;
}
