/*
 * Lets the user replace the app's satellite catalogue from one of two online TLE sources, or open
 * manual TLE entry. The Celestrak path checks connectivity and the Wi-Fi-only preference, then
 * shows a progress bar and runs DownloadCelestrackTLEAsyncTask, which fetches each file through
 * SoDownloadCelestrack and records the outcome in the "IMPOSTAZIONI" preferences. The space-track
 * path first applies DownPolicySpaceTrack's timing rules and shows a login form. LoginTask checks
 * the credentials, then swaps in a catalogue view where ApiDownloadTask posts the same credentials
 * with a query and parses the three-line records it gets back into the database. After a
 * successful download, both tasks write the SOURCE preference, schedule OsmActivity to start again
 * through AlarmManager and end the process, so the new catalogue is loaded from scratch.
 */
package sil.satorbit.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import sil.SGP4.silvio.GlobalSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;
import sil.satorbit.connection.MySSLSocketFactory;

/**
 * A single screen holds both download flows. The two bar-shown flags decide which inflated bar is
 * attached to mainlay, so the routines below must keep those flags in step with the views they add
 * and remove.
 */
public class SpaceTrack extends Activity
{
	ImageView celestrackIconTop, celestrackIconBottom;
	TextView labelCelestrack;
	View celestrackBarView;
	ImageView spaceTrackIconTop, spaceTrackIconBottom;
	TextView labelSpaceTrack;
	View spaceTrackBarView;
	View catalogBarView;
	LinearLayout celestrackContainer, spaceTrackContainer;
	/**
	 * The task handles are kept so that each routine can refuse to start while the other source's
	 * task is RUNNING, and so that the back and home actions can cancel whatever is still pending
	 * or running.
	 */
	DownloadCelestrackTLEAsyncTask celestrackTask;
	ApiDownloadTask apiTask;
	
	private LinearLayout laySpacetrackBar;
	private LinearLayout layCelestrackBar;
	private LinearLayout mainlay;
	private ProgressBar progressSpacetrack;
	private ProgressBar progressCelestrack;
	private ProgressBar progressSpacetrackFav;
	private ProgressBar progressSpacetrackFull;
	private Dialog mProgress;
	private ProgressBar mProgressBar;

	private ProgressBar progressCircle;

	private Spinner favSpinner;
	private EditText txtUser, txtPsw;
	private String queryType;
	/**
	 * Built by ApiDownloadTask from the chosen catalogue name. When no name is available, it keeps
	 * its previous value, which is empty at first.
	 */
	String queryUrl = "";
	private TextView txtInfoManualTle, txtInfoDownloadCelestrack, txtStInfo, txtInfoDownloadSpacetrack;
	private TextView txtPercentuale, txtCurrentSatCelestrackDownload, txtFavouriteCatalog,txtLog, txtInfoCatalog, txtFeedback, txtAspetta;
	private ImageView imgFavourite, imgDownFull, imgPswOcchio;
	/**
	 * At most one of these flags is true at a time: each routine clears the other one when it
	 * attaches its own bar, and clears both when it removes its bar.
	 */
	boolean celestrackBarShown = false;
	boolean spaceTrackBarShown = false;
	LoginTask loginTask;	
	private LinearLayout layInfo, layCelestrackInfo, laySpacetrackInfo, laybarrascelta;
	/**
	 * Written on the LoginTask background thread by performLogin (and by setLoginData), then read
	 * by ApiDownloadTask, which sends them again with every catalogue query.
	 */
	private String userName="", password="";
	/**
	 * Both tasks post to this endpoint: LoginTask sends only the credentials, while
	 * ApiDownloadTask adds a query parameter and reads the reply as the query's output.
	 */
	private final String pathLogin = "https://www.space-track.org/ajaxauth/login";
	
	/**
	 * Used by the activity-level apreDB and chiudeDB. Each async task keeps its own helper in a
	 * separate db field.
	 */
	DataBaseHelper database = null;
	Cursor downloadCursor;
	boolean interruptFlag = false;

	/**
	 * Index 0 holds the username and index 1 the password. login() fills the array from the form,
	 * and the same array is passed as the params to both LoginTask and ApiDownloadTask.
	 */
	private String [] datiAccesso = new String[2];
	

	
	//================================================================================
	//                   MARK: ON CREATE ACTIVITY 
	//================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The no-title window feature has to be requested before setContentView, because Android
		// refuses window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download);

		mainlay = (LinearLayout)findViewById(R.id.mainlayoutDownload);
		//imposta nome dell'activity nella barra
		TextView barratitolo = (TextView)findViewById(R.id.txtToolbarSil);
		barratitolo.setText(getResources().getString(R.string.st_barratitolo));

		labelCelestrack = (TextView)findViewById(R.id.txtCelestrack);
		celestrackIconTop = (ImageView)findViewById(R.id.imgCelestrack1);
		celestrackIconBottom = (ImageView)findViewById(R.id.imgCelestrack2);

		labelSpaceTrack = (TextView)findViewById(R.id.txtSpaceTrack);
		spaceTrackIconTop = (ImageView)findViewById(R.id.imgSpaceTrack1);
		spaceTrackIconBottom = (ImageView)findViewById(R.id.imgSpaceTrack2);

		celestrackContainer = (LinearLayout)findViewById(R.id.idcelestrack);
		spaceTrackContainer = (LinearLayout)findViewById(R.id.idspacetrack);
		
		txtInfoDownloadCelestrack = (TextView)findViewById(R.id.txtHelpInfoCelestrack);
		txtInfoDownloadCelestrack.setText(Html.fromHtml(this.getResources().getString(R.string.download_option_celestrack)));
		
		txtInfoDownloadSpacetrack = (TextView)findViewById(R.id.txtHelpInfoSpacetrack);
		txtInfoDownloadSpacetrack.setMovementMethod(new ScrollingMovementMethod());
		txtInfoDownloadSpacetrack.setText(Html.fromHtml(this.getResources().getString(R.string.download_option_spacetrack)));

		txtInfoManualTle = (TextView)findViewById(R.id.txtHelpInfoManualTle);
		txtInfoManualTle.setText(Html.fromHtml(this.getResources().getString(R.string.download_option_manual_tle)));

		layCelestrackInfo = (LinearLayout)findViewById(R.id.contenitoreInfoCelestrack);
		laySpacetrackInfo = (LinearLayout)findViewById(R.id.contenitoreInfoSpacetrack);
		
		layInfo = (LinearLayout)findViewById(R.id.layinfo);
		laybarrascelta = (LinearLayout)findViewById(R.id.idbarrascelta);
		// The selection bar stays hidden until a source is chosen, and nascondeInfo swaps it with
		// the info panel.
		laybarrascelta.setVisibility(View.GONE);

		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(this);
		// The Wi-Fi-only setting is read once, when the activity is created, so a change to it
		// only takes effect the next time this screen is created.
		wifiOnlyDownload = preferenze.getBoolean("check_download_wifi", false);
		
	}


	/**
	 * Replaces the credential fields that ApiDownloadTask reads when it builds its request.
	 */
	private void setLoginData(String login, String psw)
	{
		userName = login;
		password = psw;
	}

	//mostra o nascondere le informazioni sulle tre opzioni di download
	public void nascondeInfo(boolean bool)
	{
		// true hides the help panel and shows the source selection bar, and false restores the
		// help panel. The two layouts are never visible together.
		if (bool){
			layInfo.setVisibility(View.GONE);
			laybarrascelta.setVisibility(View.VISIBLE);
		}else{
			layInfo.setVisibility(View.VISIBLE);
			laybarrascelta.setVisibility(View.GONE);
		}

	}

	//================================================================================
	// 						METODI PER CELESTRACK
	//================================================================================
	boolean wifiOnlyDownload = false;
	//METODO CHIAMATO DA CLICK BUTTON CELESTRACK
	public void apreCelestrackPulsante(View view){

		// The gate works in three cases: offline shows the no-internet dialog; online with
		// Wi-Fi-only set but no Wi-Fi shows the no-Wi-Fi dialog; every other case goes on to
		// apreCelestrackRoutine. In both dialogs the cancel button is hidden, and OK only
		// dismisses.
		if (isOnline()){
			if (wifiOnlyDownload) {
				if (isWiFiConnected()) {
					apreCelestrackRoutine();
				}else{
					final Dialog myDialog = new Dialog(this);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.my_dialog);
					//Imposta il testo della dialog
					String confermaCancellaTle = getResources().getString(R.string.warning_no_wifi);
					TextView txtSorgenteDownload = (TextView)myDialog.findViewById(R.id.txtMyDialog);
					txtSorgenteDownload.setText(confermaCancellaTle);
					Button btnOk = (Button)myDialog.findViewById(R.id.btnDialogOK);
					//se si annulla chiude la dialog
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							myDialog.dismiss();
						}
					});
					Button btnVoid = (Button)myDialog.findViewById(R.id.btnDialogAnnulla);
					btnVoid.setVisibility(View.GONE);
					myDialog.show();
				}
			}else {
				apreCelestrackRoutine();
			}
		}else{
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.my_dialog);
			//Imposta il testo della dialog
			String confermaCancellaTle = getResources().getString(R.string.warning_no_internet);
			TextView txtSorgenteDownload = (TextView)myDialog.findViewById(R.id.txtMyDialog);
			txtSorgenteDownload.setText(confermaCancellaTle);
			Button btnOk = (Button)myDialog.findViewById(R.id.btnDialogOK);
			//se si annulla chiude la dialog
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myDialog.dismiss();
				}
			});
			Button btnVoid = (Button)myDialog.findViewById(R.id.btnDialogAnnulla);
			btnVoid.setVisibility(View.GONE);
			myDialog.show();
		}
	}

	//ROUTINE CHIAMATA DAL CLICK DEL PULSANTE CELESTRACK
	public void apreCelestrackRoutine(){

		// A space-track catalogue download that is still running blocks the Celestrak path, so
		// only one of the two download tasks writes satellites at a time.
		if (apiTask!=null) {
			if (apiTask.getStatus() == AsyncTask.Status.RUNNING) {
				return; //return to avoid multiple process
			}
		}
		nascondeInfo(true);
		//reset variabile di salvataggio
		SharedPreferences.Editor ed = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE).edit();
		ed.putBoolean("download-interrupted" , false);
		ed.apply();


		if (celestrackTask!=null){
			if (celestrackTask.getStatus()==AsyncTask.Status.RUNNING){
				return; //evita la ripetizione del processo
			}
		}
		labelCelestrack.setTextColor(getResources().getColor(R.color.sat_color_verde));
		celestrackIconTop.setImageDrawable(getResources().getDrawable(R.drawable.download));
		celestrackIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.download));

		// Only one download bar may be attached to mainlay. An open space-track bar is removed
		// before the Celestrak bar is added.
		if (spaceTrackBarShown){
			mainlay.removeView(spaceTrackBarView);
		}
		// The button works as a toggle: the first tap adds the bar and starts the task, and a
		// second tap while the bar is shown removes it and brings back the help panel.
		if (!celestrackBarShown){ //se la barra non e' mostrata la si mostra
			celestrackBarView = getLayoutInflater().inflate(R.layout.celestrack_bar, null);
			mainlay.addView(celestrackBarView);
			
			// txtAspetta is searched for across the whole activity, so it can be found only after
			// the inflated bar has been added to mainlay.
			txtAspetta = (TextView)findViewById(R.id.txtAspetta);

			// The bar was inflated with a null parent, so it has no layout params until addView
			// gives it defaults. The height can only be set after the view is added.
			celestrackBarView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			mainlay.requestLayout();
			layCelestrackBar = (LinearLayout)mainlay.findViewById(R.id.idCelestrackBar);
			txtCurrentSatCelestrackDownload = (TextView)layCelestrackBar.findViewById(R.id.txtMyDialog);
			txtCurrentSatCelestrackDownload.setText(getResources().getString(R.string.st_label_progress));
			txtPercentuale = (TextView)findViewById(R.id.txtPercent);
			progressCelestrack = (ProgressBar)layCelestrackBar.findViewById(R.id.progressBar);
			progressCircle = (ProgressBar)layCelestrackBar.findViewById(R.id.progressBarCircle);
			
			
			// Below Lollipop the indeterminate circle is tinted with a colour filter on its
			// drawable, so that it matches the green used for the active source.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				progressCircle.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.sat_color_verde), android.graphics.PorterDuff.Mode.SRC_IN);
			}
			
			celestrackBarShown = true;
			spaceTrackBarShown = false;
			labelSpaceTrack.setTextColor(getResources().getColor(R.color.white));
			spaceTrackIconTop.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			spaceTrackIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			// A fresh task is created on every start, because an AsyncTask instance can only be
			// executed once.
			celestrackTask = new DownloadCelestrackTLEAsyncTask();
			celestrackTask.execute();
		} else{
			mainlay.removeView(celestrackBarView);
			labelCelestrack.setTextColor(getResources().getColor(R.color.white));
			celestrackIconTop.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			celestrackIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			//nasconde vista download celestrack
			spaceTrackBarShown = false;
			celestrackBarShown = false;
			nascondeInfo(false);
		}
	}

	
	//================================================================================
	// 						METODI PER SPACETRACK con verifica temporale
	//================================================================================
	public void apreSpaceTrackPulsante(View view){
		// This uses the same three-way gate as apreCelestrackPulsante: no network, Wi-Fi required
		// but missing, or go ahead with apreSpaceTrackRoutine.
		if (isOnline()){
			if (wifiOnlyDownload) {
				if (isWiFiConnected()) {
					apreSpaceTrackRoutine();
				}else{
					final Dialog myDialog = new Dialog(this);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.my_dialog);
					//Imposta il testo della dialog
					String confermaCancellaTle = getResources().getString(R.string.warning_no_wifi);
					TextView txtSorgenteDownload = (TextView)myDialog.findViewById(R.id.txtMyDialog);
					txtSorgenteDownload.setText(confermaCancellaTle);
					Button btnOk = (Button)myDialog.findViewById(R.id.btnDialogOK);
					//se si annulla chiude la dialog
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							myDialog.dismiss();
						}
					});
					Button btnVoid = (Button)myDialog.findViewById(R.id.btnDialogAnnulla);
					btnVoid.setVisibility(View.GONE);
					myDialog.show();
				}
			}else {
				apreSpaceTrackRoutine();
			}
		}else{
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.my_dialog);
			//Imposta il testo della dialog
			String confermaCancellaTle = getResources().getString(R.string.warning_no_internet);
			TextView txtSorgenteDownload = (TextView)myDialog.findViewById(R.id.txtMyDialog);
			txtSorgenteDownload.setText(confermaCancellaTle);
			Button btnOk = (Button)myDialog.findViewById(R.id.btnDialogOK);
			//se si annulla chiude la dialog
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myDialog.dismiss();
				}
			});

			Button btnVoid = (Button)myDialog.findViewById(R.id.btnDialogAnnulla);
			btnVoid.setVisibility(View.GONE);
			myDialog.show();
		}
	}

	public void apreSpaceTrackRoutine(){
		// A Celestrak download that is still running blocks this path, which mirrors the apiTask
		// check in apreCelestrackRoutine.
		if (celestrackTask!=null){
			if (celestrackTask.getStatus()==AsyncTask.Status.RUNNING){
				return; //evita la ripetizione del processo
			}
		}

		// When timePolicyIsOk returns false, the routine looks up the last space-track download
		// date and shows it instead of downloading. If no date is found, the routine falls through
		// and shows the login form anyway.
		DownPolicySpaceTrack downTool = new DownPolicySpaceTrack(this);
		if(!downTool.timePolicyIsOk()){
			//se serve reperisce data l'ultimo download dal DB
			database = apreDB();
			String timeOfJD = "";
			try
			{
				// Each stored download time is a one-letter source prefix followed by a Julian
				// date. The loop keeps the last row with the "s" prefix and removes the prefix, so
				// "s2460000.5" gives "2460000.5", which is parsed as a double below.
				downloadCursor = database.getDownloadJdTime();
				if (downloadCursor.moveToFirst()){
					do {
						String firstChar = downloadCursor.getString(0).substring(0,1);
						if(firstChar.equals("s")){
							//conversione reverse
							timeOfJD = downloadCursor.getString(0).substring(1);
						}
					} while (downloadCursor.moveToNext());
				}
			}
			catch (final Exception e)
			{

			}
			finally
			{
				// The cursor and the database are closed in finally, so an exception while reading
				// the rows still releases them. Whatever timeOfJD held at that point is used.
				if(downloadCursor != null) 
				{
					downloadCursor.close();
				}
				chiudeDB();
			}

			// An empty timeOfJD means that no space-track download was ever recorded. In that case
			// the code skips the message and carries on to the login form.
			if (!timeOfJD.equals("")){
				//ricorda data download
				String lastDownloadTime = getString(R.string.progress_download_fine_fav);
				Date downDate = GlobalSilvio.getDateObjectFromArray(GlobalSilvio.getDateFromJD(Double.parseDouble(timeOfJD)));
				String lastDownOn = GlobalSilvio.getFormatDateTimeFromCurrentLocale(downDate);
				String messaggio = getResources().getString(R.string.progress_download_titolo) + "\n"+ 	lastDownOn + "\n" + lastDownloadTime;
				//Mostra dialog messaggio e ritorna a home
				showMessageAndGoHome(messaggio);
				return; //esce e non fa il download
			}
		}else if(!downTool.isFrom10To50minute()){ //se non è da 10 a 50 minuti non fa il download
			Calendar cal = Calendar.getInstance();
			int minutiOra = cal.get(Calendar.MINUTE);
			int oraGiorno = cal.get(Calendar.HOUR_OF_DAY);
			String oraprima;
			String orapost;
			//da 10 a 50 min puo scaricare i dati di space track e ricaricare le variabili
			//controllo per stabilire e mostrare l'intervallo temporale oggi 
			if (minutiOra<=59 && minutiOra>49){
				oraprima = oraGiorno+":50";
				// At 23:5x the next hour wraps to 00. In other cases the hour is not zero-padded,
				// so 9:55 gives "9:50" and "10:10".
				if (oraGiorno==23){
					orapost = "00:10";
				}else{
					orapost = (oraGiorno+1)+":10";
				}
			}else{
				// Minutes 0 to 9 belong to the window that started in the previous hour, so hour 0
				// wraps back to 23:50, and hour 1 uses the padded "00:50".
				if (oraGiorno==0){
					oraprima = "23:50";
					orapost = "00:10";
				}else if(oraGiorno==1){
					oraprima = "00:50";
					orapost = oraGiorno+":10";
				}else{
					oraprima = (oraGiorno-1)+":50";
					orapost = oraGiorno+":10";
				}
			}
			String messaggio = getResources().getString(R.string.progress_download_titolo_10to50) + "\n"+ 	getResources().getString(R.string.progress_download_msg_10to50_part1) +
					oraprima + getString(R.string.and) + orapost + "\n" + getResources().getString(R.string.progress_download_msg_10to50_part2);
			
			//Mostra dialog messaggio e ritorna a home
			showMessageAndGoHome(messaggio);
			
			return; //esce e non fa il download
		}


		// Past both time checks, the same reset as on the Celestrak path applies. The preferences
		// object is reused below to prefill the username.
		nascondeInfo(true);
		//reset variabile di salvataggio
		SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("download-interrupted" , false);
		ed.apply();

		labelSpaceTrack.setTextColor(getResources().getColor(R.color.sat_color_verde));
		spaceTrackIconTop.setImageDrawable(getResources().getDrawable(R.drawable.download));
		spaceTrackIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.download));

		// Removing an open Celestrak bar also clears both flags, so the next check always goes
		// into the branch that creates the space-track bar.
		if (celestrackBarShown){
			mainlay.removeView(celestrackBarView);
			this.spaceTrackBarShown = false;
			this.celestrackBarShown = false;
		}

		if (!spaceTrackBarShown){
			//creazione vista download space track
			spaceTrackBarView = getLayoutInflater().inflate(R.layout.spacetrack_bar, null);
			mainlay.addView(spaceTrackBarView);
			laySpacetrackBar = (LinearLayout)mainlay.findViewById(R.id.idSpacetrackBar);
			//riferimenti alla view creata 
			progressSpacetrack = (ProgressBar)laySpacetrackBar.findViewById(R.id.progressSpacetrack);
			// The spinner is tinted on every API level, unlike the Celestrak circle. It stays
			// hidden until login() shows it.
			progressSpacetrack.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.sat_color_verde), android.graphics.PorterDuff.Mode.SRC_IN);
			progressSpacetrack.setVisibility(View.GONE);
			txtLog = (TextView)laySpacetrackBar.findViewById(R.id.txtInfoLog);
			txtUser = (EditText)laySpacetrackBar.findViewById(R.id.editTextUser);
			txtPsw = (EditText)laySpacetrackBar.findViewById(R.id.editTextPassword);
			imgPswOcchio = (ImageView)laySpacetrackBar.findViewById(R.id.img_occhio);

			//imposta il nome ultimo utilizzato da shared pref
			String lastUsername = sp.getString("USERLOGIN", "Username");
			txtUser.setText(lastUsername);

			spaceTrackBarShown = true;
			celestrackBarShown = false;
			labelCelestrack.setTextColor(getResources().getColor(R.color.white));
			celestrackIconTop.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			celestrackIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			txtStInfo = (TextView)findViewById(R.id.txtSpaceTrackInfo);

			String infost = getResources().getString(R.string.st_label_info_st);
			String infoStSecurity = getString(R.string.st_security_label);
			// The help string is extended with an HTML anchor. Without the LinkMovementMethod set
			// on the next line, the link would show but could not be tapped.
			txtStInfo.setText(Html.fromHtml(infost + " <a href=\"https://www.space-track.org/\">space-track.org.</a>"+ "<br>" + infoStSecurity)); //trasforma in hiperlink
			txtStInfo.setMovementMethod(LinkMovementMethod.getInstance()); //per rendere i link cliccabili
			txtLog.setVisibility(View.GONE);

		}else{
			// A second tap on the space-track button removes the form and restores the help panel,
			// which mirrors the Celestrak toggle.
			mainlay.removeView(spaceTrackBarView);
			nascondeInfo(false);
			labelSpaceTrack.setTextColor(getResources().getColor(R.color.white));
			spaceTrackIconTop.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			spaceTrackIconBottom.setImageDrawable(getResources().getDrawable(R.drawable.download_white));

			this.spaceTrackBarShown = false;
			celestrackBarShown = false;
			//nasconde vista download spacetrack
			nascondeInfo(false);

		}
	}

	/**
	 * A network that is still connecting counts as online here. A missing ConnectivityManager, or
	 * no active network, gives false.
	 */
	public boolean isOnline(){

		ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr == null){return false;}

		NetworkInfo nf = connMgr.getActiveNetworkInfo();

		if(nf != null && nf.isConnectedOrConnecting())
			return true;
		else
			return false;
	}
	//metodo che controlla se si è connessi con wifi
	public boolean isWiFiConnected()
	{
	    ConnectivityManager  cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if(info != null)
	        return info.isConnected();
	    else
	        return false;
	}
	
	//================================================================================
	// 						APERTURA E CHIUSURA DEL DATABASE
	//================================================================================
	
	public DataBaseHelper apreDB()
	{
		try
		{
			database = new DataBaseHelper(this);
		}
		catch (final Exception e)
		{

		}
		database.createDataBase();

		try 
		{
			database.openDataBase();
		}
		catch(final SQLException sqle)
		{

		}
		return database;		
	}

	public void chiudeDB()
	{
		// Closes whatever helper the field holds. The reference itself is kept.
		if(database != null) 
		{
			database.close();			
		}		
	}

	
	//ROUTINE CHIAMATA DA TAST LOGIN 
	public void login(View v)
	{
		// Login only runs while no catalogue task has been created in this activity. Once a
		// catalogue download has started, further taps on the login button do nothing.
		if(apiTask == null)
		{
			//Salva i campi di accesso nell'array
			datiAccesso[0] = txtUser.getText().toString();
			datiAccesso[1] = txtPsw.getText().toString();

			//controlla che siano compilati
			if(isFormFilled()){

				txtLog.setVisibility(View.VISIBLE); 

				//Nasconde la tastiera se visibile!
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus may return null. A null window token is then passed on, and the
				// hide request does nothing.
				View ob = (getCurrentFocus()==null ? null : getCurrentFocus());
				IBinder ftbinder = (ob==null?null: ob.getWindowToken());
				imm.hideSoftInputFromWindow(ftbinder, InputMethodManager.HIDE_NOT_ALWAYS);

				SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
                txtLog.setVisibility(View.VISIBLE);
                txtLog.setTextColor(Color.WHITE);
                txtLog.setText(R.string.st_login_wait);
				progressSpacetrack.setVisibility(View.VISIBLE);

				//salva il nome nelle from preferences
				ed.putString("USERLOGIN", datiAccesso[0]);
				ed.commit();

				loginTask = new LoginTask();
				loginTask.execute(datiAccesso);
			}

		}
	}

	//============================= TASK DI LOGIN ASINCRONO ================================
	private class LoginTask extends AsyncTask<String[], Integer, String>{

		boolean cancelFlag = false;

		@Override
		protected String doInBackground(String[]... params)
		{
			return performLogin(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onLoginResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			onLoginProgress(progress);			
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}


		/**
		 * Sends a form-encoded POST containing identity and password. The result is "ok" unless
		 * the reply is not 200, the body contains "Failed", or any exception occurs. Each of those
		 * cases returns the sentinel "Errore di login...", which onLoginResult compares against.
		 */
		protected String performLogin(String[] ... params)
		{
			String urlParameters  = "";

			try 
			{
				URL url = new URL(pathLogin);
				HttpsURLConnection conn= (HttpsURLConnection) url.openConnection();
				String result = "ok";
				BufferedReader in;


				conn.setRequestMethod("POST");

				// add Header
				conn.setRequestProperty("User-Agent", "Mozilla/5.0");
				conn.setRequestProperty("Connection","keep-alive");

				conn.setDoOutput(true);
				conn.setDoInput(true);

				// These assignments store the credentials in the activity fields, where
				// ApiDownloadTask picks them up for its own request.
				userName = params[0][0];
				password = params[0][1];
				urlParameters = "identity=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");


				// After URL encoding the body is plain ASCII, so its byte length is the
				// Content-Length sent on the next line.
				byte[] postData       = urlParameters.getBytes();

				conn.setRequestProperty("Content-Length", Integer.toString( postData.length ));
				OutputStream wr = conn.getOutputStream();
				wr.write( postData );
				wr.flush();
				wr.close();

				if(conn.getResponseCode() == 200)
				{
					in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String s = "";
					// The lines are joined without separators, so the "Failed" search covers the
					// whole body as one string.
					while ((s = in.readLine()) != null) 
					{
						sb.append(s);
					}

					if(sb.indexOf("Failed") != -1)
					{						
						result = "Errore di login...";
					}
					conn.disconnect();
					return result;
				}
				else
				{
					wr.close();
					conn.disconnect();
					result = "Errore di login...";
					return result;
				}				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				String result = "Errore di login...";
				return result;
			} 
		}  	




		/**
		 * No progress is published by this task, so this method only forwards to the base class.
		 */
		protected void onLoginProgress(Integer ... prog)
		{
			super.onProgressUpdate(prog);
		}

		
		//============== onLOGIN RESULT ==================
		protected void onLoginResult( String result)
		{			
			super.onPostExecute(result);
			progressSpacetrack.setVisibility(View.GONE);

			if(result.equals("Errore di login..."))
			{
				txtLog.setTextColor(Color.RED);
				txtLog.setText(getResources().getString(R.string.st_login_error));

			}
			else
			{
				//login effettuato : si passa alla vista per il download
				txtLog.setTextColor(Color.GREEN);
				txtLog.setText(R.string.st_login_ok);
				mainlay.removeView(spaceTrackBarView);

				//AGGIORNA CON LA NUOVA VISTA DI DOWNLOAD CATALOGO FAVOURITES E FULL
				catalogBarView = getLayoutInflater().inflate(R.layout.spacetrack_bar_catalog, null);
				mainlay.addView(catalogBarView);

				txtFeedback = (TextView)findViewById(R.id.txtLogFeedback);
				txtFeedback.setTextColor(getResources().getColor(R.color.sat_color_verde));
				txtFeedback.setText(R.string.st_login_ok);

				txtFavouriteCatalog = (TextView)findViewById(R.id.txtFavouriteList);
				txtFavouriteCatalog.setText(R.string.fav_catalog_name);

				txtInfoCatalog = (TextView)findViewById(R.id.txtInfoCatalog);
				String infoCatalog = getResources().getString(R.string.info_catalog);
				txtInfoCatalog.setText(Html.fromHtml(infoCatalog)); //trasforma in html
				txtInfoCatalog.setMovementMethod(LinkMovementMethod.getInstance()); //per rendere i link cliccabili

				progressSpacetrackFav = (ProgressBar)findViewById(R.id.progressSpacetrackFavourite);
				progressSpacetrackFav.setVisibility(View.GONE);

				progressSpacetrackFull = (ProgressBar)findViewById(R.id.progressSpacetrackFull);
				progressSpacetrackFull.setVisibility(View.GONE);


				imgDownFull = (ImageView)findViewById(R.id.imgDownFull);
				imgFavourite = (ImageView)findViewById(R.id.imgDownFavourite);


				EditText txtFav = (EditText)findViewById(R.id.editTextFavourite);		
				SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
				// "notset" is the sentinel for a name that was never saved. Any saved favourite,
				// including a spinner choice saved by getPredefinedList, prefills the text box.
				String savedFavName = sp.getString("API-FAV-NAME", "notset");
				if(!savedFavName.equals("notset"))
				{
					txtFav.setText(savedFavName);	
				}
				
				
			}
		}
	}

	//controlla che login e password non siano vuoti
	public boolean isFormFilled()
	{
		// Empty in either field shows a dialog and returns false. A value made only of spaces
		// counts as filled.
		if(txtUser.getText().toString().equals("") || txtPsw.getText().toString().equals("")){
			showMessageDialog(getResources().getString(R.string.dialog_form_login_spacetrack));
			return false;
		}else{
			return true;
		}		
	}

	//metodo che mostra dialog con messaggio testo
	protected void showMessageDialog(String message){
		final Dialog myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.my_dialog);
		//Imposta il testo della dialog
		TextView txtSorgenteDownload = (TextView)myDialog.findViewById(R.id.txtMyDialog);
		txtSorgenteDownload.setText(message);
		Button btnOk = (Button)myDialog.findViewById(R.id.btnDialogOK);
		//se si annulla chiude la dialog
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		Button btnVoid = (Button)myDialog.findViewById(R.id.btnDialogAnnulla);
		btnVoid.setVisibility(View.GONE);
		myDialog.show();
	}
	
	//================================================================================
	//                   MARK: ASINCHRONOUS CELESTRACK DOWNLOAD 
	//================================================================================

	protected class DownloadCelestrackTLEAsyncTask extends AsyncTask<Void, MessaggioPerDialog, String> {

		boolean succeeded = false;
		DataBaseHelper db = null; 
		/**
		 * The label is resolved when the task is constructed on the UI thread, so
		 * updateDownloadProgress does not need to load it on each update.
		 */
		String fileLabel = getResources().getString(R.string.st_label_file);

		@Override
		protected String doInBackground(Void ... params)
		{
			return downloadCelestrackInBackground(params);
		}

		@Override
		protected void onPostExecute(String s)
		{
			onCelestrackDownloadFinished(s);
		}

		@Override
		protected void onProgressUpdate(MessaggioPerDialog... values){
			updateDownloadProgress(values);
		}

		/**
		 * Uses the task's own db field rather than the activity's database field. Calls to
		 * chiudeDB inside this class close this helper.
		 */
		public DataBaseHelper apreDB()
		{
			try
			{
				db = new DataBaseHelper(SpaceTrack.this);
			}
			catch (final Exception e)
			{

			}
			db.createDataBase();

			try 
			{
				db.openDataBase();
			}
			catch(final SQLException sqle)
			{

			}
			return db;		
		}

		public void chiudeDB()
		{
			if(db != null) 
			{
				db.close();			
			}		
		}


		//CELESTRACK - DOWNLOAD TLE in BACKGROUND do sfondo
		protected String downloadCelestrackInBackground(Void ... params)
		{

			//CELESTRACK per impostazioni
			FileTLECelestrack ftc = new FileTLECelestrack();			 	
			ArrayList<FileTLECelestrack.CatTle> elencoFile = ftc.getElencoDaScaricare();		
			SoDownloadCelestrack downtool = new SoDownloadCelestrack(SpaceTrack.this);
			
			//ROUTINE INIZIO DOWNLOAD: controllo temporale
			if(downtool.timePolicyIsOk()){
				succeeded = true;

				// Previously loaded satellites are deleted by downtool when the first file answers.
				// A stop after that point leaves the table with only what this run stored.

				//dichiarata fuori per avere valore finale in caso di null
				boolean didServerAnswerToFileRequest = true; 
				int count = 1;
				MessaggioPerDialog dialog;

				for (FileTLECelestrack.CatTle tleFile:elencoFile){
					//**** ROUTINE DI STOP ***** - fermo il download nel caso interruzione dei thread
					if(isCancelled()){
						return "COMPLETE!";
					}
					//**** END  ROUTINE DI STOP *****
					
					dialog = new MessaggioPerDialog();
					dialog.setMsg(tleFile.getFileName());
					// The percentage counts the current file as done before it is fetched. With 8
					// files, the first shows round(12.5) = 13%, the fourth 50%, and the last shows
					// 100% while it is still downloading.
					dialog.setPercentualeCompletamento((int) Math.round((count*100.0)/elencoFile.size()));
					//valori per la vista download dialog
					publishProgress(dialog); //chiamata a onProgressUpdate
					
					//file non scaricati -> download file
					didServerAnswerToFileRequest = downtool.downloadTleFromServerInMemory(tleFile);
					// The first failure ends the loop, so the files after it are not attempted.
					if(!didServerAnswerToFileRequest){
						//se fallisce interrompe il processo
						break;
					}
					count++;
					
				}//END FOR
				
				//======================= DOWNLOAD COMPLETO O INTERROTTO =======================
				//se ha scaricato correttamente
				if(didServerAnswerToFileRequest){
					//SALVA NEL DATABASE LA DATA DI OGGI in JD
					downtool.setDownloadDataOnDB();
					//Scrivi su impostazioni che il DOWNLOAD E' CORRETTO
					SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("download-interrupted" , false);
					ed.apply();

				}else{
					//salva in impostazioni che il download è interrotto
					SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("download-interrupted" , true);
					ed.apply();
				}

			} else {
				// succeeded depends only on the time policy. A run that passed the policy but
				// stopped on a failed file still has succeeded set to true.
				succeeded = false;
			}

			// downtool's database is closed on both policy outcomes before the result is returned.
			downtool.chiudeDB();
			return "COMPLETE!";
		}//fine doinBackground

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		/**
		 * Only the first value of each publish is used. The file name is shown in bold red under
		 * the label, and the number is applied both as text and to the progress bar.
		 */
		protected void updateDownloadProgress(MessaggioPerDialog... mark)
		{
			//dati da visualizzare a video
			txtCurrentSatCelestrackDownload.setText(Html.fromHtml(fileLabel + "<br>"+ "<b><font color=#FF0000>" + mark[0].getMsg() + "</font></b>"));
			txtPercentuale.setText(mark[0].getPercentualeCompletamento()+"%");
			progressCelestrack.setProgress(mark[0].getPercentualeCompletamento());

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		//CELESTRACK - ROUTINE DOPO DOWNLOAD FINITO
		protected void onCelestrackDownloadFinished(String result)
		{
			super.onPostExecute(result);
			if(succeeded){

				SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("SOURCE",0); //Tipo di catalogo scaricato: 0 = celestrack
				ed.commit();
				//riavvia l'activity principale
				Intent startAgain = new Intent(getApplicationContext(), OsmActivity.class);
				PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, startAgain, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				System.exit(0);

			}else{
				//se il download è fallito
				db = apreDB();

				String timeOfJD="";
				try
				{
					downloadCursor = db.getDownloadJdTime();
					if (downloadCursor.moveToFirst()){
						do {
							String firstChar = downloadCursor.getString(0).substring(0,1);
							// Rows with the "c" prefix belong to Celestrak. The last such row
							// wins, and its prefix is stripped before the Julian date is parsed.
							if(firstChar.equals("c")){
								//conversione reverse
								timeOfJD = downloadCursor.getString(0).substring(1);
							}
						} while (downloadCursor.moveToNext());
					}
				}
				catch (final Exception e)
				{

				}
				finally
				{
						if(downloadCursor != null) 
						{
							downloadCursor.close();
						}
					chiudeDB();
				}

				// When no "c" row exists, nothing is shown and the bar keeps its progress view.
				if (!timeOfJD.equals("")){
					//reimposto i campi di testo
					txtCurrentSatCelestrackDownload.setText("");
					txtAspetta.setText(R.string.info_log_download);
					progressCircle.setVisibility(View.INVISIBLE);
					txtPercentuale.setVisibility(View.INVISIBLE);
					
					//formatta la data secondo il locale
					Date downDate = GlobalSilvio.getDateObjectFromArray(GlobalSilvio.getDateFromJD(Double.parseDouble(timeOfJD)));
					String lastDownOn = GlobalSilvio.getFormatDateTimeFromCurrentLocale(downDate);
					String messaggio = getResources().getString(R.string.progress_download_titolo) + "\n"+ lastDownOn + "\n" + getResources().getString(R.string.progress_download_fine);

					//mostra dialog messaggio
					showMessageAndGoHome(messaggio);
				}
			}
		}


	}// FINE CLASSE DOWNLOAD ASYNC TLE

	
	//////////////////// MARK: LOGIN ACCOUNT SPACETRACK AND INFO //////////////////////


	//metodo per reperire la lista pre-definita salvata
	public void getPredefinedList(View view)
	{
		//update variabili utilizzate
		queryType = "Spacetrack_predef";
		//Nasconde la tastiera se visibile!
		hideKeyboard(SpaceTrack.this);
		favSpinner = (Spinner)findViewById(R.id.fav_spinner);
		progressSpacetrackFull.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.sat_color_verde), android.graphics.PorterDuff.Mode.SRC_IN);
		progressSpacetrackFull.setVisibility(View.VISIBLE); //progress per download completo
		imgDownFull.setImageDrawable(getResources().getDrawable(R.drawable.download));
		imgFavourite.setImageDrawable(getResources().getDrawable(R.drawable.download_white));

		//Salva il nome del catalogo predefinito nelle impostazioni condivise
		String favName = favSpinner.getSelectedItem().toString();
		SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("API-FAV-NAME", favName);
		ed.commit();

		apiTask=new ApiDownloadTask();
		apiTask.execute(datiAccesso);
	}

	//metodo per il download dei favourites
	public void getFavouriteList(View view)
	{
		//update variabili utilizzate
		queryType = "Spacetrack_fav";
		//Nasconde la tastiera se visibile!
		hideKeyboard(SpaceTrack.this);
		progressSpacetrackFav.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.sat_color_verde), android.graphics.PorterDuff.Mode.SRC_IN);
		progressSpacetrackFav.setVisibility(View.VISIBLE); //progress per download offline
		imgFavourite.setImageDrawable(getResources().getDrawable(R.drawable.download));
		imgDownFull.setImageDrawable(getResources().getDrawable(R.drawable.download_white));


		//salva nelle preferenze il nome del favorites nella text box
		EditText txtFav = (EditText)findViewById(R.id.editTextFavourite);
		String favName = txtFav.getText().toString();
		SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("API-FAV-NAME", favName);
		ed.commit();

		apiTask=new ApiDownloadTask();
		apiTask.execute(datiAccesso);
	}	
	
	//task asincrono per il download da space-track
	private class ApiDownloadTask extends AsyncTask<String[], Integer, String>
	{
		boolean errorFlag = false;
		boolean pendingFlag = false;
		DataBaseHelper db = null;

		@Override
		protected String doInBackground(String[]... params)
		{
			return downloadSatelliteList(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onSatelliteListDownloaded(result);	
		}

		@Override
		protected void onProgressUpdate(Integer... prog)
		{
			updateFeedbackProgress(prog);
		}

		//Apri database
		public DataBaseHelper apreDB()
		{
			try
			{
				db = new DataBaseHelper(SpaceTrack.this);
			}
			catch (final Exception e)
			{

			}
			db.createDataBase();

			try 
			{
				db.openDataBase();
			}
			catch(final SQLException sqle)
			{

			}
			return db;		
		}

		//Chiudi database
		public void chiudeDB()
		{
			if(db != null) 
			{
				db.close();			
			}		
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Runs on the UI thread before the request, and shows the connecting message in the
			// catalogue view's feedback text.
			txtFeedback.setText(R.string.connection_pre_log);
		}

		protected String downloadSatelliteList(String[] ... params)
		{
			//Accedo a shared pref per recuperare il nome favourite
			SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
			
			HttpsURLConnection conn = null;
			OutputStream wr = null;
			EditText txtFav = (EditText)findViewById(R.id.editTextFavourite);

			// The query URL depends on queryType. A predefined catalogue uses the spinner name,
			// and a favourite uses the name saved under API-FAV-NAME.
			if(queryType.equals("Spacetrack_predef"))
			{
				//Reperisci il nome del catalogo contenuto nello spinner
				String catalogName = favSpinner.getSelectedItem().toString();

				//controlla se il nome del catalogo è Iridium
				if(catalogName.equals("Iridium"))
					queryType = "Spacetrack_predef_iridium";

				// An empty name leaves queryUrl at its previous value.
				if(!catalogName.equals("")){
					queryUrl = 	"https://www.space-track.org/basicspacedata/query/class/tle_latest/ORDINAL/1/favorites/" 
							+ catalogName.trim() + "/format/3le/emptyresult/show";
				}
			}
			else if (queryType.equals("Spacetrack_fav"))
			{
				//prende il nome del favourites salvato nelle SharedPrefs
				String savedFav = sp.getString("API-FAV-NAME", "notset");

				// An unset favourite name also leaves queryUrl unchanged.
				if(!savedFav.equals("notset"))
					queryUrl = "https://www.space-track.org/basicspacedata/query/class/tle_latest/ORDINAL/1/favorites/" + savedFav.trim() + "/format/3le/emptyresult/show";
			}

			String urlParameters  = "";
			try {
				URL url = new URL(pathLogin);
				conn = (HttpsURLConnection) url.openConnection();
				// Unlike LoginTask, this connection wraps its default socket factory in
				// MySSLSocketFactory before the request is sent.
				conn.setSSLSocketFactory(new MySSLSocketFactory(conn.getSSLSocketFactory()));
				conn.setRequestMethod("POST");

				// add Header
				conn.setRequestProperty("User-Agent", "Mozilla/5.0");
				conn.setRequestProperty("Connection","keep-alive");

				conn.setDoOutput(true);
				conn.setDoInput(true);

				// Credentials and the query are all URL-encoded into one form body, so the reply
				// body is the query's output in three-line format.
				urlParameters = "identity="+ URLEncoder.encode(userName, "UTF-8") +"&password="+ URLEncoder.encode(password, "UTF-8") + "&query=" + URLEncoder.encode(queryUrl, "UTF-8");


				byte[] postData       = urlParameters .getBytes();

				conn.setRequestProperty("Content-Length", Integer.toString( postData.length ));

				 wr = conn.getOutputStream();
				wr.write( postData );
				wr.flush();
				wr.close();

				// The database is opened only for a 200 reply. The finally block closes it on
				// every path that opened it.
				if (conn.getResponseCode() == 200) {
					//Connection succesful, get satellite names in database
					db = apreDB();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

					String s = "";
					String line2 = "";
					int counter = 0;
					int storedCount = 0;
					String thisSatdesc = "";
					String numbersat = "";
					String line1 = "";
					boolean firstItem = true;

					while ((s = in.readLine()) != null) {	

						if(!s.trim().isEmpty())
						{
							// The "Failed" and "NO RESULTS" checks run on every name line. On the
							// very first line they stop the task before any table has been
							// cleared.
							if (counter == 0) 
							{
								// A failed login answers {"Login":"Failed"}: refused before anything is deleted
								if(s.contains("Failed"))
								{
									in.close();
									conn.disconnect();
									return "Errore di login...";
								}
								if(s.contains("NO RESULTS"))
								{
									//chiudo lo stream e la connessione
									chiudeDB();												
									wr.close();
									conn.disconnect();													
									in.close();
									return "lista_vuota";													
								}
								//alla prima iterazione svuota le tabelle dei satelliti
								if(firstItem)
								{
									db.eliminaContenutoSatCurrent();
									db.eliminaSatCaricatiFromTabSatellite();
									firstItem = false;
								}
								// The first character of the name line is dropped, so "0 ISS
								// (ZARYA)" becomes "ISS (ZARYA)".
								thisSatdesc = s.substring(1).trim();
								counter++;     
							}
							else if (counter == 1) 
							{
								line1 = s.trim();
								numbersat = line1.substring(2, 7);
								counter++;     
							}
							else if (counter == 2) 
							{
								line2 = s.trim();
								counter++;	        
							}
							else if(counter == 5)
							{
								counter = 0;     
							}

							if (counter == 3) 
							{																							
								if(!db.CheckIsDataAlreadyInDBorNot("SATELLITE", "nome", thisSatdesc, "primacat" , "", "secondacat" , ""))
								{
									db.inserisciSatInDBSpacetrack(thisSatdesc, line1, line2, "", "", numbersat);
									// The first stored satellite becomes the only entry in the
									// current-satellite table.
									if(storedCount == 0)
									{																					
										db.eliminaContenutoSatCurrent();
										db.inserisciNomeSatInCurrentDB(thisSatdesc);
									}
									storedCount++;
									// The running count is sent to updateFeedbackProgress on the
									// UI thread, for example "…3" after the third new satellite.
									publishProgress(storedCount);
								}
								counter = 0;   
							}
						}						
					}
					
					in.close();		
					conn.disconnect();
					//associa la sorgente 1 al tipo di query effettuato
					SharedPreferences.Editor ed = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE).edit();
					ed.putInt("SOURCE", 1); //Tipo di catalogo scaricato: 1 = Space-track
					ed.commit();

				}

				else {

					// Connection NOT succesful, return log in error;
					wr.close();
					conn.disconnect();
					return "Errore di login...";
				}



			} catch (Exception ex) {
				// A failed connection or reply is an error, not a download to record and restart on
				ex.printStackTrace();
				return "Errore di login...";
			}
			finally
			{
				if(db != null) 
				{
					chiudeDB();
				}
			}

			return "ok";
		}

		/**
		 * Shows the loading label followed by the number of satellites stored so far.
		 */
		protected void updateFeedbackProgress(Integer ... numero)
		{
			super.onProgressUpdate(numero);
			txtFeedback.setText(getString(R.string.label_sat_loading) + numero[0]);

		}

		
		/**
		 * Error and empty results leave the user on the catalogue view with a red message. Any
		 * other result records the date and query type when at least one satellite exists, then
		 * restarts the app exactly as the Celestrak task does.
		 */
		protected void onSatelliteListDownloaded( String result)
		{
			super.onPostExecute(result);

			progressSpacetrack.setVisibility(View.GONE);

			if(result.equals("Errore di login...") || result.equals("lista_vuota"))
			{
				txtFeedback.setTextColor(Color.RED);
				// Only "Spacetrack_fav" gets the favourite error text. Both predefined query types
				// get the full-catalogue text.
				if(queryType.equals("Spacetrack_fav"))
				{
					txtFeedback.setText(R.string.st_catalog_error_fav);
				}
				else
				{
					txtFeedback.setText(R.string.st_catalog_error_full);
				}
				
				if(progressSpacetrackFav.isShown())
				{
					progressSpacetrackFav.setVisibility(View.GONE);
				}
				if(progressSpacetrackFull.isShown())
				{
					progressSpacetrackFull.setVisibility(View.GONE);
				}
			}
			else if(result.equals("lista_vuota"))
			{
				txtFeedback.setTextColor(Color.RED);
				if(queryType.equals("Spacetrack_fav"))
				{
					txtFeedback.setText(R.string.st_catalog_error_fav);
				}
				else
				{
					txtFeedback.setText(R.string.st_catalog_error_full);
				}

				if(progressSpacetrackFav.isShown())
				{
					progressSpacetrackFav.setVisibility(View.GONE);
				}
				if(progressSpacetrackFull.isShown())
				{
					progressSpacetrackFull.setVisibility(View.GONE);
				}
				imgFavourite.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
				imgDownFull.setImageDrawable(getResources().getDrawable(R.drawable.download_white));
			}
			else
			{	

				db = apreDB();
				// The download date and QUERY-TYPE are written only when the satellite table is
				// not empty. The restart below happens either way.
				int listaSatello = db.getAllNumberOfSatFromSatellite();
				db.close();
				if(listaSatello>0){
					
					//SPACETRACK salva nel DB la data di download di oggi
					DownPolicySpaceTrack downloadTool = new DownPolicySpaceTrack(SpaceTrack.this);
					downloadTool.setDownloadDataOnDB();
					//Scrivi su impostazioni il tipo di query effettuata
					SharedPreferences.Editor ed = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE).edit();
					ed.putString("QUERY-TYPE", queryType);
					ed.commit();

				}

				//una volta scaricati i satelliti,richiama la mainActivity per caricare il calcolosat con la lista scaricata
				Intent startAgain = new Intent(getApplicationContext(), OsmActivity.class);

				PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, startAgain, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
				System.exit(0);
			}

			// This is reached only on the error paths, because the success path ends the process
			// with System.exit.
			if(apiTask!=null)
			{
				apiTask.cancel(true);
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// This acts on the activity's apiTask field, which is the task currently being
			// cancelled whenever this task was the last one created.
			apiTask.cancel(true);
		}

	} 

	//Nasconde la tastiera attualmente visibile
	public static void hideKeyboard(Activity activity) 
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Trova la vista che ha il focus
		View view = activity.getCurrentFocus();
		if (view != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	
	/**
	 * Tracks which state the eye icon shows. The field starts hidden because the EditText begins
	 * with its layout's transformation.
	 */
	boolean passwordVisible = false;
	public void toggleVisibiltyPsw(View view){
		if (!passwordVisible){
			// A null transformation method shows the password as plain text, and a new
			// PasswordTransformationMethod masks it again.
			txtPsw.setTransformationMethod(null);
			passwordVisible = true;
			imgPswOcchio.setImageResource(R.drawable.ic_menu_view_green);
		}else{
			passwordVisible = false;
			txtPsw.setTransformationMethod(new PasswordTransformationMethod()); 
			imgPswOcchio.setImageResource(R.drawable.ic_menu_view);
		}
	}
	
	//apre l'activity manual tle
	public void apreTleManual(View view){
		// With CLEAR_TOP, if a TleCustom activity is already in the task, the activities above it
		// are removed and that instance is reused.
		Intent intent = new Intent(SpaceTrack.this, TleCustom.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	
	//mostra al centro la dialog con il tuo messaggio e torna a home se dai ok
	protected void showMessageAndGoHome(String message){
		final Dialog myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.my_dialog);
		//Imposta il testo della dialog
		TextView txtSorgenteDownload = (TextView)myDialog.findViewById(R.id.txtMyDialog);
		txtSorgenteDownload.setText(message);
		Button btnOk = (Button)myDialog.findViewById(R.id.btnDialogOK);
		//all'ok chiude la dialog e torna a home
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				//accede all'activity start
				Intent goToStart = new Intent(SpaceTrack.this, OsmActivity.class);
				goToStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToStart);
			}
		});
		Button btnVoid = (Button)myDialog.findViewById(R.id.btnDialogAnnulla);
		btnVoid.setVisibility(View.GONE);
		myDialog.show();
	}
		
	
	//================================================================================
	// Back button overwriting
	//================================================================================
		@Override
		public void onBackPressed() {
			// The base call already finishes the activity. The tasks are still cancelled
			// afterwards, so a leaving user does not leave a download running.
			super.onBackPressed();
			//aggiorna le impostazioni di interruzione del download
			SharedPreferences sp = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();

			//se sta scaricando celestrack
			if(celestrackTask!=null){
				// Any status other than FINISHED, meaning pending or running, counts as
				// interrupted. Each task that was still active writes the flag with apply.
				if(!celestrackTask.getStatus().equals(AsyncTask.Status.FINISHED)){
					//interrompo il task
					celestrackTask.cancel(true);
					//setto il flag
					ed.putBoolean("download-interrupted" , true);
					ed.apply();
				}
			}
			//se sta scaricando space track
			if(apiTask!=null){
				if(!apiTask.getStatus().equals(AsyncTask.Status.FINISHED)){
					//interrompo il task
					apiTask.cancel(true);
					//setto il flag interruzione
					ed.putBoolean("download-interrupted" , true);
					ed.apply();
				}
			}

			finish();
			Intent goToStart = new Intent(SpaceTrack.this, OsmActivity.class);
			// SINGLE_TOP reuses OsmActivity only if it is already at the top of the task.
			// Otherwise a new instance is started.
			goToStart.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(goToStart);
		}

		//torna alla home senza fare nulla
		public void backHomeDownload(View view){

			//interrompo il task
			if(celestrackTask!=null){
				celestrackTask.cancel(true);
			}
			if(apiTask!=null){
				apiTask.cancel(true);
			}
			finish();
			Intent in = new Intent(this, OsmActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}


}
