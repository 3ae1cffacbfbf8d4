/*
 * Shows the help screen: it sets the help title and layout, then loads the help page bundled in
 * the app's assets into the layout's web view.
 */
package com.norvevex.android.games.babbler;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BabblerHelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.help_name);
		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help.htm");
	}
}
