package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Home-screen widget that draws one day of tide as a bitmap: a filled height curve, night shading
 * and a red bar at the current time. The day shown is kept in static fields shared by every
 * instance of this widget.
 */
public class OblelorWidget1x1bis extends AppWidgetProvider {

  /**
   * Four slots, filled from the first four times, heights and directions returned by
   * Routines.calcul_oblelor.
   */
  static double[] tmaree = new double[4];
  static double[] amplimaree = new double[4];
  static double[] sensmaree = new double[4];
  
  static int JJWidget = 0;
  static int MMWidget = 0;
  static int YYYYWidget = 0;
  static int hhWidget = 0;
  static int mnWidget = 0;
  static String port = "";
	/**
	 * Instance field, so it is false for every new provider object. Only a true value set on this
	 * same object can keep a non-current date past the early-hours reset.
	 */
	boolean force = false;
	
  Path wallpath = new Path();
  int dimxecran= 0;
  int dimyecran = 0;
  double ampli_max = 0;
  double ampli_mini = 99.99;
  double max = 0;
  double min = 0;
  int echelle = 1;
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  DecimalFormat f= new DecimalFormat();
  
  double heureleversoleil = 0;
  double heurecouchersoleil = 0;
  
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Logs the date still held from the previous update, before it is reset.
		Routines.debug("Début onUpdate date = " + JJWidget + "/" + MMWidget + "/" +  YYYYWidget + " port = " + port);
		Calendar c = Calendar.getInstance();
		hhWidget = c.get(Calendar.HOUR_OF_DAY);
		mnWidget = c.get(Calendar.MINUTE);

		// Retour à la date du jour si la date est invalide, ou avant 2 h du matin sauf si forcé
		if ( JJWidget < 1 || JJWidget > 31 || MMWidget < 1 || MMWidget > 12 || YYYYWidget < 0 || ( hhWidget <= 2 && !force ) ) {
			YYYYWidget = c.get(Calendar.YEAR);
			MMWidget = c.get(Calendar.MONTH) + 1;
			JJWidget = c.get(Calendar.DATE);
		} 
		// force is cleared after a single use, so the next update goes back to normal.
		force=false;
		
		ComponentName thisWidget = new ComponentName(context, OblelorWidget1x1bis.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			// Récupérer la vue 
        	RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.oblelor_widget1x1bis);
        	
				// Procédure pour déterminer l'ancien port, utilisée si l'appli n'est pas active
				boolean retourappli = Routines.VerifAppli(context);
				// With no port loaded, or when VerifAppli returns false, the port and date come
				// from Routines.ChargeFichiers. This overrides the date chosen above.
				if ( Oblelor.port.equals("") || !retourappli ) {
					Routines.ChargeFichiers(context);
					port = Oblelor.ancienport;
					YYYYWidget = Oblelor.YYYY;
					MMWidget = Oblelor.MM;
					JJWidget = Oblelor.JJ;
				} else {
					port = Oblelor.port;
				}

				ampli_mini=0.0;
				// Default scale from 0 to twice the mean level, rounded up; for example, a mean of
				// 3.4 gives a maximum of 7.
				ampli_max = Math.ceil(Oblelor.niveau_moyen * 2);
				echelle=1;
				
				Routines.debug("edition ampli_max = " + ampli_max + " ampli_mini = " + ampli_mini + " echelle = " + echelle);
				// éditer le widget
				edition(context, remoteViews);
	          
				// clic sur le widget : ouverture de l'appli
				Intent intent4 = new Intent(context, Oblelor.class);
				// Request code 0 and flags 0 for every widget, so all instances share one
				// PendingIntent.
				PendingIntent pendingIntent4 = 
					PendingIntent.getActivity(context, 0, intent4, 0);
				remoteViews.setOnClickPendingIntent(R.id.lview1x1bis, pendingIntent4);
	
	          appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}

	}
	
	/**
	 * Draws a fixed 350x320 bitmap and sets it into the view. The tide times and heights come from
	 * Oblelor.port, while the visible title uses port.
	 */
	private void edition(Context context, RemoteViews remoteViews) {
		Routines.debug("Début edition Widget1x1bis");
		
		int width=350;
		int height=320;
		dimxecran = width;
		dimyecran = height;
		int hmax = height;
		
		// Calcul des marées du jour
		double[] retour2;
		retour2 = Routines.calcul_oblelor(context, YYYYWidget, MMWidget, JJWidget, 0,0,0,port);
		// Reads retour2[0..3] for times, [4..7] for heights and [9..12] for directions, so retour2
		// must hold at least 13 values.
		for (int i = 0; i < tmaree.length; i++) {
			tmaree[i] = retour2[i];
			max=0;min=0;
			amplimaree[i] =  retour2[i+4];
			sensmaree[i] = retour2[i+9];
		}

		// Réglage de l'amplitude maxi et mini
		Calendar lc = Calendar.getInstance();
		lc.set(Calendar.YEAR, YYYYWidget);
		lc.set(Calendar.MONTH, MMWidget-1);
    	lc.set(Calendar.DATE, JJWidget);
    	
		double wampli_max;
		double wampli_mini;
    	// Port US ou monde : amplitude tirée des marées du jour
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World") ) {	
			remoteViews.setViewVisibility(R.id.widget1x1bis_port, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef1x1bis, View.GONE);
			remoteViews.setTextViewText(R.id.widget1x1bis_port,port);
			
			ampli_max=0;
			ampli_mini = 99.99;
			for (int i = 0; i < 4; i++) {
				if ( amplimaree[i] != 0.0 && amplimaree[i] != 99.99  )  {
					double w1 = amplimaree[i]+Oblelor.niveau_moyen;
					if ( w1 > ampli_max ) {
						ampli_max = w1;
					}
					if (w1 < ampli_mini) {
						ampli_mini = w1;
					}
				}
			}
			wampli_max = ampli_max;
			wampli_mini = ampli_mini;
			// Adding or subtracting 0.5 before rounding pushes each bound outward; for example,
			// 5.3 becomes 6 and 1.7 becomes 1.
			ampli_max = Math.round(ampli_max + 0.5);
			ampli_mini = Math.round(ampli_mini - 0.5);
			echelle = 1;
		} else {
			remoteViews.setViewVisibility(R.id.widget1x1bis_port, View.GONE);
			remoteViews.setViewVisibility(R.id.coef1x1bis, View.VISIBLE);
			ampli_mini = 0;
			ampli_max = Math.ceil(Oblelor.niveau_moyen * 2);
			wampli_max = ampli_max;
			wampli_mini = ampli_mini;
			echelle = 1;
		}
		
		// max and min keep the unpadded bounds. They are only written to the debug log below.
		max = (int) Math.round(wampli_max);
		min = (int) Math.round(wampli_mini);
		
		// Création du Bitmap et du canvas
		Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);

	    int x_prec=0;
	    int y_prec=0;
	    
	    // Affichage du mur
	    canvas.drawPath(wallpath, mPaint);
	    
	    // Affichage du fond en blanc
	    mPaint.setColor(Color.WHITE);
	    mPaint.setStyle(Paint.Style.FILL);
	    // The white fill uses Oblelor.largeurecran and Oblelor.hmax, not the bitmap size, so the
	    // covered area depends on those values.
	    canvas.drawRect(0, 0,Oblelor.largeurecran, Oblelor.hmax, mPaint);
	    
		String retour;
		// Décalage horaire en demi-heures
		int decalage;
		// The offset is counted in half hours; for example, a 2 h offset gives 4. It follows the
		// widget's date.
		retour = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
		if (retour.equals("ete")) {
        	decalage = (int) (Oblelor.heureete*2);   
        } else {
        	decalage = (int) (Oblelor.heurehiver*2);        	
        }
		
		Routines.debug("CalculJour max = " + max + " ampli_max = " + ampli_max + " min = " + min + " ampli_mini = " + ampli_mini + " echelle = " + echelle);
		
		// Calcul du lever et du coucher du soleil
		int z;
        retour = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
        if (retour.equals("ete")) {
        	z = (int) Oblelor.heureete;   
        } else {
        	z = (int) Oblelor.heurehiver;        	
        }
       
        int[] entiers = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Oblelor.latitude, Oblelor.longitude, z);
   		  // Une heure de plus pour Arcachon et Brest
			if ( port.equals("Arcachon") || port.equals("Brest") ) {
				entiers = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Oblelor.latitude, Oblelor.longitude, z+1);
			}
        // entiers[3] holds the hour and entiers[4] the minute; for example, 7 and 30 give 7.5.
        heureleversoleil=entiers[3];
        heureleversoleil=heureleversoleil+entiers[4]/60.0;
        
        entiers = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Oblelor.latitude, Oblelor.longitude, z);
   		  // Une heure de plus pour Arcachon et Brest
			if ( port.equals("Arcachon") || port.equals("Brest") ) {
				entiers = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Oblelor.latitude, Oblelor.longitude, z+1);
			}
        heurecouchersoleil=entiers[3];
        heurecouchersoleil=heurecouchersoleil+entiers[4]/60.0;
	    
        // Ombrage de la nuit avant le lever et après le coucher du soleil
        mPaint.setColor(0x550000ff);
	    // Maps hours 0..24 onto x 10..340. With width 350, a time of 12 h gives x = 175.
	    int xleversoleil = (int) (10+((dimxecran-20)*heureleversoleil/24));
		canvas.drawRect(10, 10F, xleversoleil, 300.0F, mPaint);
		int xcouchersoleil = (int) (10+((dimxecran-20)*heurecouchersoleil/24));
	    canvas.drawRect(xcouchersoleil, 10, dimxecran-10, 300.0F, mPaint);
        
        // Dessin du graphe
        for (int i=0 ; i<=48 ; i++){
			// 49 points, one every half hour. t runs from -decalage/2 to 24-decalage/2 hours,
			// which is the local day expressed in universal time.
			double t = (i-decalage)/2.0;
			double amplitude = Routines.amplitude(t, port) + Oblelor.niveau_moyen;
			int x =(int) (10+((dimxecran-20)*((decalage/2.0)+t)/24));
			// Height 0 sits at y = 300, and ampli_max sits at y = 10. A height above ampli_max is
			// drawn above the top margin.
			int y =(int) (hmax-20-((hmax-30)*amplitude/ampli_max/echelle));
			Routines.debug("onDraw amplitude = " + amplitude +  " x = " + x + " y = " + y);
			
			// The first point only seeds x_prec and y_prec. Each later point draws one segment
			// plus a filled band down to y = 310.
			if (i == 0) {
			} else {
				mPaint.setColor(Color.GREEN);
				mPaint.setStrokeWidth(5);
				canvas.drawLine(x_prec, y_prec, x, y, mPaint);
				
				mPaint.setColor(0xcc0000ff);
				mPaint.setStyle(Paint.Style.FILL);
				wallpath.reset();
				wallpath.moveTo(x_prec, 310);
				wallpath.lineTo(x_prec, y_prec+2);
				wallpath.lineTo(x, y+2);
				wallpath.lineTo(x, 310);
				wallpath.lineTo(x_prec, 310);
				canvas.drawPath(wallpath, mPaint);
			}
			x_prec=x;
			y_prec=y;
		}

        // Barre de l'heure actuelle si la date affichée est aujourd'hui
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(1);
    	Calendar c = Calendar.getInstance();
    	double yyyy_jour = c.get(Calendar.YEAR);
    	double mm_jour = c.get(Calendar.MONTH);
    	double jj_jour = c.get(Calendar.DATE);
    	double hh_jour = c.get(Calendar.HOUR_OF_DAY);
    	double mn_jour = c.get(Calendar.MINUTE);
    	double xx=0.0;
    	// Calendar.MONTH starts at 0, hence the +1. The bar appears only when the widget shows
    	// today.
    	if (yyyy_jour==YYYYWidget && mm_jour+1==MMWidget && jj_jour == JJWidget) {
    		xx=hh_jour+ mn_jour/60.0;
    		mPaint.setColor(Color.RED);
    		mPaint.setStrokeWidth(7f);
    		// Placed like the curve's times, between the 10 px margins.
    		int x=(int) (10+(dimxecran-20)*xx/24);
    		canvas.drawLine(x, 0, x, hmax, mPaint);
    		
    		if (Oblelor.hauteur==true) {
    			int hauteur;
    			retour = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
    	        if (retour.equals("ete")) {
    	        	hauteur = (int) Oblelor.heureete;   
    	        } else {
    	        	hauteur = (int) Oblelor.heurehiver;        	
    	        }
    		}
    	}
	    

		String texte;

		// Coefficient du jour (moyenne des deux coefficients s'il y en a deux)
		int coefficient = 0;
		int[] tabcoef = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
		coefficient = tabcoef[0];
		// With two coefficients the integer mean is used; for example, 85 and 88 give 86.
		if (tabcoef[1] != 0) {
			coefficient = (tabcoef[0] + tabcoef[1]) /2;
		}
		
		texte = String.valueOf(coefficient);
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World") ) {	
		} else {
			remoteViews.setTextViewText(R.id.coef1x1bis, texte);
		}
		remoteViews.setImageViewBitmap(R.id.main_view1x1bis, bitmap);

	    
	}
}
