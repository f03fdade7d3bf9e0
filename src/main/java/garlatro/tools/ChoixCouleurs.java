/*
 * Shows a palette of 36 colours for one red level and stores the one the user picks into
 * CalculJour.couleurs at slot GoutsetCouleurs.pos. Hcouleurs holds the current page: an opaque
 * colour whose red byte moves in steps of 0x33 from 0x00 to 0xFF, which gives six pages. The
 * previous and next buttons and a horizontal swipe both change the page and then call edition,
 * which refills the static coulcalcul table. A click on a list row saves the colours through
 * Routines.SauvCouleurs and starts the activity named by the "appeler" extra.
 */
package garlatro.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class ChoixCouleurs extends ListActivity implements View.OnClickListener{
	/**
	 * Name of the calling activity, taken from the "appeler" extra; only "CalculJour" gets a
	 * target intent when leaving.
	 */
	String activiteappelante = "";
	String [] itemsAffichcoul = new String [36];
	/**
	 * Static table of the 36 colours on the current page, filled in row order k = 6 * green step +
	 * blue step.
	 */
	static int [] coulcalcul = new int [36];
	/**
	 * Current page: alpha 0xFF, red in the third byte, green and blue at zero. As a signed int
	 * every page is negative and grows with red, so the plain comparisons against 0xFF000000 and
	 * 0xFFFF0000 below mark the first and last pages.
	 */
	int Hcouleurs = 0xFF000000;
	
	int ecran =0;


@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.choixcouleurs);
	
	activiteappelante  = getIntent().getStringExtra("appeler");
	Routines.debug("Debut ChoixCouleurs " + activiteappelante);
	Button retourcouleurs = (Button) findViewById(R.id.retourcouleurs );
	retourcouleurs.setOnClickListener(this);
	TextView coulactuelle = (TextView) findViewById(R.id.coulactuelle );
	coulactuelle.setText(" ");
	// Swatch of the colour now held in the slot being edited.
	coulactuelle.setBackgroundColor(CalculJour.couleurs[GoutsetCouleurs.pos]);
	
	Button coulprec = (Button) findViewById(R.id.coulprec);
	coulprec.setOnClickListener(this);
	// The screen opens on the first page (red 0x00), so there is no previous page; each of the two
	// buttons takes half the screen width.
	coulprec.setVisibility(Button.GONE);	
	coulprec.setWidth(Oblelor.largeurecran/2);
	Button coulsuiv = (Button) findViewById(R.id.coulsuiv);
	coulsuiv.setOnClickListener(this);
	coulsuiv.setWidth(Oblelor.largeurecran/2);
	
	edition();
				

}

private void edition () 
// Edition de 36 couleurs basees sur la couleur de base Hcouleurs
{
int k = 0;		
for (int i=0; i<6; i++) {
	for (int j=0; j<6; j++) {
		// Green steps with i and blue with j, each from 0x00 to 0xFF by 0x33, with no carry into
		// the next byte. Example: i = 2, j = 3 gives k = 15 and, on the red 0x33 page, 0xFF336699.
		coulcalcul[k] = (Hcouleurs + 0x3300 * i + 0x0033*j);	
		k++;	
	}
}



// A new adapter is set on each page change so the list shows the refilled table.
MyArrayAdapterCoul adapter = new MyArrayAdapterCoul(this, itemsAffichcoul);
setListAdapter(adapter);	
	
	
}



public void onListItemClick(ListView parent, View v,int position, long id) {
	Routines.debug("ChoixCouleurs selection " + position);
	Intent intent=null;
	if (activiteappelante.equals("CalculJour")) {
		// position is used directly as an index into coulcalcul, so row k holds green step k / 6
		// and blue step k % 6.
		CalculJour.couleurs[GoutsetCouleurs.pos] = coulcalcul[position];
		CalculJour.importcouleurs();
		
		
		intent=new Intent(this, CalculJour.class);
		
	} 
	Context context = getApplicationContext();
	Routines.SauvCouleurs (context, activiteappelante);
	startActivity(intent);
	}

@Override
public void onClick(View v) {
	if (v.getId()==R.id.retourcouleurs) {
		Intent intent=null;
		if (activiteappelante.equals("CalculJour")) {
			intent=new Intent(this, CalculJour.class);
			
		} 
		startActivity(intent);
		
	}
	
	
	if ((v.getId()==R.id.coulprec) || (v.getId()==R.id.coulsuiv)) {
		Button coulprec = (Button) findViewById(R.id.coulprec);
		coulprec.setOnClickListener(this);
		
		Button coulsuiv = (Button) findViewById(R.id.coulsuiv);
		coulsuiv.setOnClickListener(this);
		
		// Moves back only while red is above 0x00; the next button reappears with the colour of
		// the page just left.
		if ((v.getId()==R.id.coulprec) && (Hcouleurs > 0xFF000000)) {
			Hcouleurs-= 0x00330000;
			coulsuiv.setVisibility(Button.VISIBLE);
			coulsuiv.setWidth(Oblelor.largeurecran/2);
			coulsuiv.setBackgroundColor(Hcouleurs+ 0x00330000);
			// 0xFF00FFFF lies between the red 0x00 page and the red 0x33 page, so this is true
			// exactly when a page still lies before the new one.
			if (Hcouleurs >= 0xFF00FFFF) {
				coulprec.setVisibility(Button.VISIBLE);
				coulprec.setWidth(Oblelor.largeurecran/2);
				coulprec.setBackgroundColor(Hcouleurs -0x00330000);
			} else {
			coulprec.setVisibility(Button.GONE);}
			
			
			edition();
			
		}
		
		// Moves forward only while red is below 0xFF; after the step the next button stays only if
		// red is still below 0xFF.
		if ((v.getId()==R.id.coulsuiv) && (Hcouleurs < 0xFFFF0000)) {
			Hcouleurs+= 0x00330000;
			coulprec.setVisibility(Button.VISIBLE);
			coulprec.setWidth(Oblelor.largeurecran/2);
			coulprec.setBackgroundColor(Hcouleurs -0x00330000);
			if (Hcouleurs < 0xFFFF0000) {
				coulsuiv.setVisibility(Button.VISIBLE);
				coulsuiv.setWidth(Oblelor.largeurecran/2);
				coulsuiv.setBackgroundColor(Hcouleurs+ 0x00330000);
			} else {
			coulsuiv.setVisibility(Button.GONE);}
			
			edition();
		}
	}
	
	
}



 private float mDeltaX; /* x of the first touch */
 private float difX; /* offset in x since the first touch */


@Override
public boolean onTouchEvent(MotionEvent event) {
	
	// DOWN, MOVE and UP report the event as handled; any other action goes to the default handler.
	boolean evenementTraite = true;
	  int action = event.getAction();
	  float x = event.getX();
	  float y = event.getY();
	  Button coulprec = (Button) findViewById(R.id.coulprec);
	  coulprec.setOnClickListener(this);
	  
	  Button coulsuiv = (Button) findViewById(R.id.coulsuiv);
		coulsuiv.setOnClickListener(this);
		

	  
	  switch (action) {
	    case MotionEvent.ACTION_DOWN :
	      /* first touch on the screen */
	      /* remember the x */	      
	      mDeltaX = x; 	      
	      difX = 0;
	      break;
	    case MotionEvent.ACTION_MOVE :
	      /* compute offset in x */
	      difX = x - mDeltaX;

	      break;
	    case MotionEvent.ACTION_UP :
	    	
	    	
	    	
	        Routines.debug("onTouchEvent x = " + x + " y = " + y);
	          // On release, a leftward drag goes to the next red page and a rightward drag to the
	          // previous one. difX is cleared on each touch, so a tap with no move changes nothing.
	          if (this.difX < 0) {         
	        	  if (Hcouleurs < 0xFFFF0000) {
	      			Hcouleurs+= 0x00330000;
	      			coulprec.setVisibility(Button.VISIBLE);
	      			coulprec.setBackgroundColor(Hcouleurs -0x00330000);
	      			
	      			
	      			if (Hcouleurs < 0xFFFF0000) {
		      			 coulsuiv.setVisibility(Button.VISIBLE);		      				      			      		
		      			 coulsuiv.setBackgroundColor(Hcouleurs+ 0x00330000);
	      			} else {
	      				coulsuiv.setVisibility(Button.GONE);}

	   			edition();
		      	}
		      }
	      else if ((this.difX > 0) && (Hcouleurs > 0xFF000000)) {
	    	  	Hcouleurs-= 0x00330000;
	    	  	coulsuiv.setVisibility(Button.VISIBLE);
	    	  	coulsuiv.setBackgroundColor(Hcouleurs+ 0x00330000);
 	      	
	      		// coulprec stays while a page lies before this one.
	      		if (Hcouleurs > 0xFF000000) {
	      		coulprec.setVisibility(Button.VISIBLE);
	      		coulprec.setBackgroundColor(Hcouleurs -0x00330000);
	      	} else {
	      		coulprec.setVisibility(Button.GONE);}

	      	edition();
	      	}
	      break;
	    default :
	      evenementTraite = super.onTouchEvent(event);
	      
	  }
	  return evenementTraite;
	}
}
