/*
 * Loads the GraphView license HTML from string resources into a WebView with pinch zoom enabled,
 * and finishes when tornaCasa is invoked.
 */
package sil.satorbit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class InfoLicenseGraphView extends Activity{

        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Called ahead of setContentView, as Android rejects window feature requests made
            // after the content view is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.infolicensegraphview);

            String infoWeb =  getResources().getString(R.string.graphview_license_text);

            webView = findViewById(R.id.webView);
            webView.loadData(infoWeb,"text/html","utf-8");
            webView.getSettings().setBuiltInZoomControls(true);
        }


        public void tornaCasa(View view) {
            finish();
        }

}
