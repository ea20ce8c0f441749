package cn.seldato.skin.manager.listener;

/**
 * A screen that SkinManager tells when the skin changed.
 */
public interface ISkinUpdate {

    /**
     * Re-applies the current skin to the screen's views.
     */
    void onThemeUpdate();
}
