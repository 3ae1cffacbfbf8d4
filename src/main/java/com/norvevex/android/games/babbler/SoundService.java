/*
 * Runs as a sticky Android service that owns the audio input (SoundIn) and output (SoundOut)
 * objects and a background thread that watches the input level. That thread starts and stops
 * recordings on sound, and plays stored tracks when things are quiet. onCreate makes a folder on
 * external storage, reads the bank name and audio source from a props file there, builds the
 * per-bank path, then creates SoundIn, SoundOut and the thread; the static instance is set only
 * after all of that. UI calls and the thread both use SoundIn/SoundOut under m_SoundLock, while
 * the activity reference is guarded by m_ActivityLock and finished tracks are posted to the
 * activity's handler. When the activity unbinds, the service either stops itself or stays in the
 * foreground with a notification and partial wake lock while auto modes or active
 * recording/playback remain.
 */
package com.norvevex.android.games.babbler;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

public class SoundService extends Service {
    public static final String LOG_TAG = "Babbler.SoundSvc";
    /**
     * Passed to startSaving when the logic thread starts a recording automatically; manual
     * toggling passes the shorter interval below.
     */
    public static final int AUTO_PRE_RECORDING_INTERVAL_MS = 350;
    public static final int MANUAL_PRE_RECORDING_INTERVAL_MS = 50;
    
    private static final String BABBLER_ROOT_DIR = 
        "/Babbler/";
    private static final String BANK_KEY =
        "BANK";
    private static final String AUDIO_SOURCE_KEY =
        "AUDIO-SOURCE";
    private static final String BABBLER_PROPS_FILE =
        "babbler";
    private static final int SVC_RUNNING_NOTIFICATION_ID =
        1;
    
    /**
     * Set at the end of onCreate and cleared in onDestroy or when bindActivity stops the service,
     * so null means there is no usable service.
     */
    private static SoundService s_Instance = null;
    public static SoundService getInstance() {
        return s_Instance;
    }

    /**
     * Built in onCreate from the external storage directory; the bank folder and the props file
     * name are appended to it directly, which is why the trailing slash matters.
     */
    private String m_RootPath; // IMPORTANT: must end with "/"
    /**
     * Root plus sanitized bank name plus "/"; SoundIn receives it as the save folder and autoplay
     * lists ".raw" files in it.
     */
    private String m_Path; // IMPORTANT: must end with "/"
    private String m_BankName;
    /**
     * Computed once in onCreate, while available space is re-read from StatFs on every call.
     */
    private long m_TotalStorageCapacity;
    
    /**
     * Guards m_Activity between bindActivity and addTrack, which may run on the logic thread.
     */
    private Object m_ActivityLock = new Object();
    private BabblerActivity m_Activity;
    private int m_AudioSource = MediaRecorder.AudioSource.MIC;
    private SoundIn m_SoundIn;
    private SoundOut m_SoundOut;
    /**
     * Serialises every use of m_SoundIn and m_SoundOut between the UI-facing methods and the logic
     * thread, including replacing m_SoundIn.
     */
    private Object m_SoundLock = new Object();
    private boolean m_AutoRecord;
    private boolean m_AutoPlay;
    private boolean m_Insanity; // simple insanity
    private LogicThread m_LogicThread;
    private PowerManager.WakeLock m_WakeLock;
    /**
     * Adaptive noise floor on the detector's 0–100 scale, written by the logic thread: it drops at
     * once to quieter readings and creeps up by one, capped at MAX_NOISE_LEVEL.
     */
    private int m_NoiseLevel;
    
    public boolean getAutoRecord() {
        return m_AutoRecord;
    }
    /**
     * setLock(false) holds the wake lock while any auto mode or active recording or playback
     * remains, and releases it otherwise.
     */
    public void setAutoRecord(boolean value) {
        m_AutoRecord = value;
        setLock(false);
    }
    public boolean getAutoPlay() {
        return m_AutoPlay;
    }
    public void setAutoPlay(boolean value) {
        m_AutoPlay = value;
        setLock(false);
    }
    
    public boolean getInsanity() {
        return m_Insanity;
    }
    /**
     * Forwarded to SoundOut at once when it exists.
     */
    public void setInsanity(boolean value) {
        m_Insanity = value;
        if (m_SoundOut != null)
            m_SoundOut.setSimpleInsanity(value);
    }

    public String getRootPath() {
        return m_RootPath;
    }
    public String getPath() {
        return m_Path;
    }
    public String getBankName() {
        return m_BankName;
    }
    
    public long getTotalStorageCapacity() {
        return m_TotalStorageCapacity;
    }
    /**
     * The block size is cast to long before multiplying so large volumes don't overflow int, e.g.
     * 2,000,000 free blocks × 4096 bytes = 8,192,000,000, beyond int range.
     */
    public long getAvailableStorageCapacity() {
        StatFs stat = new StatFs(m_RootPath);
        return stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }
    
    
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        
        Log.i(LOG_TAG, "OnCreate()");

        PowerManager mgr = 
            (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is only taken and
        // dropped through setLock.
        m_WakeLock = mgr.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        
        // Create babbler directory or validate it (external SDCARD may have been un-mounted)
        String root = Environment.getExternalStorageDirectory().
            getAbsolutePath();
        m_RootPath = root + BABBLER_ROOT_DIR;
        File f = new File(m_RootPath);
        // mkdir creates only the last path component.
        if (!f.exists())
            f.mkdir();

        StatFs stat = new StatFs(m_RootPath);
        // Same long cast as getAvailableStorageCapacity to avoid int overflow.
        m_TotalStorageCapacity = stat.getBlockCount() * (long)stat.getBlockSize();
        
        TrackProps.Data props = getAppProps();
        
        // With no bank stored this is null; setBankAndPath turns it into "", so m_Path becomes the
        // root followed by "/".
        m_BankName = (String)props.get(BANK_KEY);
        Object asrc = props.get(AUDIO_SOURCE_KEY);
        // A missing key falls back to the microphone; otherwise the stored value is the Integer
        // written by setAudioSource.
        if (asrc == null)
            m_AudioSource = MediaRecorder.AudioSource.MIC;
        else
            m_AudioSource = (Integer)asrc;
        // false: the bank name just read is not written back to the props file.
        setBankAndPath(m_BankName, false);
        
        // Get hardware AGC setting.
        SharedPreferences prefs = 
            PreferenceManager.getDefaultSharedPreferences(this);
        boolean hardAGC = prefs.getBoolean("inUseHardwareAGC", true);
        
        // Built after setBankAndPath so it gets the bank folder; the hardware AGC flag is fixed at
        // construction, which is why the logic thread rebuilds SoundIn when that preference
        // changes.
        m_SoundIn = new SoundIn(m_Path, m_AudioSource, hardAGC);
        m_SoundOut = new SoundOut();
        
        m_LogicThread = new LogicThread();
        // Started only after SoundIn and SoundOut exist, because run uses both without null
        // checks.
        m_LogicThread.begin();
        s_Instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Log.i(LOG_TAG, "OnDestroy()");

        // The finally block clears the static handle even if releasing something throws.
        try {
            if (m_WakeLock.isHeld())
                m_WakeLock.release();
            if (m_LogicThread != null)
            {
                // end() joins the thread before SoundIn and SoundOut are released, so the loop
                // cannot touch them after release.
                m_LogicThread.end();
                m_LogicThread = null;
            }
            if (m_SoundIn != null) {
                m_SoundIn.release();
                m_SoundIn = null;
            }
            if (m_SoundOut != null) {
                m_SoundOut.release();
                m_SoundOut = null;
            }
        } finally {
            s_Instance = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after killing it; the intent itself is
        // not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null; // no communication via IPC framework
    }
    
    /**
     * A null activity means the UI is going away; returns false only when the service stopped
     * itself because nothing was active, after which getInstance returns null.
     */
    public boolean bindActivity(BabblerActivity activity) {
        boolean ret = true;
        synchronized (m_ActivityLock) {
            m_Activity = activity;
            if (activity == null)
            {
                if (!anythingToDo())
                {
                    // anythingToDo is false here, so needForeground(false) also releases the wake
                    // lock through setLock(false).
                    needForeground(false);
                    stopSelf(); // shutdown service unless todo
                    s_Instance = null;
                    ret = false;
                }
                else
                    needForeground(true);
            }
            else
                needForeground(false);
        }
        return ret;
    }
    
    
    public void playTrack(String name) {
        if (m_SoundOut != null) {
            synchronized (m_SoundLock) {
               m_SoundOut.startPlaying(name);
            }
        }
    }
    public void playSeek(float seekTo) {
        if (m_SoundOut != null) {
            synchronized (m_SoundLock) {
               m_SoundOut.seekTo(seekTo);
            }
        }
    }
    /**
     * Checking and switching happen under one lock, so the logic thread cannot start or stop
     * playback in between.
     */
    public void togglePlaying() {
        if (m_SoundOut != null) {
            synchronized (m_SoundLock) {
                if (m_SoundOut.isPlaying())
                    stopPlaying();
                else
                    m_SoundOut.resumePlaying();
            }
        }
    }
    public void stopPlaying() {
        if (m_SoundOut != null) {
            synchronized (m_SoundLock) {
               m_SoundOut.stopPlaying();
            }
        }
    }
    
    public void toggleRecording() {
        if (m_SoundIn != null) {
            synchronized (m_SoundLock) {
                // Manual starts use the short 50 ms pre-recording interval.
                if (m_SoundIn.isSaving())
                    stopRecording();
                else
                    m_SoundIn.startSaving(MANUAL_PRE_RECORDING_INTERVAL_MS);
            }
        }
    }
    /**
     * stopSaving returns the finished file name, possibly null; addTrack ignores null.
     */
    public void stopRecording() {
        if (m_SoundIn != null) {
            synchronized (m_SoundLock) {
                String trackFile = m_SoundIn.stopSaving();
                addTrack(trackFile);
            }
        }
    }
    
    /**
     * A save start time of 0 means nothing is being saved, giving 0; e.g. start at 10,000 ms
     * elapsed and now 12,500 ms gives 2,500.
     */
    public long getRecordingTimeMs() {
        long ret = 0;
        if (m_SoundIn != null) {
            long start = m_SoundIn.getSaveStartTime();
            if (start != 0)
                ret = SystemClock.elapsedRealtime() - start;
        }
        return ret;
    }
    
    public String getCurrentlyRecordingTrackFileName() {
        String fileName = null;
        if (m_SoundIn != null) {
            synchronized (m_SoundLock) {
                if (m_SoundIn.getSaveStartTime() != 0)
                    fileName = m_SoundIn.getTrackFileName();
            }
        }
        return fileName;
    }
    public long getSavedByteCount() {
        return (m_SoundIn == null) ? 0 : m_SoundIn.getSavedByteCount();
    }
    
    public int getPlaybackHeadPosition() {
        return (m_SoundOut == null) ? 0 : m_SoundOut.getHeadPosition();
    }
    public int getPlaybackTotalSize() {
        return (m_SoundOut == null) ? 0 : m_SoundOut.getTotalSize();
    }
    public String getPlaybackTrackName() {
        return (m_SoundOut == null) ? null : 
            TrackProps.getTrackName(m_SoundOut.getFileName());
    }

    /**
     * Called before a track file is deleted: if that exact file is loaded for playback, SoundOut
     * stops and drops it, and any other file is left alone.
     */
    public void deletingTrackFile(String fileName) {
        if (m_SoundOut != null) {
            synchronized (m_SoundLock) {
                String fn = m_SoundOut.getFileName();
                if (fn != null && fn.equals(fileName))
                    m_SoundOut.stopPlayingAndForgetTrack();
            }
        }
    }
    
    public double getGaugeLevel() {
        return (m_SoundIn != null) ? m_SoundIn.getGaugeLevel() : 0.0;
    }
    public double getAGCLevel() {
        return (m_SoundIn != null) ? m_SoundIn.getAGCLevel() : 0.0;
    }
    public int getNoiseLevel() {
        return m_NoiseLevel;
    }
    
    public int getAudioSource() {
        return m_AudioSource;
    }
    /**
     * Switching source stops any recording (handing its file to the activity) and releases the old
     * SoundIn before building a new one; the choice is saved to the props file so onCreate
     * restores it.
     */
    @SuppressWarnings("deprecation")
    public void setAudioSource(int audioSource) {
        if (m_SoundIn != null) {
            synchronized (m_SoundLock) {
                stopRecording();
                m_SoundIn.release();
                
                m_AudioSource = audioSource;
                
                // Get hardware AGC setting.
                SharedPreferences prefs = 
                    PreferenceManager.getDefaultSharedPreferences(this);
                boolean hardAGC = 
                    prefs.getBoolean("inUseHardwareAGC", true);
                
                m_SoundIn = new SoundIn(m_Path, m_AudioSource, hardAGC);
                
                // keep audio source in the app props
                TrackProps.Data props = getAppProps();
                props.put(AUDIO_SOURCE_KEY, m_AudioSource);
                putAppProps(props);
          }
        }
    }
    
    /**
     * Unlike the private overload's use in onCreate, this variant also saves the raw bank name to
     * the props file.
     */
    protected void setBankAndPath(CharSequence bankName) {
        setBankAndPath(bankName, true);
    }
    
    protected TrackProps.Data getAppProps() {
        String propsFile = m_RootPath + BABBLER_PROPS_FILE;
        return TrackProps.getProps(propsFile);
    }
    protected void putAppProps(TrackProps.Data propData) {
        String propsFile = m_RootPath + BABBLER_PROPS_FILE;
        TrackProps.putProps(propsFile, propData);
    }
    
    /**
     * Example: "My Bank-2" becomes "My_Bank_2" since space and hyphen are not Java identifier
     * parts; the props file keeps the raw name while m_BankName holds the sanitized one.
     */
    private void setBankAndPath(CharSequence bankName, boolean saveProps) {
        if (bankName == null)
            bankName = "";
        if (saveProps) {
            TrackProps.Data props = getAppProps();
            props.put(BANK_KEY, bankName);
            putAppProps(props);
        }
        
        // replace characters that are not safe in a directory name
        StringBuilder name = new StringBuilder(bankName);
        for (int i = 0; i < name.length(); ++i)
            if (!Character.isJavaIdentifierPart(name.charAt(i)))
                name.setCharAt(i, '_');
        m_BankName = name.toString();

        m_Path = m_RootPath + m_BankName + "/";
        File f = new File(m_Path);
        if (!f.exists())
            f.mkdir();
        // During onCreate SoundIn is still null and gets the path through its constructor instead.
        if (m_SoundIn != null)
            m_SoundIn.setSavePath(m_Path);
    }
    
    /**
     * Decides both whether the wake lock is held and whether the service survives the activity
     * unbinding.
     */
    private boolean anythingToDo() {
        return m_AutoRecord || m_AutoPlay ||
            (m_SoundIn != null && m_SoundIn.isSaving()) ||
            (m_SoundOut != null && m_SoundOut.isPlaying());
    }
    
    /**
     * force lets needForeground(true) hold the lock regardless of the current activity flags.
     */
    private void setLock(boolean force) {
        if (force || anythingToDo())
        {
            if (!m_WakeLock.isHeld())
                m_WakeLock.acquire();
        }
        else
        {
            if (m_WakeLock.isHeld())
                m_WakeLock.release();
        }
    }
    
    /**
     * Text examples: auto record and auto play give "Babbler is auto recording and playing", and
     * manual playback alone gives "Babbler is playing".
     */
    private void needForeground(boolean foreground) {
        setLock(foreground);
        if (foreground) {
            String txt = "Babbler is ";
            boolean rec = false, play = false;

            if (m_AutoRecord || m_AutoPlay) {
                txt += "auto ";
                if (m_AutoRecord)
                    txt += "recording";
                if (m_AutoPlay) {
                    if (m_AutoRecord)
                        txt += " and ";
                    txt += "playing";
                }
            }
            else {
                rec = m_SoundIn != null && m_SoundIn.isSaving();
                play = m_SoundOut != null && m_SoundOut.isPlaying();
                if (rec)
                    txt += "recording";
                if (play) {
                    if (rec)
                        txt += " and ";
                    txt += "playing";
                }
            }

            int icon = R.drawable.icon;
            CharSequence tickerText = txt;
            long when = System.currentTimeMillis();
            Context context = getApplicationContext();
            CharSequence contentTitle = "Babbler is working";
            CharSequence contentText = txt;
            Intent notificationIntent = new Intent(this, BabblerActivity.class);
            // Tapping the notification opens BabblerActivity.
            PendingIntent contentIntent = 
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
    
            Notification notification = 
                new Notification(icon, tickerText, when);
            notification.setLatestEventInfo
                (context, contentTitle, contentText, contentIntent);
            // Keeps the notification from being cleared while the service runs in the foreground.
            notification.flags |= 
                Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
            
            startForeground(SVC_RUNNING_NOTIFICATION_ID, notification);
        }
        else
            stopForeground(true);
    }
    
    /**
     * Called from UI-facing methods and from the logic thread; posting to the activity's handler
     * makes the list update run on the UI thread.
     */
    private void addTrack(final String fileName) {
        if (fileName != null) {
            synchronized (m_ActivityLock) {
                if (m_Activity != null) {
                    // hand over to the UI thread
                    m_Activity.getServiceCallHandler().post(new Runnable() {
                        public void run() {
                            // The activity may have been unbound before this runs.
                            if (m_Activity != null)
                                m_Activity.addTrack(fileName);
                        }
                    });
                 }
            }
        }
    }
    

    /**
     * Polling loop that sleeps 25 ms per pass, tracks the noise floor and drives auto recording
     * and auto play.
     */
    class LogicThread extends Thread {
        
        /**
         * volatile so the write in end() is seen by run, which leaves the loop after its current
         * pass.
         */
        private volatile int m_State = STOPPED;
        public static final int STOPPED = 0;
        public static final int RUNNING = 1;
        public static final int FAILED = 2;

        private static final int THREAD_SLEEP = 25;
        private static final int MIN_REC_START_CHANGE = 1;
        private static final int MAX_REC_START_CHANGE = 99;
        private static final int DEFAULT_REC_START_CHANGE = 20;
        /**
         * Evaluates to 15, the ceiling for the noise floor on the 0–100 detector scale.
         */
        private static final int MAX_NOISE_LEVEL = 100 * 15 / 100;
        /**
         * The floor rises by one every fourth pass, roughly every 100 ms given the 25 ms sleep.
         */
        private static final int NOISE_LEVEL_INCREASE_FREQUENCY = 4;
        private static final int MAX_KEEP_AUTO_REC_INTERVAL_MS = 10000;


        
        public LogicThread() { 
            setName("SoundService Logic Thread");
        }
        
        public void begin() {
            if (m_State == STOPPED) {
                Log.i(SoundService.LOG_TAG, "begin() LogicThread is starting");
                // RUNNING is set before start so the loop condition holds on its first check.
                m_State = RUNNING;
                super.start();
                Log.i(SoundService.LOG_TAG, "begin() LogicThread has started");
            }
        }

        /**
         * Retries join on interrupt, so the caller blocks until the last pass finishes.
         */
        public void end() {
            if (m_State == RUNNING) {
                Log.i(SoundService.LOG_TAG, "end() LogicThread is stopping");
                m_State = STOPPED;
                while (true)
                {
                    try {
                        join();
                        break;
                    } catch (InterruptedException e) {
                        // keep trying...
                    }
                }
                Log.i(SoundService.LOG_TAG, "end() LogicThread has stopped");
            }
        }

        public void run() {
            try {
                // idleRunCount counts consecutive quiet passes with no saving; recCutTime marks
                // when quiet began during an auto recording, 0 meaning none.
                int idleRunCount = 0;
                int spinCount = 0;
                int recStartNoiseLevel = 0;
                int keepAutoRecMs = 1000;
                long recCutTime = 0;
                int recStartChange = DEFAULT_REC_START_CHANGE;
                while (m_State == RUNNING) {
                    int detector;
                    synchronized (m_SoundLock) {
                        // check for preference changes
                        if (!m_SoundIn.isSaving() &&
                            ((spinCount * THREAD_SLEEP) % 2000 ) == 0) {
                            SharedPreferences prefs = 
                                PreferenceManager.getDefaultSharedPreferences(
                                    SoundService.this);
                            boolean softAGC = 
                                prefs.getBoolean("inUseSoftwareAGC", true);
                            m_SoundIn.setUseSoftwareAGC(softAGC);
                            // The fixed scale applies only with software AGC off; an unparsable
                            // value leaves 5000.
                            if (!softAGC) {
                                double ampl = 5000;
                                try {
                                    ampl = Double.parseDouble(
                                        prefs.getString("inMaxVolumeSample", 
                                            "5000"));
                                } catch (Exception e) {
                                    // ignore
                                }
                                m_SoundIn.setScaleMaxAmplitude(ampl);
                            }
                            boolean hardAGC =
                                prefs.getBoolean("inUseHardwareAGC", true);
                            // Rebuilt inside m_SoundLock, so UI calls never see a released
                            // SoundIn.
                            if (m_SoundIn.getUseHardwareAGC() != hardAGC) {
                                // user changed AGC preference, so SoundIn must be recreated
                                m_SoundIn.release();
                                m_SoundIn = new SoundIn(m_Path, m_AudioSource, hardAGC);                    
                            }
                            try {
                                // The preference is in seconds: "1" gives 1000 ms, "30" gives
                                // 30000, capped to 10000; a parse failure keeps the previous
                                // value.
                                keepAutoRecMs = 1000 *
                                    Integer.parseInt(prefs.getString(
                                        "recKeepAutoRecordingInterval", "1"));
                                if (keepAutoRecMs > MAX_KEEP_AUTO_REC_INTERVAL_MS)
                                    keepAutoRecMs = MAX_KEEP_AUTO_REC_INTERVAL_MS;
                            } catch (Exception e) {
                                // ignore
                            }
                            try {
                                recStartChange = 
                                    Integer.parseInt(prefs.getString(
                                        "recAutoStartChange", "20"));
                                // Clamped to 1..99; a parse failure keeps the previous value.
                                if (recStartChange < MIN_REC_START_CHANGE)
                                    recStartChange = MIN_REC_START_CHANGE;
                                else if (recStartChange > MAX_REC_START_CHANGE)
                                    recStartChange = MAX_REC_START_CHANGE;
                            } catch (Exception e) {
                                // ignore
                            }
                        }

                        // Scaled by 100 and truncated, e.g. a level of 0.237 gives 23.
                        detector = (int)(100.0 * m_SoundIn.getDetectorLevel());
                        // Any reading above the stop threshold during an auto recording resets the
                        // quiet timer, so only unbroken quiet ends it.
                        if (m_AutoRecord && detector > recStartNoiseLevel && 
                            m_SoundIn.isSaving())
                            recCutTime = 0;
                        // Starts when the detector exceeds the floor by more than recStartChange:
                        // with floor 5 and change 20, 26 starts and 25 does not; the stop
                        // threshold becomes 6.
                        if (m_AutoRecord && (detector - m_NoiseLevel) > recStartChange && !m_SoundIn.isSaving() && !m_SoundOut.isPlaying())
                        {
                            recStartNoiseLevel = m_NoiseLevel + 1;
                            m_SoundIn.startSaving(AUTO_PRE_RECORDING_INTERVAL_MS);
                        }
                        else if (m_AutoRecord && detector < recStartNoiseLevel && m_SoundIn.isSaving())
                        {
                            if (recCutTime == 0)
                                recCutTime = SystemClock.elapsedRealtime();
                            if ((SystemClock.elapsedRealtime() - recCutTime) > keepAutoRecMs)
                            {
                                String trackFile = m_SoundIn.stopSaving();
                                TrackProps.setProp(trackFile, "TYPE", "AUTORECORDED");
                                addTrack(trackFile);
                            }
                        }
                        else if (m_AutoPlay && detector <= m_NoiseLevel && idleRunCount > 40 && !m_SoundIn.isSaving() && !m_SoundOut.isPlaying())
                        {
                            String[] files = new File(m_Path).list(
                                new FilenameFilter() {
                                    public boolean accept(File dir, String filename) {
                                        return filename.endsWith(".raw");
                                    }
                                });
                            if (files != null && files.length > 0) // choose a random file to play
                            {
                                // Multiplying two random values skews the pick toward low indexes,
                                // and 1.2 lets the top index be reached; e.g. 10 files with 0.9
                                // and 0.95 give 10.26, truncated to 10 and clamped to 9.
                                int idx = (int)(1.2 * files.length * Math.random() * Math.random());
                                if (idx >= files.length)
                                    idx = files.length - 1;
                                m_SoundOut.startPlaying(m_Path + "/" + files[idx]);
                            }
                        }
                        // Any loud reading or active saving restarts the idle count.
                        if (detector <= m_NoiseLevel && !m_SoundIn.isSaving())
                            ++idleRunCount;
                        else
                            idleRunCount = 0;
                    }
                    // Done outside the lock; the floor follows quieter readings at once but rises
                    // only slowly toward louder ones.
                    if (detector < m_NoiseLevel)
                        m_NoiseLevel = detector;
                    else if ((spinCount % NOISE_LEVEL_INCREASE_FREQUENCY) == 0 && m_NoiseLevel < MAX_NOISE_LEVEL)
                        ++m_NoiseLevel;
                    Thread.sleep(THREAD_SLEEP);
                    ++spinCount;
                }
            } catch (Throwable error) {
                // Any throwable ends the loop and is logged.
                Log.e(LOG_TAG, "thread.run() leaked exception: " + error.getMessage(), error);
                error.printStackTrace();
            }
        }
    }
}
