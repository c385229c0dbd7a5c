/*
 * Stand-in for the BA200 battery-tester clamp (test scope): a device, not rebuilt, simulated on
 * Robolectric's Bluetooth shadows. Its protocol is read from the app's own code: the commands
 * BLEUtil sends and the frame layouts BLEUtil.onDataReceive parses, 16-byte frames encrypted with
 * JalvaRa.MyAESAlgorithm and the placeholder key of BLEManager.writeByte.
 *
 * The caller sets the simulated battery and clamp state in the public fields; every reply is
 * computed from them when a command arrives. What the app sent is kept for the caller to read.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import JalvaRa.MyAESAlgorithm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Ba200Device {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The firmware-update service and its notifying characteristic, offered when updateService is set. */
    public static final UUID UPDATE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID UPDATE_NOTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");

    /** Command codes: the third byte after f1 88. */
    public static final int LOCALE = 0x01, TYPE = 0x02, STANDARD = 0x03, TEST = 0x04, CRANK = 0x05,
            CHARGE = 0x06, SPEED_UP = 0x07, VALID = 0x09, RESET = 0x0b;

    /** The same placeholder key as BLEManager.writeByte and BLEUtil.onDataReceive. */
    private static final byte[] KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /** Time from a write to its first notification, about one connection interval. */
    public static final long REPLY_DELAY_MS = 30;
    /** Lowest cranking voltage that still counts as fine (the app's bars use the same 9.6 V). */
    private static final float CRANK_MIN_V = 9.6f;
    /** Normal charging band, 13.5 to 14.7 V, as the app's bars draw it. */
    private static final float CHARGE_LOW_V = 13.5f, CHARGE_HIGH_V = 14.7f;

    // ---- simulated battery and clamp, set by the caller ----
    public volatile boolean clampsOn = true;
    /** The originality flag stored in the device; the app's f1 88 09 write changes it. */
    public volatile boolean valid = true;
    /** Resting voltage (V), cold cranking amps, internal resistance (mOhm), SOH and SOC (%). */
    public volatile float voltage = 12.65f;
    public volatile int cca = 650;
    public volatile float resistance = 4.52f;
    public volatile int soh = 92;
    public volatile int soc = 85;
    /** Battery verdict code as BatteryStatus: 0 good, 1 replace, 2 recharge, 3 retest, 4 bad cell. */
    public volatile int batteryStatus = 0;
    /** Voltages sampled every 10 ms while cranking, and how long the starter ran (ms). */
    public volatile List<Float> crankCurve = Arrays.asList(12.6f, 11.0f, 10.2f, 10.4f, 10.9f, 11.6f, 12.4f, 13.9f, 14.1f);
    public volatile int crankTime = 1200;
    /** Charging voltages without and with electrical load (V) and ripple (mV). */
    public volatile float noLoadVoltage = 14.2f;
    public volatile float loadedVoltage = 13.9f;
    public volatile int ripple = 120;
    public volatile int rssi = -60;
    /** Whether the device also offers its firmware-update service; set before the app connects. */
    public volatile boolean updateService = false;

    // ---- what the app sent; null until sent ----
    public volatile Integer locale;
    public volatile Integer batteryType;
    public volatile Integer standard;
    public volatile Integer rating;
    /** Every decrypted command, as 32 lowercase hex chars (the frame with its zero padding). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public final String address;
    public final String name;
    public final BluetoothDevice device;

    private final Map<Integer, Integer> failures = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private final Set<Integer> silent = Collections.synchronizedSet(new HashSet<Integer>());
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Replies to writes made off the main thread, each waiting for its writer's thread to end. */
    private static final ExecutorService afterWrites = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ba200-replies");
            t.setDaemon(true);
            return t;
        }
    });
    private final BluetoothAdapter adapter;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGattCharacteristic notifyChar;
    private volatile boolean connected;
    private volatile boolean notifying;

    public Ba200Device() {
        this("A4:C1:38:BA:20:01", "BA200-0001");
    }

    /** The address must be upper-case "XX:XX:XX:XX:XX:XX"; the name should contain "BA200". */
    public Ba200Device(String address, String name) {
        this.address = address;
        this.name = name;
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter caches remote devices, so the app's getRemoteDevice(address) gets
        // this same object, with its name and connection interceptor.
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Sends one advertisement to every LE scan running now (BluetoothAdapter.startLeScan). */
    public void advertise() {
        byte[] n = name.getBytes();
        // Advertising data: flags, the 16-bit service fff0, the complete local name.
        byte[] record = new byte[9 + n.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xf0, (byte) 0xff, (byte) (n.length + 1), 0x09},
                0, record, 0, 9);
        System.arraycopy(n, 0, record, 9, n.length);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, record);
        }
    }

    /**
     * Replies to this command carry this status byte until it is set back to 0. The app reads it
     * for 01, 02, 03, 04, 09 and 0b; a failed 05 or 07 measures nothing (0 V, no curve).
     */
    public void fail(int command, int status) {
        if (status == 0) {
            failures.remove(command);
        } else {
            failures.put(command, status);
        }
    }

    /** Leaves this command unanswered (or answers it again when false), for timeout paths. */
    public void silence(int command, boolean silent) {
        if (silent) {
            this.silent.add(command);
        } else {
            this.silent.remove(command);
        }
    }

    /** Sends the clamp frame f1 88 08 now, e.g. after the caller changed clampsOn. */
    public void sendClampState() {
        send(0, clampFrame());
    }

    /** An unexpected drop: the app's callback gets STATE_DISCONNECTED. Call on the main thread. */
    public void drop() {
        if (gatt != null) {
            notifying = false;
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isNotifying() {
        return notifying;
    }

    /** A new connectGatt from the app: offer the service and answer as the link comes up. */
    private void accept(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        if (updateService) {
            BluetoothGattService update = new BluetoothGattService(UPDATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic image = new BluetoothGattCharacteristic(UPDATE_NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            image.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            update.addCharacteristic(image);
            shadow.addDiscoverableService(update);
            shadow.allowCharacteristicNotification(image);
        }
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(appCallback));
        // connectGatt has not returned yet, so the link comes up a moment later, as a real one.
        main.post(new Runnable() {
            @Override
            public void run() {
                gatt = newGatt;
                app = appCallback;
                notifyChar = notify;
                notifying = false;
                shadow.notifyConnection(address);
            }
        });
    }

    /** Wraps the app's callback: what the app writes reaches the device before being passed on. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                notifying = false;
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) {
                receive(MyAESAlgorithm.decrypt(c.getValue(), KEY));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            to.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorRead(g, d, status);
        }

        /** A descriptor write not yet answered: as on a real link, one request is served at a time. */
        private boolean writing;

        /**
         * Robolectric calls this inside the app's writeDescriptor; the answer comes a moment later, and
         * a write made while one is outstanding is refused (a real stack's writeDescriptor returns
         * false then; here the write is dropped).
         */
        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            if (writing) {
                return;
            }
            writing = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    writing = false;
                    to.onDescriptorWrite(g, d, status);
                    if (CCC.equals(d.getUuid()) && NOTIFY.equals(d.getCharacteristic().getUuid())) {
                        notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (notifying) {
                            sendClampState();
                        }
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }
    }

    /** Handles one decrypted command frame f1 88 cc ... and schedules its reply frames. */
    private synchronized void receive(byte[] f) {
        received.add(hex(f));
        if ((f[0] & 0xff) != 0xf1 || (f[1] & 0xff) != 0x88) {
            return;
        }
        int cmd = f[2] & 0xff;
        // A step fails when the caller asks for it, and a measurement fails without clamps.
        Integer forced = failures.get(cmd);
        boolean measures = cmd == TEST || cmd == CRANK || cmd == SPEED_UP;
        int st = forced != null ? forced : (measures && !clampsOn ? 0x01 : 0x00);
        switch (cmd) {
            case LOCALE:
                locale = f[3] & 0xff;
                break;
            case TYPE:
                batteryType = f[3] & 0xff;
                break;
            case STANDARD:
                standard = f[3] & 0xff;
                rating = (f[4] & 0xff) * 1000 + (f[5] & 0xff) * 100 + (f[6] & 0xff) * 10 + (f[7] & 0xff);
                break;
            case VALID:
                // 00 writes valid, 01 invalid.
                valid = f[3] == 0;
                break;
            default:
                break;
        }
        if (silent.contains(cmd)) {
            return;
        }
        switch (cmd) {
            case LOCALE:
            case TYPE:
            case STANDARD:
            case VALID:
                send(0, "f188" + h(cmd) + h(st));
                break;
            case RESET:
                // A reset is answered with its status, then with the clamp state.
                send(0, "f1880b" + h(st));
                if (st == 0) {
                    send(0, clampFrame());
                }
                break;
            case TEST:
                send(0, testFrames(st));
                break;
            case CRANK:
                // The result is known once the starter has stopped.
                send(crankTime, crankFrames(st));
                break;
            case SPEED_UP:
                // The charge test (06) is answered only after the speed-up step, as f1 88 06.
                send(0, chargeFrame(st));
                break;
            default:
                // f1 88 06 starts the charging-system test; its result follows the speed-up.
                break;
        }
    }

    private String clampFrame() {
        return "f18808" + h(clampsOn ? 0 : 1) + h(valid ? 0 : 1);
    }

    /**
     * Quick test, two frames: f1 88 04, status, battery status, voltage (tens, units, tenths,
     * hundredths), CCA (thousands to units), resistance (as voltage), SOH (hundreds to units),
     * SOC (tens, units); one digit per byte.
     */
    private String testFrames(int st) {
        boolean ok = st == 0;
        return "f18804" + h(st) + h(ok ? batteryStatus : 0)
                + digits(ok ? Math.round(voltage * 100) : 0, 4)
                + digits(ok ? cca : 0, 4)
                + digits(ok ? Math.round(resistance * 100) : 0, 4)
                + digits(ok ? soh : 0, 3)
                + digits(ok ? soc : 0, 2);
    }

    /**
     * Cranking test: f1 88 05, status, verdict (0 fine, 1 not), lowest voltage (as the quick
     * test's), crank time (ms, thousands to units), then ff ff fe, each sample as three hex
     * digits in hundredths of a volt, and ff fe fe; spread over as many frames as it takes.
     */
    private String crankFrames(int st) {
        List<Float> curve = st == 0 ? new ArrayList<>(crankCurve) : new ArrayList<Float>();
        float min = curve.isEmpty() ? 0 : Collections.min(curve);
        StringBuilder s = new StringBuilder("f18805").append(h(st)).append(h(min >= CRANK_MIN_V ? 0 : 1))
                .append(digits(Math.round(min * 100), 4)).append(digits(st == 0 ? crankTime : 0, 4))
                .append("fffffe");
        for (Float v : curve) {
            s.append(String.format("%03x", Math.round(v * 100) & 0xfff));
        }
        if (curve.size() % 2 == 1) {
            s.append('0');
        }
        return s.append("fffefe").toString();
    }

    /**
     * Charge test result: f1 88 06, status, verdict (0 normal, 1 high, 2 low, 3 no output),
     * no-load and loaded voltage (as the quick test's), ripple in mV as a 16-bit number.
     */
    private String chargeFrame(int st) {
        float noLoad = st == 0 ? noLoadVoltage : 0;
        float loaded = st == 0 ? loadedVoltage : 0;
        int verdict;
        if (Math.max(noLoad, loaded) <= voltage) {
            verdict = 3;
        } else if (Math.max(noLoad, loaded) > CHARGE_HIGH_V) {
            verdict = 1;
        } else if (Math.min(noLoad, loaded) < CHARGE_LOW_V) {
            verdict = 2;
        } else {
            verdict = 0;
        }
        return "f18806" + h(st) + h(verdict) + digits(Math.round(noLoad * 100), 4)
                + digits(Math.round(loaded * 100), 4) + String.format("%04x", (st == 0 ? ripple : 0) & 0xffff);
    }

    /**
     * Pads the hex text to whole 16-byte frames and notifies each, encrypted, on fff4. Robolectric
     * calls onCharacteristicWrite inside the app's write; when that write runs off the main thread
     * the frames are posted only once its thread is done, so, as on a real link, no reply comes
     * before the write has returned. One queue keeps the replies in order.
     */
    private void send(final long delay, String hexText) {
        StringBuilder s = new StringBuilder(hexText);
        while (s.length() % 32 != 0) {
            s.append('0');
        }
        final List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < s.length(); i += 32) {
            frames.add(MyAESAlgorithm.encrypt(bytes(s.substring(i, i + 32)), KEY));
        }
        final Thread writer = Thread.currentThread();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            post(delay, frames);
            return;
        }
        afterWrites.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writer.join();
                } catch (InterruptedException e) {
                    return;
                }
                post(delay, frames);
            }
        });
    }

    private void post(long delay, List<byte[]> frames) {
        for (final byte[] frame : frames) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connected && notifying) {
                        notifyChar.setValue(frame);
                        app.onCharacteristicChanged(gatt, notifyChar);
                    }
                }
            }, REPLY_DELAY_MS + delay);
        }
    }

    /** The value as n one-digit bytes, most significant first; the first takes any overflow. */
    private static String digits(long value, int n) {
        StringBuilder s = new StringBuilder();
        long place = 1;
        for (int i = 1; i < n; i++) {
            place *= 10;
        }
        s.append(h((int) Math.min(value / place, 0xff)));
        for (value %= place, place /= 10; place > 0; value %= place, place /= 10) {
            s.append(h((int) (value / place)));
        }
        return s.toString();
    }

    private static String h(int b) {
        return String.format("%02x", b & 0xff);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(h(x));
        }
        return s.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
