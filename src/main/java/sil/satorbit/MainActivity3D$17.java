package sil.satorbit;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that closes the dialog it was created with; it keeps a reference to that dialog.
 */
class MainActivity3D$17 implements View.OnClickListener
{
    final /* synthetic */ MainActivity3D this$0;
    final /* synthetic */ Dialog val$dialog;
    
    MainActivity3D$17(final MainActivity3D this$0, final Dialog val$dialog) {
        this.this$0 = this$0;
        this.val$dialog = val$dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.val$dialog.dismiss();
    }
}
