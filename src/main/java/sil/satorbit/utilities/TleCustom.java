/*
 * Screen for adding satellites from the user's own TLEs, either typed into three fields or read
 * from a picked text file. Both routes check that each element line has 69 characters and that
 * SGP4 can initialize from it before storing the satellite under the "My TLE" category through
 * DataBaseHelper. A typed satellite is also made the current one and the map activity restarts,
 * while a file import only shows a result dialog. The toggle methods switch which panels are
 * visible, and onCreate must run first because it binds the views and loads the error texts the
 * checks use.
 */
package sil.satorbit.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

import sil.SGP4.CSSI.SGP4SatData;
import sil.SGP4.CSSI.SGP4unit;
import sil.SGP4.CSSI.SGP4utils;
import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;

public class TleCustom extends Activity {

    LinearLayout footManual;
    LinearLayout footFile;
    ImageView swipeManualImage;
    ImageView swipeFileImage;
    LinearLayout manualLayout;
    LinearLayout fileLayout;
    LinearLayout managerLayout;
    LinearLayout infoLayout;
    /**
     * Both start false, matching the footers hidden in onCreate.
     */
    boolean manualOpen;
    boolean fileOpen = false;
    TLE tle;
    EditText nameInput;
    EditText line2Input;
    EditText line3Input;
    private DataBaseHelper dbHelper;

    String errorLine1 = "";
    String errorLine2 = "";

    String satelliteName;

    FilePickerDialog filePickerDialog;

    private static final int ACTIVITY_CHOOSE_FILE = 3;
    private static final int READ_REQUEST_CODE = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the panels.
        setContentView(R.layout.activity_tle_manual);

        //Gestisce apertura e chiusura fogli
        tle = new TLE();
        footManual = (LinearLayout) findViewById(R.id.footTleManual);
        footManual.setVisibility(View.GONE);
        footFile = (LinearLayout) findViewById(R.id.footTleFile);
        footFile.setVisibility(View.GONE);
        swipeManualImage = (ImageView) findViewById(R.id.imgSwipeTleManual);
        swipeFileImage = (ImageView) findViewById(R.id.imgSwipeTleFile);

        manualLayout = (LinearLayout) findViewById(R.id.idlayoutman);
        fileLayout = (LinearLayout) findViewById(R.id.idlayoutfile);
        managerLayout = (LinearLayout) findViewById(R.id.idlayoutmanager);
        infoLayout = (LinearLayout) findViewById(R.id.idlayoutinfo);
        infoLayout.setVisibility(View.GONE);

        // Loaded once here and used by both length checks.
        errorLine1 = getString(R.string.error_line_1_tle_manual);
        errorLine2 = getString(R.string.error_line_2_tle_manual);

        getReferenceObject();

    }

    public void getReferenceObject() {
        nameInput = (EditText) findViewById(R.id.editTextName);
        line2Input = (EditText) findViewById(R.id.editTextLine2);
        line3Input = (EditText) findViewById(R.id.editTextLine3);

    }

    public void cancelClick(View view) {
        this.finish();
    }

    /**
     * Fails when either typed line has fewer than 69 characters, showing one dialog with a message
     * per short line, joined by a new line; longer lines pass here and are left to SGP4. Example:
     * lines of 68 and 69 characters show only errorLine1.
     */
    public boolean checkDataTextFormat() {
        StringBuilder message = new StringBuilder();

        if (line2Input.getText().toString().length() < 69) message.append(errorLine1);
        // The else belongs to the inner if, so the new line is added only when errorLine1 is
        // already there.
        if (line3Input.getText().toString().length() < 69)
            if (message.length() > 0) message.append("\n" + errorLine2);
            else message.append(errorLine2);

        if (message.length() > 0) {
            showMessageDialog(message.toString());
            return false;
        }

        return true;

    }

    /**
     * Same length check as checkDataTextFormat, for a line pair from a file, followed by an SGP4
     * setup; each failure shows its own dialog and returns false.
     */
    public boolean checkIntegrityLocalDataFile(String localName, String line2, String line3) {
        StringBuilder message = new StringBuilder();

        if (line2.length() < 69) message.append(errorLine1);
        if (line3.length() < 69)
            if (message.length() > 0) message.append("\n" + errorLine2);
            else message.append(errorLine2);

        if (message.length() > 0) {
            showMessageDialog(message.toString());
            return false;
        }

        //Try to sgp4 propagate
        SGP4SatData sat = new SGP4SatData();
        char opsmode = SGP4utils.OPSMODE_IMPROVED;
        SGP4unit.Gravconsttype whichconst = SGP4unit.Gravconsttype.wgs72;
        // readTLEandIniSGP4 fills sat, which is then dropped; only its boolean result counts, with
        // the improved mode and WGS-72 constants also used for typed input.
        if (!SGP4utils.readTLEandIniSGP4(localName.toUpperCase(), line2, line3, opsmode, whichconst, sat)) {
            message = new StringBuilder();
            message.append("There's something wrong in your data...");
            showMessageDialog(message.toString());
            return false;
        }

        return true;
    }

    private boolean checkSgp4PropagationFromCustomTle() {
        SGP4SatData sat = new SGP4SatData();
        char opsmode = SGP4utils.OPSMODE_IMPROVED;
        SGP4unit.Gravconsttype whichconst = SGP4unit.Gravconsttype.wgs72;
        if (!SGP4utils.readTLEandIniSGP4(nameInput.getText().toString().toUpperCase(), line2Input.getText().toString(), line3Input.getText().toString(), opsmode, whichconst, sat)) {
            String mes = "There's something wrong in your data...";
            showMessageDialog(mes);
            return false;
        }

        return true;
    }

    /**
     * The length check runs first, so SGP4 never sees short lines; the satellite is stored only
     * when both checks pass.
     */
    public boolean validateTleData(View view) {
        if (!checkDataTextFormat()) return false;

        if (checkSgp4PropagationFromCustomTle()) {
            writeNewSatInDB();
            return true;
        } else return false;

    }

    private void writeNewSatInDB() {
        dbHelper = apreDB();
        // The stored name is upper-cased and trimmed, while the SGP4 check saw it untrimmed.
        satelliteName = nameInput.getText().toString().toUpperCase().trim();
        dbHelper.CustomTleCheckIsDataAlreadyInDBorNot("SATELLITE", "nome", satelliteName, "primacat", "My TLE", "secondacat", "");
        // The typed satellite becomes the only current one, as every other selection leaves it.
        dbHelper.eliminaContenutoSatCurrent();
        dbHelper.inserisciNomeSatInCurrentDB(satelliteName);
        String numbersat = line2Input.getText().toString().substring(2, 7);
        dbHelper.inserisciCustomTleSatInDB(satelliteName, line2Input.getText().toString(), line3Input.getText().toString(), "My TLE", "", numbersat, "2");
        dbHelper.close();

        Intent homePage = new Intent(this, OsmActivity.class);
        // NEW_TASK with CLEAR_TASK drops the back stack, so going back from the map does not
        // return here.
        homePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homePage);
        this.finish();
    }

    /**
     * Shows message in the shared dialog layout with only the OK button, which dismisses it; the
     * cancel button is hidden.
     */
    protected void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.txtMyDialog);
        tv.setText(message);
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.btnDialogOK);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dialogButtonAnnulla = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
        dialogButtonAnnulla.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Builds, creates and opens the database on this activity; a failing open is ignored and the
     * helper is returned anyway.
     */
    public DataBaseHelper apreDB() {
        try {
            dbHelper = new DataBaseHelper(this);
        } catch (Exception e) {

        }

        dbHelper.createDataBase();


        try {
            dbHelper.openDataBase();
        } catch (SQLException e) {

        }
        return dbHelper;
    }

    /**
     * Opening the manual panel shows its footer and the info panel and hides the file and manager
     * panels; closing shows file and manager again and hides info.
     */
    public void toggleTleManual(View v) {

        LinearLayout manualBox = (LinearLayout) findViewById(R.id.mainlayoutTle);
        if (!manualOpen) {
            swipeManualImage.setImageResource(R.drawable.ic_arrow_yellow_up);
            manualOpen = true;
            footManual.setVisibility(View.VISIBLE);
            footFile.setVisibility(View.GONE);

            fileLayout.setVisibility(View.GONE);
            managerLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            swipeFileImage.setImageResource(R.drawable.ic_arrow_yellow_down);
        } else {
            footManual.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
            managerLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            swipeManualImage.setImageResource(R.drawable.ic_arrow_yellow_down);
            manualOpen = false;
        }
    }

    public void backHomeFromTle(View view) {
        this.finish();
    }

    /**
     * Opening the file panel hides the manual footer, the manager and the info panel; closing
     * shows the manager again.
     */
    public void toggleTleFile(View v) {

        if (!fileOpen) {
            swipeFileImage.setImageResource(R.drawable.ic_arrow_yellow_up);
            fileOpen = true;
            footFile.setVisibility(View.VISIBLE);
            footManual.setVisibility(View.GONE);
            swipeManualImage.setImageResource(R.drawable.ic_arrow_yellow_down);
            managerLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        } else {
            footFile.setVisibility(View.GONE);
            swipeFileImage.setImageResource(R.drawable.ic_arrow_yellow_down);
            fileOpen = false;
            managerLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    public void parseTleFile(View view) {
        showChooser();
    }

    /**
     * Opens a single-file picker rooted at /mnt with no extension filter and imports the first
     * chosen path.
     */
    private void showChooser() {
        DialogProperties properties = new DialogProperties();
        // single selection, files only
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = null;
        filePickerDialog = new FilePickerDialog(this, properties);
        filePickerDialog.setTitle("Select a File");

        filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {

                readManualTleFile(files[0]);

            }
        });
        filePickerDialog.show();
    }

    /**
     * The import writes through dbHelper, so the database is opened before it and closed after.
     */
    public void readManualTleFile(String path) {
        dbHelper = apreDB();
        downloadTleFromLocalFileInMemory(path);
        dbHelper.close();
    }

    public boolean downloadTleFromLocalFileInMemory(String path) {

        File filein = new File(path);
        InputStreamReader flagReader;
        BufferedReader dataReader;

        try {

            // Two readers on the same file: dataReader2 only counts lines, dataReader parses them.
            flagReader = new FileReader(filein);
            InputStreamReader flagReader2 = new FileReader(filein);
            dataReader = new BufferedReader(flagReader);
            BufferedReader dataReader2 = new BufferedReader(flagReader2);

            String row, numbersat = "", line1 = "", line2 = "", name = "";
            int count = 1;
            boolean mux = false;
            int check = 0;

            while ((row = dataReader2.readLine()) != null) {
                check++;
            }

            // Example: a file of 7 lines gives 7 % 3 = 1, so nothing is parsed and the problem
            // dialog appears.
            if (check % 3 != 0) mux = true;

            while (!mux && (row = dataReader.readLine()) != null) {
                if (count == 1) {
                    name = row.trim();
                    // A name longer than 24 characters ends the import.
                    if (name.length() > 24) {
                        mux = true;
                        break;
                    }
                    count++;
                } else if (count == 2) {
                    // Lines over 69 characters stop here and shorter ones fail in
                    // checkIntegrityLocalDataFile, so each element line must have exactly 69.
                    if (row.length() > 69) {
                        mux = true;
                        break;
                    }
                    numbersat = row.substring(2, 7);
                    line1 = row;
                    count++;
                } else if (count == 3) {
                    if (row.length() > 69) {
                        mux = true;
                        break;
                    }
                    line2 = row;
                    count++;
                }
                if (count == 4) {
                    //check integrity
                    if (!checkIntegrityLocalDataFile(name, line1, line2)) {
                        // checkIntegrityLocalDataFile has already shown its own dialog, so the
                        // problem dialog appears after it.
                        mux = true;
                        break;
                    }
                    dbHelper.CustomTleCheckIsDataAlreadyInDBorNot("SATELLITE", "nome", name, "primacat", "My TLE", "secondacat", "");

                    //insert to database
                    dbHelper.inserisciCustomTleSatInDB(name, line1, line2, "My TLE", "", numbersat, "2");
                    count = 1;
                }

            }

            dataReader.close();

            String message;
            // One dialog tells whether the whole file was taken or the import stopped.
            if (mux) message = getString(R.string.tle_file_problem);
            else message = getString(R.string.tle_file_dialog_success);

            showMessageDialog(message);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * When the picker asked for storage access, a granted request shows it again and a refusal
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case FilePickerDialog.EXTERNAL_READ_PERMISSION_GRANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Null when showChooser has never run.
                    if (filePickerDialog != null) {
                        filePickerDialog.show();
                    }
                } else {
                    Toast.makeText(TleCustom.this, R.string.permission_filechooser, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * If a manager is already in this task, CLEAR_TOP closes the activities above it.
     */
    public void toggleTleManager(View view) {
        Intent nextActivity = new Intent(this, TleCustomManager.class);
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextActivity);
    }

    public void infoLine1(View view) {
        String msg = getResources().getString(R.string.example_line_1) + ": " + "\n1 23455U 94089A   97320.90946019  .00000140  00000-0  10191-3 0  2621";
        showMessageDialog(msg);
    }

    public void infoLine2(View view) {
        String msg = getResources().getString(R.string.example_line_2) + ": " + "\n2 23455  99.0090 272.6745 0008546 223.1686 136.8816 14.11711747148495";
        showMessageDialog(msg);
    }

    /**
     * Opens the format description page in whatever app handles the view intent.
     */
    public void infoTleSetFromCelestrack(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.celestrak.com/NORAD/documentation/tle-fmt.php"));
        startActivity(intent);
    }

}
