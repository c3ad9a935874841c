/*
 * While on is true, the advertising runnable reposts itself every 100 ms on the main looper and
 * hands the device to each registered LE scan callback. accept wraps the app's callback in a Link
 * and, on a later main-looper turn, records gatt and link only if the box is still on. Link
 * forwards the write callback before answering, so the app sees its write completed before any
 * reply. tare is a copy of load taken on a zero order, and readings never drop below 0.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the smart lunch box, a device that is not rebuilt here. Under Robolectric's
 * Bluetooth shadows it plays the box to the app's own LSBleService: while switched on it answers
 * every running LE scan, takes the GATT connection with service FFE0 and characteristic FFE1,
 * reads the app's order frames and answers them with notification frames in the protocol of
 * com.lorvatro.blecon.util.DataUtil: one weighing of its four channels (grams) for each heartbeat,
 * the ack of a zero (after taring) and the ack of a light, and the shutdown frame when it is
 * switched off while connected. Robolectric has no client-side
 * notification, so each frame goes into the app's BluetoothGattCallback on the main looper, as
 * Android delivers it.
 */
public class LunchBox {

	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Random random = new Random();
	private final int[] load = new int[4];
	private final int[] tare = new int[4];
	private final List<Integer> lights = new CopyOnWriteArrayList<>();
	private volatile boolean on;
	private volatile BluetoothGatt gatt;
	private volatile Link link;

	public LunchBox(String mac, String name) {
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		switchOn();
	}

	/** Advertises to the scans every 100 ms and answers connections. */
	public void switchOn() {
		on = true;
		main.removeCallbacks(advertising);
		main.post(advertising);
	}

	/** Stops advertising and answering; a connected box first tells the app it shuts down. */
	public void switchOff() {
		on = false;
		main.removeCallbacks(advertising);
		Link l = link;
		if (l != null && connected()) {
			l.send(new byte[0]);
		}
	}

	/** The grams now lying on channels 0 to 3. */
	public synchronized void weigh(int... grams) {
		System.arraycopy(grams, 0, load, 0, 4);
	}

	/** The lights (1 to 4) the app has switched on, in order. */
	public List<Integer> lights() {
		return lights;
	}

	/** Whether the app holds an open connection to the box. */
	public boolean connected() {
		return gatt != null && !shadowOf(gatt).isClosed();
	}

	/** The channels' readings: load less tare. */
	public synchronized int[] readings() {
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) {
			r[i] = Math.max(0, load[i] - tare[i]);
		}
		return r;
	}

	private final Runnable advertising = new Runnable() {
		@Override
		public void run() {
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
				scan.onLeScan(device, -60, new byte[0]);
			}
			main.postDelayed(this, 100);
		}
	};

	private void accept(BluetoothGatt g) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic orders = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(orders);
		ShadowBluetoothGatt shadow = shadowOf(g);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(orders);
		Link l = new Link(g, shadow.getGattCallback());
		shadow.setGattCallback(l);
		// posted: the app keeps the BluetoothGatt that connectGatt returns before it hears of it
		main.post(() -> {
			if (on) {
				gatt = g;
				link = l;
				shadow.notifyConnection(device.getAddress());
			}
		});
	}

	/** The box's end of one connection: passes the link's events on to the app and answers its writes. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt g;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notifications = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

		Link(BluetoothGatt g, BluetoothGattCallback app) {
			this.g = g;
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			app.onCharacteristicWrite(gatt, ch, status);
			byte[] order = ch.getValue();
			if (!on || order == null || order.length != 20 || (order[0] & 0xff) != 0xda || (order[1] & 0xff) != 0xda) {
				return;
			}
			int code = order[4] & 0xff;
			if (code == 0x01) {
				int[] r = readings();
				byte[] msg = new byte[8];
				for (int i = 0; i < 4; i++) {
					msg[2 * i] = (byte) (r[i] >> 8);
					msg[2 * i + 1] = (byte) r[i];
				}
				send(msg);
			} else if (code == 0x02) {
				synchronized (LunchBox.this) {
					System.arraycopy(load, 0, tare, 0, 4);
				}
				send("ZERO_OK".getBytes());
			} else if ((code >> 4) == 1 || (code >> 4) == 2) {
				lights.add(code & 0x0f);
				send(("LED" + (code & 0x0f) + "_OK").getBytes());
			}
		}

		/** Posts one notification frame with the message to the app, unless the link is closed by then. */
		void send(byte[] msg) {
			byte[] frame = frame(msg);
			main.post(() -> {
				if (!shadowOf(g).isClosed()) {
					notifications.setValue(frame);
					app.onCharacteristicChanged(g, notifications);
				}
			});
		}
	}

	/**
	 * DA DA, the 11-byte body, DE DE, with DC before any DA, DC or DE of the body. The body holds a
	 * random byte R at index 3 and the plain bytes P[j] (length, message padded to 8, checksum)
	 * each xor (R + j).
	 */
	private byte[] frame(byte[] msg) {
		int r = random.nextInt(256);
		byte[] plain = new byte[10];
		plain[0] = (byte) msg.length;
		System.arraycopy(msg, 0, plain, 1, msg.length);
		int sum = r;
		for (int j = 0; j < 9; j++) {
			sum += plain[j] & 0xff;
		}
		plain[9] = (byte) sum;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xda);
		out.write(0xda);
		for (int i = 0, j = 0; i < 11; i++) {
			int b = i == 3 ? r : (plain[j] ^ (r + j++)) & 0xff;
			if (b == 0xda || b == 0xdc || b == 0xde) {
				out.write(0xdc);
			}
			out.write(b);
		}
		out.write(0xde);
		out.write(0xde);
		return out.toByteArray();
	}
}
