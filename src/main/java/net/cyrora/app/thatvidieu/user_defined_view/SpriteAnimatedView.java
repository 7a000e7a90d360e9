/*
 * Draws one frame of a sprite sheet, scaled to fill the whole view. setSpriteSheet must run before
 * the first draw, since the frame size is derived there. Frames are numbered row by row from the
 * top left.
 */
package net.cyrora.app.thatvidieu.user_defined_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SpriteAnimatedView extends View {
    private int mCurrentSpriteIndex = 0;
    private Bitmap mSpriteSheet;
    private int mNumRow;
    private int mNumColumn;
    private int mNumSprites;
    private int mSpriteWidth;
    private int mSpriteHeight;
    private static final Paint sDefaultPaint = new Paint();
    /**
     * Static scratch rects shared by all instances, reused each draw so nothing is allocated
     * there.
     */
    private static final Rect sTempSourceRect = new Rect();
    private static final Rect sTempDesRect = new Rect();

    public SpriteAnimatedView(Context context) {
        super(context);
    }

    public SpriteAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: a 400x200 sheet with 4 columns and 2 rows gives 100x100 frames.
     */
    public void setSpriteSheet(Bitmap spriteSheet, int nColumn, int nRow, int nSprites) {
        mSpriteSheet = spriteSheet;
        mNumRow = nRow;
        mNumColumn = nColumn;
        mNumSprites = nSprites;
        mSpriteWidth = mSpriteSheet.getWidth()/nColumn;
        mSpriteHeight = mSpriteSheet.getHeight()/nRow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index 5 in a 4-column sheet of 100x100 frames: x = (5%4)*100 = 100, y = (5/4)*100 = 100,
        // the second frame of the second row.
        int startX = (mCurrentSpriteIndex%mNumColumn)*mSpriteWidth;
        int startY = (mCurrentSpriteIndex/mNumColumn)*mSpriteHeight;
        sTempSourceRect.set(startX, startY, startX+mSpriteWidth, startY+mSpriteHeight);
        sTempDesRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(mSpriteSheet, sTempSourceRect, sTempDesRect, sDefaultPaint);
    }
}
