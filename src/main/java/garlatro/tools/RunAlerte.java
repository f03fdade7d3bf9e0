package garlatro.tools;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Calendar;

/**
 * Background loop that checks the tide once a minute and plays an alert when the time or the
 * height matches the static thresholds.
 */
public class RunAlerte implements Runnable {
	
    Context context;
    MediaPlayer mp;
    // gestion alerte marée
    
    volatile Thread runner;
        
    /**
     * Both thresholds are static and shared by all instances; when both are 0.0 the alert is
     * disabled.
     */
    static  double heurealerte = 0.0; 
    static  double hauteuralerte = 0.0;  
    
    

   public RunAlerte(Context cont) {
	   super();
	   context = cont;
	   mp = null;

   }

    @Override
    public void run() {
           Routines.debug("Début RunAlerte heurealerte = "+heurealerte + " hauteuralerte = "+hauteuralerte);
           // The loop runs while runner is this thread: stop() clears it, and a later start()
           // hands it to a new thread; the change is noticed after the current one-minute sleep.
           while (runner == Thread.currentThread()) {
                  heurealerte = Oblelor.heurealerte; hauteuralerte = Oblelor.hauteuralerte;

                  final Calendar c = Calendar.getInstance();
                  int YYYY_jour = c.get(Calendar.YEAR);
                  int MM_jour = c.get(Calendar.MONTH);
                  int JJ_jour = c.get(Calendar.DAY_OF_MONTH);
                  int HH_jour = c.get(Calendar.HOUR_OF_DAY);
                  int MN_jour = c.get(Calendar.MINUTE);
                  // t is the current time as a double from converdoubleheure; minutes are its
                  // finest unit, so an exact equality with heurealerte can match.
                  double t =  Routines.converdoubleheure(HH_jour,MN_jour,"");

                  String hiverete = Routines.hiverete(YYYY_jour,MM_jour+1,JJ_jour);

                  double Z;
                  // The summer or winter offset is chosen from the date before the tide height is
                  // computed for t minus that offset.
                  if (hiverete.equals("ete")) {
                	  Z = Oblelor.heureete;
                  } else {
                	  Z = Oblelor.heurehiver;
                  }

                  double amplitude = Routines.amplitude((t-Z), Oblelor.port) + Oblelor.niveau_moyen;
                  Routines.debug("Marée = "+amplitude +" pour " + HH_jour + "h" + MN_jour);
                  
                  // The alert fires on an exact time match or when the height is within 0.05 of
                  // hauteuralerte, each only when its own threshold is non-zero; a height match
                  // can fire on several consecutive minutes.
                  if (((Math.abs(t - heurealerte) == 0.0) && (heurealerte != 0.0)) || ((Math.abs(amplitude - hauteuralerte) < 0.05) && (hauteuralerte != 0.0))) {
                         AppelAlerte();
                  }

                  try {
                         Thread.sleep(60000); // une minute
                  } catch (InterruptedException e) {
                         e.printStackTrace();
                  }
                  Routines.debug("RunAlerte"+HH_jour+"h"+MN_jour);
           }
           
           if (runner == Thread.currentThread()) stop();
    } //run

   
   

    public void AppelAlerte() {
           Routines.debug("Début AppelAlerte");
           if (Oblelor.son != 0 ) {
           	Routines.debug("Début envoi alerte");
           	// The sound plays only for son == 1, and only once per instance, because mp is never
           	// reset to null afterwards; the player is released once it has played.
           	if ((Oblelor.son == 1) && (mp == null)) {
           		try {
           			mp = MediaPlayer.create(context,R.raw.alarme);
           			mp.setOnCompletionListener(MediaPlayer::release);
					mp.start(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
           	}
           }
    } //AppelAlerte


    public void start() {
           // The guard prevents a second thread from being started while runner is set.
           if (runner== null) {
                  runner= new Thread(this);
                  System.out.println("start RunAlerte ");
                  runner.start();
           }
    } //start


    public void stop()  {
           System.out.println("Debut stop");

           if (runner != null) {

                  System.out.println("Debut stop final");

                  runner=null;
           }
    } //stop





} //RunAlerte
