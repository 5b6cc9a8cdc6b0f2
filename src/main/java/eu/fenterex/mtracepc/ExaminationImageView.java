/*
 * Draws a scrolling multi-trace signal display over a millimetre grid, using three full-view
 * bitmaps stacked in a LayerDrawable: the grid at the bottom, the signal in the middle and an
 * electrode-status strip on top. onSizeChanged builds the bitmaps and paints the grid, so it must
 * run before reset or drawPoints. Each drawPoints call takes 10 samples of 8 values and derives 12
 * traces from them. It extends each trace from its stored pen position, wraps traces back to the
 * left margin near the edge and lists the flagged electrodes in the top strip.
 */
package eu.fenterex.mtracepc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExaminationImageView extends ImageView {
	
	public ExaminationImageView(Context context) {
		super(context);
	}

	public ExaminationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExaminationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap gridBmp;
	private Bitmap dataBmp;
	private Bitmap labelBmp;

	private Canvas gridCanvas;
	private Canvas dataCanvas;
	private Canvas labelCanvas;

	private Paint paint;
	private Paint clearPaint;
	private Paint labelPaint;

	private Rect rect;

	private Drawable[] layers;

	private int viewWidth;
	private int viewHeight;

	private String[] channels_name = { "  I", " II", "III", "aVR", "aVL",
			"aVF", "V1", "V2", "V3", "V4", "V5", "V6" };
	private String[] elektrody = { "L", "F", "C1", "C2", "C3", "C4", "C5", "C6" };

	/**
	 * Divisor in ts = 160 * scale / cal, which gives the grid spacing in pixels.
	 */
	public final float cal = 2.54f;
	/**
	 * Display density; a field initializer runs after the super constructor, so getResources is
	 * usable here.
	 */
	public final float scale = getResources().getDisplayMetrics().density;

	/**
	 * Per-input baseline copied from average8 whenever a trace wraps, then subtracted from later
	 * samples.
	 */
	private float[] avg = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
	/**
	 * Counts trace wraps; baseline subtraction starts once it is above zero, and a single
	 * drawPoints call may add several.
	 */
	private int howmanyresets = 0;


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;

		// All three bitmaps are rebuilt at the new size, so any trace drawn before a resize is
		// lost.
		gridBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dataBmp = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		labelBmp = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		gridCanvas = new Canvas(gridBmp);

		paint = new Paint();
		rect = new Rect(0, 0, gridBmp.getWidth(), gridBmp.getHeight());

		/*********************************************************************/
		/********Kratka*********/
		gridCanvas.drawARGB(255, 190, 242, 253);

		// For example, with density 2.0 ts is 320 / 2.54, about 126 px, so the dots below fall
		// about 12.6 px apart.
		float ts = 160.0f * scale / cal; // 1 cm w pikselach
		paint.setColor(Color.rgb(0x4c, 0x7c, 0x8a));
		float ybold = ts / 2.0f;
		float xbold = ts / 2.0f;

		// kropki co 1 mm
		float offset = ts / 10;

		// Dot lattice at every tenth of ts, starting one step in from the top-left corner.
		for (; offset < viewWidth; offset += ts / 10) {

			for (float yoff = ts / 10; yoff < viewHeight; yoff += ts / 10)

				gridCanvas.drawPoint(offset, yoff, paint);

		}

		float x = 0;
		float y = 0;

		// Dark lines at every multiple of ts, starting at the edges.
		for (; x < viewWidth; x += ts)

			gridCanvas.drawLine(x, 0, x, viewHeight, paint);

		for (; y < viewHeight; y += ts)

			gridCanvas.drawLine(0, y, viewWidth, y, paint);

		// Lighter lines fall halfway between the dark ones, because xbold and ybold start at ts /
		// 2.
		paint.setColor(Color.rgb(0x8f, 0xc0, 0xce));

		for (; xbold < viewWidth; xbold += ts)
			gridCanvas.drawLine(xbold, 0, xbold, viewHeight, paint);

		for (; ybold < viewHeight; ybold += ts)
			gridCanvas.drawLine(0, ybold, viewWidth, ybold, paint);

		gridCanvas.drawBitmap(gridBmp, rect, rect, paint);
		/*********************************************************************/
		
		/* Bitmap do rysowania sygnalu */
		dataBmp = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		dataCanvas = new Canvas(dataBmp);
		
		Paint paint22 = new Paint();
		Rect rect22 = new Rect(0, 0, dataBmp.getWidth(), dataBmp.getHeight());
		paint22.setColor(Color.TRANSPARENT);
		// An alpha-0 fill keeps the layer transparent, so the grid below shows through wherever no
		// trace is drawn.
		dataCanvas.drawARGB(0, 255, 255, 255);
		dataCanvas.drawBitmap(dataBmp, rect22, rect22, paint22);

		layers = new Drawable[3];

		BitmapDrawable sygnal = new BitmapDrawable(dataBmp);
		BitmapDrawable siatka = new BitmapDrawable(gridBmp);

		labelPaint = new Paint();
		labelPaint.setColor(Color.RED);
		labelCanvas = new Canvas(labelBmp);
		labelCanvas.drawARGB(0, 255, 255, 255);
		Rect rectLabel = new Rect(0, 0, labelBmp.getWidth(),
				labelBmp.getHeight());
		labelCanvas.drawBitmap(labelBmp, rectLabel, rectLabel, labelPaint);

		BitmapDrawable label = new BitmapDrawable(labelBmp);

		// Layer order sets the stacking: index 0 (grid) is drawn first and index 2 (labels) last,
		// on top.
		layers[2] = label;
		layers[1] = sygnal;
		layers[0] = siatka;

		setImageDrawable(new LayerDrawable(layers));

		clearPaint = new Paint();
		// CLEAR erases covered pixels to transparent, so drawing with clearPaint wipes old trace
		// pixels rather than painting over them.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setColor(0);

		// This text size is used for the trace names and the electrode list in drawPoints.
		paint.setTextSize(20);
	}
	
	/**
	 * Sends every trace back to its start position and baseline on the next drawPoints call, then
	 * erases the signal layer. It needs dataCanvas and layers from onSizeChanged.
	 */
	public void reset() {
		for(int i=0; i<12; i++) {
			lastx[i] = 0;
			lasty[i] = 0;
		}
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setColor(0);
		dataCanvas.drawRect(0, 0, viewWidth, viewHeight, clearPaint);
		
		BitmapDrawable sygnal = new BitmapDrawable(dataBmp);
		layers[1] = sygnal;
		setImageDrawable(new LayerDrawable(layers));
	}

	/**
	 * Per-trace pen position carried between drawPoints calls; a value of 0 means unset and is
	 * replaced by the start position.
	 */
	float[] lastx = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	float[] lasty = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private boolean reset;
	int lol = 0;
	int colorlol = 0x500;
	boolean colorup = true;
	
	/**
	 * Segments per trace per call; the sample loop and po8 are sized for 10, so this must not
	 * exceed 10.
	 */
	int points = 10;

	/**
	 * points0 needs at least points × 8 values, each sample's 8 inputs stored together, and
	 * average8 at least 8. Returns true if any trace wrapped during this call.
	 */
	public boolean drawPoints(float[] points0, byte electrode, byte sensor, float[] average8) {
		
		float[] yoffset = new float[12];
		float[][] po8 = new float[10][12];
		
		reset = false;

		//6 zaczyna drugi wiersz
		for (int sample=0; sample<10; sample++) {
			
			int idx0 = sample*8;
			
			// After the first wrap, each input is shifted by its stored baseline; this writes back
			// into the caller's array.
			if(howmanyresets > 0) {
				for (int i=idx0; i<idx0+8; i++) {
					points0[i] = points0[i] - avg[i%8];
				}
			}
			
			po8[sample][0] = points0[idx0];			//I
			po8[sample][1] = points0[idx0+1];		//II
			// Traces 2–5 are combinations of the first two inputs. For example, with I = 4 and II
			// = 6: III = 2, aVR = -5, aVL = 1, aVF = 4.
			po8[sample][2] = points0[idx0+1] - points0[idx0];	//III
			po8[sample][3] = -(points0[idx0+1] + points0[idx0]) / 2.0f;		//aVR
			po8[sample][4] = points0[idx0] - points0[idx0+1]/2.0f;	//aVL
			po8[sample][5] = points0[idx0+1] - points0[idx0]/2.0f;	//aVF
			po8[sample][6] = points0[idx0 + 2];			//V1
			po8[sample][7] = points0[idx0 + 3];			//V2
			po8[sample][8] = points0[idx0 + 4];			//V3
			po8[sample][9] = points0[idx0 + 5];			//V4
			po8[sample][10] = points0[idx0 + 6];		//V5
			po8[sample][11] = points0[idx0 + 7];		//V6
			
		}
		
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.5f);
		paint.setColor(Color.BLACK);

		for (int i = 0; i < NewExaminationActivity.ile_ch; i++) {
			if (NewExaminationActivity.ile_ch == 12 && NewExaminationActivity.ktore_ch == 0) {
				// Two-column layout: rows repeat every 6 traces. With viewHeight 1200 the step is
				// 100 (integer division), so traces 0 and 6 sit at y = 100 and traces 5 and 11 at
				// y = 1100.
				yoffset[i] = (i % 6 * 2 + 1) * (viewHeight / 12);
			} else {
				yoffset[i] = (i * 2 + 1)
						* (viewHeight / (NewExaminationActivity.ile_ch * 2)); // robi sie pierwszy, drugi, trzeci itd...
			}
			
			// A y of exactly 0 also counts as unset here and snaps back to the baseline.
			if (lasty[i] == 0)
				lasty[i] = yoffset[i];
		}

		// start after 1/3 inch
		
		for (int i = 0; i < NewExaminationActivity.ile_ch; i++) {
			
			if (lastx[i] == 0) {
				// The start x is a third of the grid spacing ts, which leaves room for the trace
				// name.
				lastx[i] = 160.0f * scale / 7.62f;
				
				// Traces 6–11 start in the right half when two columns are shown.
				if ((i / 6 == 1) && (NewExaminationActivity.ktore_ch == 0))
					lastx[i] += (viewWidth / 2);
			}
		}

		// Holds one segment (x0, y0, x1, y1) per trace per sample; sample s for trace c starts at
		// index s × ile_ch × 4 + c × 4.
		float[] pts2 = new float[points * 4 * NewExaminationActivity.ile_ch];

		// Horizontal step per sample, equal to mnoznik_ts hundredths of the grid spacing ts.
		float scalex = NewExaminationActivity.mnoznik_ts * 160.0f * scale / 254.0f;
		for (int i = 0; i < points * 4 * NewExaminationActivity.ile_ch; i += NewExaminationActivity.ile_ch * 4) {
			for (int ch = 0; ch < NewExaminationActivity.ile_ch * 4; ch += 4) {

				pts2[i + ch] = lastx[ch / 4];  //lastx - x
				pts2[i + ch + 1] = lasty[ch / 4];  //lasty - y 
				pts2[i + ch + 2] = lastx[ch / 4] + scalex; // linia poziomo
				
				if (NewExaminationActivity.ile_ch == 12) {
					// Screen y grows downward, so subtracting the value from the baseline draws
					// positive values upward.
					pts2[i + ch + 3] = yoffset[ch / 4] - po8[i / (NewExaminationActivity.ile_ch * 4)][ch / 4]; // linia pionowo
				} else {
					// ktore_ch selects a page of ile_ch traces. For example, with ile_ch 6 and
					// ktore_ch 1 the traces come from po8 columns 6–11.
					pts2[i + ch + 3] = yoffset[ch / 4] - po8[i / (NewExaminationActivity.ile_ch * 4)][NewExaminationActivity.ktore_ch * NewExaminationActivity.ile_ch + ch / 4];
				}

				lastx[ch / 4] += scalex;
				if (NewExaminationActivity.ile_ch == 12) {
					lasty[ch / 4] = yoffset[ch / 4] - po8[i / (NewExaminationActivity.ile_ch * 4)][ch / 4]; // linia pionowo  
				} else {
					lasty[ch / 4] = yoffset[ch / 4] - po8[i / (NewExaminationActivity.ile_ch * 4)][NewExaminationActivity.ktore_ch * NewExaminationActivity.ile_ch + ch / 4];
				}
				if ((NewExaminationActivity.ile_ch == 12) && (NewExaminationActivity.ktore_ch == 0)) {
					// A left-column trace wraps 10 px before the middle, so it never draws into
					// the right column.
					if ((ch / 4) < 6 && (lastx[ch / 4] >= viewWidth / 2 - 10)) {
						lastx[ch / 4] = 160.0f * scale / 7.62f;
						reset = true;
						for(int r=0; r<8; r++)
							avg[r] = average8[r];
						howmanyresets++;
					}
						
					
					else if ((ch / 4) >= 6 && (lastx[ch / 4] >= viewWidth - 10)) {
						// A right-column trace wraps back to the right half's start, not to the
						// left margin.
						lastx[ch / 4] = 160.0f * scale / 7.62f + viewWidth / 2;
						reset = true;
						for(int r=0; r<8; r++)
							avg[r] = average8[r];
						howmanyresets++;
					}
				} else if (lastx[ch / 4] >= viewWidth - 10) {
					lastx[ch / 4] = 160.0f * scale / 7.62f;
					reset = true;
					for(int r=0; r<8; r++)
						avg[r] = average8[r];
					howmanyresets++;
				}
			}
		}

		// czysci obszar przed biezaca pozycja
		
		 dataCanvas.drawRect(lastx[0], 0, lastx[0] + 160.0f * scale / 7.62f,
		 viewHeight, clearPaint);

		// With the strip already cleared just ahead of trace 0's pen, this clears a strip ahead of
		// trace 6 so the right column also gets a moving gap. Each column's traces advance
		// together, so one strip per column is enough.
		if (NewExaminationActivity.ile_ch == 12 && NewExaminationActivity.ktore_ch == 0) {
			dataCanvas.drawRect(lastx[6], 0, lastx[6] + 160.0f * scale / 7.62f,
				viewHeight, clearPaint);
		}

		// czysci pole na napisy co by sie nie nachodzily
		if (NewExaminationActivity.ile_ch == 12 && NewExaminationActivity.ktore_ch == 0) {
			// Label margins are wiped each call so the redrawn names do not pile up over earlier
			// trace pixels.
			dataCanvas.drawRect(0, 0, 160.0f * scale / 7.62f + 2, viewHeight, clearPaint);
			dataCanvas.drawRect(viewWidth / 2, 0, 160.0f * scale / 7.62f + 2	+ viewWidth / 2, viewHeight, clearPaint);
			// wrzuca napisy
			
			for (int i = 0; i < 6; i++) {
				dataCanvas.drawText(channels_name[NewExaminationActivity.ktore_ch * NewExaminationActivity.ile_ch + i],
						2, yoffset[i], paint);
			}

			for (int i = 6; i < 12; i++) {
				dataCanvas.drawText(
						channels_name[NewExaminationActivity.ktore_ch * NewExaminationActivity.ile_ch + i],
						viewWidth / 2 + 2, yoffset[i], paint);
			}
			
		} else {
			dataCanvas.drawRect(0, 0, 160.0f * scale / 7.62f + 2, viewHeight,
					clearPaint);

			for (int i = 0; i < NewExaminationActivity.ile_ch; i++) {

				// When all 12 traces are shown with a nonzero ktore_ch, the names are taken
				// without the page offset.
				if (NewExaminationActivity.ile_ch != 12) {
					dataCanvas.drawText(
							channels_name[NewExaminationActivity.ktore_ch * NewExaminationActivity.ile_ch + i],
							2, yoffset[i], paint);
				} else {
					dataCanvas.drawText(
							channels_name[i],
							2, yoffset[i], paint);
				}
			}
		}
		
		// Count is the number of floats, not segments; drawLines treats each group of 4 as a
		// separate segment.
		dataCanvas.drawLines(pts2, 0, (points * 4) * NewExaminationActivity.ile_ch, paint);

		int any = 0;
		String elektrod = "";
		
		// Bit 6 of sensor flags the "R" electrode, which is listed before the others.
		if((sensor & (64)) != 0) { // D6 - elektroda R
			elektrod += "R, ";
			any = 1;
		}
		
		for(int bit=7; bit>=0; bit--) {
			
			// Bits are scanned from 7 down, with bit 7 mapping to "L" and bit 0 to "C6"; for
			// example, electrode 0x81 gives "L, C6, " with the trailing separator kept.
			if((electrode & (1 << bit)) != 0) {
				elektrod += elektrody[7-bit] + ", ";
				any = 1;
			}
		}
		
		if(any != 0) {
			labelPaint.setColor(Color.RED);
			// The top 30 px are filled red and the list is drawn in black text from paint; with no
			// flags, the same strip is cleared instead.
			labelCanvas.drawRect(0, 0, viewWidth, 30, labelPaint);
			labelCanvas.drawText(elektrod, 5, 25, paint);
		}
		else {
			labelCanvas.drawRect(0, 0, viewWidth, 30, clearPaint);
		}

		 // The bitmaps are wrapped in new drawables and set again so the view shows the updated
		 // layers.
		 BitmapDrawable sygnal = new BitmapDrawable(dataBmp);
		 BitmapDrawable label = new BitmapDrawable(labelBmp);
		 layers[2] = label;
		 layers[1] = sygnal;
		 setImageDrawable(new LayerDrawable(layers));

		return reset;
	}
}
