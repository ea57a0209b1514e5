/*
 * Builds and caches layout specs for the top-bar control lists, keyed by list index, layout type
 * and rotation. getSpec is the single public entry point. It turns its three inputs into a cache
 * key and returns the cached spec if there is one. Otherwise it dispatches on the layout type to
 * one of four builder methods, which pick margin, width, padding and gap constants for the
 * rotation and pass them through TopBarControlsSpec.Builder. The static map is shared by all
 * callers for the life of the class, so a key is built once and later calls get the same object,
 * with the density scaling from that first build.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; callers use getSpec and never create an instance.
 */
public class TopBarControlSpecFactory {

    /**
     * In every builder method, ROTATION_0 and ROTATION_180 select the portrait constants below,
     * and ROTATION_90 and ROTATION_270 select the landscape ones.
     */
    public enum Rotation {
        ROTATION_0,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270
    }

    /**
     * The builder for layout type N returns a spec only for indexes 0 to N-1. Other indexes give
     * null, except type 3 at ROTATION_0, which throws.
     */
    public enum LayoutType {
        LAYOUT_TYPE_1,
        LAYOUT_TYPE_2,
        LAYOUT_TYPE_3,
        LAYOUT_TYPE_4,
    }

    /**
     * These equal the Builder defaults for height (40), widgetWidth (24) and listMarginTop (48).
     * The factory never overrides those three, so every spec it builds uses these values before
     * density scaling.
     */
    public static final int ITEM_HEIGHT = 40;
    public static final int ICON_WIDTH = 24;
    public static final int MARGIN_TOP = 48;

    /**
     * Separator between the three parts of the cache key string.
     */
    private static final String KEY_DELIMITER = ":";

    /**
     * Start margin of the single list in layout type 1 in every rotation, and of list 1 in layout
     * type 3 at ROTATION_0 and ROTATION_180.
     */
    private static final int MARGIN_13 = 122;
    /**
     * All sizes here are unscaled. The TopBarControlsSpec constructor multiplies each one by the
     * renderer's surface density, so PORTRAIT_ITEM_GAP 15 becomes 30 at a density of 2.
     */
    private static final int LANDSCAPE_PADDING_START = 28;
    private static final int LANDSCAPE_ITEM_GAP = 14;
    private static final int PORTRAIT_PADDING_START = 48;
    private static final int PORTRAIT_ITEM_GAP = 15;
    /**
     * Start margins shared by both lists of layout type 2: the portrait one at ROTATION_0/180 and
     * the landscape one at ROTATION_90/270.
     */
    private static final int PORTRAIT_MARGIN_2 = 32;
    private static final int LANDSCAPE_MARGIN_2 = 67;

    /**
     * LANDSCAPE_MARGIN_1 is the start margin of lists 0 and 2 of layout type 3 at ROTATION_90/270;
     * list 1 there uses the literal 162 instead. Both item widths are 180, so lists are equally
     * wide in either orientation before scaling.
     */
    private static final int LANDSCAPE_MARGIN_1 = 40;
    private static final int LANDSCAPE_ITEM_WIDTH = 180;
    private static final int PORTRAIT_ITEM_WIDTH = 180;

    /**
     * Used only by layout type 4. In portrait, all four lists use padding 33 and width 180, and
     * only the inner lists 1 and 2 get margin 90; the outer ones keep the default 0. In landscape,
     * the outer lists 0 and 3 get 28 and the inner lists 1 and 2 get 116.
     */
    private static final int TYPE4_PORTRAIT_MARGIN_START = 90;
    private static final int TYPE4_LANDSCAPE_MARGIN1 = 116;
    private static final int TYPE4_LANDSCAPE_MARGIN0 = 28;
    private static final int TYPE4_PORTRAIT_ITEM_WIDTH = 180;
    private static final int TYPE4_PORTRAIT_PADDING_START = 33;

    /**
     * Cache of built specs keyed by the hash from getKey. Nothing in this class removes entries,
     * so each spec lives as long as the class.
     */
    private static Map<Integer, TopBarControlsSpec> specMap = new HashMap<>();

    /**
     * Joins the three inputs with ":" and hashes the result. For example, index 1, LAYOUT_TYPE_2
     * and ROTATION_90 give the string "1:LAYOUT_TYPE_2:ROTATION_90", and its String.hashCode
     * becomes the map key. The enums contribute their constant names, since they do not override
     * toString.
     */
    private static int getKey(int index, LayoutType layoutType, Rotation rotation) {
        String key = index + KEY_DELIMITER + layoutType + KEY_DELIMITER + rotation;
        return key.hashCode();
    }

    /**
     * Returns the spec for one list of the top bar. The renderer matters only on the first call
     * for a key, where it supplies the density that scales the new spec. Later calls return the
     * cached object whatever renderer they pass.
     */
    public static TopBarControlsSpec getSpec(iRenderer renderer, int index,
                                             LayoutType layoutType, Rotation rotation) {
        TopBarControlsSpec spec;
        // The key is computed before any building so that the lookup and the later put use the
        // same value.
        int key = getKey(index, layoutType, rotation);
        // The test uses containsKey rather than a null check on get. A key whose builder returned
        // null therefore also counts as cached, and its builder is not run again.
        if (specMap.containsKey(key)) {
            spec = specMap.get(key);
        } else {
            // An exception thrown by a builder (type 3 at ROTATION_0 with an index above 2) skips
            // the put below, so nothing is cached for that key.
            switch (layoutType) {
                case LAYOUT_TYPE_1:
                    spec = getSpecForType1(renderer, index, rotation);
                    break;
                case LAYOUT_TYPE_2:
                    spec = getSpecForType2(renderer, index, rotation);
                    break;
                case LAYOUT_TYPE_3:
                    spec = getSpecForType3(renderer, index, rotation);
                    break;
                case LAYOUT_TYPE_4:
                    spec = getSpecForType4(renderer, index, rotation);
                    break;
                default:
                    spec = null;
                    break;
            }
            // The result is stored even when it is null, so the next call with the same index,
            // type and rotation takes the cached branch.
            specMap.put(key, spec);
        }
        return spec;
    }

    /**
     * Layout type 1 has one list at MARGIN_13 in every rotation. Only index 0 gets a spec; for any
     * other index no branch assigns one and null is returned. The list direction is START at 0 and
     * 270 and END at 90 and 180. Only ROTATION_90 also sets the item direction to END; the others
     * keep the builder default START.
     */
    private static TopBarControlsSpec getSpecForType1(
            iRenderer renderer,
            int index,
            Rotation rotation) {
        TopBarControlsSpec spec = null;
        switch (rotation) {
            case ROTATION_0:
                // Portrait values: width 180, padding 48 and gap 15, for example 360, 96 and 30 at
                // a density of 2.
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(MARGIN_13)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .build();
                    break;
                }
            case ROTATION_90:
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(MARGIN_13)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                }
            case ROTATION_180:
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(MARGIN_13)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .build();
                    break;
                }
            case ROTATION_270:
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(MARGIN_13)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                }
        }
        return spec;
    }

    /**
     * Layout type 2 has two lists with one shared margin. Index 0 uses list direction START and
     * index 1 uses END in every rotation; other indexes return null. The item direction varies by
     * rotation: at ROTATION_0 only list 1 is END, at ROTATION_90 both are END, at ROTATION_180
     * list 0 is END and list 1 is set back to START, and at ROTATION_270 both keep the default
     * START.
     */
    private static TopBarControlsSpec getSpecForType2(
            iRenderer renderer,
            int index,
            Rotation rotation) {
        TopBarControlsSpec spec = null;
        switch (rotation) {
            case ROTATION_0:
                // List 0 at ROTATION_0 keeps the default item direction START, while list 1 below
                // sets END.
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(PORTRAIT_MARGIN_2)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .build();
                    break;
                } else if (index == 1) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(PORTRAIT_MARGIN_2)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
            case ROTATION_90:
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(LANDSCAPE_MARGIN_2)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                } else if (index == 1) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(LANDSCAPE_MARGIN_2)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
            // The item directions here are the reverse of ROTATION_0: list 0 is END and list 1 is
            // explicitly START.
            case ROTATION_180:
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(PORTRAIT_MARGIN_2)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                } else if (index == 1) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(PORTRAIT_MARGIN_2)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.START)
                            .build();
                    break;
                }
            // Neither list sets an item direction, so both keep START, unlike ROTATION_90 where
            // both are END.
            case ROTATION_270:
                if (index == 0) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(LANDSCAPE_MARGIN_2)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                } else if (index == 1) {
                    spec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(LANDSCAPE_MARGIN_2)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                }
        }
        return spec;
    }

    /**
     * Layout type 3 has three lists. Indexes 0 and 1 use list direction START and index 2 uses END
     * in every rotation. In portrait, lists 0 and 2 keep the default margin 0 and list 1 sits at
     * MARGIN_13. In landscape, lists 0 and 2 use LANDSCAPE_MARGIN_1 and list 1 uses 162.
     */
    private static TopBarControlsSpec getSpecForType3(
            iRenderer renderer,
            int index,
            Rotation rotation) {
        TopBarControlsSpec listSpec = null;
        switch (rotation) {
            case ROTATION_0:
                // At ROTATION_0 only list 2 sets item direction END. ROTATION_180 reverses this:
                // lists 0 and 1 get END and list 2 keeps START.
                if (index == 0) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .build();
                    break;
                }
                if (index == 1) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(MARGIN_13)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .build();
                    break;
                }
                if (index == 2) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
                // Reached only at ROTATION_0 when the index is not 0, 1 or 2, for example 3. The
                // other rotations break out instead and return null for such an index.
                throw new UnsupportedOperationException("Index must be less than type");
            // At ROTATION_90 every list sets item direction END; at ROTATION_270 none does, so all
            // keep START.
            case ROTATION_90:
                if (index == 0) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(LANDSCAPE_MARGIN_1)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
                if (index == 1) {
                    // A literal start margin with no named constant. It is scaled by density like
                    // the others, so 162 becomes 324 at a density of 2.
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(162)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
                if (index == 2) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(LANDSCAPE_MARGIN_1)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
                // An index outside 0 to 2 ends here, and null is returned rather than an
                // exception.
                break;
            case ROTATION_180:
                if (index == 0) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
                if (index == 1) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(MARGIN_13)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .direction(TopBarControlsSpec.LayoutDirection.END)
                            .build();
                    break;
                }
                if (index == 2) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .width(PORTRAIT_ITEM_WIDTH)
                            .paddingStart(PORTRAIT_PADDING_START)
                            .gap(PORTRAIT_ITEM_GAP)
                            .build();
                    break;
                }
                break;
            case ROTATION_270:
                if (index == 0) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(LANDSCAPE_MARGIN_1)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                }
                if (index == 1) {
                    // The builder keeps only the last value passed to a setter. The second
                    // listMarginStart call replaces LANDSCAPE_MARGIN_1, so this list starts at
                    // 162, the same as list 1 at ROTATION_90.
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.START)
                            .listMarginStart(LANDSCAPE_MARGIN_1)
                            .listMarginStart(162)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                }
                if (index == 2) {
                    listSpec = new TopBarControlsSpec.Builder(renderer)
                            .listDirection(TopBarControlsSpec.LayoutDirection.END)
                            .listMarginStart(LANDSCAPE_MARGIN_1)
                            .width(LANDSCAPE_ITEM_WIDTH)
                            .paddingStart(LANDSCAPE_PADDING_START)
                            .gap(LANDSCAPE_ITEM_GAP)
                            .build();
                    break;
                }
                break;
            // Every Rotation constant has its own case above, so this branch is not reached for a
            // non-null rotation.
            default:
                throw new UnsupportedOperationException("Invalid rotation");
        }
        return listSpec;
    }

    /**
     * Layout type 4 has four lists. Indexes 0 and 1 use list direction START and indexes 2 and 3
     * use END in every rotation; any other index matches no case and returns null. Portrait uses
     * the TYPE4 width and padding with the portrait gap. Landscape uses the shared landscape
     * width, padding and gap with its own margins.
     */
    private static TopBarControlsSpec getSpecForType4(
            iRenderer renderer,
            int index,
            Rotation rotation) {

        TopBarControlsSpec listSpec = null;
        switch (rotation) {
            case ROTATION_0:
                // At ROTATION_0, lists 2 and 3 set item direction END. ROTATION_180 swaps this to
                // lists 0 and 1, mirroring the order.
                switch (index) {
                    case 0:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .build();
                        break;
                    case 1:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .listMarginStart(TYPE4_PORTRAIT_MARGIN_START)
                                .build();
                        break;
                    case 2:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .listMarginStart(TYPE4_PORTRAIT_MARGIN_START)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                    case 3:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                }
                break;
            // At ROTATION_90 all four lists set item direction END; at ROTATION_270 none do, so
            // all keep START.
            case ROTATION_90:
                switch (index) {
                    case 0:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN0)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                    // Traced at a density of 2, this spec ends with listMarginStart 232, width
                    // 360, paddingStart 56, gap 28, height 80 and listMarginTop 96.
                    case 1:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN1)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                    case 2:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN1)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                    case 3:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN0)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                }
                break;
            // The margins match ROTATION_0: 90 on lists 1 and 2 and the default 0 on lists 0 and
            // 3. Only the item directions differ.
            case ROTATION_180:
                switch (index) {
                    case 0:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                    case 1:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .listMarginStart(TYPE4_PORTRAIT_MARGIN_START)
                                .direction(TopBarControlsSpec.LayoutDirection.END)
                                .build();
                        break;
                    case 2:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .listMarginStart(TYPE4_PORTRAIT_MARGIN_START)
                                .build();
                        break;
                    case 3:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .width(TYPE4_PORTRAIT_ITEM_WIDTH)
                                .paddingStart(TYPE4_PORTRAIT_PADDING_START)
                                .gap(PORTRAIT_ITEM_GAP)
                                .build();
                        break;
                }
                break;
            // The margins and sizes are the same as ROTATION_90. Only the item direction differs,
            // since none is set here.
            case ROTATION_270:
                switch (index) {
                    case 0:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN0)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .build();
                        break;
                    case 1:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.START)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN1)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .build();
                        break;
                    case 2:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN1)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .build();
                        break;
                    case 3:
                        listSpec = new TopBarControlsSpec.Builder(renderer)
                                .listDirection(TopBarControlsSpec.LayoutDirection.END)
                                .listMarginStart(TYPE4_LANDSCAPE_MARGIN0)
                                .width(LANDSCAPE_ITEM_WIDTH)
                                .paddingStart(LANDSCAPE_PADDING_START)
                                .gap(LANDSCAPE_ITEM_GAP)
                                .build();
                        break;
                }
                break;
            default:
                throw new UnsupportedOperationException("Invalid rotation");
        }

        return listSpec;
    }
}
