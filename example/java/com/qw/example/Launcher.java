/*
 * Starts PlatformServer with port 0 and publishes its base URL as the qw.baseUrl system property.
 * It then runs DemoRun through JUnit, prints each failure's stack trace and stops the server. The
 * process exits with 0 only when every test passed, and with 1 otherwise.
 */
package com.qw.example;

import com.qw.server.PlatformServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the stand-in platform server and the demo game on it under Robolectric.
 */
public class Launcher {

    public static void main(String[] args) {
        PlatformServer server = PlatformServer.start(0, "qw_demo_key");
        // Set before runClasses, since DemoRun.run reads this property through pointAt.
        System.setProperty("qw.baseUrl", server.baseUrl());
        Result result = JUnitCore.runClasses(DemoRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
