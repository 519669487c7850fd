/*
 * Shows the file picker license text, an HTML string resource, in a WebView with built-in zoom
 * controls; tornaCasa closes the screen.
 */
package sil.satorbit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class InfoLicenseFilePicker extends Activity{

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features cannot be added once the
        // content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.infolicensefilepicker);

        String infoWeb =  getResources().getString(R.string.filepicker_license_text);

        webView = findViewById(R.id.webView);
        webView.loadData(infoWeb,"text/html","utf-8");
        webView.getSettings().setBuiltInZoomControls(true);
    }

    public void tornaCasa(View view) {
        finish();
    }
}
