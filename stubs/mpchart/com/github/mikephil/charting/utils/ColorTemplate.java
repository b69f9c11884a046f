// Stand-in for the MPAndroidChart library (v3.1 API): ready-made colour lists (plain ARGB values chosen for this stand-in).
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] LIBERTY_COLORS = {0xFFD0E8E4, 0xFFA0CCC4, 0xFF7CB4B0, 0xFF5E9C9A, 0xFF447E80};
    public static final int[] JOYFUL_COLORS = {0xFFE0507A, 0xFFF49A4C, 0xFFF6D65A, 0xFF6CC070, 0xFF3E9EDB};
    public static final int[] PASTEL_COLORS = {0xFFB8A4D8, 0xFFF4B6C2, 0xFFB6E2C8, 0xFFF8E2A6, 0xFFA6CCEC};
    public static final int[] COLORFUL_COLORS = {0xFFC0392B, 0xFFE67E22, 0xFFF1C40F, 0xFF27AE60, 0xFF2980B9};
    public static final int[] VORDIPLOM_COLORS = {0xFFC8F0B0, 0xFFFFF4A0, 0xFFFFD09A, 0xFFA8DCF4, 0xFFFFA8A8};
    public static final int[] MATERIAL_COLORS = {0xFF2ECC71, 0xFFF1C40F, 0xFFE74C3C, 0xFF3498DB};
}
