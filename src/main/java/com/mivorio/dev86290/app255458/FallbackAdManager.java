/*
 * Keeps one static instance per ad network type, shared by every FallbackAdManager, and forwards
 * Activity create, start and resume callbacks to the instances that exist. getNextFallbackNetwork
 * advances a static fallback index and searches the following positions for a network; a chosen
 * network is marked as a fallback, given this manager as its fallback listener, and asked to load
 * an ad into its container found under the ad target. resetFallbackIndex returns the search to its
 * start. Because this state is static, all instances and all activities share one fallback
 * position.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements AdLifecycle {
	// AdNetwork Objects
	private static AdNetworkOne 		adNetworkOne;
	@SuppressWarnings("unused")
	private static AdNetworkTwo 		adNetworkTwo;
	@SuppressWarnings("unused")
	private static AdNetworkThree		adNetworkThree;
	private static AdNetworkFour 		adNetworkFour;
	private static AdNetworkFive 		adNetworkFive;
	private static LeadBoltNetwork 		leadBoltNetwork;
	private static AdNetworkSix			adNetworkSix;
	private static AdNetworkSeven		adNetworkSeven;
	private static AdNetworkEight		adNetworkEight;
	private static NullAdNetwork 		nullNetwork;
	private static AdNetworkNine 		adNetworkNine;
	private static AdNetworkTen 		adNetworkTen;
	private static AdNetworkEleven 		adNetworkEleven;
	private static AdNetworkTwelve		adNetworkTwelve;
	
	/**
	 * Starts at 0 and is incremented before each search, so the first search begins at position 1;
	 * resetFallbackIndex sets it back to 0. It is not clamped, so once it passes maxFallbackIndex
	 * the search loop runs no iterations.
	 */
	private static int					fallbackIndex = 0;	// index into the sequence of fallback networks
	
	/**
	 * Both flags are compile-time constants, so the branches they guard are fixed when the class
	 * is compiled.
	 */
	private static final boolean debugEnabled = false;
	private static final boolean testMode = false;
	
	private static int					networkIndex1	= -1;
	private static int					networkIndex2 	= -1;
	private static int					networkIndex3	= -1;
	private static int					networkIndex4	= -1;
	private static int					networkIndex5	= -1;
	private static int					networkIndex6	= 0;
	private static int					networkIndex7	= -1;
	private static int					networkIndex8	= -1;
	private static int					networkIndex9	= -1;
	private static int					networkIndex10	= -1;
	private static int					networkIndex11	= -1;
	private static int					networkIndex12	= -1;
	private static int					networkIndex13	= -1;
	private static int					networkIndex14	= -1;
	private static int					networkIndex15	= -1;
	private static int					networkIndex16	= -1;
	private static int					networkIndex17	= -1;
	private static int					networkIndex18	= -1;
	private static int					networkIndex19	= -1;
	private static int					networkIndex20	= -1;
	private static int					networkIndex21	= -1;
	private static int					networkIndex22	= -1;
	private static int					networkIndex23	= -1;
	private static int					networkIndex24	= -1;
	private static int					networkIndex25	= -1;
	private static int					networkIndex26	= -1;
	private static int					networkIndex27	= -1;
	private static int					networkIndex28	= -1;
	
	private static boolean adsPaused = false;
	
	/**
	 * Highest position the search visits: max(1, 9) = 9 with debugging on and max(0, 9) = 9 with
	 * it off, so the search reaches position 9 either way.
	 */
	private static final int maxFallbackIndex = Math.max( (debugEnabled ? 1 : 0),
														  9);
	
	
	/*
	 * These static methods forward Activity lifecycle callbacks to every ad network that has been created.
	 */
	static void notifyCreated(Activity activity) {
		// Networks are notified in this fixed field order; a network created after this call does
		// not get the create callback for this activity.
		if (adNetworkOne != null) adNetworkOne.onActivityCreated(activity);
		if (adNetworkTwo != null) adNetworkTwo.onActivityCreated(activity);
		if (adNetworkThree != null) adNetworkThree.onActivityCreated(activity);
		if (adNetworkFour != null) adNetworkFour.onActivityCreated(activity);
		if (adNetworkFive != null) adNetworkFive.onActivityCreated(activity);
		if (leadBoltNetwork != null) leadBoltNetwork.onActivityCreated(activity);
		if (adNetworkSix != null) adNetworkSix.onActivityCreated(activity);
		if (adNetworkSeven != null) adNetworkSeven.onActivityCreated(activity);
		if (adNetworkEight != null) adNetworkEight.onActivityCreated(activity);
		if (nullNetwork != null) nullNetwork.onActivityCreated(activity);
		if (adNetworkNine != null) adNetworkNine.onActivityCreated(activity);
		if (adNetworkTen != null) adNetworkTen.onActivityCreated(activity);
		if (adNetworkEleven != null) adNetworkEleven.onActivityCreated(activity);
		if (adNetworkTwelve != null) adNetworkTwelve.onActivityCreated(activity);
	} // end notifyCreated method
	
	static void verifyNetworks() {
		if (adNetworkOne != null) { AdNetworkOne network = adNetworkOne; }
		if (adNetworkTwo != null) { AdNetworkTwo network = adNetworkTwo; }
		if (adNetworkThree != null) { AdNetworkThree network = adNetworkThree; }
		if (adNetworkFour != null) { AdNetworkFour network = adNetworkFour; }
		if (adNetworkFive != null) { AdNetworkFive network = adNetworkFive; }
		if (leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
		if (adNetworkSix != null) { AdNetworkSix network = adNetworkSix; }
		if (adNetworkSeven != null) { AdNetworkSeven network = adNetworkSeven; }
		if (adNetworkEight != null) { AdNetworkEight network = adNetworkEight; }
		if (nullNetwork != null) { NullAdNetwork network = nullNetwork; }
		if (adNetworkNine != null) { AdNetworkNine network = adNetworkNine; }
		if (adNetworkTen != null) { AdNetworkTen network = adNetworkTen; }
		if (adNetworkEleven != null) { AdNetworkEleven network = adNetworkEleven; }
		if (adNetworkTwelve != null) { AdNetworkTwelve network = adNetworkTwelve; }
	} // end verifyNetworks method

	/**
	 * Same null-guarded forwarding as notifyCreated, for the start callback.
	 */
	static void notifyStarted(Activity activity) {
		if (adNetworkOne != null) adNetworkOne.onActivityStarted(activity);
		if (adNetworkTwo != null) adNetworkTwo.onActivityStarted(activity);
		if (adNetworkThree != null) adNetworkThree.onActivityStarted(activity);
		if (adNetworkFour != null) adNetworkFour.onActivityStarted(activity);
		if (adNetworkFive != null) adNetworkFive.onActivityStarted(activity);
		if (leadBoltNetwork != null) leadBoltNetwork.onActivityStarted(activity);
		if (adNetworkSix != null) adNetworkSix.onActivityStarted(activity);
		if (adNetworkSeven != null) adNetworkSeven.onActivityStarted(activity);
		if (adNetworkEight != null) adNetworkEight.onActivityStarted(activity);
		if (nullNetwork != null) nullNetwork.onActivityStarted(activity);
		if (adNetworkNine != null) adNetworkNine.onActivityStarted(activity);
		if (adNetworkTen != null) adNetworkTen.onActivityStarted(activity);
		if (adNetworkEleven != null) adNetworkEleven.onActivityStarted(activity);
		if (adNetworkTwelve != null) adNetworkTwelve.onActivityStarted(activity);
	} // end notifyStarted method

	static void verifyNetworksOnResume() {
		if (adNetworkOne != null) { AdNetworkOne network = adNetworkOne; }
		if (adNetworkTwo != null) { AdNetworkTwo network = adNetworkTwo; }
		if (adNetworkThree != null) { AdNetworkThree network = adNetworkThree; }
		if (adNetworkFour != null) { AdNetworkFour network = adNetworkFour; }
		if (adNetworkFive != null) { AdNetworkFive network = adNetworkFive; }
		if (leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
		if (adNetworkSix != null) { AdNetworkSix network = adNetworkSix; }
		if (adNetworkSeven != null) { AdNetworkSeven network = adNetworkSeven; }
		if (adNetworkEight != null) { AdNetworkEight network = adNetworkEight; }
		if (nullNetwork != null) { NullAdNetwork network = nullNetwork; }
		if (adNetworkNine != null) { AdNetworkNine network = adNetworkNine; }
		if (adNetworkTen != null) { AdNetworkTen network = adNetworkTen; }
		if (adNetworkEleven != null) { AdNetworkEleven network = adNetworkEleven; }
		if (adNetworkTwelve != null) { AdNetworkTwelve network = adNetworkTwelve; }
	} // end verifyNetworksOnResume method

	/**
	 * Same null-guarded forwarding, for the resume callback of the given activity.
	 */
	static void notifyResumed( Activity activity ) {
		if (adNetworkOne != null) adNetworkOne.onActivityResumed(activity);
		if (adNetworkTwo != null) adNetworkTwo.onActivityResumed(activity);
		if (adNetworkThree != null) adNetworkThree.onActivityResumed(activity);
		if (adNetworkFour != null) adNetworkFour.onActivityResumed(activity);
		if (adNetworkFive != null) adNetworkFive.onActivityResumed(activity);
		if (leadBoltNetwork != null) leadBoltNetwork.onActivityResumed(activity);
		if (adNetworkSix != null) adNetworkSix.onActivityResumed(activity);
		if (adNetworkSeven != null) adNetworkSeven.onActivityResumed(activity);
		if (adNetworkEight != null) adNetworkEight.onActivityResumed(activity);
		if (nullNetwork != null) nullNetwork.onActivityResumed(activity);
		if (adNetworkNine != null) adNetworkNine.onActivityResumed(activity);
		if (adNetworkTen != null) adNetworkTen.onActivityResumed(activity);
		if (adNetworkEleven != null) adNetworkEleven.onActivityResumed(activity);
		if (adNetworkTwelve != null) adNetworkTwelve.onActivityResumed(activity);
	} // end notifyResumed method

	static void releaseNetworks() {
	} // end releaseNetworks method
	// End Fallback static methods
	
	@Override
	public final void resetFallbackIndex() {
		String msg;
		msg = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
		// The index is static, so this affects every instance, and the next getNextFallbackNetwork
		// call searches from position 1 again.
		fallbackIndex = 0;
	} // end resetFallbackIndex method
	
	@Override
	public final void getNextFallbackNetwork(Activity activity, View adTarget) {
		// finds the next network in the fallback sequence and shows it in the ad target's container
		AdNetwork currentNetwork = null;
		String msg;
		// A null adTarget returns at once without advancing the index, since the container lookup
		// below needs it.
		if (adTarget != null) {
			msg = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
			
			msg = "getNextFallbackNetwork starting from: " + (fallbackIndex+1);
			
			// The index grows by exactly one per call whichever position matches, so a call after
			// a search that started at 1 starts at 2.
			fallbackIndex = fallbackIndex + 1;
			for (int i = fallbackIndex; (i <= maxFallbackIndex); i++) {
				// A match reuses the static instance, creating it on first use, and break stops
				// the search at the first matching position.
				if (debugEnabled && i == -1) {
					if (leadBoltNetwork == null) {
						leadBoltNetwork = new LeadBoltNetwork();
					}
					currentNetwork = leadBoltNetwork;
					msg = "chose LeadBolt, index: " + i;
					break;
				} // end first debug block
			} // end for loop
			
			// Both fields are set on the AdNetwork base before loadAd runs, so the network is
			// already configured as a fallback when it loads.
			if (currentNetwork != null) {
				currentNetwork.fallbackListener = this;
				currentNetwork.isFallback = true;
			} // end enable network lifecycles in FALLBACK objects
			
			if (currentNetwork != null) {
				// The container is found under adTarget by the network's own container id; when
				// none is found no ad loads, but the index stays advanced.
				View containerView = AdViews.findContainer(adTarget, currentNetwork.getContainerViewId());
				if (containerView != null) {
					currentNetwork.loadAd(activity, containerView);
				} // end act on containerView
			} // end act on currentNetwork
		} // end adTarget null-check
	} // end getNextFallbackNetwork method
} // end FallbackAdManager class
