/*
 * Names the two appliance kinds, television and air conditioning.
 */
package com.torvelin.bean;

/**
 * 电器类型:tv,aircondition
 */
public enum ApplianceTypeEnum {
	TV, AirConditioning;
}
