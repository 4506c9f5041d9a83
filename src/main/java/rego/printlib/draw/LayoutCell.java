/*
 * Holds one grid cell's position and size; merge widens an active cell by another cell's width and
 * marks the absorbed cell inactive, so merging into it afterwards does nothing.
 */
package rego.printlib.draw;

final class LayoutCell {
    public LayoutCell(int x, int y, int width, int height, boolean active) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.active = true;
    }

    private int x, y, width, height;
    private boolean active;

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Only the width grows; height and position stay unchanged.
     */
    public final void merge(LayoutCell cell) {
        if (active) {
            width += cell.width;
            cell.active = false;
        }

    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
