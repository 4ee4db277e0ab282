/*
 * Bounded cache of Views keyed by integer position, tracking the lowest (head) and highest (end)
 * position stored. put adds a key only when absent, widens head or end, and once size passes
 * maxSize evicts one entry at the end of the range opposite the new key. The evicted view goes to
 * the removeView hook and is returned to the caller. The static endCache and headCache mirror
 * whatever head and end were last set on any instance.
 */
package com.zentalix.android.flipfragment.opengl;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import lib.vcc.fastflip.bean.Logger;

public class MemoryCacheView {

    /**
     * Static and shared by every instance; the constructor zeroes them and setEndPos and
     * setHeadPos overwrite them.
     */
    public static int endCache = 0, headCache = 0;
    private LinkedHashMap<Integer, View> map;
    private int maxSize;
    private int size;
    private int endPos;
    private int headPos;

    public MemoryCacheView( int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size <= 0");
        }
        this.maxSize = maxSize;
        // Access order is on, so get moves an entry to the end of the map's order; eviction here
        // ignores that order and goes by head and end.
        this.map = new LinkedHashMap<Integer, View>(0, 0.75f, true);
        this.size = 0;
        this.endPos = 0;
        this.headPos = 0;
        endCache = 0;
        headCache = 0;
    }

    public  View get(Integer key) {
        synchronized (this) {

            return map.get(key);
        }
    }

    /**
     * Returns the evicted view, or null when nothing was evicted or the key already held a view.
     */
    public View put(Integer keyInput, View viewInput) {
        if (get(keyInput) == null) {
            map.put(keyInput, viewInput);

            setSize(getSize() + sizeOfElement());

            // The first key is both head and end; later keys widen the range.
            if (getSize() == sizeOfElement()) {
                setHeadPos(keyInput);
                setEndPos(keyInput);
            } else if (keyInput > getEndPos()) {

                setEndPos(keyInput);

            } else if (keyInput < getHeadPos()) {

                setHeadPos(keyInput);

            }
            // Over capacity: evict the entry at the end opposite to the inserted key
            if (getSize() > maxSize) {

                int keyRemove = -1;
                // Example with maxSize 3 and keys 0 to 2: putting 3 makes end 3 and evicts head 0,
                // and head becomes 1. A key between head and end evicts the head too.
                if (keyInput == getHeadPos()) {
                    // Example: keys 1 to 3 with maxSize 3, putting 0 makes head 0, evicts 3 and
                    // end becomes 2.
                    keyRemove = getEndPos();
                    setEndPos(getEndPos() - 1);

                } else {

                    keyRemove = getHeadPos();
                    setHeadPos(getHeadPos() + sizeOfElement());

                }

                View viewRemoved = null;
                // Only a key actually present is handed to removeView and returned.
                if ((viewRemoved = remove(keyRemove)) != null) {
                    removeView(keyRemove, viewRemoved);
                    return viewRemoved;
                }
            }
        }
        return null;
    }

    /**
     * Unlike put, this changes neither size nor head and end, so a new key added here is not
     * counted or tracked; it locks on the view rather than the cache.
     */
    public boolean set(Integer key, View viewInput) {
        synchronized (viewInput) {
            map.put(key, viewInput);

        }

        return  true;
    }


    /**
     * Size drops only when the key was present; otherwise null is returned.
     */
    private  View remove(Integer keyRemove) {

        synchronized (this){
        View viewRemoved = map.remove(keyRemove);

        if (viewRemoved != null) {

            setSize(getSize() - sizeOfElement());

        } else {
            viewRemoved = null;
        }

            return viewRemoved;

        }
    }

    /**
     * Removes each position from head to end inclusive, adding the removed view or null for absent
     * positions, then clears the map and resets the range.
     */
    protected LinkedList<View> removeAllView(){

        LinkedList<View> listViews=null;
        if (map != null) {
            listViews = new LinkedList<>();

         Logger.d("Test","position remove view head :"+headPos );
        Logger.d("Test","position remove view end :"+endPos);

            for (int i = headPos; i <= endPos; i++) {

                Logger.d("Test","position remove view :"+i);

                listViews.add(remove(i));

            }
        }
        removeAll();

        return listViews;

    }
    /**
     * Empty hook called with each evicted position and view; subclasses can override it.
     */
    protected synchronized void removeView(int positionView, View viewRemoved) {
    }

    /**
     * Each entry counts as 1, so size equals the number of entries added through put.
     */
    private int sizeOfElement() {
        return 1;
    }

    /**
     * Resets the range through the setters, so the static mirrors are zeroed too.
     */
    public synchronized void removeAll() {
        Logger.d("Test","position remove view head :"+headPos );
        Logger.d("Test","position remove view end :"+endPos);

        map.clear();
        size = 0;
        setHeadPos(0);
        setEndPos(0);
        setSize(0);

    }

    public synchronized int getEndPos() {

        return endPos;

    }

    public synchronized void setEndPos(int endPos) {
        this.endCache = endPos;
        this.endPos = endPos;
    }


    public synchronized LinkedHashMap<Integer, View> getMap() {

        return map;

    }

    public synchronized void setMap(LinkedHashMap<Integer, View> map) {
        this.map = map;
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    public synchronized void setMaxSize(int maxSize) {

        this.maxSize = maxSize;

    }

    public synchronized int getHeadPos() {

        return headPos;

    }

    public synchronized void setHeadPos(int headPos) {
        this.headCache = headPos;

        this.headPos = headPos;

    }

    public synchronized int getSize() {

        return size;

    }

    public synchronized void setSize(int size) {

        this.size = size;
    }
}
