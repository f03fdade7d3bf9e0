/*
 * Builds an Android home-screen widget that shows one day of tide data for a port: the time,
 * height and coefficient of up to four tides, sunrise and sunset, moonrise and moonset, and a
 * moon-phase picture. The shown date and port live in static fields, so they persist between
 * broadcasts in the same process. A tap on the previous or next button sends an update broadcast
 * with a "key" extra, and onReceive moves the date by one day and copies it into Oblelor. The base
 * class then calls onUpdate, which rebuilds the RemoteViews of every widget id through edition and
 * rewires the three tap targets.
 */
package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OblelorWidget4x2 extends AppWidgetProvider {
	/**
	 * Per-tide arrays for up to four tides of the shown day, refilled by edition from the
	 * calcul_oblelor result: times from indices 0-3, heights from 4-7, directions from 9-12; index
	 * 8 is not read.
	 */
	static double[] tmaree = new double[4];
	static double[] amplimaree = new double[4];
	static double[] sensmaree = new double[4];
	/**
	 * The widget's own date and the current time; a day or month of 0 counts as unset and makes
	 * onUpdate fall back to today.
	 */
	static int JJWidget=0,MMWidget=0,YYYYWidget=0,hhWidget=0,mnWidget=0;
	/**
	 * Indexed by month minus one, so MMWidget must be 1-12.
	 */
	int [] lmois = { R.string.pjanvier,R.string.pfevrier,R.string.pmars,R.string.pavril,R.string.pmai,R.string.pjuin,R.string.pjuillet,R.string.paout,R.string.pseptembre,R.string.poctobre,R.string.pnovembre,R.string.pdecembre };
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7; slot 0 is
	 * padding.
	 */
	static int[] JourSemaine = {0,R.string.pdimanche ,R.string.plundi,R.string.pmardi,R.string.pmercredi,R.string.pjeudi,R.string.pvendredi,R.string.psamedi};
	static String port="";
	/**
	 * Set by onReceive when a day button was pressed, so the onUpdate call that follows in the
	 * same broadcast keeps the stepped date even during the early-morning reset window.
	 */
	boolean force=false;
	int dimxecran=0,dimyecran=0;
	/**
	 * Tide range bounds filled at the end of edition; ampli_mini starts at the 99.99 value that
	 * marks a missing tide.
	 */
	double ampli_max=0.0,ampli_mini=99.99,max=0,min=0;
	int echelle=1;
	DecimalFormat f = new DecimalFormat();

	@Override    
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);
		Calendar c = Calendar.getInstance();
		hhWidget = c.get(Calendar.HOUR_OF_DAY);
		mnWidget = c.get(Calendar.MINUTE);
		// The date resets to today when any part is out of range, or when an automatic update runs
		// between 00:00 and 02:59. For example, a widget left on tomorrow's date returns to today
		// at 01:30 unless that update came from a button press.
		if (JJWidget < 1 || JJWidget > 31 || MMWidget < 1 || MMWidget >12 || YYYYWidget < 0 || (hhWidget <= 2 && force == false))
		{ 
			YYYYWidget = c.get(Calendar.YEAR);
			MMWidget = c.get(Calendar.MONTH)+1;
			JJWidget = c.get(Calendar.DAY_OF_MONTH);
		}
		force=false;
		ComponentName thisWidget = new ComponentName(context, OblelorWidget4x2.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget); 
		for(int k: allWidgetIds){
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.oblelor_widget4x2); 
			boolean retourappli=Routines.VerifAppli(context);
			// The live port is used only when Oblelor.port is set and VerifAppli succeeds.
			// Otherwise the saved files are reloaded and the widget takes the saved port and
			// Oblelor's date, which replaces any date chosen above.
			if(!Oblelor.port.equals("") && retourappli)
			{
				port=Oblelor.port;	
				remoteViews.setViewVisibility(R.id.lwidget4x2, View.VISIBLE);
			}
			else
			{	
				Routines.ChargeFichiers(context);
				port=Oblelor.ancienport;
				YYYYWidget=Oblelor.YYYY;
				MMWidget=Oblelor.MM;
				JJWidget=Oblelor.JJ;
			}
			edition(context,remoteViews);
			Intent intent = new Intent(context, OblelorWidget4x2.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			intent.putExtra("key", "precedent");
			// The two button intents differ only in their extras, which PendingIntent matching
			// ignores, so the distinct request codes 0 and 1 keep FLAG_UPDATE_CURRENT from merging
			// them into one intent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.jprecedentw4x2, pendingIntent);
			Intent intent21 = new Intent(context, OblelorWidget4x2.class);
			intent21.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent21.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			intent21.putExtra("key", "suivant");
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent21, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.jsuivantw4x2, pendingIntent2);
			Intent intent41 = new Intent(context, Oblelor.class);
			PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent41, 0);
			// A tap on the main area opens the Oblelor activity without changing the date.
			remoteViews.setOnClickPendingIntent(R.id.l0widget4x2, pendingIntent4);
			// Each id gets its own RemoteViews instance, built from the same shared date and port.
			appWidgetManager.updateAppWidget(k, remoteViews);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {           
		Bundle extras = intent.getExtras();
		try {
			// A broadcast with no extras or no "key" throws here, and the empty catch below
			// swallows it, so the date is unchanged and the update still reaches super.onReceive.
			String action = extras.getString("key");
			Routines.debug("Widget onReceive action = "+action+" jj = "+JJWidget+" mm = "+MMWidget+" YYYY = "+YYYYWidget);	
			if(action.equals("precedent")) {
				force=true;
				// The date becomes a day number at midnight, is moved by one and is converted back
				// to year, month and day; for example 1 March 2024 gives 29 February 2024.
				int[] retour = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,0,0,0) - 1);
				YYYYWidget=retour[0];
				MMWidget=retour[1];
				JJWidget=retour[2];
			}
			if(action.equals("suivant")) {
				force=true;
				int[] retour = Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,0,0,0) + 1);
				YYYYWidget=retour[0];
				MMWidget=retour[1];
				JJWidget=retour[2];
			}	
			// The stepped date is copied into Oblelor so that the app opens on the day the widget
			// shows; edition reads the widget's own date.
			Oblelor.YYYY=YYYYWidget;
			Oblelor.MM=MMWidget;
			Oblelor.JJ=JJWidget;
		}
		
		catch (Exception e) {}  
		// Runs after the date step so that the dispatch to onUpdate for ACTION_APPWIDGET_UPDATE
		// redraws with the new date.
		super.onReceive(context, intent);
	}

	private void edition(Context context, RemoteViews remoteViews)
	{
		Routines.debug("Début edition Widget4x2");	
		// A fixed nominal size; only dimxecran is used, for the column widths below.
		dimxecran=600;dimyecran=100;
		double[] retour = Routines.calcul_oblelor(context,YYYYWidget,MMWidget,JJWidget,0,0,0,port);
		// coeff[0] is shown on the first two rows and coeff[1] on rows three and four.
		int[] coeff= Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
		int i;
		for (i=0;i<tmaree.length;i++)
		{
			tmaree[i]=retour[i];
			amplimaree[i]=retour[i+4];
			sensmaree[i]=retour[i+9];
		}
		Calendar lc = Calendar.getInstance();
		lc.set(Calendar.YEAR,YYYYWidget);
		lc.set(Calendar.MONTH,MMWidget-1);
		lc.set(Calendar.DAY_OF_MONTH,JJWidget);
		// Only the date fields are set; the time of day kept from now does not change the weekday.
		int JJSemaine = lc.get(Calendar.DAY_OF_WEEK);
		String w1=context.getString(JourSemaine[JJSemaine])+" "+JJWidget+" "+context.getString(lmois[MMWidget-1])+" "+YYYYWidget;
		remoteViews.setTextViewText(R.id.libdatew4x2, w1);
		String Titre=" "+port;
		remoteViews.setTextViewText(R.id.widget_port4x2, Titre);
          int Z;
             // Z is the whole-hour offset for summer or winter time on the shown date, as chosen
             // by hiverete.
             String hiverete=Routines.hiverete(YYYYWidget,MMWidget,JJWidget);
             if (hiverete.equals("ete"))
             	Z=(int) Oblelor.heureete;
             else
             	Z=(int) Oblelor.heurehiver;
		int[] retourleverlune = Routines.levercouchersoleil(0,YYYYWidget,MMWidget,JJWidget,Oblelor.latitude, Oblelor.longitude ,Z);
		// For these two ports the sun times are recomputed with one more hour of offset; the same
		// extra hour is applied to the moon times below.
		if (port.equals("Arcachon") || port.equals("Brest"))
			retourleverlune = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget, Oblelor.latitude, Oblelor.longitude, Z+1);
		// Indices 3 and 4 of the result are formatted as the hour and minute.
		String heure=Routines.tradheure(retourleverlune[3],retourleverlune[4]);
		remoteViews.setTextViewText(R.id.leversoleil4x2,heure); 
		retourleverlune = Routines.levercouchersoleil(1,YYYYWidget,MMWidget,JJWidget,Oblelor.latitude, Oblelor.longitude,Z);
		if (port.equals("Arcachon") || port.equals("Brest"))
			retourleverlune = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget, Oblelor.latitude, Oblelor.longitude, Z+1);
		heure=Routines.tradheure(retourleverlune[3],retourleverlune[4]);
		remoteViews.setTextViewText(R.id.couchersoleil4x2,heure);
	    if (hiverete.equals("ete"))
	           	Z=(int) Oblelor.heureete;
	    else
	           	Z=(int) Oblelor.heurehiver;
		if (port.equals("Arcachon") || port.equals("Brest"))
			Z=Z+1;
		// The offset is passed negated here. Zero hour, minute and second in indices 3-5 or 7-9
		// mean no moonrise or moonset that day, and the slot is filled with spaces.
		int[] retourlc=levercoucherlune.Init(Oblelor.latitude,Oblelor.longitude,-Z,YYYYWidget,MMWidget,JJWidget);
		if(retourlc[3] == 0 && retourlc[4] == 0 && retourlc[5] == 0)
			heure = "       ";
		else
			heure=Routines.tradheure(retourlc[3],retourlc[4]);
		remoteViews.setTextViewText(R.id.leverlune4x2,heure);
		if(retourlc[7] == 0 && retourlc[8] == 0 && retourlc[9] == 0)
			heure = "       ";
		else
			heure=Routines.tradheure(retourlc[7],retourlc[8]);
		remoteViews.setTextViewText(R.id.coucherlune4x2,heure); 
		// JJJ is the day number of the shown day at midnight, the reference for every phase
		// comparison below.
		double JJJ = Routines.JourJulien(YYYYWidget, MMWidget , JJWidget,0,0,0);
		int Y = YYYYWidget;
		int M = MMWidget;
		int D1 = JJWidget;
		double prochaineNL,JJ,JJNL,JJPQ,JJPL,JJDQ;
		double[] retourlune=Routines.callune(1,D1,M,Y);
		JJ = retourlune[0];
		Routines.debug("Nouvelle lune0 JJ = "+JJ+" JJJ = "+JJJ);
		double wJJJ=JJJ;
		// prochaineNL keeps the last new moon found after the shown day, so once the loop ends it
		// holds the next new moon while JJ holds one on or before the day.
		prochaineNL=JJ;
		// Step back 15 days at a time until the new moon falls on or before the displayed day
		while (JJ > JJJ)
		{
			int[] retour1;
			prochaineNL=JJ;
			Routines.debug("Nouvelle lune JJ = "+JJ+" JJJ = "+JJJ);
			wJJJ = wJJJ-15;
			retour1=Routines.jdtodate(wJJJ);
			Y= retour1[0];
			M= retour1[1];
			D1= retour1[2];
			retourlune=Routines.callune(1,D1,M,Y);
			JJ = retourlune[0];
			int[] w=Routines.jdtodate(JJ);
			String he=Routines.hiverete(w[0],w[1],w[2]);
			if(he.equals("ete"))
				JJ+=Oblelor.heureete/24;
			else
				JJ+=Oblelor.heurehiver/24;
		}
		// Unlike the results found inside the loop, a first new moon already on or before JJJ gets
		// no local-hour shift.
		JJNL=JJ;
		Routines.debug("Affich "+JJ);	
		// The quarter lookups reuse the D1, M and Y of the last new-moon lookup, and each result
		// is shifted by the local hour offset.
		retourlune=Routines.callune(2,D1,M,Y);
		JJ = retourlune[0];
		int[] w=Routines.jdtodate(JJ);
		String he=Routines.hiverete(w[0],w[1],w[2]);
		if(he.equals("ete"))
			JJ+=Oblelor.heureete/24;
		else
			JJ+=Oblelor.heurehiver/24;
		JJPQ=JJ;
		retourlune=Routines.callune(3,D1,M,Y);
		JJ = retourlune[0];
		w=Routines.jdtodate(JJ);
		he=Routines.hiverete(w[0],w[1],w[2]);
		if(he.equals("ete"))
			JJ+=Oblelor.heureete/24;
		else
			JJ+=Oblelor.heurehiver/24;
		JJPL=JJ;
		retourlune=Routines.callune(4,D1,M,Y);
		JJ = retourlune[0];
		w=Routines.jdtodate(JJ);
		he=Routines.hiverete(w[0],w[1],w[2]);
		if(he.equals("ete"))
			JJ+=Oblelor.heureete/24;
		else
			JJ+=Oblelor.heurehiver/24;
		JJDQ=JJ;
		String PhaseLune="";
		// The phase range is chosen by which pair of consecutive events brackets midnight of the
		// shown day; anything past the last quarter falls to "DQ".
		if (JJNL <= JJJ && JJPQ > JJJ)
			PhaseLune = "NL";
		else if (JJPQ <= JJJ && JJPL > JJJ)
			PhaseLune = "PQ";
		else if (JJPL <= JJJ && JJDQ > JJJ)
			PhaseLune = "PL";
		else	
			PhaseLune = "DQ";
		double fractlune = Routines.fractionlune(YYYYWidget, MMWidget, JJWidget);
		String Phase="";
		int[] retourJJJ = Routines.jdtodate(JJJ);
		int[] retourNL = Routines.jdtodate(JJNL);
		int[] retourPQ = Routines.jdtodate(JJPQ);
		int[] retourPL = Routines.jdtodate(JJPL);
		int[] retourDQ = Routines.jdtodate(JJDQ);
		int[] retourprochaineNL = Routines.jdtodate(prochaineNL);
		// Phase is set only when a phase event falls on the shown calendar date, including the
		// next new moon. Later checks override earlier ones, and Phase stays empty on other days.
		if((retourJJJ[0] == retourNL[0] && retourJJJ[1] == retourNL[1] && retourJJJ[2] == retourNL[2]) || 
				(retourJJJ[0] == retourprochaineNL[0] && retourJJJ[1] == retourprochaineNL[1] && retourJJJ[2] == retourprochaineNL[2]) )
			Phase="NL";
		if(retourJJJ[0] == retourPQ[0] && retourJJJ[1] == retourPQ[1] && retourJJJ[2] == retourPQ[2])
			Phase="PQ";
		if(retourJJJ[0] == retourPL[0] && retourJJJ[1] == retourPL[1] && retourJJJ[2] == retourPL[2])
			Phase="PL";
		if(retourJJJ[0] == retourDQ[0] && retourJJJ[1] == retourDQ[1] && retourJJJ[2] == retourDQ[2])
			Phase="DQ";
		Routines.debug("Lune JJJ = "+JJJ+" phaseLune = "+PhaseLune+" JJNL = "+JJNL+" JJPQ = "+JJPQ+" JJPL = "+JJPL+" JJDQ = "+JJDQ+" prochaineNL = "+prochaineNL+" Phase = "+Phase);
		ImageView imagelune = new ImageView(context);
		// The ImageView is a throwaway passed to the drawing routine; the widget gets only the
		// returned bitmap.
		Bitmap bitmap=Routines.dessinfractluneBitmap(context,imagelune,fractlune,PhaseLune,Phase);
		remoteViews.setImageViewBitmap(R.id.imagelune4x2, bitmap);
		// Column weights for time, coefficient, direction and height; the coefficient column has
		// width only in the Oblelor app.
		int coeff1=9;
		int coeff2=0;
		if (Oblelor.Appli.equals("Oblelor"))
			coeff2=6;
		int coeff3=7;
		int coeff4=9;
		int coeftot=coeff1+coeff2+coeff3+coeff4;
		if(Oblelor.hauteur == false)
			coeftot= coeff1+coeff2+coeff3;
		Routines.debug("Largeur oblelor = "+(dimxecran*2/3*coeff1/coeftot));
		// The width is computed left to right in integers: 600*2/3 = 400. With all four columns
		// the total is 31, giving 400*9/31 = 116. Without the height column the total is 22,
		// giving 163.
		remoteViews.setInt(R.id.t1l04x2, "setWidth",dimxecran*2/3*coeff1/coeftot);
		remoteViews.setInt(R.id.t2l04x2, "setWidth",dimxecran*2/3*coeff2/coeftot);
		remoteViews.setInt(R.id.t3l04x2, "setWidth",dimxecran*2/3*coeff3/coeftot);
		remoteViews.setInt(R.id.t4l04x2, "setWidth",dimxecran*2/3*coeff4/coeftot);
		if(Oblelor.Appli.equals("Oblelor"))
			remoteViews.setViewVisibility(R.id.coeffl14x2, View.VISIBLE);
		else
			remoteViews.setViewVisibility(R.id.coeffl14x2, View.GONE);
		if(Oblelor.Appli.equals("Oblelor"))
			remoteViews.setViewVisibility(R.id.coeffl24x2, View.VISIBLE);
		else
			remoteViews.setViewVisibility(R.id.coeffl24x2, View.GONE);
		if(Oblelor.Appli.equals("Oblelor"))
			remoteViews.setViewVisibility(R.id.coeffl34x2, View.VISIBLE);
		else
			remoteViews.setViewVisibility(R.id.coeffl34x2, View.GONE);
		String coeffl44x2="";
		if(Oblelor.Appli.equals("Oblelor"))
			remoteViews.setViewVisibility(R.id.coeffl44x2, View.VISIBLE);
		else
			remoteViews.setViewVisibility(R.id.coeffl44x2, View.GONE);
		if(Oblelor.hauteur == false)
			remoteViews.setViewVisibility(R.id.colhauteur4x2, View.GONE);
		else
			remoteViews.setViewVisibility(R.id.colhauteur4x2, View.VISIBLE);
		DecimalFormat f=new DecimalFormat();
		f.setMaximumFractionDigits(2);
		int pmm,bmd;
		// An English locale uses the _en variants of the two direction icons.
		String langue = context.getResources().getConfiguration().locale.getLanguage();
		if (langue.equals("en"))
		{
			pmm=R.drawable.pmm_en;
			bmd=R.drawable.bmd_en;
		}
		else
		{
			pmm=R.drawable.pmm;
			bmd=R.drawable.bmd;
		}
		remoteViews.setTextViewText(R.id.heurel14x2,Routines.formatheure(6, tmaree[0],YYYYWidget,MMWidget,JJWidget));
		// The shown height is the tide value plus the mean level.
		remoteViews.setTextViewText(R.id.hauteurl14x2,Routines.Affichmesure(amplimaree[0]+Oblelor.niveau_moyen,0,2,true));
		String coeffl14x2;
		// A direction value of 1 selects the pmm icon, blue text and the day's coefficient. Any
		// other value selects bmd, red text and a blank coefficient, and a coefficient of 0 also
		// shows blank.
		if (sensmaree[0] == 1 )
		{
			remoteViews.setImageViewResource(R.id.iml14x2, pmm);
			if(coeff[0] != 0)
				coeffl14x2=String.valueOf(coeff[0]);
			else
				coeffl14x2=" ";
			remoteViews.setTextColor(R.id.heurel14x2, Color.BLUE);
			remoteViews.setTextColor(R.id.hauteurl14x2, Color.BLUE);
		}
		else
		{
			remoteViews.setImageViewResource(R.id.iml14x2, bmd);
			coeffl14x2=" ";
			remoteViews.setTextColor(R.id.heurel14x2, Color.RED);
			remoteViews.setTextColor(R.id.hauteurl14x2, Color.RED);
		}
		remoteViews.setTextViewText(R.id.coeffl14x2, coeffl44x2);
		remoteViews.setTextColor(R.id.coeffl14x2, Color.BLUE);
		remoteViews.setTextViewText(R.id.heurel24x2,Routines.formatheure(6, tmaree[1],YYYYWidget,MMWidget,JJWidget));
		remoteViews.setTextViewText(R.id.hauteurl24x2,Routines.Affichmesure(amplimaree[1]+Oblelor.niveau_moyen,0,2,true));
		String coeffl24x2;
		if (sensmaree[1] == 1 )
		{
			remoteViews.setImageViewResource(R.id.iml24x2, pmm);
			if(coeff[0] != 0)
				coeffl24x2=String.valueOf(coeff[0]);
			else
				coeffl24x2=" ";
			remoteViews.setTextColor(R.id.heurel24x2, Color.BLUE);
			remoteViews.setTextColor(R.id.hauteurl24x2, Color.BLUE);
		}
		else
		{
			remoteViews.setImageViewResource(R.id.iml24x2, bmd);
			coeffl24x2=" ";
			remoteViews.setTextColor(R.id.heurel24x2, Color.RED);
			remoteViews.setTextColor(R.id.hauteurl24x2, Color.RED);
		}
		remoteViews.setTextViewText(R.id.coeffl24x2, coeffl24x2);
		remoteViews.setTextColor(R.id.coeffl24x2, Color.BLUE);
		// A height of 99.99 marks a missing third tide, and the whole row is hidden.
		if(amplimaree[2] == 99.99)
		{
			remoteViews.setViewVisibility(R.id.iml34x2,View.GONE);
			remoteViews.setViewVisibility(R.id.coeffl34x2, View.GONE);
			remoteViews.setViewVisibility(R.id.heurel34x2, View.GONE);
			remoteViews.setViewVisibility(R.id.hauteurl34x2, View.GONE);
		}
		else
		{
			remoteViews.setViewVisibility(R.id.iml34x2,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coeffl34x2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.heurel34x2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hauteurl34x2, View.VISIBLE);
			remoteViews.setTextViewText(R.id.heurel34x2,Routines.formatheure(6, tmaree[2],YYYYWidget,MMWidget,JJWidget));
			remoteViews.setTextViewText(R.id.hauteurl34x2,Routines.Affichmesure(amplimaree[2]+Oblelor.niveau_moyen,0,2,true));
			String coeffl34x2;
			if (sensmaree[2] == 1 )
			{
				remoteViews.setImageViewResource(R.id.iml34x2, pmm);
				if(coeff[1] != 0)
					coeffl34x2=String.valueOf(coeff[1]);
				else
					coeffl34x2=" ";
				remoteViews.setTextColor(R.id.heurel34x2, Color.BLUE);
				remoteViews.setTextColor(R.id.hauteurl34x2, Color.BLUE);
			}
			else
			{
				remoteViews.setImageViewResource(R.id.iml34x2, bmd);
				coeffl34x2=" ";
				remoteViews.setTextColor(R.id.heurel34x2, Color.RED);
				remoteViews.setTextColor(R.id.hauteurl34x2, Color.RED);
			}
			remoteViews.setTextViewText(R.id.coeffl34x2, coeffl34x2);
			remoteViews.setTextColor(R.id.coeffl34x2, Color.BLUE);
		}
		// The fourth row is kept visible with a blank image and blank texts when it is empty, so
		// the widget height stays the same.
		if (amplimaree[3] == 99.99)
		{
			remoteViews.setViewVisibility(R.id.iml44x2,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coeffl44x2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.heurel44x2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hauteurl44x2, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.iml44x2, R.drawable.blanc);
			remoteViews.setTextViewText(R.id.heurel44x2, " ");
			remoteViews.setTextViewText(R.id.hauteurl44x2, " ");
			remoteViews.setTextViewText(R.id.coeffl44x2, " ");
		}
		else
		{
			remoteViews.setViewVisibility(R.id.iml44x2,View.VISIBLE);
			remoteViews.setViewVisibility(R.id.coeffl44x2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.heurel44x2, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.hauteurl44x2, View.VISIBLE);
			remoteViews.setTextViewText(R.id.heurel44x2,Routines.formatheure(6, tmaree[3],YYYYWidget,MMWidget,JJWidget));
			remoteViews.setTextViewText(R.id.hauteurl44x2,Routines.Affichmesure(amplimaree[3]+Oblelor.niveau_moyen,0,2,true));
			String coeffl44x21;
			if (sensmaree[3] == 1 )
			{
				remoteViews.setImageViewResource(R.id.iml44x2, pmm);
				if(coeff[1] != 0)
					coeffl44x21=String.valueOf(coeff[1]);
				else
					coeffl44x21=" ";
				remoteViews.setTextColor(R.id.heurel44x2, Color.BLUE);
				remoteViews.setTextColor(R.id.hauteurl44x2, Color.BLUE);
			}
			else
			{
				remoteViews.setImageViewResource(R.id.iml44x2, bmd);
				coeffl44x21=" ";
				remoteViews.setTextColor(R.id.heurel44x2, Color.RED);
				remoteViews.setTextColor(R.id.hauteurl44x2, Color.RED);
			}
			remoteViews.setTextViewText(R.id.coeffl44x2, coeffl44x21);
			remoteViews.setTextColor(R.id.coeffl44x2, Color.BLUE);
		}
		// Row one's coefficient text is written last, after the other rows are filled.
		remoteViews.setTextViewText(R.id.coeffl14x2, coeffl14x2);
		double wampli_max,wampli_mini;
		// For these two apps the range runs over the valid heights plus the mean level, widened by
		// half a unit and rounded. For example, heights of 0.4 to 3.7 give a max of round(4.2) = 4
		// and a min of round(-0.1) = 0. With no valid height the values become 1 and 99.
		if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World"))
		{
			ampli_max=0.0;
			ampli_mini=99.99;
			for  (i=0; i<4;i++)
			{
				if(amplimaree[i] != 0.0 && amplimaree[i] != 99.99)
				{
					double amplitude=amplimaree[i]+Oblelor.niveau_moyen;
					if(amplitude > ampli_max)
						ampli_max=amplitude;
					if(amplitude < ampli_mini)
						ampli_mini=amplitude;
				}	
			}
			wampli_max=ampli_max;
			wampli_mini=ampli_mini;
			ampli_max=Math.round(ampli_max+0.5);
			ampli_mini=Math.round(ampli_mini-0.5);
			echelle = 1;
		}
		else
		{
			ampli_mini=0.0;
			// Other apps use a fixed range from 0 to twice the mean level rounded up; a mean level
			// of 2.3 gives 5.0.
			ampli_max=Math.ceil(Oblelor.niveau_moyen*2);
			wampli_max=ampli_max;
			wampli_mini=ampli_mini;
			echelle = 1;
		}	
		// max and min are the plain rounded bounds, without the half-unit widening applied above.
		max=(int) Math.round(wampli_max);
		min = (int) Math.round(wampli_mini);
		Routines.debug("edition  ampli_max = "+ampli_max+" ampli_mini = "+ampli_mini+" max = "+max+" min = "+min+" wampli_max = "+wampli_max+" wampli_mini = "+wampli_mini+" echelle = "+echelle);
		Routines.debug("Fin edition jj = "+JJWidget+" mm = "+MMWidget+" YYYY = "+YYYYWidget);
	}

}
