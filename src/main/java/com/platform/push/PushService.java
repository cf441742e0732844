/*
 * Runs as a long-lived service that fires scheduled local notifications and keeps a UDP heartbeat
 * with a server, whose replies are also shown as notifications. Bound clients call the IPush
 * binder: addPush stores a message in PushDB and schedules it on mainHandler, while init and
 * setUserId store the server address and user id. On creation the service reloads settings and
 * pending messages from the database and starts the UDP client when an address is stored. The
 * client's send thread posts heartbeats every tickTime, and its read thread forwards datagrams to
 * mainHandler. The service fields ip, port, tickTime, userId and appId are shared with both
 * threads.
 */
package com.platform.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.game.count.platform.utils.DeviceUuidFactory;
import com.platform.net.udp.IUDPClient;
import com.platform.push.db.PushDB;
import com.platform.push.db.PushData;
import com.platform.push.db.UserData;
import com.platform.sdklib.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import newsdk.base.LogUnitils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * push service module
 */
public class PushService extends Service {
    private static final String TAG = "android logcat " + "BTPushService ";

    private final static int NOTIFYMESSAGE = 0;
    private final static int UDP_RECEIVE_DATA = 1;

    /**
     * Heartbeat interval in milliseconds; replaced by the stored value or by init.
     */
    private int tickTime = 5000;

    private String ip;
    private int port = 0;

    private String userId = "";
    private String devId;
    private String appId;

    private PushDB db = null;

    private IUDPClient udpClient = null;

    private NotificationManager pushNotificationManager = null;
    /**
     * Keyed by push key. An entry means its delayed runnable is queued on mainHandler, and a
     * second push with the same key is ignored.
     */
    private Map<String, PushData> pushData = new HashMap<String, PushData>();

    Pattern pattern = Pattern.compile(
            "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");

    /**
     * Created without a looper argument, so it runs on the main thread that constructs the
     * service. It handles both scheduled pushes and text received over UDP.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NOTIFYMESSAGE) {
                PushData data = (PushData) msg.obj;
                notifyMessage(data);
            } else {
                String str = (String) msg.obj;
                Random ran = new Random();
                // Received texts get a random id from 1000 to 1999, so successive messages usually
                // show as separate notifications rather than replacing one another.
                int number = 1000 + ran.nextInt(1000);
                notifyMessage(str, number, System.currentTimeMillis());
                LogUnitils.printLog("handleMessage msg=" + str);
            }
        }
    };

    public class UDPReadThread extends Thread {
        private UDPClient client = null;

        public UDPReadThread(UDPClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            super.run();
            // Blocks on receive until close() sets isClose. The exception thrown when the socket
            // is closed is logged, and the loop then sees the flag.
            while (client.isClose == false) {
                try {
                    client.receive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the entry's queued runnable off mainHandler so it will not fire; a null entry, as for
     * an unknown key, is ignored.
     */
    public void removeRunable(PushData data) {
        if (data == null) {
            return;
        }

        Runnable run = data.getRunnable();

        if (run != null) {
            mainHandler.removeCallbacks(run);
        }
    }

    /**
     * Inner class that reads the enclosing service's ip, port, tickTime and udpClient fields.
     */
    public class UDPClient implements IUDPClient {

        public static final int CLIENT_ONLINE_MSG = 1;

        private DatagramSocket clientUDPSocket = null;
        /**
         * One buffer is reused for every receive, so a longer datagram is cut to 2048 bytes. The
         * text is copied into a String before the next receive overwrites the buffer.
         */
        private byte buff[] = new byte[2048];
        public boolean isClose = false;

        private HandlerThread mSendThread = null;
        private Handler mSendThreadHandler = null;

        /**
         * Runs on the send thread and reposts itself every tickTime, so heartbeats continue until
         * close() quits the looper.
         */
        private Runnable mRunnable = new Runnable() {
            public void run() {
                // 发送到服务器
                sendMsg(CLIENT_ONLINE_MSG);
                // close() may null the handler meanwhile on the main thread.
                Handler handler = mSendThreadHandler;
                if (handler != null)
                    handler.postDelayed(this, tickTime);
            }
        };

        public UDPClient() throws SocketException {
            init();
        }

        public void close() {
            // Set before the socket is closed, so the read thread, woken by the closed socket,
            // stops looping.
            this.isClose = true;

            if (clientUDPSocket.isClosed() != true) {
                clientUDPSocket.close();
            }

            mSendThread.getLooper().quit();
            mSendThreadHandler = null;
            // Clearing the service's reference lets startUDPClient build a new client later.
            udpClient = null;
        }

        public void init() throws SocketException {
            if (clientUDPSocket == null) {
                clientUDPSocket = new DatagramSocket();
            }

            if (mSendThread == null) {
                mSendThread = new HandlerThread("send-udp_thread");
            }

            // The thread must be started before getLooper, which waits until the thread's looper
            // exists.
            mSendThread.start();

            if (mSendThreadHandler == null) {
                mSendThreadHandler = new Handler(mSendThread.getLooper());
            }
            mSendThreadHandler.post(mRunnable);
        }

        public void receive() throws IOException {
            LogUnitils.printLog("receive");
            DatagramPacket receivePack = new DatagramPacket(buff, buff.length);
            if (clientUDPSocket != null)
                clientUDPSocket.receive(receivePack);

            // After receive, the packet length is the number of bytes received. The bytes become a
            // string in the platform default charset and go to mainHandler as UDP_RECEIVE_DATA.
            int rlen = receivePack.getLength();
            if (rlen > 0) {
                LogUnitils.printLog("onReceiveData data ");

                String msg = new String(buff, 0, rlen);
                Message mes = Message.obtain();
                mes.what = UDP_RECEIVE_DATA;
                mes.obj = msg;
                mainHandler.sendMessage(mes);
            }
        }

        public void send(String msg) throws IOException {
            LogUnitils.printLog("UDPClient send msg=" + msg);

            // The address is resolved on every send, so an ip changed by init takes effect at the
            // next heartbeat.
            InetAddress address = InetAddress.getByName(ip);
            byte[] sendBuf = msg.getBytes();
            LogUnitils.printLog("UDPClient send sendBuf.len=" + sendBuf.length);

            DatagramPacket sendPack = new DatagramPacket(sendBuf, sendBuf.length, address, port);
            clientUDPSocket.send(sendPack);
            LogUnitils.printLog("clientUDPSocket isClosed=" + clientUDPSocket.isClosed());
        }
    }

    private void addPush2List(PushData data) {
        LogUnitils.printLog("addPush2List key=" + data.getKey());

        // A time already in the past is not scheduled and its record is deleted, so a push that
        // fell due while the service was not running is dropped.
        if (data.getTime() < System.currentTimeMillis()) {
            removeFromList(data.getKey());
            return;
        }

        // Existing keys are skipped, which lets queryPushData rescan the whole table after each
        // addPush without scheduling any push twice.
        if (pushData.containsKey(data.getKey()) == false) {
            pushData.put(data.getKey(), data);

            data.setRunnable(new Runnable() {
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = NOTIFYMESSAGE;
                    msg.obj = data;
                    mainHandler.sendMessage(msg);
                }
            });

            // The delay is the absolute time minus now; a push due at now + 60000 ms is posted
            // 60000 ms ahead.
            long time = data.getTime() - System.currentTimeMillis();
            mainHandler.postDelayed(data.getRunnable(), time);
        }
    }

    public boolean isIPAdress(String str) {
        if (str == null)
            return false;
        return pattern.matcher(str).matches();
    }

    // returns true when the top task belongs to this package
    public static boolean isApplicationInForeground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        LogUnitils.printLog(TAG + "tasks size=" + tasks.size());
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            LogUnitils.printLog(TAG + "topActivity="
                    + topActivity.getClassName());

            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    private void notifyMessage(PushData data) {
        LogUnitils.printLog(TAG + "notifyMessage");

        notifyMessage(data.getContent(), data.getPushId(), data.getTime());

        // Removing after notifying also deletes the database row, so the push does not fire again
        // after a restart.
        removeFromList(data.getKey());
    }

    private void notifyMessage(String msg, int id, long time) {
        LogUnitils.printLog(TAG + "notifyMessage");

        Notification notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.icon = R.drawable.ic_launcher;
        notification.when = time;
        Intent intent = getPackageManager().getLaunchIntentForPackage(
                getPackageName());
        PackageManager pm = getPackageManager();

        // Tapping opens the app's launch activity and auto-cancel dismisses the notification; the
        // title is the application label and the text is the message.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                0);
        notification.contentIntent = pendingIntent;
        notification.extras.putString(Notification.EXTRA_TITLE, (String) pm.getApplicationLabel(getApplicationInfo()));
        notification.extras.putString(Notification.EXTRA_TEXT, msg);
        // Nothing is shown while one of this app's activities is on top. A shown notification with
        // the same id replaces the earlier one.
        if (isApplicationInForeground(this)) {
            LogUnitils.printLog(TAG + "前台，不接收消息");
        } else {
            if (pushNotificationManager != null) {
                pushNotificationManager.notify(id, notification);
            }
        }
    }

    private void queryPushData() {

        List<PushData> queryData = db.query();

        LogUnitils.printLog("queryData queryData=" + queryData);

        if (queryData != null) {
            for (PushData data : queryData) {
                addPush2List(data);
            }
        }
    }

    private void queryUserData() {
        UserData queryData = db.getUserData();

        // With no stored row the defaults remain, including port 0, so onCreate does not start the
        // UDP client.
        if (queryData != null) {
            this.port = queryData.getPort();
            this.ip = queryData.getIp();
            this.userId = queryData.getUserid();
            this.tickTime = queryData.getTickTime();
            this.appId = queryData.getAppid();
        }
    }

    private void removeFromList(String key) {
        LogUnitils.printLog("removeFromList key=" + key);

        // Must run before the map removal, because it finds the runnable through the map entry.
        removeRunable(pushData.get(key));

        pushData.remove(key);

        db.deteleforKey(key);
    }

    private void sendMsg(int type) {
        LogUnitils.printLog("android logcat " + "sendMsg type=" + type);

        JSONObject tempJson = new JSONObject();

        // Runs on the send thread. No heartbeat is sent until a client exists and setUserId has
        // stored a non-empty id.
        IUDPClient client = udpClient; // close() may null udpClient meanwhile
        if (client == null || userId == null || "".equals(userId)) {
            return;
        }

        try {
            // The payload looks like {"uid":"u1","type":"1","appid":...,"uuid":...}, where type is
            // CLIENT_ONLINE_MSG for heartbeats.
            tempJson.put("uid", userId);
            tempJson.put("type", String.valueOf(type));
            tempJson.put("appid", appId);
            tempJson.put("uuid", devId);

            client.send(tempJson.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startUDPClient() {
        // Needs a positive port, an address matching pattern and no running client. If the socket
        // cannot be opened, udpClient stays null, so a later call can try again.
        if (port > 0 && isIPAdress(ip) == true && udpClient == null) {
            try {
                udpClient = new UDPClient();
                new UDPReadThread((UDPClient) udpClient).start();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUnitils.printLog(TAG + "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUnitils.printLog(TAG + "onCreate");

        db = new PushDB(this);

        // The repeating alarm sends this intent to start the service about every 30 seconds.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, and RTC does not wake a
        // sleeping device.
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.platform.pushservice");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                30 * 1000, pendingIntent);

        if (pushNotificationManager == null) {
            pushNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // The same id is returned by getPushToken and sent as uuid in heartbeats.
        devId = DeviceUuidFactory.getUUID(this).toString();

        queryUserData();

        queryPushData();

        if (ip != null && port > 0) {
            startUDPClient();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUnitils.printLog(TAG + "onDestroy");

        if (udpClient != null) {
            udpClient.close();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUnitils.printLog(TAG + "onRebind");
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUnitils.printLog(TAG + "BTPushService " + "onStartCommand");

        // START_STICKY asks the system to recreate the service after killing it.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUnitils.printLog(TAG + "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Cross-process calls arrive on binder threads, not on the main thread where mainHandler runs.
     */
    public IPush.Stub mBinder = new IPush.Stub() {

        @Override
        public void addPush(String content, long time, String key) throws RemoteException {
            LogUnitils.printLog(
                    TAG + "mBinder addPush content=" + content
                            + " time=" + time + " key=" + key);

            PushData data = new PushData();
            data.setContent(content);
            data.setKey(key);
            // time is a delay in ms; the list keeps absolute times.
            data.setTime(System.currentTimeMillis() + time);

            // The row is saved first, then the full rescan schedules it along with any other
            // unscheduled rows.
            db.addPushData(data);

            queryPushData();
        }

        @Override
        public void cancelAll() throws RemoteException {
            LogUnitils.printLog(TAG + "mBinder cancelAll");

            // Keys are copied first because removeFromList removes entries from the map being
            // iterated.
            for (String key : new ArrayList<String>(pushData.keySet())) {
                removeFromList(key);
            }
        }

        @Override
        public void cancelPush(String key) throws RemoteException {
            LogUnitils
                    .printLog(TAG + "mBinder cancelPush key=" + key);

            removeFromList(key);
        }

        @Override
        public void clear() throws RemoteException {
            LogUnitils.printLog(TAG + "mBinder clear");

            // Clears only notifications already shown; scheduled pushes stay queued.
            if (pushNotificationManager != null) {
                pushNotificationManager.cancelAll();
            }
        }

        @Override
        public void init(String ip, int port, int tick, String appId) throws RemoteException {
            // Fields are set before startUDPClient, which reads them, and are saved so that
            // onCreate restores them after a restart.
            PushService.this.ip = ip;
            PushService.this.port = port;
            PushService.this.tickTime = tick;
            PushService.this.appId = appId;

            startUDPClient();

            db.initPush(ip, port, tick, appId);
        }

        @Override
        public void setUserId(String _userid) throws RemoteException {
            LogUnitils.printLog(
                    TAG + "setUserId _userid=" + _userid);

            userId = _userid;

            // Saved so the id survives a restart; heartbeats carry it from the next tick.
            db.updateUserid(_userid);
        }

        @Override
        public String getPushToken() throws RemoteException {
            return devId;
        }
    };
}
