/*
 * Checks that registering a class marked with @IscService exposes its static @IscMethod methods by
 * service and method name. It also checks that calling an instance method, an unknown method or an
 * unknown service throws IscException.
 */
package com.tds.common.isc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IscServiceManagerTest {

    @IscService("Greeter")
    public static class Greeter {
        @IscMethod("greet")
        public static String greet(String name, int times) {
            return ("hi " + name + " ").repeat(times).trim();
        }

        @IscMethod("instance")
        public String instance() {
            return "";
        }
    }

    /**
     * The check passes only when the call throws IscException. If the call returns, fail throws an
     * AssertionError, which the catch does not swallow.
     */
    private static void assertIscFails(String service, String method) {
        try {
            IscServiceManager.service(service).method(method).call();
            fail(service + "." + method);
        } catch (IscException expected) {
        }
    }

    @Test
    public void callsRegisteredStaticMethodsByNameAndRefusesUnknownNames() throws Exception {
        // Fails if anything in the same run registered Greeter before this test.
        assertFalse(IscServiceManager.hasService("Greeter"));
        IscServiceManager.register(Greeter.class);
        assertTrue(IscServiceManager.hasService("Greeter"));
        // With name "ann" and times 2, "hi ann " is repeated into "hi ann hi ann ", and trim drops
        // the trailing space.
        assertEquals("hi ann hi ann", IscServiceManager.service("Greeter").method("greet").call("ann", 2));
        // instance carries @IscMethod but is not static, and the test expects calling it to fail.
        assertIscFails("Greeter", "instance");
        assertIscFails("Greeter", "missing");
        assertIscFails("Nobody", "greet");
    }
}
