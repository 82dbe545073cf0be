/*
 * Holds the five SKU constants shared by the billing classes and assembles a public key string for
 * the billing client. The key is built again from eleven decoded parts on each construction and is
 * then only read through getKey.
 */
package com.zenrevan.call.billing;

import util.text.codec.StringDecoder;

public class ProductIds {
	
	public static final String PRODUCT_LICENSE = StringDecoder.decode("");
	public static final String PRODUCT_TRIAL = StringDecoder.decode("");
	public static final String PRODUCT_PRO_MONTHLY = StringDecoder.decode("");
	public static final String PRODUCT_PRO_YEARLY = StringDecoder.decode("");
	public static final String PRODUCT_PRO_LIFETIME = StringDecoder.decode("");	
	
	private String publicKey;
	
	public ProductIds() {
		buildKey();
	}
	
	/**
	 * Assembles the public key from its parts, joined in reverse order.
	 */
	
	private void buildKey() {
		String[] parts = new String[]{ 							
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),	
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode("")
		};
		
		publicKey = new String();
		
		// Walks from index 10 down to 0, so parts[10] comes first and parts[0] last.
		for(int i=10; i>-1; i--) {
			publicKey += parts[i];
		}
	}	
	
	public String getKey() {
		return publicKey;
	}
}
