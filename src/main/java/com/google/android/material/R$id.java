/*
 * Holds 28 distinct int constants in a final class with no instances. Each field is a static final
 * int set from a literal, so it is a compile-time constant: javac copies the value into every
 * class that reads it. Changing a value here therefore does not reach already-compiled callers
 * until they are rebuilt.
 */
package com.google.android.material;

public final class R$id {
  public static final int OooO = 2131231644;
  
  public static final int OooO00o = 2131230851;
  
  public static final int OooO0O0 = 2131231008;
  
  public static final int OooO0OO = 2131231035;
  
  public static final int OooO0Oo = 2131231036;
  
  public static final int OooO0o = 2131231641;
  
  public static final int OooO0o0 = 2131231639;
  
  public static final int OooO0oO = 2131231642;
  
  public static final int OooO0oo = 2131231643;
  
  public static final int OooOO0 = 2131231648;
  
  public static final int OooOO0O = 2131231649;
  
  public static final int OooOO0o = 2131231650;
  
  /**
   * Declaration order does not follow value order: this field is one above the next field's value,
   * so no code may assume the fields ascend.
   */
  public static final int OooOOO = 2131231652;
  
  public static final int OooOOO0 = 2131231651;
  
  public static final int OooOOOO = 2131231655;
  
  public static final int OooOOOo = 2131231657;
  
  public static final int OooOOo = 2131231661;
  
  public static final int OooOOo0 = 2131231658;
  
  public static final int OooOOoo = 2131231663;
  
  public static final int OooOo = 2131231817;
  
  public static final int OooOo0 = 2131231665;
  
  public static final int OooOo00 = 2131231664;
  
  public static final int OooOo0O = 2131231666;
  
  public static final int OooOo0o = 2131231667;
  
  public static final int OooOoO = 2131231871;
  
  public static final int OooOoO0 = 2131231818;
  
  public static final int OooOoOO = 2131231872;
  
  public static final int OooOoo0 = 2131231873;
  
  /**
   * The private constructor means no instance can be created.
   */
  private R$id() {}
}
