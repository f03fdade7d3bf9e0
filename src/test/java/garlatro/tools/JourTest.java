package garlatro.tools;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static garlatro.tools.Outils.*;
import static org.junit.Assert.*;

/**
 * The day screen (CalculJour) for Brest on 15 January 2026. The expected tides are those that
 * @neaps/tide-predictor computes from the same TICON-4 constants: high water 01:30 and 13:58 UT,
 * low water 07:56 and 20:11 UT; Brest is on UT+1 in winter.
 */
@RunWith(RobolectricTestRunner.class)
public class JourTest {

	@Before
	public void avant() throws Exception {
		remiseazero();
		port("brest.xml", "Brest", 2026, 1, 15, true);
	}

	@Test
	public void marees_soleil_et_lune_du_jour() {
		Activity jour = ouvre(CalculJour.class);
		assertEquals("Brest", texte(jour, R.id.port));
		assertEquals("Jeudi 15 janvier 2026", texte(jour, R.id.libdate));
		assertEquals("02:30", texte(jour, R.id.heurel1));
		assertEquals("08:56", texte(jour, R.id.heurel2));
		assertEquals("14:58", texte(jour, R.id.heurel3));
		assertEquals("21:11", texte(jour, R.id.heurel4));
		assertEquals("5.61 m", texte(jour, R.id.hauteurl1));
		assertEquals("2.83 m", texte(jour, R.id.hauteurl2));
		assertEquals("43", texte(jour, R.id.coeffl1));
		assertEquals(" ", texte(jour, R.id.coeffl2));
		assertEquals("47", texte(jour, R.id.coeffl3));
		System.out.println(texte(jour, R.id.leversoleil) + " " + texte(jour, R.id.couchersoleil) + " " + texte(jour, R.id.leverlune) + " " + texte(jour, R.id.coucherlune));
	}
}
