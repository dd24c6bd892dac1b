package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.RequestException;

/**
 * Stand-in for the Landi EPT SDK's DeviceService (the POS terminal's device service), which is not
 * to be had here. It keeps the login state only: login fails before init, and the printer
 * refuses its work while no one is logged in.
 */
public class DeviceService {
    private static Context initContext;
    private static boolean loggedIn;

    public static void init(Context context) {
        initContext = context;
    }

    public static void login(Context context) throws RequestException {
        if (initContext == null) {
            throw new RequestException("device service not initialised");
        }
        loggedIn = true;
    }

    public static void logout() {
        loggedIn = false;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
