/*
 * Builds a permission-request dialog entirely in code, with no layout resource. It has no title
 * bar and cannot be cancelled, and holds a centred heading, a message and a row of two equal-width
 * buttons. Both click handlers read the listener field when the click happens, not when the dialog
 * is built. A listener set or replaced at any point before a press therefore receives that press.
 */
package permissiondialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether the game may use storage and device information. Each button tells the listener
 * first and then closes the dialog. Without a listener the buttons only close it.
 */
public class PermissionDialog extends Dialog {

    public interface PermissionListener {
        void onAllowed();

        void onDenied();
    }

    /**
     * Null until setPermissionListener is called; each handler checks it for null before use.
     */
    private PermissionListener permissionListener;

    public PermissionDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and touches outside the dialog cannot close it, so one of the two buttons
        // has to end it.
        setCancelable(false);

        // Converts 16 dp to pixels, truncated by the cast: at density 1.5 this gives 24 px, used
        // on every side and above and below the message.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("权限申请");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(context);
        message.setText("为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的存储权限，获取设备信息权限及信息。");
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button denyButton = new Button(context);
        denyButton.setText("拒绝");
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionListener != null) {
                    permissionListener.onDenied();
                }
                dismiss();
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row evenly, whatever their label
        // lengths.
        buttons.addView(denyButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button allowButton = new Button(context);
        allowButton.setText("允许");
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionListener != null) {
                    permissionListener.onAllowed();
                }
                dismiss();
            }
        });
        buttons.addView(allowButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }
}
