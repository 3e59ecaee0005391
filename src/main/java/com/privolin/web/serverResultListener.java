/*
 * Callback through which a caller receives a server result as a single string.
 */
package com.privolin.web;

public interface serverResultListener {
	
	void onComplete(String result);
	
}
