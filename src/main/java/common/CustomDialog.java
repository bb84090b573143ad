package common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog without a title that shows the given view. */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
        // This must run before setContentView, which is why it is in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setCustomView(View view) {
        setContentView(view);
    }
}
