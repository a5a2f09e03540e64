package com.obsavel.videoeditor.adapter;

/**
 * 编辑页的适配器; EditorActivity只声明它并在释放时置空, 没有别的用法
 */
public class EditorAdapter {
}
