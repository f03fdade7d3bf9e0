package garlatro.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers shared by every screen and widget: dates and hours, units, sun and moon, the
 * harmonic tide engine, the port files and the saved settings. The state they work on lives in
 * the static fields of Oblelor.
 */
public class Routines {

	/**
	 * Schureman's table 2, one row per constituent: number, then the multiples of T, s, h, p and
	 * p1, the constant phase in degrees, the speed in degrees per hour, the code of the node
	 * correction and its multiple. The columns are read through Oblelor.NCT ... Oblelor.NCf. Both
	 * tables come first, because Oblelor sizes its arrays from table2NC2 when it is loaded.
	 */
	static final double[][] table2NC = {
		{1, 0, 0, 1, 0, 0, 0, .0410686, 0, 0}, // SA
		{2, 0, 0, 2, 0, 0, 0, .0821373, 0, 0}, // SSA
		{3, 0, 1, 0, -1, 0, 0, .5443747, 8, 1}, // MM
		{4, 0, 2, -2, 0, 0, 0, 1.0158958, 1, -1}, // MSF
		{5, 0, 2, 0, 0, 0, 0, 1.098033, 7, 1}, // MF
		{6, 1, -4, 1, 2, 0, 90, 12.8542862, 2, 1}, // 2Q1
		{7, 1, -3, 1, 1, 0, 90, 13.3986609, 2, 1}, // Q1
		{8, 1, -3, 3, -1, 0, 90, 13.4715145, 2, 1}, // RHO1
		{9, 1, -2, 1, 0, 0, 90, 13.9430356, 2, 1}, // O1
		{10, 1, 0, -1, 0, 0, 90, 14.9589314, 0, 0}, // P1
		{11, 1, 0, 0, 0, 0, 0, 15, 0, 0}, // S1
		{12, 1, 0, 1, 0, 0, -90, 15.0410686, 3, 1}, // K1
		{13, 1, 1, 1, -1, 0, -90, 15.5854433, 5, 1}, // J1
		{14, 1, 2, 1, 0, 0, -90, 16.1391017, 6, 1}, // OO1
		{15, 2, -4, 2, 2, 0, 0, 27.8953548, 1, 1}, // 2N2
		{16, 2, -4, 4, 0, 0, 0, 27.9682085, 1, 1}, // MU2
		{17, 2, -3, 2, 1, 0, 0, 28.4397295, 1, 1}, // N2
		{18, 2, -3, 4, -1, 0, 0, 28.5125832, 1, 1}, // NU2
		{19, 2, -2, 2, 0, 0, 0, 28.9841042, 1, 1}, // M2
		{20, 2, -1, 0, 1, 0, -180, 29.4556253, 1, 1}, // LAMBDA2
		{21, 2, -1, 2, -1, 0, -180, 29.5284789, 9, 1}, // L2
		{22, 2, 0, -1, 0, 1, 0, 29.9589333, 0, 0}, // T2
		{23, 2, 0, 0, 0, 0, 0, 30, 0, 0}, // S2
		{24, 2, 0, 1, 0, -1, -180, 30.0410667, 0, 0}, // R2
		{25, 2, 0, 2, 0, 0, 0, 30.0821373, 4, 1}, // K2
		{26, 2, -2, 4, 0, 0, 0, 29.0662415, 10, 1}, // MKS2
		{27, 2, -2, 1, 0, 0, 0, 28.943036, 1, 1}, // MA2
		{28, 2, -2, 3, 0, 0, 0, 29.025173, 1, 1}, // MB2
		{29, 2, 2, -2, 0, 0, 0, 31.0158958, 1, -1}, // 2SM2
		{30, 3, -3, 3, 0, 0, -180, 43.4761564, 1, 1.5}, // M3
		{31, 3, 0, -1, 0, 0, 0, 44.9589333, 0, 0}, // T3
		{32, 4, -5, 4, 1, 0, 0, 57.4238338, 1, 2}, // MN4
		{33, 4, -4, 4, 0, 0, 0, 57.9682085, 1, 2}, // M4
		{34, 4, -2, 2, 0, 0, 0, 58.9841042, 1, 1}, // MS4
		{35, 4, -6, 4, 2, 0, 0, 56.8794591, 1, 2}, // N4
		{36, 4, 0, 0, 0, 0, 0, 60, 0, 0}, // S4
		{37, 5, -4, 5, 0, 0, -90, 73.009277, 11, 1}, // 2MK5
		{38, 5, -6, 5, 0, 0, 90, 71.911244, 12, 1}, // 2MO5
		{39, 6, -6, 6, 0, 0, 0, 86.9523127, 1, 3}, // M6
		{40, 6, -4, 4, 0, 0, 0, 87.9682085, 1, 2}, // 2MS6
		{41, 8, -8, 8, 0, 0, 0, 115.936417, 1, 4}, // M8
	};
	/**
	 * Constituent names, in the order of table2NC, as they appear in the port files.
	 */
	static final String[] table2NC2 = {"SA", "SSA", "MM", "MSF", "MF", "2Q1", "Q1", "RHO1", "O1", "P1", "S1", "K1", "J1",
		"OO1", "2N2", "MU2", "N2", "NU2", "M2", "LAMBDA2", "L2", "T2", "S2", "R2", "K2", "MKS2", "MA2", "MB2", "2SM2", "M3", "T3",
		"MN4", "M4", "MS4", "N4", "S4", "2MK5", "2MO5", "M6", "2MS6", "M8"};

	/**
	 * Set by Oblelor from the build's diffusion flag; a widget process that never opened Oblelor
	 * logs nothing.
	 */
	public static boolean debug = false;

	public static void debug(String message) {
		if (debug) Log.d("Oblelor", message);
	}

	/*****************************************************************************************
	 *                         dates, heures et unités                                        *
	 ****************************************************************************************/

	/**
	 * True Julian day (Meeus, chapter 7) of a Gregorian date with a 1-based month; 0 h gives N.5.
	 * The time is added as it is, so negative or large hours and minutes are allowed.
	 */
	public static double JourJulien(int annee, int mois, int jour, int heure, int minute, int seconde) {
		// January and February count as months 13 and 14 of the year before, so the leap day falls
		// at the end of the counted year.
		if (mois <= 2) {
			annee = annee - 1;
			mois = mois + 12;
		}
		// floorDiv keeps the century right for negative years as well.
		int a = Math.floorDiv(annee, 100);
		// The Gregorian correction is applied to every date, with no cutover, so earlier dates are
		// proleptic Gregorian.
		int b = 2 - a + Math.floorDiv(a, 4);
		// Example: 1 January 2000 at 0 h gives 2451544.5.
		return Math.floor(365.25 * (annee + 4716)) + Math.floor(30.6001 * (mois + 1)) + jour + b - 1524.5
			+ heure / 24.0 + minute / 1440.0 + seconde / 86400.0;
	}

	/**
	 * Inverse of JourJulien: year, month (1-12), day, hour, minute, second, rounded to the minute.
	 */
	public static int[] jdtodate(double jd) {
		// A civil day starts at a .5 Julian day, so z is the day number of the date.
		long z = (long) Math.floor(jd + 0.5);
		// Rounding can reach 1440, for instance at 23:59:40. That rolls over to 0:00 of the next
		// day.
		long minutes = Math.round((jd + 0.5 - z) * 1440);
		if (minutes == 1440) {
			z++;
			minutes = 0;
		}
		long a = z;
		// 2299161 is the first Gregorian day. Smaller day numbers are read back as Julian calendar
		// dates.
		if (z >= 2299161) {
			long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - alpha / 4;
		}
		long b = a + 1524;
		long c = (long) Math.floor((b - 122.1) / 365.25);
		long d = (long) Math.floor(365.25 * c);
		long e = (long) Math.floor((b - d) / 30.6001);
		int jour = (int) (b - d - (long) Math.floor(30.6001 * e));
		int mois = (int) (e < 14 ? e - 1 : e - 13);
		int annee = (int) (mois > 2 ? c - 4716 : c - 4715);
		// Seconds are always 0, having gone into the rounding to the minute.
		return new int[]{annee, mois, jour, (int) (minutes / 60), (int) (minutes % 60), 0};
	}

	/**
	 * "ete" from the last Sunday of March to the day before the last Sunday of October (the
	 * European rule), "hiver" otherwise.
	 */
	public static String hiverete(int annee, int mois, int jour) {
		double j = JourJulien(annee, mois, jour, 0, 0, 0);
		// Both bounds are Julian days at 0 h, so the switch is by whole day. The last Sunday of
		// October is already winter.
		if (j >= dernierdimanche(annee, 3) && j < dernierdimanche(annee, 10)) return "ete";
		return "hiver";
	}

	private static double dernierdimanche(int annee, int mois) {
		// March and October both have 31 days; (JD + 1.5) mod 7 is 0 on a Sunday.
		double j = JourJulien(annee, mois, 31, 0, 0, 0);
		// A 31st that falls on a Saturday gives 6, so the result steps back six days.
		return j - Math.floorMod((long) (j + 1.5), 7);
	}

	/**
	 * Offset in hours between the port file's time base and the local clock on that date.
	 */
	static double decalage(int annee, int mois, int jour) {
		return hiverete(annee, mois, jour).equals("ete") ? Oblelor.heureete : Oblelor.heurehiver;
	}

	/**
	 * A tide time of the port file turned into local clock text. A single space stands for no time:
	 * the 99.99 marker, or, in the tables (codes below 5), a time that falls on another day; the
	 * other layouts take the clock time of the day before or after.
	 */
	public static String formatheure(int code, double tmaree, int annee, int mois, int jour) {
		// Any value of 99 or more is the absent marker, including the 99.99 left by extremes.
		if (tmaree >= 99) return " ";
		// Example: 23.5 h with an offset of 1 gives 1470 minutes. A table shows a blank, and the
		// other layouts show 0:30.
		long minutes = Math.round((tmaree + decalage(annee, mois, jour)) * 60);
		if (code < 5 && (minutes < 0 || minutes >= 1440)) return " ";
		// Floor division keeps negative minutes right: -30 gives hour -1 and minute 30, which
		// tradheure shows as 23:30.
		return tradheure((int) Math.floorDiv(minutes, 60), (int) Math.floorMod(minutes, 60));
	}

	/**
	 * A clock time as "14:05", or "2:05 PM" when the hours are in the English format.
	 */
	public static String tradheure(int heure, int minute) {
		// Any hour is wrapped to 0-23 first: 25 shows as 01:00, -1 as 23:00. The minute must
		// already be 0-59.
		heure = Math.floorMod(heure, 24);
		String mn = (minute < 10 ? "0" : "") + minute;
		if (!Oblelor.formatheures.equals("anglais")) return (heure < 10 ? "0" : "") + heure + ":" + mn;
		// 0 and 12 both show as 12: 0 h is 12 AM, 12 h is 12 PM.
		int h = heure % 12 == 0 ? 12 : heure % 12;
		return h + ":" + mn + (heure < 12 ? " AM" : " PM");
	}

	/**
	 * Decimal hours to {hours, minutes}, rounded to the nearest minute.
	 */
	public static int[] converheure(double heure) {
		// Rounding the total keeps 59.6 minutes from showing as :60: 1.999 h gives {2, 0}.
		long minutes = Math.round(heure * 60);
		return new int[]{(int) Math.floorDiv(minutes, 60), (int) Math.floorMod(minutes, 60)};
	}

	/**
	 * Hour and minute to decimal hours on the 24-hour clock; "AM" and "PM" convert a 12-hour time.
	 */
	public static double converdoubleheure(int heure, int minute, String ampm) {
		// Any ampm other than "AM" or "PM", the empty string included, leaves the hour as a
		// 24-hour value.
		if (ampm.equals("AM") && heure == 12) heure = 0;
		if (ampm.equals("PM") && heure != 12) heure = heure + 12;
		return heure + minute / 60.0;
	}

	/**
	 * Number of days in the month; the day is not used.
	 */
	public static int nb_jour_mois(int annee, int mois, int jour) {
		// Month 13 is read by JourJulien as January of the next year, so December works. February
		// of a leap year gives 29.
		return (int) Math.round(JourJulien(annee, mois + 1, 1, 0, 0, 0) - JourJulien(annee, mois, 1, 0, 0, 0));
	}

	/**
	 * A height in metres shown in the user's unit. A non-zero valeur is already in that unit and is
	 * shown as it is (the grid labels).
	 */
	public static String Affichmesure(double hauteur, double valeur, int decimales, boolean unite) {
		return mesure(hauteur, valeur, decimales, unite, new DecimalFormat());
	}

	/**
	 * The same number with a dot and no grouping, so that Double.parseDouble reads it back.
	 */
	public static String AffichmesureUS(double hauteur, double valeur, int decimales, boolean unite) {
		// setMaximumFractionDigits in mesure overrides the pattern's two places, while "0.##"
		// keeps trailing zeros off: 2.0 prints as 2.
		DecimalFormat f = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		return mesure(hauteur, valeur, decimales, unite, f);
	}

	private static String mesure(double hauteur, double valeur, int decimales, boolean unite, DecimalFormat f) {
		boolean metres = Oblelor.unitehauteur.equals("metres");
		f.setMaximumFractionDigits(decimales);
		// A zero valeur means none, so hauteur is converted instead: 3 m in feet with 2 decimals
		// prints 9.84.
		String texte = f.format(valeur != 0 ? valeur : (metres ? hauteur : convertmetrefeet(hauteur, 0)));
		if (unite) texte = texte + (metres ? " m" : " ft");
		return texte;
	}

	/**
	 * Metres to feet; with 99.9 as the first argument, the second is taken as feet and turned into
	 * metres.
	 */
	public static double convertmetrefeet(double metres, double pieds) {
		// A first argument of exactly 99.9 is always taken as the marker, never as a height in
		// metres.
		if (metres == 99.9) return pieds * 0.3048;
		return metres / 0.3048;
	}

	public static int conv_km_miles(int km) {
		// Rounded to the nearest mile: 10 km gives 6.
		return (int) Math.round(km / 1.609344);
	}

	public static float convertPixelToDp(float px, Context context) {
		// densityDpi / 160 is the scale: at 480 dpi, 300 px is 100 dp.
		return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		return Html.fromHtml(html);
	}

	/*****************************************************************************************
	 *                         soleil, lune et géographie                                     *
	 ****************************************************************************************/

	/**
	 * Sunrise (type 0) or sunset (type 1) on the local clock, Z hours east of UT, with the standard
	 * refraction and semi-diameter of 50'. Indexes 3 and 4 hold the hour and minute. Polar day
	 * gives 0:00 and 23:59, polar night 12:00.
	 */
	public static int[] levercouchersoleil(int type, int annee, int mois, int jour, double latitude, double longitude, int Z) {
		// First estimate: solar noon in minutes of UT, 720 less 4 minutes per degree of east
		// longitude.
		double minutes = 720 - 4 * longitude;
		// The second pass recomputes the sun at the time found by the first.
		for (int i = 0; i < 2; i++) {
			double t = (JourJulien(annee, mois, jour, 0, 0, 0) + minutes / 1440.0 - 2451545.0) / 36525;
			double l0 = Math.toRadians(280.46646 + 36000.76983 * t);
			double m = Math.toRadians(357.52911 + 35999.05029 * t);
			double e = 0.016708634 - 0.000042037 * t;
			double c = (1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
			double omega = Math.toRadians(125.04 - 1934.136 * t);
			double lambda = l0 + Math.toRadians(c - 0.00569 - 0.00478 * Math.sin(omega));
			double eps = Math.toRadians(23.439291 - 0.0130042 * t + 0.00256 * Math.cos(omega));
			double decl = Math.asin(Math.sin(eps) * Math.sin(lambda));
			double y = Math.pow(Math.tan(eps / 2), 2);
			double equation = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
				- 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m));
			double lat = Math.toRadians(latitude);
			// 90.833 degrees puts the sun's centre 50' below the horizon. Above 1 the sun never
			// rises; below -1 it never sets.
			double cosh = (Math.cos(Math.toRadians(90.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
			// These returns come before Z is added, so they read the same on every clock.
			if (cosh > 1) return new int[]{annee, mois, jour, 12, 0, 0};
			if (cosh < -1) return type == 0 ? new int[]{annee, mois, jour, 0, 0, 0} : new int[]{annee, mois, jour, 23, 59, 0};
			double angle = 4 * Math.toDegrees(Math.acos(cosh));
			// The hour angle, at 4 minutes per degree, is taken from noon for the rise and added
			// for the set.
			minutes = 720 - 4 * longitude - equation + (type == 0 ? -angle : angle);
		}
		// Z hours are added and the result is wrapped into the day: 1410 minutes UT with Z = 1
		// gives 1470, shown as 0:30.
		long local = Math.floorMod(Math.round(minutes + 60 * Z), 1440);
		return new int[]{annee, mois, jour, (int) (local / 60), (int) (local % 60), 0};
	}

	/**
	 * Julian day (UT) of a moon phase, 1 new moon, 2 first quarter, 3 full moon, 4 last quarter,
	 * in the lunation whose mean new moon is nearest the date (Meeus, chapter 49). Index 0 only.
	 */
	public static double[] callune(int phase, int jour, int mois, int annee) {
		// Math.round picks the lunation whose mean new moon is nearest the date. Each later phase
		// adds 0.25 to k.
		double k = Math.round((JourJulien(annee, mois, jour, 0, 0, 0) - 2451550.09766) / 29.530588861) + (phase - 1) / 4.0;
		double t = k / 1236.85;
		double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t;
		double e = 1 - 0.002516 * t - 0.0000074 * t * t;
		double m = Math.toRadians(2.5534 + 29.10535670 * k);
		double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t);
		double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t);
		double om = Math.toRadians(124.7746 - 1.56375588 * k + 0.0020672 * t * t);
		double[] c;
		double[] a = {Math.sin(mp), e * Math.sin(m), Math.sin(2 * mp), Math.sin(2 * f), e * Math.sin(mp - m), e * Math.sin(mp + m),
			e * e * Math.sin(2 * m), Math.sin(mp - 2 * f), Math.sin(mp + 2 * f), e * Math.sin(2 * mp + m), Math.sin(3 * mp),
			e * Math.sin(m + 2 * f), e * Math.sin(m - 2 * f), e * Math.sin(2 * mp - m), Math.sin(om)};
		// New and full moon have their own coefficients. Both quarters share one set and add the W
		// term: plus for the first quarter, minus for the last.
		if (phase == 1) {
			c = new double[]{-0.40720, 0.17241, 0.01608, 0.01039, 0.00739, -0.00514, 0.00208, -0.00111, -0.00057, 0.00056, -0.00042, 0.00042, 0.00038, -0.00024, -0.00017};
		} else if (phase == 3) {
			c = new double[]{-0.40614, 0.17302, 0.01614, 0.01043, 0.00734, -0.00515, 0.00209, -0.00111, -0.00057, 0.00056, -0.00042, 0.00042, 0.00038, -0.00024, -0.00017};
		} else {
			c = new double[]{-0.62801, 0.17172, 0.00862, 0.00804, 0.00454, -0.01183, 0.00204, -0.00180, -0.00070, 0.00027, -0.00040, 0.00032, 0.00032, -0.00034, -0.00017};
			double w = 0.00306 - 0.00038 * e * Math.cos(m) + 0.00026 * Math.cos(mp);
			jde = jde + (phase == 2 ? w : -w);
		}
		// a and c pair term by term, 15 each.
		for (int i = 0; i < a.length; i++) jde = jde + c[i] * a[i];
		// Seven extra periodic terms in degrees, paired one to one with cp.
		double[] planetes = {299.77 + 0.107408 * k - 0.009173 * t * t, 251.88 + 0.016321 * k, 251.83 + 26.651886 * k,
			349.42 + 36.412478 * k, 84.66 + 18.206239 * k, 141.74 + 53.303771 * k, 207.14 + 2.453732 * k};
		double[] cp = {0.000325, 0.000165, 0.000164, 0.000126, 0.000110, 0.000062, 0.000060};
		for (int i = 0; i < cp.length; i++) jde = jde + cp[i] * Math.sin(Math.toRadians(planetes[i]));
		// JDE is in dynamical time, and delta T of the year brings it to UT.
		return new double[]{jde - deltaT(annee) / 86400.0};
	}

	/**
	 * TT - UT in seconds (Espenak and Meeus polynomial for 2005-2050, used for every year).
	 */
	private static double deltaT(double annee) {
		double t = annee - 2000;
		// Example: for 2024, 62.92 + 0.32217 * 24 + 0.005589 * 576 is about 73.87 s.
		return 62.92 + 0.32217 * t + 0.005589 * t * t;
	}

	/**
	 * Illuminated fraction of the moon's disc at 0 h, from 0 at new moon to 1 at full moon (Meeus,
	 * chapter 48).
	 */
	public static double fractionlune(int annee, int mois, int jour) {
		double t = (JourJulien(annee, mois, jour, 0, 0, 0) - 2451545.0) / 36525;
		double d = Math.toRadians(297.8501921 + 445267.1114034 * t);
		double m = Math.toRadians(357.5291092 + 35999.0502909 * t);
		double mp = Math.toRadians(134.9633964 + 477198.8675055 * t);
		// i is the phase angle in degrees.
		double i = 180 - Math.toDegrees(d) - 6.289 * Math.sin(mp) + 2.100 * Math.sin(m) - 1.274 * Math.sin(2 * d - mp)
			- 0.658 * Math.sin(2 * d) - 0.214 * Math.sin(2 * mp) - 0.110 * Math.sin(d);
		// An i of 0 gives 1, an i of 90 gives 0.5, and an i of 180 gives 0.
		return (1 + Math.cos(Math.toRadians(i))) / 2;
	}

	public static void dessinfractlune(Context context, ImageView imagelune, double fractlune, String PhaseLune, String Phase) {
		imagelune.setImageBitmap(dessinfractluneBitmap(context, imagelune, fractlune, PhaseLune, Phase));
	}

	/**
	 * Draws the base moon, then a translucent white overlay whose shape depends on the phase code,
	 * then the day's phase code as text and a black outline.
	 */
	public static Bitmap dessinfractluneBitmap(Context context, ImageView imagelune, double fractlune, String PhaseLune, String Phase)
	{
		Routines.debug("dessinfractlune fractlune = " + fractlune + " PhaseLune = " + PhaseLune + " bpourcent = " + Essai.bpourcent);
		int luneId, dluneId, lunedId;
	     // A negative latitude uses the southern hemisphere images and mirrors the overlays left
	     // to right.
	     if (Oblelor.latitude < 0)
	    	 {luneId = R.drawable.lunesud ; dluneId = R.drawable.dlunesud ; lunedId = R.drawable.lunedsud;}
	     else
	     	{luneId = R.drawable.lune ; dluneId = R.drawable.dlune ; lunedId = R.drawable.luned; }
	    Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), luneId);
	    Bitmap sourceBitmapdlune = BitmapFactory.decodeResource(context.getResources(), dluneId);
	    Bitmap sourceBitmapluned = BitmapFactory.decodeResource(context.getResources(), lunedId);
	    // The target bitmap matches the size of the base image, and every coordinate below is
	    // worked out from it.
	    int targetWidth = sourceBitmap.getWidth();
	    int targetHeight = sourceBitmap.getHeight();
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
	    Paint paint = new Paint();
	    Canvas canvas = new Canvas(targetBitmap);
	    canvas.drawBitmap(sourceBitmap, 0f, 0f, null);
	    RectF rect = new RectF(), oval = new RectF();
	    paint.setColor(Color.WHITE);
	    // Only NL, PQ, PL and DQ draw an overlay. Any other code leaves the base image with the
	    // text and outline.
	    if (PhaseLune.equals("NL"))
	    {
		paint.setColor(0x80ffffff);
		// The translucent half covers the left half in the north and the right half in the south.
		if (Oblelor.latitude < 0) rect.set(targetWidth/2, 0, targetWidth, targetHeight); else rect.set(0, 0, targetWidth/2, targetHeight);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.FILL);
		// With width 200 and fraction 0.5 in the northern case, the oval runs from x = 47 to x =
		// 95.
		if (Oblelor.latitude < 0) oval.set ((int)(5+targetWidth*fractlune), 5, (int)(targetWidth-(targetWidth-10)/2/2*fractlune), targetHeight-5);
		else oval.set ((int)((targetWidth-10)/2/2*fractlune), 5, (int)(targetWidth-5-targetWidth*fractlune), targetHeight-5);
		// The divisions by 2 in these bounds are integer divisions, done before the fraction is
		// applied.
		canvas.drawOval (oval, paint);
	    }
	    else if (PhaseLune.equals("PQ"))
	    {
		paint.setColor(0x80ffffff);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke thickens as the fraction falls; width 200 and fraction 0.25 give a 150 px
		// stroke.
		paint.setStrokeWidth((int)(targetWidth * (1-fractlune)));
	    	// The vertical bounds reach 150 px per unit of the remaining fraction beyond the
	    	// image, so the stroke arcs off the top and bottom.
	    	oval.set ((int)(targetWidth * (1-fractlune)/2), (int)(-(1-fractlune)*150), (int) (targetWidth-targetWidth * (1-fractlune) /2), (int) (targetHeight+(1-fractlune)*150));
	    	canvas.drawOval (oval, paint);
		// The half image covers the right half in the north and the left half in the south.
		if (Oblelor.latitude < 0) canvas.drawBitmap(sourceBitmapluned, 0f, 0f, null); else canvas.drawBitmap(sourceBitmapluned, targetWidth/2, 0f, null);
	    }

	    else if (PhaseLune.equals("PL"))
	    {
		paint.setColor(0x80ffffff);
		rect.set(targetWidth/2, 0, targetWidth, targetHeight);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int)(targetWidth * (1-fractlune)));
	    	oval.set ((int)(targetWidth * (1-fractlune)/2), (int)(-(1-fractlune)*150), (int) (targetWidth-targetWidth * (1-fractlune) /2), (int) (targetHeight+(1-fractlune)*150));
	    	canvas.drawOval (oval, paint);
		// The dlune image covers the left half in the north and the right half in the south.
		if (Oblelor.latitude < 0) canvas.drawBitmap(sourceBitmapdlune, targetWidth/2, 0f, null); else canvas.drawBitmap(sourceBitmapdlune, 0f, 0f, null);
	    }

	    else if (PhaseLune.equals("DQ"))
	    {
		paint.setColor(0x80ffffff);
		if (Oblelor.latitude < 0) rect.set(0, 0, targetWidth/2, targetHeight); else rect.set(targetWidth/2, 0, targetWidth, targetHeight);
		canvas.drawRect(rect, paint);
		rect.set(targetWidth/2, 0, targetWidth, targetHeight);
		paint.setStyle(Paint.Style.FILL);
	    	// The oval narrows as the fraction grows: width 200 with 0.25 runs from 50 to 150, and
	    	// 0.5 leaves it no width.
	    	oval.set ((int)(targetWidth * fractlune), 5, (int) (targetWidth-targetWidth * fractlune), targetHeight-5);
		canvas.drawOval (oval, paint);

	    }
	    // The style left by the phase branches is reset, so the text is filled.
	    paint.setStyle(Paint.Style.FILL);
	    paint.setTextSize(100);
	    paint.setColor(Color.BLACK);
	    // The text sits a quarter of the width in, with its baseline at two thirds of the width
	    // measured from the top.
	    canvas.drawText(Phase,targetWidth / 4,targetWidth * 2 / 3,paint);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(Color.BLACK);
	    paint.setStrokeWidth(1);
	    // The outline is inset 10 px on each side, with a 1 px stroke.
	    oval.set (10, 10, targetWidth-10, targetHeight-10);
	    canvas.drawOval (oval, paint);
	    return targetBitmap;
	}

	/**
	 * Great-circle distance in metres from point A to point B (note the order: both latitudes, then
	 * both longitudes).
	 */
	public static int calculdistance(double latA, double latB, double lonA, double lonB) {
		double p1 = Math.toRadians(latA), p2 = Math.toRadians(latB);
		double dp = p2 - p1, dl = Math.toRadians(lonB - lonA);
		double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		// Haversine on a sphere of 6371 km, rounded to the metre: one degree of latitude gives
		// about 111195 m.
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/**
	 * Direction of B seen from A in eight sectors: 0 north, 1 north-east, ... 7 north-west.
	 */
	public static int direction(double latA, double latB, double lonA, double lonB) {
		double p1 = Math.toRadians(latA), p2 = Math.toRadians(latB), dl = Math.toRadians(lonB - lonA);
		// Initial bearing in degrees, from -180 to 180, measured clockwise from north.
		double cap = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
		// Adding 22.5 centres each sector on its direction: 350 becomes 12.5, sector 0, and 23
		// becomes 45.5, sector 1.
		return (int) Math.floor(mod360(cap + 22.5) / 45) % 8;
	}

	/*****************************************************************************************
	 *                         calcul des marées                                              *
	 ****************************************************************************************/

	/**
	 * Copies the names and speeds of the table into the Oblelor arrays.
	 */
	public static void Initconstantes() {
		// Oblelor.nomConstante and Oblelor.speed must hold at least table2NC.length entries.
		for (int i = 0; i < table2NC.length; i++) {
			Oblelor.nomConstante[i] = table2NC2[i];
			Oblelor.speed[i] = table2NC[i][Oblelor.NCspeed];
		}
	}

	/**
	 * Mean longitudes of the moon s, the sun h, the lunar perigee p, the moon's node N and the solar
	 * perigee p1, in degrees, at a Julian day (Meeus).
	 */
	private static double[] arguments(double jd) {
		// t is in Julian centuries from J2000.
		double t = (jd - 2451545.0) / 36525;
		double s = 218.3164591 + 481267.88134236 * t - 0.0013268 * t * t;
		double h = 280.46645 + 36000.76983 * t + 0.0003032 * t * t;
		double p = 83.3532430 + 4069.0137111 * t - 0.0103238 * t * t;
		double n = 125.04452 - 1934.136261 * t + 0.0020708 * t * t;
		// The sun's mean longitude minus its mean anomaly is the longitude of the solar perigee.
		double p1 = h - (357.52910 + 35999.05030 * t - 0.0001559 * t * t);
		return new double[]{mod360(s), mod360(h), mod360(p), mod360(n), mod360(p1)};
	}

	private static double mod360(double a) {
		// Java's % keeps the sign of a, so 360 is added before the second %: -30 gives 330.
		return ((a % 360) + 360) % 360;
	}

	/**
	 * Equilibrium arguments V0 + u at 0 h UT of the date, and node factors f at noon (Schureman).
	 */
	private static double[] astre(int annee, int mois, int jour, double[] equilibre, double[] facteur) {
		// V0 takes the arguments at 0 h, and f and u those at noon, the middle of the day.
		double[] a = arguments(JourJulien(annee, mois, jour, 0, 0, 0));
		double[] b = arguments(JourJulien(annee, mois, jour, 12, 0, 0));
		double n = Math.toRadians(b[3]);
		double i = Math.acos(0.91370 - 0.03569 * Math.cos(n));
		double nu = Math.asin(0.08968 * Math.sin(n) / Math.sin(i));
		double xi = n - 2 * Math.atan(0.64412 * Math.tan(n / 2)) - nu;
		double nup = Math.atan(Math.sin(2 * i) * Math.sin(nu) / (Math.sin(2 * i) * Math.cos(nu) + 0.3347));
		double nupp = Math.atan(Math.pow(Math.sin(i), 2) * Math.sin(2 * nu) / (Math.pow(Math.sin(i), 2) * Math.cos(2 * nu) + 0.0727));
		double t2 = Math.pow(Math.tan(i / 2), 2);
		double p = 2 * (Math.toRadians(b[2]) - xi);
		double r = Math.atan(Math.sin(p) / (1 / (6 * t2) - Math.cos(p)));
		double fm2 = Math.pow(Math.cos(i / 2), 4) / 0.9154;
		double fo1 = Math.sin(i) * Math.pow(Math.cos(i / 2), 2) / 0.3800;
		double fk1 = Math.sqrt(0.8965 * Math.pow(Math.sin(2 * i), 2) + 0.6001 * Math.sin(2 * i) * Math.cos(nu) + 0.1006);
		double fk2 = Math.sqrt(19.0444 * Math.pow(Math.sin(i), 4) + 2.7702 * Math.pow(Math.sin(i), 2) * Math.cos(2 * nu) + 0.0981);
		// f and u of each correction code: none, M2, O1, K1, K2, J1, OO1, Mf, Mm, L2, M2.K2, M2².K1, M2².O1
		double[] f = {1, fm2, fo1, fk1, fk2, Math.sin(2 * i) / 0.7214, Math.sin(i) * Math.pow(Math.sin(i / 2), 2) / 0.0164,
			Math.pow(Math.sin(i), 2) / 0.1578, (2 / 3.0 - Math.pow(Math.sin(i), 2)) / 0.5021,
			fm2 * Math.sqrt(1 - 12 * t2 * Math.cos(p) + 36 * t2 * t2), fm2 * fk2, fm2 * fm2 * fk1, fm2 * fm2 * fo1};
		// u holds radians, in the same code order as f.
		double[] u = {0, 2 * xi - 2 * nu, 2 * xi - nu, -nup, -nupp, -nu, -2 * xi - nu, -2 * xi, 0, 2 * xi - 2 * nu - r,
			2 * xi - 2 * nu - nupp, 4 * xi - 4 * nu - nup, 6 * xi - 5 * nu};
		for (int k = 0; k < table2NC.length; k++) {
			double[] l = table2NC[k];
			int code = (int) l[Oblelor.NCu];
			// Only code 1 carries a multiple: M4 (2) gets 2 u(M2) and f(M2)². MSF (-1) reverses u,
			// but abs keeps f(M2).
			double multiple = code == 1 ? l[Oblelor.NCf] : 1;
			// Each unit of T adds 180 degrees, the mean sun's hour angle at 0 h UT. N never enters
			// V0; it acts only through f and u.
			double v0 = l[Oblelor.NCT] * 180 + l[Oblelor.NCs] * a[0] + l[Oblelor.NCh] * a[1] + l[Oblelor.NCp] * a[2]
				+ l[Oblelor.NCp1] * a[4] + l[Oblelor.NCdeg];
			equilibre[k] = mod360(v0 + multiple * Math.toDegrees(u[code]));
			facteur[k] = Math.pow(f[code], Math.abs(multiple));
		}
		return a;
	}

	/**
	 * Computes the date's equilibrium arguments and node factors for the loaded port. amplitude and
	 * CalculPrevision then work on that date, with times counted from its 0 h.
	 */
	public static void constituents(Context context, int annee, int mois, int jour, int heure, int minute, int seconde, String port) {
		// The results go into the loaded port's arrays. Oblelor.s, h, p, N and p1 are kept at 0 h
		// of the date.
		double[] a = astre(annee, mois, jour, Oblelor.equilbrm, Oblelor.nodefctr);
		Oblelor.s = a[0];
		Oblelor.h = a[1];
		Oblelor.p = a[2];
		Oblelor.N = a[3];
		Oblelor.p1 = a[4];
		Initconstantes();
	}

	private static double hauteur(double t, double[] ampli, double[] phase, double[] equilibre, double[] facteur, boolean semidiurne) {
		double somme = 0;
		for (int i = 0; i < ampli.length; i++) {
			// Zero amplitudes are skipped. semidiurne keeps only the constituents of species 2.
			if (ampli[i] == 0 || (semidiurne && table2NC[i][Oblelor.NCT] != 2)) continue;
			// Each term is f A cos(speed t + V0 + u - g), with t in hours from 0 h.
			somme = somme + facteur[i] * ampli[i] * Math.cos(Math.toRadians(table2NC[i][Oblelor.NCspeed] * t + equilibre[i] - phase[i]));
		}
		return somme;
	}

	private static double pente(double t, double[] ampli, double[] phase, double[] equilibre, double[] facteur) {
		double somme = 0;
		for (int i = 0; i < ampli.length; i++) {
			double a = table2NC[i][Oblelor.NCspeed];
			// Only the sign of the slope is used, so the pi/180 factor of the true derivative is
			// left out.
			somme = somme - facteur[i] * ampli[i] * a * Math.sin(Math.toRadians(a * t + equilibre[i] - phase[i]));
		}
		return somme;
	}

	/**
	 * Height relative to the mean level at time t of the file's time base, counted from 0 h of the
	 * date last given to constituents or calcul_oblelor.
	 */
	public static double amplitude(double t, String port) {
		return hauteur(t, Oblelor.ampli, Oblelor.phase, Oblelor.equilbrm, Oblelor.nodefctr, false);
	}

	/**
	 * Up to four extremes between debut and fin, as {times, heights, flags}; 1 is high water.
	 */
	private static double[][] extremes(double debut, double fin, double[] ampli, double[] phase, double[] equilibre, double[] facteur) {
		// 99.99 marks an unused slot. Its flag stays 0.
		double[][] r = {{99.99, 99.99, 99.99, 99.99}, {99.99, 99.99, 99.99, 99.99}, {0, 0, 0, 0}};
		int n = 0;
		// The slope's sign is sampled every 10 minutes, 1/6 h.
		double pas = 1 / 6.0;
		double t = debut;
		double d = pente(t, ampli, phase, equilibre, facteur);
		while (t < fin && n < 4) {
			double t2 = Math.min(t + pas, fin);
			double d2 = pente(t2, ampli, phase, equilibre, facteur);
			// A slope exactly 0 at a step is caught here. At the next step d is 0 and matches
			// neither test, so the extreme is not found twice.
			if ((d > 0 && d2 <= 0) || (d < 0 && d2 >= 0)) {
				double a = t, b = t2;
				// Bisection keeps the half whose slope has the starting sign, until the bracket is
				// under uneminute / 10.
				while (b - a > Oblelor.uneminute / 10) {
					double m = (a + b) / 2;
					if ((pente(m, ampli, phase, equilibre, facteur) > 0) == (d > 0)) a = m; else b = m;
				}
				double te = (a + b) / 2;
				// An extreme at fin belongs to the next day, so the search stops there.
				if (te >= fin) break;
				r[0][n] = te;
				r[1][n] = hauteur(te, ampli, phase, equilibre, facteur, false);
				// A slope going from up to down is high water, flag 1.
				r[2][n] = d > 0 ? 1 : 0;
				n++;
			}
			t = t2;
			d = d2;
		}
		return r;
	}

	/**
	 * The day's tides for the loaded port: indexes 0-3 the times (file time base, local day), 4-7
	 * the heights above the mean level, 8 the largest possible amplitude, 9-12 the flags (1 high
	 * water). Absent tides, and every slot when no port is loaded, hold 99.99.
	 */
	public static double[] calcul_oblelor(Context context, int annee, int mois, int jour, int heure, int minute, int seconde, String port) {
		constituents(context, annee, mois, jour, heure, minute, seconde, port);
		double[] retour = {99.99, 99.99, 99.99, 99.99, 99.99, 99.99, 99.99, 99.99, 0, 0, 0, 0, 0};
		// Without port data the times and heights stay 99.99, while index 8 and the flags stay 0.
		if (Oblelor.nb_constport == 0 || port.equals("")) return retour;
		double z = decalage(annee, mois, jour);
		// The local day, 0 to 24 h, runs from -z to 24 - z on the file's base: with z = 2, from -2
		// h to 22 h.
		double[][] e = extremes(-z, 24 - z, Oblelor.ampli, Oblelor.phase, Oblelor.equilbrm, Oblelor.nodefctr);
		for (int i = 0; i < 4; i++) {
			retour[i] = e[0][i];
			retour[i + 4] = e[1][i];
			retour[i + 9] = e[2][i];
		}
		// The sum of f A is the most the water can rise above the mean level. It runs over
		// nb_const entries.
		for (int i = 0; i < Oblelor.nb_const; i++) retour[8] = retour[8] + Oblelor.nodefctr[i] * Oblelor.ampli[i];
		return retour;
	}

	/**
	 * Height search on the local clock of Oblelor's date. With a height of 0: {height at
	 * heure:minute, that time, 0, 0, 0}. Otherwise: {hauteur, up to four times at which the water
	 * reaches it}, 0 marking an unused slot.
	 */
	public static double[] CalculPrevision(int heure, int minute, double hauteur) {
		double z = decalage(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);
		double[] r = new double[5];
		if (hauteur == 0) {
			// r[1] is local. amplitude is given it on the file's base, r[1] - z.
			r[1] = heure + minute / 60.0;
			r[0] = Oblelor.niveau_moyen + amplitude(r[1] - z, Oblelor.port);
			return r;
		}
		r[0] = hauteur;
		int n = 1;
		// Each value is the level minus the height sought, so a change of sign between two minutes
		// is a crossing. Touching the height without crossing gives no time.
		double avant = Oblelor.niveau_moyen + amplitude(-z, Oblelor.port) - hauteur;
		for (int m = 1; m < 1440 && n < 5; m++) {
			double apres = Oblelor.niveau_moyen + amplitude(m / 60.0 - z, Oblelor.port) - hauteur;
			if ((avant < 0) != (apres < 0)) {
				// Linear interpolation within the minute: avant 0.02 and apres -0.06 put the
				// crossing a quarter of the way into minute m - 1.
				r[n] = (m - 1 + avant / (avant - apres)) / 60.0;
				n++;
			}
			avant = apres;
		}
		return r;
	}

	/**
	 * French tide coefficients from the Brest high waters of the date: 100 times the semi-diurnal
	 * height above the mean level, in units of unite_hauteurBrest. {first, second}, 0 for none.
	 */
	public static int[] coefficient(Context context, int annee, int mois, int jour) {
		int[] coef = {0, 0};
		// The Brest file is loaded on first use. If it is still empty or unreadable, both
		// coefficients are 0.
		if (!brestcharge()) ChargementFichierBrest(context);
		if (!brestcharge()) return coef;
		// Brest's own arrays are filled, so the loaded port's equilbrm and nodefctr stay as they
		// were.
		astre(annee, mois, jour, Oblelor.equilbrmBrest, Oblelor.nodefctrBrest);
		double z = hiverete(annee, mois, jour).equals("ete") ? Oblelor.heureeteBrest : Oblelor.heurehiverBrest;
		double[][] e = extremes(-z, 24 - z, Oblelor.ampliBrest, Oblelor.phaseBrest, Oblelor.equilbrmBrest, Oblelor.nodefctrBrest);
		int n = 0;
		for (int i = 0; i < 4 && n < 2; i++) {
			// Only high waters count, and only the first two of the day.
			if (e[2][i] != 1) continue;
			double h = hauteur(e[0][i], Oblelor.ampliBrest, Oblelor.phaseBrest, Oblelor.equilbrmBrest, Oblelor.nodefctrBrest, true);
			// A semi-diurnal height equal to unite_hauteurBrest gives 100, and 0.7 of it gives 70.
			coef[n] = (int) Math.round(100 * h / Oblelor.unite_hauteurBrest);
			n++;
		}
		return coef;
	}

	private static boolean brestcharge() {
		// Brest counts as loaded once any amplitude is non-zero.
		for (double a : Oblelor.ampliBrest) if (a != 0) return true;
		return false;
	}

	/**
	 * {Julian day, Julian centuries from J2000, delta T in seconds, s, h, p, Schureman's I, N, p1}.
	 */
	public static double[] astronomie(int annee, int mois, int jour, int heure, int minute, int seconde) {
		double jd = JourJulien(annee, mois, jour, heure, minute, seconde);
		double[] a = arguments(jd);
		// Schureman's I, in degrees, from the node N.
		double i = Math.toDegrees(Math.acos(0.91370 - 0.03569 * Math.cos(Math.toRadians(a[3]))));
		return new double[]{jd, (jd - 2451545.0) / 36525, deltaT(annee), a[0], a[1], a[2], i, a[3], a[4]};
	}

	/*****************************************************************************************
	 *                         fichiers des ports                                             *
	 ****************************************************************************************/

	/**
	 * Reads a port asset: name, flag, latitude, longitude, winter and summer offsets, mean level,
	 * then "NAME AMPLITUDE PHASE" lines. Returns {latitude, longitude, winter, summer, mean level,
	 * number of constituents}, or null when the file cannot be read.
	 */
	private static double[] lecture(Context context, String fichier, double[] ampli, double[] phase) {
		try {
			InputStream in = context.getAssets().open(fichier);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Skips the name and flag lines.
			reader.readLine();
			reader.readLine();
			double[] entete = new double[6];
			// Each of the five numbers has its own line. A missing or non-numeric one fails the
			// whole read, which returns null.
			for (int i = 0; i < 5; i++) entete[i] = Double.parseDouble(reader.readLine().trim());
			String ligne;
			while ((ligne = reader.readLine()) != null) {
				String[] mots = ligne.trim().split("\\s+");
				// Lines without exactly three words, and unknown names, are ignored. A name given
				// twice is counted twice and keeps its last values.
				for (int i = 0; i < table2NC2.length && mots.length == 3; i++) {
					if (table2NC2[i].equals(mots[0])) {
						ampli[i] = Double.parseDouble(mots[1]);
						phase[i] = Double.parseDouble(mots[2]);
						entete[5]++;
					}
				}
			}
			in.close();
			return entete;
		} catch (Throwable t) {
			debug("Pb lecture fichier " + fichier + " " + t);
			return null;
		}
	}

	/**
	 * Loads a port's file by its key (column 0 of Oblelor.ports); false when it cannot be read, and
	 * then the data already loaded stays.
	 */
	public static boolean ChargementFichier(Context context, String fichier) {
		// The read goes into fresh arrays that are copied only on success, so a failure leaves the
		// loaded port as it was. A constituent absent from the file gets amplitude 0.
		double[] ampli = new double[Oblelor.nb_const];
		double[] phase = new double[Oblelor.nb_const];
		double[] entete = lecture(context, fichier, ampli, phase);
		if (entete == null) return false;
		Oblelor.latitude = entete[0];
		Oblelor.longitude = entete[1];
		Oblelor.heurehiver = entete[2];
		Oblelor.heureete = entete[3];
		Oblelor.niveau_moyen = entete[4];
		Oblelor.nb_constport = (int) entete[5];
		System.arraycopy(ampli, 0, Oblelor.ampli, 0, ampli.length);
		System.arraycopy(phase, 0, Oblelor.phase, 0, phase.length);
		Initconstantes();
		return true;
	}

	/**
	 * Loads the Brest reference file, the asset whose first line is "ref", for the coefficients.
	 */
	public static void ChargementFichierBrest(Context context) {
		// On failure the Brest offsets keep their values, and brestcharge then judges the
		// amplitudes.
		double[] entete = lecture(context, "brestref.xml", Oblelor.ampliBrest, Oblelor.phaseBrest);
		if (entete == null) return;
		Oblelor.heurehiverBrest = entete[2];
		Oblelor.heureeteBrest = entete[3];
	}

	/**
	 * Fills Oblelor.ports from the port assets: file key, latitude, longitude, "oui" for a main
	 * port, name. The reference file and files marked "rien" are left out, and the rows after the
	 * last port are blank.
	 */
	public static void ChargePorts(Context context) {
		int n = 0;
		try {
			String[] fichiers = context.getAssets().list("");
			// At most nbportsmax - 1 ports, so the last row is always blank, and ChargeFichiers
			// stops on a blank row.
			for (int i = 0; i < fichiers.length && n < Oblelor.nbportsmax - 1; i++) {
				// matches needs the whole name to fit, so this takes any name ending in xml.
				if (!fichiers[i].matches("(.*)xml")) continue;
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fichiers[i])));
					String nom = reader.readLine();
					String type = reader.readLine();
					String latitude = reader.readLine().trim();
					String longitude = reader.readLine().trim();
					reader.close();
					if (nom.equals("ref") || type.equals("rien")) continue;
					// The column order is the one every reader of Oblelor.ports indexes.
					Oblelor.ports[n] = new String[]{fichiers[i], latitude, longitude, type, nom};
					n++;
				} catch (Throwable t) {
					debug("ChargePorts Pb lecture fichier " + fichiers[i]);
				}
			}
		} catch (Throwable t) {
			debug("ChargePorts Pb liste des fichiers " + t);
		}
		for (int i = n; i < Oblelor.nbportsmax; i++) {
			// Blank rows hold " " in column 0, the value ChargeFichiers stops on.
			Oblelor.ports[i] = new String[]{" ", "0.0", "0.0", " ", " "};
		}
	}

	/*****************************************************************************************
	 *                         fichiers de l'utilisateur                                      *
	 ****************************************************************************************/

	private static String[] litfichier(Context context, String fichier) {
		// Lines come back trimmed. A missing file gives an empty array, never null.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fichier)));
			java.util.ArrayList<String> lignes = new java.util.ArrayList<String>();
			String ligne;
			while ((ligne = reader.readLine()) != null) lignes.add(ligne.trim());
			reader.close();
			return lignes.toArray(new String[0]);
		} catch (Throwable t) {
			debug("Pas de fichier " + fichier);
			return new String[0];
		}
	}

	private static void ecritfichier(Context context, String fichier, Object... valeurs) {
		try {
			OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(fichier, Context.MODE_PRIVATE));
			// One value per line, in the order given, which the loaders read back by index.
			for (Object v : valeurs) out.write(v + "\n");
			out.close();
		} catch (Throwable t) {
			debug("Pb ecriture fichier " + fichier);
		}
	}

	public static void SauveAppli(Context context, String appli) {
		ecritfichier(context, "appli.txt", appli);
	}

	/**
	 * Restores Oblelor.Appli from the name the launcher saved; true when this process already held
	 * that name.
	 */
	public static boolean VerifAppli(Context context) {
		String[] l = litfichier(context, "appli.txt");
		// false both when nothing is saved and when the name changed. With nothing saved, Appli
		// keeps its value.
		if (l.length == 0 || l[0].equals("")) return false;
		boolean meme = l[0].equals(Oblelor.Appli);
		Oblelor.Appli = l[0];
		return meme;
	}

	public static void SauvePort(Context context, String fichier, String nom) {
		ecritfichier(context, "ancienport.txt", fichier, nom);
	}

	public static void ChargeAncienPort(Context context) {
		String[] l = litfichier(context, "ancienport.txt");
		// Both lines are needed: otherwise key and name are both empty.
		Oblelor.stringancienport = l.length > 1 ? l[0] : "";
		Oblelor.ancienport = l.length > 1 ? l[1] : "";
	}

	/**
	 * Reads the threshold CalculJour saved for the port (in metres); 0, no threshold, when there is
	 * none.
	 */
	public static void ChargementSeuil(Context context, String port) {
		// Spaces become underscores in the file name: "Port A" reads SeuilPort_A.txt.
		String[] l = litfichier(context, "Seuil" + port.replace(" ", "_") + ".txt");
		Oblelor.seuil = 0.0;
		try {
			// An empty file fails on l[0], so the threshold stays 0.
			Oblelor.seuil = Double.parseDouble(l[0]);
		} catch (Throwable t) {
			debug("Pas de seuil pour " + port);
		}
		// The threshold shows only when it is non-zero.
		Oblelor.affichseuil = Oblelor.seuil != 0;
	}

	public static void SauveParametres(Context context) {
		// The order is the file format: ChargeParametres reads indexes 0 to 11 in this same order.
		ecritfichier(context, "parametres.txt", Oblelor.choixport, Oblelor.poscarte, Oblelor.formatdates, Oblelor.formatheures,
			Oblelor.unitehauteur, Oblelor.hauteur, Oblelor.affichseuil, Oblelor.indicationmimaree, Oblelor.langue,
			Oblelor.calculjourheight, Oblelor.seuilheight, Oblelor.previsionheight);
	}

	/**
	 * Restores the saved settings; unknown values keep the current ones. Heights come back only when
	 * the heights warning was accepted (attention.txt) and the build shows heights.
	 */
	public static void ChargeParametres(Context context) {
		// copyOf pads to 12 with null, so missing trailing lines read as null and an empty file
		// changes nothing.
		String[] l = java.util.Arrays.copyOf(litfichier(context, "parametres.txt"), 12);
		if (l[0] == null) return;
		if (l[0].matches("carte|liste|favoris")) Oblelor.choixport = l[0];
		// A missing line sets false, since parseBoolean of null is false.
		Oblelor.poscarte = Boolean.parseBoolean(l[1]);
		if (l[2] != null && l[2].matches("jjmmaa|mmjjaa|jjiiaa|iijjaa")) Oblelor.formatdates = l[2];
		if (l[3] != null && l[3].matches("europe|anglais")) Oblelor.formatheures = l[3];
		if (l[4] != null && l[4].matches("metres|feets")) Oblelor.unitehauteur = l[4];
		// Heights are switched on only when all three conditions hold, whatever was saved.
		Oblelor.hauteur = Boolean.parseBoolean(l[5]) && context.getFileStreamPath("attention.txt").exists() && Oblelor.diffusionhauteur;
		if (l[6] != null) Oblelor.affichseuil = Boolean.parseBoolean(l[6]);
		Oblelor.indicationmimaree = Boolean.parseBoolean(l[7]);
		if (l[8] != null && l[8].matches("fr|en")) {
			Oblelor.langue = l[8];
			// Where the locale in use differs, the language is applied as Parametres applies it:
			// default locale and resources.
			if (!Oblelor.langue.equals(Locale.getDefault().getLanguage())) {
				Locale.setDefault(new Locale(Oblelor.langue));
				Configuration config = new Configuration();
				config.setLocale(Locale.getDefault());
				context.getApplicationContext().getResources().updateConfiguration(config, null);
			}
		}
		try {
			// Read in order: a missing or bad value keeps it and the ones after it at their
			// current values.
			Oblelor.calculjourheight = Integer.parseInt(l[9]);
			Oblelor.seuilheight = Integer.parseInt(l[10]);
			Oblelor.previsionheight = Integer.parseInt(l[11]);
		} catch (Throwable t) {
			debug("ChargeParametres hauteurs absentes");
		}
	}

	public static void SauveAlerte(Context context) {
		// The order here is the one ChargeAlerte reads.
		ecritfichier(context, "alerte.txt", Oblelor.alerte, Oblelor.heurealerte, Oblelor.hauteuralerte, Oblelor.son);
	}

	public static void ChargeAlerte(Context context) {
		String[] l = litfichier(context, "alerte.txt");
		try {
			Oblelor.alerte = Boolean.parseBoolean(l[0]);
			Oblelor.heurealerte = Double.parseDouble(l[1]);
			Oblelor.hauteuralerte = Double.parseDouble(l[2]);
			// Any non-zero sound flag becomes 1. A bad line leaves it and the fields after it
			// unchanged.
			Oblelor.son = Integer.parseInt(l[3]) == 0 ? 0 : 1;
		} catch (Throwable t) {
			debug("Pas d'alerte enregistrée");
		}
	}

	/**
	 * Loads the saved palette of the day screen into CalculJour.couleurs; slot 0 stays 0 when there
	 * is none.
	 */
	public static void ChargeCouleurs(Context context, String activite) {
		if (!activite.equals("CalculJour")) return;
		String[] l = litfichier(context, "couleurs" + activite + ".txt");
		try {
			// A bad number stops the copy and sets slot 0 to 0, the mark of no saved palette.
			for (int i = 0; i < l.length && i < CalculJour.couleurs.length; i++) CalculJour.couleurs[i] = Integer.parseInt(l[i]);
		} catch (Throwable t) {
			CalculJour.couleurs[0] = 0;
		}
	}

	public static void SauvCouleurs(Context context, String activite) {
		if (!activite.equals("CalculJour")) return;
		Object[] valeurs = new Object[CalculJour.couleurs.length];
		for (int i = 0; i < valeurs.length; i++) valeurs[i] = CalculJour.couleurs[i];
		ecritfichier(context, "couleurs" + activite + ".txt", valeurs);
	}

	/**
	 * Puts the day screen's default colours back; the caller saves them again.
	 */
	public static void SupCouleurs(String activite) {
		if (!activite.equals("CalculJour")) return;
		// Thirteen values, so CalculJour.couleurs must hold at least that many.
		int[] defaut = {Color.argb(255, 0, 128, 255), 0x550000FF, 0xBB0000FF, 0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0, 0, 0, 0, 0};
		System.arraycopy(defaut, 0, CalculJour.couleurs, 0, defaut.length);
		CalculJour.importcouleurs();
	}

	/**
	 * Rebuilds in a fresh process (a widget) what Oblelor.onCreate sets up: application name, port
	 * list, constants, Brest, a valid date, the last port with its threshold, and the settings.
	 */
	public static void ChargeFichiers(Context context) {
		VerifAppli(context);
		// The port list is read only when it is still blank.
		if (Oblelor.ports[0][0] == null || Oblelor.ports[0][0].equals(" ")) ChargePorts(context);
		Initconstantes();
		ChargementFichierBrest(context);
		// Only the day and month are checked. A date out of range resets all three to today.
		if (Oblelor.JJ <= 0 || Oblelor.JJ > 31 || Oblelor.MM <= 0 || Oblelor.MM > 12) {
			Calendar c = Calendar.getInstance();
			Oblelor.YYYY = c.get(Calendar.YEAR);
			Oblelor.MM = c.get(Calendar.MONTH) + 1;
			Oblelor.JJ = c.get(Calendar.DATE);
		}
		ChargeAncienPort(context);
		if (!Oblelor.ancienport.equals("")) {
			boolean retour = ChargementFichier(context, Oblelor.stringancienport);
			// When the saved key fails, the port is looked up by name and the key found is saved
			// for next time. The loop stops at a blank row or a successful load.
			for (int i = 0; !retour && i < Oblelor.nbportsmax && !Oblelor.ports[i][0].equals(" "); i++) {
				if (Oblelor.ports[i][4].equals(Oblelor.ancienport)) {
					Oblelor.stringancienport = Oblelor.ports[i][0];
					SauvePort(context, Oblelor.ports[i][0], Oblelor.ports[i][4]);
					retour = ChargementFichier(context, Oblelor.stringancienport);
				}
			}
			// An Oblelor.port already set is kept, and the threshold is then read for it.
			if (retour && Oblelor.port.equals("")) Oblelor.port = Oblelor.ancienport;
			ChargementSeuil(context, Oblelor.port);
		}
		// The settings come last, so the saved language and units hold over everything loaded
		// above.
		ChargeParametres(context);
	}
}
