/*
 * Builds a one-day tide table for the port named in Oblelor.port and shows it in a list. onCreate
 * or a button click first settles the date in Oblelor.YYYY/MM/JJ. Calcul then gets tide times,
 * heights, directions and coefficients from Routines for the previous day, the chosen day and the
 * next day, and fills the static lignes grid in order. Each tide gets one row from LigneOblelor,
 * and each gap between tides gets up to five rows, at sixths of the gap, from LignesMarnage;
 * LignesMarnageVeille handles the gap coming from the previous day. edition then sets the date
 * label, navigation buttons and column widths, and editligne attaches the list adapter.
 */
package garlatro.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * tableau de marnage.
 */
public class Marnage extends ListActivity implements View.OnClickListener 
{	

	/**
	 * Calendar for the chosen date, set in edition so that its weekday can be read.
	 */
	static Calendar lc;
	/**
	 * Chosen date; MM is 1-based once onCreate or onClick has stored it. JJSemaine holds
	 * Calendar.DAY_OF_WEEK (1 to 7) and is used as an index into Oblelor.JourSemaine.
	 */
	static int YY = 0,MM = 0,JJ = 0,JJSemaine = 0;
	/**
	 * Phone date; MMToday keeps Calendar's 0-based month, so every caller adds 1 before mixing it
	 * with Oblelor.MM.
	 */
	static int	YYToday = 0,MMToday = 0,JJToday = 0;
	/**
	 * Previous day's tides, up to four of each: times in hours, heights relative to
	 * Oblelor.niveau_moyen, and direction, where 1 means high tide. A height of 99.99 at index 3
	 * means that day had only three tides.
	 */
	static double[] tmareeveille = new double[4];
	static double[] amplimareeveille = new double[4];
	static double[] sensmareeveille = new double[4];
	static double amplimaxveille = 0;
	/**
	 * Two coefficients per day; for the previous day only index 1 is read.
	 */
	static int[] coeffveille = new int[2];
	/**
	 * Chosen day's tides, with the same layout and the same 99.99 marker as the previous-day
	 * arrays.
	 */
	static double[] tmaree = new double[4];
	static double[] amplimaree = new double[4];
	static double[] sensmaree = new double[4];
	static double amplimax = 0;
	static int[] coeff = new int[2];
	/**
	 * Next day's tides; only index 0 is read, as the end of the chosen day's last gap.
	 */
	static double[] tmareelendemain = new double[4];
	static double[] amplimareelendemain = new double[4];
	static double[] sensmareelendemain = new double[4];
	static double amplimaxlendemain = 0;
	static int[] coefflendemain = new int[2];
	/**
	 * ARGB colours; couleuraujourdhui highlights whichever "today" button is visible, and bleu is
	 * the background set on a hidden one.
	 */
	static int couleuraujourdhui = Color.argb(255,0,128,255);
	static int couleurnuit = 0x550000FF;
	static int couleurmer = 0xBB0000FF;
	static int noir = 0xFF000000;
	static int rouge = 0xFFFF0000;
	static int vert = 0xFF00FF00;
	static int bleu = 0xFF0000FF;
	static int blanc = 0xFFFFFFFF;
	/**
	 * Table rows, each with six columns: tidal range, coefficient, phase label, time, height and
	 * image code. The array is static, so it is shared by every Marnage instance and rewritten by
	 * each Calcul.
	 */
	static String[][] lignes = new String[24][6];
	private static final int REQUEST_LOCATION = 0;
	/**
	 * dimxecran receives the shorter screen side and dimyecran the longer, whatever the
	 * orientation.
	 */
	int dimxecran = 0,dimyecran = 0;
	/**
	 * Scratch values for the row being built; formatphase sets phaseligne and imageligne, and the
	 * row methods copy them into lignes.
	 */
	private String marnageligne,coeffligne,phaseligne, heureligne, hauteurligne, imageligne;
	private String[] itemsMarnage = new String[24];
	/**
	 * Index of the next free row in lignes.
	 */
	int iligne = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Sets up the screen. It accepts the date in Oblelor when day and month are in range, and
		// otherwise falls back to the phone date. It then runs Calcul, which reads Oblelor's date
		// fields rather than YY/MM/JJ.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marnage);
		Routines.debug("Début Marnage");
		// Noter heure système pour réaffichage du jour correct en fin de journée
		Calendar c = Calendar.getInstance();
		YYToday = c.get(Calendar.YEAR);
		MMToday = c.get(Calendar.MONTH);
		JJToday = c.get(Calendar.DAY_OF_MONTH);
		Routines.debug("Début CalculJour date entrée = " + Oblelor.YYYY + "/" + Oblelor.MM + "/" + Oblelor.JJ);
		YY = Oblelor.YYYY;
		MM = Oblelor.MM;
		JJ = Oblelor.JJ;
		// Oblelor.MM is 1-based here, while Calendar.MONTH is 0-based, which is why the fallback
		// adds 1 before storing it back.
		if (JJ <= 0 || JJ > 31 || MM <= 0 || MM > 12) {
			Resources r = getResources();
			YY = YYToday;
			MM = MMToday;
			JJ = JJToday;
			// The weekday is read from c, which is the phone date, and that matches the fallback
			// date stored below.
			int Jour = c.get(Calendar.DAY_OF_WEEK);

			Routines.debug("CalculJour YYYY = " + YY + " MM = " + (MM + 1) + "JJ = " + JJ + " Jour = " + Jour);

			// Calendar.DAY_OF_WEEK runs from 1 to 7 and is used directly as the index into
			// Oblelor.JourSemaine.
			Oblelor.JJSemaine = r.getString(Oblelor.JourSemaine[Jour]);
			// MM is still 0-based at this point and is used as the index into Oblelor.mois; the +1
			// comes after.
			Oblelor.moisS = r.getString(Oblelor.mois[MM]);
			MM = MM + 1;
			Oblelor.YYYY = YY;
			Oblelor.MM = MM;
			Oblelor.JJ = JJ;
		}

		// The port name comes from Oblelor.port, the same port passed to every Routines call in
		// Calcul.
		TextView portmarnage = findViewById(R.id.portmarnage);
		portmarnage.setText(Oblelor.port);
		Calcul();
	}

	private void Calcul()
	{

		// Resetting the cursor and blanking every cell keeps rows from a previously shown date
		// from staying on screen when the new date produces fewer rows.
		iligne = 0;
		// Effacement tableau des lignes
		for (int i = 0;i<lignes.length;i++)
			for (int j = 0;j<lignes[i].length;j++)
				lignes[i][j] =" ";
		Context context= getApplicationContext();
		// Calcul jour lendemain marée
		double J = Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,0,0,0) + 1;
		int[] retour2 = Routines.jdtodate(J);  
		int YYretour = retour2[0];
		int MMretour = retour2[1];
		int JJretour = retour2[2];
		// Remplir la table des constituant pour le lendemain à 12h00 ce qui évite d'avoir à reprendre le calcul et permet
		// d'estimer à l'avance le coefficient de marée
		Calcul_Jour(YYretour,MMretour,JJretour);

		// 	Heures de marée lendemain du jour
		double retour[] = Routines.calcul_oblelor(context,YYretour,MMretour,JJretour,0,0,0,Oblelor.port);
		// A failed calculation opens the Oblelor screen, and the table is not built.
		if (retour[4] == 99.99) {
			Intent intent = new Intent(this,Oblelor.class);
			startActivity(intent);
			return;
		}

		// Copies the four tides; index i+9 skips the amplitude stored in [8].
		for (int i = 0;i<tmareelendemain.length;i++) {
			tmareelendemain[i]=retour[i];
			amplimareelendemain[i]=retour[i+4];
			sensmareelendemain[i]=retour[i+9];
		}
		amplimaxlendemain=retour[8];

		// calcul coefficient
		coefflendemain = Routines.coefficient(context,YYretour,MMretour,JJretour);

		// Heures de marée veille du jour 
		J = J-2;
		retour2 = Routines.jdtodate(J);  
		YYretour = retour2[0];
		MMretour = retour2[1];
		JJretour = retour2[2];
		Calcul_Jour(YYretour,MMretour,JJretour);
		retour = Routines.calcul_oblelor(context,YYretour,MMretour,JJretour,0,0,0,Oblelor.port);
		if (retour[4] == 99.99) {
			Intent intent = new Intent(this,Oblelor.class);
			startActivity(intent);
			return;
		}


		for (int i = 0;i<tmareeveille.length;i++) {
			tmareeveille[i]=retour[i];
			amplimareeveille[i]=retour[i+4];
			sensmareeveille[i]=retour[i+9];
		}
		amplimaxveille=retour[8];

		// calcul coefficient
		coeffveille = Routines.coefficient(context,YYretour,MMretour,JJretour);

		// Heures de marée du jour 
		J = J + 1;
		
		// Unlike the two neighbour days, which are computed at 00:00:00, the chosen day uses
		// Oblelor's HH/MN/SS.
		Calcul_Jour(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
		retour = Routines.calcul_oblelor(context,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS,Oblelor.port);
		if (retour[4] == 99.99) {
			Intent intent = new Intent(this,Oblelor.class);
			startActivity(intent);
			return;
		}


		for (int i = 0;i<tmaree.length;i++) {
			tmaree[i]=retour[i];
			amplimaree[i]=retour[i+4];
			sensmaree[i]=retour[i+9];
		}
		amplimax=retour[8];

		// calcul coefficient
		coeff = Routines.coefficient(context,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);

		// Lignes tableau "lignes"
		//		Lignes de marée précédente
		LignesMarnageVeille();

		// 	Lignes marée jour
		LigneOblelor(tmaree[0],amplimaree[0],sensmaree[0]);
		// Rows follow time order: the previous-day gap first, then each tide and the gap after it.
		// The first two gaps carry coeff[0] and later gaps coeff[1]. Example: on a three-tide day
		// this writes tide, gap, tide, gap, tide, and then a final gap up to the next day's first
		// tide.
		LignesMarnage(tmaree[0],tmaree[1],amplimaree[0],amplimaree[1],coeff[0],sensmaree[0]);
		LigneOblelor(tmaree[1],amplimaree[1],sensmaree[1]);
		LignesMarnage(tmaree[1],tmaree[2],amplimaree[1],amplimaree[2],coeff[0],sensmaree[1]);
		LigneOblelor(tmaree[2],amplimaree[2],sensmaree[2]);
		if (amplimaree[3] == 99.99)		// cas de trois marées seulement dans la journée
			LignesMarnage(tmaree[2],24+tmareelendemain[0],amplimaree[2],amplimareelendemain[0],coeff[1],sensmaree[2]);
		else {
			LignesMarnage(tmaree[2],tmaree[3],amplimaree[2],amplimaree[3],coeff[1],sensmaree[2]);
			// minuit is 24 minus the summer or winter offset. A fourth tide at or after it gets no
			// row of its own.
			double minuit = 24.00;
			String retour1h= Routines.hiverete (YY,MM,JJ);
			if (retour1h.equals("ete")) minuit -= Oblelor.heureete;
			else minuit -= Oblelor.heurehiver;
			if (tmaree[3] < minuit) LigneOblelor(tmaree[3],amplimaree[3],sensmaree[3]);
		}
		// Gap from the fourth tide to the next day's first tide; LignesMarnage stops producing
		// rows once the step time reaches minuit.
		if (amplimaree[3] != 99.99) LignesMarnage(tmaree[3],24+tmareelendemain[0],amplimaree[3],amplimareelendemain[0],coeff[1],sensmaree[3]);

		
		edition();

	}

	/**
	 * Refreshes everything around the table that depends on the date or the screen: debug dumps of
	 * the three days, screen size, the date label, the navigation and "today" buttons, and column
	 * widths. It then attaches the adapter.
	 */
	private void edition() {
		Routines.debug("Marnage début edition");
		Routines.debug("Veille heure"+Routines.formatheure(3,tmareeveille[0],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmareeveille[1],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmareeveille[2],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmareeveille[3],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
		Routines.debug("Jour heure"+Routines.formatheure(3,tmaree[0],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmaree[1],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmaree[2],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmaree[3],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
		Routines.debug("Lendemain heure"+Routines.formatheure(3,tmareelendemain[0],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmareelendemain[1],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmareelendemain[2],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ)+";"+Routines.formatheure(3,tmareelendemain[3],Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
		Routines.debug("Veille hauteur"+(amplimareeveille[0]+Oblelor.niveau_moyen)+";"+(amplimareeveille[1]+Oblelor.niveau_moyen)+";"+(amplimareeveille[2]+Oblelor.niveau_moyen)+";"+(amplimareeveille[3]+Oblelor.niveau_moyen));
		Routines.debug("Jour hauteur"+(amplimaree[0]+Oblelor.niveau_moyen)+";"+(amplimaree[1]+Oblelor.niveau_moyen)+";"+(amplimaree[2]+Oblelor.niveau_moyen)+";"+(amplimaree[3]+Oblelor.niveau_moyen));
		Routines.debug("Lendemain hauteur"+(amplimareelendemain[0]+Oblelor.niveau_moyen)+";"+(amplimareelendemain[1]+Oblelor.niveau_moyen)+";"+(amplimareelendemain[2]+Oblelor.niveau_moyen)+";"+(amplimareelendemain[3]+Oblelor.niveau_moyen));
		int height,width;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		// Les paramètres largeur et hauteur varient suivant
		// l'orientation de l'écran : s'assurer
		// de la largeur et de la hauteur dans le bon sens.
		Oblelor.largeurecran = width;
		Oblelor.hauteurecran = height;
		// Example: a screen reported as 1080×2340 in portrait or 2340×1080 in landscape gives
		// dimxecran 1080 and dimyecran 2340 either way.
		if (height <= width)
		{
			dimxecran = height;
			dimyecran = width;
		}
		else
		{
			dimxecran = width;
			dimyecran = height;
		}
		// Fixed scale factor; the text sizes and button widths below are multiplied by it.
		double coefgrosseur = 1.0;
		TextView libdatemarnage = findViewById(R.id.libdatemarnage);		
		// Calendar.MONTH is 0-based, so Oblelor.MM - 1 is stored; the weekday is then read from the
		// date that was set.
		lc = Calendar.getInstance();
		lc.set(Calendar.YEAR, Oblelor.YYYY); // Appliquer les changements de jour, mois, année
		lc.set(Calendar.MONTH, Oblelor.MM - 1);
		lc.set(Calendar.DATE, Oblelor.JJ);
		// The weekday is derived from the chosen date, not the phone date, so the label matches
		// the table shown.
		JJSemaine = lc.get(Calendar.DAY_OF_WEEK);
		// Noms du jour et du mois pour affichage
		Resources r = getResources(); // Pour traduction des jours et mois de l'année
		Oblelor.JJSemaine = r.getString(Oblelor.JourSemaine[JJSemaine]);
		Oblelor.moisS = r.getString(Oblelor.mois[Oblelor.MM-1]);
		Routines.debug("Calcul_Jour JJSemaine = " + JJSemaine + " mois = " + Oblelor.MM); 
		libdatemarnage.setTextSize((int) (17 * coefgrosseur));
		// Oblelor.formatdates picks the label layout. "jjiiaa" gives weekday, then day-month-year
		// in digits; "iijjaa" gives weekday, then month-day-year. Any unmatched value gives the
		// "weekday, month name day, year" form.
		if (Oblelor.formatdates.equals("jjmmaa"))
			libdatemarnage.setText(Oblelor.JJSemaine + " " + Oblelor.JJ + " " + Oblelor.moisS + " " + Oblelor.YYYY);
		else if (Oblelor.formatdates.equals("jjiiaa"))
			libdatemarnage.setText(Oblelor.JJSemaine + " " + Oblelor.JJ + "-"
					+ Oblelor.MM + "-" + Oblelor.YYYY);
		else if (Oblelor.formatdates.equals("iijjaa"))
			libdatemarnage.setText(Oblelor.JJSemaine + ", " + Oblelor.MM + "-" + Oblelor.JJ
					+ "-" + Oblelor.YYYY);
		else
			libdatemarnage.setText(Oblelor.JJSemaine + ", " + Oblelor.moisS + " " + Oblelor.JJ
					+ ", " + Oblelor.YYYY);
		ImageButton jprecedantmarnage = findViewById(R.id.jprecedantmarnage);
		jprecedantmarnage.setMinimumWidth(200);
		jprecedantmarnage.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		YYToday = c.get(Calendar.YEAR);
		MMToday = c.get(Calendar.MONTH);
		JJToday = c.get(Calendar.DAY_OF_MONTH);
		// MMToday+1 converts to the 1-based month that JourJulien receives for Oblelor.MM. Both
		// dates are taken at 00:00:00, so the comparison below depends only on the day.
		double JJJToday = Routines.JourJulien(YYToday,MMToday+1,JJToday,0,0,0);
		double JJJOblelor = Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,0,0,0);
		ImageButton jsuivantmarnage = findViewById(R.id.jsuivantmarnage);
		jsuivantmarnage.setMinimumWidth(200);
		jsuivantmarnage.setOnClickListener(this);
		Button todayavantmarnage = findViewById(R.id.todayavantmarnage);
		todayavantmarnage.setTextSize((int)(10 * coefgrosseur));		
		todayavantmarnage.setWidth((int)(110 * coefgrosseur));
		Button todayapresmarnage = findViewById(R.id.todayapresmarnage);
		todayapresmarnage.setTextSize((int)(10 * coefgrosseur));		
		todayapresmarnage.setWidth((int)(110 * coefgrosseur));
		todayavantmarnage.setVisibility(View.VISIBLE);
		todayapresmarnage.setVisibility(View.VISIBLE);
		// Only one "today" button shows at a time. The left one appears when the chosen date is in
		// the future, the right one when it is in the past, and neither appears when the chosen
		// date is today.
		if (JJJToday < JJJOblelor) 
		{
			todayavantmarnage.setText(r.getString(R.string.aujourdhui));	
			todayavantmarnage.setBackgroundColor(couleuraujourdhui);
			todayavantmarnage.setOnClickListener(this);
			todayapresmarnage.setVisibility(View.GONE);
			todayapresmarnage.setBackgroundColor(bleu);
		}
		if (JJJToday == JJJOblelor) 
		{
			todayavantmarnage.setVisibility(View.GONE);
			todayavantmarnage.setBackgroundColor(bleu);
			todayapresmarnage.setVisibility(View.GONE);
			todayapresmarnage.setBackgroundColor(bleu);
		}
		if (JJJToday > JJJOblelor) 
		{
			todayavantmarnage.setText("");	
			todayavantmarnage.setVisibility(View.GONE);
			todayavantmarnage.setBackgroundColor(bleu);
			todayapresmarnage.setText(r.getString(R.string.aujourdhui));		
			todayapresmarnage.setBackgroundColor(couleuraujourdhui);
			todayapresmarnage.setOnClickListener(this);
		}
		// Largeur des colonnes en 1/7eme d'écran, moins de colonnes sans affichage de la hauteur
		int coeff = 7;
		if (Oblelor.hauteur == false) {
			coeff = 5;
		}
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World")) {
			coeff = coeff - 1;	
		}
		TextView t01 = findViewById(R.id.t01);
		// t01 is sized from Oblelor.largeurecran, the current width, while the other columns use
		// dimxecran, the shorter side. The two agree only in portrait.
		t01.setWidth(Oblelor.largeurecran/coeff);
		TextView t02 = findViewById(R.id.t02);
		t02.setWidth(dimxecran/coeff);
		TextView tim = findViewById(R.id.tim);
		tim.setWidth(dimxecran/coeff);
		TextView t03 = findViewById(R.id.t03);
		t03.setWidth((dimxecran/coeff) * 2);
		TextView t04 = findViewById(R.id.t04);
		t04.setWidth(dimxecran/coeff);
		TextView t05 = findViewById(R.id.t05);
		t05.setWidth(dimxecran/coeff);
		// The t01 and t05 headers are hidden together whenever heights are off, which matches the
		// narrower column count chosen above.
		if (Oblelor.hauteur == false) {
			t01.setVisibility(View.GONE);
			t05.setVisibility(View.GONE);
		}
		else {
			t01.setVisibility(View.VISIBLE);
			t05.setVisibility(View.VISIBLE);
		}
		// For "TideUS" and "World", t02 is hidden, which matches the column removed from coeff
		// above.
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World")) {
			t02.setVisibility(View.GONE);
		}
		else {
			t02.setVisibility(View.VISIBLE);			
		}

		// Attaching the adapter is the last step, after every cell of lignes has been written by
		// Calcul.
		editligne();
	}

	/**
	 * Builds the rows for the gap between the previous day's last tide and the chosen day's first
	 * tide. It keeps only the steps that fall on the chosen day, from minuit up to just before
	 * that first tide.
	 */
	private void LignesMarnageVeille()
	{
		double hdebut,hdebut1,marnage,diffh;

		// Préparation du marnage de la marée de la veille
		double amplimareev;
		double sens;
		// A 99.99 height at index 3 means the previous day had three tides, so its last tide is at
		// index 2.
		if (amplimareeveille[3] == 99.99) {
			amplimareev = amplimareeveille[2];
			hdebut = tmareeveille[2];
			sens = sensmareeveille[2];
		}
		else
		{
			amplimareev = amplimareeveille[3];
			hdebut = tmareeveille[3];
			sens = sensmareeveille[3];
		}
		// The range is the absolute height difference between the two tides bounding the gap.
		if (amplimaree[0] > amplimareev) marnage = amplimaree[0] - amplimareev;
		else marnage = amplimareev - amplimaree[0];
		Routines.debug("Marnage = " + marnage + ";" + Routines.formatheure(3,hdebut,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ));
		boolean imarnage = false;
		Routines.debug("Marnage hdebut1 = "+hdebut);
		// The chosen day's first tide plus 24 puts both ends of the gap on the previous day's hour
		// scale.
		hdebut1 = tmaree[0]+24;
		diffh = hdebut1 - hdebut; 
		int i;
		double heuremaree = tmaree[0];
		double minuit = 24.00;
		String retour1= Routines.hiverete (YY,MM,JJ);
		if (retour1.equals("ete")) minuit -= Oblelor.heureete;
		else minuit -= Oblelor.heurehiver;
		// Five steps at 1/6 to 5/6 of the gap. Example: with the last tide at 20.0, the next at
		// 2.0 and an offset of 1, diffh is 6 and the steps fall at 21 to 25. The steps at 23, 24
		// and 25 pass the test (25-24=1 is below 1.9), and the range goes on the 24 step.
		for (i = 0;i<5;i++){
			hdebut = hdebut + diffh/6;
			Routines.debug("Marnage hdebut = "+hdebut+";"+Routines.formatheure(3,hdebut,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ) + " Minuit = " + minuit + " heure oblelor = " + heuremaree);
			retour1= Routines.hiverete (Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
			// The lower bound keeps steps on the chosen day. The 0.1 h margin, six minutes, stops
			// a step from landing on the first tide, which already has its own row.
			if (hdebut >= minuit && hdebut-24 < heuremaree -0.1) {
				// The range and the previous day's coeffveille[1] go on the first kept row whose
				// step index is at least 3, and only once. Every other row gets blanks.
				if (i >= 3 && imarnage == false) {
					marnageligne = Routines.Affichmesure(marnage,0,2,true);
					coeffligne = String.valueOf(coeffveille[1]);	
					imarnage = true;
				}
				else {
					marnageligne = " ";
					coeffligne = " ";
				}
				formatphase(i,sens);
				retour1= Routines.hiverete (Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
				double dheureligne;
				if (retour1.equals("ete")) dheureligne = hdebut - 24;
				else  dheureligne = hdebut - 24;
				// Subtracting 24 brings the time back onto the chosen day's scale before it is
				// formatted.
				heureligne = Routines.formatheure(6,dheureligne,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
				Routines.debug("Marnage heureligne = "+heureligne);
				// The height is asked for at the step time shifted by the same summer or winter
				// offset that was used to build minuit.
				double hprev = hdebut-24;
				retour1= Routines.hiverete (YY,MM,JJ);
				if (retour1.equals("ete")) hprev += Oblelor.heureete;
				else hprev += Oblelor.heurehiver;
				int[] zone = Routines.converheure(hprev);
				double[] retourh = Routines.CalculPrevision (zone[0],zone[1],0);
				hauteurligne = Routines.Affichmesure(retourh[0],0,2,true);	
				// The row stores the values produced for this step, including the phase label and
				// image code that formatphase has just set.
				lignes[iligne][0] = marnageligne;
				lignes[iligne][1] = coeffligne;
				lignes[iligne][2] = phaseligne;
				lignes[iligne][3] = heureligne;
				lignes[iligne][4] = hauteurligne;
				lignes[iligne][5] = imageligne;
				iligne++;
			}
		}

	}

	/**
	 * Writes one row for a tide itself, with blank range and coefficient and the fixed image code
	 * "f0". The height is the tide's amplitude plus Oblelor.niveau_moyen.
	 */
	private void LigneOblelor(double t,double ampli,double sens)
	{
		Resources r = getResources();
		marnageligne = " ";
		coeffligne = " ";
		// A direction of exactly 1 gives the high-tide label; any other value gives the low-tide
		// label.
		if (sens == 1) phaseligne = r.getString(R.string.mareehautemarnage); 
		else phaseligne = r.getString(R.string.mareebassemarnage);
		heureligne = Routines.formatheure(6,t,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
		hauteurligne = Routines.Affichmesure(Oblelor.niveau_moyen+ampli,0,2,true);
		lignes[iligne][0] = marnageligne;
		lignes[iligne][1] = coeffligne;
		lignes[iligne][2] = phaseligne;
		lignes[iligne][3] = heureligne;
		lignes[iligne][4] = hauteurligne;
		lignes[iligne][5] = "f0";
		iligne++;		
	}


	/**
	 * Writes up to five rows between tides t1 and t2, at 1/6 to 5/6 of the gap. It then puts the
	 * range and coefficient on the middle row of those written.
	 */
	private void LignesMarnage(double t1,double t2,double ampli1,double ampli2,double coeff,double sens)
	{
		Routines.debug("Début LignesMarnage t1 = " + t1 + " t2 = " + t2 + " ampli1 = " + ampli1 + " ampli2 = " + ampli2 + " coeff = " + coeff + " sens = " + sens);
		double hdebut,marnage;
		if (ampli1 > ampli2) marnage = ampli1 - ampli2;
		else marnage = ampli2 - ampli1;
		hdebut = t1;
		Routines.debug("Marnage1 = " + marnage + ";" + Routines.formatheure(3,hdebut,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ));
		double hdebut1= t2;
		double diffh = hdebut1 - hdebut; 
		double minuit = 24.00;
		double debutjour = 0.00;
		// The summer or winter offset comes from the chosen date in YY/MM/JJ and sets minuit, the
		// cut-off for rows.
		String retour1= Routines.hiverete (YY,MM,JJ);
		if (retour1.equals("ete")) {
			minuit -= Oblelor.heureete;
			debutjour += Oblelor.heureete;
		}
		else  {
			minuit -= Oblelor.heurehiver;
			debutjour += Oblelor.heurehiver;
		}
		int i = 0;
		for (i = 0;i<5;i++){
			hdebut = hdebut + diffh/6;
			Routines.debug("Marnage1 hdebut = "+hdebut+";"+Routines.formatheure(3,hdebut,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ)+ " heure oblelor = " + t1);
			// Steps at or past minuit belong to the next local day. The loop stops there, and i
			// then holds the number of rows written.
			if (hdebut >= minuit) break;
			formatphase(i,sens);
			heureligne = Routines.formatheure(6,hdebut,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
			Routines.debug("Marnage1 heureligne = "+heureligne);
			double hprev = hdebut;
			if (retour1.equals("ete")) {
				hprev += Oblelor.heureete;
			}
			else  {
				hprev += Oblelor.heurehiver;
			}
			int[] zone = Routines.converheure(hprev);
			double [] retour = Routines.CalculPrevision (zone[0],zone[1],0);
			hauteurligne = Routines.Affichmesure(retour[0],0,2,true);	
			lignes[iligne][0] = " ";
			lignes[iligne][1] = " ";	
			lignes[iligne][2] = phaseligne;
			lignes[iligne][3] = heureligne;
			lignes[iligne][4] = hauteurligne;
			lignes[iligne][5] = imageligne;
			iligne++;
		}
		// Marnage et coefficient affichés sur la ligne du milieu
		if (i != 0) {
			i=i/2;
			lignes[iligne-i-1][0] = Routines.Affichmesure(marnage,0,2,true);	
			// The coefficient arrives as a double and is shown as a whole number.
			lignes[iligne-i-1][1] = String.valueOf((int)coeff);
		}
	}

	/**
	 * Sets phaseligne and imageligne for step i of a gap (0 to 4), or for a low (99) or high (100)
	 * tide. For steps, a direction of 0 picks f3, or f4 at the half-tide step, and any other
	 * direction picks f1 or f2. Any other i leaves both values as they were.
	 */
	private void formatphase(int i,double sens) {
		Resources r = getResources();
		if (i == 0) {
			phaseligne = r.getString(R.string.oblelor16);
			if (sens == 0)
				imageligne = "f3";
			else
				imageligne = "f1";
		}



		if (i == 1) {
			phaseligne = r.getString(R.string.oblelor26);
			if (sens == 0)
				imageligne = "f3";
			else
				imageligne = "f1";
		}
		if (i == 2) {
			phaseligne = r.getString(R.string.demimaree);
			if (sens == 0)
				imageligne = "f4";
			else
				imageligne = "f2";
		}
		if (i == 3) {
			phaseligne = r.getString(R.string.oblelor46);
			if (sens == 0)
				imageligne = "f3";
			else
				imageligne = "f1";
		}
		if (i == 4) {
			phaseligne = r.getString(R.string.oblelor56);
			if (sens == 0)
				imageligne = "f3";
			else
				imageligne = "f1";
		}
		if (i == 99) {
			phaseligne = r.getString(R.string.mareebassemarnage);
			imageligne = "f0";
		}
		if (i == 100) {
			phaseligne = r.getString(R.string.mareehautemarnage);		
			imageligne = "f0";
		}

	}

	/**
	 * A new adapter replaces the previous one on every Calcul, so the list redraws after a change
	 * of date.
	 */
	private void editligne()
	{
		MyArrayAdapterMarnage adapter = new MyArrayAdapterMarnage(this,itemsMarnage);
		setListAdapter(adapter);
	}  

	/**
	 * Loads the port's constituents for the given day at 12:00:00, a fixed time of day.
	 */
	void Calcul_Jour(int yy,int mm,int jj)
	{
		Context context= getApplicationContext();		

		// Récupération des constantes de la station choisie
		Routines.constituents(context,yy,mm,jj,12,0,0,Oblelor.port);

	}	


	// Passage au jour suivant, précédent ou au jour courant
	@Override
	public void onClick(View v) {
		// Previous and next step one Julian day from the stored date and time, keep only the
		// resulting date, and recompute the whole table.
		if (v.getId() == R.id.jsuivantmarnage) {

			double J = Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS);
			int[] retour = Routines.jdtodate(J + 1);
			YY = retour[0];
			MM = retour[1];
			JJ = retour[2];
			Oblelor.YYYY = YY;
			Oblelor.MM = MM;
			Oblelor.JJ = JJ;
			Calcul();
		} else if (v.getId() == R.id.jprecedantmarnage) {
			double J = Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS);
			int[] retour = Routines.jdtodate(J - 1);
			YY = retour[0];
			MM = retour[1];
			JJ = retour[2];
			Oblelor.YYYY = YY;
			Oblelor.MM = MM;
			Oblelor.JJ = JJ;
			Calcul();
		}
		// Both "today" buttons reset to the phone date, whichever side is visible.
		if (v.getId() == R.id.todayapresmarnage || v.getId() == R.id.todayavantmarnage) {
			Calendar c = Calendar.getInstance(); // Jour du téléphone
			YYToday = c.get(Calendar.YEAR);
			MMToday = c.get(Calendar.MONTH);
			JJToday = c.get(Calendar.DAY_OF_MONTH);
			YY = YYToday;
			MM = MMToday;
			// Calendar.MONTH is 0-based and Oblelor.MM is 1-based.
			MM = MM+1;
			JJ = JJToday;
			Oblelor.YYYY = YY;
			Oblelor.MM = MM;
			Oblelor.JJ = JJ;
			Calcul();
		}
	}

	// Définition des menus
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Builds the menu once. essai is always hidden, and the coefficient items appear only for
		// Appli "Oblelor". With diffusion on, the constants, constituents and astronomy items are
		// hidden. The height items depend on Oblelor.hauteur and diffusionhauteur.
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.menujour , menu);
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);	
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie= menu.findItem(R.id.menuastronomie);
		MenuItem	prevision = menu.findItem(R.id.prevision);
		MenuItem	menumarnage = menu.findItem(R.id.menumarnage);
		MenuItem	hauteurs = menu.findItem(R.id.hauteurs);
		MenuItem	pashauteurs = menu.findItem(R.id.pashauteurs);
		MenuItem	essai = menu.findItem(R.id.essai);		
		essai.setVisible(false);
		MenuItem	menucoefficients = menu.findItem(R.id.menucoefficients);
		MenuItem	menucoefficientannee = menu.findItem(R.id.menucoefficientsannee);
		if (Oblelor.Appli.equals("Oblelor")) {
			menucoefficients.setVisible(true);
			menucoefficientannee.setVisible(true);
		}
		else {
			menucoefficients.setVisible(false);	
			menucoefficientannee.setVisible(false);	
		}

		if (Oblelor.diffusion == true) {
			menuconstantes.setVisible(false);	
			menuconstituents.setVisible(false);	
			menuastronomie.setVisible(false);	
		}
		else {
			menuconstantes.setVisible(true);	
			menuconstituents.setVisible(true);	
			menuastronomie.setVisible(true);	
		}
		// Gestion de l'affichage des hauteurs
		if (Oblelor.hauteur == false) { 
			// With heights off, the only height item that can show is "hauteurs", and only when
			// diffusionhauteur is set.
			prevision.setVisible(false);
			pashauteurs.setVisible(false);	
			menumarnage.setVisible(false);	
			if (Oblelor.diffusionhauteur == true) {		
				hauteurs.setVisible(true);

			}
			else {
				hauteurs.setVisible(false);
			}
		}
		else {
			if (Oblelor.diffusionhauteur == true) {		
				prevision.setVisible(true);
				pashauteurs.setVisible(true);
				menumarnage.setVisible(true);	
			}
			else {
				pashauteurs.setVisible(false);	
			}
			hauteurs.setVisible(false);
		}
		// When heights are on but diffusionhauteur is off, prevision and menumarnage are not set
		// here and keep their state from the menu resource.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs before each showing of the menu and repeats the visibility rules, because Oblelor's
	 * flags can change while this screen stays open. menumarnage is always hidden here, and
	 * hauteurs is hidden first and shown again only when heights are off and diffusionhauteur is
	 * set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);	
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie= menu.findItem(R.id.menuastronomie);
		MenuItem	pashauteurs = menu.findItem(R.id.pashauteurs);
		MenuItem	hauteurs = menu.findItem(R.id.hauteurs);		
		MenuItem	prevision = menu.findItem(R.id.prevision);
		MenuItem	menumarnage = menu.findItem(R.id.menumarnage);
		menumarnage.setVisible(false);	
		hauteurs.setVisible(false);
		MenuItem	essai = menu.findItem(R.id.essai);		
		essai.setVisible(false);
		MenuItem	menucoefficients = menu.findItem(R.id.menucoefficients);
		MenuItem	menucoefficientannee = menu.findItem(R.id.menucoefficientsannee);
		if (Oblelor.Appli.equals("Oblelor")) {
			menucoefficients.setVisible(true);
			menucoefficientannee.setVisible(true);
		}
		else {
			menucoefficients.setVisible(false);	
			menucoefficientannee.setVisible(false);	
		}

		if (Oblelor.diffusion == true) {
			menuconstantes.setVisible(false);	
			menuconstituents.setVisible(false);	
			menuastronomie.setVisible(false);	
		}
		else {
			menuconstantes.setVisible(true);	
			menuconstituents.setVisible(true);	
			menuastronomie.setVisible(true);	
		}
		// Gestion de l'affichage des hauteurs
		if (Oblelor.hauteur == false) { 
			prevision.setVisible(false);
			pashauteurs.setVisible(false);
			if (Oblelor.diffusionhauteur == true) {		
				hauteurs.setVisible(true);
			}
			else {
				hauteurs.setVisible(false);
			}
		}
		else {
			if (Oblelor.diffusionhauteur == true) {		
				prevision.setVisible(true);
				pashauteurs.setVisible(true);
			}
			else {
				pashauteurs.setVisible(false);				
			}
			hauteurs.setVisible(false);
		}		
		// Returning true lets the menu be displayed.
		return true;
	}

	/**
	 * Opens the screen matching the chosen item. Unknown ids return false so the framework can
	 * handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		Intent intent = null;
		int id = item.getItemId();
		if (id == R.id.menuchoixport) {
			// Oblelor.choixport selects how a port is picked: map, list or favourites.
			if (Oblelor.choixport.equals("carte"))
				intent = new Intent(this,ChoixPortsCarte.class);
			else if (Oblelor.choixport.equals("liste"))
				intent = new Intent(this,ChoixPorts.class);
			else if (Oblelor.choixport.equals("favoris"))
				intent = new Intent(this,ChoixFavoris.class);
			startActivity(intent);
		} else if (id == R.id.menuconstantes) {
			intent = new Intent(this, Constantes.class);
			startActivity(intent);
		} else if (id == R.id.menuastronomie) {
			intent = new Intent(this, Astronomie.class);
			startActivity(intent);
		} else if (id == R.id.menuconstituents) {
			intent = new Intent(this, Constituents.class);
			startActivity(intent);
		} else if (id == R.id.menucoefficients) {
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "Coefficients");
			startActivity(intent);
		} else if (id == R.id.menujour) {
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		} else if (id == R.id.menumarnage) {
			intent = new Intent(this, Marnage.class);
			startActivity(intent);
		} else if (id == R.id.menumois) {
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "CalculMois");
			startActivity(intent);
		} else if (id == R.id.menumarche) {
			// This sets the two Oblelor flags before CalculJour starts, so that screen finds them
			// already set.
			Oblelor.ajustseuil = true;
			Oblelor.saisieDate = false; // Pas de saisie date
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		} else if (id == R.id.prevision) {
			// Demande d'affichage des hauteurs de marée
			intent = new Intent(this, Prevision.class);
			startActivity(intent);
		} else if (id == R.id.hauteurs) {
			intent = new Intent(this, Attention.class);
			startActivity(intent);
		} else if (id == R.id.pashauteurs) {
			// Turns heights off globally before returning to CalculJour.
			Oblelor.hauteur = false;
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		} else if (id == R.id.essai) {
			intent = new Intent(this, Essai.class);
			startActivity(intent);
		} else if (id == R.id.parametres) {
			intent = new Intent(this, Parametres.class);
			startActivity(intent);
		} else if (id == R.id.aideutil) {
			intent = new Intent(this, AideUtil.class);
			intent.putExtra("aide", "Marnage");
			startActivity(intent);
		} else if (id == R.id.apropos) {
			intent = new Intent(this, Apropos.class);
			intent.putExtra("apropos", "Prevision");
			startActivity(intent);
		} else if (id == R.id.menuedition) {
			editionprint();
		} else if (id == R.id.menucoefficientsannee) {
			intent = new Intent(this, Choixanneecoeff.class);
			startActivity(intent);
		} else if (id == R.id.alerte) {
			intent = new Intent(this, Alerte.class);
			startActivity(intent);
		} else if (id == R.id.quitter) {
			// Sends a HOME intent, which puts the launcher in front without finishing this
			// activity.
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			retour = false;
		}
		return retour;
	}
	/**
	 * Prints the view R.id.ledition through Print.print, at the screen size minus 60 px on each
	 * side converted to dp. Print.print returns "OK" on success; any other returned text is
	 * appended to the failure toast.
	 */
	private void editionprint() {
		Routines.debug("Début editionprint");
		View view  = getWindow().findViewById(R.id.ledition);
		Context context= getApplicationContext();
		int largeurecran,hauteurecran;
		float largeur,hauteur;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		largeurecran = metrics.widthPixels;
		hauteurecran = metrics.heightPixels;
		largeur = Routines.convertPixelToDp(((float)largeurecran-60), context);
		hauteur = Routines.convertPixelToDp(((float)hauteurecran-60), context);

		String retour = Print.print(view,largeur,hauteur); // largeur et hauteur en dp
		if (retour.equals("OK")) {
			String w = getString(R.string.editionfaite);
			Toast.makeText(this, w, Toast.LENGTH_LONG).show(); 
		}
		else {
			String w = getString(R.string.editionko)+" " + retour;	
			Toast.makeText(this, w, Toast.LENGTH_LONG).show(); 
		}
	}


}
