package br.com.fenvilix;

/**
 * Stand-in for the Fenvilix push SDK's R (the SDK is not served by any registry). An Android
 * build writes a library's R with the ids of the app's merged resources, so each field here is
 * the app's resource of the same name (those resources live in the app's res).
 */
public final class R {

    private R() {
    }

    public static final class anim {
        public static final int slide_in_right = com.cyvavik.reatop.R.anim.slide_in_right;
        public static final int slide_out_left = com.cyvavik.reatop.R.anim.slide_out_left;
    }

    public static final class id {
        public static final int content = com.cyvavik.reatop.R.id.content;
        public static final int fragment_container = com.cyvavik.reatop.R.id.fragment_container;
    }

    public static final class layout {
        public static final int container = com.cyvavik.reatop.R.layout.container;
    }

    public static final class style {
        public static final int Theme_AppCompat_Light_NoActionBar = com.cyvavik.reatop.R.style.Theme_AppCompat_Light_NoActionBar;
    }
}
