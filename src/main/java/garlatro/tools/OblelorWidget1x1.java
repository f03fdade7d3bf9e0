/*
 * Shows the next three tides from now at the current port in a one-cell widget. onUpdate settles
 * the date and port, fills each instance through edition, lets a tap on the port name refresh it,
 * and makes the tide labels open the Oblelor activity. edition merges today's and tomorrow's tides
 * from Routines.calcul_oblelor into one eight-slot timeline. It then skips the tides already
 * passed by the current clock and writes the next three. The timeline and date are static and
 * shared by all instances.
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

public class OblelorWidget1x1 extends AppWidgetProvider
{

    /**
     * Timeline: today in slots 0-3, tomorrow from slot 3 or 4, with 99.99 marking an empty slot.
     */
    static double[] tmaree = new double[8] ;
    static double[] amplimaree = new double[8] ;
    static double[] sensmaree = new double[8] ;

    /**
     * The three tides on display, copied from the timeline.
     */
    static double[] tmaree1x1 = new double[3] ;
    static double[] amplimaree1x1 = new double[3] ;
    static double[] sensmaree1x1 = new double[3] ;

    /**
     * Day the timeline starts from, with a 1-based month; 0 makes onUpdate fall back to today.
     */
    static int JJWidget = 0 ;
    static int MMWidget = 0 ;
    static int YYYYWidget = 0 ;
    static int hhWidget = 0 ;
    static int mnWidget = 0 ;
    int[] lmois = new int[] {
    		R.string.pjanvier,
    		R.string.pfevrier,
    		R.string.pmars,
    		R.string.pavril,
    		R.string.pmai,
    		R.string.pjuin,
    		R.string.pjuillet,
    		R.string.paout,
    		R.string.pseptembre,
    		R.string.poctobre,
    		R.string.pnovembre,
    		R.string.pdecembre,
    } ;

	/**
	 * Port shown in the title and passed to calcul_oblelor, refreshed from Oblelor on every
	 * update.
	 */
	String port = "" ;
	
    // Action à la mise à jour
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Routines.debug("Début onUpdate1x1 date = "+JJWidget + "/" + MMWidget + "/" + YYYYWidget) ;
        Calendar c = Calendar.getInstance() ;
        hhWidget = c.get(Calendar.HOUR_OF_DAY) ;
        mnWidget = c.get(Calendar.MINUTE) ;
        // Between 00:00 and 06:59 the date always returns to today, as this widget has no
        // prev/next buttons to hold another day.
        if (JJWidget<1 || JJWidget > 31
        		|| MMWidget<1 || MMWidget > 12
        		|| YYYYWidget<0
        		|| hhWidget <= 6)
        {
            YYYYWidget = c.get(Calendar.YEAR) ;
            MMWidget = c.get(Calendar.MONTH)+1 ;
            JJWidget = c.get(Calendar.DAY_OF_MONTH) ;
        }

        ComponentName thisWidget = new ComponentName(context, OblelorWidget1x1.class) ;
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget) ;
        // Boucle sur tous les Widgets
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oblelor_widget1x1);
            // With no current port in Oblelor, files are loaded and the saved port and Oblelor's
            // date replace the date above; otherwise the tide view is shown and the activate view
            // hidden.
            if (Oblelor.port.equals("")) {
                Routines.ChargeFichiers(context) ;
                port = Oblelor.ancienport ;
                YYYYWidget = Oblelor.YYYY ;
                MMWidget = Oblelor.MM ;
                JJWidget = Oblelor.JJ ;
            } else {
                port= Oblelor.port ;
                remoteViews.setViewVisibility(R.id.lwidget1x1,   View.VISIBLE);
                remoteViews.setViewVisibility(R.id.lwidget1x1activer,   View.GONE);
            }
            edition(context,remoteViews) ;

            // A tap on the port name sends an update for all instances, which re-runs onUpdate and
            // recomputes the next three tides.
            Intent intent2 = new Intent(context, OblelorWidget1x1.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,1,intent2,PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget1x1_port, pendingIntent2);

            // One PendingIntent serves the tide labels and the back view, each opening the Oblelor
            // activity.
            Intent intent4 = new Intent(context, Oblelor.class) ;
            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent4, 0);
            remoteViews.setOnClickPendingIntent(R.id.m11x1, pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.t11x1, pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.m21x1, pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.t21x1, pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.retour1x1, pendingIntent4);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }  
    }
    
    // Affichage des trois prochaines marées
    
    private void edition(Context context, RemoteViews remoteViews)
    {
    
        Routines.debug("Début edition OblelorWidget1x1" + port) ;


        int i ;

        // Initialisation de tout le tableau
        for (i=0; i< tmaree.length; i++) {
            tmaree[i] = 99.99 ;
            amplimaree[i] = 99.99 ;
            sensmaree[i] = 0.0;

        }
        double[] retour2 = Routines.calcul_oblelor(context, YYYYWidget, MMWidget, JJWidget, 0, 0, 0,port) ;
        for (i=0; i< 4; i++)
        {
            tmaree[i] = retour2[i] ;
            amplimaree[i] = retour2[i + 4] ;
            sensmaree[i] = retour2[i + 9] ;
            Routines.debug("wt0 tmaree[i] = " +tmaree[i] + " i = " +i + " date = "+YYYYWidget+MMWidget+JJWidget) ;
        }

        // A last tide after midnight comes back as 24 or more: 24.5 becomes 0.5 and w is 0, the
        // hour then compared with tomorrow's first tide.
        if ( tmaree[3] >= 24.0)
        {
            tmaree[3] = tmaree[3] - 24 ;
        }

        int w = (int) tmaree[3] ;

        i = 4 ;


        // Marées du lendemain, sans doubler la dernière mer du jour si elle est déjà dans le lendemain
        int[] retour = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 0, 0, 0)+1.0) ;

        // Tomorrow's date from the Julian day plus one, then its tides.
        retour2 = Routines.calcul_oblelor(context, retour[0], retour[1], retour[2], 0, 0, 0, port) ;
        
        // A negative first time is moved to the previous evening: -0.25 becomes 23.75, hour 23,
        // which matches w when today's fourth tide was at 23.75.
        if (retour2[0] < 0.0) retour2[0] = retour2[0] + 24.0 ;
        // Same hour means it is the same tide, so tomorrow's list starts at slot 3 and overwrites
        // it rather than showing it twice; so it does when today has only three tides.
        if ((int) retour2[0] == w || amplimaree[3] == 99.99) {
            i = 3 ;
        }
        // Tomorrow's tides start at slot lendemain.
        int lendemain = i ;

        // Four of tomorrow's tides fill slots i to i+3, so the timeline ends at slot 6 or 7.
        for (int j=0; j<4; j++) {
            tmaree[i] = retour2[j] ;
            amplimaree[i] = retour2[j+4] ;
            sensmaree[i] = retour2[j+9] ;
            i = i + 1 ;
        }

        double wt = 0 ;
        String retour1 ;
        // Decimal hours, e.g. 14:30 gives 14.5; it is then shifted by Oblelor.heureete when
        // Routines.hiverete returns "ete" and by Oblelor.heurehiver otherwise, to be compared with
        // tmaree.
        wt = hhWidget + (mnWidget / 60.0) ;

        retour1 = Routines.hiverete(YYYYWidget, MMWidget, JJWidget) ;
        if (retour1.equals("ete")) {
            wt = wt - Oblelor.heureete ;
        } else {
            wt = wt - Oblelor.heurehiver ;
        }
        // Décalage de 3 mesures en fonction de l'heure

        int j=0 ;
        // Skip the tides of today that have already passed; tomorrow's, on tomorrow's clock, are
        // all to come. At most four are skipped, so j+2 stays within the eight slots.
        while ( j < lendemain && wt > tmaree[j] )
        {
            j = j +1 ;
        }
        // Example: wt 12.5 with today's times 3.1, 9.4, 15.6 and 21.9 stops j at 2, so slots 2, 3
        // and 4 are shown.
        for (i=0; i<3; i++)
        {
            tmaree1x1[i] = tmaree[j] ;
            amplimaree1x1[i] = amplimaree[j] ;
            sensmaree1x1[i] = sensmaree[j] ;
            j = j+1 ;
        }

        for (j=0; j < tmaree.length; j++)
        {
            Routines.debug("Widget1x1 tmaree = "+tmaree[j] + " " + j)  ;
        }
        Resources r ;
        r = context.getResources();

        String Titre = port ;
        remoteViews.setTextViewText(R.id.widget1x1_port, Titre);
        
     
        DecimalFormat f = new DecimalFormat();
        f.setMaximumFractionDigits(2);
        
        Routines.debug("OblelorWidget1x1 wt = "+ wt + " tmaree1x1[0] = " + tmaree1x1[0] +" tmaree1x1[1] = " + tmaree1x1[1]
        		+ " tmaree[0] = " + tmaree[0] +" tmaree[1] = " + tmaree[1]) ;

        // Première mesure
        String w1 = "  " + Routines.formatheure(8,tmaree1x1[0],YYYYWidget, MMWidget, JJWidget) + " " ;
        remoteViews.setTextViewText(R.id.t11x1, w1);
        // Direction 1 gives the pm label in orange, any other value the bm label in green, both at
        // alpha 153 of 255.
        if (sensmaree1x1[0] == 1)
        {
        	
        	remoteViews.setTextViewText(R.id.m11x1, "   " + r.getString(R.string.pm)) ;
            remoteViews.setTextColor (R.id.m11x1, Color.argb(153, 255, 153, 0));
        }
        else
        {
        	remoteViews.setTextViewText (R.id.m11x1, "   " + r.getString(R.string.bm));
            remoteViews.setTextColor (R.id.m11x1, Color.argb(153, 0, 255, 0));
        }

        // Deuxième mesure
        w1 = "  " + Routines.formatheure(8,tmaree1x1[1],YYYYWidget, MMWidget, JJWidget) + " " ;
        // Rows 2 and 3 repeat this with tmaree1x1[1] and tmaree1x1[2].
        remoteViews.setTextViewText(R.id.t21x1, w1);
        if (sensmaree1x1[1] == 1)
        {
        	
        	remoteViews.setTextViewText(R.id.m21x1, "   " + r.getString(R.string.pm)) ;
            remoteViews.setTextColor (R.id.m21x1, Color.argb(153, 255, 153, 0));
        }
        else
        {
        	remoteViews.setTextViewText (R.id.m21x1, "   " + r.getString(R.string.bm));
            remoteViews.setTextColor (R.id.m21x1, Color.argb(153, 0, 255, 0));
        }

        // Troisième mesure
        
        w1 = "  " + Routines.formatheure(8,tmaree1x1[2],YYYYWidget, MMWidget, JJWidget) + " " ;
        remoteViews.setTextViewText(R.id.t31x1, w1);
        if (sensmaree1x1[2] == 1)
        {
        	
        	remoteViews.setTextViewText(R.id.m31x1, "   " + r.getString(R.string.pm)) ;
            remoteViews.setTextColor (R.id.m31x1, Color.argb(153, 255, 153, 0));
        }
        else
        {
        	remoteViews.setTextViewText (R.id.m31x1, "   " + r.getString(R.string.bm));
            remoteViews.setTextColor (R.id.m31x1, Color.argb(153, 0, 255, 0));
        }
    
    }
}
