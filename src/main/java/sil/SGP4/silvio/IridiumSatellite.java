/*
 * Predicts reflection flares of this satellite as seen from a ground station.
 * calcola_date_sole_meno_sei_rispetto_a_ground first finds the stretches of the coming hours when
 * the Sun is low enough. calcola_passaggi_golden then finds the elevation roots inside each
 * stretch and pairs each rise with the next root. For each pair, estrae_singolo_pass_for_gold
 * steps through the pass, asking getSatReflectionAngle how close a tilted mirror brings the
 * reflected sight line to the Sun. Every step first calls calcola_dati_vettoriali for the sample
 * time, because the getters used afterwards read the satellite state that call leaves behind, and
 * the ground station comes from CurrentSatList.
 */
package sil.SGP4.silvio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import javax.vecmath.Vector3d;

import sil.satorbit.math.ElevFunction;
import sil.satorbit.math.Function;
import sil.satorbit.math.SItem;
import sil.satorbit.math.SObject;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.Intervallo;

/**
 * Provides two orderings: compare sorts by name, while compareTo gives no ordering between
 * instances.
 */
public class IridiumSatellite extends SatelliteSilvio implements Comparable<IridiumSatellite>, Comparator<IridiumSatellite> {

    /**
     * Holds the list from the latest calcola_passaggi_golden call. Each call replaces it with a
     * new list, and the same object is returned to the caller.
     */
    private ArrayList<PassSilvio> elencoPassaggi = null;
    private String mirror = "";

    public IridiumSatellite(String nome, String tle1, String tle2) {
        super(nome, tle1, tle2);
    }

    /**
     * <b>This method calculates the time intervals in which the sun is below
     * -7 degrees with respect to the ground station, going from now to the
     * next {@code indice} hours.</b>
     *
     * @param GROUND_STATION This input parameter represents the ground station.
     * @param indice Here's represented the time interval in hours.
     * @return This returns the arraylist with the intervals.
     */
    public static ArrayList<Intervallo> calcola_date_sole_meno_sei_rispetto_a_ground(GroundStationSilvio GROUND_STATION, int indice) {

        // Builds one Intervallo per dark stretch. Scanning uses a 10-minute coarse step while the
        // Sun is above the limit and a 30-second fine step inside a stretch, so a stretch's start
        // can be found up to 10 minutes after the Sun really crosses the limit.
        ArrayList<Intervallo> Elenco_date = new ArrayList();
        Intervallo intervallo = null;

        Calendar inizio = Calendar.getInstance();
        Date dataCorrente = new Date(System.currentTimeMillis());
        Calendar fine = Calendar.getInstance();
        fine.add(Calendar.HOUR_OF_DAY, indice);                                //aggiunge a fine il numero di ore precisato dall'utente
        Date dateFine = fine.getTime();
        inizio.setTime(dataCorrente);

        double Altezza_sole_sf = 0.0;
        // Sun elevations are rounded to two decimals before the strict < test, so a raw -6.996
        // becomes -7.0 and does not count as below the limit.
        double elev_limit = -7.0;
        GlobalSilvio.sole_scende(inizio, GROUND_STATION, dataCorrente, dateFine);

        inizio.setTime(dataCorrente);
        // Restarts from the current time because the earlier call is handed the same inizio
        // Calendar.
        while (inizio.getTime().before(dateFine)) {
            int conteggio = 0;

            Altezza_sole_sf = GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(inizio.getTime()), GROUND_STATION).getElevation() * 180 / Math.PI;
            double raz = Math.round(Altezza_sole_sf * 100);                    //per limitare a due cifre decimali
            Altezza_sole_sf = raz / 100.0;

            // The inner loop also stops at dateFine, so a stretch still dark at the horizon end is
            // closed at the last sample before it.
            while (Altezza_sole_sf < elev_limit && inizio.getTime().before(dateFine)) {
                conteggio++;                                                    //serve per definire il primo giorno
                if (conteggio == 1) {
                    intervallo = new Intervallo();
                    intervallo.setInizioDate(inizio.getTime());
                }

                // The end is moved on every dark sample before stepping. It therefore ends up on
                // the last sample that was still below the limit, not on the first sample above
                // it.
                intervallo.setFineDate(inizio.getTime());

                inizio.add(Calendar.SECOND, 30);

                Altezza_sole_sf = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(inizio.getTime()), GROUND_STATION).getElevation() * 180 / Math.PI * 100) / 100.0;
            }
            // Only a sample with the sun below the limit opens an interval, so the list holds one
            // entry per dark stretch.
            if (conteggio > 0) Elenco_date.add(intervallo);                     //aggiungiamo l'intervallo all'arraylist

            // After a stretch ends, the next coarse scan begins 10 minutes past its first bright
            // sample. The same 10-minute step is used while the Sun stays above the limit.
            inizio.add(Calendar.MINUTE, 10);
        }

        return Elenco_date;
    }

    /**
     * Scans [x1, x2] in 500 equal steps and bisects each step where the function changes sign or
     * reaches zero. For example, x1 = 0 and x2 = 1 give dx = 0.002. A root lying exactly on a grid
     * point makes the product zero for both neighbouring steps, so it can be listed twice.
     */
    public synchronized SObject zbrakGoldenIridium(Function d, double x1, double x2) {

        d.getPeriodFromFunc();

        SObject R = new SObject();

        int nstep = 500;

        double dx = (x2 - x1) / nstep;
        double y1 = d.f(x1);
        double y2 = 0.0;
        double z = 0.0;

        for (int k = 1; k <= nstep; k++) {

            x1 = x1 + dx;
            y2 = d.f(x1);

            // The test uses <= so that a sample where the function is exactly zero still triggers
            // bisection.
            if (y1 * y2 <= 0.0) {
                z = zbisectionFindRootGolden(d, x1 - dx, x1, 1.0e-8);
                // A result of -99.0 means bisection reported no root, and that step adds nothing
                // to R.
                if (z != -99.0) {
                    // Only the first value carries the root. The second is always 0.0.
                    R.setValueInList(z, 0.0);
                }
            }

            y1 = y2;
        }

        return R;
    }

    public ArrayList<PassSilvio> calcola_passaggi_golden(ArrayList<Intervallo> elencoDate) {

        // The field is replaced rather than cleared, so a list returned by an earlier call keeps
        // its contents.
        elencoPassaggi = new ArrayList();
        ElevFunction funct = new ElevFunction(this);
        SObject solevel;
        double elevazione_soglia = 1.0;

        for (Intervallo intervallo : elencoDate) {

            Date DataIN = intervallo.getInizioDate();
            Calendar C = Calendar.getInstance();
            Date DataFIN = intervallo.getFineDate();
            // Roots are searched in Julian days between the interval's start and end, using the
            // function built on this satellite.
            solevel = zbrakGolden(funct, GlobalSilvio.getJDofDateObject(DataIN), GlobalSilvio.getJDofDateObject(DataFIN));

            for (int i = 0; i < solevel.getList().size(); i++) {
                // Each root is paired with the one after it, so the last root in an interval never
                // starts a pass.
                if (i + 1 < solevel.getList().size()) {
                    SItem valore1 = solevel.getList().get(i);
                    // Samples 0.00040 days (34.56 s) after the root. An elevation above
                    // elevazione_soglia there marks the root as a rise, and the following root is
                    // taken as the matching set time.
                    calcola_dati_vettoriali(valore1.getX1() + 0.00040);         // funzione per calcolare i dati vettoriali di posizione
                    if (getElevation() * (180.0 / Math.PI) > elevazione_soglia) {
                        valore1 = solevel.getList().get(i);
                        SItem valore2 = solevel.getList().get(i + 1);
                        // C is reused within an interval. estrae_singolo_pass_for_gold advances
                        // it, so it is reset from the root on every call.
                        C.setTime(GlobalSilvio.julianToDate(valore1.getX1()));

                        // A null result means no qualifying flare was found in this pass, and the
                        // pass is skipped.
                        PassSilvio pass = estrae_singolo_pass_for_gold(C, valore2.getX1());

                        if (pass != null) {
                            elencoPassaggi.add(pass);
                        }
                    }
                }
            }
        }
        return elencoPassaggi;
    }

    /**
     * Records the elevation and azimuth at the set time and at the rise time. It then walks
     * forward from the rise, advancing the caller's Calendar, to find the sample with the smallest
     * reflection angle. From that sample it derives the pass magnitude. It returns null when no
     * reflection was found or when the magnitude fails the limit.
     */
    private PassSilvio estrae_singolo_pass_for_gold(Calendar inizio, double julian_tempo_los) {
        Date d = new Date();
        // Holds the running minimum of the reflection angle in degrees. It starts at 100 so that
        // the first reflection sample, at most 10 degrees, always replaces it.
        double minFlareAngle = 100.0;
        double magnitudine = 0.0;
        PassSilvio pass = new PassSilvio();
        int conteggio = 1;
        boolean fine_ciclo = false;//a true quando termina la ricerca del flare
        boolean finito = false;//a true quando il flare e' terminato
        boolean uscito = false;//a true quando inizia il flare
        boolean pronto_entrata = false;
        Date Dataflare = null;

        double ref_angle = 0.0;
        double altezza = 0.0;
        double raz = 0.0;
        Calendar losTempo = Calendar.getInstance();
        losTempo.setTime(GlobalSilvio.julianToDate(julian_tempo_los));
        // The set time is computed first. The rise time is computed second, so the satellite state
        // is back at the start of the walk when stepping begins.
        calcola_dati_vettoriali(julian_tempo_los);

        raz = Math.round(getElevation() * 180 / Math.PI * 100);                 //per limitare a due cifre decimali
        altezza = raz / 100.0;
        pass.setElevationLOS(altezza);                                          //elevazione

        raz = Math.round(getAzimuth() * 180 / Math.PI * 100);                   //per limitare a due cifre decimali
        altezza = raz / 100.0;
        pass.setAzimuthLOS(altezza);                                            //azimuth

        pass.setTimeLOSDate(losTempo.getTime());                                        //tempo result setting

        calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(inizio.getTime()));

        raz = Math.round(getElevation() * 180 / Math.PI * 100);                 //per limitare a due cifre decimali
        altezza = raz / 100.0;
        pass.setElevationAOS(altezza);                                          //elevazione

        raz = Math.round(getAzimuth() * 180 / Math.PI * 100);                   //per limitare a due cifre decimali
        altezza = raz / 100.0;
        pass.setAzimuthAOS(altezza);                                            //azimuth

        pass.setTimeAOSDate(inizio.getTime());

        while (!fine_ciclo) {

            conteggio++;

            // Uses 8-second steps until a reflection is first seen, then 1-second steps from the
            // rewound point onward.
            if (uscito && !fine_ciclo) {
                inizio.add(Calendar.SECOND, 1);
            } else {
                if (pronto_entrata) {
                    inizio.add(Calendar.SECOND, 1);
                } else {
                    inizio.add(Calendar.SECOND, 8);
                }
            }

            calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(inizio.getTime()));
            // Sun elevation is taken at the same sample time and rounded to two decimals, like the
            // other angles.
            double Altezza_sole_sf = GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(inizio.getTime()), CurrentSatList.getGROUND_STATION()).getElevation() * 180 / Math.PI;
            double raz1 = Math.round(Altezza_sole_sf * 100);                    //per limitare a due cifre decimali
            Altezza_sole_sf = raz1 / 100.0;

            // 0.17453292519943295 rad = 10 gradi
            if (getElevation() > 0.17453292519943295 && !finito && Altezza_sole_sf < 3.0) {

                //CALCOLO ENTRATA FLARE

                IridiumContainerData dati = getSatReflectionAngle(inizio);

                // getSatReflectionAngle returns null when no mirror meets its angle threshold or
                // when the satellite is in umbra.
                if (dati != null) {
                    ref_angle = dati.getSat_ref_angle();

                    // The first hit rewinds 10 seconds and arms the fine step. Only the second hit
                    // sets the flare start, so the recorded start is refined to 1-second
                    // resolution.
                    if (!uscito) {
                        if (!pronto_entrata) {
                            inizio.add(Calendar.SECOND, -10);
                            pronto_entrata = true;
                        } else {
                            pass.setStartFlareDate(inizio.getTime());
                            pass.setIridiumSat(this);
                            uscito = true;
                        }
                    }

                    // When the angle is not smaller, ref_angle is reset to the minimum. After
                    // every sample, ref_angle and minFlareAngle therefore both hold the smallest
                    // angle seen so far.
                    if (ref_angle < minFlareAngle) {
                        Dataflare = inizio.getTime();
                        pass.setMirror(dati.getMirror_number());
                    } else {
                        ref_angle = minFlareAngle;
                    }
                    // The flare end moves forward on every sample that returns data, so it ends on
                    // the last reflecting sample.
                    pass.setEndFlareDate(inizio.getTime());
                    minFlareAngle = ref_angle;
                } else if (uscito) {
                    finito = true;
                    fine_ciclo = true;
                }
            }

            // Also stops once elevation drops below -0.0017 rad (about -0.1 degrees). Because
            // conteggio starts at 1 and grows each step, at least ten steps are taken first, which
            // keeps a rise sample slightly below zero from ending the walk at once.
            if ((getElevation() < -0.0017) && (conteggio > 10)) {
                fine_ciclo = true;
            }
        }

        if (Dataflare == null) {
            return null;
        }

        pass.setFlareDate(Dataflare);

        // Restores the satellite state to the flare time. The range, elevation and azimuth used
        // below all refer to that instant.
        calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(Dataflare));

        //funzioni per calcolare il valore di magnitude
        double sun = getPhaseAngle(GlobalSilvio.getJDofDateObject(Dataflare));

        // Truncates rather than rounds: 0.4567 becomes 0.45.
        minFlareAngle = Math.floor(minFlareAngle * 100) / 100;              // trasforma in valore intero e poi lo riporta a 2 decimali

        double Luminanz_sol = 0.0;
        double f_altezza = Math.PI;
        double f_distanza_tot = Math.cos(Luminanz_sol);
        double f_Slamb = Math.pow(f_altezza, 2);

        double f_fase_Fi = Math.cos(sun);
        double f_fase_luma = Math.sin(sun);

        double f_salva_altezza_valore;
        f_salva_altezza_valore = 1.0;

        altezza = getElevation() * (180.0 / Math.PI);
        double bha = 0.0;

        // Below 15 degrees of elevation the magnitude is scaled by 1 - elevation/60. For example,
        // 12 degrees gives 0.8.
        if (altezza < 15.0) {
            bha = 1.0 - ((getElevation() * (180.0 / Math.PI)) / 60.0);
            f_salva_altezza_valore = bha;
        }

        double f_mirror_input = ref_angle;
        double f_a1;

        // The minimum angle picks the curve. 0.1 gives 4*(-1) - 1 = -5, 0.5 gives 9*log10(0.5) ≈
        // -2.71, and 1.0 gives -1. The last branch is reached only when the angle is NaN.
        if (f_mirror_input >= 0.631 || f_mirror_input <= 0.2) {
            double f_a = Math.log10(f_mirror_input);
            f_a *= 4;
            f_a1 = f_a - 1;
        } else if (f_mirror_input > 0.2 && f_mirror_input < 0.631) {
            double f_a = Math.log10(f_mirror_input);
            f_a *= 9;
            f_a1 = f_a;
        } else {
            f_a1 = 0.0;
        }

        // The range is divided by 1000 before the logarithm, so a range of 1000 adds 0 and a range
        // of 10000 adds 1.
        double f_a3 = (Math.log10((getRange() / 1000.0)));
        f_a3 = f_a1 + f_a3;

        f_a3 = f_a3 * f_salva_altezza_valore;

        magnitudine = f_a3;

        // Passes whose mirror reads "Solar Panel" keep any magnitude. For all others, a value
        // above 1 discards the pass.
        if (pass.getMirror().equals("Solar Panel")) {

        } else {
            if (magnitudine > 1) {
                return null;
            }
        }

        pass.setMagnitude_value_rcs(magnitudine);
        pass.setMinRangeFromTerraToSat(getRange());
        pass.setFlare_angle(minFlareAngle);

        // The values called MAX are taken at the flare instant set by the earlier
        // calcola_dati_vettoriali call.
        double altezza_max = getElevation();//elevazione
        double azimuth_max = getAzimuth();//azimuth

        raz = Math.round(altezza_max * 180 / Math.PI * 100);                //per limitare a due cifre decimali
        altezza = raz / 100.0;
        pass.setElevationMAX(altezza);

        raz = Math.round(azimuth_max * 180 / Math.PI * 100);                //per limitare a due cifre decimali
        altezza = raz / 100.0;
        pass.setAzimuthMAX(altezza);

        pass.setTimeMAXDate(Dataflare);                                         //tempo result setting

        return pass;
    }

    /**
     * Great-circle angle between two points given as longitude/latitude in degrees, using the
     * haversine form, with the result in degrees. For example, (0, 0) and (90, 0) give a = 0 and b
     * = sin²(45°) = 0.5, so asin(sqrt(0.5)) * 2 = 90.
     */
    private static double ANG_DIS(double LON0, double LAT0, double LON, double LAT) {//SOLE E SATELLITE
        double TRAD;
        double a, b;

        LAT0 = LAT0 * (Math.PI / 180.0);                                        // sole
        LAT = LAT * (Math.PI / 180.0);                                          // satellite
        a = Math.pow(Math.sin((LAT - LAT0) / 2.0), 2.0);
        LON = LON * (Math.PI / 180.0);                                          //satellite
        LON0 = LON0 * (Math.PI / 180.0);                                        //sole
        b = Math.pow(Math.sin((LON - LON0) / 2), 2.0);
        TRAD = Math.asin(Math.sqrt(a + Math.cos(LAT0) * Math.cos(LAT) * b)) * 2;
        TRAD = TRAD * (180.0 / Math.PI);
        return TRAD;
    }

    /**
     * Returns the angle in degrees between the Sun and the station's sight line after reflection
     * in a mirror tilted by beta and yaw from the satellite's orbit frame. A return of 180 means
     * the mirror faces the wrong way. The arrays use indices 1 to 3, and index 0 is never read.
     */
    private double sat_reflection_mirror(Vector3d geocentricPosition, Vector3d geocentricVelocity, Vector3d topocentricPosition, double Sun_Ra, double Sun_Dec, double beta, double yaw) {

        double Px = geocentricPosition.x;
        double Py = geocentricPosition.y;
        double Pz = geocentricPosition.z;

        double Vx = geocentricVelocity.x;
        double Vy = geocentricVelocity.y;
        double Vz = geocentricVelocity.z;

        double Ox = topocentricPosition.x;
        double Oy = topocentricPosition.y;
        double Oz = topocentricPosition.z;

        double distance;
        double Ra_sat, Dec_sat;
        double[][] rotation;
        double maxAngle = 0.0;
        double[] temp;
        double[] n_temp;
        double[] temp_matrice;
        double[] X_body;
        double[] Y_body;
        double[] Z_body;
        double[] O_body;
        double zero = 0.0;
        double uno = 1.0;

        X_body = new double[4];
        Y_body = new double[4];
        Z_body = new double[4];
        rotation = new double[4][4];
        temp = new double[4];
        temp_matrice = new double[4];
        O_body = new double[4];
        n_temp = new double[4];

        X_body[1] = Vx;
        X_body[2] = Vy;
        X_body[3] = Vz;

        // X axis of the frame is the unit velocity vector.
        distance = Math.sqrt(Math.pow(X_body[1], 2) + Math.pow(X_body[2], 2) + Math.pow(X_body[3], 2));

        X_body[1] = Vx / distance;
        X_body[2] = Vy / distance;
        X_body[3] = Vz / distance;

        // Y is the cross product position × velocity, normalized, so it is perpendicular to the
        // orbit plane.
        Y_body[1] = Py * Vz - Pz * Vy;
        Y_body[2] = Pz * Vx - Vz * Px;
        Y_body[3] = Px * Vy - Py * Vx;

        distance = Math.sqrt(Math.pow(Y_body[1], 2) + Math.pow(Y_body[2], 2) + Math.pow(Y_body[3], 2));

        Y_body[1] = Y_body[1] / distance;
        Y_body[2] = Y_body[2] / distance;
        Y_body[3] = Y_body[3] / distance;

        // Z is the cross product X × Y. It completes a right-handed set with the other two axes.
        Z_body[1] = X_body[2] * Y_body[3] - X_body[3] * Y_body[2];
        Z_body[2] = X_body[3] * Y_body[1] - X_body[1] * Y_body[3];
        Z_body[3] = X_body[1] * Y_body[2] - X_body[2] * Y_body[1];

        distance = Math.sqrt(Math.pow(Z_body[1], 2) + Math.pow(Z_body[2], 2) + Math.pow(Z_body[3], 2));

        Z_body[1] = Z_body[1] / distance;
        Z_body[2] = Z_body[2] / distance;
        Z_body[3] = Z_body[3] / distance;

        // Column j of rotation is the j-th frame axis in geocentric coordinates, so multiplying by
        // a vector maps frame components to geocentric ones.
        rotation[1][1] = X_body[1];
        rotation[1][2] = Y_body[1];
        rotation[1][3] = Z_body[1];

        rotation[2][1] = X_body[2];
        rotation[2][2] = Y_body[2];
        rotation[2][3] = Z_body[2];

        rotation[3][1] = X_body[3];
        rotation[3][2] = Y_body[3];
        rotation[3][3] = Z_body[3];
        // beta and yaw arrive in degrees and are converted to radians once for the three axis
        // rotations below.
        double raggiante = (Math.PI / 180.0) * beta;
        double seno = Math.sin(raggiante);
        double coseno = Math.cos(raggiante);
        double raggiano = (Math.PI / 180.0) * yaw;
        double seno1 = Math.sin(raggiano);
        double coseno1 = Math.cos(raggiano);
        //rotazione 1
        temp[1] = uno;
        temp[2] = zero;
        temp[3] = zero;

        // Rotates the unit axis by beta about the frame's Y axis.
        temp_matrice[1] = temp[1] * coseno - temp[3] * seno;
        temp_matrice[2] = temp[2];
        temp_matrice[3] = temp[1] * seno + temp[3] * coseno;

        // Then rotates the result by yaw about the frame's Z axis.
        temp[1] = temp_matrice[1] * coseno1 + temp_matrice[2] * seno1;
        temp[2] = (-temp_matrice[1]) * seno1 + temp_matrice[2] * coseno1;
        temp[3] = temp_matrice[3];

        // Maps the rotated axis back to geocentric coordinates. This gives the mirror's first
        // axis, and the next two blocks do the same for the other unit axes.
        X_body[1] = temp[1] * rotation[1][1] + temp[2] * rotation[1][2] + temp[3] * rotation[1][3];
        X_body[2] = temp[1] * rotation[2][1] + temp[2] * rotation[2][2] + temp[3] * rotation[2][3];
        X_body[3] = temp[1] * rotation[3][1] + temp[2] * rotation[3][2] + temp[3] * rotation[3][3];
        //rotazione 2
        temp[1] = zero;
        temp[2] = uno;
        temp[3] = zero;

        temp_matrice[1] = temp[1] * coseno - temp[3] * seno;
        temp_matrice[2] = temp[2];
        temp_matrice[3] = temp[1] * seno + temp[3] * coseno;

        temp[1] = temp_matrice[1] * coseno1 + temp_matrice[2] * seno1;
        temp[2] = (-temp_matrice[1]) * seno1 + temp_matrice[2] * coseno1;
        temp[3] = temp_matrice[3];

        Y_body[1] = temp[1] * rotation[1][1] + temp[2] * rotation[1][2] + temp[3] * rotation[1][3];
        Y_body[2] = temp[1] * rotation[2][1] + temp[2] * rotation[2][2] + temp[3] * rotation[2][3];
        Y_body[3] = temp[1] * rotation[3][1] + temp[2] * rotation[3][2] + temp[3] * rotation[3][3];
        //rotazione 3
        temp[1] = zero;
        temp[2] = zero;
        temp[3] = uno;

        temp_matrice[1] = temp[1] * coseno - temp[3] * seno;
        temp_matrice[2] = temp[2];
        temp_matrice[3] = temp[1] * seno + temp[3] * coseno;

        temp[1] = temp_matrice[1] * coseno1 + temp_matrice[2] * seno1;
        temp[2] = (-temp_matrice[1]) * seno1 + temp_matrice[2] * coseno1;
        temp[3] = temp_matrice[3];

        Z_body[1] = temp[1] * rotation[1][1] + temp[2] * rotation[1][2] + temp[3] * rotation[1][3];
        Z_body[2] = temp[1] * rotation[2][1] + temp[2] * rotation[2][2] + temp[3] * rotation[2][3];
        Z_body[3] = temp[1] * rotation[3][1] + temp[2] * rotation[3][2] + temp[3] * rotation[3][3];

        // Rebuilds rotation from the tilted mirror axes so that the projections below use the
        // mirror frame.
        rotation[1][1] = X_body[1];
        rotation[1][2] = Y_body[1];
        rotation[1][3] = Z_body[1];

        rotation[2][1] = X_body[2];
        rotation[2][2] = Y_body[2];
        rotation[2][3] = Z_body[2];

        rotation[3][1] = X_body[3];
        rotation[3][2] = Y_body[3];
        rotation[3][3] = Z_body[3];

        // Projects the topocentric vector, from station to satellite, onto the mirror axes by
        // multiplying with the transpose.
        O_body[1] = Ox * rotation[1][1] + Oy * rotation[2][1] + Oz * rotation[3][1];
        O_body[2] = Ox * rotation[1][2] + Oy * rotation[2][2] + Oz * rotation[3][2];
        O_body[3] = Ox * rotation[1][3] + Oy * rotation[2][3] + Oz * rotation[3][3];

        // Flipping the component along the mirror's first axis reflects the sight line in the
        // mirror plane.
        O_body[1] = -O_body[1];

        // Only a reflected vector with a non-negative first component is measured. Any other case
        // yields 180, which exceeds both thresholds used in getSatReflectionAngle.
        if (O_body[1] >= 0) {
            n_temp[1] = O_body[1] * rotation[1][1] + O_body[2] * rotation[1][2] + O_body[3] * rotation[1][3];
            n_temp[2] = O_body[1] * rotation[2][1] + O_body[2] * rotation[2][2] + O_body[3] * rotation[2][3];
            n_temp[3] = O_body[1] * rotation[3][1] + O_body[2] * rotation[3][2] + O_body[3] * rotation[3][3];

            // The reflected direction is expressed as right ascension and declination in degrees.
            // Dividing by its length makes the vector's scale irrelevant.
            Ra_sat = Math.atan2(n_temp[2], n_temp[1]) * (180.0 / Math.PI);

            distance = Math.sqrt(Math.pow(n_temp[1], 2) + Math.pow(n_temp[2], 2) + Math.pow(n_temp[3], 2));

            Dec_sat = Math.asin((n_temp[3] / distance)) * (180.0 / Math.PI);

            maxAngle = ANG_DIS(Sun_Ra, Sun_Dec, Ra_sat, Dec_sat);
        } else {
            maxAngle = 180.0;
        }

        return maxAngle;
    }

    /**
     * Tests three mirrors at beta -40 with yaw 0, 120 and -120, and keeps the smallest angle and
     * its number, 1 to 3. When isSkymed is set, it also tests two extra orientations at beta -55
     * with yaw ±90 under number 4. The satellite state must already be computed for D, because
     * position, velocity and station vector come from it.
     */
    public IridiumContainerData getSatReflectionAngle(Calendar D) {

        IridiumContainerData dati;

        double yaw = 0.0;
        double beta = -40.0;

        double angle_H1 = sat_reflection_mirror(getGeocentricPosition(), getGeocentricVelocity(), getTopocentricPosition(CurrentSatList.getGROUND_STATION()), GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).x, GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).y, beta, 0.0);
        double sat_ref_angle = angle_H1;
        double mirror = 1;

        angle_H1 = sat_reflection_mirror(getGeocentricPosition(), getGeocentricVelocity(), getTopocentricPosition(CurrentSatList.getGROUND_STATION()), GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).x, GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).y, beta, 120.0);
        // The strict < keeps the lower-numbered mirror when two angles are equal.
        if (angle_H1 < sat_ref_angle) {
            mirror = 2;
            sat_ref_angle = angle_H1;
        }

        angle_H1 = sat_reflection_mirror(getGeocentricPosition(), getGeocentricVelocity(), getTopocentricPosition(CurrentSatList.getGROUND_STATION()), GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).x, GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).y, beta, -120);
        if (angle_H1 < sat_ref_angle) {
            mirror = 3;
            sat_ref_angle = angle_H1;
        }

        double angle_H2 = 180.0;
        double mirror_H2 = 1;

        if (CurrentSatList.isSkymed) {
            for (int j = 0; j < 1; j++) {
                if (getNome().contains("TERRA")) {
                    yaw = 90.0;
                } else {
                    yaw = 90.0;
                }

                beta = -55.0;

                angle_H1 = sat_reflection_mirror(getGeocentricPosition(), getGeocentricVelocity(), getTopocentricPosition(CurrentSatList.getGROUND_STATION()), GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).x, GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).y, beta, yaw);
                if (angle_H1 < angle_H2) {
                    angle_H2 = angle_H1;
                    mirror_H2 = 4;
                }

                yaw = -90.0;

                beta = -55.0;
                angle_H1 = sat_reflection_mirror(getGeocentricPosition(), getGeocentricVelocity(), getTopocentricPosition(CurrentSatList.getGROUND_STATION()), GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).x, GlobalSilvio.getRADECLofTheSUN(GlobalSilvio.getJDofDateObject(D.getTime())).y, beta, yaw);
                if (angle_H1 < angle_H2) {
                    angle_H2 = angle_H1;
                    mirror_H2 = 4;
                }
            }
        }

        // The three main mirrors take priority. The extra orientation is reported only when none
        // of them is within 5 degrees.
        if ((sat_ref_angle <= 5.0) && testEclipsed(GlobalSilvio.getJDofDateObject(D.getTime())) != SunCondition.UMBRA) {

            // Magnitude = -26.74 - 2.5*log10(cos(angle/2)*4/0.00027171634860898117*1.13176) +
            // 5*log10(range in metres). At angle 0 the log term is about 10.55, so a 1,000,000 m
            // range gives -37.29 + 30 ≈ -7.29.
            double Prange = getRange() * 1000.0;
            double magnitudine = -26.74;
            double abs_mag = (Math.PI / 180.0) * sat_ref_angle / 2.0;//ref_angle
            abs_mag = Math.cos(abs_mag);
            abs_mag *= 4.0;
            abs_mag /= 0.00027171634860898117;
            abs_mag *= 1.1317599999999999;
            double abs_mag1 = Math.log10(abs_mag) * 2.5;
            magnitudine = magnitudine - abs_mag1;
            double abs_mag2 = Math.log10(Prange) * 5.0;//range in metri
            magnitudine = magnitudine + abs_mag2;

            dati = new IridiumContainerData(sat_ref_angle, mirror, magnitudine, GlobalSilvio.julianToDate(GlobalSilvio.getJDofDateObject(D.getTime())));

            return dati;
        }

        if (CurrentSatList.isSkymed) {

            // The extra orientation accepts angles up to 10 degrees and uses 5.586 in place of the
            // 1.13176 factor, which makes the result brighter for the same angle and range.
            if ((angle_H2 <= 10.0) && testEclipsed(GlobalSilvio.getJDofDateObject(D.getTime())) != SunCondition.UMBRA) {

                double Prange = getRange() * 1000.0;
                double magnitudine = -26.74;
                double q = (Math.PI / 180.0) * angle_H2 / 2.0;
                q = Math.cos(q);
                q *= 4.0;
                q /= 0.00027171634860898117;
                double z = 5.585999999999999 * q;
                double abs_mag = Math.log10(z) * 2.5;
                magnitudine = magnitudine - abs_mag;
                double abs_mag2 = Math.log10(Prange) * 5.0;//range in metri
                magnitudine = magnitudine + abs_mag2;

                dati = new IridiumContainerData(angle_H2, mirror_H2, magnitudine, GlobalSilvio.julianToDate(GlobalSilvio.getJDofDateObject(D.getTime())));

                return dati;
            }
        }

        // Null means no orientation met its threshold or the satellite is in umbra, and
        // estrae_singolo_pass_for_gold reads this as no reflection.
        return null;
    }

    /**
     * Reads the inherited position and scales each component by 1000.
     */
    private Vector3d getGeocentricPosition() {
        return new Vector3d(super.getPos()[0] * 1000.0, super.getPos()[1] * 1000.0, super.getPos()[2] * 1000.0);
    }

    /**
     * Scales the inherited velocity in the same way as the position.
     */
    private Vector3d getGeocentricVelocity() {
        return new Vector3d(super.getVel()[0] * 1000.0, super.getVel()[1] * 1000.0, super.getVel()[2] * 1000.0);
    }

    /**
     * The station is converted to equatorial cartesian coordinates at the satellite's on-board
     * time, so both vectors refer to the same instant. The result points from the station to the
     * satellite.
     */
    private Vector3d getTopocentricPosition(GroundStationSilvio st) {

        Vector3d vterra = st.calcola_User_Pos_to_equatorial_cartesian_coordinate(st.getDegLat() * (Math.PI / 180), st.getDegLon() * (Math.PI / 180), st.getAltitude(), getTimeOnBoardInJD());
        Vector3d vsat = getGeocentricPosition();
        Vector3d r = new Vector3d();
        r.sub(vsat, vterra);

        return r;
    }

    /**
     * Returns 0 for every argument.
     */
    @Override
    public int compareTo(IridiumSatellite p) {
        return 0;
    }

    /**
     * Orders by name using String.compareTo, which is case-sensitive.
     */
    @Override
    public int compare(IridiumSatellite o1, IridiumSatellite o2) {

        return o1.getNome().compareTo(o2.getNome());
    }
}
