package app.resources;

import android.content.res.ColorStateList;
import android.content.res.Configuration;

/**
 * A cached color state list with the configuration it was loaded under.
 */
public final class ColorListEntry {
    public final ColorStateList colorStateList;
    public final Configuration configuration;

    public ColorListEntry(ColorStateList colorStateList, Configuration configuration) {
        this.colorStateList = colorStateList;
        this.configuration = configuration;
    }
}
