/*
 * Sets showType to 1 so the base lists control devices and appliances.
 */
package com.client.fragment;

public class FragmentTabDevice extends FragmentTabDeviceBase {
	public FragmentTabDevice(){
		showType = 1 ;
	}
}
