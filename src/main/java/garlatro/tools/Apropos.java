/*
 * Builds the about screen. Every text size, and the scroll area height, is scaled from the shorter
 * screen side held in the shared Oblelor fields. The explanation text is chosen by the application
 * variant, and the installed package's version name is shown. onCreate does all the setup, and
 * onClick closes the screen from its single button.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

@SuppressLint("NewApi")
public class Apropos extends Activity implements View.OnClickListener 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apropos); 
		Routines.debug("Début Apropos");
		/* Determination de la taille de l'écran */
		double coefgrosseur;
		// The scale factor is taken from the shorter screen side. With 1184x768 it is exactly 1.0,
		// and a side of 384 gives 0.5.
		if (Oblelor.hauteurecran < Oblelor.largeurecran)
		{
			coefgrosseur = (double) Oblelor.hauteurecran / 768;
		}
		else
		{
			coefgrosseur = (double) Oblelor.largeurecran / 768;
		}
		// This test runs after the ratio is computed and overrides it. If either dimension is
		// still 0, the factor falls back to 1, so sizes keep their base values instead of
		// collapsing to 0.
		if ((Oblelor.largeurecran == 0) || (Oblelor.hauteurecran == 0))
		{
				coefgrosseur = 1;
		}
		Button fermer = (Button)findViewById(R.id.fermer);
		fermer.setOnClickListener(this);
		TextView coeffapropos = (TextView)findViewById(R.id.coeffapropos);
		// Every size is truncated to an int. With a factor of 0.5, 12 gives 6 and 15 gives 7 (7.5
		// cut down).
		int grosseurtexte = (int) (12*coefgrosseur);
		coeffapropos.setTextSize(grosseurtexte);
		TextView aproposb = (TextView)findViewById(R.id.aproposb);
		aproposb.setTextSize((int) (20*coefgrosseur));
		TextView realiseapropos = (TextView)findViewById(R.id.realiseapropos);
		realiseapropos.setTextSize((int) (14*coefgrosseur));
		TextView mareeapropos = (TextView)findViewById(R.id.mareeapropos);
		mareeapropos.setTextSize((int) (20*coefgrosseur));
		TextView horairesapropos = (TextView)findViewById(R.id.horairesapropos);
		horairesapropos.setTextSize((int) (12*coefgrosseur));
		TextView hauteursapropos = (TextView)findViewById(R.id.hauteursapropos);
		hauteursapropos.setTextSize((int) (12*coefgrosseur));
		TextView versionapropos = (TextView)findViewById(R.id.versionapropos);
		versionapropos.setTextSize((int) (15*coefgrosseur));
		TextView noversion = (TextView)findViewById(R.id.noversion);
		noversion.setTextSize((int) (15*coefgrosseur));
		TextView adresseauteur = (TextView)findViewById(R.id.adresseauteur);
		adresseauteur.setTextSize((int) (12*coefgrosseur));
		TextView email = (TextView)findViewById(R.id.email);
		email.setTextSize((int) (12*coefgrosseur));
		Resources r = getResources();
		Context context = getApplicationContext();
		// Oblelor.Appli must be set before the variant check below reads it.
		Routines.VerifAppli(context);
		String libel;
		// The TideUS and World variants each get their own text and hide the coefficient line. Any
		// other value uses the default text and keeps that line visible.
		if (Oblelor.Appli.equals("TideUS"))
		{
			libel = r.getString(R.string.libaproposus);
			coeffapropos.setVisibility(View.GONE);
		} 
		else if (Oblelor.Appli.equals("World"))
		{
			libel = r.getString(R.string.libaproposworld);
			coeffapropos.setVisibility(View.GONE);
		}
		else
		{
			libel = r.getString(R.string.libapropos);
			coeffapropos.setVisibility(View.VISIBLE);
		}
		ScrollView ScrollView01=(ScrollView)findViewById(R.id.ScrollView01);
		// The same variable is reused as a minimum height of 200 times the factor, so 100 at a
		// factor of 0.5.
		grosseurtexte = (int) (200*coefgrosseur);
		ScrollView01.setMinimumHeight(grosseurtexte);
		TextView Explication = (TextView)findViewById(R.id.Explication);
		grosseurtexte = (int) (12*coefgrosseur);
		Explication.setTextSize(grosseurtexte);
		Explication.setText(libel);
		// This replaces the 15×factor size set earlier, so the version number ends at 12×factor.
		noversion.setTextSize(grosseurtexte);
		// The resource string goes through Routines.fromHtml, so markup in it is rendered rather
		// than shown raw.
		adresseauteur.setText(Routines.fromHtml(getString(R.string.adresseauteur)));

		/* version */
		try 
		{
			PackageManager pm = getPackageManager();
			// Flags 0 ask only for basic package info. If the lookup throws, the catch below only
			// prints the trace and the version view keeps its current text.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			noversion.setText(" " + pi.versionName);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the close button has this listener, so any other id does nothing.
	 */
	public void onClick(View v)
	{
    	if (v.getId() == R.id.fermer)
    	{
				finish();
    	}
	}
}
