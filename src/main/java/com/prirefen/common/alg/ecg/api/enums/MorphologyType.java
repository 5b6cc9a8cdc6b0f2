/*
 * Beat classes, each paired with a fixed int code, and a lookup that maps a code back to its
 * constant.
 */
package com.prirefen.common.alg.ecg.api.enums;

public enum MorphologyType {

	NORMAL_BEAT(1),
	SUPRAVENTTIVULAR_ECTOPIC_BEAT(2),
	VENTRICULAR_ECTOPIC_BEAT(3),
	FUSION_BEAT(4),
	UNKNOWN_BEAT(0);

	private int value;

	MorphologyType(int type) { this.value = type;}
	public final int getValue() {return value;}

	/**
	 * Linear search over values(); a code that matches no constant, such as 5, throws
	 * IllegalArgumentException instead of returning UNKNOWN_BEAT.
	 */
	public static MorphologyType getMorphologyType(int value)
    {
		for(MorphologyType type : MorphologyType.values())
			if (type.getValue() == value)
				return type;
		throw new IllegalArgumentException("No enum with value " + value);
    }
}
