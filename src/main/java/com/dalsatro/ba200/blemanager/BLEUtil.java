/*
 * Singleton that sends battery tester commands over its own BLEManager and turns the device's
 * encrypted replies into listener callbacks. Each send method writes a three-byte command,
 * optionally followed by parameter bytes, and returns the boolean from BLEManager.writeByte.
 * Replies arrive in onDataReceive, which decrypts each packet, hex-encodes it and routes it by its
 * leading bytes to a parser that reads fixed hex offsets. Battery test and start test replies span
 * several packets and are joined in static fields; some send methods reset those fields or switch
 * collection on. Each parsed result goes to every registered OnResultReceive on a new thread.
 */
package com.dalsatro.ba200.blemanager;

import JalvaRa.MyAESAlgorithm;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;
import com.dalsatro.legendcommon.utils.HexUtil;
import com.dalsatro.legendcommon.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BLEUtil implements OnDataReceiveListener, OnOADDateRecevieListener {

    private static final String TAG = "BLEUtil";
    private static BLEUtil instance;

    //蓝牙管理
    public BLEManager bleManager;
    private Context context;
    /**
     * Listeners for parsed replies. Delivery threads iterate over a copy-on-write snapshot, so
     * adding or removing listeners meanwhile does not disturb them, and a listener is stored only
     * once.
     */
    private Set<OnResultReceive> onResultReceiveList = new CopyOnWriteArraySet<>();


    /**
     * Last device passed to connect. disConnect does not clear it, so reconnect and
     * getConnectedDevice still use it afterwards.
     */
    private BluetoothBean bluetoothBean;

    //发送的指令
    private static byte[] BATTERY_LOCALE_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x01};
    /**
     * onDataReceive routes replies by these same three bytes written as hex text, such as f18802,
     * so any change here must also be made in its prefix checks.
     */
    private static byte[] BATTERY_TYPE_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x02};
    private static byte[] BATTERY_SYS_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x03};
    private static byte[] BATTERY_TEST_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x04};
    private static byte[] BATTERY_START_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x05};
    private static byte[] BATTERY_CHARGE_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x06};
    private static byte[] HAVE_SPEEDUP_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x07};
    private static byte[] WRITE_VALID_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x09};
    private static byte[] RESET_CODE = new byte[]{(byte) 0xf1, (byte) 0x88, (byte) 0x0b};


    /**
     * Hex text of a battery test reply: its f18804 packet plus one following packet.
     * sendBatteryTest clears it.
     */
    private static String tempTestData = "";
    /**
     * Hex text of a start test reply, begun by the f18805 packet and extended by later unprefixed
     * packets until the fffefe end marker appears.
     */
    private static String tempStartData = "";
    /**
     * False while start test packets are being collected. It returns to true once the end marker
     * is seen, and sendResetData also sets it false.
     */
    private static boolean startReceiveEnd = true;
    /**
     * Set from the sendBatteryTest write result and cleared once the joined reply has been passed
     * to handleBatteryTestData.
     */
    private static boolean isBatteryTest = false;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Creates the instance on the first call from that caller's context; later calls ignore their
     * argument and return the same object.
     */
    public static BLEUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BLEUtil(context);
        }
        return instance;
    }

    /**
     * Registers itself on both listener slots of its own BLEManager, so received packets reach
     * onDataReceive.
     */
    private BLEUtil(Context context) {
        bleManager = new BLEManager(context);
        bleManager.setOnDataReceiveListener(this);
        bleManager.setOnOADDataReceiveListener(this);
        this.context = context;
    }

    /**
     * 连接设备
     */
    public void connect(BluetoothBean bluetoothBean) {
        this.bluetoothBean = bluetoothBean;
        bleManager.connect(bluetoothBean.getAddress());

    }

    public void disConnect() {
        bleManager.disconnect();
    }

    public BluetoothBean getConnectedDevice() {
        return bluetoothBean;
    }

    /**
     * Does nothing until connect has run once; after disConnect it reconnects to the stored
     * address.
     */
    public void reconnect() {
        if (bluetoothBean != null) {
            bleManager.connect(bluetoothBean.getAddress());
        }
    }

    public BLEManager getBLEManager() {
        return bleManager;
    }

    /**
     * 设置对数据接收的监听
     */
    public void setOnResultReceive(OnResultReceive onResultReceive) {
        if (!onResultReceiveList.contains(onResultReceive)) {
            this.onResultReceiveList.add(onResultReceive);
        }
    }

    public void addOnConnectedListener(BLEManager.OnConnectedListener l) {
        bleManager.addOnConnectedListener(l);
    }

    public void removeOnConnectedListener(BLEManager.OnConnectedListener l) {
        bleManager.removeOnConnectedListener(l);
    }

    public void removeAllOnConnectedListener() {
        bleManager.removeAllOnConnectedListener();
    }

    public void removeResultReceive(OnResultReceive onResultReceive) {
        if (onResultReceiveList.contains(onResultReceive)) {
            this.onResultReceiveList.remove(onResultReceive);
        }
    }

    public void removeAllResultReceive() {
        this.onResultReceiveList.clear();
    }

    /**
     * 返回蓝牙是否连接
     */
    public boolean isBLEConnected() {
        return bleManager.isConnected();
    }

    @Override
    public void onDataReceive(byte[] data) {

        //解密（密钥为占位值）
        byte[] keys = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // Each packet is decrypted separately, and all prefix checks and parsers below work on its
        // hex text.
        byte[] out = MyAESAlgorithm.decrypt(data, keys);

        //将数据转化为Hex编码
        String result = HexUtil.encodeHexStr(out);

        //输出接收到的数据
        LogUtil.d("ba200Blue", "result-------->" + result);


        // With no listeners, packets are dropped entirely, including fragments, so multi-packet
        // replies are not gathered either.
        if (onResultReceiveList.size() != 0) {

            // The prefixes are lowercase hex, so they match only if the hex encoding is lowercase.
            // The first six characters are the three command bytes.
            if (result.startsWith("f18801")) {
                handleBatteryLocaleResult(result);
            } else if (result.startsWith("f18802")) {
                handleBatteryTypeResult(result);
            } else if (result.startsWith("f18803")) {
                handleBatterySysResult(result);
            } else if (result.startsWith("f18804")) {
                // Only stores the first battery test packet. Returning skips the joining step
                // below until the next packet.
                tempTestData += result;
                return;
            } else if (result.startsWith("f18805")) {
                // Starts a new start test reply. The packets that follow carry no known prefix and
                // reach the final else branch.
                startReceiveEnd = false;
                tempStartData = result;
            } else if (result.startsWith("f18806")) {
                handleChargeTestData(result);
            } else if (result.startsWith("f18808")) {
                handleDeviceConnectAndValidData(result);
            } else if (result.startsWith("f18809")) {
                handleValidDataWriteResult(result);
            } else if (result.startsWith("f1880b")) {
                handleResetResult(result);
            } else {
                // A continuation packet holding the end marker completes the reply. Otherwise the
                // packet is appended and the joined text is rechecked, so a marker split across
                // two packets is still found.
                if (result.contains("fffefe") && !startReceiveEnd) {
                    startReceiveEnd = true;
                    result = tempStartData + result;
                    handleStartTestData(result);
                } else if (!startReceiveEnd) {
                    tempStartData += result;
                    if (tempStartData.contains("fffefe")) {
                        startReceiveEnd = true;
                        handleStartTestData(tempStartData);
                    }
                }
            }


            // After sendBatteryTest, the next packet that gets this far is appended and the joined
            // text is parsed once. This happens only if the stored text is at most 32 hex
            // characters: a 16-byte f18804 packet qualifies.
            if (isBatteryTest && tempTestData.length() <= 32) {
                tempTestData += result;
                handleBatteryTestData(tempTestData);
                isBatteryTest = false;
            }
        }

    }

    public boolean sendBatteryLocale(int type) {
        // Adds one parameter byte: 0x11 when type is 1, 0x22 for any other value. Type 1 sends f1
        // 88 01 11.
        return bleManager.writeByte(handleParameters(BATTERY_LOCALE_CODE, (byte) (type == 1 ? 0x11 : 0x22)));
    }

    /**
     * Returns a new array of the command bytes followed by the values in order. With no values it
     * is just a copy of the command.
     */
    private byte[] handleParameters(byte[] protocol, byte... value) {
        byte[] newByte = new byte[protocol.length + value.length];
        for (int i = 0; i < protocol.length; i++) {
            newByte[i] = protocol[i];
        }

        for (int i = 0; i < value.length; i++) {
            newByte[protocol.length + i] = value[i];
        }

        return newByte;
    }

    public boolean sendBatteryType(BatteryType batteryType) {
        // The byte cast keeps only the low 8 bits of the enum value.
        return bleManager.writeByte(handleParameters(BATTERY_TYPE_CODE, (byte) batteryType.getValue()));
    }

    public boolean sendBatterySys(BatterySys batterySys, int value) {
        // Sends value as four decimal digits, one per byte, so 1234 becomes 01 02 03 04. Values
        // from 0 to 9999 fit; 12345 would put 12 in the first byte.
        return bleManager.writeByte(handleParameters(BATTERY_SYS_CODE, (byte) batterySys.getValue(), (byte) (value / 1000), (byte) (value % 1000 / 100), (byte) (value % 100 / 10), (byte) (value % 10)));
    }

    public boolean sendBatteryTest() {
        tempTestData = "";
        // The joining flag follows the write result. If the write fails, later packets are not
        // treated as a battery test reply.
        isBatteryTest = bleManager.writeByte(handleParameters(BATTERY_TEST_CODE));
        return isBatteryTest;
    }

    public boolean sendStartTest() {
        // The f18805 reply replaces this text anyway when it arrives.
        tempStartData = "";
        return bleManager.writeByte(handleParameters(BATTERY_START_CODE));
    }

    public boolean sendChargeTest() {
        return bleManager.writeByte(handleParameters(BATTERY_CHARGE_CODE));
    }

    public boolean sendSpeedUpData() {
        return bleManager.writeByte(handleParameters(HAVE_SPEEDUP_CODE));
    }

    public boolean sendValidateData(boolean isValid) {
        // true sends 0x00, false sends 0x01.
        return bleManager.writeByte(handleParameters(WRITE_VALID_CODE, (byte) (isValid ? 0x00 : 0x01)));
    }

    public boolean sendResetData() {
        // Switches onDataReceive into collecting mode: later packets with no known prefix are
        // appended to tempStartData until one contains fffefe.
        startReceiveEnd = false;
        return bleManager.writeByte(handleParameters(RESET_CODE));
    }

    @Override
    public void onOADDataReceive(byte[] data) {

    }

    /**
     * 标记和语言设置返回的结果处理
     */
    private void handleBatteryLocaleResult(String data) {
        // Replies shorter than four bytes are dropped without a callback. Otherwise the fourth
        // byte (hex characters 6 to 8) is the status, and zero is reported as success.
        if (data.length() < 8) {
            return;
        }
        final boolean status = Integer.parseInt(data.substring(6, 8), 16) == 0;
        // Listeners run on a fresh thread, off the Bluetooth callback thread, so successive
        // results may reach them in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onBatteryLocaleData(status);
                }
            }
        }).start();

    }

    /**
     * 电池类型设置返回的数据结果
     */
    private void handleBatteryTypeResult(String data) {
        // Same layout as the locale reply: status in the fourth byte, zero meaning success.
        if (data.length() < 8) {
            return;
        }
        final boolean status = Integer.parseInt(data.substring(6, 8), 16) == 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onBatteryTypeData(status);
                }
            }
        }).start();

    }

    /**
     * 电池规格设置返回的处理结果
     */
    private void handleBatterySysResult(String data) {
        // Same layout as the locale reply: status in the fourth byte, zero meaning success.
        if (data.length() < 8) {
            return;
        }
        final boolean status = Integer.parseInt(data.substring(6, 8), 16) == 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onBatterySysData(status);
                }
            }
        }).start();
    }

    /**
     * 处理快速检测返回的数据
     */
    private void handleBatteryTestData(String data) {
        if (data.length() < 8) {
            return;
        }
        final boolean success = Integer.parseInt(data.substring(6, 8), 16) == 0;
        // A failed test needs only four bytes. A successful one needs 22 bytes (44 hex characters)
        // to hold every field.
        if (success && data.length() < 44) {
            return;
        }
        final BatteryStatus status;
        final float voltage;
        final float coldStartCurrent;
        final float batteryResistance;
        final float batterySOH;
        final float batterySOC;
        // The fifth byte goes through BatteryStatus.parseValue. The other fields store one decimal
        // digit per byte: voltage bytes 01 02 06 05 give 10 + 2 + 0.6 + 0.05 = 12.65, and current
        // bytes 00 06 05 00 give 650. batterySOH takes three digits and batterySOC two.
        if (success) {
            status = BatteryStatus.parseValue(Integer.parseInt(data.substring(8, 10), 16));
            voltage = (float) (Integer.parseInt(data.substring(10, 12), 16) * 10 + Integer.parseInt(data.substring(12, 14), 16) + Integer.parseInt(data.substring(14, 16), 16) * 0.1 + Integer.parseInt(data.substring(16, 18), 16) * 0.01);
            coldStartCurrent = Integer.parseInt(data.substring(18, 20), 16) * 1000 + Integer.parseInt(data.substring(20, 22), 16) * 100 + Integer.parseInt(data.substring(22, 24), 16) * 10 + Integer.parseInt(data.substring(24, 26), 16);
            batteryResistance = (float) (Integer.parseInt(data.substring(26, 28), 16) * 10 + Integer.parseInt(data.substring(28, 30), 16) + Integer.parseInt(data.substring(30, 32), 16) * 0.1 + Integer.parseInt(data.substring(32, 34), 16) * 0.01);
            batterySOH = Integer.parseInt(data.substring(34, 36), 16) * 100 + Integer.parseInt(data.substring(36, 38), 16) * 10 + Integer.parseInt(data.substring(38, 40), 16);
            batterySOC = Integer.parseInt(data.substring(40, 42), 16) * 10 + Integer.parseInt(data.substring(42, 44), 16);
        } else {
            // On failure every value is zero and the status is BATTERY_NONE.
            status = BatteryStatus.BATTERY_NONE;
            voltage = 0;
            coldStartCurrent = 0;
            batteryResistance = 0;
            batterySOH = 0;
            batterySOC = 0;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onBatteryTestData(success, status, voltage, coldStartCurrent, batteryResistance, batterySOH, batterySOC);
                }
            }
        }).start();
    }

    /**
     * 处理启动测试返回的结果
     */
    private void handleStartTestData(String data) {
        // Needs at least 13 bytes, the fffffe start marker, and fffefe at least six characters
        // after it. If fffefe follows fffffe directly, the wave list is empty.
        int waveStart = data.indexOf("fffffe");
        int waveEnd = data.indexOf("fffefe");
        if (data.length() < 26 || waveStart < 0 || waveEnd < waveStart + 6) {
            return;
        }
        // Here the status is the fifth byte (characters 8 to 10). Start voltage and start time
        // follow as four digit bytes each, read like the battery test fields.
        final int status = Integer.parseInt(data.substring(8, 10), 16);
        final float startVoltage = (float) (Integer.parseInt(data.substring(10, 12), 16) * 10 + Integer.parseInt(data.substring(12, 14), 16) + Integer.parseInt(data.substring(14, 16), 16) * 0.1 + Integer.parseInt(data.substring(16, 18), 16) * 0.01);
        final int startTime = Integer.parseInt(data.substring(18, 20), 16) * 1000 + Integer.parseInt(data.substring(20, 22), 16) * 100 + Integer.parseInt(data.substring(22, 24), 16) * 10 + Integer.parseInt(data.substring(24, 26), 16);
        String waveData = data.substring(waveStart + 6, waveEnd);
        final List<Float> waveList = new ArrayList<>();
        // Every three hex characters form one 12-bit sample divided by 100, so 4e2 is 1250 and
        // becomes 12.5. Trailing characters that do not fill a sample are dropped.
        for (int i = 0; i < waveData.length() / 3; i++) {
            float v = Integer.parseInt(waveData.substring(i * 3, i * 3 + 3), 16) / 100.0f;
            waveList.add(v);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onBatteryStartTestData(status, startVoltage, startTime, waveList);
                }
            }
        }).start();
    }

    /**
     * 处理充电测试的返回结果
     */
    private void handleChargeTestData(String data) {
        // Needs 15 bytes. The status is the fifth byte, and each voltage is four digit bytes.
        if (data.length() < 30) {
            return;
        }
        final int status = Integer.parseInt(data.substring(8, 10), 16);
        final float withoutLoadingVoltage = (float) (Integer.parseInt(data.substring(10, 12), 16) * 10 + Integer.parseInt(data.substring(12, 14), 16) + Integer.parseInt(data.substring(14, 16), 16) * 0.1 + Integer.parseInt(data.substring(16, 18), 16) * 0.01);
        final float loadingVoltage = (float) (Integer.parseInt(data.substring(18, 20), 16) * 10 + Integer.parseInt(data.substring(20, 22), 16) + Integer.parseInt(data.substring(22, 24), 16) * 0.1 + Integer.parseInt(data.substring(24, 26), 16) * 0.01);
        // Unlike the digit fields, these two bytes form one 16-bit number: 01f4 gives 500.
        final int waveVoltage = Integer.parseInt(data.substring(26, 30), 16);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onBatteryChargeTestData(status, withoutLoadingVoltage, loadingVoltage, waveVoltage);
                }
            }
        }).start();
    }

    /**
     * 处理设备连接状态和是否合法信息
     */
    private void handleDeviceConnectAndValidData(String data) {
        // Carries two status bytes, connection then validity, each zero meaning true. Every
        // listener gets both calls in that order.
        if (data.length() < 10) {
            return;
        }
        final int connectStatus = Integer.parseInt(data.substring(6, 8), 16);
        final int validStatus = Integer.parseInt(data.substring(8, 10), 16);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onDeviceConnectionCondition(connectStatus == 0);
                    rr.onDeviceValid(validStatus == 0);
                }
            }
        }).start();
    }

    /**
     * 处理有效期信息写入结果
     */
    private void handleValidDataWriteResult(String data) {
        if (data.length() < 8) {
            return;
        }
        // The fourth byte is the status; zero is reported as a successful write.
        final int status = Integer.parseInt(data.substring(6, 8), 16);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onValidDataWriteResult(status == 0);
                }
            }
        }).start();
    }

    /**
     * 处理初始化操作的返回结果
     */
    private void handleResetResult(String data) {
        if (data.length() < 8) {
            return;
        }
        // Same layout as the write result: fourth byte, zero meaning success.
        final int status = Integer.parseInt(data.substring(6, 8), 16);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OnResultReceive rr : onResultReceiveList) {
                    rr.onResetResult(status == 0);
                }
            }
        }).start();
    }


    public boolean isBluetoothOpen() {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm.getAdapter().isEnabled();
    }

    public void openBluetooth() {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // enable() works asynchronously, so isBluetoothOpen may still return false right after
        // this call.
        if (!bm.getAdapter().isEnabled()) {
            bm.getAdapter().enable();
        }
    }
}
