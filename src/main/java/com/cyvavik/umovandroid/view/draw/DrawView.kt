/*
 * Lets the user draw strokes by touch into an offscreen RGB_565 bitmap, optionally under a block
 * of text that MediaHistoricalService renders at the top. onSizeChanged must run before anything
 * else, because it creates the lateinit bitmap and canvas. After that, onTouchEvent widens a touch
 * bounding box and feeds points to drawPoint, and onDraw copies the bitmap to the screen.
 * getBitmap crops that bitmap through trimCanvas.
 */
package com.cyvavik.umovandroid.view.draw

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.cyvavik.umovandroid.service.MediaHistoricalService

@SuppressLint("ViewConstructor")
class DrawView(context: Context, private val textToDrawOnCanvas: String) : View(context) {

    /**
     * Bottom of the text area; while it stays -1, any y above 9 may be drawn.
     */
    private var lastYDrawnByText = -1f
    private lateinit var paint: Paint
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas

    // -1 marks the start of a new stroke (no previous point to connect to)
    private var lastX = -2f
    private var lastY = -2f

    /**
     * Bounding box of touch coordinates since the last clear, with -1 meaning unset.
     */
    private var firstXPixel = -1
    private var firstYPixel = -1

    private var lastXPixel = -1
    private var lastYPixel = -1

    init {
        createAndConfigurePaint()
    }

    private fun clearXAndYPoints() {
        firstXPixel = -1
        firstYPixel = -1

        lastXPixel = -1
        lastYPixel = -1
    }


    private fun createAndConfigurePaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 10f
            textSize = 30f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.STROKE
        }
    }

    /**
     * The point must be more than 10 px below the text: with a limit of 130, y 141 passes and y
     * 140 does not.
     */
    private fun drawIsNotOverTheText(y: Float): Boolean = y - 10 > lastYDrawnByText

    private fun drawPoint(x: Float, y: Float) {
        if (drawIsNotOverTheText(y)) {
            paint.color = Color.BLACK

            // Continues the stroke with a line from the previous point; the first point of a
            // stroke becomes a single dot.
            if (lastX != -1f && lastY != -1f) {
                canvas.drawLine(lastX, lastY, x, y, paint)
                lastX = x
                lastY = y
                return
            }

            canvas.drawPoint(x, y, paint)
        }

        // Updated even when the point is blocked, so the next allowed point joins from the blocked
        // position.
        lastX = x
        lastY = y
    }

    private fun drawTextOnCanvas() {
        if (!TextUtils.isEmpty(textToDrawOnCanvas)) {
            val heightNeeded = MediaHistoricalService(context).writeTextOverCanvas(textToDrawOnCanvas, canvas, Color.BLACK, false)
            // The returned height plus a 30 px margin becomes the limit strokes must stay below.
            lastYDrawnByText = (heightNeeded + 30).toFloat()
        }
    }

    private fun setFirstXandYPixels(x: Float, y: Float) {
        // Keeps the minimum seen, truncating the float to int.
        if (firstXPixel == -1 || firstXPixel > x) {
            firstXPixel = x.toInt()
        }

        if (firstYPixel == -1 || firstYPixel > y) {
            firstYPixel = y.toInt()
        }
    }

    private fun setLastXandYPixels(x: Float, y: Float) {
        if (lastXPixel == -1 || lastXPixel < x) {
            lastXPixel = x.toInt()
        }

        if (lastYPixel == -1 || lastYPixel < y) {
            lastYPixel = y.toInt()
        }
    }

    /**
     * With text the whole bitmap is kept; otherwise the box grows by 1 px at the top-left and 2 px
     * at the bottom-right, clamped to the edges. For a box 50..200 in a 300-wide bitmap, x becomes
     * 49 and width 153; with no touches the result is 1x1.
     */
    private fun trimCanvas(): Bitmap {
        if (!TextUtils.isEmpty(textToDrawOnCanvas)) {
            firstXPixel = 0
            firstYPixel = 0
            lastXPixel = bitmap.width
            lastYPixel = bitmap.height
        }

        if (firstXPixel < 0)
            firstXPixel = 0

        if (firstYPixel < 0)
            firstYPixel = 0

        if (firstXPixel > 0)
            firstXPixel--

        if (firstYPixel > 0)
            firstYPixel--

        if (lastXPixel + 2 > bitmap.width) {
            lastXPixel = bitmap.width
        } else {
            lastXPixel += 2
        }

        if (lastYPixel + 2 > bitmap.height) {
            lastYPixel = bitmap.height
        } else {
            lastYPixel += 2
        }

        return Bitmap.createBitmap(bitmap, firstXPixel, firstYPixel, lastXPixel - firstXPixel, lastYPixel - firstYPixel)
    }

    fun clear() {
        clearXAndYPoints()

        // drawPaint floods the whole bitmap white, wiping all strokes before the text is redrawn.
        paint.color = Color.WHITE
        canvas.drawPaint(paint)

        drawTextOnCanvas()
    }

    fun getBitmap(): Bitmap = trimCanvas()

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        // Scheduling another draw here keeps the view redrawing continuously.
        invalidate()
    }

    override fun onSizeChanged(widthValue: Int, heightValue: Int, oldWidth: Int, oldHeight: Int) {
        // A fresh bitmap discards any earlier drawing on every size change.
        bitmap = Bitmap.createBitmap(widthValue, heightValue, Bitmap.Config.RGB_565)
        canvas = Canvas(bitmap)
        clear()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action

        val x = event.x
        val y = event.y

        // Only the current coordinate widens the box, including on down and up; historical samples
        // do not.
        setFirstXandYPixels(x, y)
        setLastXandYPixels(x, y)

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            lastX = -1f
            lastY = -1f
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // Batched intermediate samples are drawn oldest first, so the line follows the
            // finger's path.
            val N = event.historySize
            if (N > 0) {
                var i = 0
                while (i < N) {
                    drawPoint(event.getHistoricalX(i), event.getHistoricalY(i))
                    i++
                }
            }

            drawPoint(x, y)
        }

        // Consuming every event keeps move and up events arriving for the gesture.
        return true
    }
}
