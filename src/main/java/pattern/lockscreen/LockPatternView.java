/*
 * Collects a touch-drawn unlock pattern on a square 3x3 grid and renders it. Touch events go from
 * onTouchEvent to touchAt, which maps each point to a dot with hit, fills in a skipped middle dot
 * and appends through addCell. The ordered pattern list and the drawn matrix must always agree,
 * and resetPattern empties both together. The listener hears of a start, each added cell, the
 * finished pattern on lift and a clear, and every cell list it gets is a copy. onDraw reads the
 * same state plus the display mode, stealth flag and last touch point, so setters that change what
 * is drawn call invalidate.
 */
package pattern.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A 3x3 grid of dots on which a pattern is drawn by touch. */
public class LockPatternView extends View {

    /**
     * Grid coordinate with value equality; row and column are expected in 0..2, but the factory
     * does not check them, and an out-of-range cell fails with an array index error once it
     * reaches the drawn matrix.
     */
    public static class Cell {
        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Distinct for every in-grid cell: (1,2) gives 5, the same index PatternUtils
            // computes.
            return row * 3 + column;
        }
    }

    public enum DisplayMode {
        Correct,
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in drawing order; capacity 9 because touchAt rejects any cell already used, so a
     * hand-drawn pattern holds at most nine.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * drawn[row][column] mirrors membership in pattern so repeats are rejected without searching
     * the list; the two must always be changed together.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean tactileFeedback;
    private boolean stealthMode;
    /**
     * True only between the first accepted cell and the lift or cancel; it controls the trailing
     * line to the finger and whether a cancel reports a clear.
     */
    private boolean inProgress;
    private int dotsColor = Color.WHITE;
    /**
     * Last touch point, used as the end of the trailing line while inProgress.
     */
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDotsColor(int color) {
        dotsColor = color;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        stealthMode = stealth;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Returns a copy, so callers and listeners cannot change the internal list.
     */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /**
     * Shows a given pattern without listener callbacks or middle-cell insertion; inProgress ends
     * false, so no trailing line is drawn, and a cell listed twice appears twice in the path.
     */
    public void setPattern(DisplayMode mode, List<Cell> cells) {
        resetPattern();
        for (Cell c : cells) {
            pattern.add(c);
            drawn[c.row][c.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void resetPattern() {
        pattern.clear();
        inProgress = false;
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square of the smaller side: a 480 by 800 spec measures as 480 by 480.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    /**
     * Returns the dot under a point, or null when the point is off the grid or outside the middle
     * third of its cell. With a 300 px side, x = 150 lands on column 1 at its center, while x =
     * 110 is 40 px from that center, beyond the 33.3 px limit, so it returns null and a drag can
     * cross a cell's edge without selecting it.
     */
    private Cell hit(float x, float y) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int col = (int) Math.floor(x / cellWidth), row = (int) Math.floor(y / cellHeight);
        // floor keeps negative coordinates negative, so points left of or above the view are
        // rejected instead of being truncated to row or column 0.
        if (row < 0 || row > 2 || col < 0 || col > 2) {
            return null;
        }
        if (Math.abs(x - (col + 0.5f) * cellWidth) > cellWidth / 3 || Math.abs(y - (row + 0.5f) * cellHeight) > cellHeight / 3) {
            return null;
        }
        return Cell.of(row, col);
    }

    private void touchAt(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = hit(x, y);
        // Points off a dot and dots already in the pattern are ignored, which also bounds the
        // pattern at nine cells.
        if (cell == null || drawn[cell.row][cell.column]) {
            return;
        }
        // The first accepted cell starts a new attempt and drops any Wrong colouring left from the
        // last one.
        if (pattern.isEmpty()) {
            inProgress = true;
            displayMode = DisplayMode.Correct;
            if (listener != null) {
                listener.onPatternStart();
            }
        } else {
            Cell last = pattern.get(pattern.size() - 1);
            int rowStep = cell.row - last.row, columnStep = cell.column - last.column;
            // Both steps even means the new dot is two away in a straight or diagonal line with
            // one dot between: (0,0) to (0,2) gives steps 0 and 2 and inserts (0,1), and (0,0) to
            // (2,2) inserts (1,1). Java's remainder keeps the sign, so -2 % 2 is 0 and backward
            // jumps work too, while a move like (0,0) to (1,2) has an odd step and adds nothing.
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Cell middle = Cell.of(last.row + rowStep / 2, last.column + columnStep / 2);
                // A middle dot already used is not added again, so the jump passes over it.
                if (!drawn[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        // Any inserted middle cell was added first, so the list keeps drawing order.
        addCell(cell);
    }

    /**
     * Updates list and matrix together, vibrates even when system haptics are off if tactile
     * feedback is enabled, and hands the listener a fresh copy.
     */
    private void addCell(Cell cell) {
        pattern.add(cell);
        drawn[cell.row][cell.column] = true;
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Captured before the reset so a down that lands off every dot can still report
                // that the previous pattern was cleared; a down on a dot reports onPatternStart
                // instead.
                boolean hadPattern = !pattern.isEmpty();
                resetPattern();
                touchAt(event.getX(), event.getY());
                if (pattern.isEmpty() && hadPattern && listener != null) {
                    listener.onPatternCleared();
                }
                // Keeps parent views from taking over the gesture while a pattern is traced.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched samples are replayed in order so a fast swipe still selects every dot it
                // passed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The pattern is kept on lift and stays visible until the next down or
                // clearPattern.
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears only an attempt in progress; a pattern finished by a lift survives
                // it.
                if (inProgress) {
                    resetPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions are not consumed and skip the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        // Dot radius is a tenth of the smaller cell side: cells of 100 px give radius 10, a path
        // stroke of 10, and rings of radius 25 with stroke 5.
        float radius = Math.min(cellWidth, cellHeight) / 10f;
        int pathColor = displayMode == DisplayMode.Wrong ? Color.RED : dotsColor;
        // Stealth mode hides the path, trailing line and rings but still draws the plain dots.
        boolean showPath = !stealthMode;
        if (showPath && !pattern.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(pathColor);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1), to = pattern.get(i);
                canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                        (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
            }
            // Trailing segment from the last dot to the finger while tracing.
            if (inProgress) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine((last.column + 0.5f) * cellWidth, (last.row + 0.5f) * cellHeight, touchX, touchY, paint);
            }
        }
        // Dots are drawn after the lines so they sit on top of the path; the shared Paint is
        // restyled before each draw because the path settings are still on it.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float centerX = (col + 0.5f) * cellWidth, centerY = (row + 0.5f) * cellHeight;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(dotsColor);
                canvas.drawCircle(centerX, centerY, radius, paint);
                if (showPath && drawn[row][col]) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(radius / 2);
                    paint.setColor(pathColor);
                    canvas.drawCircle(centerX, centerY, radius * 2.5f, paint);
                }
            }
        }
    }
}
