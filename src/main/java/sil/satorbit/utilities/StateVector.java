/*
 * Holds one orbital state as seven doubles, an epoch in Julian days then x, y, z, vx, vy, vz,
 * filled by three constructors and printed comma-separated.
 */
package sil.satorbit.utilities;

import java.io.Serializable;

public class StateVector implements Serializable{

    /*
     * Tabella
     * 0 -> epoch in jd
     * 1 -> x
     * 2 -> y
     * 3 -> z
     * 4 -> vx
     * 5 -> vy
     * 6 -> vz
     */

    public double[] state = new double[7];

    public StateVector() {


    }

    /**
     * Copies the first seven values; a shorter array throws ArrayIndexOutOfBoundsException, and
     * extra values are ignored.
     */
    public StateVector(double[] vals) {
        for(int i=0;i<7;i++) {
            state[i] = vals[i];
        }
    }

    /**
     * vals[0..5] move to state[1..6], after jd in state[0].
     */
    public StateVector(double[] vals, double jd) {
        state[0] = jd;
        for(int i = 1;i<7;i++) {
            state[i] = vals[i-1];
        }
    }

    public StateVector(double jd, double x, double y, double z, double vx, double vy, double vz) {
        state[0] = jd;
        state[1] = x;
        state[2] = y;
        state[3] = z;
        state[4] = vx;
        state[5] = vy;
        state[6] = vz;
    }

    public String toString() {
        String retStr = "";
        retStr += state[0]+","+state[1]+","+state[2]+","+state[3]+","+state[4]+","+state[5]+","+state[6];
        return retStr;
    }

}
