/*
 * Sets showType to 2 so the base lists sensors, security devices and cameras.
 */
package com.client.fragment;

public class FragmentTabEnvironment extends FragmentTabDeviceBase {
	public FragmentTabEnvironment(){
		showType = 2 ;
	}	
}
