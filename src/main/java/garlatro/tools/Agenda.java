/*
 * Lists the days of the year that have a low tide inside a time range the user chooses, and opens
 * EnvoiAgenda for a tapped day or EnvoiToutAgenda from the validation button. Chargeliste filters
 * the year tables Coeffannee.coef and Coeffannee.oblelor into the static arrays coef and oblelor,
 * and row positions index those filtered arrays. The range is typed into four fields, plus AM/PM
 * radio buttons when Oblelor.formatheures is "anglais". traitsaisie parses and checks the range,
 * stores it in Oblelor.heuredebutagenda and Oblelor.heurefinagenda, and rebuilds the list;
 * pressing Enter in a field or tapping a row runs it. Most state passes between activities through
 * static fields of Oblelor and EnvoiToutAgenda, not through intent extras.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

@SuppressLint({"NewApi", "InlinedApi"})
public class Agenda extends ListActivity implements View.OnClickListener, View.OnKeyListener{

	// Heures et minutes debut, fin
	static int Iheuredebut=7;
	// These start and end values are static, so the last accepted range outlives the activity
	// instance and onCreate shows it again in the fields.
	static int Iminutedebut=30;
	static int Iheurefin=20;
	static int Iminutefin=30;
	private EditText heuredebutagenda;
	// Raw text of the four fields, copied from the EditTexts on each key release and parsed by
	// traitsaisie after its spaces are removed.
	String Sheuredebutagenda="07";
	String Sminutedebutagenda="30";
	String Sheurefinagenda="20";
	String Sminutefinagenda="30";
	// The AM flags are read from the radio buttons only in "anglais" format; they choose whether
	// "AM" or "PM" is passed to Routines.converdoubleheure.
	private boolean amdebut=true;
	private boolean amfin=true;

	// Sized to the year table and handed to MyArrayAdapterAgenda; this class never assigns its
	// entries.
	private String[] itemsAffichAgenda = new String[Coeffannee.coef.length];
	// Each flag is set by the first tap on its field, so onClick blanks that field only once.
	boolean saisieheuredebut=false;
	boolean saisieminutedebut=false;
	boolean saisieheurefin=false;
	boolean saisieminutefin=false;
	boolean envoi=false;
	// Filtered copies of the year rows, filled by Chargeliste, with the same column layout as
	// Coeffannee.coef and Coeffannee.oblelor; onListItemClick reads them by list position.
	static	int [][] coef = new int[300][5];	
	static	double [][] oblelor = new double[300][13];	

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda);
		Routines.debug("Début Agenda");
		TextView portagenda=(TextView) this.findViewById(R.id.portagenda);
		portagenda.setText(Oblelor.port);
		EditText heuredebutagenda=(EditText)this.findViewById(R.id.heuredebutagenda);
		heuredebutagenda.setOnKeyListener(this);
		heuredebutagenda.setOnClickListener(this);
		// Each field shows the last accepted value in a faint red (alpha 100), and onClick turns
		// it black on the first tap.
		heuredebutagenda.setText(String.valueOf(Iheuredebut));
		heuredebutagenda.setTextColor(Color.argb(100, 255, 0, 0));
		EditText minutedebutagenda=(EditText)this.findViewById(R.id.minutedebutagenda);
		minutedebutagenda.setOnKeyListener(this);
		minutedebutagenda.setOnClickListener(this);
		minutedebutagenda.setText(String.valueOf(Iminutedebut));
		minutedebutagenda.setTextColor(Color.argb(100, 255, 0, 0));
		EditText heurefinagenda=(EditText)this.findViewById(R.id.heurefinagenda);
		heurefinagenda.setOnKeyListener(this);
		heurefinagenda.setOnClickListener(this);
		heurefinagenda.setText(String.valueOf(Iheurefin));
		heurefinagenda.setTextColor(Color.argb(100, 255, 0, 0));
		EditText minutefinagenda=(EditText)this.findViewById(R.id.minutefinagenda);
		minutefinagenda.setOnKeyListener(this);
		minutefinagenda.setOnClickListener(this);
		minutefinagenda.setText(String.valueOf(Iminutefin));
		minutefinagenda.setTextColor(Color.argb(100, 255, 0, 0));

		LinearLayout lampmdebutagenda=(LinearLayout)findViewById(R.id.lampmdebutagenda); 
		LinearLayout lampmfinagenda=(LinearLayout)findViewById(R.id.lampmfinagenda);
		// The AM/PM rows are shown only for the "anglais" hour format; in 24-hour format the radio
		// buttons are hidden, but their checked state is still set below.
		if(Oblelor.formatheures.equals("anglais")) 
		{
			lampmdebutagenda.setVisibility(View.VISIBLE);
			lampmfinagenda.setVisibility(View.VISIBLE);
		} 
		else
		{
			lampmdebutagenda.setVisibility(View.GONE); 
			lampmfinagenda.setVisibility(View.GONE);
		}

		RadioGroup radiodebutagenda=(RadioGroup)this.findViewById(R.id.radiodebutagenda);
		radiodebutagenda.clearCheck();		
		RadioButton amdebutagenda = (RadioButton)this.findViewById(R.id.amdebutagenda);
		amdebutagenda.setOnClickListener(this);
		RadioButton pmdebutagenda = (RadioButton)this.findViewById(R.id.pmdebutagenda);
		pmdebutagenda.setOnClickListener(this);
		// The defaults are AM for the start and PM for the end, which matches the initial 7:30 to
		// 20:30 range in 12-hour reading.
		amdebutagenda.setChecked(true);

		RadioGroup radiofinagenda=(RadioGroup)this.findViewById(R.id.radiofinagenda);
		radiofinagenda.clearCheck();		
		RadioButton amfinagenda = (RadioButton)this.findViewById(R.id.amfinagenda);
		amfinagenda.setOnClickListener(this);
		RadioButton pmfinagenda = (RadioButton)this.findViewById(R.id.pmfinagenda);
		pmfinagenda.setOnClickListener(this);
		pmfinagenda.setChecked(true);

		Button validglobalagenda=(Button)this.findViewById(R.id.validglobalagenda);
		validglobalagenda.setOnClickListener(this);

		TextView coeffanneedate=(TextView)this.findViewById(R.id.coeffanneedate);
		// Integer division sets the column widths; for a screen width of 1080 the date column gets
		// 1080/7 = 154 and each half-day header gets 3240/7 = 462.
		coeffanneedate.setWidth(Oblelor.largeurecran/7);
		TextView coeffanneematin=(TextView)this.findViewById(R.id.coeffanneematin);
		coeffanneematin.setWidth(Oblelor.largeurecran*3/7);
		TextView coeffanneesoir=(TextView)this.findViewById(R.id.coeffanneesoir);
		coeffanneesoir.setWidth(Oblelor.largeurecran*3/7);

		TextView dates=(TextView)this.findViewById(R.id.dates);
		dates.setWidth(Oblelor.largeurecran/7);
		TextView coefcoef1=(TextView)this.findViewById(R.id.coefcoef1);
		coefcoef1.setWidth(Oblelor.largeurecran/7);
		TextView hmbassematin=(TextView)this.findViewById(R.id.hmbassematin);
		hmbassematin.setWidth(Oblelor.largeurecran/7);
		TextView hmhautematin=(TextView)this.findViewById(R.id.hmhautematin);
		hmhautematin.setWidth(Oblelor.largeurecran/7);
		TextView coefcoef2=(TextView)this.findViewById(R.id.coefcoef2);
		coefcoef2.setWidth(Oblelor.largeurecran/7);
		TextView hmbassesoir=(TextView)this.findViewById(R.id.hmbassesoir);
		hmbassesoir.setWidth(Oblelor.largeurecran/7);
		TextView hmhautesoir=(TextView)this.findViewById(R.id.hmhautesoir);
		hmhautesoir.setWidth(Oblelor.largeurecran/7);

		LinearLayout saisieagenda =(LinearLayout)findViewById(R.id.saisieagenda); 
		// Without the Oblelor.envoyeagenda flag, the input panel is hidden and the list is built
		// without calling Chargeliste, so it shows whatever the static filtered arrays already
		// hold.
		if(!Oblelor.envoyeagenda)
		{
			saisieagenda.setVisibility(View.GONE);	
			MyArrayAdapterAgenda adapter = new MyArrayAdapterAgenda(this,itemsAffichAgenda);
			setListAdapter(adapter);
		}
		else
		{
			// The flag is consumed here, so the next onCreate takes the other branch unless
			// something sets it again.
			Oblelor.envoyeagenda=false;
			saisieagenda.setVisibility(View.VISIBLE);	
		// recherche de toutes les marees 
		Oblelor.heuredebutagenda=0;
		// The range is widened to the whole day so that Chargeliste keeps every row with a low
		// tide.
		Oblelor.heurefinagenda=23.99;
		Chargeliste();

		MyArrayAdapterAgenda adapter = new MyArrayAdapterAgenda(this,itemsAffichAgenda);
		setListAdapter(adapter);
		// The range is then restored from the static fields, using division by 60.0 so the minutes
		// stay fractional; 7:30 gives 7 + 30/60.0 = 7.5.
		Oblelor.heuredebutagenda=Iheuredebut+Iminutedebut/60.0;
		Oblelor.heurefinagenda=Iheurefin+Iminutefin/60.0;
		}
	}

	private void Chargeliste() 
	{
		Routines.debug("Chargeliste");
		int i=0;
		// Sélection des heures comprises dans l'intervalle défini par l'utilisateur
		int j=0;
		// A row whose column 0 is 0 ends the year table, so rows after it are never examined.
		for(i=0;i<Coeffannee.coef.length && Coeffannee.coef[i][0]!=0;i++)
		{
			double heure1mareebasse=0;
			double heure2mareebasse=0;
			// Routines.hiverete picks the clock offset for this row from columns 4, 3 and 2; the
			// result "ete" selects Oblelor.heureete and anything else selects Oblelor.heurehiver.
			String retour1=Routines.hiverete(Coeffannee.coef[i][4], Coeffannee.coef[i][3], Coeffannee.coef[i][2]);
			// Columns 9 to 12 of a oblelor row are flags. A 0 at column k marks a low tide whose
			// time is stored at column k-9.
			for(int k=9;k<Coeffannee.oblelor[i].length;k++)
			{
				
				double w=0.0;
				if(Coeffannee.oblelor[i][k]==0)
				{
					if(retour1.equals("ete"))
					{
						w=Coeffannee.oblelor[i][k-9]+Oblelor.heureete;
					}
					else
					{
						w=Coeffannee.oblelor[i][k-9]+Oblelor.heurehiver;
					}
					// The first flagged time goes to heure1mareebasse and each later one
					// overwrites heure2mareebasse. A time that works out to exactly 0 looks unset,
					// so the next flagged time also lands in heure1mareebasse.
					if (heure1mareebasse==0)
					{
						heure1mareebasse=w;
					}
					else
					{
						heure2mareebasse=w;
					}
				}
			}
			Routines.debug("Chargeliste heure1mareebasse = "+heure1mareebasse+ " heure2mareebasse = "+ heure2mareebasse +" i = "+i+" j = "+j);
			// A row is kept when either low tide falls inside the inclusive range; with times 3.2
			// and 15.6 and a range of 7.5 to 20.5, the 15.6 tide keeps the row.
			if((heure1mareebasse>=Oblelor.heuredebutagenda && heure1mareebasse<=Oblelor.heurefinagenda) 
			||(heure2mareebasse>=Oblelor.heuredebutagenda && heure2mareebasse<=Oblelor.heurefinagenda))
				{
					Routines.debug("Chargeliste"+heure1mareebasse+" "+ heure2mareebasse);
					for(int k=0;k<Coeffannee.coef[i].length;k++)
					{
						coef[j][k]=	Coeffannee.coef[i][k];
					}
					for(int k=0;k<Coeffannee.oblelor[i].length;k++)
					{
						oblelor[j][k]=Coeffannee.oblelor[i][k];
					}
					// j counts the kept rows and is also the next free index in the filtered
					// arrays, so kept rows stay packed at the front in year order.
					j++;
				}
		}
		// Rows left over from an earlier, longer selection are cleared. A 0 in column 0 ends the
		// filtered table the same way it ends the year table, and every oblelor entry is set to
		// 99.99.
		for(i=j;i<Coeffannee.coef.length;i++)
		{
			coef[i][0]=0;
			coef[i][1]=0;
			coef[i][2]=0;
			coef[i][3]=0;
			coef[i][4]=0;
			for(int k=0;k<oblelor[i].length;k++)
			{
				oblelor[i][k]=99.99;
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu1) 
	{
		// The edition entry is hidden at creation as well as in onPrepareOptionsMenu.
		MenuInflater inflater=new MenuInflater(getApplication());
		inflater.inflate(R.menu.menu,menu1);

		MenuItem menuconstantes = menu1.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu1.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu1.findItem(R.id.menuastronomie);
		MenuItem menuedition = menu1.findItem(R.id.menuedition);
		menuedition.setVisible(false);

		// Debug-only entries are hidden when Oblelor.diffusion is set.
		if (Oblelor.diffusion)
		{
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		}
		else
		{
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu1);
	}
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) 
	{
		// The same visibility is applied each time the menu is shown, so a change to
		// Oblelor.diffusion made after creation takes effect.
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu.findItem(R.id.menuastronomie);
		MenuItem menuedition = menu.findItem(R.id.menuedition);
		menuedition.setVisible(false);

		if (Oblelor.diffusion)
		{
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		}
		else
		{
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour=true;
		Intent intent=null;
		// saisieDate is set to true before dispatch; only the menumarche branch turns it back off.
		Oblelor.saisieDate=true;
		if (item.getItemId()== R.id.menuchoixport) {

			// The port chooser follows Oblelor.choixport, which selects the map, list or
			// favourites activity.
			if(Oblelor.choixport.equals("carte"))
			{
				intent = new Intent(this, ChoixPortsCarte.class);
			}
			else if(Oblelor.choixport.equals("liste"))
			{
				intent = new Intent(this, ChoixPorts.class);
			}
			else if(Oblelor.choixport.equals("favoris"))
			{
				intent = new Intent(this, ChoixFavoris.class);
			}
			startActivity(intent);		}
		else if (item.getItemId() == R.id.menuconstantes){						
			intent = new Intent(this, Constantes.class);
			startActivity(intent);		}
		else if (item.getItemId() == R.id.menuastronomie){	 
			intent = new Intent(this, Astronomie.class);
			startActivity(intent);		}
		else if (item.getItemId() == R.id.menuconstituents){
			intent = new Intent(this, Constituents.class);
			startActivity(intent);		}
		else if (item.getItemId()== R.id.menucoefficients){
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "Coefficients");
			startActivity(intent);		}
		else if (item.getItemId()== R.id.menujour){
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);		}
		else if (item.getItemId()== R.id.menumois){						
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "CalculMois");
			startActivity(intent);		}
		else if (item.getItemId()== R.id.menumarche){
			// menumarche opens CalculJour like menujour, but first sets ajustseuil and clears
			// saisieDate.
			Oblelor.ajustseuil=true;
			Oblelor.saisieDate=false;
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);		}
		else if (item.getItemId()== R.id.prevision){
			intent = new Intent(this, Prevision.class);
			startActivity(intent);		}
		else if (item.getItemId() == R.id.hauteurs){
			intent = new Intent(this, Attention.class);
			startActivity(intent);		}
		else if (item.getItemId() == R.id.pashauteurs){
			// pashauteurs clears Oblelor.hauteur before opening CalculJour.
			Oblelor.hauteur=false;
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);		}
		else if (item.getItemId()== R.id.essai){
			intent = new Intent(this, Essai.class);
			startActivity(intent);		}
		else if (item.getItemId()== R.id.parametres){	
			intent = new Intent(this, Parametres.class);
			startActivity(intent);		}
		else if (item.getItemId() == R.id.aideutil){
			intent = new Intent(this, AideUtil.class);
			intent.putExtra("aide", "Agenda");
			startActivity(intent);		}
		else if(item.getItemId()== R.id.apropos){
			intent = new Intent(this, Apropos.class);
			intent.putExtra("apropos", "Agenda");
			startActivity(intent);		}
		else if(item.getItemId()== R.id.menucoefficientsannee){
			intent = new Intent(this, Choixanneecoeff.class);
			startActivity(intent);		}
		else if(item.getItemId()== R.id.quitter)
		{
			// quitter starts the home screen through ACTION_MAIN with CATEGORY_HOME; this activity
			// is not finished.
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		else
		{
			// Returning false for an unknown item lets the system handle it.
			retour=false;
		}
		return retour;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		heuredebutagenda=(EditText)this.findViewById(R.id.heuredebutagenda);
		EditText minutedebutagenda=(EditText)this.findViewById(R.id.minutedebutagenda);
		EditText heurefinagenda=(EditText)this.findViewById(R.id.heurefinagenda);
		EditText minutefinagenda=(EditText)this.findViewById(R.id.minutefinagenda);
		// Only key releases are handled, so the text read here already includes the key just
		// typed.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			String heuredebut = String.valueOf(heuredebutagenda.getText());
			String minutedebut = String.valueOf(minutedebutagenda.getText());
			String heurefin = String.valueOf(heurefinagenda.getText());
			String minutefin  = String.valueOf(minutefinagenda.getText());
			if(!Sheuredebutagenda.equals(heuredebutagenda))
			{
				Sheuredebutagenda = heuredebut;
			}
			if(!minutedebutagenda.equals(Sminutedebutagenda))
			{
				Sminutedebutagenda = minutedebut;
			}
			if(!heurefinagenda.equals(Sheurefinagenda))
			{
				Sheurefinagenda = heurefin;
			}
			if(!minutefinagenda.equals(Sminutefinagenda))
			{
				Sminutefinagenda = minutefin;
			}						
			// If the event was the user hitting enter
			if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
			{		
				// The AM/PM state is stored in the flags before traitsaisie runs, although
				// traitsaisie reads the radio buttons again itself.
				if(Oblelor.formatheures.equals("anglais"))
				{
					RadioButton amdebutagenda = (RadioButton)this.findViewById(R.id.amdebutagenda);
					if(amdebutagenda.isChecked()==true)
					{
						amdebut=true;
					}
					else
					{
						amdebut=false;
					}
					RadioButton amfinagenda = (RadioButton)this.findViewById(R.id.amfinagenda);
					if(amfinagenda.isChecked()==true)
					{
						amfin=true;
					}
					else
					{
						amfin = false;
					}
				}					
				Routines.debug("onKey0 heuredebut = "+heuredebut+" minutedebut = "+minutedebut+" "+amdebut+" heurefin = "+heurefin+" minutefin = "+minutefin+" "+amfin);
				traitsaisie();
			}
			Routines.debug("onKey1 heuredebut = "+heuredebut+" minutedebut = "+minutedebut+" "+amdebut+" heurefin = "+heurefin+" minutefin = "+minutefin+" "+amfin);
		}
		// Returning false lets the EditText process the key too, so the typed characters still
		// appear in the field.
		return false;	
	}	
	// Validates the four fields, stores the range in Oblelor and reloads the list. Returns true only
	// when the range passed the checks.
	private boolean traitsaisie() 
	{
		Routines.debug("Traitement saisie");
		boolean retour=false;
		// A row tap comes without Enter, so AM/PM is read from the radio buttons here too.
		if(Oblelor.formatheures.equals("anglais")) {amdebut=((RadioButton)this.findViewById(R.id.amdebutagenda)).isChecked(); amfin=((RadioButton)this.findViewById(R.id.amfinagenda)).isChecked();}
		// Removing spaces turns the two-space text that onClick puts in a field into an empty
		// string, so that field takes its default.
		Sheuredebutagenda = Sheuredebutagenda.replaceAll(" ", "");
		if (Sheuredebutagenda.equals("")||Sheuredebutagenda.equals(" "))
		{
			// The empty-field defaults cover the widest range: 12:00 AM to 11:59 PM in "anglais"
			// format, and 0:00 to 23:59 otherwise.
			if(Oblelor.formatheures.equals("anglais")){Iheuredebut=12;}
			else {Iheuredebut=0;}
		}
		else
		{
			// Integer.valueOf throws NumberFormatException on text that is not an integer, and
			// nothing in this method catches it.
			Iheuredebut=Integer.valueOf(Sheuredebutagenda);
		}
		Sminutedebutagenda = Sminutedebutagenda.replaceAll(" ", "");
		if (Sminutedebutagenda.equals("")||Sminutedebutagenda.equals(" "))
		{Iminutedebut=0;}
		else
		{
			Iminutedebut=Integer.valueOf(Sminutedebutagenda);
		}
		Sheurefinagenda = Sheurefinagenda.replaceAll(" ", "");
		if (Sheurefinagenda.equals("")||Sheurefinagenda.equals(" "))
		{
			if(Oblelor.formatheures.equals("anglais"))	{Iheurefin=11;}
			else {Iheurefin=23;}
		}
		else
		{
			Iheurefin=Integer.valueOf(Sheurefinagenda);
		}
		Sminutefinagenda = Sminutefinagenda.replaceAll(" ", "");
		if (Sminutefinagenda.equals("")||Sminutefinagenda.equals(" "))
		{Iminutefin=59;}
		else
		{
			Iminutefin=Integer.valueOf(Sminutefinagenda);
		}					
		boolean controle=false;
		if(Iminutedebut<60) 
		{
			if(Oblelor.formatheures.equals("anglais")) 
			{
				// In "anglais" format both hours must be between 1 and 12; otherwise they must be
				// below 24. Minutes must be below 60. For example, 13:00 in "anglais" fails, so
				// the method returns false and leaves the fields and the list as they were.
				if(Iheuredebut<=12 && Iheuredebut!=0 && Iminutedebut<60 && Iheurefin<=12 && Iheurefin!=0 &&  Iminutefin<60){controle=true;}
			}
			else 
			{
				if(Iheuredebut<24 && Iminutedebut<60 && Iheurefin<24 && Iminutefin<60){controle=true;}
			}
		}
		if(controle==true)
		{
			Routines.debug("traitsaisie Iheuredebut = "+Iheuredebut+" Iminutedebut = "+Iminutedebut+" "+amdebut+" Iheurefin = "+Iheurefin+" Iminutefin = "+Iminutefin+" "+amfin);

			// The two Oblelor counters are reset for each accepted range.
			Oblelor.nbenvoiagenda=0;
			Oblelor.nbheureagenda=0;
			// A single space is passed as the AM/PM marker when the format is not "anglais".
			String ampm=" ";
			if(Oblelor.formatheures.equals("anglais")) {if(amdebut){ampm="AM";} else {ampm="PM";}}
			Oblelor.heuredebutagenda=Routines.converdoubleheure(Iheuredebut, Iminutedebut, ampm);
			ampm=" ";
			if(Oblelor.formatheures.equals("anglais")) {if(amfin){ampm="AM";} else {ampm="PM";}}
			Oblelor.heurefinagenda=Routines.converdoubleheure(Iheurefin, Iminutefin, ampm);	
			EditText heuredebutagenda=(EditText)this.findViewById(R.id.heuredebutagenda);
			EditText minutedebutagenda=(EditText)this.findViewById(R.id.minutedebutagenda);
			EditText heurefinagenda=(EditText)this.findViewById(R.id.heurefinagenda);
			EditText minutefinagenda=(EditText)this.findViewById(R.id.minutefinagenda);
			// The parsed numbers are written back to the fields, so a value typed as "07" is shown
			// again as "7".
			heuredebutagenda.setText(String.valueOf(Iheuredebut));
			minutedebutagenda.setText(String.valueOf(Iminutedebut));
			heurefinagenda.setText(String.valueOf(Iheurefin));
			minutefinagenda.setText(String.valueOf(Iminutefin));		
			Routines.debug("traitsaisie controleok Mareeheuredebut = "+Oblelor.heuredebutagenda+" amdebut = "+amdebut+" Mareefinagenda = "+Oblelor.heurefinagenda+" amfin = "+amfin+" Iheuredebut = "+Iheuredebut);
			// The list is rebuilt from the new range, which gives the row positions
			// onListItemClick relies on.
			Chargeliste();
			MyArrayAdapterAgenda adapter = new MyArrayAdapterAgenda(this,itemsAffichAgenda);
			setListAdapter(adapter);
			retour=true;
		}
		return retour;
	}	 
	@Override
	public void onClick(View v) {
		Routines.debug("Agenda onClick "+v);
		EditText heuredebutagenda=(EditText)this.findViewById(R.id.heuredebutagenda);
		EditText minutedebutagenda=(EditText)this.findViewById(R.id.minutedebutagenda);
		EditText heurefinagenda=(EditText)this.findViewById(R.id.heurefinagenda);
		EditText minutefinagenda=(EditText)this.findViewById(R.id.minutefinagenda);
		if (v.getId() == R.id.heuredebutagenda)
		{
			heuredebutagenda.setTextColor(Color.BLACK);
			// On the first tap the field is replaced by two spaces so the user types over an empty
			// value; traitsaisie removes those spaces again.
			if(saisieheuredebut==false)
			{
				heuredebutagenda.setText("  ");
				saisieheuredebut=true;
			}
		}
		if (v.getId() == R.id.minutedebutagenda)
		
		{
			minutedebutagenda.setTextColor(Color.BLACK);
			if(saisieminutedebut==false)
			{
				minutedebutagenda.setText("  ");
				saisieminutedebut=true;
			}
		}
		if (v.getId() == R.id.heurefinagenda)
		{
			heurefinagenda.setTextColor(Color.BLACK);
			if(saisieheurefin==false)
			{
				heurefinagenda.setText("  ");
				saisieheurefin=true;
			}
		}	
		if (v.getId() == R.id.minutefinagenda)
		{
			minutefinagenda.setTextColor(Color.BLACK);
			if(saisieminutefin==false)
			{
				minutefinagenda.setText("  ");
				saisieminutefin=true;
			}
		}
		if (v.getId() == R.id.validglobalagenda)
		{		
			Intent intent;
			// The static EnvoiToutAgenda.position and EnvoiToutAgenda.envoye fields are reset
			// before it starts, so it begins from its first entry.
			EnvoiToutAgenda.position=0;
			EnvoiToutAgenda.envoye=false;
			intent = new Intent(this, EnvoiToutAgenda.class);
			startActivity(intent);
		}	
		
	}	

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// The typed range is applied and the list rebuilt before the tapped row is read; if the
		// range is rejected, nothing is opened.
		boolean retour=traitsaisie();
		if(retour)
		{
			double heure1mareebasse=0;
			double heure2mareebasse=0;
			Oblelor.heure1mareebasse =0;
			Oblelor.heure2mareebasse =0;
			// The tapped position indexes the filtered arrays coef and oblelor, not the full year
			// arrays.
			Oblelor.indicemareebasse=position;
			String retour1=Routines.hiverete(coef[position][4], coef[position][3], coef[position][2]);
			// The low-tide times are worked out again with the same flag and offset rules as in
			// Chargeliste, this time from the filtered row.
			for(int k=9;k<Coeffannee.oblelor[position].length;k++)
			{
				double w=0.0;
				if(oblelor[position][k]==0)
				{			
					if(retour1.equals("ete"))
					{
						w=oblelor[position][k-9]+Oblelor.heureete;
					}
					else
					{
						w=oblelor[position][k-9]+Oblelor.heurehiver;
					}
					if (heure1mareebasse==0)
					{
						heure1mareebasse=w;
					}
					else
					{
						heure2mareebasse=w;
					}
				}
			}
			// Only tides inside the range are passed on, and a 0 means no tide. With tides at 3.2
			// and 15.6 and a range of 7.5 to 20.5, heure1mareebasse becomes 0 and heure2mareebasse
			// becomes 15.6.
			if(heure1mareebasse>=Oblelor.heuredebutagenda && heure1mareebasse<=Oblelor.heurefinagenda)
			{
				Routines.debug("Agenda ok1");
				Oblelor.heure1mareebasse = heure1mareebasse;
			}
			else
			{
				Oblelor.heure1mareebasse = 0;
			}
			if(heure2mareebasse>=Oblelor.heuredebutagenda && heure2mareebasse<=Oblelor.heurefinagenda)
			{
				Routines.debug("Agenda ok2");
				Oblelor.heure2mareebasse =heure2mareebasse;
			}
			else
			{
				Oblelor.heure2mareebasse = 0;
			}
			Routines.debug("Agenda onClick heure1mareebasse = "+heure1mareebasse + " heure2mareebasse = "+heure2mareebasse+" Mareeheuredebut = "+Oblelor.heuredebutagenda+" Mareeheurefin = "+Oblelor.heurefinagenda+ " position = "+position+" Oblelor.heure1mareebasse = "+Oblelor.heure1mareebasse+" Oblelor.heure2mareebasse = "+Oblelor.heure2mareebasse);
			Intent intent;
			// EnvoiAgenda reads the chosen row and times from the static Oblelor fields.
			intent = new Intent(this, EnvoiAgenda.class);
			startActivity(intent);
		}
	}
}
