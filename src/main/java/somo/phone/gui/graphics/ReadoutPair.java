/*
 * Holds two bitmap fonts loaded from the given resource paths, one for values and one for units.
 * The paths are kept so that release can evict those fonts again. resetReadouts lays out "00" and
 * "mph".
 */
package somo.phone.gui.graphics;

import unnamed.BitmapFont;

public final class ReadoutPair {

    public final BitmapFont valueField;
    public final BitmapFont unitField;
    private final String valueText;
    private final String unitText;
    
    public ReadoutPair(String value, String unit) {
        this.valueText = value;
        this.unitText = unit;
        this.valueField = BitmapFont.forResource(value);
        this.unitField = BitmapFont.forResource(unit);
    }

    public final void resetReadouts() {
        valueField.layout("00");
        unitField.layout("mph");
    }

    public final void release() {
        BitmapFont.evict(valueText);
        BitmapFont.evict(unitText);
    }
}
