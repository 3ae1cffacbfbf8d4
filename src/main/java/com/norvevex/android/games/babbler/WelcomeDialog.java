/*
 * Shows a full-screen welcome dialog, loading a bundled HTML page, at most once per value of
 * THIS_VALUE. The shown value is kept in the app properties from the service. It is saved before
 * the dialog opens, so the dialog stays hidden on later calls even if it was dismissed right away.
 */
package com.norvevex.android.games.babbler;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;

public class WelcomeDialog {
	private static final String WELCOME_KEY = "WELCOME_KEY";
	private static final String THIS_VALUE = "v2.2";
	
	public static void show(final BabblerActivity context, SoundService svc) {
		TrackProps.Data data = svc.getAppProps();
		String val = (String)data.get(WELCOME_KEY);
		// A missing key or any other stored value shows the dialog and overwrites the key.
		if (val != null && val.equals(THIS_VALUE)) return;
		
		// Stored before showing, so a crash while the dialog is up still counts as shown.
		data.put(WELCOME_KEY, THIS_VALUE);
		svc.putAppProps(data);
		
        final Dialog dlg = new Dialog(context);
        dlg.setContentView(R.layout.welcome_dialog);
        dlg.setTitle("Babbler Audio Recorder");
        dlg.setCancelable(true);
        // Sized after the content is set so the dialog fills the screen both ways.
        dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        WebView webView = (WebView)dlg.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/welcome.htm");
        Button btnDismiss = (Button)dlg.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
        });
        dlg.show();
	}
}
