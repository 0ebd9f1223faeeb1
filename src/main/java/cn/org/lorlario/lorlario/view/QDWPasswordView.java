/*
 * Builds the 3×3 pattern grid. It lays out nine circle images in a square the width of the screen.
 * It also creates a PasswordCell hit area over each one, numbered 1 to 9 row by row. These cells
 * are shared with a QDWPasswordDraw made in the constructor, which does the touch handling and
 * line drawing. setParentView sizes both views to the same square and adds the draw layer first,
 * then the grid.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class QDWPasswordView extends ViewGroup{
    private List<PasswordCell> cells;
    private QDWPasswordDraw drawView;
    /**
     * Each cell is inset by cellSize / padDivisor on every side; e.g. with a 1080-pixel width,
     * cellSize is 360 and the inset 60, so cell 1 spans x 60 to 300.
     */
    private int padDivisor = 6;
    private int[] screenSize;
    private int cellSize;
    private Context context;
    public QDWPasswordView(Context context, String storedPassword, QDWPasswordDraw.PasswordListener listener){
        super(context);
        screenSize = DisplayUtils.getInstance().getScreenSize(context);
        // Index 0 of the screen size is taken as the width; three cells fill it across.
        cellSize = screenSize[0] / 3;
        this.cells = new ArrayList<>();

        this.context = context;
        this.initCells();
        this.drawView = new QDWPasswordDraw(context, cells, storedPassword, listener);
    }
    private void initCells(){
        // Numbers run i+1 in row-major order: the top row is 1, 2, 3 and the bottom row 7, 8, 9.
        for(int i = 0;i<9;i++){
            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(R.drawable.qdw_password_round_normal);
            addView(iv);
            int rowNumber = i/3;
            int columnNumber = i%3;
            int leftUpX = columnNumber * cellSize + cellSize / padDivisor;
            int leftUpY = rowNumber * cellSize + cellSize / padDivisor;
            int rightDownX = columnNumber * cellSize+cellSize - cellSize / padDivisor;
            int rightDownY = rowNumber * cellSize + cellSize - cellSize / padDivisor;
            // The constructor takes left, right, top, bottom in that order, not left, top, right,
            // bottom.
            PasswordCell cell = new PasswordCell(leftUpX, rightDownX, leftUpY, rightDownY, iv, i+1);
            cells.add(cell);
        }
    }
    public void setParentView(ViewGroup parent){
        int widthAndHeight = screenSize[0];
        LayoutParams params = new LayoutParams(widthAndHeight, widthAndHeight);
        this.setLayoutParams(params);
        this.drawView.setLayoutParams(params);
        parent.addView(drawView);
        parent.addView(this);
    }

    /**
     * Uses the same formulas as initCells, so each image sits exactly over its hit area; the l, t,
     * r, b bounds are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for(int i = 0; i<getChildCount(); i++){
            int rowNumber = i/3;
            int columnNumber = i%3;
            getChildAt(i).layout(columnNumber * cellSize + cellSize / padDivisor, rowNumber * cellSize + cellSize / padDivisor, columnNumber * cellSize+cellSize - cellSize / padDivisor,rowNumber * cellSize + cellSize - cellSize / padDivisor);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with this view's own specs; the final child bounds come from
        // onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for(int i = 0; i<getChildCount(); i++){
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
