package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;

/**
 * The IconDefinition class is responsible for defining an icon by providing the name of the icon, the
 * definingClass and an optional {@link PActionIconModifier}.
 */
public class IconDefinition {

    /**
     * Name of the icon
     */
    private final String iconName;
    /**
     * The defining class against which the icon is loaded.
     */
    private final Class<?> definingClass;
    /**
     * A modifier for the icon. Can be null.
     */
    private final PActionIconModifier modifier;

    public IconDefinition(String iconName, Class<?> definingClass) {
        this(iconName, definingClass, null);
    }

    public IconDefinition(String iconName, Class<?> definingClass, PActionIconModifier modifier) {
        this.iconName = iconName;
        this.definingClass = definingClass;
        this.modifier = modifier;
    }

    /**
     * Returns null only when both name and class are null; if just one is given, an instance is
     * still built with the other left null.
     */
    public static IconDefinition createInstance(String iconName, Class<?> definingClass) {
        if (iconName != null || definingClass != null) {
            return new IconDefinition(iconName, definingClass);
        }
        return null;
    }

    /**
     * Loads through the default icon factory and never applies the modifier; only loadActionIcon
     * passes it on.
     */
    public PIcon loadIcon() {
        return IAIconFactory.DEFAULT_FACTORY.loadIcon(definingClass, iconName);
    }

    /**
     * Passes the modifier, which may be null when the two-argument constructor was used.
     */
    public PActionIcon loadActionIcon() {
        return PActionIconFactory.getInstance().loadIcon(definingClass, iconName, modifier);
    }
}
