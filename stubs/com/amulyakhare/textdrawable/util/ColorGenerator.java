/*
 * Stand-in for the TextDrawable library's colour picker (com.amulyakhare.textdrawable.util), which
 * no package registry serves here. MATERIAL.getColor(key) picks one colour of a fixed palette by
 * the key's hash, so the same key always gets the same colour.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffc62828, 0xffad1457, 0xff6a1b9a, 0xff283593, 0xff1565c0,
            0xff00838f, 0xff2e7d32, 0xff9e9d24, 0xffef6c00, 0xff4e342e
    });

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.floorMod(key.hashCode(), colors.length)];
    }
}
