/*
 * Bounded map from integer positions to Integer values that tracks head and end positions and
 * evicts at the end of the range opposite an inserted key. Unlike MemoryCacheView it has no
 * first-key case: head and end start at 0 and a key only moves one of them when it lies beyond.
 * Eviction calls the removeView hook with the removed position, and put itself returns false on
 * every path.
 */
package com.zentalix.android.flipfragment.opengl;

import java.util.LinkedHashMap;

public class MemoryCacheViewWeb {

    private LinkedHashMap<Integer, Integer> map;
    private int maxSize;
    private int size;
    private int endPos;
    private int headPos;

    public MemoryCacheViewWeb(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<Integer, Integer>(0, 0.75f, true);
        this.size = 0;
        this.endPos = 0;
        this.headPos = 0;
    }

    public synchronized Integer get(Integer key) {

        return map.get(key);
    }

    /**
     * Example with maxSize 2: putting 0 and 1 gives head 0, end 1; putting 2 makes end 2, size 3,
     * so head 0 is evicted and head becomes 1.
     */
    public boolean put(Integer keyInput, Integer viewInput) {

        if (get(keyInput) == null) {
            map.put(keyInput, viewInput);

            setSize(getSize() + sizeOfElement());
            // With no first-key case, putting 5 into an empty map sets end 5 while head stays 0.
            if (keyInput > getEndPos()) {

                setEndPos(keyInput);

            } else if (keyInput < getHeadPos()) {

                setHeadPos(keyInput);

            }
            // Over capacity: evict the entry at the end opposite to the inserted key
            if (getSize() > maxSize) {
                int keyRemove = -1;
                // A key strictly between head and end leaves keyRemove at -1, so nothing is
                // evicted unless -1 is itself a key.
                if (keyInput == getHeadPos()) {

                    keyRemove = getEndPos();
                    setEndPos(getEndPos() - 1);

                } else if (keyInput == endPos) {
                    keyRemove = getHeadPos();
                    setHeadPos(getHeadPos() + sizeOfElement());

                } else {
                    //Assert input not head or end pos of LinkedHashMap
                }
                if (remove(keyRemove)) {
                    removeView(keyRemove);
                }
            }
        }
        return false;
    }


    /**
     * Returns whether the key was present; size drops only in that case.
     */
    public boolean remove(Integer keyRemove) {

        synchronized (this) {
            if (map.remove(keyRemove) != null) {

                setSize(getSize() - sizeOfElement());

                return true;

            }

            return false;
        }
    }


    /**
     * Empty hook called with each evicted position; subclasses can override it.
     */
    protected synchronized void removeView(int positionView) {
    }

    private int sizeOfElement() {
        return 1;
    }

    /**
     * Clears entries and puts size, head and end back to 0.
     */
    public synchronized void removeAll() {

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

        this.endPos = endPos;
    }

    public synchronized LinkedHashMap<Integer, Integer> getMap() {

        return map;

    }

    public synchronized void setMap(LinkedHashMap<Integer, Integer> map) {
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

        this.headPos = headPos;

    }

    public synchronized int getSize() {

        return size;

    }

    public synchronized void setSize(int size) {

        this.size = size;
    }
}
