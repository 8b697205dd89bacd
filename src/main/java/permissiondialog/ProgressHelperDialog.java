/*
 * Shows a centred dialog with a horizontal progress bar and a percentage label.
 * startProgressAnimation moves the bar from 1 to 100 over 1.8 seconds, and the dialog closes
 * itself on reaching 100. setProgress can also be called directly. Any dismiss, automatic or by a
 * caller, stops a running animation first.
 */
package permissiondialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.telvinia.ad.R;

public class ProgressHelperDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView progressText;
    private ValueAnimator progressAnimator;

    public ProgressHelperDialog(@NonNull Context context) {
        super(context, R.style.CustomProgressDialog);

        setContentView(R.layout.dialog_horizontal_progress);

        // Both views come from the layout set just above, so setContentView must come first or
        // these lookups return null.
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);

        progressBar.setProgressDrawable(
                getContext().getDrawable(R.drawable.progress_horizontal)
        );

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void setLargeLayout(boolean isLarge) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            if (isLarge) {
                // Sizes relative to the screen: on a 2000 by 1080 pixel display, the window
                // becomes 300 pixels high and 756 wide.
                layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.15f);
                layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7f);
            } else {
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            window.setAttributes(layoutParams);
        }
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    public void startProgressAnimation() {
        // A restart cancels the running animation, so two animators never drive the bar at once.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(1, 100);
        progressAnimator.setDuration(1800);
        progressAnimator.addUpdateListener(this::updateProgress);
        progressAnimator.start();
    }

    private void updateProgress(ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        setProgress(progress);
        // Reaching the last value closes the dialog, which in turn cancels this animator.
        if (progress == 100) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (progressAnimator != null) {
            // Cleared so that a later startProgressAnimation builds a new animator and a second
            // dismiss skips the cancel.
            progressAnimator.cancel();
            progressAnimator = null;
        }
        super.dismiss();
    }
}
