/*
 * Holds process-wide player settings as static fields, filled in three ways: the static
 * initializer loads native libraries and asks native code for the profile and feature flags,
 * loadSettings() reads user preferences through native preference calls and applies
 * device-specific defaults, and other code sets the remaining fields directly. saveSettings()
 * writes the preference fields back under the same keys, storing booleans as 1 or 0. File helpers
 * resolve names under external storage in a folder named after the package, and device detection
 * compares build fields with the Hardware line of /proc/cpuinfo. Field initializers run before the
 * static block, so its native results override the defaults written beside the fields.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

public class MagnezioConfig {

    public static native int JNIgetProfile();

    public static native int JNIsetProfile(int newProfile);
    
    public static native boolean JNIhasNEON();

    public static native void JNIset_nasne_ipv4(String str);
    public static native boolean JNIisDTCPIPEnabled();
	  public static native boolean JNIbmlInstalled();
    public static native boolean JNIisHybridcastEnabled();
    public static native boolean JNIUSEonVideoFrame();
    public static native boolean JNIisTvnbEnabled();

    public static native int NDKpreferenceGetInt(String key, int defaultValue);
    public static native String NDKpreferenceGetString(String key, String defaultValue);
    public static native void NDKpreferenceSetInt(String key, int value);
    public static native void NDKpreferenceSetString(String key, String value);
    
    public static final int PROFILE_112 = 112;
    public static final int PROFILE_101 = 101;
    public static final int PROFILE_102 = 102;
    public static final int PROFILE_202 = 202;

    public static int dualMonoType;
    public static boolean enableCaption;
    public static boolean forceOneseg = false;

    public static boolean initialized = false;
    public static boolean openSlDisabled = false;
    public static boolean accelerationEnabled = true;
    public static boolean useVideoFrameCallback = false;
    public static boolean legacyRender = false;
    public static boolean enableHtmlOverlay;
    public static int profile = PROFILE_101;
    public static int profileLevel = 0;
    public static boolean multiViewAllowed = true;
    public static boolean compatMode = false;
    public static boolean softwareMixing = false;
    public static boolean tvnbEnabled = true;
    public static boolean hybridcastAllowed = true;
    public static boolean hybridcastEnabled = false;
    public static boolean bmlRequired = true;
    public static boolean bmlInstalled;
    public static native boolean JNImxFileTrickplay();
    public static boolean  enableSecondScreen = true;

    /**
     * Sony SO-02E / SO-01F only: checks for the given layout width or height
     */
    public static boolean isIgnoredLayoutSize(int width, int height) {
        // Applies only on the two matched devices; width 0x702 or height 0x6F0 each suffice.
        return ( isSonySO02E() || isSonySO01F() ) &&
            (width == 0x702 || height == 0x6F0);
    }

    private static boolean nativeLoaded = false;



    /**
     * Marks initialization done whatever the outcome; a failure disables OpenSL, and a later
     * success never enables it again.
     */
    public static void markInitialized(boolean success) {
        initialized = true;
        if( !success )
            openSlDisabled = true;
    }

    /**
     * Example: relativePath "a.xml" gives <external root>/<package name>/a.xml, the folder that
     * readTextFile and XmlUtils use for relative names.
     */
    public static String getExternalStoragePath(Context context, String relativePath) {
        String path = Environment.getExternalStorageDirectory().getPath();
        // With a null relativePath, returns the storage root itself, without the package folder.
        return (path != null  && relativePath != null) ? path + "/" + context.getPackageName() + "/" + relativePath : path;
    }

    /**
     * The root comes from the SECONDARY_STORAGE environment variable and is null when that is
     * unset, whatever relativePath is.
     */
    public static String getSecondaryStoragePath(Context context, String relativePath){
        String path = System.getenv("SECONDARY_STORAGE");
        return (path != null && relativePath != null) ? path + "/" + context.getPackageName() + "/" + relativePath : path;
    }

    /**
     * The root is the text of the "storage" file as readTextFile returns it, used as it stands;
     * the result is null when that file cannot be read.
     */
    public static String getStoragePath(Activity activity, String relativePath){
        String path = readTextFile(activity, "storage");
        return (path != null && relativePath != null) ? path + "/" + activity.getPackageName() + "/" + relativePath: path;
    }

    /**
     * Reads the whole file <external root>/<package name>/fileName, decoding 1024-byte blocks with
     * the default charset, and logs the content; any failure, such as a missing file, gives null,
     * which loadSettings treats as the file being absent.
     */
    public static String readTextFile(Context context, String fileName) {
        String textFile = null;
        String path = getExternalStoragePath(context, fileName);
        try {
            StringBuffer s = new StringBuffer("");
            FileInputStream fi = new FileInputStream(new File(path));
            byte[] buf = new byte[1024];
            int len;

            while ((len = fi.read(buf)) != -1) {
               s.append(new String(buf, 0, len));
            }
            fi.close();
            textFile = new String(s);

            Log.i("Magnezio", "loadText(" + fileName + "): " + s);
        }
        catch (Exception ignoreException) {
        }

        return textFile;
    }

    /**
     * Keys match those read in loadSettings; booleans are stored as 1 or 0 and dataBroadcastMode
     * as it stands.
     */
    public static void saveSettings() {
        NDKpreferenceSetInt("DualMonoType", dualMonoType);
        NDKpreferenceSetInt("EnableCaption", enableCaption ? 1 : 0);
        NDKpreferenceSetInt("ForceOneseg", forceOneseg ? 1 : 0);
        NDKpreferenceSetInt("Acceleration", accelerationEnabled ? 1 : 0);
        NDKpreferenceSetInt("DataBroadcasting", dataBroadcastMode);
        NDKpreferenceSetInt("EnableHtmlOverlay", enableHtmlOverlay ? 1 : 0);
    }
    

    public static int dataBroadcastMode = 1;

    /**
     * Modes 1 and 2 count as enabled; any other value, including the 0 that loadSettings forces
     * when bmlInstalled is false, does not.
     */
    public static boolean isDataBroadcastingEnabled() {
        return dataBroadcastMode==1 || dataBroadcastMode==2;
    }

    public static void loadSettings(Activity activity) {
        dualMonoType = NDKpreferenceGetInt("DualMonoType", 1);    
        enableCaption = NDKpreferenceGetInt("EnableCaption", 1) != 0;
        forceOneseg = NDKpreferenceGetInt("ForceOneseg", 0) != 0;

        // A readable "nocheck" file skips the device checks: the default below is then 1.
        boolean nocheck = readTextFile(activity, "nocheck") != null; // if "nocheck" file exists, this function is enabled
        // Starts true and each device check can only clear it; every check compares build fields
        // first, so /proc/cpuinfo is read only on a device whose build fields match.
        boolean acceleration = true;
        acceleration &= !(Build.MANUFACTURER.equals("samsung") && (Build.DEVICE.equals("SC-04E") || Build.DEVICE.equals("ja3g")) && (cpuHardwareMatches("SAMSUNG JF") || cpuHardwareMatches("UNIVERSAL5410")));
        acceleration &= !isSonySO02E();
        acceleration &= !isSonySO01F();
        acceleration &= !isAmazonThor();
        acceleration &= !isAmazonApollo();
        acceleration &= !(Build.MANUFACTURER.equals("LGE") && cpuHardwareMatches("Qualcomm MSM 8974 HAMMERHEAD (Flattened Device Tree)"));
        acceleration &= !isNexus7();
        acceleration &= !isLenovoB6000();
        // The device checks only set the default; a saved "Acceleration" preference takes
        // precedence.
        accelerationEnabled = NDKpreferenceGetInt("Acceleration", (acceleration || nocheck) ? 1 : 0) != 0;
        // Applied after the preference is read, so on this device neither a saved value nor the
        // nocheck file can turn acceleration on.
        if(isNexus7()){
            accelerationEnabled = false;
        }

        MelnezaNativePlayer.NDKforSocionext();

        // A saved mode is replaced by 0 when bmlInstalled is false.
        dataBroadcastMode = NDKpreferenceGetInt("DataBroadcasting", 1);
        if( !bmlInstalled )
            dataBroadcastMode = 0;

        enableHtmlOverlay = NDKpreferenceGetInt("EnableHtmlOverlay", 0) != 0;
    }

    public static boolean isProfile101() {
        return profile == PROFILE_101;
    }

    /**
     * Only profile and the native value change; profileLevel keeps what the static initializer
     * derived.
     */
    public static void setProfile102() {
        profile = PROFILE_102;
        JNIsetProfile(PROFILE_102);
    }

    /**
     * Each device check needs the manufacturer and device name to match exactly and the cpuinfo
     * hardware string to match as a line suffix.
     */
    public static boolean isLenovoB6000() {
        return Build.MANUFACTURER.equals("LENOVO") && Build.DEVICE.equals("B6000") && cpuHardwareMatches("MT8389");
    }

    public static boolean isSonySO01F() {
        return Build.MANUFACTURER.equals("Sony") && Build.DEVICE.equals("SO-01F") && cpuHardwareMatches("Qualcomm MSM 8974 (Flattened Device Tree)");
    }

    private static boolean isSonySO02E() {
        return Build.MANUFACTURER.equals("Sony") && Build.DEVICE.equals("SO-02E") && cpuHardwareMatches("Sony Mobile fusion3");
    }

    public static boolean isNexus7() {
        return Build.MANUFACTURER.equals("asus") && Build.DEVICE.equals("flo") && Build.MODEL.equals("Nexus 7") && cpuHardwareMatches("QCT APQ8064 FLO");
    }

    public static boolean isAmazonThor() {
        return Build.MANUFACTURER.equals("Amazon") && Build.DEVICE.equals("thor") && cpuHardwareMatches("Qualcomm MSM 8974 (Flattened Device Tree)");
    }

    public static boolean isAmazonApollo() {
        return Build.MANUFACTURER.equals("Amazon") && Build.DEVICE.equals("apollo") && cpuHardwareMatches("Qualcomm MSM 8974 (Flattened Device Tree)");
    }

    /**
     * restrictedMode blocks both playback and recording, while noBroadcastB and noBroadcastC each
     * block only one of them.
     */
    public static boolean isPlaybackAllowed() {
        return !MagnezioConfig.restrictedMode && !MagnezioConfig.noBroadcastB;
    }

    public static boolean isRecordingAllowed() {
        return !MagnezioConfig.restrictedMode && !MagnezioConfig.noBroadcastC;
    }

    /**
     * Scans /proc/cpuinfo line by line and stops at the first match; the reader is closed on every
     * path. Example: a line "Hardware : ABC" matches both "ABC" and "BC".
     */
    private static boolean cpuHardwareMatches(String hardware) {
        boolean match = false;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String s;
            while ((s = br.readLine()) != null) {

                // Matches a line starting with "Hardware" whose value ends with hardware; unreadable
                // /proc/cpuinfo means no match.
                if (s.startsWith("Hardware") && s.endsWith(hardware)) {
                    match = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (br != null) try { br.close(); } catch (Exception ignored) {}
        }
        return match;
    }

  public static boolean audioDebugA = false;
  public static boolean debugLogEnabled = false;
  /**
   * Both copy audioDebugA once at class initialization; changing audioDebugA later does not change
   * them.
   */
  public static boolean shortBufferMode = audioDebugA;
  public static boolean ndkLogEnabled = audioDebugA;
  public static boolean restrictedMode = false;
  
  public static boolean noAudioDump = false;
  public static boolean noBroadcastB;
  public static boolean noBroadcastC;
  public static boolean noTrickplay;
  public static boolean noSeek;
  public static boolean cpuStatsEnabled;

  /** ストリーム・スキップさせるケース */
  public static boolean skipAudio;
  
  /**
   * Read by the AudioRenderer constructor: the buffer size is multiplied by 16 without block
   * rounding, and the buffer count by 4.
   */
  public static boolean largeBuffers;
  
  static {
     
    // Below API level 9 OpenSL is always disabled.
    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
      openSlDisabled = true;
    }

    // For this manufacturer at HONEYCOMB_MR1 or later, OpenSL stays enabled only if both libraries
    // load; a failure on either leaves it disabled.
    if (Build.MANUFACTURER.equals("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      openSlDisabled = true;
      boolean load = false;
      try {
        System.loadLibrary("wilhelm");
        load = true;
        System.loadLibrary("OpenSLES");
      } catch (UnsatisfiedLinkError ignored) {
        load = false;
      }
      openSlDisabled = !load;
    }
    if (!nativeLoaded) {

      nativeLoaded = true;

      // Loaded outside the try, so a failure here escapes the static initializer and the class
      // cannot be initialized; load failures of the four libraries below are ignored.
      System.loadLibrary("mgone_boot");
        
      try {
        /*
         * ffmpeg + mgone
         */
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("mgone");
      }
      catch (UnsatisfiedLinkError ignoreException ) {
      }
       
      // profile is overwritten with the native value: 102 gives level 2, 112 and 202 give level 1,
      // and any other value, such as 101, leaves profileLevel at 0.
      switch(profile = JNIgetProfile()) {
      case PROFILE_102:
        profileLevel = 2;
        break;
      case PROFILE_112:
      case PROFILE_202:
        profileLevel = 1;
        break;
      }

      tvnbEnabled = JNIisTvnbEnabled();

      bmlInstalled = JNIbmlInstalled();
      // Without BML, hybridcast and multi-view are turned off and the native hybridcast flag is
      // never queried.
      if( !bmlInstalled ) {
        hybridcastAllowed = false;
        hybridcastEnabled = false;
        multiViewAllowed = false;
      }
      else {
          hybridcastEnabled = JNIisHybridcastEnabled();
      }

      // The native side decides the render mode; here it is only logged.
      useVideoFrameCallback = JNIUSEonVideoFrame();
      if (useVideoFrameCallback) {
        Logger.info("RenderMode: RENDERMODE_WHEN_DIRTY (uses onVideoFrame)");
      }
      else {
        Logger.info("RenderMode: RENDERMODE_CONTINUOUSLY");
      }      
    }
  }
}
