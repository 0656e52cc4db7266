/*
 * Records one client registered for ASO tracing: its IP and the time the registration began, which
 * the constructor stamps. ActiveThread keeps these in its ASO table keyed by the same IP and lists
 * the start time for the console; the client name stays null unless it is set.
 */
package com.solvovex.framework.systemmonitor;

public class ClientBean {

    // 客户机IP地址
    // 参考 ActiveThread.java
    private String clientIp;
    // 客户机名称
    // 参考 ActiveThread.java
    private String clientname;

    // 跟踪开始时间
    // 参考 ActiveThread.java
    private long startTime;

    public ClientBean(String clientIp) {

        this.clientIp = clientIp;
        this.startTime = System.currentTimeMillis();

    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getClientname() {
        return clientname;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
