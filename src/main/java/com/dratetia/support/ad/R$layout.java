/*
 * Holds integer layout identifier constants that are read statically; like the sibling identifier
 * class, it has no state or behavior.
 */
package com.dratetia.support.ad;

public final class R$layout {

    public final static int layoutId01 = 2131427414;
    public final static int layoutId02 = 2131427368;
    public final static int layoutId03 = 2131427369;
    public final static int layoutId04 = 2131427370;
    public final static int layoutId05 = 2131427375;
    public final static int layoutId06 = 2131427377;
    public final static int layoutId07 = 2131427376;
    public final static int layoutId08 = 2131427378;
    public final static int layoutId09 = 2131427413;
    public final static int layoutId10 = 2131427415;
    public final static int layoutId11 = 2131427416;
    public final static int layoutId12 = 2131427417;
    public final static int layoutId13 = 2131427418;

    /**
     * The private constructor blocks instances. Each constant is a compile-time literal inlined
     * into its callers, so editing a value requires recompiling them.
     */
    private R$layout() {
    }

}
