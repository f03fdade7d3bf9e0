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
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Home-screen widget that draws one day of tide as a 1390x320 bitmap: night shading, half-hour
 * tide curve, height grid, hour lines, the current time, the port name, the day's tide times and
 * heights, and the coefficient outside TideUS and World.
 */
public class OblelorWidget4x1bis extends AppWidgetProvider {
	/**
	 * The four daily tides are kept in static arrays shared by every instance, so each edition
	 * pass overwrites them for all widgets.
	 */
	static double tmaree[] = new double[4];
	static double amplimaree[] = new double[4];
	static double sensmaree[] = new double[4];
	static int coeff[] = new int[2];
	/**
	 * The date is static and set by onUpdate, either from the clock or from the date saved in
	 * Oblelor.
	 */
	static int JJWidget = 0;
	static int MMWidget = 0;
	static int YYYYWidget = 0;
	static  int hhWidget=0,mnWidget=0;
	static String port = "";
	Path wallpath = new Path();
	int dimxecran = 0;
	int dimyecran = 0;
	double ampli_max = 0;
	double ampli_mini = 99.99;
	double max = 0;
	double min = 0;
	int echelle = 1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	DecimalFormat f = new DecimalFormat();
	double heureleversoleil=0,heurecouchersoleil=0;
  
	/**
	 * Every widget of this provider is rebuilt, not only the ids passed in, because the list comes
	 * again from getAppWidgetIds.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			 int[] appWidgetIds) {
		Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);
		  Calendar c = Calendar.getInstance();
		  hhWidget = c.get(Calendar.HOUR_OF_DAY);
		  mnWidget = c.get(Calendar.MINUTE);	
		  YYYYWidget = c.get(Calendar.YEAR);
          MMWidget = c.get(Calendar.MONTH)+1;
          JJWidget = c.get(Calendar.DAY_OF_MONTH);
          
          final ComponentName thisWidget = new ComponentName(context,OblelorWidget4x1bis.class);
          final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        	  

        	  for(int widgetId:allWidgetIds) {
        		  final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oblelor_widget4x1bis);
        		  boolean retourappli = Routines.VerifAppli(context);
        		  // When the app reports a port and VerifAppli passes, today's date from the clock
        		  // is kept; otherwise the stored files are reloaded and the last port and date
        		  // saved in Oblelor are used.
        		  if(!Oblelor.port.equals("") && retourappli) {
        			  port = Oblelor.port;
        			  remoteViews.setViewVisibility(R.id.lwidget4x1bis,View.VISIBLE); // rend visible
        		  }
        		  else {
        			  Routines.ChargeFichiers(context);
        			  port = Oblelor.ancienport;
        			  YYYYWidget = Oblelor.YYYY;
    				  MMWidget = Oblelor.MM;
    				  JJWidget = Oblelor.JJ;
        		  }
				  edition(context,remoteViews);
				  Intent intent4 = new Intent(context,Oblelor.class );
				  // Request code 0 with no flags, so every widget gets the same pending intent
				  // that opens Oblelor.
				  PendingIntent pendingIntent4 = PendingIntent.getActivity(context,0,intent4,0);
				  remoteViews.setOnClickPendingIntent(R.id.lview4x1bis,pendingIntent4);
				  appWidgetManager.updateAppWidget(widgetId, remoteViews);
				  
        	  }
	 }

	private void edition(Context context,RemoteViews remoteViews) {
		Routines.debug("Début edition Widget4x1bis");
		int i = 0;
		
		int width =1390;
		int height = 320;
		dimxecran = width;
		dimyecran = height;
		int hmax = dimyecran;
		
		// CALCUL DES DONNEES
		double[] retour2;
		// The returned array is read by fixed offsets: times at 0 to 3, heights at 4 to 7,
		// directions at 9 to 12. It must hold at least 13 values.
		retour2 = Routines.calcul_oblelor(context,YYYYWidget,MMWidget,JJWidget,0,0,0,port);

		coeff = Routines.coefficient(context,YYYYWidget,MMWidget,JJWidget); // aujourd'hui
		
		for (i = 0; i < tmaree.length; i++) {
			tmaree[i] = retour2[i];
			amplimaree[i] = retour2[i + 4];
			sensmaree[i] = retour2[i + 9];
		}
			
		Calendar lc = Calendar.getInstance();
		lc.set(Calendar.YEAR, YYYYWidget);
		lc.set(Calendar.MONTH, MMWidget - 1);
		lc.set(Calendar.DAY_OF_MONTH, JJWidget);

		Resources r = context.getResources();

		
		ampli_max = 0;
		ampli_mini = 99.99;

		// Heights of 0 or 99.99 mark a missing tide and are left out of the min/max search. With
		// no valid tide, ampli_max stays 0 and ampli_mini stays 99.99.
		for(i=0;i<4;i++) {
			if(amplimaree[i] != 0 && amplimaree[i] != 99.99) {
				double amplitude = amplimaree[i] + Oblelor.niveau_moyen;
				if (amplitude > ampli_max) {
					ampli_max = amplitude;
				}
				if (amplitude < ampli_mini) {
					ampli_mini = amplitude;
				}
			}
		}
		
		double wampli_max = ampli_max;
		double wampli_mini = ampli_mini;
		
			// The range is pushed out to whole metres with room to spare, for example 4.3 gives 5
			// and 0.7 gives 0.
			ampli_max = Math.round(ampli_max+0.5);
			ampli_mini = Math.round(ampli_mini -0.5);
		echelle = 1;
		max = (int) Math.round(wampli_max);
		min = (int) Math.round(wampli_mini);

		Routines.debug("edition ampli_max = "+ampli_max+" ampli_mini = "+ampli_mini+" echelle = "+echelle);
		
		
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int x = 0;
		int y = 0;
		int y1 = 0;
		int x_prec = 0;
		int y_prec = 0;
		int xcouchersoleil = 0;
		int xleversoleil = 0;
     
        
		canvas.drawPath(wallpath, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.FILL); // fond blanc
		canvas.drawRect(0, 0, Oblelor.largeurecran, Oblelor.hmax, mPaint); // fond blanc et bords

		// This offset, like the sunrise offset below, follows the widget's date.
		String retour1 = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
		int i1;
		if (retour1.equals("ete")) {
			 // The offset is counted in half-hour steps. A one-hour summer offset gives i1 = 2, so
			 // the loop samples from tide time -1 h to +23 h.
			 i1 = (int) (Oblelor.heureete * 2);
		} else {
			 i1 = (int) (Oblelor.heurehiver * 2);
		}	
		
		Routines.debug("CalculJour max = "+max+" ampli_max = "+ampli_max+" min = "+min+" ampli_mini = "+ampli_mini+" echelle = "+echelle);
		
			String hiverete = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
			int Z;
			if (hiverete.equals("ete")) {
				Z = (int) Oblelor.heureete;
			} else {
				Z = (int) Oblelor.heurehiver;
			}
			int[] retour3 = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget,
					Oblelor.latitude, Oblelor.longitude,Z);
			// For Arcachon and Brest the sun times are computed again with one more hour of
			// offset, and the result replaces the first call.
			if (port.equals("Arcachon") || port.equals("Brest")) {
				retour3 = Routines.levercouchersoleil(0, YYYYWidget, MMWidget, JJWidget,
						Oblelor.latitude, Oblelor.longitude,Z+1);
			}
			
			heureleversoleil = retour3[3];
			heureleversoleil += retour3[4] / 60.0;
			retour3 = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget,
					Oblelor.latitude, Oblelor.longitude,Z);
			if (port.equals("Arcachon") || port.equals("Brest")) {
				retour3 = Routines.levercouchersoleil(1, YYYYWidget, MMWidget, JJWidget,
						Oblelor.latitude, Oblelor.longitude,Z+1);
			}
			
			heurecouchersoleil = retour3[3];
			heurecouchersoleil += retour3[4] / 60.0;
			mPaint.setColor(0x550000FF);
			// Hours are placed across the width less a 10 px margin on each side. For example
			// 06:30 gives 10 + 1370*6.5/24 = 381 px.
			xleversoleil = (int) (10 + (dimxecran-20) * heureleversoleil / 24.0);
			canvas.drawRect(10,10, xleversoleil,300, mPaint);
			xcouchersoleil = (int) (10 + (dimxecran-20) * heurecouchersoleil / 24.0);
			canvas.drawRect(xcouchersoleil, 10,dimxecran-10, 300, mPaint);
		
		for (i = 0; i <= 48; i++) { // 48 demi-heures
			double t = 0;
			double amplitude = 0;

			// décalage selon l'heure d'été ou d'hiver
			t = (double) (i - i1) / 2;
		 
				amplitude = Routines.amplitude(t, port) + Oblelor.niveau_moyen;
				 // The x position uses i1/2 + t, which equals i/2, so the curve always runs from
				 // clock hour 0 to 24 whatever the offset.
				 x = (int) (10 + (dimxecran-20.0) * (i1/2.0 + t) / 24);	
				 // The height is scaled from ampli_mini to ampli_max, as the grid lines are.
				 y = (int) (hmax - 10 - (hmax-20) * (amplitude - ampli_mini) / (ampli_max-ampli_mini) / echelle);

				Routines.debug("onDraw amplitude = "+amplitude+" x = "+x+" y = "+y);
				
				// The first point has no previous point, so it is only stored.
				if (i != 0) { // pas de trace au premier coup
					 mPaint.setColor(Color.GREEN);
					mPaint.setStrokeWidth(5);
					canvas.drawLine(x_prec, y_prec, x, y, mPaint); // trace la courbe
					mPaint.setColor(0xCC0000FF);
					mPaint.setStyle(Style.FILL);
					
					wallpath.reset(); 
					// Each half-hour slice is filled from the curve down to y = 310, which builds
					// the blue area under the tide line.
					wallpath.moveTo(x_prec, 310); // premier point, bas de la courbe
					wallpath.lineTo(x_prec, y_prec+2); // puis on va en haut de courbe
					wallpath.lineTo(x, y+2); // puis coin haut droit suivant
					wallpath.lineTo(x, 310); // puis coin bas droit
					wallpath.lineTo(x_prec, 310); // puis on revient au coin bas gauche
					canvas.drawPath(wallpath, mPaint); // et on trace le polygone
					
					
				}
				x_prec = x; // sauve derniers points
				y_prec = y;
			
		}

		// Tracé de l'échelle des hauteurs
		mPaint.setColor(Color.BLACK);

		mPaint.setStrokeWidth(1);
		double wmax,wmin;
		if (Oblelor.unitehauteur.equals("metres")) {
			wmax = ampli_max;
			wmin = ampli_mini;
		} else {
			wmax = Routines.convertmetrefeet(ampli_max, 0);
			wmin = Routines.convertmetrefeet(ampli_mini, 0);
		}
		final int Imax = (int) wmax;
		final int Imin = (int) wmin;
		for (i = Imin; i < Imax + 1; i++) { // graduation des hauteurs
			double w = 0;
			if (Oblelor.unitehauteur.equals("metres")) {
				w = i;
			}
			else {
				// For feet, the 99.9 flag asks for the metre value of i feet, so the grid lines
				// sit at whole feet.
				w = Routines.convertmetrefeet (99.9 , i);
			}
			// These grid lines are scaled over the range ampli_mini to ampli_max, as the curve is.
			y = (int) (hmax - 10 - (hmax-20) * (w - ampli_mini) / (ampli_max-ampli_mini) / echelle);
			// The zero level is drawn as a thicker line.
			if (w == 0) {
				mPaint.setStrokeWidth(3);
			} else {
				mPaint.setStrokeWidth(1);
			}
			mPaint.setColor(Color.BLACK);
			canvas.drawLine(10, y, dimxecran-10, y, mPaint);
		}
		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(25);
		x = 10;
		for(i=0;i<25;i++) { // tracé des verticales au bord gauche et aux heures
			
			mPaint.setColor(Color.BLACK);
			canvas.drawLine(x, 10, x, 300, mPaint); // trace les verticales au bord gauche et aux heures
			// Each line sits where the curve puts that hour, so the 25th lands at 1380.
			x=(int) (10+(dimxecran-20)*(i+1)/24.0);
		}
		Calendar c = Calendar.getInstance();
		final int YYYY_jour = c.get(Calendar.YEAR);
		final int MM_jour = c.get(Calendar.MONTH);
		final int JJ_jour = c.get(Calendar.DAY_OF_MONTH);

		// trace verticale d'aujourd'hui
		if (YYYY_jour==YYYYWidget && MM_jour+1==MMWidget && JJ_jour==JJWidget) {
			final int HH_jour = c.get(Calendar.HOUR_OF_DAY);
			final int MN_jour = c.get(Calendar.MINUTE);
			
			double t = HH_jour + MN_jour/60.0;
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(9);
			x =  (int) (10 + (dimxecran-20) * t / 24.0);
			// trace verticale de l'heure actuelle sur bitmap
			canvas.drawLine(x, 20, x, 300, mPaint);
				
			}
		
		x = (int) (dimxecran-20); // mettre en bas à droite
		
		// The width is guessed at 25 px per character for text drawn at size 50, so long names can
		// run past their white box.
		int longueur = port.length()*25; // largeur selon le nombre de caractères du port
				
		y = (int) dimyecran-27;
		mPaint.setStrokeWidth(6);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.FILL); // fond blanc
		canvas.drawRect(x-longueur,y+5, x, y-40, mPaint); // fond blanc
		mPaint.setColor(0x550000FF);
		mPaint.setTextSize(50);
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		canvas.drawText(port,x-longueur+4, y, mPaint); // écrit le nom du port

		mPaint.setStyle(Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1);

		if ((Oblelor.seuil != 0 && Oblelor.affichseuil) || Oblelor.ajustseuil) { // si demandé, afficher le seuil
			

			mPaint.setColor(Color.RED);
			int grosseurtexte = 25;
			mPaint.setTextSize(grosseurtexte);
			x = (int) dimxecran/2;
			String attention1 = r.getString(R.string.attention1);
			canvas.drawText(attention1,x-375, 35, mPaint);
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(3);
			// The threshold uses the scale of the grid and the curve.
			int yref = (int) ((hmax-10 - (hmax - 20) * (Oblelor.seuil - ampli_mini) /(ampli_max-ampli_mini)/echelle));
			y = yref;
			mPaint.setStrokeWidth(4);
			canvas.drawLine(10, y, dimxecran-10, y, mPaint);
			mPaint.setStrokeWidth(1);
		}
		for (i = 0; i < tmaree.length; i++) { // heures et hauteurs des marées du jour
			if(amplimaree[i] != 0) { 
				String retour = Routines.hiverete(YYYYWidget, MMWidget, JJWidget);
				double t;
				if (retour.equals("ete")) {
					t = tmaree[i] + Oblelor.heureete;
				} else {
					t = tmaree[i] + Oblelor.heurehiver;
				}
				int longueurrect = 0;
				// Feet combined with a non-European time format gives longer labels, so the box is
				// widened by 70 px and moved further left.
				if (!Oblelor.unitehauteur.equals("metres")
						&& !Oblelor.formatheures.equals("europe")) { // si pieds et format anglo, cadre plus
														// large

					x = (int) (-130 + (dimxecran-20) * t / 24); // pour caler la
																// laisse
					longueurrect = 170-100;
				} else {
					x = (int) (-60 + (dimxecran-20) * t / 24); // pour caler la
																// laisse
				} // ajout d'un rectangle blanc derrière laisse pour séparer du
				// tracé
				if (x < 20) {
					x = 20;
				}
				if (x > dimxecran-150) { // rectangle doit être tout entier
															// en écran
					x = dimxecran-150;
				}

				y1 = dimyecran/2;
				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Style.FILL); // fond blanc
				canvas.drawRect(x, y1-50, x+150+longueurrect, y1+40, mPaint); // fond
																		// blanc

				mPaint.setColor(Color.BLACK);
				mPaint.setTextSize(50);
				
				canvas.drawText(Routines.formatheure(5, tmaree[i],YYYYWidget,MMWidget,JJWidget), x, y1-10, mPaint);
			
				// The height is written only when the shifted time falls before midnight.
				if(t < 24) {
					canvas.drawText(Routines.Affichmesure(amplimaree[i]+Oblelor.niveau_moyen,0, 2,true),x,y1+30,mPaint);
				}
			}
		}
		if(!Oblelor.Appli.equals("TideUS") && !Oblelor.Appli.equals("World")) {
			final int retour[] = Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
			int coefficient = retour[0];
			// When a second coefficient is present, the two are averaged with integer division.
			// For example 85 and 90 give 87.
			if (retour[1] != 0) {
				coefficient = (retour[0] + retour[1]) / 2;
			}
				x = dimxecran/2; 
				y = (int) dimyecran-27;
				mPaint.setStrokeWidth(6);
				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Style.FILL);
				canvas.drawRect(x-120, y-40, x+150, y+2, mPaint);
				mPaint.setColor(Color.RED);
				mPaint.setTextSize(50);
				mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
				canvas.drawText(r.getString(R.string.coeff) + " " + String.valueOf(coefficient), x-105, y, mPaint);
				mPaint.setStyle(Style.STROKE);
				mPaint.setColor(Color.GREEN);
				canvas.drawRect(x-122, y-42, x+152, y+4, mPaint);
				
				mPaint.setStyle(Style.FILL);
				mPaint.setColor(Color.BLACK);
				mPaint.setStrokeWidth(1);
				mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}

		remoteViews.setImageViewBitmap(R.id.main_view4x1bis, bitmap);


}
	}
