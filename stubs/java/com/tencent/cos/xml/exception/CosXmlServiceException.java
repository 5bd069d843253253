// Stand-in for Tencent COS XML (not served by any registry): a failure of the storage side (the local store folder).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
