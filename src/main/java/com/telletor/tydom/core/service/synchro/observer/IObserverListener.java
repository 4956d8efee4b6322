/*
 * Callbacks through which observers report internal changes, external changes and the two stages
 * of external observer startup.
 */
package com.telletor.tydom.core.service.synchro.observer;

public interface IObserverListener {
	

	public void onInternalChanges();

	public void onExternalChanges();

	public void onExternalObserverStarted();
	
	public void onExternalObserverStartCompleted();
	
}
