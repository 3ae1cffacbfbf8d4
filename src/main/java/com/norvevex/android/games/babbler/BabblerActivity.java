package com.norvevex.android.games.babbler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norvevex.FileUtils;
import com.norvevex.TimeUtils;
import com.norvevex.signalprocessing.WaveFile;

import java.io.File;

public class BabblerActivity extends Activity {

    public static final String LOG_TAG = "Babbler.Activity";

    private static final int HANDLER_DELAY = 50;

    private static final int MIN_PHONE_HEIGHT_DIP = 500;
    private static final int MIN_TABLET_WIDTH_DIP = 800;

    // Context menu item ids
    private static final int LABEL_MENU = 1;
    private static final int COPY_MENU = 2;
    private static final int EXPORTTRACK_MENU = 3;
    private static final int DELETE_MENU = 4;

    // Google Analytics related items
    private final static String GA_EVENT_CATEGORY = "Activity";
    private final static String GA_EVENT_LOAD_ACTION = "OnLoad()";
    private final static String GA_UA_CODE = "UA-00000000-0";
    private final static String GA_MAIN_SCREEN = "/Main";
    private final static String GA_SETTINGS_SCREEN = "/Settings";
    private final static String GA_HELP_SCREEN = "/Help";
    private final static String GA_BANK_CREATE_SCREEN = "/Bank.Create";
    private final static String GA_BANK_DELETE_SCREEN = "/Bank.Delete";
    private final static String GA_BANK_CHANGE_SCREEN = "/Bank.Change";
    private final static String GA_BANK_CONSOLIDATE_TRACKS_SCREEN = "/Bank.ConsolidateTracks";
    private final static String GA_TRACK_LABEL_SCREEN = "/Track.Label";
    private final static String GA_TRACK_COPY_SCREEN = "/Track.Copy";
    private final static String GA_TRACK_EXPORT_SCREEN = "/Track.Export";
    private final static String GA_TRACK_EXPORTMP3_SCREEN = "/Track.ExportMP3";
    private final static String GA_TRACK_EXPORTWAV_SCREEN = "/Track.ExportWAV";
    private final static String GA_TRACK_DELETE_SCREEN = "/Track.Delete";

    private LcdView m_LcdSpace;
    private LcdView m_LcdThroughput;
    private TransportView m_TransportView;
    private MeterView m_MeterView;
    private ToggleButton m_btnRecord;
    private ToggleButton m_btnAutoRecord;
    private ToggleButton m_btnAutoPlay;
    private ToggleButton m_btnInsanity;
    private GridView m_TrackView;

    private SoundService m_Svc;

    private TrackFileView m_LastTrackFileView;

    private Handler m_Handler = new Handler();
    private Handler m_ServiceCallHandler = new Handler();
    protected Handler getServiceCallHandler() {
    	return m_ServiceCallHandler;
    }
    
    private Runnable m_Logic = new Runnable() {
        private boolean priorIsRecording;

        private int m_RunCount;

        private long priorRecTimeMs;
        private long priorSavedByteCount;

    	@Override
    	public void run() {
    		// The next tick is queued before anything else, so the loop keeps running even when
    		// the service is not yet available and this tick returns early; onPause() removes it
    		// and onResume() queues it again.
    		m_Handler.postDelayed(m_Logic, HANDLER_DELAY);
    		// The service instance may not exist yet right after startService(), so every tick
    		// retries the connection until getInstance() returns one.
    		if(m_Svc == null) {
    			connectServiceAndInit();
    			return;
    		}
    		int nLevel = (int)(100 * m_Svc.getGaugeLevel());
    		int nNoiseLevel = m_Svc.getNoiseLevel();
            int nAGCLevel = (int)(100 * m_Svc.getAGCLevel());
    		long recTimeMs = m_Svc.getRecordingTimeMs();
    		boolean isRecording = recTimeMs > 0;
    		// On the falling edge of recording, the throughput display goes back to the version
    		// text and the one-second baseline is reset, so the next recording does not measure
    		// its first second against the previous recording's byte count.
    		if(priorIsRecording && !isRecording) {
    		    m_LcdThroughput.setText(m_VersionName);
    		    priorSavedByteCount = 0;
    		    priorRecTimeMs = 0;
    		}
            String sMeterText = "Listening...";
            if(isRecording) {
                sMeterText = "Recording " + TimeUtils.msToShortTimeCode(recTimeMs);
            }
    		// With auto-record on, the record button is disabled and only mirrors the service
    		// state, so it is kept in step here.
    		if(m_btnAutoRecord.isChecked()) m_btnRecord.setChecked(isRecording);
    		if(isRecording)
    		    sMeterText += "   " + FileUtils.byteSizeToString(m_Svc.getSavedByteCount(), true);
    		else
    		    sMeterText += "  Level: " + String.valueOf(nLevel) + "%";
    		
    		// Storage capacity is refreshed only every 50th tick, about every 2.5 seconds at the
    		// 50 ms delay, because it changes slowly.
    		if(m_RunCount % 50 == 0) {
                m_LcdSpace.setText(
    		            FileUtils.byteSizeToString(m_Svc.getAvailableStorageCapacity(), true) +
                        " / " + FileUtils.byteSizeToString(m_Svc.getTotalStorageCapacity(), true));
    		}

            if(isRecording) {
                // Throughput is the difference in saved bytes since the last sample, taken only
                // after more than 1000 ms of recording time has passed. For example, 64000 bytes
                // at the prior sample and 96000 now gives 32000 bytes for that interval. The
                // interval can be longer than one second, so the figure is approximate.
                if(recTimeMs - priorRecTimeMs > 1000) {
                    long nbc = m_Svc.getSavedByteCount();
                    m_LcdThroughput.setText(FileUtils.byteSizeToString(
                            nbc - priorSavedByteCount, true) + "s");
                    priorSavedByteCount = nbc;
                    priorRecTimeMs = recTimeMs;
                }
            }
    		
    		m_TransportView.setTotalCount(m_Svc.getPlaybackTotalSize());
    		m_TransportView.setHeadPosition(m_Svc.getPlaybackHeadPosition());
    		// The track name is refreshed every 10th tick, about twice a second, while position
    		// and size are refreshed on every tick.
    		if(m_RunCount % 10 == 0) {
                m_TransportView.setTrackName(m_Svc.getPlaybackTrackName());
    		}
    		m_TransportView.invalidate();
    		
    		m_MeterView.setLevel(nLevel);
    		m_MeterView.setAGCLevel(nAGCLevel);
    		m_MeterView.setNoiseLevel(nNoiseLevel);
    		m_MeterView.setStatusText(sMeterText);
    		m_MeterView.invalidate();
    		m_RunCount++;
    		priorIsRecording = isRecording;
    	}
    };
    
    private boolean m_Inflated = false;
    
    private String m_VersionName;
    
    private GoogleAnalyticsTracker m_GATracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectServiceAndInit();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(m_GATracker != null) {
        	m_GATracker.stopSession();
        	m_GATracker = null;
        }
    }
    
    private void connectServiceAndInit() {
        startService(new Intent(this, SoundService.class));
        m_Svc = SoundService.getInstance();
        if(m_Svc == null) return;
        m_Svc.bindActivity(this);

        boolean isRecording = m_Svc.getRecordingTimeMs() > 0;

    	// This method is reached again from the polling loop after onPause() has cleared m_Svc. On
    	// that path the views already exist, so only a fresh adapter bound to the new service
    	// reference and the title are needed.
    	if(m_Inflated) {
    		// Already inflated: only the track list adapter needs to be (re)set.
        	TrackListAdapter adapter = new TrackListAdapter(BabblerActivity.this, m_Svc);
        	m_TrackView.setAdapter(adapter);
        	updateTitle();
    	} else {
            // FIRST TIME THROUGH ONLY...
    	    
    		m_Inflated = true; 

    		m_GATracker = GoogleAnalyticsTracker.getInstance();
    		
    		// Start the Google Analytics tracker, dispatching reports every 60 seconds.
    		m_GATracker.startNewSession(GA_UA_CODE, 60, BabblerActivity.this);

    		// If the lookup fails, m_VersionName stays null and is later passed as is to the
    		// throughput display.
    		try {
				m_VersionName = " ver " +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) { }
    		
    		// We're gonna read the display metrics to detect how big the current display is
    		// so that we can choose the most useful layout given the device in hand.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Dips are converted to pixels with rounding. For example, 800 dip at a density of 1.5
			// gives (int)(1200 + 0.5) = 1200 px. Anything narrower than the tablet width is forced
			// to portrait, and the phone height then chooses between the small and the phone
			// layout.
			int minTabletWidthPx = (int)(MIN_TABLET_WIDTH_DIP * metrics.density + 0.5f);
			int minPhoneHeightPx = (int)(MIN_PHONE_HEIGHT_DIP * metrics.density + 0.5f);
			if(metrics.widthPixels < minTabletWidthPx) {
				// Gotta make portrait orientation and layout the phone version.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if(metrics.heightPixels < minPhoneHeightPx)
					setContentView(R.layout.babbler_small);
				else
					setContentView(R.layout.babbler_phone);
			} else {
				setContentView(R.layout.babbler_tablet);
			}
			
    		m_TransportView = (TransportView)findViewById(R.id.transportView);
    		m_TransportView.setOnRepositionListener(new TransportSliderView.RepositionListener() {
				@Override
				public void onPositionChanged(float position) {
					m_Svc.playSeek(position);
				}
    		});
    		m_TransportView.setOnPlayStopClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_Svc.togglePlaying();
				}
    		});
    		
    		m_LcdSpace = (LcdView)findViewById(R.id.lcdSpace);
    		m_LcdThroughput = (LcdView)findViewById(R.id.lcdThroughput);
    		m_LcdThroughput.setText(m_VersionName);
    		m_MeterView = (MeterView)findViewById(R.id.meterView);
    		m_MeterView.setInputTypeAsAudioSource(m_Svc.getAudioSource());

    		// Tapping the meter cycles through the input sources, but only when the
    		// meter reports telephone mode.
    		if(m_MeterView.getIsTelephone()) {
    		    m_MeterView.setOnClickListener(new View.OnClickListener() {
    		        @Override
    		        public void onClick(View v) {
    		            boolean isRecording = m_Svc.getRecordingTimeMs() > 0;
    		            if(!isRecording) {
    		                // The input type cycles through 0 to 3 and wraps back to 0. Changes
    		                // are ignored while recording so the audio source never switches in
    		                // the middle of a recording.
    		                m_MeterView.setInputType((m_MeterView.getInputType() + 1) % 4);
    		                m_Svc.setAudioSource(m_MeterView.getInputTypeAsAudioSource());
    		                // Any input other than the microphone shows the warning.
    		                if(m_MeterView.getInputType() != MeterView.INPUT_MIC) {
    		                    Toast.makeText(BabblerActivity.this,
    		                            "Non-microphone input has been selected. " +
    		                            "This is an experimental Android feature that " +
    		                            "only works on some devices. " +
    		                            "Please tap on VU meter and select 'Microphone' " +
    		                            "to revert changes",
    		                            Toast.LENGTH_LONG).show();
    		                }
    		            }
    		        }
    		    });
    		}

    		m_btnRecord = (ToggleButton)findViewById(R.id.btnRecord);
    		m_btnRecord.setChecked(isRecording);
    		m_btnRecord.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				m_Svc.toggleRecording();
    				SharedPreferences prefs = PreferenceManager
    					.getDefaultSharedPreferences(BabblerActivity.this);
    		        // Keep-screen-on follows the button's checked state after the toggle, and only
    		        // when the preference is enabled.
    		        if(prefs.getBoolean("recKeepScreenOn", false)) {
			        	m_btnRecord.setKeepScreenOn(m_btnRecord.isChecked());
		            }
    			}
    		});

    		m_btnAutoRecord = (ToggleButton)findViewById(R.id.btnAutoRecord);
            boolean bAutoRec = m_Svc.getAutoRecord();
    		m_btnAutoRecord.setChecked(bAutoRec);
    		m_btnRecord.setEnabled(!bAutoRec);
    		m_btnAutoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				// Any recording in progress is stopped before auto mode changes, and the
    				// manual button is unchecked and enabled only when auto mode is off, so the
    				// two controls never both drive recording.
    				m_Svc.stopRecording();
                    m_Svc.setAutoRecord(isChecked);
    				m_btnRecord.setEnabled(!isChecked);
    				m_btnRecord.setChecked(false);
    			}
    		});

    		m_btnAutoPlay = (ToggleButton)findViewById(R.id.btnAutoPlay);
            m_btnAutoPlay.setChecked(m_Svc.getAutoPlay());
    		m_btnAutoPlay.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    m_Svc.setAutoPlay(m_btnAutoPlay.isChecked());
    			}
    		});

    		m_btnInsanity = (ToggleButton)findViewById(R.id.btnInsanity);
            m_btnInsanity.setChecked(m_Svc.getInsanity());
    		m_btnInsanity.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			    m_Svc.setInsanity(m_btnInsanity.isChecked());
    			}
    		});
    		
    		m_TrackView = (GridView)findViewById(R.id.trackView);
    		registerForContextMenu(m_TrackView);
    		m_TrackView.setOnItemClickListener(new GridView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// The tapped view's text is used as the file name passed to the service.
    				m_LastTrackFileView = (TrackFileView)view;
    				String fileName = (String)m_LastTrackFileView.getText();
    				m_Svc.playTrack(fileName);
    			};
    		});
    		m_TrackView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
    			@Override
    			public boolean onItemLongClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// The view is only remembered here for onCreateContextMenu(). Returning false
    				// lets the long click go on to open the registered context menu.
    				m_LastTrackFileView = (TrackFileView)view;
    				return false;
    			};
    		});
    		
    		// Connect volume up/down keys to the multimedia stream.
    		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    		
        	TrackListAdapter adapter = setBankAndPath(m_Svc.getBankName());

        	// Fire off a GA event and page track one time only for statistical purposes.
        	m_GATracker.trackEvent(GA_EVENT_CATEGORY, GA_EVENT_LOAD_ACTION, "TrackCount", adapter.getCount());
        	// The total size is divided into kilobytes before the cast to int.
        	m_GATracker.trackEvent(GA_EVENT_CATEGORY, GA_EVENT_LOAD_ACTION, "TotalSize", (int)(adapter.getTotalSize() / 1024));
        	m_GATracker.trackPageView(GA_MAIN_SCREEN);
        	
        	// Give the user an introductory welcome spiel
        	WelcomeDialog.show(this, m_Svc);
    	}
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stopping the loop and clearing m_Svc here forces the next resume to reconnect through
        // connectServiceAndInit().
        m_Handler.removeCallbacks(m_Logic);
        TrackFileView.stopBuildingPeaks();
        try {
        	if(m_Svc != null) m_Svc.bindActivity(null);
        } finally {
        	m_Svc = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackFileView.startBuildingPeaks();
        m_Handler.postDelayed(m_Logic, HANDLER_DELAY);
    }
    
    /*
     * Menu Support
     */
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The options menu reads m_Svc directly and assumes the service is connected at that
        // point.
        String [] banks = FileUtils.getSubDirectoryNames(m_Svc.getRootPath());
        String bank = m_Svc.getBankName();
        menu.findItem(R.id.mnuChangeBank).setVisible(banks.length > 0);
        // The default bank has a null or empty name and cannot be deleted.
        menu.findItem(R.id.mnuDeleteBank).setVisible(bank != null && !"".equals(bank));
        SubMenu mnuBanks = menu.findItem(R.id.mnuChangeBank).getSubMenu();
        mnuBanks.setHeaderTitle(R.string.bankselect_menu);
        mnuBanks.setHeaderIcon(R.drawable.bankselect);
        mnuBanks.clear();
        // The default bank uses its own item id, and the named banks share mnuChangeBank. Those
        // items are told apart by their title, which onOptionsItemSelected passes as the bank
        // name.
        mnuBanks.add(0, R.id.mnuChangeDefaultBank, 0, getResources().getString(R.string.default_bank));
        for(int i = 0; i < banks.length; i++)
        	mnuBanks.add(0, R.id.mnuChangeBank, i, banks[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	
    	switch(item.getItemId()) {
    	
    	case R.id.mnuChangeBank:
    		CharSequence bankToChangeTo = item.getTitle();
    		if(bankToChangeTo != null) {
    		    m_GATracker.trackPageView(GA_BANK_CHANGE_SCREEN);
    		    setBankAndPath(bankToChangeTo);
    		}
    		break;
    		
    	case R.id.mnuChangeDefaultBank:
    	    m_GATracker.trackPageView(GA_BANK_CHANGE_SCREEN);
    		setBankAndPath(null);
    		break;
    		
    	case R.id.mnuCreateBank:
    	    m_GATracker.trackPageView(GA_BANK_CREATE_SCREEN);
    		CreateBankDialog.show(this);
    		break;
    		
    	case R.id.mnuDeleteBank:
    	    m_GATracker.trackPageView(GA_BANK_DELETE_SCREEN);
    		DeleteBankDialog.show(this, m_Svc.getBankName());
    		break;
    		
    	case R.id.mnuConsolidateTracks:
            m_GATracker.trackPageView(GA_BANK_CONSOLIDATE_TRACKS_SCREEN);
    		ConsolidateTracksDialog.show(this);
    		break;
    		
    	case R.id.mnuSettings:
    		m_GATracker.trackPageView(GA_SETTINGS_SCREEN);
    		Intent settingsIntent = new Intent();
    		settingsIntent.setClass(this, BabblerSettingsActivity.class);
    		startActivity(settingsIntent);
    		break;
    		
    	case R.id.mnuHelp:
    		m_GATracker.trackPageView(GA_HELP_SCREEN);
    		Intent helpIntent = new Intent();
    		helpIntent.setClass(this, BabblerHelpActivity.class);
    		startActivity(helpIntent);
    		break;
    		
    	default:
        	handled = super.onOptionsItemSelected(item);
        	break;
    	}
    	return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if(v == m_TrackView && m_LastTrackFileView != null) {
    		TrackFileView tv = m_LastTrackFileView;
    		// The remembered view is cleared so it is used only once. A long press that does not
    		// go through the item listener then shows no menu.
    		m_LastTrackFileView = null;
    		String fileName = (String)tv.getText();
    		if(fileName != null) {
    			// Remember the file name for onContextItemSelected().
    			m_ContextFileName = fileName;
    	    	menu.setHeaderTitle("Track Actions: " + fileName);
    	    	Bitmap bmp = tv.getBitmap();
    	    	if(bmp != null)
    	    		menu.setHeaderIcon(new BitmapDrawable(bmp));
    	    	menu.add(0, LABEL_MENU, 0, R.string.label_menu);
    	    	menu.add(0, COPY_MENU, 1, R.string.copy_menu);
    	    	menu.add(0, EXPORTTRACK_MENU, 2, R.string.exporttrack_menu);
    	    	menu.add(0, DELETE_MENU, 3, R.string.delete_menu);
    		}
    	}
    }
    
    private String m_ContextFileName = null;
    
    @Override
    public void onContextMenuClosed(Menu menu) {
    	m_ContextFileName = null;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean handled = false;
    	String fileName = m_ContextFileName;
    	if(fileName != null) {
        	if(item.getItemId() == LABEL_MENU) {
        	    m_GATracker.trackPageView(GA_TRACK_LABEL_SCREEN);
        		LabelTrackDialog.show(this, fileName);
        	} else if(item.getItemId() == COPY_MENU) {
        	    m_GATracker.trackPageView(GA_TRACK_COPY_SCREEN);
        		CopyTrackDialog.show(this, fileName);
        	} else if(item.getItemId() == EXPORTTRACK_MENU) {
                m_GATracker.trackPageView(GA_TRACK_EXPORT_SCREEN);
                ExportTrackDialog.show(this, fileName);
            } else if(item.getItemId() == DELETE_MENU) {
                m_GATracker.trackPageView(GA_TRACK_DELETE_SCREEN);
        		DeleteTrackDialog.show(this, fileName);
        	} else {
        		// Unknown ids return false so that other handlers can process them.
        		return handled;
        	}
    		handled = true;
    	}
    	return handled;
    }
    
    /**
     * Add the specified track to the current bank, and then update the GUI.
     * 
     * @param fileName			Full path and filename of the track to add.
     */
    protected void addTrack(String fileName) {
		// Skip the track that is still being recorded.
		if(fileName == null || fileName.equals(m_Svc.getCurrentlyRecordingTrackFileName()))
			return;
    	// If autoconsolidation is switched on, the latest tracks are consolidated in the
    	// background, which also redraws the UI. Otherwise the single track is added.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	boolean autoConsolidate = prefs.getBoolean("recAutoConsolidate", false);
    	// When consolidation runs, the track list is rebuilt as a whole, so this method does not
    	// add the track itself.
    	if(autoConsolidate) {
    	    boolean deleteOld = prefs.getBoolean("recConsolidateDeleteOriginal", true);
    	    int gap;
    	    int size;
    	    try {
    	        // Preference values are strings in seconds and megabytes. For example, "5" gives
    	        // 5000 ms and "10" gives 10485760 bytes. An entry that cannot be parsed falls back
    	        // to these same defaults.
    	        gap = 1000 * Integer.parseInt(
    	                prefs.getString("recConsolidateMaxGap", "5"));
    	    } catch(Exception x) { gap = 5 * 1000; }
            try {
                size = 1024 * 1024 * Integer.parseInt(
                        prefs.getString("recConsolidateMaxSize", "10"));
            } catch(Exception x) { size = 10 * 1024 * 1024; }
    	    consolidateTracks(deleteOld, gap, size, true);
    	} else {
        	TrackListAdapter adapter = (TrackListAdapter)m_TrackView.getAdapter();
        	adapter.addTrack(fileName);
        	adapter.notifyDataSetChanged();
        	updateTitle();
    	}
    }

    /**
     * Delete the specified track from the current bank, and then update the GUI.
     * 
     * @param fileName			Full path and filename of the track to delete.
     */
    protected void deleteTrack(String fileName) {
    	// The service is told about the deletion first, and cached properties are purged, before
    	// the track is removed from the list.
    	m_Svc.deletingTrackFile(fileName);
    	TrackProps.purgeCachedProps(fileName);
    	TrackListAdapter adapter = (TrackListAdapter)m_TrackView.getAdapter();
    	adapter.deleteTrack(fileName);
    	adapter.notifyDataSetChanged();
    	updateTitle();
    }
    
    /**
     * Delete the current bank and switch to the default bank.
     * 
     * @param bankName
     */
    protected void deleteBank(String bankName) {
        // This always deletes the service's current path; bankName is not used.
        FileUtils.deleteDirWithAllContents(m_Svc.getPath());
        setBankAndPath(null); // Default bank.
    }
    
    /**
     * Add a label to the properties of the file name specified.
     * 
     * @param fileName			Full path and filename of the track to label.
     * @param label				The label to attach.
     */
    protected void labelTrack(String fileName, String label) {
    	TrackProps.Data props = TrackProps.getProps(fileName);
    	props.put("LABEL", label);
    	TrackProps.putProps(fileName, props);
    	m_TrackView.invalidate();
    }
    
    /**
     * Handle a final confirmation that a bank has been created. Switch to the newly
     * created bank.
     * 
     * @param bankName
     */
    protected void bankCreated(String bankName) {
    	setBankAndPath(bankName);
    }
    
    /**
     * Handle confirmation that a track should be copied to another bank (or the 
     * default bank). The copy operation is performed here, synchronously.
     * 
     * @param fileFullPath	The full filespec of the track to be copied.
     * @param bankName		The name of a bank to copy the file. If null, the file 
     *                      will be copied into the default (unnamed) bank.
     */
    protected void copyTrack(String fileFullPath, String bankName) {
    	// A null bank name means the default bank, which is the root path itself.
    	if(bankName == null) bankName = "";
    	String fileName = new File(fileFullPath).getName();
    	// We will make sure we don't clobber something that already exists. If the filename
    	// we were choosing already exists in the bank we copy to, we'll make up a new name.
    	for(;;) {
    		// The bank name is appended directly to the root path, so the root path is expected to
    		// end with a separator.
    		String destFileFullPath = m_Svc.getRootPath() + bankName + "/" + fileName;
    		if(new File(destFileFullPath).exists()) {
    			// On a name clash, "X" is prefixed repeatedly until the name is free. For example,
    			// a.raw becomes Xa.raw and then XXa.raw.
    			fileName = "X" + fileName;
    			continue;
    		}
    		if(FileUtils.copyFile(fileFullPath, destFileFullPath))
    		    Toast.makeText(this, "Track copied", Toast.LENGTH_SHORT).show();
    		break;
    	}
    }
    
    /**
     * Export the selected track (which should be a RAW file) as WAV or MP3 in the
     * background, then offer to e-mail the exported file.
     * 
     * @param fileFullPath  The full path of the file to export. File must exist as RAW
     *                      PCM data at 16000hz mono/16 bit.
     * @param trackFormat   The format of the track to export as (1 is WAV, else MP3).
     */
    protected void exportTrack(final String fileFullPath, final int trackFormat) {
        if(trackFormat == TrackUtils.TRACK_FORMAT_WAV) {
            m_GATracker.trackPageView(GA_TRACK_EXPORTWAV_SCREEN);
        } else {
            m_GATracker.trackPageView(GA_TRACK_EXPORTMP3_SCREEN);
        }
        final int mp3BitRate = getIntPref("mp3BitRate", 32);
        final int mp3Quality = getIntPref("mp3EncodingQuality", 2);
        final ProgressDialog dialog = ProgressDialog.show(
                this, getResources().getString(R.string.exporttrack_menu),
                "Exporting sound track as " + TrackUtils.trackFormatToString(trackFormat), true);
        final String outFile = TrackUtils.getExportTrackFileName(fileFullPath, trackFormat);
        // This handler is created on the UI thread, so dismissing the dialog and showing the
        // e-mail dialog happen there and not on the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                if(msg.what == 1)
                    EmailTrackDialog.show(BabblerActivity.this, outFile);
                else
                    Toast.makeText(BabblerActivity.this, "Export failed", Toast.LENGTH_LONG).show();
            }
        };
        // Export the file.
        Thread export = new Thread() {
            @Override
            public void run() {
                // The RAW input is 16000 Hz mono, 16-bit, which is 2 bytes per sample. The e-mail
                // dialog is offered only for an export that was written.
                boolean exported;
                if(trackFormat == TrackUtils.TRACK_FORMAT_WAV)
                    exported = WaveFile.tryCopyRawFileToWavFile(
                            new File(fileFullPath), new File(outFile),
                            SoundIn.AUDIO_SAMPLE_FREQ, SoundIn.AUDIO_BYTES_PER_SAMPLE, 1);
                else {
                    MP3Converter.toMP3(fileFullPath, outFile, SoundIn.AUDIO_SAMPLE_FREQ, 1, 0, mp3BitRate, mp3Quality);
                    exported = new File(outFile).length() > 0;
                }
                handler.sendEmptyMessage(exported ? 1 : 0);
            }
        };
        export.start();
    }
    
    /**
     * Go through the tracks (and combine them as instructed) with a worker thread, showing
     * the user we are busy and such.
     * 
     * @param deleteOld            Delete the old files after consolidation.
     * @param maxMsGap             The maximum time gap between tracks that will be tolerated
     *                             by a consolidated track.
     * @param maxByteSize          The maximum size of a consolidated track.
     * @param onlyLatestTwo        If true, this specifies that only the last two recorded
     *                             files are checked for consolidation. If false, then every
     *                             RAW clip is checked. 
     */
    protected void consolidateTracks(
            final boolean deleteOld, final int maxMsGap, final int maxByteSize, final boolean onlyLatestTwo) {
        final ProgressDialog dialog = ProgressDialog.show(this,
                getResources().getString(R.string.consolidatetracks_menu),
                "Consolidating tracks", true);
        // The list is rebuilt on the UI thread once the worker has finished, because views must
        // not be touched from the worker thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                // Recreate the displayed list beginning to end and update the title. A screen
                // left meanwhile has no service; it rebuilds both when it reconnects.
                if(m_Svc == null) return;
                m_TrackView.setAdapter(new TrackListAdapter(BabblerActivity.this, m_Svc));
                updateTitle();
            }
        };
        // Consolidate the tracks, in the bank's folder taken now, since m_Svc is cleared when the
        // screen is left.
        final String path = m_Svc.getPath();
        Thread consolidate = new Thread() {
            @Override
            public void run() {
                TrackUtils.consolidateBankTracks(
                        path, deleteOld, maxMsGap, maxByteSize, onlyLatestTwo);
                handler.sendEmptyMessage(0);
            }
        };
        consolidate.start();
    }

    /*
     * Private Utilities
     */
    
    private TrackListAdapter setBankAndPath(CharSequence bankName) {
    	// The service switches bank before the adapter is built, so the new adapter lists the new
    	// bank's tracks.
    	m_Svc.setBankAndPath(bankName);
    	TrackListAdapter adapter = new TrackListAdapter(this, m_Svc);
    	m_TrackView.setAdapter(adapter);
    	updateTitle();
    	return adapter;
    }
    
    private void updateTitle() {
    	TrackListAdapter adapter = (TrackListAdapter)m_TrackView.getAdapter();
    	int cnt = adapter.getCount();
    	String bankName = m_Svc.getBankName();
    	// The title reads, for example, "<app> - 'Default' 1 track /2.0 KB", with the singular
    	// form used only when the count is 1.
    	setTitle(getResources().getString(R.string.app_short_name) + " - '" +
    			(bankName == null || bankName.length() == 0 ? getResources().getString(R.string.default_bank) :
    				bankName) + "' " + String.valueOf(cnt) +
    			(cnt == 1 ? " track /" : " tracks /") + FileUtils.byteSizeToString(adapter.getTotalSize(), true));
    }
    
    /**
     * Retrieve a value assigned to the named preference, returning this value for valid
     * parses, or else the specified default when the value is missing or cannot be parsed
     * as an integer value. 
     * 
     * @param prefKey       The name String of the preference to retrieve.
     * @param defaultValue  Value to return when the preference is missing or invalid.
     * @return              A valid integer drawn from the preferences, or else the default
     *                      specified by the second parameter. 
     */
    protected int getIntPref(String prefKey, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int value;
        try {
            // A missing preference falls back to the default's string form, and any value that
            // cannot be parsed also returns the default.
            value = Integer.parseInt(prefs.getString(prefKey, String.valueOf(defaultValue)));
        } catch(Exception x) {
            value = defaultValue;
        }
        return value;
    }
}
