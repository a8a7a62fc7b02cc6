package unnamed;

/**
 * Biblioteca de funções trigonométricas e auxiliares em fixed point.
 *
 * Ângulos são expressos em milionésimos de grau:
 *   - cosine(360000000) == cosine(0)
 *   - sine(90000000)  == cosine(0)
 *
 * Valores de seno/cosseno retornados estão na faixa: [-100000000 .. 100000000],
 * representando: [-1.0 .. 1.0].
 */
public final class TrigMath {

  // CONSTANTES

  // Tangentes de cada grau (0 a 89) multiplicadas por 100000, terminadas por 2147483647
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

  // FUNÇÕES DE MATEMÁTICA "TRIGONOMÉTRICA"

  /**
   * Cosseno fixed point, calculado por série de Taylor em x².
   *
   * @param angle ângulo em milionésimos de grau.
   * @return valor do cosseno multiplicado por 100000000, de -100000000 à 100000000.
   */
  public static int cosine(int angle) {
    final int MICROGRAUS = 360000000;
    final int UNITARIO = 100000000;

    // Corrige para intervalo 0 ≤ angle < 360000000
    while(angle < 0) angle += MICROGRAUS;
    while(angle >= MICROGRAUS) angle -= MICROGRAUS;

    // Calcula o quadrante, e altera o ângulo para refletir apenas o primeiro quadrante
    int quad = 0;
    if(angle >= 270000000) {
      quad = 3; angle = MICROGRAUS - angle;
    }
    else if(angle >= 180000000) {
      quad = 2; angle = angle - 180000000;
    }
    else if(angle >= 90000000) {
      quad = 1; angle = 180000000 - angle;
    }

    // Converte para radianos em escala 2^30 (pi/180 * 2^30 / 10^6 ~= 18.740330)
    long x = angle * 18740330L / 1000000L;
    long x2 = (x * x) >> 30;

    // Série de Taylor em x², avaliada pelo método de Horner
    long numer = (((((((((((601731551L * x2 >> 37) - 620535662L) * x2 >> 36) + 872628276L) * x2 >> 36)
        - 763549741L) * x2 >> 35) + 715827882L) * x2 >> 34) - 536870912L) * x2 >> 30) + 1073741824L;

    numer = numer * UNITARIO >> 30;
    if(quad == 2 || quad == 1) numer = -numer;

    return (int)numer;
  }

  /**
   * Seno fixed point, obtido de cosine() com o ângulo deslocado de -90 graus.
   *
   * @param angle ângulo em milionésimos de grau.
   * @return valor do seno multiplicado por 100000000, de -100000000 à 100000000.
   */
  public static int sine(int angle) {
    final int MICROGRAUS = 360000000;
    angle -= MICROGRAUS / 4;
    return cosine(angle);
  }

  // BREAKPOINT SEARCH (BUSCA RÁPIDA EM TABELA)

  /**
   * Busca binária na tabela 'BREAKPOINTS'.
   *
   * @param value tangente multiplicada por 100000; pode ser negativa.
   * @return índice na tabela BREAKPOINTS (em graus), com o sinal de value.
   */
  public static int findBreakIndex(int value) {
    // Guarda o sinal e trabalha com o valor absoluto
    int signal = 0;
    if(value < 0) {
      signal = 1; value = -value;
    }
    //Variáveis limites
    int left = 0;
    int middle = (left + (BREAKPOINTS.length - 1) + 0) >> 1;
    int right = BREAKPOINTS.length - 1;

    while(left < right) {
      // Se o valor é igual ao ponto seguinte ao central
      if(value == BREAKPOINTS[middle + 1])
        return (signal != 0) ? -(middle + 1) : (middle + 1);
      // Se está acima do ponto central + 1, está na metade direita
      if(value > BREAKPOINTS[middle + 1])
        // Ponto central faz limite inferior
        left = middle + 1;
      else
        // Ponto central faz limite superior
        right = middle;
      middle = ((left + right) >> 1);
    }
    return (signal != 0) ? -middle : middle;
  }

  // ARCO-TANGENTE EM FIXED POINT

  /**
   * Arco-tangente fixed point.
   *
   * @param toTest tangente multiplicada por 1000000.
   * @return ângulo em microradianos, de -1570796 à 1570796.
   */
  public static int arctan(int toTest) {
    final int UNITARIO = 1000000;

    int septima = 0;
    int jump = 0;
    int invert = 0;

    long test = toTest;
    if(test < 0) {
      test = -test;
      invert = 1;
    }

    // Acima de 1, usa o inverso e complementa o ângulo no fim
    if(test > UNITARIO) {
      test = 1000000000000L / test;
      jump = 1;
    }

    // Reduz o argumento em passos de 30 graus: tan(a - 30) = (t * sqrt(3) - 1) / (t + sqrt(3))
    while(test > 261799) {
      septima++;
      long step = 1000000000000L / (test + 1732050);
      test = ((test * 1732050) / UNITARIO - UNITARIO) * step / UNITARIO;
    }

    // Aproximação racional no intervalo reduzido
    long x2 = (test * test) / UNITARIO;
    test = ((559137000000L / (x2 + 1408781) +
       603105 - ((x2 * 51604) / UNITARIO)) * test / UNITARIO);
    // Soma pi/6 por cada passo de redução
    while(septima-- > 0) {
      test += 523598;
    }
    // Complementa para pi/2 quando foi usado o inverso
    if(jump != 0) {
      test = (1570796 - test);
    }
    // Restaura o sinal da entrada
    if(invert != 0) {
      test = -test;
    }

    return (int)(test);
  }

  // RAIZ QUADRADA

  /**
   * Raiz quadrada de inteiro longo (64 bits).
   *
   * @param toTest valor cuja raiz será calculada.
   * @return raiz arredondada de toTest
   */
  public static int isqrtLong(long toTest) {
    long basis;
    long square = 0L;
    long bit = 1L << 62;
    do {
      if((basis = square + bit) <= toTest) {
          toTest -= basis;
          square = basis + bit;
      }
      square = square >>> 1;
      // Desce dois bits por iteração
    } while((bit >>= 2) != 0);
    if(toTest > square) square++;
    return (int)square;
  }

  /**
   * Raiz quadrada de inteiro.
   *
   * @param toTest valor cuja raiz será calculada.
   * @return raiz arredondada de toTest
   */
  public static int isqrtInt(int toTest) {
    int basis;
    int square = 0;
    int bit = 1 << 30;
    do {
      if((basis = square + bit) <= toTest) {
          toTest -= basis;
          square = basis + bit;
      }
      square = square >>> 1;
      // Desce dois bits por iteração
    } while((bit >>= 2) != 0);
    if(toTest > square) square++;
    return square;
  }

  // EXPOENNTE DE DEZ

  /**
   * Retorna 10^exponent.
   *
   * @param arbitrary não é usado.
   * @param exponent expoente, a partir de 0.
   */
  public static int pow10(int arbitrary, int exponent) {
    if(exponent == 0) return 1;
    if(exponent == 1) return 10;
    int result = 10;
    for(int i = 1; i < exponent; i++) result *= 10;
    return result;
  }

  // E PARA TERMINAR, A EXPONENCIAL

  /**
   * E^x fixed point, por série de Taylor com 14 termos.
   *
   * @param value o valor que será exponenciado, fixed point (10^6).
   * @return o valor de e elevado à potência indicada por "value", também em escala 10^6.
   */
  public static int exp(int value) {
    long k = value;
    long acc = 1L;
    long den = 1L;
    long m = 1000000L;

    for(int n = 1; n < 15; n++) {
      acc *= k;
      den *= n;
      long term = acc / den;
      if(n > 1) {
        term /= 1000000L;
        acc /= 1000000L;
      }
      m += term;
    }
    return (int)m;
  }

  // FUNÇÕES TRIGONOMÉTRICAS RESTANTES

  /**
   * Tangente fixed point: sine(value) / cosine(value) desta classe.
   *
   * @param value ângulo em milionésimos de grau.
   * @return valor da tangente multiplicado por 100000000.
   */
  public static int tan(int value) {
    long s, c;
    s = (long)sine(value);
    c = (long)cosine(value);
    return (int)((s * 100000000L) / c);
  }

  /**
   * Logaritmo natural fixed point, em escala 10000.
   */
  public static int logScaled(int value) {
    final int SIZE = 10000;

    // Aproximação Ln por série
    // x = (m - 1) / (m + 1);
    // ln(m) = 2 * (x + pow(3)x / 3 + pow(5)x / 5 + pow(7)x / 7)
    int x = (value - SIZE) * SIZE / (value + SIZE);
    int x2 = (x * x) / SIZE;
    int b = SIZE;
    int denominator = 1;

    int poly;
    poly = 0;

    do {
      poly += (x * b) / denominator / SIZE;
      b = (b * x2) / SIZE;
    }
    while((denominator += 2) <= 7);

    poly = poly * 2;

    return poly;
  }
}
