package garlatro.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Ce programme est un programme d'essais servant au développement, pour visualisation de la phase lunaire.
 */
public class Essai extends Activity implements View.OnClickListener, View.OnKeyListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, changed by the b1 and b2 buttons and only written to the log.
	 */
	static double bpourcent = 0;
	/**
	 * Share of the phase, from 0 to 1, taken from the number typed as a percentage.
	 */
	double pourcentfractlune = 0;
	String Phase ="";
	/**
     * Initialisations
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.essai);
		Routines.debug("Début Essai");
		Button b1 = (Button) findViewById(R.id.b1);
		b1.setOnClickListener(this);
		Button b2 = (Button) findViewById(R.id.b2);
		b2.setOnClickListener(this);
		Button b3 = (Button) findViewById(R.id.b3);
		b3.setOnClickListener(this);
		Button b4 = (Button) findViewById(R.id.b4);
		b4.setOnClickListener(this);
		Button b5 = (Button) findViewById(R.id.b5);
		b5.setOnClickListener(this);
		EditText pourcent = (EditText) findViewById(R.id.pourcent);
		pourcent.setOnKeyListener(this);
		pourcent.setText("");
		RadioGroup lune = (RadioGroup) findViewById(R.id.lune);
	    lune.setOnCheckedChangeListener(this);
		}
	
	public void edition() {
    	TextView ephase = (TextView) findViewById(R.id.ephase);
    	ephase.setText(Phase);
    	
    	dessinfractlune (pourcentfractlune,Phase);
	}

	/**
	 * Draws the base moon, then a translucent white overlay whose shape depends on the phase code,
	 * then the code as text and a black outline.
	 */
	private void dessinfractlune (double fractlune, String PhaseLune)
	{
		Routines.debug("dessinfractlune fractlune = " + fractlune + " PhaseLune = " + PhaseLune + " bpourcent = " + bpourcent);
		int luneId, dluneId, lunedId;
	     // A negative latitude uses the southern hemisphere images and mirrors the overlays left
	     // to right.
	     if (Oblelor.latitude < 0)
	    	 {luneId = R.drawable.lunesud ; dluneId = R.drawable.dlunesud ; lunedId = R.drawable.lunedsud;}
	     else
	     	{luneId = R.drawable.lune ; dluneId = R.drawable.dlune ; lunedId = R.drawable.luned; }
	    ImageView imagelune = (ImageView) findViewById(R.id.imagelune);
	    Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), luneId);
	    Bitmap sourceBitmapdlune = BitmapFactory.decodeResource(getResources(), dluneId);
	    Bitmap sourceBitmapluned = BitmapFactory.decodeResource(getResources(), lunedId);
	    // The target bitmap matches the size of the base image, and every coordinate below is
	    // worked out from it.
	    int targetWidth = sourceBitmap.getWidth();
	    int targetHeight = sourceBitmap.getHeight();
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
	    Paint paint = new Paint();
	    Canvas canvas = new Canvas(targetBitmap);
	    canvas.drawBitmap(sourceBitmap, 0f, 0f, null);
	    RectF rect = new RectF(), oval = new RectF();
	    paint.setColor(Color.WHITE);
	    if (PhaseLune.equals("NL"))
	    {
		paint.setColor(0x80ffffff);
		if (Oblelor.latitude < 0) rect.set(targetWidth/2, 0, targetWidth, targetHeight); else rect.set(0, 0, targetWidth/2, targetHeight);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.FILL);
		// With width 200 and fraction 0.5 in the northern case, the oval runs from x = 47 to x =
		// 95.
		if (Oblelor.latitude < 0) oval.set ((int)(5+targetWidth*fractlune), 5, (int)(targetWidth-(targetWidth-10)/2/2*fractlune), targetHeight-5);
		else oval.set ((int)((targetWidth-10)/2/2*fractlune), 5, (int)(targetWidth-5-targetWidth*fractlune), targetHeight-5);
		canvas.drawOval (oval, paint);
	    }
	    else if (PhaseLune.equals("PQ"))
	    {
		paint.setColor(0x80ffffff);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke thickens as the fraction falls; width 200 and fraction 0.25 give a 150 px
		// stroke.
		paint.setStrokeWidth((int)(targetWidth * (1-fractlune)));
	    	// The vertical bounds reach 150 px per unit of the remaining fraction beyond the
	    	// image, so the stroke arcs off the top and bottom.
	    	oval.set ((int)(targetWidth * (1-fractlune)/2), (int)(-(1-fractlune)*150), (int) (targetWidth-targetWidth * (1-fractlune) /2), (int) (targetHeight+(1-fractlune)*150));
	    	canvas.drawOval (oval, paint);
		if (Oblelor.latitude < 0) canvas.drawBitmap(sourceBitmapluned, 0f, 0f, null); else canvas.drawBitmap(sourceBitmapluned, targetWidth/2, 0f, null);
	    }

	    else if (PhaseLune.equals("PL"))
	    {
		paint.setColor(0x80ffffff);
		rect.set(targetWidth/2, 0, targetWidth, targetHeight);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int)(targetWidth * (1-fractlune)));
	    	oval.set ((int)(targetWidth * (1-fractlune)/2), (int)(-(1-fractlune)*150), (int) (targetWidth-targetWidth * (1-fractlune) /2), (int) (targetHeight+(1-fractlune)*150));
	    	canvas.drawOval (oval, paint);
		if (Oblelor.latitude < 0) canvas.drawBitmap(sourceBitmapdlune, targetWidth/2, 0f, null); else canvas.drawBitmap(sourceBitmapdlune, 0f, 0f, null);
	    }

	    else if (PhaseLune.equals("DQ"))
	    {
		paint.setColor(0x80ffffff);
		if (Oblelor.latitude < 0) rect.set(0, 0, targetWidth/2, targetHeight); else rect.set(targetWidth/2, 0, targetWidth, targetHeight);
		canvas.drawRect(rect, paint);
		rect.set(targetWidth/2, 0, targetWidth, targetHeight);
		paint.setStyle(Paint.Style.FILL);
	    	oval.set ((int)(targetWidth * fractlune), 5, (int) (targetWidth-targetWidth * fractlune), targetHeight-5);
		canvas.drawOval (oval, paint);

	    }
	    paint.setStyle(Paint.Style.FILL);
	    paint.setTextSize(100);
	    paint.setColor(Color.BLACK);
	    // The text sits a quarter of the width in, with its baseline at two thirds of the width
	    // measured from the top.
	    canvas.drawText(PhaseLune,targetWidth / 4,targetWidth * 2 / 3,paint);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(Color.BLACK);
	    paint.setStrokeWidth(1);
	    oval.set (10, 10, targetWidth-10, targetHeight-10);
	    canvas.drawOval (oval, paint);
	    imagelune.setImageBitmap(targetBitmap);
	}

	
	public void onClick(View v) {
		// Only b1 and b2 are handled here; phase changes come through the radio group.
		if (v.getId() == R.id.nl) Phase = "NL";
		else if (v.getId() == R.id.pq) Phase = "PQ";
		else if (v.getId() == R.id.pl) Phase = "PL";
		else if (v.getId() == R.id.dq) Phase = "DQ";
		else if (v.getId() == R.id.b1) bpourcent = bpourcent + 1;
		else if (v.getId() == R.id.b2) bpourcent = bpourcent - 1;
		edition();
	}
	public boolean onKey(View v, int KeyCode  , KeyEvent event) {
		// Traitement de la réception de la saisie d'un pourcentage
		EditText pourcent = (EditText) findViewById(R.id.pourcent);
		// Key code 66 is Enter. Only that key reads the field, and a non-numeric or empty entry
		// throws.
		if (event.getKeyCode() == 66)
		{
			pourcentfractlune = Integer.valueOf((String.valueOf(pourcent.getText()))).intValue();
			// Converts to a fraction, so 40 becomes 0.4.
			pourcentfractlune = pourcentfractlune/100;
			Routines.debug("Saisie pourcent = " + pourcentfractlune);
			TextView efract = (TextView) findViewById(R.id.efract);
			efract.setText(String.valueOf(pourcentfractlune));
			edition();
		}
		// Returning false lets the field go on handling the key as usual.
		return false;
	}
	public void onCheckedChanged (RadioGroup group, int checkedId){
		if (checkedId == R.id.nl) Phase = "NL";
		else if (checkedId == R.id.pq) Phase = "PQ";
		else if (checkedId == R.id.pl) Phase = "PL";
		else if (checkedId == R.id.dq) Phase = "DQ";
		edition();
		
	}
}
