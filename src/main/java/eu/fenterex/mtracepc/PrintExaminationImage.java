/*
 * Renders a scrollable ECG strip over a millimetre grid and lets the user drag it horizontally.
 * Samples, channel counts and scale factors come from static fields of ViewExaminationActivity.
 * Each channel's trace is drawn as line segments into three alpha-only buffers: bmpTab[0] holds
 * the screen before the visible one, [1] the visible screen and [2] the one after. changeBg
 * composes the grid, slices of buffers 1 and 2 shifted by mX, the channel labels and the analysis
 * text into emptyBmp and shows it. onSizeChanged must run first, because it allocates every bitmap
 * and paint and then calls drawData, which fills the buffers and calls changeBg; onTouchEvent then
 * rotates and refills the buffers as the offset crosses a screen width.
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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PrintExaminationImage extends ImageView {

    /**
     * Start at the display size and are replaced by the view's real size in onSizeChanged before
     * any drawing.
     */
    private int tmpW =getResources().getDisplayMetrics().widthPixels;
    private int tmpH = getResources().getDisplayMetrics().heightPixels;

    /**
     * Indexed as show_ktore*show_ch+i, so a group index times the group size must stay within
     * these 12 names.
     */
    private String[] channels_name={"  I"," II","III","aVR","aVL","aVF","V1","V2","V3","V4","V5","V6"};
    private String[] elektrody = {"L","F","C1","C2","C3","C4","C5","C6"};

    /**
     * Display density; density*160 is the screen's dots per inch, which the grid and trace scales
     * are built on.
     */
    final private float scale = getResources().getDisplayMetrics().density;

    private Paint paint, transp, paint2, paint3, paint4;

    /**
     * The composed frame that is handed to the ImageView; it is redrawn in place on every changeBg
     * call.
     */
    private Bitmap emptyBmp;
    private Canvas emptycan;

    private Bitmap grid;
    private Canvas gridcan;

    private Rect rect;
    private Rect rect2;
    private Rect rect3;

    private Canvas canvas, canvas2, canvas3;
    private Bitmap mBmp1, mBmp2,mBmp3;


    private Drawable[] layers;

    /**
     * Baseline y of each channel, where a zero sample is drawn; show_ch must not exceed 12.
     */
    float[] tmpy = new float[12];

    final private float cal = 2.54f; // cal = 2,54cm
    private int licznik = 0;

    /**
     * Static, so shared by every instance: mX is the pixel offset inside the current buffer and
     * Xpoints the total scroll distance in pixels from the first sample.
     */
    public static float mX, moveX;
    public static float Xpoints;
    public static float startX;
    /**
     * Sample range [mostfirst, mostlast] that the buffers were last rendered for, and count, the
     * number of samples in one screen.
     */
    private int mostfirst, mostlast, count;

    public static int startpoint;

    /**
     * Alpha-only buffers, swapped as a ring while scrolling; each Canvas in canTab must stay at
     * the same index as its bitmap.
     */
    private Bitmap bmpTab[] = new Bitmap[3];
    private Canvas canTab[] = new Canvas[3];
    private Bitmap tmpbmp, tmpbmp2, tmpbmp3, tmpbmp4;
    private Canvas tmpcan;

    public PrintExaminationImage(Context context) {
        super(context);
    }

    public PrintExaminationImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrintExaminationImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any size change rebuilds all buffers and paints and resets the scroll offset, so drawing
     * always matches the new view size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        tmpW=w;
        tmpH=h;

        mX = 0;

        for (int i = 0; i < 3; i++) {
            bmpTab[i] = Bitmap.createBitmap(tmpW, tmpH, Bitmap.Config.ALPHA_8);
            canTab[i] = new Canvas(bmpTab[i]);
        }

        this.emptyBmp = Bitmap.createBitmap(tmpW, tmpH, Bitmap.Config.ARGB_8888);
        this.emptycan = new Canvas(emptyBmp);

        this.grid = Bitmap.createBitmap(tmpW, tmpH, Bitmap.Config.ARGB_8888);
        this.gridcan = new Canvas(grid);

        this.paint = new Paint();
        // Label text is 1/35 of the longer side, e.g. 1920/35 = 54 px with integer division.
        this.paint.setTextSize((maxx(tmpH,tmpW)) / 35);
        paint.setAntiAlias(true);
        this.paint.setStrokeWidth(1.5f);
        this.paint.setColor(Color.BLACK);

        // CLEAR mode turns every pixel a shape covers fully transparent, which is how the buffers
        // are emptied before they are redrawn.
        this.transp = new Paint();
        this.transp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.transp.setColor(Color.TRANSPARENT);

        this.paint2 = new Paint();
        this.paint2.setTextSize(28);
        this.paint2.setColor(Color.RED);

        this.paint4 = new Paint();
        this.paint4.setTextSize(28);
        this.paint4.setColor(Color.BLACK);

        this.paint3 = new Paint();
        this.paint3.setAntiAlias(false);
        this.paint3.setStrokeWidth(1f);


        rect = new Rect(0, 0, this.tmpW, this.tmpH);
        // Two-column mode (12 channels, show_ktore 0) puts channels i and i+6 on the same six
        // rows; with tmpH 1200 the baselines are 100, 300, …, 1100. Otherwise rows are evenly
        // spaced, e.g. 3 channels at tmpH 900 give 150, 450, 750.
        for (int i = 0; i < ViewExaminationActivity.show_ch; i++) {
            if(ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0){ this.tmpy[i] = (float)(tmpH/12*(1+(i%6)*2));}
            else this.tmpy[i] = (float) (tmpH / (ViewExaminationActivity.show_ch * 2) * (1 + i * 2));
        }



        // drawData needs the grid already drawn, because it ends by composing the frame through
        // changeBg.
        this.drawGrid();
        this.drawData();

    }

    /**
     * Fills the grid bitmap with a light background, a dot every millimetre, darker lines every
     * centimetre and lighter lines halfway between them.
     */
    private void drawGrid() {

        this.gridcan.drawARGB(255, 190, 242, 253);


        // At density 2 this is 320/2.54 ≈ 126 px per cm.
        float tsx = (scale * 160) / cal; // pixels per centimetre
        paint3.setColor(0xFF4C7C8A);

        // One millimetre, about 12.6 px at density 2; the dots are placed at every millimetre
        // crossing.
        float tsx2 = tsx / 10;
        for (float i = 0 + tsx2; i < this.tmpW; i += tsx2) {
            for (float j = tsx2; j < this.tmpH; j += tsx2) {
                this.gridcan.drawPoint(i, j, this.paint3);
            }
        }

        for (float i = 0; i < this.tmpW; i += tsx) {
            this.gridcan.drawLine(i, 0, i, this.tmpH, this.paint3);
        }

        for (float j = 0; j < this.tmpH; j += tsx) {
            this.gridcan.drawLine(0, j, this.tmpW, j, this.paint3);
        }

        this.paint3.setColor(0xFF8FC0CE);

        for (float i = 0 + (tsx / 2); i < this.tmpW; i += tsx) {
            this.gridcan.drawLine(i, 0, i, this.tmpH, this.paint3);
        }

        for (float j = tsx / 2; j < this.tmpH; j += tsx) {
            this.gridcan.drawLine(0, j, this.tmpW, j, this.paint3);
        }

    }

    /**
     * Resets the scroll to the first sample and renders all three buffers around it.
     */
    public void drawData() {
        mX = 0;
        Xpoints = 0;

        // Pixels per sample: the time multiplier times pixels per millimetre, e.g. 1 × 320/25.4 ≈
        // 12.6 px at density 2.
        float tmpxpoints = (ViewExaminationActivity.show_mnoznik_ts * 160 * this.scale) / 25.4f;
        int iloscpunktow;
        int startIndex = (int) (Xpoints / tmpxpoints);

        // In two-column mode a screen holds only half the width of samples, e.g. 540/12.6 → 42
        // samples instead of 85 at width 1080.
        if((ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0))
        {
            iloscpunktow = (int) ((this.tmpW /2) / tmpxpoints) + startIndex;
        }else iloscpunktow = (int) (this.tmpW/ tmpxpoints) + startIndex;


        // Short recordings cap the visible range at the last sample.
        if(iloscpunktow>ViewExaminationActivity.exlen) iloscpunktow=ViewExaminationActivity.exlen;

        count = iloscpunktow - startIndex;

        // The rendered range spans one screen before and one after the visible samples.
        mostfirst = startIndex - count;
        mostlast = iloscpunktow + count;

        // With startIndex 0 the range for buffer 0 is negative, so drawOnBmp clamps it to nothing
        // and only clears that buffer.
        this.drawOnBmp(0, startIndex - count, startIndex - 1);
        this.drawOnBmp(1, startIndex, iloscpunktow);
        this.drawOnBmp(2, iloscpunktow + 1, iloscpunktow + count);

        this.changeBg();

    }

    /**
     * Renders samples tpstart..tpstop of every shown channel into buffer bi as joined segments,
     * with x starting at the buffer's left edge.
     */
    private void drawOnBmp(int bi, int tpstart, int tpstop) {
        // Widening by one sample on each side makes adjacent buffers overlap so the traces join
        // without gaps.
        tpstart--;
        tpstop++;

        // Ranges entirely outside the recording draw nothing; partly outside ones are clamped to
        // [0, exlen].
        if (tpstop < 0) return;
        if (tpstart >= ViewExaminationActivity.exlen) return;
        if (tpstop > ViewExaminationActivity.exlen) tpstop = ViewExaminationActivity.exlen;
        if (tpstart < 0) tpstart = 0;

        // Each trace starts 3 px left of the buffer edge, so its first segment begins off-screen.
        float[] px = {-3, -3, -3, -3, -3,-3,-3,-3,-3,-3,-3,-3};
        float[] py = new float[12];
        py[0] = 0;
        py[1] = 0;
        py[2] = 0;
        py[3] = 0;
        py[4] = 0;
        py[5] = 0;
        py[6] = 0;
        py[7] = 0;
        py[8] = 0;
        py[9] = 0;
        py[10] = 0;
        py[11] = 0;

        // Four floats per segment (x0, y0, x1, y1), one segment per sample step and channel, as
        // drawLines expects.
        float[] tab = new float[(tpstop - tpstart) * 4 * ViewExaminationActivity.show_ch];

        // Samples are divided by 2000, so at multiplier 1 a value of 2000 spans one centimetre; a
        // value of 1000 at 126 px per cm is drawn 63 px above its baseline.
        float mnoznikAmp = ViewExaminationActivity.show_mnoznik_am * (this.scale * 160 / cal);
        float mnoznikTs = ViewExaminationActivity.show_mnoznik_ts;
        float roznicaX = 1 * (mnoznikTs * 160 * this.scale) / 25.4f;

        canTab[bi].drawRect(0, 0, this.tmpW, this.tmpH, transp); //wyczyszczenie bufora

        for (int i = 0; i < ViewExaminationActivity.show_ch; i++) {
            if((ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0))
            {tmpy[i]= (float)(tmpH/12*(1+(i%6)*2));}
            else this.tmpy[i] = (float) (tmpH / (ViewExaminationActivity.show_ch * 2) * (1 + i * 2));

            // Because py starts at zero, every trace starts at its first sample's height; y is
            // subtracted since screen y grows downward.
            if (py[i] == 0) py[i] = this.tmpy[i] - ((ViewExaminationActivity.ecgdata[tpstart][i] * (mnoznikAmp)) / 2000f);
        }

        // In two-column mode channels 6–11 start at the middle of the same buffer.
        if((ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0)){
            for (int i = 6; i < 12; i++) {
                px[i] = (this.tmpW/2)-1;
            }
        }



        // i/(show_ch*4) is the sample offset from tpstart, so each outer pass adds one sample to
        // every channel.
        for (int i = 0; i < (tpstop - tpstart) * 4 * ViewExaminationActivity.show_ch; i += 4 * ViewExaminationActivity.show_ch) {
            for (int k = 0; k < 4 * ViewExaminationActivity.show_ch; k += 4) {

                tab[i + k] = px[k / 4];
                tab[i + k + 1] = py[k / 4];

                tab[i + k + 2] = px[k / 4] + roznicaX;

                if (ViewExaminationActivity.show_ch == 12) {
                    // With 12 channels, column k/4 is read directly; in other layouts show_ktore
                    // picks the group, e.g. 3 channels and show_ktore 2 read columns 6, 7 and 8.
                    tab[i + k + 3] = this.tmpy[k / 4] - ((mnoznikAmp * ViewExaminationActivity.ecgdata[tpstart + i / (ViewExaminationActivity.show_ch * 4)][k / 4]) / 2000f);
                } else {
                    tab[i + k + 3] = this.tmpy[k / 4] - ((mnoznikAmp * ViewExaminationActivity.ecgdata[tpstart + i / (ViewExaminationActivity.show_ch * 4)][ViewExaminationActivity.show_ktore*ViewExaminationActivity.show_ch+k/4]) / 2000f);
                }
                // The end of this segment becomes the start of the next one for the same channel.
                px[k / 4] += roznicaX;

                if (ViewExaminationActivity.show_ch == 12) {
                    py[k / 4] = this.tmpy[k / 4] - ((mnoznikAmp * ViewExaminationActivity.ecgdata[tpstart + i / (ViewExaminationActivity.show_ch * 4)][k / 4]) / 2000f);
                } else {
                    py[k / 4] = this.tmpy[k / 4] - ((mnoznikAmp * ViewExaminationActivity.ecgdata[tpstart + i / (ViewExaminationActivity.show_ch * 4)][ViewExaminationActivity.show_ktore*ViewExaminationActivity.show_ch+k/4]) / 2000f);
                }

            }
        }

        // Segments draw in the alpha-only buffer as coverage only, so the trace takes on whatever
        // paint is used when the buffer is composed.
        canTab[bi].drawLines(tab, 0, (tpstop - tpstart) * 4 * ViewExaminationActivity.show_ch, this.paint); //narysowanie lini na kanwie buforowej

    }

    /**
     * Empties one buffer with the CLEAR paint.
     */
    private void clearBmp(int bufor) {
        canTab[bufor].drawRect(0, 0, this.tmpW, this.tmpH, transp);
    }

    /**
     * Builds the displayed frame from the grid, the buffer slices shifted by mX, labels and the
     * analysis summary, then sets it as the image.
     */
    private void changeBg() {
        float tmpxpoints = (ViewExaminationActivity.show_mnoznik_ts * 160 * this.scale) / 25.4f;

        int tmpX= (int) mX;
        int tmpsizeW=this.tmpW;

        // Index of the sample at the left edge of the view.
        int start=(int) (Xpoints / tmpxpoints);

        // Keeping tmpX within 1..width-1 gives every createBitmap slice a width of at least one
        // pixel.
        if(tmpX<=0)tmpX+=1;
        if(tmpX>=tmpsizeW)tmpX-=1;

        // Two-column layout: each half of buffers 1 and 2 is sliced separately, so a left-column
        // trace never runs into the right column.
        if((ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0))
        {


            // Remaining width of the left half of buffer 1 after scrolling tmpX pixels; a 1-pixel
            // empty slice is used when nothing remains.
            int tmpsize = (tmpsizeW/2)-tmpX;
            if( tmpsize>0 && tmpX>0) this.tmpbmp = Bitmap.createBitmap(this.bmpTab[1], tmpX, 0, tmpsize, this.tmpH);
            else this.tmpbmp = Bitmap.createBitmap(this.emptyBmp, 0, 0, 1, this.tmpH);

            if( tmpsize>0 && tmpX>0) this.tmpbmp2 = Bitmap.createBitmap(this.bmpTab[1], (tmpsizeW/2)+tmpX,  0, tmpsize, this.tmpH);
            else this.tmpbmp2 = Bitmap.createBitmap(this.emptyBmp, 0, 0, 1, this.tmpH);

            // The first tmpX pixels of each half of buffer 2 continue the traces where buffer 1
            // ends.
            if(tmpX>0)  this.tmpbmp3 = Bitmap.createBitmap(this.bmpTab[2], tmpsizeW/2, 0, tmpX, this.tmpH);
            else this.tmpbmp3 = Bitmap.createBitmap(this.emptyBmp, 0, 0, 1, this.tmpH);


            if(tmpX>0) this.tmpbmp4= Bitmap.createBitmap(this.bmpTab[2], 0, 0, tmpX, this.tmpH);
            else this.tmpbmp4 = Bitmap.createBitmap(this.emptyBmp, 0, 0, 1, this.tmpH);
            ///--------------------- rysowanie ---------------------------------------------------------------------
            this.emptycan.drawBitmap(this.emptyBmp, this.rect, this.rect, null); //czyszczenie poprzedniego
            // The opaque grid covers the whole frame, which replaces the previous contents.
            this.emptycan.drawBitmap(this.grid, this.rect, this.rect, null); // rysowanie siatki ecg
            // Traces are drawn 30 px to the right, leaving a margin for channel labels.
            this.emptycan.drawBitmap(this.tmpbmp, 30, 0, null); //rysowanie lewej polowy

            // Starts at width/2 - mX + 30, directly after the left slice, which ends at width/2 -
            // tmpX + 30.
            this.emptycan.drawBitmap(this.tmpbmp4, ((tmpsizeW/2)-mX+30), 0, null); //rysowanie 3 bufora w odpowiednim miejscu

            // A 30 px grid strip at the middle covers the left column's overrun and makes the
            // label margin for the right column.
            this.tmpbmp= Bitmap.createBitmap(this.grid,tmpsizeW/2,0,30,this.tmpH);
            this.emptycan.drawBitmap(this.tmpbmp, tmpsizeW/2, 0, null); // rysowanie siatki ecg
            this.emptycan.drawBitmap(this.tmpbmp2,(tmpsizeW/2)+30, 0, null); //rysowanie druigej posłowy

            this.emptycan.drawBitmap(this.tmpbmp3, (tmpsizeW/2)+30+(tmpsizeW/2)-mX, 0, null); //rysowanie 3 bufora w odpowiednim miejscu
            // The left-edge sample index is shown in seconds at 500 samples per second, e.g. 1250
            // → "2.5s".
            this.emptycan.drawText((Float.toString(start / 500f) + "s"), 50, (this.tmpH - 20), this.paint2);
        }else{
            // Single-column layout: buffer 1 from tmpX onward, then all of buffer 2 placed
            // directly after it.
            this.tmpbmp = Bitmap.createBitmap(this.bmpTab[1], tmpX, 0, tmpsizeW-tmpX, this.tmpH); // tworzenie bitmapy
            this.emptycan.drawBitmap(this.emptyBmp, this.rect, this.rect, null); //czyszczenie poprzedniego
            this.emptycan.drawBitmap(this.grid, this.rect, this.rect, null); // rysowanie siatki ecg
            this.emptycan.drawBitmap(this.tmpbmp, 30, 0, null); //rysowanie 1 bufora
            this.emptycan.drawBitmap(this.bmpTab[2], (tmpsizeW - mX)+30, 0, null); //rysowanie 3 bufora w odpowiednim miejscu
            this.emptycan.drawText((Float.toString(start / 500f) + "s"), 50, (this.tmpH - 20), this.paint2);
        }

        int tmpEnd=6;

        // Label positions follow the baselines in tmpy, so they line up with the traces.
        if((ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0)) {

            for (int i = 0; i < tmpEnd; i++) {
                this.emptycan.drawText(channels_name[ViewExaminationActivity.show_ktore*ViewExaminationActivity.show_ch+i], 2, tmpy[i], this.paint);
            }

            for (int i = tmpEnd; i < 12; i++) {
                this.emptycan.drawText(channels_name[ViewExaminationActivity.show_ktore*ViewExaminationActivity.show_ch+i], (tmpsizeW / 2) + 2, tmpy[i], this.paint);
            }
        } else
                for (int i = 0; i < ViewExaminationActivity.show_ch; i++) {
                    // A group of fewer than 12 channels takes the names that match the data
                    // columns it reads.
                    if(ViewExaminationActivity.show_ch!=12) this.emptycan.drawText(channels_name[ViewExaminationActivity.show_ktore*ViewExaminationActivity.show_ch+i], 2, tmpy[i], this.paint);
                    else this.emptycan.drawText(channels_name[i], 2, tmpy[i], this.paint);
                }



        // A negative error code replaces the intervals with the error text in red; otherwise two
        // black lines show the measured values.
        if (ViewExaminationActivity.analysisError < 0) {
            String stringType = "" + ViewExaminationActivity.analysisErrorString;
            this.emptycan.drawText(stringType, 50, 40, this.paint2);
        } else {

            String stringType = "HR: " + ViewExaminationActivity.analysisHR + "/min";
            stringType += "   P: " + ViewExaminationActivity.analysisP + "ms";
            stringType += "   PR: " + ViewExaminationActivity.analysisPR + "ms";
            String stringType2 = "*QRS: " + ViewExaminationActivity.analysisQRS + "ms";
            stringType2 += "   QT: " + ViewExaminationActivity.analysisQT + "ms";
            stringType2 += "   QTc: " + ViewExaminationActivity.analysisQTc + "ms";

            this.emptycan.drawText(stringType, 50, 40, this.paint4);
            this.emptycan.drawText(stringType2, 50, 80, this.paint4);
        }
        // Publishes the left-edge sample index in a static field readable from outside this view.
        startpoint=start;
        // The same bitmap is set each time, so the view shows whatever was just composed into it.
        this.setImageBitmap(this.emptyBmp);

    }
    /**
     * Returns the larger argument, or value1 when they are equal.
     */
    private int maxx(int value1,int value2){
        if(value1>=value2) return value1;
        else return value2;
    }

    /**
     * Drag handling: the finger's movement since the last event shifts the trace the opposite way,
     * and buffers are rotated and refilled once a whole screen has passed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Raw screen x is used, so the view's own position does not affect the drag
                // distance.
                this.startX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:

                float currentX = event.getRawX();
                float tsx2 = (ViewExaminationActivity.show_mnoznik_ts * 160 * this.scale) / 25.4f;

                int tmpsize=this.tmpW;
                if((ViewExaminationActivity.show_ch==12 && ViewExaminationActivity.show_ktore==0)){ tmpsize=this.tmpW/2;}

                // Dragging right (positive delta) lowers both offsets and shows earlier samples.
                mX += -1 * (currentX - startX);

                Xpoints += -1 * (currentX - startX);
                // At the start of the recording a rightward drag is undone; resetting startX makes
                // the next delta start from here, and no redraw happens.
                if (Xpoints <= 0 && (currentX - startX) > 0) {
                    Xpoints += (currentX - startX);
                    mX += (currentX - startX);
                    startX = currentX;
                    return true;
                }

                // At the end the drag stops once fewer than 50 px of data remain past the view's
                // right edge; only leftward drags are undone.
                if ((Xpoints + tmpsize - 50) >= (ViewExaminationActivity.exlen * tsx2) && ((currentX - startX) < 0)) {

                    Xpoints += (currentX - startX);
                    mX += (currentX - startX);
                    startX = currentX;
                    return true;
                }

                int tmpxpoints = (int) (Xpoints / tsx2);

                // A full screen has scrolled forward, so buffers rotate left and the old
                // previous-screen buffer becomes the next one.
                if (mX >= tmpsize) {

                    // Within 40 samples of the rendered end, the next count samples are drawn into
                    // buffer 0 before it moves to slot 2, and the range advances by count.
                    if ((tmpxpoints + this.count + 40) >= this.mostlast) {
                        this.drawOnBmp(0, this.mostlast, this.mostlast + this.count);
                        this.mostfirst += this.count;
                        this.mostlast += this.count;
                    }

                    this.tmpbmp = bmpTab[0];
                    this.tmpcan = canTab[0];

                    // Ascending order copies slot 1 into 0 before slot 1 is overwritten by slot 2.
                    for (int i = 0; i < 2; i++) {
                        bmpTab[i] = bmpTab[i + 1];
                        canTab[i] = canTab[i + 1];
                    }

                    bmpTab[2] = this.tmpbmp;
                    canTab[2] = this.tmpcan;
                    // The cast drops the fraction before the modulo, e.g. 1100.7 with width 1080
                    // gives 20.
                    mX = (int) mX  % tmpsize;


                } else if (mX <=0 ) {

                    // Near the rendered start, count earlier samples are drawn into buffer 0 and
                    // the range moves back by count.
                    if ((this.mostfirst + 40) >= tmpxpoints) {
                        this.drawOnBmp(0, this.mostfirst - this.count, this.mostfirst);
                        this.mostfirst -= this.count;
                        this.mostlast -= this.count;

                    }

                    this.tmpbmp = bmpTab[2];
                    this.tmpcan = canTab[2];

                    // Descending order moves slot 1 into 2, then slot 0 into 1, so nothing is
                    // overwritten before it is copied.
                    for (int i = 3; i > 1; i--) {
                        bmpTab[i - 1] = bmpTab[i - 2];
                        canTab[i - 1] = canTab[i - 2];
                    }

                    bmpTab[0] = this.tmpbmp;
                    canTab[0] = this.tmpcan;
                    // Wraps a negative offset back into the screen, e.g. -15 with width 1080 gives
                    // 1065.
                    mX = tmpsize+mX ;

                }

                this.changeBg();
                startX = currentX;

                break;

        }
        // Consuming every event keeps the move events for this drag coming to this view.
        return true;
    }

}
