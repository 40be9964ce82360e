/*
 * Holds app-wide settings (preference file name, service URLs, amount limits, request code) and
 * builds a chat link from a phone number stored in preferences.
 */
package com.dorvidor.ratan.matka;

import android.content.Context;

public class Constants {

    public static String prefs = "GoOnlineServices";

    public static String prefix = "https://service.example/panelAdmin/api/";
    static String link = "https://service.example/";
    static String project_root = "https://service.example/panelAdmin/";

    static int min_total = 10, max_total = 10000;
    public static int min_single = 10, max_single = 10000;

    static int min_deposit = 100;

    static String SHARED_PREF_MPIN = "MPin";


    /**
     * Reads "whatsapp" from the prefs file and appends it to the link as is when it already
     * contains "+91"; otherwise "+91" is inserted first, so a missing entry yields a link ending
     * in "+91".
     */
    public static String getWhatsapp(Context context){
        if (context.getSharedPreferences(Constants.prefs, Context.MODE_PRIVATE).getString("whatsapp", "").contains("+91")){
            return "http://wa.me/"+context.getSharedPreferences(Constants.prefs, Context.MODE_PRIVATE).getString("whatsapp", "");
        }else {
            return "http://wa.me/+91"+context.getSharedPreferences(Constants.prefs, Context.MODE_PRIVATE).getString("whatsapp", "");
        }
    }


    static final int RESULT_CODE_IMB_PAYMENT = 1001;

}
