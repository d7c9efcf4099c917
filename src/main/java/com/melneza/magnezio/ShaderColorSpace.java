/*
 * Three colour-space choices for a shader: blue, RGB or YUV.
 */
package com.melneza.magnezio;

enum ShaderColorSpace {
    SHADERCOLORSPACE_BLUE,
    SHADERCOLORSPACE_RGB,
    SHADERCOLORSPACE_YUV
}
