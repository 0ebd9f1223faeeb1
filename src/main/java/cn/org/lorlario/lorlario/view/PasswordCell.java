package cn.org.lorlario.lorlario.view;

import android.widget.ImageView;

/**
 * One dot of the gesture lock: its hit rectangle, its number (1 to 9) and whether the pattern
 * passes through it. A checked dot shows its image in the selected state.
 */
public class PasswordCell {
    private final int leftX;
    private final int rightX;
    private final int topY;
    private final int bottomY;
    private final ImageView view;
    private final int number;
    private boolean checked;

    public PasswordCell(int leftX, int rightX, int topY, int bottomY, ImageView view, int number) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.view = view;
        this.number = number;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return (leftX + rightX) / 2;
    }

    public int getCenterY() {
        return (topY + bottomY) / 2;
    }

    public int getNumber() {
        return number;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * hideLines keeps the dot looking unchecked, so the pattern cannot be read off the screen.
     */
    public void setChecked(boolean checked, boolean hideLines) {
        this.checked = checked;
        view.setSelected(checked && !hideLines);
    }
}
