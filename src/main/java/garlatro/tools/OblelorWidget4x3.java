/*
 * Draws a home-screen widget with one day's tide curve for a port, and lets the user step that day
 * back or forward. A tap on an arrow sends an update broadcast tagged "precedent" or "suivant".
 * onReceive moves the static day by one through Julian day numbers and copies it into Oblelor,
 * then the superclass dispatch reaches onUpdate. onUpdate takes the port and date either from
 * Oblelor or from reloaded files, calls edition once per widget, and re-wires the tap handlers.
 * edition draws the curve, daylight shading, grids, tide times, threshold crossings and
 * coefficient onto a 1390 by 960 bitmap; rechtypemaree reads the tide arrays that edition filled.
 */
package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OblelorWidget4x3 extends AppWidgetProvider {
	
	/**
	 * Four tide events for the shown day, filled by edition from calcul_oblelor (times, heights,
	 * direction flags) and read back by rechtypemaree; static, like the date fields, so they
	 * outlive any one provider object.
	 */
	static double[] tmaree = new double[4];
	static double[] amplimaree = new double[4];
	static double[] sensmaree = new double[4];
	static int []coeff = new int[2];
	/**
	 * The shown day; static so a date picked with the arrows is still there on the next broadcast.
	 * Zero means unset, which makes onUpdate fall back to today.
	 */
	static int JJWidget = 0;
	static int MMWidget = 0;
	static int YYYYWidget = 0;
	static int hhWidget = 0;
	static int mnWidget = 0;

	/**
	 * Indexed by MMWidget-1, so MMWidget must be 1..12 when edition runs.
	 */
	int[] lmois = {R.string.pjanvier,R.string.pfevrier,R.string.pmars,R.string.pavril,R.string.pmai,R.string.pjuin,R.string.pjuillet,R.string.paout,R.string.pseptembre,R.string.poctobre,R.string.pnovembre,R.string.pdecembre};
	/**
	 * Set by onReceive on an arrow tap and cleared by onUpdate after one use, so a stepped date
	 * escapes the early-morning reset.
	 */
	boolean force = false;

	Path wallpath = new Path();

	int dimxecran = 0; 
	int dimyecran = 0;
	
	/**
	 * Vertical scale bounds in metres, recomputed by edition; the curve and grid map ampli_mini to
	 * the bottom margin and ampli_max to the top one.
	 */
	double ampli_max = 0.0;
	double ampli_mini = 99.99;
	/**
	 * Rounded extremes before the outward widening, used for the threshold line and tide label
	 * heights.
	 */
	double max = 0.0;
	double min = 0.0;
	int echelle = 1;
	
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	DecimalFormat f = new DecimalFormat();
	
	double heureleversoleil = 0.0;
	double heurecouchersoleil = 0.0;
	
	/**
	 * Index 0 is a placeholder because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7.
	 */
	static int[] JourSemaine = {0,R.string.pdimanche,R.string.plundi,R.string.pmardi,R.string.pmercredi,R.string.pjeudi,R.string.pvendredi,R.string.psamedi};
	static String port ="";

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);
		
		Calendar c = Calendar.getInstance();
		
		hhWidget = c.get(Calendar.HOUR_OF_DAY);
		mnWidget = c.get(Calendar.MINUTE);
		
		// Because && binds tighter than ||, this resets to today when the stored date is out of
		// range, or when the hour is 2 or earlier and no arrow tap set force. A stepped date
		// survives the tap's update, but an automatic update in the small hours brings the widget
		// back to the current day.
		if (JJWidget < 1 || JJWidget >31 || MMWidget <1 || MMWidget > 12 || YYYYWidget < 0 || hhWidget <= 2 && force == false) {
			YYYYWidget = c.get(Calendar.YEAR);
			MMWidget = c.get(Calendar.MONTH)+1;
			JJWidget = c.get(Calendar.DAY_OF_MONTH);
		}
		force = false;

		// Redraws every instance of this provider, not only the ids passed in.
		ComponentName thisWidget = new ComponentName(context, OblelorWidget4x3.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.oblelor_widget4x3);	

			// With a loaded port and VerifAppli true, the port comes from the running app;
			// otherwise the saved files are reloaded, and the previous port and Oblelor's date
			// replace the widget's date.
			boolean retourappli = Routines.VerifAppli(context);
			if (!Oblelor.port.equals("") && retourappli == true) {
				port = Oblelor.port;
				remoteViews.setViewVisibility(R.id.lwidget4x3, View.VISIBLE); 	
			} else {
				Routines.ChargeFichiers(context);
				port = Oblelor.ancienport;
				YYYYWidget = Oblelor.YYYY;
				MMWidget = Oblelor.MM;
				JJWidget = Oblelor.JJ;
			}
			edition(context,remoteViews);
			
			Intent intent=new Intent(context,OblelorWidget4x3.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			intent.putExtra("key", "precedent");
			// Request codes 0 and 1 keep the two broadcasts apart: intents that differ only in
			// extras map to one PendingIntent, and FLAG_UPDATE_CURRENT would then give both
			// buttons the last key.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.jprecedentw4x3, pendingIntent);

			Intent intent21=new Intent(context,OblelorWidget4x3.class);
			intent21.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent21.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			intent21.putExtra("key", "suivant");
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent21, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.jsuivantw4x3, pendingIntent2);
			
			// Tapping the widget body opens the Oblelor activity.
			Intent intent41 = new Intent(context,Oblelor.class);
			PendingIntent pendingIntent4 = PendingIntent.getActivity(context,0,intent41,0);
			remoteViews.setOnClickPendingIntent(R.id.lview4x3, pendingIntent4);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
	/**
	 * Handles arrow taps before the normal dispatch. With no extras, or no "key" string as in
	 * periodic updates, the null access throws and is swallowed, which also skips the copy to
	 * Oblelor; super.onReceive still runs and calls onUpdate on this object with force already
	 * set.
	 */
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		try {
			String action = extras.getString("key");
			
			Routines.debug("Widget onReceive action = "+action);
			if (action.equals("precedent")){
				force = true;
				// Stepping through the Julian day handles month and year ends, so one day back
				// from the first of a month lands on the previous month's last day.
				double id = Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,0,0,0);
				id = id-1;
				int[] retour = Routines.jdtodate(id);
				YYYYWidget = retour[0];
				MMWidget = retour[1];
				JJWidget = retour[2];
			}
			if (action.equals("suivant")){
				force = true;
				double id = Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,0,0,0);
				id = id+1;
				int[] retour = Routines.jdtodate(id);
				YYYYWidget = retour[0];
				MMWidget = retour[1];
				JJWidget = retour[2];
			}
			// Copy the chosen date into Oblelor so the app and a later reload show the same day.
			Oblelor.YYYY = YYYYWidget;
			Oblelor.MM= MMWidget;
			Oblelor.JJ = JJWidget;
		} catch (Exception e) {
			;
		}
		super.onReceive(context, intent);	
	}

	private void edition(Context context,RemoteViews remoteViews) {
	Routines.debug("Début edition Widget4x3");	
		// Every position below assumes these sizes with a 10 px margin, so the curve spans x
		// 10..1380 and y 10..950.
		int width = 1390; 
		int height = 960;
		dimxecran = width;
		dimyecran = height;
		int hmax = height;
		
		double [] retour2 = Routines.calcul_oblelor(context,YYYYWidget,MMWidget,JJWidget,0,0,0,port);
		coeff = Routines.coefficient(context,YYYYWidget,MMWidget,JJWidget);
	
		// calcul_oblelor packs times at 0..3, heights at 4..7 and direction flags at 9..12; index
		// 8 is not read here.
		for (int i = 0;i < tmaree.length;i++) {
			tmaree[i] = retour2[i];
			amplimaree[i] = retour2[i+4];
			sensmaree[i] = retour2[i+9];
		}
		Calendar lc = Calendar.getInstance();
		lc.set(Calendar.YEAR, YYYYWidget);
		lc.set(Calendar.MONTH, MMWidget-1);
		lc.set(Calendar.DATE, JJWidget);
		
		int JJSemaine = lc.get(Calendar.DAY_OF_WEEK);
		
		Resources r = context.getResources();
		
		String w1 = r.getString(JourSemaine[JJSemaine])+" "+JJWidget+" "+r.getString(lmois[MMWidget-1])+" "+YYYYWidget;
		remoteViews.setTextViewText(R.id.libdatew4x3,w1);
		
		String Titre = " "+port;	
		remoteViews.setTextViewText(R.id.widget_port4x3, Titre);	
		
		double wampli_max = 0.0;
		double wampli_mini = 0.0;
		
		// For TideUS and World the scale spans the real extremes. Heights equal to 0.0 or 99.99
		// are skipped, the mean level is added, and the range is widened to whole metres; e.g.
		// highest 3.2 becomes round(3.7) = 4 and lowest 0.4 becomes round(-0.1) = 0.
		if (Oblelor.Appli.equals("TideUS") ||Oblelor.Appli.equals("World")) {
			ampli_max = 0.0;
			ampli_mini = 99.99;
			for (int i=0;i < 4;i++) {
				if (amplimaree[i] != 0.0 && amplimaree[i] != 99.99) {
					double amplitude = amplimaree[i];
					amplitude += Oblelor.niveau_moyen;
					if (amplitude > ampli_max) ampli_max = amplitude;
					if (amplitude < ampli_mini) ampli_mini = amplitude;
				}
			}
			wampli_max = ampli_max;
			wampli_mini = ampli_mini;
			ampli_max = Math.round(ampli_max+0.5);
			ampli_mini = Math.round(ampli_mini-0.5);
			echelle = 1;
		} else {
			// Other apps scale from 0 to twice the mean level rounded up, e.g. a mean of 4.3 gives
			// 9.
			ampli_max = Math.ceil(Oblelor.niveau_moyen*2.0);
			ampli_mini = 0.0;
			wampli_max = ampli_max;
			wampli_mini = ampli_mini;
			echelle = 1;
		} 
		max = (int) Math.round(wampli_max);
		min = (int) Math.round(wampli_mini);
		Routines.debug("edition ampli_max = "+ampli_max+" ampli_mini = "+ampli_mini+" echelle = "+echelle);
	
		Bitmap bitmap = Bitmap.createBitmap(width	,	height	, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		int x = 0;
		int y = 0;
		int xprec = 0;
		int yprec = 0;
		int x1 = 0;
		int dwmax = 0;
		int dwmin = 0;

		c.drawPath(wallpath,mPaint);
		
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		// The background size comes from Oblelor's screen fields, not from this bitmap's width and
		// height.
		c.drawRect(0, 0, Oblelor.largeurecran, Oblelor.hmax, mPaint ); 
		
		// offset of the curve in half-hours
		String retour1 = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
		// E.g. a two-hour offset gives x1 = 4.
		if (retour1.equals("ete"))  x1 = (int) (Oblelor.heureete*2.0);
		else x1 = (int) (Oblelor.heurehiver*2.0);
		int i =0;

		Routines.debug("CalculJour max = "+max+" ampli_max = "+ampli_max+" min = "+min+" ampli_mini = "+ampli_mini+" echelle = "+echelle);
		
		String hiverete = Routines.hiverete(YYYYWidget,MMWidget,JJWidget);		
		int Z = 0;
		// Z is the whole-hour offset passed to the sun calculation; Arcachon and Brest get one
		// hour more.
		if (hiverete.equals("ete")) Z = (int) Oblelor.heureete;
		else Z = (int) Oblelor.heurehiver;
		
		int[] retour3 = Routines.levercouchersoleil(0,YYYYWidget,MMWidget,JJWidget,Oblelor.latitude,Oblelor.longitude,Z);
		if (port.equals("Arcachon") || port.equals("Brest")) retour3 = Routines.levercouchersoleil(0,YYYYWidget,MMWidget,JJWidget,Oblelor.latitude,Oblelor.longitude,Z+1);
		// levercouchersoleil returns the hour at index 3 and the minute at index 4; the call with
		// 0 feeds the sunrise field and the call with 1 feeds the sunset field, both as decimal
		// hours.
		heureleversoleil = retour3[3];
		heureleversoleil += retour3[4]/60.0;
		
		retour3 = Routines.levercouchersoleil(1,YYYYWidget,MMWidget,JJWidget,Oblelor.latitude,Oblelor.longitude,Z);
		if (port.equals("Arcachon") || port.equals("Brest")) retour3 = Routines.levercouchersoleil(1,YYYYWidget,MMWidget,JJWidget,Oblelor.latitude,Oblelor.longitude,Z+1);
		heurecouchersoleil = retour3[3];
		heurecouchersoleil += retour3[4]/60.0;
		
		// shade the hours before sunrise and after sunset
		mPaint.setColor(0x550000FF);
		// Hour h maps to x = 10 + 1370*h/24, e.g. 6.5 gives 381; the shading covers y 10 to 940.
		int xleversoleil= (int) (10+(dimxecran-20)*heureleversoleil/24.0);
		c.drawRect(10,10,xleversoleil,940, mPaint);
		int xcouchersoleil= (int) (10+(dimxecran-20)*heurecouchersoleil/24.0);
		c.drawRect(xcouchersoleil,10,dimxecran-10,940, mPaint);
		// 49 samples, one per half-hour. x reduces to 10 + 1370*(i/2)/24, so sample i always lands
		// at local hour i/2. t shifts back by the offset to the time Routines.amplitude expects,
		// e.g. x1 = 4 makes i = 0 read t = -2.
		for(i =0;i<=48;i++){

			double t = (i-x1)/2.0;
			double amplitude = Routines.amplitude(t,port);
			amplitude = amplitude + Oblelor.niveau_moyen;
		
			x = (int) (10.0+(dimxecran-20.0)*(x1/2.0+t)/24.0);
			// Heights are scaled from ampli_mini to ampli_max, as the grid lines are.
			y = (int) (hmax-10.0-(hmax-20.0)*((amplitude-ampli_mini)/(ampli_max-ampli_mini)/echelle));
			Routines.debug("onDraw amplitude = "+amplitude+" x = "+x+" y = "+y);
			// From the second sample on, each step draws a green segment and fills the strip under
			// it down to y 950, with +2 keeping the fill just below the line. With ampli_mini 0
			// and ampli_max 4, a height of 2 sits at y = 950 - 940*0.5 = 480.
			if (i != 0) {
				mPaint.setColor(Color.GREEN);	
				mPaint.setStrokeWidth(5.0f);
				c.drawLine(xprec,yprec,x,y, mPaint);
				mPaint.setColor(0xCC0000FF);
				mPaint.setStyle(Paint.Style.FILL);
				wallpath.reset();
				wallpath.moveTo(xprec,950);
				wallpath.lineTo(xprec,yprec+2);
				wallpath.lineTo(x,y+2);
				wallpath.lineTo(x,950);
				wallpath.lineTo(xprec,950);		
				c.drawPath(wallpath,mPaint);
			}	
			xprec = x;	
			yprec = y;
		}				
		
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1.0f);
		int Imax = 0;
		int Imin = 0;
		// The grid counts whole units of the chosen height unit: metres directly, or feet
		// converted from the metre bounds.
		if (Oblelor.unitehauteur.equals("metres")) {
			dwmax = (int) ampli_max;
			dwmin = (int) ampli_mini;	
		}  else {
			dwmax = (int) Routines.convertmetrefeet(ampli_max,0.0);
			dwmin = (int) Routines.convertmetrefeet(ampli_mini,0.0);	
		}
		Imax = (int) dwmax;
		Imin = (int) dwmin;
			
		// One horizontal line per whole unit from Imin to Imax inclusive, thicker at level zero.
		// Labels go on even values and on 1, never on 0, e.g. 0..5 labels 1, 2 and 4.
		for (int I = Imin-0;I<Imax+1;I++) {	

			double W = 0.0;
			if (Oblelor.unitehauteur.equals("metres")) W = I;
			else W = Routines.convertmetrefeet(99.9, I);
			
			// Grid lines use the curve's min..max scale and margins.
			y = (int) (hmax-10.0-(hmax-20.0)*(W-ampli_mini)/(ampli_max-ampli_mini)/echelle);
			if (W == 0.0) mPaint.setStrokeWidth(3.0f);
			else  mPaint.setStrokeWidth(1.0f);
			mPaint.setColor(Color.BLACK);
			c.drawLine(10,y,dimxecran-10,y, mPaint);
			
			mPaint.setTextSize(25);
			mPaint.setColor(Color.WHITE);
			if ((I%2 == 0 || I == 1) && I != 0) {
				c.drawText(Routines.Affichmesure(0.0, I,2,true), 15, y,mPaint);
			}
		}	
		mPaint.setStrokeWidth(1.0f);
		mPaint.setTextSize(25);
		x= 10;
		// 25 vertical lines for hours 0..24, labelled every two hours. moins shifts each label
		// left to center it: 0 is pushed right, 24 is kept inside the edge, and two-digit hours
		// move further.
		for (i=0;i < 25;i++){
			mPaint.setColor(Color.BLACK);
		
			c.drawLine(x,10.0f,x,940, mPaint);
			if (i%2 ==0) {
				int moins = 8;
				if (i == 0) moins = -6;
				else if (i == 24) moins = 22;
				else if ( i >= 10) moins = 12;
				int h = i;
				String w = "";
				// The English format turns 0 into 12 AM, keeps 12 as 12 PM and maps 13..23 to
				// 1..11 PM; the suffix follows in smaller type after one or two digits.
				if (Oblelor.formatheures.equals("anglais")) {
					w = "AM";
					if (h > 11) {
						if (h == 12) {
							;
						} else {
							 h = h -12;		
						}
						w = " PM";			
					} else {
						if (h == 0) h = 12;		
					}		
				}
				mPaint.setColor(Color.WHITE);
				mPaint.setTextSize(25);
				c.drawText(String.valueOf(h),x-moins,945, mPaint);
				mPaint.setTextSize(15);
				if (h < 10) c.drawText(w,x-moins+15,945, mPaint);
				else c.drawText(w,x-moins+30,945, mPaint);
			}
		
			// Each line sits where the curve puts that hour, the 25th at the 1380 right edge.
			x = (int) (10 + (dimxecran-20)*(i+1)/24.0);
			
		}	
		Calendar c1 = Calendar.getInstance();
		int YYYY_jour = c1.get(Calendar.YEAR);
		int MM_jour = c1.get(Calendar.MONTH);
		int JJ_jour = c1.get(Calendar.DAY_OF_MONTH);
		// The red now-line appears only when the shown day is today; Calendar.MONTH is zero-based,
		// hence the +1.
		if (YYYY_jour == YYYYWidget && MM_jour + 1 == MMWidget && JJ_jour == JJWidget) {
			int HH_jour = c1.get(Calendar.HOUR_OF_DAY);
			int MN_jour = c1.get(Calendar.MINUTE);
			double t = HH_jour + MN_jour / 60.0;	
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(9.0f);
			x = (int) (10 + (dimxecran - 20) * t / 24.0);		
			c.drawLine(x, 105.0f, x, 940, mPaint);
		}	
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1.0f);
		// Draws the warning text and a green line at the threshold level, then a time label at
		// each crossing that CalculPrevision reports.
		if ((Oblelor.seuil != 0.0 && Oblelor.affichseuil == true) || Oblelor.ajustseuil == true) {
			mPaint.setColor(Color.RED);
			mPaint.setTextSize(25);
			x1 = dimxecran/2;
			String attention1 = r.getString(R.string.attention1);
			c.drawText(attention1,x1-375,35.0f, mPaint);

			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(3.0f);
			// yref uses min and ampli_max with 20 and 30 px margins, e.g. threshold 2, min 0,
			// ampli_max 4 gives 940 - 930*0.5 = 475.
			int yref = (int) (hmax-20.0-(hmax-30.0)*(Oblelor.seuil-min)/ampli_max/echelle);
			y = yref;
			mPaint.setStrokeWidth(4.0f);
			c.drawLine(10,y,dimxecran-10,y, mPaint);
			mPaint.setStrokeWidth(1.0f);
			double[] rseuil = Routines.CalculPrevision(0,0,Oblelor.seuil);
			// Indices 1..4 of rseuil hold crossing times in hours, with 0.0 meaning none; each
			// label is clamped to x 15..1290 so its box stays on the canvas.
			for (i = 1;i < 5;i++) {
				if (rseuil[i] != 0.0) {
					x = (int) (10.0+(dimxecran-20.0)*rseuil[i]/24.0);
					x = x-15;
					if (x < 15) x = 15;
					if (x > (dimxecran -100)) x = dimxecran -100;
					f.setMaximumFractionDigits(2);
				
					mPaint.setTextSize(40);
					int []retour = Routines.converheure(rseuil[i]);
					String w = Routines.tradheure(retour[0],retour[1]);
						
					// Labels where rechtypemaree reports rising sit 20 px above the line in blue;
					// others sit 50 px below in red. Each is on a white box with a green border
					// one pixel larger.
					boolean typemareemontante = rechtypemaree(rseuil[i]);
					int diff = 0;
					if (typemareemontante == true) 
						diff = -20;
					else  
						diff = 50;
					mPaint.setColor(Color.WHITE);
					mPaint.setStyle(Paint.Style.FILL);
					c.drawRect(x-15, yref+diff-41,x+109,yref+diff+7, mPaint);			
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(Color.GREEN);
					c.drawRect(x-16, yref+diff-42,x+110,yref+diff+8, mPaint);
					if (typemareemontante == true) 
						mPaint.setColor(0xFF0000FF);
					else 
						mPaint.setColor(Color.RED);
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setTextSize(40);
					if (Oblelor.formatheures.equals("anglais")) {
						mPaint.setTextSize(30);
						c.drawText(w, x-13,yref+diff, mPaint);
					} else {
						mPaint.setTextSize(40);
						c.drawText(w, x-13,yref+diff, mPaint);
					}
				}
			}
		}	
		// Labels each tide with a nonzero height. The offset is added only for placement, since
		// formatheure gets the raw time. x is clamped to 20..1240 for the 140 px box. With
		// direction flag 0 the label drops 80 px below the point, capped at y 940; otherwise it
		// sits at the point, no higher than y 30.
		for (i = 0;i < tmaree.length ;i++) {
			if (amplimaree[i] != 0.0) {
				double t = 0.0;
				String retour = Routines.hiverete(YYYYWidget,MMWidget,JJWidget);
				if (retour.equals("ete")) t = tmaree[i] + Oblelor.heureete;
				else t = tmaree[i] + Oblelor.heurehiver;
				x = (int) (-50.0+(dimxecran-20.0)*t/ 24.0);
				if (x < 20) x = 20;
				if (x > dimxecran -150) x = dimxecran -150;
				if (sensmaree[i] == 0.0) {
					y= (int) (hmax-30.0-(hmax-20.0)*(amplimaree[i]+Oblelor.niveau_moyen-min)/ampli_max/echelle+80.0);
					if (y >= (int) (hmax-30.0)) y = (int) (hmax-30.0+10);
				} else {
					y= (int) (hmax-30.0-(hmax-20.0)*(amplimaree[i]+Oblelor.niveau_moyen-min)/ampli_max/echelle);
					if (y < 30) y = 30;
				}
				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Paint.Style.FILL);
				c.drawRect(x,y-50,x+140,y, mPaint);
				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(50);	
				c.drawText(Routines.formatheure(5,tmaree[i],YYYYWidget,MMWidget,JJWidget), x, y-10, mPaint);
			}
		}
		
		// Only for apps other than TideUS and World. Shows the day's coefficient, or the integer
		// mean of two when a second is given (e.g. 71 and 76 give 73), in a bold boxed label at
		// the top.
		if (!Oblelor.Appli.equals("TideUS") && !Oblelor.Appli.equals("World")) {
			int []retour = Routines.coefficient(context,YYYYWidget,MMWidget,JJWidget); 
			int coefficient = retour[0];
			if (retour[1] != 0) coefficient = (retour[0] + retour[1]) / 2;
			x = dimxecran/2;
			y = 85;
			mPaint.setStrokeWidth(7f); 		
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			c.drawRect(x-170,20,x+190, 92, mPaint);
			mPaint.setColor(Color.RED);
			mPaint.setTextSize(75);
			mPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
			c.drawText(r.getString(R.string.coeff)+" "+String.valueOf(coefficient),x-165,y, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
		   	mPaint.setColor(Color.GREEN);
			c.drawRect(x-172,18,x+192, 94, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		   	mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(1.0f); 
			// mPaint is shared by every later drawing call, so the bold typeface and stroke are
			// reset here.
			mPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.NORMAL));
		}	
		// onUpdate pushes this view with updateAppWidget right after edition returns.
		remoteViews.setImageViewBitmap(R.id.main_view4x3, bitmap);		
	}	
	
	// Tells whether the tide is rising at time t (local time)
	private boolean rechtypemaree(double t) {
					
		boolean typemontante = true;
		double Z = 0;
		String retour = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
		if (retour.equals("ete"))  Z = Oblelor.heureete;
		else Z = Oblelor.heurehiver;
		// Removes the offset so t is on the same clock as tmaree, which edition shifts only for
		// display.
		t = t - Z;
		// Before the first tide, flag 1 means rising; from the last tide on, or between tides i
		// and i+1, flag 1 means falling. E.g. tmaree 2.1, 8.3, 14.5, 20.7 with flags 1, 0, 1, 0
		// and t = 10 falls after tide 1, whose flag is 0, so rising. If t fits no interval, true
		// is kept.
		if (t < tmaree[0]) {
			if (sensmaree[0] == 1.0) typemontante = true;
			else typemontante = false;
		} else if (t >= tmaree[3]) {
			if (sensmaree[3] == 1.0) typemontante = false;
			else typemontante = true;
		} else {
			for (int i =0;i < tmaree.length-1;i++) {
				if (t >= tmaree[i] && t < tmaree[i+1]) {
					if (sensmaree[i] == 1.0) typemontante = false;
					else typemontante = true;
					break;
				}
			}
		}	
		Routines.debug("rechtypemaree t = "+t+" tmaree = "+tmaree[0]+" "+tmaree[1]+" "+tmaree[2]+" "+tmaree[3]+" amplimaree = "+amplimaree[0]+" "+amplimaree[1]+" "+amplimaree[2]+" "+amplimaree[3]+" typemontante = "+typemontante+" sensmaree = "+sensmaree[0]+" "+sensmaree[1]+" "+sensmaree[2]+" "+sensmaree[3]);
		return typemontante;
	}
}
