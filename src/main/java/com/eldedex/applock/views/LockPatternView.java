package com.eldedex.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ThemeColors;

/**
 * A 3x3 grid of dots on which the user draws a pattern with one finger. Cells are added as the
 * finger passes over them (a cell the line jumps over is added too); the listener hears the start,
 * each added cell, the finished pattern and clearing. The view can also show a given pattern, or
 * draw it cell by cell in a loop ({@link DisplayMode#Animate}) as a preview.
 */
public class LockPatternView extends View {

    /** One dot of the grid. There are nine shared instances. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @NonNull
        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    /** How the current pattern is shown. */
    public enum DisplayMode {
        /** The pattern as drawn by the user (or set); the normal state. */
        Correct,
        /** The set pattern is drawn cell by cell, over and over. No input is taken. */
        Animate
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** Time the animation spends on each cell of the pattern. */
    private static final long ANIMATION_STEP_MS = 700;
    /** Dot radius and hit radius as a fraction of a cell's size. */
    private static final float DOT_RADIUS_FRACTION = 0.07f;
    private static final float SELECTED_RADIUS_FRACTION = 0.16f;
    private static final float HIT_RADIUS_FRACTION = 0.33f;
    private static final float PATH_WIDTH_FRACTION = 0.06f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] selected = new boolean[3][3];

    @Nullable
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress = false;
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    private float touchX = -1;
    private float touchY = -1;
    private long animationStart;

    private float cellWidth;
    private float cellHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        dotPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        applyThemeColors();
    }

    public void setOnPatternListener(@Nullable OnPatternListener listener) {
        this.listener = listener;
    }

    /** In stealth mode the drawn line and the chosen dots are not shown while drawing. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /** Whether each added cell gives a short vibration. */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /** Colour of the line and the chosen dots; the idle dots use it faded. */
    public void setPrimaryColor(@ColorInt int color) {
        selectedPaint.setColor(color);
        pathPaint.setColor(ColorUtils.setAlphaComponent(color, 0xB0));
        dotPaint.setColor(ColorUtils.setAlphaComponent(color, 0x80));
        invalidate();
    }

    /** Takes the colours from the app's current theme (the accent colour). */
    public void applyThemeColors() {
        setPrimaryColor(ThemeColors.getAccentColor(this));
    }

    /** Shows the given pattern. With {@link DisplayMode#Animate} it is drawn in a loop. */
    public void setPattern(@NonNull DisplayMode mode, @NonNull List<Cell> cells) {
        resetCells();
        for (Cell cell : cells) {
            pattern.add(cell);
            selected[cell.getRow()][cell.getColumn()] = true;
        }
        inProgress = false;
        displayMode = mode;
        if (mode == DisplayMode.Animate) {
            startPatternAnimation();
        }
        invalidate();
    }

    /** Restarts the drawing of the pattern from its first cell (Animate mode). */
    public void startPatternAnimation() {
        animationStart = SystemClock.elapsedRealtime();
        invalidate();
    }

    /** Removes the pattern and returns to normal input. */
    public void clearPattern() {
        resetCells();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void resetCells() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
    }

    // ---- Measuring ----------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minSize = (int) (getResources().getDisplayMetrics().density * 200);
        int width = resolveSize(minSize, widthMeasureSpec);
        int height = resolveSize(minSize, heightMeasureSpec);
        // Keep the grid square when the parent leaves room for it.
        int side = Math.min(width, height);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) width = side;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) height = side;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    // ---- Input --------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || displayMode == DisplayMode.Animate) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetCells();
                touchX = event.getX();
                touchY = event.getY();
                Cell first = detectAndAddCell(touchX, touchY);
                if (first != null) {
                    inProgress = true;
                    if (listener != null) listener.onPatternStart();
                    notifyCellAdded();
                } else {
                    inProgress = false;
                    if (listener != null) listener.onPatternCleared();
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) listener.onPatternDetected(new ArrayList<>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchX = -1;
                touchY = -1;
                if (inProgress) {
                    inProgress = false;
                    resetCells();
                    if (listener != null) listener.onPatternCleared();
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        touchX = x;
        touchY = y;
        boolean wasEmpty = pattern.isEmpty();
        if (detectAndAddCell(x, y) != null) {
            if (wasEmpty) {
                inProgress = true;
                if (listener != null) listener.onPatternStart();
            }
            notifyCellAdded();
        }
    }

    private void notifyCellAdded() {
        if (listener != null) listener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(pattern)));
    }

    /**
     * Adds the cell under (x, y) if it is not chosen yet. A chosen cell that the straight line from
     * the last cell jumps over (e.g. the middle one between two corners) is added first.
     */
    @Nullable
    private Cell detectAndAddCell(float x, float y) {
        Cell hit = hitCell(x, y);
        if (hit == null || selected[hit.getRow()][hit.getColumn()]) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = hit.getRow() - last.getRow();
            int dColumn = hit.getColumn() - last.getColumn();
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                // Both distances are 0 or 2, so the middle cell lies on the line.
                Cell middle = Cell.of(last.getRow() + Integer.signum(dRow), last.getColumn() + Integer.signum(dColumn));
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    addCell(middle);
                }
            }
        }
        addCell(hit);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return hit;
    }

    private void addCell(Cell cell) {
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    @Nullable
    private Cell hitCell(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0) return null;
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) return null;
        float hitRadius = Math.min(cellWidth, cellHeight) * HIT_RADIUS_FRACTION;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= hitRadius * hitRadius ? Cell.of(row, column) : null;
    }

    // ---- Drawing ------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth, cellHeight);
        if (size <= 0) return;
        pathPaint.setStrokeWidth(size * PATH_WIDTH_FRACTION);

        int shownCells = pattern.size();
        float partial = 0f;
        if (displayMode == DisplayMode.Animate && !pattern.isEmpty()) {
            // One step per cell, then a pause of one step with the whole pattern shown.
            long elapsed = (SystemClock.elapsedRealtime() - animationStart) % (ANIMATION_STEP_MS * (pattern.size() + 1));
            shownCells = Math.min(pattern.size(), (int) (elapsed / ANIMATION_STEP_MS) + 1);
            partial = shownCells < pattern.size() ? (elapsed % ANIMATION_STEP_MS) / (float) ANIMATION_STEP_MS : 0f;
        }
        boolean showPattern = !(inStealthMode && displayMode == DisplayMode.Correct);

        if (showPattern && shownCells > 0) {
            path.rewind();
            Cell first = pattern.get(0);
            path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < shownCells; i++) {
                Cell cell = pattern.get(i);
                path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
            Cell last = pattern.get(shownCells - 1);
            if (displayMode == DisplayMode.Animate && partial > 0f) {
                Cell next = pattern.get(shownCells);
                float fromX = centerX(last.getColumn());
                float fromY = centerY(last.getRow());
                path.lineTo(fromX + (centerX(next.getColumn()) - fromX) * partial,
                        fromY + (centerY(next.getRow()) - fromY) * partial);
            } else if (inProgress && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, pathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean chosen = showPattern && selected[row][column]
                        && pattern.indexOf(Cell.of(row, column)) < shownCells;
                float radius = size * (chosen ? SELECTED_RADIUS_FRACTION : DOT_RADIUS_FRACTION);
                canvas.drawCircle(centerX(column), centerY(row), radius, chosen ? selectedPaint : dotPaint);
            }
        }

        if (displayMode == DisplayMode.Animate && !pattern.isEmpty() && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (displayMode == DisplayMode.Animate) {
            invalidate();
        }
    }
}
