/*
 * Pulls the three keys resultStatus, result and memo out of the Alipay SDK's result map into
 * strings that the caller reads through getters.
 */
package com.cyderen.literaryEducationApp.apliy;

import java.util.Map;

/**
 * The result map the Alipay SDK returns: resultStatus ("9000" paid, "8000" pending, ...), result
 * and memo.
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    /**
     * Every field starts as "" and null values become "", so the getters never return null; a null
     * map leaves all three empty, and unknown keys are skipped.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = value;
            } else if ("result".equals(entry.getKey())) {
                result = value;
            } else if ("memo".equals(entry.getKey())) {
                memo = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
