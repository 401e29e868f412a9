package pl.droidsonroids.gif;

// Styleable attribute id arrays and their index constants.
public final class i_2{
    public static final int c = 0;
    /**
     * Index constants c and d address positions within these two-element id arrays.
     */
    public static final int[] a = new int[]{ 2130969064, 2130969121 };
    public static final int d = 1;
    public static final int[] b = new int[]{ 2130969061, 2130969257 };
}
