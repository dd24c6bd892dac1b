package com.zalveza.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An example, not a test: it plays the uni-app runtime, which is not to be had here. It reads the
 * module registration from the app's assets, creates each registered module with the application
 * context, and runs the calls of the file that -Dcalls names, one a line, as
 * {@code Name.method {options as JSON}}: JavaScript's
 * {@code uni.requireNativePlugin(Name).method(options, callback)}. It prints
 * {@code Name.method -> } and each callback's result, after the log lines, the receipt among them.
 */
@RunWith(RobolectricTestRunner.class)
public class UniRuntimeExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Map<String, UniModule> modules = new HashMap<>();
        try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registration = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : registration.getJSONArray("nativePlugins")) {
                for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) entry;
                    UniModule module = (UniModule) Class.forName(plugin.getString("class"))
                            .getDeclaredConstructor().newInstance();
                    module.mUniSDKInstance = new UniSDKInstance(context);
                    modules.put(plugin.getString("name"), module);
                }
            }
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            String[] call = line.trim().split("\\s+", 2);
            String[] name = call[0].split("\\.", 2);
            UniModule module = modules.get(name[0]);
            JSONObject options = call.length > 1 ? JSONObject.parseObject(call[1]) : new JSONObject();
            UniJSCallback callback = data -> System.out.println(call[0] + " -> " + data);
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(name[1]) && method.isAnnotationPresent(UniJSMethod.class)) {
                    method.invoke(module, options, callback);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }
}
