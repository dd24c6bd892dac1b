package com.landicorp.android.eptapi.utils;

/**
 * Stand-in for the Landi EPT SDK's QrCode: the text of a QR code and its error-correction level.
 */
public class QrCode {
    private final String text;
    private final int level;

    public QrCode(String text, int level) {
        this.text = text;
        this.level = level;
    }

    @Override
    public String toString() {
        return text + " (level " + level + ")";
    }
}
