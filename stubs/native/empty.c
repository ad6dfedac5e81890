/* Stand-in for a native library that no Java code calls (SDL2_image, freetype): it only loads. */
