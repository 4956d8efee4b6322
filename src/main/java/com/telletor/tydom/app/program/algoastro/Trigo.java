package com.telletor.tydom.app.program.algoastro;

/**
 * Computes arcsin by power series, 30 terms per branch.
 */
public abstract class Trigo {

    /**
     * Calcul le arcsinus de x
     *
     * @return arcsinus de x
     */
    public static double arcsin(double x) {
        double arcsin = 0;
        double xMod = Math.abs(x);
        double sum;

        // La série converge plus vite pour |x| petit.
        if (xMod <= 0.5) {
            for (int n = -1; ++n < 30; ) {
                // Term n of the sum of (1/2)(3/2)… / n! × x^(2n+1) / (2n+1); prod gives the rising
                // product.
                sum = prod(0.5, n);

                for (int i = -1; ++i < 2 * n + 1; ) {
                    sum *= x;
                }

                arcsin += sum / (2 * n + 1) / fact(n);
            }
            // Si |x| est trop grand, on utilise une symétrie de la fonction pour déterminer le résultat (valable pour -1 <= X <= 1).
        } else if (x > 0.5) {
            for (int n = -1; ++n < 30; ) {
                sum = prod(0.5, n);

                for (int i = -1; ++i < n; ) {
                    sum *= (1 - x) / 2;
                }

                arcsin += sum / (2 * n + 1) / fact(n);
            }

            // Uses arcsin x = π/2 − 2·arcsin(√((1−x)/2)), so the series in (1−x)/2 converges
            // faster near 1. Only valid for −1 ≤ x ≤ 1.
            arcsin = Math.PI / 2 - arcsin * (Math.sqrt(2) * Math.sqrt(1 - x));
        } else {
            for (int n = -1; ++n < 30; ) {
                sum = prod(0.5, n);

                for (int i = -1; ++i < n; ) {
                    sum *= (1 + x) / 2;
                }

                arcsin += sum / (2 * n + 1) / fact(n);
            }

            // Mirror of the branch above, for x < −0.5.
            arcsin = arcsin * (Math.sqrt(2) * Math.sqrt(1 + x)) - Math.PI / 2;
        }

        return arcsin;
    }

    /**
     * Calcul une factorielle.
     *
     * @return n!
     */
    private static double fact(int n) {
        double res = 1;

        // The loop starts at 2, so fact(0) and fact(1) are 1.
        for (int i = 1; ++i <= n; ) {
            res *= i;
        }

        return res;
    }

    /**
     * Calcule le produit de m.(m+1).(m+2)....(m+n-2).(m+n-1)
     * @return le produit m.(m+1)...(m+n-1)
     */
    private static double prod(double m, int n) {
        double res = 1;

        // n = 0 gives 1.
        for (int i = -1; ++i < n; ) {
            res *= i + m;
        }

        return res;
    }
}
