// Stand-in for android.support.v4.util.SparseArrayCompat (newer support library, not in support-v4 r7):
// hands everything on to android.util.SparseArray, which has the same size/put/valueAt/keyAt.
package android.support.v4.util;

import android.util.SparseArray;

/**
 * Unlike the support library's own class, this is a SparseArray.
 */
public class SparseArrayCompat<E> extends SparseArray<E> {
}
