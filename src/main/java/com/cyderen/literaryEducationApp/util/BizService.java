/*
 * Lazily makes one CosXmlService and hands it out. Both methods lock on the single instance, and
 * getCosXmlService returns null until init has run.
 */
package com.cyderen.literaryEducationApp.util;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

/**
 * Holds the app's one COS client, built on the first init(Context).
 */
public class BizService {

    private static final BizService INSTANCE = new BizService();
    private CosXmlService cosXmlService;

    private BizService() {
    }

    public static BizService instance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (cosXmlService == null) {
            // The application context is preferred, so the long-lived client does not keep an
            // activity alive.
            cosXmlService = new CosXmlService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public synchronized CosXmlService getCosXmlService() {
        return cosXmlService;
    }
}
