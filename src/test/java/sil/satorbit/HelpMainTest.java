/*
 * Opens HelpMain and follows each licence row's link through the manifest to its licence screen,
 * checking the licence name in that screen's WebView.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sil.satorbit.help.HelpMain;

@RunWith(RobolectricTestRunner.class)
public class HelpMainTest {

    /** Each licence row's link opens its licence screen, which shows the licence's name. */
    @Test
    public void leRigheDiLicenzaApronoLeLoroSchermate() {
        HelpMain help = Robolectric.buildActivity(HelpMain.class).setup().get();
        ListView lista = help.findViewById(android.R.id.list);
        // The three arrays are paired by position: list row 5 goes with InfoLicenseG3m and "BSD
        // 2-Clause", and so on.
        int[] righe = {5, 6, 7, 10, 11};
        Class<?>[] schermate = {InfoLicenseG3m.class, InfoLicenseGraphView.class, InfoLicenseSkyMapFX.class,
                InfoLicenseOsmdroid.class, InfoLicenseFilePicker.class};
        String[] licenze = {"BSD 2-Clause", "GNU General Public License", "SkyMapFX", "Apache License 2.0", "Apache License 2.0"};
        for (int i = 0; i < righe.length; i++) {
            TextView testo = lista.getAdapter().getView(righe[i], null, lista).findViewById(R.id.txtHelpInfoCelestrack);
            ((Spanned) testo.getText()).getSpans(0, testo.length(), URLSpan.class)[0].onClick(testo);
            Intent intent = shadowOf(help).getNextStartedActivity();
            // Resolving through the package manager proves the manifest sends this intent to the
            // expected class.
            assertEquals(schermate[i].getName(), help.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            Activity schermata = Robolectric.buildActivity(schermate[i].asSubclass(Activity.class), intent).setup().get();
            WebView web = schermata.findViewById(R.id.webView);
            // The licence page is checked through the last loadData call on the WebView.
            assertTrue(shadowOf(web).getLastLoadData().data.contains(licenze[i]));
        }
    }
}
