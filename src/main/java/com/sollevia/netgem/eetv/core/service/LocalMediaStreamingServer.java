package com.sollevia.netgem.eetv.core.service;

import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.model.LocalMedia;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server on the device that the box fetches the current local photo from. init binds it to
 * the device address given, on a free port.
 */
public class LocalMediaStreamingServer {

    public static boolean isRunning = false;

    private static LocalMediaStreamingServer sInstance;

    private volatile LocalMedia mLocalMedia;

    private String mIp;

    private NanoHTTPD mHttpServer;

    /**
     * The single server, now serving the given media.
     */
    public static synchronized LocalMediaStreamingServer getInstance(LocalMedia localMedia) {
        if (sInstance == null) {
            sInstance = new LocalMediaStreamingServer();
        }
        sInstance.mLocalMedia = localMedia;
        return sInstance;
    }

    public void init(String ip) {
        mIp = ip;
        mHttpServer = new NanoHTTPD(ip, 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return LocalMediaStreamServer.serveFile(mLocalMedia, session.getHeaders());
            }
        };
    }

    public void start() {
        try {
            mHttpServer.start();
            isRunning = true;
        } catch (IOException e) {
            CoreLogger.error(e);
        }
    }

    public void stop() {
        if (mHttpServer != null) {
            mHttpServer.stop();
        }
        isRunning = false;
    }

    public String getFileUrl() {
        return LocalMediaStreamServer.fileUrl(mIp, mHttpServer.getListeningPort(), mLocalMedia);
    }
}
