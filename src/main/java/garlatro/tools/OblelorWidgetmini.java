/*
 * Home-screen widget that shows one day's tide times for a port, with buttons to step to the
 * previous or next day and taps that open the Oblelor activity. The shown date lives in static
 * fields so it survives between broadcasts, while force and port belong to the instance. onReceive
 * shifts the date for a "precedent" or "suivant" click and sets force, then super.onReceive hands
 * the update broadcast to onUpdate. onUpdate decides whether to fall back to today and chooses the
 * port. It then calls edition to compute and fill the four tide slots and wires the click intents
 * on every placed instance.
 */
package garlatro.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OblelorWidgetmini  extends AppWidgetProvider {

    /**
     * Per-slot tide data for the shown day, indexes 0..3. They are filled from one calcul_oblelor
     * result in edition.
     */
    static double[]tmaree= new double[4];
    static double[]amplimaree= new double[4];
    static double[]sensmaree= new double[4];
    /**
     * Two coefficients from Routines.coefficient: the first is printed beside high waters in slots
     * 0 and 1, the second beside slots 2 and 3.
     */
    static int [] coeff= new int[2];
    /**
     * Date shown by the widget. The initial day of 0 fails the 1..31 check, so the first onUpdate
     * takes today's date.
     */
    static int JJWidget=0;
    static int MMWidget=0;
    static int YYYYWidget=0;
    /**
     * Clock time read at the start of each onUpdate; the hour feeds the reset-to-today rule.
     */
    static int hhWidget=0;
    static int mnWidget=0;
    /**
     * Set by onReceive on a day-step click and read by onUpdate in the same broadcast, since
     * super.onReceive calls onUpdate on this instance; it keeps the early-hour reset from undoing
     * the click.
     */
    boolean force=false;
    /**
     * Port chosen in onUpdate; edition shows it as the title and passes it to calcul_oblelor.
     */
    String port="";

    /**
     * Recomputes every placed instance of this widget, taking the ids from getAppWidgetIds rather
     * than from the appWidgetIds argument.
     */
    @Override
    public  void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Routines.debug("Début onUpdate date = " + OblelorWidgetmini.JJWidget + "/" + OblelorWidgetmini.MMWidget + "/" + OblelorWidgetmini.YYYYWidget);
        Calendar c = Calendar.getInstance();
        OblelorWidgetmini.hhWidget = c.get(Calendar.HOUR_OF_DAY);
        OblelorWidgetmini.mnWidget = c.get(Calendar.MINUTE);
        // Falls back to today when the stored date is out of range, or when the hour is 7 or
        // earlier and the update did not come from a click. A refresh at 07:40 resets a browsed
        // date, while one at 08:05 keeps it.
        if ((OblelorWidgetmini.JJWidget < 1) || (OblelorWidgetmini.JJWidget > 31) || (OblelorWidgetmini.MMWidget < 1) || (OblelorWidgetmini.MMWidget> 12) || (OblelorWidgetmini.YYYYWidget<0) ||((OblelorWidgetmini.hhWidget <= 7) && (!force))) {
            OblelorWidgetmini.YYYYWidget = c.get(Calendar.YEAR);
            OblelorWidgetmini.MMWidget = c.get(Calendar.MONTH) + 1;
            OblelorWidgetmini.JJWidget = c.get(Calendar.DAY_OF_MONTH);
        }
        // Cleared at once so that a later update without a click is again subject to the
        // early-hour reset.
        force=false;
        ComponentName thisWidget = new ComponentName(context, OblelorWidgetmini.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.oblelor_widgetmini);

            // With a nonempty Oblelor.port and VerifAppli true, that port is used and the main
            // layout is shown instead of the activation one. Otherwise the files are reloaded with
            // ChargeFichiers, and the previous port and Oblelor's date are used, overriding the
            // date chosen above.
            boolean retourappli= Routines.VerifAppli(context);
            // si port non défini ou différent de celui de l'application
            if (!(Oblelor.port.equals("")) && (retourappli)) {
                port=Oblelor.port;
                remoteViews.setViewVisibility(R.id.lwidgetmini,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.lwidgetminiactiver,View.GONE);
            } else {
                Routines.ChargeFichiers(context);
                port=Oblelor.ancienport;
                OblelorWidgetmini.YYYYWidget=Oblelor.YYYY;
                OblelorWidgetmini.MMWidget=Oblelor.MM;
                OblelorWidgetmini.JJWidget=Oblelor.JJ;
            }
            // edition reads Oblelor.port, not the port field set just above.
            edition(context,remoteViews);
            // Register an onClickListener
            Intent intent = new Intent(context, OblelorWidgetmini.class);

            // An update action carrying the widget ids makes the click re-enter onUpdate through
            // onReceive; the "key" extra tells onReceive which way to move.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            intent.putExtra("key", "precedent");

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.jprecedentwmini, pendingIntent);

            Intent intent21 = new Intent(context, OblelorWidgetmini.class);
            intent21.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent21.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            intent21.putExtra("key", "suivant");
            // Request code 1 keeps this broadcast apart from the previous-day one: PendingIntent
            // matching ignores extras, so with a shared code FLAG_UPDATE_CURRENT would make both
            // buttons carry the last "key".
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent21, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.jsuivantwmini, pendingIntent2);

            // passage en ecran principal
            Intent intent41 = new Intent(context, Oblelor.class);
            // Tapping the port title or any time or label cell opens the Oblelor activity.
            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent41, 0);
            remoteViews.setOnClickPendingIntent(R.id.widgetmini_port,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.m1,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.t1,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.m2,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.t2,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.m3,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.t3,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.m4,pendingIntent4);
            remoteViews.setOnClickPendingIntent(R.id.t4,pendingIntent4);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // A broadcast without extras or without a "key" throws inside the try, is caught, and
        // leaves the date unchanged; super.onReceive runs either way.
        Bundle extras = intent.getExtras();
        try {
            String action = extras.getString("key");
            Routines.debug("Widget onReceive action = " + action);

            if (action.equals("precedent")){
                force=true;
                // Steps through the day number from JourJulien, taken at 00:00:00, and converts
                // back with jdtodate, which returns year, month and day in that order, so month
                // and year boundaries are handled there; for example, 1/1 moves to 31/12 of the
                // year before.
                final int[] retour1 = Routines.jdtodate(Routines.JourJulien(OblelorWidgetmini.YYYYWidget, OblelorWidgetmini.MMWidget, OblelorWidgetmini.JJWidget, 0, 0, 0) - 1);
                OblelorWidgetmini.YYYYWidget = retour1[0];
                OblelorWidgetmini.MMWidget = retour1[1];
                OblelorWidgetmini.JJWidget = retour1[2];
            }
            if (action.equals("suivant")){
                force=true;
                final int[] retour1 = Routines.jdtodate(Routines.JourJulien(OblelorWidgetmini.YYYYWidget, OblelorWidgetmini.MMWidget, OblelorWidgetmini.JJWidget, 0, 0, 0) + 1);
                OblelorWidgetmini.YYYYWidget = retour1[0];
                OblelorWidgetmini.MMWidget = retour1[1];
                OblelorWidgetmini.JJWidget = retour1[2];
                }
            // The widget date is copied into Oblelor.YYYY, MM and JJ for any action, and
            // onUpdate's fallback branch reads those same fields back.
            Oblelor.YYYY=OblelorWidgetmini.YYYYWidget;
            Oblelor.MM=OblelorWidgetmini.MMWidget;
            Oblelor.JJ=OblelorWidgetmini.JJWidget;

        } catch (Exception e) {}
        // For the update action this calls onUpdate, after force and the date have been set.
        super.onReceive(context, intent);
    }

    /**
     * Computes the day's tides for port at the widget date and fills the date line, the title and
     * the four slots of remoteViews; it must run after onUpdate has settled port and the date.
     */
    private void edition(Context context,RemoteViews remoteViews){
        Routines.debug("Début edition");
        final double[] retour2=Routines.calcul_oblelor(context,OblelorWidgetmini.YYYYWidget,OblelorWidgetmini.MMWidget,OblelorWidgetmini.JJWidget,0,0,0,port);
        coeff=Routines.coefficient(context,OblelorWidgetmini.YYYYWidget,OblelorWidgetmini.MMWidget,OblelorWidgetmini.JJWidget);
        // calcul_oblelor packs its result: times at 0..3, amplitudes at 4..7, and direction at
        // 9..12, where 1.0 means high water.
        for (int i=0;i<tmaree.length;i++){
            tmaree[i]=retour2[i];
            amplimaree[i]=retour2[i+4];
            sensmaree[i]=retour2[i+9];
        }
        // The date is shown as day/month/year without padding, so day 5 of month 3 starts with
        // "5/3/".
        String w=""+OblelorWidgetmini.JJWidget+"/"+OblelorWidgetmini.MMWidget+"/"+OblelorWidgetmini.YYYYWidget;

        remoteViews.setTextViewText(R.id.libdatewmini,w);

        String Titre=port;
        remoteViews.setTextViewText(R.id.widgetmini_port,Titre);
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        final Resources r= context.getResources();
        // Slots 3 and 4 start visible and are hidden below only when their amplitude marks them
        // absent.
        remoteViews.setViewVisibility (R.id.m3,View.VISIBLE);
        remoteViews.setViewVisibility (R.id.c3,View.VISIBLE);
        remoteViews.setViewVisibility (R.id.t3,View.VISIBLE);
        remoteViews.setViewVisibility (R.id.m4,View.VISIBLE);
        remoteViews.setViewVisibility (R.id.c4,View.VISIBLE);
        remoteViews.setViewVisibility (R.id.t4,View.VISIBLE);


        // For the TideUS and World values of Oblelor.Appli, the coefficient cells of all four
        // slots are hidden.
        if ((Oblelor.Appli.equals("TideUS") || (Oblelor.Appli.equals("World")))) {
            remoteViews.setViewVisibility (R.id.c1,View.GONE);
            remoteViews.setViewVisibility (R.id.c2,View.GONE);
            remoteViews.setViewVisibility (R.id.c3,View.GONE);
            remoteViews.setViewVisibility (R.id.c4,View.GONE);
        }

        // formatheure gets mode 7 here, and the time is padded with one space on each side.
        w=" "+Routines.formatheure(7,tmaree[0],OblelorWidgetmini.YYYYWidget,OblelorWidgetmini.MMWidget,OblelorWidgetmini.JJWidget)+" ";
        remoteViews.setTextViewText(R.id.m1,w);
        // A direction of 1.0 marks high water, which gets the pm string and the coefficient; any
        // other value blanks both cells.
        if (sensmaree[0]== 1.0){
            remoteViews.setTextViewText(R.id.t1,"   "+r.getString(R.string.pm));
            remoteViews.setTextViewText(R.id.c1,"   "+String.valueOf(coeff[0]));
        } else{
            remoteViews.setTextViewText(R.id.t1,"  ");
            remoteViews.setTextViewText(R.id.c1,"  ");
        }
        w=" "+Routines.formatheure(7,tmaree[1],OblelorWidgetmini.YYYYWidget,OblelorWidgetmini.MMWidget,OblelorWidgetmini.JJWidget)+" ";
        remoteViews.setTextViewText(R.id.m2,w);
        if (sensmaree[1]== 1.0){
            remoteViews.setTextViewText(R.id.t2,"   "+r.getString(R.string.pm));
            remoteViews.setTextViewText(R.id.c2,"   "+String.valueOf(coeff[0]));
        } else{
            remoteViews.setTextViewText(R.id.t2,"  ");
            remoteViews.setTextViewText(R.id.c2,"  ");

        }
        // An amplitude of 99.99 marks a day with no third tide, so its cells are hidden; slots 0
        // and 1 are always shown.
        if(amplimaree[2]==99.99)
        {
            remoteViews.setViewVisibility (R.id.m3,View.GONE);
            remoteViews.setViewVisibility (R.id.c3,View.GONE);
            remoteViews.setViewVisibility (R.id.t3,View.GONE);
        }else {
            w=" "+Routines.formatheure(7,tmaree[2],OblelorWidgetmini.YYYYWidget,OblelorWidgetmini.MMWidget,OblelorWidgetmini.JJWidget)+" ";
            remoteViews.setTextViewText(R.id.m3,w);
            if (sensmaree[2]== 1.0){
                remoteViews.setTextViewText(R.id.t3,"   "+r.getString(R.string.pm));
                remoteViews.setTextViewText(R.id.c3,"   "+String.valueOf(coeff[1]));
            } else{
                remoteViews.setTextViewText(R.id.t3,"  ");
                remoteViews.setTextViewText(R.id.c3,"  ");
            }
        }

        // The same rule applies to the fourth tide, so a day with three tides hides only these
        // cells.
        if(amplimaree[3]==99.99)
        {
            remoteViews.setViewVisibility (R.id.m4,View.GONE);
            remoteViews.setViewVisibility (R.id.c4,View.GONE);
            remoteViews.setViewVisibility (R.id.t4,View.GONE);
        }else {
            w=" "+Routines.formatheure(7,tmaree[3],OblelorWidgetmini.YYYYWidget,OblelorWidgetmini.MMWidget,OblelorWidgetmini.JJWidget)+" ";
            remoteViews.setTextViewText(R.id.m4,w);
            if (sensmaree[3]== 1.0){
                remoteViews.setTextViewText(R.id.t4,"   "+r.getString(R.string.pm));
                remoteViews.setTextViewText(R.id.c4,"   "+String.valueOf(coeff[1]));
            }else{
            remoteViews.setTextViewText(R.id.t4,"  ");
            remoteViews.setTextViewText(R.id.c4,"  ");
            }
        }
    }

}
