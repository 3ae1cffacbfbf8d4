/*
 * Drives bank and track features through the app's menus and dialogs, running under Robolectric
 * with Host acting as the device. Each test builds fresh external storage, with optional pre-dated
 * tracks in the default bank's folder, then starts the activity on it. It then checks the window
 * title, the files on disk, the track list and the stored track properties. The last tests call
 * the consolidation helper directly and open the help screen from its intent.
 */
package com.norvevex.android.games.babbler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.SubMenu;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BankAndTrackTest {
	/**
	 * The positive button carries Yes or Ok, depending on the dialog.
	 */
	private static final int YES = DialogInterface.BUTTON_POSITIVE;
	private Host host;
	private File sd;
	private File root;

	@After
	public void close() {
		if (host != null)
			host.close();
	}

	/**
	 * Each track is 3200 samples, or 6400 bytes, dated ten minutes back and spaced one second
	 * apart. The "tk_00000" + i form gives six-digit names only while i is below 10.
	 */
	private void start(int tracks) throws Exception {
		sd = Host.newStorage();
		root = new File(sd, "Babbler");
		long t = System.currentTimeMillis() - 600000;
		for (int i = 0; i < tracks; i++)
			Host.writeTrack(root, "tk_00000" + i + ".raw", Host.samples(3200, n -> (int) n), t + i * 1000);
		host = new Host(sd);
	}

	private String title() {
		return host.screen().getTitle().toString();
	}

	@Test
	public void createBankMovesTheAppIntoIt() throws Exception {
		start(0);
		host.select(host.optionsMenu().findItem(R.id.mnuCreateBank));
		// An empty name is refused with a toast, and the app stays in the default bank.
		host.answer("", YES);
		assertEquals("Please enter bank name", ShadowToast.getTextOfLatestToast());
		assertTrue(title().startsWith("Babbler - 'Default'"));

		host.select(host.optionsMenu().findItem(R.id.mnuCreateBank));
		host.answer("Birds", YES);
		assertTrue(title(), title().startsWith("Babbler - 'Birds' 0 tracks /"));
		assertTrue(new File(root, "Birds").isDirectory());
		// The service's path for a bank is its folder under the Babbler root, with a trailing
		// slash.
		assertEquals(root + "/Birds/", host.path());
	}

	@Test
	public void changeBankAndBackToDefaultIsRemembered() throws Exception {
		start(1);
		new File(root, "Alpha").mkdir();
		Menu menu = host.optionsMenu();
		// Deleting is not offered while the default bank is selected.
		assertFalse(menu.findItem(R.id.mnuDeleteBank).isVisible());
		SubMenu banks = menu.findItem(R.id.mnuChangeBank).getSubMenu();
		// The submenu lists Default first, then each bank folder, which here is only Alpha.
		assertEquals(2, banks.size());
		assertEquals("Default", banks.getItem(0).getTitle());
		host.select(banks.getItem(1));
		assertTrue(title(), title().startsWith("Babbler - 'Alpha' 0 tracks /"));
		host.close();

		// A new host on the same storage restores Alpha, so the bank choice outlives the activity.
		host = new Host(sd);
		assertTrue(title(), title().startsWith("Babbler - 'Alpha'"));
		host.select(host.optionsMenu().findItem(R.id.mnuChangeBank).getSubMenu().getItem(0));
		// One track gives the singular "1 track" in the title.
		assertTrue(title(), title().startsWith("Babbler - 'Default' 1 track /"));
	}

	@Test
	public void deleteBankTakesTwoYesAndLandsInDefault() throws Exception {
		start(0);
		host.select(host.optionsMenu().findItem(R.id.mnuCreateBank));
		host.answer("Gone", YES);
		Host.writeTrack(new File(root, "Gone"), "tk_000009.raw", new short[10], System.currentTimeMillis());
		host.select(host.optionsMenu().findItem(R.id.mnuDeleteBank));
		// The first Yes only leads to a second confirmation, and the folder goes only after the
		// second Yes.
		host.answer(null, YES);
		assertTrue(new File(root, "Gone").exists());
		host.answer(null, YES);
		assertFalse(new File(root, "Gone").exists());
		assertTrue(title(), title().startsWith("Babbler - 'Default'"));
	}

	@Test
	public void labelTrackReachesPropsAndTransport() throws Exception {
		start(1);
		String track = host.tracks().get(0);
		// Context menu item 1 is Label. In these tests 2 is Copy, 3 is Export and 4 is Delete.
		host.trackMenu(0, 1);
		host.answer("Robin", YES);
		assertEquals("Robin", TrackProps.getProps(track).get(TrackProps.LABEL_KEY));
		host.trackMenu(0, 1);
		assertEquals("Robin", ((TextView) shadowOf(Host.alert()).getView()).getText().toString());
		host.answer(null, DialogInterface.BUTTON_NEGATIVE);
		host.tap(0);
		// Playback starts from the tap, and the run gives the transport time to show the track's
		// label.
		host.run(700);
		assertEquals("Robin", ((TransportView) host.view(R.id.transportView)).getTrackName());
	}

	@Test
	public void copyTrackToAnotherBankTwice() throws Exception {
		start(1);
		new File(root, "Other").mkdir();
		host.trackMenu(0, 2);
		host.answer(null, YES);
		assertTrue(ShadowToast.getTextOfLatestToast(), new File(root, "Other/tk_000000.raw").exists());
		host.trackMenu(0, 2);
		host.answer(null, YES);
		// The second copy finds the name taken and is written with an X prefix. Its length is 6400
		// bytes, the same as the original.
		assertEquals(6400, new File(root, "Other/Xtk_000000.raw").length());
	}

	@Test
	public void deleteTrackRemovesItsFiles() throws Exception {
		start(2);
		String track = host.tracks().get(0);
		TrackProps.setProp(track, TrackProps.LABEL_KEY, "x");
		new File(track + ".peak").createNewFile();
		host.trackMenu(0, 4);
		host.answer(null, YES);
		// Deleting a track also removes its peak and property files.
		for (String ext : new String[] {"", ".peak", ".prop"})
			assertFalse(ext, new File(track + ext).exists());
		assertEquals(1, host.tracks().size());
		assertTrue(title(), title().startsWith("Babbler - 'Default' 1 track /"));
	}

	private void consolidate(boolean delete) {
		host.select(host.optionsMenu().findItem(R.id.mnuConsolidateTracks));
		RadioButton keep = shadowOf(Host.alert()).getView().findViewById(R.id.rbtKeep);
		SeekBar gap = shadowOf(Host.alert()).getView().findViewById(R.id.barMaxTimeGap);
		// The gap slider starts at its default of 5, because no setting has been saved.
		assertEquals(5, gap.getProgress());
		gap.setProgress(7);
		assertEquals("Maximum time gap: 7 s",
				((TextView) shadowOf(Host.alert()).getView().findViewById(R.id.tvMaxTimeGap)).getText().toString());
		// Keep is checked only when the originals are to stay.
		keep.setChecked(!delete);
		host.answer(null, YES);
		host.run(500);
	}

	@Test
	public void consolidateWithDelete() throws Exception {
		start(3);
		consolidate(true);
		assertEquals(1, host.tracks().size());
		// All three tracks, one second apart, fall within the 7 s gap, so 3 * 6400 bytes end up in
		// one track.
		assertEquals(3 * 6400, new File(host.tracks().get(0)).length());
		assertTrue(TrackProps.isTrackConsolidated(host.tracks().get(0)));
		assertTrue(title(), title().startsWith("Babbler - 'Default' 1 track /"));
	}

	@Test
	public void leavingWhileConsolidatingListsTheTrackOnReturn() throws Exception {
		start(3);
		// The arguments are a 5000 ms gap and a size limit of 10 << 20, which is 10 MB.
		host.screen().consolidateTracks(true, 5000, 10 << 20, false);
		// Pausing and sleeping lets the merge finish while the activity is in the background.
		// After the resume, the test waits up to 3 s for the list to show the result.
		host.activity.pause();
		Thread.sleep(500);
		host.run(300);
		host.activity.resume();
		assertTrue(host.until(() -> host.tracks().size() == 1, 3000));
		assertTrue(title(), title().startsWith("Babbler - 'Default' 1 track /"));
	}

	@Test
	public void consolidateKeepingOriginals() throws Exception {
		start(3);
		consolidate(false);
		// Three originals are kept, so the list holds them plus the merged track.
		assertEquals(4, host.tracks().size());
		long[] sizes = host.tracks().stream().mapToLong(t -> new File(t).length()).sorted().toArray();
		// After sorting, the largest file is the merged one, with all three tracks' bytes.
		assertEquals(Arrays.toString(sizes), 3 * 6400, sizes[3]);
	}

	@Test
	public void consolidationRunStartsWithItsFirstTrack() throws Exception {
		File dir = Host.newStorage();
		long t = System.currentTimeMillis() - 600000;
		// 4, 4, 6 and 5 thousand bytes (125, 125, 188 and 156 ms), a 5 s gap before the third.
		Host.writeTrack(dir, "tk_1.raw", new short[2000], t);
		Host.writeTrack(dir, "tk_2.raw", new short[2000], t + 200);
		Host.writeTrack(dir, "tk_3.raw", new short[3000], t + 5400);
		Host.writeTrack(dir, "tk_4.raw", new short[2500], t + 5700);
		// The gap limit is 1000 ms and the size limit 10000 bytes. tk_2 joins tk_1, giving 8000
		// bytes. The 5 s gap starts a new run at tk_3. tk_4 stays separate because 6000 + 5000
		// would pass 10000. A merged run keeps its first track's name.
		TrackUtils.consolidateBankTracks(dir + "/", true, 1000, 10000, false);
		assertEquals(8000, new File(dir, "tk_1.raw").length());
		assertEquals(6000, new File(dir, "tk_3.raw").length());
		assertEquals(5000, new File(dir, "tk_4.raw").length());
		assertFalse(new File(dir, "tk_2.raw").exists());
	}

	@Test
	public void helpScreenLoadsHelp() throws Exception {
		start(0);
		host.select(host.optionsMenu().findItem(R.id.mnuHelp));
		Intent intent = shadowOf(host.screen()).getNextStartedActivity();
		BabblerHelpActivity help = Robolectric.buildActivity(BabblerHelpActivity.class, intent).setup().get();
		// The title comes from the help_name string that the help activity sets.
		assertEquals("Babbler Help", help.getTitle());
		assertEquals("file:///android_asset/help.htm", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
