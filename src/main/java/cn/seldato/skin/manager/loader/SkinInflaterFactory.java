/*
 * Acts as the LayoutInflater factory that builds each view carrying a skinnable resource reference
 * and records it, so the skin can be set on it again later. During inflation, onCreateView scans
 * the attributes, creates the view by class name and keeps it in a SkinItem together with its
 * SkinAttr list. A later applySkin walks that list and asks SkinManager for the current value of
 * each resource. The list is shared between inflation and skin changes. It shrinks only through
 * clean or when applySkin prunes views that were garbage collected.
 */
package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates the views whose background, backgroundTint, textColor or src name a colour or drawable
 * resource, and keeps them so that a skin change can set those attributes again from SkinManager.
 * Views without such attributes are left to the next factory. A skin replaces a drawable only by the
 * drawable's own name; a shape whose fill should follow the skin names the fill's colour as its
 * view's backgroundTint.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory {
    /**
     * Package prefixes tried in this order for bare tag names. For "View", the android.widget.
     * attempt fails and android.view.View is found next.
     */
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    private static final String ATTR_BACKGROUND = "background";
    private static final String ATTR_BACKGROUND_TINT = "backgroundTint";
    private static final String ATTR_TEXT_COLOR = "textColor";
    private static final String ATTR_SRC = "src";

    /**
     * Views are held through weak references, so this list does not keep a discarded screen's
     * views alive. Stale entries are removed on the next applySkin.
     */
    private final List<SkinItem> skinItems = new ArrayList<>();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Attributes are checked before any view is made, so a layout element with no skinnable
        // reference costs no construction here.
        List<SkinAttr> skinAttrs = findSkinAttrs(context, attrs);
        if (skinAttrs.isEmpty()) {
            // Returning null lets the inflater build the view its usual way, and that view is not
            // tracked.
            return null;
        }
        View view = createView(name, context, attrs);
        if (view == null) {
            // A class that could not be created is also handed back to the inflater, so that view
            // is simply not skinned.
            return null;
        }
        SkinItem item = new SkinItem(view, skinAttrs);
        skinItems.add(item);
        // With the default skin, the view already holds the app's own values from inflation. With
        // a package loaded, the new view must match the screens already skinned.
        if (!SkinManager.getInstance().isDefaultSkin()) {
            item.apply();
        }
        return view;
    }

    /**
     * Sets the skinned attributes of every kept view from the current skin; views already gone are
     * dropped.
     */
    public void applySkin() {
        Iterator<SkinItem> iterator = skinItems.iterator();
        while (iterator.hasNext()) {
            SkinItem item = iterator.next();
            if (item.view.get() == null) {
                // Removing through the iterator allows pruning while walking the list. Removing
                // from the list directly would throw ConcurrentModificationException.
                iterator.remove();
            } else {
                item.apply();
            }
        }
    }

    /**
     * Forgets all kept views.
     */
    public void clean() {
        skinItems.clear();
    }

    private List<SkinAttr> findSkinAttrs(Context context, AttributeSet attrs) {
        List<SkinAttr> result = new ArrayList<>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            if (!ATTR_BACKGROUND.equals(attrName) && !ATTR_BACKGROUND_TINT.equals(attrName)
                    && !ATTR_TEXT_COLOR.equals(attrName) && !ATTR_SRC.equals(attrName)) {
                continue;
            }
            String value = attrs.getAttributeValue(i);
            // A compiled reference arrives as "@" plus the decimal id, such as "@2131034112".
            // Theme references like "?attr/x" and literal values like "#FF0000" fail this test and
            // are skipped.
            if (value == null || !value.startsWith("@")) {
                continue;
            }
            try {
                // A named form such as "@color/red" makes parseInt throw, and the catch below
                // turns that into a skipped attribute.
                int resId = Integer.parseInt(value.substring(1));
                // "@0" is an empty reference such as @null and has nothing to look up.
                if (resId == 0) {
                    continue;
                }
                // An id unknown to these resources throws here and is also skipped. Only colour,
                // drawable and mipmap types are kept, so a dimen or string reference is ignored.
                String typeName = context.getResources().getResourceTypeName(resId);
                if ("color".equals(typeName) || "drawable".equals(typeName) || "mipmap".equals(typeName)) {
                    result.add(new SkinAttr(attrName, resId, typeName));
                }
            } catch (Exception e) {
                // a reference by name or to an unknown id is not skinned
                L.e(e.getMessage());
            }
        }
        return result;
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // A dotted name is already a full class name, such as a custom view, and gets no
            // prefix.
            if (name.indexOf('.') != -1) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : VIEW_PREFIXES) {
                try {
                    // The first prefix whose class loads wins. If all three fail, the method falls
                    // through to null.
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        } catch (Exception e) {
            // Other failures, such as a constructor throwing, are logged under the tag SkinLoader
            // and give null.
            L.e(e.getMessage());
        }
        return null;
    }

    private static final class SkinAttr {
        final String attrName;
        final int resId;
        final String typeName;

        SkinAttr(String attrName, int resId, String typeName) {
            this.attrName = attrName;
            this.resId = resId;
            this.typeName = typeName;
        }

        /**
         * Each value is read again through SkinManager, which falls back to the app's own resource
         * when the package lacks the name. Combinations not handled here, such as backgroundTint
         * with a drawable or textColor on a non-TextView, leave the view unchanged.
         */
        void apply(View view) {
            SkinManager skinManager = SkinManager.getInstance();
            boolean isColor = "color".equals(typeName);
            if (ATTR_BACKGROUND.equals(attrName)) {
                if (isColor) {
                    // A colour background becomes a plain colour. A drawable or mipmap is fetched
                    // from SkinManager, which looks it up under its own type name.
                    view.setBackgroundColor(skinManager.getColor(resId));
                } else {
                    view.setBackground(skinManager.getDrawable(resId));
                }
            } else if (ATTR_BACKGROUND_TINT.equals(attrName)) {
                if (isColor) {
                    view.setBackgroundTintList(skinManager.getColorStateList(resId));
                }
            } else if (ATTR_TEXT_COLOR.equals(attrName)) {
                if (view instanceof TextView && isColor) {
                    ((TextView) view).setTextColor(skinManager.getColorStateList(resId));
                }
            } else if (ATTR_SRC.equals(attrName)) {
                // A colour given as src is wrapped in a ColorDrawable, since ImageView takes a
                // drawable here.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(isColor
                            ? new ColorDrawable(skinManager.getColor(resId))
                            : skinManager.getDrawable(resId));
                }
            }
        }
    }

    private static final class SkinItem {
        final WeakReference<View> view;
        final List<SkinAttr> attrs;

        SkinItem(View view, List<SkinAttr> attrs) {
            this.view = new WeakReference<>(view);
            this.attrs = attrs;
        }

        void apply() {
            View target = view.get();
            // A cleared reference means the view is gone, so nothing is updated.
            if (target == null) {
                return;
            }
            for (SkinAttr attr : attrs) {
                attr.apply(target);
            }
        }
    }
}
