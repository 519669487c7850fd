/*
 * Draws a square, zoomable polar sky chart: a background disc with altitude rings, a compass rose
 * turned by the bearing, the satellites from CurrentSatList, the selected satellite's pass track
 * with two arrowheads and, when the sky map is on, stars and constellation lines. Construction
 * builds the paints and reads the star catalogue once, converting each star to azimuth and
 * altitude for the ground station at the current time and keeping only those above the horizon in
 * starMap. Touch events update the translation and the clamped zoom factor, which onDraw bounds
 * and applies before drawing anything. The drawing helpers use the canvas field that onDraw stores
 * first, so they only work while onDraw is running.
 */
package sil.satorbit.compass;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.TempoSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.R;
import sil.satorbit.utilities.Constellations;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.Star;

/**
 * Simple view showing a compass and some text.
 */
public class CompassView extends View {

    private Paint markerPaint;
    private Paint markerPaintRosso;
    private Paint circlePaint;
    private String northString;
    private String southString;
    private String eastString;
    private String westString;
    /**
     * Set in initPaints from the measured width of "Y"; used as the margin that keeps the heading
     * lines off the rim and as a label offset.
     */
    private int textHeight;
    private Paint textPaint;
    private Paint textPaintRosso;
    private Paint textPaintRossoSat;
    private Paint textPaintAltitude;
    private Paint puntiniPaint;
    private Paint puntiniPaintRiga;
    private Paint circleSat;
    /**
     * Compass heading in degrees; onDraw turns the rose by its negative, and satellite labels are
     * turned back by it so their text stays level on screen.
     */
    private float bearing;
    /**
     * Canvas of the current onDraw pass, read by every drawing helper below.
     */
    Canvas canvas;
    private Path mPath;
    private boolean isSkyMap = true;
    int frameCount = 0;
    private double[] currentAE = {0.0, 90.0};
  private final double DEGTORAD = Math.PI / 180;
  private final double RADTODEG = 180 / Math.PI;
    
    List<Posizione> passPositions = null;
    /**
     * Satellites shown on the radar, fetched again from CurrentSatList on each draw.
     */
    private List<SatRadarElement> elencoSatRadar;
    /**
     * Label gap under each satellite dot, recomputed on each draw as 2.2 times the width of "1".
     */
    float satLabelOffset = 35;
    DataBaseHelper dataBase = null;
    Cursor cursor;
    /**
     * Stars above the horizon at construction time, keyed by catalogue number so that
     * constellation segments can look up their end points.
     */
    HashMap<Long, Star> starMap =
            new HashMap<Long, Star>() {
            };
    private Paint circleStar;
    private Paint paintConstellation;
    /**
     * Becomes true once the finger moves during a drag, and is cleared on ACTION_UP; a drag only
     * causes a redraw while it is set.
     */
    boolean hasMoved = false;

    /**
     * Touch modes stored in mode: no gesture, one-finger pan, two-finger pinch.
     */
    static private int NONE = 0;
    static private int DRAG = 1;
    static private int ZOOM = 2;
   private int mode;

    double groundLat;
    double groundLon;
  private ScaleGestureDetector mScaleDetector;
  /**
   * Cumulative pinch zoom, kept between 1 and 5 by ScaleListener.
   */
  private float mScaleFactor =1.f;

  /**
   * Finger-down point minus the earlier translation, so the finger's current position minus this
   * gives the total translation.
   */
  private float startX = 0f;
  private float startY = 0f;

  /**
   * Current pan offset in screen pixels, clamped by onDraw to the range the zoom allows.
   */
  private float translateX = 0f;
  private float translateY = 0f;

  /**
   * Translation saved when a gesture ends, so the next drag continues from where the last one
   * stopped.
   */
  private float previousTranslateX = 0f;
  private float previousTranslateY = 0f;


  /**
   * All three constructors do the same setup: paints first, then the star catalogue, then the
   * pinch detector.
   */
  public CompassView(Context context) {
       super(context);
       initPaints();
       initStars();
       mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
   }

   public CompassView(Context context, AttributeSet attrs) {
       super(context, attrs);
       initPaints();
       initStars();
       mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
   }

   public CompassView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       initPaints();
       initStars();
       mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
   }

   /**
    * Stores the heading without redrawing; updateData also calls invalidate.
    */
   public void setBearing(float bearing) {
       this.bearing = bearing;
   }

   public float getBearing() {
       return bearing;
   }


   /**
    * Builds every Paint used by the rings, the rose, the labels and the satellites, and reads the
    * localised cardinal letters.
    */
   protected void initPaints() {
     setFocusable(true);
     elencoSatRadar = CurrentSatList.getSatradar();
     Resources r = this.getResources();

     northString = r.getString(R.string.cardinal_north);
     eastString = r.getString(R.string.cardinal_east);
     southString = r.getString(R.string.cardinal_south);
     westString = r.getString(R.string.cardinal_west);

     circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     circlePaint.setColor(getResources().getColor(R.color.background_color));
     circlePaint.setStrokeWidth(1);
     circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

     circleSat = new Paint(Paint.ANTI_ALIAS_FLAG);
     circleSat.setColor(getResources().getColor(R.color.sat_color));
     circleSat.setStrokeWidth(1);
     circleSat.setStyle(Paint.Style.FILL_AND_STROKE);

     markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     markerPaint.setColor(r.getColor(R.color.marker_color));

     markerPaintRosso = new Paint(Paint.ANTI_ALIAS_FLAG);
     markerPaintRosso.setStrokeWidth(2);
     markerPaintRosso.setColor(Color.RED);

     // Dashes of 4 on and 4 off, used for the three altitude rings.
     puntiniPaint = new Paint();
     puntiniPaint.setARGB(255, 255, 255, 255);
     puntiniPaint.setStyle(Paint.Style.STROKE);
     puntiniPaint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));

     puntiniPaintRiga = new Paint(Paint.ANTI_ALIAS_FLAG);
     puntiniPaintRiga.setARGB(255, 255, 255, 255);
     puntiniPaintRiga.setStyle(Paint.Style.STROKE);
     // Dots of 1 on and 8 off, used for the heading lines through the centre.
     puntiniPaintRiga.setPathEffect(new DashPathEffect(new float[] {1, 8}, 0));

     mPath = new Path();

     textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     textPaint.setColor(r.getColor(R.color.text_color));
     textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));

     textPaintAltitude = new Paint(Paint.ANTI_ALIAS_FLAG);
     textPaintAltitude.setColor(Color.RED);
     textPaintAltitude.setTextSize(
         getResources().getDimensionPixelSize(R.dimen.dimTestoIndicazAltitudine));

     textPaintRosso = new Paint(Paint.ANTI_ALIAS_FLAG);
     textPaintRosso.setColor(Color.RED);
     textPaintRosso.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));

     textPaintRossoSat = new Paint(Paint.ANTI_ALIAS_FLAG);
     textPaintRossoSat.setColor(Color.WHITE);
     textPaintRossoSat.setTextSize(getResources().getDimensionPixelSize(R.dimen.myPallinoSat));

     textHeight = (int) textPaint.measureText("Y");
   }

  /**
   * Reads every catalogue star and works out its place in the local sky for the ground station at
   * the current Julian date, so star positions reflect construction time.
   */
  protected void initStars() {
     setFocusable(true);
     circleStar = new Paint(Paint.ANTI_ALIAS_FLAG);
     circleStar.setColor(getResources().getColor(R.color.sat_color_arancio));
     circleStar.setStrokeWidth(1);
     circleStar.setStyle(Paint.Style.FILL_AND_STROKE);

     paintConstellation = new Paint(Paint.ANTI_ALIAS_FLAG);
     paintConstellation.setColor(getResources().getColor(R.color.sat_color_blue));
     paintConstellation.setStrokeWidth(1);
     paintConstellation.setStyle(Paint.Style.FILL_AND_STROKE);

     groundLat = CurrentSatList.getGROUND_STATION().getDegLat();
     groundLon = CurrentSatList.getGROUND_STATION().getDegLon();

     double jd = TempoSilvio.getCurrentJd();
     // Local mean sidereal time in radians; subtracting a star's right ascension from it gives the
     // hour angle used below.
     double lst = Math.toRadians(TempoSilvio.getLMSTDeg(jd, groundLon));
     double ground_lat = Math.toRadians(groundLat);

     // apreDB also stores the opened helper in the dataBase field, which is closed once the stars
     // have been read.
     dataBase = apreDB();


     try {

       cursor = dataBase.getAllStarsInDB();
       if (cursor.moveToFirst()) {
         do {
           Star star = new Star();
           // Every column is read as a string and parsed; the catalogue number is parsed as a
           // double and then cast to long.
           star.setCatalogNumber((long) Double.parseDouble(cursor.getString(0)));
           star.setRa(Double.parseDouble(cursor.getString(1)));
           star.setDec(Double.parseDouble(cursor.getString(2)));
           star.setRaPm(Double.parseDouble(cursor.getString(3)));
           star.setDecPm(Double.parseDouble(cursor.getString(4)));
           star.setMagnitude(Double.parseDouble(cursor.getString(5)));
           star.setSpectralType(cursor.getString(6));

           // Azimuth from the hour angle H = lst - ra: atan2(sin H, cos H sin(lat) - tan(dec)
           // cos(lat)) is measured from south, and adding π counts it from north. RA and Dec go
           // into the trig functions directly, so they are treated as radians.
           double azi =
                   (Math.PI
                           + Math.atan2(
                           Math.sin(lst - star.getRa()),
                           Math.cos(lst - star.getRa()) * Math.sin(ground_lat)
                                   - Math.tan(star.getDec()) * Math.cos(ground_lat)));

           // Altitude from asin(sin(lat) sin(dec) + cos(lat) cos(dec) cos H); a negative value
           // means the star is below the horizon.
           double alt =
                   Math.asin(
                           Math.sin(ground_lat) * Math.sin(star.getDec())
                                   + Math.cos(ground_lat)
                                   * Math.cos(star.getDec())
                                   * Math.cos(lst - star.getRa()));

           azi = Math.toDegrees(azi);
           alt = Math.toDegrees(alt);

           star.setAzimuthDeg(azi);
           star.setAltitudeDeg(alt);

           // Solo visibili le stelle con altezza > 0
           if (alt > 0) {
             // A repeated catalogue number overwrites the earlier star.
             starMap.put(star.getCatalogNumber(), star);
           }

         } while (cursor.moveToNext());
       }
     } catch (Exception e) {
       // A parse or database error ends the loop; stars added before it stay in starMap.
       e.printStackTrace();
     } finally {
       if (cursor != null) {
         cursor.close();
       }
     }
     dataBase.close();
   }
  // -----------------------------------------------------------------------------------------------
  @Override
  public  boolean onTouchEvent(MotionEvent event) {
    // Masking with ACTION_MASK removes the pointer index so the multi-touch actions can be
    // matched.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {

      case MotionEvent.ACTION_DOWN:
        mode = DRAG;
        // Subtracting the saved translation makes the new drag add to the old offset: with
        // previousTranslateX at -100 and a touch at 400, startX is 500, and a move to 350 gives
        // translateX -150.
        startX = event.getX() - previousTranslateX;
        startY = event.getY() - previousTranslateY;
        //X Y di partenza
        break;

      case MotionEvent.ACTION_MOVE:

        // Total offset is the saved one plus the finger's travel since ACTION_DOWN.
        translateX = event.getX() - startX;
        translateY = event.getY() - startY;
        //Il calcolo e  event.getX procede in maniera dinamica mentre i dati iniziali vengono salvati su [start e previous]
        double distance = Math.sqrt(
                Math.pow(event.getX() - (startX + previousTranslateX), 2) +
                        Math.pow(event.getY() - (startY + previousTranslateY), 2));

        // The distance is measured from the original touch point, since startX +
        // previousTranslateX equals the down coordinate.
        if (distance > 0) {
          hasMoved = true;
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        mode = ZOOM;
        break;

      case MotionEvent.ACTION_POINTER_UP:
        mode = DRAG;
        // Lifting one of two fingers saves the translation so that a drag with the remaining
        // finger starts from it.
        previousTranslateX = translateX;
        previousTranslateY = translateY;
        break;
      case MotionEvent.ACTION_UP:
        mode = NONE;
        hasMoved = false;
        previousTranslateX = translateX;
        previousTranslateY = translateY;
        break;
    }

    // Every event also goes to the scale detector, which calls ScaleListener.onScale during a
    // pinch.
    mScaleDetector.onTouchEvent(event);

    // Traslazione o zoom: richiama onDraw tramite invalidate
    if ((mode == DRAG && mScaleFactor != 1f && hasMoved) || mode == ZOOM) {
      // A drag redraws only when zoomed in and after movement, because at scale 1 onDraw clamps
      // the translation back to zero; a pinch always redraws.
      invalidate();
    }
    return true;
  }

  /**
   * Multiplies in each pinch step and keeps the zoom between 1x and 5x; for example 4 times a step
   * of 1.5 gives 6, which is cut to 5.
   */
  private class ScaleListener
          extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      mScaleFactor *= detector.getScaleFactor();
      // ritorna il fattore di scala calcolato dal precedente evento

      // limito il fattore di scala tra min e max
      mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 5.0f));
      // Redraw with the new scale.
      invalidate(); // innesco la chiamata al ON DRAW


      return true;
    }
  }
  // -----------------------------------------------------------------------------------------------
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
     // Each side is measured on its own and the smaller is used for both, so the view is always
     // square: 1080 by 1600 available gives 1080 by 1080.
     int measuredWidth = measure(widthMeasureSpec);
     int measuredHeight = measure(heightMeasureSpec);
     int d = Math.min(measuredWidth, measuredHeight);
     setMeasuredDimension(d, d);
   }

   private int measure(int measureSpec) {
     int result;
     int mode = MeasureSpec.getMode(measureSpec);
     int size = MeasureSpec.getSize(measureSpec);
     // With no parent limit the side defaults to 200 pixels; otherwise the offered size is taken
     // as it is.
     if (mode == MeasureSpec.UNSPECIFIED) result = 200;
     else result = size;
     return result;
   }

  @Override
  protected void onDraw(Canvas canvas) {

    // Stored so that the drawing helpers called below draw onto this same canvas.
    this.canvas = canvas;
    float w = this.canvas.getWidth();
    float h = this.canvas.getHeight();

    // Scale first; the translation below is given in scaled units and is divided by the factor.
    this.canvas.save();
   this.canvas.scale(mScaleFactor, mScaleFactor);

  // BILANCIAMENTO delle variabili di traslazione in Y e X x lo zoom

  if (translateX * -1 < 0) {
      // The pan is held between w(1 - scale) and 0, so the zoomed chart always covers the view.
      // With w = 600 and scale 2, translateX stays between -600 and 0.
      translateX = 0;
    }
    else if (translateX * -1 > w * (mScaleFactor -1)) {     // spostato eccessivamente a destra
      // Pushed too far right: the offset is pinned to its most negative allowed value.
      translateX = w * (1 - mScaleFactor);
    }

   if (translateY * -1 < 0) {
     translateY = 0;
   }
   else if (translateY * -1 > h * (mScaleFactor -1)) {   // queso è lo spostamento in Y verso il basso
     // Same limit vertically, using the height.
     translateY = h * (1 - mScaleFactor);
   }

   // Divided by the scale because the canvas is already scaled: -600 / 2 = -300 scaled units moves
   // the picture 600 screen pixels.
   this.canvas.translate(translateX/mScaleFactor, translateY/mScaleFactor);

   // Refreshed on every frame so the satellites come from the latest list.
   elencoSatRadar = CurrentSatList.getSatradar();
   int cx = this.getMeasuredWidth() / 2;
   int cy = this.getMeasuredHeight() / 2;
   // The chart radius is half the shorter side; the view is square after onMeasure.
   int radius = Math.min(cx, cy);

      // draw the background
   canvas.drawCircle(cx, cy, radius, circlePaint);

      // draw the altitude circle
     int[] correzioneRaggio = {cx, cy};

     for (int circleCounter = 1; circleCounter < 4; circleCounter++) {
       // Rings at one, two and three thirds of the radius; the division is done on ints before the
       // float conversion.
       float raggioAttuale = radius * circleCounter / 3;
       canvas.drawCircle(correzioneRaggio[0], correzioneRaggio[1], raggioAttuale, puntiniPaint);
     }

     // traccio le altezze della circonferenza di orizzonte
     //----------------------------------------------------------
     canvas.drawText("90", cx + 5, cy - 10, textPaintAltitude);
     // Altitude labels follow the linear scale used for satellites and stars: 90 at the centre, 60
     // and 30 on the inner rings, 0 near the rim.
     canvas.drawText("60", radius / 3 + cx + 5, cy - 10, textPaintAltitude);
     canvas.drawText("30", radius * 2 / 3 + cx + 5, cy - 10, textPaintAltitude);
     canvas.drawText("0", cx + cx - 20, cy - 10, textPaintAltitude);

     // save the canvas for recovery
    canvas.save();

      // rotate based on our compass bearing
      canvas.rotate(-this.bearing, cx, cy);

      // draw the 4 heading lines
     //-------------------------------------------------------------
     // N -> S
      mPath.reset();
      // Heading lines stop textHeight*2 from the edge so they do not run into the rim labels.
      mPath.moveTo(cx, textHeight*2);
     mPath.lineTo(cx, cy * 2 - textHeight*2);
      canvas.drawPath(mPath, puntiniPaintRiga);

      // E -> W
      mPath.moveTo(textHeight*2, cy);
      mPath.lineTo(cx * 2 - textHeight*2, cy);
      canvas.drawPath(mPath, puntiniPaintRiga);

     //-------------------------------------------------------------
     // linee diagonali ruotate di 45 gradi

   canvas.save();
   // Turning 45 degrees and drawing the same lines again gives the diagonal directions.
   canvas.rotate(45, cx, cy);
   //----------------------------------------------------------

   // N -> S
   mPath.moveTo(cx, textHeight*2);
   mPath.lineTo(cx, cy * 2 - textHeight*2);
   mPath.close();
   canvas.drawPath(mPath, puntiniPaintRiga);

   // E -> W
   mPath.moveTo(textHeight*2, cy);
   mPath.lineTo(cx * 2 - textHeight*2, cy);
   mPath.close();
   canvas.drawPath(mPath, puntiniPaintRiga);
   //----------------------------------------------------------

   canvas.save();
   // Cancels the 45-degree turn, so the ticks below start from the bearing-turned north.
   canvas.rotate(-45, cx, cy);

   // append the four headings strings to the face
   //----------------------------------------------------------
   float textWidth = textPaint.measureText("W");
     // Labels are centred on the width of "W" and placed one textHeight inside the top of the
     // chart circle.
     int i = cx - (int) textWidth / 2;
     int j = cy - radius;
     int labelY = textHeight + j;

     // 24 ticks at 15 degrees each fill the full circle; the rotate at the end of each pass moves
     // the next tick 15 degrees on, and the 24 turns add up to 360 so later drawing stays in the
     // bearing-turned frame.
     for (int v = 0; v < 24; v++) {
       canvas.drawLine(cx, j, cx, j + 10, this.markerPaint);
       canvas.save();
       canvas.translate(0, textHeight);
       // Every sixth tick (0, 6, 12, 18) gets N, E, S or W; north alone is drawn in red.
       if (v % 6 == 0) {
         String dirString = "";
         switch (v) {
           case 0:
             {
               dirString = northString;
               break;
             }
           case 6:
             {
               dirString = eastString;
               break;
             }
           case 12:
             {
               dirString = southString;
               break;
             }
           case 18:
             {
               dirString = westString;
               break;
             }
         }
         if (dirString == northString) {
           canvas.drawText(dirString, i, labelY, textPaintRosso);
         } else {
           canvas.drawText(dirString, i, labelY, textPaint);
         }
       } else {
         // Ticks 3, 9, 15 and 21 get their degree value: 45, 135, 225 and 315.
         if (v % 3 == 0) {
           String angle = String.valueOf((v * 15));
           int secondbx = (int) (cx - textPaint.measureText(angle) / 2);
           int secondby = j + textHeight;
           canvas.drawText(angle, secondbx, secondby, textPaint);
         }
       }
       canvas.restore();
       canvas.rotate(15, cx, cy);
     }
     //-----------------------------

     disegnaSatellitiSuRadar();
     // Disegna pathLine Satellite confrontandolo con quello scelto in SATLIST
     disegnaTrackCompassSatSelezionato();

     // con la mappa carica di stelle pu' disegnare le costellazioni
     if (CurrentSatList.isSkyMapOn) {
       // Stars and constellation lines are drawn last, over the satellites and the track.
       disegnaStarsSuRadar();
       disegnaLineeCostellazioni();
     }

      // recupero il canvas
     canvas.restore();
   }


  // il metodo che disegna i satelliti in RADAR e' qui.
   public synchronized void disegnaSatellitiSuRadar() {
     // Satellites use the same mapping as the track: elevation in radians from 0 at the rim to π/2
     // at the centre, azimuth in radians clockwise from north at the top.
     elencoSatRadar = CurrentSatList.getSatradar();
     int cx = this.getMeasuredWidth() / 2;
     int cy = this.getMeasuredHeight() / 2;
    
     int localScannerSat = 0;
        
        // Label gap, 2.2 times the width of "1" in the satellite text paint.
        satLabelOffset = ((int) textPaintRossoSat.measureText("1")) * 2.2f;
        
      // ogni satellite viene disegnato
      if (elencoSatRadar != null) {
        for (SatRadarElement element : elencoSatRadar) {
          // Dividing by π/2 (1.5707963268) scales elevation to pixels, so the distance from the
          // centre is cx - p. With cx = 300 and elevation π/4, p = 150 and the dot is 150 pixels
          // from the centre.
          float p = (float) ((element.getElevation() * cx) / 1.5707963268);
          float cxp = (float) cx;
          // Turns a compass azimuth into a maths angle: azimuth 0 points up, and azimuth π/2 gives
          // angle 0, to the right.
          double alpha_app = (Math.PI / 2) - element.getAzimuth();
            
          // The screen y axis points down, so the sine term is subtracted; azimuth 0 at distance
          // 150 gives (cx, cy - 150).
          float xx_sat = cxp + (float) ((cxp - p) * Math.cos(alpha_app));
          float yy_sat = (float) cy - (float) ((cxp - p) * Math.sin(alpha_app));
          canvas.drawCircle(xx_sat, yy_sat, 5, circleSat);
          canvas.save();
            // Above 129 degrees of elevation the label shows the list index and the name joined by
            // "#", 25 pixels below the dot.
            if ((element.getElevation() * RADTODEG) > 129) {
                canvas.save();
                // Rotating by +bearing around the dot cancels the rose's -bearing turn, so the
                // text is level on screen.
                canvas.rotate(bearing, xx_sat, yy_sat);
                // identificativo e nome separati da #
                canvas.drawText(Integer.toString(localScannerSat) + "#"+element.getNameSat().trim(), xx_sat - 10, yy_sat + 25,
                        textPaintRossoSat);
                canvas.rotate(-bearing, xx_sat, yy_sat);
                canvas.save();
            } else {
                canvas.save();
                canvas.rotate(bearing, xx_sat, yy_sat);
                // il SAT SELEZIONATO ha l'etichetta
                if (CurrentSatList.getSatselezionato()!=null) {
                    String nomeSelez = CurrentSatList.getSatselezionato().getNameSat();
                    if (element.getNameSat().equals(nomeSelez)) {
                        // The selected satellite, matched by name, is labelled with its name; the
                        // others get their index in elencoSatRadar.
                        canvas.drawText(nomeSelez, xx_sat - 10, yy_sat + this.satLabelOffset, textPaintRossoSat);
                    } else {
                        canvas.drawText(Integer.toString(localScannerSat), xx_sat - 10, yy_sat + this.satLabelOffset, textPaintRossoSat);
                    }
                } else {
                    canvas.drawText(Integer.toString(localScannerSat), xx_sat - 10, yy_sat + this.satLabelOffset, textPaintRossoSat);
                }

                canvas.rotate(-bearing, xx_sat, yy_sat);
              canvas.save();
            }
           
          // Counts every element in list order, so each number matches the satellite's place in
          // the list.
          localScannerSat++;
        }
      }
    }

  /**
   * One point of the pass track, plus the two side points of an arrowhead when the point carries
   * one; a zero xfrecciasu means no arrowhead.
   */
  private class PuntiFreccia {
    public float x, y, xfrecciasu, yfrecciasu, xfrecciagiu, yfrecciagiu;

    public PuntiFreccia() {
      // The side points start at zero, which the arrow search in disegnaTrackCompassSatSelezionato
      // reads as "no arrowhead".
      xfrecciasu = yfrecciasu = xfrecciagiu = yfrecciagiu = 0;
    }

    public float getX() {
      return x;
    }

    public void setX(float x) {
      this.x = x;
    }

    public float getY() {
      return y;
    }

    public void setY(float y) {
      this.y = y;
    }

    public float getXfrecciasu() {
      return xfrecciasu;
    }

    public void setXfrecciasu(float xfrecciasu) {
      this.xfrecciasu = xfrecciasu;
    }

    public float getYfrecciasu() {
      return yfrecciasu;
    }

    public void setYfrecciasu(float yfrecciasu) {
      this.yfrecciasu = yfrecciasu;
    }

    public float getXfrecciagiu() {
      return xfrecciagiu;
    }

    public void setXfrecciagiu(float xfrecciagiu) {
      this.xfrecciagiu = xfrecciagiu;
    }

    public float getYfrecciagiu() {
      return yfrecciagiu;
    }

    public void setYfrecciagiu(float yfrecciagiu) {
      this.yfrecciagiu = yfrecciagiu;
    }

    /**
     * Returns a new PointF holding only the track point.
     */
    public PointF getPuntoTrack() {
      return new PointF(this.x, this.y);
    }
  }
    
    /**
     * Draws the pass of the selected satellite in green, but only when that satellite is also in
     * the radar list, using the same elevation/azimuth mapping as the dots.
     */
    private void disegnaTrackCompassSatSelezionato() {

      Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      linePaint.setColor(Color.GREEN);
      linePaint.setStrokeWidth(2);
      linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
      // A pass and a radar list are both needed, and the selected satellite must match a radar
      // element by name.
      if (CurrentSatList.getPass() != null && elencoSatRadar != null) {
        boolean compareSat = false;
        for (SatRadarElement element : elencoSatRadar) {
          if (CurrentSatList.getSatselezionato() != null) {
            if (element.getNameSat().equals(CurrentSatList.getSatselezionato().getNameSat())) {
              compareSat = true;
              break;
            }
          }
        }

      // array popolati dai punti necessari per la rotta
      LinkedList<PuntiFreccia> vettoreDisegnoFrecce;
      if (compareSat) {
        // RECUPERO L'ARRAY DEI DATI TRACK DEL SATELLITE SELEZIONATO
        int conteggioElencoPosizionievElevazioniPositive = 0;
        
          vettoreDisegnoFrecce = new LinkedList<>();
          
        // Only positions with positive elevation are counted and drawn; this count N decides where
        // the two arrowheads go.
        passPositions = CurrentSatList.getPass();
        // mi occorre sapere quanto è lungo il vettore della rotta in elevazioni positive
        // poi posso piantare le frecce elevazioni corrispondenti alle percentuali 30% e  70%
        for (Posizione posSky : passPositions) {
            if (posSky.getElevation() > 0) {
                conteggioElencoPosizionievElevazioniPositive++;
            }
        }

        int cx = this.getMeasuredWidth() / 2;
        int cy = this.getMeasuredHeight() / 2;
        PuntiFreccia vettorePunto;
        int counterFrecce = 0;
        for (Posizione posSky : passPositions) {
          // mi baso sulle elevazioni piu' grandi di 0
          if (posSky.getElevation() > 0) {
            vettorePunto = new PuntiFreccia();
            counterFrecce++;

            // Same mapping as the satellite dots: distance from the centre is cx -
            // elevation*cx/(π/2).
            float p2 = (float) ((posSky.getElevation() * cx) / 1.5707963268);
            double alpha_app2 =
                (Math.PI / 2) - posSky.getAzimuth();
            float xx_sat2 = (float) ((cx - p2) * Math.cos(alpha_app2)) + (float) cx;
            float yy_sat2 = (float) cy - (float) ((cx - p2) * Math.sin(alpha_app2));
            vettorePunto.setX(xx_sat2);
            vettorePunto.setY(yy_sat2);

            // Preparo i punti per la freccia al 30% e al 70% del vettore
            int elev30 = (int) Math.round(conteggioElencoPosizionievElevazioniPositive * 0.30);
            // counterFrecce counts from 1, so the arrow points sit at list indexes elev30-1 and
            // elev70-1. With N = 40, elev30 = 12 and elev70 = 28, giving indexes 11 and 27. With N
            // = 1, elev30 rounds to 0 and gets no arrow.
            int elev70 = (int) Math.round(conteggioElencoPosizionievElevazioniPositive * 0.70);

            if ((counterFrecce == elev30) ||
                (counterFrecce == elev70)) {
              p2 = (float) ((posSky.getElevation() * cx) / 1.5707963268);
              // The side points share the track point's elevation, 0.0698 rad (about 4 degrees) of
              // azimuth on either side.
              alpha_app2 = (Math.PI / 2) - (posSky.getAzimuth() + 0.0698); // 4 GRADI
              xx_sat2 = (float) ((cx - p2) * Math.cos(alpha_app2)) + (float) cx;
              yy_sat2 = (float) cy - (float) ((cx - p2) * Math.sin(alpha_app2));

              vettorePunto.setXfrecciasu(xx_sat2);
              vettorePunto.setYfrecciasu(yy_sat2);

              alpha_app2 = (Math.PI / 2) - (posSky.getAzimuth() - 0.0698); // 4 GRADI
              xx_sat2 = (float) ((cx - p2) * Math.cos(alpha_app2)) + (float) cx;
              yy_sat2 = (float) cy - (float) ((cx - p2) * Math.sin(alpha_app2));
              vettorePunto.setXfrecciagiu(xx_sat2);
              vettorePunto.setYfrecciagiu(yy_sat2);
            }
            // The list holds only the above-horizon points, in pass order.
            vettoreDisegnoFrecce.addLast(vettorePunto);
          }
        }
        // disegno linea per linea
        // mi occorrono le coordinate di inizio della track

          int counter30 = 0;
        float x1;
        float y1;
          int counter70 = 0;
          
        // counter30: primo punto con freccia, counter70: secondo punto con freccia (0 se assente)
        for (counter70 = 0; counter70 < vettoreDisegnoFrecce.size(); counter70++) {
          // Finds the first two indexes with arrow side points; counter70 keeps the second because
          // of the break. With N = 40 that gives 11 and 27.
          if (vettoreDisegnoFrecce.get(counter70).getXfrecciasu() != 0) {
            if (counter30 == 0) {
              counter30 = counter70;
            } else {
              break;
            }
          }
        }
        // If no second arrow point exists, the loop ran to the end and counter70 is reset to 0.
        if (counter70 >= vettoreDisegnoFrecce.size()) {
          counter70 = 0;
        }

        // Needs at least one position with positive elevation, since element 0 starts the
        // polyline.
        PointF posFPrec = vettoreDisegnoFrecce.get(0).getPuntoTrack();
        x1 = posFPrec.x;
        y1 = posFPrec.y;
        for (int i = 1; i < vettoreDisegnoFrecce.size(); i++) {
          PointF posF = vettoreDisegnoFrecce.get(i).getPuntoTrack();
            // Draw the path
          canvas.drawLine(x1, y1, posF.x, posF.y, linePaint);

          // definite freccia a 30%

          if (i == (counter30 + 8)) {
              // Eight samples after an arrow point, lines from its two side points to the current
              // point form an arrowhead facing the direction of travel; with counter30 = 11 this
              // happens at i = 19.
              PuntiFreccia prev = vettoreDisegnoFrecce.get(counter30);
              float xfsu = prev.getXfrecciasu();
              float yfsu = prev.getYfrecciasu();

              canvas.drawLine(xfsu, yfsu, posF.x, posF.y, linePaint);

              float xfgiu = prev.getXfrecciagiu();
              float yfgiu = prev.getYfrecciagiu();

              canvas.drawLine(xfgiu, yfgiu, posF.x, posF.y, linePaint);
          } else if (i == (counter70 + 8)) { // punto 70%
              // The second arrowhead, drawn the same way at counter70 + 8, for example i = 35 when
              // counter70 is 27.
              PuntiFreccia prev = vettoreDisegnoFrecce.get(counter70);
              float xfgiu = prev.getXfrecciagiu();
              float yfgiu = prev.getYfrecciagiu();

              canvas.drawLine(xfgiu, yfgiu, posF.x, posF.y, linePaint);

              float xfsu = prev.getXfrecciasu();
              float yfsu = prev.getYfrecciasu();

              canvas.drawLine(xfsu, yfsu, posF.x, posF.y, linePaint);
          }

        x1 = posF.x;
        y1 = posF.y;
        }

      }
      }
    }
   
   
  /**
   * Draws each stored star as a filled circle sized by magnitude, placed with getXYFromAltAzi.
   */
  public synchronized void disegnaStarsSuRadar() {

    // The canvas width is used as the chart diameter for stars and constellation lines.
    int r = canvas.getWidth();

    if (starMap != null) {
      for (Star s : starMap.values()) {
        double rad_alt = s.getAltitudeDeg() * DEGTORAD;
        double rad_azi = s.getAzimuthDeg() * DEGTORAD;
        float[] coord = getXYFromAltAzi(r, rad_alt, rad_azi);
        float s_val = (float) getDrawSize(s.getMagnitude(), r);
        canvas.drawCircle(coord[0], coord[1], s_val, circleStar);
        canvas.save();
      }
    }
  }

  /**
   * Draws every constellation segment whose two end stars are both in starMap, so lines with a
   * star below the horizon are left out.
   */
  public synchronized void disegnaLineeCostellazioni() {

    int r = canvas.getWidth();

    // cerco tutte le costellazioni della mappa
    for (Constellations c : Constellations.values()) {
      // insieme dei numeri di catalogo delle stelle già visitate
      Set<Long> visited = new HashSet<>();

      // estraggo i segmenti
      Constellations.ConstellationSegment[] segment = c.getConstellationSegments();

      for (Constellations.ConstellationSegment item : segment) {
        // Segment ends are catalogue numbers; get returns null for stars not kept at construction.
        Star startStar = starMap.get(item.getStart());
        Star endStar = starMap.get(item.getEnd());

        if (startStar != null && endStar != null) {
          float x, y;
          double start_rad_alt = startStar.getAltitudeDeg() * DEGTORAD;
          double start_rad_az = startStar.getAzimuthDeg() * DEGTORAD;
          float[] coordStart = getXYFromAltAzi(r, start_rad_alt, start_rad_az);

          double end_rad_alt = endStar.getAltitudeDeg() * DEGTORAD;
          double end_rad_az = endStar.getAzimuthDeg() * DEGTORAD;
          float[] coordEnd = getXYFromAltAzi(r, end_rad_alt, end_rad_az);

          // controllo se la stella era stata visitata
          if (!visited.contains(startStar.getCatalogNumber())) {
            visited.add(startStar.getCatalogNumber());
            x = coordStart[0];
            y = coordStart[1];
          }
          if (!visited.contains(endStar.getCatalogNumber())) {
            visited.add(endStar.getCatalogNumber());
            x = coordEnd[0];
            y = coordEnd[1];
          }

          // disegno la linea della costellazione
          canvas.drawLine(
              coordStart[0], coordStart[1], coordEnd[0], coordEnd[1], paintConstellation);
            
        }
      }
    }
  }

  /** Get X and Y on the circle from altitude and azimuth */
   private float[] getXYFromAltAzi(double r, double alt_rad, double azi_rad) {

        // Linear polar projection: altitude π/2 goes to the centre and 0 to the rim. With r = 600
        // and altitude π/6, altRadius = (π/3) * 300 / (π/2) = 200; azimuth π/2 then gives (500,
        // 300).
        final float[] res = new float[2];
        final double cx = (r / 2);
        final double cy = (r / 2);

        // Raggio in base all'altezza
        final double altRadius = (((Math.PI / 2) - alt_rad) * (cx - 0)) / (Math.PI / 2);
        // Same conversion from compass azimuth to maths angle as for the satellites, with y
        // flipped for the screen.
        final double alpha_app3 = (Math.PI / 2) - azi_rad;
        final double xx_sat3 = altRadius * Math.cos(alpha_app3);
        final double yy_sat3 = altRadius * Math.sin(alpha_app3);
        res[0] = (float) (cx + xx_sat3);
        res[1] = (float) (cy - yy_sat3);
        return res;
      

  }
  
  /**
   * Builds the helper, creates the database and opens it; the helper is kept in the dataBase field
   * and also returned, and a SQLException on open is ignored.
   */
  public DataBaseHelper apreDB() {
    try {
      dataBase = new DataBaseHelper(this.getContext());
    } catch (Exception e) {

    }
    dataBase.createDataBase();
    try {
      // APRO IL DB CHE MI FORNIRA' LE STELLE
      dataBase.openDataBase();
    } catch (SQLException sqle) {
    }

    return dataBase;
  }

  /**
   * Sets the heading and asks for a redraw; this is the call that makes the rose turn.
   */
  public void updateData(float bearing) {
     setBearing(bearing);
     invalidate();
   }

    //----------------------------------------------------------------
    /**
     * Generates the diameter of Star drawn according to the magnitude.
     *
     * @param magnitude
     * @param r
     * @return double
     */
    private double getDrawSize(double magnitude, double r) {
        // Brighter stars (lower magnitude) get bigger circles, scaled by r/280. With r = 560,
        // scale is 2, so magnitude 1.5 gives 2.6 and magnitude -1 gives 5.
        double scale = r / 280;
        if (magnitude < 0) {
            return scale * 2.5;
        } else if (magnitude >= 0 && magnitude < 1) {
            return scale * 2;
        } else if (magnitude >= 1 && magnitude < 2) {
            return scale * 1.3;
        } else if (magnitude >= 2 && magnitude < 3) {
            return scale * 0.9;
        } else if (magnitude >= 3 && magnitude < 4) {
            return scale * 0.5;
        } else if (magnitude >= 4 && magnitude < 5) {
            return scale * 0.3;
        } else if (magnitude >= 5 && magnitude < 6) {
            return scale * 0.15;
        } else if (magnitude >= 6 && magnitude < 7) {
            return scale * 0.1;
        } else if (magnitude >= 7 && magnitude < 8) {
            return scale * 0.0;
        }
        // Magnitude 7 and above gives a size of 0, so those stars get no visible circle.
        return 0;
    }
    //----------------------------------------------------------------

}
