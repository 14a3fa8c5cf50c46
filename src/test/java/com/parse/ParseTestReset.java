package com.parse;

/**
 * Parse keeps its set-up in static fields, which outlive the application that each Robolectric
 * test makes; this clears them (as Parse.destroy does, whose queue clean-up fails without a
 * network notifier) so that the next test's application sets Parse up again.
 */
public final class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
