package unnamed;

/**
 * Fixed-point trigonometric and helper functions.
 *
 * Angles are given in millionths of a degree:
 *   - cosine(360000000) == cosine(0)
 *   - sine(90000000)  == cosine(0)
 *
 * Sine and cosine values returned lie in [-100000000 .. 100000000],
 * standing for [-1.0 .. 1.0].
 */
public final class TrigMath {

  // CONSTANTS

  // Tangents of each degree (0 to 89) times 100000, ended by 2147483647
  private static final int BREAKPOINTS[] = {
    0, 1745, 3492, 5240, 6992, 8748, 10510, 12278, 14054, 15838, 17632, 19438, 21255,
    23086, 24932, 26794, 28674, 30573, 32491, 34432, 36397, 38386, 40402, 42447,
    44522, 46630, 48773, 50952, 53170, 55430, 57735, 60086, 62486, 64940,
    67450, 70020, 72654, 75355, 78128, 80978, 83909, 86928, 90040, 93251,
    96568, 99999, 103553, 107236, 111061, 115036, 119175, 123489, 127994,
    132704, 137638, 142814, 148256, 153986, 160033, 166427, 173205, 180404, 188072,
    196261, 205030, 214450, 224603, 235585, 247508, 260508, 274747, 290421, 307768,
    327085, 348741, 373205, 401078, 433147, 470463, 514455, 567128, 631375, 711536,
    814434, 951436, 1143005, 1430066, 1908113, 2863625, 5728996, 2147483647, 2147483647
  };

  // TRIGONOMETRIC FUNCTIONS

  /**
   * Fixed-point cosine, by a Taylor series in x².
   *
   * @param angle angle in millionths of a degree.
   * @return the cosine times 100000000, from -100000000 to 100000000.
   */
  public static int cosine(int angle) {
    // Brings any int angle into one turn; at most 6 passes, since |int| < 6 × 360000000.
    final int FULL_CIRCLE = 360000000;
    final int ONE = 100000000;

    // Brings the angle into 0 ≤ angle < 360000000
    while(angle < 0) angle += FULL_CIRCLE;
    while(angle >= FULL_CIRCLE) angle -= FULL_CIRCLE;

    // Finds the quadrant and folds the angle into the first quadrant
    int quad = 0;
    // Quadrants 3 and 0 keep the sign of the cosine, quadrants 1 and 2 flip it at the end. For
    // example 120000000 (120°) folds to 60000000 and gives -50000000.
    if(angle >= 270000000) {
      quad = 3; angle = FULL_CIRCLE - angle;
    }
    else if(angle >= 180000000) {
      quad = 2; angle = angle - 180000000;
    }
    else if(angle >= 90000000) {
      quad = 1; angle = 180000000 - angle;
    }

    // Converts to radians in scale 2^30 (pi/180 * 2^30 / 10^6 ~= 18.740330)
    long x = angle * 18740330L / 1000000L;
    // Example: 90000000 (90°) gives x = 1686629700, which is pi/2 × 2^30; x2 keeps scale 2^30.
    long x2 = (x * x) >> 30;

    // Taylor series in x², evaluated by Horner's method
    long numer = (((((((((((601731551L * x2 >> 37) - 620535662L) * x2 >> 36) + 872628276L) * x2 >> 36)
        - 763549741L) * x2 >> 35) + 715827882L) * x2 >> 34) - 536870912L) * x2 >> 30) + 1073741824L;

    // In the series above, 1073741824 is 1.0 and 536870912 is 1/2 in scale 2^30. This line
    // rescales to 10^8, so 1073741824 becomes 100000000.
    numer = numer * ONE >> 30;
    if(quad == 2 || quad == 1) numer = -numer;

    return (int)numer;
  }

  /**
   * Fixed-point sine: cosine() of the angle shifted by -90 degrees.
   *
   * @param angle angle in millionths of a degree.
   * @return the sine times 100000000, from -100000000 to 100000000.
   */
  public static int sine(int angle) {
    final int FULL_CIRCLE = 360000000;
    // cos(a - 90°) = sin(a), so sine(90000000) = cosine(0) = 100000000.
    angle -= FULL_CIRCLE / 4;
    return cosine(angle);
  }

  // BREAKPOINT SEARCH (FAST TABLE LOOKUP)

  /**
   * Binary search in the table 'BREAKPOINTS'.
   *
   * @param value a tangent times 100000; may be negative.
   * @return the index in BREAKPOINTS (in degrees), with the sign of value.
   */
  public static int findBreakIndex(int value) {
    // Keeps the sign and works on the absolute value
    int signal = 0;
    // Returns the whole degree d with BREAKPOINTS[d] ≤ value < BREAKPOINTS[d + 1]: 50000 gives 26,
    // and -50000 gives -26.
    if(value < 0) {
      signal = 1; value = -value;
    }
    // The bounds
    int left = 0;
    // With 92 entries the search starts at 45. middle stays below right, so middle + 1 never
    // passes the last index; the two 2147483647 entries let any value from 5728996 up land on 89.
    int middle = (left + (BREAKPOINTS.length - 1) + 0) >> 1;
    int right = BREAKPOINTS.length - 1;

    while(left < right) {
      // The value equals the point after the middle one
      if(value == BREAKPOINTS[middle + 1])
        return (signal != 0) ? -(middle + 1) : (middle + 1);
      // Above the middle point + 1: it is in the right half
      if(value > BREAKPOINTS[middle + 1])
        // The middle point becomes the lower bound
        left = middle + 1;
      else
        // The middle point becomes the upper bound
        right = middle;
      middle = ((left + right) >> 1);
    }
    return (signal != 0) ? -middle : middle;
  }

  // FIXED-POINT ARCTANGENT

  /**
   * Fixed-point arctangent.
   *
   * @param toTest a tangent times 1000000.
   * @return the angle in microradians, from -1570796 to 1570796.
   */
  public static int arctan(int toTest) {
    // The input is in scale 10^6 and the output in microradians, not the millionths of a degree
    // used by cosine and sine.
    final int ONE = 1000000;

    int septima = 0;
    int jump = 0;
    int invert = 0;

    long test = toTest;
    if(test < 0) {
      test = -test;
      invert = 1;
    }

    // Above 1, uses the inverse and complements the angle at the end
    if(test > ONE) {
      // Uses 1/t for t above 1: 2000000 becomes 500000, and the result is completed at the end as
      // pi/2 - atan(0.5), which comes to about 1107148.
      test = 1000000000000L / test;
      jump = 1;
    }

    // Reduces the argument in steps of 30 degrees: tan(a - 30) = (t * sqrt(3) - 1) / (t + sqrt(3))
    while(test > 261799) {
      // Each pass removes 30 degrees and counts it; the loop below adds back 523598 (pi/6 in
      // microradians) for each one.
      septima++;
      long step = 1000000000000L / (test + 1732050);
      test = ((test * 1732050) / ONE - ONE) * step / ONE;
    }

    // Rational approximation in the reduced interval
    long x2 = (test * test) / ONE;
    test = ((559137000000L / (x2 + 1408781) +
       603105 - ((x2 * 51604) / ONE)) * test / ONE);
    // Adds pi/6 for each reduction step
    while(septima-- > 0) {
      test += 523598;
    }
    // Complements to pi/2 where the inverse was used
    if(jump != 0) {
      test = (1570796 - test);
    }
    // Restores the sign of the input
    if(invert != 0) {
      test = -test;
    }

    return (int)(test);
  }

  // SQUARE ROOT

  /**
   * Square root of a long (64 bits).
   *
   * @param toTest the value whose root is taken.
   * @return the rounded root of toTest
   */
  public static int isqrtLong(long toTest) {
    long basis;
    long square = 0L;
    // Digit-by-digit root that starts at 4^31. A negative input never passes the comparison and
    // gives 0.
    long bit = 1L << 62;
    do {
      if((basis = square + bit) <= toTest) {
          toTest -= basis;
          square = basis + bit;
      }
      square = square >>> 1;
      // Two bits down per iteration
    } while((bit >>= 2) != 0);
    // Rounds to nearest: the remainder exceeds the root only when the value is past r² + r. 10
    // gives 3, 13 gives 4.
    if(toTest > square) square++;
    return (int)square;
  }

  /**
   * Square root of an int.
   *
   * @param toTest the value whose root is taken.
   * @return the rounded root of toTest
   */
  public static int isqrtInt(int toTest) {
    int basis;
    int square = 0;
    // Same method in int, starting at 4^15; a negative input gives 0.
    int bit = 1 << 30;
    do {
      if((basis = square + bit) <= toTest) {
          toTest -= basis;
          square = basis + bit;
      }
      square = square >>> 1;
      // Two bits down per iteration
    } while((bit >>= 2) != 0);
    if(toTest > square) square++;
    return square;
  }

  // POWER OF TEN

  /**
   * Returns 10^exponent.
   *
   * @param arbitrary not used.
   * @param exponent the exponent, from 0.
   */
  public static int pow10(int arbitrary, int exponent) {
    // arbitrary is ignored. Results fit in int only up to exponent 9.
    if(exponent == 0) return 1;
    if(exponent == 1) return 10;
    int result = 10;
    for(int i = 1; i < exponent; i++) result *= 10;
    return result;
  }

  // THE EXPONENTIAL

  /**
   * Fixed-point e^x, by a Taylor series of 14 terms.
   *
   * @param value the exponent, fixed point (10^6).
   * @return e raised to the power "value", also in scale 10^6.
   */
  public static int exp(int value) {
    long k = value;
    long acc = 1L;
    long den = 1L;
    long m = 1000000L;

    // Each term is value^n / n!. acc is brought back to scale 10^6 after each step, and 14! still
    // fits in a long.
    for(int n = 1; n < 15; n++) {
      acc *= k;
      den *= n;
      long term = acc / den;
      // From n = 2 on, acc is in scale 10^12 before the division. For value 1000000 the sum is
      // about 2718281.
      if(n > 1) {
        term /= 1000000L;
        acc /= 1000000L;
      }
      m += term;
    }
    return (int)m;
  }

  // THE OTHER TRIGONOMETRIC FUNCTIONS

  /**
   * Fixed-point tangent: sine(value) / cosine(value) of this class.
   *
   * @param value angle in millionths of a degree.
   * @return the tangent times 100000000.
   */
  public static int tan(int value) {
    long s, c;
    s = (long)sine(value);
    c = (long)cosine(value);
    // The 10^8 scales of sine and cosine cancel, so the factor 100000000 puts the result back in
    // scale 10^8.
    return (int)((s * 100000000L) / c);
  }

  /**
   * Fixed-point natural logarithm, in scale 10000.
   */
  public static int logScaled(int value) {
    // The input is in scale 10000 as well (1.0 = 10000) and must be positive. value = -10000 makes
    // the division below by zero.
    final int SIZE = 10000;

    // Ln approximated by a series
    // x = (m - 1) / (m + 1);
    // ln(m) = 2 * (x + pow(3)x / 3 + pow(5)x / 5 + pow(7)x / 7)
    int x = (value - SIZE) * SIZE / (value + SIZE);
    int x2 = (x * x) / SIZE;
    int b = SIZE;
    int denominator = 1;

    int poly;
    poly = 0;

    // Example value 20000 (2.0): x = 3333 and x2 = 1110, the terms come to 3333 + 123 + 8 + 0 =
    // 3464, and the result is 6928 (ln 2 ≈ 0.6931).
    do {
      poly += (x * b) / denominator / SIZE;
      b = (b * x2) / SIZE;
    }
    while((denominator += 2) <= 7);

    poly = poly * 2;

    return poly;
  }
}
