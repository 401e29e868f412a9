package com.cyvavik.umovandroid.type;

/**
 * Layout of the tasks screen: a list, a grid or banners, with text and a small image, text and a
 * big image, or only a big image. Stored by its identifier.
 */
public enum ViewTaskOnListOrGridType {
	/**
	 * Arguments are the stored identifier, the adapter layout code, whether text is shown, and
	 * whether the image is big. The codes are written qualified, which Java allows for
	 * compile-time constants declared below the values.
	 */
	LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE(0, ViewTaskOnListOrGridType.LIST, true, false),
	GRID_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE(1, ViewTaskOnListOrGridType.GRID, true, false),
	GRID_LAYOUT_WITH_TEXT_AND_BIG_IMAGE(2, ViewTaskOnListOrGridType.GRID, true, true),
	GRID_LAYOUT_WITH_ONLY_BIG_IMAGE(3, ViewTaskOnListOrGridType.GRID, false, true),
	BANNER_LAYOUT(4, ViewTaskOnListOrGridType.BANNER, false, true);

	/** Layout codes the tasks adapter understands: 0 list, 1 grid, 2 banner. */
	private static final int LIST = 0;
	private static final int GRID = 1;
	private static final int BANNER = 2;

	private final int identifier;
	private final int listOrGridLayout;
	private final boolean withText;
	private final boolean bigImage;

	ViewTaskOnListOrGridType(int identifier, int listOrGridLayout, boolean withText, boolean bigImage) {
		this.identifier = identifier;
		this.listOrGridLayout = listOrGridLayout;
		this.withText = withText;
		this.bigImage = bigImage;
	}

	/**
	 * Unknown identifiers give LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE.
	 */
	public static ViewTaskOnListOrGridType parseByIdentifier(int identifier) {
		for (ViewTaskOnListOrGridType type : values()) {
			if (type.getIdentifier() == identifier) {
				return type;
			}
		}
		// A stored value from an unknown layout falls back to the plain list.
		return LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE;
	}

	/**
	 * @return 0 for a list, 1 for a grid, 2 for banners.
	 */
	public static int getListOrGridLayout(ViewTaskOnListOrGridType type) {
		return type.listOrGridLayout;
	}

	/**
	 * True for the big-image grids and for banners.
	 */
	public static boolean isLayoutWithBigImage(ViewTaskOnListOrGridType type) {
		return type.bigImage;
	}

	public static boolean isLayoutWithImageAndText(ViewTaskOnListOrGridType type) {
		return type.withText;
	}

	public int getIdentifier() {
		return identifier;
	}
}
