package soa.report.sdk.api;

/**
 * Stand-in for the outside reporting platform's SpApiCaller (no registry serves that client, and the platform
 * cannot be reached from here). Each report is written as one line to a local outbox file, named by the
 * system property soa.report.outbox (default: soa-report-outbox.log in java.io.tmpdir): the interface,
 * then the fields of every record passed in (see ReportOutbox).
 */
public class SpApiCaller {

    public static void banjie(Object... records) {
        ReportOutbox.send("SpApiCaller", "banjie", records);
    }

    public static void banli(Object... records) {
        ReportOutbox.send("SpApiCaller", "banli", records);
    }

    public static void shenbao(Object... records) {
        ReportOutbox.send("SpApiCaller", "shenbao", records);
    }

    public static void shouli(Object... records) {
        ReportOutbox.send("SpApiCaller", "shouli", records);
    }

    public static void songda(Object... records) {
        ReportOutbox.send("SpApiCaller", "songda", records);
    }
}
