/*
 * Holds integer identifier constants that other code reads statically; the class carries values
 * only and has no state or behavior.
 */
package com.dratetia.support.ad;

/**
 * Each field is a public static final int set from a literal, so the Java compiler inlines the
 * value into every class that reads it, and changing a value here means recompiling all of its
 * users.
 */
public final class R$id {

    /**
     * The values do not rise with the numeric suffix: resourceId02 is smaller than resourceId01.
     * Code must not assume the suffix reflects the order of the values.
     */
    public final static int resourceId01 = 2131230878;
    public final static int resourceId02 = 2131230792;
    public final static int resourceId03 = 2131230797;
    public final static int resourceId04 = 2131230798;
    public final static int resourceId05 = 2131230799;
    public final static int resourceId06 = 2131230813;
    public final static int resourceId07 = 2131230811;
    public final static int resourceId08 = 2131230816;
    public final static int resourceId09 = 2131230877;
    public final static int resourceId10 = 2131230879;
    public final static int resourceId11 = 2131230880;
    public final static int resourceId12 = 2131230881;
    public final static int resourceId13 = 2131230885;
    public final static int resourceId14 = 2131230884;
    public final static int resourceId15 = 2131230886;
    public final static int resourceId16 = 2131230887;
    public final static int resourceId17 = 2131230899;
    public final static int resourceId18 = 2131230888;
    public final static int resourceId19 = 2131230901;
    public final static int resourceId20 = 2131230908;
    public final static int resourceId21 = 2131230903;
    public final static int resourceId22 = 2131230902;
    public final static int resourceId23 = 2131230904;
    public final static int resourceId24 = 2131230907;
    public final static int resourceId25 = 2131231020;
    public final static int resourceId26 = 2131230924;
    public final static int resourceId27 = 2131231145;
    public final static int resourceId28 = 2131231195;
    public final static int resourceId29 = 2131231179;
    public final static int resourceId30 = 2131231621;
    public final static int resourceId31 = 2131231924;
    public final static int resourceId32 = 2131231976;
    public final static int resourceId33 = 2131231966;
    public final static int resourceId34 = 2131231967;
    public final static int resourceId35 = 2131231975;
    public final static int resourceId36 = 2131231978;

    /**
     * The private constructor keeps the class from being instantiated, so its members are reached
     * only through static references.
     */
    private R$id() {
    }
}
