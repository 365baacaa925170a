package com.fentanix.apiimpl.util;

/**
 * Trace and log output of one class, written to standard error. Tracing is switched on by the
 * system property com.fentanix.engine.trace.&lt;subsystem&gt;: "summary" for summary tracing,
 * "detail" for detail and summary tracing. Warnings and errors are always written.
 */
public class BaseLogger {
    private final String source;
    private final boolean summary;
    private final boolean detail;

    private BaseLogger(String source, String level) {
        this.source = source;
        this.detail = "detail".equalsIgnoreCase(level);
        this.summary = detail || "summary".equalsIgnoreCase(level);
    }

    /**
     * @param forClass the class that writes
     * @param subSystem its subsystem, which names the configuration
     * @return a logger whose tracing is set from the configuration now
     */
    public static BaseLogger getBaseLogger(Class<?> forClass, SubSystem subSystem) {
        String level = ConfigValueLookup.getValue("com.fentanix.engine.trace." + subSystem, "");
        return new BaseLogger(subSystem + " " + forClass.getSimpleName(), level);
    }

    public boolean isSummaryTraceEnabled() {
        return summary;
    }

    public boolean isDetailTraceEnabled() {
        return detail;
    }

    /** writes the message if summary tracing is on */
    public void traceSummary(String message) {
        if (summary) {
            write("SUMMARY", message);
        }
    }

    /** writes the message if detail tracing is on */
    public void traceDetail(String message) {
        if (detail) {
            write("DETAIL", message);
        }
    }

    public void warn(String message) {
        write("WARN", message);
    }

    public void error(String message) {
        write("ERROR", message);
    }

    private void write(String kind, String message) {
        System.err.println(kind + " [" + source + "] " + message);
    }
}
