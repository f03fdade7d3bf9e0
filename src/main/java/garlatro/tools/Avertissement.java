/*
 * Shows a risk warning with texts chosen by the application variant. Accepting writes a timestamp
 * to the private file risque.txt, then opens the main Oblelor screen. Refusing once switches the
 * port choice mode to the list and leaves the screen open. Refusing a second time ends the
 * process.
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

import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Avertissement extends Activity implements View.OnClickListener
{
    /**
     * Counts refusals for this activity instance only, so a newly created screen starts again at
     * 0.
     */
    int cpt=0;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avertissement); 
		Routines.debug("Début Avertissement");
		Resources r = getResources();
        Button OKavertissement = (Button)findViewById(R.id.okavertissement);
        OKavertissement.setOnClickListener(this);
     Button KOavertissement = (Button)findViewById(R.id.koavertissement);
     KOavertissement.setOnClickListener(this);
     TextView avertissement2 = (TextView)findViewById(R.id.avertissement2);
     Context context = getApplicationContext();
		Routines.VerifAppli(context);
		
		if (Oblelor.Appli.equals("TideUS"))
		{
			avertissement2.setText(r.getText(R.string.avertissement2us)); 
		}
		else if (Oblelor.Appli.equals("World"))
		{
			avertissement2.setText(r.getText(R.string.avertissement2world)); 
		}
		else
		{
			avertissement2.setText(r.getText(R.string.avertissement2));
		}
     TextView avertissement3 = (TextView)findViewById(R.id.avertissement3);
		if (Oblelor.Appli.equals("TideUS"))
		{
			avertissement3.setText(r.getText(R.string.avertissement3us)); 
		}
		else if (Oblelor.Appli.equals("World"))
		{
			avertissement3.setText(r.getText(R.string.avertissement3world)); 
		}
		else
		{
			avertissement3.setText(r.getText(R.string.avertissement3));
		}
	}

	public void onClick(View v)
	{
                if (v.getId() == R.id.okavertissement) 
                {
                    // The acceptance timestamp is written before Oblelor is opened again.
                    ChargeFichierRisque();
                    Intent intent = new Intent(this,Oblelor.class);
                    startActivity(intent); 
                }
                if (v.getId() == R.id.koavertissement) 
                {
                    // On the first refusal only Oblelor.choixport changes and the counter goes to
                    // 1. The second refusal calls System.exit(1).
                    if (cpt == 0)
                    {
                        Oblelor.choixport = "liste"; 
                        cpt++;
                    }
                    else
                    {
                        System.exit(1);                      
                    }  
                }	
	}  
	private void ChargeFichierRisque() 	// charge le fichier risque.txt
	{  
	    	try 
	    	{
			// The file is overwritten on each acceptance, and the line is written in the same
			// format as attention.txt.
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput("risque.txt", Context.MODE_PRIVATE));
		        java.util.Calendar c = java.util.Calendar.getInstance();
			int YYYY = c.get(Calendar.YEAR);
			int MM = c.get(Calendar.MONTH);
			int JJ = c.get(Calendar.DAY_OF_MONTH);
			// As in Attention, HOUR is the 12-hour value and MONTH counts from 0, hence MM+1.
			int hh = c.get(Calendar.HOUR);
			int mn = c.get(Calendar.MINUTE);
			int ss = c.get(Calendar.SECOND);
			out.write(YYYY + "/"+(MM+1)+"/"+JJ+" "+hh+"h"+mn+"mn"+ss +"s"+"\n");
			out.close();
	    	}
	    	catch (Throwable t) 
	    	{
	    		// A write failure is only logged, and onClick still opens Oblelor afterwards.
	    		Routines.debug("Avertissement Pb ecriture fichier risque");
	    	}
	}
}
