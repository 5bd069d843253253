// Stand-in for Tencent COS XML (not served by any registry): a failure on the client side (e.g. unreadable source file).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
