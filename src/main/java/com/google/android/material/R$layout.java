/*
 * Holds 13 distinct int constants in a final class that has no instances. The values are
 * compile-time constants, so they are copied into compiled callers, and an edit here needs those
 * callers rebuilt.
 */
package com.google.android.material;

public final class R$layout {
  public static final int OooO = 2131427643;
  
  public static final int OooO00o = 2131427492;
  
  public static final int OooO0O0 = 2131427493;
  
  public static final int OooO0OO = 2131427494;
  
  public static final int OooO0Oo = 2131427634;
  
  public static final int OooO0o = 2131427637;
  
  public static final int OooO0o0 = 2131427635;
  
  public static final int OooO0oO = 2131427639;
  
  public static final int OooO0oo = 2131427642;
  
  public static final int OooOO0 = 2131427647;
  
  public static final int OooOO0O = 2131427648;
  
  public static final int OooOO0o = 2131427654;
  
  public static final int OooOOO0 = 2131427655;
  
  /**
   * The private constructor means no instance exists, so the fields are only read statically.
   */
  private R$layout() {}
}
