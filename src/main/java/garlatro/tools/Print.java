/*
 * Draws the view into a bitmap at once, so the print shows the screen as it was at the call even
 * if the view changes before the print service asks for pages. The adapter always reports a single
 * page and writes one PDF page of largeur x hauteur with that bitmap scaled into it.
 */
package garlatro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Prints a screen: the view as drawn now goes on a one-page PDF of largeur x hauteur dp, handed to
 * Android's print service. Returns "OK" once the job is handed over, otherwise the reason.
 */
public class Print {

	public static String print(View view, float largeur, float hauteur) {
		try {
			// Bitmap.createBitmap throws on a zero width or height, so an unlaid-out view is
			// reported as "vue vide" instead.
			if (view == null || view.getWidth() == 0 || view.getHeight() == 0) return "vue vide";
			final Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(image));
			// A dp is 1/160 inch and a PDF point 1/72 inch.
			final int largeurpt = (int) (largeur * 72 / DisplayMetrics.DENSITY_DEFAULT);
			final int hauteurpt = (int) (hauteur * 72 / DisplayMetrics.DENSITY_DEFAULT);
			PrintManager manager = (PrintManager) view.getContext().getSystemService(Context.PRINT_SERVICE);
			// MediaSize is in mils, thousandths of an inch: 400 dp gives 180 pt, then 180 * 1000 /
			// 72 = 2500 mils.
			PrintAttributes.MediaSize format = new PrintAttributes.MediaSize("oblelor", "Oblelor", largeurpt * 1000 / 72, hauteurpt * 1000 / 72);
			manager.print("Oblelor", new PrintDocumentAdapter() {
				@Override
				public void onLayout(PrintAttributes avant, PrintAttributes apres, CancellationSignal annulation, LayoutResultCallback retour, Bundle extras) {
					// true marks the layout as changed, so that the print service calls onWrite.
					retour.onLayoutFinished(new PrintDocumentInfo.Builder("oblelor.pdf").setPageCount(1).build(), true);
				}

				@Override
				public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal annulation, WriteResultCallback retour) {
					PdfDocument document = new PdfDocument();
					PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(largeurpt, hauteurpt, 1).create());
					// The smaller ratio keeps the aspect ratio, so the image fits the page on both
					// axes.
					float echelle = Math.min((float) largeurpt / image.getWidth(), (float) hauteurpt / image.getHeight());
					page.getCanvas().scale(echelle, echelle);
					page.getCanvas().drawBitmap(image, 0, 0, null);
					document.finishPage(page);
					try {
						document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
						retour.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
					} catch (Throwable t) {
						retour.onWriteFailed(t.toString());
					}
					// The document is closed after the write, whether it succeeded or failed.
					document.close();
				}
			}, new PrintAttributes.Builder().setMediaSize(format).build());
			// The PDF is written later, in onWrite, so a write failure reaches the print service
			// and not this result.
			return "OK";
		} catch (Throwable t) {
			return t.toString();
		}
	}
}
