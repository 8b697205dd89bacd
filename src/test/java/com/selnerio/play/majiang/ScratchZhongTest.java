package com.selnerio.play.majiang;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.pm.Signature;
import android.widget.TextView;
import com.example.myapplication.MainActivity;
import com.lemon.publish.PrivacyAgreementHelper;
import com.tencent.tmgp.majiangall.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchZhongTest {
	@Test
	public void run() throws Exception {
		PrivacyAgreementHelper.protocolUrl = "http://127.0.0.1:9/";
		MainUI.updateServerUrl = "http://127.0.0.1:9/";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(new byte[] {1})};
		for (int mode : new int[] {4, 0}) {
			MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
			MainActivity.instance.currentIndex = mode;
			MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
			for (int seed = 11; seed < 16; seed++) {
				ui.Over(); ui.Start(); ui.MaRuffle(); ui.MaSortMaj();
				for (int[] row : ui.panelview_sichuan.fanNumberRows) row[0] = -1;
				ui.SetSezi(seed); ui.SetPai();
				for (int r = ui.Goon(); r != -1 && r != 2; r = ui.Goon()) {
					if (r == 3 || r == 6) ui.panelview_sichuan.loadFanNumbers();
					if ((r == 3 || r == 6) && ui.IsOverWhenHu()) break;
					if (r == 1 || r == 20) {
						ui.SetMousePai(ui.GetbCanHu() ? 103 : r == 1 ? 104 : 14);
						int p = ui.PutDown(0, 0);
						if (p == 4) ui.panelview_sichuan.loadFanNumbers();
						if (p == 4 && ui.IsOverWhenHu()) break;
					}
				}
				if (mode == 4) ui.ShowResultDialogzhong(); else ui.ShowResultDialogsichuan();
				android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("SCR mode=" + mode + " title=" + shadowOf(d).getTitle() + " | " + ((TextView) d.findViewById(R.id.ying)).getText() + " | " + ((TextView) d.findViewById(R.id.shu0)).getText() + " | " + ((TextView) d.findViewById(R.id.shu1)).getText() + " | " + ((TextView) d.findViewById(R.id.shu2)).getText());
				d.dismiss();
			}
			ui.Over();
		}
	}
}
