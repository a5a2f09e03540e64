/*
 * Contract with a start call and a finish call.
 */
package com.obsavel.videoeditor.n;

public interface Lifecycle {

    void start();

    void finish();

}
