package soa.report.sdk.api;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * The local outbox shared by the stand-ins JfApiCaller and SpApiCaller: each report is written as one line to
 * the file named by the system property soa.report.outbox (default: soa-report-outbox.log in java.io.tmpdir):
 * the caller and interface, then the fields of every record passed in.
 */
final class ReportOutbox {

    private ReportOutbox() {
    }

    static synchronized void send(String caller, String api, Object[] records) {
        StringBuilder line = new StringBuilder();
        line.append(caller).append(".").append(api);
        for (Object record : records) {
            if (record == null) {
                continue;
            }
            line.append(" ").append(record.getClass().getSimpleName()).append(fieldsOf(record));
        }
        String file = System.getProperty("soa.report.outbox",
                System.getProperty("java.io.tmpdir") + "/soa-report-outbox.log");
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(line);
        } catch (IOException e) {
            throw new RuntimeException("report " + api + " could not be written to " + file, e);
        }
    }

    private static Object fieldsOf(Object record) {
        try {
            Method m = record.getClass().getMethod("getFields");
            return m.invoke(record);
        } catch (Exception e) {
            return record.toString();
        }
    }
}
