/*
 * Shows an HTML text from the intent's "info" extra in a zoomable WebView. The title is the
 * "nomesat" extra or, when that is absent, the satellite selected in CurrentSatList.
 */
package sil.satorbit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import sil.satorbit.utilities.CurrentSatList;

public class InfoActivity  extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needs to run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.infoactivity);

        Bundle bundle = getIntent().getExtras();
        String infoWeb = bundle.getString("info");

        webView = findViewById(R.id.webView);
        webView.loadData(infoWeb,"text/html","utf-8");
        webView.getSettings().setBuiltInZoomControls(true);

        TextView txtNomeSat = findViewById(R.id.txtSat);
        String nomesat = getIntent().getExtras().getString("nomesat");
        if(nomesat!=null){
            txtNomeSat.setText(nomesat);
        }else{
            txtNomeSat.setText(CurrentSatList.getSatselezionato().getNameSat());
        }
    }

    /**
     * Its View parameter fits the onClick handler signature, and finishing closes this screen.
     */
    public void tornaCasa(View view) {
        finish();
    }
}
