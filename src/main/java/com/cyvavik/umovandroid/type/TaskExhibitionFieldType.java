package com.cyvavik.umovandroid.type;

/**
 * The four task exhibition fields of the system parameters (taskExhibitionField1 to 4); the
 * number says which one.
 */
public enum TaskExhibitionFieldType {
	/**
	 * The number picks the field in TaskExhibitionFieldUtils, where any number other than 1 to 3
	 * reads field 4.
	 */
	TASK_EXHIBITION_ONE(1),
	TASK_EXHIBITION_TWO(2),
	TASK_EXHIBITION_THREE(3),
	TASK_EXHIBITION_FOUR(4);

	private final int number;

	TaskExhibitionFieldType(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
