/* Starts the forum stand-in (ForumServer) in the test JVM before the first test runs. */
package com.cyranor.forumstub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        ForumServer.start("stubs/server/server.p12");
    }
}
