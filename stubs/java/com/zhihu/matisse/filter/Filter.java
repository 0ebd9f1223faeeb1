// Stand-in for the Matisse image picker's Filter type (the base of the app's ImageSizeFilter). The
// system picker that stands in for Matisse applies no filter, so it declares nothing.
package com.zhihu.matisse.filter;

public abstract class Filter {
}
