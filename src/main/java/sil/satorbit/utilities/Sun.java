/*
 * Five static doubles shared across the program, each zero until assigned.
 */
package sil.satorbit.utilities;

public class Sun {
    public static double lambda = 0.0;
    public static double epsilon = 0.0;
    public static double alpha = 0.0;
    public static double delta = 0.0;
    public static double R = 0.0;
}
