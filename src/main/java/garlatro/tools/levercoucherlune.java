package garlatro.tools;

import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;


/**
 * Cette class présente le lever et coucher de la lune pour une date particulière
 * <p>
 * L'algorithme utilisé ici n'est en aucun cas une représentation scientifique des éphemérides de la lune.
 * Il sert juste de base de référence  par rapport à d'autre logiciel de calcul
 * <p>
 * Pour une entrée Jour, Mois, Annee, Latitude, Longitude en retourne
 * Heure Minute seconde Azimuth du lever et du coucher de la lune qui apparaisse pour la dite journée sur l'horizon (lever, coucher)
 * si la valeur pour le coucher est 99, la lune est visible pour cette journée
 */
public class levercoucherlune {
    /**
     * Pi is truncated to eight decimals, so all angle constants below share that precision.
     */
    static double Pi = 3.14159265;
    static double DeuxPi = 2 * Pi;
    static double DegRad = Pi / 180.0;
    /**
     * Sidereal rate in radians per clock hour: 15 degrees per hour times the sidereal/solar day
     * ratio.
     */
    static double k1 = 15.0 * DegRad * 1.0027379;
    /**
     * These statics are shared state between calls. The class is not reentrant, and every
     * computation must start through Init, which resets them.
     */
    static double s = 0;
    static double v0 = 0, v2 = 0;

    static int AA = 0;
    static int MM = 0;
    static int JJ = 0;

    /**
     * Initialisation des données de calcul
     */
    public static int[] Init(double LatitudeGeo, double LongitudeGeo, int F, int Annee, int Mois, int Jour) {

        v0 = 0;
        v2 = 0;
        s = 0;


        AA = Annee;
        MM = Mois;
        JJ = Jour;
        double Zoneh = F / 24.0; // décalage par rapport à GMT

        // Days since 2000-01-01 12h, taken at 0h of the given date.
        double t = JourJul(Annee, Mois, Jour); // U 0 TU
        // Sidereal time is computed before t is moved to local time, so it sees t at 0h UT.
        double t0 = TempsSideral(t, Zoneh, LongitudeGeo / 360.0);
        int LeverH = 0;
        int LeverM = 0;
        int LeverS = 0;
        int LeverA = 0;
        int CoucherH = 0;
        int CoucherM = 0;
        int CoucherS = 0;
        int CoucherA = 0;


        t = t + Zoneh; // U 0 TL
        int[] retour = Main(t, t0, LatitudeGeo);
        LeverH = retour[0];
        LeverM = retour[1];
        LeverS = retour[2];
        LeverA = retour[3];
        CoucherH = retour[4];
        CoucherM = retour[5];
        CoucherS = retour[6];
        CoucherA = retour[7];
        Routines.debug("levercoucherlune "+Annee+"/"+Mois+"/"+Jour+" lever "+LeverH+"h"+LeverM+"mn"+LeverS+" coucher "+CoucherH+"h"+CoucherM+"mn"+CoucherS);


        return new int[]{Annee, Mois, Jour, LeverH, LeverM, LeverS, LeverA, CoucherH, CoucherM, CoucherS, CoucherA};
    }

    /**
     * Scans the local day hour by hour and returns the 8 rise/set values. A zero stays in any slot
     * whose event was not found.
     */
    public static int[] Main(double t, double t0, double latitudeGeo) {
        double[][] Moon = new double[3][3];
        int Lever, Coucher;
        int heureLever = 0;
        int minuteLever = 0;
        int secondeLever = 0;
        int azimuthLever = 0;
        int heureCoucher = 0;
        int minuteCoucher = 0;
        int secondeCoucher = 0;
        int azimuthCoucher = 0;
        Lever = 0;
        // Both start at 0 (not found), so that a day with no crossing reaches the summary below.
        Coucher = 0;

        // calcule la position de la lune aux temps t, t+1/2 et t+1
        for (int i = 0; i < 3; i++) {
            double ra, dec, dist;

            double[] retour = Farguments(t);
            s = retour[0];
            ra = retour[1];
            dec = retour[2];
            dist = retour[3];
            Moon[i][0] = ra;
            Moon[i][1] = dec;
            Moon[i][2] = dist;
            // Samples at 0, 12 and 24 hours feed the quadratic interpolation with p from 0 to 1.
            t += 0.5;
        }
        // Right ascension is unwrapped past 2π so the three samples increase and the interpolation
        // does not jump.
        if (Moon[1][0] <= Moon[0][0]) {
            Moon[1][0] = Moon[1][0] + DeuxPi;
        }
        if (Moon[2][0] <= Moon[1][0]) {
            Moon[2][0] = Moon[2][0] + DeuxPi;
        }


        // correction du rayon angulaire de la lune selon la distance
        double z1 = DegRad * (90.567 - 41.685 / Moon[1][2]);
        // s must be set to sin(latitude) only after the Farguments loop, which overwrites s.
        // TestEvent reads it as the latitude sine.
        s = sin(DegRad * latitudeGeo);
        double c = cos(DegRad * latitudeGeo);
        double z = cos(z1);

        double a0 = Moon[0][0];
        double d0 = Moon[0][1];

        for (int c0 = 0; c0 < 24; c0++) {
            double p, a2, d2;
            // p = (c0+1)/24 is the end of hour c0 as a fraction of the sampled day. For c0 = 0 it
            // is 1/24.
            p = (c0 + 1.0) / 24.0;
            a2 = Interpolation(p, Moon[0][0], Moon[1][0], Moon[2][0]);
            d2 = Interpolation(p, Moon[0][1], Moon[1][1], Moon[2][1]);

            int[] retour = TestEvent(Lever, heureLever, minuteLever, secondeLever, azimuthLever, Coucher, heureCoucher, minuteCoucher, secondeCoucher, azimuthCoucher, a0, a2, t0, c0, d0, d2, c, z);
            Lever = retour[0];
            heureLever = retour[1];
            minuteLever = retour[2];
            secondeLever = retour[3];
            azimuthLever = retour[4];
            Coucher = retour[5];
            heureCoucher = retour[6];
            minuteCoucher = retour[7];
            secondeCoucher = retour[8];
            azimuthCoucher = retour[9];

            a0 = a2;
            d0 = d2;
            // The altitude value at the end of this hour becomes the start value of the next hour.
            // TestEvent computes v0 itself only when c0 = 0.
            v0 = v2;
        }


        if (Lever == 0 && Coucher == 0) {
            if (v2 < 0)
                Routines.debug("La Lune reste sous l'horizon pour " + JJ + "/" + MM + "/" + AA);
            else if (v2 > 0) {
                Routines.debug("La lune reste au dessus de l'horizon pour " + JJ + "/" + MM + "/" + AA);
                // Azimuth 99 on the set marks a day when the Moon stays above the horizon.
                azimuthCoucher = 99;
            }
        } else if (Lever == 0) {
            Routines.debug("Pas de lever de la lune pour " + JJ + "/" + MM + "/" + AA);
        } else if (Coucher == 0) {
            Routines.debug("Pas de coucher de la lune pour " + JJ + "/" + MM + "/" + AA);
        }
        return new int[]{heureLever, minuteLever, secondeLever, azimuthLever, heureCoucher, minuteCoucher, secondeCoucher, azimuthCoucher};
    }

    /**
     * Detects a horizon crossing within hour c0 by a sign change of the altitude function v. v0
     * and v2 are read from the statics, and v2 is written back.
     */
    public static int[] TestEvent(int Lever, int heureLever, int minuteLever, int secondeLever, int azimuthLever,
                                  int Coucher, int heureCoucher, int minuteCoucher, int secondeCoucher, int azimuthCoucher,
                                  double a0, double a2, double t0, int c0, double d0, double d2, double c, double z) {
        double l0, l2, d, h0, h2, h1, d1, v1, a, b, d3, e;
        l0 = t0 + c0 * k1;
        l2 = l0 + k1;
        // Keeps the hour angle continuous when right ascension wraps across 2π inside the hour.
        if (a2 < a0) {
            d = a2 + 2.0 * Pi;
        } else {
            d = a2;
        }
        h0 = l0 - a0;
        h2 = l2 - d;
        h1 = (h2 + h0) / 2.0;
        d1 = (d2 + d0) / 2.0;
        if (c0 <= 0.0) {
            v0 = s * sin(d0) + cos(d0) * c * cos(h0) - z;
        }
        v2 = s * sin(d2) + cos(d2) * c * cos(h2) - z;
        int sv0 = 0;
        int sv2 = 0;
        if (v0 < 0.0) {
            sv0 = 1;
        }
        if (v2 < 0.0) {
            sv2 = 1;
        }
        if (sv0 != sv2) {
            // v1 at the half hour, with v0 and v2, fits a quadratic in e over 0..1. a and b are
            // its coefficients.
            v1 = s * sin(d1) + cos(d1) * c * cos(h1) - z;
            a = 2.0 * v2 - 4.0 * v1 + 2.0 * v0;
            b = 4.0 * v1 - 3.0 * v0 - v2;
            d3 = b * b - 4.0 * a * v0;
            if (d3 >= 0.0) {
                double Azimuth;
                d3 = sqrt(d3);
                e = (-b + d3) / (2.0 * a);
                // The root inside the hour is kept. If the first root falls outside 0..1, the
                // other root is used.
                if (e > 1.0 || e < 0.0) {
                    e = (-b - d3) / (2.0 * a);
                }
                // The +0.5 rounds the time to the nearest minute. Minute 60 then carries into the
                // hour.
                double t3 = c0 + e;
                int Heure = (int) t3;
                int Minute = (int) ((t3 - Heure) * 60.0 + 0.5);
                if (Minute == 60) {
                    Minute = 0;
                    Heure += 1;
                }
                double h7, d7, n7;
                h7 = h0 + (h2 - h0) * e;
                n7 = -cos(d1) * sin(h7);
                d7 = sin(d1) * c - s * cos(d1) * cos(h7);
                // atan gives only -90..90. The sign of d7 selects the half-plane, and the wraps
                // bring the result into 0..360.
                Azimuth = atan(n7 / d7) / DegRad;
                if (d7 < 0.0) {
                    Azimuth = Azimuth + 180.0;
                }
                if (Azimuth < 0.0) {
                    Azimuth = Azimuth + 360.0;
                }
                if (Azimuth > 360.0) {
                    Azimuth = Azimuth - 360.0;
                }
                // Rising goes from below to above the horizon, and setting goes the other way. If
                // several crossings occur, the last one in the day wins.
                if (v0 < 0.0 && v2 > 0) {

                    Routines.debug(JJ + "/" + MM + "/" + AA + " " + Heure + "h" + Minute + "mn LEVER LUNE (AZIMUTH = " + Azimuth + ")");
                    heureLever = Heure;
                    minuteLever = Minute;
                    azimuthLever = (int) Azimuth;
                    Lever = 1;
                }
                if (v0 > 0.0 && v2 < 0) {
                    Routines.debug(JJ + "/" + MM + "/" + AA + " " + Heure + "h" + Minute + "mn COUCHER LUNE (AZIMUTH = " + Azimuth + ")");
                    heureCoucher = Heure;
                    minuteCoucher = Minute;
                    azimuthCoucher = (int) Azimuth;
                    Coucher = 1;
                }
            }
        }
        return new int[]{Lever, heureLever, minuteLever, secondeLever, azimuthLever, Coucher, heureCoucher, minuteCoucher, secondeCoucher, azimuthCoucher};
    }


    //--------------------------------------------------------------------------------------------
    //
    // CALCULE LES ARGUMENTS DE LA LUNE
    //
    //--------------------------------------------------------------------------------------------
    public static double[] Farguments(double t) {
        // petite routine pour calculer l'ascension et la déclinaison de la lune
        // voici son arguments principal:

        double l = 0.606434 + 0.03660110129 * t;
        double m = 0.374897 + 0.03629164709 * t;
        double f = 0.259091 + 0.0367481952 * t;
        double d = 0.827362 + 0.03386319198 * t;
        double n = 0.347343 - 0.00014709391 * t;
        double g = 0.993126 + 0.0027377785 * t;

// reste entre 0 et 1

        l = l - (int) l;
        m = m - (int) m;
        f = f - (int) f;
        d = d - (int) d;
        n = n - (int) n;
        g = g - (int) g;

// convertit en radians

        l = l * DeuxPi;
        m = m * DeuxPi;
        f = f * DeuxPi;
        d = d * DeuxPi;
        n = n * DeuxPi;
        g = g * DeuxPi;

// calcule quelques termes périodiques

        double v = .39558 * sin(f + n);
        v = v + .082 * sin(f);
        v = v + .03257 * sin(m - f - n);
        v = v + .01092 * sin(m + f + n);
        v = v + .00666 * sin(m - f);
        v = v - .00644 * sin(m + f - 2. * d + n);
        v = v - .00331 * sin(f - 2. * d + n);
        v = v - .00304 * sin(f - 2. * d);
        v = v - .0024 * sin(m - f - 2. * d - n);
        v = v + .00226 * sin(m + f);
        v = v - .00108 * sin(m + f - 2. * d);
        v = v - .00079 * sin(f - n);
        v = v + .00078 * sin(2. * d + f + n);

        double u = 1. - .10828 * cos(m);
        u = u - .0188 * cos(m - 2. * d);
        u = u - .01479 * cos(2. * d);
        u = u + .00181 * cos(2. * m - 2. * d);
        u = u - .00147 * cos(2. * m);
        u = u - .00105 * cos(2. * d - g);
        u = u - .00075 * cos(m - 2. * d + g);
        /*
        ;***********************************************************************
        ; CALCULE L'ASCENSION ET LA DECLINAISON
        ;***********************************************************************
        */

        double w = .10478 * sin(m);
        w = w - .04105 * sin(2. * f + 2. * n);
        w = w - .0213 * sin(m - 2. * d);
        w = w - .01779 * sin(2. * f + n);
        w = w + .01774 * sin(n);
        w = w + .00987 * sin(2. * d);
        w = w - .00338 * sin(m - 2. * f - 2. * n);
        w = w - .00309 * sin(g);
        w = w - .0019 * sin(2. * f);
        w = w - .00144 * sin(m + n);
        w = w - .00144 * sin(m - 2. * f - n);
        w = w - .00113 * sin(2. * f + m + 2. * n);
        w = w - .00094 * sin(m - 2. * d + g);
        w = w - .00092 * sin(2. * m - 2. * d);

        // s is returned as element 0 and overwrites the static s. Main resets s afterwards.
        s = w / sqrt(u - v * v); // calcule la "declination sine"
        // atan(s/sqrt(1-s*s)) equals asin(s) and needs |s| < 1.
        double ra = l + atan(s / sqrt(1 - s * s)); // ascension droite
        s = v / sqrt(u); // calcule sinus de (demi diametre+parallaxe)
        double dec = atan(s / sqrt(1 - s * s)); // declinaison (~parallaxe)
        // Distance in Earth radii, around 60.4 when u = 1.
        double dist = 60.40974 * sqrt(u); // distance au centre de la terre

        return new double[]{s, ra, dec, dist};
    }

    //--------------------------------------------------------------------------------------------
    // (ROUTINE D'INVERSION D'INTERPOLATION)
    //--------------------------------------------------------------------------------------------
    public static double Interpolation(double p, double f0, double f1, double f2) {
        double a = f1 - f0;
        double b = f2 - f1 - a;
        double Interpolation = f0 + (2.0 * a + (2.0 * p - 1.0) * b) * p;
        return Interpolation;
    }

    //--------------------------------------------------------------------------------------------
    // (CONVERTIT DU TEMPS LEGAL A LA DATE JULLIENNE)
    //--------------------------------------------------------------------------------------------
    public static double JourJul(int Annee, double Mois, double Jour) {
        int g;
        double f;
        double j;
        int s, a, j3, d1;

        // détermine si on a affaire au grégorien
        g = 1; // date grégorienne a priori

        // Dates before 1582 take the Julian calendar branch, and the g terms then drop out.
        if (Annee < 1582) {
            g = 0;
            // date julienne
        }
        d1 = (int) Jour;
        // The extra -0.5 moves the day start from noon to midnight. If f goes negative, one day is
        // borrowed.
        f = Jour - d1 - 0.5;

        // débute le calcul du n° du jour

        j = -(int) ((((Annee + (int) ((9.0 + Mois) / 12.0))) * 7) / 4.0);

        s = 1;

        j3 = 0;
        if (g != 0) {
            if ((Mois - 9.0) < 0) {
                s = -1;
            }
            a = Math.abs((int) (Mois - 9.0));
            j3 = -((((Annee + ((a / 7) * s)) / 100) + 1) * 3 / 4);
        }
        j = j + (int) (275.0 * Mois / 9.0) + d1 + (g * j3);

        j = j + 1721027 + (g * 2) + (367 * Annee);


        if (f < 0.0) {
            f = f + 1.0;
            j = j - 1;
        }
        // Result is relative to Julian day 2451545.0.
        return j - 2451545.0 + f; // U 0 TL en 01-01-2000 12h TL
    }

    //--------------------------------------------------------------------------------------------
    // CALCULE LE TEMPS SIDERAL
    //--------------------------------------------------------------------------------------------
    public static double TempsSideral(double t, double Zoneh, double LongitudeGeo) {
        // Remarque: le temps sideral est le temps que montre l'equinoxial
        // à cette date GMT.

        double t0 = t / 36525.0; // siecles depuis 2000
        // Also writes the static s, which Main later resets.
        s = 24110.5 + 8640184.813 * t0; // temps sideral en GMT

        // 86636.6 is about 86400 × 1.0027379, the sidereal seconds per solar day, applied to the
        // zone fraction. LongitudeGeo here is a fraction of a turn.
        s = s + 86636.6 * Zoneh + 86400.0 * LongitudeGeo; // temps sid en UT
        s = s / 86400.0;
        s = s - (int) s; // remet entre 0 et 1
        return s * 360 * DegRad; // converti en radian
    }

}
