/*
 * Holds one satellite's azimuth, elevation, name and SatelliteSilvio object as a plain mutable
 * record. It also acts as a Comparator that orders elements by elevation, highest first.
 */
package sil.satorbit.compass;

import java.util.Comparator;

import sil.SGP4.silvio.SatelliteSilvio;

/**
 * Classe che contiene tutti gli elementi di un satellite, necessari per disegnarli nel Radar
 */

public class SatRadarElement implements Comparable<SatRadarElement>, Comparator<SatRadarElement>{


    private double azimuth;
    private double elevation;
    private String nameSat;
    private SatelliteSilvio sat;


    public SatRadarElement(final double azimuth, final double elevation, final String nameSat, final SatelliteSilvio sat){
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.nameSat = nameSat;
        this.sat = sat;
    }

    /**
     * Leaves both angles at 0 and the name and satellite null until the setters are called.
     */
    public SatRadarElement() {}


    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(final double azimuth) {
        this.azimuth = azimuth;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(final double elevation) {
        this.elevation = elevation;
    }

    public String getNameSat() {
        return nameSat;
    }

    public void setNameSat(final String nameSat) {
        this.nameSat = nameSat;
    }

    @Override
    public int compare(final SatRadarElement object2, final SatRadarElement object1) {

        // The parameters are named in reverse order, so the second argument's elevation is
        // compared first. For example, compare(a at 30°, b at 10°) = Double.compare(10, 30) = -1,
        // which places a before b.
        return Double.compare(object1.getElevation(), object2.getElevation());
    }

    @Override
    public int compareTo(final SatRadarElement o) {
        // Natural ordering treats every pair as equal; ordering by elevation comes only from
        // compare.
        return 0;
    }

    public SatelliteSilvio getSat() {
        return sat;
    }

    public void setSat(final SatelliteSilvio sat) {
        this.sat = sat;
    }
}
