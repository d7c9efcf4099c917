package com.melneza.magnezio;

/**
 * Describes a source's size, planes, stride and scale for the given shader.
 */
public abstract class YuvShaderBase
{
	final MgGLYUVShader shader;
	
    protected YuvShaderBase(final MgGLYUVShader glYuvShader)
    {
    	shader = glYuvShader;
    }
    
    abstract int getSourceWidth();
    
    abstract int getSourceHeight();
    
    abstract int getPlaneCount();
    
    abstract int getStride();
    
    abstract float getScaleX();
    
    abstract float getScaleY();
}
