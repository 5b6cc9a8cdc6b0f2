package unnamed;

import java.io.Serializable;

/**
 * Grid of doubles whose size is fixed at construction. clone allocates a fresh Matrix and copies
 * every cell, so the copy's row arrays are separate from the original's.
 */
public final class Matrix implements Serializable, Cloneable {
    public int rows;
    private int cols;
    public double[][] data;

    public Matrix(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.data = new double[rows][cols];
    }

    public final Object clone() {
        Matrix m = new Matrix(this.rows, this.cols);
        double[][] targetData = m.data;

        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.cols; ++j) {
                targetData[i][j] = this.data[i][j];
            }
        }

        return m;
    }
}
