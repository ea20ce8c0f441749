package cn.seldato.skin.manager.listener;

/**
 * Marks a screen whose inflated views are tracked by a SkinInflaterFactory.
 */
public interface IDynamicNewView {
}
