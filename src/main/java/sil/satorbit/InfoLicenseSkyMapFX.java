/*
 * Presents the SkyMap license, read as HTML from string resources, in a WebView with built-in
 * zoom, and closes on tornaCasa.
 */
package sil.satorbit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class InfoLicenseSkyMapFX extends Activity{

        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Must come before setContentView, since the title bar can only be dropped before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.infolicenseskymapfx);

            String infoWeb =  getResources().getString(R.string.skymap_license_text);

            webView = findViewById(R.id.webView);
            webView.loadData(infoWeb,"text/html","utf-8");
            webView.getSettings().setBuiltInZoomControls(true);
        }


        public void tornaCasa(View view) {
            finish();
        }


}
