/*
 * Runs UniRuntimeExample on the sample calls file and checks, from its printed output alone, which
 * calls answered and in what order, and that the printer's feed line comes before a printQueue
 * answer.
 */
package com.zalveza.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniRuntimeExampleTest {
    @Test
    public void runtimeFindsRegisteredModuleAndRunsTheSample() throws Exception {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The run reads the calls property and prints to System.out, so both are set first; the
        // finally puts them back even if the run throws.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        System.setProperty("calls", "src/test/java/com/zalveza/assistant/sample-calls.txt");
        try {
            new UniRuntimeExample().run();
        } finally {
            System.setOut(out);
            System.clearProperty("calls");
        }
        String printed = captured.toString("UTF-8");
        List<String> calls = new ArrayList<>();
        // Answer lines read Name.method -> result, so the text before the arrow names the call,
        // and log lines without the arrow are skipped.
        for (String line : printed.split("\n")) {
            if (line.contains(" -> ")) {
                calls.add(line.substring(0, line.indexOf(" -> ")));
            }
        }
        assertEquals(List.of("PosModule.init", "PosModule.login", "PosModule.getStatusPrinter",
                "PosModule.printQueue", "PosModule.printQueue", "PosModule.testAsyncFunc",
                "PosModule.logout"), calls);
        // (?s) lets .* cross newlines; the log line lands in the buffer because the run points
        // ShadowLog.stream at System.out, which is the buffer by then.
        assertTrue(printed.matches("(?s).*I/Printer: feed 2 lines\n.*PosModule\\.printQueue -> .*"));
    }
}
