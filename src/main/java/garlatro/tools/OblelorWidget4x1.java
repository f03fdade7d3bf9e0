/*
 * Shows a day's tides in a 4x1 home-screen widget and, when that day is today, a ten-bar gauge of
 * where the water stands in the current rise or fall. onUpdate settles the day and the port, then
 * edition fills the RemoteViews from Routines.calcul_oblelor and Routines.coefficient, and Marnage
 * turns the current height into a signed percentage of the tide range. The previous and next
 * buttons broadcast ACTION_APPWIDGET_UPDATE with a "key" extra, and onReceive steps the date and
 * sets force before super.onReceive hands the same broadcast to onUpdate. The day, times, heights
 * and directions are static fields shared by the three methods, so they last between broadcasts
 * while the process lives.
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

public class OblelorWidget4x1 extends AppWidgetProvider {
	/**
	 * Per-tide arrays that edition fills from one calcul_oblelor result: the times in hours, the
	 * heights without the mean level, and the direction, where 1 means high water. Marnage reads
	 * them afterwards, so edition must run before it.
	 */
	static double [] tmaree = new double[4];
	static double [] amplimaree = new double[4];
	static double [] sensmaree = new double[4];	
	/**
	 * Index 0 labels the first and second tide rows, and index 1 labels the third and fourth.
	 */
	static int [] coeff = new int[2];
	
	/**
	 * The displayed day is static so that a stepped date survives from one broadcast to the next.
	 * Its starting value of 0 fails the range check in onUpdate, which then replaces it with
	 * today.
	 */
	static int JJWidget= 0;
	static int MMWidget= 0;
	static int YYYYWidget= 0;
	/**
	 * Time of the last update, shown in the title.
	 */
	static int hhWidget= 0;
	static int mnWidget= 0;
	
	/**
	 * Each pair holds a gauge threshold in percent and the bar view that is drawn once the rounded
	 * magnitude reaches it. idw holds the sky view for the same slot, which is shown in place of
	 * the bar.
	 */
	int idb[][] = {{10,R.id.mer1w},{20,R.id.mer2w},{30,R.id.mer3w},{40,R.id.mer4w},{50,R.id.mer5w},
					{60,R.id.mer6w},{70,R.id.mer7w},{80,R.id.mer8w},{90,R.id.mer9w},{100,R.id.mer10w}};
	int idw[] = {R.id.ciel1w,R.id.ciel2w,R.id.ciel3w,R.id.ciel4w,R.id.ciel5w,
			R.id.ciel6w,R.id.ciel7w,R.id.ciel8w,R.id.ciel9w,R.id.ciel10w};
	/**
	 * onReceive sets this flag, and the update it forwards runs on the same object, so the flag
	 * reaches only the onUpdate of that broadcast.
	 */
	boolean force = false;
	/**
	 * Set in onUpdate before edition runs; edition and Marnage pass it on to Routines.
	 */
	String port = "";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget);
		
		// Get current time
		Calendar c= Calendar.getInstance(); 
		hhWidget = c.get(Calendar.HOUR_OF_DAY);   // heure du jour (24 heures)
		mnWidget = c.get(Calendar.MINUTE);        // minutes

		
		// Resets the day to today when the stored date is out of range, or between 00:00 and 02:59
		// on an update that no button triggered. For example, a periodic update at 01:30 brings
		// the widget back to today, but a button press at 01:30 sets force and keeps the stepped
		// day.
		if (JJWidget <1 || JJWidget > 31 || MMWidget <1 || MMWidget>12 || YYYYWidget < 0 || (hhWidget <= 2 && !force)) {
			YYYYWidget = c.get(Calendar.YEAR);
			MMWidget = c.get(Calendar.MONTH)+1;
			JJWidget = c.get(Calendar.DAY_OF_MONTH);
		}
		// Cleared so that only the update forwarded by a button honours the flag.
		force = false;
		
        // Get the widgets managed by this provider
        ComponentName thisWidget = new ComponentName(context,
        		OblelorWidget4x1.class);
        // The loop covers every widget of this provider as listed by the manager, not only
        // appWidgetIds. All of them get the same content, because the day and the tide arrays are
        // static.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
        // Build the widget update
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.oblelor_widget4x1);
            boolean retourappli = Routines.VerifAppli(context);
            // With no current port, or when VerifAppli fails, the widget uses the previously saved
            // port and the date kept in Oblelor.
            if (!Oblelor.port.equals("") && retourappli) {
                port = Oblelor.port;
                remoteViews.setViewVisibility(R.id.lwidget4x1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.lwidget4x1activer, View.GONE);
            } else {
                Routines.ChargeFichiers(context);
                port = Oblelor.ancienport;
                YYYYWidget = Oblelor.YYYY;
                MMWidget = Oblelor.MM;
                JJWidget = Oblelor.JJ;
            }
            // Must come after the port and date above are settled, since edition reads both.
            edition(context,remoteViews);
            
            // Register an onClickListener
            Intent intent = new Intent(context, OblelorWidget4x1.class);

            // Both buttons send the update action to this provider, so AppWidgetProvider.onReceive
            // routes them to onUpdate once the key has been handled.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            intent.putExtra("key", "precedent");
            // Request codes 0 and 1 keep the two broadcasts distinct. Extras don't count when
            // PendingIntents are matched, so with one shared code FLAG_UPDATE_CURRENT would make
            // both buttons carry the last key.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
            		0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.jprecedentw4x1, pendingIntent);

            intent = new Intent(context, OblelorWidget4x1.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            intent.putExtra("key", "suivant");
            pendingIntent = PendingIntent.getBroadcast(context, 
            		1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.jsuivantw4x1, pendingIntent);
            
            // Attach an on-click listener opening the application
            intent = new Intent(context, Oblelor.class);
            // One activity PendingIntent serves all twelve text views of the tide rows, so tapping
            // any row opens Oblelor.
            pendingIntent = PendingIntent.getActivity(context, 
            		0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.m14x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.coef14x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.h14x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.m24x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.coef24x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.h24x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.m34x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.coef34x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.h34x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.m44x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.coef44x1, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.h44x1, pendingIntent);
   
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
         }
	}
    /**
     * Runs for every broadcast sent to this provider. A broadcast without extras, or without a
     * key, throws inside the try and goes straight on to super.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action;
        Bundle extras = intent.getExtras(); 
   	    try { 
   	    	action = extras.getString("key");
 	    	Routines.debug("Widget onReceive action = "+action);
            
   	    	if (action.equals("precedent")) {
   	    		force = true;
   	    	    int retour []= Routines.jdtodate(Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,0,0,0)-1d);
   	    	    YYYYWidget = retour[0];
   	    	    MMWidget = retour[1];
   	    	    JJWidget = retour[2];
   	    	}
   	    	if (action.equals("suivant")) {
   	    		force = true;
   	    	    int retour []= Routines.jdtodate(Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,0,0,0)+1d);
   	    	    YYYYWidget = retour[0];
   	    	    MMWidget = retour[1];
   	    	    JJWidget = retour[2];
   	    	}  	    	
   	    	// The stepped date is copied into Oblelor so that a fallback in onUpdate uses the same
   	    	// day.
   	    	Oblelor.YYYY = YYYYWidget;
   	    	Oblelor.MM = MMWidget;
   	    	Oblelor.JJ = JJWidget;
   	    } catch (Exception e) {} //Nécessaire pour éviter le crash à la première mise en place du Widget
   	       
   	    // Must follow the key handling, because super dispatches the update action to onUpdate,
   	    // which reads the date and force set above.
   	    super.onReceive(context, intent);
    }

	
	/**
	 * Works in order: fetch the tides, write the date and title, write the four rows, then draw
	 * the gauge only when the day is today.
	 */
	private void edition(Context context,RemoteViews remoteViews){
		Routines.debug("Début edition");
		// In this result, indexes 0 to 3 are read as times, 4 to 7 as heights, and 9 onward as
		// directions. A height of 99.99 marks an empty tide slot.
		double[] retour2 = Routines.calcul_oblelor (context,YYYYWidget,MMWidget,JJWidget,0,0,0,port);
		coeff = Routines.coefficient(context,YYYYWidget,MMWidget,JJWidget);
		int i;
		for(i=0;i<tmaree.length;i++) {
			tmaree[i] = retour2[i];
			amplimaree[i] = retour2[i+4];
			sensmaree[i] = retour2[i+9];
		}	
		String w = JJWidget+"/"+MMWidget+"/"+YYYYWidget;
		remoteViews.setTextViewText(R.id.libdatew4x1, w);
		// The hour and minute are not zero-padded, so 9:05 shows as "9 : 5".
		String Titre = port+"   "+hhWidget+" : "+mnWidget;
		remoteViews.setTextViewText(R.id.widget4x1_port, Titre);
		
		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(2);
      
		// The coefficient views are hidden for these two Appli values and shown for any other.
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World")) {
			remoteViews.setViewVisibility(R.id.coef14x1, View.GONE);
			remoteViews.setViewVisibility(R.id.coef24x1, View.GONE);
			remoteViews.setViewVisibility(R.id.coef34x1, View.GONE);
			remoteViews.setViewVisibility(R.id.coef44x1, View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.coef14x1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef24x1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef34x1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coef44x1, View.VISIBLE);
		}


		Resources r = context.getResources();
		w ="";
		// High water is written in cyan, with its coefficient unless the coefficient is 0. Low
		// water is written in red with a blank coefficient, and four extra spaces take the
		// coefficient's place. The height is appended only when Oblelor.hauteur is set, with
		// niveau_moyen added and at most two decimals, so 3.456 becomes "3.46". The other rows
		// repeat this with their own index.
		if (sensmaree[0] == 1) {
			remoteViews.setTextViewText(R.id.m14x1, r.getString(R.string.pm));
			remoteViews.setTextColor(R.id.m14x1,Color.argb(255,102,255,255));
			if (coeff[0] != 0) {
            	remoteViews.setTextViewText(R.id.coef14x1, "     "+String.valueOf(coeff[0]));
            	remoteViews.setTextColor(R.id.coef14x1,Color.argb(255,102,255,255));
			} else {
            	remoteViews.setTextViewText(R.id.coef14x1, "      ");			
			}
			w += "     "+ Routines.formatheure(6,tmaree[0],YYYYWidget,MMWidget,JJWidget);
			if (Oblelor.hauteur ) {  w += "   "+ String.valueOf(f.format(amplimaree[0]+Oblelor.niveau_moyen));}
			remoteViews.setTextViewText(R.id.h14x1,w);
			remoteViews.setTextColor(R.id.h14x1,Color.argb(255,102,255,255));
		} else {
			remoteViews.setTextViewText(R.id.m14x1, r.getString(R.string.bm));
			remoteViews.setTextColor(R.id.m14x1,Color.RED);
			remoteViews.setTextViewText(R.id.coef14x1, "     ");
			w += "    ";
			w += "     "+ Routines.formatheure(6,tmaree[0],YYYYWidget,MMWidget,JJWidget);
			if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[0]+Oblelor.niveau_moyen));}
			remoteViews.setTextViewText(R.id.h14x1,w);
			remoteViews.setTextColor(R.id.h14x1,Color.RED);				
		}
 		w ="";
		if (sensmaree[1] == 1) {
			remoteViews.setTextViewText(R.id.m24x1, r.getString(R.string.pm));
			remoteViews.setTextColor(R.id.m24x1,Color.argb(255,102,255,255));
			if (coeff[0] != 0) {
            	remoteViews.setTextViewText(R.id.coef24x1, "    "+String.valueOf(coeff[0]));
            	remoteViews.setTextColor(R.id.coef24x1,Color.argb(255,102,255,255));
			} else {
            	remoteViews.setTextViewText(R.id.coef24x1, "      ");			
			}
			w += "     "+ Routines.formatheure(6,tmaree[1],YYYYWidget,MMWidget,JJWidget);
			if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[1]+Oblelor.niveau_moyen));}
			remoteViews.setTextViewText(R.id.h24x1,w);
			remoteViews.setTextColor(R.id.h24x1,Color.argb(255,102,255,255));
		} else {
			remoteViews.setTextViewText(R.id.m24x1, r.getString(R.string.bm));
			remoteViews.setTextColor(R.id.m24x1,Color.RED);
			remoteViews.setTextViewText(R.id.coef24x1, "     ");
			w += "    ";
			w += "     "+ Routines.formatheure(6,tmaree[1],YYYYWidget,MMWidget,JJWidget);			
			if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[1]+Oblelor.niveau_moyen));}
			remoteViews.setTextViewText(R.id.h24x1,w);
			remoteViews.setTextColor(R.id.h24x1,Color.RED);					
		}
		w ="";
		// The third and fourth rows are written only when their height slot isn't the 99.99
		// marker, so on a day of three tides the fourth row is left as it was.
		if ((amplimaree[2] != 99.99) ) {
			if (sensmaree[2] == 1) {
				remoteViews.setTextViewText(R.id.m34x1, r.getString(R.string.pm));
				remoteViews.setTextColor(R.id.m34x1,Color.argb(255,102,255,255));
				if (coeff[1] != 0) {
	            	remoteViews.setTextViewText(R.id.coef34x1, "    "+String.valueOf(coeff[1]));
	            	remoteViews.setTextColor(R.id.coef34x1,Color.argb(255,102,255,255));
				} else {
	            	remoteViews.setTextViewText(R.id.coef34x1, "      ");			
				}
				w += "     "+ Routines.formatheure(6,tmaree[2],YYYYWidget,MMWidget,JJWidget);
				if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[2]+Oblelor.niveau_moyen));}
				remoteViews.setTextViewText(R.id.h34x1,w);
				remoteViews.setTextColor(R.id.h34x1,Color.argb(255,102,255,255));				
			} else {
				remoteViews.setTextViewText(R.id.m34x1, r.getString(R.string.bm));
				remoteViews.setTextColor(R.id.m34x1,Color.RED);
				remoteViews.setTextViewText(R.id.coef34x1, "     ");
				w += "    ";
				w += "     "+ Routines.formatheure(6,tmaree[2],YYYYWidget,MMWidget,JJWidget);
				if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[2]+Oblelor.niveau_moyen));}
				remoteViews.setTextViewText(R.id.h34x1,w);
				remoteViews.setTextColor(R.id.h34x1,Color.RED);				
			}
		} 
		
		if ((amplimaree[3] != 99.99) ) {
			w ="";
			if (sensmaree[3] == 1) {
				remoteViews.setTextViewText(R.id.m44x1, r.getString(R.string.pm));
				remoteViews.setTextColor(R.id.m44x1,Color.argb(255,102,255,255));
				if (coeff[1] != 0) {
	            	remoteViews.setTextViewText(R.id.coef44x1, "  "+String.valueOf(coeff[1]));
	            	remoteViews.setTextColor(R.id.coef44x1,Color.argb(255,102,255,255));
				} else {
	            	remoteViews.setTextViewText(R.id.coef44x1, "        ");			
				}
				w += "     "+ Routines.formatheure(6,tmaree[3],YYYYWidget,MMWidget,JJWidget);
				if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[3]+Oblelor.niveau_moyen));}
				remoteViews.setTextViewText(R.id.h44x1,w);
				remoteViews.setTextColor(R.id.h44x1,Color.argb(255,102,255,255));				
			} else {
				remoteViews.setTextViewText(R.id.m44x1, r.getString(R.string.bm));
				remoteViews.setTextColor(R.id.m44x1,Color.RED);
				remoteViews.setTextViewText(R.id.coef44x1, "     ");
				w += "    ";
				w += "     "+ Routines.formatheure(6,tmaree[3],YYYYWidget,MMWidget,JJWidget);
				if (Oblelor.hauteur ) {w += "   "+ String.valueOf(f.format(amplimaree[3]+Oblelor.niveau_moyen));}
				remoteViews.setTextViewText(R.id.h44x1,w);
				remoteViews.setTextColor(R.id.h44x1,Color.RED);				
			}
		}
		
		// Calendar.MONTH counts from zero, hence the +1 in the comparison below.
		Calendar c = Calendar.getInstance();
		int YYYY_jour= c.get(Calendar.YEAR);
		int MM_jour = c.get(Calendar.MONTH);            // Jan =0, Dec = 11
		int JJ_jour = c.get(Calendar.DAY_OF_MONTH);	
		
		Routines.debug("Marnage0 jour "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" pour "+JJ_jour+"/"+(MM_jour+1)+"/"+YYYY_jour );
		
		// The gauge is shown only for today. For any other day this hides vuemareew, shows
		// vuemareewb and returns.
		if (YYYY_jour != YYYYWidget || MM_jour+1 != MMWidget || JJ_jour != JJWidget) {
			remoteViews.setViewVisibility(R.id.vuemareew, View.GONE);
			remoteViews.setViewVisibility(R.id.vuemareewb, View.VISIBLE);
			return;
		} else {						
			int HH_jour = c.get(Calendar.HOUR_OF_DAY);  	// heure du jour (24 heures)
			int MN_jour = c.get(Calendar.MINUTE);
			// Current time in decimal hours, minus the summer or winter offset from Oblelor, which
			// puts it on the same clock as tmaree. For example, 14:30 with an offset of 2 gives t
			// = 12.5.
			double t = HH_jour  + (MN_jour / 60.0);
			remoteViews.setViewVisibility(R.id.vuemareew, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.vuemareewb, View.GONE);
			String hiverete = Routines.hiverete(YYYYWidget,MMWidget,JJWidget);
			double Z;
			if (hiverete.equals("ete")) {
		  		Z = Oblelor.heureete;
		  	} else {
		  		Z = Oblelor.heurehiver;
		  	}	
			int pourcentmarnage = Marnage(context,t-Z);

			// The sign gives the direction: a value of 0 or more gets the up arrow and blue bars,
			// and a negative value gets the down arrow and red bars.
			if  (pourcentmarnage >=0) {
				remoteViews.setImageViewResource(R.id.flechew, R.drawable.flechehaute);
			} else {
				remoteViews.setImageViewResource(R.id.flechew, R.drawable.flechebasser);
			}
			double w1 = pourcentmarnage/10.0;
			// Rounds to the nearest ten to match the ten bars: 37 becomes 40 and -37 becomes -40,
			// but -35 becomes -30 because Math.round rounds halves upward.
			pourcentmarnage = (int)(Math.round(w1) * 10);
			int pourcentmarnagens = pourcentmarnage;
			if  (pourcentmarnage <0) {
				pourcentmarnagens = 0 - pourcentmarnage;
			}
			
			Routines.debug("Marnage1 pourcentmarnage = "+pourcentmarnage);				
			// Bar i is shown, and its sky view hidden, when its threshold is at or below the
			// magnitude. A magnitude of 40 shows four bars and six sky views, 0 shows only sky,
			// and 100 shows every bar.
			for (i=0;i<idb.length;i++) {
				if (idb[i][0] <= pourcentmarnagens) {
					if  (pourcentmarnage >=0) {
						remoteViews.setImageViewResource(idb[i][1],R.drawable.b20);
					} else {
						remoteViews.setImageViewResource(idb[i][1],R.drawable.r20);
					}
				    remoteViews.setViewVisibility(idb[i][1],View.VISIBLE);
				    remoteViews.setViewVisibility(idw[i],View.GONE);
				} else {
					remoteViews.setViewVisibility(idb[i][1],View.GONE);
				    remoteViews.setViewVisibility(idw[i],View.VISIBLE);
				}
			}
		}
		return;
	}
	
	/**
	 * Returns where the height at t stands between the tide before and the tide after, as a signed
	 * percentage. It compares Routines.amplitude at t with the heights of those two tides.
	 */
	private int Marnage (Context context,double t) {
		double tdebut = 0;
		double amplidebut = 0;
		double tfin = 0;
		double amplifin = 0;
		
        double amplitude = Routines.amplitude(t,port)+Oblelor.niveau_moyen;

		// After the last tide (the third on a day of three, whose fourth slot holds 99.99), the
		// end point is the first tide of the next day (result indexes 0 and 4). constituents is
		// called for that day before calcul_oblelor.
		int derniere = (amplimaree[3] == 99.99) ? 2 : 3;
		if  (t > tmaree[derniere] ) {
			tdebut = tmaree[derniere] ;
			amplidebut = amplimaree[derniere] ;
			
			int [] retour2 = Routines.jdtodate(Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,0,0,0)+1);
			int YYretour =  retour2[0];
			int MMretour =  retour2[1];
			int JJretour =  retour2[2];

			Routines.constituents(context,YYretour,MMretour,JJretour,0,0,0,port);				
			double [] retour3 = Routines.calcul_oblelor(context,YYretour,MMretour,JJretour,0,0,0,port);
			tfin = retour3[0];
	        amplifin = retour3[4];
		}  else if (t < tmaree[0]) {
			tfin = tmaree[0] ;
			amplifin = amplimaree[0] ;
			
			int [] retour2 = Routines.jdtodate(Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,0,0,0)-1);
			int YYretour =  retour2[0];
			int MMretour =  retour2[1];
			int JJretour =  retour2[2];
			
			Routines.constituents(context,YYretour,MMretour,JJretour,0,0,0,port);				
			double [] retour3 = Routines.calcul_oblelor(context,YYretour,MMretour,JJretour,0,0,0,port);
			// The previous day's last tide: its fourth, or its third on a day of three.
			int veille = (retour3[7] == 99.99) ? 2 : 3;
			tdebut = retour3[veille];
			amplidebut = retour3[veille+4];	
		}  else if (t >= tmaree[0] && t < tmaree[1]) {
			tdebut = tmaree[0];
			amplidebut = amplimaree[0];
			tfin = tmaree[1] ;
			amplifin = amplimaree[1] ;
		}  else if (t >= tmaree[1] && t < tmaree[2]) {
			tdebut = tmaree[1];
			amplidebut = amplimaree[1];
			tfin = tmaree[2];
			amplifin = amplimaree[2] ;
		}  else if (t >= tmaree[2] && t < tmaree[3]) {
			tdebut = tmaree[2];
			amplidebut = amplimaree[2];
			tfin = tmaree[3] ;
			amplifin = amplimaree[3] ;
		} 
		
		// The heights in the arrays and in calcul_oblelor results exclude the mean level. Adding
		// it here puts them on the same scale as amplitude.
		amplidebut += Oblelor.niveau_moyen;
		amplifin += Oblelor.niveau_moyen;
		
		double marnage  =amplifin - amplidebut;
		int pourcentmarnage ;
		// The magnitude is measured from the lower bound. Rising from 1.0 to 5.0 with 2.0 now
		// gives (2-1)*100/4 = 25. Falling from 5.0 to 1.0 with 2.0 now gives (2-1)*100/(1-5) =
		// -25. So the sign gives the direction, and the magnitude is the height above low water as
		// a percent of the range.
		if  (amplidebut < amplifin) {
			pourcentmarnage = (int)Math.round( ((amplitude - amplidebut)*100.0)/marnage);
		} else {
			pourcentmarnage = (int)Math.round( ((amplitude - amplifin)*100.0)/marnage);
		}
		
		Routines.debug("Marnage"+
				" tdebut = "+ tdebut+
				" tfin = "+ tfin+
                " amplidebut = "+ amplidebut+
				" amplifin = "+ amplifin+
				" amplitude = "+ amplitude+
				" marnage = "+ marnage+
				" pourcentmarnage = "+ pourcentmarnage);

		return pourcentmarnage;
	}

}
