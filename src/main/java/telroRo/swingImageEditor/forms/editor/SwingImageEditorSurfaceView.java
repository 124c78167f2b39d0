package telroRo.swingImageEditor.forms.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.swingImageEditor.forms.SwingImageEditorViewV5;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * View that draws, under one zoom/pan matrix, a background (an image or a plain colour), the
 * user's drawing bitmap and the shape being dragged. It keeps an undo/redo stack of full-size
 * snapshots of the drawing.
 */
public class SwingImageEditorSurfaceView extends View implements SwingControlEditionListener {

    private SwingAppliData appliData;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private SwingControlEdition controlEdition;

    private Bitmap backgroundImage;                         // l'imatge de background
    private Bitmap bmpForDrawingCanvas;                     // lultim head del stack del dibuix de l'usuari sense escalar
    /**
     * Snapshots of the user drawing. stackIndex points at the entry that bmpForDrawingCanvas was
     * copied from. Entry 0 is the blank drawing created on the first draw.
     */
    private ArrayList<Bitmap> stackImages;                  // un stack de bitmaps per anar fent undo
    private float[] transformedPoints = new float[4];       // coordenades 0,0 i canvasWidth,canvasHeight una vegada s'ha fet el zoom del canvas
    private int canvasWidth;                                // amplada del canvas, en PX
    private int canvasHeight;                               // alçada del canvas, en PX
    private int stackIndex = 0;                             // index que apunta a la posicio del stack on estem
    private int currentColor;
    private int backgroundColor;                            // el backgroundColor no es el mateix que el color que tenim quan fem el dibuix (currentColor)
    /**
     * When a snapshot is added at the newest state and the stack already holds 11 entries, the
     * oldest is dropped, so at most 10 undos follow from the newest state.
     */
    private final int MAX_STACK = 11;
    private float lineWidth;
    private float minWidth;
    private float minZoom = 1, maxZoom;
    /**
     * Touch positions converted to canvas coordinates, i.e. before the zoom matrix is applied.
     */
    private float xTransformed, yTransformed, xTransformedLast, yTransformedLast;
    private float xFocusLast, yFocusLast;
    /**
     * While the start equals the end, drawShape draws nothing. Zeroing all four after a commit
     * means no shape is pending.
     */
    private float shapeStartX = 0, shapeStartY = 0;
    private float shapeEndX = 0, shapeEndY = 0;
    private float distanceToZoom;
    /**
     * Extra pan allowance in px past each canvas edge when zoomed in. It is 70dp in editorV5 and 0
     * otherwise.
     */
    private float dragMargin = 0;

    /**
     * Set on ACTION_UP or on a V5 single tap. The next onDraw commits the stroke or shape into the
     * drawing bitmap and the stack, then clears the flag, so each release is committed once.
     */
    private boolean touchReleased;
    private boolean drawingEnable;      // indica si la pantalla està en mode de dibuix o no
    private boolean isZoomMode;         // indica si estem dibuixant o en mode zoom
    private boolean textEditionInProgress = false;
    private boolean editorV5;

    private long lastScaleTime;
    private Path currPath = new Path();
    private ArrayList<Path> paths = new ArrayList<Path>();
    private Paint linePaint;            // per dibuixar les linies quan estem editant la imatge
    private Paint textPaint;
    private Paint shapePaint;
    private Paint eraserPaint;

    private Matrix matrix = new Matrix();
    /**
     * In canvas px. A move smaller than this on both axes adds no segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private Canvas userDrawingCanvas;
    private SwingImageEditorImageListener listener;
    private SwingImageEditorViewV5.BottomBarToolTypeEnum shapeTool = SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint;

    public SwingImageEditorSurfaceView(Context context, SwingAppliData appliData, boolean editorV5) {

        super(context);

        this.appliData = appliData;
        this.editorV5 = editorV5;

        stackImages = new ArrayList<>(MAX_STACK);
        lineWidth = SwingConvert.dpValueOf(4, getContext());
        currentColor = 0xFFFF0000;
        // In editorV5, a two-finger gesture whose span is below this (160dp in px) pans instead of
        // zooming.
        distanceToZoom = SwingConvert.dpValueOf(160, getContext());

        if (editorV5) {
            dragMargin = SwingConvert.dpValueOf(70, getContext());
        }

        minWidth = SwingConvert.dpValueOf(8, getContext());

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setDither(true);
        linePaint.setColor(currentColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth);

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setDither(true);
        shapePaint.setColor(currentColor);
        shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        shapePaint.setStrokeWidth(minWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setColor(currentColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(SwingFontManager.DEFAULT_REGULAR);

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStyle(Paint.Style.FILL);

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The canvas size is first known here. This creates the transparent drawing bitmap and the
        // first stack entry.
        if (!isCanvasInit()) {
            initDrawingCanvasAndBackground(canvas, false);
        }

        // While a text edition is open, and for 800 ms after it finishes, size changes do not
        // rescale the drawing or the stack.
        if (!textEditionInProgress) {
            // si la mida del canvas ha canviat, redimensionem el dibuix al nou canvas
            if (canvas.getWidth() != canvasWidth || canvas.getHeight() != canvasHeight) {
                initDrawingCanvasAndBackground(canvas, true);
            }
        }

        canvas.save();
        // setMatrix replaces the canvas matrix with the zoom/pan matrix, so everything below is
        // drawn in canvas coordinates.
        canvas.setMatrix(matrix);

        // pintem el background o el color de neteja, que pot ser blanc o el color del backgrouColor
        drawBackground(canvas);

        // pintem el dibuix de l'usuari
        canvas.drawBitmap(bmpForDrawingCanvas, 0, 0, null);

        // pintem els dibuixos diferents del llapis
        switch (shapeTool) {
            case Paint:
            case Erase:
                drawPaths(canvas);
                break;
            case Arrow:
                drawArrow(canvas);
                break;
            case Circle:
            case Rectangle:
                drawShape(canvas);
                break;
            default:
                break;
        }

        // si estem en mode Erase i el color no es transparent pintem un cursor
        if (isEraserEnabled() && eraserPaint.getColor() != Color.TRANSPARENT) {
            drawEraserCursor(canvas);
        }

        // prevenim un efecte secundari l'eliminació de les paths que hi ha hagut entre el usuari ha acabat de dibuixar i l'onDown del nou path, per tant
        // apaguem el flagg
        touchReleased = false;
        canvas.restore();
    }

    /**
     * Inicialitzem el canvas
     *
     * @param canvas   el canvas
     * @param resizing resize o no
     */
    private void initDrawingCanvasAndBackground(Canvas canvas, boolean resizing) {

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // The drawing and every stack entry are refitted to the new size, keeping aspect ratio and
        // centred, so undo and redo still match the canvas.
        if (resizing) {

            // Volem un recalcul del canvas, fem un resize del bitmap i el pintem
            bmpForDrawingCanvas = newSizeBitmap(bmpForDrawingCanvas, canvasWidth, canvasHeight);
            this.userDrawingCanvas = new Canvas(bmpForDrawingCanvas);

            for (int i = 0; i < this.stackImages.size(); i++) {
                this.stackImages.set(i, newSizeBitmap(this.stackImages.get(i), this.canvasWidth, this.canvasHeight));
            }

            // canvasWidth and canvasHeight changed, so the mapped corners must be recomputed.
            calculateTransformedView();

        } else {

            // El bitmap és transparent
            bmpForDrawingCanvas = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            userDrawingCanvas = new Canvas(bmpForDrawingCanvas);
            // A blank copy becomes entry 0, so undo can go back to an empty drawing. stackIndex
            // stays 0.
            Bitmap snapshot = Bitmap.createBitmap(bmpForDrawingCanvas, 0, 0, canvasWidth, canvasHeight);
            stackImages.add(snapshot);
        }

        // si hi ha backgroundImage fem un resize del bitmap
        if (backgroundImage != null) {
            // resizeBitmap keeps aspect ratio, so afterwards one side of the image equals the
            // canvas side.
            backgroundImage = resizeBitmap(backgroundImage, canvasWidth, canvasHeight);
        }
    }

    /**
     * Pintem el background del dibuix
     *
     * @param canvas el canvas
     */
    private void drawBackground(Canvas canvas) {

        if (backgroundImage != null) {

            // hi ha una imatge, la pintem centrada al canvas
            canvas.drawColor(Color.WHITE);

            int posx = 0;
            int posy = 0;

            // This relies on the CENTER fit: either the width equals canvasWidth and the image is
            // padded vertically, or the height equals canvasHeight. Example: canvas 1000x800 and
            // image 2000x1000 give a 1000x500 image, so posy = (800 - 500) / 2 = 150.
            if (backgroundImage.getWidth() == canvasWidth) {
                // és llandscape
                posy = (canvasHeight - backgroundImage.getHeight()) / 2;

            } else {
                // és portrait
                posx = (canvasWidth - backgroundImage.getWidth()) / 2;
            }
            canvas.drawBitmap(backgroundImage, posx, posy, null);

        } else {
            canvas.drawColor(backgroundColor);
        }
    }

    /**
     * Pintem els paths
     *
     * @param canvas el canvas
     */
    private void drawPaths(Canvas canvas) {

        // Paths are drawn into the persistent drawing bitmap, not onto the screen canvas. They
        // show through bmpForDrawingCanvas on the next frame. In Erase mode linePaint clears
        // pixels of that bitmap only, never the background.
        for (Path p : paths) {
            userDrawingCanvas.drawPath(p, linePaint);
        }

        if (touchReleased && !paths.isEmpty()) {
            // l'usuari ha acabat de dibuixar el path (Touch.UP)
            takeSnapshot();
            paths.clear();
            // The fresh snapshot is drawn so the committed strokes show in this same frame.
            canvas.drawBitmap(stackImages.get(stackIndex), 0, 0, null);
        }
    }

    /**
     * Pintem l'objecte fletxa
     *
     * @param canvas el canvas
     */
    private void drawArrow(Canvas canvas) {

        // a is the arrow length, and the head takes 3 * lineWidth of it. Example: length 120 and
        // lineWidth 10 give headRatio 0.25, ratio 0.75 and ratio2 0.125. The head base centre then
        // sits 90 px along, with a half-width of 0.125 * 120 = 15 px.
        float ax = shapeEndX - shapeStartX;
        float ay = shapeEndY - shapeStartY;
        // A release with no drag gives a zero-length arrow, which is neither drawn nor snapshotted.
        if (ax == 0 && ay == 0) return;
        double a = Math.sqrt(ax * ax + ay * ay);
        float headRatio = (float) (1 / (a / (lineWidth * 3)));
        float ratio = 1 - headRatio;
        double ratio2 = headRatio * 0.5;

        float point1x = (float) (shapeStartX + ratio * ax + ratio2 * ay);
        float point1y = (float) (shapeStartY + ratio * ay - ratio2 * ax);

        // close path 1
        float point2x = shapeEndX;
        float point2y = shapeEndY;

        float point3x = (float) (shapeStartX + ratio * ax - ratio2 * ay);
        float point3y = (float) (shapeStartY + ratio * ay + ratio2 * ax);

        // fletxa
        Path arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        arrowPath.moveTo(point1x, point1y);
        arrowPath.lineTo(point2x, point2y);
        arrowPath.lineTo(point3x, point3y);
        arrowPath.lineTo(point1x, point1y);
        arrowPath.lineTo(point1x, point1y);
        arrowPath.close();

        // linia
        float middlex = (point1x + point3x) / 2;
        float middley = (point1y + point3y) / 2;
        // The shaft stops at the centre of the head's base, not at the tip.
        Path arrowLinePath = new Path();
        arrowLinePath.moveTo(shapeStartX, shapeStartY);
        arrowLinePath.lineTo(middlex, middley);
        arrowLinePath.close();

        // drawShape leaves shapePaint in STROKE with MITER/SQUARE after a thick rectangle, so the
        // fill style is restored here.
        shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);

        // On release, the arrow is committed into the drawing bitmap and a snapshot. Otherwise it
        // is only a preview on the screen canvas.
        if (touchReleased) {

            userDrawingCanvas.drawPath(arrowPath, shapePaint);
            userDrawingCanvas.drawPath(arrowLinePath, linePaint);

            // afegir el snaphost
            takeSnapshot();

            shapeStartX = 0;
            shapeStartY = 0;
            shapeEndX = 0;
            shapeEndY = 0;

            canvas.drawBitmap(stackImages.get(stackIndex), 0, 0, null);

        } else {
            // dibuixem al canvas
            canvas.drawPath(arrowPath, shapePaint);
            canvas.drawPath(arrowLinePath, linePaint);
        }
    }

    /**
     * Pintem l'objecte Shape tant el cercle com el quadrat
     *
     * @param canvas el canvas
     */
    private void drawShape(Canvas canvas) {

        float xDiff = shapeEndX - shapeStartX;
        float yDiff = shapeEndY - shapeStartY;
        Canvas userCanvas;

        // A tap with no drag gives a zero-size shape, which is neither drawn nor snapshotted.
        if (xDiff == 0 && yDiff == 0) return;

        if (touchReleased) {
            userCanvas = userDrawingCanvas;
        } else {
            userCanvas = canvas;
        }

        if (shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Rectangle) {

            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeJoin(Paint.Join.ROUND);
            shapePaint.setStrokeCap(Paint.Cap.ROUND);

            // Thin lines draw one rectangle at minWidth stroke. Thicker lines draw lineWidth /
            // minWidth concentric rectangles instead.
            if (lineWidth <= minWidth) {

                Path shapePath = new Path();
                shapePath.moveTo(shapeStartX, shapeStartY);
                shapePath.lineTo(shapeEndX, shapeStartY);
                shapePath.lineTo(shapeEndX, shapeEndY);
                shapePath.lineTo(shapeStartX, shapeEndY);
                shapePath.close();
                userCanvas.drawPath(shapePath, shapePaint);

            } else {

                // el gruix de la linia es mes gran que la mida minima del gruix minim
                float i = -lineWidth / 2;
                // The offsets step by minWidth - 1, so neighbouring rings overlap by 1 px.
                // Example: lineWidth 24 and minWidth 8 give 3 rings at offsets -12, -5 and 2.
                // Negative offsets lie outside the dragged box.
                int a = (int) (lineWidth / minWidth);

                for (int x = 0; x < a; x++) {

                    // The corners are normalised to top-left and bottom-right, so +i and -i move
                    // every side the same way.
                    float shapeStartTempX = shapeStartX;
                    float shapeStartTempY = shapeStartY;
                    float shapeEndTempX = shapeEndX;
                    float shapeEndTempY = shapeEndY;

                    // ordenem les coordenades perquè l'inici sigui la cantonada superior esquerra
                    if (shapeStartX > shapeEndX) {
                        shapeStartTempX = shapeEndX;
                        shapeEndTempX = shapeStartX;
                    }

                    if (shapeStartY > shapeEndY) {
                        shapeStartTempY = shapeEndY;
                        shapeEndTempY = shapeStartY;
                    }

                    Path shapePath = new Path();
                    shapePath.moveTo(shapeStartTempX + i, shapeStartTempY + i);
                    shapePath.lineTo(shapeEndTempX - i, shapeStartTempY + i);
                    shapePath.lineTo(shapeEndTempX - i, shapeEndTempY - i);
                    shapePath.lineTo(shapeStartTempX + i, shapeEndTempY - i);
                    shapePath.close();

                    userCanvas.drawPath(shapePath, shapePaint);
                    // Only the outermost ring uses round joins. Inner rings use sharp corners.
                    shapePaint.setStrokeJoin(Paint.Join.MITER);
                    shapePaint.setStrokeCap(Paint.Cap.SQUARE);
                    i += (minWidth - 1);
                }
            }

        } else {

            // The circle is centred on the touch-down point, with the drag distance as its radius.
            // It is stroked with linePaint, so it uses the line width.
            float radius = (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
            userCanvas.drawCircle(shapeStartX, shapeStartY, radius, linePaint);
        }

        if (touchReleased) {
            takeSnapshot();
            shapeStartX = 0;
            shapeStartY = 0;
            shapeEndX = 0;
            shapeEndY = 0;

            canvas.drawBitmap(stackImages.get(stackIndex), 0, 0, null);
        }
    }

    /**
     * Pintem el cursor de l'esborrador
     *
     * @param canvas el canvas
     */
    private void drawEraserCursor(Canvas canvas) {

        // Black disc with a white disc 6 px narrower on top, giving a 3 px dark ring. The colour
        // stays white, so the cursor keeps showing until ACTION_UP sets it back to transparent.
        eraserPaint.setColor(Color.BLACK);
        canvas.drawCircle(xTransformed, yTransformed, lineWidth / 2, eraserPaint);
        eraserPaint.setColor(Color.WHITE);
        canvas.drawCircle(xTransformed, yTransformed, (lineWidth - 6) / 2, eraserPaint);
    }

    /**
     * S'encarrega de fer un snapshot cada cop que l'usuari fa un path
     */
    private void takeSnapshot() {

        Bitmap snapshot = Bitmap.createBitmap(bmpForDrawingCanvas);

        // el stack de bitmaps te limit
        if (this.isLastState() && stackImages.size() == MAX_STACK) {
            // Full at the newest state: the oldest snapshot is dropped.
            stackImages.remove(0);

        } else {
            try {
                // Otherwise every redo entry after stackIndex is discarded. Example: size 7 and
                // index 3 keep 4 entries, so after the add the size is 5 and the index 4.
                stackImages = new ArrayList<Bitmap>(stackImages.subList(0, stackIndex + 1));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stackImages.add(snapshot);
        stackIndex = stackImages.size() - 1;

        // The listener must be set before the first snapshot. It receives the new size and index.
        listener.stackChanged(stackImages.size(), stackIndex);
    }

    /**
     * Mostra la imatge previa al canvas (UNDO)
     */
    public void showPreviousImage() {

        shapeStartX = 0;
        shapeStartY = 0;
        shapeEndX = 0;
        shapeEndY = 0;

        // Precondition: stackIndex > 0. The index is decremented before the listener call and the
        // read.
        listener.stackChanged(stackImages.size(), --stackIndex);
        // The working bitmap is a copy, so later strokes never change the stored snapshot.
        bmpForDrawingCanvas = Bitmap.createBitmap(stackImages.get(stackIndex));
        userDrawingCanvas = new Canvas(bmpForDrawingCanvas);
        invalidate();
    }

    /**
     * Mostra la imatge next al canvas (REDO)
     */
    public void showNextImage() {

        shapeStartX = 0;
        shapeStartY = 0;
        shapeEndX = 0;
        shapeEndY = 0;

        // Precondition: stackIndex < stackImages.size() - 1.
        listener.stackChanged(stackImages.size(), ++stackIndex);
        bmpForDrawingCanvas = Bitmap.createBitmap(stackImages.get(stackIndex));
        userDrawingCanvas = new Canvas(bmpForDrawingCanvas);
        invalidate();
    }

    private boolean isLastState() {
        return stackIndex == stackImages.size() - 1;
    }

    public void clearImagesStack() {

        for (Bitmap b : stackImages) {
            // Recycled bitmaps can no longer be drawn. The stack is left empty, so a caller must
            // add a fresh entry, as clearImage does.
            b.recycle();
        }

        stackImages.clear();
        stackIndex = 0;
    }

    public void clearImage() {

        clearImagesStack();
        backgroundImage = null;
        // Needs the canvas initialised first, because a zero width or height makes createBitmap
        // throw.
        bmpForDrawingCanvas = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        userDrawingCanvas = new Canvas(bmpForDrawingCanvas);
        Bitmap snapshot = Bitmap.createBitmap(bmpForDrawingCanvas, 0, 0, canvasWidth, canvasHeight);
        stackImages.add(snapshot);
        invalidate();
    }

    /**
     * Establim el listener del canvas, serveix per escoltar l'event de quan es mostra una imatge del stack al canvas
     */
    public void setListener(SwingImageEditorImageListener listener) {
        this.listener = listener;
    }

    /**
     * Retorna el bitmap actual del canvas.
     */
    public Bitmap renderImage() {

        setDrawingCacheEnabled(true);
        // Copied into a mutable ARGB_8888 bitmap so the result does not share the drawing cache's
        // pixels.
        Bitmap b = getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

        // With a background image, the result is cropped to the image's centred rectangle.
        // Example: canvas 1000x800 and image 1000x500 crop at (0,150), size 1000x500.
        return !hasBackgroundImage() ? b : clipBitmap(b);
    }

    public Bitmap getFlatternBitmap() {

        // Renders the whole view offscreen, over the background drawable or white when there is
        // none.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bg = getBackground();

        if (bg != null) {
            bg.draw(c);

        } else {
            c.drawColor(Color.WHITE);
        }
        draw(c);

        return !hasBackgroundImage() ? b : clipBitmap(b);
    }

    private boolean hasBackgroundImage() {
        return backgroundImage != null;
    }

    private Bitmap clipBitmap(Bitmap b) {

        return Bitmap.createBitmap(b,
                (canvasWidth - backgroundImage.getWidth()) / 2,
                (canvasHeight - backgroundImage.getHeight()) / 2,
                backgroundImage.getWidth(),
                backgroundImage.getHeight());
    }

    /**
     * Establim com a background del canvas la imatge indicada
     */
    public void setBackgroundImage(Bitmap backgroundImage, boolean flagResetDrawing, boolean flagResetStackImages) {

        // A mutable ARGB_8888 copy is stored, and later resizing replaces only this copy.
        this.backgroundImage = backgroundImage.copy(Bitmap.Config.ARGB_8888, true);

        // Before the first draw the size is unknown. initDrawingCanvasAndBackground fits the image
        // then.
        if (isCanvasInit()) {
            addBackgroundAndResize();
        }

        if (flagResetDrawing) {
            clearUserDrawing(flagResetStackImages);
        }

        invalidate();
    }

    /**
     * afegim un background i fem un resize del bitmap al mida que te assignada
     */
    private void addBackgroundAndResize() {

        backgroundImage = resizeBitmap(backgroundImage, canvasWidth, canvasHeight);

        // el bitmap es transparent
        Bitmap snapshot = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        // A blank entry is appended at the end of the stack and the index is advanced.
        stackIndex++;
        stackImages.add(Bitmap.createBitmap(snapshot));
    }

    /**
     * Esborra el dibuix que l'usuari ha fet damunt la imatge de fons
     *
     * @param flagResetGlobalStacks esborra també el històric
     */
    public void clearUserDrawing(boolean flagResetGlobalStacks) {

        // reset drawing canvas
        if (userDrawingCanvas != null) {
            // CLEAR makes every pixel transparent, whatever colour is passed.
            userDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // esborrem el històric
        if (flagResetGlobalStacks) {
            // Only entry 0 survives; the others are recycled.
            while (stackImages.size() > 1) {
                stackImages.get(1).recycle();
                stackImages.remove(1);
            }
            stackIndex = 0;
        }
    }

    /**
     * Establim la possibilitat de que l'usuari pugui fer el dibuix damunt el canvas
     *
     * @param enable true o false
     */

    public void setUserDrawingEnable(boolean enable) {
        this.drawingEnable = enable;
    }

    /**
     * Establim el shape del dibuix que farem em damunt el canvas
     *
     * @param shape el shape del dibuix, un enum del propi SwingImageEditorViewV5
     */
    public void setShapeTool(SwingImageEditorViewV5.BottomBarToolTypeEnum shape) {

        this.shapeTool = shape;

        switch (shape) {
            case Erase: {
                // CLEAR makes strokes punch transparent holes in the drawing bitmap.
                // isEraserEnabled depends on this xfermode being non-null only here.
                linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            }
            default: {
                linePaint.setXfermode(null);
                break;
            }
        }
    }

    /**
     * Fa un resize al bitmap a la mida que se li assigna i ametent que se li assigni una mida superior a la que te
     *
     * @param bitmap el bitmap que volem fer resize
     * @param width  la nova amplada
     * @param height la nova alçada
     * @return el bitmap resized
     */
    private Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {

        Matrix m = new Matrix();

        // CENTER keeps aspect ratio and fits inside the target, scaling up as well as down.
        // Example: 500x500 into 1000x800 gives 800x800.
        m.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Similar a resizeBitmap amb la diferencia que ametent que la nova mida sigui mes gran que el bitmap actual i mes petita
     *
     * @param b      el bitmap
     * @param width  la nova amplada
     * @param height la nova alçada
     * @return el bitmap resized
     */
    private Bitmap newSizeBitmap(Bitmap b, float width, float height) {

        Bitmap resizedBitmap = resizeBitmap(b, width, height);
        // The fitted bitmap is centred on a transparent bitmap of exactly the requested size.
        // Negative offsets are clamped to 0.
        Bitmap snapshot = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        float posX = (width - resizedBitmap.getWidth()) / 2;
        float posY = (height - resizedBitmap.getHeight()) / 2;

        canvas.drawBitmap(resizedBitmap, posX > 0 ? posX : 0, posY > 0 ? posY : 0, null);

        return snapshot;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        // The argument is in dp, but the field and getLineWidth are in px.
        this.lineWidth = SwingConvert.dpValueOf(lineWidth, getContext());

        //inicialitzem el paint dels lapis (linePaint)
        linePaint.setStrokeWidth(this.lineWidth);

        // inicialitzem el paint de l'esborrador
        eraserPaint.setStrokeWidth(this.lineWidth);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {

        this.currentColor = currentColor;
        linePaint.setColor(this.currentColor);
        shapePaint.setColor(this.currentColor);
        textPaint.setColor(this.currentColor);
    }

    public void setZoomMode(boolean zoom) {
        this.isZoomMode = zoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the View background is untouched. The colour is used only by
        // drawBackground when there is no image.
        this.backgroundColor = color;
    }

    /**
     * Calculem les coordenades 0, 0 i canvasWidth, canvasHeight del canvas despres de fer un zoom i una translacio
     */
    private void calculateTransformedView() {

        transformedPoints[0] = 0;
        transformedPoints[1] = 0;
        transformedPoints[2] = canvasWidth;
        transformedPoints[3] = canvasHeight;
        // Afterwards [0],[1] are the screen position of the canvas origin and [2],[3] that of its
        // far corner. Touches are converted to canvas coordinates with them.
        matrix.mapPoints(transformedPoints);
    }

    /**
     * Ens asegurem que el drag no surt del canvas de dibuix
     *
     * @param matrix la matriu de transformació
     */
    private void limitDrag(Matrix matrix) {

        float[] m = new float[9];
        float rightBoundForZoom;
        float posX, posY;

        matrix.getValues(m);

        float scaleX = m[Matrix.MSCALE_X];
        float scaleY = m[Matrix.MSCALE_Y];
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        // At scale 1 or below the content is centred. Above 1, the translation is clamped so each
        // edge can pass the view edge by at most dragMargin. Example: canvasWidth 1000, scale 2
        // and dragMargin 0 allow transX from -1000 to 0. This relies on transformedPoints being
        // current.
        if (scaleX <= 1) {

            // drawing, centrar horitzontalment
            posX = (canvasWidth - (transformedPoints[2] - transformedPoints[0])) / 2;

        } else {

            // drawing, gestionar els limits

            // ampliar el limit esquerre
            posX = transX > dragMargin ? dragMargin : transX;

            // ampliar el limit dret
            rightBoundForZoom = canvasWidth - (transformedPoints[2] - transformedPoints[0]) - dragMargin;

            // The right-hand limit wins over the left-hand one when the content is narrower than
            // the view plus both margins.
            if (posX < rightBoundForZoom) {
                posX = rightBoundForZoom;
            }
        }

        if (scaleY <= 1) {

            // drawing, centrar verticalment
            posY = (canvasHeight - (transformedPoints[3] - transformedPoints[1])) / 2;
        } else {
            // drawing, gestionar els limits

            // ampliar el limit dalt
            posY = transY > dragMargin ? dragMargin : transY;

            // ampliar el limit baix
            rightBoundForZoom = canvasHeight - (transformedPoints[3] - transformedPoints[1]) - dragMargin;

            if (posY < rightBoundForZoom) {
                posY = rightBoundForZoom;
            }
        }

        m[Matrix.MTRANS_X] = posX;
        m[Matrix.MTRANS_Y] = posY;
        matrix.setValues(m);
    }

    /**
     * Ens asegurem que el zoom quedi entre minZoom i maxZoom
     *
     * @param matrix la matriu de transformació
     * @param zoom   el zoom
     * @return el zoom
     */
    private float limitZoom(Matrix matrix, float zoom) {

        float[] m = new float[9];
        matrix.getValues(m);

        float scale = m[Matrix.MSCALE_X];

        // A return of 0 means "do not scale", and the caller skips postScale. The exact
        // comparisons work because clamping below makes scale * zoom land exactly on the limit.
        if (scale == maxZoom && zoom > 1) {
            // el zoom ja es maxZoom i volem engrandir-lo
            return 0;

        } else if (scale == minZoom && zoom < 1) {
            // el zoom ja es minZoom i volem fer-li un zoom out
            return 0;

        } else if (scale * zoom > maxZoom) {
            // com estem fer un zoom in la imatge final es mes gran que maxZoom, doncs fem un zoom fi a maxZoom
            zoom = maxZoom / scale;

        } else if (scale * zoom < minZoom) {
            // com estem fent un zoom out la imatge final es mes petita que minZoom doncs fem un zoom fins a minZoom
            zoom = minZoom / scale;
        }

        return zoom;
    }

    private boolean isCanvasInit() {
        return canvasWidth > 0 && canvasHeight > 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The pan uses the focus movement since the last event. xFocusLast is also set by
            // onDown.
            if (editorV5 && detector.getCurrentSpan() < distanceToZoom) {
                // es un drag, movem el zoom
                matrix.postTranslate(detector.getFocusX() - xFocusLast, detector.getFocusY() - yFocusLast);

                // limitem el drag per X, Y
                limitDrag(matrix);
                xFocusLast = detector.getFocusX();
                yFocusLast = detector.getFocusY();

            } else {
                // hem de fer el zoom
                lastScaleTime = System.currentTimeMillis();

                // limit el zoom i si el zoom és correcte fem el realtime.
                calculateTransformedView();
                float zoom = limitZoom(matrix, detector.getScaleFactor());

                // A factor of 0 would collapse the matrix, so it is never applied.
                if (zoom > 0) {
                    matrix.postScale(zoom, zoom, detector.getFocusX(), detector.getFocusY());
                }

                // limitem els drags que s'han de fer despres fer un zoom
                limitDrag(matrix);

                // repetim el calcul del real time despres de que s'hagin aplicat els limits del zoom
                calculateTransformedView();
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Refreshed first, so both detectors convert touches with the current matrix.
        calculateTransformedView();

        scaleDetector.onTouchEvent(motionEvent);

        // Only single-pointer events reach the gesture detector, and only when no pinch is
        // running.
        if (!scaleDetector.isInProgress() && motionEvent.getPointerCount() == 1) {

            // For 200 ms after a zoom step, single-finger events are ignored, so the finger left
            // after a pinch does not draw.
            if (lastScaleTime + 200 < System.currentTimeMillis()) {

                gestureDetector.onTouchEvent(motionEvent);

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    touchReleased = true;
                    eraserPaint.setColor(Color.TRANSPARENT);

                    // With the Text tool, release opens a multi-line editor. The text is later
                    // drawn at shapeEnd, which is the tap point or the end of a drag.
                    if (shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Text) {

                        textEditionInProgress = true;

                        SwingImageEditorSurfaceView v = this;

                        appliData.getActivity().runOnUiThread(() -> {
                            // Created on the UI thread. This view receives editionDidFinish.
                            controlEdition = new SwingControlEdition(SwingLanguage.getInstance().getTextWithKey("SwingInvestigationQuestionView_Remark", SwingLanguageKeys.App_Note),
                                    SwingControlEditionModeType.TextViewMultiLine, true, false, true, false, appliData);
                            controlEdition.setListener(v);
                            controlEdition.showEdition();
                        });
                    }
                }
            }
        }

        invalidate();

        return true;
    }

    @Override
    public void editionDidFinish(boolean ok) {

        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        if (ok) {

            // Text size is 2.5 times the line width in px. Example: 16 px gives 40 px.
            textPaint.setTextSize((float) (lineWidth * 2.5));
            userDrawingCanvas.drawText(controlEdition.getValue(), shapeEndX, shapeEndY, textPaint);
            takeSnapshot();
            invalidate();
        }

        // Keeps the resize skip in onDraw active for 800 ms after the edition ends.
        new Handler().postDelayed(() -> textEditionInProgress = false, 800);
    }

    @Override
    public void editionDidStart() {
    }

    /**
     * @return si el linePaint esta en mode Erase
     */
    private boolean isEraserEnabled() {
        return linePaint.getXfermode() != null;
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {

            // mentre l'usuari toca la pantalla el cursor de l'esborrador es visible
            eraserPaint.setColor(Color.WHITE);

            xFocusLast = motionEvent.getX();
            yFocusLast = motionEvent.getY();

            if (!isZoomMode && motionEvent.getPointerCount() == 1) {

                // Screen to canvas, proportionally within the mapped rectangle. Example:
                // canvasWidth 1000, scale 2 and transX -500 map a touch at x 300 to (300 + 500) /
                // 2000 * 1000 = 400.
                xTransformed = ((xFocusLast - transformedPoints[0]) / (transformedPoints[2] - transformedPoints[0]) * canvasWidth);
                yTransformed = ((yFocusLast - transformedPoints[1]) / (transformedPoints[3] - transformedPoints[1]) * canvasHeight);

                // Paint and Erase start a new path. Other tools put both shape points on the touch
                // point.
                if (shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint || shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Erase) {

                    currPath = new Path();
                    currPath.moveTo(xTransformed, yTransformed);

                } else {
                    shapeStartX = xTransformed;
                    shapeEndX = xTransformed;
                    shapeStartY = yTransformed;
                    shapeEndY = yTransformed;
                }

                xTransformedLast = xTransformed;
                yTransformedLast = yTransformed;
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {

            if (editorV5) {

                // In V5 a tap in Paint closes the current path and commits it through
                // touchReleased.
                if (shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint) {

                    // l'usuari ha tocat un punt de la pantalla, acabem la path
                    currPath.close();
                    paths.add(currPath);
                    currPath = new Path();
                    currPath.moveTo(xTransformed, yTransformed);
                    touchReleased = true;
                    invalidate();
                }

            } else {
                // fora de l'editor V5 mostrem o amaguem la toolbox
                listener.toggleToolboxDisplay();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent ev, MotionEvent mev2, float distanceX, float distanceY) {

            // In zoom mode one finger pans. The scroll deltas are reversed because they measure
            // the distance moved since the previous event.
            if (isZoomMode) {

                //dragem el canvas si estem el mode zoom
                matrix.postTranslate(-distanceX, -distanceY);

                // i limitem el drag que han canviat les coordes del zoom
                limitDrag(matrix);

            } else {

                xTransformed = ((mev2.getX() - transformedPoints[0]) / (transformedPoints[2] - transformedPoints[0]) * canvasWidth);
                yTransformed = ((mev2.getY() - transformedPoints[1]) / (transformedPoints[3] - transformedPoints[1]) * canvasHeight);

                // Coordinates are updated even when drawing is off, so the eraser cursor still
                // follows the finger.
                if (drawingEnable && ev.getPointerCount() == 1 && mev2.getPointerCount() == 1) {

                    float dx = Math.abs(xTransformed - xTransformedLast);
                    float dy = Math.abs(yTransformed - yTransformedLast);

                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

                        if (shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint || shapeTool == SwingImageEditorViewV5.BottomBarToolTypeEnum.Erase) {

                            // Smoothing: a quadratic curve to the midpoint, with the last point as
                            // control. Each segment is its own Path, and the next one starts at
                            // the same midpoint, so segments join.
                            currPath.quadTo(xTransformedLast, yTransformedLast, (xTransformed + xTransformedLast) / 2, (yTransformed + yTransformedLast) / 2);
                            paths.add(currPath);
                            currPath = new Path();
                            currPath.moveTo((xTransformed + xTransformedLast) / 2, (yTransformed + yTransformedLast) / 2);

                        } else {
                            shapeEndX = xTransformed;
                            shapeEndY = yTransformed;
                        }

                        xTransformedLast = xTransformed;
                        yTransformedLast = yTransformed;
                    }
                }
            }
            return true;
        }
    }
}
