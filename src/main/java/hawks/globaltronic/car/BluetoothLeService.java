/*
 * Keeps a foreground service connected to one stored Bluetooth LE device while the "SetAlarm"
 * preference is true, and exchanges short frames with it over one fixed GATT service.
 * onStartCommand reads the saved MAC address and starts the ThreadDisAndConnect reconnect loop.
 * The GATT callback then discovers services and subscribes to the notify characteristic. On the
 * first successful descriptor write it sends a handshake and starts a one-second timer that keeps
 * sending frames and watches for silence. Incoming notifications are rebroadcast as app intents; a
 * learn frame derives a four-byte key that is stored locally and in Parse, and that key goes into
 * every seven-byte outgoing frame. The flags firstRun, descriptorwrite and LastRecTime are shared
 * by the GATT callback, the timer threads and the notification-setup thread.
 */
package hawks.globaltronic.car;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

// Service for managing connection and data communication with a GATT
// server hosted on a given Bluetooth LE device.
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	private static final String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Time of the last connect or incoming notification, in epoch milliseconds; 0 means no clock
	 * is running, which turns off the 4-second silence check in the send timer.
	 */
	private Long LastRecTime = 0L;

	private Stack<byte[]> sentDataStack = new Stack<>();
	private Timer sentDataTimer;
	private TimerTask sentDataTimerTask;

	int IsStartA1Count = 0;
	private int sentDataDuring = 1000;

	int StartConditionCount = 0;

	/**
	 * Holds the last key read from WriteKeyToStorage by SendData or GetSendData; it is overwritten
	 * on every frame built.
	 */
	private byte[] key = null;

	private Timer ThreadDisAndConnectTimer;
	private TimerTask ThreadDisAndConnectTimerTask;
	private Boolean timerWriteDescriptor = false;

	private ParseInstallation current;

	private String addressDevice;

	private NotificationManager notificationManager;
	private String NOTIFICATION_CHANNEL_ID;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private BluetoothGattCharacteristic mNotifyCharacteristic = null;

	private String brand = "";

	/**
	 * Set when the service is stopping; the send timer task skips all work while it is true.
	 */
	private Boolean destroy = false;
	private Boolean sendOffHandFree = false;
	/**
	 * Last RSSI reading plus 20, stored as a byte; the send timer puts it into the 0x78 frame.
	 */
	public static byte currentRSSI;
	/**
	 * Becomes STATE_CONNECTED only when a notification with a value arrives, not when the link
	 * itself comes up.
	 */
	public int mConnectionState = STATE_DISCONNECTED;
	/**
	 * True until the first successful descriptor write after each (re)connect; while true, the
	 * send timer sends nothing and onDescriptorWrite runs the handshake.
	 */
	private Boolean firstRun = true;
	/**
	 * Set by onDescriptorWrite on success; it ends both the descriptor retry loop and the
	 * reconnect timer.
	 */
	private Boolean descriptorwrite = false;
	private Boolean disconnect = false;
	private Boolean firstRunForHandFree = false;
	private String model = "";

	/**
	 * Counts descriptor write attempts in the notification-setup thread, capped at 3.
	 */
	private int tryCharacWrite = 0;

	public final static String ACTION_GATT_CONNECTED = "hawks.globaltronic.car.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "hawks.globaltronic.car.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_CONNECTING = "hawks.globaltronic.car.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "hawks.globaltronic.car.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "hawks.globaltronic.car.ACTION_DATA_AVAILABLE";
	public static final String ACTION_DATA_AVAILABLE_RSSI = "hawks.globaltronic.car.ACTION_DATA_AVAILABLE_RSSI";
	public static final String ACTION_DATA_AVAILABLE_RSSI_HIDE = "hawks.globaltronic.car.ACTION_DATA_AVAILABLE_RSSI_HIDE";
	public static final String ACTION_DATA_AVAILABLE_FOR_SEND = "hawks.globaltronic.car.ACTION_DATA_AVAILABLE_FOR_SEND";
	public static final String ERROR_SAVE_ALARM = "hawks.globaltronic.car.ERROR_SAVE_ALARM";
	public static final String CMD_LEARN = "hawks.globaltronic.car.CMD_LEARN";
	public static final String ACTION_RSS_GOT = "hawks.globaltronic.car.ACTION_RSS_GOT";
	public final static String EXTRA_DATA = "hawks.globaltronic.car.EXTRA_DATA";
	public final static String EXTRA_RSSI = "hawks.globaltronic.car.EXTRA_RSSI";

	public final static int STATE_DISCONNECTED = 0;
	public final static int STATE_CONNECTING = 1;
	public final static int STATE_CONNECTED = 2;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Creates the low-importance, silent channel only once on Android O and later, then promotes
	 * the service to the foreground with id 1337. setNotificationTile reuses that id, so later
	 * updates replace this notification.
	 */
	private void runAsForeground() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notificaciones", NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(this.getPackageName() + " Notificaciones");
			channel.enableVibration(false);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);
		}

		Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_brand_logo)
				.setContentTitle(getString(R.string.app_name))
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setSound(null)
				.setContentText(getString(R.string.disconnect_notifi_bt))
				.build();

		startForeground(1337, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("BLE Service Started", "BLE Service Started");
		// The channel id must be set here because runAsForeground and setNotificationTile read it.
		NOTIFICATION_CHANNEL_ID = getApplicationContext().getPackageName() + "_01";

		Fabric.with(this, new Crashlytics());

		IntentFilter bluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

		try {
			registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);
		}catch (Exception ignored){}

		// The installation is kept for the learn handler, which fetches its "user" object.
		current = ParseInstallation.getCurrentInstallation();
		destroy = false;
		initialize();
		addressDevice = GetMac();
		model = Build.MODEL;


		PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
		// The wake lock is created only once, so repeated start commands reuse the same lock.
		if (wakeLock == null) wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  getString(R.string.handFreeWakeLock));

		SharedPreferences coleccion = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);
		if(coleccion.getBoolean("SetAlarm",false)) {
			if(!addressDevice.equals("")) {
				// firstTime=true makes every run of this loop connect without disconnecting first;
				// each run repeats every 8000 ms until a descriptor write succeeds.
				ThreadDisAndConnect(8000, true, true);
				buttonNotiFilter = new IntentFilter();
				buttonNotiFilter.addAction("ButtonNoti" + getString(R.string.app_name));

				// Any previous receiver is removed first, so repeated start commands leave only
				// one button receiver registered.
				try { unregisterReceiver(buttonNotiReceiver); } catch (Exception ignored) { }
				buttonNotiReceiver =  new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// "armar" sends command 0x01 and "desarmar" sends command 0x02, each with
						// the stored key for addressDevice.
						if (intent.getExtras().getString("button").equals("armar")) {
							SendData((byte) 0x01,(byte) 0x00, addressDevice);
						}

						if (intent.getExtras().getString("button").equals("desarmar")) {
							SendData((byte) 0x02,(byte) 0x00, addressDevice );
						}
					}
				};
				try {
					ContextCompat.registerReceiver(this, buttonNotiReceiver, buttonNotiFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

					// The partial wake lock is taken only when the stored hand-free status is 1
					// and the lock is not already held.
					if(new WriteKeyToStorage(this).readHandFreeStatus() == 1 && !wakeLock.isHeld()){
						wakeLock.acquire();
					}
				}catch (Exception ignored){ }
			}
		}else{
			// Without the alarm flag the service stops itself; runAsForeground below still runs in
			// this branch.
			stopForeground(true);
			stopSelf();
			destroy = true;
		}
		sentDataDuring = 1000;

		runAsForeground();

		// START_STICKY asks the system to restart the service after it is killed, which calls
		// onStartCommand again.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);
		// This check repeats the one in onStartCommand, so a service created while the alarm flag
		// is false stops at once.
		if(!sharedPreferences.getBoolean("SetAlarm",false) ){
			Log.e("set", sharedPreferences.getBoolean("SetAlarm",false) +"");
			stopForeground(true);
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(" BLE Service Destroyed", "BLE Service Destroyed");

		try {
			unregisterReceiver(bluetoothStateReceiver);
			unregisterReceiver(buttonNotiReceiver);
		}catch (Exception ignored){ }

		try{if(wakeLock.isHeld()){wakeLock.release();}}catch (Exception e1){}

		if (sentDataTimer != null) {
			sentDataTimer.cancel();
			sentDataTimer = null;
		}
		if (sentDataTimerTask != null) {
			sentDataTimerTask.cancel();
			sentDataTimerTask = null;
		}

		if (ThreadDisAndConnectTimer != null) {
			ThreadDisAndConnectTimer.cancel();
			ThreadDisAndConnectTimer = null;
		}
		if (ThreadDisAndConnectTimerTask != null) {
			ThreadDisAndConnectTimerTask.cancel();
			ThreadDisAndConnectTimerTask = null;
		}

		// With no GATT handle, the method returns here, and the steps below that close the link,
		// stop the foreground state and cancel notifications are skipped.
		if (mBluetoothGatt == null) {
			return;
		}

		// destroy is set before closing, so a send timer task already running does nothing.
		destroy = true;
		LastRecTime = 0L;
		mBluetoothGatt.close();
		mBluetoothGatt = null;

		try {
			// mBluetoothGatt is already null here, so disconnect takes its early branch, which
			// resets firstRun and descriptorwrite and re-initializes the adapter.
			disconnect(true);
		}catch (Exception ignored){ }

		try {
			if (mNotifyCharacteristic != null) {
				ThreadSetCharacteristicNotification(mNotifyCharacteristic, false);
				mNotifyCharacteristic = null;
			}
			if (mGattCharacteristics != null) {
				mGattCharacteristics.clear();
				mGattCharacteristics = null;
			}
		}catch (Exception e){ }
		stopForeground(true);
		try {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		}catch (Exception ignored){ }
		stopSelf();
	}

	/**
	 * Subscribes to the fixed notify characteristic of the fixed service. If the lookup throws,
	 * for example because getService returned null, a refreshing reconnect loop starts instead.
	 */
	private void SetNotification() {
		if (mNotifyCharacteristic != null) {
			ThreadSetCharacteristicNotification(mNotifyCharacteristic, false);
			mNotifyCharacteristic = null;
		}
		BluetoothGattCharacteristic characteristic = null;
		try {
			characteristic =
					mBluetoothGatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
					.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
		}catch (Exception e){ ThreadDisAndConnect(8000,true,false); }

		if (characteristic != null) {
			ThreadSetCharacteristicNotification(characteristic, true);
		}
	}

	/**
	 * Starts the periodic sender only when none is running; the disconnect paths cancel it and set
	 * it back to null, so the next successful descriptor write starts a fresh one.
	 */
	private void startSendStackTimer() {
		final SharedPreferences coleccion = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);

		if( sentDataTimer == null ){
			sentDataTimer = new Timer();
			sentDataTimerTask = new TimerTask() {
				public void run() {

					try {
						if(!destroy){
							Log.e("lala","Enviado Comando");

						// Watchdog: when more than 4000 ms pass with no notification, it
						// broadcasts a disconnect and shows the disconnected notification. It does
						// not close the link; LastRecTime of 0 skips this check.
						if (System.currentTimeMillis() - LastRecTime > 4000 && LastRecTime != 0) {
							Log.i("BLE sendDatatTimer",String.valueOf(System.currentTimeMillis() - LastRecTime));
							try {
								broadcastUpdate(ACTION_GATT_DISCONNECTED);
								setNotificationTile( getString(R.string.app_name),
										getString(R.string.disconnect_notifi_bt),
										false);
							} catch (Exception e) {}
						}

						if(coleccion.getBoolean("SetAlarm",false)) {
							if(mBluetoothManager.getAdapter().isEnabled()){
								// Nothing is sent until the handshake in onDescriptorWrite has
								// cleared firstRun.
								if (!firstRun) {
									if (new WriteKeyToStorage(BluetoothLeService.this).readHandFreeStatus() == 1) {
                                        // readRemoteRssi only starts an asynchronous read, so the
                                        // frame below carries the RSSI from the previous reading.
                                        mBluetoothGatt.readRemoteRssi();
										SendDataToBLE(GetSendData((byte) 0x78, currentRSSI, addressDevice));
									} else {
										firstRunForHandFree = false;
										// Without hand-free, the timer sends a single byte 0xFE;
										// incoming frames that start with this value (-2 as a
										// signed byte) are logged as CMD_CHECK_LIFE.
										SendDataToBLE(new byte[]{(byte) 0xfe});
									}
								}
							}
						}
				    }
					} catch (Exception ex) {
						System.out.print("sentDataQueue exception : " + ex.toString() + "\r\n");
						if(mBluetoothGatt != null)
							mBluetoothGatt.discoverServices();
					}
				}
			};
			// Runs at once, then every sentDataDuring ms (1000) with fixed delay.
			sentDataTimer.schedule(sentDataTimerTask, 0, sentDataDuring);
		}
	}

	/**
	 * Replaces any running reconnect loop with a new one that runs at once and then every Time ms.
	 * Each run may disconnect, then connects and waits Time ms. The loop cancels itself once
	 * descriptorwrite is true, or calls onDestroy when the alarm flag is off.
	 */
	private void ThreadDisAndConnect(final int Time, final Boolean refresh, final Boolean firstTime) {
		if (ThreadDisAndConnectTimer != null) {
			ThreadDisAndConnectTimer.cancel();
			ThreadDisAndConnectTimer = null;
		}
		if (ThreadDisAndConnectTimerTask != null) {
			ThreadDisAndConnectTimerTask.cancel();
			ThreadDisAndConnectTimerTask = null;
		}

		if( ThreadDisAndConnectTimer == null){
			ThreadDisAndConnectTimer = new Timer();
			ThreadDisAndConnectTimerTask = new TimerTask() {
				public void run() {
					SharedPreferences coleccion = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);
					try {
						Log.e("lala","timer");
					if (coleccion.getBoolean("SetAlarm",false)) {
						// firstTime stays fixed for the life of this timer, so a loop started with
						// true never disconnects between attempts.
						if(!firstTime) {disconnect(refresh);Thread.sleep(500);}
						if(mBluetoothAdapter.isEnabled() && coleccion.getBoolean("SetAlarm",false))
							connect(addressDevice);
						try {
							Thread.sleep(Time);
						} catch (InterruptedException e) {e.printStackTrace();}
						// Checked after waiting Time ms, so a descriptor write that succeeded
						// during the wait ends the loop on this run.
						if (descriptorwrite) {
							ThreadDisAndConnectTimer.cancel();
							ThreadDisAndConnectTimerTask.cancel();
							ThreadDisAndConnectTimer = null;
							ThreadDisAndConnectTimerTask = null;
						}
					} else {
						// onDestroy is called directly from the timer thread; it does not go
						// through the system stop path.
						onDestroy();
						ThreadDisAndConnectTimer.cancel();
						ThreadDisAndConnectTimerTask.cancel();
						ThreadDisAndConnectTimer = null;
						ThreadDisAndConnectTimerTask = null;
					}
					} catch (Exception e) { }
				}
			};
			ThreadDisAndConnectTimer.schedule(ThreadDisAndConnectTimerTask, 0, Time);
		}
	}

	private final IBinder mBinder = new LocalBinder();

	// Various callback methods defined by the BLE API.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
	// Reacts to link changes. Connect starts service discovery and the silence clock. Disconnect
	// stops the sender, resets the handshake flags, broadcasts, and after 100 ms starts a
	// 10-second reconnect loop without a cache refresh.
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		String intentAction;
		System.out.println("=======status:" + status);
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			intentAction = ACTION_GATT_CONNECTED;
			setNotificationTile(getString(R.string.app_name), getString(R.string.connecting_alarm), false);
			disconnect = false;

			// Attempts to discover services after successful connection.
			Log.i(TAG, "Attempting to start service discovery:" + gatt.discoverServices());

			// Starting the clock here lets the 4-second watchdog notice a link that never delivers
			// a notification.
			LastRecTime = System.currentTimeMillis();
			Log.i(TAG, "Connected to GATT server.");

		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			setNotificationTile(getString(R.string.app_name), getString(R.string.disconnect_notifi_bt), false);
			// Clearing these flags makes the next descriptor write run the handshake again.
			descriptorwrite = false;
			firstRun = true;
			try {
				if (sentDataTimer != null) {
					sentDataTimer.cancel();
					sentDataTimer = null;
				}
				if (sentDataTimerTask != null) {
					sentDataTimerTask.cancel();
					sentDataTimerTask = null;
				}
			}
            catch (Exception e){}

			intentAction = ACTION_GATT_DISCONNECTED;
			mConnectionState = STATE_DISCONNECTED;
			Log.i(TAG, "Disconnected from GATT server on callback.");
			broadcastUpdate(intentAction);

			firstRun = true;

			// The delay and reconnect run on a separate thread so the GATT callback thread is not
			// blocked.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(mBluetoothAdapter.isEnabled()) {
					    ThreadDisAndConnect(10000, false, false);
					}
				}
			}).start();

			if(new WriteKeyToStorage(BluetoothLeService.this).readHandFreeStatus()==1){
				firstRunForHandFree = true;
			}

		}else if(newState == BluetoothProfile.STATE_CONNECTING){
			intentAction = ACTION_GATT_CONNECTING;
			mConnectionState = STATE_CONNECTING;
			broadcastUpdate(intentAction);
		}

	}

        // New services discovered
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On success the code subscribes to notifications, and the broadcast is sent only
			// while the alarm flag is on. On failure, the connection is torn down with a cache
			// refresh and retried every 8 seconds.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				SharedPreferences coleccion = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);

				SetNotification();
				if (coleccion.getBoolean("SetAlarm",false)) {
					broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				}

			} else {
				ThreadDisAndConnect(8000,true,false);
				mConnectionState = STATE_DISCONNECTED;
			}
			Log.w(TAG, "onServicesDiscovered received: " + status);
		}

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            System.out.println("onCharacteristicRead");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v(ACTION_DATA_AVAILABLE, " onCharacteristicRead");
            }
        }

				@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
				// On success, the retry and reconnect loops end. On the first success after a
				// connect, the code sends the 0xA1 frame, then after 300 ms sends 0x33 (hand-free
				// on) or 0x32, and then starts the periodic sender.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					descriptorwrite = true;
					tryCharacWrite = 0;
					if(firstRun) {
					firstRun = false;
					SendDataToBLE(GetSendData((byte) 0xA1, (byte)0, addressDevice));
					// This sleep blocks the GATT callback thread for 300 ms, which spaces the two
					// handshake writes apart.
					try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace(); }
					if (new WriteKeyToStorage(BluetoothLeService.this).readHandFreeStatus() == 1) {
						SendData((byte) 0x33, (byte) 0x00, addressDevice);
					} else { SendData((byte) 0x32, (byte) 0x00, addressDevice); }
					}
					// Runs on every successful descriptor write; it has no effect when the timer
					// already exists.
					startSendStackTimer();
					Log.e("lala", "onDescriptorWriteonDescriptorWrite = " + status+", descriptor =" + descriptor.getUuid().toString());
				}else{
					descriptorwrite = false;
					Log.e("lala", "onDescriptorWriteFailed = " + status+", descriptor =" + descriptor.getUuid().toString());
				}
		}

        // Notification received from the remote characteristic
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			SharedPreferences coleccion = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);
			// Each notification resets the silence clock before any other handling.
			LastRecTime = System.currentTimeMillis();
			if (coleccion.getBoolean("SetAlarm",false)) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic , gatt.getDevice().getAddress() );
			}
			// This is the only place that sets STATE_CONNECTED; it also switches the notification
			// to the variant with arm and disarm buttons.
			if (characteristic.getValue() != null) {
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				setNotificationTile(getString(R.string.app_name), getString(R.string.connected_to_alarm), true);
				Log.v(ACTION_DATA_AVAILABLE, " onCharacteristicChanged");
				System.out.println(characteristic.getStringValue(0));
			}
		}

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v(ACTION_DATA_AVAILABLE, " onReadRemoteRssi");
				System.out.println("rssi = " + rssi);
                // The reading is shifted up by 20 and parsed into a byte. For example, -70 becomes
                // -50. A sum outside -128..127 makes Byte.valueOf throw, and the stored value then
                // stays unchanged.
                currentRSSI = Byte.valueOf(String.valueOf(rssi+20));
            }
        }

				@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic,
			int status) {
			System.out.println("--------write success----- status:" + status);
		}

	};

	/**
	 * With close false, it posts a plain ongoing notification. With close true, it adds arm and
	 * disarm actions that start NotificationActionService. Both variants use id 1337, so they
	 * replace the foreground notification.
	 */
	private void setNotificationTile(String title, String msg, Boolean close){
		if(!close){
			Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_stat_brand_logo)
					.setContentTitle(title)
					.setSound(null)
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setContentText(msg)
					.build();

			notificationManager.notify(1337, notification);
		}else{
			// Both PendingIntents use request code 0 but different actions, so they stay distinct;
			// FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
			PendingIntent piArm =
					PendingIntent.getService(this,0,new Intent(this, NotificationActionService.class)
							.setAction("boton1"), PendingIntent.FLAG_CANCEL_CURRENT);
			PendingIntent piCancel =
					PendingIntent.getService(this,0,new Intent(this, NotificationActionService.class)
							.setAction("boton2"), PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_stat_brand_logo)
					.setContentTitle(title)
					.setContentText(msg)
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setSound(null)
					.addAction(new NotificationCompat.Action(R.drawable.ic_armar_icon, getString(R.string.arming_noti), piArm))
					.addAction(new NotificationCompat.Action(R.drawable.ic_desarmar_icon, getString(R.string.desarm_noti), piCancel))
					.build();

			notificationManager.notify(1337, notification);

		}
	}

	private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Rebroadcasts a notification payload with the data under EXTRA_DATA. Frames that start with
     * the learn code also derive and save a new key. Frames that start with 0x35 are not
     * rebroadcast.
     */
    private void broadcastUpdate(final String action,
            final BluetoothGattCharacteristic characteristic,
            final String mac) {

        final Intent intent = new Intent(action);

        final byte[] data = characteristic.getValue();

		Log.d("BLE Tx Data", byteArrayToHexString(data));

        if (data != null && data.length > 0) {
            StartConditionCount++;
            if (data[0] == -2) {
                Log.v(ACTION_DATA_AVAILABLE, " CMD_CHECK_LIFE");
            } else if (data[0] == -111) {
                final MainAplication application = (MainAplication) getApplicationContext();
                Log.v(ACTION_DATA_AVAILABLE, " CMD_LEARN");
                // Each key byte is the frame byte plus the matching KEY_DATA entry, added as ints;
                // only the low byte is kept below. For example, a sum of 300 gives 0x2C (44).
                int tem1 = data[2] + application.KEY_DATA[0];
                int tem2 = data[3] + application.KEY_DATA[1];
                int tem3 = data[4] + application.KEY_DATA[2];
                int tem4 = data[5] + application.KEY_DATA[3];

                // putInt writes big-endian, so index 3 holds the least significant byte of each
                // sum.
                byte[] aT1 = ByteBuffer.allocate(4).putInt(tem1).array();
                byte[] aT2 = ByteBuffer.allocate(4).putInt(tem2).array();
                byte[] aT3 = ByteBuffer.allocate(4).putInt(tem3).array();
                byte[] aT4 = ByteBuffer.allocate(4).putInt(tem4).array();

                final byte[] KeyByte = new byte[]{aT1[3],aT2[3],aT3[3],aT4[3]};

                final ParseObject miAlarm = current.getParseObject("user");
                final ParseObject codeAlarmParse = new ParseObject("CodeAlarm");

                codeAlarmParse.put("mac",mac);
                codeAlarmParse.put("code",KeyByte);

                // Fetches the user object in the background. An absent "codes" list gets a new one
                // holding this CodeAlarm. Otherwise the matching MAC entry is updated, or the new
                // entry is appended; a fetch error broadcasts ERROR_SAVE_ALARM.
                miAlarm.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if(e==null) {
							final List<ParseObject> codes = parseObject.getList("codes");

							if(codes==null){
								List<ParseObject> lista = new ArrayList<>();
								lista.add(lista.size(), codeAlarmParse);
								miAlarm.put("codes", lista);
								miAlarm.saveEventually();

							}else {
								// The codes are fetched and saved with blocking calls, so this
								// work runs on its own thread and not on the callback thread.
								new Thread(new Runnable() {
									public void run() {
										Boolean save = false;
										for (int i = 0; i < codes.size(); i++) {
											try {
												ParseObject codeAlarmParse = codes.get(i).fetch();
												if(codeAlarmParse.getString("mac").equals(mac)){
													codeAlarmParse.put("code",KeyByte);
													codeAlarmParse.save();
													save = true;
												}
											} catch (ParseException e1) {
												e1.printStackTrace();
												sendBroadcast(new Intent(ERROR_SAVE_ALARM));
											}
											// Stops at the first entry whose "mac" matches, so at
											// most one stored code is updated.
											if(save)break;
										}
										if(!save) {
											codes.add(codes.size(), codeAlarmParse);
											miAlarm.put("codes", codes);
											try {
												miAlarm.save();
											} catch (ParseException e1) {
												e1.printStackTrace();
											}
										}
									}
								}).start();
							}

                        }else {
                            sendBroadcast(new Intent(ERROR_SAVE_ALARM));
                        }
                    }
                });

                // The new key is stored locally right away, before the Parse save completes, so
                // the SendData calls below already use it.
                new WriteKeyToStorage(this).write(KeyByte,mac);
                Intent intent1 = new Intent(CMD_LEARN);

				// After 2 s, sends command 0x01 four times, 400 ms apart, using the newly stored
				// key.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(2000);
							SendData( (byte) 0x01,(byte) 0x00,addressDevice);
							Thread.sleep(400);
                            SendData( (byte) 0x01,(byte) 0x00,addressDevice);
                            Thread.sleep(400);
                            SendData( (byte) 0x01,(byte) 0x00,addressDevice);
                            Thread.sleep(400);
                            SendData( (byte) 0x01,(byte) 0x00,addressDevice);
						} catch (InterruptedException ignored) { }
					}
				}).start();
                sendBroadcast(intent1);

                Log.e("lala","CMD_LEARN");
            }
            if(data[0] != 0x35) {
            intent.putExtra(EXTRA_DATA, data);
            sendBroadcast(intent);
            }
        }
	}


	// Binder giving bound clients access to this service.
	public class LocalBinder extends Binder {
		/**
		 * Lets a bound client in the same package reach this service instance directly.
		 */
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
	}

	// Initializes a reference to the local Bluetooth adapter.
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			// The manager is fetched only when the field is null, so callers set it to null to
			// force a new lookup; the adapter is re-read on every call.
			try {
				mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (mBluetoothManager == null) {
					Log.e(TAG, "Unable to initialize BluetoothManager.");
					return false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		try {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	// Connects to the GATT server hosted on the
	// Bluetooth LE device.
	public boolean connect(final String address) {
		// The address is saved before any checks, so even a failed attempt replaces the stored
		// MAC.
		SaveMac(address);
		boolean connect = false;
		if (mBluetoothAdapter == null) {
			initialize();
		}
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// An existing handle is reused through gatt.connect(); the callback reports the result
		// later.
		if (mBluetoothGatt != null) {
			Log.d(TAG,
					"Trying to use an existing mBluetoothGatt for connection.");
			try{
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
			}catch (Exception e){

				// If reuse throws, the manager is re-acquired and a new GATT client is opened to
				// the given address.
				mBluetoothManager = null;
				initialize();
                mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
                mConnectionState = STATE_CONNECTING;
                return true;
            }
		}else{

			// A new client is opened with autoConnect false, to the stored addressDevice field and
			// not to the address argument.
			mBluetoothManager = null;
			initialize();
			final BluetoothDevice device =
					mBluetoothAdapter.getRemoteDevice(addressDevice);
			if (device == null) {
				Log.w(TAG, "Device not found.  Unable to connect.");
				return false;
			}
			// We want to directly connect to the device, so we are setting the
			// autoConnect
			// parameter to false.
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
			Log.d(TAG, "Trying to create a new connection.");
			mConnectionState = STATE_CONNECTING;
			connect = true;
		}
		return connect;
	}

	/**
	 * Calls the hidden BluetoothGatt "refresh" method by reflection to clear the cached services.
	 * It returns false when that method is missing or throws, because getMethod throws and does
	 * not return null.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		try {
			Method method = gatt.getClass().getMethod("refresh");
			if(method != null) {
				return (Boolean) method.invoke(gatt);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "An exception occured while refreshing device");
		}
		return false;
	}

	// Disconnects an existing connection or cancel a pending connection. The
	// disconnection result is reported asynchronously through the
	// {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	// callback.
	public void disconnect(Boolean refresh) {
		// With no adapter or handle, it only resets the handshake flags and re-initializes, and
		// the state is left unchanged.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			descriptorwrite = false;
			firstRun = true;
			initialize();
			return;
		}
			Log.e("lala", "Disconnect Manual");
			try {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				try {
					if (sentDataTimer != null) {
						sentDataTimer.cancel();
						sentDataTimer = null;
					}
					if (sentDataTimerTask != null) {
						sentDataTimerTask.cancel();
						sentDataTimerTask = null;
					}
					descriptorwrite = false;
					firstRun = true;
					mBluetoothGatt.disconnect();
					// Sleeps 1000 ms on the caller's thread so the disconnect can start before the
					// handle is closed.
					Thread.sleep(1000);
					// With refresh, it clears the service cache, closes and drops the handle, and
					// re-acquires the manager, so the next connect builds a new client.
					if(refresh) {
                        if (mBluetoothGatt != null) {
                            refreshDeviceCache(mBluetoothGatt);
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt=null;
                        mBluetoothManager = null;
                        initialize();
                    }
				}
                catch (Exception e){}
					// Resetting the clock turns off the silence watchdog until the next connect.
					LastRecTime = 0L;
			} catch (Exception e) { e.printStackTrace();	}

			mConnectionState = STATE_DISCONNECTED;
	}

	/**
	 * commit writes synchronously, so GetMac sees the new value at once.
	 */
	public void SaveMac(String mac) {
		SharedPreferences preferences = getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mac", mac);
		editor.commit();
	}

	/**
	 * Returns "" when no address was ever saved; onStartCommand skips connecting in that case.
	 */
	public String GetMac() {
		SharedPreferences preferences = getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		return preferences.getString("mac", "");
	}

	public void writeCharacteristic(
			final BluetoothGattCharacteristic characteristic) {
		// The write is asynchronous and its outcome arrives in onCharacteristicWrite; a thrown
		// error starts a refreshing reconnect loop.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			initialize();
			return;
		}
		try {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}catch (Exception e){ ThreadDisAndConnect(8000,true,false); }
	}

	/**
	 * Only one notification-setup thread runs at a time; a call made while it is alive is ignored.
	 */
	private Thread ThreadSetCharacteristicNotification;

	// Enables or disables notification on a give characteristic.
	private void ThreadSetCharacteristicNotification( final BluetoothGattCharacteristic characteristic,final boolean enabled) {
		if (ThreadSetCharacteristicNotification != null
				&& ThreadSetCharacteristicNotification.isAlive())
			return;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			initialize();
			return;
		}
		ThreadSetCharacteristicNotification = new Thread(new Runnable() {

			@Override
			public void run() {
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
				if (descriptor != null) {
					System.out.println("write descriptor");
					// The descriptor value is always ENABLE_NOTIFICATION_VALUE; enabled changes
					// only the local setCharacteristicNotification call.
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					if (mBluetoothGatt != null) {
						mBluetoothGatt.setCharacteristicNotification(
								characteristic, enabled);
						tryCharacWrite = 0;
						while (!descriptorwrite && tryCharacWrite < 3)
						 {
							try {
								mBluetoothGatt.writeDescriptor(descriptor);
							} catch (Exception e) { ThreadDisAndConnect(8000,true,false); }
							tryCharacWrite++;
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		ThreadSetCharacteristicNotification.start();

	}

	// SendDataToBLE
	private void SendDataToBLE(byte [] value){
	    try {
            // Writes the whole frame to the fixed write characteristic. A missing service makes
            // getService return null, and the resulting exception starts a refreshing reconnect
            // loop.
            BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            if (characteristic != null) {
                characteristic.setValue(value);
                writeCharacteristic(characteristic);
            }
        } catch (Exception e) { ThreadDisAndConnect(8000,true,false); }

    }

	/**
	 * Builds a seven-byte frame: two command bytes, the four key bytes stored for mac, and a
	 * checksum. A missing key throws to the caller.
	 */
	private byte [] GetSendData(byte b1,byte b2, String mac){

		key = new WriteKeyToStorage(this).readByteArray(mac);

		byte b3 = key[0];
		byte b4 = key[1];
		byte b5 = key[2];
		byte b6 = key[3];

		byte [] toSend = new byte[7];

		// The checksum is the two's complement of the low byte of the sum, so all seven bytes add
		// to 0 mod 256. For example, 0x01, 0x00 and key {0x10,0x20,0x30,0x40} sum to 0xA1; the low
		// byte is -95, 255+95+1=351, and (byte)351 is 0x5F; 0xA1+0x5F=0x100.
		int tem5 =  b1+b2+b3+b4+b5+b6;
		byte[] aT5 = ByteBuffer.allocate(4).putInt(tem5).array();
		byte b7 = (byte)(0xFF - aT5[3] + 1);

		toSend[0] = b1;
		toSend[1] = b2;
		toSend[2] = b3;
		toSend[3] = b4;
		toSend[4] = b5;
		toSend[5] = b6;
		toSend[6] = b7;

		return toSend;
	}

    /**
     * Produces two hex digits per byte, high nibble first, using the application's hexArray for
     * the digit characters.
     */
    public String byteArrayToHexString(byte[] inarray) { // converts a byte array to a hex string

        char[] hexChars = new char[inarray.length * 2];
		MainAplication app = (MainAplication)getApplicationContext();

        for (int j = 0; j < inarray.length; j++) {
                int v = inarray[j] & 0xFF; // convert byte to an unsigned integer
                hexChars[j * 2] = app.hexArray[v >>> 4];
                hexChars[j * 2 + 1] = app.hexArray[v & 0x0F];
        }

        return new String(hexChars);
}

	/**
	 * Reports true only after a notification has arrived on the current link.
	 */
	public Boolean isConnected(){
		if(mConnectionState == STATE_CONNECTED){
			return true;
		}else{
			return false;
		}
	}

	private IntentFilter buttonNotiFilter;
	private BroadcastReceiver buttonNotiReceiver;

	// BroadcastReceiver para manejar los Eventos Generados por el Bluetooth
	private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final SharedPreferences coleccion = getApplicationContext().getSharedPreferences("grupos", Context.MODE_PRIVATE);
			// Tracks adapter power changes. Turning off stops the sender and, while the alarm flag
			// is on, tears down the link with a cache refresh. Turning on starts a refreshing
			// 10-second reconnect loop.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				switch (state) {
					case BluetoothAdapter.STATE_TURNING_OFF: {
						try {
							if (sentDataTimer != null) {
								sentDataTimer.cancel();
								sentDataTimer = null;
							}
							if (sentDataTimerTask != null) {
								sentDataTimerTask.cancel();
								sentDataTimerTask = null;
							}
						} catch (Exception e) { }
						if (coleccion.getBoolean("SetAlarm", false)) {
							mConnectionState = STATE_DISCONNECTED;
							Log.i(TAG, "Disconnected from GATT server.");
							broadcastUpdate(ACTION_GATT_DISCONNECTED);
							disconnect(true);
						}
						break;
					}

					case BluetoothAdapter.STATE_ON: {
						if (coleccion.getBoolean("SetAlarm", false)) {
							mBluetoothManager = null;
                            initialize();
                            ThreadDisAndConnect(10000,true,false);
                        }
                        break;
                    }
				}
			}
		}
	};


	/**
	 * Converts the notification button actions "boton1" and "boton2" into the "armar" and
	 * "desarmar" broadcasts that the receiver in onStartCommand handles.
	 */
	public static class NotificationActionService extends IntentService {
		public NotificationActionService() {
			super("NotificationActionService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			String action = intent.getAction();
			Intent i = new Intent();
			i.setAction("ButtonNoti" + getString(R.string.app_name));
			// Setting the package makes the broadcast reach this app's receiver, which is
			// registered as not exported.
			i.setPackage(getPackageName());

			Log.e("lala","Received notification action: " + action);

			if ("boton1".equals(action)) {
				i.putExtra("button", "armar");
				sendBroadcast(i);
			}

			if ("boton2".equals(action)) {
				i.putExtra("button", "desarmar");
				sendBroadcast(i);
			}
		}
	}

	/**
	 * Builds the same seven-byte frame as GetSendData and sends it. On any failure, such as no
	 * stored key, it logs and rediscovers services, and it falls back to a refreshing reconnect
	 * loop if discovery throws.
	 */
	public void SendData(byte b1, byte b2, String mac){
		try {
			key = new WriteKeyToStorage(this).readByteArray(mac);
			byte b3 = key[0];
			byte b4 = key[1];
			byte b5 = key[2];
			byte b6 = key[3];

			int tem5 =  b1+b2+b3+b4+b5+b6;
			byte[] aT5 = ByteBuffer.allocate(4).putInt(tem5).array();
			byte b7 = (byte)(0xFF - aT5[3] + 1);

			SendDataToBLE(new byte[]
					{  b1,b2,b3,b4,b5,b6,b7 }
			);

		} catch (Exception e) {
			Log.d("SendData", e.getMessage());
			try {
				if (mBluetoothGatt != null) {
					mBluetoothGatt.discoverServices();
				}
			} catch (Exception d) { ThreadDisAndConnect(8000,true,false); }
		}
	}

}
