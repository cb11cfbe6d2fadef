/*
 * Callback through which RequestTask hands its response text to the caller.
 */
package com.allemex.utils;

public interface ResultsListener {
	void onResultsSucceeded(String result);
}
