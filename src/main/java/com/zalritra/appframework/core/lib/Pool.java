/*
 * Keeps a list of reusable objects capped at max, and newObject supplies a fresh one when a pop
 * finds the list empty. Entries are appended at the end, so index 0 is always the oldest. free
 * turns objects away once the list is full, while freeWithMoveOldest drops from the front to make
 * room. The other methods read ranges from either end or move entries to the back, throwing
 * PoolException when a request is larger than the current size; nothing here is synchronized.
 */
package com.zalritra.appframework.core.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 缓冲区
 * 
 */
public abstract class Pool<T> {
    private ArrayList<T> freeObjects = new ArrayList<T>();
    private int max;

    public Pool(int max) {
        this.max = max;
    }

    public Pool() {
        this(Integer.MAX_VALUE);
    }

    /** Must be implemented. Creates a new object of type T. */
    abstract protected T newObject();

    /** Returns an object from the Pool or otherwise a new one. */
    public T popLast() {
        // popLast takes the newest entry and popFirst the oldest.
        return freeObjects.size() == 0 ? newObject() : freeObjects.remove(freeObjects.size() - 1);
    }

    public T popFirst() {
        return freeObjects.size() == 0 ? newObject() : freeObjects.remove(0);
    }

    public T getLast() {
        // On an empty pool this calls get(-1), which throws IndexOutOfBoundsException.
        return freeObjects.get(size() - 1);
    }

    /** Puts the specified object in the Pool, making it eligible to be re-used. */
    public boolean free(T object) {
        if (object == null) {
            throw new IllegalArgumentException("object cannot be null.");
        }
        // When the pool is full the object is not stored and false is returned.
        return freeObjects.size() < max ? freeObjects.add(object) : false;
    }

    public void free(List<T> objs) {
        free(size(), objs);
    }

    public void free(int index, List<T> objs) {
        if (objs == null) {
            throw new IllegalArgumentException("objs cannot be null.");
        }
        // The size check runs before anything is added, so on failure the pool is left unchanged;
        // passing index == size() appends at the end.
        if (freeObjects.size() + objs.size() > max) {
            String msg = "free (index,List<T> objs)...called...but 限制的缓冲区剩余个数 < objs.szie()";
            throw new PoolException(msg);
        }

        if (index > size()) {
            String msg = "free (index,List<T> objs)...called...but 必须index<=size()";
            throw new PoolException(msg);
        }

        freeObjects.addAll(index, objs);
    }

    public void freeWithMoveOldest(T object) {
        if (object == null) {
            throw new IllegalArgumentException("object cannot be null.");
        }

        // With the pool at max, exactly one of the oldest entries is dropped so the size stays at
        // max.
        if (freeObjects.size() == max) {
            freeObjects.remove(0);
            freeObjects.add(object);
        } else {
            freeObjects.add(object);
        }

    }

    public void freeWithMoveOldest(List<T> objs) {
        if (objs == null) {
            throw new IllegalArgumentException("objs cannot be null.");
        }
        int insertSize = objs.size();
        int size = freeObjects.size();
        // Evicts just enough of the oldest entries: size 8, max 10, inserting 5 removes 3. A list
        // longer than max empties the pool and only its newest max entries are kept.
        int handleSize = (size + insertSize) > max ? Math.min(size, (size + insertSize) - max) : 0;
        for (int i = 0; i < handleSize; i++) {
            freeObjects.remove(0);
        }
        freeObjects.addAll(insertSize > max ? objs.subList(insertSize - max, insertSize) : objs);
    }

    public ListIterator<T> iterator() {
        // Iterates over a copy, so changes made through the iterator do not reach the pool.
        return new ArrayList<T>(freeObjects).listIterator();
    }

    public void clear() {
        freeObjects.clear();
    }

    public List<T> get(int count) {
        checkSize(count, "List<T> get(int count) ....is called ,but 请求的个数大于缓冲区个数");
        // Returns a live view of the count oldest entries, backed by the pool; after the pool
        // changes structurally, the view becomes invalid.
        return freeObjects.subList(0, count);
    }

    public List<T> obtain(int count) {
        checkSize(count, "List<T> obtain(int count) ....is called ,but 请求的个数大于缓冲区个数");
        int size = freeObjects.size();
        // Same as get, but the view covers the count newest entries.
        return freeObjects.subList(size - count, size);
    }

    public T getAndMove2last(int index) {
        T t = null;
        if (freeObjects.size() == 0) {
            t = null;
        } else {
            // Index 2 needs at least 3 entries; a negative index passes this check and fails
            // inside ArrayList.remove instead.
            checkSize(index + 1, "caused by index outOfRange...");
            t = freeObjects.remove(index);
            freeObjects.add(t);
        }
        return t;
    }

    public void move2last(int startIndex, int endIndex) {
        // Moves [startIndex, endIndex) to the back in its original order: with size 5, start 1 and
        // end 3, the order becomes 0,3,4,1,2. Each removal takes from startIndex because later
        // entries shift down. Nothing moves when endIndex equals size().
        if (endIndex != size()) {
            checkSize(startIndex + 1, "caused by startIndex outOfRange...");
            checkSize(endIndex, "caused by endIndex outOfRange...");

            if (startIndex >= endIndex) {
                throw new IllegalStateException("caused by endIndex <= startIndex");
            }

            List<T> list = new ArrayList<T>();

            for (int i = startIndex; i < endIndex; i++) {
                list.add(freeObjects.remove(startIndex));
            }
            freeObjects.addAll(list);
        }
    }

    public int size() {
        return freeObjects.size();
    }

    private void checkSize(int requestCount, String msg) {
        int size = freeObjects.size();
        if (requestCount > size) {
            throw new PoolException("[requestCount =" + requestCount + ", size=" + size + "]" + msg);
        }
    }

    public static class PoolException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public PoolException() {
            super();
        }

        public PoolException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public PoolException(String detailMessage) {
            super(detailMessage);
        }

        public PoolException(Throwable throwable) {
            super(throwable);
        }
    }
}
