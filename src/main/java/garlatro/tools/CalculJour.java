/*
 * Shows one day's tides for the port held in Oblelor: the tide table, sun and moon times, the moon
 * phase and a drawn height curve. onCreate either opens the date picker or calls Calcul. Calcul
 * publishes YY/MM/JJ to Oblelor through Calcul_Jour, copies calcul_oblelor's four tide times,
 * heights and directions into the static arrays, then calls edition. edition fills the rows, sets
 * the scale fields and attaches a new Graph, whose onDraw reads all of them, so edition must
 * finish before drawing. Day buttons, swipes and the picker change YY/MM/JJ and call Calcul; onKey
 * and the threshold buttons keep one threshold file per port and redraw.
 */
package garlatro.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import static garlatro.tools.Routines.*;


/**
 * Screen for one day's tides at the selected port: the tide table, sun and moon times, the moon
 * phase and the drawn height curve. It also holds the height-threshold entry and the date picker.
 * The date and most settings live in static fields of Oblelor, so every screen shares them.
 */
@SuppressLint("DrawAllocation")
public class CalculJour extends Activity implements View.OnClickListener,

  DatePicker.OnDateChangedListener,
  DatePickerDialog.OnDateSetListener,
  View.OnKeyListener {

  static final int DATE_DIALOG_ID = 0;
  /**
   * Request code used when the colour-settings screen is opened with startActivityForResult from
   * the menu.
   */
  private static final int REQUEST_LOCATION = 0;
  /**
   * Calendar set by edition to the shown date so that its weekday can be read.
   */
  static Calendar lc;
  /**
   * Date being prepared for display. Every writer stores a 1-based month (the picker callbacks and
   * the today branch add 1), and Calcul_Jour copies these three fields into Oblelor before any
   * computation.
   */
  static int YY = 0;
  static int MM = 0;
  static int JJ = 0;
  /**
   * Calendar weekday of the shown date (1 = Sunday up to 7 = Saturday), used by edition as an
   * index into Oblelor.JourSemaine.
   */
  static int JJSemaine = 0;
  /**
   * Today's date, re-read from Calendar at several points. MMToday keeps Calendar's 0-based month,
   * so it gets 1 added wherever it is compared with or copied to Oblelor.MM.
   */
  static int YYToday = 0;
  static int MMToday = 0;
  static int JJToday = 0;
  /**
   * Smaller screen side, set by edition. Graph uses it as the drawing width, with a 10 px margin
   * on each side; dimyecran is the larger side, and half of it is the fallback graph height.
   */
  int dimxecran = 0;
  int dimyecran = 0;
  /**
   * Default palette. The fields are static and importcouleurs overwrites them from couleurs, so a
   * palette loaded once stays in force for later instances in the same process.
   */
  static int couleuraujourdhui = Color.argb(255, 0, 128, 255);
  static int couleurnuit = 0x550000FF;
  static int couleurmer = 0xBB0000FF;
  static int noir = 0xFF000000;
  static int rouge = 0xFFFF0000;
  static int vert = 0xFF00FF00;
  static int bleu = 0xFF0000FF;
  static int blanc = 0xFFFFFFFF;
  /**
   * Palette slots filled by ChargeCouleurs. Only slots 0..7 are read here, and slot 0 equal to 0
   * is taken to mean that nothing has been loaded yet.
   */
  static int[] couleurs = new int[13];

  // variables dessin courbe
  double ampli_max = 0;
  /**
   * Vertical scale bounds in metres, set by edition and read by every height-to-pixel formula in
   * Graph. The starting value 99.99 lets the first real height become the minimum during the
   * search in edition.
   */
  double ampli_mini = 99.99;
  /**
   * Rounded copies of the unrounded scale bounds, computed in edition and printed in the debug
   * traces.
   */
  double max = 0;
  double min = 0;
  /**
   * Extra divisor in each height-to-pixel formula; edition sets it to 1 in both branches, so the
   * full graph height spans ampli_mini..ampli_max.
   */
  int echelle = 1;
  /**
   * Sun times of the shown day in decimal local hours, set by edition; Graph turns them into the x
   * limits of the night bands. For example 7 h 45 gives 7.75.
   */
  double heureleversoleil = 0;
  double heurecouchersoleil = 0;

  // variables alerte
  private MediaPlayer mediaPlayer;
  /**
   * Four tides of the day from calcul_oblelor. Times are on the clock obtained by removing the
   * summer or winter offset from local time, as rechtypemaree compares them with t - Z. Heights
   * are relative to Oblelor.niveau_moyen, with 99.99 marking a missing tide. In sensmaree, 1 marks
   * a tide after which rechtypemaree treats the water as falling.
   */
  static double[] tmaree = new double[4];
  static double[] amplimaree = new double[4];
  static double[] sensmaree = new double[4];
  /**
   * Largest amplitude returned at index 8 by calcul_oblelor; here it only appears in edition's
   * debug trace.
   */
  static double amplimax = 0;

  /**
   * Path reused for the sea fill of every half-hour strip of the curve; onDraw resets it before
   * each strip.
   */
  Path wallpath = new Path();
  // éléments pour le déplacement au doigt
  private float mDeltaX;
  /**
   * Horizontal finger travel since ACTION_DOWN. Only its sign is used on ACTION_UP, to pick the
   * next or the previous day.
   */
  private float difX;
// fin éléments pour le déplacement au doigt

  DecimalFormat f = new DecimalFormat();

  /**
   * Normalises the shared date, derives a text scale, wires the picker buttons and then shows
   * either the picker (Oblelor.saisieDate) or the day view. In the day view, the threshold panel
   * is prepared before Calcul draws anything.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The layout must be set first, since initcouleurs looks up and recolours views by id.
    setContentView(R.layout.calculjour);

    // Colours must be applied before any layout is used, because edition() and Graph read the
    // colour fields.
    initcouleurs();

    // d'abord on récupère la date du jour
    Calendar c = Calendar.getInstance();
    // Read once here for the fallback below; MMToday stays 0-based.
    YYToday = c.get(Calendar.YEAR);
    MMToday = c.get(Calendar.MONTH);
    JJToday = c.get(Calendar.DAY_OF_MONTH);

    debug("Début CalculJour date entrée = " + Oblelor.YYYY + "/" + Oblelor.MM + "/" + Oblelor.JJ);

    // Oblelor.MM is 1-based (January = 1). Calendar.MONTH is 0-based, so MMToday must be shifted
    // before it is stored.
    YY = Oblelor.YYYY;
    MM = Oblelor.MM;
    JJ = Oblelor.JJ;

    // Calendar weekday of today, only filled on the fallback path below.
    int Jour;

    // date invalide : on prend la date du jour
    if (JJ <= 0 || JJ > 31 || MM <= 0 || MM > 12) {
      // Reached when Oblelor carries no usable date, for example zeros or a month of 13. Only the
      // ranges are checked, so a day of 31 in a 30-day month passes through unchanged. With JJ =
      // 0, the date becomes today's.
      Resources r = getResources();
      YY = YYToday;
      MM = MMToday;
      JJ = JJToday;
      // c holds today, so its weekday matches the date just taken.
      Jour = c.get(Calendar.DAY_OF_WEEK);
      debug("CalculJour YYYY = " + YY + " MM = " + (MM + 1) + "JJ = " + JJ + " Jour = " + Jour);
      Oblelor.JJSemaine = r.getString(Oblelor.JourSemaine[Jour]);
      // MM is still 0-based at this point, which is what the mois table index expects. The
      // increment below converts it to the 1-based value Oblelor keeps.
      Oblelor.moisS = r.getString(Oblelor.mois[MM]);
      MM++;
      // on retransmet la date du jour
      Oblelor.YYYY = YY;
      Oblelor.MM = MM;
      Oblelor.JJ = JJ;
    }

    // on récupère les dimension de l'écran

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    Oblelor.largeurecran = metrics.widthPixels;
    Oblelor.hauteurecran = metrics.heightPixels;

    //calcul du coefficient par rapport à une résolution de 768 x1184
    double coefgrosseur;
    // Scale factor against a reference of 768 px on the short side. A 1080 x 2340 portrait screen
    // gives 1080 / 768, about 1.406, so the port title size becomes (int)(30 * 1.406) = 42.
    if (Oblelor.hauteurecran < Oblelor.largeurecran) {
      coefgrosseur = (double) Oblelor.hauteurecran / 768;
    }
    else {
      coefgrosseur = (double) Oblelor.largeurecran / 768;
    }
    // Guards against a zero metric, which would otherwise give a factor of 0 and invisible text.
    if (Oblelor.largeurecran == 0 || Oblelor.hauteurecran == 0) {
      coefgrosseur = 1;
    }

    // création et traitement du sélecteur de date

    Button OK = (Button) findViewById(R.id.okdatepicker);
    OK.setOnClickListener(this);
    Button KO = (Button) findViewById(R.id.kodatepicker);
    KO.setOnClickListener(this);
    TextView portpicker = (TextView) findViewById(R.id.portpicker);
    portpicker.setText(Oblelor.port);

    // le nom du port
    TextView port = (TextView) findViewById(R.id.port);
    int grosseurtexte = (int) (30 * coefgrosseur);
    port.setTextSize(grosseurtexte);
    port.setText(Oblelor.port);

    LinearLayout ldate = (LinearLayout) findViewById(R.id.ldate);

    LinearLayout ldessin = (LinearLayout) findViewById(R.id.ldessin);
    // Picker mode hides the drawing. DatePicker months are 0-based, hence MM - 1, and registering
    // this activity routes each change to onDateChanged, which adds 1 back. Nothing is computed
    // until OK is pressed.
    if (Oblelor.saisieDate) {
      ldate.setVisibility(View.VISIBLE);
      ldessin.setVisibility(View.GONE);
      DatePicker start = (DatePicker) findViewById(R.id.DatePicker01);
      start.init(Oblelor.YYYY, Oblelor.MM - 1, Oblelor.JJ, this);
    }
    else {
      ldate.setVisibility(View.GONE);
      ldessin.setVisibility(View.VISIBLE);
      LinearLayout lmesure = (LinearLayout) findViewById(R.id.lmesure);
      LinearLayout lajustseuil = (LinearLayout) findViewById(R.id.lajustseuil);
      debug("Calculjour ajustseuil = " + Oblelor.ajustseuil);
      // Threshold editing swaps the measurement panel for the entry panel; Ajustseuil sizes its
      // buttons, registers the Enter handler and empties the field.
      if (Oblelor.ajustseuil) {
        lajustseuil.setVisibility(View.VISIBLE);
        lmesure.setVisibility(View.GONE);
        Ajustseuil();
      }
      else {
        lajustseuil.setVisibility(View.GONE);
        lmesure.setVisibility(View.VISIBLE);
      }
      // Only the day view computes at once; picker mode waits for the OK button.
      Calcul();
    }

  } // fin OnCreate


  /**
   * Loads the palette at most once per process, by testing static slot 0, then applies the colour
   * fields to every view of the layout. It runs on each onCreate, so a changed palette appears the
   * next time the screen is built.
   */
  private void initcouleurs() {
    Context context = getApplicationContext();

    // A loaded palette whose slot 0 is itself 0 would look unloaded, so ChargeCouleurs would run
    // again on the next instance.
    if (couleurs[0] == 0) {
      // récupération des couleurs
      ChargeCouleurs(context, "CalculJour");
      // si le fichier de couleur existe, on utilise ces couleurs, sinon on conserve les couleurs par défaut
      if (couleurs[0] != 0) {
        // When a saved palette exists, the colour fields take its values. Their names are those of
        // the default colours.
        importcouleurs();
      }
      else {
        // sinon on met les couleurs par défaut
        couleurs[0] = couleuraujourdhui;
        // Writing the defaults into couleurs in the same slot order as importcouleurs keeps the
        // array and the fields in step.
        couleurs[1] = couleurnuit;
        couleurs[2] = couleurmer;
        couleurs[3] = noir;
        couleurs[4] = rouge;
        couleurs[5] = vert;
        couleurs[6] = bleu;
        couleurs[7] = blanc;
      }
    }

    // puis on attribue les couleurs attendues aux différent objet
    LinearLayout ldate = (LinearLayout) findViewById(R.id.ldate);
    // From here on, views take the colour fields and not the couleurs array, so importcouleurs
    // must already have run for a loaded palette to show.
    ldate.setBackgroundColor(bleu);
    TextView portpicker = (TextView) findViewById(R.id.portpicker);
    portpicker.setTextColor(vert);
    TextView choixjour = (TextView) findViewById(R.id.choixjour);
    choixjour.setTextColor(vert);
    choixjour.setBackgroundColor(bleu);
    DatePicker DatePicker01 = (DatePicker) findViewById(R.id.DatePicker01);
    DatePicker01.setBackgroundColor(blanc);
    LinearLayout l1calculjour = (LinearLayout) findViewById(R.id.l1calculjour);
    l1calculjour.setBackgroundColor(vert);
    Button okdatepicker = (Button) findViewById(R.id.okdatepicker);
    okdatepicker.setBackgroundColor(blanc);
    LinearLayout l2calculjour = (LinearLayout) findViewById(R.id.l2calculjour);
    l2calculjour.setBackgroundColor(vert);
    Button kodatepicker = (Button) findViewById(R.id.kodatepicker);
    kodatepicker.setBackgroundColor(blanc);
    kodatepicker.setTextColor(bleu);
    LinearLayout ldessin = (LinearLayout) findViewById(R.id.ldessin);
    ldessin.setBackgroundColor(bleu);
    TextView port = (TextView) findViewById(R.id.port);
    port.setTextColor(vert);
    LinearLayout l3calculjour = (LinearLayout) findViewById(R.id.l3calculjour);
    l3calculjour.setBackgroundColor(bleu);
    ImageButton jprecedant = (ImageButton) findViewById(R.id.jprecedant);
    jprecedant.setBackgroundColor(bleu);
    ImageButton jsuivant = (ImageButton) findViewById(R.id.jsuivant);
    jsuivant.setBackgroundColor(bleu);
    TextView libdate = (TextView) findViewById(R.id.libdate);
    libdate.setTextColor(vert);
    LinearLayout lajustseuil = (LinearLayout) findViewById(R.id.lajustseuil);
    lajustseuil.setBackgroundColor(blanc);
    LinearLayout l4calculjour = (LinearLayout) findViewById(R.id.l4calculjour);
    l4calculjour.setBackgroundColor(bleu);
    TextView t1calculjour = (TextView) findViewById(R.id.t1calculjour);
    t1calculjour.setTextColor(bleu);
    t1calculjour.setBackgroundColor(blanc);
    TextView t2calculjour = (TextView) findViewById(R.id.t2calculjour);
    t2calculjour.setTextColor(bleu);
    t2calculjour.setBackgroundColor(blanc);
    TextView t3calculjour = (TextView) findViewById(R.id.t3calculjour);
    t3calculjour.setTextColor(bleu);
    t3calculjour.setBackgroundColor(blanc);
    TextView t4calculjour = (TextView) findViewById(R.id.t4calculjour);
    t4calculjour.setTextColor(bleu);
    t4calculjour.setBackgroundColor(blanc);
    LinearLayout l5calculjour = (LinearLayout) findViewById(R.id.l5calculjour);
    l5calculjour.setBackgroundColor(blanc);
    LinearLayout l6calculjour = (LinearLayout) findViewById(R.id.l6calculjour);
    l6calculjour.setBackgroundColor(blanc);
    LinearLayout l7calculjour = (LinearLayout) findViewById(R.id.l7calculjour);
    l7calculjour.setBackgroundColor(bleu);
    LinearLayout l8calculjour = (LinearLayout) findViewById(R.id.l8calculjour);
    l8calculjour.setBackgroundColor(blanc);
    LinearLayout l9calculjour = (LinearLayout) findViewById(R.id.l9calculjour);
    l9calculjour.setBackgroundColor(blanc);
    LinearLayout l10calculjour = (LinearLayout) findViewById(R.id.l10calculjour);
    l10calculjour.setBackgroundColor(blanc);
    LinearLayout l11calculjour = (LinearLayout) findViewById(R.id.l11calculjour);
    l11calculjour.setBackgroundColor(rouge);
    LinearLayout l12calculjour = (LinearLayout) findViewById(R.id.l12calculjour);
    l12calculjour.setBackgroundColor(rouge);
    LinearLayout l13calculjour = (LinearLayout) findViewById(R.id.l13calculjour);
    l13calculjour.setBackgroundColor(blanc);
    LinearLayout l14calculjour = (LinearLayout) findViewById(R.id.l14calculjour);
    l14calculjour.setBackgroundColor(bleu);
    LinearLayout l16calculjour = (LinearLayout) findViewById(R.id.l16calculjour);
    l16calculjour.setBackgroundColor(blanc);
    LinearLayout l17calculjour = (LinearLayout) findViewById(R.id.l17calculjour);
    l17calculjour.setBackgroundColor(blanc);
    LinearLayout l18calculjour = (LinearLayout) findViewById(R.id.l18calculjour);
    l18calculjour.setBackgroundColor(blanc);
    LinearLayout l19calculjour = (LinearLayout) findViewById(R.id.l19calculjour);
    l19calculjour.setBackgroundColor(blanc);
    LinearLayout l20calculjour = (LinearLayout) findViewById(R.id.l20calculjour);
    l20calculjour.setBackgroundColor(blanc);
    LinearLayout l21calculjour = (LinearLayout) findViewById(R.id.l21calculjour);
    l21calculjour.setBackgroundColor(blanc);
    LinearLayout l22calculjour = (LinearLayout) findViewById(R.id.l22calculjour);
    l22calculjour.setBackgroundColor(blanc);
    LinearLayout l23calculjour = (LinearLayout) findViewById(R.id.l23calculjour);
    l23calculjour.setBackgroundColor(blanc);
    LinearLayout l24calculjour = (LinearLayout) findViewById(R.id.l24calculjour);
    l24calculjour.setBackgroundColor(blanc);
    LinearLayout l25calculjour = (LinearLayout) findViewById(R.id.l25calculjour);
    l25calculjour.setBackgroundColor(blanc);
    LinearLayout l26calculjour = (LinearLayout) findViewById(R.id.l26calculjour);
    l26calculjour.setBackgroundColor(blanc);
    LinearLayout l27calculjour = (LinearLayout) findViewById(R.id.l27calculjour);
    l27calculjour.setBackgroundColor(bleu);
    LinearLayout l28calculjour = (LinearLayout) findViewById(R.id.l28calculjour);
    l28calculjour.setBackgroundColor(blanc);
    LinearLayout l29calculjour = (LinearLayout) findViewById(R.id.l29calculjour);
    l29calculjour.setBackgroundColor(bleu);
    LinearLayout l30calculjour = (LinearLayout) findViewById(R.id.l30calculjour);
    l30calculjour.setBackgroundColor(blanc);
    LinearLayout l31calculjour = (LinearLayout) findViewById(R.id.l31calculjour);
    l31calculjour.setBackgroundColor(bleu);
    LinearLayout l32calculjour = (LinearLayout) findViewById(R.id.l32calculjour);
    l32calculjour.setBackgroundColor(blanc);
    LinearLayout l33calculjour = (LinearLayout) findViewById(R.id.l33calculjour);
    l33calculjour.setBackgroundColor(blanc);
    ImageView i1calculjour = (ImageView) findViewById(R.id.i1calculjour);
    i1calculjour.setBackgroundColor(blanc);
    ImageView i2calculjour = (ImageView) findViewById(R.id.i2calculjour);
    i2calculjour.setBackgroundColor(blanc);
    ImageView i3calculjour = (ImageView) findViewById(R.id.i3calculjour);
    i3calculjour.setBackgroundColor(blanc);
    ImageView i4calculjour = (ImageView) findViewById(R.id.i4calculjour);
    i4calculjour.setBackgroundColor(blanc);
    ImageView i5calculjour = (ImageView) findViewById(R.id.i5calculjour);
    i5calculjour.setBackgroundColor(blanc);
    EditText mseuil = (EditText) findViewById(R.id.mseuil);
    mseuil.setTextColor(bleu);
    TextView uniteseuil = (TextView) findViewById(R.id.uniteseuil);
    uniteseuil.setTextColor(bleu);
    LinearLayout lsupseuil = (LinearLayout) findViewById(R.id.lsupseuil);
    lsupseuil.setBackgroundColor(blanc);
    Button suppseuil = (Button) findViewById(R.id.suppseuil);
    suppseuil.setBackgroundColor(blanc);
    suppseuil.setTextColor(bleu);
    LinearLayout lokseuil = (LinearLayout) findViewById(R.id.lokseuil);
    lokseuil.setBackgroundColor(blanc);
    Button ok = (Button) findViewById(R.id.ok);
    ok.setBackgroundColor(blanc);
    ok.setTextColor(bleu);
    LinearLayout lmesure = (LinearLayout) findViewById(R.id.lmesure);
    lmesure.setBackgroundColor(bleu);
    LinearLayout lastro = (LinearLayout) findViewById(R.id.lastro);
    lastro.setBackgroundColor(bleu);
    TextView leversoleil = (TextView) findViewById(R.id.leversoleil);
    leversoleil.setTextColor(noir);
    leversoleil.setBackgroundColor(blanc);
    TextView couchersoleil = (TextView) findViewById(R.id.couchersoleil);
    couchersoleil.setTextColor(noir);
    couchersoleil.setBackgroundColor(blanc);
    ImageView imagelune = (ImageView) findViewById(R.id.imagelune);
    imagelune.setBackgroundColor(blanc);
    TextView leverlune = (TextView) findViewById(R.id.leverlune);
    leverlune.setTextColor(noir);
    leverlune.setBackgroundColor(blanc);
    TextView coucherlune = (TextView) findViewById(R.id.coucherlune);
    coucherlune.setTextColor(noir);
    coucherlune.setBackgroundColor(blanc);
    LinearLayout lmaree = (LinearLayout) findViewById(R.id.lmaree);
    lmaree.setBackgroundColor(bleu);
    TextView t1l0 = (TextView) findViewById(R.id.t1l0);
    t1l0.setTextColor(bleu);
    t1l0.setBackgroundColor(blanc);
    TextView t2l0 = (TextView) findViewById(R.id.t2l0);
    t2l0.setTextColor(bleu);
    t2l0.setBackgroundColor(blanc);
    TextView coeffl1 = (TextView) findViewById(R.id.coeffl1);
    coeffl1.setBackgroundColor(blanc);
    TextView coeffl2 = (TextView) findViewById(R.id.coeffl2);
    coeffl2.setBackgroundColor(blanc);
    TextView coeffl3 = (TextView) findViewById(R.id.coeffl3);
    coeffl3.setBackgroundColor(blanc);
    TextView coeffl4 = (TextView) findViewById(R.id.coeffl4);
    coeffl4.setBackgroundColor(blanc);
    TextView t3l0 = (TextView) findViewById(R.id.t3l0);
    t3l0.setTextColor(bleu);
    t3l0.setBackgroundColor(blanc);
    TextView heurel1 = (TextView) findViewById(R.id.heurel1);
    heurel1.setBackgroundColor(blanc);
    TextView heurel2 = (TextView) findViewById(R.id.heurel2);
    heurel2.setBackgroundColor(blanc);
    TextView heurel3 = (TextView) findViewById(R.id.heurel3);
    heurel3.setBackgroundColor(blanc);
    TextView heurel4 = (TextView) findViewById(R.id.heurel4);
    heurel4.setBackgroundColor(blanc);
    LinearLayout colhauteur = (LinearLayout) findViewById(R.id.colhauteur);
    colhauteur.setBackgroundColor(bleu);
    TextView t4l0 = (TextView) findViewById(R.id.t4l0);
    t4l0.setTextColor(bleu);
    t4l0.setBackgroundColor(blanc);
    TextView hauteurl1 = (TextView) findViewById(R.id.hauteurl1);
    hauteurl1.setBackgroundColor(blanc);
    TextView hauteurl2 = (TextView) findViewById(R.id.hauteurl2);
    hauteurl2.setBackgroundColor(blanc);
    TextView hauteurl3 = (TextView) findViewById(R.id.hauteurl3);
    hauteurl3.setBackgroundColor(blanc);
    TextView hauteurl4 = (TextView) findViewById(R.id.hauteurl4);
    hauteurl4.setBackgroundColor(blanc);
    LinearLayout lview = (LinearLayout) findViewById(R.id.lview);
    lview.setBackgroundColor(bleu);
    FrameLayout main_view = (FrameLayout) findViewById(R.id.main_view);
    main_view.setBackgroundColor(bleu);

  }

  /**
   * Slot order is fixed: index n of couleurs feeds the n-th colour field. Changing the order swaps
   * colours across the whole screen.
   */
  public static void importcouleurs() {
    couleuraujourdhui = couleurs[0];
    couleurnuit = couleurs[1];
    couleurmer = couleurs[2];
    noir = couleurs[3];
    rouge = couleurs[4];
    vert = couleurs[5];
    bleu = couleurs[6];
    blanc = couleurs[7];
  }


  /**
   * Splits the panel into two halves for the delete and OK buttons, each button 45 px narrower
   * than its half: a width of 1080 gives halves of 540 and buttons of at least 495. The field is
   * registered with onKey so Enter stores the threshold, and the unit label only changes to "ft"
   * when heights are in feet.
   */
  private void Ajustseuil() {
    DecimalFormat f = new DecimalFormat();
    f.setMaximumFractionDigits(1);
    LinearLayout lsupseuil = (LinearLayout) findViewById(R.id.lsupseuil);
    lsupseuil.setMinimumWidth(Oblelor.largeurecran / 2);
    LinearLayout lokseuil = (LinearLayout) findViewById(R.id.lokseuil);
    lokseuil.setMinimumWidth(Oblelor.largeurecran / 2);
    Button ok = (Button) findViewById(R.id.ok);
    ok.setMinimumWidth(Oblelor.largeurecran / 2 - 45);
    ok.setOnClickListener(CalculJour.this);
    Button suppseuil = (Button) findViewById(R.id.suppseuil);
    suppseuil.setMinimumWidth(Oblelor.largeurecran / 2 - 45);
    suppseuil.setOnClickListener(CalculJour.this);
    EditText mseuil = (EditText) findViewById(R.id.mseuil);
    mseuil.setOnKeyListener(CalculJour.this);
    mseuil.setText("");
    TextView uniteseuil = (TextView) findViewById(R.id.uniteseuil);
    if (Oblelor.unitehauteur.equals("feets")) {
      uniteseuil.setText("ft");
    }
  }

// initialisation des jours
  void Calcul_Jour() {
    // Refreshes today's date, publishes YY/MM/JJ as Oblelor's shared date and asks
    // Routines.constituents to prepare for that date, the Oblelor time and the port. Calcul relies
    // on this running before calcul_oblelor.
    Calendar c = Calendar.getInstance();
    YYToday = c.get(Calendar.YEAR);
    MMToday = c.get(Calendar.MONTH);
    JJToday = c.get(Calendar.DAY_OF_MONTH);

    Oblelor.YYYY = YY;
    Oblelor.MM = MM;
    Oblelor.JJ = JJ;

    Context context = getApplicationContext();

    Routines.constituents(context, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS, Oblelor.port);
  }// fin Calcul_Jour


  /**
   * First records the graph frame height into Oblelor.hmax, then acts on the clicked view. The
   * height block matches the one in edition, so Graph gets the same hmax whichever path led to it.
   */
  public void onClick(View v) {
    Context context = getApplicationContext();
    // récupération de la taille du cadre d'affichage de la courbe pour adapter la courbe
    LinearLayout lview = (LinearLayout) findViewById(R.id.lview);
    // Before layout the frame height is 0, so the saved height of the current mode is used, or
    // else half the larger screen side. With no saved height and dimyecran = 2340, hmax becomes
    // 1170; dimyecran is only known once edition has run.
    if (lview.getHeight() != 0) {
      if (Oblelor.ajustseuil) {
        // Threshold mode and normal mode keep separate heights because their panels leave
        // different room for the graph; parameters are saved only when the height changed.
        if (Oblelor.seuilheight != lview.getHeight()) {
          Oblelor.seuilheight = lview.getHeight();
          Routines.SauveParametres(context);
        }
      }
      else {
        if (Oblelor.calculjourheight != lview.getHeight()) {
          Oblelor.calculjourheight = lview.getHeight();
          Routines.SauveParametres(context);
        }
      }
      Oblelor.hmax = lview.getHeight();
    }
    else {
      if (Oblelor.ajustseuil) {
        if (Oblelor.seuilheight != 0)
        {
          Oblelor.hmax = Oblelor.seuilheight;
        }
        else {
          Oblelor.hmax = dimyecran / 2;
        }
      }
      else {
        if (Oblelor.calculjourheight != 0)
        {
          Oblelor.hmax = Oblelor.calculjourheight;
        }
        else {
          Oblelor.hmax = dimyecran / 2;
        }
      }
    }

    // Leaves picker mode; Calcul then publishes the date stored by onDateChanged.
    if (v.getId() == R.id.okdatepicker) {
      Oblelor.saisieDate = false;
      Calcul();
    }
    else if (v.getId() == R.id.kodatepicker) {
      // Cancelling returns to the main Oblelor screen without computing anything.
      Oblelor.saisieDate = false;
      Intent intent = new Intent(this, Oblelor.class);
      startActivity(intent);
    }
    else if (v.getId() == R.id.jsuivant) {
      // Moving by one Julian day lets jdtodate roll the month and year, so the last day of a month
      // leads to the first of the next. Oblelor's date equals YY/MM/JJ here, since Calcul_Jour
      // copied it there.
      int[] retour = jdtodate(JourJulien(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS) + 1);
      YY = retour[0];
      MM = retour[1];
      JJ = retour[2];
      Calcul();
    }
    else if (v.getId() == R.id.jprecedant) {
      // Same Julian-day step backwards, so the first of a month leads to the last day of the
      // previous one.
      int[] retour = jdtodate(JourJulien(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS) - 1);
      YY = retour[0];
      MM = retour[1];
      JJ = retour[2];
      Calcul();
    }
    else if (v.getId() == R.id.ok) {
      // The typed threshold is read as Enter reads it, since a soft keyboard may send no key.
      onKey(findViewById(R.id.mseuil), KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
      // A threshold of 0, which an empty field produces, deletes the port's threshold file instead
      // of saving it and turns the display off.
      if (Oblelor.seuil == 0) {
        SupSeuil(Oblelor.port);
        Oblelor.affichseuil = false;
      }
      else {
        SauveSeuil(Oblelor.port);
        Oblelor.affichseuil = true;
      }
      Oblelor.ajustseuil = false;
      Oblelor.saisieDate = false;
      // Saves the flags and restarts this screen, whose onCreate then shows the measurement panel
      // with the new threshold.
      Routines.SauveParametres(context);
      Intent intent = new Intent(this, CalculJour.class);
      startActivity(intent);
    }
    else if (v.getId() == R.id.suppseuil) {
      // The threshold is first saved as 0 and then the file is deleted, so the port ends with no
      // threshold file and the display is off.
      Oblelor.seuil = 0;
      SauveSeuil(Oblelor.port);
      SupSeuil(Oblelor.port);
      Oblelor.ajustseuil = false;
      Oblelor.saisieDate = false;
      Intent intent = new Intent(this, CalculJour.class);
      startActivity(intent);
    }
    // A separate if, so it is also tested after the branches above. MMToday is 0-based, hence MM++
    // before Oblelor receives it.
    if (v.getId() == R.id.todayapres || v.getId() == R.id.todayavant) {
      // d'abord on récupère la date du jour
      Calendar c = Calendar.getInstance();
      YYToday = c.get(Calendar.YEAR);
      MMToday = c.get(Calendar.MONTH);
      JJToday = c.get(Calendar.DAY_OF_MONTH);

      YY = YYToday;
      MM = MMToday;
      MM++;
      JJ = JJToday;
      Oblelor.YYYY = YY;
      Oblelor.MM = MM;
      Oblelor.JJ = JJ;
      Calcul();
    }
  }


  /**
   * Deletes the port's threshold file and hides the threshold. The name is "Seuil" plus the port
   * with spaces turned into underscores plus ".txt", so "Le Havre" gives "SeuilLe_Havre.txt". A
   * missing file or lacking write access is only logged; the result of delete is returned, false
   * when there was nothing to delete, and callers ignore it.
   */
  private boolean SupSeuil(String port) {
    debug("SupSeuil " + port);
    Oblelor.affichseuil = false;
    // cree le nom du fichier du seuil en fonction du port et remplace les blancs par des "_"
    String s = port.replace(" ", "_");
    File file = getFileStreamPath("Seuil" + s + ".txt");
    if (!file.exists()) try {
      throw new Exception("le fichier est introuvable !");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!file.canWrite()) try {
      throw new Exception("Droit insuffisant pour accéder au fichier");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file.delete();
  }


  /**
   * Writes Oblelor.seuil (always in metres) as one line, in private app storage. Any failure is only
   * logged, and the previous file content may remain.
   */
  private void SauveSeuil(String port) {
    OutputStreamWriter out;
    // cree le nom du fichier du seuil en fonction du port et remplace les blancs par des "_"
    String s = port.replace(" ", "_");
    try {
      debug("CalculJour SauveSeuil " + s + "\n");
      // Uses the same file name rule as SupSeuil. MODE_PRIVATE replaces the previous content, so a
      // threshold of 2.5 leaves exactly "2.5" and a newline.
      out = new OutputStreamWriter(openFileOutput("Seuil" + s + ".txt", Context.MODE_PRIVATE));
      out.write(Oblelor.seuil + "\n");
      out.close();
    } catch (Throwable t) {
      debug("Pb creation fichier Seuil" + s);
    }
  }// fin SauveSeuil


  /**
   * Computes and shows one day. calcul_oblelor returns 13 values: 0..3 times, 4..7 heights, 8 the
   * largest amplitude, 9..12 directions.
   */
  public void Calcul() {
    // Oblelor must hold the new date before calcul_oblelor reads it.
    Calcul_Jour();

    Context context = getApplicationContext();

    double[] retour = calcul_oblelor(context, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS, Oblelor.port);

    // A first height of 99.99 means no tide could be computed for this port. The main Oblelor screen
    // is opened, and the method still goes on with the values returned.
    if (retour[4] == 99.99) {
      Intent intent = new Intent(this, Oblelor.class);
      startActivity(intent);
    }

    // Indexes 0..3, 4..7 and 9..12 go to times, heights and directions; index 8 falls between them
    // and is read on its own.
    for (int i = 0; i < tmaree.length; i++) {
      tmaree[i] = retour[i];
      amplimaree[i] = retour[i + 4];
      sensmaree[i] = retour[i + 9];
    }
    amplimax = retour[8];

    // edition reads the arrays just filled and rebuilds the table and the graph.
    edition();

    // vérification de l'alerte
    Calendar c = Calendar.getInstance();
    // année-mois-jour heure:minute
    int YYYY_jour = c.get(Calendar.YEAR);
    int MM_jour = c.get(Calendar.MONTH);
    int JJ_jour = c.get(Calendar.DAY_OF_MONTH);
    int HH_jour = c.get(Calendar.HOUR_OF_DAY);
    int MN_jour = c.get(Calendar.MINUTE);

    // The current local time, as a decimal hour, and the offset for today's summer or winter time;
    // hiverete takes a 1-based month, hence MM_jour + 1.
    double t = converdoubleheure(HH_jour, MN_jour, "");
    String hiverete = hiverete(YYYY_jour, MM_jour + 1, JJ_jour);
    double Z;
    if (hiverete.equals("ete")) {
      Z = Oblelor.heureete;
    }
    else {
      Z = Oblelor.heurehiver;
    }
    // Height now, computed on the same shifted clock as the curve in Graph, plus the mean level.
    double amplitude = amplitude((t - Z), Oblelor.port) + Oblelor.niveau_moyen;
    debug("Marée = " + amplitude + " pour " + HH_jour + "h" + MN_jour);
    if ((Math.abs(t - Oblelor.heurealerte) < 0.1 || Math.abs(amplitude - Oblelor.hauteuralerte) < 0.2) && Oblelor.heurealerte == 0) {
      double hauteuralerte = Oblelor.hauteuralerte;
    }
  }

  /**
   * Plays the bundled alarm when Oblelor.son is 1. Afterwards the alert height and time are cleared
   * and saved, so the alert fires only once.
   */
  public void AppelAlerte() {
    debug("Début AppelAlerte");
    if (Oblelor.son != 0) {
      debug("Début envoi alerte");
      AssetFileDescriptor afd = null;
      if (Oblelor.son == 1) {
        afd = getResources().openRawResourceFd(R.raw.alarme);
      }
      // On success, the player is released by its completion listener; on each caught error it is
      // released at once, and the descriptor is closed in every case.
      mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
      } catch (IllegalArgumentException e) {
        debug("Erreur audio IllegalArgument");
        e.printStackTrace();
        mediaPlayer.release();
      } catch (IllegalStateException e) {
        debug("Erreur audio IllegalStateException");
        e.printStackTrace();
        mediaPlayer.release();
      } catch (IOException e) {
        debug("Erreur audio IOException");
        e.printStackTrace();
        mediaPlayer.release();
      } finally {
        try {
          afd.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Cleared whatever the sound setting, then saved, so the same alert is not raised again.
    Oblelor.hauteuralerte = 0;
    Oblelor.heurealerte = 0;

    Context context = getApplicationContext();
    SauveAlerte(context);
  }

  /*****************************************************************************************
   * 																						*
   * Edition des marees relatives a une journée donnee                                     *
   *                                                                                       *
   ****************************************************************************************/

  void edition() {
    // Fills everything shown for Oblelor's date and replaces the graph. It reads tmaree,
    // amplimaree and sensmaree, so Calcul must have filled them first; onKey calls it again with
    // the same arrays after a threshold change.
    Context context = getApplicationContext();

    // Share of the screen width given to the tide table; the astronomy column takes the rest, so a
    // width of 1080 leaves it at least 360 px.
    double coeffmesure = 2.0 / 3;

    // lecture du coefficient de marnage s'il existe
    int[] retour = coefficient(context, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);

    // Forces the day view even if the picker was showing, as after OK.
    LinearLayout ldessin = (LinearLayout) findViewById(R.id.ldessin);
    ldessin.setVisibility(View.VISIBLE);
    LinearLayout ldate = (LinearLayout) findViewById(R.id.ldate);
    ldate.setVisibility(View.GONE);
    // lecture des dimensions de l'appareil
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int height = metrics.heightPixels;
    int width = metrics.widthPixels;
    Oblelor.largeurecran = width;
    Oblelor.hauteurecran = height;

    // dimxecran reçoit la plus petite dimension, dimyecran la plus grande
    if (height <= width) {
      dimxecran = height;
      dimyecran = width;
    }
    else {
      dimxecran = width;
      dimyecran = height;
    }

    // récupération de la taille du cadre d'affichage de la courbe pour adapter la courbe
    LinearLayout lview = (LinearLayout) findViewById(R.id.lview);
    // Same height rule as in onClick; Graph reads Oblelor.hmax when it draws.
    if (lview.getHeight() != 0) {
      if (Oblelor.ajustseuil) {
        if (Oblelor.seuilheight != lview.getHeight()) {
          Oblelor.seuilheight = lview.getHeight();
          Routines.SauveParametres(context);
        }
      }
      else {
        if (Oblelor.calculjourheight != lview.getHeight()) {
          Oblelor.calculjourheight = lview.getHeight();
          Routines.SauveParametres(context);
        }
      }
      Oblelor.hmax = lview.getHeight();
    }
    else {
      if (Oblelor.ajustseuil) {
        if (Oblelor.seuilheight != 0)
        {
          Oblelor.hmax = Oblelor.seuilheight;
        }
        else {
          Oblelor.hmax = dimyecran / 2;
        }
      }
      else {
        if (Oblelor.calculjourheight != 0)
        {
          Oblelor.hmax = Oblelor.calculjourheight;
        }
        else {
          Oblelor.hmax = dimyecran / 2;
        }
      }
    }

    // Covers any remaining 0 in hmax, which would collapse the graph.
    if (Oblelor.hmax == 0) {
      Oblelor.hmax = dimyecran / 2;
    }
    debug("Dimensions hauteur = " + dimyecran + " hmax = " + Oblelor.hmax);

    // ajout du jour devant la date
    TextView libdate = (TextView) findViewById(R.id.libdate);
    // A fresh Calendar set field by field to the shown date, only to read its weekday.
    lc = Calendar.getInstance();
    lc.set(Calendar.YEAR, Oblelor.YYYY);
    // Calendar months are 0-based, while Oblelor.MM is 1-based.
    lc.set(Calendar.MONTH, Oblelor.MM - 1);
    lc.set(Calendar.DATE, Oblelor.JJ);
    JJSemaine = lc.get(Calendar.DAY_OF_WEEK);
    Resources r = getResources();
    // Weekday and month names come from resources indexed by the Calendar weekday and by the
    // 0-based month.
    Oblelor.JJSemaine = r.getString(Oblelor.JourSemaine[JJSemaine]);
    Oblelor.moisS = r.getString(Oblelor.mois[Oblelor.MM - 1]);

    debug("Calcul_Jour JJSemaine = " + JJSemaine + " mois = " + Oblelor.MM);
    // formatage de la date

    double coefgrosseur = 1;

    // Sizes in this method use a factor of 1, so they are the base sizes.
    libdate.setTextSize((int) (17 * coefgrosseur));
    // With JJ = 5 and MM = 3, "jjmmaa" gives "weekday 5 month year", "jjiiaa" "weekday 5-3-year",
    // "iijjaa" "weekday, 3-5-year", and any other format "weekday, month 5, year".
    if (Oblelor.formatdates.equals("jjmmaa")) {
      libdate.setText(Oblelor.JJSemaine + " " + Oblelor.JJ + " " + Oblelor.moisS + " " + Oblelor.YYYY);
    }
    else if (Oblelor.formatdates.equals("jjiiaa")) {
      libdate.setText(Oblelor.JJSemaine + " " + Oblelor.JJ + "-" + Oblelor.MM + "-" + Oblelor.YYYY);
    }
    else if (Oblelor.formatdates.equals("iijjaa")) {
      libdate.setText(Oblelor.JJSemaine + ", " + Oblelor.MM + "-" + Oblelor.JJ + "-" + Oblelor.YYYY);
    }
    else {
      libdate.setText(Oblelor.JJSemaine + ", " + Oblelor.moisS + " " + Oblelor.JJ + ", " + Oblelor.YYYY);
    }

    // traitement des lever et coucher de soleil
    int grosseurtexte;

    TextView t4calculjour = (TextView) findViewById(R.id.t4calculjour);
    grosseurtexte = (int) (12 * coefgrosseur);
    t4calculjour.setTextSize(grosseurtexte);

    // Summer or winter time of the shown date picks the offset Z given to the sun routine.
    String hiverete = hiverete(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);

    int Z;
    if (hiverete.equals("ete")) {
      Z = (int) Oblelor.heureete;
    }
    else {
      Z = (int) Oblelor.heurehiver;
    }
    // Type 0 feeds the sunrise cell and type 1 the sunset cell; indexes 3 and 4 of the result are
    // hour and minute. For the Arcachon and Brest ports, the call is repeated with Z + 1 and the
    // second result replaces the first.
    int[] retour1 = levercouchersoleil(0, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.latitude, Oblelor.longitude, Z);
    if (Oblelor.port.equals("Arcachon")||Oblelor.port.equals("Brest")) retour1 = levercouchersoleil(0, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.latitude, Oblelor.longitude, Z+1);

    TextView leversoleil = (TextView) findViewById(R.id.leversoleil);
    String heure = tradheure(retour1[3], retour1[4]);
    // Decimal hour for the night band: 7 h 45 gives 7 + 45 / 60.0 = 7.75. The 60.0 keeps the
    // division in floating point.
    heureleversoleil = retour1[3];
    heureleversoleil = heureleversoleil + retour1[4] / 60.0;
    leversoleil.setText(heure);

    retour1 = levercouchersoleil(1, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.latitude, Oblelor.longitude, Z);
    if (Oblelor.port.equals("Arcachon")||Oblelor.port.equals("Brest")) retour1 = levercouchersoleil(1, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.latitude, Oblelor.longitude, Z+1);

    heure = Routines.tradheure(retour1[3], retour1[4]);
    heurecouchersoleil = retour1[3];
    heurecouchersoleil = heurecouchersoleil + retour1[4] / 60.0;
    TextView couchersoleil = (TextView) findViewById(R.id.couchersoleil);
    couchersoleil.setText(heure);

    // traitement des lever et coucher de lune
    // première transformation du - du temps universel en + pour pouvoir par la suite comparer heure d'été et d'hiver
    if (hiverete.equals("ete")) {
      Z = (int) Oblelor.heureete;
    }
    else {
      Z = (int) Oblelor.heurehiver;
    }
    // Z is computed afresh with the same port exception as for the sun, then passed negated to the
    // moon routine.
    if (Oblelor.port.equals("Arcachon") || Oblelor.port.equals("Brest")) Z = Z+1;		// cas particulier d'Arcachon et de Brest

    // Indexes 3..5 hold the moonrise hour, minute and second, and 7..9 the moonset; all three at 0
    // means no event that day, shown as blanks.
    int[] retourlc = levercoucherlune.Init(Oblelor.latitude, Oblelor.longitude, -Z, Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);

    // formatage heures
    TextView leverlune = (TextView) findViewById(R.id.leverlune);

    if (retourlc[3] == 0 && retourlc[4] == 0 && retourlc[5] == 0) {
      heure = "       ";                                    // sinon pas de lune au lever cela donne 00:00:00
    }
    else {
      heure = tradheure(retourlc[3], retourlc[4]);
    }
    leverlune.setText(heure);

    TextView coucherlune = (TextView) findViewById(R.id.coucherlune);

    if (retourlc[7] == 0 && retourlc[8] == 0 && retourlc[9] == 0) {
      heure = "       ";                    // sinon pas de lune au coucher cela donne 00:00:00   
    }
    else {
      heure = tradheure(retourlc[7], retourlc[8]);
    }
    coucherlune.setText(heure);

    // nécessaire pour récupérer l'image de la lune à afficher

    double JJJ = JourJulien(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, 0, 0, 0);
    int YY = Oblelor.YYYY;
    int MM = Oblelor.MM;
    int JJ = Oblelor.JJ;

    // callune types 1, 2, 3 and 4 fill JJNL, JJPQ, JJPL and JJDQ, the four phases searched from a
    // given date.
    double[] retourlunlunaison = callune(1, Oblelor.JJ, Oblelor.MM, Oblelor.YYYY);
    double JJNL = retourlunlunaison[0];

    debug("Nouvelle lune0 JJ = " + JJNL + " JJJ = " + JJJ);

    double wJJJ = JJJ;

    // on recule de 15 jours en 15 jours jusqu'à la nouvelle lune précédant la date
    double prochaineNL = JJNL;
    // Steps back 15 days at a time until the new moon found is not after the shown day;
    // prochaineNL keeps the last one that was after it. Each new moon found in the loop is shifted
    // by offset / 24 days (2 h gives about 0.083 day); the first one, from before the loop, is
    // compared unshifted. If it is already not after JJJ, the loop is skipped and YY/MM/JJ stay
    // the shown date.
    while (JJNL > JJJ) {
      prochaineNL = JJNL;
      debug("Nouvelle lune JJ = " + JJNL + " JJJ = " + JJJ);
      wJJJ = wJJJ - 15;
      retour1 = jdtodate(wJJJ);
      YY = retour1[0];
      MM = retour1[1];
      JJ = retour1[2];
      retourlunlunaison = callune(1, JJ, MM, YY);
      JJNL = retourlunlunaison[0];
      retour1 = jdtodate(JJNL);
      hiverete = hiverete(retour1[0], retour1[1], retour1[2]);
      if (hiverete.equals("ete")) {
        JJNL = JJNL + (Oblelor.heureete / 24);
      }
      else {
        JJNL = JJNL + (Oblelor.heurehiver / 24);
      }
    }
    double prochain = JJNL;
    debug("Affich " + prochain);

    // The three later phases are searched from the date of the last lookup, so they follow the new
    // moon just found, each shifted like it to local time.
    retourlunlunaison = callune(2, JJ, MM, YY);
    double JJPQ = retourlunlunaison[0];
    retour1 = jdtodate(JJPQ);
    hiverete = hiverete(retour1[0], retour1[1], retour1[2]);
    if (hiverete.equals("ete")) {
      JJPQ = JJPQ + (Oblelor.heureete / 24);
    }
    else {
      JJPQ = JJPQ + (Oblelor.heurehiver / 24);
    }
    retourlunlunaison = callune(3, JJ, MM, YY);
    double JJPL = retourlunlunaison[0];
    retour1 = jdtodate(JJPL);
    hiverete = hiverete(retour1[0], retour1[1], retour1[2]);
    if (hiverete.equals("ete")) {
      JJPL = JJPL + (Oblelor.heureete / 24);
    }
    else {
      JJPL = JJPL + (Oblelor.heurehiver / 24);
    }
    retourlunlunaison = callune(4, JJ, MM, YY);
    double JJDQ = retourlunlunaison[0];
    retour1 = jdtodate(JJDQ);
    hiverete = hiverete(retour1[0], retour1[1], retour1[2]);
    if (hiverete.equals("ete")) {
      JJDQ = JJDQ + (Oblelor.heureete / 24);
    }
    else {
      JJDQ = JJDQ + (Oblelor.heurehiver / 24);
    }

    String PhaseLune;
    // The interval between phases that contains the shown day gives the phase period; when none of
    // the first three matches, DQ is kept.
    if (JJNL <= JJJ && JJPQ > JJJ) {
      PhaseLune = "NL";
    }
    else {
      if (JJPQ <= JJJ && JJPL > JJJ) {
        PhaseLune = "PQ";
      }
      else {
        if (JJPL <= JJJ && JJDQ > JJJ) {
          PhaseLune = "PL";
        }
        else {
          PhaseLune = "DQ";
        }
      }
    }

    // Lit fraction of the moon for the shown date, passed with the phases to the drawing routine.
    double fractlune = fractionlune(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);

    ImageView imagelune = (ImageView) findViewById(R.id.imagelune);

    String Phase = "";
    // Phase is set only when the shown day is the exact day of a phase; the checks run in order,
    // so a later match overrides an earlier one.
    int[] retourJJJ = jdtodate(JJJ);
    int[] retourNL = jdtodate(JJNL);
    int[] retourPQ = jdtodate(JJPQ);
    int[] retourPL = jdtodate(JJPL);
    int[] retourDQ = jdtodate(JJDQ);
    int[] retourprochaineNL = jdtodate(prochaineNL);

    // Either new moon counts: the one on or before the shown day, or the next one kept from the
    // backward search.
    if ((retourJJJ[0] == retourNL[0] && retourJJJ[1] == retourNL[1] && retourJJJ[2] == retourNL[2]) ||
      (retourJJJ[0] == retourprochaineNL[0] && retourJJJ[1] == retourprochaineNL[1] && retourJJJ[2] == retourprochaineNL[2])) {
      Phase = "NL";
    }
    if (retourJJJ[0] == retourPQ[0] && retourJJJ[1] == retourPQ[1] && retourJJJ[2] == retourPQ[2]) {
      Phase = "PQ";
    }
    if (retourJJJ[0] == retourPL[0] && retourJJJ[1] == retourPL[1] && retourJJJ[2] == retourPL[2]) {
      Phase = "PL";
    }
    if (retourJJJ[0] == retourDQ[0] && retourJJJ[1] == retourDQ[1] && retourJJJ[2] == retourDQ[2]) {
      Phase = "DQ";
    }

    debug("Lune JJJ = " + JJJ + " phaseLune = " + PhaseLune + " JJNL = " + JJNL + " JJPQ = " + JJPQ + " JJPL = " + JJPL + " JJDQ = " + JJDQ + " prochaineNL = " + prochaineNL + " Phase = " + Phase);

    // The moon image is drawn from the lit fraction, the phase period and the exact-day phase, if
    // any.
    Routines.dessinfractlune(context, imagelune, fractlune, PhaseLune, Phase);

    ImageButton jprecedant = (ImageButton) findViewById(R.id.jprecedant);
    // The day arrows are wired here, so they answer only once edition has run.
    jprecedant.setMinimumWidth(200);
    jprecedant.setOnClickListener(this);
    ImageButton jsuivant = (ImageButton) findViewById(R.id.jsuivant);
    jsuivant.setMinimumWidth(200);
    jsuivant.setOnClickListener(this);

    Calendar c = Calendar.getInstance();
    YYToday = c.get(Calendar.YEAR);
    MMToday = c.get(Calendar.MONTH);
    JJToday = c.get(Calendar.DAY_OF_MONTH);

    // Today's month is 0-based here and is shifted to match Oblelor.MM before comparing.
    double JJJToday = JourJulien(YYToday, (MMToday + 1), JJToday, 0, 0, 0);
    double JJJOblelor = JourJulien(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, 0, 0, 0);

    Button todayavant = (Button) findViewById(R.id.todayavant);
    todayavant.setTextSize((int) (10 * coefgrosseur));
    todayavant.setWidth((int) (110 * coefgrosseur));
    Button todayapres = (Button) findViewById(R.id.todayapres);
    todayapres.setTextSize((int) (10 * coefgrosseur));
    todayapres.setWidth((int) (110 * coefgrosseur));

    // dans tous les cas on affiche les 2 boutons
    todayavant.setVisibility(View.VISIBLE);
    todayapres.setVisibility(View.VISIBLE);
    // la marée a été calculé pour une date après la date du jour
    if (JJJToday < JJJOblelor) {
      todayavant.setText(r.getString(R.string.aujourdhui));
      todayavant.setBackgroundColor(couleuraujourdhui);
      todayavant.setOnClickListener(this);
      todayapres.setVisibility(View.GONE);
      todayapres.setBackgroundColor(bleu);   
    }
    // la marée a été calculé avec la date du jour
    if (JJJToday == JJJOblelor) {
      todayavant.setVisibility(View.GONE);
      todayavant.setBackgroundColor(bleu);
      todayapres.setVisibility(View.GONE);
      todayapres.setBackgroundColor(bleu);
    }
    // la marée a été calculé avant la date du jour
    if (JJJToday > JJJOblelor) {
      todayavant.setText("");
      todayavant.setVisibility(View.GONE);
      todayavant.setBackgroundColor(bleu);
      todayapres.setText(r.getString(R.string.aujourdhui));
      todayapres.setBackgroundColor(couleuraujourdhui);
      todayapres.setOnClickListener(this);
    }

    LinearLayout lastro = (LinearLayout) findViewById(R.id.lastro);
    // Minimum width of the astronomy column: the width share left by coeffmesure.
    lastro.setMinimumWidth((int) (Oblelor.largeurecran * (1 - coeffmesure)));

    // affichage en une seule ligne des hauteurs et heures de marées 
    // adaptées a la largeur de l'écran

    int coeff1 = 9;
    int coeff2 = 0;
    // vérification de l'application utilisée
    Routines.VerifAppli(context);
    if (Oblelor.Appli.equals("Oblelor")) {
      // The coefficient column exists only for the Oblelor application. Elsewhere its weight stays 0
      // and it gets no width.
      coeff2 = 6;
    }
    int coeff3 = 7;
    int coeff4 = 9;
    // With the Oblelor application and heights shown, the total is 9 + 6 + 7 + 9 = 31, so a 1080
    // px screen gives 720 * 9 / 31 = 209 px for the marker column. Without heights the total is 22
    // and the height column is hidden.
    int coeff = coeff1 + coeff2 + coeff3 + coeff4;
    if (!Oblelor.hauteur) {
      coeff = coeff1 + coeff2 + coeff3;
    }

    // définition de la taille de la police
    TextView t1l0 = (TextView) findViewById(R.id.t1l0);
    grosseurtexte = (int) (12 * coefgrosseur);
    t1l0.setTextSize(grosseurtexte);
    TextView t2l0 = (TextView) findViewById(R.id.t2l0);
    grosseurtexte = (int) (12 * coefgrosseur);
    t2l0.setTextSize(grosseurtexte);
    TextView t3l0 = (TextView) findViewById(R.id.t3l0);
    grosseurtexte = (int) (12 * coefgrosseur);
    t3l0.setTextSize(grosseurtexte);
    TextView t4l0 = (TextView) findViewById(R.id.t4l0);
    grosseurtexte = (int) (12 * coefgrosseur);
    t4l0.setTextSize(grosseurtexte);
    // définition de la taille des colonnes
    t1l0.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff1 / coeff));
    t2l0.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff2 / coeff));
    t3l0.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff3 / coeff));
    t4l0.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff4 / coeff));

    LinearLayout colhauteur = (LinearLayout) findViewById(R.id.colhauteur);

    ImageView iml1 = (ImageView) findViewById(R.id.iml1);
    iml1.setMaxWidth((int) (Oblelor.largeurecran * coeffmesure * coeff1 / coeff));
    TextView coeffl1 = (TextView) findViewById(R.id.coeffl1);
    // Coefficient cells are shown only in the Oblelor application; elsewhere they are GONE and
    // their weight is 0.
    if (Oblelor.Appli.equals("Oblelor")) {
      coeffl1.setVisibility(View.VISIBLE);
    }
    else {
      coeffl1.setVisibility(View.GONE);
    }
    coeffl1.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff2 / coeff));
    TextView heurel1 = (TextView) findViewById(R.id.heurel1);
    heurel1.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff3 / coeff));
    TextView hauteurl1 = (TextView) findViewById(R.id.hauteurl1);
    hauteurl1.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff4 / coeff));
    ImageView iml2 = (ImageView) findViewById(R.id.iml2);
    iml2.setMaxWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff1 / coeff));
    TextView coeffl2 = (TextView) findViewById(R.id.coeffl2);
    if (Oblelor.Appli.equals("Oblelor")) {
      coeffl2.setVisibility(View.VISIBLE);
    }
    else {
      coeffl2.setVisibility(View.GONE);
    }
    coeffl2.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff2 / coeff));
    TextView heurel2 = (TextView) findViewById(R.id.heurel2);
    heurel2.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff3 / coeff));
    TextView hauteurl2 = (TextView) findViewById(R.id.hauteurl2);
    hauteurl2.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff4 / coeff));
    ImageView iml3 = (ImageView) findViewById(R.id.iml3);
    iml3.setMaxWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff1 / coeff));
    TextView coeffl3 = (TextView) findViewById(R.id.coeffl3);
    if (Oblelor.Appli.equals("Oblelor")) {
      coeffl3.setVisibility(View.VISIBLE);
    }
    else {
      coeffl3.setVisibility(View.GONE);
    }
    coeffl3.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff2 / coeff));
    TextView heurel3 = (TextView) findViewById(R.id.heurel3);
    heurel3.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff3 / coeff));
    TextView hauteurl3 = (TextView) findViewById(R.id.hauteurl3);
    hauteurl3.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff4 / coeff));
    ImageView iml4 = (ImageView) findViewById(R.id.iml4);
    iml4.setMaxWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff1 / coeff));
    TextView coeffl4 = (TextView) findViewById(R.id.coeffl4);
    if (Oblelor.Appli.equals("Oblelor")) {
      coeffl4.setVisibility(View.VISIBLE);
    }
    else {
      coeffl4.setVisibility(View.GONE);
    }
    coeffl4.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff2 / coeff));
    TextView heurel4 = (TextView) findViewById(R.id.heurel4);
    heurel4.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff3 / coeff));
    TextView hauteurl4 = (TextView) findViewById(R.id.hauteurl4);
    hauteurl4.setWidth((int) (Oblelor.largeurecran * 2 / 3 * coeff4 / coeff));

    if (!Oblelor.hauteur) {
      colhauteur.setVisibility(View.GONE);
    }
    else {
      colhauteur.setVisibility(View.VISIBLE);
    }

    DecimalFormat f = new DecimalFormat();
    f.setMaximumFractionDigits(2);

    // gestion image marée montante ou descendante dans la langue du téléphone
    int pmm,bmd;
    // Marker images are chosen by language: English has its own pair, and every other language
    // uses the default pair.
    String langue = java.util.Locale.getDefault().getLanguage();
    if (langue.equals("en")) {
      pmm=R.drawable.pmm_en;
      bmd=R.drawable.bmd_en;
    }
    else {
      pmm=R.drawable.pmm;
      bmd=R.drawable.bmd;
    }
    // Each row shows the formatted time and the height plus the mean level. A tide with sensmaree
    // 1 gets the pmm marker, blue text and the coefficient; any other gets the bmd marker, red
    // text and a blank coefficient.
    heurel1.setText(formatheure(6, tmaree[0], Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
    hauteurl1.setText(Affichmesure((amplimaree[0] + Oblelor.niveau_moyen), 0, 2, true));
    if (sensmaree[0] == 1) {
      iml1.setImageResource(pmm);
      if (retour[0] != 0) {
        coeffl1.setText(String.valueOf(retour[0]));
      }
      else {
        coeffl1.setText(" ");
      }
      coeffl1.setTextColor(bleu);
      heurel1.setTextColor(bleu);
      hauteurl1.setTextColor(bleu);
    }
    else {
      iml1.setImageResource(bmd);
      coeffl1.setText(" ");
      heurel1.setTextColor(rouge);
      hauteurl1.setTextColor(rouge);
    }
    heurel2.setText(formatheure(6, tmaree[1], Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
    hauteurl2.setText(Affichmesure((amplimaree[1] + Oblelor.niveau_moyen), 0, 2, true));
    if (sensmaree[1] == 1) {
      iml2.setImageResource(pmm);
      if (retour[0] != 0) {
        coeffl2.setText(String.valueOf(retour[0]));
      }
      else {
        coeffl2.setText(" ");
      }
      coeffl2.setTextColor(bleu);
      heurel2.setTextColor(bleu);
      hauteurl2.setTextColor(bleu);
    }
    else {
      iml2.setImageResource(bmd);
      coeffl2.setText(" ");
      heurel2.setTextColor(rouge);
      hauteurl2.setTextColor(rouge);
    }
    // cas d'absence de 3e marée
    if (amplimaree[2] == 99.99) {
      // A missing third tide removes the whole row from the layout.
      iml3.setVisibility(View.GONE);
      coeffl3.setVisibility(View.GONE);
      heurel3.setVisibility(View.GONE);
      hauteurl3.setVisibility(View.GONE);
    }
    else {
      iml3.setVisibility(View.VISIBLE);
      coeffl3.setVisibility(View.VISIBLE);
      heurel3.setVisibility(View.VISIBLE);
      hauteurl3.setVisibility(View.VISIBLE);
      heurel3.setText(formatheure(6, tmaree[2], Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
      hauteurl3.setText(Affichmesure((amplimaree[2] + Oblelor.niveau_moyen), 0, 2, true));
      if (sensmaree[2] == 1) {
        iml3.setImageResource(pmm);
        if (retour[1] != 0) {
          coeffl3.setText(String.valueOf(retour[1]));
        }
        else {
          coeffl3.setText(" ");
        }
        coeffl3.setTextColor(bleu);
        heurel3.setTextColor(bleu);
        hauteurl3.setTextColor(bleu);
      }
      else {
        iml3.setImageResource(bmd);
        coeffl3.setText(" ");
        heurel3.setTextColor(rouge);
        hauteurl3.setTextColor(rouge);
      }
    }
    // cas d'absence de 4e marée
    if (amplimaree[3] == 99.99) {
      // A missing fourth tide keeps the row visible but blank, with a white image and spaces, so
      // the row keeps its place.
      iml4.setVisibility(View.VISIBLE);
      coeffl4.setVisibility(View.VISIBLE);
      heurel4.setVisibility(View.VISIBLE);
      hauteurl4.setVisibility(View.VISIBLE);
      iml4.setImageResource(R.drawable.blanc);
      coeffl4.setText(" ");
      heurel4.setText(" ");
      hauteurl4.setText(" ");
    }
    else {
      iml4.setVisibility(View.VISIBLE);
      coeffl4.setVisibility(View.VISIBLE);
      heurel4.setVisibility(View.VISIBLE);
      hauteurl4.setVisibility(View.VISIBLE);
      heurel4.setText(formatheure(6, tmaree[3], Oblelor.YYYY, Oblelor.MM, Oblelor.JJ));
      hauteurl4.setText(Affichmesure((amplimaree[3] + Oblelor.niveau_moyen), 0, 2, true));
      if (sensmaree[3] == 1) {
        iml4.setImageResource(pmm);
        if (retour[1] != 0) {
          coeffl4.setText(String.valueOf(retour[1]));
        }
        else {
          coeffl4.setText(" ");
        }
        coeffl4.setTextColor(bleu);
        heurel4.setTextColor(bleu);
        hauteurl4.setTextColor(bleu);
      }
      else {
        iml4.setImageResource(bmd);
        coeffl4.setText(" ");
        heurel4.setTextColor(rouge);
        hauteurl4.setTextColor(rouge);
      }
    }

    // bornes de l'échelle des hauteurs
    double wampli_max,wampli_mini;
    // For TideUS and World the scale comes from the day's heights, skipping 0 and 99.99, rounded
    // outwards by half a metre. Heights of 0.3 and 4.6 give Math.round(5.1) = 5 and
    // Math.round(-0.2) = 0. When all four are skipped, the bounds stay at 0 and 99.99 and round to
    // 0 and 100.
    if (Oblelor.Appli.equals("TideUS") || Oblelor.Appli.equals("World")) {
      ampli_max = 0;
      ampli_mini = 99.99;
      for (int i = 0; i < 4; i++) {
        if (amplimaree[i] != 0 && amplimaree[i] != 99.99) {
          double amplitude = amplimaree[i] + Oblelor.niveau_moyen;
          if (amplitude > ampli_max) {
            ampli_max = amplitude;
          }
          if (amplitude < ampli_mini) {
            ampli_mini = amplitude;
          }
        }
      }

      wampli_max = ampli_max;
      wampli_mini = ampli_mini;
      ampli_max = Math.round(ampli_max + 0.5);
      ampli_mini = Math.round(ampli_mini - 0.5);
      echelle = 1;
    }
    else {
      // Elsewhere the scale runs from 0 to twice the mean level, rounded up: a mean level of 3.62
      // gives ceil(7.24) = 8.
      ampli_mini = 0;
      ampli_max = Math.ceil(Oblelor.niveau_moyen * 2);

      wampli_max = ampli_max;
      wampli_mini = ampli_mini;
      echelle = 1;
    }
    // For TideUS and World these round the unrounded extremes; elsewhere they equal the scale
    // bounds.
    max = (int) Math.round(wampli_max);
    min = (int) Math.round(wampli_mini);
    debug("edition amplimax = " + amplimax + " ampli_max = " + ampli_max + " ampli_mini = " + ampli_mini + " max = " + max + " min = " + min + " wampli_max = " + wampli_max + " wampli_mini = " + wampli_mini + " echelle = " + echelle);
    ldessin.setVisibility(View.VISIBLE);
    // le dessin a lieu dans la class Graph
    FrameLayout main = (FrameLayout) findViewById(R.id.main_view);
    // Graph reads ampli_max, ampli_mini, echelle, hmax and the tide arrays at draw time. All of
    // them must be set before this line. The previous day's graph gives way to it.
    main.removeAllViews();
    // The new Graph takes the whole frame and draws from the fields as they stand when Android
    // calls onDraw.
    main.addView(new Graph(this));

  }

  // cette classe crée l'affichage de la courbe des hauteurs au cours de la journée
  public class Graph extends View {
    /**
     * Single Paint shared by all layers of onDraw. Each layer sets its own colour, style, width
     * and text size, and the dash effect of the mean-level line is cleared before the threshold
     * layer, so the order of layers matters.
     */
    private final Paint mPaint;

    /**
     * The starting colour is read from the palette fields at construction, so the Graph must be
     * built after the palette is applied.
     */
    public Graph(Context context) {
      super(context);
      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaint.setColor(noir);
    }


    /**
     * Draws layers in order, each over the last: background, night bands, curve and sea, height
     * grid, hour axis, current time, mean level and threshold. x = 10 + (dimxecran - 20) * hour /
     * 24 and y = hmax - 10 - (hmax - 20) * (height - ampli_mini) / (ampli_max - ampli_mini) /
     * echelle. With dimxecran 1080, noon sits at x = 540; with hmax 1000 and a 0..8 scale, 2 m
     * sits at y = 990 - 980 * 2 / 8 = 745.
     */
    protected void onDraw(Canvas canvas) {
      Routines.debug("Début onDraw");

      super.onDraw(canvas);
      Resources r = getResources();

      int x = 10;
      int xleversoleil;
      int xcouchersoleil;
      int y;
      int yref = 0;
      int x_prec = 0;
      int y_prec = 0;
      int h;
      int grosseurtexte;
      String heure = "";

      //calcul du coefficient par rapport à une résolution de 768 x1184
      double coefgrosseur;
      // Text scale for the graph: a landscape screen divides its height by 1184, any other its
      // width by 768, and a zero metric falls back to 1.
      if (Oblelor.hauteurecran < Oblelor.largeurecran) {
        coefgrosseur = (double) Oblelor.hauteurecran / 1184;
      }
      else {
        coefgrosseur = (double) Oblelor.largeurecran / 768;
      }
      if (Oblelor.largeurecran == 0 || Oblelor.hauteurecran == 0) {
        coefgrosseur = 1;
      }

      int moins;

      int ligne;
      ligne = (int) (25 * coefgrosseur);

      canvas.drawPath(wallpath, mPaint);
      mPaint.setColor(blanc);

      mPaint.setStyle(Paint.Style.FILL);
      // White background over the whole frame height, hmax; the graph itself keeps 10 px margins
      // inside it.
      canvas.drawRect(0, 0, Oblelor.largeurecran, Oblelor.hmax, mPaint);

      String hiverete = hiverete(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);
      int i;
      // Offset in half hours: an offset of 2 h gives i = 4, which the curve loop uses to move from
      // local time to the tide clock.
      if (hiverete.equals("ete")) {
        i = (int) (Oblelor.heureete * 2);
      }
      else {
        i = (int) (Oblelor.heurehiver * 2);
      }

      Routines.debug("CalculJour max = " + max + " ampli_max = " + ampli_max + " min = " + min + " ampli_mini = " + ampli_mini + " echelle = " + echelle);

      // dessin de la zone de nuit

      mPaint.setColor(couleurnuit);
      // Night bands run from the left margin to sunrise and from sunset to the right margin, using
      // the decimal sun hours from edition.
      xleversoleil = (int) (10 + ((dimxecran - 20) * heureleversoleil / 24));
      canvas.drawRect(10, 10, xleversoleil, Oblelor.hmax - 10, mPaint);

      xcouchersoleil = (int) (10 + ((dimxecran - 20) * heurecouchersoleil / 24));
      canvas.drawRect(xcouchersoleil, 10, dimxecran - 10, Oblelor.hmax - 10, mPaint);

      // courbe des hauteurs, par demi-heure

      for (int ii = 0; ii <= 48; ii++) {

        // The 49 points are half hours of local time. t is on the tide clock, so with i = 4 the
        // point ii = 4 queries the tide at t = 0, while x uses i / 2 + t = 2, which is 2 h local
        // time.
        double t = (ii - i) / (double) 2;
        double amplitude = amplitude(t, Oblelor.port) + Oblelor.niveau_moyen;

        x = (int) (10 + (dimxecran - 20.0) * (i / (double) 2 + t) / 24);

        // Uses the scale fields from edition; ampli_max equal to ampli_mini would divide by zero.
        y = (int) (Oblelor.hmax - 10 - (Oblelor.hmax - 20.0) * (amplitude - ampli_mini) / (ampli_max - ampli_mini) / echelle);

        // The first point only seeds the previous coordinates; each later one draws a segment from
        // them.
        if (ii != 0) {
          mPaint.setColor(vert);
          mPaint.setStrokeWidth(5);
          // puis on dessine le trait
          canvas.drawLine(x_prec, y_prec, x, y, mPaint);

          mPaint.setColor(couleurmer);

          mPaint.setStyle(Paint.Style.FILL);
          // The fill under each segment runs down to the bottom margin. It is painted after the
          // green line, and the 2 px offset keeps that line visible above the sea colour.
          wallpath.reset();
          wallpath.moveTo(x_prec, Oblelor.hmax - 10);
          wallpath.lineTo(x_prec, y_prec + 2);
          wallpath.lineTo(x, y + 2);
          wallpath.lineTo(x, Oblelor.hmax - 10);
          wallpath.lineTo(x_prec, Oblelor.hmax - 10);
          canvas.drawPath(wallpath, mPaint);
        }
        x_prec = x;
        y_prec = y;
      }

      mPaint.setColor(noir);
      mPaint.setStrokeWidth(1);

      double wmax,wmin;
      // In feet mode the grid bounds are the scale bounds converted with convertmetrefeet, and
      // integer lines are drawn from the truncated lower bound up to the truncated upper bound.
      if (Oblelor.unitehauteur.equals("metres")) {
        wmax = ampli_max;
        wmin = ampli_mini;
      }
      else {
        wmax = convertmetrefeet(ampli_max, 0);
        wmin = convertmetrefeet(ampli_mini, 0);
      }
      int Imax = (int) wmax;
      int Imin = (int) wmin;

      // In feet mode each line's height w comes from convertmetrefeet called with 99.9 and ii, and
      // is placed with the same metre-based formula as the curve.
      for (int ii = Imin; ii < Imax + 1; ii++) {
        double w;
        if (Oblelor.unitehauteur.equals("metres")) {
          w = ii;
        }
        else {
          w = convertmetrefeet(99.9, ii);
        }
        y = (int) (Oblelor.hmax - 10 - (Oblelor.hmax - 20.0) * (w - ampli_mini) / (ampli_max - ampli_mini) / echelle);
        // trait plus épais pour le zéro
        if (w == 0) {
          mPaint.setStrokeWidth(3);
        }
        else {
          mPaint.setStrokeWidth(1);
        }
        mPaint.setColor(noir);
        canvas.drawLine(10, y, dimxecran - 10, y, mPaint);
        grosseurtexte = (int) (28 * coefgrosseur);
        mPaint.setTextSize(grosseurtexte);
        mPaint.setColor(blanc);
        // Labels every even value and 1, and skips 0: a 0..5 grid is labelled 1, 2 and 4.
        if ((ii % 2 == 0 || ii == 1) && ii != 0) {    // on enleve le 0 sinon il se superpose en moins gros
          canvas.drawText(Affichmesure(0, ii, 2, true), 15, y, mPaint);
        }
      }      // fin for filigrame

      /*****************************************************************************************	 
			 * 																						*
			 *                        traçage échelle des heures                                    *
			 *                                           										    *
			 ****************************************************************************************/

      mPaint.setStrokeWidth(1);
      grosseurtexte = (int) (28 * coefgrosseur);
      mPaint.setTextSize(grosseurtexte);
      x = 10;
      // 25 vertical lines for hours 0..24, labelled every two hours, placed as the curve places
      // its times: with 1060 px the last line sits at 1050.
      for (i = 0; i < 25; i++) {
        mPaint.setColor(noir);
        canvas.drawLine(x, 10, x, Oblelor.hmax - 10, mPaint);

        if (i % 2 == 0) {
          // on cale l'heure sous la droite
          moins = (int) (8 * coefgrosseur);
          // Labels are moved left of their line by an amount that depends on their width. The 0
          // label is moved right and the 24 label further left, to keep both inside the frame.
          if (i == 0)
            moins = -(int) (6 * coefgrosseur);    // on touche trop le bord
          else if (i == 24) {
            moins = (int) (22 * coefgrosseur);    // on touche trop le bord
          }
          else if (i >= 10) {
            moins = (int) (12 * coefgrosseur);    // pour compenser la largeur de 2 chiffres
          }
          h = i;
          String w = "";
          // gestion heures format anglais
          if (Oblelor.formatheures.equals("anglais")) {
            w = "AM";
            if (h > 11) {
              if (h != 12) {
                h = h - 12;
              }
              w = " PM";
            }
            else if (h == 0) {
              h = 12;
            }
          }
          // numéro de l'heure
          mPaint.setColor(blanc);

          grosseurtexte = (int) (25 * coefgrosseur);
          mPaint.setTextSize(grosseurtexte);
          canvas.drawText(String.valueOf(h), x - moins, Oblelor.hmax - (int) (15 * coefgrosseur), mPaint);
          // le AM ou PM si format horaire anglais
          grosseurtexte = (int) (15 * coefgrosseur);
          mPaint.setTextSize(grosseurtexte);
          // A one-digit hour puts AM or PM closer to the number than a two-digit one does.
          if (h < 10) {    // rapproche AM ou PM si heure sur 1 digit et donc pas d'espace
            canvas.drawText(w, x - moins + (int) (15 * coefgrosseur), Oblelor.hmax - (int) (15 * coefgrosseur), mPaint);
          }
          else {
            canvas.drawText(w, x - moins + (int) (30 * coefgrosseur), Oblelor.hmax - (int) (15 * coefgrosseur), mPaint);
          }

        }    // fin if

        // Same x rule as the curve, so hour lines and curve points line up.
        x = (int) (10 + (dimxecran - 20) * (i + 1) / 24.);
      }

      grosseurtexte = (int) (24 * coefgrosseur);
      mPaint.setTextSize(grosseurtexte);

      /*****************************************************************************************	 
			 * 																						*
			 *                        traçage heure actuelle                                        *
			 *                                           										    *
			 ****************************************************************************************/

      Calendar c = Calendar.getInstance();
      // année-mois-jour heure:minute
      int YYYY_jour = c.get(Calendar.YEAR);
      int MM_jour = c.get(Calendar.MONTH);
      // Shifted to 1-based to compare with Oblelor.MM.
      MM_jour++;
      int JJ_jour = c.get(Calendar.DAY_OF_MONTH);
      // On n'ajoute le trait vertical que si la date correspond au jour du calcul
      // il permet de se situer dans le temps
      if ((YYYY_jour == Oblelor.YYYY) && (MM_jour == Oblelor.MM) && (JJ_jour == Oblelor.JJ)) {
        int HH_jour = c.get(Calendar.HOUR_OF_DAY);
        int MN_jour = c.get(Calendar.MINUTE);
        // Local decimal hour for the marker position; the height is computed on the tide clock, at
        // t - Z.
        double t = HH_jour + ((double) MN_jour / 60);
        mPaint.setColor(rouge);
        mPaint.setStrokeWidth(3);
        // on ne trace que si jour considéré est le jour du calcul
        x = (int) (10 + (dimxecran - 20.0) * t / 24.0);
        // The line starts at y = 90, below the box that shows the time and height.
        canvas.drawLine(x, 90, x, Oblelor.hmax - 10, mPaint);

        // calcul de la marée de l'heure actuelle
        if (Oblelor.hauteur) {
          hiverete = hiverete(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);
          double Z;
          if (hiverete.equals("ete")) {
            Z = Oblelor.heureete;
          }
          else {
            Z = Oblelor.heurehiver;
          }
          double amplitude = Routines.amplitude((t - Z), Oblelor.port) + Oblelor.niveau_moyen;
          // The box starts 40 px left of the marker and is clamped between 7 and dimxecran - 90,
          // so it stays on screen near either edge.
          x = x - 40;
          // vérifier si pas en dehors de l'écran
          if (x < 7)
            x = 7;
          if (x > dimxecran - 90)
            x = dimxecran - 90;
          // on affiche la hauteur et l'heure
          y = (int) (85.0 * coefgrosseur);
          f.setMaximumFractionDigits(2);
          // efface en blanc
          mPaint.setColor(blanc);
          mPaint.setStyle(Paint.Style.FILL);
          // The 12-hour box is wider because of the AM or PM text; the white fill and the red
          // frame use matching sizes.
          if (Oblelor.formatheures.equals("anglais")) {
            canvas.drawRect(x - (int) (11 * coefgrosseur), y - (int) (41 * coefgrosseur), x + (int) (115 * coefgrosseur), y + (int) (11 * coefgrosseur), mPaint);
          }
          else {
            canvas.drawRect(x - (int) (6 * coefgrosseur), y - (int) (41 * coefgrosseur), x + (int) (97 * coefgrosseur), y + (int) (7 * coefgrosseur), mPaint);
          }
          // trace la hauteur
          mPaint.setColor(noir);
          canvas.drawText(" " + Affichmesure(amplitude, 0, 2, true), x, y + 5, mPaint);
          // trace l'heure instantanée dont le jour ne change pas
          heure = tradheure(HH_jour, MN_jour);
          if (Oblelor.formatheures.equals("anglais")) {
            canvas.drawText(heure, x - (int) (11 * coefgrosseur), y - (int) (20 * coefgrosseur), mPaint);
          }
          else {
            canvas.drawText(heure, x + (int) (4 * coefgrosseur), y - (int) (20 * coefgrosseur), mPaint);
          }
          // trace le cadre de la zone hauteur/heure
          mPaint.setStyle(Paint.Style.STROKE);
          mPaint.setColor(rouge);
          if (Oblelor.formatheures.equals("anglais")) {
            canvas.drawRect(x - (int) (12 * coefgrosseur), y - (int) (42 * coefgrosseur), x + (int) (116 * coefgrosseur), y + (int) (12 * coefgrosseur), mPaint);
          }
          else {
            canvas.drawRect(x - (int) (7 * coefgrosseur), y - (int) (42 * coefgrosseur), x + (int) (98 * coefgrosseur), y + (int) (8 * coefgrosseur), mPaint);
          }
        } // fin hauteur

      }	// fin si le calcul porte sur la date du jour

      /*****************************************************************************************	 
			 * 																						*
			 *                        traçage indication niveau moyen                               *
			 *                                           										    *
			 ****************************************************************************************/

      if (Oblelor.indicationmimaree) {
        // Dashed red line at the mean level. The dash effect stays on the paint until it is
        // cleared before the threshold layer.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        mPaint.setColor(0xFFFF0000);
        mPaint.setStrokeWidth(4);
        // ici nous montrons le niveau moyen
        y = (int) (Oblelor.hmax - 10 - (Oblelor.hmax - 20.0) * (Oblelor.niveau_moyen - ampli_mini) / (ampli_max - ampli_mini) / echelle);
        canvas.drawLine(10, y, dimxecran - 10, y, mPaint);
        Routines.debug("CalculJour niveau moyen y = " + y + "niveau_moyen = " + Oblelor.niveau_moyen + " min = " + min + " ampli_max = " + ampli_max + " echelle = " + echelle);
      }

      /*****************************************************************************************	 
			 * 																						*
			 *                        traçage indication seuil                                      *
			 *                                           										    *
			 ****************************************************************************************/

      mPaint.setStyle(Paint.Style.FILL);
      // supprimer l'effet pointillé
      mPaint.setPathEffect(null);
      mPaint.setColor(noir);
      mPaint.setStrokeWidth(1);

      // The threshold is drawn when one is saved and its display is on, or during editing even
      // while it is still 0.
      if ((Oblelor.seuil != 0 && Oblelor.affichseuil) || Oblelor.ajustseuil) {
        mPaint.setColor(rouge);
        grosseurtexte = (int) (28 * coefgrosseur);
        mPaint.setTextSize(grosseurtexte);
        // On centre le message d'avertissement
        int x1 = (Oblelor.largeurecran / 2) - (ligne) * 10;
        String attention1 = r.getString(R.string.attention1);
        canvas.drawText(attention1, x1, (int) (35 * coefgrosseur), mPaint);
        // trace la ligne du seuil

        mPaint.setColor(vert);
        mPaint.setStrokeWidth(3);
        // yref puts the threshold line on the curve's metre scale, so its crossings with the curve
        // match the times drawn below.
        yref = (int) (Oblelor.hmax - 10 - (Oblelor.hmax - 20.0) * (Oblelor.seuil - ampli_mini) / (ampli_max - ampli_mini) / echelle);
        y = yref;

        mPaint.setStrokeWidth(4);
        canvas.drawLine(10, y, dimxecran - 10, y, mPaint);
        mPaint.setStrokeWidth(1);
        // calcul des croisements
        double[] rseuil = CalculPrevision(0, 0, Oblelor.seuil);
        for (i = 1; i < 5; i++) {
          // rseuil[i] heure
          if (rseuil[i] != 0) {
            // The label is moved 15 px left of its crossing and clamped between 15 and dimxecran -
            // 100, so it stays inside the frame.
            x = (int) (10 + (dimxecran - 20.0) * rseuil[i] / 24.0);
            x = x - 15;
            // on ne dessine pas en dehors de l'écran
            if (x < 15) {
              x = 15;
            }
            if (x > dimxecran - 100) {
              x = dimxecran - 100;
            }
            f.setMaximumFractionDigits(2);
            grosseurtexte = (int) (24 * coefgrosseur);
            mPaint.setTextSize(grosseurtexte);
            int[] retour = converheure(rseuil[i]);

            heure = tradheure(retour[0], retour[1]);
            // A crossing while the water rises gets a blue label above the line; a falling one
            // gets a red label below it.
            boolean typemareemontante = rechtypemaree(rseuil[i]);
            int diff;
            if (typemareemontante)
              diff = -(int) (15 * coefgrosseur);    // afficher l'heure au-dessus de la ligne
            else
              diff = (int) (35 * coefgrosseur);        // afficher l'heure au-dessous de la ligne

            // rectangle blanc
            mPaint.setColor(blanc);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x - (int) (15 * coefgrosseur), yref + diff - (int) (27 * coefgrosseur), x + (int) (110 * coefgrosseur), yref + diff + (int) (7 * coefgrosseur), mPaint);

            // cadre vert
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(vert);
            canvas.drawRect(x - (int) (16 * coefgrosseur), yref + diff - (int) (28 * coefgrosseur), x + (int) (111 * coefgrosseur), yref + diff + (int) (8 * coefgrosseur), mPaint);
            // heure en bleu si marée montante, sinon en rouge
            if (typemareemontante)
              mPaint.setColor(bleu);
            else
              mPaint.setColor(rouge);

            mPaint.setStyle(Paint.Style.FILL);

            if (Oblelor.formatheures.equals("anglais")) {
              canvas.drawText(heure, x - (int) (15 * coefgrosseur), yref + diff, mPaint);
            }
            else {
              canvas.drawText(heure, x, yref + diff, mPaint);
            }

          }    // fin si croisement

        }    // fin for

        /*****************************************************************************************	 
				 * 																						*
				 *                    traçage indication seuil en bas d'écran                           *
				 *                                           										    *
				 ****************************************************************************************/

        if (Oblelor.hauteur) {
          // A box at the bottom centre shows the threshold label and value; it is drawn only when
          // heights are shown.
          mPaint.setStyle(Paint.Style.FILL);
          mPaint.setColor(blanc);
          canvas.drawRect(Oblelor.largeurecran / 2 - (int) (110 * coefgrosseur), Oblelor.hmax - (int) (93 * coefgrosseur), Oblelor.largeurecran / 2 + (int) (110 * coefgrosseur), Oblelor.hmax - (int) (57 * coefgrosseur), mPaint);

          mPaint.setStyle(Paint.Style.STROKE);
          mPaint.setStrokeWidth(3);
          mPaint.setColor(vert);
          canvas.drawRect(Oblelor.largeurecran / 2 - (int) (110 * coefgrosseur), Oblelor.hmax - (int) (93 * coefgrosseur), Oblelor.largeurecran / 2 + (int) (110 * coefgrosseur), Oblelor.hmax - (int) (57 * coefgrosseur), mPaint);

          mPaint.setStyle(Paint.Style.FILL);
          mPaint.setColor(bleu);
          grosseurtexte = (int) (24 * coefgrosseur);
          mPaint.setTextSize(grosseurtexte);
          String seuil = r.getString(R.string.seuil);
          canvas.drawText(seuil, Oblelor.largeurecran / 2 - (int) (100 * coefgrosseur), Oblelor.hmax - (int) (65 * coefgrosseur), mPaint);

          // affiche la valeur du seuil
          mPaint.setTextSize(grosseurtexte);
          canvas.drawText(Affichmesure(Oblelor.seuil, 0, 2, true), Oblelor.largeurecran / 2, Oblelor.hmax - (int) (65 * coefgrosseur), mPaint);

          // remet par défaut le mPaint

          mPaint.setColor(noir);
          mPaint.setStrokeWidth(1);

        } // fin de hauteur

      }	// fin affichage du seuil
    } // fin void onDraw

    /*********************************************************************************************/
    // renvoie vrai si la marée est montante à l'heure t
    private boolean rechtypemaree(double t) {
      // Finds the tide interval containing local hour t and reports whether the water rises.
      // Before the first tide it rises if sensmaree[0] is 1; from the fourth on, or between tides
      // i and i + 1, it falls if that tide's sensmaree is 1. Tides at 3.0(1), 9.2(0), 15.4(1),
      // 21.6(0) with t = 12 and an offset of 2 give 10, which lies in 9.2..15.4 after sensmaree[1]
      // = 0, so the water rises. When no interval matches, the result stays true.
      boolean typemontante = true;
      double Z;
      String hiverete = hiverete(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ);
      if (hiverete.equals("ete"))
        Z = Oblelor.heureete;
      else
        Z = Oblelor.heurehiver;
      // The threshold crossings come in local time while tmaree is on the tide clock, so the
      // offset is removed first.
      t = t - Z;

      // [0] de tmaree correspond à la première marée des 24 heures quelle soit de nuit ou de jour
      // [3] est la quatrième marée des 24 heures quelle soit de nuit ou de jour

      if (t < tmaree[0]) {
        if (sensmaree[0] == 1) typemontante = true;
        else typemontante = false;
      }
      else {
        if (t >= tmaree[3]) {
          if (sensmaree[3] == 1) typemontante = false;
          else typemontante = true;
        }
        else {
          for (int i = 0; i < tmaree.length - 1; i++) {
            if (t >= tmaree[i] && t < tmaree[i + 1]) {
              if (sensmaree[i] == 1) typemontante = false;
              else typemontante = true;
              break;
            }
          }
        }
      }
      Routines.debug("rechtypemaree t = " + t + " tmaree = " + tmaree[0] + " " + tmaree[1] + " " + tmaree[2] + " " + tmaree[3] + " amplimaree = " + amplimaree[0] + " " + amplimaree[1] + " " + amplimaree[2] + " " + amplimaree[3] + " sensmaree = " + sensmaree[0] + " " + sensmaree[1] + " " + sensmaree[2] + " " + sensmaree[3] + " typemontante = " + typemontante);

      return typemontante;
    }

  }


  /******************************************************************************************************************/

  // affichage du menu
  @Override
  public boolean onCreateOptionsMenu(Menu menu1) {

    // Builds the menu and applies the visibility rules: coefficient items only in the Oblelor
    // application, the technical items hidden in diffusion builds, and the forecast and heights
    // items chosen from Oblelor.hauteur and Oblelor.diffusionhauteur. pashauteurs is hidden in
    // every branch.
    MenuInflater mi = new MenuInflater(getApplication());
    mi.inflate(R.menu.menujour, menu1);
    MenuItem menuconstantes = menu1.findItem(R.id.menuconstantes);
    MenuItem menuconstituents = menu1.findItem(R.id.menuconstituents);
    MenuItem menuastronomie = menu1.findItem(R.id.menuastronomie);
    MenuItem menucoefficients = menu1.findItem(R.id.menucoefficients);
    MenuItem prevision = menu1.findItem(R.id.prevision);
    MenuItem hauteurs = menu1.findItem(R.id.hauteurs);
    MenuItem pashauteurs = menu1.findItem(R.id.pashauteurs);
    MenuItem essai = menu1.findItem(R.id.essai);
    MenuItem menucoefficientannee = menu1.findItem(R.id.menucoefficientsannee);

    // les coefficients de marée ne sont proposés que pour l'application Oblelor
    if (Oblelor.Appli.equals("Oblelor")) {
      menucoefficients.setVisible(true);
      menucoefficientannee.setVisible(true);
    }
    else {
      menucoefficients.setVisible(false);
      menucoefficientannee.setVisible(false);
    }
    // les diffusions ne peuvent voir certaines informations
    if (Oblelor.diffusion) {
      menuconstantes.setVisible(false);
      menuconstituents.setVisible(false);
      menuastronomie.setVisible(false);
      essai.setVisible(false);
    }
    else {
      menuconstantes.setVisible(true);
      menuconstituents.setVisible(true);
      menuastronomie.setVisible(true);
      essai.setVisible(true);
    }

    // si on ne s'intéresse pas aux hauteurs on ne voit pas les menus prévisions
    if (!Oblelor.hauteur) {
      prevision.setVisible(false);
      pashauteurs.setVisible(false);
      if (Oblelor.diffusionhauteur) {
        hauteurs.setVisible(true);
      }
      else {
        hauteurs.setVisible(false);
      }
    }
    else {
      if (Oblelor.diffusionhauteur) {
        prevision.setVisible(true);
        pashauteurs.setVisible(false);
      }
      else {
        pashauteurs.setVisible(false);
      }
      hauteurs.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu1);
  }

  // cette procedure permet de changer la visibilité des options de menu en fonction de ce qu'on veut voir
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Applies the same rules each time the menu opens, so changes to the Oblelor flags show
    // without building the menu again.
    MenuItem menuconstantes = menu.findItem(R.id.menuconstantes);
    MenuItem menuconstituents = menu.findItem(R.id.menuconstituents);
    MenuItem menuastronomie = menu.findItem(R.id.menuastronomie);
    MenuItem menucoefficients = menu.findItem(R.id.menucoefficients);
    MenuItem prevision = menu.findItem(R.id.prevision);
    MenuItem hauteurs = menu.findItem(R.id.hauteurs);
    MenuItem pashauteurs = menu.findItem(R.id.pashauteurs);
    MenuItem essai = menu.findItem(R.id.essai);
    MenuItem menucoefficientannee = menu.findItem(R.id.menucoefficientsannee);

    // les coefficients de marée ne sont proposés que pour l'application Oblelor
    if (Oblelor.Appli.equals("Oblelor")) {
      menucoefficients.setVisible(true);
      menucoefficientannee.setVisible(true);
    }
    else {
      menucoefficients.setVisible(false);
      menucoefficientannee.setVisible(false);
    }

    // les diffusions ne peuvent voir certaines informations
    if (Oblelor.diffusion) {
      menuconstantes.setVisible(false);
      menuconstituents.setVisible(false);
      menuastronomie.setVisible(false);
      essai.setVisible(false);
    }
    else {
      menuconstantes.setVisible(true);
      menuconstituents.setVisible(true);
      menuastronomie.setVisible(true);
      essai.setVisible(true);
    }

    // si on ne s'intéresse pas aux hauteurs on ne voit pas les menus prévisions ou hauteurs
    if (!Oblelor.hauteur) {
      prevision.setVisible(false);
      pashauteurs.setVisible(false);
      if (Oblelor.diffusionhauteur) {
        hauteurs.setVisible(true);
      }
      else {
        hauteurs.setVisible(false);
      }
    }
    else {
      if (Oblelor.diffusionhauteur) {
        prevision.setVisible(true);
        pashauteurs.setVisible(false);
      }
      else {
        pashauteurs.setVisible(false);
      }
      hauteurs.setVisible(false);
    }
    return true;
  }

  // procedure appelée quand on valide une option de menu
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    // Every item first sets picker mode and leaves threshold editing, so a CalculJour opened from
    // the menu shows the date picker unless the item changes the flags, as menumarche does.
    Oblelor.saisieDate = true;
    Oblelor.ajustseuil = false;

    if (item.getItemId() == R.id.menuchoixport) {
      intent = null;
      // Oblelor.choixport picks among the map, list and favourites port screens.
      if (Oblelor.choixport.equals("carte")) {
        intent = new Intent(this, ChoixPortsCarte.class);
      }
      else if (Oblelor.choixport.equals("liste")) {
        intent = new Intent(this, ChoixPorts.class);
      }
      else if (Oblelor.choixport.equals("favoris")) {
        intent = new Intent(this, ChoixFavoris.class);
      }
      startActivity(intent);
    }
    else if (item.getItemId() == R.id.menuconstantes) {
      Intent intent2 = new Intent(this, Constantes.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.menuastronomie) {
      Intent intent2 = new Intent(this, Astronomie.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.menuconstituents) {
      Intent intent2 = new Intent(this, Constituents.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.menumarnage) {
      Intent intent2 = new Intent(this, Marnage.class);
      intent2.putExtra("appeler", "Coefficients");
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.menucoefficients) {
      // choix du mois pour les coefficients
      Intent intentMois = new Intent(this, ChoixMois.class);
      intentMois.putExtra("appeler", "Coefficients");
      startActivity(intentMois);

    }
    else if (item.getItemId() == R.id.menujour) {
      Intent intent2 = new Intent(this, CalculJour.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.menumois) {
      // choix du mois à calculer
      Intent intentMois = new Intent(this, ChoixMois.class);
      intentMois.putExtra("appeler", "CalculMois");
      startActivity(intentMois);

    }
    else if (item.getItemId() == R.id.menumarche) {
      // Reopens this screen straight into threshold editing on the day view, without the picker.
      Oblelor.ajustseuil = true;
      Oblelor.saisieDate = false;
      Intent intent2 = new Intent(this, CalculJour.class);
      startActivity(intent2);

    }
    else if (item.getItemId() == R.id.prevision) {
      Intent intent2 = new Intent(this, Prevision.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.hauteurs) {
      Intent intent2 = new Intent(this, Attention.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.pashauteurs) {
      // Turns heights off, then reopens this screen, in picker mode as set above.
      Oblelor.hauteur = false;
      Intent intent2 = new Intent(this, CalculJour.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.essai) {
      Intent intent2 = new Intent(this, Essai.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.parametres) {
      Intent intent2 = new Intent(this, Parametres.class);
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.goutsetcouleurs) {
      // Flags the colour change before opening the colour screen, which is told to use this
      // screen's palette.
      Oblelor.changecouleurs = true;
      Intent intent2 = new Intent(this, GoutsetCouleurs.class);
      intent2.putExtra("activite", "CalculJour");
      startActivityForResult(intent2, REQUEST_LOCATION);
    }
    else if (item.getItemId() == R.id.aideutil) {
      Intent intent2 = new Intent(this, AideUtil.class);
      intent2.putExtra("aide", "CalculJour");
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.apropos) {
      Intent intent2 = new Intent(this, Apropos.class);
      intent2.putExtra("apropos", "CalculJour");
      startActivity(intent2);
    }
    else if (item.getItemId() == R.id.menuedition) {
      Context context = getApplicationContext();
      // procédure d'impression
      editionprint();
    }
    else if (item.getItemId() == R.id.menucoefficientsannee) {
      Intent intentAnnee = new Intent(this, Choixanneecoeff.class);
      startActivity(intentAnnee);
    }
    else if (item.getItemId() == R.id.alerte) {
      Intent intentalerte = new Intent(this, Alerte.class);
      startActivity(intentalerte);
    }
    else if (item.getItemId() == R.id.quitter) {
      // Sends the user to the home screen; this activity is not finished.
      Intent intent3 = new Intent();
      intent3.setAction(Intent.ACTION_MAIN);
      intent3.addCategory(Intent.CATEGORY_HOME);
      startActivity(intent3);
    }
    else {
      // An unhandled id returns false, so the framework may handle the item.
      return false;
    }
    return true;
  }

  // Edition des informations sur l'imprimante
  private void editionprint() {
    debug("Début editionprint");
    View view = getWindow().findViewById(R.id.ledition);
    Context context = getApplicationContext();

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Page size is the screen less 60 px on each axis, converted to dp; Print.print returns "OK"
    // or an error text, which is added after the failure message.
    int largeurecran = metrics.widthPixels;
    int hauteurecran = metrics.heightPixels;

    // calcul dimension d'une page d'imprimante
    float largeur = convertPixelToDp(largeurecran - 60, context);
    float hauteur = convertPixelToDp(hauteurecran - 60, context);

    String retour = Print.print(view, largeur, hauteur);
    if (retour.equals("OK")) {
      String s = getString(R.string.editionfaite);
      Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
      toast.show();
    }
    else {
      String s1 = getString(R.string.editionko);
      String s = s1 + " " + retour;
      Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
      toast.show();
    }

  }

  /**
   * The picker reports a 0-based month, so 1 is added. Nothing is computed here; the OK button
   * runs Calcul with these values.
   */
  public void onDateChanged(DatePicker view, int annee, int moisDeAnnee, int jourDeMois) {
    debug("onDateChanged " + annee + moisDeAnnee + jourDeMois);
    YY = annee;
    MM = moisDeAnnee + 1;
    JJ = jourDeMois;
  }


  // cet appel est déclenché lorsqu'on utilise un bouton OK
  public void onDateSet(DatePicker view, int annee, int moisDeAnnee, int jourDeMois) {
    // Same month conversion for the dialog callback; the values are only stored.
    debug("onDateSet " + annee + moisDeAnnee + jourDeMois);
    YY = annee;
    MM = moisDeAnnee + 1;
    JJ = jourDeMois;
  }


  // Gere le déplacement du doigt
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Treats a horizontal swipe as day navigation. A finger going down at x = 800 and up at 300
    // gives difX = -500, so the next day is shown; a tap without movement leaves difX at 0 and
    // changes nothing. The raw action is compared, so pointer actions of a multi-touch gesture go
    // to the default branch.
    final int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();
    boolean todo = false;

    switch (action) {

      // A new touch resets the travel, so a previous gesture cannot affect this one.
      case MotionEvent.ACTION_DOWN:
        mDeltaX = x;
        difX = 0;
        todo = true;
        break;

      // Travel is measured from the down point, so only the last move before lifting counts.
      case MotionEvent.ACTION_MOVE:
        difX = x - mDeltaX;
        todo = true;
        break;

      case MotionEvent.ACTION_UP: {
        debug("onTouchEvent x = " + x + " y = " + y);
        // d'abord on récupère la date du jour
        Calendar c = Calendar.getInstance();
        YYToday = c.get(Calendar.YEAR);
        MMToday = c.get(Calendar.MONTH);
        JJToday = c.get(Calendar.DAY_OF_MONTH);
        // glissement de la droite vers la gauche
        // on demande la courbe du jour suivant
        if (difX < 0) {
          // A right-to-left swipe moves one Julian day forward, like the next-day arrow.
          int[] retour = jdtodate(JourJulien(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS) + 1);
          YY = retour[0];
          MM = retour[1];
          JJ = retour[2];
          Calcul();
        }
        // glissement de la gauche vers la droite
        // on demande la courbe du jour précédent
        else if (difX > 0) {
          int[] retour = jdtodate(JourJulien(Oblelor.YYYY, Oblelor.MM, Oblelor.JJ, Oblelor.HH, Oblelor.MN, Oblelor.SS) - 1);
          YY = retour[0];
          MM = retour[1];
          JJ = retour[2];
          Calcul();
        }
        todo = true;
        break;

      }
      default:
        todo = super.onTouchEvent(event);
        break;
    }
    return todo;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Handles Enter in the threshold field, including the synthetic event sent by the OK button.
    // It returns false in every case, so the key still reaches the EditText.
    EditText mseuil = (EditText) findViewById(R.id.mseuil);
    // traitement de la touche "Entrée"
    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      debug("Traitement saisie seuil");
      String m = String.valueOf(mseuil.getText());
      double Im;
      // An empty field or a single space gives 0, which leads to deleting the threshold file
      // below.
      if (!m.equals("") && !m.equals(" ")) {
        // A decimal comma is read as a point; text that is still no number leaves the threshold
        // as it was.
        try {
          Im = Double.parseDouble(m.replace(',', '.'));
        } catch (NumberFormatException e) {
          return false;
        }
      }
      else {
        Im = 0;
      }
      // The value is stored as typed in metre mode; in feet mode it goes through convertmetrefeet
      // with 99.9 and the typed value.
      if (Oblelor.unitehauteur.equals("metres")) {
        Oblelor.seuil = (Im);
      }
      else {
        Oblelor.seuil = convertmetrefeet(99.9, Im);
      }
      // 0 deletes the port's threshold file, while any other value replaces the file's content.
      if (Oblelor.seuil == 0) {
        SupSeuil(Oblelor.port);
      }
      else {
        SauveSeuil(Oblelor.port);
      }
      debug("saisie seuil seuil = " + Oblelor.seuil);
      // Redraws the day, so the new Graph shows the threshold line and its crossings at once.
      edition();
    }
    return false;
  }

}    // fin class  CalculJour
