/*
 * Stand-in for the native engine's settings side (libmgone_boot is not here): the preference
 * store and the engine build's capability flags, answering MagnezioConfig's native methods under
 * Robolectric. The flags are the ordinary phone build; only a test's own call changes them, by
 * setting the public field before the program reads it (reset to these defaults between tests):
 *   tvnb               JNIisTvnbEnabled        true   tuner (TVNB) on
 *   bml                JNIbmlInstalled         true   BML installed
 *   hybridcast         JNIisHybridcastEnabled  false
 *   dtcpip             JNIisDTCPIPEnabled      false
 *   neon               JNIhasNEON              true   NEON present
 *   videoFrameCallback JNIUSEonVideoFrame      false
 *   fileTrickplay      JNImxFileTrickplay      false
 *   profile            JNIgetProfile           101    (JNIsetProfile changes it)
 * NDKforSocionext (Socionext off) is ShadowMelnezaNativePlayer.socionext.
 * MagnezioConfig's static initializer reads JNIgetProfile, JNIisTvnbEnabled, JNIbmlInstalled,
 * JNIisHybridcastEnabled and JNIUSEonVideoFrame once per class load, into profile/profileLevel,
 * tvnbEnabled, bmlInstalled (and hybridcastAllowed, hybridcastEnabled, multiViewAllowed) and
 * useVideoFrameCallback; a test that needs another value there sets those MagnezioConfig fields
 * itself and restores them. Every other call reads the field when it is made (e.g. JNIhasNEON in
 * each onCreate, JNIisTvnbEnabled in MagnezioActivity and the player, JNIisDTCPIPEnabled when the
 * menu is built).
 */
package com.melneza.magnezio;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(MagnezioConfig.class)
public class ShadowMagnezioConfig {
    public static boolean tvnb, neon, bml, hybridcast, dtcpip, videoFrameCallback, fileTrickplay;
    public static int profile;
    /** The preference store, kept for the life of the process. */
    public static final Map<String, Object> preferences = new HashMap<>();

    static {
        reset();
    }

    /** The build's defaults: tuner on, BML installed, NEON present, profile 101, the rest off. */
    @Resetter
    public static void reset() {
        tvnb = true;
        neon = true;
        bml = true;
        hybridcast = false;
        dtcpip = false;
        videoFrameCallback = false;
        fileTrickplay = false;
        profile = MagnezioConfig.PROFILE_101;
        preferences.clear();
    }

    @Implementation protected static int JNIgetProfile() { return profile; }
    @Implementation protected static int JNIsetProfile(int newProfile) { return profile = newProfile; }
    @Implementation protected static boolean JNIhasNEON() { return neon; }
    @Implementation protected static boolean JNIisDTCPIPEnabled() { return dtcpip; }
    @Implementation protected static boolean JNIbmlInstalled() { return bml; }
    @Implementation protected static boolean JNIisHybridcastEnabled() { return hybridcast; }
    @Implementation protected static boolean JNIUSEonVideoFrame() { return videoFrameCallback; }
    @Implementation protected static boolean JNIisTvnbEnabled() { return tvnb; }
    @Implementation protected static boolean JNImxFileTrickplay() { return fileTrickplay; }

    @Implementation
    protected static int NDKpreferenceGetInt(String key, int defaultValue) {
        Object value = preferences.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Implementation
    protected static String NDKpreferenceGetString(String key, String defaultValue) {
        Object value = preferences.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected static void NDKpreferenceSetInt(String key, int value) {
        preferences.put(key, value);
    }

    @Implementation
    protected static void NDKpreferenceSetString(String key, String value) {
        preferences.put(key, value);
    }
}
