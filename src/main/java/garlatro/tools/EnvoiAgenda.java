/*
 * Offers to add up to two low-tide events for one day to the device calendar. The day comes from
 * row Oblelor.indicemareebasse of Agenda.coef: column 0 is the coefficient, 2 the day, 3 the month
 * and 4 the year. The two times are Oblelor.heure1mareebasse and heure2mareebasse, where 0 means
 * there is no tide. OK sends the pending time as a calendar insert; cancel skips it. When nothing
 * is left, the code either finishes or returns to Agenda with Oblelor.envoyeagenda set.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class EnvoiAgenda extends Activity implements View.OnClickListener {
	
	/**
	 * Becomes true once the first tide has been sent, so later OK and cancel presses act on the
	 * second tide.
	 */
	boolean envoye = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoiagenda);
		Routines.debug("Début EnvoiAgenda heure1 = "+Oblelor.heure1mareebasse+" heure2 = "+Oblelor.heure2mareebasse);
		
		Resources r = getResources();
		
		TextView portagenda = (TextView)findViewById(R.id.portagenda);
		portagenda.setText(Oblelor.port);
		
		Button okenvoiagenda = (Button)findViewById(R.id.okenvoiagenda);
		okenvoiagenda.setOnClickListener(this);
		Button koenvoiagenda = (Button)findViewById(R.id.koenvoiagenda);
		koenvoiagenda.setOnClickListener(this);
		
		TextView dateenvoiagenda = (TextView)findViewById(R.id.dateenvoiagenda);
		
		envoye = false;
		
		String libel="";
		
		String jour;
		// Day and month are zero-padded, so 7 becomes "07".
		if (Agenda.coef[Oblelor.indicemareebasse][2]< 10)
			jour = "0"+Agenda.coef[Oblelor.indicemareebasse][2];
		else
			jour = ""+Agenda.coef[Oblelor.indicemareebasse][2];
		String mois;
		if (Agenda.coef[Oblelor.indicemareebasse][3]< 10)
			mois = "0"+Agenda.coef[Oblelor.indicemareebasse][3];
		else
			mois = ""+Agenda.coef[Oblelor.indicemareebasse][3];
		// "mmjjaa" and "iijjaa" put the month first, so day 7 of month 3 reads 03-07-; every other
		// format reads 07-03-.
		if (Oblelor.formatdates.equals("mmjjaa") || Oblelor.formatdates.equals("iijjaa")) {
			libel = libel+mois+"-"+jour+"-"+Agenda.coef[Oblelor.indicemareebasse][4];
		} else {
			libel = libel+jour+"-"+mois+"-"+Agenda.coef[Oblelor.indicemareebasse][4];
		}
		libel = libel+" "+r.getString(R.string.aaccent)+" ";
		
		int[] retour;
		// A first time of 0 means there is none, so the label shows the second time instead.
		if (Oblelor.heure1mareebasse!= 0.)
			retour = Routines.converheure(Oblelor.heure1mareebasse);
		else
			retour = Routines.converheure(Oblelor.heure2mareebasse);
		// Minutes below 10 get a leading zero, so 5 shows as "h05"; retour[0] is the hour and
		// retour[1] the minutes.
		if (retour[1]<10) {
			dateenvoiagenda.setText(libel+retour[0]+"h0"+retour[1]);
		}	else {
			dateenvoiagenda.setText(libel+retour[0]+"h"+retour[1]);
		}
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.okenvoiagenda) {
			envoi();
		}
		
		if (v.getId() == R.id.koenvoiagenda) {	
			// Cancelling an unsent first tide zeroes heure1, so the next OK goes to the
			// second-tide branch of envoi; the label is redrawn with the second time when one
			// exists.
			if (Oblelor.heure1mareebasse != 0. && ! envoye) {
				Oblelor.heure1mareebasse = 0.;
				String libel = "";
				if (Oblelor.heure2mareebasse != 0.) {
					Resources r = getResources();
					TextView dateenvoiagenda = (TextView)findViewById(R.id.dateenvoiagenda);
					String jour;
					if (Agenda.coef[Oblelor.indicemareebasse][2]< 10)
						jour = "0"+Agenda.coef[Oblelor.indicemareebasse][2];
					else
						jour = ""+Agenda.coef[Oblelor.indicemareebasse][2];
					String mois;
					if (Agenda.coef[Oblelor.indicemareebasse][3]< 10)
						mois = "0"+Agenda.coef[Oblelor.indicemareebasse][3];
					else
						mois = ""+Agenda.coef[Oblelor.indicemareebasse][3];
					if (Oblelor.formatdates.equals("mmjjaa") || Oblelor.formatdates.equals("iijjaa")) {
						libel = libel+mois+"-"+jour+"-"+Agenda.coef[Oblelor.indicemareebasse][4];
					} else {
						libel = libel+jour+"-"+mois+"-"+Agenda.coef[Oblelor.indicemareebasse][4];
					}
					libel = libel+" "+r.getString(R.string.aaccent)+" ";
					int[] retour;
					retour = Routines.converheure(Oblelor.heure2mareebasse);
					if (retour[1]<10) {
						dateenvoiagenda.setText(libel+retour[0]+"h0"+retour[1]);
					}	else {
						dateenvoiagenda.setText(libel+retour[0]+"h"+retour[1]);
					}
				} else {
					// With no second tide left, the flag is set and the Agenda screen is opened.
					Oblelor.envoyeagenda = true;
					Intent intent = new Intent(this,Agenda.class);
					startActivity(intent);
				}
			} else {
				// Once the first tide has been sent or is absent, cancel ends the flow and returns
				// to Agenda.
				Oblelor.envoyeagenda = true;
				Intent intent = new Intent(this,Agenda.class);
				startActivity(intent);
			}
		}
	}
	
	private void envoi() {
		// The first branch sends heure1 when it is nonzero and unsent, and finishes at once if
		// there is no second tide. Otherwise heure2 is sent and the screen closes.
		if (Oblelor.heure1mareebasse != 0. && ! envoye) {
			// 1ère marée basse
			envoimessage(Oblelor.heure1mareebasse);
			envoye = true;
			if (Oblelor.heure2mareebasse == 0.) finish();
		} else {
			// 2ème marée basse
			envoimessage(Oblelor.heure2mareebasse);
			Oblelor.envoyeagenda = true;
			finish();
		}
	}
	
	@SuppressLint("NewApi")
	private void envoimessage(double heure) {
		// mise en forme de la date
		
		Resources r = getResources();
		
		TextView dateenvoiagenda = (TextView)findViewById(R.id.dateenvoiagenda);
		
		String libel="";
		String titre="";
		
		// When a second tide exists, the label switches to its time before the calendar opens;
		// this label uses slashes and no zero padding.
		if (Oblelor.heure2mareebasse != 0. ) {
			if (Oblelor.formatdates.equals("mmjjaa") || Oblelor.formatdates.equals("iijjaa")) {
				libel = libel+Agenda.coef[Oblelor.indicemareebasse][3]+"/"+Agenda.coef[Oblelor.indicemareebasse][2]+"/"+Agenda.coef[Oblelor.indicemareebasse][4];
			} else {
				libel = libel+Agenda.coef[Oblelor.indicemareebasse][2]+"/"+Agenda.coef[Oblelor.indicemareebasse][3]+"/"+Agenda.coef[Oblelor.indicemareebasse][4];
			}
			libel = libel+" "+r.getString(R.string.aaccent)+" ";
			int[] retour;
			retour = Routines.converheure(Oblelor.heure2mareebasse);
			dateenvoiagenda.setText(libel+retour[0]+"h"+retour[1]);
		}

		Calendar beginTime = Calendar.getInstance();
		int[] retour;
		retour = Routines.converheure(heure);
		// The arguments are year, month, day, hour and minute; the stored month is 1-based, so 1
		// is subtracted.
		beginTime.set(Agenda.coef[Oblelor.indicemareebasse][4],Agenda.coef[Oblelor.indicemareebasse][3]-1,Agenda.coef[Oblelor.indicemareebasse][2],retour[0],retour[1]);
		// The title joins the low-tide text, the coefficient label, the coefficient from column 0
		// and the port name.
		titre = r.getString(R.string.mareebasse)+" "+r.getString(R.string.coefb)+" "+Agenda.coef[Oblelor.indicemareebasse][0]+" "+" "+Oblelor.port;
		
		// ACTION_INSERT on the events URI opens the calendar app with the event prefilled; the
		// start time is given in milliseconds.
		Intent intent = new Intent(Intent.ACTION_INSERT)
		.setData(CalendarContract.Events.CONTENT_URI)
		.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
		.putExtra(CalendarContract.Events.TITLE, titre);
		
		startActivity(intent);
		Routines.debug("Agenda1 envoi "+titre+" à "+Agenda.coef[Oblelor.indicemareebasse][4]+"/"+Agenda.coef[Oblelor.indicemareebasse][3]+"/"+Agenda.coef[Oblelor.indicemareebasse][2]+" "+retour[0]+"h"+retour[1]);
		
	}
}
