// Stand-in for the Matisse image picker's ImageEngine type (implemented by the app's PickerImageEngine).
// The system picker that stands in for Matisse draws its own thumbnails, so it declares nothing.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
