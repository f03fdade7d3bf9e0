/*
 * Shows a one-day tide chart for the port and date held in the shared Oblelor state, with sun and
 * moon times, the moon phase, and a forecast tool that finds either the height at a typed time or
 * the times a typed height is reached. onCreate, the day buttons, the today buttons and horizontal
 * swipes all change the date, then run Calcul, which pushes the date into Oblelor, fetches the
 * day's four extrema from Routines and calls edition to refresh the labels and replace the Graph
 * view. Graph.onDraw reads the scale fields edition sets and the forecast result in rprevision.
 * onKey tracks the hour, minute and height fields, and traitsaisie turns them into a
 * Routines.CalculPrevision call whose result is drawn again. Most state lives in static fields
 * here and in Oblelor, so each path keeps the order: date update, Calcul_Jour, then drawing.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;

public class Prevision extends Activity implements OnClickListener,OnKeyListener {

	static final int DATE_DIALOG_ID = 0;
	private static final int REQUEST_LOCATION = 0;
	/**
	 * Selected date, with the month counted from 1 as Oblelor and jdtodate use it; Calcul_Jour
	 * copies it into Oblelor.
	 */
	static int YY=0;
	static int MM=0;
	static int JJ=0;
	static int JJSemaine=0;
	/**
	 * Today's date from Calendar, with the month counted from 0, so every comparison with a
	 * 1-based month adds one first.
	 */
	static int YYToday=0;
	static int MMToday=0;
	static int JJToday=0;

	/**
	 * Short and long side of the screen in pixels, set by edition; dimxecran is the chart width
	 * used for every x position in Graph.
	 */
	int dimxecran=0;
	int dimyecran=0;
	/**
	 * Value at index 8 of the calcul_oblelor result; in the shown code it only appears in debug
	 * output.
	 */
	static double amplimax=0;
	/**
	 * Lower and upper bounds of the chart's height scale in metres, set in edition; a height h is
	 * drawn at y = hmax-10-(hmax-20)*(h-ampli_mini)/(ampli_max-ampli_mini)/echelle, so the two
	 * bounds must differ.
	 */
	double ampli_max=0,ampli_mini=99.99;
	double max=0,min=0;
	/**
	 * Extra divisor on the height span; edition sets it to 1 in both of its branches.
	 */
	int echelle=1;
	/**
	 * The day's four tide extrema from Calcul: times without the summer or winter offset, heights,
	 * and a direction flag that rechtypemaree reads.
	 */
	static double [] tmaree = new double [4];
	static double [] amplimaree = new double [4];
	static double [] sensmaree = new double [4];
	/**
	 * Sunrise and sunset in decimal hours, e.g. 7 h 45 is 7.75; Graph shades the chart before the
	 * first and after the second.
	 */
	double heureleversoleil=0,heurecouchersoleil=0;
	/**
	 * Last text seen in the three forecast fields; onKey compares new text against these to find
	 * which field changed, and traitsaisie parses them.
	 */
	String Sheureprevision="",Sminuteprevision="",Shauteurprevision="";
	/**
	 * Parsed forecast query: hour (0 to 23 after AM/PM conversion), minute, and height in metres,
	 * where a height of 0 asks for the height at the given time.
	 */
	int Iheure=0,Iminute=0;
	double Dhauteur=0;
	/**
	 * Forecast result from Routines.CalculPrevision: index 0 is a height and indices 1 to 4 are
	 * times in decimal hours, 0 when unused. One time at index 1 is a height-at-time answer; more
	 * than one time means the times a height is reached.
	 */
	double [] rprevision={0.,0.,0.,0.,0.};
	static Calendar lc ;
	/**
	 * Reused for each filled band under the curve in onDraw.
	 */
	Path wallpath = new Path();
	DecimalFormat f = new DecimalFormat();
	/**
	 * AM/PM choice from the radio buttons; it only matters when hours are shown in 12-hour form.
	 */
	private boolean am = true;

	/**
	 * Swipe tracking: x at touch-down and the x distance moved since, whose sign picks the day
	 * direction on release.
	 */
	private float difX, mDeltaX;
	/**
	 * Touch start and end y relative to the screen layout, used to ignore gestures in its top
	 * third.
	 */
	private float Ydebut,Yfin;
	

    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prevision);
        Routines.debug("Début Prevision");
		Calendar c = Calendar.getInstance();
    	YYToday= c.get(Calendar.YEAR);
		MMToday= c.get(Calendar.MONTH);
		JJToday= c.get(Calendar.DAY_OF_MONTH);
		// A zero in the shared date means no date has been chosen yet, so the Oblelor activity is
		// opened instead and nothing here is filled in or computed.
		if(Oblelor.YYYY==0 || Oblelor.MM==0 || Oblelor.JJ==0) {
	   		Intent intent=new Intent(Prevision.this,Oblelor.class); 
			startActivity(intent); }
		else {
			YY=Oblelor.YYYY;
			MM=Oblelor.MM;
			JJ=Oblelor.JJ;
			TextView port = (TextView)findViewById(R.id.port);
			port.setText(Oblelor.port); 
			EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
			heureprevision.setText("");
			EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
			minuteprevision.setText("");
			EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");
			TextView unitehauteurprevision = (TextView)findViewById(R.id.unitehauteurprevision);
			if(Oblelor.unitehauteur.equals("feets")) unitehauteurprevision.setText("ft");
			LinearLayout lampmprevision = (LinearLayout)findViewById(R.id.lampmprevision);
	        // The AM/PM radio row is only shown when hours are in 12-hour form.
	        if(Oblelor.formatheures.equals("anglais")) lampmprevision.setVisibility(View.VISIBLE); else lampmprevision.setVisibility(View.GONE);
			RadioGroup radioprevision=(RadioGroup)findViewById(R.id.radioprevision);
			radioprevision.clearCheck();
			RadioButton amprevision=(RadioButton) findViewById(R.id.amprevision);
			amprevision.setOnClickListener(this);
			RadioButton pmprevision=(RadioButton) findViewById(R.id.pmprevision);
			pmprevision.setOnClickListener(this);
			// AM is the default, so traitsaisie reads a typed 12-hour value as morning until PM is
			// picked.
			amprevision.setChecked(true);

			Calcul();
		}
    }
    
	/**
	 * Pushes the selected date into the shared Oblelor date and has Routines compute the port's
	 * constituents for that date and the stored time. The day-change paths call it before
	 * CalculPrevision, which is given no date of its own.
	 */
	void Calcul_Jour() {
		
		Oblelor.YYYY=YY;
		Oblelor.MM=MM;
		Oblelor.JJ=JJ;
		Context context=getApplicationContext();
		Routines.constituents(context,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS,Oblelor.port);

	}
	@Override
	public void onClick(View v) {
		// Once the chart area has been laid out, hmax follows its measured height less 50 px.
		LinearLayout lview = (LinearLayout)findViewById(R.id.lview); 
		if(lview.getHeight()!=0) Oblelor.hmax=lview.getHeight()-50;
        // Next day: one is added to the Julian day of the shared date and time and the sum is
        // turned back into a date, so the last day of a month rolls over to the first of the next.
        if(v.getId() == R.id.jsuivant) {   	
    		int [] retour = Routines.jdtodate(Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS)+1); 
      		YY=retour[0]; MM=retour[1]; JJ=retour[2];
      		EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
			heureprevision.setText("");
			EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
			minuteprevision.setText("");
			EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");
			TextView unitehauteurprevision = (TextView)findViewById(R.id.unitehauteurprevision);
			if(Oblelor.unitehauteur.equals("feets")) unitehauteurprevision.setText("ft");
    		Calcul_Jour();
			// The previous query is repeated for the new day: a result with a second time came
			// from a height search, so that height is searched again from 0:00; otherwise the
			// earlier result time is kept and the height at that time is computed.
			if(rprevision[2]!=0) { Iheure=0; Iminute=0; Dhauteur=rprevision[0]; }
			else {
				int w[ ] = Routines.converheure(rprevision[1]);
				Iheure= w[0];
				Iminute= w[1];
				Dhauteur=0;
			}
			rprevision=Routines.CalculPrevision(Iheure,Iminute,Dhauteur);
			// The height field always shows the new result; the time fields are refilled only in
			// time mode, converted back for 12-hour display.
			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.,2,false));
			if(Shauteurprevision.equals("")) { 
				int [] retour1 = Routines.converheure(rprevision[1]);
				heureprevision.setText(String.valueOf(heureaffichee(retour1[0])));
				minuteprevision.setText(String.valueOf(retour1[1]));
			}
    		// Calcul refreshes the extrema and the chart for the new date.
    		Calcul();
    		edition();
       }
      else if(v.getId() == R.id.jprecedant) {   	
    		int [] retour = Routines.jdtodate(Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS)-1); 
      		YY=retour[0]; MM=retour[1]; JJ=retour[2];
      		EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
			heureprevision.setText("");
			EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
			minuteprevision.setText("");
			EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
			hauteurprevision.setText("");
			TextView unitehauteurprevision = (TextView)findViewById(R.id.unitehauteurprevision);
			if(Oblelor.unitehauteur.equals("feets")) unitehauteurprevision.setText("ft");
    		Calcul_Jour(); 
			if(rprevision[2]!=0) { Iheure=0; Iminute=0; Dhauteur=rprevision[0]; }
			else {
				int w[ ] = Routines.converheure(rprevision[1]);
				Iheure= w[0];
				Iminute= w[1];
				Dhauteur=0;
			}
			rprevision=Routines.CalculPrevision(Iheure,Iminute,Dhauteur);
			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.,2,false));
			if(Shauteurprevision.equals("")) { 
				int [] retour1 = Routines.converheure(rprevision[1]);
				heureprevision.setText(String.valueOf(heureaffichee(retour1[0])));
				minuteprevision.setText(String.valueOf(retour1[1]));
			}
    		Calcul();
    		edition();
       }
      else if(v.getId() == R.id.amprevision ) {
    		am=true;
    		traitsaisie();
       }
      else if(v.getId() == R.id.pmprevision) {
    		am=false;
    		traitsaisie();
       }
	  // Calendar.MONTH is zero-based, so MM is incremented to match the 1-based month used in
	  // Oblelor and JourJulien.
	  if(v.getId() == R.id.todayapres || v.getId() == R.id.todayavant) { 
		Calendar c = Calendar.getInstance();
		YYToday= c.get(Calendar.YEAR);
		MMToday= c.get(Calendar.MONTH);
		JJToday= c.get(Calendar.DAY_OF_MONTH);
		JJ=JJToday; YY=YYToday; MM=MMToday; MM++;
		JJ=JJToday;
		Oblelor.YYYY=YY;
		Oblelor.MM=MM;
		Oblelor.JJ=JJ;
		// rprevision is not recomputed here, so any forecast overlay is drawn as it stands on
		// today's chart.
		Calcul();
		edition();
	  }

	}
	/**
	 * Recomputes the day for the selected date: after Calcul_Jour, calcul_oblelor returns one
	 * array holding four extremum times at 0 to 3, four heights at 4 to 7, a value at 8 and four
	 * direction flags at 9 to 12. These are copied into the static arrays that Graph and
	 * rechtypemaree read, then edition draws again.
	 */
	public void Calcul() {

		Calcul_Jour();

		Context context=getApplicationContext();
  		double [] retour =Routines.calcul_oblelor(context,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS, Oblelor.port);
		for (int i=0; i<tmaree.length; i++) {
			 tmaree[i]=retour[i];
			 amplimaree[i] = retour[i+4];
			 sensmaree[i] = retour[i+9];
		 }
		 amplimax=retour[8];
		 edition();
	}

	/**
	 * Refreshes every label and size on the screen for the shared date, sets the chart's height
	 * and vertical scale, and replaces the Graph view so it is drawn again. It can run before
	 * layout, while the chart area still measures 0.
	 */
	void edition() {
		Context context=getApplicationContext();
		double coefgrosseur;
		// Text and boxes are scaled against a 1184 by 768 reference screen, by the short side; on a
		// 384 px short side the factor is 0.5, and 1 when sizes are unknown.
		if (Oblelor.hauteurecran < Oblelor.largeurecran ) coefgrosseur = (double)Oblelor.hauteurecran/768;
		else coefgrosseur = (double)Oblelor.largeurecran/768;
		if (Oblelor.largeurecran == 0 || Oblelor.hauteurecran == 0 ) coefgrosseur=1.;
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int height = metrics.heightPixels;
	    int width = metrics.widthPixels;
	    // dimxecran is the short side and dimyecran the long side in either orientation; e.g. 1920
	    // by 1080 gives 1080 and 1920.
	    if (height <= width  ) { dimxecran=height; dimyecran=width; } else { dimxecran=width; dimyecran=height; }

        LinearLayout lastro = (LinearLayout) findViewById(R.id.lastro);
        // The side panel gets at least a quarter of the short side and the entry area three
        // eighths; on a 1080 px short side that is 270 and 405 px, with 270 px for each label and
        // field column.
        double coeffsaisie=0.75;
	   	lastro.setMinimumWidth((int) (dimxecran*(1.- coeffsaisie)));
        LinearLayout lsaisie = (LinearLayout) findViewById(R.id.lsaisie);
		lsaisie.setMinimumWidth((int) (dimxecran*(coeffsaisie/2.)));
	   	TextView theureprevision = (TextView)findViewById(R.id.theureprevision);
	   	theureprevision.setWidth((int)(dimxecran*coeffsaisie/3.));
	   	TextView thauteurprevision = (TextView)findViewById(R.id.thauteurprevision);
	   	thauteurprevision.setWidth((int)(dimxecran*coeffsaisie/3.));
	    LinearLayout lheureprevision = (LinearLayout) findViewById(R.id.lheureprevision);
	    lheureprevision.setMinimumWidth((int) (dimxecran*coeffsaisie/3.));
	    LinearLayout lhauteurprevision = (LinearLayout) findViewById(R.id.lhauteurprevision);
	    lhauteurprevision.setMinimumWidth((int) (dimxecran*coeffsaisie/3.));

        EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
		// The key listeners are set again on every redraw; onKey tracks the edits through them.
		heureprevision.setOnKeyListener(this);
       	EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
		minuteprevision.setOnKeyListener(this);
       	EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
		hauteurprevision.setOnKeyListener(this);

		LinearLayout lview = (LinearLayout)findViewById(R.id.lview); 
		Routines.debug("Hauteur graphique = "+lview.getHeight());
		// Chart height: the measured height once laid out, saved to the parameters when it changes
		// so a later start can use it before layout; otherwise the saved height; failing both, a
		// third of the long side, e.g. 640 px on a 1920 px screen.
		if(lview.getHeight()!=0) {
			if(Oblelor.previsionheight!=lview.getHeight()) {
				Oblelor.previsionheight= lview.getHeight();
				Routines.SauveParametres(context);
			}
			Oblelor.hmax=lview.getHeight();
		}
		else if(Oblelor.previsionheight != 0) Oblelor.hmax=Oblelor.previsionheight;
		if(Oblelor.hmax == 0)  Oblelor.hmax=dimyecran/3;

    	TextView libdate = (TextView) findViewById(R.id.libdate);
        lc  = Calendar.getInstance();
		lc.set(Calendar.YEAR, Oblelor.YYYY);
		// Calendar months are zero-based, so one is taken off the 1-based Oblelor.MM.
		lc.set(Calendar.MONTH, Oblelor.MM-1);
		lc.set(Calendar.DATE, Oblelor.JJ);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 and is used as it is as the index into
		// Oblelor.JourSemaine.
		JJSemaine=lc.get(Calendar.DAY_OF_WEEK);
		Resources r = getResources();

		Oblelor.JJSemaine =  r.getString(Oblelor.JourSemaine[JJSemaine]);
	    Oblelor.moisS =  r.getString(Oblelor.mois[Oblelor.MM-1]);

		Routines.debug("Calcul_Jour JJSemaine = "+JJSemaine+" mois = "+Oblelor.MM);
		libdate.setTextSize((int)(17*coefgrosseur));
		// Four date layouts chosen by Oblelor.formatdates; any other value gets the weekday, month
		// name, day and year form.
		if(Oblelor.formatdates.equals("jjmmaa")) libdate.setText(Oblelor.JJSemaine+" "+ Oblelor.JJ+" "+Oblelor.moisS+" "+Oblelor.YYYY);
		else if(Oblelor.formatdates.equals("jjiiaa")) libdate.setText(Oblelor.JJSemaine+" "+ Oblelor.JJ+"-"+Oblelor.MM+"-"+Oblelor.YYYY);
		else if(Oblelor.formatdates.equals("iijjaa")) libdate.setText(Oblelor.JJSemaine+", "+ Oblelor.MM+"-"+Oblelor.JJ+"-"+Oblelor.YYYY);
		else libdate.setText(Oblelor.JJSemaine+", "+Oblelor.moisS+" "+ Oblelor.JJ+", "+Oblelor.YYYY);
		
		// Z is the whole-hour clock offset for summer or winter time on that date; the Arcachon
		// and Brest ports are given one hour more.
		String hiverete =  Routines.hiverete(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
        int Z;
	    if(hiverete.equals("ete")) Z=(int)Oblelor.heureete; else Z=(int)Oblelor.heurehiver;
		int [] retour = Routines.levercouchersoleil(0,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.latitude,Oblelor.longitude,Z);
        if(Oblelor.port.equals("Arcachon") || Oblelor.port.equals("Brest")) 
			retour = Routines.levercouchersoleil(0,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.latitude,Oblelor.longitude,Z+1);
	    TextView leversoleil = (TextView)findViewById(R.id.leversoleil); 
	    String heure;
		// Indices 3 and 4 of the result are hour and minute; they are also kept as decimal hours,
		// e.g. 6 h 30 becomes 6.5, for the night shading in Graph.
		heure = Routines.tradheure(retour[3], retour[4]);
		heureleversoleil=retour[3];
		heureleversoleil+=retour[4]/60.;
		leversoleil.setText(heure); 	     
		retour = Routines.levercouchersoleil(1,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.latitude,Oblelor.longitude,Z);
        if(Oblelor.port.equals("Arcachon") || Oblelor.port.equals("Brest")) 
			retour = Routines.levercouchersoleil(1,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.latitude,Oblelor.longitude,Z+1);
		heure = Routines.tradheure(retour[3], retour[4]);
		heurecouchersoleil=retour[3];
		heurecouchersoleil+=retour[4]/60.;
	    TextView couchersoleil = (TextView)findViewById(R.id.couchersoleil); 
	    couchersoleil.setText(heure);
	    if(hiverete.equals("ete")) Z=(int)Oblelor.heureete; else Z=(int)Oblelor.heurehiver;
	    if(Oblelor.port.equals("Arcachon") || Oblelor.port.equals("Brest")) Z++; 
        // The moon routine takes the offset with the opposite sign. When a rise or set entry is
        // all zero, that field is left blank.
        int [] retourlc = levercoucherlune.Init(Oblelor.latitude,Oblelor.longitude,-Z,Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
        TextView leverlune = (TextView)findViewById(R.id.leverlune); 
	    if(retourlc[3] == 0 && retourlc[4] == 0 && retourlc[5] == 0) heure="       "; 
	    else heure = Routines.tradheure(retourlc[3], retourlc[4]);
		leverlune.setText(heure); 
        TextView coucherlune = (TextView)findViewById(R.id.coucherlune);
	    if(retourlc[7] == 0 && retourlc[8] == 0 && retourlc[9] == 0) heure="       "; 
	    else heure = Routines.tradheure(retourlc[7], retourlc[8]);
	    coucherlune.setText(heure); 
	// Calcul de la nouvelle lune ; qui ne se trouve pas forcément au début du mois
	    double JJJ=Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,0,0,0), wJJJ=JJJ;
	    int Y=Oblelor.YYYY, M=Oblelor.MM, D1=Oblelor.JJ;
	    double l[] =  Routines.callune(1,D1,M,Y);
		double JJ=l[0];
		Routines.debug("Nouvelle lune0 JJ = "+JJ+" JJJ = "+JJJ);
		double prochaineNL=JJ;
	// Boucle pour reculer pour se trouver avant les calculs suivants
	    while(JJ>JJJ) {
		    prochaineNL=JJ;
			Routines.debug("Nouvelle lune JJ = "+JJ+" JJJ = "+JJJ);
	        wJJJ-=15; // On se positionne 15 jours  avant l'éventuelle précédente nouvelle lune
	        int ll[] =  Routines.jdtodate(wJJJ);
	        Y=ll[0]; M=ll[1]; D1=ll[2];
	        double lll[] =  Routines.callune(1,D1,M,Y);
		    JJ=lll[0];
	    }
		// On exit JJNL is not after the selected day; prochaineNL is the last new moon seen after
		// it, or JJNL itself when the first result already qualified.
		double JJNL=JJ;
	    Routines.debug("Affich "+JJ);
		// The quarter, full and last-quarter dates are computed from the same start date where
		// JJNL was found.
		double l2[] =  Routines.callune(2,D1,M,Y);
	 	JJ=l2[0]; double JJPQ=JJ;
		double l3[] =  Routines.callune(3,D1,M,Y);
		JJ=l3[0]; double JJPL=JJ;
		double l4[] =  Routines.callune(4,D1,M,Y);
		JJ=l4[0]; double JJDQ=JJ;
		String PhaseLune;
		// PhaseLune names the span of the cycle the day falls in, e.g. a day on or after JJPL and
		// before JJDQ gives PL; anything outside the first three spans gives DQ.
		if(JJNL<=JJJ && JJPQ>JJJ) PhaseLune = "NL";
		else if(JJPQ<=JJJ && JJPL>JJJ) PhaseLune = "PQ";
		else if(JJPL<=JJJ && JJDQ>JJJ) PhaseLune = "PL";
		else PhaseLune = "DQ";
		 
		
		double  fractlune = Routines.fractionlune(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
		String Phase="";
		ImageView imagelune = (ImageView)findViewById(R.id.imagelune);
		int [] retourJJJ = Routines.jdtodate(JJJ);
		int [] retourNL = Routines.jdtodate(JJNL);
		int [] retourPQ = Routines.jdtodate(JJPQ);
		int [] retourPL = Routines.jdtodate(JJPL);
		int [] retourDQ = Routines.jdtodate(JJDQ);
		int [] retourprochaineNL = Routines.jdtodate(prochaineNL);
		// Phase is set only when the day's calendar date equals a phase date, the next new moon
		// included; a later match overrides an earlier one.
		if((retourJJJ[0]==retourNL[0] && retourJJJ[1]==retourNL[1] && retourJJJ[2]==retourNL[2]) ||
		(retourJJJ[0]==retourprochaineNL[0] && retourJJJ[1]==retourprochaineNL[1] && retourJJJ[2]==retourprochaineNL[2]))	Phase="NL";
		if(retourJJJ[0]==retourPQ[0] && retourJJJ[1]==retourPQ[1] && retourJJJ[2]==retourPQ[2]) Phase="PQ";
		if(retourJJJ[0]==retourPL[0] && retourJJJ[1]==retourPL[1] && retourJJJ[2]==retourPL[2]) Phase="PL";
		if(retourJJJ[0]==retourDQ[0] && retourJJJ[1]==retourDQ[1] && retourJJJ[2]==retourDQ[2]) Phase="DQ";
		 Routines.debug("Lune JJJ = "+JJJ+" phaseLune = "+PhaseLune+" JJNL = "+JJNL+" JJPQ = "+JJPQ+" JJPL = "+JJPL+" JJDQ = "+JJDQ+" prochaineNL = "+prochaineNL+" Phase = "+Phase);

		Routines.dessinfractlune(context,imagelune,fractlune,PhaseLune,Phase);
		
        ImageButton  jprecedant= (ImageButton) findViewById(R.id.jprecedant);
		jprecedant.setMinimumWidth(200);
		jprecedant.setOnClickListener(this);
        ImageButton  jsuivant= (ImageButton) findViewById(R.id.jsuivant);
		jsuivant.setMinimumWidth(200);
		jsuivant.setOnClickListener(this);
		// Today's month is made 1-based before both days are turned into Julian days at 0:00 and
		// compared.
		double JJJToday=Routines.JourJulien(YYToday,MMToday+1,JJToday,0,0,0);
		double JJJOblelor=Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,0,0,0);
        Button todayavant= (Button) findViewById(R.id.todayavant);
        todayavant.setTextSize((int)(10*coefgrosseur));
        todayavant.setWidth((int)(110*coefgrosseur));
        Button todayapres= (Button) findViewById(R.id.todayapres);
        todayapres.setTextSize((int)(10*coefgrosseur));
        todayapres.setWidth((int)(110*coefgrosseur));

        todayavant.setVisibility(View.VISIBLE);
        todayapres.setVisibility(View.VISIBLE);
	    // A future day shows the today button in the todayavant slot, a past day in the todayapres
	    // slot, and today hides both.
	    if( JJJToday < JJJOblelor  ) { 
		    todayavant.setText(r.getString(R.string.aujourdhui));
	       	todayavant.setBackgroundColor(Color.rgb(0,128,255));
			todayavant.setOnClickListener(this);
	        todayapres.setVisibility(View.GONE);
	       	todayapres.setBackgroundColor(Color.BLUE);
	    }
	   	if(JJJToday == JJJOblelor ) {
	        todayavant.setVisibility(View.GONE);
	       	todayavant.setBackgroundColor(Color.BLUE);
	        todayapres.setVisibility(View.GONE);
	       	todayapres.setBackgroundColor(Color.BLUE);
	    }
		if( JJJToday > JJJOblelor  ) {
	        todayavant.setVisibility(View.GONE);
	       	todayavant.setBackgroundColor(Color.BLUE);
	       	todayapres.setText(r.getString(R.string.aujourdhui));
	       	todayapres.setBackgroundColor(Color.rgb(0,128,255));
			todayapres.setOnClickListener(this);
		}

		double wmax, wmin;
	    // Vertical scale for the TideUS and World variants: it spans the day's extremum heights
	    // plus the mean level, skipping heights of 0 and 99.99, widened outward by rounding, e.g.
	    // a highest 3.2 gives round(3.7) = 4 and a lowest 0.4 gives round(-0.1) = 0, while an
	    // exact 3 still becomes 4. Other variants run from 0 to the next whole number at or above
	    // twice the mean level, e.g. 2.15 gives 5.
	    if(Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World")) {
			ampli_max=0; ampli_mini=99.99; wmax=0; wmin=99.99;
	    	for (int i=0; i<4; i++) {
	        	if(amplimaree[i]!=0 && amplimaree[i]!=99.99) {
	        		double amplitude = amplimaree[i]+Oblelor.niveau_moyen;
	        		if(amplitude>ampli_max) { ampli_max=amplitude; wmax=ampli_max; }
	        		if(amplitude<ampli_mini) { ampli_mini=amplitude; wmin=ampli_mini; } 
	        	}
	        }
			ampli_max=Math.round(ampli_max+0.5);
	    	ampli_mini=Math.round(ampli_mini-0.5);
			echelle=1;
   	    } else {
       	    ampli_max=Math.ceil(2*Oblelor.niveau_moyen); ampli_mini=0; wmax=ampli_max; wmin=ampli_mini;
			echelle=1;
     	}
		// max and min are the unrounded extremes rounded to whole numbers; in the shown code they
		// only appear in debug output.
		max=(int)Math.round(wmax); min=(int)Math.round(wmin);
		Routines.debug("edition amplimax = "+amplimax+" ampli_max = "+ampli_max+" ampli_mini = "+ampli_mini+" max = "+max+" min = "+min+" wampli_max = "+wmax+" wampli_mini = "+wmin+" echelle = "+echelle);
		
		FrameLayout main = (FrameLayout) findViewById(R.id.main_view);
		// The new Graph view replaces the previous one.
		main.removeAllViews();
		main.addView(new Graph(this));
    }
    /**
     * Chart view for the chart area. Its onDraw reads the outer activity's fields, so it is
     * created at the end of edition, after the scale and height are set.
     */
    public class Graph extends View {
	    /**
	     * One paint serves every drawing step, so each step sets its own colour, style, width and
	     * text size.
	     */
	    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public Graph(Context context) {
		        
			super(context);
			mPaint.setColor(Color.BLACK); 
	    }
		@Override protected void onDraw(Canvas canvas) {
			Routines.debug("Début onDraw");
			super.onDraw(canvas);
   			int x=0, x_prec=0, y=0,y_prec=0,yref;
   			Resources r = getResources();
   			double coefgrosseur;
   			// Text scale: height over 1184 when the screen is wider than tall, otherwise width
   			// over 768, and 1 when sizes are unknown; e.g. a 1184 by 768 landscape screen gives
   			// about 0.65.
   			if (Oblelor.hauteurecran < Oblelor.largeurecran ) coefgrosseur = (double)Oblelor.hauteurecran/1184;
			else coefgrosseur = (double)Oblelor.largeurecran/768;
    		if (Oblelor.largeurecran == 0 || Oblelor.hauteurecran == 0 ) coefgrosseur=1.;
		    int largeurMarge=(int)(25*coefgrosseur);
   			canvas.drawPath(wallpath, mPaint);
		    mPaint.setColor(Color.WHITE); 
			mPaint.setStyle(Style.FILL);
			// White background over the full chart height.
			canvas.drawRect(0,0,Oblelor.largeurecran,Oblelor.hmax, mPaint);
 	   		String retour1 =  Routines.hiverete(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
 	        int HH_depart;
		    // HH_depart is the clock offset counted in half hours, e.g. 2 for one hour.
		    if(retour1.equals("ete")) HH_depart=(int)(Oblelor.heureete*2); else HH_depart=(int)(Oblelor.heurehiver*2);
		    
			Routines.debug("CalculJour max = "+max+" ampli_max = "+ampli_max+" min = "+min+" ampli_mini = "+ampli_mini+" echelle = "+echelle);
		    int xleversoleil;
		    mPaint.setColor(0x550000FF); 
			// Hours map to x = 10 + (dimxecran-20)*h/24, leaving a 10 px margin each side; e.g. on
			// 1080 px a 6.5 h sunrise lands at x 297. Translucent blue covers the night before
			// sunrise and after sunset.
			xleversoleil=(int) (10+(dimxecran-20)* heureleversoleil/24.);
			canvas.drawRect(10,10,xleversoleil,Oblelor.hmax-10, mPaint);
			int xcouchersoleil;
	        xcouchersoleil=(int) (10+(dimxecran-20)* heurecouchersoleil/24.);
	        canvas.drawRect(xcouchersoleil,10,dimxecran-10,Oblelor.hmax-10, mPaint);
	        
		    // The curve is sampled every half hour of local time: sample i sits at i/2 hours on
		    // the x axis, and its height is asked for at t, that time less the offset, e.g. with
		    // HH_depart 2, i = 0 uses t = -1.
		    for (int i=0; i<= 48; i++) {
		    	double t=(i - HH_depart)/2.;
 		        double amplitude = Routines.amplitude(t,Oblelor.port)+Oblelor.niveau_moyen;
  		        x=(int) (10.+(dimxecran-20.)*(HH_depart/2.+t)/24.);
 		        // Height to y: ampli_mini sits at hmax-10 and ampli_max at 10; e.g. hmax 600 with
 		        // bounds 0 and 4 puts a height of 2 at y 300.
 		        y =(int) (Oblelor.hmax-10.-(Oblelor.hmax-20.)*(amplitude-ampli_mini)/(ampli_max-ampli_mini)/echelle);
	        	// From the second sample on, each segment gets a green line and a filled band
	        	// reaching down to the bottom margin, starting 2 px below the line.
	        	if(i!=0) {
		        	mPaint.setColor(Color.GREEN); 
		        	mPaint.setStrokeWidth(5);
		        	canvas.drawLine(x_prec, y_prec,x,y,mPaint);
		 		    mPaint.setColor(0xBB0000FF); 
		 		    mPaint.setStyle(Style.FILL);
		   		    wallpath.reset();
		   		    wallpath.moveTo(x_prec,Oblelor.hmax-10);
			   		wallpath.lineTo(x_prec,y_prec+2);
			   		wallpath.lineTo(x,y+2);
			   		wallpath.lineTo(x,Oblelor.hmax-10);
			   		wallpath.lineTo(x_prec,Oblelor.hmax-10);
 	    	        canvas.drawPath(wallpath, mPaint);
	        	}
	        	x_prec=x; y_prec=y;
		    }
		    mPaint.setColor(Color.BLACK); 
		    mPaint.setStrokeWidth(1);
			int grosseurtexte;
			double wmax, wmin;
			// Grid bounds are taken in the display unit so the lines fall on whole metres or whole
			// feet; each line's value is then placed on the curve's metre scale.
			if(Oblelor.unitehauteur.equals("metres")) { wmax=ampli_max; wmin=ampli_mini; }
	        else { wmax=Routines.convertmetrefeet(ampli_max,0.); wmin=Routines.convertmetrefeet(ampli_mini,0.); }
	        int Imax=(int)wmax, Imin=(int)wmin;
			// Labels go on even lines and on 1, never on 0; e.g. a range of 0 to 5 labels 1, 2 and
			// 4. The zero line is drawn thicker.
			for (int i=Imin; i <Imax+1; i++) {
		      	if(Oblelor.unitehauteur.equals("metres")) wmax=i;
		      	else wmax=Routines.convertmetrefeet(99.9,i);
 		        y =(int) (Oblelor.hmax-10-(Oblelor.hmax-20)*(wmax-ampli_mini)/(ampli_max-ampli_mini)/echelle);
	            if(wmax==0.) mPaint.setStrokeWidth(3);
  	            else mPaint.setStrokeWidth(1);
	        	mPaint.setColor(Color.BLACK); 
	        	canvas.drawLine(10, y, dimxecran-10,y,mPaint);
		 	 	grosseurtexte = (int)(28*coefgrosseur);
		 	 	mPaint.setTextSize(grosseurtexte);
		        mPaint.setColor(Color.WHITE); 
		        if((i%2)==0 || i==1) 
		        	if(i!=0) canvas.drawText(Routines.Affichmesure(0.,i,2,true),15, y, mPaint);
			 }
		    mPaint.setStrokeWidth(1);
  	 		int grosseurtexte1 = (int)(28*coefgrosseur);
 	 		mPaint.setTextSize(grosseurtexte1); 
	        x=10;
	        // 25 hour lines for 0 to 24 h; even hours are labelled, moved left by moins to centre
	        // the number, with special offsets for 0, 24 and two-digit hours.
	        for (int i=0; i <25; i++) {
  	        	mPaint.setColor(Color.BLACK);  
	        	canvas.drawLine(x, 10, x,Oblelor.hmax-10,mPaint);
			   	if((i%2)==0) {
			   		int moins = (int)(8*coefgrosseur);
			   		if(i==0) moins = -(int)(6*coefgrosseur);
			   		else if(i==24) moins =(int)(22*coefgrosseur);
			   		else if(i>=10) moins =(int)(12*coefgrosseur);
			   		int h=i; String w="";
			        // 12-hour labels: 0 becomes 12 AM, 13 to 23 lose 12 and take PM, and 12 and 24
			        // both show as 12 PM; e.g. 14 is 2 PM.
			        if (Oblelor.formatheures.equals("anglais")) {
		      			w = "AM";
		      			if(h > 11) { if (h != 12 ) h -= 12; w = " PM"; }
			            else if(h == 0) h=12; 
			        }
			   		mPaint.setColor(Color.WHITE); 
		 	 		grosseurtexte = (int)(28*coefgrosseur);
		 	 		mPaint.setTextSize(grosseurtexte);
			        canvas.drawText(String.valueOf(h),x-moins, Oblelor.hmax-(int)(15*coefgrosseur), mPaint);
   	         		grosseurtexte = (int)(48*coefgrosseur);
		 	 		mPaint.setTextSize(grosseurtexte);
			        // The suffix is drawn larger, and further right after a two-digit number.
			        if(h <10) canvas.drawText(w,x-moins +(int)(15*coefgrosseur), Oblelor.hmax-(int)(15*coefgrosseur), mPaint);
			        else canvas.drawText(w,x-moins +(int)(30*coefgrosseur), Oblelor.hmax-(int)(15*coefgrosseur), mPaint);
			   	}
			   	// Hour lines sit where the curve puts those hours, the last one on the right edge.
			   	x=(int) (10+(dimxecran-20)*(i+1)/24.);
	        }	
  	 		int grosseurtexte2 = (int)(24*coefgrosseur);
 	 		mPaint.setTextSize(grosseurtexte2);
 	 		Calendar c = Calendar.getInstance();
 	 		int YYYY_jour= c.get(Calendar.YEAR);
 	 		int MM_jour= c.get(Calendar.MONTH);
 	 		int JJ_jour= c.get(Calendar.DAY_OF_MONTH);
 	 		MM_jour++;
 	 		// On today's date a red line marks the current time; the month from Calendar is made
 	 		// 1-based before the comparison.
 	 		if(YYYY_jour == Oblelor.YYYY && MM_jour == Oblelor.MM && JJ_jour == Oblelor.JJ) {
 	 			int HH_jour= c.get(Calendar.HOUR_OF_DAY);
 	 			int MN_jour= c.get(Calendar.MINUTE);
 	 			double t=HH_jour+MN_jour/60.;
 	 			mPaint.setColor(Color.RED); 
 	 			mPaint.setStrokeWidth(3);
 	 			x=(int) (10+(dimxecran-20)*t/24.);
 	 			canvas.drawLine(x, 90, x,Oblelor.hmax-10,mPaint);
 	 			// With heights shown, a boxed label gives the current time and the height now,
 	 			// computed at the time less the offset as for the curve; the box is kept between x
 	 			// 7 and 90 px from the right edge. A white fill comes first, then the text, then a
 	 			// red outline 1 px larger.
 	 			if(Oblelor.hauteur) {
 	 				String hiverete =  Routines.hiverete(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
 	 		        double Z;
 	 		        if(hiverete.equals("ete")) Z=Oblelor.heureete; else Z=Oblelor.heurehiver;
 	 				double amplitude = Routines.amplitude(t-Z,Oblelor.port)+Oblelor.niveau_moyen;
 	 				x-=40;
 	 				if(x<7) x=7;
 	 				if(x>dimxecran-90) x=dimxecran-90;
 	 				y=(int)(85*coefgrosseur);
 		            f.setMaximumFractionDigits(2);
 	 				mPaint.setColor(Color.WHITE); 
 	 				mPaint.setStyle(Style.FILL);
	 	   	        if (Oblelor.formatheures.equals("anglais")) canvas.drawRect(x-(int)(11*coefgrosseur),y-(int)(41*coefgrosseur),x+(int)(115*coefgrosseur),y+(int)(11*coefgrosseur), mPaint);
			        else canvas.drawRect(x-(int)(6*coefgrosseur),y-(int)(41*coefgrosseur),x+(int)(97*coefgrosseur),y+(int)(7*coefgrosseur), mPaint);
		    		mPaint.setColor(Color.BLACK); 
 	 				canvas.drawText(" "+Routines.Affichmesure(amplitude,0.,2,true),x,y, mPaint);
 	 				String heure = Routines.tradheure(HH_jour, MN_jour);
  			        if (Oblelor.formatheures.equals("anglais")) canvas.drawText(heure,x-(int)(11*coefgrosseur),y-(int)(20*coefgrosseur), mPaint);
 			        else canvas.drawText(heure,x+(int)(4*coefgrosseur),y-(int)(20*coefgrosseur), mPaint);
 					mPaint.setStyle(Style.STROKE);
	    			mPaint.setColor(Color.RED); 
	    	        if (Oblelor.formatheures.equals("anglais")) canvas.drawRect(x-(int)(12*coefgrosseur),y-(int)(42*coefgrosseur),x+(int)(116*coefgrosseur),y+(int)(12*coefgrosseur), mPaint);
			        else canvas.drawRect(x-(int)(7*coefgrosseur),y-(int)(42*coefgrosseur),x+(int)(98*coefgrosseur),y+(int)(8*coefgrosseur), mPaint);
 	 			}
 	 		}
 	 		if(Oblelor.indicationmimaree) {
		    	mPaint.setStyle(Style.STROKE);
		    	// Dashes of 10 px with gaps of 20 px.
		    	PathEffect effects = new DashPathEffect(new float[] {10,20}, 0);
		    	mPaint.setPathEffect(effects);
			    mPaint.setColor(Color.RED); 
 	        	mPaint.setStrokeWidth(4);
 	        	// The dashed mean-level line uses the curve's scale.
 	        	yref=(int)(Oblelor.hmax -10.-(Oblelor.hmax-20.)*(Oblelor.niveau_moyen-ampli_mini)/(ampli_max-ampli_mini)/echelle);
  	        	canvas.drawLine(10, yref, dimxecran-10,yref,mPaint);
 	 		}
		    mPaint.setStyle(Style.FILL);
		    // The shared paint must lose its dash effect and stroke style here, or every later
		    // line and text would inherit them.
		    mPaint.setPathEffect(null);
		    mPaint.setColor(Color.BLACK); 
		    mPaint.setStrokeWidth(1);
 	 		// The threshold is drawn when it is set and display is enabled, or in every case while
 	 		// it is being adjusted.
 	 		if((Oblelor.seuil != 0 && Oblelor.affichseuil) || Oblelor.ajustseuil) {
 	 			mPaint.setColor(Color.RED); 
	 	 		grosseurtexte1 = (int)(28*coefgrosseur);
	 	 		mPaint.setTextSize(grosseurtexte1);
	 	 		// The warning text starts 250 scaled px left of the screen centre.
	 	 		x = Oblelor.largeurecran/2-(int)(25*coefgrosseur)*10;
	 	 		String attention = r.getString(R.string.attention1);
		        canvas.drawText(attention,x,(int)(35*coefgrosseur), mPaint);
		 		mPaint.setColor(Color.GREEN); 
 	        	mPaint.setStrokeWidth(3);
 	        	yref=(int)(Oblelor.hmax -10.-(Oblelor.hmax-20.)*(Oblelor.seuil-ampli_mini)/(ampli_max-ampli_mini)/echelle);
 	        	y=yref;
	        	mPaint.setStrokeWidth(4);
  	        	canvas.drawLine(10, y, dimxecran-10,y,mPaint);
	        	mPaint.setStrokeWidth(1);
 			    // Times when the tide reaches the threshold, in decimal hours; a 0 entry means no
 			    // crossing and is skipped.
 			    double rseuil[] =  Routines.CalculPrevision(0,0,Oblelor.seuil);
	   	         for (int i=1; i<5; i++) {
			        if (rseuil[i] != 0) {
				        x=(int) (10+(dimxecran-20)*rseuil[i]/24.);
				        x-=15;
				        if(x<15) x=15;
				        if(x>dimxecran-100) x=dimxecran-100;
			            f.setMaximumFractionDigits(2);
		 	 		    grosseurtexte =(int) (24*coefgrosseur);
		 	 		    mPaint.setTextSize(grosseurtexte);
 				        int [] retour = Routines.converheure(rseuil[i]);
				        String w = Routines.tradheure(retour[0], retour[1]);
				        // The label goes above the line in blue for a rising tide, below it in red
				        // for a falling one.
				        boolean typemareemontante=rechtypemaree(rseuil[i]);
				        int diff;
				        if(typemareemontante) diff=-(int)(15*coefgrosseur);
				        else diff=(int)(35*coefgrosseur);
					 	 mPaint.setColor(Color.WHITE); 
 	        	         mPaint.setStyle(Style.FILL);
	   	     		    canvas.drawRect(x-(int)(15*coefgrosseur),yref+diff-(int)(27*coefgrosseur),x+(int)(110*coefgrosseur),yref+diff+(int)(7*coefgrosseur), mPaint);
	    	     		mPaint.setStyle(Style.STROKE);
				        mPaint.setColor(Color.GREEN); 
	    	     		canvas.drawRect(x-(int)(16*coefgrosseur),yref+diff-(int)(28*coefgrosseur),x+(int)(111*coefgrosseur),yref+diff+(int)(8*coefgrosseur), mPaint);
				        if(typemareemontante) mPaint.setColor(Color.BLUE); else mPaint.setColor(Color.RED);
		 	 			mPaint.setStyle(Style.FILL);
			 	   	    if (Oblelor.formatheures.equals("anglais")) canvas.drawText(w,x-(int)(15*coefgrosseur),yref+diff, mPaint);
				        else canvas.drawText(w,x,yref+diff, mPaint);
			        }
	        	}
  		     // With heights shown, a box near the bottom of the chart gives the threshold value.
  		     if (Oblelor.hauteur) {
 		    	 mPaint.setStyle(Style.FILL);
				 mPaint.setColor(Color.WHITE); 
			     canvas.drawRect(Oblelor.largeurecran/2-(int)(110*coefgrosseur),Oblelor.hmax-(int)(93*coefgrosseur),Oblelor.largeurecran/2+(int)(110*coefgrosseur),Oblelor.hmax-(int)(57*coefgrosseur), mPaint);
		    	 mPaint.setStyle(Style.STROKE);
        	     mPaint.setStrokeWidth(3);
			     mPaint.setColor(Color.GREEN); 
			     canvas.drawRect(Oblelor.largeurecran/2-(int)(110*coefgrosseur),Oblelor.hmax-(int)(93*coefgrosseur),Oblelor.largeurecran/2+(int)(110*coefgrosseur),Oblelor.hmax-(int)(57*coefgrosseur), mPaint);
			     mPaint.setStyle(Style.FILL);
			     mPaint.setColor(Color.BLUE); 
	 	 		 grosseurtexte1 = (int)(24*coefgrosseur);
	  			 mPaint.setTextSize(grosseurtexte1);
 	            String seuil = r.getString(R.string.seuil);
   		        canvas.drawText(seuil,Oblelor.largeurecran/2-(int)(100*coefgrosseur),Oblelor.hmax-(int)(65*coefgrosseur), mPaint);
			     mPaint.setTextSize(grosseurtexte1);
   		        canvas.drawText(Routines.Affichmesure(Oblelor.seuil,0.,2,true),Oblelor.largeurecran/2,Oblelor.hmax-(int)(65*coefgrosseur), mPaint);
			     mPaint.setColor(Color.BLACK); 
			     mPaint.setStrokeWidth(1);
  		    }
 	 	    }
		    mPaint.setTextSize((int)(25*coefgrosseur));
		    mPaint.setStyle(Style.FILL);
		    // A forecast is drawn only when its height is not 0.
		    if(rprevision[0] != 0) {
		    	Routines.debug("Dessin prévision "+rprevision[0]+" "+rprevision[1]+" "+rprevision[2]+" "+rprevision[3]+" "+rprevision[4]);
		        // One time and no others: a height-at-time answer, drawn as a vertical line at
		        // that time with the height in a box above it.
		        if(rprevision[2] == 0 && rprevision[3] == 0 && rprevision[4] == 0 && rprevision[1] != 0) {
		           	mPaint.setColor(Color.RED); 
	 	 			mPaint.setStrokeWidth(3);
					x=(int) (10+(dimxecran-20)*rprevision[1]/24.);
		        	canvas.drawLine(x, 135, x,Oblelor.hmax-20,mPaint);
			        x-=35;
			        if(x<15) x=15;
			        if(x>dimxecran-100) x=dimxecran-100;
			  		y=125;
		  	   		mPaint.setColor(Color.WHITE); 
		        	mPaint.setStyle(Style.FILL);
		   	        canvas.drawRect(x-(int)(7*coefgrosseur),y-(int)(25*coefgrosseur),x+(int)(85*coefgrosseur),y+(int)(5*coefgrosseur), mPaint);
					f.setMaximumFractionDigits(2);
			        mPaint.setColor(Color.BLACK); 
				  	canvas.drawText(Routines.Affichmesure(rprevision[0],0.,2,true),x,y, mPaint);
		        }
		        else{
		           	mPaint.setColor(Color.RED); 
	 	 			mPaint.setStrokeWidth(3);
		   		    // Otherwise these are the times the height is reached: a horizontal line at
		   		    // the height, each time labelled at y 150 for a rising tide or 30 scaled px
		   		    // lower for a falling one, and a vertical line at the unclamped time position
		   		    // x0+35.
		   		    yref=(int)(Oblelor.hmax -10.-(Oblelor.hmax-20.)*(rprevision[0]-ampli_mini)/(ampli_max-ampli_mini)/echelle);
		   		    y=yref;
		        	canvas.drawLine(10, y, dimxecran-10,y,mPaint);
		        	y=150;
		        	int ydif=0;
			        int x0;
	   		        for (int i=1; i<5; i++) {
				        if (rprevision[i] != 0) {
					        x=(int) (10+(dimxecran-20)*rprevision[i]/24.);
					        x-=35;
					        x0=x;
					        if(x<15) x=15;
					        if(x>dimxecran-100) x=dimxecran-100;
					  		boolean typemareemontante=rechtypemaree(rprevision[i]);
		         			if(typemareemontante) ydif = 0;
						    else ydif = (int)(30*coefgrosseur);
					    	mPaint.setColor(Color.WHITE); 
	 	        	        mPaint.setStyle(Style.FILL);
					        if(Oblelor.formatheures.equals("anglais")) 
 				  	   	        canvas.drawRect(x-(int)(15*coefgrosseur),y-(int)(25*coefgrosseur)+ydif,x+(int)(90*coefgrosseur),y+(int)(5*coefgrosseur)+ydif, mPaint);
				   	        else
 				   	           canvas.drawRect(x-(int)(7*coefgrosseur),y-(int)(25*coefgrosseur)+ydif,x+(int)(75*coefgrosseur),y+(int)(5*coefgrosseur)+ydif, mPaint);
					        if(typemareemontante) mPaint.setColor(Color.BLUE); 
					        else mPaint.setColor(Color.RED); 
					 		int [] retour = Routines.converheure(rprevision[i]);
			        		String heure = Routines. tradheure(retour[0], retour[1]);
	 				        if (Oblelor.formatheures.equals("anglais")) canvas.drawText(heure,x-(int)(15*coefgrosseur),y+ydif, mPaint);
					        else canvas.drawText(heure,x,y+ydif, mPaint);
	 				        mPaint.setColor(Color.RED); 
	  					    canvas.drawLine(x0+35, yref, x0+35,ydif+160,mPaint);
	  					}
	 				}
				}		
		    }

		}
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.menujour, menu);
		MenuItem menuconstantes = (MenuItem) menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = (MenuItem) menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = (MenuItem) menu.findItem(R.id.menuastronomie);
		final MenuItem menuprevisions = (MenuItem) menu.findItem(R.id.prevision);
		menuprevisions.setVisible(false);
		MenuItem menumarnage = (MenuItem) menu.findItem(R.id.menumarnage);
		MenuItem hauteurs = (MenuItem) menu.findItem(R.id.hauteurs);
		MenuItem pashauteurs = (MenuItem) menu.findItem(R.id.pashauteurs);
		final MenuItem menuessai = (MenuItem) menu.findItem(R.id.essai);
		menuessai.setVisible(false);
		final MenuItem menuparametres = (MenuItem) menu.findItem(R.id.parametres);
		menuparametres.setVisible(false);
		MenuItem menucoefficients = (MenuItem) menu.findItem(R.id.menucoefficients);
		MenuItem menucoefficientannee = (MenuItem) menu.findItem(R.id.menucoefficientsannee);
        if(Oblelor.Appli.equals("Oblelor"))    			{
			menucoefficients.setVisible(true);
			menucoefficientannee.setVisible(true);
		}
		else { menucoefficients.setVisible(false);
			menucoefficientannee.setVisible(false);
		}
		
		if (Oblelor.diffusion) { 
		    menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		}
	    else { 
		    menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}
		// Heights off: only the entry that turns them on can show, when diffusionhauteur allows
		// it. Heights on: the entries that turn them off and open Marnage show when allowed;
		// otherwise only the off entry is hidden and Marnage keeps its inflated state.
		if (!Oblelor.hauteur) { 
			pashauteurs.setVisible(false);
			menumarnage.setVisible(false);
	        if (Oblelor.diffusionhauteur) hauteurs.setVisible(true);
			else hauteurs.setVisible(false);
		}
	    else { if (Oblelor.diffusionhauteur) { pashauteurs.setVisible(true); menumarnage.setVisible(true); }
	    		else pashauteurs.setVisible(false);
		   hauteurs.setVisible(false);		
		}

		return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
		MenuItem menuconstantes = (MenuItem) menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = (MenuItem) menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = (MenuItem) menu.findItem(R.id.menuastronomie);
		final MenuItem menuprevisions = (MenuItem) menu.findItem(R.id.prevision);
		menuprevisions.setVisible(false);
		MenuItem menumarnage = (MenuItem) menu.findItem(R.id.menumarnage);
		MenuItem hauteurs = (MenuItem) menu.findItem(R.id.hauteurs);
		MenuItem pashauteurs = (MenuItem) menu.findItem(R.id.pashauteurs);
		final MenuItem menuessai = (MenuItem) menu.findItem(R.id.essai);
		menuessai.setVisible(false);
		final MenuItem menuparametres = (MenuItem) menu.findItem(R.id.parametres);
		menuparametres.setVisible(false);
		MenuItem menucoefficients = (MenuItem) menu.findItem(R.id.menucoefficients);
		MenuItem menucoefficientannee = (MenuItem) menu.findItem(R.id.menucoefficientsannee);
        if(Oblelor.Appli.equals("Oblelor")) { 
        menucoefficients.setVisible(true);
		menucoefficientannee.setVisible(true);
		}
		else { 
			menucoefficients.setVisible(false);
			menucoefficientannee.setVisible(false);
		}
		if ( Oblelor.diffusion) { 
		    menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		}
	    else { 
		    menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}
		if (!Oblelor.hauteur) { 
			pashauteurs.setVisible(false);
			menumarnage.setVisible(false);
	        if (Oblelor.diffusionhauteur) hauteurs.setVisible(true);
			else hauteurs.setVisible(false);
		}
	    else { if (Oblelor.diffusionhauteur) { pashauteurs.setVisible(true); menumarnage.setVisible(true); }
	    		else pashauteurs.setVisible(false);
		   hauteurs.setVisible(false);		
		}
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
	    boolean retour=true;
	    Oblelor.saisieDate=true;
	    Oblelor.ajustseuil=false;
	    for (int i=0; i<rprevision.length; i++) rprevision[i]=0;
        if (item.getItemId() == R.id.menuchoixport) {
    			if (Oblelor.choixport.equals("carte") ) intent = new Intent(this, ChoixPortsCarte.class); 
    			else if (Oblelor.choixport.equals("liste") ) intent = new Intent(this, ChoixPorts.class); 
    			else if (Oblelor.choixport.equals("favoris") ) intent = new Intent(this, ChoixFavoris.class); 
       			startActivity(intent);
 		}
        else if(item.getItemId() == R.id.menuconstantes) {
    	   Intent intent1=new Intent(Prevision.this,Constantes.class); 
        	startActivity(intent1);
		}
        else if(item.getItemId() == R.id.menuastronomie) {
     	   Intent intent1=new Intent(Prevision.this,Astronomie.class); 
         	startActivity(intent1);
		}
        else if(item.getItemId() == R.id.menuconstituents) {
       	   Intent intent1=new Intent(Prevision.this,Constituents.class); 
           	startActivity(intent1);
  		}
        else if(item.getItemId() == R.id.menucoefficients) {
      	   Intent intent1=new Intent(Prevision.this,ChoixMois.class);
    	    intent1.putExtra("appeler","Coefficients");
           	startActivity(intent1);
		}
		else if(item.getItemId() == R.id.menujour) { 
		   Intent intent1=new Intent(Prevision.this,CalculJour.class); 
		    startActivity(intent1);
		 }
      	else if(item.getItemId() == R.id.menumarnage) { 
      	  	   Intent intent1=new Intent(Prevision.this,Marnage.class); 
            	startActivity(intent1);
      	   }        	   
		else if(item.getItemId() == R.id.menumois) { 
  			   Intent intent1=new Intent(Prevision.this,ChoixMois.class);
			    intent1.putExtra("appeler","CalculMois");
		        startActivity(intent1);
		 }
		else if(item.getItemId() == R.id.menumarche) { 
			    // This entry turns threshold adjustment back on after the reset above and opens
			    // the day screen.
			    Oblelor.ajustseuil=true; Oblelor.saisieDate=false;
 			    Intent intent1=new Intent(Prevision.this,CalculJour.class); 
		        startActivity(intent1);
		 }

	    else if(item.getItemId() == R.id.hauteurs) { 
			    Intent intent1=new Intent(Prevision.this,Attention.class); 
	        	startActivity(intent1);
		}
		else if(item.getItemId() == R.id.pashauteurs) { 
		    // Heights are switched off before the day screen opens.
		    Oblelor.hauteur=false; 
		    Intent intent1=new Intent(Prevision.this,CalculJour.class); 
        	startActivity(intent1);
	    }
	    else if(item.getItemId() == R.id.essai) { 
		    Intent intent1=new Intent(Prevision.this,Essai.class); 
        	startActivity(intent1);
		}
	    else if(item.getItemId() == R.id.parametres) { 
		    Intent intent1=new Intent(Prevision.this,Parametres.class); 
        	startActivity(intent1);
		}
	    else if(item.getItemId() == R.id.aideutil) { 
		    Intent intent1=new Intent(Prevision.this,AideUtil.class);
	    	intent1.putExtra("aide","Prevision");
            startActivity(intent1);
		}
        else if(item.getItemId() == R.id.apropos) { 
   		   Intent intent1=new Intent(Prevision.this,Apropos.class);
   		   intent1.putExtra("apropos","Prevision");
           startActivity(intent1);
   		}
    	else if (item.getItemId() == R.id.menuedition) {  
    	    	Context context=getApplicationContext();
   	    		editionprint(); 
   	     }
        else if (item.getItemId() == R.id.menucoefficientsannee) {  
  	    	   Intent intent1 = new Intent(Prevision.this, Choixanneecoeff.class); 
             	 startActivity(intent1);
        }
        else if(item.getItemId() == R.id.alerte) { 
      	   Intent intent1=new Intent(this,Alerte.class); 
           startActivity(intent1);
  		}
	    else if(item.getItemId() == R.id.quitter) {
          	// Brings up the home screen; this activity is not finished.
          	Intent intent1 = new Intent();
          	intent1.setAction(Intent.ACTION_MAIN);
			intent1.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent1);  		
	    }
	    else retour=false;
		return retour;
	}
    /**
     * Prints the screen layout through Print.print at the screen size less 60 px each way,
     * converted to dp; Print returns OK or an error text, and either outcome is shown in a toast.
     */
    private void editionprint() { 
   	    String w,retour;
  	    Context context=getApplicationContext();
   	    View view = getWindow().findViewById(R.id.lecranprevision);
	    DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int largeurecran = metrics.widthPixels;
		int hauteurecran = metrics.heightPixels;
        float largeur = Routines.convertPixelToDp(largeurecran-60,context);
        float hauteur = Routines.convertPixelToDp(hauteurecran-60,context);
        retour = Print.print(view,largeur,hauteur); 
        if(retour.equals("OK")) {
 	        w=getString(R.string.editionfaite)  ;
	        Toast.makeText(this,w,Toast.LENGTH_LONG).show();   
        }	
       else {
    	   	 w=getString(R.string.editionko);
    	     w+=" "+retour;
    	     Toast.makeText(this,w,Toast.LENGTH_LONG).show();       	 
        }
	} 
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
      	EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
       	EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
       	EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
   		if(event.getAction()==KeyEvent.ACTION_UP) {
  			String heure=String.valueOf(heureprevision.getText());
  			String minute=String.valueOf(minuteprevision.getText());
  			String hauteur=String.valueOf(hauteurprevision.getText());
			if(!heure.equals(Sheureprevision)) { 
				Sheureprevision=heure;
				hauteurprevision.setText("");
				Shauteurprevision=""; hauteur="";
			}
			if(!minute.equals(Sminuteprevision)) {
				Sminuteprevision=minute;
				hauteurprevision.setText("");
				Shauteurprevision=""; hauteur="";
			}
			// The time checks run first and empty hauteur, so a time edit does not also enter this
			// branch and clear the time just typed.
			if(!hauteur.equals(Shauteurprevision)) {
				Shauteurprevision=hauteur;
				heureprevision.setText("");
				heure="";Sheureprevision="";
				minuteprevision.setText("");
				minute="";Sminuteprevision="";
			}
 			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) traitsaisie();
	   		Routines.debug("onKey heure = "+heure+" minute = "+minute+" hauteur = "+hauteur);
   		}
		// Returning false lets the field process the key as usual.
		return false;
	}
  	/**
  	 * Runs the forecast from the stored field text rather than the fields themselves, so it uses
  	 * what onKey last recorded.
  	 */
  	private void traitsaisie() {
  		Routines.debug("Traitement saisie");
       	EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
      	EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
      	EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
      	// Empty hour means 12, empty minute 0, empty height 0, which asks for the height at that
      	// time. A height may be typed with a decimal comma; text that is no number is ignored.
      	try {
      	if(Sheureprevision.equals("")) Iheure=12;
  		else Iheure=Integer.valueOf(Sheureprevision);
  		if(Sminuteprevision.equals("")) Iminute=0;
  		else Iminute=Integer.valueOf(Sminuteprevision);
   		if(Shauteurprevision.equals("")) Dhauteur=0; 
  		else {
  			if(Oblelor.unitehauteur.equals("metres")) Dhauteur=Double.parseDouble(Shauteurprevision.replace(',', '.'));
  			else Dhauteur=Routines.convertmetrefeet(99.9,Double.parseDouble(Shauteurprevision.replace(',', '.')));
  		}
      	} catch (NumberFormatException e) { return; }
      	// Accepted input: minutes below 60 with hours 1 to 12 in 12-hour form, or below 24
      	// otherwise; anything else leaves the result and the chart unchanged.
      	boolean controle=false;
		if(Iminute<60) 
           	if(Oblelor.formatheures.equals("anglais")) {  
           		if(Iheure<=12 && Iheure!=0) controle=true;
        	}
           	else { 
	        	if(Iheure<24) controle=true;
	        }
		// 12-hour to 24-hour: PM adds 12 except to 12, and 12 AM becomes 0; e.g. 3 PM gives 15.
		if(Oblelor.formatheures.equals("anglais")) {
			if(!am && Iheure !=12 ) Iheure+=12;
			if(am && Iheure ==12) Iheure=0;
	  	}
		if(controle) {
  			rprevision=Routines.CalculPrevision(Iheure,Iminute,Dhauteur);
     		hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.,2,false));
   			// In time mode the time found is written back to the fields for display.
   			if(Shauteurprevision.equals("")) {
				int [] retour = Routines.converheure(rprevision[1]);
				heureprevision.setText(String.valueOf(heureaffichee(retour[0])));
				minuteprevision.setText(String.valueOf(retour[1]));  				
  			}
  			edition();
  		}		
 	}
	/**
	 * A found hour as the field shows it: in 12-hour form, turned back using the current AM/PM
	 * choice.
	 */
	private int heureaffichee(int heure) {
		// E.g. with PM chosen 15 becomes 3, and with AM 0 becomes 12.
		if(Oblelor.formatheures.equals("anglais")) {
			if(!am && heure !=12 ) heure-=12;
			if(am && heure ==0) heure=12;
		}
		return heure;
	}
	/**
	 * Tells whether the tide is rising at local time t. t is moved to the extrema's time base by
	 * taking off the offset, then matched to its span among the day's four extrema; a flag of 1 on
	 * an extremum means rising before it and falling after it. When no span matches, the answer
	 * stays rising.
	 */
	private boolean rechtypemaree(double t) {
		double Z;
	    String hiverete =  Routines.hiverete(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ);
	    if(hiverete.equals("ete")) Z=Oblelor.heureete; else Z=Oblelor.heurehiver;
	    t=t-Z;
	    boolean typemontante=true;
		if(t<tmaree[0]) {
	      	if(sensmaree[0]==1.) typemontante=true;
	      	else typemontante=false;
	    } else if(t>=tmaree[3]) {
	    		if(sensmaree[3]==1.) typemontante=false;
	    		else typemontante=true;
	    } else for (int i=0; i<tmaree.length-1; i++) 
 	        if ((t>=tmaree[i]) && (t<tmaree[i+1] )) {
 	        	if(sensmaree[i]==1.) { typemontante=false; break; }
 	        	else { typemontante=true; break; }
 	        }
		Routines.debug("rechtypemaree t = "+t+" tmaree = "+tmaree[0]+" "+tmaree[1]+" "+tmaree[2]+" "+tmaree[3]+" amplimaree = "+amplimaree[0]+" "+amplimaree[1]+" "+amplimaree[2]+" "+amplimaree[3]+" typemontante = "+typemontante+" sensmaree = "+sensmaree[0]+" "+sensmaree[1]+" "+sensmaree[2]+" "+sensmaree[3]);
	
		return typemontante;
	}
	/**
	 * Turns a horizontal swipe in the lower two thirds of the screen into a day change, left for
	 * the next day and right for the previous, with the same steps as the day buttons. A touch
	 * with no movement leaves difX at 0 and changes nothing.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue ;
        float x,y;

        final int action = event.getAction();
        LinearLayout lsaisie = (LinearLayout) findViewById(R.id.lsaisie);
        float Ydebutlsaisie=lsaisie.getY();
        LinearLayout lecranprevision = (LinearLayout) findViewById(R.id.lecranprevision);
        float Ydebutlecran=lecranprevision.getY();
        float Yfinlsaisie=Ydebutlsaisie+lsaisie.getHeight();
         x = event.getX();
        y = event.getY();
     
        Routines.debug("Ydebutlecran = "+Ydebutlecran+" Ydebutlsaisie = "+ (Ydebutlsaisie+Ydebutlecran)+" Yfinlsaisie = "+(Yfinlsaisie+Ydebutlecran)+" x = "+x+" y = "+y);       
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDeltaX=x;
                difX=0;
                // y is taken relative to the screen layout so the top-third test matches that
                // layout.
                Ydebut=y-Ydebutlecran;
                returnValue = true;
                break;
            case MotionEvent.ACTION_UP:
                Yfin=y-Ydebutlecran;
                Routines.debug("onTouchEvent x = "+x+" y = "+y);
                 // Gestures that start or end in the top third of the screen height do nothing.
                 if((Ydebut<Oblelor.hauteurecran/3) || (Yfin<Oblelor.hauteurecran/3)) ;
            	else {
                	// Glissement vers la gauche : jour suivant
            		if (difX < 0) {
 		    		int [] retour = Routines.jdtodate(Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS)+1); 
     		    	YY=retour[0]; MM=retour[1]; JJ=retour[2];
     		    	EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
    	      		heureprevision.setText("");
    	      		EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
    	      		minuteprevision.setText("");
    	      		EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
    	      		hauteurprevision.setText("");
 		            Calcul_Jour();
        			if(rprevision[2]!=0) { Iheure=0; Iminute=0; Dhauteur=rprevision[0]; }
        			else {
        				int w[ ] = Routines.converheure(rprevision[1]);
        				Iheure= w[0];
        				Iminute= w[1];
        				Dhauteur=0;
        			}
        			rprevision=Routines.CalculPrevision(Iheure,Iminute,Dhauteur);
        			hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.,2,false));
        			if(Shauteurprevision.equals("")) { 
        				int [] retour1 = Routines.converheure(rprevision[1]);
        				heureprevision.setText(String.valueOf(heureaffichee(retour1[0])));
        				minuteprevision.setText(String.valueOf(retour1[1]));
        			}
 		            Calcul();
 		            edition();
     				}
            		// Glissement vers la droite : jour précédent
            		else if (difX > 0) {
           	   	 		int [] retour = Routines.jdtodate(Routines.JourJulien(Oblelor.YYYY,Oblelor.MM,Oblelor.JJ,Oblelor.HH,Oblelor.MN,Oblelor.SS)-1); 
           	   	 		YY=retour[0]; MM=retour[1]; JJ=retour[2];
           	   	 		EditText heureprevision=(EditText) findViewById(R.id.heureprevision);
           	   	 		heureprevision.setText("");
           	   	 		EditText minuteprevision=(EditText) findViewById(R.id.minuteprevision);
           	   	 		minuteprevision.setText("");
           	   	 		EditText hauteurprevision=(EditText) findViewById(R.id.hauteurprevision);
           	   	 		hauteurprevision.setText("");
           	   		Calcul_Jour(); 
           	   		if(rprevision[2]!=0) { Iheure=0; Iminute=0; Dhauteur=rprevision[0]; }
           	   		else {
           	   			int w[ ] = Routines.converheure(rprevision[1]);
           	   			Iheure= w[0];
           	   			Iminute= w[1];
           	   			Dhauteur=0;
           	   		}
           	   		rprevision=Routines.CalculPrevision(Iheure,Iminute,Dhauteur);
           	   		hauteurprevision.setText(Routines.AffichmesureUS(rprevision[0],0.,2,false));
           	   		if(Shauteurprevision.equals("")) { 
           	   			int [] retour1 = Routines.converheure(rprevision[1]);
           	   			heureprevision.setText(String.valueOf(heureaffichee(retour1[0])));
           	   			minuteprevision.setText(String.valueOf(retour1[1]));
           	   		}
               		Calcul();
               		edition();
     				}
                    
            	}
                returnValue = true;
                break;
            case MotionEvent.ACTION_MOVE:
    			// Only the x distance since touch-down counts.
    			difX = x - mDeltaX;
                returnValue = true;
                break;
            default:
                returnValue = super.onTouchEvent(event);
                break;
        }
        return returnValue;
    }


 }
