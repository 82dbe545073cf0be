/*
 * Answers license questions by reading the purchase table: which SKUs have rows, and the trial's
 * stored expiry. Each method queries the table afresh, so results follow the latest writes by
 * IabService with no caching. The two describe methods build label lists in a fixed SKU order and
 * join them. The boolean checks combine hasProduct results with the trial's expiry compared
 * against the device clock.
 */
package com.zenrevan.call.billing;

import util.text.codec.StringDecoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience queries over the purchase table for the license, trial and
 * subscription state. 
 *
 */

public class LicenseSummary {

	/**
	 * Labels go in the order monthly, license, trial, yearly, lifetime. The trial label appears
	 * only when no paid product exists, and its wording depends on whether the stored expiry is
	 * above 0.
	 */
	static public String describeLicense() {
		List<String> list = new ArrayList<String>();
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_MONTHLY) == true) { 
			list.add(StringDecoder.decode(""));
		}
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_LICENSE) == true) {
			list.add(StringDecoder.decode(""));
		}
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_TRIAL) == true && hasPaidLicense() == false) {
			Purchase purchase = BillingDatabase.PurchaseTable.findProduct(ProductIds.PRODUCT_TRIAL);
			if(purchase != null && purchase.getExpiration() > 0) {
				list.add(StringDecoder.decode(""));
			} else {
				list.add(StringDecoder.decode(""));	
			}
		}
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_YEARLY) == true) { 
			list.add(StringDecoder.decode(""));
		}

		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_LIFETIME) == true) { 
			list.add(StringDecoder.decode(""));
		}		
		
		// An empty table, as far as these five SKUs go, gives a single decoded fallback text.
		if(list.size() == 0) {
			return StringDecoder.decode(""); 
		} 

		Iterator <String> it = list.iterator();
		StringBuilder sb = new StringBuilder();
    	while(it.hasNext() == true) {
    		final String item = (String)it.next();
    		// The separator depends on whether another item follows: with two items the first gets
    		// one form and the second, as the last, gets the other.
    		final String sep = StringDecoder.decode(it.hasNext() == true ? "" : "");
    		sb.append(item + sep);
    	}	
    	
    	return sb.toString();
	}

	/**
	 * Returns the trial's stored expiry, or 0 when there is no trial row or the lookup fails.
	 */
	static public long getExpiration() {
		long ret = 0;
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_TRIAL) == true) {
			final Purchase purchase = BillingDatabase.PurchaseTable.findProduct(ProductIds.PRODUCT_TRIAL);
			if(purchase != null) {
				ret = purchase.getExpiration(); 
			}
		}
		
		return ret;
	}	
	
	
	/**
	 * Uses the device clock, while the service compares against network time. No trial row, a
	 * failed lookup, or a current time after the stored expiry all count as expired, so stored
	 * expiries of 0 and -1 both count as expired.
	 */
	static public boolean isTrialExpired() {
		boolean ret = false;
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_TRIAL) == true) {
			final Purchase purchase = BillingDatabase.PurchaseTable.findProduct(ProductIds.PRODUCT_TRIAL);
			if(purchase != null) {
				Date st = new Date(System.currentTimeMillis());
    			Date exp = new Date(purchase.getExpiration());
    	    
    			if(st.after(exp)) {
    				ret = true;
    			}				
			} else {
				ret = true;
			}
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	// True while a paid product is owned or the trial has not expired.
	static public boolean isUnlicensed() {
		// The paid rows are checked first, so the trial lookups in isTrialExpired run only when
		// none of them exists.
		return BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_LICENSE) == true ||
			   BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_MONTHLY) == true ||
			   BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_YEARLY) == true ||
			   BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_LIFETIME) == true ||
			   isTrialExpired() == false; 
	}
	
	static public boolean hasPaidLicense() {
		// A row counts whatever its expiry value, so a subscription row stored with -1 still
		// counts as paid.
		return BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_LICENSE) == true ||
			   BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_MONTHLY) == true ||
			   BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_YEARLY) == true ||
			   BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_LIFETIME) == true;
	}	
	
	/**
	 * Works like describeLicense, but the trial label is added even when a paid product exists,
	 * and a positive expiry is shown as a Date.
	 */
	static public String describeDetails() {
		List<String> list = new ArrayList<String>();
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_MONTHLY) == true) { 
			list.add(StringDecoder.decode(""));
		}
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_LICENSE) == true) {
			list.add(StringDecoder.decode(""));
		}
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_TRIAL) == true) {
			final Purchase purchase = BillingDatabase.PurchaseTable.findProduct(ProductIds.PRODUCT_TRIAL);
			if(purchase != null && purchase.getExpiration() > 0) {
				list.add(StringDecoder.decode("") + new Date(purchase.getExpiration()) + StringDecoder.decode("")); 
			} else {
				list.add(StringDecoder.decode(""));	
			}
		}
		
		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_YEARLY) == true) { 
			list.add(StringDecoder.decode(""));
		}

		if(BillingDatabase.PurchaseTable.hasProduct(ProductIds.PRODUCT_PRO_LIFETIME) == true) { 
			list.add(StringDecoder.decode(""));
		}
		
		if(list.size() == 0) {
			return StringDecoder.decode(""); 
		} 

		Iterator <String> it = list.iterator();
		StringBuilder sb = new StringBuilder();
    	while(it.hasNext() == true) {
    		final String item = (String)it.next();
    		final String sep = StringDecoder.decode(it.hasNext() == true ? "" : "");
    		sb.append(item + sep);
    	}	
    	
    	return sb.toString();
	}	
	
}
