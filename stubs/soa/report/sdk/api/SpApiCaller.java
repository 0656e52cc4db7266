package soa.report.sdk.api;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Stand-in for the outside reporting platform's SpApiCaller (no registry serves that client, and the platform
 * cannot be reached from here). Each report is written as one line to a local outbox file, named by the
 * system property soa.report.outbox (default: soa-report-outbox.log in java.io.tmpdir): the interface,
 * then the fields of every record passed in.
 */
public class SpApiCaller {

    public static void banjie(Object... records) {
        send("banjie", records);
    }

    public static void banli(Object... records) {
        send("banli", records);
    }

    public static void shenbao(Object... records) {
        send("shenbao", records);
    }

    public static void shouli(Object... records) {
        send("shouli", records);
    }

    public static void songda(Object... records) {
        send("songda", records);
    }

    private static synchronized void send(String api, Object[] records) {
        StringBuilder line = new StringBuilder();
        line.append("SpApiCaller.").append(api);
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
