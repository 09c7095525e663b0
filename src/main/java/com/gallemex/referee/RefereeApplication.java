/*
 * Holds process-wide static state: the application context, stored on the first onCreate, and an
 * alarm-screen flag whose negation canStartAlarmScreen returns.
 */
package com.gallemex.referee;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class RefereeApplication extends MultiDexApplication {

    public static Context gContext;
    public static boolean bAlarmScreenOn = false;
    public static boolean canStartAlarmScreen(){
        return !bAlarmScreenOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(gContext == null)
            gContext = getApplicationContext();
    }
}
