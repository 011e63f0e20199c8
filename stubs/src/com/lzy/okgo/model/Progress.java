/*
 * Stand-in for OkGo's Progress: bytes done of the total (-1 when unknown).
 */
package com.lzy.okgo.model;

public class Progress {
    public long totalSize = -1;
    public long currentSize;

    public Progress copy() {
        Progress p = new Progress();
        p.totalSize = totalSize;
        p.currentSize = currentSize;
        return p;
    }
}
