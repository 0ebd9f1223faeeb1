package cn.org.lorlario.lorlario.model;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the image picker; the picker in use loads its own thumbnails.
 */
public class PickerImageEngine implements ImageEngine {
}
