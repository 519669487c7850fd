/*
 * Displays the G3m license, stored as an HTML string resource, inside a zoomable WebView; the
 * tornaCasa click handler finishes the activity.
 */
package sil.satorbit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class InfoLicenseG3m extends Activity{

        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Has to precede setContentView, since requesting a window feature after the content
            // is set throws an exception.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.infolicenseg3m);

            String infoWeb =  getResources().getString(R.string.g3m_license_text);

            webView = findViewById(R.id.webView);
            webView.loadData(infoWeb,"text/html","utf-8");
            webView.getSettings().setBuiltInZoomControls(true);
        }


        public void tornaCasa(View view) {
            finish();
        }

}
