/*
 * Shows a warning about tide heights, with texts chosen by the application variant, and remembers
 * acceptance through a private file named attention.txt. When that file already exists, onCreate
 * sets Oblelor.hauteur, saves parameters and jumps straight to CalculJour. Otherwise accepting
 * writes the file and sets hauteur, refusing clears hauteur, and both buttons then open
 * CalculJour.
 */
package garlatro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Attention extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention); 
		Routines.debug("Début Attention");
		Resources r = getResources();
    	Button OKattention = (Button)findViewById(R.id.okattention);
    	OKattention.setOnClickListener(this);
    	Button KOattention = (Button)findViewById(R.id.koattention);
    	KOattention.setOnClickListener(this);
    	TextView attention2 = (TextView)findViewById(R.id.attention2);
		Context context = getApplicationContext();
		Routines.VerifAppli(context);
		
		if (Oblelor.Appli.equals("TideUS"))
		{
			attention2.setText(r.getText(R.string.attention2us)); 
		}
		else if (Oblelor.Appli.equals("World"))
		{
			attention2.setText(r.getText(R.string.attention2world)); 
		}
		else
		{
			attention2.setText(r.getText(R.string.attention2));
		}
    	TextView attention3 = (TextView)findViewById(R.id.attention3);
		if (Oblelor.Appli.equals("TideUS"))
		{
			attention3.setText(r.getText(R.string.attention3us)); 
		}
		else if (Oblelor.Appli.equals("World"))
		{
			attention3.setText(r.getText(R.string.attention3world)); 
		}
		else
		{
			attention3.setText(r.getText(R.string.attention3));
		}
    	// The file check runs after the texts are set. When it passes, CalculJour is started
    	// without finish(), so this screen stays underneath it.
    	Boolean retour = ChargeAttention();
    	if (retour) 
    	{
			// avertissement deja accepte : passage direct au calcul du jour
			Oblelor.hauteur = true;
			Routines.SauveParametres(context);
			Intent intent = new Intent(this,CalculJour.class);
			startActivity(intent); 
    	}
	}

	public void onClick(View v)
	{
    	// The two tests are separate ifs that both fall through to the same launch below. Either
    	// button therefore ends in CalculJour.
    	if (v.getId() == R.id.okattention) 
    	{
    		ChargeFichierAttention();
    	}
    	if (v.getId() == R.id.koattention) 
    	{
    		Oblelor.hauteur = false;
    	}
		Intent intent = new Intent(this,CalculJour.class);
		startActivity(intent); 
	}  
	
	private void ChargeFichierAttention() 	// charge le fichier attention.txt
	{
    	try 
    	{
			// MODE_PRIVATE replaces any earlier content; only the file's existence matters to
			// ChargeAttention.
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput("attention.txt", Context.MODE_PRIVATE));
	        java.util.Calendar c = java.util.Calendar.getInstance();
			int YYYY = c.get(Calendar.YEAR);
			int MM = c.get(Calendar.MONTH);
			int JJ = c.get(Calendar.DAY_OF_MONTH);
			// HOUR is the 12-hour field and MONTH counts from 0. A time of 15:07:09 is therefore
			// written as "3h7mn9s", and the month needs +1.
			int hh = c.get(Calendar.HOUR);
			int mn = c.get(Calendar.MINUTE);
			int ss = c.get(Calendar.SECOND);
			out.write(YYYY + "/"+(MM+1)+"/"+JJ+" "+hh+"h"+mn+"mn"+ss +"s"+"\n");
			out.close();
			// hauteur becomes true only after the write and close succeed. On failure the catch
			// just logs, and onClick still opens CalculJour.
			Oblelor.hauteur = true;			
    	}
    	catch (Throwable t) 
    	{
    		Routines.debug("Attention Pb ecriture fichier attention");
    	}
	}
	
	public Boolean ChargeAttention() 		// lecture du fichier attention.txt
	{
    	try 
    	{
    	    // The content is never read; opening the file is enough to count as accepted. A
    	    // missing file throws, and the catch turns that into false.
    	    InputStream in = openFileInput("attention.txt");
            if (in != null) 
            {
        	  	in.close();
        	  	return true;
            }
    	} 
    	catch (Throwable t) 
    	{
    		// Le fichier attention n'existe pas ou est vide, retour false
    		Routines.debug("Oblelor lecture fichier attention vide ou absent");
    		return false;
    	}
		return false;
	}	
}
