/*
 * Keeps event subscriptions with the active box alive while it is connected in-home, and turns the
 * box's event notifications into broadcasts and data refreshes. A renewal runnable on a
 * main-thread handler stops the old server and starts a thread that listens on port 8080. That
 * thread subscribes each box service that has an event URL, with a callback to this device, then
 * accepts connections; the runnable reposts itself every 90 seconds. Each connection gets a reply
 * thread that reads one property set, answers with an empty 200 response and dispatches each
 * property by name. A missing or not in-home box stops the service.
 */
package com.sollevia.netgem.eetv.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.BoxService;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.core.model.Rating;
import com.sollevia.netgem.eetv.core.network.box.response.ConfigBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.pairing.PairingBoxApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PairingService extends Service {

    public static String TAG = "PairingRetrofitService";
    /**
     * Shared by the server thread, which creates it, and stopServer, which closes it from the
     * handler's thread; closing it makes a pending accept throw and ends that thread's loop.
     */
    private ServerSocket serverSocket;
    /**
     * Remembers that a CurrentContent event without a channel already triggered a recordings
     * refresh.
     */
    private boolean hasSentFullScreenEnd;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Local binder: bound clients call getService to reach this instance directly.
     */
    private IBinder mBinder = new MyBinder();
    private SocketServerThread mServerThread;

    public class MyBinder extends Binder {
        public PairingService getService() {
            return PairingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, so the handler and every runnable it posts run on the looper of the
        // thread calling onCreate, which for a service is the main thread.
        mHandler = new Handler();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops the previous server first so port 8080 is released before the new thread
                // binds it; otherwise the new ServerSocket fails and no events arrive.
                stopServer();
                Box box = BoxManager.getInstance().getActiveBox();
                if (box != null && (box.getConnectionType() == ConnectionType.IN_HOME)) {
                    mServerThread = new SocketServerThread();
                    mServerThread.start();
                    // Reposts itself every 90 * 1000 ms = 90 s, each round making fresh
                    // subscriptions that pass "180" as the timeout argument.
                    mHandler.postDelayed(this, 90 * 1000);
                } else {
                    // With no active box, or one not IN_HOME, the cycle ends and the service stops
                    // itself instead of rescheduling.
                    PairingService.this.stopSelf();
                }
            }
        };

        RenewSubs();

        // Queried once per service creation on a plain thread, off the handler's thread; a box
        // already playing content is announced right away, and a NetgemException is only printed.
        Runnable currentContentRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    CurrentContentBoxResponse.Content content = CoreManager
                            .getInstance()
                            .getLiveApi()
                            .getCurrentProgram();

                    DebugLog.d("currentContentRunnable");
                    if (content != null) {
                        BroadcastHelper.sendBoxPlayingVideo(PairingService.this);
                    }
                } catch (NetgemException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(currentContentRunnable);
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind restarts the subscription cycle at once; rebinds after onUnbind returns true
        // go to onRebind, which does not renew.
        RenewSubs();
        return mBinder;

    }
    // restarts the event subscription loop right away
    public void RenewSubs() {
        // Removing pending posts first keeps a single scheduled copy of the renewal runnable.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 0);

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind for later binds.
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancels the next renewal before closing the server, so no new server is started after
        // destruction.
        mHandler.removeCallbacks(mRunnable);
        stopServer();
        super.onDestroy();
    }

    /** Closes the event server's socket and ends its thread, so port 8080 is free for the next one. */
    private void stopServer() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mServerThread != null) {
            // Clearing the flag ends the accept loop at its next check; a thread blocked in accept
            // is ended by the socket close above.
            mServerThread.continueThread = false;
            mServerThread.interrupt();
            mServerThread = null;
        }
    }

    /**
     * All four keys are required: a missing one, or a non-integer value, makes getString or getInt
     * throw JSONException.
     */
    private Rating parseRating(JSONObject rating_json) throws JSONException {
        Rating r = new Rating();
        r.setLabel(rating_json.getString("label"));
        r.setLogo(rating_json.getString("logo"));
        r.setTitle(rating_json.getString("title"));
        r.setValue(rating_json.getInt("value"));

        return r;
    }

    private String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (inetAddress.isSiteLocalAddress() && ip.isEmpty()) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
            Log.d(TAG, "Something Wrong! " + e.toString());
        }

        return ip;
    }

    private class SocketServerThread extends Thread {

        static final int SocketServerPORT = 8080;
        /**
         * Numbers accepted connections from 1; the value is handed to each reply thread.
         */
        int count = 0;
        public boolean continueThread = true;

        @Override
        public void run() {
            Socket socket = null;
            try {
                // If port 8080 is still bound, this throws, the catch below prints it and the
                // thread ends without subscribing.
                serverSocket = new ServerSocket(SocketServerPORT);
                String SID = null;
                List<BoxService> services = BoxManager.getInstance().getActiveBox().getBoxServices();
                for (BoxService boxService : services) {
                    if (!boxService.getEventSubURL().isEmpty()) {
                        String callback = "<http://" + getIpAddress() + ":" + serverSocket.getLocalPort() + "/>";

                        Response resp = PairingBoxApi.SubscribeToBoxEvent(boxService.getEventSubURL(), "180", callback);
                        // Only a successful response stores its SID on the service; a failed one
                        // leaves the previous SID, and every non-null response is closed.
                        if (resp != null && resp.isSuccessful()) {
                            SID = resp.header("SID");
                            boxService.setSID(SID);
                        }
                        if (resp != null) {
                            resp.close();
                        }
                    }
                }

                // Saved after the loop, so it runs once all SIDs from this round are set.
                PreferencesHelper.saveBoxConfigs(PairingService.this);

                while (continueThread) {
                    socket = serverSocket.accept();
                    count++;
                    // Only the latest reply thread is tracked: a new connection interrupts the
                    // previous one before starting its own.
                    if (socketServerReplyThread != null) {
                        socketServerReplyThread.interrupt();
                    }
                    socketServerReplyThread = new SocketServerReplyThread(socket, count);
                    socketServerReplyThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shared across connections; replaced by each accepted connection in the server thread.
     */
    private SocketServerReplyThread socketServerReplyThread;

    private class SocketServerReplyThread extends Thread {

        private Socket hostThreadSocket;
        int cnt;

        SocketServerReplyThread(Socket socket, int c) {
            hostThreadSocket = socket;
            cnt = c;
        }

        // Reads an event notification until a full property set parses, then acknowledges it
        public Document readFully(InputStream entityResponse, OutputStream out) throws IOException {
            boolean keepreading = true;

            ByteArrayOutputStream baos = null;
            PrintStream output = null;
            try {
                baos = new ByteArrayOutputStream();
                // Reads in chunks of 16384 bytes, appending to baos so a notification split over
                // several reads is parsed as a whole.
                byte[] data = new byte[16384];
                Document doc = null;
                try {
                    while (keepreading) {
                        int nRead;

                        nRead = entityResponse.read(data);
                        // End of stream before a complete parse leaves doc null; the 200 reply is
                        // still written.
                        if (nRead == -1) {
                            keepreading = false;
                            continue;
                        }
                        baos.write(data, 0, nRead);
                        String result = baos.toString();
                        // Parsing is tried only once the property set's opening tag has arrived,
                        // and again after every later chunk.
                        if (result.contains("<e:propertyset")) {
                            doc = null;
                            try {
                                Log.d(TAG, "readFully: DOC transformation for result = " + result);
                                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                try {
                                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                } catch (ParserConfigurationException ignored) {
                                    // feature not supported by this parser
                                }
                                DocumentBuilder builder = factory.newDocumentBuilder();
                                // Drops everything before the tag, such as HTTP headers, and all
                                // newlines. Example: a first chunk ending mid-document throws
                                // SAXException and reading continues; the next chunk completes the
                                // XML and the parse ends the loop.
                                String str = result.substring(result.indexOf("<e:propertyset")).replace("\n", "");
                                // Both baos.toString and getBytes use the platform default
                                // charset.
                                doc = builder.parse(new ByteArrayInputStream(str.getBytes()));
                                keepreading = false;
                            } catch (ParserConfigurationException e) {
                                Log.d(TAG, "readFully: ParserConfigurationException");
                            } catch (SAXException e) {
                                Log.d(TAG, "readFully: DOC not complete yet, keepreading ...");
                                keepreading = true;
                            } catch (Exception e) {
                                Log.d(TAG, "boom ! ");
                                e.printStackTrace();
                                keepreading = false;
                            }
                        }
                    }
                    baos.flush();
                } catch (EOFException e) {
                    Log.d(TAG, "readFully: EOF !!");
                    e.printStackTrace();
                }

                // The acknowledgment is written whatever the parse result, unless an IOException
                // was thrown earlier; run closes the streams afterwards.
                output = new PrintStream(out);
                output.println("HTTP/1.0 200 OK");
                output.println("Accept-Ranges: bytes");
                output.println("Content-Length: 0");
                output.println("Date: " + new Date().toString());
                output.flush();

                return doc;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                baos.close();
            }
            return null;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = hostThreadSocket.getInputStream();
                outputStream = hostThreadSocket.getOutputStream();

                // Only a parsed document is dispatched; null means nothing is sent on.
                Document doc = readFully(inputStream, outputStream);

                if (doc != null) {
                    try {
                        Gson gson = new Gson();
                        // Each e:property element's child nodes are matched by name; names without
                        // a case, such as whitespace text nodes, are ignored, and EPGRefresh is
                        // ignored explicitly.
                        NodeList nlist = doc.getElementsByTagName("e:property");
                        for (int i = 0; i < nlist.getLength(); i++) {
                            Node person = nlist.item(i);
                            NodeList list = person.getChildNodes();

                            Log.d(TAG, "node : " + person.getNodeName());
                            for (int j = 0; j < list.getLength(); j++) {
                                Node node = list.item(j);

                                Log.d(TAG, "parsing name= " + node.getNodeName() + "\n value= " + node.getTextContent());
                                DebugLog.d("getNodeName: " + node.getNodeName());

                                switch (node.getNodeName()) {
                                    case "HTTPSession":
                                        DebugLog.d("HTTPSession:");

                                        // Text that is not a JSON object throws, and the catch
                                        // below then skips the remaining properties of this
                                        // notification.
                                        JsonParser jsonParser = new JsonParser();
                                        jsonParser.parse(node.getTextContent()).getAsJsonObject();
                                        DebugLog.d("HTTPSession: " + node.getTextContent());

                                        break;
                                    case "EPGRefresh":
                                        break;
                                    case "ConfigChanged":
                                        ConfigBoxResponse res = gson.fromJson(node.getTextContent(), ConfigBoxResponse.class);
                                        BroadcastHelper.sendBoxConfigChanged(PairingService.this);
                                        break;
                                    case "PvrAvailable":
                                        // Boolean.parseBoolean yields true only for "true" in any
                                        // letter case, so empty or other text sends false.
                                        BroadcastHelper.sendBoxPvrAvailable(PairingService.this, Boolean.parseBoolean(node.getTextContent()));
                                        break;
                                    case "PvrEnabled":
                                        BroadcastHelper.sendBoxPvrEnabled(PairingService.this, Boolean.parseBoolean(node.getTextContent()));
                                        break;
                                    case "CatchupEnabled":
                                        BroadcastHelper.sendBoxCatchupEnabled(PairingService.this, Boolean.parseBoolean(node.getTextContent()));
                                        break;
                                    case "CatchupAvailable":
                                        BroadcastHelper.sendBoxCatchupAvailable(PairingService.this, Boolean.parseBoolean(node.getTextContent()));
                                        break;
                                    case "RecordingUpdated":
                                        BroadcastHelper.sendBoxRecordingUpdated(PairingService.this, false);
                                        break;
                                    case "RecordingRemoved":
                                        BroadcastHelper.sendBoxRecordingRemoved(PairingService.this);
                                        break;
                                    case "TimerConfigChange":
                                        // A timer change is also announced as a recording update.
                                        BroadcastHelper.sendBoxTimerConfigChange(PairingService.this, node.getTextContent());
                                        BroadcastHelper.sendBoxRecordingUpdated(PairingService.this, false);

                                        break;
                                    case "ChannelList":
                                        UpdateManager.getInstance().updateChannels();
                                        break;
                                    case "CurrentContent":
                                        Log.d(TAG, "case CurrentContent");
                                        CurrentContentBoxResponse resp = gson.fromJson(node.getTextContent(), CurrentContentBoxResponse.class);
                                        Box box = BoxManager.getInstance().getActiveBox();
                                        if (box != null) {
                                            box.setCurrentContent(resp.getContent());
                                            // A null channel triggers one recordings refresh and
                                            // sets the flag; a later event with a channel, or a
                                            // second null-channel event in a row, clears it.
                                            // Example: three null-channel events in a row refresh,
                                            // clear, then refresh again.
                                            if (box.getCurrentContent().getChannel() == null && !hasSentFullScreenEnd) {
                                                UpdateManager.getInstance().updateRecordings();
                                                hasSentFullScreenEnd = true;
                                            } else {
                                                hasSentFullScreenEnd = false;
                                            }
                                        }
                                        // Sent for every CurrentContent event, even without an
                                        // active box.
                                        BroadcastHelper.sendBoxPlayingVideo(PairingService.this);
                                        break;
                                    case "DeviceUnpaired":
                                        // Only an unpairing that names this device's UUID string
                                        // is broadcast.
                                        if (UUIDManager.getInstance().getDeviceUuid().toString().equals(node.getTextContent())) {
                                            BroadcastHelper.sendDeviceUnpaired(PairingService.this);
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the socket's streams also closes the socket, ending this connection.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
