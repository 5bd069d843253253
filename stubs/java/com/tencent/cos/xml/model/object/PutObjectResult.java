// Stand-in for Tencent COS XML (not served by any registry): where an uploaded object can be fetched.
package com.tencent.cos.xml.model.object;

public class PutObjectResult {
    /** The object key with a leading "/"; the app puts its file host in front. */
    public String accessUrl;

    public PutObjectResult(String accessUrl) {
        this.accessUrl = accessUrl;
    }
}
