/*
 * Holds one gold balance change: reason, gold_before, gold, gold_after and creation times.
 */
package vn.fennetra.dto;

public class HistoryItem extends BaseData {
    public String reason;
    public String gold_before;
    public String gold;
    public String gold_after;
    public String created;
    public String cid;
    public String dau;
    public String createdFormat;
}
