package com.cyvavik.umovandroid.type;

/**
 * Stroke size of the drawing and signature pads. The type is stored (sizeDashTypeOfDrawField of
 * MOBILEPARAMETERS, default 2); the widths are the pad's minimum and maximum stroke widths.
 */
public enum DashTypeOfDrawFieldType {
	/**
	 * Widths grow with the type, and each minimum stays below its maximum. THICK (6 to 12)
	 * overlaps MEDIUM (3 to 7).
	 */
	THIN(1, 1f, 3f),
	MEDIUM(2, 3f, 7f),
	THICK(3, 6f, 12f);

	private final int type;
	private final float minWidth;
	private final float maxWidth;

	DashTypeOfDrawFieldType(int type, float minWidth, float maxWidth) {
		this.type = type;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
	}

	/**
	 * Unknown types give MEDIUM.
	 */
	public static DashTypeOfDrawFieldType getDashTypeOfDrawFieldTypeByType(int type) {
		for (DashTypeOfDrawFieldType dashType : values()) {
			if (dashType.getType() == type) {
				return dashType;
			}
		}
		// MEDIUM is also the stored default 2, so unknown and default values draw alike.
		return MEDIUM;
	}

	public int getType() {
		return type;
	}

	public float getMinWidth() {
		return minWidth;
	}

	public float getMaxWidth() {
		return maxWidth;
	}
}
