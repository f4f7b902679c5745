/*
 * Serves one local media file over HTTP from this device. getInstance keeps a single server per
 * process and swaps in the media to serve, startServer binds it, and getFileUrl builds the URL
 * another device uses from the device's IPv4 address, the listening port and the encoded file
 * name. serve hands every request to serveFile whatever its path, so any URL on this server
 * returns the current file. serveFile and fileUrl are static and package-visible, so another
 * server in this package can reuse the same file, range and URL logic.
 */
package com.sollevia.netgem.eetv.core.service;

import android.net.Uri;

import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server on the device that the box streams the current local video from. It listens on a
 * free port of every interface and answers byte ranges, so the box can seek.
 */
public class LocalMediaStreamServer extends NanoHTTPD {

    /**
     * Static flag set after a successful start and cleared in stop; a failed start leaves it as it
     * was.
     */
    public static boolean isRunning = false;

    private static LocalMediaStreamServer sInstance;

    /**
     * volatile because getInstance replaces it on one thread while serve reads it on the server's
     * request threads.
     */
    private volatile LocalMedia mLocalMedia;

    private LocalMediaStreamServer() {
        // Port 0 lets the system choose; getListeningPort reports the chosen port only after
        // start.
        super(0);
    }

    /**
     * The single server, now serving the given media.
     */
    public static synchronized LocalMediaStreamServer getInstance(LocalMedia localMedia) {
        if (sInstance == null) {
            sInstance = new LocalMediaStreamServer();
        }
        // Replaced even on an existing instance, so the next request gets the new file while the
        // port stays the same.
        sInstance.mLocalMedia = localMedia;
        return sInstance;
    }

    public void startServer() {
        try {
            // If binding fails with IOException, the error is only logged and isRunning is left
            // unchanged.
            start();
            isRunning = true;
        } catch (IOException e) {
            CoreLogger.error(e);
        }
    }

    public static synchronized void stopServer() {
        if (sInstance != null) {
            // Goes through the overridden stop, so isRunning is cleared as well; the instance is
            // kept and can be started again.
            sInstance.stop();
        }
    }

    @Override
    public void stop() {
        super.stop();
        isRunning = false;
    }

    public String getFileUrl() {
        // Uses the first non-loopback IPv4 address, and the port is only meaningful once
        // startServer has succeeded.
        return fileUrl(DeviceUtils.getIpAddress(), getListeningPort(), mLocalMedia);
    }

    @Override
    public Response serve(IHTTPSession session) {
        return serveFile(mLocalMedia, session.getHeaders());
    }

    static String fileUrl(String ip, int port, LocalMedia localMedia) {
        // Only the file name is used, percent-encoded by Uri.encode; for example a path ending in
        // My Video.mp4 gives ip:port/My%20Video.mp4 after the http scheme.
        return String.format(Locale.US, "http://%s:%d/%s", ip, port, Uri.encode(new File(localMedia.getFilePath()).getName()));
    }

    /**
     * The whole file, or the part asked for by a "Range: bytes=start-end" header.
     */
    static Response serveFile(LocalMedia localMedia, Map<String, String> headers) {
        // A null media, or a path that is missing or is a directory, gives 404.
        File file = localMedia != null ? new File(localMedia.getFilePath()) : null;
        if (file == null || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        String mimeType = getMimeTypeForFile(file.getName());
        long length = file.length();
        long start = 0;
        long end = length - 1;
        // Looked up in lower case because NanoHTTPD stores request header names lower-cased.
        String range = headers.get("range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            // Only the first range of a multi-range list is served; split with limit -1 keeps an
            // empty trailing part, so bytes=500- gives the parts 500 and an empty string.
            String[] bounds = range.substring("bytes=".length()).split(",")[0].split("-", -1);
            try {
                if (bounds[0].trim().isEmpty()) {
                    // Suffix form bytes=-N asks for the last N bytes: with length 1000, bytes=-200
                    // gives start 800 and end 999; an N larger than the file starts at 0.
                    start = Math.max(0, length - Long.parseLong(bounds[1].trim()));
                } else {
                    start = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                        // An end past the file is clamped: with length 1000, bytes=900-5000 serves
                        // 900 to 999.
                        end = Math.min(end, Long.parseLong(bounds[1].trim()));
                    }
                }
            } catch (NumberFormatException e) {
                // A malformed number falls back to a plain 200 response with the whole file
                // instead of an error.
                partial = false;
                start = 0;
            }
            if (partial && start > end) {
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + length);
                return response;
            }
        }
        try {
            InputStream input = new FileInputStream(file);
            long skipped = 0;
            // skip may pass fewer bytes than asked, so it is repeated until start bytes have been
            // skipped.
            while (skipped < start) {
                skipped += input.skip(start - skipped);
            }
            // The length is end - start + 1, so 900 to 999 sends 100 bytes; the body is read from
            // the stream as it is sent, not loaded in advance.
            Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    mimeType, input, end - start + 1);
            // Sent on full responses too, so the client learns it can seek with Range requests.
            response.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return response;
        } catch (IOException e) {
            CoreLogger.error(e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Read error");
        }
    }
}
