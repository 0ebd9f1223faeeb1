/*
 * Draws and reads a gesture pattern over a list of PasswordCell hit areas. Lines are painted into
 * an offscreen bitmap that onDraw copies to the screen. Touch handling marks cells checked,
 * appends each cell's number to pattern and records each joined pair in segments. On finger-up the
 * pattern is handled in one of two ways. With no stored password, it is held and then confirmed on
 * a second gesture. Otherwise it is masked, MD5-hashed and compared with the stored value. Each
 * outcome is reported through PasswordListener, and reset, clearLines and restoreLines return the
 * grid to a blank or failed-trace display.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.StringMasker;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class QDWPasswordDraw extends View{
    private List<PasswordCell> cells;
    /**
     * One pair per line drawn between consecutive pattern cells, in gesture order; redraw and
     * restoreLines repaint from it and clearLines unchecks the cells it names.
     */
    private List<Pair<PasswordCell, PasswordCell>> segments;
    private int downX;
    private int downY;
    /**
     * Last cell added to the pattern; the live line during a move starts from its centre, and it
     * stays null until the finger first enters a cell.
     */
    private PasswordCell currentCell;
    private Paint linePaint = new Paint(Paint.DITHER_FLAG);
    private PasswordListener listener;
    /**
     * Numbers of the touched cells in order, e.g. touching cells 1, 5, 9 gives "159".
     */
    private StringBuilder pattern;
    /**
     * Digest compared on unlock; when empty, the view is in set-password mode instead.
     */
    private String storedPassword;
    /**
     * First entry in set-password mode, kept until the next gesture confirms or rejects it; null
     * while waiting for a first entry.
     */
    private String savedPassword;
    /**
     * All line drawing goes into this bitmap through bufferCanvas, never straight onto the view
     * canvas.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    /**
     * When true, no lines are drawn while drawing; the flag is also passed to every setChecked
     * call made during the gesture.
     */
    private boolean hideLines;
    /**
     * All callbacks fire from ACTION_UP: onSetPassword after a first entry, onConfirmMatch or
     * onConfirmMismatch after the second, and the unlock pair when a stored password exists.
     */
    public interface PasswordListener{
        void onSetPassword(String password);
        void onConfirmMatch(String password);
        void onConfirmMismatch();
        void onUnlockSuccess();
        void onUnlockFailed();
    }
    public QDWPasswordDraw(Context context, List<PasswordCell> cells, String storedPassword, PasswordListener listener){
        super(context);
        // Both sides use the display width, giving a square surface that matches the square,
        // screen-width grid the cells are laid out on.
        this.buffer = Bitmap.createBitmap(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels, Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas();
        this.bufferCanvas.setBitmap(buffer);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(10);
        linePaint.setColor(getContext().getResources().getColor(R.color.result_points));
        linePaint.setAntiAlias(true);
        this.cells = cells;
        this.segments = new ArrayList<>();
        this.listener = listener;
        this.pattern = new StringBuilder();
        this.storedPassword = storedPassword;
        this.hideLines = (Boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "hide_hand_pwd_line", ShareUtils.ETYPE.BOOL);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Only copies the bitmap; the drawing itself happens in onTouchEvent, and invalidate
        // brings this method round again.
        canvas.drawBitmap(buffer, 0, 0, null);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture while a failed one is still shown starts from a clear grid.
                if (pattern.length() > 0) {
                    clearLines();
                    reset();
                }
                downX = (int)event.getX();
                downY = (int)event.getY();
                // A press between cells gives null here; the first cell entered during a later
                // move then starts the pattern.
                currentCell = findCell(downX, downY);
                if(currentCell != null) {
                    currentCell.setChecked(true, hideLines);
                    pattern.append(currentCell.getNumber());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Wipes the bitmap and repaints the fixed segments, so the live line drawn on the
                // previous move is erased before a new one is drawn.
                redraw();
                PasswordCell next = findCell((int)event.getX(), (int)event.getY());
                if(currentCell == null && next == null)
                    break;
                if(currentCell == null) {
                    currentCell = next;
                    currentCell.setChecked(true, hideLines);
                    pattern.append(currentCell.getNumber());
                }
                // Over no cell, the current cell or an already checked cell, only a live line to
                // the finger is drawn and nothing is appended, so a checked cell is not added
                // again.
                if(next == null || currentCell.equals(next) || next.isChecked()) {
                    if(!hideLines) {
                        bufferCanvas.drawLine(currentCell.getCenterX(), currentCell.getCenterY(), event.getX(), event.getY(), linePaint);
                    }
                }
                else {
                    if(!hideLines) {
                        bufferCanvas.drawLine(currentCell.getCenterX(), currentCell.getCenterY(), next.getCenterX(), next.getCenterY(), linePaint);
                    }
                    next.setChecked(true, hideLines);
                    // A new unchecked cell: its line becomes fixed, it is recorded as a segment
                    // and becomes the start of the next line.
                    Pair<PasswordCell, PasswordCell> segment = new Pair<>(currentCell, next);
                    segments.add(segment);
                    currentCell = next;
                    pattern.append(currentCell.getNumber());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Set true only for a failed unlock while lines are hidden.
                boolean showTips = false;
                // With no stored password, two gestures are needed: the first is held in
                // savedPassword, the second must equal it.
                if(TextUtils.isEmpty(storedPassword)) {
                    if(TextUtils.isEmpty(savedPassword)) {
                        // Fewer than four cells shows a toast asking for at least four points;
                        // savedPassword stays null, so the next gesture is again a first entry.
                        if (pattern.toString().length() >= 4) {
                            savedPassword = pattern.toString();
                            listener.onSetPassword(savedPassword);
                        } else {
                            Toast.makeText(getContext(), "请至少选择四个点", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (savedPassword.equals(pattern.toString())) {
                            listener.onConfirmMatch(savedPassword);
                        }
                        else {
                            listener.onConfirmMismatch();
                        }
                        // Cleared on both outcomes, so after a mismatch the next gesture starts
                        // over as a first entry.
                        savedPassword = null;
                    }
                }
                else if(storedPassword.equals(Md5Utils.md5(StringMasker.mask(pattern.toString())))) {
                    listener.onUnlockSuccess();
                }
                else {
                    listener.onUnlockFailed();
                    // restoreLines repaints the trace with the hide flag off, so a failed pattern
                    // becomes visible even in hidden-line mode.
                    showTips = hideLines;
                    if(hideLines)
                        restoreLines();
                }

                // 隐藏轨迹时解锁失败，先显示轨迹两秒再清除
                if(showTips){
                    // Sleeps off the UI thread, then posts the clearing back to it, because
                    // clearLines and reset touch the views. A gesture begun in the meantime has
                    // replaced the failed pattern and is left alone.
                    final StringBuilder failed = pattern;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                QDWPasswordDraw.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pattern == failed) {
                                            clearLines();
                                            reset();
                                        }
                                    }
                                });
                            }catch (Exception e){}
                        }
                    }).start();
                }
                else
                    reset();

                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view.
        return true;
    }
    /**
     * A fresh StringBuilder is made, not cleared in place, because the delayed clear after a
     * failed unlock compares by identity to tell whether a newer gesture has started.
     */
    private void reset() {
        pattern = new StringBuilder();
        this.segments.clear();
        // With segments already emptied, this just wipes the bitmap.
        redraw();
        for(PasswordCell cell : this.cells){
            cell.setChecked(false, hideLines);
        }
        invalidate();
    }
    /**
     * Linear scan with half-open bounds (left and top inclusive, right and bottom exclusive); the
     * first match wins, and points in the gaps between cells give null.
     */
    private PasswordCell findCell(int x, int y) {
        for(PasswordCell cell : this.cells){
            int left = cell.getLeftX();
            int right = cell.getRightX();
            if(x >= left && x < right) {
                int top = cell.getTopY();
                int bottom = cell.getBottomY();
                if (y >= top && y < bottom) {
                    return cell;
                }
            }
        }
        return null;
    }
    /**
     * Draws regardless of hideLines and marks both ends of every segment checked with the hide
     * flag off.
     */
    private void restoreLines() {
        for(Pair<PasswordCell, PasswordCell> seg : segments){
            bufferCanvas.drawLine(seg.first.getCenterX(), seg.first.getCenterY(), seg.second.getCenterX(), seg.second.getCenterY(), linePaint);
            seg.first.setChecked(true, false);
            seg.second.setChecked(true, false);
        }
    }
    /**
     * Unchecks only cells named in segments; a one-cell pattern has none, and the reset that
     * follows unchecks every cell.
     */
    private void clearLines() {
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for(Pair<PasswordCell, PasswordCell> seg : segments){
            seg.first.setChecked(false, false);
            seg.second.setChecked(false, false);
        }
    }
    /**
     * Shared by ACTION_MOVE and reset: clears the bitmap, then puts back the fixed lines unless
     * they are hidden.
     */
    private void redraw() {
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!hideLines) {
            for (Pair<PasswordCell, PasswordCell> seg : segments) {
                bufferCanvas.drawLine(seg.first.getCenterX(), seg.first.getCenterY(), seg.second.getCenterX(), seg.second.getCenterY(), linePaint);
            }
        }
    }

}
