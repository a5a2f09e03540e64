/*
 * Empty public class with no fields, methods or behaviour of its own.
 */
package com.obsavel.videoeditor.gifmodel;

public class GifBase {
}
