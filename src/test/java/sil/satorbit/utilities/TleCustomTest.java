/*
 * Tests the TleCustom screens. scrive opens the manual section, types a name and the two lines,
 * and presses the button whose text is catalogue_save. premi finds that button by searching the
 * footer's view tree. A valid set starts the map and becomes the current satellite in upper case,
 * and TleCustomManager then lists and deletes it. A broken line gets a dialog and starts nothing.
 * The file test writes a three-line set into the app's files folder, grants read access and picks
 * the file in FilePickerDialog.
 */
package sil.satorbit.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sil.satorbit.OsmActivity;
import sil.satorbit.R;

/** My TLE: a typed set checked by SGP4 and stored, then listed and deleted by TleCustomManager. */
@RunWith(RobolectricTestRunner.class)
public class TleCustomTest {

    static final String RIGA1 = "1 25544U 98067A   15136.21833314  .00030416  00000-0  43288-3 0  9993";
    static final String RIGA2 = "2 25544  51.6454 243.6501 0007071 319.7888 121.5750 15.56059564943066";

    @Test
    public void unTleValidoSiSalva_eIlGestoreLoElencaELoCancella() {
        TleCustom tle = scrive("la mia iss", RIGA2);
        assertEquals(OsmActivity.class.getName(), shadowOf(tle).getNextStartedActivity().getComponent().getClassName());
        // The typed name la mia iss is stored as LA MIA ISS.
        assertEquals(List.of("LA MIA ISS"), SpaceTrackTest.nomi(tle, true));

        TleCustomManager gestore = Robolectric.buildActivity(TleCustomManager.class).setup().get();
        ListView righe = gestore.getListView();
        assertEquals(1, righe.getAdapter().getCount());
        assertEquals("LA MIA ISS", righe.getAdapter().getItem(0));
        // The row's click opens the confirmation dialog; OK deletes the set.
        righe.getAdapter().getView(0, null, righe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        // The same adapter drops to no rows, so the list is updated without rebuilding the screen.
        assertEquals(0, righe.getAdapter().getCount());
        // The deletion reaches the catalogue as well as the manager's list.
        assertFalse(SpaceTrackTest.nomi(gestore).contains("LA MIA ISS"));
    }

    @Test
    public void unTleGuastoSiRifiuta() {
        // Putting a letter in place of a digit in the second line's third field makes the set
        // invalid.
        TleCustom tle = scrive("guasto", RIGA2.replace("51.6454", "51.6A54"));
        TextView messaggio = ShadowDialog.getLatestDialog().findViewById(R.id.txtMyDialog);
        assertTrue(messaggio.getText().toString().contains("wrong"));
        // No screen is started for a rejected set.
        assertNull(shadowOf(tle).getNextStartedActivity());
        assertFalse(SpaceTrackTest.nomi(tle).contains("GUASTO"));
    }

    @Test
    public void unFileScelto_caricaLeSueSerieInMyTle() throws Exception {
        TleCustom tle = Robolectric.buildActivity(TleCustom.class).setup().get();
        File file = new File(tle.getFilesDir(), "mie.tle");
        // The file holds a name line followed by the two TLE lines.
        Files.write(file.toPath(), ("ISS PROVA\n" + RIGA1 + "\n" + RIGA2 + "\n").getBytes());
        // Granting the permission lets the picker open without asking.
        shadowOf(tle.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((ViewGroup) tle.findViewById(R.id.idlayoutfile)).getChildAt(0).performClick();
        premi((ViewGroup) tle.findViewById(R.id.footTleFile), tle.getString(R.string.catalogue_choose_file));

        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // Marks the written file in the picker; the select button then loads it.
        picker.markFiles(List.of(file.getPath()));
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        assertEquals(tle.getString(R.string.tle_file_dialog_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMyDialog)).getText());
        // The file's set is now in the catalogue under the name from its first line.
        assertTrue(SpaceTrackTest.nomi(tle).contains("ISS PROVA"));
    }

    private static TleCustom scrive(String nome, String riga2) {
        TleCustom tle = Robolectric.buildActivity(TleCustom.class).setup().get();
        // The returned list is dropped. The call only runs the helper's createDataBase and
        // openDataBase once, before typing.
        SpaceTrackTest.nomi(tle);
        ((ViewGroup) tle.findViewById(R.id.idlayoutman)).getChildAt(0).performClick();
        ((EditText) tle.findViewById(R.id.editTextName)).setText(nome);
        ((EditText) tle.findViewById(R.id.editTextLine2)).setText(RIGA1);
        ((EditText) tle.findViewById(R.id.editTextLine3)).setText(riga2);
        premi((ViewGroup) tle.findViewById(R.id.footTleManual), tle.getString(R.string.catalogue_save));
        return tle;
    }

    /**
     * Depth-first search for a Button whose text equals testo; it clicks the first one found.
     * Returns performClick's result, or false if no button matches.
     */
    private static boolean premi(ViewGroup g, String testo) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(testo)) {
                return v.performClick();
            }
            // Goes into nested groups and stops as soon as one of them has clicked.
            if (v instanceof ViewGroup && premi((ViewGroup) v, testo)) {
                return true;
            }
        }
        return false;
    }
}
