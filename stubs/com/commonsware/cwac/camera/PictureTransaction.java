// Stand-in for CWAC-Camera (com.commonsware.cwac.camera), which no registry serves: a small
// working replacement over android.hardware.Camera with the members this app uses.
package com.commonsware.cwac.camera;

/**
 * One picture being taken, handed to the host's hooks.
 */
public class PictureTransaction {
    final boolean needByteArray;

    PictureTransaction(boolean needByteArray) {
        this.needByteArray = needByteArray;
    }
}
