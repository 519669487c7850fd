/*
 * Draws a square polar sky chart for one satellite pass. Azimuth runs around the circle and
 * elevation shrinks toward the centre. On top of a compass rose it draws the AOS, MAX and LOS
 * markers, the sampled track with its visible stretch, an optional live position, and optionally
 * the stars above the horizon with constellation lines. onDraw re-reads the current pass from
 * CurrentSatList on every draw and stores its Canvas in a field, which the drawing helpers use, so
 * those helpers only work while onDraw runs. initSkyMapView fills the star map from the database
 * for a given date. Touch and pinch gestures change the pan and zoom state, which onDraw clamps,
 * and the update methods change state and request a redraw.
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
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.SGP4.silvio.TempoSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.R;
import sil.satorbit.utilities.Constellations;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.Star;

public class CompassView4PassDetails extends View {

	/**
	 * Touch modes kept in mode; onTouchEvent uses them to decide whether a redraw is needed.
	 */
	private static int NONE = 0;
	private static int DRAG = 1;
	private static int ZOOM = 2;
	/**
	 * Assigned at the start of every onDraw; each disegna* helper draws through this field, so
	 * they must run inside onDraw after that assignment.
	 */
	Canvas canvas;
	private double currentAE[] = {0.0, 90.0};
	private final double DEGTORAD = 0.017453292519943295;
	private final double RADTODEG = 57.29577951308232;
	private float bearing;
	private Paint circlePaint;
	private Paint circleSatArancio;
	private Paint circleSatVerde;
	private Paint circleSatBlu;
	private Paint circleSatRed;
	Cursor cursor;
	private Paint circleStar;
	private Paint paintConstellation;

	List<Posizione> positions = null;// lista dei punti di ground track

	private boolean isFromPassIridium = false;
	private Date startFlaretime = null;
	private Date endFlaretime = null;
	// realtime elevation e realtime azimuth mi servono per il realtime compass
	private double realtimeElevation = 0.0;
	private double realtimeAzim = 0.0;

	DataBaseHelper dbHelper = null;
	// contiene i dati della lista satelliti caricati con info da
	// etichettasatpass
	private EtichettaListaSatPass etichetta;

	// satellite selezionato
	private SatelliteSilvio sat;
	/**
	 * AOS, maximum and LOS times of the current pass, refreshed in each onDraw; sTime stays null
	 * until the first draw, which holds back live updates.
	 */
	private Date sTime;
	private Date maxTime;
	private Date eTime;

	// Posizione observer
	double groundLat;
	/**
	 * Observer latitude and longitude in degrees, read in initSkyMapView.
	 */
	double groundLon;

	/**
	 * Keyed by catalog number and holding only stars that were above the horizon for the date
	 * given to initSkyMapView; constellation lines look their end stars up here.
	 */
	HashMap<Long, Star> stars = new HashMap<Long, Star>() {
	};

	private Paint markerPaint;
	private Paint puntiniPaint;
	private Paint puntiniPaintRiga;

	private Path mPath;

	private Paint markerPaintRosso;

	private Paint textPaint;
	private Paint textPaintAltitude;
	private Paint textPaintRosso;
	private Paint textPaintRossoSat;
	private Paint textPainttest;
	/**
	 * The advance width of "Y" in textPaint, used to offset labels and to keep the axis lines off
	 * the rim.
	 */
	private int textHeight;
	private String northString;
	private String eastString;
	private String southString;
	private String westString;

	/**
	 * Pan state. startX/startY are the touch point minus the translation saved so far, so touch
	 * minus start gives the accumulated offset during a drag.
	 */
	private float startX = 0.0F;
	private float startY = 0.0F;
	private float translateX = 0.0F;
	private float translateY = 0.0F;
	private float previousTranslateX = 0.0F;
	private float previousTranslateY = 0.0F;
	boolean moved = false;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Zoom factor, kept in [1, 5] by ScaleListener.
	 */
	private float mScaleFactor = 1.f;
	private int mode;

	/**
	 * Each constructor builds the shared paints and the pinch detector; the star and constellation
	 * paints are made only in initSkyMapView.
	 */
	public CompassView4PassDetails(Context context) {
		super(context);

		initPaints();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public CompassView4PassDetails(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public CompassView4PassDetails(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initPaints();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * Bearing in degrees; onDraw rotates the rose by its negative around the centre.
	 */
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public float getBearing() {
		return bearing;
	}

	/**
	 * Computes local sidereal time for currentDate at the observer, then turns each catalog star
	 * into azimuth and elevation and keeps the ones above the horizon.
	 */
	public void initSkyMapView(Date currentDate) {
		setFocusable(true);

		circleStar = new Paint(Paint.ANTI_ALIAS_FLAG);
		circleStar.setColor(getResources().getColor(R.color.sat_color_arancio));
		circleStar.setStrokeWidth(1);
		circleStar.setStyle(Paint.Style.FILL_AND_STROKE);

		paintConstellation = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintConstellation.setColor(getResources().getColor(
				R.color.sat_color_blue));
		paintConstellation.setStrokeWidth(1);
		paintConstellation.setStyle(Paint.Style.FILL_AND_STROKE);

		groundLat = CurrentSatList.getGROUND_STATION().getDegLat();
		groundLon = CurrentSatList.getGROUND_STATION().getDegLon();

		// prendo tutti gli oggetti star dal db

		double jd = GlobalSilvio.getJDofDateObject(currentDate);
		// jd holds the Julian date of currentDate; the value returned here
		// goes to Math.toRadians below, so it is taken in degrees.
		double tsy = TempoSilvio.getLMSTDeg(jd, groundLon);

		double statLatRad = Math.toRadians(groundLat);
		// The sidereal angle is now in radians, and star RA and Dec feed sin, cos and tan
		// unconverted, so the database values are taken as radians.
		tsy = Math.toRadians(tsy);

		dbHelper = apreDB();
		try {
			// devo prendere dalla query: number, ra, dec, ramo
			cursor = dbHelper.getAllStarsInDB();
			if (cursor.moveToFirst()) {
				do {
					Star star = new Star();
					// Parsed as a double, then truncated, so a number stored as "123.0" still
					// becomes key 123.
					star.setCatalogNumber((long) Double.parseDouble(cursor
							.getString(0)));// star number
					star.setRa(Double.parseDouble(cursor.getString(1)));// ra
					star.setDec(Double.parseDouble(cursor.getString(2)));// dec
					star.setRaPm(Double.parseDouble(cursor.getString(3)));
					star.setDecPm(Double.parseDouble(cursor.getString(4)));
					star.setMagnitude(Double.parseDouble(cursor.getString(5)));
					star.setSpectralType(cursor.getString(6));
					// Calcola l'azimuth
					double azimuth_d = Math.atan2(
							Math.sin(tsy - star.getRa()),
							Math.cos(tsy - star.getRa())
									* Math.sin(statLatRad)
									- Math.tan(star.getDec())
									* Math.cos(statLatRad));
					azimuth_d = azimuth_d + Math.PI;
					azimuth_d = Math.toDegrees(azimuth_d);
					// calcola elevation
					double elevation_d = Math.asin(Math.sin(statLatRad)
							* Math.sin(star.getDec()) + Math.cos(statLatRad)
							* Math.cos(star.getDec())
							* Math.cos(tsy - star.getRa()));
					elevation_d = Math.toDegrees(elevation_d);
					star.setAzimuthDeg(azimuth_d);
					star.setAltitudeDeg(elevation_d);
					// Stars exactly on or below the horizon are left out, so they get neither a
					// dot nor constellation lines.
					if (elevation_d > 0.0) {
						stars.put(star.getCatalogNumber(), star);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Uses the canvas width as the chart diameter and sizes each dot from its magnitude via
	 * getDrawSize.
	 */
	public synchronized void disegnaStarsSuRadar() {
		int x = canvas.getWidth();
		if (stars != null) {
	        for (Star star : stars.values()) {
				float[] points = getXYFromAltAzi(x,
						star.getAltitudeDeg() * DEGTORAD, star.getAzimuthDeg()
								* DEGTORAD);
				float pallinoRadius = (float) getDrawSize(
						star.getMagnitude(), x);
				canvas.drawCircle(points[0], points[1], pallinoRadius,
						circleStar);
				canvas.save();

			}
		}
	}

	/**
	 * A segment is drawn only when both of its end stars are in the map, so figures cut by the
	 * horizon lose those segments.
	 */
	public synchronized void disegnaLineeCostellazioni() {
		int r = Math.min(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		int x = canvas.getWidth();
		for (Constellations constellation : Constellations.values()) {
			Set<Long> alreadyMapped = new HashSet<Long>();
			
			for (Constellations.ConstellationSegment segment : constellation.getConstellationSegments()) {
				Star star1 = stars.get(segment.getStart());
				Star star2 = stars.get(segment.getEnd());
				if (star1 != null && star2 != null) {
					float[] point1 = getXYFromAltAzi(x,
							star1.getAltitudeDeg() * DEGTORAD, star1.getAzimuthDeg()
									* DEGTORAD);
					float[] point2 = getXYFromAltAzi(x,
							star2.getAltitudeDeg() * DEGTORAD, star2.getAzimuthDeg()
									* DEGTORAD);
					if (!alreadyMapped.contains(star1.getCatalogNumber())) {
						alreadyMapped.add(star1.getCatalogNumber());
					}
					if (!alreadyMapped.contains(star2.getCatalogNumber())) {
						alreadyMapped.add(star2.getCatalogNumber());
					}
					canvas.drawLine(point1[0], point1[1], point2[0], point2[1],
							paintConstellation);
				}
			}
		}

	}

	/**
	 * Maps altitude and azimuth in radians onto a disc of diameter size. The distance from the
	 * centre grows linearly from 0 at the zenith to r at the horizon, and north is up with east to
	 * the right. Example: size 400, alt 30 degrees, az 90 degrees gives r 200 and h 133.3, so the
	 * point is (333.3, 200).
	 */
	private float[] getXYFromAltAzi(double size, double altRad, double aziRad) {
		double r = size / 2;
		double h = r * (Math.PI / 2.0 - altRad) / (Math.PI / 2);
		double x = r + h * Math.cos(Math.PI / 2.0 - aziRad);
		double y = r - h * Math.sin(Math.PI / 2.0 - aziRad);
		float[] points = new float[2];
		points[0] = (float) x;
		points[1] = (float) y;

		return points;
	}

	/**
	 * Builds the helper, makes sure the database exists, then opens it. An SQLException on open is
	 * caught, and the helper is returned either way.
	 */
	public DataBaseHelper apreDB() {
		try {
			dbHelper = (new DataBaseHelper(getContext()));

		} catch (Exception e) {
		}
		dbHelper.createDataBase();
		try {

			// Open the database
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
		}
		return dbHelper;
	}

	protected void initPaints() {
		setFocusable(true);
		Resources r = this.getResources();

		northString = r.getString(R.string.cardinal_north);
		eastString = r.getString(R.string.cardinal_east);
		southString = r.getString(R.string.cardinal_south);
		westString = r.getString(R.string.cardinal_west);
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(getResources().getColor(R.color.background_color));
		circlePaint.setStrokeWidth(1);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		circleSatArancio = new Paint(Paint.ANTI_ALIAS_FLAG);
		circleSatArancio.setColor(getResources().getColor(
				R.color.sat_color_arancio));
		circleSatArancio.setStrokeWidth(1);
		circleSatArancio.setStyle(Paint.Style.FILL_AND_STROKE);

		circleSatVerde = new Paint(Paint.ANTI_ALIAS_FLAG);
		circleSatVerde.setColor(getResources().getColor(
				R.color.sat_color_verde));
		circleSatVerde.setStrokeWidth(1);
		circleSatVerde.setStyle(Paint.Style.FILL_AND_STROKE);

		circleSatBlu = new Paint(Paint.ANTI_ALIAS_FLAG);
		circleSatBlu.setColor(getResources().getColor(R.color.sat_color_blue));
		circleSatBlu.setStrokeWidth(1);
		circleSatBlu.setStyle(Paint.Style.FILL_AND_STROKE);

		circleSatRed = new Paint(Paint.ANTI_ALIAS_FLAG);
		circleSatRed.setColor(getResources().getColor(R.color.sat_color_red));
		circleSatRed.setStrokeWidth(1);
		circleSatRed.setStyle(Paint.Style.FILL_AND_STROKE);

		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setColor(r.getColor(R.color.marker_color));

		markerPaintRosso = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaintRosso.setStrokeWidth(2);
		markerPaintRosso.setColor(Color.RED);

		// Creo una penna per i puntini

		puntiniPaint = new Paint();
		puntiniPaint.setARGB(255, 255, 255, 255);
		puntiniPaint.setStyle(Paint.Style.STROKE);
		puntiniPaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));

		// Penna per le righe del compass
		puntiniPaintRiga = new Paint(Paint.ANTI_ALIAS_FLAG);

		puntiniPaintRiga.setARGB(255, 255, 255, 255);
		puntiniPaintRiga.setStyle(Paint.Style.STROKE);
		puntiniPaintRiga
				.setPathEffect(new DashPathEffect(new float[] { 1, 8 }, 0));

		mPath = new Path();

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(r.getColor(R.color.text_color));
		textPaint
				.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.myFontSize));

		textPaintAltitude = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintAltitude.setColor(Color.RED);
		textPaintAltitude.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.dimTestoIndicazAltitudine));

		textPaintRosso = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintRosso.setColor(Color.RED);
		textPaintRosso.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.myFontSize));

		textPaintRossoSat = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintRossoSat.setColor(Color.WHITE);
		textPaintRossoSat.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.myPallinoSat));

		textPainttest = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPainttest.setColor(Color.MAGENTA);
		textPainttest.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.myPallinoSat));
		textHeight = (int) textPaint.measureText("Y"); // text Height
	}

	/**
	 * Forces a square of the smaller side. Example: exactly 1080 by 1600 becomes 1080 by 1080.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);

		int d = Math.min(measuredWidth, measuredHeight);
		setMeasuredDimension(d, d);

	}

	/**
	 * With an UNSPECIFIED mode a default of 200 px is used; otherwise the given size is taken as
	 * is.
	 */
	private int measure(int measureSpec) {
		int result = 0;
		int specModeHeight = MeasureSpec.getMode(measureSpec);
		int specSizeHeight = MeasureSpec.getSize(measureSpec);

		if (specModeHeight == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = specSizeHeight;
		}
		return result;
	}

	/**
	 * Clamps the pan so the zoomed chart never leaves the view: translateX stays in [(1 - scale) *
	 * width, 0]. Example: scale 2 and width 1000 give the range [-1000, 0]. Scale 1 forces 0. The
	 * offset is divided by the scale because it is applied after scaling.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		this.canvas = canvas;
		float canvasX = this.canvas.getWidth();
		float canvasY = this.canvas.getHeight();
		this.canvas.save();
		this.canvas.scale(mScaleFactor, mScaleFactor);
		if (translateX * -1 < 0) {
			translateX = 0;
		} else if ((translateX * -1) > (mScaleFactor - 1) * canvasX) {
			translateX = (1 - mScaleFactor) * canvasX;
		}

		if (translateY * -1 < 0) {
			translateY = 0;
		} else if ((translateY * -1) > (mScaleFactor - 1) * canvasY) {
			translateY = (1 - mScaleFactor) * canvasY;
		}
		this.canvas.translate(translateX / mScaleFactor, translateY
				/ mScaleFactor);

		// Check per capire la dimensione della misura e setta il cerchio
		// secondo le esigenze...
		int w = getMeasuredWidth() / 2;
		int h = getMeasuredHeight() / 2;

		int r = Math.min(w, h);
		float cardinalX = textPaint.measureText("W");
		this.canvas.drawCircle(w, h, r, circlePaint);
			
		// Three dashed rings at r/3, 2r/3 and r, matching elevations 60, 30 and 0 under the linear
		// mapping; the labels below sit just right of where each ring meets the horizontal line
		// through the centre.
		int displays = 3;
		int[] centre = new int[2];
		centre[0] = w;
		centre[1] = h;
		for (int i = 1; i <= displays; i++) {
			this.canvas.drawCircle(centre[0], centre[1], r * i / displays,
					puntiniPaint);
		}

		this.canvas.drawText("90", w + 5, h - 10, textPaintAltitude);
		this.canvas.drawText("60", w + (r / 3) + 5, h - 10, textPaintAltitude);
		this.canvas.drawText("30", w + ((2 * r) / 3) + 5, h - 10,
				textPaintAltitude);
		this.canvas.drawText("0", w + w - 20, h - 10, textPaintAltitude);
		this.canvas.save();
		// Turns the whole rose by the bearing so the chart follows the device heading.
		canvas.rotate(-bearing, w, h);
		mPath.reset();
		mPath.moveTo(w, textHeight * 2);
		mPath.lineTo(w, h * 2 - textHeight * 2);
		// draw a line for Y axis
		canvas.drawPath(mPath, puntiniPaintRiga);
		mPath.moveTo(textHeight * 2, h);
		mPath.lineTo(w * 2 - textHeight * 2, h);
		// draw a line for X axis
		canvas.drawPath(mPath, puntiniPaintRiga);

		// Linee diagonali ruotate di 45 gradi
		this.canvas.save();
		// Rotated 45 degrees to draw the diagonals, then turned back by -45 before the tick loop.
		canvas.rotate(45f, w, h);
		mPath.moveTo(w, textHeight * 2);
		mPath.lineTo(w, h * 2 - textHeight * 2);
		mPath.close();
		// draw a line for Y axis
		canvas.drawPath(mPath, puntiniPaintRiga);
		mPath.moveTo(textHeight * 2, h);
		mPath.lineTo(w * 2 - textHeight * 2, h);
		mPath.close();
		// draw a line for X axis
		canvas.drawPath(mPath, puntiniPaintRiga);
		this.canvas.save();

		canvas.rotate(-45f, w, h);

		int labelWidth = w - (int) cardinalX / 2; // largezza del
													// testo, dimezzata
		int cardinalIndex = 0;

		// y is the top of the circle; every tick and label is drawn there, and the canvas is
		// rotated under it.
		int y = h - r;
		// Esegue i cicli del disegno delle linee sul compass e
		// letterazione:
		for (int i = 0; i < 24; i++) {
			// Draw a marker every 15 degrees (24 times)
			this.canvas.drawLine(w, y, w, y + 10, markerPaint);
			this.canvas.save();
			// Shift applied only inside this save/restore, so labels sit below the tick without
			// moving it.
			this.canvas.translate(0, textHeight);
			if (i % 6 == 0) {
				// Draw the cardinal points
				String[] cardinals = { northString, eastString, southString,
						westString };
				String text = "";
				// Every case takes cardinals[cardinalIndex], which counts 0 to 3 across i = 0, 6,
				// 12, 18.
				switch (i) {
				case 0:
					text = cardinals[cardinalIndex];
					break;
				case 6:
					text = cardinals[cardinalIndex];
					break;
				case 12:
					text = cardinals[cardinalIndex];
					break;
				case 18:
					text = cardinals[cardinalIndex];
					break;
				}
				// Scrive le label della rosa dei venti
				if (text == northString) {
					canvas.drawText(text, labelWidth, y + textHeight,
							textPaintRosso);
				} else {
					canvas.drawText(text, labelWidth, y + textHeight, textPaint);
				}
				cardinalIndex++;
				// Draw degree numbers every 45 degrees
			} else if (i % 3 == 0) {
				String text = String.valueOf(i * 15);
				float fontWidth = textPaint.measureText(text);
				canvas.drawText(text, (int) (w - (fontWidth / 2)), y
						+ textHeight, textPaint);
			}
			// Ritorna al canvas ......
			this.canvas.restore();
			// ruota il canvas di 15 gradi
			this.canvas.rotate(15, w, h);

		}
		// Pass, satellite and times are re-read from the shared list on every draw; a label whose
		// origin is "PassIridium" also brings flare start and end times.
		etichetta = CurrentSatList
				.getEtichettaListaSatPass();
		PassSilvio passaggio = etichetta.getPassaggio();
		sat = etichetta.getSat();
		sTime = passaggio.getTimeAOSDate();
		maxTime = passaggio.getTimeMAXDate();
		eTime = passaggio.getTimeLOSDate();
		if (etichetta.getFrom().equals("PassIridium")) {
			this.isFromPassIridium = true;
			this.startFlaretime = passaggio.getStartFlareDate();
			this.endFlaretime = passaggio.getEndFlareDate();
		} else {
			this.isFromPassIridium = false;
		}
		// preparo il satellite selezionato per il calcolo sul dato AOS, MAX e
		// LOS

		// Disegno l'indicazione dei pallini iniziali
		double JD_AOS = GlobalSilvio.getJDofDateObject(sTime);
		// prende la lat e lon dal satellite e l ora di aos
		sat.calcola_dati_vettoriali(JD_AOS);
		disegnaSatellitiSuRadar(passaggio.getElevationAOS(),
				passaggio.getAzimuthAOS() * DEGTORAD, sat.getNome().trim(),
				circleSatArancio);

		double JD_MAX = GlobalSilvio.getJDofDateObject(maxTime);
		// sopra ho preso la lat e lon dal satellite e ora di max

		sat.calcola_dati_vettoriali(JD_MAX);
		disegnaSatellitiSuRadar(passaggio.getElevationMAX(), sat.getAzimuth(),
				sat.getNome().trim(), circleSatVerde);
		double JD_ELOS = GlobalSilvio.getJDofDateObject(eTime);
		sat.calcola_dati_vettoriali(JD_ELOS);
		disegnaSatellitiSuRadar(passaggio.getElevationLOS(),
				passaggio.getAzimuthLOS() * DEGTORAD, sat.getNome().trim(),
				circleSatBlu);
		// The canvas still carries the -bearing rotation, zoom and pan here, so markers and track
		// turn and scale with the rose.
		disegnaTrackCompassSatSelezionato(sat, sTime, eTime);
		// The live red marker appears only while the satellite is above the horizon.
		if (realtimeElevation > 0) {
			disegnaSatellitiSuRadar(realtimeElevation * RADTODEG, realtimeAzim,
					sat.getNome().trim(), circleSatRed);
		}
		// posso disegnare le stars in sky?
		if (CurrentSatList.isSkyMapOn == true) {
			disegnaStarsSuRadar();
			disegnaLineeCostellazioni();
		}

	}

	/**
	 * Takes elevation in degrees and azimuth in radians and draws a fixed 10 px dot.
	 */
	private synchronized void disegnaSatellitiSuRadar(double elevation,
			double azimuth, String nome, Paint paintColor) {

		int myCanvasDim = canvas.getWidth();

		float[] pointStar = getXYFromAltAzi(myCanvasDim, elevation
				* DEGTORAD, azimuth);

		float radius1 = 10;
		float sateX = pointStar[0];
		float sateY = pointStar[1];
		// disegno il cerchio con i dati passati come parametri

		if (canvas != null) {
			canvas.drawCircle(sateX, sateY, radius1, paintColor);
			canvas.save();
		}
	}

	// disegna la traccia del passaggio sul compass
	private void disegnaTrackCompassSatSelezionato(SatelliteSilvio sat,
			Date timeInitial, Date timefinal) {

		// calcolo quanto dura l'intervallo di tempo.
		long minutesTotal = timefinal.getTime() - timeInitial.getTime();
		long minute = TimeUnit.MINUTES.convert(minutesTotal,
				TimeUnit.MILLISECONDS);
		// Despite its name, this paint is green and draws the whole track; the red paint then
		// redraws the visible part on top.
		Paint paintOrange = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintOrange.setColor(Color.GREEN);
		paintOrange.setStrokeWidth(3);
		paintOrange.setStyle(Paint.Style.FILL_AND_STROKE);

		Paint paintRed = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintRed.setColor(Color.RED);
		paintRed.setStrokeWidth(3);
		paintRed.setStyle(Paint.Style.FILL_AND_STROKE);

		List<PassSilvio> posizioniPass;
		// Iridium passes use a separate position list bounded by the flare times as well as the
		// pass times.
		if (!isFromPassIridium) {
			posizioniPass = sat.calcola_posizioni_tra_2_date(timeInitial, timefinal);
		} else {
			// vuol dire che deve rappresentare solo i punto compresi tra un
			// minuto prima il passaggio e un minuto dopo della flare
			posizioniPass = sat.calcola_posizioni_iridium_tra_2_date(timeInitial,
					timefinal, startFlaretime, endFlaretime);

		}
		// lista dei pallini di movimento
		List<PuntiFreccia> arrayPallini = new LinkedList<>();
		// seconda lista coincidente alla prima con i soli punti di visibilita
		List<PointF> visibili = new LinkedList<>();

		int midx = this.getMeasuredWidth() / 2;
		int midy = this.getMeasuredHeight() / 2;

		PuntiFreccia puntofreccia = null;

		for (PassSilvio tempPassInternal : posizioniPass) {
			// Only samples above the horizon become track points, so the line starts and ends at
			// the horizon crossing nearest to AOS and LOS.
			if (tempPassInternal.getElevation() > 0) {
				// genera i pallini
				puntofreccia = new PuntiFreccia();
				// Sample elevation and azimuth are in radians here. The distance from the centre
				// is midx minus elevation scaled to midx, the same linear mapping as
				// getXYFromAltAzi. Example: midx 300, elevation pi/4, azimuth 0 gives raggio 150,
				// so the point is (300, midy - 150).
				float asse = (float) (tempPassInternal.getElevation() * midx / 1.5707963268);
				float centro = midx;
				double angolo = (Math.PI / 2) - tempPassInternal.getAzimuth();
				double raggio = centro - asse;// distanza dal centro del pallino
				float x = centro + (float) (raggio * Math.cos(angolo));
				float y = (float) midy - (float) (raggio * Math.sin(angolo));
				puntofreccia.setX(x);
				puntofreccia.setY(y);
				// se i punti che analizzo fanno parte del gruppo di quelli in
				// cui c'è visibilità genero una lista
				// solo per loro in modo da poter evidenziare
				// con un altra linea il segmento sopra al compass

				if (tempPassInternal.isVisible()) {
					visibili.add(new PointF(x, y));
				}

				arrayPallini.add(puntofreccia);
			}
		}
		// disegna la traccia e sopra una linea per i punti visibili
		PointF nextpunto;
		// Consecutive samples are joined with straight segments, each end becoming the next start.
		PointF startpunto = arrayPallini.get(0).getPuntoTrack();
		int n = 1;
		for (; n < (arrayPallini.size()); n++) {
			// prendo il punto dal successivo
			nextpunto = arrayPallini.get(n).getPuntoTrack();
			canvas.drawLine(startpunto.x, startpunto.y, nextpunto.x,
					nextpunto.y, paintOrange);
			// sposta il puntatore allo step successivo del ciclo.
			startpunto = nextpunto;
		}
		if (visibili.size() > 0) {
			PointF estremopunto = visibili.get(0);
			n = 1;
			for (; n < (visibili.size()); n++) {
				nextpunto = visibili.get(n);
				canvas.drawLine(estremopunto.x, estremopunto.y, nextpunto.x,
						nextpunto.y, paintRed);

				// sposta il puntatore allo step successivo del ciclo.
				estremopunto = nextpunto;
			}
		}
	}

	/**
	 * Stores the new heading and schedules a redraw, so the rose turns on the next onDraw.
	 */
	public void updateData(float bearing) {
		setBearing(bearing);
		invalidate();
	}

	// Permette di modificare i pallini della posizione attuale del pass
	public void updateRealTimeSatPositionOnCompass(Date TimeDate,
			TextView textAzimElev) {
		// Acts only when the time lies after AOS and before LOS; outside that window the last live
		// position and text are left as they were.
		if (sTime != null) {
			long testTempo = sTime.getTime() - TimeDate.getTime();
			// Questo è il momento man mano che attraverso il compass!
			if (testTempo < 0 && TimeDate.getTime() < eTime.getTime()) {

				etichetta = CurrentSatList
						.getEtichettaListaSatPass();
				sat = etichetta.getSat();
				if (sat != null && circleSatBlu != null) {
					double JD_time = GlobalSilvio.getJDofDateObject(TimeDate);
					sat.calcola_dati_vettoriali(JD_time);
					// Saved in radians for onDraw; the text below converts its own copy to
					// degrees.
					realtimeElevation = sat.getElevation();
					realtimeAzim = sat.getAzimuth();
					String nomeSat = sat.getNome().trim() ;
					String azimele = "";
					// Degrees rounded to two decimals, sign dropped. Example: 1.2345 rad is
					// 70.7316 degrees, which becomes 7073 after scaling and rounding, so it shows
					// 70.73.
					azimele = " (Az:"
							+ Math.abs(Math.round((sat.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0)
							+ "-Elev.:"
							+ Math.abs(Math.round((sat.getElevation() * 180 / Math.PI) * 100.0) / 100.0)
							+ ")";
					textAzimElev.setText(Html
							.fromHtml("<i><small><font color=\"#ff99cc00\">"
									+ nomeSat + "</font>"
									+ "<font color=\"#FF0000\">" + azimele
									+ "</font>" + "<small></i>"));

					invalidate();
				}
			}

		}

	}

	/**
	 * Multiplies the running zoom by each gesture step, then clamps it. Example: 4.0 times 1.5
	 * gives 6.0, which is clamped to 5.0.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 5.0f));
			invalidate();
			return true;
		}
	}

	/**
	 * Returns true for every event so the view keeps getting the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			mode = DRAG;
			startX = ev.getX() - previousTranslateX;
			startY = ev.getY() - previousTranslateY;
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// The translation becomes the offset saved before plus the finger's movement since
			// ACTION_DOWN. The distance is measured from the point where the finger went down.
			translateX = ev.getX() - startX;
			translateY = ev.getY() - startY;
			double distance = Math.sqrt(Math.pow(ev.getX()
					- (startX + previousTranslateX), 2)
					+ Math.pow(ev.getY() - (startY + previousTranslateY), 2));

			if (distance > 0) {
				moved = true;
			}

			break;
		}

		case MotionEvent.ACTION_UP: {
			mode = NONE;
			moved = false;
			// Saving the offset here lets the next drag continue from it rather than jumping back.
			previousTranslateX = translateX;
			previousTranslateY = translateY;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			mode = ZOOM;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			mode = DRAG;
			previousTranslateX = translateX;
			previousTranslateY = translateY;
			break;
		}
		}

		// Every event also goes to the pinch detector, which updates mScaleFactor through
		// ScaleListener.
		mScaleDetector.onTouchEvent(ev);

		// Drags redraw only while zoomed in, since at scale 1 onDraw clamps the pan back to 0
		// anyway.
		if ((mode == DRAG && mScaleFactor != 1 && moved) || mode == ZOOM) {
			invalidate();
		}

		return true;
	}

	/**
	 * Dot radius scales with the chart size through k = size / 280, and brighter stars (lower
	 * magnitude) get bigger dots. Example: size 560 and magnitude 1.5 give 2 * 1.3 = 2.6 px.
	 * Magnitude 7 and above, and any value matching no branch, give 0.
	 */
	private double getDrawSize(double mag, double sizeF) {
		double k = sizeF / 280.;
		/*
		 * always scale star based on magnitude
		 */
	
		if (mag < 0)
			return 2.5 * k;
		else if (mag >= 0 && mag < 1)
			return 2.0 * k;
		else if (mag >= 1 && mag < 2)
			return 1.3 * k;
		else if (mag >= 2 && mag < 3)
			return 0.9 * k;
		else if (mag >= 3 && mag < 4)
			return 0.5 * k;
		else if (mag >= 4 && mag < 5)
			return 0.3 * k;
		else if (mag >= 5 && mag < 6)
			return 0.15 * k;
		else if (mag >= 6 && mag < 7)
			return 0.1 * k;
		else if (mag >= 7 && mag < 8)
			return 0.0 * k;

		else {
			return 0.0;
		}

	}

	

	/**
	 * One track point; the track drawing sets x and y and reads them back through getPuntoTrack.
	 */
	private class PuntiFreccia {
		// le coordinate del pallino
		public float x;
		public float y;

		// Credo un punto di freccia superiore e uno inferiore
		public float xfrecciasu;
		public float yfrecciasu;
		public float xfrecciagiu;
		public float yfrecciagiu;
		public double elevazione;

		public PuntiFreccia() {
			xfrecciasu = 0.0f;
			yfrecciasu = 0.0f;
			xfrecciagiu = 0.0f;
			yfrecciagiu = 0.0f;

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
		 * Returns a fresh PointF on each call, so callers can hold it without it changing under
		 * them.
		 */
		public PointF getPuntoTrack() {
			return new PointF(x, y);
		}

		public double getElevazione() {
			return elevazione;
		}

		public void setElevazione(double elevazione) {
			this.elevazione = elevazione;
		}

	}

}
