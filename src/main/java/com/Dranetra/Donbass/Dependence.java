/*
 * Fixed link and name constants. Three of them read the package name from MyApp's context during
 * class initialization, so this class must first be touched after MyApp's constructor has run.
 */
package com.Dranetra.Donbass;

public final class Dependence {

    public static final String KITCHEN_TIMER_PACKAGE = "com.Dranetra.Donbass";
    public static final String KITCHEN_TIMER_URL = "https://station.example";
    public static final String APP_NAME = MyApp.getContext().getPackageName();
    public static final String MORE_APPS_URL = "https://station.example/donate.htm?l";
    public static final String APP_URL = "https://station.example?"
            + MyApp.getContext().getPackageName();
    public static final String APP_FULL_URL = "https://station.example?"
            + MyApp.getContext().getPackageName();

    public static final String PRIVACY_POLICY_URL = "https://station.example?";

}
