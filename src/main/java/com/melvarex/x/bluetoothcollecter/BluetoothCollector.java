/*
 * Collects nearby Bluetooth devices from classic discovery broadcasts, LE scanning or both, keeps
 * those that pass the address and signal-strength checks, and reports each one at once and again
 * in periodic batches. Builder picks a subclass by API level, and each subclass supplies
 * prepareScanner, startScan and stopScan for its scanning API. Every accepted result flows through
 * processResult into a concurrent map keyed by device address. A private Handler drives a
 * repeating batch report every collectInterval and a single timeout callback. Callers build, then
 * start, then stop; start must run again after stop to resume.
 */
package com.melvarex.x.bluetoothcollecter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pools;

import com.melvarex.x.bluetoothcollecter.util.MapUtils;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BluetoothCollector<T> implements Handler.Callback {

	/**
	 * The constructor creates the discovery receiver for this mode, and startScan also runs the LE
	 * scan, so both sources feed processResult.
	 */
	public static final int MODE_DEFAULT = 0x00;

    /**
     * Classic discovery only: the receiver is created, and every startScan override that scans
     * returns at once for this mode.
     */
    public static final int MODE_SCAN = 0x01;

    /**
     * LE scanning only: no receiver is created, so start registers nothing and starts no classic
     * discovery.
     */
    public static final int MODE_RECEIVER = 0x02;

    /**
     * Null or empty accepts any address. On API 21+ these become ScanFilters, on API 18–20 LE
     * results are matched in isAllowedResult, and discovery results are matched in
     * isListedAddress.
     */
    protected String[] filterAddresses;

    /**
     * Field initializers in this class are always overwritten by the constructor, so the Builder
     * defaults are the ones that apply. The bound is inclusive: with -100, a result at -100 passes
     * and one at -101 is dropped.
     */
    private int minRssi = -100;

    private int maxResults = -1;

    private long collectInterval = 3000;

    /**
     * Delay in ms from start until listener.onTimeout runs once.
     */
    private long timeout = 3 * 1000;

	/**
	 * With 0, even an empty copy passes the size test; snapshotList then returns an empty list, so
	 * onBatch receives an empty list.
	 */
	private int batchSize = 0;

    private Listener<T> listener;

	private Comparator<T> comparator;  //数据排序比较器

    /**
     * Maps each CollectResult to T; when null, the CollectResult itself is passed on as T.
     */
    private Converter<T> converter;

	protected final BluetoothAdapter bluetoothAdapter;

	protected int mode = MODE_RECEIVER;

    /**
     * A device seen again replaces its earlier entry, so the map holds at most one pending result
     * per address until the next batch removes it.
     */
    @NonNull
    protected Map<String, T> results;

    protected Context context;

	/**
	 * Stays null in MODE_RECEIVER, which makes registerDiscoveryReceiver and unregisterAndCancel
	 * skip it.
	 */
	private BroadcastReceiver receiver = null;

    private BluetoothCollector(String[] filterAddresses,
                               int minRssi,
                               int maxResults,
                               long collectInterval,
                               long timeout,
                               int batchSize,
                               Listener<T> listener,
                               Converter<T> converter,
                               Comparator<T> comparator,
                               int mode){
        this.filterAddresses = filterAddresses;
        this.minRssi = minRssi;
		this.batchSize = batchSize;
        this.listener = listener;
        this.converter = converter;
		this.collectInterval = collectInterval;
		this.timeout = timeout;
        this.maxResults = maxResults;
		// The pool starts with two lists. snapshotList takes one and returns the previous one, so
		// a list handed to onBatch is cleared and refilled two reports later; a listener that
		// keeps it longer must copy it.
		listPool = new Pools.SimplePool<List>(2);

		for( int i = 0; i < 2; ++i) {
        	listPool.release(new ArrayList<T>());
		}
		initResultMap();
        this.comparator = comparator;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mode = mode;

		if (this.mode == MODE_DEFAULT || this.mode == MODE_SCAN)
			receiver = createReceiver();
    }

	@NonNull
	private BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // When the broadcast carries no RSSI, this is 0. Builder only accepts negative
                    // thresholds, so such a device always passes the range check.
                    Short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                            (short) 0);
                    if (device != null) {
                        // Classic discovery provides no advertisement bytes, so the scan record is
                        // null.
                        CollectResult r = CollectResult.create(device,
                                rssi, null, System.currentTimeMillis());
                        // Classic discovery has no system filter, so the addresses are checked here.
                        if (isListedAddress(r)) {
                            processResult(r);
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                        .equals(action)) {
                    // 搜索结束后重新开始搜索
                    if (bluetoothAdapter != null
                            && !bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.startDiscovery();
                    }
                }
            }
        };
	}

	private synchronized void initResultMap() {
        if(results == null){
            results = new ConcurrentHashMap<>();
        }
    }

	protected abstract void prepareScanner();

	/**
	 * start creates this handler with this object as callback, and stop sets it to null. Both
	 * message kinds are posted through it.
	 */
	private Handler handler;

	protected final Handler getHandler(){
		return handler;
	}
	
	private static final int MSG_TIMEOUT = 800;

	private static final int MSG_BATCH_REPORT = 801;

	/**
	 * 复用的多次被调用的List的对象池
	 * 每一次复用前，必须要调用list.clear(),来清空
	 */
	private final Pools.SimplePool<List> listPool;

	/**
	 * Holds the list most recently handed out; it goes back to the pool on the next non-empty
	 * snapshot.
	 */
	private List lastList ;
	
	@Override
	public final boolean handleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		// Batch report steps: copy the map, deliver if it has at least batchSize entries, remove
		// the copied results, then reschedule.
		case MSG_BATCH_REPORT:
            SWLog.tag("d").i("bluetooth collect timeout");
            if ( null != results ){
                // Iterating a copy lets processResult keep writing to results meanwhile. For
                // example, with batchSize 3 and two devices pending, nothing is reported, but both
                // entries are still removed below, so those devices must be seen again before they
                // count toward a later batch.
                Map<String, T> copy = MapUtils.copyMap(results);

                int size = copy.size();
                if (size >= batchSize) {
                    List<T> list = snapshotList(copy);
                    try {
                        reportBatch(list);
                    }catch (Exception e) {
                        SWLog.tag("e").w(e, "reportBatch fail");
                    }
                }

                try {
                    // Only the copied entries go, so a result put after the copy stays for the
                    // next batch.
                    for (Map.Entry<String, T> entry : copy.entrySet()) {
                        results.remove(entry.getKey(), entry.getValue());
                    }
                }catch(Exception e) {
                    SWLog.tag("e").w(e, "clear map fail");
                }
                // Posts the next batch report only; the timeout posted at start stays the only one.
                if (handler != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_BATCH_REPORT), collectInterval);
                }
            }

			break;
			
		case MSG_TIMEOUT:
			// This runs once per start. Nothing here stops scanning or the batch cycle, so
			// collection continues after the timeout.
			listener.onTimeout();
			break;

		default:
			// Subclasses can post their own message codes through getHandler and handle them here.
			ret = handleOtherMessage(msg);
		}
		return ret;
	}
	
	protected boolean handleOtherMessage(Message msg) {
		return true;
	}
	
	/**
	 * With ascend true, the weakest signal comes first: -80 sorts before -50. With ascend false,
	 * -50 comes first. This only fits T when no converter is set, so T is CollectResult.
	 */
	public static Comparator<CollectResult> createRssiComparator(final boolean ascend){
        if(ascend){
            return new Comparator<CollectResult>() {
                @Override
                public int compare(CollectResult lhs, CollectResult rhs) {
                    if(lhs.rssi < rhs.rssi){
                        return -1;
                    }else if(lhs.rssi > rhs.rssi){
                        return 1;
                    }else{
                        return  0;
                    }
                }
            };
        }else{
            return new Comparator<CollectResult>() {
                @Override
                public int compare(CollectResult lhs, CollectResult rhs) {
                    if(lhs.rssi < rhs.rssi){
                        return 1;
                    }else if(lhs.rssi > rhs.rssi){
                        return -1;
                    }else{
                        return  0;
                    }
                }
            };
        }
    }

    /**
	 * 清空结果
	 */
	public void clearResults(){
		// The next batch then holds only devices seen after this call.
		if( results != null )
			results.clear();
	}

	/**
	 * Synchronized because results come from the discovery receiver and from scanner callbacks.
	 * The listener gets every accepted result at once, repeats included, and only then does the
	 * map keep the latest value for that address.
	 */
	protected synchronized void processResult(CollectResult collectResult) {
        if(isAllowedResult(collectResult) && isRssiInRange(collectResult)) {
            T out;
            if(converter != null){
                out = converter.convert(collectResult);
            }else{
                // Without a converter, T is expected to be CollectResult; this cast is unchecked.
                out = (T)collectResult;
            }
            try {
                reportItem(out);
            }catch(Exception e) {
                SWLog.tag("e").w(e, "put fail");
            }

            if ( null != results) {
                try {
                    results.put(collectResult.getAddressOrEmpty(), out);
                } catch(Exception e) {
                    SWLog.tag("e").w(e, "map put fail");
                }
            }
        }
	}

    /**
     * Address filtering is done here only for LE results below API 21, where no ScanFilter exists.
     */
    private boolean isAllowedResult(CollectResult r) {
        if (r == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0及以上版本由系统api做过滤
            return true;
        }

        return isListedAddress(r);
    }

    /**
     * True when no filter addresses are set or the result's address is one of them.
     */
    private boolean isListedAddress(CollectResult r) {
        // Matching uses String.equals, so it is exact and case-sensitive, and null entries in the
        // array are skipped.
        if(filterAddresses != null && filterAddresses.length > 0){
            for(int index = 0; index < filterAddresses.length; ++index){
                String allowedAddress = filterAddresses[index];
                if(allowedAddress != null && allowedAddress.equals(r.address)){
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    private boolean isRssiInRange(CollectResult r) {
		if (r == null)
			return false;
		if (r.rssi >= minRssi) {
			return true;
		}
		return false;
	}

	/**
	 * @param map
	 *            The map containing the results of the scans
	 * @return Returns a List containing all the results of the scans.
	 *         If comparator is not null, the results will be in the assigned
	 *         ordering
	 */
	private synchronized List<T> snapshotList(Map<String, T> map) {
		if (null != map && map.size() > 0) {

			// If the pool is empty, a new list is created instead.
			List<T> list = (List<T>) listPool.acquire();

			if (list == null)
				list = new ArrayList<>();

			// A pooled list still holds the entries from two reports ago.
			list.clear();

			for (Map.Entry<String, T> entry : map.entrySet()) {

				try {
					list.add(entry.getValue());
				} catch (Exception e) {
					SWLog.tag("e").w(e, "getCollectList fail");
				}

			}

			if (comparator != null && list.size() > 0)
				Collections.sort(list, comparator);

			if (lastList != null)
				listPool.release(lastList);
			lastList = list;
			return list;
		}
		// An empty map returns the shared immutable empty list, and lastList is left unchanged.
		return Collections.EMPTY_LIST;
	}


    /**
     * 检查蓝牙是否开启中
     * @return 蓝牙开启  return true;  蓝牙未开启 return false
     */
    public boolean isBluetoothEnabled() {
        if (null != bluetoothAdapter){
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }
    
    /**
     * The result is the adapter's own return value, which means the state change has started, not
     * that it has finished.
     */
    public boolean setBluetoothEnabled(boolean isEnable) {
        if (null == bluetoothAdapter){
            return false;
        }if (isEnable) {
            return bluetoothAdapter.enable();
        } else {
			return bluetoothAdapter.disable();
		}
    }

	public void start(Handler handler, Context context) {

        // If the adapter exists but is off, the only effect is onError. With no adapter at all,
        // start goes on.
        if (null != bluetoothAdapter && !bluetoothAdapter.isEnabled()){
			if (listener != null) {
                listener.onError("蓝牙未开启");
            }
            return;
        }
		// The new Handler uses the given handler's looper but this object as callback, so messages
		// reach handleMessage here and not the caller's handler.
		if (handler != null)
			this.handler = new Handler(handler.getLooper(), this);
		else
			this.handler = new Handler(Looper.getMainLooper(), this);
		this.context = context;
		registerDiscoveryReceiver(this.context, mode, this.handler);
        // Receives the caller's original handler, not the wrapper; none of the overrides shown use
        // it.
        startScan(handler);
		// Scheduling comes last, so the timeout and the first batch are counted from when scanning
		// has begun.
		scheduleMessages();
	}

	private void registerDiscoveryReceiver(Context context, int mode, Handler handler) {
		if (context != null && (mode == MODE_DEFAULT || mode == MODE_SCAN)  && receiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			intentFilter.setPriority(1000);
			// Passing the handler makes onReceive run on its looper thread.
			context.registerReceiver(receiver, intentFilter, null, handler);
			if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering())
				bluetoothAdapter.startDiscovery();
		}
	}
	
	protected abstract void startScan(Handler handler);
	
	/**
	 * The two delays are independent. For example, with timeout 60000 and collectInterval 3000,
	 * batches run at 3 s, 6 s, 9 s and so on, and onTimeout runs once at 60 s.
	 */
	private synchronized void scheduleMessages() {
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_TIMEOUT);
			handler.sendMessageDelayed(msg, timeout);

			Message msg2 = handler.obtainMessage(MSG_BATCH_REPORT);
			handler.sendMessageDelayed(msg2, collectInterval);
			SWLog.d("设置蓝牙超时时间为：" + timeout + ", 设置采集间隔时间为" + collectInterval);
		}
	}


    public synchronized void stop() {
		if (handler != null) {
            SWLog.d("bluetooth stopCollect");
			handler.removeMessages(MSG_TIMEOUT);
			handler.removeMessages(MSG_BATCH_REPORT);
			// handleMessage reschedules only while handler is non-null, so no further batch is
			// posted after this.
			handler = null;
		}
		unregisterAndCancel();
        stopScan();
	}
	
	private void unregisterAndCancel() {
		if (context != null && receiver != null) {
			context.unregisterReceiver(receiver);
			// Clearing context means a second stop does not unregister the receiver again, which
			// Android rejects with an exception.
			context = null;
		}
		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
	}

	protected abstract void stopScan();

    /**
     * The calls in handleMessage and processResult catch exceptions thrown here, so a failing
     * listener is logged and collection continues.
     */
    protected final void reportBatch(List<T> list) {
		listener.onBatch(list);
	}

	protected final void reportItem(T item){
		listener.onItem(item);
	}

    /**
     * Uses BluetoothLeScanner on API 21+, letting the system filter by address with ScanFilters.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static class ScanCollector<T> extends BluetoothCollector<T> {

		protected BluetoothLeScanner leScanner;

		protected ScanCallback scanCallback;

		private ScanCollector(String[] filterAddresses,
		                      int minRssi,
		                      int maxResults,
		                      long collectInterval,
		                      long timeout,
		                      int batchSize,
		                      Listener<T> listener,
		                      Converter<T> converter,
		                      Comparator<T> comparator,
				              int mode) {
			super(filterAddresses, minRssi, maxResults, collectInterval, timeout, batchSize, listener,
			      converter, comparator, mode);
		}

		@Override
		protected void startScan(Handler handler) {
			if (this.mode == MODE_SCAN)
                return;

            // Must run first: it fetches leScanner and creates scanCallback, which are used below.
            prepareScanner();

            ScanSettings settings = createScanSettings();

            List<ScanFilter> filters = buildFilters(filterAddresses);

            // getBluetoothLeScanner gives null while Bluetooth is off, so the scan only starts
            // when a scanner was obtained and the adapter is on.
            if(null != leScanner && isBluetoothEnabled()){
                try{
                    leScanner.startScan(filters, settings, scanCallback);
                }catch(Exception e){
                    SWLog.tag("e").w(e,"BT startScan fail");
                }
            }
		}

        /**
         * Returns null when no addresses are given, which the scanner treats as no filtering;
         * otherwise it returns one filter per address. The shared scanFilters list is cleared and
         * refilled on each call.
         */
        protected List<ScanFilter> buildFilters(String[] addresses) {

			scanFilters.clear();

            if(addresses == null || addresses.length <= 0){
				return null;
            }
            for (int i = 0; i < addresses.length; i++) {
                String address = addresses[i];

                ScanFilter f =
                    new ScanFilter
                        .Builder()
                        .setDeviceAddress(address)
                        .build();
                scanFilters.add(f);
            }

            return scanFilters;
        }

		protected final List<ScanFilter> scanFilters = new ArrayList<>();

        protected ScanSettings createScanSettings() {
			// A report delay of 0 delivers results one at a time through onScanResult rather than
			// in batches.
			return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build();
		}

		@Override
		protected void prepareScanner(){
			if(null != bluetoothAdapter)
                leScanner = bluetoothAdapter.getBluetoothLeScanner();

			// The callback is created once per start; stopScan nulls it, so the next start builds
			// a new one.
			if (scanCallback == null)
				scanCallback = new ScanCallback() {
					public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
						handleScanResult(result);
					}

					// A whole batch arriving within 600 ms of the last processed one is dropped.
					// With batches at t, t+400 and t+700 ms, the t+400 batch is skipped and the
					// t+700 batch is processed.
					long lastBatchTime;

					@Override
					public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
						long currentBatch = System.currentTimeMillis();
						if (currentBatch - lastBatchTime > 600) {
							int sz = results == null ? 0 : results.size();
							SWLog.d("bluetooth collect onBatchScanResults with size = " + sz);

							if (results != null && !results.isEmpty()) {

								for (android.bluetooth.le.ScanResult result : results) {
									handleScanResult(result);
								}
							}

							lastBatchTime = currentBatch;
						}
					}
				};
		}

		/**
		 * Any exception, such as from a result with no scan record, drops that one result after
		 * logging.
		 */
		void handleScanResult(android.bluetooth.le.ScanResult result) {
			try {

				CollectResult cr = CollectResult
						.create(result.getDevice(), result.getRssi(),
								result.getScanRecord().getBytes(), System.currentTimeMillis());

				processResult(cr);

			} catch (Exception e) {
				SWLog.tag("e").w("put ScanResult fail");
			}
		}

		@Override
        protected void stopScan() {
            
			if (leScanner != null && scanCallback != null && isBluetoothEnabled()) {
				
				try{
					leScanner.stopScan(scanCallback);
				}catch(Exception e){
					SWLog.tag("e").w("BT stopScan fail");
				}
			}
			// These are cleared even when Bluetooth is off and no stop call was made, so the next
			// start fetches a fresh scanner and callback.
			leScanner = null;
			scanCallback = null;
		}

    }
    
    /**
     * On API 23+ the scan settings report every advertisement, match aggressively and allow the
     * largest number of matches per filter.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
   static class MarshmallowCollector<T> extends ScanCollector<T> {

        private MarshmallowCollector(String[] filterAddresses,
                                     int minRssi,
                                     int maxResults,
                                     long collectInterval,
                                     long timeout,
                                     int batchSize,
                                     Listener<T> listener,
                                     Converter<T> converter,
                                     Comparator<T> comparator,
									 int mode) {
            super(filterAddresses, minRssi, maxResults, collectInterval, timeout, batchSize,
			      listener, converter, comparator, mode);
        }

		@Override
        protected ScanSettings createScanSettings() {
			ScanSettings settings =
                    new ScanSettings.Builder()
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0)
                            .build();
            return settings;
        }
    }

    /**
     * Uses the older startLeScan on API 18–20. That call takes no address filter, so
     * isAllowedResult does the address check.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    static class LeScanCollector<T> extends BluetoothCollector<T> {
        
    	private android.bluetooth.BluetoothAdapter.LeScanCallback leScanCallback ;
        
        private LeScanCollector(String[] filterAddresses,
                                int minRssi,
                                int maxResults,
                                long collectInterval,
                                long timeout,
                                int batchSize,
                                Listener<T> listener,
                                Converter<T> converter,
                                Comparator<T> comparator,
								int mode) {
            super(filterAddresses, minRssi, maxResults, collectInterval, timeout, batchSize,
			      listener, converter, comparator, mode);
        }

        @Override
		protected void startScan(Handler handler) {
			if (this.mode == MODE_SCAN)
                return;

            prepareScanner();

			if (isBluetoothEnabled()) {
                try{
                    // isBluetoothEnabled is false without an adapter, so bluetoothAdapter is
                    // non-null here.
                    bluetoothAdapter.startLeScan(leScanCallback);
                }catch (Exception e){
                    SWLog.tag("e").w(e,"BT startLeScan fail");
                }

            }
		}

		@Override
		protected void prepareScanner() {
			if (leScanCallback == null)
				leScanCallback = new android.bluetooth.BluetoothAdapter.LeScanCallback() {

					@Override
					public void onLeScan(final BluetoothDevice device, int rssi,
					                     final byte[] scanRecord) {
						CollectResult sr = CollectResult.create(device, rssi,
								scanRecord, System.currentTimeMillis());
						processResult(sr);
					}
				};
		}

		@Override
        protected void stopScan() {
            // When Bluetooth is off, the callback is kept and prepareScanner reuses it on the next
            // start.
            if (leScanCallback != null && isBluetoothEnabled()) {
                try{
                        bluetoothAdapter.stopLeScan(leScanCallback);
                }catch(Exception e){
                    SWLog.tag("e").w(e,"BT stopLeScan fail");
                }
                leScanCallback = null;
            }
        }

    }
    
	/**
	 * Its scanner hooks are empty, so results come only from the discovery receiver, which means
	 * only MODE_DEFAULT and MODE_SCAN produce any results.
	 */
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	static class HoneycombCollector<T> extends LeScanCollector<T> {

		private HoneycombCollector(String[] filterAddresses, int minRssi,
		                           int maxResults, long collectInterval,
		                           long timeout, int batchSize,

		                           Listener<T> listener, Converter<T> converter,
		                           Comparator<T> comparator,
								   int mode) {
			super(filterAddresses, minRssi, maxResults, collectInterval, timeout, batchSize,
			      listener, converter, comparator, mode);
		}

		@Override
		protected void startScan(Handler handler) {
		}

		@Override
		protected void prepareScanner() {
		}

		@Override
		protected void stopScan() {

		}

	}

    /**
     * onItem runs on whichever thread delivered the result, onBatch and onTimeout run on the
     * handler's looper, and onError runs in start.
     */
    public interface Listener<T> {
        
    	void onBatch(List<T> list);
        
        void onItem(T item);

        void onTimeout();

		void onError(String message);
		
    }

    public interface Converter<T> {
        T convert(CollectResult res);
    }

    /**
     * 用Builder模式来 创建 蓝牙数据采集器BluetoothCollector 的实例
     */
    public static class Builder<T> {

        private String[] addresses = null;

        private int rssiThreshold = -100;

        private int maxResultCount = -1;

        private long collectIntervalMs = 3 * 1000;

        private int batchSize = 0; //每一批最少多大操作

		private long timeoutMs = 60 * 1000L; //超时时间，默认设置为60秒

		private Comparator<T> comparator; //数据排序比较器，可不设置

        private Converter<T> converter;

        private Listener<T> listener;

        private int mode = MODE_RECEIVER;
        
        public Builder<T> listener(Listener<T> listener){
            this.listener = listener;
            return this;
        }
        
        public Builder<T> addresses(String[] addresses){
            this.addresses = addresses;
            return this;
        }

        /**
         * Only negative values are accepted; 0 or a positive value keeps the previous threshold.
         */
        public Builder<T> rssiThreshold(int threshold){
            if(threshold < 0){
                this.rssiThreshold = threshold;
            }
            return this;
        }

        public Builder<T> maxResultCount(int count){
            // 0 is stored as -1, which is the same value as the default.
            if(count == 0){
                this.maxResultCount = -1;
            } else {
                this.maxResultCount = count;
            }
            return this;
        }
        
        /**
         * Values of 0 or less are ignored, which keeps the 3000 ms default.
         */
        public Builder<T> collectIntervalMs(long interval) {
        	if (interval > 0) {
        		this.collectIntervalMs = interval;
        	}
			return this;
		}

		public Builder<T> batchSize(int size) {
			this.batchSize = size;
			return this;
		}

        public Builder<T> timeoutMs(int timeout) {
            this.timeoutMs = timeout;
            return this;
        }

        public Builder<T> converter(Converter<T> converter){
            this.converter = converter;
            return this;
        }

        public Builder<T> comparator(Comparator<T> comparator){
            this.comparator = comparator;
            return this;
        }

        public Builder<T> mode(int mode){
            // Any value outside 0–2 leaves the previous mode in place.
            if(mode < 0 || mode > 2){
                return  this;
            }
            this.mode = mode;
            return this;
        }

		@SuppressWarnings("unchecked")
		public BluetoothCollector<T> build() {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SWLog.d("use BluetoothCollector M API 23");
				return new MarshmallowCollector<T>(addresses, rssiThreshold,
						maxResultCount, collectIntervalMs, timeoutMs, batchSize, listener, converter, comparator, mode);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SWLog.d("use BluetoothCollector LOLLIPOP API 21");
				return new ScanCollector<T>(addresses, rssiThreshold,
						maxResultCount, collectIntervalMs, timeoutMs, batchSize, listener, converter, comparator, mode);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                SWLog.d("use BluetoothCollector LOLLIPOP API 18");
				 return new LeScanCollector<T>(addresses, rssiThreshold, maxResultCount, collectIntervalMs, timeoutMs, batchSize, listener, converter, comparator, mode);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SWLog.d("use BluetoothCollector HONEYCOMB API 11");
				 return new HoneycombCollector<T>(addresses, rssiThreshold, maxResultCount, collectIntervalMs, timeoutMs, batchSize, listener, converter, comparator, mode);
			} else
				throw new RuntimeException("no suitable version error");
		}

        
        
    }
}
