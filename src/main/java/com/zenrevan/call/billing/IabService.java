/*
 * Binds locally to clients, runs a background check that brings the purchase table in line with
 * the license server and the billing inventory, and reports the result on the main thread.
 * onCreate must run first, because it builds the main-thread handler and the billing client.
 * startLicenseCheck then starts the worker, which waits under lock for onResponse before querying
 * inventory. The worker's result reaches resultListener and completionListener through
 * mainHandler, and setupDone lets a listener set later get the stored isLicensed at once.
 * queryInventoryAsync is a separate path that delivers inventory, or null on a billing error, to
 * the same result listener.
 */
package com.zenrevan.call.billing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.communication.Connectivity;
import com.zenrevan.call.device.DeviceId;

import util.text.codec.StringDecoder;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/** 
 * Service that sets up billing, checks the license in the background and
 * keeps the purchase table in step with the results.
 */

public class IabService extends Service implements BillingClient.ResponseListener {	

	private static final String TAG = StringDecoder.decode("");  
	public static final String NTP_HOST = StringDecoder.decode("");
	
	private BillingClient billingClient;
	private LicenseCheckThread licenseThread; 
	/**
	 * Guards the hand-off of response between onResponse and the waiting worker.
	 */
	private final Object lock = new Object();
	/**
	 * Filled by onResponse; still null after the worker's wait if the 30-second wait ran out.
	 */
	private LicenseStatus2 response;
	private ResultListener resultListener;
	private CompletionListener completionListener;
	/**
	 * Set in the worker's finally block after the listeners are posted, so setResultListener knows
	 * a result exists.
	 */
	private boolean setupDone;
	/**
	 * Copies the success flag of the billing response; stays false from onCreate if the wait times
	 * out or throws.
	 */
	private boolean isLicensed;
	private Handler mainHandler;
	
	private LocalBinder binder = new LocalBinder();
    
    /**
     * Hashes the buffer with the named algorithm and writes each byte as lowercase hex, with a
     * decoded separator before every byte but the first. A byte of -1 becomes 255 through the mask
     * and gives ff; a byte of 10 gives a, one digit, so a decoded prefix is added before it.
     */
    private static String digestToHex(byte[] buffer, String algo) throws Exception
    {
    	MessageDigest md = MessageDigest.getInstance(algo);
        md.update(buffer);

        byte[] bytes = md.digest();
        String sig = StringDecoder.decode(""); 
        for (int i = 0; i < bytes.length; i++) {
		     if(i != 0){sig += StringDecoder.decode("");}
		     int part = bytes[i] & 0xFF;
		     String tmp = Integer.toHexString(part);
		     
		     if(tmp.length() == 1){sig += StringDecoder.decode("");}
			 sig += tmp;     
		}
        
        return sig;
    }   
    
    /**
     * Hashes the first signing certificate of the installed package and compares it, ignoring
     * case, with two expected values. Either outcome is only logged; with bug set, the debug log
     * also gets the hash on a mismatch. Any exception is logged and swallowed.
     */
    public static void verifySignature(boolean bug) {  
   	    
    	try {
    		String sig = digestToHex(App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray(), StringDecoder.decode("")); 
  	    		
    	    if(sig.toLowerCase().equals(StringDecoder.decode("").toLowerCase()) || sig.toLowerCase().equals(StringDecoder.decode("").toLowerCase())) {
    	    	App.log(TAG, StringDecoder.decode(""));
	        	if(bug){Log.d(TAG, StringDecoder.decode(""));}
    	    } else {
    	    	App.log(TAG, StringDecoder.decode(""));
	        	if(bug){Log.d(TAG, StringDecoder.decode("") + sig);}
    	    }
    	} catch(Exception ex) {
    		App.log(TAG, ex.getMessage());
    	} 
    }	
	
	/**
	 * Get network time from NTP server. If there are any problems with connecting
	 * or fetching the time, it will safely return -1  
	 *
	 * @return Time in Milliseconds, or -1 upon error.
	 */
	
	public static long fetchNetworkTime() {	
		
		long ret = -1;
				
		try {
			NTPUDPClient client = new NTPUDPClient(); 
			// Five-second timeout for the NTP request.
			client.setDefaultTimeout(5000);
			TimeInfo info = client.getTime(InetAddress.getByName(NTP_HOST));
			// Uses the transmit timestamp of the server's reply, converted to Java milliseconds.
			ret = info.getMessage().getTransmitTimeStamp().getTime();
		} catch(Exception ex) {
			App.log(TAG, StringDecoder.decode(""));
			ret = -1;
		}				
		
		return ret;
	}

	/**
	 * Built-in class used to support local binder in service (instead of AIDL) 
	 * 
	 */
	
	public class LocalBinder extends Binder {
		public IabService getService() {
			return IabService.this;
		}
	}
	
	/**
	 * Callback interface for delivering the license result and the results
	 * of the inventory query. 
	 * 
	 */
	
	public interface ResultListener {
		void onLicenseResult(final boolean isLicensed);
		void onInventory(BillingCache inventory); 
	}
	
	/**
	 * Callback interface invoked when all background operations are complete.  
	 * 
	 */
	
	public interface CompletionListener {
		void onComplete(); 
	}
		
	private class LicenseCheckThread extends Thread {
		
		/**
		 * Returns null without a server call when there is no device id, and null after logging
		 * when the check throws; run then writes nothing for the license.
		 */
		private LicenseStatus fetchLicense() {
			LicenseStatus ret = null;
			
			String id = DeviceId.getDeviceId();
			if(id == null) {
				App.log(TAG, StringDecoder.decode(""));
			} else {
				try {
					ret = LicenseClient.checkLicense(id);
				} catch(Exception ex) {
					App.log(TAG, ex.getMessage());
				}
			}
			
			return ret;
		}
		
		/**
		 * Makes the table agree with the inventory for one SKU. An owned SKU gets a row with
		 * expiry -1 if it has none, and an existing row keeps its expiry; a SKU that is not owned
		 * loses its row. A null cache changes nothing.
		 */
		private void verifyProduct(BillingCache cache, String sku) {
			if(cache == null) {
				return;
			}
			
			if(cache.hasPurchase(sku) == true) {
				if(BillingDatabase.PurchaseTable.hasProduct(sku) == false) {
					if(BillingDatabase.PurchaseTable.insertProduct(sku, -1) == false) {
						App.log(TAG, StringDecoder.decode("") + sku + StringDecoder.decode(""));
					}
				}
			} else {
				if(BillingDatabase.PurchaseTable.hasProduct(sku) == true) {
					if(BillingDatabase.PurchaseTable.removeProduct(sku) == false) {
						App.log(TAG, StringDecoder.decode("") + sku + StringDecoder.decode(""));						
					}				
				}				
			}
		}
		
		/**
		 * Inserts the SKU with this expiry when it has no row, otherwise overwrites the expiry;
		 * failures are only logged.
		 */
		private void updateProductExpiry(String sku, long expires) {
			if(BillingDatabase.PurchaseTable.hasProduct(sku) == false) {
				if(BillingDatabase.PurchaseTable.insertProduct(sku, expires) == false) {
					App.log(TAG, StringDecoder.decode("") + sku + StringDecoder.decode(""));
				}				
			} else {
				if(BillingDatabase.PurchaseTable.updateExpiry(sku, expires) == false) {
					App.log(TAG, StringDecoder.decode("") + sku + StringDecoder.decode(""));
				}
			}
		}		
		
		@Override
		public void run() {
			
			// The outcome is only logged, so the checks below run either way.
			verifySignature(false);
			
			if(Connectivity.hasConnection() == true) {
				// With no trial row yet, the license server is asked and its answer recorded; a
				// stored trial row is only checked for expiry in the other branch.
				if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_TRIAL) == false) {

					LicenseStatus status = fetchLicense();
					long d = fetchNetworkTime();
					long now = System.currentTimeMillis();
					
					// Falls back to the device clock when the NTP call fails.
					if(d == -1) {
						d = now;
					}
					
					if(status != null) { 
						if(status.getState() == LicenseStatus.LicenseState.LICENSED) {
							updateProductExpiry(ProductIds.PRODUCT_LICENSE, -1);
							updateProductExpiry(ProductIds.PRODUCT_TRIAL, 0);							
						} else if(status.getState() == LicenseStatus.LicenseState.TRIAL) {
							// The server's expiration is added to the current time, so it acts as
							// a duration: d of 1,000,000 plus 86,400,000 stores 87,400,000.
							updateProductExpiry(ProductIds.PRODUCT_TRIAL, status.getExpiration() + d);
						} else {
							// Any other state stores the trial with expiry 0, which isTrialExpired
							// counts as ended; a null status writes nothing.
							updateProductExpiry(ProductIds.PRODUCT_TRIAL, 0);
						}
					}

				} else {
					
					long d = fetchNetworkTime();
					long now = System.currentTimeMillis();
					
					if(d == -1) {
						d = now;
					}
					
					Purchase purchase = BillingDatabase.PurchaseTable.findProduct(ProductIds.PRODUCT_TRIAL);
					if(purchase != null) {
						Date st = new Date(d);
		    			Date exp = new Date(purchase.getExpiration());
		    	    
		    			// A stored expiry of 5,000 with d of 6,000 rewrites the trial to 0; an
		    			// expiry of 0 passes this test again on every later run.
		    			if(st.after(exp)) {
		    				updateProductExpiry(ProductIds.PRODUCT_TRIAL, 0);
		    			}		
					} else {
						App.log(TAG, StringDecoder.decode("") + ProductIds.PRODUCT_TRIAL);
					}
				}
			}
			
			try {
				// The listener is registered while holding lock, so an early onResponse blocks on
				// the same lock until wait releases it, and cannot notify before the wait starts.
				synchronized (lock) {
					
					// Register for the billing response and wait up to 30 seconds for it.
					
					billingClient.setResponseListener(IabService.this);
					lock.wait(30000); 
				}		
					
				// A timeout leaves response null, and the throw below goes to the catch with
				// isLicensed still false; an interrupt makes wait itself throw.
				if(response != null) {
					isLicensed = response.isSuccess();
					
					if(response.isFailure() == true) {
						App.log(TAG, response.getMessage());
					}
			    } else {
			    	throw(new Exception(StringDecoder.decode("")));
			    }
								
				if(isLicensed == true) {	
					// Inventory is queried only after a successful billing response, and only the
					// three pro SKUs are reconciled; the license and trial rows are left as they
					// are.
					BillingCache inventory = billingClient.queryInventory(true, getProductIds()); 	

					if(inventory != null) {
						verifyProduct(inventory, ProductIds.PRODUCT_PRO_MONTHLY);
						verifyProduct(inventory, ProductIds.PRODUCT_PRO_YEARLY);
						verifyProduct(inventory, ProductIds.PRODUCT_PRO_LIFETIME);	
					}
				} 
			} catch(Exception ex) {
				App.log(TAG, ex.getMessage());
			} finally {
				
				// Posted from finally, so listeners get a result even after a timeout, an
				// interrupt or an exception; isLicensed is read when the task runs on the main
				// thread.
				mainHandler.post(new Runnable() {
				    @Override
				    public void run() {
				    	if(resultListener != null) {
							resultListener.onLicenseResult(isLicensed);		
						}		
				    	
				    	if(completionListener != null) {
				    		completionListener.onComplete();
				    	}	
				    }
				});
				
				// Clears a stored setting whenever no paid product row exists, including after a
				// failed check.
				if(LicenseSummary.hasPaidLicense() == false) {				
					PrefsStore.clearBooleanSettingH();
				}

				setupDone = true;
			}	
			
			
		}
	}
	
	/**
	 * List of product ids we support. 
	 * 
	 * @return List of product ids.
	 */
	
	private List<String> getProductIds() {
		List<String> ret = new ArrayList<>();
		ret.add(ProductIds.PRODUCT_PRO_MONTHLY);
		ret.add(ProductIds.PRODUCT_PRO_YEARLY);
		ret.add(ProductIds.PRODUCT_PRO_LIFETIME);
		return ret;
	}
	
	/**
	 * Starts the license check on a background thread, once. 
	 * 
	 */
	
	public synchronized void startLicenseCheck() {
		// Only the first call starts a thread. onDestroy clears the field only while the thread is
		// alive, so a finished check is not repeated for this service instance.
		if(licenseThread == null) {
			licenseThread = new LicenseCheckThread();
			licenseThread.start();	
		}
	}	
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		billingClient.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void launchPurchase(final Activity activity, String product, final BillingClient.PurchaseListener listener) {
		// Passes the fixed request code 232 to the client.
		billingClient.purchase(activity, product, 232 /* requestCode */, listener);
	}
	
	/**
	 * If the license check is already done, the listener gets its result at once.
	 */
	
	public synchronized void setResultListener(final ResultListener listener) {
		resultListener = listener;
		
		if(setupDone == true) {
			// Called on the caller's thread, not through mainHandler.
			resultListener.onLicenseResult(isLicensed);
		}
	}
	
	public void setCompletionListener(final CompletionListener listener) {
		completionListener = listener;
	}	
	
	@Override
	public void onResponse(LicenseStatus2 response) {
		synchronized (lock) {
			// response is stored before the lock is released, and the worker can only resume after
			// this block exits, so it sees the value.
			lock.notifyAll();
	        IabService.this.response = response;
		}
	}
	
	/** 
	 * Queries the inventory on a worker thread and delivers it to the result
	 * listener on the main thread. 
	 * 
	 */
		
	public void queryInventoryAsync() {
		
		// Starts a new thread on each call. Only BillingException is caught, and it becomes a null
		// inventory for the listener.
		Thread worker = new Thread(new Runnable() {
		    public void run() { 
		        try {
		        	final BillingCache inventory = billingClient.queryInventory(true, getProductIds()); 

		        	mainHandler.post(new Runnable() {
		    		    public void run() {		    		    			
		    		    	if(resultListener != null) {
		    		    		resultListener.onInventory(inventory);
		    		    	}   
		    		    }
		    		});
		        	
		        } catch(BillingException ex) {
		        	App.log(TAG, ex.getMessage());
		        	
		        	mainHandler.post(new Runnable() {
		    		    public void run() {
		    		    	if(resultListener != null) {
		    		    		resultListener.onInventory(null);
		    		    	}   
		    		    }
		    		});
		        }
		    }
		});
		worker.start();
	}
	
	public void clearResultListener() {
		resultListener = null;
	}
	
	public void clearCompletionListener() {
		completionListener = null;
	}
	
	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		
		isLicensed = false;
		// Must exist before the worker or queryInventoryAsync posts to it.
		mainHandler = new Handler(Looper.getMainLooper());
		
		App.log(TAG, StringDecoder.decode(""));
		
		if(billingClient == null) {
			ProductIds ids = new ProductIds();
			// The client is built with the key assembled by ProductIds.
			billingClient = new BillingClient(this, ids.getKey()); 
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		App.log(TAG, StringDecoder.decode(""));
		
		if(billingClient != null) {
			billingClient.dispose();
		}

		// The interrupt makes a worker blocked in lock.wait throw, so its finally block still
		// posts to the listeners; a thread that has already finished is left in the field.
		if(licenseThread != null && licenseThread.isAlive() == true) {
			licenseThread.interrupt();
			licenseThread = null;
		}
	}		
}
