/*
 * Checks the static Routines helpers against fixed, worked examples: Julian days and month
 * lengths, the summer-time switch, hour formats in 24-hour and AM/PM styles, height units under
 * two locales, sun and moon times, distance and direction, then the tide engine for Brest. Several
 * checks first assign static fields of Oblelor (heurehiver, formatheures, unitehauteur,
 * YYYY/MM/JJ), so each assertion holds only after the assignments above it. The tide test calls
 * port with brest.xml before asking for Brest. The default locale is switched to France and back
 * to US within one test.
 */
package garlatro.tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;

/**
 * The rules the screens rest on: calendar arithmetic, summer time, hour and unit formats, sun and
 * moon against published values, and the tide engine's markers and coefficients.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {

	@Before
	public void avant() {
		remiseazero();
	}

	@Test
	public void jours_juliens_et_calendrier() {
		// Noon of 1 January 2000 is Julian day 2451545.0, so days start at noon and a midnight
		// ends in .5, as 2460369.5 shows.
		assertEquals(2451545.0, Routines.JourJulien(2000, 1, 1, 12, 0, 0), 0);
		assertEquals(2460369.5, Routines.JourJulien(2024, 2, 29, 0, 0, 0), 0);
		// jdtodate returns six fields (year, month, day, hour, minute, second), so only the date
		// is compared; 28 February 2024 plus one day is the leap day.
		assertArrayEquals(new int[]{2024, 2, 29}, java.util.Arrays.copyOf(Routines.jdtodate(Routines.JourJulien(2024, 2, 28, 0, 0, 0) + 1), 3));
		assertArrayEquals(new int[]{2027, 1, 1, 0, 0, 0}, Routines.jdtodate(Routines.JourJulien(2026, 12, 31, 0, 0, 0) + 1));
		// Hours past 24 carry over: 28 February 2026 at 38:30 is 1 March at 14:30, as 2026 has no
		// 29 February.
		assertArrayEquals(new int[]{2026, 3, 1, 14, 30, 0}, Routines.jdtodate(Routines.JourJulien(2026, 2, 28, 38, 30, 0)));
		assertEquals(29, Routines.nb_jour_mois(2024, 2, 1));
		// 2100 is divisible by 100 but not by 400, so its February has 28 days.
		assertEquals(28, Routines.nb_jour_mois(2100, 2, 1));
		assertEquals(31, Routines.nb_jour_mois(2026, 12, 1));
	}

	@Test
	public void heure_d_ete_du_dernier_dimanche_de_mars_a_celui_d_octobre() {
		// In 2026 the last Sunday of March is the 29th and that of October the 25th, so summer
		// time runs from 29 March through 24 October.
		assertEquals("hiver", Routines.hiverete(2026, 3, 28));
		assertEquals("ete", Routines.hiverete(2026, 3, 29));
		assertEquals("ete", Routines.hiverete(2026, 10, 24));
		assertEquals("hiver", Routines.hiverete(2026, 10, 25));
		// Month 0 lies outside 1 to 12 and is expected to give winter.
		assertEquals("hiver", Routines.hiverete(2026, 0, 15));
	}

	@Test
	public void heures_et_mesures() {
		Oblelor.heurehiver = 1;
		// 99.99 marks an empty time and formats as a single space.
		assertEquals(" ", Routines.formatheure(6, 99.99, 2026, 1, 15));
		// -0.8333333 h is 50 minutes before midnight; the expected 00:10 is that time one hour
		// later, with heurehiver set to 1 just above.
		assertEquals("00:10", Routines.formatheure(6, -0.8333333, 2026, 1, 15));
		// Past local midnight: blank in the tables, the next day's clock elsewhere.
		assertEquals(" ", Routines.formatheure(2, 23.5, 2026, 1, 15));
		assertEquals("00:30", Routines.formatheure(8, 23.5, 2026, 1, 15));
		Oblelor.formatheures = "anglais";
		// Midnight's hour reads 12 AM and noon's 12 PM; afternoon hours drop 12 and lose their
		// leading zero.
		assertEquals("12:05 AM", Routines.tradheure(0, 5));
		assertEquals("12:00 PM", Routines.tradheure(12, 0));
		assertEquals("1:07 PM", Routines.tradheure(13, 7));
		// Times round to the minute: 14.9999 h is 14 h 59.994 min, which rounds up and carries
		// into the hour, giving 15:00.
		assertArrayEquals(new int[]{14, 7}, Routines.converheure(14 + 7 / 60.0));
		assertArrayEquals(new int[]{15, 0}, Routines.converheure(14.9999));
		// 12 AM maps to hour 0 and 12 PM stays 12; an empty suffix reads the hour as 24-hour, so
		// 13:25 equals 1:25 PM.
		assertEquals(0.5, Routines.converdoubleheure(12, 30, "AM"), 0);
		assertEquals(12.5, Routines.converdoubleheure(12, 30, "PM"), 0);
		assertEquals(13.25, Routines.converdoubleheure(1, 15, "PM"), 0);
		assertEquals(Routines.converdoubleheure(13, 25, ""), Routines.converdoubleheure(1, 25, "PM"), 0);
		Oblelor.unitehauteur = "feets";
		// One foot is 0.3048 m, so 3.048 m is exactly 10 ft.
		assertEquals("10 ft", Routines.Affichmesure(3.048, 0, 2, true));
		assertEquals("4 ft", Routines.Affichmesure(0, 4, 2, true));
		assertEquals(3.048, Routines.convertmetrefeet(99.9, 10), 1e-12);
		java.util.Locale.setDefault(java.util.Locale.FRANCE);
		// The same 1 m (3.28 ft) gets a decimal comma under the French locale, while
		// AffichmesureUS keeps the point.
		assertEquals("3,28", Routines.Affichmesure(1, 0, 2, false));
		assertEquals("3.28", Routines.AffichmesureUS(1, 0, 2, false));
		// The default locale is global to the JVM, so it is set to US again for later tests.
		java.util.Locale.setDefault(java.util.Locale.US);
	}

	@Test
	public void soleil_et_lune_comme_les_ephemerides() {
		// Paris on 1 January 2024; the first argument picks sunrise (0) or sunset (1), and the
		// clock time sits in fields 3 and 4.
		int[] lever = Routines.levercouchersoleil(0, 2024, 1, 1, 48.8566, 2.3522, 1);
		int[] coucher = Routines.levercouchersoleil(1, 2024, 1, 1, 48.8566, 2.3522, 1);
		// Published 08:44 and 17:04, compared in minutes of the day within one minute.
		assertEquals(8 * 60 + 44, lever[3] * 60 + lever[4], 1);
		assertEquals(17 * 60 + 4, coucher[3] * 60 + coucher[4], 1);
		// The phases of the lunation of 11 January 2024, UT: 11 Jan 11:57, 18 Jan 03:53, 25 Jan
		// 17:54, 2 Feb 23:18.
		double[] attendu = {Routines.JourJulien(2024, 1, 11, 11, 57, 0), Routines.JourJulien(2024, 1, 18, 3, 53, 0),
			Routines.JourJulien(2024, 1, 25, 17, 54, 0), Routines.JourJulien(2024, 2, 2, 23, 18, 0)};
		for (int phase = 1; phase <= 4; phase++) {
			// Each phase (1 to 4) must land within 2/1440 of a day, two minutes, of the published
			// instant.
			assertEquals(attendu[phase - 1], Routines.callune(phase, 11, 1, 2024)[0], 2 / 1440.0);
			// From any day of that lunation the same phases come back.
			assertEquals(attendu[phase - 1], Routines.callune(phase, 20, 1, 2024)[0], 2 / 1440.0);
		}
		assertEquals(0, Routines.fractionlune(2024, 1, 11), 0.01);
		assertEquals(0.5, Routines.fractionlune(2024, 1, 18), 0.03);
		assertEquals(1, Routines.fractionlune(2024, 1, 26), 0.01);
	}

	@Test
	public void distance_et_direction() {
		// Arguments are both latitudes then both longitudes; Paris to London is expected as about
		// 343,500 m, within 1 km.
		assertEquals(343500, Routines.calculdistance(48.8566, 51.5074, 2.3522, -0.1278), 1000);
		// Sector numbers: London from Paris gives 7, due south 4, due east along the equator 2.
		assertEquals(7, Routines.direction(48.8566, 51.5074, 2.3522, -0.1278));
		assertEquals(4, Routines.direction(49, 48, 0, 0));
		assertEquals(2, Routines.direction(0, 0, 0, 1));
	}

	@Test
	public void moteur_des_marees() throws Exception {
		double[] vide = Routines.calcul_oblelor(contexte(), 2026, 3, 1, 0, 0, 0, "");
		assertEquals(99.99, vide[0], 0);
		assertEquals(99.99, vide[4], 0);
		port("brest.xml", "Brest", 2026, 3, 1, true);
		int max = 0, jourmax = 0, min = 200;
		for (int j = 1; j <= 31; j++) {
			double[] r = Routines.calcul_oblelor(contexte(), 2026, 3, j, 0, 0, 0, "Brest");
			// The tide times must rise strictly up to the first 99.99, and slots 9 to 12 must
			// differ pairwise, so consecutive tides alternate.
			for (int i = 0; i < 3 && r[i + 1] != 99.99; i++) {
				assertTrue(r[i] < r[i + 1]);
				assertNotEquals(r[i + 9], r[i + 10], 0);
			}
			int[] c = Routines.coefficient(contexte(), 2026, 3, j);
			if (c[0] > max) {
				max = c[0];
				jourmax = j;
			}
			min = Math.min(min, c[0]);
		}
		// Spring tides follow the new moon of 19 March 2026 by a day or two; neap tides fall near 20.
		assertTrue(max > 100 && max <= 120);
		assertTrue(jourmax >= 19 && jourmax <= 22);
		assertTrue(min >= 20 && min < 30);
		// The coefficients leave the port's own state alone, and the height at 14:58 is the high
		// water's.
		Routines.calcul_oblelor(contexte(), 2026, 1, 15, 0, 0, 0, "Brest");
		Routines.coefficient(contexte(), 2026, 7, 1);
		// CalculPrevision gets only the clock time, so the day comes from these static fields.
		Oblelor.YYYY = 2026;
		Oblelor.MM = 1;
		Oblelor.JJ = 15;
		double[] r = Routines.CalculPrevision(14, 58, 0);
		// r[0] is the height at 14:58, 5.65 within 0.01, and r[1] that time as decimal hours.
		assertEquals(5.65, r[0], 0.01);
		assertEquals(14 + 58 / 60.0, r[1], 1e-12);
		assertEquals(0, r[2], 0);
	}
}
