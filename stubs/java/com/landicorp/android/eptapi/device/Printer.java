package com.landicorp.android.eptapi.device;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Landi EPT SDK's thermal printer, a device that is not to be had here. Each
 * print call writes one line under the tag "Printer" that says what would be printed, so that a
 * run shows the receipt. It reports status 0 (no error) and refuses its work while the device
 * service is not logged in. A print job runs later, on the main thread, not within execute().
 */
public class Printer {
    private static final String TAG = "Printer";
    private static final Printer INSTANCE = new Printer();
    private Format format = new Format();
    private boolean autoTrunc;

    public static Printer getInstance() {
        return INSTANCE;
    }

    public int getStatus() throws RequestException {
        if (!DeviceService.isLoggedIn()) {
            throw new RequestException("device service not logged in");
        }
        return 0;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setAutoTrunc(boolean autoTrunc) {
        this.autoTrunc = autoTrunc;
    }

    public void printText(Alignment alignment, String text) {
        Log.i(TAG, "text " + alignment + " hz " + format.hzSize + " " + format.hzScale + " asc "
                + format.ascSize + " " + format.ascScale + (autoTrunc ? " trunc" : "") + ": "
                + text.stripTrailing());
    }

    public void printImageNew(Alignment alignment, byte[] image) {
        Log.i(TAG, "image " + alignment + " " + image.length + " bytes");
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int size) {
        Log.i(TAG, "qrcode " + alignment + " size " + size + ": " + qrCode);
    }

    public void printBarCode(Alignment alignment, int width, int height, String text) {
        Log.i(TAG, "barcode " + alignment + " " + width + "x" + height + ": " + text);
    }

    public void feedLine(int lines) {
        Log.i(TAG, "feed " + lines + " lines");
    }

    public enum Alignment { LEFT, CENTER, RIGHT }

    /** One part of a print job, run before the job's own doPrint. */
    public interface Step {
        void doPrint(Printer printer) throws Exception;
    }

    /** A print job: its steps and doPrint run with the printer, then onFinish, or onCrash. */
    public abstract static class Progress implements Step {
        private final List<Step> steps = new ArrayList<Step>();

        public void addStep(Step step) {
            steps.add(step);
        }

        public void execute() throws RequestException {
            Printer printer = getInstance();
            int status = printer.getStatus();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    for (Step step : steps) {
                        step.doPrint(printer);
                    }
                    doPrint(printer);
                } catch (Exception e) {
                    onCrash();
                    return;
                }
                onFinish(status);
            });
        }

        public abstract void onFinish(int status);

        public abstract void onCrash();
    }

    public static class Format {
        public static final HzSize HZ_DOT24x24 = HzSize.DOT24x24;
        public static final HzScale HZ_SC2x2 = HzScale.SC2x2;
        public static final AscSize ASC_DOT24x12 = AscSize.DOT24x12;
        public static final AscScale ASC_SC2x2 = AscScale.SC2x2;
        private HzSize hzSize = HzSize.DOT24x24;
        private HzScale hzScale = HzScale.SC1x1;
        private AscSize ascSize = AscSize.DOT24x12;
        private AscScale ascScale = AscScale.SC1x1;

        public void setHzSize(HzSize hzSize) {
            this.hzSize = hzSize;
        }

        public void setHzScale(HzScale hzScale) {
            this.hzScale = hzScale;
        }

        public void setAscSize(AscSize ascSize) {
            this.ascSize = ascSize;
        }

        public void setAscScale(AscScale ascScale) {
            this.ascScale = ascScale;
        }

        public enum HzSize { DOT16x16, DOT24x24 }

        public enum HzScale { SC1x1, SC2x2 }

        public enum AscSize { DOT16x8, DOT24x12 }

        public enum AscScale { SC1x1, SC2x2 }
    }
}
