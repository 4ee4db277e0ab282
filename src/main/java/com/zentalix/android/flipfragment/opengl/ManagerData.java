/*
 * Process-wide singleton that hands out increasing integer indexes, starting at 10 unless reset
 * through setIndexTexture.
 */
package com.zentalix.android.flipfragment.opengl;

public class ManagerData {
    private static final ManagerData MANAGER_DATA = new ManagerData();
    private int indexTexture = 10;

    private ManagerData() {
    }

    public static ManagerData getInstance() {
        return MANAGER_DATA;
    }



    public int getIndexTexture() {
        // Post-increment: the first call returns 10 and the next returns 11.
        return indexTexture++;
    }

    public void setIndexTexture(int indexTexture) {
        this.indexTexture = indexTexture;
    }
}
