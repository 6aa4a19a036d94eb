/*
 * Reads the resultStatus, result and memo entries of a payment result map once and exposes them as
 * strings.
 */
package im.xingzhe.util;

import java.util.Map;

/**
 * The result map of an Alipay payment (resultStatus 9000 paid, 8000 in progress).
 */
public class PayResult {

    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map, like a missing key, leaves the field null.
        resultStatus = rawResult != null ? rawResult.get("resultStatus") : null;
        result = rawResult != null ? rawResult.get("result") : null;
        memo = rawResult != null ? rawResult.get("memo") : null;
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }
    public String getMemo() { return memo; }
}
