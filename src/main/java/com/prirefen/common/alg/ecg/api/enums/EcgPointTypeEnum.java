/*
 * Labels for ECG points; an EcgPoint reports one of them through getType.
 */
package com.prirefen.common.alg.ecg.api.enums;

public enum EcgPointTypeEnum {

	ON_P,
	P,
	OFF_P,
	ON_QRS,
	OFF_QRS,
	Q,
	R,
	S,
	R_PRIM,
	S_PRIM,
	R_BIS,
	S_BIS,
	ON_T,
	T,
	OFF_T,
	START_ST,
	END_ST,
	OTHER
}
