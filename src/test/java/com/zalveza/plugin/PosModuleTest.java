/*
 * Drives PosModule directly and checks the JSON each call hands its callback and the lines the
 * printer logs under the tag Printer. Results pile up in a list in call order; printing tests log
 * in first, then idle the main looper so the posted print job runs. The expectations fix how print
 * items become printer calls, including font sizes, alignment, code sizes and the closing feed,
 * and the answers for missing data, a crashing job and a logged-out device.
 */
package com.zalveza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PosModuleTest {
    /**
     * Every result is cast to JSONObject; assertions read them by index or through last().
     */
    private final List<JSONObject> results = new ArrayList<>();
    private final UniJSCallback callback = data -> results.add((JSONObject) data);
    private final PosModule module = new PosModule();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before any call, the way the runtime sets it before it calls a module.
        module.mUniSDKInstance = new UniSDKInstance(context);
    }

    private JSONObject last() {
        // With no result yet this throws IndexOutOfBoundsException, so a missing answer fails the
        // test.
        return results.get(results.size() - 1);
    }

    /**
     * Order matters: the device service refuses login before init. Clearing drops both answers so
     * last() and size() see only the test's own calls.
     */
    private void loggedIn() {
        module.init(new JSONObject(), callback);
        module.login(new JSONObject(), callback);
        results.clear();
    }

    /**
     * The print job is posted to the main looper; idle() runs it, so its printed lines and answer
     * exist once this returns.
     */
    private void printQueue(String printData) {
        startQueue(printData);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queues a job without running the looper, so a test can start a second job before the first
     * has run.
     */
    private void startQueue(String printData) {
        module.printQueue(JSONObject.parseObject("{\"printData\":" + printData + "}"),
                callback);
    }

    /**
     * One message per print call, in the order logged.
     */
    private List<String> printed() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Printer")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void initLoginAndLogoutAnswer200() {
        module.init(new JSONObject(), callback);
        module.login(new JSONObject(), callback);
        module.logout(new JSONObject(), callback);
        assertEquals(JSONObject.parseObject("{\"code\":200,\"msg\":\"初始化成功\"}"), results.get(0));
        assertEquals(JSONObject.parseObject("{\"code\":200,\"msg\":\"登入成功\"}"), results.get(1));
        assertEquals(JSONObject.parseObject("{\"code\":200,\"msg\":\"退出成功\"}"), results.get(2));
    }

    @Test
    public void getStatusPrinterGivesStatusAndLabel() {
        loggedIn();
        module.getStatusPrinter(new JSONObject(), callback);
        assertEquals(JSONObject.parseObject("{\"code\":200,\"status\":0,\"msg\":\"ERROR_NONE\"}"), last());
    }

    @Test
    public void printQueuePrintsItemsInOrderThenFeeds() {
        loggedIn();
        // fontSize 3 gives 24-dot glyphs at double scale, fontSize 1 gives 16-dot at single scale,
        // and an item with neither fontSize nor position gets 24-dot single scale, left; codes
        // print centred, and the job ends with a two-line feed.
        printQueue("[{\"type\":\"txt\",\"content\":\"Shop\",\"fontSize\":\"3\",\"position\":\"center\"},"
                + "{\"type\":\"txt\",\"content\":\"Tea 2.00\",\"fontSize\":\"1\",\"position\":\"right\"},"
                + "{\"type\":\"txt\",\"content\":\"Thanks\"},"
                + "{\"type\":\"two-dimension\",\"content\":\"order-17\",\"width\":\"200\"},"
                + "{\"type\":\"one-dimension\",\"content\":\"123456\",\"width\":\"2\",\"height\":\"80\"}]");
        assertEquals(List.of(
                "text CENTER hz DOT24x24 SC2x2 asc DOT24x12 SC2x2: Shop",
                "text RIGHT hz DOT16x16 SC1x1 asc DOT16x8 SC1x1: Tea 2.00",
                "text LEFT hz DOT24x24 SC1x1 asc DOT24x12 SC1x1: Thanks",
                "qrcode CENTER size 200: order-17 (level 2)",
                "barcode CENTER 2x80: 123456",
                "feed 2 lines"), printed());
        // getStatus gives 0 while logged in, answered as code 200 with msg ERROR_NONE.
        assertEquals(JSONObject.parseObject("{\"code\":200,\"status\":0,\"msg\":\"ERROR_NONE\"}"), last());
    }

    @Test
    public void printQueuePrintsJpgFromItsFile() throws Exception {
        loggedIn();
        // A real 8x8 PNG gives the jpg item bytes to read; only a positive byte count is checked.
        File image = new File(context.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printQueue("[{\"type\":\"jpg\",\"content\":\"" + image.getAbsolutePath() + "\"},"
                + "{\"type\":\"txt\",\"content\":\"Logo\",\"fontSize\":\"4\"}]");
        List<String> lines = printed();
        assertTrue(lines.get(0), lines.get(0).matches("image CENTER [1-9][0-9]* bytes"));
        // fontSize 4 gives 16-dot glyphs at double scale.
        assertEquals("text LEFT hz DOT16x16 SC2x2 asc DOT16x8 SC2x2: Logo", lines.get(1));
        assertEquals(200, last().getIntValue("code"));
    }

    @Test
    public void printJobThatCrashesAnswersError() {
        loggedIn();
        // The width "wide" is not a number; the expected answer is the one for a job that crashes
        // while it runs.
        printQueue("[{\"type\":\"two-dimension\",\"content\":\"order-17\",\"width\":\"wide\"}]");
        assertEquals(JSONObject.parseObject("{\"code\":400,\"msg\":\"onCrash\",\"status\":-1}"), last());
    }

    @Test
    public void printJobKeepsItsItemsWhileTheNextQueues() {
        loggedIn();
        // The first job is only queued when the second starts; both then run in order, each
        // printing only its own item and its own feed.
        startQueue("[{\"type\":\"txt\",\"content\":\"First\"}]");
        printQueue("[{\"type\":\"txt\",\"content\":\"Second\"}]");
        assertEquals(List.of(
                "text LEFT hz DOT24x24 SC1x1 asc DOT24x12 SC1x1: First", "feed 2 lines",
                "text LEFT hz DOT24x24 SC1x1 asc DOT24x12 SC1x1: Second", "feed 2 lines"), printed());
    }

    @Test
    public void printQueueWithoutPrintDataPrintsNothing() {
        loggedIn();
        // A missing printData and an empty array get the same 400 answer, and nothing reaches the
        // printer.
        module.printQueue(new JSONObject(), callback);
        printQueue("[]");
        assertEquals(2, results.size());
        for (JSONObject result : results) {
            assertEquals(JSONObject.parseObject("{\"code\":400,\"msg\":\"未传入打印数据\"}"), result);
        }
        assertTrue(printed().isEmpty());
    }

    @Test
    public void printerRefusesAfterLogout() {
        loggedIn();
        // After logout getStatus throws "device service not logged in", and each answer puts that
        // message after the module's own prefix; printQueue also adds status -100.
        module.logout(new JSONObject(), callback);
        module.getStatusPrinter(new JSONObject(), callback);
        assertEquals(JSONObject.parseObject("{\"code\":400,\"msg\":\"获取打印机状态异常device service not logged in\"}"),
                last());
        printQueue("[{\"type\":\"txt\",\"content\":\"Shop\"}]");
        assertEquals(JSONObject.parseObject("{\"code\":400,\"msg\":\"打印异常device service not logged in\",\"status\":-100}"),
                last());
        assertTrue(printed().isEmpty());
    }

    @Test
    public void testAsyncFuncGivesThisProcessQrCodePath() {
        // No login is needed; the answer is expected to give code as the string 操作成功 and a PNG
        // path named with this process id, inside the app's external Pictures directory.
        module.testAsyncFunc(new JSONObject(), callback);
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File url = new File(last().getString("url"));
        assertEquals("操作成功", last().getString("code"));
        assertEquals(pictures, url.getParentFile());
        assertEquals("tmp_ept_tmp_qrcode_" + android.os.Process.myPid() + ".png", url.getName());
    }
}
