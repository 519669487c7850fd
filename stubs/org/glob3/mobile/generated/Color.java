// Stand-in (not the real library) for glob3 mobile (G3M): an RGBA colour, with the named colours the app asks for.
package org.glob3.mobile.generated;

/**
 * Holds an immutable RGBA colour with components from 0 to 1, made from given values, from fixed
 * presets, or from an Android colour string whose 0-255 channels are divided by 255.
 */
public class Color {

    public final float _red;
    public final float _green;
    public final float _blue;
    public final float _alpha;

    private Color(float red, float green, float blue, float alpha) {
        _red = red;
        _green = green;
        _blue = blue;
        _alpha = alpha;
    }

    public static Color newFromRGBA(float red, float green, float blue, float alpha) {
        return new Color(red, green, blue, alpha);
    }

    // "#AARRGGBB" (or "#RRGGBB"), components 0-1.
    public static Color parseFootPrintColor(String colore) {
        int c = android.graphics.Color.parseColor(colore);
        return new Color(android.graphics.Color.red(c) / 255f, android.graphics.Color.green(c) / 255f,
                android.graphics.Color.blue(c) / 255f, android.graphics.Color.alpha(c) / 255f);
    }

    public static Color white() {
        return new Color(1, 1, 1, 1);
    }

    public static Color black() {
        return new Color(0, 0, 0, 1);
    }

    public static Color red() {
        return new Color(1, 0, 0, 1);
    }

    public static Color green() {
        return new Color(0, 1, 0, 1);
    }

    public static Color yellow() {
        return new Color(1, 1, 0, 1);
    }

    public static Color yellowScuro() {
        return new Color(0.8f, 0.7f, 0, 1);
    }

    public static Color cyan() {
        return new Color(0, 1, 1, 1);
    }

    public static Color blueChiaro() {
        return new Color(0.5f, 0.7f, 1, 1);
    }

    public static Color magenta() {
        return new Color(1, 0, 1, 1);
    }

    public static Color orange() {
        return new Color(1, 0.65f, 0, 1);
    }

    public static Color verdePetrolio() {
        return new Color(0, 0.5f, 0.5f, 1);
    }
}
