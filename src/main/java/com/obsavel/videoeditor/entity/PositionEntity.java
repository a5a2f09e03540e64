/*
 * A plain mutable holder for a position, scale, visibility, layer, color and fxType; unlike the
 * other entities here, it does not implement Serializable.
 */
package com.obsavel.videoeditor.entity;

public class PositionEntity
{
    public float posX = 0f;
    public float posY = 0f;
    public float scale;
    public boolean visible;
    public int layer = 0;
    public int color;
    public int fxType = 0;
}
