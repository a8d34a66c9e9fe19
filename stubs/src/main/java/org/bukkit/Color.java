// Stand-in for Paper's API (stubs/): a colour with alpha.
package org.bukkit;

public final class Color {

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        for (int part : new int[] {alpha, red, green, blue}) {
            if (part < 0 || part > 255) {
                throw new IllegalArgumentException("Colour part out of 0..255: " + part);
            }
        }
        return new Color(alpha << 24 | red << 16 | green << 8 | blue);
    }

    public int asARGB() { return argb; }

    @Override
    public String toString() {
        // Gives #AARRGGBB in upper-case hex, unlike Bukkit's Color, whose text begins "Color:[".
        return String.format("#%08X", argb);
    }
}
