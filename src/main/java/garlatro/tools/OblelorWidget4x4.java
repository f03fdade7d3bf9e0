/*
 * Draws a home-screen tide widget showing the port name, a tide coefficient and a dial whose
 * needle shows where the current time falls between the last high tide, the next low and the high
 * after it. onUpdate stores the current date and time in static fields and reloads the port and
 * date through Routines when no port is in memory or Routines.VerifAppli returns false. It then
 * fills one RemoteViews per widget id and calls edition. edition collects tide times for three
 * days into the shared static arrays, picks the tides around now, turns that position into an
 * angle, and paints a rotated arrow onto a bitmap using Calculx1y1 and fillPolygon. Because these
 * fields are static and shared, edition relies on onUpdate having set the date and port first.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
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
import android.graphics.RectF;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OblelorWidget4x4 extends AppWidgetProvider 
{
	/**
	 * Julian-day tide times: slots 0-3 hold the day before, 4-7 the chosen day and 8-11 the day
	 * after; 99.99 marks an empty slot.
	 */
	static double[] tmaree=new double[12];
	static double[] amplimaree=new double[4];
	/**
	 * Per-slot direction taken from index 9 onward of the calcul_oblelor result; only the value 1
	 * is tested, as a high tide.
	 */
	static double[] sensmaree=new double[12];
	static int[] coeff=new int[2];
	static int JJWidget=0,MMWidget=0,YYYYWidget=0,hhWidget=0,mnWidget=0;
	/**
	 * [0] is the last high tide at or before now and [1] is the high after the following low; both
	 * stay 99.99 until the search finds one.
	 */
	static double[] mareehaute=new double[2];
	static double mareebasse=0;
	static String port="";
	Path wallpath = new Path();

	int dimxecran=0,dimyecran=0;
	double ampli_max=0,ampli_mini=99.99,max=0,min=0;
	int echelle=1;
	// anti-aliasing
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	DecimalFormat f=new DecimalFormat();
	double heureleversoleil=0,heurecouchersoleil=0;
	



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		Routines.debug("Début onUpdate date = "+JJWidget+"/"+MMWidget+"/"+YYYYWidget+" port = "+port);	        		
     // Récupérer date actuelle widget

		Calendar c = Calendar.getInstance(); 
		hhWidget = c.get(Calendar.HOUR_OF_DAY);
		mnWidget = c.get(Calendar.MINUTE);
		YYYYWidget=c.get(Calendar.YEAR);
		MMWidget=c.get(Calendar.MONTH)+1;
		JJWidget=c.get(Calendar.DAY_OF_MONTH);

		ComponentName thisWidget = new ComponentName(context, OblelorWidget4x4.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) 
		{
			// Ids come from getAppWidgetIds for this class rather than from appWidgetIds, so every
			// instance on screen gets the same content.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.oblelor_widget4x41);
			boolean retourappli=Routines.VerifAppli(context);
				 
	      // sans port en mémoire, recharger les fichiers sauvegardés
				if (Oblelor.port.equals("") || retourappli==false)
					{
						Routines.ChargeFichiers(context);
						port=Oblelor.ancienport;
						YYYYWidget=Oblelor.YYYY;
						MMWidget=Oblelor.MM;
						JJWidget=Oblelor.JJ;
					}
				else
					{port=Oblelor.port;remoteViews.setViewVisibility(R.id.lwidget4x4,View.VISIBLE);}
				
			 if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World"))
	     		remoteViews.setViewVisibility(R.id.lcoef4x4, View.INVISIBLE);
			 else
			 {
				 int[] retour=Routines.coefficient(context, YYYYWidget, MMWidget, JJWidget);
				 int coefficient=retour[0];
				 // A non-zero second value means the day has two coefficients, and their integer
				 // average is shown: 70 and 75 give 72.
				 if (retour[1]!=0)
					 coefficient=(retour[0]+retour[1])/2;
				 remoteViews.setTextViewText(R.id.coeff4x4, String.valueOf(coefficient));	
				 
			 }
			 

		       edition(context,remoteViews);
		       // Ouvrir l'application au clic sur le widget
		       Intent intent4 = new Intent(context, Oblelor.class);
		       PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent4, 0);
		       remoteViews.setOnClickPendingIntent(R.id.lview4x4, pendingIntent4);

		       appWidgetManager.updateAppWidget(widgetId, remoteViews);
		     }
	    }		
	  
	@SuppressLint("NewApi")
	private void edition(Context context,RemoteViews remoteViews)
	{
		Routines.debug("Début edition Widget4x4");
		// Only the width is used for the bitmap; the drawing height is fixed at 926 further down.
		int height=1390,width=1390;

		dimxecran=width;dimyecran=height;
		
	    String Titre=" "+port;
	    remoteViews.setTextViewText(R.id.widget_port4x4, Titre);
					
		 // Recherche heure de marée la plus proche
		for (int i=0;i<tmaree.length;i++) {tmaree[i]=99.99;sensmaree[i]=0;}
		mareehaute[0]=99.99;mareehaute[1]=99.99;mareebasse=99.99;
		// Indices 0-3 of the result are times in decimal hours. For example, 14.5 gives whh 14 and
		// wmn (1450-1400)*60/100 = 30.
		double[] retour2=Routines.calcul_oblelor(context,YYYYWidget, MMWidget, JJWidget,0,0,0,port);
		int whh,wmn;double J=0;
		for (int i=4;i<8;i++)
		 {
			whh=(int)retour2[i-4];
			wmn=(int)(((retour2[i-4]*100)-(whh*100))*60/100);
			J=Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,whh,wmn,0);
			tmaree[i]=J;
			sensmaree[i]=retour2[i-4+9];
		 }	 
				 
		 // recherche des marées de la veille
		 int[] retour=Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,12,0,0)-1);
		 retour2=Routines.calcul_oblelor(context,retour[0],retour[1],retour[2],0,0,0,port);
		 for (int i=0;i<4;i++)
		 {
			whh=(int)retour2[i];
			wmn=(int)(((retour2[i]*100)-(whh*100))*60/100);
			J=Routines.JourJulien(retour[0],retour[1],retour[2],whh,wmn,0);
			tmaree[i]=J;
			sensmaree[i]=retour2[i+9];
		 }	 
				 		 
		 
		 // recherche des marées du lendemain
		 retour=Routines.jdtodate(Routines.JourJulien(YYYYWidget, MMWidget, JJWidget,12,0,0)+1);
		 retour2=Routines.calcul_oblelor(context,retour[0],retour[1],retour[2],0,0,0,port);
		 for (int i=8;i<12;i++)
		 {
			whh=(int)retour2[i-8];
			wmn=(int)(((retour2[i-8]*100)-(whh*100))*60/100);
			J=Routines.JourJulien(retour[0],retour[1],retour[2],whh,wmn,0);
			tmaree[i]=J;
			sensmaree[i]=retour2[i-8+9];
		 }	 


   
		// Calcul angle horaire < entre mareehaute et mareebasse
		double Jcourant=Routines.JourJulien(YYYYWidget,MMWidget,JJWidget,hhWidget,mnWidget,0);
		String retour1=Routines.hiverete(YYYYWidget,MMWidget,JJWidget);
		if (retour1.equals("ete"))
			  Jcourant-=Oblelor.heureete/24.0;
		else
			  Jcourant-=Oblelor.heurehiver/24.0;
		// Slots are scanned in time order, so the last high at or before now wins. Its low and
		// next high are read from the next two slots; for example, a high in slot 5 uses slots 6
		// and 7.
		for (int i=0;i<12;i++)
		 {
			if (sensmaree[i]==1 && tmaree[i]!=99.99)
			{
				if (Jcourant>=tmaree[i])
				{
					mareehaute[0]=tmaree[i];
					mareebasse=tmaree[i+1];
					mareehaute[1]=tmaree[i+2];
				}
			    // retour is reused here only so the debug line can show hour and minute.
			    retour=Routines.jdtodate(tmaree[i]);
			}
			Routines.debug("marees i = "+i+" oblelor = "+tmaree[i]+" heure = "+retour[3]+retour[4]+" sens = "+sensmaree[i]);
		 }	
		
        double angle=0;
		// Angle grows from 0 at the past high to 180 at the low, then from 180 to 360 at the next
		// high; e.g. halfway from low to next high gives 270. With no high tide found (no port
		// chosen yet), the needle stays at 0.
		if (mareebasse==99.99) angle=0;
		else if (Jcourant>mareebasse)
		{
			// After the low, the angle runs from 180 to 360. With the low at 0.0, the next high at
			// 0.25 and now at 0.125 days, the angle is 0.5*180+180 = 270.
			angle=(Jcourant-mareebasse)/(mareehaute[1]-mareebasse)*180+180;
		}
		else
		{
			// Before the low, the angle runs from 0 to 180. A third of the way from the high to
			// the low gives 60.
			angle=(Jcourant-mareehaute[0])/(mareebasse-mareehaute[0])*180;
		}
		 Routines.debug("marees haute1 = "+mareehaute[0]+" heurecourante = "+Jcourant+" oblelor basse = "+mareebasse+" oblelor haute2 = "+mareehaute[1]+" angle = "+angle+" date = "+YYYYWidget+MMWidget+JJWidget);
			
		// These dates are decoded only for the log line below.
		int[] jdretour0=Routines.jdtodate(mareehaute[0]);
		int[] jdretour1=Routines.jdtodate(mareehaute[1]);
		int[] jdretour2=Routines.jdtodate(mareebasse);
		int[] jdretour3=Routines.jdtodate(Jcourant);
		 Routines.debug("marees haute1 = "+jdretour0[3]+jdretour0[4]+" heurecourante = "+jdretour3[3]+jdretour3[4]+" oblelor basse = "+jdretour2[3]+jdretour2[4]+" oblelor haute2 = "+jdretour1[3]+jdretour1[4]+" angle = "+angle);
		
 
	     // création bitmap
	     Bitmap bitmap = Bitmap.createBitmap(width, 926, Bitmap.Config.ARGB_8888);
	     Canvas canvas = new Canvas(bitmap);

         // dessin cadran
	     canvas.drawPath(wallpath, mPaint);
	     
	     // dessin du centre
	     mPaint.setColor(Color.RED);
		 mPaint.setStyle(Paint.Style.FILL);
		 // The pivot is (725,448), and the red disk spanning 675..775 by 398..498 is centred on
		 // it.
		 int centrex=695+30,centrey=463-15;
		 RectF mRectF = new RectF(675,398,775,498);
	     canvas.drawOval (mRectF, mPaint);
	     
	     
	     // dessin aiguille
		 int[] wxdessin_fleche=new int[10];
	 	 int[] wydessin_fleche=new int[10];
	 	 // The arrow outline is given unrotated, pointing up. The tail is at y 578, the shaft runs
	 	 // from x 715 to 735, and the tip is at (725,218), so angle 0 points straight up.
	 	 wxdessin_fleche[0]=695;wydessin_fleche[0]=578;
	 	 wxdessin_fleche[1]=715;wydessin_fleche[1]=centrey;
	 	 wxdessin_fleche[2]=715;wydessin_fleche[2]=248;
	 	 wxdessin_fleche[3]=690;wydessin_fleche[3]=248;
	 	 wxdessin_fleche[4]=centrex;wydessin_fleche[4]=218;
	 	 wxdessin_fleche[5]=760;wydessin_fleche[5]=248;
	 	 wxdessin_fleche[6]=735;wydessin_fleche[6]=248;
	 	 wxdessin_fleche[7]=735;wydessin_fleche[7]=centrey;
	 	 wxdessin_fleche[8]=755;wydessin_fleche[8]=578;
	 	 wxdessin_fleche[9]=695;wydessin_fleche[9]=578;
	 	 	 	 
		 // calcul point x,y tourné en fonction angle
		 for (int i=0;i<wxdessin_fleche.length;i++)
		 {
			 int x=wxdessin_fleche[i],y=wydessin_fleche[i]; 
			 int[] retourcalculx1y1=Calculx1y1(x, y,angle,centrex,centrey);
			 wxdessin_fleche[i]=retourcalculx1y1[0]; wydessin_fleche[i]=retourcalculx1y1[1];
		 }
	 	 
	     mPaint.setColor(Color.RED);
	     mPaint.setStyle(Paint.Style.FILL);
	     fillPolygon(wxdessin_fleche,wydessin_fleche,canvas);
	     
	     // Edit the imageview
	     remoteViews.setImageViewBitmap(R.id.main_view4x4, bitmap);
	     
	}	
	
		
		/**
		 * The point is converted to polar form about the pivot, the angle is added, the result is
		 * normalised to 0..2π and converted back with truncation. Since y grows downward, a larger
		 * angle turns clockwise: the tip offset (0,-230) at angle 90 becomes (955,448).
		 */
		private int[] Calculx1y1(int x, int y,double angle,int centrex,int centrey)
		{
			int x2=x-centrex,y2=y-centrey;
			int d2=x2*x2+(y2*y2);
			double teta=Math.atan2(y2, x2);
			teta =teta-Math.toRadians(0-angle);
			while (teta<0) teta+=2*Math.PI;
			while (teta>2*Math.PI) teta-=2*Math.PI;
			x=(int)(Math.sqrt(d2)*Math.cos(teta)); y=(int)(Math.sqrt(d2)*Math.sin(teta)); 
			x=x+centrex;y=y+centrey;

			return new int[]{x,y};
				
		}
		
	    /**
	     * The path is reset on each call and closed back to the first vertex. The loop starts at
	     * 0, so its first lineTo is a zero-length segment.
	     */
	    private void fillPolygon(int [] x,int [] y,Canvas canvas) 
	    {
	        wallpath.reset();
	        wallpath.moveTo(x[0], y[0]);
	        
	        for (int i=0;i<x.length; i++) 
	        {wallpath.lineTo(x[i], y[i]);}
	        
	        wallpath.lineTo(x[0], y[0]);
	        canvas.drawPath(wallpath, mPaint);
	    }
	

		
	
}
