/*
 * Lets a uni-app page drive the device printer through the eptapi library, and every result goes
 * back through a JS callback as a JSON object with code 200 or 400 plus keys for that method.
 * Pages need to call init before login, since init stores the static application context that
 * login passes on. printQueue turns the page's printData array into SposBean items, stores them in
 * spos and hands them to startPrint. startPrint builds a Printer.Progress that renders each item
 * and reports the final printer status. getDescribe turns printer status numbers into readable
 * names, both for status queries and for finished jobs.
 */
package com.zalveza.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PosModule extends UniModule {
    /**
     * Values accepted in each printData item's type field; startPrint switches on them, and an
     * item whose type matches none of them prints nothing.
     */
    public static final String CONTENT_TYPE_TXT = "txt";
    public static final String CONTENT_TYPE_JPG = "jpg";
    public static final String CONTENT_TYPE_ONE_DIMENSION = "one-dimension";
    public static final String CONTENT_TYPE_TWO_DIMENSION = "two-dimension";
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_CENTER = "center";
    public static final String POSITION_RIGHT = "right";
    /**
     * Values of an item's fontSize field as compared in startPrint; only "1", "3" and "4" have
     * branches of their own, so "1.2", "2", "2.5" and any other value get the 24-dot 1x1 default.
     */
    public static final String FONT_SMALL = "1";
    public static final String FONT_SMALL2 = "1.2";
    public static final String FONT_NORMAL = "2";
    public static final String FONT_NORMAL2 = "2.5";
    public static final String FONT_LARGE = "3";
    public static final String FONT_NORMAL_BIG = "4";
    String TAG = "PosModule";
    /**
     * Static, so the application context set by the first init call is shared by every module
     * instance; login reads it, and it stays null until init has run.
     */
    private static Context context;
    /**
     * Items of the most recent printQueue call; each call replaces the list.
     */
    private List<SposBean> spos;
    private String saveSpKey;
    private String uuidKey;
    private Printer.Progress progress;
    private List<Printer.Step> stepList = new ArrayList<Printer.Step>();

    static {
        // Runs once when the class is first loaded, so the native library behind the eptapi calls
        // is present before any method runs; if the library is missing, UnsatisfiedLinkError is
        // thrown during class loading.
        System.loadLibrary("eptand_jni");
    }

    public List<SposBean> getSpos() {
        return spos;
    }

    public void setSpos(List<SposBean> spos) {
        this.spos = spos;
    }

    public String getSaveSpKey() {
        return saveSpKey;
    }

    public void setSaveSpKey(String saveSpKey) {
        this.saveSpKey = saveSpKey;
    }

    public String getUuidKey() {
        return uuidKey;
    }

    public void setUuidKey(String uuidKey) {
        this.uuidKey = uuidKey;
    }

    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        // Only builds a file path; nothing is created or written here. It falls back to a qrcode
        // folder under internal storage when external storage gives no pictures directory.
        File dir = mUniSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(mUniSDKInstance.getContext().getFilesDir(), "qrcode");
        }
        // The process id makes the name differ per process, e.g. pid 4321 gives
        // tmp_ept_tmp_qrcode_4321.png.
        File qrcodeFile = new File(dir, "tmp_ept_tmp_qrcode_" + android.os.Process.myPid()
                + ".png");
        Log.e(TAG,qrcodeFile.getAbsolutePath());
        JSONObject ret=new JSONObject();
        // invokeSuccessCallback copies data keys over its defaults, so this string replaces the
        // numeric 200 in the result's code.
        ret.put("code","操作成功");
        ret.put("url",qrcodeFile.getAbsolutePath());
        invokeSuccessCallback(callback,ret);
    }

    /**
     * Reports the raw printer status plus its name from getDescribe; a RequestException from the
     * library becomes an error callback with the exception message appended.
     */
    @UniJSMethod(uiThread = true)
    public void getStatusPrinter(JSONObject options, UniJSCallback callback) {
        JSONObject ret=new JSONObject();
        try {
            int status = Printer.getInstance().getStatus();
            ret.put("status",status);
            ret.put("msg",getDescribe(status));
            invokeSuccessCallback(callback, ret);
        } catch (RequestException e) {
            e.printStackTrace();
            ret.put("msg","获取打印机状态异常"+e.getMessage());
            invokeErrorCallback(callback, ret);
        }
    }

    /**
     * Maps a printer status number to the name in its case label, with extra text after the name
     * for the paper states. Any number without a case, negative ones included, yields UNKNOWN
     * ERROR. onFinish uses it too, so a finished job with status 0 reports ERROR_NONE.
     */
    private String getDescribe(int status) {

        switch (status) {
            case 176:
                return "ERROR_CUTERROR";
            case 226:
                return "ERROR_CUTPOSITIONERR";
            case 246:
                return "ERROR_NOBM";
            case 242:
                return "ERROR_HARDERR";
            case 224:
                return "ERROR_LIFTHEAD";
            case 0:
                return "ERROR_NONE";
            case 227:
                return "ERROR_LOWTEMP";
            case 225:
                return "ERROR_LOWVOL";
            case 251:
                return "ERROR_MOTORERR";
            case 243:
                return "ERROR_OVERHEAT";
            case 240:
                return "ERROR_PAPERENDED-打印机缺纸";
            case 244:
                return "ERROR_PAPERENDING-打印机缺纸";
            case 238:
                return "ERROR_PAPERJAM-打印机缺纸";
            case 230:
                return "ERROR_WORKON";
            case 177:
                return "ERROR_OPENCOVER";
            case 179:
                return "ERROR_CUTFAULT";
            case 178:
                return "ERROR_CUTCLEAN";
            case 248:
                return "ERROR_BMBLACK";
            case 247:
                return "ERROR_BUSY";
            case 252:
                return "ERROR_PENOFOUND";
            case 229:
                return "ERROR_COMMERR";
            case 245:
                return "ERROR_BUFOVERFLOW";
            default:
                return "UNKNOWN ERROR";

        }
    }

    /**
     * Sets the shared context only on the first call and keeps the application context rather than
     * the page's, so it outlives that page; later calls reuse it but still run DeviceService.init
     * again.
     */
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        JSONObject ret = new JSONObject();
        if (context == null) {
            context = mUniSDKInstance.getContext().getApplicationContext();
        }
        try {
            DeviceService.init(context);
            ret.put("msg","初始化成功");
            invokeSuccessCallback(callback, ret);
        } catch (Exception e) {
            e.printStackTrace();
            ret.put("msg","初始化打印机异常"+e.getMessage());
            invokeErrorCallback(callback, ret);
        }
    }

    /**
     * Passes the context stored by init; an exception of any type from the library becomes an
     * error callback with its message.
     */
    @UniJSMethod(uiThread = true)
    public void login(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "login--" + options);
        JSONObject ret = new JSONObject();
        try {
            DeviceService.login(context);
            ret.put("msg","登入成功");
            invokeSuccessCallback(callback, ret);
        } catch (Exception e) {
            e.printStackTrace();
            ret.put("msg","登入打印机异常"+e.getMessage());
            invokeErrorCallback(callback, ret);

        }
    }

    /**
     * Any exception ends in an error callback; on success the result carries only the message.
     */
    @UniJSMethod(uiThread = true)
    public void logout(JSONObject options, UniJSCallback callback) {
        JSONObject ret = new JSONObject();

        try {
            DeviceService.logout();
            ret.put("msg","退出成功");
            invokeSuccessCallback(callback, ret);
        } catch (Exception e) {
            e.printStackTrace();
            ret.put("msg","退出打印机异常"+e.getMessage());
            invokeErrorCallback(callback, ret);
        }
    }

    /**
     * Reads the printData array, converts each entry to a SposBean and prints them all as one job;
     * the callback fires when the job finishes, crashes or fails to start.
     */
    @UniJSMethod(uiThread = true)
    public void printQueue(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "printQueue--" + options);
        this.setSaveSpKey("tkm");
        // Each call sets a fresh 32-character key, a random UUID with its four hyphens removed.
        this.setUuidKey(UUID.randomUUID().toString().replace("-", ""));
        JSONObject ret = new JSONObject();
        JSONArray printData = options.getJSONArray("printData");
        // A missing or empty array ends the call with an error callback before spos is touched, so
        // the previous job's items stay in place.
        if (printData == null || printData.isEmpty()) {
            Log.e(TAG, "No print data provided.");
            ret.put("msg", "未传入打印数据");
            invokeErrorCallback(callback, ret);
            return;
        }
        List<SposBean> sposBeanList = new ArrayList<>();
        for (int i = 0; i < printData.size(); i++) {
            // Fields are read as strings whatever their JSON type, and an absent key leaves the
            // matching field null.
            JSONObject data = printData.getJSONObject(i);
            SposBean sposBean = new SposBean();
            sposBean.setContenttype(data.getString("type"));
            sposBean.setSize(data.getString("fontSize"));
            sposBean.setPosition(data.getString("position"));
            sposBean.setContent(data.getString("content"));
            sposBean.setWidth(data.getString("width"));
            sposBean.setHeight(data.getString("height"));
            // Only jpg items get a bitmap; the file is decoded here, once per item, before the
            // print job is built.
            if (CONTENT_TYPE_JPG.equals(sposBean.getContenttype())) {
                // A jpg item's content is the path of an image file.
                sposBean.setBitmap(BitmapFactory.decodeFile(sposBean.getContent()));
            }
            sposBeanList.add(sposBean);
        }
        // spos is replaced before printing, and startPrint reads it right away.
        this.setSpos(sposBeanList);
        this.startPrint(callback);
    }


    /**
     * synchronized makes concurrent calls on this module take turns, so two printQueue calls
     * cannot interleave building and starting their Progress objects.
     */
    private synchronized void startPrint(UniJSCallback callback) {
        final JSONObject data = new JSONObject();
        // The job keeps this call's items, as a later call replaces spos while it prints.
        final List<SposBean> sposList = getSpos();
        // Each call builds a new Progress and stores it in the field, replacing the one from an
        // earlier job; doPrint renders the items in list order, then onFinish, onCrash or the
        // catch below reports back.
        progress = new Printer.Progress() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                // One Format is reused for every text item; each text branch sets all four size
                // and scale values, so no setting carries over from the previous item.
                Printer.Format format = new Printer.Format();
                for (int i = 0; i < sposList.size(); i++) {
                    SposBean sposBean = sposList.get(i);
                    // Null entries are skipped, and the rest of the list still prints.
                    if (sposBean != null) {
                        switch (sposBean.getContenttype()) {
                            case CONTENT_TYPE_TXT:
                                // Example: fontSize "3" prints 24-dot glyphs at double scale, "4"
                                // prints 16-dot glyphs at double scale, and "1" prints 16-dot
                                // glyphs at normal scale.
                                if (FONT_LARGE.equals(sposBean.getSize())) {
                                    format.setHzSize(Printer.Format.HZ_DOT24x24);
                                    format.setHzScale(Printer.Format.HZ_SC2x2);
                                    format.setAscSize(Printer.Format.ASC_DOT24x12);
                                    format.setAscScale(Printer.Format.ASC_SC2x2);
                                } else if (FONT_NORMAL_BIG.equals(sposBean.getSize())) {
                                    format.setHzSize(Printer.Format.HzSize.DOT16x16);
                                    format.setHzScale(Printer.Format.HzScale.SC2x2);
                                    format.setAscSize(Printer.Format.AscSize.DOT16x8);
                                    format.setAscScale(Printer.Format.AscScale.SC2x2);
                                } else if (FONT_SMALL.equals(sposBean.getSize())) {
                                    format.setHzSize(Printer.Format.HzSize.DOT16x16);
                                    format.setHzScale(Printer.Format.HzScale.SC1x1);
                                    format.setAscSize(Printer.Format.AscSize.DOT16x8);
                                    format.setAscScale(Printer.Format.AscScale.SC1x1);
                                } else {
                                    format.setHzSize(Printer.Format.HzSize.DOT24x24);
                                    format.setHzScale(Printer.Format.HzScale.SC1x1);
                                    format.setAscSize(Printer.Format.AscSize.DOT24x12);
                                    format.setAscScale(Printer.Format.AscScale.SC1x1);
                                }
                                printer.setFormat(format);
                                printer.setAutoTrunc(false);
                                // Alignment defaults to left, so "left", null or any unknown
                                // position prints left-aligned.
                                Printer.Alignment alignment = Printer.Alignment.LEFT;
                                if (POSITION_CENTER.equals(sposBean.getPosition())) {
                                    alignment = Printer.Alignment.CENTER;
                                } else if (POSITION_RIGHT.equals(sposBean.getPosition())) {
                                    alignment = Printer.Alignment.RIGHT;
                                }
                                // A newline is appended so each text item starts on its own line.
                                printer.printText(alignment, sposBean.getContent() + "\n");
                                break;
                            case CONTENT_TYPE_JPG:
                                Bitmap bitmap = sposBean.getBitmap();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The decoded bitmap is re-encoded as JPEG at quality 100 and
                                // passed as bytes, always centered whatever the item's position.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                printer.printImageNew(Printer.Alignment.CENTER, baos.toByteArray());
                                break;
                            case CONTENT_TYPE_TWO_DIMENSION:
                                // The width string is parsed as an int here, inside doPrint, so a
                                // QR item needs a numeric width.
                                printer.printQrCode(Printer.Alignment.CENTER, new QrCode(sposBean.getContent(), 2), Integer.parseInt(sposBean.getWidth()));
                                break;
                            case CONTENT_TYPE_ONE_DIMENSION:
                                // Barcodes need both width and height as integer strings, and
                                // content is the data to encode; like QR codes they ignore
                                // position.
                                printer.printBarCode(Printer.Alignment.CENTER, Integer.parseInt(sposBean.getWidth()), Integer.parseInt(sposBean.getHeight()), sposBean.getContent());
                                break;
                        }
                    }
                }
                // Two lines are fed after the last item, once per job.
                printer.feedLine(2);
            }

            // Receives the job's final status and always reports it through the success callback,
            // so code 200 can come with an error status; e.g. status 240 gives code 200 and msg
            // ERROR_PAPERENDED followed by its extra text.
            @Override
            public void onFinish(int status) {
                data.put("status", status);
                data.put("msg", getDescribe(status));
                invokeSuccessCallback(callback, data);
            }

            // Reports status -1 through the error callback, which keeps it apart from printer
            // status codes.
            @Override
            public void onCrash() {
                data.put("msg","onCrash");
                data.put("status", -1);
                Log.e(TAG, "onCrash");
                invokeErrorCallback(callback, data);
            }
        };

        for (Printer.Step step : stepList) {
            progress.addStep(step);
        }
        // If execute itself throws, the callback gets status -100 with the exception message.
        try {
            progress.execute();
        } catch (Exception e) {
            data.put("msg","打印异常"+e.getMessage());
            data.put("status", -100);
            invokeErrorCallback(callback, data);
        }
    }

    /**
     * Builds a fresh result with code 200 and copies every key of data over it, so a code key in
     * data wins. A null callback makes this do nothing, and any exception from invoke is printed
     * and dropped.
     */
    private void invokeSuccessCallback(UniJSCallback callback, JSONObject data) {
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 200);
                if(data!=null){
                    for (String key : data.keySet()) {
                        result.put(key, data.get(key));
                    }
                }
                callback.invoke(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the success path but with code 400, so pages can tell outcomes apart by code unless
     * data carries its own code key.
     */
    private void invokeErrorCallback(UniJSCallback callback, JSONObject data) {
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 400);
                if(data!=null){
                    for (String key : data.keySet()) {
                        result.put(key, data.get(key));
                    }
                }
                callback.invoke(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One printable item as read from printData; size, width and height stay strings until
     * startPrint parses the ones it needs, and bitmap is set only for jpg items.
     */
    public static class SposBean {
        private String contenttype;
        private boolean bold;
        private String height;
        private String width;
        private boolean italic;
        private String offset;
        private String position;
        private String size;
        private String content;
        /**
         * Decoded image for jpg items, filled in by printQueue and compressed in doPrint.
         */
        private Bitmap bitmap;

        public boolean getBold() {
            return bold;
        }

        public String getContent() {
            return content;
        }

        public String getContenttype() {
            return contenttype;
        }

        public String getHeight() {
            return height;
        }

        public String getWidth() {
            return width;
        }

        public boolean getItalic() {
            return italic;
        }

        public String getOffset() {
            return offset;
        }

        public String getPosition() {
            return position;
        }

        public String getSize() {
            return size;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContenttype(String contenttype) {
            this.contenttype = contenttype;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
