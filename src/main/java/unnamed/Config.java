/*
 * Holds tuning values for the package as static int and boolean fields with starting values and no
 * logic. None of the fields is final, so any class in the package can assign a new value, and
 * every later read sees it.
 */
package unnamed;

final class Config {

  /**
   * Non-final statics are read from the field at each use instead of being folded into callers as
   * compile-time constants, so reassigning one at run time changes behaviour without recompiling
   * the classes that read it.
   */
  static int MIN_STEP            = 2;
  static int STEP_B              = 20;
  static int STEP_C              = 60;

  static int STEP_D              = 35;
  static int STEP_E              = 20;
  static int STEP_F              = 5;
  static int STEP_G              = 70;
  static int STEP_H              = 290;
  static int STEP_I              = 45;
  static int STEP_J              = 10;

  /**
   * flagA starts false and flagB true; like flagC, both are plain mutable booleans rather than
   * constants.
   */
  static boolean flagA           = false;
  static boolean flagB           = true;

  static int STEP_K              = 2;
  static int STEP_L              = 20;

  static int STEP_M              = 120;
  static int STEP_N              = 80;
  static int STEP_O              = 80;
  static int STEP_P              = 50;

  static int STEP_Q              = 200;
  static int STEP_R              = 160;

  static int STEP_S              = 75;
  static int STEP_T              = 40;
  static int STEP_U              = 40;
  static int STEP_V              = 20;

  static int TIMEOUT_W           = 7000;
  static int TIMEOUT_X           = 7000;
  static int TIMEOUT_Y           = 6000;
  static int TIMEOUT_Z           = 7000;
  static int TIMEOUT_A           = 6500;

  static int LIMIT_B             = 2000;
  static int COUNT_C             = 3;
  static int SIZE_D              = 250;
  static int SIZE_E              = 150;
  static int SIZE_F              = 100;
  static int SIZE_G              = 130;
  static int STEP_H2             = 20;

  static boolean flagC           = false;

  static int LIMIT_I             = 20000;

  static int STEP_J2             = 45;
  static int STEP_K2             = 20;
  static int STEP_L2             = 40;
  static int STEP_M2             = 50;
  static int STEP_N2             = 60;
  static int STEP_O2             = 60;

  static int LIMIT_P             = 400;

  /* route instruction encoder: look-ahead lengths (m) and limits by road class, link widths */
  static int MAX_LENGTH_ROAD_TYPE_5 = 45;
  static int MAX_LENGTH_1        = 20;
  static int MAX_LENGTH_2        = 40;
  static int MAX_LENGTH_3        = 50;
  static int MAX_LENGTH_4        = 60;
  static int MAX_LENGTH_5        = 60;

  static int LIMIT_ROAD_TYPE_5   = 50;
  static int LIMIT_1             = 50;
  static int LIMIT_2             = 80;
  static int LIMIT_3             = 80;
  static int LIMIT_4             = 120;
  static int LIMIT_5             = 160;

  static int WIDTH_WIDE          = 75;
  static int WIDTH_MEDIUM        = 40;
  static int WIDTH_NARROW        = 20;
  /**
   * WIDTH_RAMP starts equal to WIDTH_NARROW (20) but is a field of its own, so tuning one leaves
   * the other unchanged.
   */
  static int WIDTH_RAMP          = 20;
}
