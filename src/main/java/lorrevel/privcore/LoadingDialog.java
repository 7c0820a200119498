/*
 * Keeps one progress dialog at a time in the static current field. showDialog creates and shows a
 * dialog only when none is current. The static update methods change the current dialog and do
 * nothing when there is none. dismissCurrent closes it and clears the field, and the dismiss
 * listener also clears it, so a dialog closed any other way does not block the next showDialog.
 */
package lorrevel.privcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
	static LoadingDialog current;
	
	/**
	 * True only while progress is determinate; the cancel button checks it.
	 */
	boolean cancelable = false;
	
	public static void dismissCurrent() {
		if (current != null) {
			try {
				// Any exception from dismiss is printed and swallowed, so the field is still
				// cleared below.
				current.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		current = null;
	}
	
    public static void updateProgress(int progress, int max) {
    	if (current!=null) {
    		current.setProgressValue(progress, max);
    	}
    }
    
    public static void showDialog(Context context,OnCancelListener cancelListener) {
    	if (current==null) {
    		current = new LoadingDialog(context, cancelListener);
    		current.setOnDismissListener(new LoadingDismissListener(current));
    		// Back-key cancel starts enabled; applyMessage later sets it from the indeterminate
    		// flag.
    		current.setCancelable(true);
    		current.show();
    	}
    }
    
    @SuppressWarnings("deprecation")
	protected LoadingDialog(Context context,OnCancelListener cancelListener) {
        super(context, R.style.ProgressDialog);
        this.setOnCancelListener(cancelListener);
        setContentView(R.layout.dialog_progress);
        
        // The context must be an Activity, since the screen width is read through its window
        // manager.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        View layout = findViewById(R.id.progress_panel);
        // The panel width is 80% of the screen, for example 864 pixels on a 1080-pixel-wide
        // display.
        layout.setLayoutParams(new FrameLayout.LayoutParams((int)(displayMetrics.widthPixels*0.8), FrameLayout.LayoutParams.WRAP_CONTENT));

        Button btn = (Button) findViewById(R.id.btnCancel);
        btn.setOnClickListener(new CancelButtonListener(this));
        btn.requestFocus();
    }

	public static void updateMessage(String title, String message, boolean indeterminate) {
		if (current!=null) {
			current.applyMessage(title, message, indeterminate);
		}
	}

    private void setProgressValue(int progress,int max) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.loading_progress);
        bar.setMax(max);
        bar.setProgress(progress);
    }

    private void applyMessage(String title, String message, boolean indeterminate) {
        TextView text = (TextView) findViewById(R.id.loading_info);
        // trim drops the joining space when the title or message is empty.
        text.setText((title+" "+message).trim());
        
    	ProgressBar bar = (ProgressBar) findViewById(R.id.loading_progress);
        bar.setIndeterminate(indeterminate);

        cancelable = !indeterminate;
		setCancelable(cancelable);
    }
    
}
