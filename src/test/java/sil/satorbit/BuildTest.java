/*
 * Builds one activity through Robolectric's full lifecycle and finds a view by its generated id.
 * The test fails if the manifest, the resources and the classes do not line up.
 */
package sil.satorbit;

import static org.junit.Assert.assertNotNull;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The build's parts meet: the manifest, the app's resources and its classes. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void unaSchermataPartEtrovaLeSueViste() {
        InfoLicenseG3m activity = Robolectric.buildActivity(InfoLicenseG3m.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertNotNull(web);
    }
}
