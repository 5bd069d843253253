package com.cyderen.literaryEducationApp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper Handler that holds its owner weakly and hands every message to the listener,
 * unless the owner has already been collected.
 */
public class MyHandler<T> extends Handler {

    private final WeakReference<T> owner;
    private OnHandlerListener listener;

    public MyHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    public void setOnHandlerListener(OnHandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.get() != null && listener != null) {
            listener.handlerMessage(msg);
        }
    }

    public interface OnHandlerListener {
        void handlerMessage(Message msg);
    }
}
