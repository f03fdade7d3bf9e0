/*
 * Shows one day's tides for the current port in a home-screen widget, with buttons to step the day
 * back or forward. onReceive turns a "precedent" or "suivant" extra into a one-day Julian shift of
 * the static date, copies that date into Oblelor's fields and sets force. super.onReceive then
 * hands the update broadcast to onUpdate. onUpdate settles the date and port, and for every
 * instance of this provider it builds RemoteViews, fills them through edition and wires the
 * buttons. edition takes the day's tides from Routines.calcul_oblelor and its coefficients from
 * Routines.coefficient, and writes up to four rows.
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
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OblelorWidget extends AppWidgetProvider
{

	/**
	 * Four tide slots per day, filled in edition from the calcul_oblelor result: times at indices
	 * 0-3, heights at 4-7 and directions at 9-12.
	 */
	static double[] tmaree = new double[4] ;
    /**
     * Heights relative to the mean level; edition adds Oblelor.niveau_moyen before display, and
     * 99.99 in slot 2 or 3 means that tide does not exist.
     */
    static double[] amplimaree = new double[4] ;
    /**
     * Direction per slot: 1 selects the pmm icon and blue text, any other value bmd and red text.
     */
    static double[] sensmaree = new double[4] ;
    /**
     * Coefficient index 0 is shown on rows 1 and 2, index 1 on rows 3 and 4, each only on a row
     * with direction 1 and only when non-zero.
     */
    static int[] coeff = new int[2] ;
    /**
     * Day on display, with a 1-based month; static so prev/next steps persist between broadcasts,
     * and 0 makes onUpdate fall back to today.
     */
    static int JJWidget = 0 ;
    static int MMWidget = 0 ;
    static int YYYYWidget = 0 ;
    /**
     * Read on every onUpdate; only the hour is used here, for the before-03:00 reset.
     */
    static int hhWidget = 0 ;
    static int mnWidget = 0 ;
    static int[] JourSemaine = new int[8] ;
    /**
     * Port shown in the title and passed to calcul_oblelor, refreshed from Oblelor on every
     * update.
     */
    static	String port="" ;
    
   int[][] idb = new int[][] {
            {10, R.id.mer1w },
            {20, R.id.mer2w },
            {30, R.id.mer3w },
            {40, R.id.mer4w },
            {50, R.id.mer5w },
            {60, R.id.mer6w },
            {70, R.id.mer7w },
            {80, R.id.mer8w },
            {90, R.id.mer9w },
            {100, R.id.mer10w},
    } ;
    int[] idw = new int[]  {
            R.id.ciel1w ,
            R.id.ciel2w ,
            R.id.ciel3w ,
            R.id.ciel4w ,
            R.id.ciel5w ,
            R.id.ciel6w ,
            R.id.ciel7w ,
            R.id.ciel8w ,
            R.id.ciel9w ,
            R.id.ciel10w
    } ;
    /**
     * Indexed by MMWidget-1, so MMWidget must be 1 to 12 when edition runs.
     */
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
    };
    /**
     * Set by onReceive on a prev/next tap and read by the onUpdate that the same instance then
     * runs, so a day chosen between 00:00 and 02:59 is not snapped back to today.
     */
    boolean force = false ;
    
    // Indexé par Calendar.DAY_OF_WEEK (1 = dimanche)
    static {
        JourSemaine[1] = R.string.pdimanche ;
        JourSemaine[2] = R.string.plundi ;
        JourSemaine[3] = R.string.pmardi ;
        JourSemaine[4] = R.string.pmercredi ;
        JourSemaine[5] = R.string.pjeudi ;
        JourSemaine[6] = R.string.pvendredi ;
        JourSemaine[7] = R.string.psamedi ;
    }
	

	
    // Action à la mise à jour
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Routines.debug("Début onUpdate date = "+JJWidget + "/" + MMWidget + "/" + YYYYWidget + " port = " + port) ;
        Calendar c = Calendar.getInstance() ;
        hhWidget = c.get(Calendar.HOUR_OF_DAY) ;
        mnWidget = c.get(Calendar.MINUTE) ;
        // Example: at 01:40 with no tap the hour is 1, so the date reverts to today; after a tap
        // force is true and the stepped day stays. The range checks also catch the initial 0/0/0.
        if (JJWidget<1 || JJWidget > 31
        		|| MMWidget<1 || MMWidget > 12
        		|| YYYYWidget<0
        		|| (hhWidget <= 2 && ! force) )// Avant 3h00, sans changement de date demandé, on revient à la date du jour
        {
            YYYYWidget = c.get(Calendar.YEAR) ;
            MMWidget = c.get(Calendar.MONTH)+1 ;
            JJWidget = c.get(Calendar.DAY_OF_MONTH) ;
        }
        // Cleared at once so only the update caused by that tap keeps the chosen day.
        force = false ;

        ComponentName thisWidget = new ComponentName(context, OblelorWidget.class) ;
        // All instances of this provider are redrawn, not only appWidgetIds, and all show the same
        // static date.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget) ;
        // Boucle sur tous les Widgets
        for (int widgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oblelor_widget);
            // With no current port in Oblelor, files are loaded and the saved port and Oblelor's
            // date replace the date settled above; otherwise the tide view is shown and the
            // activate view hidden.
            if (Oblelor.port.equals("")) {
                Routines.ChargeFichiers(context) ;
                port = Oblelor.ancienport ;
                YYYYWidget = Oblelor.YYYY ;
                MMWidget = Oblelor.MM ;
                JJWidget = Oblelor.JJ ;
            } else {
                port= Oblelor.port ;
                remoteViews.setViewVisibility(R.id.lwidget,   View.VISIBLE);
                remoteViews.setViewVisibility(R.id.lwidgetactiver,   View.GONE);
            }
            
            // Must come after port and date are fixed, since edition reads both statics.
            edition(context,remoteViews) ;
            
            Intent intent1 = new Intent(context, OblelorWidget.class);
            intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            intent1.putExtra("key","precedent");
            // Request codes 0 and 1 keep the prev and next PendingIntents apart; Intent equality
            // ignores extras, so with one code FLAG_UPDATE_CURRENT would give both buttons the key
            // of the last one built.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,0,intent1,PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.jprecedentw, pendingIntent1);

            Intent intent21 = new Intent(context, OblelorWidget.class);
            intent21.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent21.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            intent21.putExtra("key","suivant");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,1,intent21,PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.jsuivantw, pendingIntent2);

            // Both the measure area and the back view open the Oblelor activity.
            Intent intent41 = new Intent(context, Oblelor.class) ;

            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent41, 0);
            remoteViews.setOnClickPendingIntent(R.id.lmesurewidget, pendingIntent4);

             Intent intent51 = new Intent(context, Oblelor.class) ;

            PendingIntent pendingIntent5 = PendingIntent.getActivity(context, 5, intent51, 0);
            remoteViews.setOnClickPendingIntent(R.id.retour, pendingIntent5);
            
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }  
    }
    
    // Action à la réception d'un Intent sur le précédent et le suivant
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        
        try
        {
            int[] retour1 ;
            // Bundle.getString returns null when there is no key extra, and a null extras or
            // action throws; the empty catch then skips the date change and the copy to Oblelor,
            // while super.onReceive still runs.
            String action = extras.getString("key");
            Routines.debug("Widget onReceive action = "+ action) ;
            if (action.equals("precedent"))
            {
            	force = true ;
            	// Going through the Julian day handles month and year ends: 1/3/2024 minus one
            	// gives 29/2/2024; jdtodate returns year, month, day in that order.
            	retour1 = Routines.jdtodate(Routines.JourJulien (YYYYWidget, MMWidget, JJWidget, 0, 0, 0) -1) ;
            	YYYYWidget = retour1[0] ;
            	MMWidget = retour1[1] ;
            	JJWidget = retour1[2] ;
            }
            if (action.equals("suivant"))
            {
            	force = true ;
            	retour1 = Routines.jdtodate(Routines.JourJulien (YYYYWidget, MMWidget, JJWidget, 0, 0, 0) +1) ; 
            	YYYYWidget = retour1[0] ;
            	MMWidget = retour1[1] ;
            	JJWidget = retour1[2] ;
            }
            // Copies the widget date into Oblelor's date fields.
            Oblelor.YYYY = YYYYWidget ;
            Oblelor.MM = MMWidget ;
            Oblelor.JJ = JJWidget ;
        }
        catch (Exception e) {}
        
        // For an update action this dispatches to onUpdate, which redraws with the stepped date.
        super.onReceive(context, intent);
    }
    
    // Affichage des marées de la journée
    
    private void edition(Context context, RemoteViews remoteViews)
    {
        Routines.debug("Début edition") ;
        // Tides for the chosen day from 00:00:00 at the current port.
        double[] retour2 = Routines.calcul_oblelor(context, YYYYWidget, MMWidget, JJWidget, 0, 0, 0, port) ;
        // Recherche le coefficient de la journée
        coeff = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget) ;
        for (int i=0; i<tmaree.length; i++)
        {
            tmaree[i] = retour2[i] ;
            amplimaree[i] = retour2[i+4] ;
            sensmaree[i] = retour2[i+9] ;
        }
        // Libellé de la date affichée
        Calendar lc = Calendar.getInstance() ;
        lc.set(Calendar.YEAR,YYYYWidget) ;
        lc.set(Calendar.MONTH,MMWidget-1) ;
        lc.set(Calendar.DAY_OF_MONTH,JJWidget) ;
        int JJSemaine = lc.get(Calendar.DAY_OF_WEEK);
        Resources r ;
        r = context.getResources();
        String w = r.getString(JourSemaine[JJSemaine]) + " " + JJWidget + " " + r.getString(lmois[MMWidget-1]) + " " + YYYYWidget ;

        remoteViews.setTextViewText(R.id.libdatew, w)  ;

        
        String Titre = " " + port ;
        remoteViews.setTextViewText(R.id.widget_port, Titre);
       
        

        // The coefficient column is hidden when Oblelor.Appli is TideUS or World.
        if ( Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World"))
        {
            remoteViews.setViewVisibility(R.id.lcoef, View.GONE);

        }
        else
        {
            remoteViews.setViewVisibility(R.id.lcoef, View.VISIBLE);
        }
        
        // At most two decimals in the default locale: height 1.5 plus niveau_moyen 2.25 shows
        // 3.75, and 1.2345 shows 1.23.
        DecimalFormat f = new DecimalFormat() ;
        f.setMaximumFractionDigits(2) ;
        

        // Oblelor.hauteur toggles the height column.
        if (Oblelor.hauteur)
        {
            remoteViews.setViewVisibility(R.id.col4, View.VISIBLE);
        }
        else
        {
            remoteViews.setViewVisibility(R.id.col4, View.GONE);
        }

        // The coefficient cell is blanked first, so it stays empty on a falling row or when the
        // coefficient is zero.
        remoteViews.setTextViewText(R.id.coeffl1, " ");
        remoteViews.setTextViewText(R.id.tl1, Routines.formatheure(5,tmaree[0],YYYYWidget, MMWidget, JJWidget));
        remoteViews.setTextViewText(R.id.hl1, String.valueOf(f.format((amplimaree[0]+Oblelor.niveau_moyen))));
        if (sensmaree[0] == 1)
        {
            remoteViews.setImageViewResource(R.id.iml1, R.drawable.pmm) ;
            if (coeff[0] != 0)
            {
            	remoteViews.setTextViewText(R.id.coeffl1, String.valueOf(coeff[0])) ;
            }
            remoteViews.setTextColor (R.id.coeffl1, Color.BLUE) ;
            remoteViews.setTextColor (R.id.tl1, Color.BLUE) ;
            remoteViews.setTextColor (R.id.hl1, Color.BLUE) ;
        }
        else
        {
            remoteViews.setImageViewResource(R.id.iml1, R.drawable.bmd);
            remoteViews.setTextColor (R.id.coeffl1, Color.RED) ;
            remoteViews.setTextColor (R.id.tl1, Color.RED) ;
            remoteViews.setTextColor (R.id.hl1, Color.RED) ;
        }

        remoteViews.setTextViewText(R.id.coeffl2, " ");
        remoteViews.setTextViewText(R.id.tl2, Routines.formatheure(5,tmaree[1],YYYYWidget, MMWidget, JJWidget));
        remoteViews.setTextViewText(R.id.hl2, String.valueOf(f.format((amplimaree[1]+Oblelor.niveau_moyen))));
        // Row 2 follows row 1 with slot 1 and still uses coeff[0].
        if (sensmaree[1] == 1)
        {
            remoteViews.setImageViewResource(R.id.iml2, R.drawable.pmm);
            if (coeff[0] != 0)
            {
            	remoteViews.setTextViewText(R.id.coeffl2, String.valueOf(coeff[0])) ;
            }
           
            remoteViews.setTextColor (R.id.coeffl2, Color.BLUE) ;
            remoteViews.setTextColor (R.id.tl2, Color.BLUE) ;
            remoteViews.setTextColor (R.id.hl2, Color.BLUE) ;
        }
        else
        {
            remoteViews.setImageViewResource(R.id.iml2,  R.drawable.bmd) ;
            remoteViews.setTextColor (R.id.coeffl2, Color.RED) ;
            remoteViews.setTextColor (R.id.tl2, Color.RED) ;
            remoteViews.setTextColor (R.id.hl2, Color.RED) ;
        }


        // Rows 3 and 4 are written only when their height is not 99.99, and they take coeff[1].
        if (amplimaree[2] != 99.99)
        {

            remoteViews.setTextViewText(R.id.coeffl3, " ");
            remoteViews.setTextViewText(R.id.tl3, Routines.formatheure(5,tmaree[2],YYYYWidget, MMWidget, JJWidget));
            remoteViews.setTextViewText(R.id.hl3, String.valueOf(f.format(amplimaree[2]+Oblelor.niveau_moyen)));
            if (sensmaree[2] == 1)
            {
                remoteViews.setImageViewResource(R.id.iml3,  R.drawable.pmm) ;
                if (coeff[1] != 0)
                {
                	remoteViews.setTextViewText(R.id.coeffl3, String.valueOf(coeff[1])) ;
                }
                remoteViews.setTextColor (R.id.coeffl3, Color.BLUE) ;
                remoteViews.setTextColor (R.id.tl3, Color.BLUE) ;
                remoteViews.setTextColor (R.id.hl3, Color.BLUE) ;
            }
            else
            {
                remoteViews.setImageViewResource(R.id.iml3, R.drawable.bmd) ;
                remoteViews.setTextColor (R.id.coeffl3, Color.RED) ;
                remoteViews.setTextColor (R.id.tl3, Color.RED) ;
                remoteViews.setTextColor (R.id.hl3, Color.RED) ;
            }
        }

        if (amplimaree[3] != 99.99)
        {
            remoteViews.setTextViewText(R.id.coeffl4, " ");
            remoteViews.setTextViewText(R.id.tl4, Routines.formatheure(5,tmaree[3],YYYYWidget, MMWidget, JJWidget));
            remoteViews.setTextViewText(R.id.hl4, String.valueOf(f.format(amplimaree[3]+Oblelor.niveau_moyen)));
            if (sensmaree[3] == 1)
            {
                remoteViews.setImageViewResource(R.id.iml4,   R.drawable.pmm) ;
                if (coeff[1] != 0)
                {
                	remoteViews.setTextViewText(R.id.coeffl4, String.valueOf(coeff[1])) ;
                }
                remoteViews.setTextColor (R.id.coeffl4, Color.BLUE) ;
                remoteViews.setTextColor (R.id.tl4, Color.BLUE) ;
                remoteViews.setTextColor (R.id.hl4, Color.BLUE) ;
            }
            else
            {
                remoteViews.setImageViewResource(R.id.iml4, R.drawable.bmd) ;
                remoteViews.setTextColor (R.id.coeffl4, Color.RED) ;
                remoteViews.setTextColor (R.id.tl4, Color.RED) ;
                remoteViews.setTextColor (R.id.hl4, Color.RED) ;
            }
            
        }
        // Without a fourth tide the row is blanked, so the previous day's one does not stay.
        else
        {
            remoteViews.setTextViewText(R.id.coeffl4, " ");
            remoteViews.setTextViewText(R.id.tl4, " ");
            remoteViews.setTextViewText(R.id.hl4, " ");
            remoteViews.setImageViewResource(R.id.iml4, R.drawable.blanc) ;
        }
        
    }
    
}
