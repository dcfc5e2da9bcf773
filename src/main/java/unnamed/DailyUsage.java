/*
 * Holds strings only; UsageAdapter shows them unchanged after fixed labels.
 */
package unnamed;

/**
 * One row of the usage list: the date (or "Today") and the formatted Wi-Fi, mobile and total sizes.
 */
public class DailyUsage {
    public String date;
    public String wifi;
    public String mobile;
    public String total;
}
