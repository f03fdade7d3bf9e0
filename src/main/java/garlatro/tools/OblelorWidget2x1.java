/*
 * Fills a 2x1 home-screen widget with the next three tides after the current time for the chosen
 * port, each with its time, a high or low label and, for high tides, a coefficient. onUpdate
 * settles the port and date, either from Oblelor.port or from files loaded by
 * Routines.ChargeFichiers, then calls edition for each widget of this provider before pushing the
 * views. edition merges the day's and the next day's tides into an eight-slot timeline, finds the
 * first tide not yet passed, and copies three slots from there. The date, hour and tide arrays are
 * static, so every instance shares them and they persist between updates.
 */
package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OblelorWidget2x1 extends AppWidgetProvider {

  /**
   * Eight slots: the day's four tides from slot 0, then the next day's four from slot 3 or 4;
   * edition marks empty slots with 99.99 and sets sensmaree to 1 for rows shown with the
   * R.string.pm label.
   */
  static double[] tmaree = new double[8];
  static double[] amplimaree = new double[8];
  static double[] sensmaree = new double[8];
  /**
   * Two coefficients for the day and two for the next day; coeffed holds the pair shown,
   * coeffed[0] beside high tides in the first two rows and coeffed[1] beside a high tide in the
   * third.
   */
  static int[] coeff1 = new int[2];
  static int[] coeff2 = new int[2];
  static int[] coeffed = new int[2];
	
  /**
   * The three tides shown, copied from consecutive slots starting at the next tide.
   */
  static double[] tmaree2x1 = new double[3];
  static double[] amplimaree2x1 = new double[3];
  static double[] sensmaree2x1 = new double[3];
  
  /**
   * Static, so a chosen date survives between updates while the process lives; onUpdate replaces
   * it with today's when invalid or when the hour is 6 or earlier.
   */
  static int JJWidget = 0;
  static int MMWidget = 0;
  static int YYYYWidget = 0;
	static int hhWidget = 0;
	static int mnWidget = 0;
	int[] lmois = { R.string.janvier, R.string.fevrier, R.string.mars, R.string.avril, R.string.mai, R.string.juin, R.string.juillet,
			R.string.aout, R.string.septembre, R.string.octobre, R.string.novembre, R.string.decembre };
    String port = "";
  
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Calendar c = Calendar.getInstance();
		hhWidget = c.get(Calendar.HOUR_OF_DAY);
		mnWidget = c.get(Calendar.MINUTE);

		Routines.debug("Début onUpdate2x1 date = " + JJWidget + "/" + MMWidget + "/" +  YYYYWidget + " " + hhWidget + "h" + mnWidget);
		// Retour à la date du jour si la date est invalide ou avant 6 h du matin
		if ( JJWidget < 1 || JJWidget > 31 || MMWidget < 1 || MMWidget > 12 || YYYYWidget < 0 || hhWidget <= 6 ) {
			YYYYWidget = c.get(Calendar.YEAR);
			MMWidget = c.get(Calendar.MONTH) + 1;
			JJWidget = c.get(Calendar.DATE);
		} 		
		ComponentName thisWidget = new ComponentName(context, OblelorWidget2x1.class);
		// The ids come from the manager for this provider rather than from appWidgetIds, so every
		// placed instance is redrawn.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			// Récupérer la vue 
        	RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.oblelor_widget2x1);
        	
			// When no port is loaded, the port and date come from the saved files; the drawing
			// reads that port.
			if ( ! Oblelor.port.equals("")  ) {
				port = Oblelor.port;
				// Only this branch sets these visibilities; the other branch leaves them as the
				// layout defines them.
				remoteViews.setViewVisibility(R.id.lwidget2x1, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.lwidget2x1activer, View.GONE);
	        } else {
 				// Procédure pour déterminer l'ancien port, utilisée si aucun port n'est chargé
				
				Routines.ChargeFichiers(context);
				port = Oblelor.ancienport;
				YYYYWidget = Oblelor.YYYY;
				MMWidget = Oblelor.MM;
				JJWidget = Oblelor.JJ;
			} 

	
			// éditer le widget
			edition(context, remoteViews);
			
			// One activity intent serves every text field, so tapping any of them opens Oblelor.
			Intent intent4 = new Intent(context, Oblelor.class);
			PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent4, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget2x1_port, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.m12x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.t12x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.libcoef12x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef12x1, pendingIntent4);

			remoteViews.setOnClickPendingIntent(R.id.m22x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.t22x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.libcoef22x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef22x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.retour2x1, pendingIntent4);

			remoteViews.setOnClickPendingIntent(R.id.m32x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.t32x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.libcoef32x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef32x1, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.retour2x1, pendingIntent4);
			
	        appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}


	}
	
	/**
	 * Each call first resets every slot to 99.99 times and heights, so values from a day with four
	 * tides cannot leak into a day with three.
	 */
	private void edition(Context context, RemoteViews remoteViews) {
		Routines.debug("Début edition");

		for (int i = 0; i < tmaree.length; i++) {
			tmaree[i] = 99.99;
			amplimaree[i] = 99.99;
			sensmaree[i]=0;
		}
		for (int i = 0; i < coeffed.length; i++) {
			coeffed[i] = 99;
		}
		
		// Calcul des marées du jour et du lendemain
		double[] retour2;
		// Oblelor du jour
		retour2 = Routines.calcul_oblelor(context, YYYYWidget, MMWidget, JJWidget, 0,0,0,port);
		// coeff1 holds the day's two coefficients.
		coeff1 = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
		for (int i = 0; i < 4; i++) {
			tmaree[i]     = retour2[i];
			amplimaree[i] = retour2[i+4];
			sensmaree[i]  = retour2[i+9];
			Routines.debug("wt0 tmaree[i] = " + tmaree[i] + " i = " + i + " date = " + YYYYWidget + MMWidget +JJWidget);
		}
		// Folds a last tide past midnight back into the 0-24 range, e.g. 24.3 becomes 0.3, before
		// w takes its whole hour.
		if ( tmaree[3] >= 24 ) {
			tmaree[3]=tmaree[3]-24;
		}
		int w=(int) tmaree[3];
		
		// Oblelor du lendemain
		int[] retouru = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 0, 0, 0)+1);
		retour2 = Routines.calcul_oblelor(context, retouru[0], retouru[1], retouru[2], 0,0,0,port);
		coeff2 = Routines.coefficient(context, retouru[0],retouru[1],retouru[2]);
		int i=4;
		// A first tide given as a negative hour is moved onto the same 0-24 scale as w.
		if (retour2[0] < 0) {
			retour2[0] = retour2[0] + 24;
		}
		int j;
		// Première marée du lendemain identique à la dernière du jour : elle la remplace ; de même
		// quand le jour n'a que trois marées
		if ( (int) retour2[0] == w || amplimaree[3] == 99.99) {
			i=3;
			if (sensmaree[i]==1) {
				coeff2[0] = coeff2[1];
			}
		}
		// Tomorrow's tides start at slot lendemain.
		int lendemain = i;
		// Writes slots lendemain to lendemain+3, at most slot 7, so the eight-slot arrays hold
		// them.
		for (j=0 ; j<4 ; j++ ) {
			tmaree[i] = retour2[j];
			amplimaree[i] = retour2[j+4];
			sensmaree[i] = retour2[j+9];
			i=i+1;
		}
		
		// Heure actuelle ramenée en temps universel
		double wt = hhWidget + mnWidget /60.0;
		// Subtracting the summer or winter offset puts the current time on the tide times' scale,
		// e.g. 14h30 with a 2 h offset gives 12.5.
		String retour1 = Routines.hiverete(YYYYWidget, MMWidget, JJWidget); 
        if (retour1.equals("ete")) {
           wt = wt - Oblelor.heureete;   
        } else {
        	wt = wt - Oblelor.heurehiver;  
        }
    	// Recherche de la prochaine marée parmi celles du jour
    	for (j=0 ; j< lendemain ; j++) {
        	if ( wt > tmaree[j] ) {
        	} else {
        		break;
        	}
        }
    	
    	// Once two of the day's tides are past, or one that was high, the shown high tides use the
    	// day's second and the next day's first coefficient; otherwise both of the day's.
    	if (j>1) {
    		coeffed[0] = coeff1[1];
    		coeffed[1] = coeff2[0];
    	} else if (j==1 && sensmaree[0]==1) {
    		coeffed[0] = coeff1[1];
    		coeffed[1] = coeff2[0];
    	} else {
    		coeffed[0] = coeff1[0];
    		coeffed[1] = coeff1[1];    		
    	}
    	// When every tide of the day has passed, all three rows are next-day tides, so both
    	// coefficients come from coeff2.
    	if (j>=lendemain) {
    		coeffed[0] = coeff2[0];
    		coeffed[1] = coeff2[1]; 		
    	}
		
    	// j is at most lendemain, itself at most 4, so the three reads stop by slot 6 and stay
    	// within the arrays.
    	for (i=0 ; i<3 ; i++){
      	tmaree2x1[i] = tmaree[j];
      	amplimaree2x1[i] = amplimaree[j];
      	sensmaree2x1[i] = sensmaree[j];
      	j=j+1;
    	}
    	for (int k=0 ; k<tmaree.length ; k++){
    		Routines.debug("Widget2x1 tmaree = " + tmaree[k] + " " + k);
    	}
    	
		Resources r = context.getResources();
		String Titre="";
		// Pads the minute, e.g. hour 9 and minute 5 give 9h05.
		if (mnWidget < 10) {
			Titre = port + " " + hhWidget + "h0" +  mnWidget;
		} else {
			Titre = port + " " + hhWidget + "h" +  mnWidget;
		}
		remoteViews.setTextViewText(R.id.widget2x1_port,Titre);

		DecimalFormat onedecimal = new DecimalFormat();
		onedecimal.setMaximumFractionDigits(2);	
		

		// Affichage marée 1
		String w1="";
		// The time goes through Routines.formatheure with mode 8 and the widget's date, also for
		// rows holding next-day tides.
		w1 = "  " + Routines.formatheure(8,tmaree2x1[0], YYYYWidget, MMWidget, JJWidget) + " ";
		remoteViews.setTextViewText(R.id.t12x1, w1);
		// A direction of 1 shows the R.string.pm label and the coefficient and hides the image;
		// any other value shows R.string.bm and an image instead of the coefficient.
		if (sensmaree2x1[0] == 1.0) {
			remoteViews.setTextViewText(R.id.m12x1, "   " + r.getString(R.string.pm));
			remoteViews.setTextColor(R.id.m12x1, Color.argb(153, 255, 153, 0));  // Orange clair
			remoteViews.setTextViewText(R.id.libcoef12x1, r.getString(R.string.pcoeff) + " ");
			remoteViews.setViewVisibility(R.id.coef12x1,View.VISIBLE);
			remoteViews.setTextViewText(R.id.coef12x1,String.valueOf(coeffed[0]));
			remoteViews.setViewVisibility(R.id.im12x1,View.GONE);
		} else {
			remoteViews.setTextViewText(R.id.m12x1, "   " + r.getString(R.string.bm));
			remoteViews.setTextColor(R.id.m12x1, Color.argb(153, 0, 255, 0));  // vert clair
			remoteViews.setTextViewText(R.id.libcoef12x1, "      ");
			remoteViews.setViewVisibility(R.id.coef12x1,View.GONE);
			remoteViews.setViewVisibility(R.id.im12x1,View.VISIBLE);
			remoteViews.setImageViewResource(R.id.im12x1, R.drawable.flecbasseblanc);
		}
		
		// Affichage marée 2
		w1 = "  " + Routines.formatheure(8,tmaree2x1[1], YYYYWidget, MMWidget, JJWidget) + " ";
		remoteViews.setTextViewText(R.id.t22x1, w1);
		if (sensmaree2x1[1] == 1) {
			remoteViews.setTextViewText(R.id.m22x1, "   " + r.getString(R.string.pm));
			remoteViews.setTextColor(R.id.m22x1, Color.argb(153, 255, 153, 0));  // Orange clair
			remoteViews.setTextViewText(R.id.libcoef22x1, r.getString(R.string.pcoeff) + " ");
			remoteViews.setViewVisibility(R.id.coef22x1,View.VISIBLE);
			// Uses coeffed[0] like the first row, while the third row uses coeffed[1].
			remoteViews.setTextViewText(R.id.coef22x1,String.valueOf(coeffed[0]));
			remoteViews.setViewVisibility(R.id.im22x1,View.GONE);
		} else {
			remoteViews.setTextViewText(R.id.m22x1, "   " + r.getString(R.string.bm));
			remoteViews.setTextColor(R.id.m22x1, Color.argb(153, 0, 255, 0));  // vert clair
			remoteViews.setTextViewText(R.id.libcoef22x1, "      ");
			remoteViews.setViewVisibility(R.id.coef22x1,View.GONE);
			remoteViews.setViewVisibility(R.id.im22x1,View.VISIBLE);
			remoteViews.setImageViewResource(R.id.im22x1, R.drawable.flechauteblanc);
		}

		// Affichage marée 3
		w1 = "  " + Routines.formatheure(8,tmaree2x1[2], YYYYWidget, MMWidget, JJWidget) + " ";
		remoteViews.setTextViewText(R.id.t32x1, w1);
		// Unlike the first two rows, this row has no image to toggle.
		if (sensmaree2x1[2] == 1) {
			remoteViews.setTextViewText(R.id.m32x1, "   " + r.getString(R.string.pm));
			remoteViews.setTextColor(R.id.m32x1, Color.argb(153, 255, 153, 0));  // Orange clair
			remoteViews.setTextViewText(R.id.libcoef32x1, r.getString(R.string.pcoeff) + " ");
			remoteViews.setViewVisibility(R.id.coef32x1,View.VISIBLE);
			remoteViews.setTextViewText(R.id.coef32x1,String.valueOf(coeffed[1]));
		} else {
			remoteViews.setTextViewText(R.id.m32x1, "   " + r.getString(R.string.bm));
			remoteViews.setTextColor(R.id.m32x1, Color.argb(153, 0, 255, 0));  // vert clair
			remoteViews.setTextViewText(R.id.libcoef32x1, "      ");
			remoteViews.setViewVisibility(R.id.coef32x1,View.GONE);
		}
	
	}
}
