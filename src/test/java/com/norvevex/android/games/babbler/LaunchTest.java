/*
 * Robolectric tests of a first start on new storage. The title shows the 'Default' bank with no
 * tracks, the meter is listening and the throughput display shows the version. One dialog is
 * shown, and it is not shown again when the same storage is reopened. The second test takes the
 * activity through its whole lifecycle right after setup.
 */
package com.norvevex.android.games.babbler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void startShowsDefaultBankListeningAndWelcomeOnce() throws Exception {
		File sd = Host.newStorage();
		Host host = new Host(sd);
		assertTrue(host.screen().getTitle().toString().startsWith("Babbler - 'Default' 0 tracks /"));
		MeterView meter = host.view(R.id.meterView);
		assertTrue(meter.getStatusText(), meter.getStatusText().startsWith("Listening...  Level: "));
		assertEquals(" ver 2.2", ((LcdView) host.view(R.id.lcdThroughput)).getText());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		host.close();

		// Reopening the same storage leaves the shown-dialog count at one, so the welcome dialog
		// is not repeated.
		host = new Host(sd);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		host.close();
	}

	@Test
	public void leavingBeforeTheServiceRunsIsNoCrash() {
		Robolectric.buildActivity(BabblerActivity.class).setup().pause().stop().destroy();
	}
}
