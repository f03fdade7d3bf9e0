/*
 * Shows one month of tide coefficients as a list and a hand-drawn graph, with buttons to step
 * between months, printing, and an options menu leading to the app's other screens. onCreate
 * copies the month from Oblelor into the static MM/YYYY, then edition() sets the header, list
 * adapter and a fresh Graph view. edition() runs again around printing, with the header hidden and
 * then shown. The graph takes the day count, weekdays and coefficients from Coefficients' static
 * fields, while its today highlight compares against this activity's MM/YYYY. The month buttons
 * write the new month back to Oblelor and start Coefficients.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;



@SuppressLint("NewApi")
public class AffichCoefficients extends ListActivity implements View.OnClickListener {
	/**
	 * Month shown by this screen (MM is 1 to 12), shared statically and compared with the current
	 * date when drawing.
	 */
	static int YYYY,MM;
	/**
	 * Backing array for the list adapter, sized for the longest month; a tapped row's position
	 * maps to day position+1.
	 */
	private String[] itemsAffichCoeff = new String[31];
	/**
	 * Height in pixels of the graph's bottom edge; stays 150 until lview1 has been laid out and
	 * reports a nonzero height.
	 */
	int hmax = 150;
	/**
	 * True only while editionprint() lays out the screen for printing; edition() hides the header
	 * then.
	 */
	boolean edition = false;
    private static final int REQUEST_LOCATION = 0;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.affichcoefficients);
	    
	    Routines.debug("Début AffichCoefficients");

	    // MMM/YYYYM are the month chosen elsewhere; MM/YYYY must be set before edition() builds
	    // the month label.
	    MM = Oblelor.MMM;
	    YYYY = Oblelor.YYYYM;
        Routines.debug("mois = "+MM+" année = "+YYYY);
        edition();
    }

	/**
	 * Can be called repeatedly: each call rereads the layout height, screen size and header
	 * visibility, and rebuilds the adapter and graph.
	 */
	public void edition() {
        
        LinearLayout lview1 = (LinearLayout) findViewById(R.id.lview1);
        // During onCreate the view is not yet measured, so the height is 0 and the default is
        // kept; later calls pick up the real height.
        if (lview1.getHeight() != 0)
        	hmax = lview1.getHeight();
        LinearLayout lentete = (LinearLayout) findViewById(R.id.lentete);
        if (edition)
        	lentete.setVisibility(View.GONE);
        else
        	lentete.setVisibility(View.VISIBLE);
        ImageButton moissuivant = (ImageButton) findViewById(R.id.moissuivant);
        moissuivant.setOnClickListener(this);
        ImageButton moisprecedent = (ImageButton) findViewById(R.id.moisprecedent);
        moisprecedent.setOnClickListener(this);
        
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen width is stored in Oblelor because Graph uses it for every column and line
		// position.
		Oblelor.largeurecran = metrics.widthPixels;
		Oblelor.hauteurecran = metrics.heightPixels;
		
		
		TextView portcoefficients = (TextView) findViewById(R.id.portcoefficients);
		portcoefficients.setText(Oblelor.port);
		TextView mois = (TextView) findViewById(R.id.mois);
        Calendar lc = Calendar.getInstance();
        // Calendar months are 0-based, so MM-1 is set and the 0-based month read back indexes
        // Oblelor.mois; for example, MM=3 gives index 2.
        lc.set(Calendar.YEAR, YYYY);
        lc.set(Calendar.MONTH, MM-1);
        lc.set(Calendar.DAY_OF_MONTH,1);
        int moiscoef = lc.get(Calendar.MONTH);
        Resources r = this.getResources();
        mois.setText(r.getString(Oblelor.mois[moiscoef])+" "+String.valueOf(YYYY));
		TextView coefmarees = (TextView) findViewById(R.id.coefmarees);
		// The coefficient header columns take fixed fractions of the screen width; on a 1080 px
		// screen that is 360 px, and 350 px for each coefficient column.
		coefmarees.setWidth(Oblelor.largeurecran/3);
		TextView coeflune = (TextView) findViewById(R.id.coeflune);
		coeflune.setWidth(40);
		
		TextView coefcoef1 = (TextView) findViewById(R.id.coefcoef1);
		coefcoef1.setWidth(Oblelor.largeurecran/3 - 10);
		TextView coefcoef2 = (TextView) findViewById(R.id.coefcoef2);
		coefcoef2.setWidth(Oblelor.largeurecran/3 - 10);
        MyArrayAdapterCoefficients adapter = new MyArrayAdapterCoefficients(this, itemsAffichCoeff);
        setListAdapter(adapter);
        
  		FrameLayout main = (FrameLayout) findViewById(R.id.main_view1);
		// The new Graph replaces the one of the previous call.
		main.removeAllViews();
		main.addView(new Graph(this));
	}
	
	/**
	 * Custom view that paints the month chart: weekend shading, the coefficient curve, a scale
	 * grid with labels, day ticks and a today marker, in that order.
	 */
	public class Graph extends View {
		/**
		 * One Paint reused for every shape; its colour and stroke are set again before each group,
		 * so the order of steps matters.
		 */
		private final Paint mPaint;
		public Graph(final Context context) {
			super(context);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(Color.BLACK);
		}
		
		@Override
		protected void onDraw(final Canvas canvas) {
			Routines.debug("Début onDraw Coefficients");
			super.onDraw(canvas);
        	
			int i,nb_jour,x,y,y_prec,x_prec,YYYY_jour,MM_jour,JJ_jour;
            int w3;
			// month data comes from Coefficients, the highlighted "today" from this activity
			nb_jour = Routines.nb_jour_mois(Coefficients.YYYY,Coefficients.MM,1);
			Path wallpath = new Path();
			canvas.drawPath(wallpath,mPaint);
        	mPaint.setColor(0x2200FF00);
				mPaint.setStyle(Paint.Style.FILL);
        	x = 20;
        	for (i=0;i<nb_jour;i++) {
        		if (Coefficients.intJJSemaine[i] == 1 || Coefficients.intJJSemaine[i] == 7) {
        			wallpath.reset();
        			wallpath.moveTo(x, 20);
			        // The column width is (screen width - 40)/nb_jour using integer division; for
			        // example, (1080-40)/31 = 33 px. The plot starts at x=20.
			        wallpath.lineTo(x + (Oblelor.largeurecran-40)/nb_jour, 20);
			        wallpath.lineTo(x + (Oblelor.largeurecran-40)/nb_jour, hmax);
			        wallpath.lineTo(x, hmax);
			        wallpath.moveTo(x,20);
			        canvas.drawPath(wallpath,mPaint);
        		}
   		        x = x + (Oblelor.largeurecran-40)/nb_jour;
        	}
       		// The curve starts 10 px into the first column, and each point advances one column
       		// width.
       		x = 30;
       		y_prec = 0;
        	x_prec = 0;
    		for (i=0;i<nb_jour;i++) {
    			// w3 is the spacing between horizontal grid lines; with hmax=150 it is 130/7+1 =
    			// 19.
    			w3 = (hmax-20)/7 + 1;
            	// Coefficient 120 maps to y=20+w3, the grid line labelled 120, and smaller values
            	// fall linearly over hmax-20 pixels; with hmax=150, a coefficient of 60 gives
            	// 130-65+20+19 = 104.
            	y = (int)(hmax-20 - (hmax-20)*Coefficients.coef[i][0]/120.0 + 20.0+ w3);
            	Routines.debug("onDraw amplitude = "+Coefficients.coef[i][0]+" x = "+x+" y = "+y);
            
            	// Segments join each day to the previous one, so the first day only sets the
            	// starting point.
            	if (i != 0) {
            		mPaint.setColor(0xFF00FF00);
            		mPaint.setStrokeWidth(5);
            		canvas.drawLine(x_prec,y_prec, x,y,mPaint);
            	}
            	x_prec = x;
            	x = x + (Oblelor.largeurecran-40)/nb_jour;
            	y_prec = y;
           	}
        	mPaint.setColor(Color.BLACK);
        	mPaint.setStrokeWidth(1);
        	y = 20;
        	// Eight lines for the values 140 down to 0 in steps of 20; the last one, the bottom,
        	// is drawn thicker.
        	for (i=0;i<=14;i=i+2) {
        		if (i == 14)
        			mPaint.setStrokeWidth(3);
                mPaint.setColor(Color.BLACK);
        		canvas.drawLine(20,y,Oblelor.largeurecran - 40,y,mPaint);
				mPaint.setColor(Color.RED);
        		// Only 120, 80 and 40 pass this test (140, 100, 60 and 20 leave remainder 20, and
        		// 0 is excluded), so those three lines get red labels. Two-digit labels are
        		// shifted 10 px right.
        		if ((140-i*10)%40 == 0 && i != 14 ){
        			if (140-i*10 < 100)
        				canvas.drawText(String.valueOf(140-i*10), 30, y, mPaint);
        			else
        				canvas.drawText(String.valueOf(140-i*10), 20, y, mPaint);
        		}
        		w3 = (hmax-20)/7 + 1;
        		y = y + w3;
        	}
        	mPaint.setColor(Color.BLACK);
        	mPaint.setStrokeWidth(1);
    		mPaint.setTextSize(20);
        	x = 20;
        	// nb_jour+1 vertical lines bound the day columns. Even day numbers (odd i) are
        	// labelled, plus day 31 in a translucent grey when the month has 31 days; single-digit
        	// days are shifted 8 px right.
        	for (i=0;i<= nb_jour;i++) {
        		canvas.drawLine(x, 20, x, hmax, mPaint);
        		if ((i % 2 == 1 && i < nb_jour) || (i == 30 && nb_jour > 30))  {
        			if (i < 9)
        				canvas.drawText(String.valueOf(i+1), x+8, hmax-1, mPaint);
        			else {
        				if (i==30)
        					mPaint.setColor(0x70000000);
        				else
        					mPaint.setColor(Color.BLACK);
        				canvas.drawText(String.valueOf(i+1), x, hmax-1, mPaint);
        			}

        		}
        		x = x + (Oblelor.largeurecran-40)/nb_jour;
        		
        	}
   			mPaint.setColor(Color.BLACK);
   		    Calendar c = Calendar.getInstance();
   		    YYYY_jour = c.get(Calendar.YEAR);
   		    MM_jour = c.get(Calendar.MONTH);
   		    JJ_jour = c.get(Calendar.DAY_OF_MONTH);
   		    // Calendar.MONTH is 0-based, hence +1; the column is highlighted only when the
   		    // displayed month is the current one. For example, day 10 with 33 px columns starts at
   		    // x = 20+33*9 = 317.
   		    if (YYYY_jour == YYYY && MM_jour+1 == MM) {
   		    	wallpath.reset();
   		    	x = 20 + (Oblelor.largeurecran-40)/nb_jour*(JJ_jour-1);
   		    	mPaint.setColor(0x40FF0000);
   		    	wallpath.moveTo(x,0);
   		        wallpath.moveTo(x, 20);
   		        wallpath.lineTo(x + (Oblelor.largeurecran-40)/nb_jour, 20);
   		        wallpath.lineTo(x + (Oblelor.largeurecran-40)/nb_jour, hmax);
   		        wallpath.lineTo(x, hmax);
   		        wallpath.moveTo(x,20);
  		        canvas.drawPath(wallpath,mPaint);
   		     }
		}     
			
	}
	/**
	 * The three items are hidden when Oblelor.diffusion is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu visibility is set here and again in onPrepareOptionsMenu so that a change to
		// Oblelor.diffusion after creation is reflected.
		MenuInflater inf = new MenuInflater(getApplication());
		inf.inflate(R.menu.menu,menu); 
		
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu.findItem(R.id.menuastronomie);
		if (Oblelor.diffusion) {
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		} else {
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);
		MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
		MenuItem menuastronomie = menu.findItem(R.id.menuastronomie);
		if (Oblelor.diffusion) {
			menuconstantes.setVisible(false);
			menuconstituents.setVisible(false);
			menuastronomie.setVisible(false);
		} else {
			menuconstantes.setVisible(true);
			menuconstituents.setVisible(true);
			menuastronomie.setVisible(true);
		}
		return true;
	}
	/**
	 * saisieDate is set to true before dispatch, and the market-step branch clears it again.
	 * Unknown item ids return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		boolean OK = true;
		
		Oblelor.saisieDate = true;
		
		if (item.getItemId() == R.id.menuchoixport) {
			// Oblelor.choixport selects which port picker opens: the map, the list or the
			// favourites.
			if (Oblelor.choixport.equals("carte"))
				intent = new Intent(this, ChoixPortsCarte.class);
			else if (Oblelor.choixport.equals("liste"))
				intent = new Intent(this, ChoixPorts.class);
			else if (Oblelor.choixport.equals("favoris"))
				intent = new Intent(this, ChoixFavoris.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuconstantes) {
			intent = new Intent(this, Constantes.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuastronomie) {
			intent = new Intent(this, Astronomie.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menuconstituents) {
			intent = new Intent(this, Constituents.class);
			startActivity(intent);
		}else if (item.getItemId() == R.id.menucoefficients) {
			intent = new Intent(this, ChoixMois.class);
			// ChoixMois is shared by two menu entries; the "appeler" extra tells it which screen
			// to open after a month is picked.
			intent.putExtra("appeler", "Coefficients");
			startActivity(intent);
		}else if (item.getItemId() == R.id.menujour) {
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		}else if (item.getItemId() == R.id.menumois) {
			intent = new Intent(this, ChoixMois.class);
			intent.putExtra("appeler", "CalculMois");
			startActivity(intent);
		}else if (item.getItemId() == R.id.menumarche) {
			Oblelor.ajustseuil = true;
			Oblelor.saisieDate = false;
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		}else if (item.getItemId() == R.id.prevision) {
	    	intent = new Intent(this,Prevision.class);		
			startActivity(intent);
		}else if (item.getItemId() == R.id.hauteurs) {
			intent = new Intent(this, Attention.class);
			startActivity(intent);
		}else if (item.getItemId() == R.id.pashauteurs) {
			Oblelor.hauteur = false;
			intent = new Intent(this, CalculJour.class);
			startActivity(intent);
		}else if (item.getItemId() == R.id.essai) {
			intent = new Intent(this, Essai.class);
			startActivity(intent);
		
		} else if (item.getItemId() == R.id.parametres) {
			intent = new Intent(this, Parametres.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.aideutil) {
			intent = new Intent(this, AideUtil.class);
			intent.putExtra("aide", "AffichCoefficients");
			startActivity(intent);
		} else if (item.getItemId() == R.id.apropos) {
			intent = new Intent(this, Apropos.class);
			intent.putExtra("apropos", "AffichCoefficients");
			startActivity(intent);
			
		} else if (item.getItemId() == R.id.menuedition) {
			getApplicationContext();
			editionprint();
			
		} else if (item.getItemId() == R.id.menucoefficientsannee) {
			intent = new Intent(this, Choixanneecoeff.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.quitter) {
			// Opens the home screen through an ACTION_MAIN/CATEGORY_HOME intent rather than
			// finishing this activity.
			intent = new Intent();
		    intent.setAction(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_HOME);
	        startActivity(intent);
		} else
			OK = false;

		return OK;
	}

	
@SuppressWarnings("deprecation")
private void editionprint() {
		
		edition = true;
		// Laid out without its header before the view is printed.
		edition();
		View view;
		view = getWindow().findViewById(R.id.leditioncoefficients);
		Context context = getApplicationContext();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int largeurecran = metrics.widthPixels;
		int hauteurecran = metrics.heightPixels;
		
		
		// The screen size minus a 60 px margin is converted to dp and passed to Print.print as the
		// page size; the result string is "OK" on success or otherwise is appended to the failure
		// toast.
		float largeur = Routines.convertPixelToDp(largeurecran-60,context);
		float hauteur = Routines.convertPixelToDp(hauteurecran-60,context);
		String retour = Print.print(view,largeur,hauteur);
		// Reports the print result, then redraws with the header back.
		if (retour.equals("OK")) {
			String w = getString(R.string.editionfaite);
			Toast.makeText(this,w,Toast.LENGTH_LONG).show();
		} else {
			String w = getString(R.string.editionko)+" "+retour;
			Toast.makeText(this,w,Toast.LENGTH_LONG).show();
		} 
		// The flag must be cleared before the second edition() call so the header becomes visible
		// again.
		edition = false;
		edition();
	}


		@Override
		public void onListItemClick(final ListView parent, final View v, final int position, final long id) {
			Routines.debug("AffichCoefficients onListItemClick position = "+position);
			
			// A tapped row opens the day view for that date in the displayed month; position 0 is
			// day 1.
			Oblelor.YYYY = Oblelor.YYYYM;
			Oblelor.MM = Oblelor.MMM;
			Oblelor.JJ = position + 1;
			Oblelor.saisieDate = false;
			final Intent intent = new Intent(this,CalculJour.class);
			startActivity(intent);
			
			
		}




	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.moissuivant) {
			// Wraps December to January of the next year; the new month is published to Oblelor and
			// Coefficients is restarted to recompute the data.
			MM = MM + 1;
			// Month 13 wraps to January of the next year; for example, 12/2023 becomes 1/2024.
			// Going back from month 1 gives December of the previous year.
			if (MM >= 13) {
				YYYY = YYYY + 1;
				MM = 1;
			}
			Oblelor.MMM = MM;
			Oblelor.YYYYM = YYYY;
			Intent intent = new Intent(this, Coefficients.class);
			startActivity(intent);

		} else if (v.getId() == R.id.moisprecedent) {
			MM = MM - 1;
			if (MM <= 0) {
				YYYY = YYYY - 1;
				MM = 12;
			}
			Oblelor.MMM = MM;
			Oblelor.YYYYM = YYYY;
			Intent intent = new Intent(this, Coefficients.class);
			startActivity(intent);
		}
		
	}
		
}
