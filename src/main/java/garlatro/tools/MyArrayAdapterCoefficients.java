/*
 * Builds one list row per day of a month, showing a weekday label with the day number, a moon
 * image and up to two coefficients read from the static Coefficients arrays at the same index. A
 * row whose first coefficient is 0 is left blank and gets no moon image. For the other rows,
 * DessinLune turns day position+1 of Oblelor.MMM/Oblelor.YYYYM into a Julian-day value, which it
 * gets from Routines.JourJulien. It places that value against four event times from
 * Routines.callune (selectors 1 to 4), each shifted by a seasonal hour offset. It then passes the
 * interval it found and any same-day event to Routines.dessinfractlune, which draws the image.
 */
package garlatro.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyArrayAdapterCoefficients extends ArrayAdapter<String> {
    /**
     * Kept for the inflater lookup and passed on to Routines.dessinfractlune when the moon image
     * is drawn.
     */
    private final Context context;

	public MyArrayAdapterCoefficients(Context context, String[] values) {
		super(context, R.layout.rowcoefficients, values);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.rowcoefficients, parent, false);

		TextView textView1 = (TextView) rowView.findViewById(R.id.jourmois);

		// The day column gets a third of the screen width and each coefficient column 10 pixels
		// less; with largeurecran 1080 that gives 360, 350 and 350.
		textView1.setWidth(Oblelor.largeurecran / 3); 
		textView1.setTextColor(Color.WHITE);

		ImageView imagecoefflune = (ImageView) rowView.findViewById(R.id.imagecoefflune);


		TextView textView2 = (TextView) rowView.findViewById(R.id.coef1);
		textView2.setWidth(Oblelor.largeurecran / 3 - 10); 
		textView2.setTextColor(Color.WHITE);

		TextView textView3 = (TextView) rowView.findViewById(R.id.coef2);
		textView3.setWidth(Oblelor.largeurecran / 3 - 10); 
		textView3.setTextColor(Color.WHITE);

		LinearLayout lrowcoefficients = (LinearLayout) rowView.findViewById(R.id.lrowcoefficients);

		// A zero first coefficient marks a position with no entry, so all three texts become a
		// single space and DessinLune is not called.
		if (Coefficients.coef[position][0] != 0) {

			// Positions are zero-based and days one-based, so position 0 is labelled day 1.
			textView1.setText(Coefficients.JJSemaine[position]+" "+String.valueOf(position+1));
			DessinLune(imagecoefflune,position+1);
			
			// The green background and black text must be set before the coefficient colours,
			// because those copy textView1's colour.
			if ((Coefficients.intJJSemaine[position] == 1) || (Coefficients.intJJSemaine[position] == 7)) {
				lrowcoefficients.setBackgroundColor(Color.GREEN);
				textView1.setTextColor(Color.BLACK);
				textView2.setTextColor(Color.BLACK);
				textView3.setTextColor(Color.BLACK);				
			}

			textView2.setText(String.valueOf(Coefficients.coef[position][0]));
			// A coefficient of 90 or more is shown red and bold; for example, 95 is red and 89 is
			// not.
			if (Coefficients.coef[position][0] >= 90) {
				textView2.setTextColor(Color.RED); 
				textView2.setTypeface(null, Typeface.BOLD);
			} else  {
				// Below 90 the coefficient takes the day column's colour, readable on either row.
				textView2.setTextColor(textView1.getCurrentTextColor()); 
				textView2.setTypeface(null, Typeface.NORMAL);
			}

			// The second coefficient is optional; 0 shows as a blank cell.
			if (Coefficients.coef[position][1] != 0) {
				textView3.setText(String.valueOf(Coefficients.coef[position][1]));
				if (Coefficients.coef[position][1] >= 90) {
					textView3.setTextColor(Color.RED); 
					textView3.setTypeface(null, Typeface.BOLD);
				} else  {
					textView3.setTextColor(textView1.getCurrentTextColor()); 
					textView3.setTypeface(null, Typeface.NORMAL);
				}				
			} else {
				textView3.setText(" ");				
			}			
		} else {
			textView1.setText(" ");
			textView2.setText(" ");
			textView3.setText(" ");
		}
		return rowView;
	}
	
	/**
	 * Works out where the given day of the month falls among the four event times and draws the
	 * result into the ImageView it receives. It returns that same ImageView.
	 */
	private ImageView DessinLune (ImageView imagecoefflune, int position) {
		// Calcul de la position de la lune  par rapport à JJ entier  

		double JJ0, JJN, JJPQ, JJPL, JJDQ;
		double JJJ=Routines.JourJulien(Oblelor.YYYYM,Oblelor.MMM,position,0,0,0);
		int Y = Oblelor.YYYYM;
		int M = Oblelor.MMM;
		int D1 = position;

		String PhaseLune="";
		// Selector 1 of Routines.callune is read for the day itself; only element 0 of its result
		// is used.
		JJ0 = Routines.callune(1,D1,M,Y)[0];

		Routines.debug("Nouvelle lune0 JJ = "+JJ0+" JJJ = "+JJJ);

		String he;
		int params[] = Routines.jdtodate(JJ0);
		// The offset comes from the event's own date, not the displayed day: heureete/24 or
		// heurehiver/24 of a day, e.g. 2 hours adds about 0.0833.
		he = Routines.hiverete(params[0],params[1],params[2]);
		if (he.equals("ete")) {
			JJ0 = JJ0+(Oblelor.heureete/24.);
		}else {
			JJ0 = JJ0+(Oblelor.heurehiver/24.);
		}

		double wJJJ=JJJ;
		// prochaineNL keeps the last selector-1 time that lay after JJJ; if the first one is
		// already at or before JJJ it equals JJN.
		double prochaineNL=JJ0;
		// On recule par pas de 15 jours jusqu'à trouver la nouvelle lune précédant le jour
		while (JJ0 > JJJ) {
			prochaineNL=JJ0;
			Routines.debug("Nouvelle lune JJ = "+JJ0+" JJJ = "+JJJ);

			wJJJ=wJJJ-15.;
			int retour2[]=Routines.jdtodate(wJJJ);	
			// Y, M and D1 are overwritten on each step, so the later callune calls for selectors
			// 2, 3 and 4 use the date where the loop stopped.
			Y = retour2[0];
			M = retour2[1];
			D1 = retour2[2];

			JJ0 = Routines.callune(1,D1,M,Y)[0];

			int pa[] = Routines.jdtodate(JJ0);
			he = Routines.hiverete(pa[0],pa[1],pa[2]);
			if (he.equals("ete")) {
				JJ0 = JJ0+(Oblelor.heureete/24.);
			}else {
				JJ0 = JJ0+(Oblelor.heurehiver/24.);
			}				
		}
		JJN = JJ0;

		Routines.debug("Affich "+JJ0);

		// The same seasonal shift is applied to every event time so all four compare with JJJ on
		// the same footing.
		JJPQ = Routines.callune(2,D1,M,Y)[0];
		params = Routines.jdtodate(JJPQ);
		he = Routines.hiverete(params[0],params[1],params[2]);
		if (he.equals("ete")) {
			JJPQ = JJPQ+(Oblelor.heureete/24.);
		}else {
			JJPQ = JJPQ+(Oblelor.heurehiver/24.);
		}				

		JJPL = Routines.callune(3,D1,M,Y)[0];
		params = Routines.jdtodate(JJPL);
		he = Routines.hiverete(params[0],params[1],params[2]);
		if (he.equals("ete")) {
			JJPL = JJPL+(Oblelor.heureete/24.);
		}else {
			JJPL = JJPL+(Oblelor.heurehiver/24.);
		}	

		JJDQ = Routines.callune(4,D1,M,Y)[0];
		params = Routines.jdtodate(JJDQ);
		he = Routines.hiverete(params[0],params[1],params[2]);

		if (he.equals("ete")) {
			JJDQ = JJDQ+(Oblelor.heureete/24.);
		}else {
			JJDQ = JJDQ+(Oblelor.heurehiver/24.);
		} 

		// PhaseLune names the interval holding JJJ, e.g. JJN 10.2, JJPQ 17.5 and JJJ 12 give "NL".
		// A JJJ outside every interval falls through to "DQ".
		if ((JJN <= JJJ) && (JJPQ > JJJ)) {
			PhaseLune = "NL";
		} else if ((JJPQ <= JJJ) && (JJPL > JJJ)) {
			PhaseLune = "PQ";
		} else if ((JJPL <= JJJ) && (JJDQ > JJJ)) {
			PhaseLune = "PL";
		} else {
			PhaseLune = "DQ";
		} 
		double fractlune = Routines.fractionlune (Oblelor.YYYYM,Oblelor.MMM,position);
		String Phase = "";

		// Phase is set only when JJJ's calendar date equals an event's date; a later match
		// overrides an earlier one, and no match leaves it empty.
		int retourJJJ[] = Routines.jdtodate(JJJ);
		int retourNL[] = Routines.jdtodate(JJN);
		int retourPQ[] = Routines.jdtodate(JJPQ);
		int retourPL[] = Routines.jdtodate(JJPL);
		int retourDQ[] = Routines.jdtodate(JJDQ);
		int retourprochaineNL[] = Routines.jdtodate(prochaineNL);
		if (((retourJJJ[0] == retourNL[0]) && (retourJJJ[1] == retourNL[1]) && (retourJJJ[2] == retourNL[2])) || ((retourJJJ[0] == retourprochaineNL[0]) && (retourJJJ[1] == retourprochaineNL[1]) && (retourJJJ[2] == retourprochaineNL[2]))) {
			Phase="NL";
		}
		if ((retourJJJ[0] == retourPQ[0]) && (retourJJJ[1] == retourPQ[1]) && (retourJJJ[2] == retourPQ[2])) {
			Phase="PQ";
		}
		if ((retourJJJ[0] == retourPL[0]) && (retourJJJ[1] == retourPL[1]) && (retourJJJ[2] == retourPL[2])) {
			Phase="PL";			
		}
		if ((retourJJJ[0] == retourDQ[0]) && (retourJJJ[1] == retourDQ[1]) && (retourJJJ[2] == retourDQ[2])) {
			Phase="DQ";
		}
		Routines.debug("Lune JJJ = "+JJJ+" phaseLune = "+PhaseLune+" JJNL = "+JJN+" JJPQ = "+JJPQ+" JJPL = "+JJPL+" JJDQ = "+JJDQ+" prochaineNL = "+prochaineNL+" Phase = "+Phase);
		Routines.dessinfractlune(context,imagecoefflune,fractlune,PhaseLune,Phase);

		return imagecoefflune;
	}
}
