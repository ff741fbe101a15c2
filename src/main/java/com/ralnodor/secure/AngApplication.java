package com.ralnodor.secure;

import android.app.Application;

public class AngApplication extends Application {

    // Backup server, asked on every other attempt when set
    public static String url2 = "";
}
