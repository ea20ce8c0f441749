package cn.seldato.skin.manager.util;

/**
 * Flags shared by the skin screens.
 */
public final class Const {
    private Const() {
    }

    /**
     * True once the screen went off; SkinBaseFragmentActivity clears it when a screen resumes, and
     * AtyModule shows no background tip while it is set.
     */
    public static boolean a = false;
}
