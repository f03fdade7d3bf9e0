/*
 * Shows one day's tides for a port in a home-screen widget: up to four high or low waters with
 * their times, optional heights and coefficients, plus, when the shown day is today, a ten-step
 * gauge of where the water stands between the surrounding extremes. The day lives in static
 * fields, so it persists across broadcasts handled in the same process. onReceive moves that day
 * back or forward on a keyed button tap and sets force, then hands over to the superclass, which
 * calls onUpdate. onUpdate settles the date and port and calls edition to fill the views; edition
 * calls Marnage for the gauge.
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

public class OblelorWidgetmedium extends AppWidgetProvider 
{
	/**
	 * Times of the day's four extremes, filled by edition from calcul_oblelor and also read by
	 * Marnage to find the interval around the current time.
	 */
	static double tmaree[] =new double[4];	
	/**
	 * Heights of the four extremes before the mean level is added; 99.99 in slot 2 or 3 marks an
	 * extreme the day does not have.
	 */
	static double amplimaree[]= new double[4] ;
	/**
	 * Direction of each extreme; 1 means high water, anything else is drawn as low water.
	 */
	static double sensmaree[]=new double[4];
	/**
	 * Two coefficients from Routines.coefficient: coeff[0] labels high waters in rows 1 and 2,
	 * coeff[1] those in rows 3 and 4; zero leaves the label blank.
	 */
	static int coeff[]=new int[2];
	
	/**
	 * The widget's current day and the clock at the last update; static because the system creates
	 * a new provider instance for each broadcast, and a tap must find the day the previous update
	 * used.
	 */
	static int JJWidget = 0,MMWidget = 0,YYYYWidget = 0,hhWidget=0,mnWidget=0;
	/**
	 * Pairs a gauge threshold in percent with the filled bar image for it; bar i is filled when
	 * its threshold is at or below the rounded percentage.
	 */
	int idb[][] = { 
			{10, R.id.mer1w}, {20, R.id.mer2w}, {30, R.id.mer3w},
			{40,R.id.mer4w}, {50,R.id.mer5w}, {60,R.id.mer6w},
			{70, R.id.mer7w}, {80, R.id.mer8w}, {90, R.id.mer9w},
			{100,R.id.mer10w}};
	/**
	 * Empty bar images, index-matched with idb; exactly one image of each pair is visible.
	 */
	int idw[] = {R.id.ciel1w, R.id.ciel2w, R.id.ciel3w, R.id.ciel4w, R.id.ciel5w,
			R.id.ciel6w, R.id.ciel7w, R.id.ciel8w, R.id.ciel9w, R.id.ciel10w
	};
	
	/**
	 * Set by onReceive before the superclass calls onUpdate on this same instance, so onUpdate
	 * keeps a day chosen with the buttons instead of resetting it; onUpdate clears it.
	 */
	boolean force=false;
	/**
	 * Port used both for the tide calculations and for the widget title.
	 */
	String port="";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		Routines.debug("Début onUpdate date = " + JJWidget + "/" + MMWidget + "/" + YYYYWidget);
		
		// Hour and minute are taken on every update and shown in the title by edition.
		Calendar c = Calendar.getInstance();
		hhWidget = c.get(Calendar.HOUR_OF_DAY);
		mnWidget = c.get(Calendar.MINUTE);	
				
   		// Falls back to today when the stored date is out of range, and also between 00:00 and
   		// 02:59 unless a button tap forced the date; at 01:30 a periodic update therefore returns
   		// to today, while a tap at 01:30 keeps the shifted day.
   		if (JJWidget< 1 || JJWidget> 31 || MMWidget< 1 ||  MMWidget > 12 || YYYYWidget<0 
   				|| (hhWidget<=2 && !force) ) 
   		{		
			YYYYWidget = c.get(Calendar.YEAR);
			MMWidget = c.get(Calendar.MONTH) + 1;
			JJWidget = c.get(Calendar.DAY_OF_MONTH);
   		}
   		force=false;
		ComponentName thisWidget = new ComponentName(context,OblelorWidgetmedium.class);
		// All instances of this provider get the same content, not only the ids passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		for (int widgetId : allWidgetIds)
		{
			// Get the layout for the App Widget and attach an on-click listener to the button
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.oblelor_widgetmedium);
			boolean retourappli=Routines.VerifAppli(context);
			// With a port set and the check passing, the normal layout is shown; otherwise files
			// are reloaded and the port and date are taken from Oblelor.
			if (!Oblelor.port.equals("") && retourappli)
			{
				port=Oblelor.port;
				remoteViews.setViewVisibility(R.id.lwidgetmedium, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.lwidgetmediumactiver, View.GONE);
				
			}
			else
			{
				Routines.ChargeFichiers(context);
				port=Oblelor.ancienport;
				// In this branch the date chosen above, including any shift from a button, is
				// replaced by the one held in Oblelor.
				YYYYWidget = Oblelor.YYYY;
				MMWidget = Oblelor.MM;
				JJWidget = Oblelor.JJ;
			}
			
			edition(context, remoteViews);			
			
        	// Create an Intent to ± 1 a day in mareewidget
			Intent intent = new Intent(context, OblelorWidgetmedium.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);	
			// The ids extra lets the superclass treat this broadcast as a widget update and call
			// onUpdate; the key extra is what onReceive reads to shift the day.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			intent.putExtra("key", "precedent");

			// Request codes 0 and 1 keep the two broadcasts distinct; intent equality ignores
			// extras, so with one request code FLAG_UPDATE_CURRENT would give both buttons the
			// last key.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.jprecedentwmedium, pendingIntent);
			
			Intent intent21 = new Intent(context, OblelorWidgetmedium.class);
			intent21.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);	
			intent21.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			intent21.putExtra("key", "suivant");

			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,1,intent21,PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.jsuivantwmedium, pendingIntent2);
			
			// get a pending intent to open the Oblelor activity
        	Intent intent4 = new Intent(context, Oblelor.class);
        	// Every cell of the four tide rows opens the main activity.
        	PendingIntent pendingIntent4 = PendingIntent.getActivity(context,0,intent4,0);
			
        	remoteViews.setOnClickPendingIntent(R.id.m1medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef1medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.h1medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.m2medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef2medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.h2medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.m3medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef3medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.h3medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.m4medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.coef4medium, pendingIntent4);
			remoteViews.setOnClickPendingIntent(R.id.h4medium, pendingIntent4);
			
			
			// update the appWidget
			appWidgetManager.updateAppWidget (widgetId, remoteViews);
		}	
	}
	
	@Override
    public void onReceive(Context context,Intent intent) 
    { 	
		Bundle extras = intent.getExtras();		
		try
		{
			String action = extras.getString("key");
			Routines.debug("Widget onReceive action = " + action);
			if (action.equals("precedent"))
			{
				force = true;
				
				// The date becomes a day number through Routines.JourJulien, one day is
				// subtracted, and Routines.jdtodate returns year, month and day at indices 0, 1
				// and 2.
				int[] retour1 = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 0, 0, 0) - 1);
        				
				YYYYWidget = retour1[0];
				MMWidget = retour1[1];
				JJWidget = retour1[2];
			}
			if (action.equals("suivant"))
			{
				force = true;
				
				int[] retour1 = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 0, 0, 0) + 1);
        				
				YYYYWidget = retour1[0];
				MMWidget = retour1[1];
				JJWidget = retour1[2];
			} 			        	
        	// Copied into Oblelor so the app opens on the day the widget shows. A broadcast without
        	// the key extra (the system's periodic or first update) throws above and copies
        	// nothing, so the widget's still unset date never reaches the app.
        	Oblelor.YYYY = YYYYWidget;
			Oblelor.MM = MMWidget ;
			Oblelor.JJ = JJWidget ;
        }
		catch (Exception e){	}
		// Must run after the shift: the superclass then calls onUpdate, which reads the new static
		// date and the force flag set above.
		super.onReceive(context, intent);
    }
	
	private void edition(Context context,RemoteViews remoteViews)
	{
		Routines.debug("Début edition");
		
		// Tides are computed from midnight of the widget's day.
		double[] retour2 = Routines.calcul_oblelor(context,YYYYWidget, MMWidget, JJWidget, 0, 0, 0, port);
        coeff= Routines.coefficient (context,YYYYWidget, MMWidget, JJWidget);
        
		// Layout of the calcul_oblelor result as read here: times at 0-3, heights at 4-7, direction
		// at 9-12 (1 for high water); index 8 is not read.
		for (int i=0; i<tmaree.length ; i++)
		{
			tmaree[i] = retour2[i];
			amplimaree[i] = retour2[i+4]; 	
			sensmaree[i] = retour2[i+9];
		}
		// Day, month and year are shown without zero padding.
		String w=JJWidget+"/"+MMWidget+"/"+YYYYWidget;
		
		remoteViews.setTextViewText(R.id.libdatewmedium, w);
		
		// Minutes are not padded either, so 9:05 shows as "9 : 5".
		String Titre=port+"   "+hhWidget+" : "+mnWidget;
		remoteViews.setTextViewText(R.id.widgetmedium_port, Titre);
		
		// At most two decimals with the device locale's separator; a height of 2.3 plus a mean
		// level of 1.5 shows as 3.8.
		DecimalFormat f = new DecimalFormat();
 		f.setMaximumFractionDigits(2);
		
		// The coefficient cells are hidden for these two Appli values and shown otherwise, so a
		// layout reused between updates never keeps a stale state.
		if (Oblelor.Appli.equals("TideUS")||Oblelor.Appli.equals("World"))
 		{
			remoteViews.setViewVisibility(R.id.coef1medium, View.GONE);
			remoteViews.setViewVisibility(R.id.coef2medium, View.GONE);
			remoteViews.setViewVisibility(R.id.coef3medium, View.GONE);
			remoteViews.setViewVisibility(R.id.coef4medium, View.GONE);
		}
		else
		{
			remoteViews.setViewVisibility(R.id.coef1medium, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef2medium, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef3medium, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef4medium, View.VISIBLE);
		}
        
        Resources r = context.getResources();

        w="";
        // Each row is drawn blue with a coefficient for high water, or red with a blank
        // coefficient and four extra leading spaces for low water; heights appear only when
        // Oblelor.hauteur is set and include the mean level.
        if (sensmaree[0] == 1)
        	{
			//	affichage de la 1ere Pleine Mer
        		remoteViews.setTextViewText(R.id.m1medium, r.getString(R.string.pm));
        		remoteViews.setTextColor(R.id.m1medium,Color.BLUE);
                   		
			if (coeff[0] !=0)
			{
				remoteViews.setTextViewText(R.id.coef1medium, "     "+String.valueOf(coeff[0]));
				remoteViews.setTextColor(R.id.coef1medium, Color.BLUE);
                			
				
			}
			else
			{
				remoteViews.setTextViewText(R.id.coef1medium, "      ");
			}
			
			
			w=w+"     "+Routines.formatheure(6,tmaree[0],YYYYWidget,MMWidget,JJWidget);
			if(Oblelor.hauteur)w=w+"   "+ f.format(amplimaree[0]+Oblelor.niveau_moyen);
			remoteViews.setTextViewText(R.id.h1medium, w);
			remoteViews.setTextColor(R.id.h1medium, Color.BLUE);
             	
        	}
        else
        	{
			//affichage 1ere Basse Mer
			remoteViews.setTextViewText(R.id.m1medium, r.getString(R.string.bm));
			remoteViews.setTextColor(R.id.m1medium,Color.RED);
			
			remoteViews.setTextViewText(R.id.coef1medium, "     ");
	        w=w+"    ";
		
			w=w+"     "+Routines.formatheure(6,tmaree[0],YYYYWidget,MMWidget,JJWidget);
			if(Oblelor.hauteur)w=w+"   "+f.format(amplimaree[0]+Oblelor.niveau_moyen);
			
			remoteViews.setTextViewText(R.id.h1medium, w);
			remoteViews.setTextColor(R.id.h1medium, Color.RED);
        	}
        w="";
        if (sensmaree[1] == 1)
        {
        	//affichage de la 2eme Pleine Mer
        	remoteViews.setTextViewText(R.id.m2medium, r.getString(R.string.pm));
        	remoteViews.setTextColor(R.id.m2medium,Color.BLUE);
            
        	
		
			if (coeff[0] !=0) 
			{
				remoteViews.setTextViewText(R.id.coef2medium, "    "+String.valueOf(coeff[0]));
             	remoteViews.setTextColor(R.id.coef2medium, Color.BLUE);
			}
			else
			{
				remoteViews.setTextViewText(R.id.coef2medium, "      ");
             	
			}
    			
    		w=w+"     "+Routines.formatheure(6,tmaree[1],YYYYWidget,MMWidget,JJWidget);
    		if(Oblelor.hauteur)w=w+"   "+ f.format(amplimaree[1]+Oblelor.niveau_moyen);
    		remoteViews.setTextViewText(R.id.h2medium, w);
    		remoteViews.setTextColor(R.id.h2medium, Color.BLUE);        	
        }
        else
        {
        	//affichage de la 2eme  Basse Mer
        	remoteViews.setTextViewText(R.id.m2medium, r.getString(R.string.bm));
        	remoteViews.setTextColor(R.id.m2medium,Color.RED);
     	
        	remoteViews.setTextViewText(R.id.coef2medium, "     ");
        	w=w+"    ";
	
		
			w=w+"     "+Routines.formatheure(6,tmaree[1],YYYYWidget,MMWidget,JJWidget);
			if(Oblelor.hauteur)w=w+"   "+f.format(amplimaree[1]+Oblelor.niveau_moyen);
			remoteViews.setTextViewText(R.id.h2medium, w);
     		remoteViews.setTextColor(R.id.h2medium, Color.RED);
        }
       
        w="";
        // Rows 3 and 4 are skipped when their height is 99.99, so no text is set for that extreme
        // in this update.
        if (amplimaree[2] != 99.99)
        {
        	if (sensmaree[2] == 1)
        	{
        		//affichage de la 3eme Pleine Mer
        		remoteViews.setTextViewText(R.id.m3medium, r.getString(R.string.pm));
        		remoteViews.setTextColor(R.id.m3medium,Color.BLUE);
     		
        		
		
        		if (coeff[1] !=0) 
        		{
        			remoteViews.setTextViewText(R.id.coef3medium, "    "+String.valueOf(coeff[1]));
     				remoteViews.setTextColor(R.id.coef3medium, Color.BLUE);
        			
        		}
        		else
        		{
        			remoteViews.setTextViewText(R.id.coef3medium, "      ");
     			
        		}
    			
        		w=w+"     "+Routines.formatheure(6,tmaree[2],YYYYWidget,MMWidget,JJWidget);
        		if(Oblelor.hauteur)w=w+"   "+ f.format(amplimaree[2]+Oblelor.niveau_moyen);
        		remoteViews.setTextViewText(R.id.h3medium, w);
        		remoteViews.setTextColor(R.id.h3medium, Color.BLUE);
        	}
        	else
        	{
        		//affichage de la 3eme Basse Mer
        		remoteViews.setTextViewText(R.id.m3medium, r.getString(R.string.bm));
        		remoteViews.setTextColor(R.id.m3medium,Color.RED);
    	
			     
        		remoteViews.setTextViewText(R.id.coef3medium, "     ");
        		w=w+"    ";
				
        		w=w+"     "+Routines.formatheure(6,tmaree[2],YYYYWidget,MMWidget,JJWidget);		
        		if(Oblelor.hauteur)w=w+"   "+f.format(amplimaree[2]+Oblelor.niveau_moyen);
        		remoteViews.setTextViewText(R.id.h3medium, w);
        		remoteViews.setTextColor(R.id.h3medium, Color.RED);
        	}
        }

        if (amplimaree[3] != 99.99)
        {
            // Unlike row 3, the text buffer is reset inside the test, which is safe because
            // nothing reads it when the row is skipped.
            w="";
            if (sensmaree[3] == 1)
              	{
        		//affichage de la derniere Pleine mer
        		remoteViews.setTextViewText(R.id.m4medium, r.getString(R.string.pm));
        		remoteViews.setTextColor(R.id.m4medium, Color.BLUE);
        	
        		
                    		
       		
            	if (coeff[1] !=0)
            	{
            		remoteViews.setTextViewText(R.id.coef4medium, "  "+String.valueOf(coeff[1]));
            		remoteViews.setTextColor(R.id.coef4medium, Color.BLUE);
            		
                    		
            	}
                else 
                   {
                	remoteViews.setTextViewText(R.id.coef4medium, "        ");
                	
            	   } 
       		
        		
        		w=w+"     "+Routines.formatheure(6,tmaree[3],YYYYWidget,MMWidget,JJWidget);
        		if(Oblelor.hauteur)w=w+"   "+ f.format(amplimaree[3]+Oblelor.niveau_moyen);
        		remoteViews.setTextViewText(R.id.h4medium, w);
        		remoteViews.setTextColor(R.id.h4medium, Color.BLUE);
        	}
        	else
        	{
        		//affichage derniere Basse Mer
        		remoteViews.setTextViewText(R.id.m4medium, r.getString(R.string.bm));
        		remoteViews.setTextColor(R.id.m4medium, Color.RED);
                	
			
        		
    			 
    			
     			remoteViews.setTextViewText(R.id.coef4medium, "     ");
     			w=w+"    ";
		
    			w=w+"     "+Routines.formatheure(6,tmaree[3],YYYYWidget,MMWidget,JJWidget);
    			if(Oblelor.hauteur)w=w+"   "+f.format(amplimaree[3]+Oblelor.niveau_moyen);
    			remoteViews.setTextViewText(R.id.h4medium, w);
    			remoteViews.setTextColor(R.id.h4medium, Color.RED);
            }
        }
        
		//Les marnages en bas du widget
		Calendar c = Calendar.getInstance();
		
		int YYYY_jour=c.get(Calendar.YEAR);
		int MM_jour = c.get(Calendar.MONTH);
		int JJ_jour = c.get(Calendar.DAY_OF_MONTH);
		Routines.debug("Marnage0 jour " + JJWidget + "/" + MMWidget + "/" + YYYYWidget + " pour " + JJ_jour +"/" + (MM_jour+1) + "/" + YYYY_jour);
		// Calendar months run from 0, hence the +1 before comparing with MMWidget; the gauge is
		// shown only for today.
		if ((YYYY_jour == YYYYWidget) && (MM_jour+1 == MMWidget) && (JJ_jour == JJWidget))
		{
			//c'est d'aujourd'hui
			int HH_jour= c.get(Calendar.HOUR_OF_DAY);
			int MN_jour = c.get(Calendar.MINUTE);
			
			
			// Current time as decimal hours: 14:45 gives 14.75.
			double t=HH_jour+ (double)(MN_jour)/60;
			remoteViews.setViewVisibility(R.id.vuemareew,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.vuemareewb,View.GONE);
			
			double Z; 
			String hiverete;
		 	hiverete=Routines.hiverete(YYYYWidget,MMWidget,JJWidget);
        	if (hiverete.equals("ete")) 
        	{
        		Z=Oblelor.heureete;
        	}
		 		else 
		 		{
		 			Z=Oblelor.heurehiver;
		 		}
			
			
			// Subtracting the summer or winter offset Z takes the clock into the time base of
			// tmaree before Marnage compares them; at 14.75 with Z = 2 Marnage receives 12.75.
			int pourcentmarnage=Marnage(context,t-Z) ;
			if (pourcentmarnage>=0)
			{
				remoteViews.setImageViewResource(R.id.flechew, R.drawable.flechehaute);
			}
			else
			{
				remoteViews.setImageViewResource(R.id.flechew, R.drawable.flechebasser);
			}
			// Rounds to the nearest ten with Math.round, which rounds halves upward: 47 gives 50,
			// -47 gives -50, -45 gives -40.
			double w1 = pourcentmarnage/10.0;
			pourcentmarnage = (int)( Math.round( w1 ) * 10.0 );
			int pourcentmarnagens=pourcentmarnage;
			// The sign only picks the arrow and bar colour; the thresholds are compared with the
			// magnitude.
			if (pourcentmarnage<0) pourcentmarnagens=0-pourcentmarnage;
			Routines.debug("Marnage1 pourcentmarnage = " + pourcentmarnage);
			// With 50, bars 10 to 50 are filled and 60 to 100 empty; 0 fills none and anything at
			// or above 100 fills all ten.
			for (int i = 0; i< idb.length; i++) 
			{
                if (idb[i][0] <= pourcentmarnagens) 
                {
                	if (pourcentmarnage>=0) 
                	{                   	
                		remoteViews.setImageViewResource(idb[i][1], R.drawable.b20);
                	}
                	else
                	{
                		remoteViews.setImageViewResource(idb[i][1], R.drawable.r20);
                	}
                	remoteViews.setViewVisibility(idb[i][1],View.VISIBLE);
                	remoteViews.setViewVisibility(idw[i],View.GONE);                       
                }
                else
                {
                	remoteViews.setViewVisibility(idb[i][1],View.GONE);
                	remoteViews.setViewVisibility(idw[i],View.VISIBLE);
 
                }
			}
		}
		else //ce n'est pas d'aujourd'hui on masque les marnages
		{
			remoteViews.setViewVisibility(R.id.vuemareew,View.GONE);
			remoteViews.setViewVisibility(R.id.vuemareewb,View.VISIBLE);
		}
		
	}
	
	/**
	 * Returns the current height as a percentage of the range between the extremes before and
	 * after t, measured from the lower one, positive while rising and negative while falling. Only
	 * the heights feed the result; tdebut and tfin are only logged.
	 */
	private int Marnage(Context context,double t)
	{
		//Calcul du marnage
		double amplitude=Routines.amplitude(t, port)+Oblelor.niveau_moyen;
        double tdebut=0,tfin=0,amplidebut=0,amplifin=0;
       
        // After today's last extreme (the third on a day of three, whose fourth slot holds 99.99)
        // the interval ends at the next day's first extreme; before today's first it starts at
        // the previous day's last.
        int derniere = (amplimaree[3] == 99.99) ? 2 : 3;
        if(t>tmaree[derniere]) 
	    {	
        	tdebut=tmaree[derniere];amplidebut=amplimaree[derniere];
			// The next day's first extreme, at indices 0 and 4 of its calcul_oblelor result,
			// closes the interval.
			int[] retour2=Routines.jdtodate( Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 0, 0, 0) + 1);
        	int YYretour=retour2[0];
        	int MMretour=retour2[1];
        	int JJretour=retour2[2];
        	// constituents is run for the neighbouring date before calcul_oblelor for that date;
        	// keep this order.
        	Routines.constituents(context, YYretour, MMretour, JJretour, 0, 0, 0,port);
		    double[] retour3= Routines.calcul_oblelor(context,YYretour, MMretour, JJretour, 0, 0, 0, port);          
            tfin=retour3[0];amplifin=retour3[4];
		    
        }
        else if (t<tmaree[0])
        {	
        	tfin=tmaree[0];amplifin=amplimaree[0];
			int[] retour2=Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget, 0, 0, 0) - 1);
        	int YYretour=retour2[0];
        	int MMretour=retour2[1];
        	int JJretour=retour2[2];
        	Routines.constituents(context, YYretour,MMretour,JJretour, 0, 0, 0,port);
		    double[] retour3= Routines.calcul_oblelor(context,YYretour, MMretour, JJretour, 0, 0, 0, port);
		    // Indices 3 and 7 are the fourth time and fourth height of the previous day, 2 and 6
		    // its third when it had only three.
		    int veille = (retour3[7] == 99.99) ? 2 : 3;
		    tdebut=retour3[veille];amplidebut=retour3[veille+4];
        }
        else if (t>=tmaree[0] && t<tmaree[1])
        	    {
        	     // The three middle branches take the two consecutive extremes of the day around
        	     // t; the last one is reached only on a four-extreme day, because on a
        	     // three-extreme day t beyond slot 2 went to the first branch.
        	     tdebut=tmaree[0];amplidebut=amplimaree[0];
        	     tfin=tmaree[1];amplifin=amplimaree[1];
        	    }
        else  if (t>=tmaree[1] && t<tmaree[2])
              {
               tdebut=tmaree[1];amplidebut=amplimaree[1];
               tfin=tmaree[2];amplifin=amplimaree[2];
               }
        else  if (t>=tmaree[2] && t<tmaree[3])
              {
               tdebut=tmaree[2];amplidebut=amplimaree[2];
              tfin=tmaree[3]; amplifin=amplimaree[3];
              }
               
        // The mean level is added once here, after choosing the interval, whichever branch
        // supplied the heights.
        amplidebut=amplidebut+Oblelor.niveau_moyen;
        amplifin=amplifin+Oblelor.niveau_moyen;
        
	    double marnage=amplifin-amplidebut;
	    int pourcentmarnage;	    	    
        		   
	    // Rising from 1.0 to 5.0 with the water at 2.0 gives (2 - 1) * 100 / 4 = 25; falling from
	    // 5.0 to 1.0 at the same height gives (2 - 1) * 100 / -4 = -25, so the numerator always
	    // starts from low water and the sign of the range gives the direction.
	    if (amplidebut<amplifin)
	    {
	    	pourcentmarnage= (int) Math.round((amplitude-amplidebut)*100/marnage);	    	
	    }
	    else
	    {
	    	pourcentmarnage=(int) Math.round((amplitude-amplifin)*100/marnage);
	    }
	    Routines.debug("Marnage tdebut = " + tdebut + " tfin = " + tfin + " amplidebut = " + amplidebut + " amplifin = " + amplifin + " amplitude = " + amplitude + " marnage = " + marnage + " pourcentmarnage = " + pourcentmarnage);
	    
	    return pourcentmarnage;
			
	}
	

}
