package soa.report.sdk.api;

/**
 * Stand-in for the outside reporting platform's JfApiCaller (no registry serves that client, and the platform
 * cannot be reached from here). Each report is written as one line to a local outbox file, named by the
 * system property soa.report.outbox (default: soa-report-outbox.log in java.io.tmpdir): the interface,
 * then the fields of every record passed in (see ReportOutbox).
 */
public class JfApiCaller {

    public static void banjie(Object... records) {
        ReportOutbox.send("JfApiCaller", "banjie", records);
    }

    public static void banli(Object... records) {
        ReportOutbox.send("JfApiCaller", "banli", records);
    }

    public static void shenbao(Object... records) {
        ReportOutbox.send("JfApiCaller", "shenbao", records);
    }

    public static void shouli(Object... records) {
        ReportOutbox.send("JfApiCaller", "shouli", records);
    }

    public static void zhixingqingkuang(Object... records) {
        ReportOutbox.send("JfApiCaller", "zhixingqingkuang", records);
    }
}
