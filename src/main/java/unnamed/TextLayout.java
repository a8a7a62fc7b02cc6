package unnamed;

public final class TextLayout {
   // Reads a decimal number from text[start..length) as a whole number with the given count of decimals ("32.5", 6 -> 32500000).
   public static int parse(char[] text, short length, int start, int decimals) {
      int pos = start;
      boolean negative = false;
      if (pos < length && (text[pos] == '-' || text[pos] == '+')) {
         negative = text[pos] == '-';
         ++pos;
      }

      int value = 0;

      while(pos < length && text[pos] >= '0' && text[pos] <= '9') {
         value = value * 10 + (text[pos++] - '0');
      }

      if (pos < length && text[pos] == '.') {
         ++pos;
      }

      for(int i = 0; i < decimals; ++i) {
         value *= 10;
         if (pos < length && text[pos] >= '0' && text[pos] <= '9') {
            value += text[pos++] - '0';
         }
      }

      return negative ? -value : value;
   }
}
