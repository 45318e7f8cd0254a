/*
 * Process-wide static switches; none is assigned here, so each starts false or 0.0.
 */
package com.velnofen.android.audio;

public class ConfigFlags
{
    public static double howOftenLogNotifyRate;
    public static boolean shouldLogAnalyzisTooSlow;
    public static boolean menuKeyCausesAudioDataDump;
    public static boolean uiControlerInformsWhatItKnowsAboutSound;
}
