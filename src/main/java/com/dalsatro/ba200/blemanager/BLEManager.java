/*
 * Manages one Bluetooth LE GATT connection. connect() opens the connection, and the callback
 * object drives service discovery and notification setup. The write methods send commands or
 * update blocks to fixed characteristics. The GATT handle is static, so all instances share one
 * connection, while the connected flag, busy flag and listeners belong to each instance. Incoming
 * notifications go to a data listener or an update listener, and connection changes reach
 * OnConnectedListeners on the main thread. mBusy together with waitIdle lets callers pace update
 * writes.
 */
package com.dalsatro.ba200.blemanager;

import JalvaRa.MyAESAlgorithm;

import android.annotation.SuppressLint;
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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsatro.legendcommon.utils.HexUtil;
import com.dalsatro.legendcommon.utils.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Expected order is connect(address), then waiting for an OnConnectedListener call with true, then
 * writing. Before discovery finishes, getService finds nothing, so the write methods return false.
 */
@SuppressLint("NewApi")
public class BLEManager {

	private static final String TAG = BLEManager.class.getSimpleName();
	/**
	 * Extra key under which broadcastUpdate stores the device address.
	 */
	public final static String UUID_STRING = "UUID";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * This field is static, so a connect or close through any instance replaces or closes the
	 * handle that every other instance sees. It stays non-null after disconnectAndClose and
	 * cleanGatt; only close() sets it to null.
	 */
	private static BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;
	private Context mContext;
	/**
	 * Updated on the GATT callback thread. The two numeric-code branches in
	 * onConnectionStateChange report a disconnect without changing it.
	 */
	public int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Set by callOnConnectedListener before listeners run. connect() returns early while it is
	 * true, and isConnected() forces it false when the handle is null.
	 */
	private boolean isConnected = false;
	/**
	 * Set true just before an update-block write. It is cleared by onCharacteristicWrite or by an
	 * update-characteristic notification, both on the callback thread, while waitIdle polls it
	 * from another thread; volatile keeps those reads current.
	 */
	private volatile boolean mBusy = false;
	private boolean servicesDiscovered = false;
	private OnDataReceiveListener onDataReceiveListener;
	private OnOADDateRecevieListener onOADDateRecevieListener;

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;

	public final static String ACTION_GATT_CONNECTED = "com.dc.blelight.ACTION_GATT_CONNECTED";

	public final static String MSG_FAND_LASTBLUEDEVICE = "com.dc.ble.findlastbluedevice";
	public final static String MSG_IBEACON = "com.dc.ble.ibeacon.come.ba200";
	public final static String MSG_DEVICE_CONNETED_BAD = "com.dc.ble.badconneted.ba200";
	public final static String MSG_DEVICE_CONNETED = "com.dc.ble.connected.ba200";
	public final static String MSG_DEVICE_UNSCAN_CONNETED = "com.dc.ble.unscan.unconneted.ba200";
	public final static String MSG_DEVICE_DISCONNETED = "com.dc.ble.disconnected.ba200";
	public final static String MSG_DEVICE_DETECT_CLAMP_ERR = "msg.device.detect.clamp_err.ba200";
	public final static String MSG_DEVICE_HAS_UPDATED = "com.dc.ble.deiveUpdate";

	public final static String MSG_DEVICE_CONNETED_STAT_CHANGE = "com.dc.ble.connectedChange.ba200";
	public final static String MSG_DATA_SEND_STAT = "com.dc.ble.dataSendStat";
	public final static String MSG_DEVICE_NAME_CHANGE = "com.dc.ble.nameChange";
	public final static String MSG_HISTORY_FINISH = "com.dc.ble.historyfinish";

	/**
	 * Data service: commands are written to its FFF3 characteristic and notifications arrive from
	 * FFF4.
	 */
	public final static UUID SERVIER_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * Update service holding the notify-and-write characteristic and the block characteristic used
	 * by oaddateWriteByte.
	 */
	public final static UUID SERVIER_HARDWARE_UPDATE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public final static UUID UUID_HARDWARE_UPDATE = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public final static UUID UUID_OAD_UPDATE = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	private final static UUID UUID_RECHARGE_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_NOTIFICATION = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	/**
	 * Client characteristic configuration descriptor, written by enableNotification to switch
	 * notifications on or off.
	 */
	public final static UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private LocalBroadcastManager mLocalBroadcastManager;// 作为一个Observerable，短小，方便发出broadcast，通知大家
	private boolean isfirst;


	public BLEManager(Context context) {
		this.mContext = context;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		// Field initializers run before this body, so the HashSet already exists to be wrapped.
		// add, remove and clear then go through the synchronized wrapper.
		mOnConnectedListeners = Collections.synchronizedSet(mOnConnectedListeners);
		uiHandler = new Handler(Looper.getMainLooper());
	}

	public void setOnDataReceiveListener(OnDataReceiveListener onDataReceiveListener) {
		this.onDataReceiveListener = onDataReceiveListener;
	}

	public void setOnOADDataReceiveListener(OnOADDateRecevieListener onOADDateRecevieListener) {
		this.onOADDateRecevieListener = onOADDateRecevieListener;
	}


	/**
	 * 使用自带的Handler
	 */
	private Handler uiHandler;

	private Set<OnConnectedListener> mOnConnectedListeners = new HashSet<OnConnectedListener>();

	public interface OnConnectedListener {
		public void onConnected(String mac, boolean isConnected);
	}

	/**
	 * Stores the flag at once on the calling thread, then runs the listeners on the main thread:
	 * directly if already there, otherwise posted to uiHandler. The address falls back to an empty
	 * string when gatt or its device is null.
	 */
	private void callOnConnectedListener(BluetoothGatt gatt, final boolean isConnected) {
		this.isConnected = isConnected;
		final String mac = gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			forOnConnectedListener(mac, isConnected);
		} else {
			uiHandler.post(new Runnable() {
				String mac;
				boolean isConnected;

				// Copies the values into the Runnable's own fields and returns the same object, so
				// post receives the filled-in instance.
				Runnable setData(String mac, boolean isConnected) {
					this.mac = mac;
					this.isConnected = isConnected;
					return this;
				}

				@Override
				public void run() {
					forOnConnectedListener(mac, isConnected);
				}
			}.setData(mac, isConnected));
		}
	}

	private void forOnConnectedListener(String mac, boolean isConnected) {
		// Null entries in the set are skipped rather than called.
		for (OnConnectedListener listener : mOnConnectedListeners) {
			if (listener != null) {
				listener.onConnected(mac, isConnected);
			}
		}
	}

	public void addOnConnectedListener(OnConnectedListener listener) {
		mOnConnectedListeners.add(listener);
	}

	public void removeOnConnectedListener(OnConnectedListener listener) {
		mOnConnectedListeners.remove(listener);
	}

	public void removeAllOnConnectedListener() {
		mOnConnectedListeners.clear();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LogUtil.i("ba200", "ble connect status:new==" + newState + "\\status==" + status);
			// Two numeric status codes are handled as failed connections: the shared handle is
			// closed and listeners hear false. mConnectionState is not changed in these branches.
			if (newState == 0x101 && status == 0) {
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
					}
					callOnConnectedListener(gatt, false);

			} else if (newState == BluetoothProfile.STATE_CONNECTED && status == 0x85) {
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
				}
				callOnConnectedListener(gatt, false);
			} else if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				// A successful connection only starts discovery. Listeners hear true later, from
				// onServicesDiscovered.
				if (mBluetoothGatt != null) {
					mBluetoothGatt.discoverServices();
					servicesDiscovered = false;
				}
				mConnectionState = STATE_CONNECTED;
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing on any disconnect releases the handle, so the next connect() must create
				// a fresh one.
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
				}
				mConnectionState = STATE_DISCONNECTED;
				callOnConnectedListener(gatt, false);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
				mConnectionState = STATE_DISCONNECTING;
			} else if (newState == BluetoothProfile.STATE_CONNECTING) {
				mConnectionState = STATE_CONNECTING;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Marked even when discovery fails. A failure disconnects, and that disconnect then
			// arrives as STATE_DISCONNECTED above.
			servicesDiscovered=true;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// One descriptor write at a time: the update service's follows in onDescriptorWrite.
				enableFFF4Notification();
				callOnConnectedListener(gatt,true);
			} else {
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
				}
			}

		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] data = characteristic.getValue();
			try {
				onDataReceiveListener.onDataReceive(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Requests RSSI on every notification; onReadRemoteRssi ignores the result.
			gatt.readRemoteRssi();
			// Update-characteristic notifications go to the OAD listener and also clear mBusy, so
			// the device's reply to an update block releases waitIdle.
			if (characteristic.getUuid().equals(UUID_HARDWARE_UPDATE)) {
				onOADDateRecevieListener.onOADDataReceive(characteristic.getValue());
				mBusy=false;
			} else {
				byte[] data = characteristic.getValue();
				// Any exception, including one from a missing listener, is caught and printed so
				// the callback returns normally.
				try {
					onDataReceiveListener.onDataReceive(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtil.d(TAG, "Callback: Wrote GATT Descriptor successfully.");
			} else {
				LogUtil.d("tyhdark", "Callback: Error writing GATT Descriptor: " + status);
			}
			// Only after the data characteristic's descriptor write completes, whether it
			// succeeded or not, is the update service's descriptor written. That second write's
			// own completion does not match this check, which ends the chain.
			if (UUID_NOTIFICATION.equals(descriptor.getCharacteristic().getUuid())) {
				enableHardwareupdateNotification();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			// Completion of a write to any characteristic clears mBusy.
			mBusy = false;
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}
	};

	/**
	 * STATE_CONNECTED and STATE_DISCONNECTED map to fixed actions that override the action
	 * argument; any other state uses the argument. mBluetoothGatt is dereferenced, so the handle
	 * must be non-null.
	 */
	private void broadcastUpdate(final String action, int state) {
		final Intent intent;
		if (state == BluetoothProfile.STATE_CONNECTED) {
			intent = new Intent(MSG_DEVICE_CONNETED);
		} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
			intent = new Intent(MSG_DEVICE_DISCONNETED);
		} else {
			intent = new Intent(action);
		}
		LogUtil.d("tyhdark", "发送蓝牙state广播 state=" + state);
		intent.putExtra("state", state);

		if (mBluetoothGatt.getDevice() != null) {
			intent.putExtra(BLEManager.UUID_STRING, mBluetoothGatt.getDevice().getAddress());
		}
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtil.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		// The manager is cached after the first success, but the adapter is fetched again on every
		// call.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	public boolean bleIsAvaliable(){
		return mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled();
	}

	public boolean connect(String address) {

		// initialize runs on every connect, so false here covers a missing manager or adapter as
		// well as Bluetooth being switched off.
		if (!initialize() || !mBluetoothAdapter.isEnabled()) {
			return false;
		}
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// While the flag is true, this reports success without touching the handle or comparing
		// address with the current device.
		if (isConnected) {
			return true;
		}
		// An old handle has its service cache refreshed, then is disconnected and closed before
		// being replaced, so only one GATT client is held.
		if (mBluetoothGatt != null) {
			refreshDeviceCache(mBluetoothGatt);
		}
		if (mBluetoothGatt != null) {
			try {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			LogUtil.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}

		mBluetoothGatt = null;
		// autoConnect false asks for a direct connection. Returning true only means the attempt
		// started; the outcome arrives in onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		LogUtil.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		return true;
	}

	public void disconnect() {
		try {
			if (mBluetoothAdapter == null || mBluetoothGatt == null) {
				return;
			}
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects, closes, reports false, then refreshes the cache. Unlike close(), it keeps the
	 * reference non-null.
	 */
	public void cleanGatt()
	{
		if(mBluetoothGatt!=null){
			mBluetoothGatt.disconnect();
		}
		if(mBluetoothGatt!=null){
			mBluetoothGatt.close();
			// close drops the disconnect callback, so its state change is reported here.
			callOnConnectedListener(mBluetoothGatt, false);
		}
		if(mBluetoothGatt!=null){
			refreshDeviceCache(mBluetoothGatt);
		}
	}

	/**
	 * The only method that sets the shared handle to null. It reports nothing to listeners.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}


	public void releaseConnect() {
		disconnectAndClose();
	}

	/**
	 * Leaves the closed handle in mBluetoothGatt, so isConnected() depends on the flag set by the
	 * listener call to report false.
	 */
	public void disconnectAndClose() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			// close drops the disconnect callback, so its state change is reported here.
			callOnConnectedListener(mBluetoothGatt, false);
		}
	}


	/**
	 * The value arrives in onCharacteristicRead and is passed to the data listener.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			LogUtil.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * First link of the chain started by onServicesDiscovered. It uses mBluetoothGatt without a
	 * null check, so a handle must exist. If the service is missing, no descriptor write happens,
	 * so the update-service step is skipped as well.
	 */
	public void enableFFF4Notification() {
		final BluetoothGattCharacteristic notifyGattCharacteristic;
		BluetoothGattService gattService = mBluetoothGatt.getService(SERVIER_UUID);
		if (gattService != null) {
		 	notifyGattCharacteristic = gattService.getCharacteristic(UUID_NOTIFICATION);
			boolean set = enableNotification(true, notifyGattCharacteristic);
			LogUtil.d("tyhdark", "set=" + set);
		}
	}

	public void enableHardwareupdateNotification() {
		if(mBluetoothGatt!=null){
			final BluetoothGattCharacteristic hardupdatenotifyGattCharacteristic;
			final BluetoothGattService hardupdategattService = mBluetoothGatt.getService(SERVIER_HARDWARE_UPDATE);
			if (hardupdategattService== null) {
				LogUtil.d("tyhdark", "return");
				return;
			} else {
				LogUtil.d("tyhdark", "true");
				hardupdatenotifyGattCharacteristic = hardupdategattService.getCharacteristic(UUID_HARDWARE_UPDATE);
				boolean set = enableNotification(true, hardupdatenotifyGattCharacteristic);
				LogUtil.d("tyhdark", "hardwareupdate set=" + set);
			}
		}
	}
	/**
	 * Enables local delivery first, then writes the configuration descriptor. False means a step
	 * or the queuing failed. True only means the descriptor write was started; its outcome arrives
	 * in onDescriptorWrite.
	 */
	public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null || characteristic == null)
			return false;
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable))
			return false;
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_CCC);
		if (clientConfig == null)
			return false;

		if (enable) {
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
		return mBluetoothGatt.writeDescriptor(clientConfig);
	}

	/**
	 * Pads the data to 16 bytes, encrypts it and writes it to the
	 * 0000FFF3 characteristic of the 0000FFF0 service.
	 */
	public boolean writeByte(byte[] adc) {
		BluetoothGattService alertService;
		BluetoothGattCharacteristic mBluetoothGattCharacteristic;
		boolean send = false;

		try {
			alertService = mBluetoothGatt.getService(SERVIER_UUID);
			if (alertService == null)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		mBluetoothGattCharacteristic = alertService
				.getCharacteristic(UUID_RECHARGE_UUID);

		if (mBluetoothGattCharacteristic != null && mBluetoothGatt != null) {
			try {
				LogUtil.d("ba200Blue","write before-------->"+HexUtil.encodeHexStr(adc));
				// Data is copied into a zero-filled 16-byte block. For example, a 5-byte command
				// leaves bytes 5 to 15 as zero. Input longer than 16 bytes throws inside the try,
				// so the method returns false.
				byte[] sendData=new byte[16];
				for (int i = 0; i <adc.length ; i++) {
					sendData[i]=adc[i];
				}
				// placeholder key
				mBluetoothGattCharacteristic.setValue(MyAESAlgorithm.encrypt(sendData,
						new byte[]{0x00,
								0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}));
			} catch (Exception e) {
				e.printStackTrace();
				return send;
			}
			// Returns whether the write was queued. This path does not set mBusy.
			send = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
			LogUtil.d("ba200Blue","write-------->"+send);
		}
		return send;
	}


	/**
	 * Switches the update characteristic to write-without-response, and does nothing if the
	 * service or characteristic is absent. The setting is held on the characteristic object, so it
	 * applies to later writes made through that object.
	 */
	public void settype(){
		BluetoothGattCharacteristic mBluetoothGattCharacteristic;
		mBluetoothGattCharacteristic = null;
		BluetoothGattService alertService = null;

		try {
			alertService = mBluetoothGatt.getService(SERVIER_HARDWARE_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (alertService == null) {
			;
		} else {
			mBluetoothGattCharacteristic = alertService
					.getCharacteristic(UUID_HARDWARE_UPDATE);
			if (mBluetoothGattCharacteristic == null) {
			} else {
				mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			}
		}
	}

	/**
	 * Sets mBusy before writing, so callers can use waitIdle until the write callback or the
	 * device's notification clears it. Returns false when the service or characteristic is absent.
	 * The log reads adc[0], so adc must hold at least one byte.
	 */
	public boolean hardwareupdateWriteByte(byte[] adc) {
		BluetoothGattCharacteristic mBluetoothGattCharacteristic;
		mBluetoothGattCharacteristic = null;
		BluetoothGattService alertService = null;
		boolean send = false;

		try {
			alertService = mBluetoothGatt.getService(SERVIER_HARDWARE_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (alertService == null) {
			;
		} else {
			mBluetoothGattCharacteristic = alertService
					.getCharacteristic(UUID_HARDWARE_UPDATE);
			if (mBluetoothGattCharacteristic == null) {
			} else {
				mBusy = true;
				mBluetoothGattCharacteristic.setValue(adc);
				send = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
				LogUtil.d("tyhdark", "weite-------->" + send + " data=" + (int)adc[0]);
			}

		}
		return send;
	}

	/**
	 * F000FFC2-0451-4000-B000-000000000000
	 */
	public boolean oaddateWriteByte(byte[]b){
		BluetoothGattCharacteristic mBluetoothGattCharacteristic;
		mBluetoothGattCharacteristic=null;
		BluetoothGattService alertService = null;
		boolean send=false;
		try {
			alertService = mBluetoothGatt.getService(SERVIER_HARDWARE_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(alertService==null){
			;
		}else{
			mBluetoothGattCharacteristic = alertService
					.getCharacteristic(UUID_OAD_UPDATE);

			mBusy = true;
			mBluetoothGattCharacteristic.setValue(b);
			send=mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
			LogUtil.d("oadUpdate", "weite-------->" + send+" data="+HexUtil.encodeHexStr(b));
		}
		return send;
	}

	/**
	 * 将字节数组转换为大写十六进制字符串
	 */
	public static String parseByte2HexStr(byte[] buf) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking keeps negative bytes positive: -1 becomes 255, hex "ff", output "FF". The
			// byte 10 gives "a", which is padded and uppercased to "0A".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}


	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null when no handle exists.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}

	public boolean waitIdle(int i) {
		// Converts a timeout in ms into 10 ms polls. waitIdle(100) makes i 10, allowing up to 9
		// checks with sleeps between them. It returns true when a check finds mBusy clear and
		// false when the checks run out. Timeouts under 20 ms leave i at most 1, so no check runs
		// and the result is false.
		i /= 10;
		while (--i > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else
				break;
		}
		return i > 0;
	}

	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		boolean refresh = false;
		if (gatt != null) {
			try {
				// Looks up a public no-argument refresh method on the handle's runtime class by
				// reflection. Any failure to find or invoke it is caught and yields false.
				java.lang.reflect.Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
				if (refreshMethod != null) {
					refresh = ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return refresh;
	}

	public boolean isConnected() {
		// A null handle, as after close(), forces the flag to false.
		if (mBluetoothGatt == null) {
			isConnected = false;
		}
		return isConnected;
	}

}
