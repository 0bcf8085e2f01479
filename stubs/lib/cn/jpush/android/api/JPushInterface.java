// Stand-in for the JPush client SDK (cn.jpush.android): only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * No push server is here: init makes a registration id once, keeps it, and hands it to the
 * app's JPushMessageReceiver (onRegister) as the real client does after registering.
 */
public class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("jpush_client", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registration_id", null);
        if (registrationId == null) {
            StringBuilder id = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 19; i++) {
                id.append(Character.forDigit(random.nextInt(16), 16));
            }
            registrationId = id.toString();
            prefs.edit().putString("registration_id", registrationId).apply();
        }
        if (debugMode) {
            Log.d("JPush", "registration id " + registrationId);
        }
        String pkg = appContext.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(pkg)
                .addCategory(pkg)
                .putExtra(EXTRA_REGISTRATION_ID, registrationId);
        appContext.sendBroadcast(intent);
    }
}
