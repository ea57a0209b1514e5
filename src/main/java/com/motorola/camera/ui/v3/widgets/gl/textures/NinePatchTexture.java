package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.graphics.RectF;

import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * A texture class that can scale properly a texture with a certain set of areas defined as
 * stretchable.
 */
public class NinePatchTexture extends ResourceTexture {
    private static final String TAG = NinePatchTexture.class.getSimpleName();
    private static final boolean LOCAL_LOGV = false;

    /** Number of elements for each (x,y,z), (u,v) vertex */
    private static final int POSITION_SIZE_IN_ELEMENTS = 5;
    private static final int NORMAL_SIZE_IN_ELEMENTS = 2;
    private static final int VERTEX_SIZE_IN_ELEMENTS = 3;

    /** Number of vertex elements that forms a side of the quad (vertex, texture) */
    private static final int ELEMENTS_PER_SIDE = 4;

    /** Order in what the final vertices data will be shaped */
    private static final int[] VERTEX_ORDER = {
        0 * ELEMENTS_PER_SIDE + 0, 1 * ELEMENTS_PER_SIDE + 0,
        0 * ELEMENTS_PER_SIDE + 1, 1 * ELEMENTS_PER_SIDE + 1,
        0 * ELEMENTS_PER_SIDE + 2, 1 * ELEMENTS_PER_SIDE + 2,
        0 * ELEMENTS_PER_SIDE + 3, 1 * ELEMENTS_PER_SIDE + 3,
        1 * ELEMENTS_PER_SIDE + 3, 1 * ELEMENTS_PER_SIDE + 0,
        1 * ELEMENTS_PER_SIDE + 0, 2 * ELEMENTS_PER_SIDE + 0,
        1 * ELEMENTS_PER_SIDE + 1, 2 * ELEMENTS_PER_SIDE + 1,
        1 * ELEMENTS_PER_SIDE + 2, 2 * ELEMENTS_PER_SIDE + 2,
        1 * ELEMENTS_PER_SIDE + 3, 2 * ELEMENTS_PER_SIDE + 3,
        2 * ELEMENTS_PER_SIDE + 3, 2 * ELEMENTS_PER_SIDE + 0,
        2 * ELEMENTS_PER_SIDE + 0, 3 * ELEMENTS_PER_SIDE + 0,
        2 * ELEMENTS_PER_SIDE + 1, 3 * ELEMENTS_PER_SIDE + 1,
        2 * ELEMENTS_PER_SIDE + 2, 3 * ELEMENTS_PER_SIDE + 2,
        2 * ELEMENTS_PER_SIDE + 3, 3 * ELEMENTS_PER_SIDE + 3
    };

    /** Region that is considered the stretchable part */
    private Region mExpandableRegion;

    /** Configured to true when the texture has been loaded into vram */
    private boolean mLoaded;

    /** Size required to be allocated */
    private PointF mNinePatchSize;

    /** blank space around image */
    private Region mLayoutPadding;

    /** Size of contained view/padding to be stretched around */
    private PointF mContentSize;

    /**
     * Constructor with no resource and a default expandable region.
     */
    public NinePatchTexture(iRenderer renderer) {
        // INVALID_RES means no resource is assigned yet.
        this(renderer, INVALID_RES, new Region());
    }

    public NinePatchTexture(iRenderer renderer, int resource, Region expandable) {
        super(renderer);

        mExpandableRegion = expandable;
        mContentSize = new PointF();
        mLayoutPadding = new Region();
        mNinePatchSize = new PointF();
        setResource(resource);
    }

    /**
     * Set the expandable area. Every data attributed with this end point will be
     * considered part of the overall quad that will be stretchable.
     * @param expandable
     */
    synchronized public void setExpandableRegion(Region expandable) {
        mExpandableRegion = new Region(expandable);
    }

    synchronized public void setContentSize(PointF size) {
        // Takes effect only at the next relayoutTexture or resource load.
        mContentSize = size;
    }

    /**
     * Set a padding where the texture should not show anything.
     * @param padding
     */
    synchronized public void setLayoutPadding(Region padding) {
        mLayoutPadding = new Region(padding);
    }

    /**
     * Forces the texture to recalculate the vertice and texture coordinates for itself.
     */
    public synchronized void relayoutTexture() {
        // Before the first load there is nothing to rebuild; the settings are applied when
        // loadResource runs.
        if (mLoaded == true)
            setVerticesData(createVerticesTexCoord());
    }

    @Override
    synchronized protected void loadResource() {
        super.loadResource();
        // The vertices are built after super.loadResource because they read mScaledSize and this
        // resource's atlas rectangle.
        setVerticesData(createVerticesTexCoord());
        setViewScale();
        mLoaded = true;
    }

    /*
     * Programatically scaling the mScaleX, mScaleY, mScaleZ will cause the image to be scaled twice:
     * the first time, in the creation of the vertex/texcoord data. Second, in the onDraw call.
     */
    @Override
    protected void setViewScale() {
        // The size is already built into the vertex positions, so the pre-scale stays 1 to avoid
        // scaling twice.
        setPreScale(1,1,1);
    }

    @Override
    public PointF getLayoutSize() {
        return mNinePatchSize;
    }

    @Override
    public float getScaledWidth() {
        return mNinePatchSize.x;
    }

    @Override
    public float getScaledHeight() {
        return mNinePatchSize.y;
    }

    /**
     * The order of the vertices is very important for the legit of the model.
     * Follow orders to draw triangles inside the texture, orders the vertices
     * to draw the triangles of all the quads of the model.
     *
     * @return Float buffer array for the ninepatch texture coordinates
     */
    private float[] createVerticesTexCoord() {
        float vertices[] = createVerticesTexCoordMap();

        // 28 ordered vertices x 5 floats = 140 floats.
        int verticeSize = VERTEX_ORDER.length * POSITION_SIZE_IN_ELEMENTS;
        float finalArray[] = new float[verticeSize];
        for (int i = 0; i < VERTEX_ORDER.length; i++) {
            System.arraycopy(vertices, VERTEX_ORDER[i] * POSITION_SIZE_IN_ELEMENTS, finalArray, i * POSITION_SIZE_IN_ELEMENTS, POSITION_SIZE_IN_ELEMENTS);
        }

        return finalArray;
    }

    /**
     * Set the map of the ninepatch separating the position vertex data from the texture coordinate data.
     * @return the position and texture coordinate data of the 4x4 grid of vertices
     */
    private float[] createVerticesTexCoordMap() {

        // 5 floats x 16 grid vertices = 80 floats.
        int arrayLength = POSITION_SIZE_IN_ELEMENTS * ELEMENTS_PER_SIDE * ELEMENTS_PER_SIDE;
        float toReturn[] = new float[arrayLength];
        int index = 0;

        // Apply potential offseting around the texture
        // Scale the padding because the expandable values of points get selected in pixels. So any operation
        // using them will change by the scale
        float scale = mRenderer.getSurfaceDensity();
        // Padding is given in dp and scaled to pixels, e.g. 2 at density 2.0 becomes 4.
        Region layoutPadding = mLayoutPadding.adjustForDensity(scale);

        // Initialize the size of the image
        float halfWidth = (mScaledSize.x * mExpandableRegion.mLeft +
                           layoutPadding.mLeft +
                           mContentSize.x +
                           layoutPadding.mRight +
                           mScaledSize.x * (1.f-mExpandableRegion.mRight)) / 2.0f;
        float halfHeight = (mScaledSize.y * mExpandableRegion.mTop +
                            layoutPadding.mTop +
                            mContentSize.y +
                            layoutPadding.mBottom +
                            mScaledSize.y * (1.f-mExpandableRegion.mBottom)) / 2.0f;

        // Set the size required to render this ninepatch with the given padding, stretchable areas and content size
        mNinePatchSize.set(halfWidth*2.f, halfHeight*2.f);

        // Set default sizes that cannot be expanded
        float xPosition[] = new float[ELEMENTS_PER_SIDE];
        // With the numbers above, the columns are -69, -54, 54, 69; only the middle band
        // stretches.
        xPosition[0] = -halfWidth;
        xPosition[1] = -halfWidth    + mExpandableRegion.mLeft  * mScaledSize.x;
        xPosition[2] =  halfWidth    - (1.f-mExpandableRegion.mRight) * mScaledSize.x;
        xPosition[3] =  halfWidth;

        float yPosition[] = new float[ELEMENTS_PER_SIDE];
        yPosition[0] =  halfHeight;
        yPosition[1] =  halfHeight   - mExpandableRegion.mTop     * mScaledSize.y;
        yPosition[2] = -halfHeight   + (1.f-mExpandableRegion.mBottom) * mScaledSize.y;
        yPosition[3] = -halfHeight;

        // Caching array of texture coordinates
        RectF textureAtlasRect = mRenderer.getTextureAtlas().getNormalizedAltasRect(getResource());
        // The region fractions are mapped into the normalized atlas rectangle of this resource,
        // not into the full 0..1 range.
        float LeftEdgeTexWidth  = textureAtlasRect.left + textureAtlasRect.width()  * mExpandableRegion.mLeft;
        float RightEdgeTexWidth = textureAtlasRect.left + textureAtlasRect.width()  * mExpandableRegion.mRight;
        float TopEdgeTexHeight  = textureAtlasRect.top  + textureAtlasRect.height() * mExpandableRegion.mTop;
        float BotEdgeTexHeight  = textureAtlasRect.top  + textureAtlasRect.height() * mExpandableRegion.mBottom;

        float texCoordsWidth[] = new float[ELEMENTS_PER_SIDE];
        texCoordsWidth[0] = textureAtlasRect.left;
        texCoordsWidth[1] = LeftEdgeTexWidth;
        texCoordsWidth[2] = RightEdgeTexWidth;
        texCoordsWidth[3] = textureAtlasRect.right;

        float texCoordsHeight[] = new float[ELEMENTS_PER_SIDE];
        texCoordsHeight[0] = textureAtlasRect.top;
        texCoordsHeight[1] = TopEdgeTexHeight;
        texCoordsHeight[2] = BotEdgeTexHeight;
        texCoordsHeight[3] = textureAtlasRect.bottom;

        // Form the vertice array to be used as a model for the nine patch representation
        for (int row = 0; row < ELEMENTS_PER_SIDE; row++) {
            for (int column = 0; column < ELEMENTS_PER_SIDE; column++) {
                toReturn[index++] = xPosition[column];
                toReturn[index++] = yPosition[row];
                toReturn[index++] = 0.0f;
                toReturn[index++] = texCoordsWidth[column];
                toReturn[index++] = texCoordsHeight[row];
            }
        }

        return toReturn;
    }

}
