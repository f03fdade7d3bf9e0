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

/**
 * Programme d'envoi de toutes les dates d'une situation de marée à l'agenda. Les dates sont envoyées les unes après les autres
 */
public class EnvoiToutAgenda extends Activity implements View.OnClickListener {
	/**
	 * Static, so the flag survives each restart of this activity; true means the first low tide of
	 * the current day went out and the second is still pending.
	 */
	static boolean envoye = false;
	/**
	 * Static row index into the tide tables, kept across restarts so each pass handles the next
	 * day; it is never reset here.
	 */
	static int position = 0;

	/**
	 * Initialisations
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoitoutagenda);
		Routines.debug("Début EnvoiToutAgenda position = " + position);
		TextView portenvoitoutagenda = (TextView) findViewById(R.id.portenvoitoutagenda);
		portenvoitoutagenda.setText(Oblelor.port);
		Button okenvoitoutagenda = (Button) findViewById(R.id.okenvoitoutagenda);
		okenvoitoutagenda.setOnClickListener(this);
		Button koenvoitoutagenda = (Button) findViewById(R.id.koenvoitoutagenda);
		koenvoitoutagenda.setOnClickListener(this);
	}

	/**
	 * A la réception d'un clic
	 * 
	 * @param v :
	 *            élément cliqué
	 * @see garlatro.tools.Routines#converheure(double)
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.okenvoitoutagenda) {
			double heure1mareebasse = 0, heure2mareebasse = 0;
			Oblelor.heure1mareebasse = 0;
			Oblelor.heure2mareebasse = 0;
			// Records the row being sent, because envoi() moves position on before envoimessage()
			// reads the date.
			Oblelor.indicemareebasse = position;
			// Recherche des 2 marées basses dans la table
			String retour1 = Routines.hiverete(Agenda.coef[position][4], Agenda.coef[position][3], Agenda.coef[position][2]);
			// Columns from 9 onward are flags; a zero flag marks its paired time, nine columns
			// earlier, as a low tide.
			for (int k = 9; k < Coeffannee.oblelor[position].length; k++) {
				if (Agenda.oblelor[position][k] == 0) {
					double w;
					if (retour1.equals("ete"))
						w = Agenda.oblelor[position][k - 9] + Oblelor.heureete;
					else
						w = Agenda.oblelor[position][k - 9] + Oblelor.heurehiver;
					// Zero doubles as "not found", so a low tide at exactly 0.0 h is taken as
					// missing and the next one fills the first slot.
					if (heure1mareebasse == 0)
						heure1mareebasse = w;
					else
						heure2mareebasse = w;
				}
			}
			// Filtrage selon les 2 heures limite
			if (heure1mareebasse >= Oblelor.heuredebutagenda && heure1mareebasse <= Oblelor.heurefinagenda) {
				Routines.debug("Agenda ok1");
				Oblelor.heure1mareebasse = heure1mareebasse;
			} else
				Oblelor.heure1mareebasse = 0;
			// Zero also means "filtered out" from here on, and envoi() and the refusal branch rely
			// on it.
			if (heure2mareebasse >= Oblelor.heuredebutagenda && heure2mareebasse <= Oblelor.heurefinagenda) {
				Routines.debug("Agenda ok2");
				Oblelor.heure2mareebasse = heure2mareebasse;
			} else
				Oblelor.heure2mareebasse = 0;
			Routines.debug("Agenda onClick heure1mareebasse = " + heure1mareebasse + " heure2mareebasse = " + heure2mareebasse + " Mareeheuredebut = "
					+ Oblelor.heuredebutagenda + " Mareeheurefin = " + Oblelor.heurefinagenda + " position = " + position + " Oblelor.heure1mareebasse = "
					+ Oblelor.heure1mareebasse + " Oblelor.heure2mareebasse = " + Oblelor.heure2mareebasse);
			envoi();
		}

		// Si refus, on arrête là
		if (v.getId() == R.id.koenvoitoutagenda) {
			// Refusing the first of two low tides clears it and waits for the second; refusing the
			// only one, or the second, goes back to CalculJour.
			if (Oblelor.heure1mareebasse != 0 && ! envoye) {
				Oblelor.heure1mareebasse = 0;
				if (Oblelor.heure2mareebasse == 0) {
					Oblelor.envoyeagenda = true;
					Intent intent = new Intent(this, CalculJour.class);
					startActivity(intent);
				}
			}else
			{
				Oblelor.envoyeagenda = true;
				Intent intent = new Intent(this, CalculJour.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Envoi de la date à l'agenda Il peut y avoir une ou 2 dates par jour
	 */
	private void envoi() {
		// When the first time is still set and not yet sent, it goes out first; when it is the
		// only one, the day is finished right away.
		if (Oblelor.heure1mareebasse != 0 && ! envoye) {
			envoimessage(Oblelor.heure1mareebasse);
			envoye = true;
			if (Oblelor.heure2mareebasse == 0) {
				position++;
				envoye = false;
				// Doit-on arrêter là
				if (Agenda.coef[position][0] == 0) {
					Intent intent = new Intent(this, CalculJour.class);
					startActivity(intent);
				}
			}
		} else
		{
				// Reached when the first time is zero or already sent, so this sends the second
				// time; when that is zero too, nothing is sent and the day is passed over.
				if (Oblelor.heure2mareebasse != 0) envoimessage(Oblelor.heure2mareebasse);
				Oblelor.envoyeagenda = true;
				position++;
				envoye = false;
				// Doit-on arrêter là
				if (Agenda.coef[position][0] == 0) {
					Intent intent = new Intent(this, CalculJour.class);
					startActivity(intent);
				}
		}
	}
	
    /**
     * Envoi à l'agenda natif du smartphone d'un message pour avertir d'un des évènements de marée retenus
     * 
     * @param heure Heure de la marée basse à envoyer
     */
    @SuppressLint("NewApi")
	private void envoimessage(double heure)
    {
    	Resources r = getResources();     	
    	String libel = "";
    	// This date prefix is built only when there are two low tides, but libel is replaced
    	// further down, so it never reaches the calendar.
    	if (Oblelor.heure2mareebasse != 0)
    	{
    		if (Oblelor.formatdates.equals("mmjjaa") || Oblelor.formatdates.equals("iijjaa")) libel = libel + Agenda.coef[Oblelor.indicemareebasse][3] + "/" + Agenda.coef[Oblelor.indicemareebasse][4] + "/" + Agenda.coef[Oblelor.indicemareebasse][2]; else
    			libel = libel + Agenda.coef[Oblelor.indicemareebasse][2] + "/" + Agenda.coef[Oblelor.indicemareebasse][3] + "/" + Agenda.coef[Oblelor.indicemareebasse][4];
			libel = libel + " " + r.getString(R.string.aaccent) + " ";
		}        
		Calendar beginTime = Calendar.getInstance();
	    // Agenda row holds day at 2, month at 3, year at 4; Calendar months start at 0, hence the
	    // minus one.
	    int retour[] = Routines.converheure(heure); 
	    beginTime.set(Agenda.coef[Oblelor.indicemareebasse][4],Agenda.coef[Oblelor.indicemareebasse][3]-1,Agenda.coef[Oblelor.indicemareebasse][2], retour[0], retour[1]);
	    libel = r.getString(R.string.mareebasse) + " " + r.getString(R.string.coefb) + " " +  Agenda.coef[Oblelor.indicemareebasse][0] + " " + " " + Oblelor.port;
		// The calendar app is opened with the insert screen filled in, and the user confirms
		// there.
		Intent intent = new Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
		.putExtra("beginTime", beginTime.getTimeInMillis())
		.putExtra("title", libel);
	    startActivity(intent);    
	    Routines.debug("Agenda1 envoi " + libel + " à " + Agenda.coef[Oblelor.indicemareebasse][4] + "/" + Agenda.coef[Oblelor.indicemareebasse][3] + "/" + Agenda.coef[Oblelor.indicemareebasse][2] + " " + retour[0] + "h" + retour[1]);
	    
    }
}
