// Stands in for the push SDK's missing class com.igexin.a.a.b.a.a.h (the order of the timed tasks);
// the SDK is not to be had.
package com.igexin.a.a.b.a.a;

import java.util.Comparator;

/**
 * Orders timed tasks by their period, the shortest first.
 */
class h implements Comparator<k> {
    final d manager;

    h(d manager) {
        this.manager = manager;
    }

    @Override
    public int compare(k first, k second) {
        return Long.compare(first.y, second.y);
    }
}
